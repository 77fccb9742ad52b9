/*
 * Fetches one customer's sales call notes from the server in a background task and shows them in a
 * RecyclerView, with an empty-list message when there are none. The customer account arrives
 * serialised in the intent, is deserialised once, and is serialised again for the create screen.
 * The fetch runs when the screen starts and again after the create screen returns RESULT_OK. A
 * fetch fills marrLoadedNotes, and BackgroundTaskResult copies it into the adapter's list.
 */
package uk.co.ixnenex.hydraquip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import uk.co.ixnenex.hydraquip.adapters.cSCNRecyclerViewAdapter;
import uk.co.ixnenex.hydraquip.database.extended.cCustomerAccount;
import uk.co.ixnenex.hydraquip.database.extended.cSalesCallNote;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.iRecyclerViewClickListener;
import uk.co.ixnenex.hydraquip.webservice.cGetSalesCallNotes;

/**
 * A customer's sales call notes ("cust_acc"), as the server lists them. A note opens in the view
 * screen ("SCN"); the new-note button writes one for the customer ("cust_acc"), or for a note's
 * contact ("ccid"), and the list is fetched again when a note comes back saved.
 */
public class FrmSalesCallNoteListActivity extends aFrmTrackingActivity implements iRecyclerViewClickListener {

    private static final String TAG = "FrmSalesCallNoteListActivity";

    private static final int kBKG_Action_LoadNotes = 10;
    private static final int kACTIVITY_CREATE_NOTE = 100;

    private cCustomerAccount moCustomerAccount;
    /**
     * The adapter keeps this exact list, so it is final and refilled in place; replacing the
     * reference would leave the adapter showing the old notes.
     */
    private final ArrayList<cSalesCallNote> marrNotes = new ArrayList<>();
    /**
     * Holds a fetch's result until BackgroundTaskResult copies it into marrNotes.
     */
    private ArrayList<cSalesCallNote> marrLoadedNotes;
    private cSCNRecyclerViewAdapter moAdapter;
    private String mstrError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_sales_call_note_list);
            // The same key is used when the create screen is started, so the account passes on
            // unchanged. If anything here throws, it is logged and the remaining setup, including
            // the first fetch, is skipped.
            moCustomerAccount = cCustomerAccount.Deserialise(getIntent().getStringExtra(FrmSalesCallNoteCreateActivity.kARG_CUSTOMER_ACCOUNT));
            setTitle(moCustomerAccount.Name);

            RecyclerView lstNotes = findViewById(R.id.salescallnotes_list);
            lstNotes.setLayoutManager(new LinearLayoutManager(this));
            moAdapter = new cSCNRecyclerViewAdapter(marrNotes, this);
            lstNotes.setAdapter(moAdapter);

            StartBackgroundTask(kBKG_Action_LoadNotes);
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreate", this, e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a saved note triggers a refetch; a cancelled create screen leaves the list as it
        // is.
        if (requestCode == kACTIVITY_CREATE_NOTE && resultCode == RESULT_OK) {
            StartBackgroundTask(kBKG_Action_LoadNotes);
        }
    }

    public void btnNewNote_Click(View oView) {
        // A value of -1 means no contact; mShowCreateNote adds kARG_CCID only for values above 0,
        // so 0 is treated as no contact too.
        mShowCreateNote(-1);
    }

    /** A note opens in the view screen. */
    @Override
    public void onClick(View v, int position) {
        try {
            Intent oIntent = new Intent(this, FrmSalesCallNoteViewActivity.class);
            oIntent.putExtra("SCN", marrNotes.get(position).Serialise());
            startActivity(oIntent);
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onClick", this, e);
        }
    }

    /** A new note for the contact of the note at this position. */
    @Override
    public void EditItem(int position) {
        mShowCreateNote(marrNotes.get(position).CCID);
    }

    private void mShowCreateNote(int intCCID) {
        try {
            Intent oIntent = new Intent(this, FrmSalesCallNoteCreateActivity.class);
            oIntent.putExtra(FrmSalesCallNoteCreateActivity.kARG_CUSTOMER_ACCOUNT, moCustomerAccount.Serialise());
            // Without this extra, the create screen starts with only the customer; for example, a
            // note with CCID 17 passes 17.
            if (intCCID > 0) {
                oIntent.putExtra(FrmSalesCallNoteCreateActivity.kARG_CCID, intCCID);
            }
            startActivityForResult(oIntent, kACTIVITY_CREATE_NOTE);
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "mShowCreateNote", this, e);
        }
    }

    @Override
    protected void ShowActivityIndicatorAndLockUI(int intAction, boolean blnLock) {
        LinearLayout oActivityIndicator = findViewById(R.id.activity_indicator);
        oActivityIndicator.setVisibility(blnLock ? View.VISIBLE : View.GONE);
    }

    @Override
    protected boolean BackgroundTaskDoWork(int intAction) {
        try {
            cGetSalesCallNotes oGetNotes = new cGetSalesCallNotes();
            // The customer's CUID is sent as text, so 1234 is sent as "1234".
            if (oGetNotes.Send(this, String.valueOf(moCustomerAccount.CUID))) {
                // A successful reply with no results becomes an empty list, so the copy below
                // works and the empty message is shown.
                marrLoadedNotes = oGetNotes.results == null ? new ArrayList<>() : oGetNotes.results;
                return true;
            }
            // A failed request keeps the server's error text for the toast shown in
            // BackgroundTaskResult.
            mstrError = oGetNotes.Error();
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "BackgroundTaskDoWork", e);
            mstrError = e.getLocalizedMessage();
        }
        return false;
    }

    @Override
    protected void BackgroundTaskResult(int intAction, boolean blnSuccess) {
        if (blnSuccess) {
            // The fetched notes replace the old ones entirely, then the adapter is told to redraw,
            // and the empty message is set from the new count.
            marrNotes.clear();
            marrNotes.addAll(marrLoadedNotes);
            moAdapter.notifyDataSetChanged();
            findViewById(R.id.salescallnotes_empty).setVisibility(marrNotes.isEmpty() ? View.VISIBLE : View.GONE);
        } else if (!TextUtils.isEmpty(mstrError)) {
            cApplicationData.ShowToast(this, mstrError);
        }
    }
}
