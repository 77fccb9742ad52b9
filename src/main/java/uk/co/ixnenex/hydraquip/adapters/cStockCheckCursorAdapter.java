/*
 * Lists stock-level records from a Cursor and lets the user edit one row's quantity inline.
 * bindView fills each row. For the single row at mintEditPosition while mblnShowEditor is set, it
 * swaps the Add button for an EditText and shows the keyboard; every other row shows the button,
 * labelled with the quantity or the add text. ShowEditorAtPosition and RemoveEditor change that
 * state and rebind all rows through notifyDataSetChanged. When the user confirms the EditText, the
 * new quantity is saved on a background thread and pStockCheckRecordUpdatedListener is told which
 * position changed; that listener also decides whether a zero quantity is displayed.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.content.Context;
import android.database.Cursor;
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
import uk.co.ixnenex.hydraquip.database.extended.cStockLevelItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.pStockCheckRecordUpdatedListener;

public class cStockCheckCursorAdapter extends SimpleCursorAdapter {

    private static final String TAG = "cStock.Chk.Cur.Adtr";

    /**
     * Fires on Enter, Done or Next. It reads the record key from the EditText's tag, which
     * bindView sets, and saves only when both the key and the text are non-empty. In every case it
     * then closes the editor and hides the keyboard.
     */
    TextView.OnEditorActionListener oQuantityLevelDoneAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView oTextView, int intAction, KeyEvent oEvent) {
            if ((oEvent != null && (oEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                    (intAction == EditorInfo.IME_ACTION_DONE) ||
                    (intAction == EditorInfo.IME_ACTION_NEXT)) {
                try {
                    EditText oText = (EditText) oTextView;
                    String strPK = oText.getTag().toString();
                    String oTriggerLevel = oText.getText().toString();
                    if(!TextUtils.isEmpty(strPK) && !TextUtils.isEmpty(oTriggerLevel)){
                        UpdateProductQuantity(oTriggerLevel, strPK, oText.getContext());
                        // At this point the save thread has only been started, so the listener can
                        // hear about the position before the database write has finished.
                        moStockCheckRecordUpdateListener.StockCheckRecordUpdated(mintEditPosition);
                    }

                    RemoveEditor();
                    hideInfoKeyboard(oText);
                } catch (Exception e) {
                    cApplicationData.LogExceptionInGoogleAnalytics(oTextView.getContext(), TAG, "onEditorAction()", e);
                }
            }
            // Returning false lets the platform's default handling, such as moving focus on Next,
            // still run.
            return false;
        }
    };

    private pStockCheckRecordUpdatedListener moStockCheckRecordUpdateListener;
    /**
     * -1 means no row is being edited; the value matters only while mblnShowEditor is true.
     */
    private int mintEditPosition = -1;
    private boolean mblnShowEditor = false;
    /**
     * Set when the edited row is bound and cleared by RemoveEditor, so it stays null until that
     * row has been drawn.
     */
    private EditText mtxtCurrentQuantity = null;

    public cStockCheckCursorAdapter(Context oContext, int layout, Cursor cursor, String[] oFrom, int[] oTo, int flags, pStockCheckRecordUpdatedListener oStockCheckRecordUpdateListener) {
        super(oContext, layout, cursor, oFrom, oTo, flags);
        moStockCheckRecordUpdateListener = oStockCheckRecordUpdateListener;
    }

    @Override
    public void bindView(View oConvertView, Context oContext, Cursor oCursor) {
        super.bindView(oConvertView, oContext, oCursor);
        try{
            // The holder is cached in the row view's tag, so view lookups and column indexes are
            // resolved once per view, on its first bind. They assume every later cursor has the
            // same columns.
            ViewHolder holder = (ViewHolder) oConvertView.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.Title = (TextView) oConvertView.findViewById(R.id.list_stockcheck_product);
                holder.Description = (TextView) oConvertView.findViewById(R.id.list_stockcheck_productdesc);
                holder.CurrentQuantity = (EditText) oConvertView.findViewById(R.id.list_stockcheck_current);
                holder.Add = (Button) oConvertView.findViewById(R.id.list_stockcheck_btnadd);

                holder.CurrentQuantity.setOnEditorActionListener(oQuantityLevelDoneAction);
                holder.Title_ColumnIndex = oCursor.getColumnIndexOrThrow("_id");
                holder.Description_ColumnIndex = oCursor.getColumnIndexOrThrow("SL_ProdDesc");
                holder.Quantity_ColumnIndex = oCursor.getColumnIndexOrThrow("SL_ProdQty");

                oConvertView.setTag(holder);
            }

            holder.Title.setText(oCursor.getString(holder.Title_ColumnIndex));
            holder.Description.setText(oCursor.getString(holder.Description_ColumnIndex));

            // The _id string stored on the EditText is the primary key the editor action uses to
            // load and save the record.
            holder.CurrentQuantity.setTag(oCursor.getString(holder.Title_ColumnIndex));// record key used later to update the quantity
            holder.Add.setTag(oCursor.getPosition());

            Double dblQuantity = oCursor.getDouble(holder.Quantity_ColumnIndex);
            // A quantity of 0 shows as an empty field unless the listener reports the record as
            // updated, so a saved zero still shows "0.0". Any other value is shown through
            // String.valueOf; for example, 3 becomes "3.0".
            if(dblQuantity != 0 || moStockCheckRecordUpdateListener.IsRecordUpdated(oCursor.getPosition()))
                holder.CurrentQuantity.setText(String.valueOf(dblQuantity));
            else
                holder.CurrentQuantity.setText("");

            // Only one row at a time shows the editor. That row takes focus, places the text
            // cursor after the existing text and opens the keyboard.
            if(oCursor.getPosition() == mintEditPosition && mblnShowEditor){
                holder.Add.setVisibility(View.GONE);
                holder.CurrentQuantity.setVisibility(View.VISIBLE);

                holder.CurrentQuantity.requestFocusFromTouch();
                int intPos = holder.CurrentQuantity.getText().length();
                holder.CurrentQuantity.setSelection(intPos, intPos);
                mShowKeyboard(holder.CurrentQuantity);

                mtxtCurrentQuantity = holder.CurrentQuantity;

            } else {
                holder.CurrentQuantity.setVisibility(View.GONE);
                holder.Add.setVisibility(View.VISIBLE);

                // The button label tests > 0, unlike the editor's != 0. A quantity of -2 with no
                // update therefore shows the add text on the button but "-2.0" in the editor.
                if(dblQuantity > 0 || moStockCheckRecordUpdateListener.IsRecordUpdated(oCursor.getPosition())) {
                    holder.Add.setText(String.valueOf(dblQuantity));
                } else {
                    holder.Add.setText(oContext.getString(R.string.frmbasket_add));
                }
            }

        } catch (Exception oEx) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "getView", oContext, oEx);
        }
    }

    public void ShowEditorAtPosition(int intPosition){
        // Requests made while an editor is open are ignored, so RemoveEditor must run before
        // another row can be opened.
        if(!mblnShowEditor){
            mintEditPosition = intPosition;
            mblnShowEditor = true;
            notifyDataSetChanged();
        }
    }

    public int GetEditorPosition(){
        return (mblnShowEditor) ? mintEditPosition : -1;
    }

    public EditText GetCurrentQuantityView(){
        return mtxtCurrentQuantity;
    }

    public boolean IsShowingEditor(){
        return mblnShowEditor;
    }

    /**
     * Resets all editor state and rebinds, which hides the EditText and brings the Add button back
     * on that row.
     */
    public void RemoveEditor(){
        mblnShowEditor = false;
        mintEditPosition = -1;
        mtxtCurrentQuantity = null;
        notifyDataSetChanged();
    }

    protected void mShowKeyboard(EditText oEditText) {
        oEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) oEditText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(oEditText, 0);
    }

    private void hideInfoKeyboard(TextView oView) {
        InputMethodManager oInputMgr  = (InputMethodManager)oView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        oInputMgr.hideSoftInputFromWindow(oView.getWindowToken(),0);
    }

    /**
     * Loads a cStockLevelItem, sets its quantity and saves it, all on a new thread that is not
     * joined. A quantity string that Double.valueOf cannot parse throws inside the thread and is
     * only logged; nothing is reported to the caller.
     */
    public void UpdateProductQuantity(final String strQtyLevel, final String strQtyLevel_PK, final Context oContext){
        Thread t = new Thread() {
            public void run() {
                try{
                    cStockLevelItem oItem = new cStockLevelItem();
                    oItem.loadFromDatabase(strQtyLevel_PK, oContext.getContentResolver());
                    oItem.ProdQty = Double.valueOf(strQtyLevel);
                    oItem.saveToDatabase(oContext.getContentResolver());
                }  catch (Exception oEx){
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG,"onEditorAction()", oEx);
                }
            }
        };
        t.start();
    }

    /**
     * Per-row cache of the views and of the cursor column indexes for _id, SL_ProdDesc and
     * SL_ProdQty.
     */
    static class ViewHolder {
        public TextView Title;
        public TextView Description;
        public EditText CurrentQuantity;
        public Button Add;

        public int Title_ColumnIndex;
        public int Description_ColumnIndex;
        public int Quantity_ColumnIndex;
    }
}
