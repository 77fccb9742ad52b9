/*
 * Cursor adapter for basket rows showing product id, description and quantity. Each row can be in
 * one of two modes: delete mode shows the delete, duplicate and arrow views, and editor mode shows
 * the quantity EditText instead of the Add button. The position and flag fields hold the mode; the
 * Show* and Remove* methods change them and call notifyDataSetChanged, so bindView redraws every
 * visible row from them. Pressing Enter or Done in the editor saves the quantity on a background
 * thread, reloads the current job details into cApplicationData and closes the editor.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import java.math.BigDecimal;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobProductItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cDecimalDigitsInputFilter;

public class cBasketCursorAdapter extends SimpleCursorAdapter {

    private static final String TAG = "cBasketCurAdptr";
    /**
     * Serialises background saves, so two quick edits run their load-change-save steps one after
     * the other.
     */
    private Object lock = new Object();
    /**
     * Runs on the Enter key or the IME Done action. The EditText's tag holds the row _id set in
     * bindView. The save happens only when both the tag and the text are non-empty, but the editor
     * is closed and the keyboard hidden in either case. It returns true to consume the event;
     * after an exception it logs and returns false.
     */
    TextView.OnEditorActionListener oUpdateQuantityListener = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                try {
                    String strProductPK, strQuantity;
                    EditText oQuantity = (EditText) v;


                    strProductPK = oQuantity.getTag().toString();
                    strQuantity = oQuantity.getText().toString();
                    if (!TextUtils.isEmpty(strProductPK) && (!TextUtils.isEmpty(strQuantity))){
                        UpdateProductQuantity(strQuantity, strProductPK, oQuantity.getContext());
                    }
                    RemoveEditor();
                    hideInfoKeyboard(oQuantity);

                    return true;
                }catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(v.getContext(), TAG, "onEditorAction()",ex);
                }
            }
            return false;
        }
    };
    /**
     * -1 means no row is in delete or edit mode; each position works only together with its flag.
     */
    private int mintDeletePosition = -1;
    private boolean mblnShowDelete = false;
    private int mintEditPosition = -1;
    private boolean mblnShowEditor = false;
    /**
     * The EditText and _id of the row currently in editor mode, captured during bindView; both are
     * null while no editor is shown.
     */
    private EditText mtxtCurrentQuantity = null;
    private String mstrCurrentQtyPK = null;

    public cBasketCursorAdapter(Context oContext, int intLayout, Cursor oCursor, String[] strFrom, int[] intTo, int intFlags) {
        super(oContext, intLayout, oCursor, strFrom, intTo, intFlags);
    }

    @Override
    public void bindView(View oConvertView, Context oContext, Cursor oCursor) {
        // The superclass binds the from/to columns first; the holder code below then overwrites
        // those views.
        super.bindView(oConvertView, oContext, oCursor);

        try {
            ViewHolder holder = (ViewHolder) oConvertView.getTag();

            // A holder is built once per row view and cached in its tag, so the column indexes are
            // looked up only on the first bind. A missing column makes getColumnIndexOrThrow throw
            // IllegalArgumentException, which the catch below logs.
            if (holder == null) {
                holder = new ViewHolder();
                holder.Title = (TextView) oConvertView.findViewById(R.id.list_basket_product);
                holder.Description = (TextView) oConvertView.findViewById(R.id.list_basket_productdesc);
                holder.Quantity = (EditText) oConvertView.findViewById(R.id.list_basket_min);
                holder.Add = (Button) oConvertView.findViewById(R.id.list_basket_btnadd);
                holder.Delete = (Button) oConvertView.findViewById(R.id.list_basket_btndelete);
                holder.Duplicate = (Button) oConvertView.findViewById(R.id.list_basket_btnduplicate);
                holder.Arrow = (ImageView) oConvertView.findViewById(R.id.list_basket_arrow);

                holder.Quantity.setFilters(new InputFilter[]{new cDecimalDigitsInputFilter(2)});
                // The filter and the editor listener are attached once per view and stay with it
                // when the view is reused.
                holder.Quantity.setOnEditorActionListener(oUpdateQuantityListener);

                holder.Title_ColumnIndex = oCursor.getColumnIndexOrThrow("JP_ProductID");
                holder.Description_ColumnIndex = oCursor.getColumnIndexOrThrow("JP_ProdDesc");
                holder.Quantity_ColumnIndex = oCursor.getColumnIndexOrThrow("JP_ProdQty");
                holder.OrderNumber_ColumnIndex = oCursor.getColumnIndexOrThrow("_id");

                oConvertView.setTag(holder);
            }

            Double dblQuantity = oCursor.getDouble(holder.Quantity_ColumnIndex);

            holder.Title.setText(oCursor.getString(holder.Title_ColumnIndex));
            holder.Description.setText(oCursor.getString(holder.Description_ColumnIndex));
            // Quantity, Delete and Duplicate carry the row _id as a String, while Add carries the
            // cursor position as an Integer.
            holder.Quantity.setTag(oCursor.getString(holder.OrderNumber_ColumnIndex));
            holder.Add.setTag(oCursor.getPosition());
            holder.Delete.setTag(oCursor.getString(holder.OrderNumber_ColumnIndex));
            holder.Duplicate.setTag(oCursor.getString(holder.OrderNumber_ColumnIndex));
            // Quantities are shown without trailing zeros in the editor, so 3 appears as 3 and 2.5
            // as 2.5, and 0 appears as an empty box.
            String strQuantity = BigDecimal.valueOf(dblQuantity).stripTrailingZeros().toPlainString();
            holder.Quantity.setText(dblQuantity == 0 ? "" : strQuantity);

            // Delete mode is checked first, so it wins when the same row is also the edit
            // position.
            if ((oCursor.getPosition() == mintDeletePosition) && mblnShowDelete) {
                holder.Delete.setVisibility(View.VISIBLE);
                holder.Duplicate.setVisibility(View.VISIBLE);
                holder.Arrow.setVisibility(View.VISIBLE);
                holder.Quantity.setVisibility(View.GONE);
                holder.Add.setVisibility(View.GONE);
            } else {
                holder.Delete.setVisibility(View.GONE);
                holder.Duplicate.setVisibility(View.GONE);
                holder.Arrow.setVisibility(View.GONE);
                if ((oCursor.getPosition() == mintEditPosition && mblnShowEditor)) {
                    holder.Add.setVisibility(View.GONE);
                    holder.Quantity.setVisibility(View.VISIBLE);
                    // Focus and a caret at the end let typing add to the shown value; this row's
                    // EditText and _id become the current editor.
                    holder.Quantity.requestFocusFromTouch();
                    int intEnd = holder.Quantity.getText().length();
                    holder.Quantity.setSelection(intEnd, intEnd);
                    holder.Quantity.requestFocus();
                    mtxtCurrentQuantity = holder.Quantity;
                    mstrCurrentQtyPK = oCursor.getString(holder.OrderNumber_ColumnIndex);
                } else {
                    holder.Quantity.setVisibility(View.GONE);
                    holder.Add.setVisibility(View.VISIBLE);
                    // The button shows the raw double text, so 3 appears as "3.0" here but as "3"
                    // in the editor.
                    if (dblQuantity > 0) {
                        holder.Add.setText(String.valueOf(dblQuantity));
                    } else {
                        holder.Add.setText(oContext.getString(R.string.frmbasket_add));
                    }
                }
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "bindView", oContext, ex);
        }
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    public void ShowDeleteAtPosition(int intPosition) {

        // Ignored while delete mode is already shown or when the position is outside 0..count-1;
        // RemoveDelete must run first to move it.
        if ((!mblnShowDelete) && (intPosition > -1) && intPosition < getCursor().getCount()) {

            mintDeletePosition = intPosition;
            mblnShowDelete = true;

            notifyDataSetChanged();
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

    public void ShowEditorAtPosition(int intPosition) {

        // Ignored while an editor is already shown; unlike delete mode, the position is not
        // range-checked.
        if (!mblnShowEditor) {
            mintEditPosition = intPosition;
            mblnShowEditor = true;
            notifyDataSetChanged();
        }
    }

    public String GetQuantityPK() {
        return mstrCurrentQtyPK;
    }

    public int GetEditorPosition() {
        // Returns -1 whenever no editor is shown, even if a position was stored.
        return ((mblnShowEditor) ? mintEditPosition : -1);
    }

    public EditText GetCurrentQuantityView() {
        return mtxtCurrentQuantity;
    }

    public boolean IsShowingEditor() {
        return mblnShowEditor;
    }

    public void RemoveEditor() {
        // Clears all editor state and redraws, so bindView shows the Add button again on that row.
        mblnShowEditor = false;
        mintEditPosition = -1;
        mstrCurrentQtyPK = null;
        mtxtCurrentQuantity = null;
        notifyDataSetChanged();
    }

    protected void mShowKeyboard(EditText oEditText) {
        oEditText.requestFocus();
        InputMethodManager oInputMethodManager = (InputMethodManager) oEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        oInputMethodManager.showSoftInput(oEditText, 0);
    }

    private void hideInfoKeyboard(TextView oTextView) {
        InputMethodManager oInputMethodManager = (InputMethodManager) oTextView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        oInputMethodManager.hideSoftInputFromWindow(oTextView.getWindowToken(), 0);
    }

    public void UpdateProductQuantity(final String strQuantity, final String strProductPK, final Context oContext) {

        // Runs off the UI thread. A text that Double.parseDouble rejects, such as ".", throws and
        // is logged. The product is loaded by _id, its quantity is set and it is saved; then the
        // job it belongs to is reloaded and set as the current job details.
        new Thread(){
            @Override
            public void run(){
                try {
                    synchronized (lock) {
                        Double dblQuantity = Double.parseDouble(strQuantity);
                        cJobProductItem oProduct = new cJobProductItem();
                        oProduct.LoadFromDatabase(strProductPK, oContext.getContentResolver());
                        oProduct.ProdQty = dblQuantity;
                        oProduct.SaveToDatabase(oContext.getContentResolver());
                        // Reload the current job details from the database
                        cApplicationData oAppData = cApplicationData.sharedApplicationData(oContext);
                        cJobDetailsItem oCurrentJobDetails = new cJobDetailsItem();
                        oCurrentJobDetails.loadFromDatabase(oProduct.JobNumber,  oContext.getContentResolver());
                        oAppData.setCurrentJobDetails(oCurrentJobDetails);
                    }
                }catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG, "onEditorAction()",ex);
                }
            }
        }.start();
    }

    /**
     * Views and column indexes cached per row view through setTag.
     */
    static class ViewHolder {
        public TextView Title;
        public TextView Description;
        public int Title_ColumnIndex;
        public int Description_ColumnIndex;
        public int OrderNumber_ColumnIndex;
        public Button Add;
        public Button Delete;
        public Button Duplicate;
        public EditText Quantity;
        public int Quantity_ColumnIndex;
        public ImageView Arrow;
    }
}
