/*
 * Shows the details of one order as a fixed-shape list. Row 0 is a delivery-address heading, row 1
 * is the address, row 2 is an order heading with PENDING/DONE columns, and every later row is one
 * product of the first cOrderItem in the list. getCount produces this shape as three fixed rows
 * plus the product count. getView tells recycled views apart by their tag, which is a string for
 * the three fixed rows and a ViewHolder for product rows, and inflates a new view when the
 * recycled one is of the wrong kind. Every row is made non-clickable.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cOrderItem;
import uk.co.ixnenex.hydraquip.database.extended.cOrderProductItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.eDeliveryTypeEnumerator;

public class cOrderDetailsArrayAdapter extends ArrayAdapter<cOrderItem>
{
	/**
	 * Only element 0 is ever read, and its Products list supplies the rows from position 3 onward.
	 */
	private final ArrayList<cOrderItem> marrProducts;
	private LayoutInflater mInflater;

	private static final String TAG = "cOrderDetailsArrAdptr";

	// Tags to detect streams of rows
	private static final String TAG_HEADING_ORDER = "heading_order";
	private static final String TAG_HEADING_ADDRESS = "heading_address";
	private static final String TAG_ADDRESS = "address";

	/**
	 * Cached child views of a product row. Its presence as a tag is what marks a view as a product
	 * row.
	 */
	static class ViewHolder
	{
		public TextView Title;
		public TextView Description;
		public TextView Pending;
		public TextView Done;
	}

	public cOrderDetailsArrayAdapter(Activity context, ArrayList<cOrderItem> arrProducts)
	{
		super(context, R.layout.list_partreceived, arrProducts);
		marrProducts = arrProducts;
		mInflater = context.getLayoutInflater();
	}

	/**
	 * Creates a View for the passed int, using information from the <b>Adapter member variable</b> of the class
	 * 
	 * @param position
	 *            : integer - Which row to create
	 * @param convertView
	 *            : View - The old view to reuse, if possible
	 * @param parent
	 *            : The ViewGroup that will be the parent of this item
	 * 
	 * @return: The View for the passed position
	 * 
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View rowView = convertView;
		
		try
		{
			// All rows come from the first order item, whatever the position.
			cOrderItem oItem = marrProducts.get(0);

			switch (position)
			{
				case 0: // Address Heading
				{
					// A recycled view is reused only if it was last used as this same row kind;
					// otherwise, the header layout is inflated fresh.
					if (rowView == null || !rowView.getTag().toString().equals(TAG_HEADING_ADDRESS))
					{
						rowView = mInflater.inflate(R.layout.list_orderitem_header, null);
					}

					TextView Title = (TextView) rowView.findViewById(R.id.list_orderitem_header_title);
					Title.setText("DELIVERY ADDRESS");

					rowView.setTag(TAG_HEADING_ADDRESS);
				}
				break;
				case 1: // Address
				{
					if (rowView == null || !rowView.getTag().toString().equals(TAG_ADDRESS))
					{
						rowView = mInflater.inflate(R.layout.list_orderdetail_address, null);
					}

					TextView Name = (TextView) rowView.findViewById(R.id.list_orderdetail_name);
					TextView Address1 = (TextView) rowView.findViewById(R.id.list_orderdetail_addressline1);
					TextView Address2 = (TextView) rowView.findViewById(R.id.list_orderdetail_addressline2);
					TextView Address3 = (TextView) rowView.findViewById(R.id.list_orderdetail_addressline3);
					TextView County = (TextView) rowView.findViewById(R.id.list_orderdetail_county);
					TextView Postcode = (TextView) rowView.findViewById(R.id.list_orderdetail_postcode);

					LinearLayout Address1Layout = (LinearLayout) rowView.findViewById(R.id.list_orderdetails_lytaddline1);
					LinearLayout Address2Layout = (LinearLayout) rowView.findViewById(R.id.list_orderdetails_lytaddline2);
					LinearLayout Address3Layout = (LinearLayout) rowView.findViewById(R.id.list_orderdetails_lytaddline3);
					LinearLayout CountyLayout = (LinearLayout) rowView.findViewById(R.id.list_orderdetails_lytcounty);
					LinearLayout PostcodeLayout = (LinearLayout) rowView.findViewById(R.id.list_orderdetails_lytpostcode);

					// Check if HOME or SUPPLIER Delivery...
					eDeliveryTypeEnumerator enumDelType = eDeliveryTypeEnumerator.getByEnumID(oItem.DeliveryType);

					// For HOME or SUPPLIER delivery, only the delivery type name is shown and
					// every address line is hidden. Other types show the stored contact name and
					// address.
					if(enumDelType == eDeliveryTypeEnumerator.HOME || enumDelType == eDeliveryTypeEnumerator.SUPPLIER)
					{
						Name.setText(enumDelType.getName());
						Address1Layout.setVisibility(View.GONE);
						Address2Layout.setVisibility(View.GONE);
						Address3Layout.setVisibility(View.GONE);
						CountyLayout.setVisibility(View.GONE);
						PostcodeLayout.setVisibility(View.GONE);
					}
					else // Show normally
					{
						Address1Layout.setVisibility(View.VISIBLE);
						Address2Layout.setVisibility(View.VISIBLE);
						Address3Layout.setVisibility(View.VISIBLE);
						CountyLayout.setVisibility(View.VISIBLE);
						PostcodeLayout.setVisibility(View.VISIBLE);

						Name.setText(oItem.ContactName);
						Address1.setText(oItem.Address1);
						Address2.setText(oItem.Address2);
						Address3.setText(oItem.Address3);
						County.setText(oItem.Address4);
						Postcode.setText(oItem.PostCode);
					}

					// The tag is reset on every bind, even on a freshly inflated view, so the next
					// recycle check can identify this row kind.
					rowView.setTag(TAG_ADDRESS);
				}
				break;
				case 2: // Order Heading
				{
					if (rowView == null || !rowView.getTag().toString().equals(TAG_HEADING_ORDER))
					{
						// The order heading reuses a generic three-column header layout, whose
						// title, good and faulty columns are relabelled ORDER, PENDING and DONE.
						rowView = mInflater.inflate(R.layout.list_vehicle_header_item, null);
					}

					TextView Exterior = (TextView) rowView.findViewById(R.id.list_vehiclecheck_title);
					Exterior.setText("ORDER");

					TextView GoodTitle = (TextView) rowView.findViewById(R.id.list_vehiclecheck_title_good);
					GoodTitle.setText("PENDING");

					TextView FaultyTitle = (TextView) rowView.findViewById(R.id.list_vehiclecheck_title_faulty);
					FaultyTitle.setText("DONE");

					rowView.setTag(TAG_HEADING_ORDER);
				}
				break;
				default: // Products
				{
					ViewHolder vholder;

					// A recycled view carrying one of the three string tags belongs to a fixed row
					// and cannot serve as a product row, so a product layout is inflated instead.
					if (rowView == null || rowView.getTag().toString().equals(TAG_HEADING_ADDRESS) || rowView.getTag().toString().equals(TAG_HEADING_ORDER) || rowView.getTag().toString().equals(TAG_ADDRESS))
					{
						LayoutInflater inflater = mInflater;
						rowView = inflater.inflate(R.layout.list_orderdetails_products, null);

						vholder = new ViewHolder(); // Cache the Views

						vholder.Title = (TextView) rowView.findViewById(R.id.list_orderdetails_product);
						vholder.Description = (TextView) rowView.findViewById(R.id.list_orderdetails_productdesc);
						vholder.Pending = (TextView) rowView.findViewById(R.id.list_orderdetails_pending);
						vholder.Done = (TextView) rowView.findViewById(R.id.list_orderdetails_done);

						// Tag the Object
						rowView.setTag(vholder);
					}

					// Add the Info to the Views
					vholder = (ViewHolder) rowView.getTag(); // Get the correct item based on position in the view
					// Product rows start after the three fixed rows, so position 3 maps to product
					// 0 and position 5 to product 2.
					cOrderProductItem oProdItem = oItem.Products.get(position - 3);

					vholder.Title.setText(oProdItem.ProductID);
					vholder.Description.setText(oProdItem.ProdDesc);
					// Pending is the ordered quantity minus the received quantity; for example,
					// ProdQty 10 and ReceivedQty 4 show 6.
					vholder.Pending.setText((oProdItem.ProdQty - oProdItem.ReceivedQty) + "");
					vholder.Done.setText(oProdItem.ReceivedQty + ""); // Add "" otherwise it looks up the String in the id resource file
				}
				break;
			}

			// No clicks or long clicks here
			rowView.setOnClickListener(null);
			rowView.setOnLongClickListener(null);
			rowView.setLongClickable(false);
		}
		catch (Exception ex)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(getContext(), TAG, "getView", ex);
		}

		return rowView;
	}

	@Override
	public int getCount()
	{
		// -1 marks that no count was derived from the order item.
		int intResultCount = -1;

		if (marrProducts != null && !marrProducts.isEmpty())
		{
			cOrderItem item = marrProducts.get(0);

			if (item != null)
			{
				if (item.Products != null)
				{
					// Two fixed address rows plus one order heading plus the products; for
					// example, 4 products give a count of 7.
					intResultCount = 2 + 1 + item.Products.size();
				}
				else
				{
					// With a null product list, only the three fixed rows are counted.
					intResultCount = 2 + 1;
				}
			}
		}

		if (intResultCount == -1)
		{
			// With no list, an empty list or a null first item, the superclass count is used
			// instead.
			intResultCount = super.getCount();
		}

		return intResultCount;
	}
}
