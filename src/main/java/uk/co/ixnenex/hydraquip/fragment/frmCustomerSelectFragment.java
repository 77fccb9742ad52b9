/*
 * Shows a list of customer accounts fetched by a cGetCustomerAccounts web call, and opens the next
 * screen when one is tapped; three boolean arguments set in getInstance choose that screen.
 * onCreateView reads those arguments and wires the list to an adapter that starts empty. onResume
 * starts the fetch whenever the web method has no results yet, and the sync menu item starts it
 * again on demand. The fetch runs through StartBackgroundTask with
 * kBKG_Action_GET_CUSTOMER_ACCOUNTS, and BackgroundTaskDoWork, BackgroundTaskResult and
 * ShowActivityIndicatorAndLockUI each act on that action code. The flag mblnIsSyncRunning is
 * shared between them: it blocks item taps and repeat syncs, and it picks the spinner state of the
 * sync menu item.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.ixnenex.hydraquip.FrmHoseRegistryActivity;
import uk.co.ixnenex.hydraquip.FrmMainActivity;
import uk.co.ixnenex.hydraquip.FrmSalesCallNoteListActivity;
import uk.co.ixnenex.hydraquip.FrmServiceJobSearchActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.adapters.cCustomerAccountAdapter;
import uk.co.ixnenex.hydraquip.database.extended.cCustomerAccount;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.webservice.cGetCustomerAccounts;

public class frmCustomerSelectFragment extends aFrmTrackingFragment {
    private static final String TAG = "CustomerSelect";

    /**
     * Heading text set by BackgroundTaskResult after a successful fetch: one string when the web
     * method holds a results list, another when the web method or its results are null.
     */
    private TextView txt_type;
    /*
     * ¦¦¦¦ ¦¦¦¦ ¦¦¦¦ ¦¦¦¦¦¦¦¦¦ ¦¦¦¦¦¦¦¦¦¦¦¦¦¦¦¦ Variables ¦¦¦¦¦¦¦¦¦¦¦¦¦¦¦¦ ¦¦¦¦¦¦¦¦¦ ¦¦¦¦ ¦¦¦¦ ¦¦¦¦
     */
    private boolean mIsHoseRegistry = false;
    /**
     * Together with mIsHoseRegistry these pick where a tap goes. They are checked in the order
     * hose registry, service job, service quote, so if more than one is true the first one wins.
     * If none is true, a tap opens the sales call note list.
     */
    private boolean mIsServiceJob = false;
    /**
     * Also handed to the cCustomerAccountAdapter constructor in onCreateView, not only used to
     * route taps.
     */
    private boolean mIsServiceQuote = false;
    /**
     * Bundle keys written by getInstance and read back in onCreateView; a key missing from the
     * arguments leaves the matching flag at false.
     */
    private static final String kARG_IS_HOSE_REGISTRY = "IsHoseRegistry";
    private static final String kARG_IS_SERVICE_JOB = "IsServiceJob";
    private static final String kARG_IS_SERVICE_QUOTE = "IsServiceQuote";

    /**
     * True while the customer account fetch runs, as reported to ShowActivityIndicatorAndLockUI,
     * which is the only method that changes it.
     */
    private boolean mblnIsSyncRunning = false;

    /*
     * ¦¦¦¦ ¦¦¦¦ ¦¦¦¦ ¦¦¦¦¦¦¦¦¦ ¦¦¦¦¦¦¦¦¦¦¦¦¦¦¦¦ Controls ¦¦¦¦¦¦¦¦¦¦¦¦¦¦¦¦
     * ¦¦¦¦¦¦¦¦¦ ¦¦¦¦ ¦¦¦¦ ¦¦¦¦
     */
    private cCustomerAccountAdapter moAdapter;
    private ListView lstListView;
    /*
     * ¦¦¦¦ ¦¦¦¦ ¦¦¦¦ ¦¦¦¦¦¦¦¦¦ ¦¦¦¦¦¦¦¦¦¦¦¦¦¦¦¦ Web Methods ¦¦¦¦¦¦¦¦¦¦¦¦¦¦¦¦
     * ¦¦¦¦¦¦¦¦¦ ¦¦¦¦ ¦¦¦¦ ¦¦¦¦
     */
    private cGetCustomerAccounts moGetCustomerAccountsWebMethod;

    /*
     * ¦¦¦¦ ¦¦¦¦ ¦¦¦¦ ¦¦¦¦¦¦¦¦¦ ¦¦¦¦¦¦¦¦¦¦¦¦¦¦¦¦ Background Tasks
     * ¦¦¦¦¦¦¦¦¦¦¦¦¦¦¦¦¦ ¦¦¦¦ ¦¦¦¦ ¦¦¦¦
     */
    private static final int kBKG_Action_GET_CUSTOMER_ACCOUNTS = 111;
    /**
     * Set only when BackgroundTaskDoWork catches an exception. BackgroundTaskResult shows it when
     * the web method has no error text of its own.
     */
    private String ErrorMessage;

    /*
     * New instance constructor for the customer select screen
     */
    public static frmCustomerSelectFragment getInstance(boolean blnIsHoseRegistry, boolean blnIsServiceJob, boolean blnIsServiceQuote) {

        frmCustomerSelectFragment oNewFrament = new frmCustomerSelectFragment();

        // The mode flags travel in the arguments bundle rather than in fields, so the framework
        // can recreate the fragment with the same flags.
        Bundle oBundle = new Bundle();
        oBundle.putBoolean(kARG_IS_HOSE_REGISTRY, blnIsHoseRegistry);
        oBundle.putBoolean(kARG_IS_SERVICE_JOB, blnIsServiceJob);
        oBundle.putBoolean(kARG_IS_SERVICE_QUOTE, blnIsServiceQuote);
        oNewFrament.setArguments(oBundle);

        return oNewFrament;
    }

    @Override
    public View onCreateView(final LayoutInflater pInflater, final ViewGroup pContainer, final Bundle pSavedInstanceState) {
        try {
            // attachToRoot is false because the framework adds the returned view to the container
            // itself.
            final View oView = pInflater.inflate(R.layout.fragment_customer_select, pContainer, false);

            final Bundle oBundle = getArguments();

            // With no arguments, all three flags stay false and taps open the sales call note
            // list.
            if (oBundle != null) {
                if (oBundle.containsKey(kARG_IS_HOSE_REGISTRY))
                    mIsHoseRegistry = oBundle.getBoolean(kARG_IS_HOSE_REGISTRY);

                if (oBundle.containsKey(kARG_IS_SERVICE_JOB))
                    mIsServiceJob = oBundle.getBoolean(kARG_IS_SERVICE_JOB);

                if (oBundle.containsKey(kARG_IS_SERVICE_QUOTE))
                    mIsServiceQuote = oBundle.getBoolean(kARG_IS_SERVICE_QUOTE);
            }

            // Instantiate the controls
            lstListView = oView.findViewById(R.id.lstListView);
            txt_type = oView.findViewById(R.id.txt_type);

            // Instantiate the adapter
            moAdapter = new cCustomerAccountAdapter(getActivity(), R.layout.list_customer_account, new ArrayList<cCustomerAccount>(), mIsServiceQuote);

            // The adapter starts with an empty list; rows appear only after BackgroundTaskResult
            // fills it from the web method results.
            lstListView.setAdapter(moAdapter);
            lstListView.setClickable(true);
            lstListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(final AdapterView<?> pParent, final View pView, final int pPosition, final long pID) {
                    try {
                        // Ensure in range and not synchronising
                        if (moAdapter.getCount() > pPosition && pPosition >= 0 && !mblnIsSyncRunning) {
                            // Every destination receives the account as the string from
                            // Serialise(). The three activity routes put it under the extra key
                            // cust_acc, while the quote route hands it to the main activity
                            // instead.
                            final cCustomerAccount oCustomerAccount = moAdapter.getItem(pPosition);

                            if (oCustomerAccount != null) {
                                if (mIsHoseRegistry) {
                                    // The intent is built on the application context, but
                                    // startActivity is still called on the fragment.
                                    final Intent oIntent = new Intent(getContext().getApplicationContext(), FrmHoseRegistryActivity.class);

                                    oIntent.putExtra("cust_acc", oCustomerAccount.Serialise());
                                    startActivity(oIntent);

                                } else if (mIsServiceJob){
                                    final Intent oIntent = new Intent(getContext().getApplicationContext(), FrmServiceJobSearchActivity.class);

                                    oIntent.putExtra("cust_acc", oCustomerAccount.Serialise());
                                    startActivity(oIntent);

                                } else if (mIsServiceQuote){
                                    // The quote route only works when the host is a
                                    // FrmMainActivity; in any other host the tap does nothing.
                                    if (getActivity() != null && getActivity() instanceof FrmMainActivity)
                                        ((FrmMainActivity)getActivity()).ShowJobQuoteActivity(oCustomerAccount.Serialise());

                                } else {
                                    final Intent oIntent = new Intent(getContext().getApplicationContext(), FrmSalesCallNoteListActivity.class);

                                    oIntent.putExtra("cust_acc", oCustomerAccount.Serialise());
                                    startActivity(oIntent);
                                }
                            }
                        }

                    } catch (Exception e) {
                        cApplicationData.LogExceptionInGoogleAnalytics(getActivity().getApplicationContext(), TAG, "lstListView.onItemClick()", e);
                    }
                }
            });

            return oView;

        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreate", e);
        }
        // Reached only if inflating or wiring the view threw; the base implementation's view is
        // returned in its place.
        return super.onCreateView(pInflater, pContainer, pSavedInstanceState);
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
            // Rebuilds the menu so the sync item matches mblnIsSyncRunning when the fragment comes
            // back to the foreground.
            getActivity().invalidateOptionsMenu();

            // If there is no data, get the list of customer accounts
            if (moGetCustomerAccountsWebMethod == null || moGetCustomerAccountsWebMethod.results == null || moGetCustomerAccountsWebMethod.results.size() == 0) {
                // The fetch is skipped when the web method already holds at least one result, so
                // returning to this screen keeps the loaded list. A null or empty result list
                // triggers a new fetch on each resume.
                StartBackgroundTask(kBKG_Action_GET_CUSTOMER_ACCOUNTS);
            }

        } catch (Exception pException) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onResume", pException);
        }
    }

    @Override
    public void onPause() {
        try {
            super.onPause();
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onResume", e);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            if (resultCode == Activity.RESULT_OK) {

            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log_Debug(TAG, "resultCode == Activity.RESULT_CANCELED");
            }

        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onActivityResult", e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu pMenu, MenuInflater pMenuInflater) {
        try {
            super.onCreateOptionsMenu(pMenu, pMenuInflater);
            // Any items already in the menu are dropped before this fragment's menu resource is
            // inflated.
            pMenu.clear();
            pMenuInflater.inflate(R.menu.frm_customer_select, pMenu);

            final MenuItem oRefreshMenuItem = pMenu.findItem(R.id.action_sync);
            if (oRefreshMenuItem != null) {
                // While syncing, the sync item's action view becomes a spinner layout; otherwise
                // the action view is removed. The state is read again each time
                // invalidateOptionsMenu rebuilds the menu.
                if (mblnIsSyncRunning) {
                    oRefreshMenuItem.setActionView(R.layout.actionbar_spinner);
                    oRefreshMenuItem.expandActionView();

                } else {
                    oRefreshMenuItem.collapseActionView();
                    oRefreshMenuItem.setActionView(null);
                }
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreateOptionsMenu", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem pItem) {
        try {
            if (pItem.getItemId() == R.id.action_sync) {
                Log.d(TAG, "Trigger syn now");
                // A second tap while a fetch runs is ignored. The result of super is returned
                // whichever item was chosen.
                if (!mblnIsSyncRunning) StartBackgroundTask(kBKG_Action_GET_CUSTOMER_ACCOUNTS);
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onOptionsItemSelected", e);
        }
        return super.onOptionsItemSelected(pItem);
    }

    /*
     * ..######..########..#######..########..####
     * .##....##....##....##.....##.##.....##..##..
     * .##..........##....##.....##.##.....##..##..
     * .##..........##....##.....##.########...##..
     * .##..........##....##.....##.##...##....##..
     * .##....##....##....##.....##.##....##...##..
     * ..######.....##.....#######..##.....##.####.
     */
    @Override
    protected void ShowActivityIndicatorAndLockUI(final int pBackgroundTaskAction, final boolean pIsRunning) {
        try {
            // Only the customer account action drives mblnIsSyncRunning. The menu is invalidated
            // so that onCreateOptionsMenu swaps the spinner in or out.
            if (pBackgroundTaskAction == kBKG_Action_GET_CUSTOMER_ACCOUNTS) {
                mblnIsSyncRunning = pIsRunning;
                getActivity().invalidateOptionsMenu();
            }

            // The indicator is looked up in the activity's layout, not in this fragment's view,
            // and it is shown or hidden for any action code.
            LinearLayout oLayout = getActivity().findViewById(R.id.activity_indicator);

            if (pIsRunning) oLayout.setVisibility(View.VISIBLE);
            else oLayout.setVisibility(View.GONE);

        } catch (Exception e) {
            // Log the exception in google analytics
            cApplicationData.LogExceptionInGoogleAnalytics("CustomerSelect", "ShowActivityIndicatorAndLockUI()", getActivity(), e);
        }
    }

    /*
     * ..........###....########..
     * ........##.##...##.....##.
     * .......##...##..##.....##.
     * ......##.....##.########..
     * ......#########.##....##..
     * ......##.....##.##.....##.
     * ......##.....##.##......##
     */
    @Override
    protected boolean BackgroundTaskDoWork(final int pBackgroundTaskAction) {
        try {
            // If the activity has gone away, stop processing
            if (getActivity() == null) return false;

            cApplicationData.sharedApplicationData(getActivity()); // Forces the static initialiser of the application data.

            // Request the customer accounts
            if (pBackgroundTaskAction == kBKG_Action_GET_CUSTOMER_ACCOUNTS) {
                // The web method object is created once and reused, so its results persist between
                // fetches and onResume can test them.
                if (moGetCustomerAccountsWebMethod == null) moGetCustomerAccountsWebMethod = new cGetCustomerAccounts();
                // Send's boolean is returned as this method's result; any other action code falls
                // through to return false.
                return moGetCustomerAccountsWebMethod.Send(getContext().getApplicationContext());
            }
        } catch (Exception e) {
            // Keeps the exception's localized text for the failure toast in BackgroundTaskResult.
            ErrorMessage = "Exception " + e.getLocalizedMessage();
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskDoWork()", getActivity(), e);
        }
        return false;
    }

    /*
     * 
     * .########.########..####.########.########..####..######.
     * .##.......##.....##..##.....##....##.....##..##..##....##
     * .##.......##.....##..##.....##....##.....##..##..##......
     * .######...########...##.....##....########...##..##......
     * .##.......##...##....##.....##....##.....##..##..##......
     * .##.......##....##...##.....##....##.....##..##..##....##
     * .########.##.....##.####....##....########..####..######.
     */
    @Override
    protected void BackgroundTaskResult(final int pBackgroundTaskAction, final boolean pIsSuccess) {
        try {
            // If the activity has gone away, stop processing
            if (getActivity() == null) return;

            // Show success or failure
            if (pIsSuccess) {
                cApplicationData.sharedApplicationData(getActivity()); // Forces the static initialiser of the application data.

                // Display the customer accounts
                if (pBackgroundTaskAction == kBKG_Action_GET_CUSTOMER_ACCOUNTS) {
                    // Success with a null results list shows the none heading and leaves the
                    // previous rows in place. An empty but non-null list clears the rows and shows
                    // the normal heading.
                    if (moGetCustomerAccountsWebMethod != null && moGetCustomerAccountsWebMethod.results != null) {
                        // Clearing before addAll replaces the rows rather than appending, so
                        // repeated syncs do not list accounts twice.
                        moAdapter.clear();
                        moAdapter.addAll(moGetCustomerAccountsWebMethod.results);
                        moAdapter.notifyDataSetChanged();
                        txt_type.setText(R.string.select_customer_account);

                    } else txt_type.setText(R.string.select_customer_account_none);
                }

            } else {
                if (pBackgroundTaskAction == kBKG_Action_GET_CUSTOMER_ACCOUNTS) {
                    // Error text from the web method takes priority: it is shown, and the method
                    // returns before the fallback toast.
                    if (moGetCustomerAccountsWebMethod != null && !TextUtils.isEmpty(moGetCustomerAccountsWebMethod.Error())) {
                        cApplicationData.ShowToast(getActivity(), moGetCustomerAccountsWebMethod.Error());
                        return;
                    }
                }

                // Log message to the user
                if (!TextUtils.isEmpty(ErrorMessage)) cApplicationData.ShowToast(getActivity(), ErrorMessage);
                else cApplicationData.ShowToast(getActivity(), "ERROR");
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskResult()", getActivity(), e);
        }
    }
}
