/*
 * Binds rows of the stock order list kept in cApplicationData to list_stockorder rows. Both
 * getCount and getView read that shared list, not items stored in the ArrayAdapter itself. Each
 * new row view gets one text watcher and one touch listener on its quantity field. Every bind
 * turns them off around setText, so only user typing writes back. Touching an accepted row's
 * quantity records that row in EditingQuantityAtPostion and redraws, which expands the row and
 * focuses its field; the keyboard's Done action clears it. The item's status picks the row colour,
 * the strike-through and which parts show.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.app.Activity;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.List;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cStockLevelItem;
import uk.co.ixnenex.hydraquip.database.extended.cStockLevelItem.eStockOrderItemStatus;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

public class cStockOrderArrayAdapter extends ArrayAdapter<cStockLevelItem> {
	private static final String TAG = "cStckCtrlArrAdptr";

	/**
	 * Row whose body is expanded with its quantity focused, or -1 for none. It is set on touch
	 * release over an accepted row, and cleared by the Done action and by binding that row as NEW
	 * or REMOVED.
	 */
	public int EditingQuantityAtPostion;
	/**
	 * Row chosen by ShowDeleteAtPosition, or -1; RemoveDelete resets it and mblnShowDelete
	 * together.
	 */
	private int mintDeletePosition = -1;
	private boolean mblnShowDelete = false;

	/**
	 * No items are passed to the ArrayAdapter, so the rows shown come only from the shared stock
	 * order list.
	 */
	public cStockOrderArrayAdapter(Activity context) {
		super(context, R.layout.list_stockorder);
		EditingQuantityAtPostion = -1;
	}

	/**
	 * Reuses oConvertView when given; otherwise it inflates a row and wires its listeners once.
	 * The binding below runs on every call. Any exception is logged, and the row is returned as
	 * far as it was bound, or null if inflation itself failed.
	 */
	public View getView(final int position, View oConvertView, ViewGroup parent) {
		View rowview = oConvertView;
		try
		{
			if (rowview == null)
			{
				// inflate the row layout from the xml file
				LayoutInflater inflator = ((Activity) getContext())
						.getLayoutInflater();
				rowview = inflator.inflate(R.layout.list_stockorder, null);

				// cache the views in the view holder
				final ViewHolder holder = new ViewHolder();
				holder.PartCode = (TextView) rowview
						.findViewById(R.id.txt_part_code);
				holder.Description = (TextView) rowview
						.findViewById(R.id.txt_item_description);
				holder.Quantity = (EditText) rowview
						.findViewById(R.id.txt_quantity);
				holder.PackSize = (TextView) rowview
						.findViewById(R.id.txt_pack_size);
				holder.MinLevel = (TextView) rowview
						.findViewById(R.id.txt_min_level);
				holder.UsedRecently =(TextView) rowview
						.findViewById(R.id.txt_used_recently);
				holder.Undo = (Button) rowview
						.findViewById(R.id.btn_undo);
				holder.Remove = (Button) rowview
						.findViewById(R.id.btn_remove);
				holder.Accept = (Button) rowview
						.findViewById(R.id.btn_accept);
				holder.Container = (LinearLayout) rowview
						.findViewById(R.id.layout_container);
				holder.Body = (LinearLayout) rowview
						.findViewById(R.id.layout_body);
				holder.ButtonSeparator = (View) rowview
						.findViewById(R.id.view_btn_separator);

				// There is one watcher per row view, reused for whichever position the view shows
				// later, hence its settable position and active flag.
				holder.QuantityTextWatcher = new MutableTextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

					}

					@Override
					public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

					}

					@Override
					public void afterTextChanged(Editable editable) {
						// The flag is off while getView sets the text, so the bound value is not
						// parsed back into the list.
						if(this.getActive()) {
							String strQuantity = editable.toString();
							try {
								if (!TextUtils.isEmpty(strQuantity)) {
									// Dots are removed only for the digit check, so "2.5" passes
									// as "25" and is parsed as 2.5. A minus sign or letters fail
									// the check and the typing is ignored. "1.2.3" passes but
									// makes parseDouble throw, which the catch logs.
									String check = strQuantity.replace(".", "");
									if (TextUtils.isDigitsOnly(check)) {
										cApplicationData data = cApplicationData.sharedApplicationData(getContext());
										List<cStockLevelItem> list = data.getStockOrderList();
										cStockLevelItem item = list.get(this.getPosition());
										// Only accepted items take the typed quantity; other
										// statuses keep their OrderQty.
										if (item.StockOrderItemStatus == eStockOrderItemStatus.ACCEPTED)
											item.OrderQty = Double.parseDouble(strQuantity);
									}
								}
							} catch (Exception ex) {
								cApplicationData.LogExceptionInGoogleAnalytics(TAG, "afterTextChanged", getContext(), ex);
							}
						}
					}
				};

				holder.QuantityOnTouchListener = new MutableOnTouchListener() {
					@Override
					public boolean onTouch(View view, MotionEvent motionEvent) {
						try {
							if(this.getActive()) {
								cApplicationData data = cApplicationData.sharedApplicationData(getContext());
								List<cStockLevelItem> list = data.getStockOrderList();
								cStockLevelItem item = list.get(this.getPosition());
								// Rows that are not accepted consume the touch by returning true,
								// so the field never gets focus or a cursor there. Accepted rows
								// return false and the EditText handles the touch as usual.
								if (item.StockOrderItemStatus == eStockOrderItemStatus.ACCEPTED) {
									// on touch release, start editing this row
									int intAction = motionEvent.getAction();
									// Action 1 is MotionEvent.ACTION_UP, so editing starts when
									// the finger lifts.
									if (1 == intAction) {
										// Redraws only when the editing row changes; another
										// redraw would run requestFocus and selectAll again on the
										// same row.
										if (EditingQuantityAtPostion != this.getPosition()) {
											cStockOrderArrayAdapter.this.EditingQuantityAtPostion = this.getPosition();
											notifyDataSetChanged();
										}
									}
								} else
									return true;
							}
						} catch (Exception ex) {
							cApplicationData.LogExceptionInGoogleAnalytics(TAG, "afterTextChanged", getContext(), ex);
						}
						return false;
					}
				};

				// attach listeners
				holder.Quantity.setOnTouchListener(holder.QuantityOnTouchListener);
				holder.Quantity.addTextChangedListener(holder.QuantityTextWatcher);
				holder.Quantity.setOnEditorActionListener(new OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						// Done clears the editing row and redraws, collapsing it. Returning false
						// leaves the keyboard's default Done handling to run.
						if(actionId == EditorInfo.IME_ACTION_DONE) {
							cStockOrderArrayAdapter.this.EditingQuantityAtPostion = -1;
							notifyDataSetChanged();
						}
						return false;
					}
				});
				rowview.setTag(holder);
			}

			// assign data to row view
			ViewHolder holder = (ViewHolder) rowview.getTag();
			cApplicationData data  = cApplicationData.sharedApplicationData(getContext());
			List<cStockLevelItem> list = data.getStockOrderList();
			cStockLevelItem item = list.get(position);

			holder.PartCode.setText(item.ProductID);
			holder.Description.setText(item.ProdDesc);
			holder.Quantity.setTag(Integer.valueOf(position));
			// Order matters: both listeners are turned off before setText, and they get the new
			// position before being turned on again. If the watcher were active during setText on
			// a recycled view, this row's quantity could be written into the item at the view's
			// previous position.
			holder.QuantityOnTouchListener.setActive(false);
			holder.QuantityTextWatcher.setActive(false);
			// A quantity of 3 shows as "3.0", which the watcher's dot removal still accepts.
			holder.Quantity.setText(String.valueOf(item.OrderQty),
					TextView.BufferType.EDITABLE);
			holder.QuantityTextWatcher.setPosition(position);
			holder.QuantityOnTouchListener.setPosition(position);
			holder.QuantityTextWatcher.setActive(true);
			holder.QuantityOnTouchListener.setActive(true);
			holder.Undo.setTag(Integer.valueOf(position));
			holder.Remove.setTag(Integer.valueOf(position));
			holder.Accept.setTag(Integer.valueOf(position));

			// A missing pack size or minimum level shows as "-".
			if(item.PackSize != null)
				holder.PackSize.setText(String.valueOf(item.PackSize));
			else
				holder.PackSize.setText("-");

			if (item.MinimumStock != null)
				holder.MinLevel.setText(String.valueOf(item.MinimumStock));
			else
				holder.MinLevel.setText("-");

			holder.UsedRecently.setText(String.valueOf(item.UsedQty));

			// A null status is saved as NEW on the shared item itself, not only for display.
			if (item.StockOrderItemStatus == null)
				item.StockOrderItemStatus = eStockOrderItemStatus.NEW;

			// ACCEPTED is green, with the body shown only for the editing row. NEW is grey, with
			// the body always shown. REMOVED is red and struck through, with Undo shown and the
			// quantity and body hidden. Strike-through is set or cleared with bit masks so other
			// paint flags stay as they were.
			switch (item.StockOrderItemStatus) {
				case ACCEPTED:
					holder.Container.setBackgroundResource(R.color.pastel_green);
					holder.PartCode.setPaintFlags(holder.PartCode.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
					holder.Description.setPaintFlags(holder.Description.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
					holder.Undo.setVisibility(View.GONE);
					holder.Quantity.setVisibility(View.VISIBLE);
					if (EditingQuantityAtPostion == position) {
						holder.Body.setVisibility(View.VISIBLE);
						holder.Quantity.requestFocus();
						holder.Quantity.selectAll();
					} else {
						holder.Body.setVisibility(View.GONE);
					}
					holder.ButtonSeparator.setVisibility(View.VISIBLE);
					holder.Accept.setVisibility(View.VISIBLE);
					break;
				case NEW:
					holder.Container.setBackgroundResource(R.color.light_grey);
					holder.PartCode.setPaintFlags(holder.PartCode.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
					holder.Description.setPaintFlags(holder.Description.getPaintFlags() & (~ Paint.STRIKE_THRU_TEXT_FLAG));
					holder.Undo.setVisibility(View.GONE);
					holder.Quantity.setVisibility(View.VISIBLE);
					if (EditingQuantityAtPostion == position) {
						// New and removed rows cannot be edited, so an editing index that points
						// here is dropped without a redraw.
						EditingQuantityAtPostion = -1;
					}
					holder.Body.setVisibility(View.VISIBLE);
					holder.ButtonSeparator.setVisibility(View.VISIBLE);
					holder.Accept.setVisibility(View.VISIBLE);
					break;

				case REMOVED:
					holder.Container.setBackgroundResource(R.color.pastel_red);
					holder.PartCode.setPaintFlags(holder.PartCode.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					holder.Description.setPaintFlags(holder.Description.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					holder.Undo.setVisibility(View.VISIBLE);
					holder.Quantity.setVisibility(View.GONE);
					if (EditingQuantityAtPostion == position) {
						EditingQuantityAtPostion = -1;
					}
					holder.Body.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		} catch (Exception ex) {
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "bindView", getContext(), ex);
		}
		return rowview;
	}

	/**
	 * Returns the size of the shared list. It falls back to the ArrayAdapter's own count when that
	 * list is null, and to 0 if reading the list throws.
	 */
	@Override
	public int getCount() {
		try
		{
			cApplicationData data = cApplicationData
					.sharedApplicationData(getContext());
			if (data.getStockOrderList() != null) {
				return data.getStockOrderList().size();
			} else
				return super.getCount();
		} catch (Exception ex) {
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "getCount()", getContext(), ex);
		}

		return 0;
	}

	public void ShowDeleteAtPosition(int intPosition) {
		if (!mblnShowDelete) {
			// Ignored while a delete is already shown or when the index is outside 0 to getCount()
			// - 1; with 5 rows, index 5 is rejected.
			if (intPosition > -1 && intPosition < getCount()) {
				mintDeletePosition = intPosition;
				mblnShowDelete = true;
				notifyDataSetChanged();
			}
		}
	}

	public boolean IsShowingDelete() {
		return mblnShowDelete;
	}

	public void RemoveDelete() {
		mblnShowDelete = false;
		mintDeletePosition = -1;
		notifyDataSetChanged();
	}
	/**
	 * Lets one watcher follow its recycled row through a settable position and an on/off flag,
	 * which are 0 and false until first bound. Subclasses supply the TextWatcher methods.
	 */
	abstract class MutableTextWatcher implements TextWatcher {
		private int mintPosition;
		private boolean mblnActive;

		public void setPosition(int position) {
			mintPosition = position;
		}

		public int getPosition() {
			return mintPosition;
		}

		public void setActive(boolean value) {
			mblnActive = value;
		}

		public boolean getActive() {
			return mblnActive;
		}
	}

	abstract class MutableOnTouchListener implements OnTouchListener {
		private int mintPosition;
		private boolean mblnActive;

		public void setPosition(int position) {
			mintPosition = position;
		}

		public int getPosition() {
			return mintPosition;
		}

		public void setActive(boolean value) {
			mblnActive = value;
		}

		public boolean getActive() {
			return mblnActive;
		}
	}
	// holds system component views before assignment of data
	static class ViewHolder {
		public TextView PartCode;
		public TextView Description;
		public EditText Quantity;
		public TextView PackSize;
		public TextView MinLevel;
		public TextView UsedRecently;
		public Button Remove;
		public Button Undo;
		public Button Accept;
		public LinearLayout Container;
		public LinearLayout Body;
		public View ButtonSeparator;
		public MutableTextWatcher QuantityTextWatcher;
		public MutableOnTouchListener QuantityOnTouchListener;

	}
}
