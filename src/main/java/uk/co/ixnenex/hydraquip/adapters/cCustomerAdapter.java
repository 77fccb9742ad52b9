package uk.co.ixnenex.hydraquip.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cCustomerItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

/**
 * Adapter used for the customer auto complete.
 */
public class cCustomerAdapter extends ArrayAdapter<cCustomerItem>
{

	private final String TAG = "cCustomerAdapter";

	private ArrayList<cCustomerItem> moCustomerList;
	private ArrayList<cCustomerItem> moAllCustomerList;
	private ArrayList<cCustomerItem> moSuggestedCustomerList;
	private int mintViewResourceId; // Xml View Resource

	/**
	 * Constructor to create the content.
	 * 
	 * @param oContext The context.
	 * @param intViewResourceId The page resource id.
	 * @param oCustomerList the list of customers
	 */
	public cCustomerAdapter(Context oContext, int intViewResourceId, ArrayList<cCustomerItem> oCustomerList)
	{
		super(oContext, intViewResourceId, oCustomerList);
		this.moCustomerList = oCustomerList;
		// moCustomerList is the list that was passed in, which is also the backing list of the
		// adapter; moAllCustomerList is a separate copy of it.
		this.moAllCustomerList = new ArrayList<cCustomerItem>(oCustomerList);
		this.moSuggestedCustomerList = new ArrayList<cCustomerItem>();
		this.mintViewResourceId = intViewResourceId;
	}


	/**
	 * Get the inflated view.
	 * 
	 * @param intPosition The item position in the array adapter.
	 * @param oConvertView the view
	 * @param oParent the parent view
	 * @return The inflated version of the view that was requested
	 */
	@Override
	public View getView(int intPosition, View oConvertView, ViewGroup oParent)
	{
		try
		{
			// Create a new view if one is not there
			if (oConvertView == null)
			{
				// Get the inflater service
				LayoutInflater oViewInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflate view from xml
				oConvertView = oViewInflater.inflate(mintViewResourceId, null);
			}

			// Get item to display
			cCustomerItem oCustomer = this.moCustomerList.get(intPosition);

			// Put values into the views
			if (oCustomer != null)
			{
				TextView txtCusomer = (TextView) oConvertView.findViewById(R.id.popup_list_text1);

				if (txtCusomer != null)
				{
					txtCusomer.setText(oCustomer.CustomerName);
				}
			}
		}
		catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(getContext(), TAG, "cCustomerAdapter.getView()", e);
		}

		// Finally return the result
		return oConvertView;
	}


	/**
	 * Get the filter used for auto complete.
	 */
	@Override
	public Filter getFilter()
	{
		// The same filter instance is returned on every call.
		return moNameFilter;
	}

	// Filter matching customer names that start with the typed text
	Filter moNameFilter = new Filter()
	{
		@Override
		public String convertResultToString(Object resultValue)
		{
			// The customer name is the text that goes into the auto-complete field when a
			// suggestion is picked.
			return ((cCustomerItem) resultValue).CustomerName;
		}


		@Override
		protected FilterResults performFiltering(CharSequence constraint)
		{
			// A null constraint gives empty results, which publishResults ignores, so the last
			// list shown stays in place.
			if (constraint != null)
			{
				// A new suggestion list is created and filled on each pass and returned as the
				// result, so each pass replaces the previous values.
				moSuggestedCustomerList = new ArrayList<cCustomerItem>();

				cCustomerItem oCustomer = null;
				Iterator<cCustomerItem> iter = moAllCustomerList.iterator();

				while (iter.hasNext())
				{
					oCustomer = iter.next();
					String SearchString = constraint.toString().toLowerCase();

					// The match is a case-insensitive prefix match, using lower case in the
					// default locale. Every CustomerName must be non-null.
					if (oCustomer.CustomerName.toLowerCase().startsWith(SearchString))
					{
						moSuggestedCustomerList.add(oCustomer);
					}
				}

				FilterResults filterResults = new FilterResults();
				filterResults.values = moSuggestedCustomerList;
				filterResults.count = moSuggestedCustomerList.size();
				return filterResults;
			}
			else
			{
				return new FilterResults();

			}
		}


		@Override
		protected void publishResults(CharSequence constraint, FilterResults results)
		{
			// Update the adapter
			ArrayList<cCustomerItem> filteredList = (ArrayList<cCustomerItem>) results.values;
			// When nothing matches, the list shown before is left unchanged.
			if (results != null && results.count > 0)
			{
				// clear() and add() change the backing list of the adapter, not the list that
				// performFiltering searches.
				clear();

				for (cCustomerItem oCustomerDetail : filteredList)
				{
					add(oCustomerDetail);
				}

				notifyDataSetChanged();
			}
		}
	};
}
