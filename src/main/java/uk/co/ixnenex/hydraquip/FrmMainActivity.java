package uk.co.ixnenex.hydraquip;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.Date;

import uk.co.ixnenex.hydraquip.fragment.FrmHomeFragment;
import uk.co.ixnenex.hydraquip.fragment.FrmMediaFragment;
import uk.co.ixnenex.hydraquip.fragment.FrmNewJobFragment;
import uk.co.ixnenex.hydraquip.fragment.FrmNewProspectFragment;
import uk.co.ixnenex.hydraquip.fragment.FrmOrdersFragment;
import uk.co.ixnenex.hydraquip.fragment.FrmStockControlFragment;
import uk.co.ixnenex.hydraquip.fragment.FrmVehicleCheckFragment;
import uk.co.ixnenex.hydraquip.fragment.aFrmTrackingFragment;
import uk.co.ixnenex.hydraquip.fragment.cDatePickerFragment;
import uk.co.ixnenex.hydraquip.fragment.frmCustomerSelectFragment;
import uk.co.ixnenex.hydraquip.fragment.frmCustomerVisitsHomeFragment;
import uk.co.ixnenex.hydraquip.fragment.frmTimePickerDialog;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.syncadapter.cAccountAuthenticator;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncAdapter;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncUpdateResult;

/**
 * The main screen: a drawer with the app's screens over one fragment container. XML onClick
 * clicks, picked dates and times and back presses go on to the fragment shown in the container.
 * It closes with result -100 on logout, which FrmLoadingActivity answers with the login screen.
 */
public class FrmMainActivity extends aFrmTrackingActivity
        implements cDatePickerFragment.iDatePickedListener, frmTimePickerDialog.iTimePickerDialogListener {

    private static final String TAG = "FrmMainActivity";

    /**
     * Request codes for the screens opened from here; results are routed by these in
     * onActivityResult.
     */
    private static final int kACTIVITY_STOCK_CHECK = 100;
    private static final int kACTIVITY_JOB_QUOTE = 130;
    private static final int kACTIVITY_JOB_DETAILS = 140;
    /**
     * Must equal the value FrmLoadingActivity checks to show the login screen again.
     */
    private static final int kRESULT_AUTH_FAILURE = -100;

    /**
     * The key under which the quote screen returns the new job's number.
     */
    private static final String kEXTRA_JOB_NUMBER = "JobNumber";

    private DrawerLayout moDrawerLayout;
    private ListView lstDrawer;

    /**
     * The title resource of each drawer row, in list order; a click is matched by its title.
     */
    private final ArrayList<Integer> marrDrawerItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_main);

            moDrawerLayout = findViewById(R.id.main_drawer_layout);
            lstDrawer = findViewById(R.id.main_drawer_list);
            lstDrawer.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> oParent, View oView, int intPosition, long lngId) {
                    moDrawerLayout.closeDrawer(lstDrawer);
                    // The position indexes marrDrawerItems, so that list and the adapter's titles
                    // must always be rebuilt together.
                    mDrawerItemSelected(marrDrawerItems.get(intPosition));
                }
            });
            RefreshDrawerList();

            ActionBar oActionBar = getActionBar();
            if (oActionBar != null) {
                // The home button opens and closes the drawer in onOptionsItemSelected.
                oActionBar.setDisplayHomeAsUpEnabled(true);
                oActionBar.setHomeButtonEnabled(true);
            }

            // A new main screen starts on the home screen and asks for a sync, so the jobs of the
            // user who has just logged in come down straight away.
            if (savedInstanceState == null) {
                ShowHomeFragment();
                cSyncAdapter.StartSyncImmediately(this);
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreate", this, ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == kACTIVITY_STOCK_CHECK) {
                // The drawer is rebuilt whatever the result, since the stock check row depends on
                // whether a check is still due.
                RefreshDrawerList();
            } else if (requestCode == kACTIVITY_JOB_QUOTE && resultCode == RESULT_OK
                    && data != null && data.hasExtra(kEXTRA_JOB_NUMBER)) {
                // The new quote job opens like a newly booked job.
                ShowJobScreen(data.getStringExtra(kEXTRA_JOB_NUMBER));
            } else if (requestCode == kACTIVITY_JOB_DETAILS && mGetCurrentFragment() instanceof FrmHomeFragment) {
                // The home screen reads the job screen's result.
                mGetCurrentFragment().onActivityResult(FrmHomeFragment.ACTIVITY_JOBDETAILS, resultCode, data);
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onActivityResult", this, ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem oItem) {
        if (oItem.getItemId() == android.R.id.home) {
            if (moDrawerLayout.isDrawerOpen(lstDrawer)) {
                moDrawerLayout.closeDrawer(lstDrawer);
            } else {
                moDrawerLayout.openDrawer(lstDrawer);
            }
            return true;
        }
        return super.onOptionsItemSelected(oItem);
    }

    /**
     * An open drawer closes first, then the fragment may use the press; other screens go back to
     * the home screen, and the home screen leaves the app.
     */
    @Override
    public void onBackPressed() {
        // The null check covers an onCreate that failed before the drawer was found.
        if (moDrawerLayout != null && moDrawerLayout.isDrawerOpen(lstDrawer)) {
            moDrawerLayout.closeDrawer(lstDrawer);
            return;
        }

        aFrmTrackingFragment oFragment = mGetCurrentFragment();
        // A fragment that returns true has used the press itself.
        if (oFragment != null && oFragment.OnBackPressed()) {
            return;
        }

        // With no tracking fragment in the container, the press leaves the app, as it does on the
        // home screen.
        if (oFragment != null && !(oFragment instanceof FrmHomeFragment)) {
            ShowHomeFragment();
        } else {
            super.onBackPressed();
        }
    }

    // XML onClick target of the fragments' layouts
    public void HandleButtonClickEvent(View oView) {
        // Clicks are dropped when the container holds no tracking fragment.
        aFrmTrackingFragment oFragment = mGetCurrentFragment();
        if (oFragment != null) {
            oFragment.HandleButtonClickEvent(oView);
        }
    }

    @Override
    public void onDateSet(String pstrTag, Date oDate) {
        aFrmTrackingFragment oFragment = mGetCurrentFragment();
        if (oFragment != null) {
            // The dialog tag is not passed on; the fragment gets only the date.
            oFragment.HandleOnDateSet(oDate);
        }
    }

    @Override
    public void OnDialogDismiss(boolean blnConfirmed, String strHour, String strMinutes, String strTag) {
        aFrmTrackingFragment oFragment = mGetCurrentFragment();
        if (oFragment != null) {
            oFragment.HandleOnTimeSet(blnConfirmed, strHour, strMinutes, strTag);
        }
    }

    /**
     * A sync brings the settings the drawer's rows depend on, so the drawer is built again.
     */
    @Override
    public void onSyncComplete(final cSyncUpdateResult oResult) {
        super.onSyncComplete(oResult);
        // Sync callbacks may arrive off the UI thread, and the drawer list is a view.
        runOnUiThread(this::RefreshDrawerList);
    }

    public void ShowHomeFragment() {
        mShowFragment(new FrmHomeFragment());
    }

    /**
     * Shows the home screen, which opens the given job once it has loaded it.
     */
    public void ShowJobScreen(String lstrJobNumber) {
        FrmHomeFragment oHomeFragment = new FrmHomeFragment();
        Bundle oArgs = new Bundle();
        // The home fragment reads this key to open the job after loading it.
        oArgs.putString(FrmHomeFragment.kADDNEWJOB_JOBNUMBER, lstrJobNumber);
        oHomeFragment.setArguments(oArgs);
        mShowFragment(oHomeFragment);
    }

    /**
     * Opens the job screen on the current job, whose details are already in cApplicationData.
     */
    public void ShowJobDetailsScreen(String lstrJobNumber, boolean lblnShowETAReminder) {
        try {
            // A home screen opened for one job lists no jobs, so a plain one takes its place.
            aFrmTrackingFragment oFragment = mGetCurrentFragment();
            if (oFragment != null && oFragment.getArguments() != null
                    && oFragment.getArguments().containsKey(FrmHomeFragment.kADDNEWJOB_JOBNUMBER)) {
                ShowHomeFragment();
            }
            Intent oIntent = new Intent(this, FrmJobDetailsActivity.class);
            oIntent.putExtra(FrmJobDetailsActivity.kEXTRA_JOB_NUMBER, lstrJobNumber);
            oIntent.putExtra(FrmJobDetailsActivity.kEXTRA_SHOW_ETA_REMINDER, lblnShowETAReminder);
            // The result comes back to onActivityResult, which hands it to the home fragment.
            startActivityForResult(oIntent, kACTIVITY_JOB_DETAILS);
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "ShowJobDetailsScreen", this, ex);
        }
    }

    /**
     * Shows the customer visits: the scheduled ones, and the customers with their notes.
     */
    public void ShowCustomerVisitsFragment() {
        mShowFragment(frmCustomerVisitsHomeFragment.newInstance());
    }

    public void ShowStockCheckActivity() {
        startActivityForResult(new Intent(this, FrmStockCheckActivity.class), kACTIVITY_STOCK_CHECK);
    }

    public void ShowJobQuoteActivity(String lstrCustomerAccount) {
        Intent oIntent = new Intent(this, FrmJobQuoteActivity.class);
        oIntent.putExtra(FrmJobQuoteActivity.kARG_CUSTOMER_ACCOUNT, lstrCustomerAccount);
        startActivityForResult(oIntent, kACTIVITY_JOB_QUOTE);
    }

    /**
     * Rebuilds the drawer; the stock check row is there only while a stock check is due, and the
     * service quote row only where the system setting the sync brings allows quotes.
     */
    public void RefreshDrawerList() {
        try {
            // Cleared and refilled so each row's position matches its title in the list.
            marrDrawerItems.clear();
            marrDrawerItems.add(R.string.frmmain_drawer_home);
            marrDrawerItems.add(R.string.frmmain_drawer_customer_visits);
            marrDrawerItems.add(R.string.frmmain_drawer_new_job);
            marrDrawerItems.add(R.string.frmmain_drawer_new_prospect);
            // Service quote row, only while the synced setting allows quotes and advisories.
            if (cApplicationData.sharedApplicationData(this).getShowServiceQuoteAndAdvisory(this)) {
                marrDrawerItems.add(R.string.frmmain_drawer_service_quote);
            }
            marrDrawerItems.add(R.string.frmmain_drawer_service_job_search);
            marrDrawerItems.add(R.string.frmmain_drawer_vehicle_check);
            marrDrawerItems.add(R.string.frmmain_drawer_hose_registry);
            // Stock check row, only while the user's stock check is due.
            if (cUser.SharedUser(this).getShowStockCheckScreen()) {
                marrDrawerItems.add(R.string.frmmain_drawer_stock_check);
            }
            marrDrawerItems.add(R.string.frmmain_drawer_stock_control);
            marrDrawerItems.add(R.string.frmmain_drawer_stock_orders);
            marrDrawerItems.add(R.string.frmmain_drawer_parts_orders);
            marrDrawerItems.add(R.string.frmmain_drawer_media);
            marrDrawerItems.add(R.string.frmmain_drawer_kpi);
            marrDrawerItems.add(R.string.frmmain_drawer_logout);

            ArrayList<String> arrTitles = new ArrayList<>();
            for (int intTitle : marrDrawerItems) {
                arrTitles.add(getString(intTitle));
            }
            // A new adapter each time, with titles in the same order as marrDrawerItems.
            lstDrawer.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, arrTitles));
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "RefreshDrawerList", this, ex);
        }
    }

    /**
     * Stops the sync, forgets the user and closes with result -100, so the login screen shows
     * again. Several screens can report the same failure, and the auth-failure broadcast may have
     * closed the screen already; the user is forgotten each time, and only the first call closes.
     */
    public void UserNotFound_Logout() {
        try {
            // Sync is turned off before the user's details are cleared.
            cAccountAuthenticator.LogoutDisableSync(this);
            cUser.ClearSharedUser(this);
            // -1 and null make FrmLoadingActivity treat the user as logged out.
            cUser.setUSID(-1, this);
            cUser.setAuthKey(null, this);
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "UserNotFound_Logout", this, ex);
        }

        // Outside the try, so the screen still closes when clearing fails. A second call finds the
        // screen already finishing and only clears the user again.
        if (!isFinishing()) {
            setResult(kRESULT_AUTH_FAILURE);
            finish();
        }
    }

    private void mDrawerItemSelected(int intTitle) {
        // Rows are matched by title resource rather than by position, so optional rows can come
        // and go.
        if (intTitle == R.string.frmmain_drawer_home) {
            ShowHomeFragment();
        } else if (intTitle == R.string.frmmain_drawer_customer_visits) {
            ShowCustomerVisitsFragment();
        } else if (intTitle == R.string.frmmain_drawer_new_job) {
            mShowFragment(new FrmNewJobFragment());
        } else if (intTitle == R.string.frmmain_drawer_new_prospect) {
            mShowFragment(new FrmNewProspectFragment());
        } else if (intTitle == R.string.frmmain_drawer_service_quote) {
            // Service quote, job search and hose registry open the same customer picker with
            // different flags.
            mShowFragment(frmCustomerSelectFragment.getInstance(false, false, true));
        } else if (intTitle == R.string.frmmain_drawer_service_job_search) {
            mShowFragment(frmCustomerSelectFragment.getInstance(false, true, false));
        } else if (intTitle == R.string.frmmain_drawer_vehicle_check) {
            mShowFragment(new FrmVehicleCheckFragment());
        } else if (intTitle == R.string.frmmain_drawer_hose_registry) {
            mShowFragment(frmCustomerSelectFragment.getInstance(true, false, false));
        } else if (intTitle == R.string.frmmain_drawer_stock_check) {
            ShowStockCheckActivity();
        } else if (intTitle == R.string.frmmain_drawer_stock_control) {
            mShowFragment(new FrmStockControlFragment());
        } else if (intTitle == R.string.frmmain_drawer_stock_orders) {
            // Stock orders open without a request code; no result comes back here.
            startActivity(new Intent(this, FrmStockOrderActivity.class));
        } else if (intTitle == R.string.frmmain_drawer_parts_orders) {
            mShowFragment(new FrmOrdersFragment());
        } else if (intTitle == R.string.frmmain_drawer_media) {
            mShowFragment(new FrmMediaFragment());
        } else if (intTitle == R.string.frmmain_drawer_kpi) {
            Intent oIntent = new Intent(this, FrmFragmentLoaderActivity.class);
            oIntent.putExtra(FrmFragmentLoaderActivity.kINTENT_ACTIVITY_TITLE, getString(R.string.frmmain_drawer_kpi));
            oIntent.putExtra(FrmFragmentLoaderActivity.kINTENT_ENGINEER_KPI, true);
            startActivity(oIntent);
        } else if (intTitle == R.string.frmmain_drawer_logout) {
            UserNotFound_Logout();
        }
    }

    private void mShowFragment(Fragment oFragment) {
        // The fragments fill the options menu without asking for it, so the host asks for them.
        oFragment.setHasOptionsMenu(true);
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, oFragment)
                .commitAllowingStateLoss();
    }

    private aFrmTrackingFragment mGetCurrentFragment() {
        Fragment oFragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        // Null when the container is empty or holds another kind of fragment; callers check for
        // it.
        return (oFragment instanceof aFrmTrackingFragment) ? (aFrmTrackingFragment) oFragment : null;
    }
}
