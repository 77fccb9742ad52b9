package uk.co.ixnenex.hydraquip.adapters;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.cDatabaseManager;
import uk.co.ixnenex.hydraquip.database.extended.cOrderItem;
import uk.co.ixnenex.hydraquip.database.extended.cOrderProductItem;
import uk.co.ixnenex.hydraquip.database.extended.cStockLevelItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cDecimalDigitsInputFilter;
import uk.co.ixnenex.hydraquip.processclasses.eOrderStatusTypeEnumerator;

/**
 * Lists ordered products with their pending quantity and lets one row at a time switch to a
 * quantity editor to record received parts.
 */
public class cPartReceivedCursorAdapter extends SimpleCursorAdapter {
	private static final String TAG = "cPartRevd.Cur.Adtr";
	/**
	 * Serialises the background updates from UpdateReceivedQuantity so two saves never interleave
	 * their load-modify-save.
	 */
	private Object lock = new Object();

	/**
	 * Standard constructor.
	 * @param oContext The context where the ListView associated with this SimpleListItemFactory is running
	 * @param intlayout resource identifier of a layout file that defines the views for this list item. The layout file should include at least those named views defined in "to"
	 * @param oCursor The database cursor.  Can be null if the cursor is not available yet.
	 * @param strFrom A list of column names representing the data to bind to the UI.  Can be null if the cursor is not available yet.
	 * @param intTo	The views that should display column in the "from" parameter.  These should all be TextViews. The first N views in this list are given the values of the first N columns in the from parameter. Can be null if the cursor is not available yet.
	 * @param intFlags Flags used to determine the behavior of the adapter; may be any combination of FLAG_AUTO_REQUERY and FLAG_REGISTER_CONTENT_OBSERVER.
	 */
	public cPartReceivedCursorAdapter(Context oContext, int intlayout, Cursor oCursor, String[] strFrom, int[] intTo, int intFlags) {
		super(oContext, intlayout, oCursor, strFrom, intTo, intFlags);
	}

	//	Make the code run a little faster for recycle screens by keeping a view holder that avoids the requirement to find all the view elements by name on every call
	static class ViewHolder{
		public TextView Title;
		public int Title_ColumnIndex;

		public TextView Description;
		public int Description_ColumnIndex;

		public TextView Pending;
		public EditText Quantity;
		public int Quantity_ColumnIndex;

		public int ReceivedQty_ColumnIndex;
		public int SalesUnit_ColumnIndex;
		public int OrderNumber_ColumnIndex;

		public Button Received;
	};

	//	Bind the cursor row to the cached views, finding them only once per row view.
	@Override
	public void bindView(View oRowView, Context oContext, Cursor oCursor) {
		// The base binding runs first; the holder then overwrites the fields it manages.
		super.bindView(oRowView, oContext, oCursor);

		try{
			//	Are we reusing a view?
			ViewHolder oHolder = (ViewHolder) oRowView.getTag();
			if (oHolder == null) {
				//	If this is a new view, set the view holder details
				oHolder = new ViewHolder();
				oHolder.Title = (TextView) oRowView.findViewById(R.id.list_partreceived_product);
				oHolder.Description = (TextView) oRowView.findViewById(R.id.list_partreceived_productdesc);
				oHolder.Pending = (TextView) oRowView.findViewById(R.id.list_partreceived_lblpending);
				oHolder.Quantity = (EditText) oRowView.findViewById(R.id.list_partreceived_txtquantity);
				oHolder.Received = (Button) oRowView.findViewById(R.id.list_partreceived_btnreceived);

				//	Handle the editor action on the quantity box
				oHolder.Quantity.setOnEditorActionListener(oEditQuantityAction);

				//	Set a formating filter on the edit box input.
				int intMaxDigits = 2;
				InputFilter[] oFilters = new InputFilter[1];
				oFilters[0] = new cDecimalDigitsInputFilter(intMaxDigits);
				oHolder.Quantity.setFilters(oFilters);

				//	Store the indexes for the required columns
				oHolder.Title_ColumnIndex = oCursor.getColumnIndexOrThrow("OP_ProductID");
				oHolder.Description_ColumnIndex = oCursor.getColumnIndexOrThrow("OP_ProdDesc");
				oHolder.Quantity_ColumnIndex = oCursor.getColumnIndexOrThrow("OP_ProdQty");
				oHolder.ReceivedQty_ColumnIndex = oCursor.getColumnIndexOrThrow("OP_ReceivedQty");
				oHolder.SalesUnit_ColumnIndex = oCursor.getColumnIndexOrThrow("OP_SalesUnits");
				oHolder.OrderNumber_ColumnIndex = oCursor.getColumnIndexOrThrow("_id");

				//	Save the holder object as a tag for the view
				oRowView.setTag(oHolder);
			}

			//	Set the information from the cursor
			oHolder.Title.setText(oCursor.getString(oHolder.Title_ColumnIndex));

			oHolder.Description.setText(oCursor.getString(oHolder.Description_ColumnIndex));

			final String strSalesUnits = oCursor.getString(oHolder.SalesUnit_ColumnIndex);

			final Double dblProdQty = oCursor.getDouble(oHolder.Quantity_ColumnIndex);
			final Double dblReceivedQty = oCursor.getDouble(oHolder.ReceivedQty_ColumnIndex);
			// E.g. 10 ordered and 4 received gives a pending quantity of 6.0 followed by the sales
			// units.
			final Double dblRemainingQty = dblProdQty - dblReceivedQty;
			oHolder.Pending.setText(dblRemainingQty + strSalesUnits);

			// The _id column is read as text and parsed; the key is stored on both the button and
			// the edit box so listeners can find the order product.
			final Integer intOrderProduct_PK = Integer.parseInt(oCursor.getString(oHolder.OrderNumber_ColumnIndex));
			oHolder.Received.setTag(intOrderProduct_PK);
			oHolder.Quantity.setTag(intOrderProduct_PK);

			// Exact double comparison: only a remaining quantity of exactly zero hides both
			// controls.
			if (dblRemainingQty == 0){
				//	all parts have been received display the quantity received on a button.
				oHolder.Received.setText("" + dblReceivedQty);
				oHolder.Received.setVisibility(View.GONE);
				oHolder.Quantity.setVisibility(View.GONE);
			} else if ((intOrderProduct_PK == this.mintEditPosition) && (mblnShowEditor)){
				oHolder.Received.setVisibility(View.GONE);
				oHolder.Quantity.setVisibility(View.VISIBLE);
				oHolder.Quantity.setText("");
				oHolder.Quantity.requestFocusFromTouch();
				mShowKeyboard(oHolder.Quantity);
				mtxtCurrentQuantity = oHolder.Quantity;
			} else {
				//	all parts have not been received. We should offer the button to enable the quantity to be updated.
				oHolder.Received.setText("Received");
				oHolder.Received.setVisibility(View.VISIBLE);
				oHolder.Quantity.setText("");
				oHolder.Quantity.setVisibility(View.GONE);
			}

		} catch (Exception objEx) {
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "getView", oContext, objEx);
		}
	}

	//	Add the code to make the element for edit.
	private int mintEditPosition = -1;
	private boolean mblnShowEditor = false;
	private EditText mtxtCurrentQuantity = null;

	public void ShowEditorAtPosition(final int intPosition) {
		// A second request is ignored while an editor is already shown; RemoveEditor must be
		// called first.
		if (mblnShowEditor == false) {
			mintEditPosition = intPosition;
			mblnShowEditor = true;
			//	Notify the array of data has been updated so we can refresh the list.
			notifyDataSetChanged();
		}
	}

	public int GetEditorPosition() {
		//	only return position for active editor.
		return (mblnShowEditor ? this.mintEditPosition : -1);
	}

	public EditText GetCurrentQuantityView(){
		return this.mtxtCurrentQuantity;
	}

	public boolean IsShowingEditor() {
		return mblnShowEditor;
	}

	public void RemoveEditor() {
		mblnShowEditor = false;
		mintEditPosition = -1;
		mtxtCurrentQuantity = null;
		//	Notify the array of data has been updated so we can refresh the list.
		notifyDataSetChanged();
	}

	public void UpdateReceivedQuantity(final String strReceivedQty, final int intOrderProduct_PK, final Context oContext){
		Thread oThread = new Thread(){
			public void run(){
				try {
					synchronized (lock) {
						//	Load the Order Product detail using the given ID
						cOrderProductItem oOrderProduct = new cOrderProductItem();
						oOrderProduct.LoadFromDatabase(String.valueOf(intOrderProduct_PK), oContext.getContentResolver());

						//	Load the Stock Level for the related product ID
						cStockLevelItem oStockLevel = new cStockLevelItem();
						oStockLevel.loadFromDatabase(oOrderProduct.ProductID, oContext.getContentResolver());

						// update the number received for the quantity received by user. Amount can be positive or negative.
						Double dblUserUpdateQty = Double.parseDouble(strReceivedQty);
						// A positive entry is applied only if it does not exceed the outstanding
						// quantity, e.g. 10 ordered and 4 received accepts up to 6. A negative
						// entry is applied only if it does not take the received total below zero.
						// Anything else, including zero, leaves both quantities unchanged.
						if (dblUserUpdateQty > 0 && dblUserUpdateQty <= oOrderProduct.ProdQty - oOrderProduct.ReceivedQty) {
							//	the user wants to update the received qty by a positive number.
							oOrderProduct.ReceivedQty += dblUserUpdateQty;
							oStockLevel.ProdQty += dblUserUpdateQty;
						} else if (dblUserUpdateQty < 0 && dblUserUpdateQty >= -oOrderProduct.ReceivedQty){
							//	the user wants to update the received qty by a negative number.
							oOrderProduct.ReceivedQty += dblUserUpdateQty;
							oStockLevel.ProdQty += dblUserUpdateQty;
						}

						//	Update the order status to Part Received
						cOrderItem oOrder = cApplicationData.sharedApplicationData(oContext).getCurrentOrder();
						// The order is marked PART_RECEIVED and saved even when the quantity entry
						// was rejected.
						oOrder.Status = eOrderStatusTypeEnumerator.PART_RECEIVED.getEnumID();

						//	Get the transaction to save to database.
						cDatabaseManager oManager = cDatabaseManager.getInstance(oContext);
						SQLiteDatabase oDatabase = oManager.openDatabase();
						oDatabase.beginTransaction();
						// Order, stock level and order product are committed together; if any save
						// returns false, nothing is committed.
						try {
							//	Save order changes
							boolean blnAllSaved = oOrder.SaveToDatabase(oDatabase);
							//	Save stock level changes
							blnAllSaved = blnAllSaved && oStockLevel.saveToDatabase(oDatabase);
							//	Save order product changes
							blnAllSaved = blnAllSaved && oOrderProduct.SaveToDatabase(oDatabase);
							//	If successful set the transaction.
							if (blnAllSaved)
								oDatabase.setTransactionSuccessful();
						} finally {
							//	End the transaction
							oDatabase.endTransaction();
						}
						// Reloads the order's products after the save so the current order
						// reflects the new quantities.
						oOrder.LoadProducts(oContext.getContentResolver());
					}
				} catch (Exception objEx) {
					cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "onEditorAction()", objEx);
				}
			}
		};
		oThread.start();
	}


	protected void mShowKeyboard(EditText oEditText) {
		//	Set the focus on the text box
		oEditText.requestFocus();

		//	Pop up the keyboard so the user does not need to tap on the text box.
		InputMethodManager imm = (InputMethodManager) oEditText.getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(oEditText, 0);
	}

	private void hideInfoKeyboard(TextView oView) {
		InputMethodManager oManager = (InputMethodManager) oView.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		oManager.hideSoftInputFromWindow(oView.getWindowToken(), 0);
	}

	TextView.OnEditorActionListener oEditQuantityAction = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Handles both a hardware Enter key press and the keyboard Done action.
			if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN))
					|| (actionId == EditorInfo.IME_ACTION_DONE)){

					//	The user has selected the done action, the request the updated quantity for the product.
					try {
						EditText oEditText = (EditText) v;
						String strReceivedQty = oEditText.getText().toString();
						// An empty entry skips the update but still closes the keyboard and
						// removes the editor.
						if (!TextUtils.isEmpty(strReceivedQty)) {
							final int intOrderProduct_PK = Integer.parseInt(oEditText.getTag().toString());
							final Context oContext = oEditText.getContext();

							UpdateReceivedQuantity(strReceivedQty, intOrderProduct_PK, oContext);
						}

						//	Close the keyboard when done.
						hideInfoKeyboard(v);

						//	Remove the editor.
						RemoveEditor();

						//	Flag we handled the event.
						return true;

					} catch (Exception objEx) {
						cApplicationData.LogExceptionInGoogleAnalytics(v.getContext(), TAG, "onEditorAction()", objEx);
						// Returning false lets the default editor action run when handling failed.
						return false;
					}
			}
			return false;
		}
	};

}
