/*
 * Shows trigger-level records from a Cursor through SimpleCursorAdapter's column-to-view mapping,
 * and saves an edited trigger level when the user confirms an EditText. oTriggerLevelDoneAction
 * reads the new value, and the record key from the EditText's tag. mUpdateTriggerLevel then loads
 * the cTriggerLevelItem, sets TriggerLevel and saves it on a background thread.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;

import uk.co.ixnenex.hydraquip.database.extended.cTriggerLevelItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

public class cStockControlCursorAdapter extends SimpleCursorAdapter {

    private static final String TAG = "cStock.ctrl.CursorAdtr";

    /**
     * Handles Enter, Done or Next. An empty value shows a toast and returns true, which consumes
     * the action so the default Next focus move or Done keyboard close does not happen. Otherwise
     * the tag is parsed as an integer key and the save is started.
     */
    TextView.OnEditorActionListener oTriggerLevelDoneAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView oTextView, int intAction, KeyEvent oEvent) {
            if ((oEvent != null && (oEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) ||
                    (intAction == EditorInfo.IME_ACTION_DONE) ||
                    (intAction == EditorInfo.IME_ACTION_NEXT)) {
                try {
                    EditText oText = (EditText) oTextView;
                    String oTriggerLevel = oText.getText().toString();
                    if(!TextUtils.isEmpty(oTriggerLevel)){
                        // The tag must hold a whole-number key. A non-numeric tag throws
                        // NumberFormatException, which the catch logs, and no save happens.
                        int intPK = Integer.parseInt(oText.getTag().toString());
                        Context oContext = oText.getContext();
                        mUpdateTriggerLevel(oTriggerLevel, intPK, oContext);
                    } else {
                        cApplicationData.ShowToast(oTextView.getContext(), "Trigger level cannot be empty");
                        return true;
                    }
                } catch (Exception e) {
                    cApplicationData.LogExceptionInGoogleAnalytics(oTextView.getContext(), TAG, "onEditorAction()", e);
                }
            }
            // Returning false keeps the default Done or Next handling after a save has been
            // started.
            return false;
        }
    };

    public cStockControlCursorAdapter(Context oContext, int layout, Cursor c, String[] oFrom, int[] oTo, int flags) {
        super(oContext, layout, c, oFrom, oTo, flags);
    }

    @Override
    public void bindView(View oConvertView, Context oContext, Cursor oCursor) {
        super.bindView(oConvertView, oContext, oCursor);
    }

    /**
     * The thread is started and not joined, so the method returns before the write happens. The
     * integer key is turned back into a string for LoadFromDatabase, and a value Double.valueOf
     * cannot parse fails inside the thread and is only logged.
     */
    protected void mUpdateTriggerLevel(final String strTriggerLevel, final int intTriggerLevel_PK, final Context oContext){
        Thread t = new Thread() {
            public void run() {
                try{
                    cTriggerLevelItem oTriggerLevel = new cTriggerLevelItem();
                    oTriggerLevel.LoadFromDatabase(String.valueOf(intTriggerLevel_PK), oContext.getContentResolver());
                    oTriggerLevel.TriggerLevel = Double.valueOf(strTriggerLevel);
                    oTriggerLevel.SaveToDatabase(oContext.getContentResolver());
                }  catch (Exception oEx){
                    cApplicationData.LogExceptionInGoogleAnalytics(oContext, TAG,"onEditorAction()", oEx);
                }
            }
        };
        t.start();
    }

    static class ViewHolder {
        public TextView Title;
        public TextView Description;
        public TextView CurrentQuantity;
        public EditText TriggerLevel;

        public int Title_ColumnIndex;
        public int Description_ColumnIndex;
        public int Quantity_ColumnIndex;
        public int TriggerLevel_ColumnIndex;
    }
}
