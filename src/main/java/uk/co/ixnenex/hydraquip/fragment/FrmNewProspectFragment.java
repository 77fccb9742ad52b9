/*
 * Records a new customer from a form and keeps a list of customers the current rep has already
 * submitted. The form stays hidden behind the list until the add button shows it. On save, the
 * fields are checked and their trimmed text is copied into the string fields. A background task
 * then emails those values to the user's prospect address and, if sending succeeds, stores a
 * submitted-customer row. The result handler switches back to the list and restarts the cursor
 * loader, which queries rows logged by the current rep ID and passes the cursor to the list
 * adapter. While resumed, the fragment also listens for sync events and logs the user out when
 * sync authentication fails.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import uk.co.ixnenex.hydraquip.FrmMainActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cSubmittedCustomerItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cEigoEmailService;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncAdapter;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncUpdateResult;

/**
 * Acts as its own loader callback, so the customer loader's cursor goes straight into the list
 * adapter.
 */
public class FrmNewProspectFragment extends aFrmTrackingFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private static final String TAG = "FrmNewProsFragment";
    /**
     * The mstr fields are a snapshot of the edit boxes, taken on the UI thread when save is
     * pressed; the background work reads these copies, not the views.
     */
    private String mstrContactName;
    private EditText txtContactName;
    private ScrollView lytNewJobDetails;

    private String mstrContactMobile;
    private EditText txtContactMobile;

    private String mstrContactLandline;
    private EditText txtContactLandline;

    private String mstrCompanyName;
    private EditText txtCompanyName;

    private String mstrAddress;
    private EditText txtAddress;

    private String mstrEmailAddress;
    private EditText txtEmailAddress;

    private LinearLayout lytAddJob;
    /**
     * Action id given to StartBackgroundTask and checked again in BackgroundTaskDoWork and
     * BackgroundTaskResult.
     */
    private static final int kBKG_ACTION_SAVE = 100; //save the new prospect
    /**
     * Loader id used with the activity's loader manager; it shares the value 100 with the action
     * id, but the two are only passed to different calls.
     */
    private static final int kURL_CUSTOMER_LOADER = 100;
    /**
     * Created with a null cursor; rows only appear once onLoadFinished swaps one in.
     */
    private SimpleCursorAdapter moCustomerAdapter;
    /**
     * ErrorMessage and ErrorCode are written by the background work and read by
     * BackgroundTaskResult to build the failure toast.
     */
    private String ErrorMessage;
    private int ErrorCode;
    private ListView lstSubmittedCustomers;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        try {
            View oView = inflater.inflate(R.layout.fragment_newprospect, container, false);


            txtContactName = (EditText) oView.findViewById(R.id.fragment_newjob_txtcontactname);

            txtContactMobile = (EditText) oView.findViewById(R.id.fragment_newjob_txtcontactmobile);

            txtContactLandline = (EditText) oView.findViewById(R.id.fragment_newjob_txtcontactlandline);

            txtCompanyName = (EditText) oView.findViewById(R.id.fragment_newjob_txtcompanyname);

            txtAddress = (EditText) oView.findViewById(R.id.fragment_newjob_txtaddress);

            txtEmailAddress = (EditText) oView.findViewById((R.id.fragment_newjob_txtemailaddress));

            lytAddJob = (LinearLayout) oView.findViewById(R.id.fragment_newjob_lytaddjob);

            lytNewJobDetails = (ScrollView) oView.findViewById(R.id.fragment_newjob_lytjobdetails);

            lstSubmittedCustomers = (ListView) oView.findViewById(R.id.fragment_newjob_listview);

            // setFilters replaces any filters set in the layout; only name, company and address
            // are upper-cased, while phone and email text is left as typed.
            txtContactName.setFilters(new InputFilter[] { new InputFilter.AllCaps() });
            txtCompanyName.setFilters(new InputFilter[]{ new InputFilter.AllCaps() });
            txtAddress.setFilters(new InputFilter[]{ new InputFilter.AllCaps() });

            txtEmailAddress.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    try {
                        // IME actions arrive with a null key event, so the hardware Enter key and
                        // the Next/Done actions are tested separately.
                        if((keyEvent != null && (keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_NEXT) || (actionId == EditorInfo.IME_ACTION_DONE)){
                            //dismisses the keyboard if enter key or the return key pressed
                            hideKeyboard(textView);
                            // Returning true consumes the action, so the default focus move does
                            // not also run.
                            return true;
                        }
                    } catch (Exception e) {
                        cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),TAG,"onCreate",e);
                    }
                    return  false;
                }
            });

            // Binds the SC_CustomerName column to the item title; flag 0 means the adapter does no
            // requery of its own and relies on the loader for new data.
            moCustomerAdapter = new SimpleCursorAdapter(getActivity(), R.layout.list_addjob_item, null, new String[]{"SC_CustomerName"}, new int[]{R.id.list_item_title}, 0);
            lstSubmittedCustomers.setAdapter(moCustomerAdapter);

            ((TextView) oView.findViewById(R.id.fragment_newjob_name)).setText(getString(R.string.frmnewprospect_addnewcustomer));
            ((TextView) oView.findViewById(R.id.fragment_newjob_submittedjobs_title)).setText(getString(R.string.frmnewprospect_submittedcustomers));
            ((TextView) oView.findViewById(R.id.fragment_newjob_newjob_title)).setText(getString(R.string.frmnewprospect_newcustomer));

            // The layout also holds job title and description sections, which this screen hides;
            // it opens showing the list with the add button and the form hidden.
            LinearLayout lytJobTitle = (LinearLayout) oView.findViewById(R.id.fragment_newjob_lytjobtitle);
            LinearLayout lytJobDescription = (LinearLayout) oView.findViewById(R.id.fragment_newjob_lytjobdescription);
            lytJobTitle.setVisibility(View.GONE);
            lytJobDescription.setVisibility(View.GONE);
            lytNewJobDetails.setVisibility(View.GONE);
            lytAddJob.setVisibility(View.VISIBLE);


            return oView;
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),TAG,"onCreate",e);

        }
        // Reached only if inflation or lookup threw; falls back to the base class view.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // A loader already exists after an earlier resume, so it is restarted to re-query with
            // the current rep ID; the first time it is initialised.
            Loader<Cursor> ovldrCursorLoader = getActivity().getSupportLoaderManager().getLoader(kURL_CUSTOMER_LOADER);
            if(ovldrCursorLoader == null) {
                getActivity().getSupportLoaderManager().initLoader(kURL_CUSTOMER_LOADER, null, this);
            } else {
                getActivity().getSupportLoaderManager().restartLoader(kURL_CUSTOMER_LOADER, null, this);
            }
            // Paired with removeOnSyncEventListener in onPause, so events are received only while
            // the fragment is resumed.
            cSyncAdapter.setOnSyncEventListener(FrmNewProspectFragment.this);
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onResume", e);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
            // Clears the ETA reminder delegate on the shared application data when leaving the
            // screen.
            cApplicationData.sharedApplicationData(getActivity()).setETAReminderDelegate(null);
            cSyncAdapter.removeOnSyncEventListener(this);
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onResume", ex);
        }
    }

    /**
     * Sync job and sync start events need no action on this screen.
     */
    @Override
    public void onSyncJobComplete(cSyncUpdateResult oResult) {

    }

    @Override
    public void onSyncStart() {

    }

    @Override
    public void onSyncComplete(final cSyncUpdateResult oResult) {
        super.onSyncComplete(oResult);
        //logs the user out when sync authentication has failed
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    cUser oUser = cUser.SharedUser(getActivity());
                    if (oUser != null && oUser.getSyncAuthenticationFailure()) {
                        // Logout is only possible when the host is FrmMainActivity; any other host
                        // leaves the user signed in.
                        if (getActivity() != null && getActivity() instanceof FrmMainActivity) {

                            ((FrmMainActivity) getActivity()).UserNotFound_Logout();

                        }

                    }
                } catch (Exception e) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onSyncComplete", e);
                }
            }
        });

    }

    @Override
    protected void UpdateSyncErrorOrProgress(final cSyncUpdateResult oResult) {

    }

    @Override
    public boolean OnBackPressed() {
        // While the form is showing, Back returns to the list and reports the key as handled;
        // otherwise the base class decides.
        if (lytNewJobDetails.getVisibility() == View.VISIBLE) {
            lytNewJobDetails.setVisibility(View.GONE);
            lytAddJob.setVisibility(View.VISIBLE);
            return true;
        }
        return super.OnBackPressed();
    }

    @Override
    public void HandleButtonClickEvent(View oView) {
        try {
            if (oView.getId() == R.id.fragment_newjob_btnsave) {

                // Validation reads the raw text; the values saved below are trimmed.
                if(mValidateFileds()) {

                    mstrContactName = txtContactName.getText().toString().trim();
                    mstrContactLandline = txtContactLandline.getText().toString().trim();
                    mstrCompanyName = txtCompanyName.getText().toString().trim();
                    mstrEmailAddress = txtEmailAddress.getText().toString().trim();
                    mstrContactMobile = txtContactMobile.getText().toString().trim();
                    mstrAddress = txtAddress.getText().toString().trim();
                    // Runs BackgroundTaskDoWork off the UI thread, then BackgroundTaskResult with
                    // its boolean result.
                    StartBackgroundTask(kBKG_ACTION_SAVE);
                }

            } else if (oView.getId() == R.id.fragment_newjob_btnaddjob) {

                lytNewJobDetails.setVisibility(View.VISIBLE);
                lytAddJob.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "HandleButtonClickEvent", e);
        }
    }

    /**
     * Builds the body from six values in the order name, mobile, landline, company, address,
     * email, each followed by the platform line separator. A blank optional field still gives an
     * empty line, so a value's position tells which field it is.
     */
    private String mGetEmailBody() {
        StringBuilder strbEmailBody = new StringBuilder();
        strbEmailBody.append(mstrContactName);
        strbEmailBody.append(System.getProperty("line.separator"));
        strbEmailBody.append(mstrContactMobile);
        strbEmailBody.append(System.getProperty("line.separator"));
        strbEmailBody.append(mstrContactLandline);
        strbEmailBody.append(System.getProperty("line.separator"));
        strbEmailBody.append(mstrCompanyName);
        strbEmailBody.append(System.getProperty("line.separator"));
        strbEmailBody.append(mstrAddress);
        strbEmailBody.append(System.getProperty("line.separator"));
        strbEmailBody.append(mstrEmailAddress);
        strbEmailBody.append(System.getProperty("line.separator"));
        return  strbEmailBody.toString();
    }

    private boolean mValidateFileds() {
        if(TextUtils.isEmpty(txtContactName.getText().toString())) {
            cApplicationData.ShowToast(getActivity(),"Please enter a Contact Name");
            return false;
        }
        if(TextUtils.isEmpty(txtContactLandline.getText().toString())) {
            cApplicationData.ShowToast(getActivity(),"Please enter a Contact Landline");
            return false;
        }
        if(TextUtils.isEmpty(txtCompanyName.getText().toString())) {
            cApplicationData.ShowToast(getActivity(),"Please enter a Company Name");
            return false;
        }
        String strEmailAddress = txtEmailAddress.getText().toString();
        if(!TextUtils.isEmpty(strEmailAddress)) {
            if(!Patterns.EMAIL_ADDRESS.matcher(strEmailAddress).matches()) {
                cApplicationData.ShowToast(getActivity(),"Please enter a valid Email Address");
                return false;
            }
        }

        String strContactLandline = txtContactLandline.getText().toString();
        // The landline must also match the platform phone pattern, so letters in it are rejected.
        if(!TextUtils.isEmpty(strContactLandline) && !Patterns.PHONE.matcher(strContactLandline).matches()) {
            cApplicationData.ShowToast(getActivity(),"Please enter a valid Contact Landline ");
            return false;
        }
        return true;
    }

    @Override
    protected boolean BackgroundTaskDoWork(int intAction) {
        // Stays false unless the email is sent without a post error and the row is saved.
        boolean blnResponse = false;
        if (intAction == kBKG_ACTION_SAVE) {
            try {

                String strDeviceID = cSyncAdapter.getDeviceId(getActivity());
                String strEmailBody = mGetEmailBody();
                String strEmailTo = cUser.SharedUser(getActivity()).getProspectEmail();
                String strEmailFrom = getString(R.string.email_from);

                // An empty from-address resource fails the save with this message and sends
                // nothing.
                if(TextUtils.isEmpty(strEmailFrom)) {
                    ErrorMessage = "Email From cannot be null";
                } else {
                    try {
                        cEigoEmailService oEigoEmailService = new cEigoEmailService();
                        oEigoEmailService.setEmailTo(strEmailTo);
                        oEigoEmailService.setEmailFrom(strEmailFrom);
                        oEigoEmailService.setEmailSubject("Add New Customer");
                        oEigoEmailService.setEmailBody(strEmailBody);
                        oEigoEmailService.setAppID("YOUR_APP_ID");
                        oEigoEmailService.setDeviceID(strDeviceID);
                        oEigoEmailService.SendEmail();

                        // After SendEmail the service reports the outcome through IsPostError, and
                        // its ErrorMessage and ErrorCode are passed through for the toast.
                        if(oEigoEmailService.IsPostError) {
                            ErrorMessage = oEigoEmailService.ErrorMessage;
                            ErrorCode = oEigoEmailService.ErrorCode;
                        } else {

                            cSubmittedCustomerItem oSubmittedCustomer = new cSubmittedCustomerItem();

                            // The key comes from GetNextSubmittedCustomerPK. LoggedBy is set to
                            // the same rep ID the loader filters on, so the saved row appears in
                            // the list after the reload.
                            oSubmittedCustomer.Number = cSubmittedCustomerItem.GetNextSubmittedCustomerPK(getActivity().getContentResolver());
                            oSubmittedCustomer.CustomerName = mstrContactName;
                            oSubmittedCustomer.LoggedBy = cUser.getRepID(getActivity());
                            oSubmittedCustomer.SaveToDatabase(getActivity().getContentResolver());

                            blnResponse = true;
                            // Clears any error left from an earlier failed attempt.
                            ErrorMessage = "";
                            ErrorCode = 0;
                            blnResponse = true;
                        }
                    } catch (Exception e) {
                        // Any failure in sending or saving gets code 0, so the toast reads, for
                        // example, "0 Error timeout".
                        ErrorMessage = "Error " + e.getLocalizedMessage();
                        ErrorCode = 0;
                    }
                }

            } catch (Exception e) {
                // This path leaves ErrorMessage as it was, so the user sees any earlier message or
                // the generic "ERROR".
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "BackgroundTaskDoWork", e);

            }
        }
        return blnResponse;
    }

    @Override
    protected void BackgroundTaskResult(int intAction, boolean blnSuccess) {
        if (blnSuccess) {
            try {
                if (intAction == kBKG_ACTION_SAVE) {

                    // On success the form is hidden and the loader re-queried so the new customer
                    // shows in the list.
                    lytNewJobDetails.setVisibility(View.GONE);
                    lytAddJob.setVisibility(View.VISIBLE);
                    Loader<Cursor> ovldrCursorLoader = getActivity().getSupportLoaderManager().getLoader(kURL_CUSTOMER_LOADER);
                    if(ovldrCursorLoader == null) {
                        getActivity().getSupportLoaderManager().initLoader(kURL_CUSTOMER_LOADER, null, this);
                    } else {
                        getActivity().getSupportLoaderManager().restartLoader(kURL_CUSTOMER_LOADER, null, this);
                    }
                }
            } catch (Exception e) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "BackgroundTaskResult", e);
            }
        } else {
            try {
                // The toast puts the code before the message, e.g. code 12 with "Bad request"
                // shows "12 Bad request"; with no message it shows "ERROR".
                if(!TextUtils.isEmpty(ErrorMessage)) {
                    cApplicationData.ShowToast(getActivity(),ErrorCode + " " + ErrorMessage);
                } else {
                    cApplicationData.ShowToast(getActivity(), "ERROR");
                }
            } catch (Exception e) {
                cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "BackgroundTaskResult", e);
            }

        }
    }

    @Override
    protected void ShowActivityIndicatorAndLockUI(int intAction, boolean blnLock) {
        // The indicator is in the activity's layout, not the fragment's, and is looked up on every
        // call.
        LinearLayout lytActivityIndicator = (LinearLayout) getActivity().findViewById(R.id.activity_indicator);
        if (blnLock) {
            lytActivityIndicator.setVisibility(View.VISIBLE);
        } else {
            lytActivityIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int intLoaderID, Bundle oBundle) {

        // Selects all columns of submitted-customer rows whose SC_LoggedBy equals the current rep
        // ID, sorted by SC_CustomerName.
        if(intLoaderID == kURL_CUSTOMER_LOADER) {

            try {
                String strRepID = cUser.getRepID(getActivity());
                String strWhere = "SC_LoggedBy=?";
                String[] straSelectionArgs = new String[] {strRepID};
                String strSort = "SC_CustomerName";

                return new CursorLoader(getActivity(), cSubmittedCustomerItem.kCONTENT_URI, null, strWhere, straSelectionArgs, strSort);

            } catch (Exception e ) {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreateLoader()", getActivity(), e);
            }
        }

        // Unknown ids, or a failure while building the query, give a null loader.
        return null;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> oLoader, Cursor oCursor) {

        try {
            if (oLoader.getId() == kURL_CUSTOMER_LOADER) {
                // swapCursor does not close the previous cursor; the loader owns and closes its
                // cursors.
                moCustomerAdapter.swapCursor(oCursor);
            }
        }catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG,"onLoadFinished()",getActivity(),e);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor > oLoader) {
        try {
            if(oLoader.getId() == kURL_CUSTOMER_LOADER) {
                // Drops the adapter's reference before the loader closes the old cursor, so the
                // list never reads a closed cursor.
                moCustomerAdapter.swapCursor(null);
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onLoaderReset()", getActivity(), e);
        }
    }

    @Override
    public void onNetworkStateChanged() {
    }

}
