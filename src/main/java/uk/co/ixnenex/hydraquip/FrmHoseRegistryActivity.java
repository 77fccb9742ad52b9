/*
 * Hosts one swappable content area for browsing and editing machine and hose registry records, in
 * a mode chosen by the launching intent. In registry mode a customer account is passed and the
 * user first enters a postcode. In hose inspection mode the CUID and postcode come from the
 * current job, and ShowHoseInspectionEditFragment returns the selected machine and hose IDs to the
 * caller. Every screen change goes through mSwitchFragment, which replaces the single fragment
 * stored under kFRAGMENT_TAG. The FAB listener and onBackPressed look up that tag to decide what
 * comes next, passing new records through the shared cHoseRegisterViewModel.
 */
package uk.co.ixnenex.hydraquip;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputEditText;

import uk.co.ixnenex.hydraquip.database.extended.cCustomerAccount;
import uk.co.ixnenex.hydraquip.database.extended.cHoseRegistry;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cMachineRegistry;
import uk.co.ixnenex.hydraquip.fragment.FrmHoseEditFragment;
import uk.co.ixnenex.hydraquip.fragment.FrmHoseRegistryListFragment;
import uk.co.ixnenex.hydraquip.fragment.FrmMachineEditFragment;
import uk.co.ixnenex.hydraquip.fragment.FrmMachineRegistryListFragment;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cHoseRegisterViewModel;

public class FrmHoseRegistryActivity extends AppCompatActivity {
    /**
     * Tag under which mSwitchFragment stores the content fragment; the FAB and back handlers read
     * it to find the current screen.
     */
    private static final String kFRAGMENT_TAG = "HoseRegFrgTag";
    private static final String TAG = "HoseRegistryActivity";
    /**
     * Assigned by ButterKnife.bind in onCreate, so these views are null before that call.
     */
    @BindView(R.id.hosereg_coordinatorlayout) CoordinatorLayout mCoordinatorLayout;
    @BindView(R.id.hosereg_content) FrameLayout mFragmentContainer;
    @BindView(R.id.hosereg_fab) FloatingActionButton mFab;
    @BindView(R.id.hosereg_toolbar) Toolbar mToolBar;
    @BindView(R.id.hosereg_lytpostcode) LinearLayoutCompat lytPostcode;
    @BindView(R.id.hosereg_txtpostcode) TextInputEditText txtPostCode;
    private ActionBar moActionBar;
    /**
     * Created by mInitializeViewModel; in registry mode it stays null until a postcode has been
     * submitted.
     */
    private cHoseRegisterViewModel moHoseRegViewModel;
    /**
     * Set only from the customer account extra; stays null in hose inspection mode because that
     * extra takes precedence over the inspection extras.
     */
    private cCustomerAccount moCustomerAccount;
    private int mintCUID;
    private String mstrJobNumber;
    private String mstrPostCode;
    /**
     * True only when the intent has kARG_HOSE_INSPECTION set to true and carries no customer
     * account extra.
     */
    private boolean mblnHoseInspection;
    /**
     * Intent extra keys: callers pass either the account extra or the inspection extras, and the
     * MRID key is reused in the result intent.
     */
    public static final String kARG_CUSTOMER_ACCOUNT = "cust_acc";
    public static final String kARG_HOSE_INSPECTION = "hose_inspec";
    public static final String kARG_HOSE_INSPECTION_JOB_NUMBER = "hose_inspec_jobnumber";
    public static final String kARG_HOSE_INSPECTION_MRID = "hose_inspec_mrid";
    /**
     * Click listener for the floating action button
     */
    View.OnClickListener mFabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                Fragment fragment = getSupportFragmentManager()
                        .findFragmentByTag(kFRAGMENT_TAG);
                if (fragment != null) {
                    if (fragment instanceof FrmMachineRegistryListFragment) {
                        // In inspection mode the view model's current machine is reused unchanged;
                        // onCreate seeds it with a blank machine carrying the job's CUID and
                        // postcode.
                        if (mblnHoseInspection) {
                            ShowMachineDetailsFragment();
                        } else {
                            // Builds the blank machine from the intent's account and the submitted
                            // postcode, so this branch relies on registry mode having set both.
                            cMachineRegistry oMachine = new cMachineRegistry();
                            oMachine.CUID = moCustomerAccount.CUID;
                            oMachine.Postcode = mstrPostCode;
                            moHoseRegViewModel.setMachineRegistry(oMachine);

                            ShowMachineDetailsFragment();
                        }
                    } else if (fragment instanceof FrmHoseRegistryListFragment) {
                        cMachineRegistry oMachine = moHoseRegViewModel.getMachineRegistry();
                        // A null machine means none was selected before reaching the hose list, so
                        // there is no MRID to link a new hose to.
                        if (oMachine != null) {
                            cHoseRegistry oHose = new cHoseRegistry();
                            oHose.MRID = oMachine.MRID;

                            moHoseRegViewModel.setHoseRegistry(oHose);
                            ShowHoseDetailsFragment();
                        } else {
                            ShowErrorText("Machine Details Not Found");
                        }
                    }
                }
            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "mFabListener", ex);
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_hose_registry);

            ButterKnife.bind(this);
            setSupportActionBar(mToolBar);
            moActionBar = getSupportActionBar();
            if (moActionBar != null) {
                moActionBar.setTitle(R.string.hosereg_title);
                moActionBar.setDisplayHomeAsUpEnabled(true);
                moActionBar.setDisplayShowHomeEnabled(true);
            }
            // -1 means no machine filter; only values of 0 or more cause a specific machine to be
            // loaded below.
            int intFilterMachineID = -1;

            if (getIntent() != null) {
                // The account extra wins: when it is present the inspection extras are never read
                // and the activity runs in registry mode.
                if (getIntent().hasExtra(kARG_CUSTOMER_ACCOUNT)) {
                    moCustomerAccount = cCustomerAccount.Deserialise(
                            getIntent().getStringExtra(kARG_CUSTOMER_ACCOUNT));
                } else if (getIntent().hasExtra(kARG_HOSE_INSPECTION)) {
                    mblnHoseInspection = getIntent().getBooleanExtra(kARG_HOSE_INSPECTION, false);
                    if (getIntent().hasExtra(kARG_HOSE_INSPECTION_MRID)) {
                        intFilterMachineID = getIntent().getIntExtra(kARG_HOSE_INSPECTION_MRID, -1);
                    }
                    if (getIntent().hasExtra(kARG_HOSE_INSPECTION_JOB_NUMBER)) {
                        mstrJobNumber = getIntent().getStringExtra(kARG_HOSE_INSPECTION_JOB_NUMBER);
                    }
                }
            }

            if (mblnHoseInspection) {
                lytPostcode.setVisibility(View.GONE);
                mFragmentContainer.setVisibility(View.VISIBLE);
                // Runs before the job values are read, while the account and postcode fields are
                // still null, so mInitializeViewModel passes neither; the job values are pushed in
                // just after.
                mInitializeViewModel();
                cJobDetailsItem oJobDetails = cApplicationData
                        .sharedApplicationData(this).getCurrentJobDetails();
                // Without current job details, mintCUID stays 0 and the postcode stays null.
                if (oJobDetails != null) {
                    mintCUID = oJobDetails.CUID;
                    mstrPostCode = oJobDetails.Postcode;

                    moHoseRegViewModel.setCUID(mintCUID);
                    moHoseRegViewModel.setPostCode(mstrPostCode);
                }
                if (!TextUtils.isEmpty(mstrJobNumber)) {
                    moHoseRegViewModel.setJobNumber(mstrJobNumber);
                }
                if (intFilterMachineID > -1) {
                    // Each value this LiveData delivers while the activity is started replaces the
                    // view model's machine and switches to the hose list again. For example, an
                    // MRID extra of 12 opens the hose list for the machine loaded for ID 12.
                    moHoseRegViewModel.LoadMachineRegistryForID(intFilterMachineID).observe(this, new Observer<cMachineRegistry>() {
                        @Override
                        public void onChanged(cMachineRegistry oMachineRegistry) {
                            moHoseRegViewModel.setMachineRegistry(oMachineRegistry);

                            mShowHoseRegistryListFragment();
                        }
                    });
                } else {

                    // No filter: seed a blank machine with the job's CUID and postcode, then show
                    // the machine list.
                    cMachineRegistry oMachine = new cMachineRegistry();
                    oMachine.CUID = mintCUID;
                    oMachine.Postcode = mstrPostCode;
                    moHoseRegViewModel.setMachineRegistry(oMachine);

                    mShowMachineRegistryListFragment();
                }

            } else {
                // Registry mode starts with mstrPostCode null, so this shows the postcode panel
                // and hides the FAB.
                mSetupPostCode(false);
            }

            mFab.setOnClickListener(mFabListener);
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "onCreate", ex);
        }

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();
            // The toolbar up arrow reuses the fragment-aware back logic below instead of simply
            // finishing.
            if (id == android.R.id.home) {
                onBackPressed();
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "onOptionsItemSelected", ex);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        try {
            // Back is resolved by the type of the tagged fragment. Because mSwitchFragment adds no
            // back stack entries, the super calls here finish the activity rather than restoring
            // an earlier fragment.
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(kFRAGMENT_TAG);
            if (fragment != null) {
                if (fragment instanceof FrmMachineRegistryListFragment) {
                    // In registry mode, back from the machine list forces the postcode panel into
                    // view even though a postcode is set. Once that panel is visible, the next
                    // back finishes the activity.
                    if (!mblnHoseInspection && lytPostcode.getVisibility() != View.VISIBLE) {
                        mSetupPostCode(true);
                    } else {
                        super.onBackPressed();
                    }

                } else if (fragment instanceof FrmMachineEditFragment) {
                    // In inspection mode, back from the machine editor or hose list closes the
                    // activity; in registry mode it returns to the machine list.
                    if (mblnHoseInspection) {
                        super.onBackPressed();
                    } else {
                        mShowMachineRegistryListFragment();
                    }
                } else if (fragment instanceof FrmHoseRegistryListFragment) {
                    if (mblnHoseInspection) {
                        super.onBackPressed();
                    } else {
                        mShowMachineRegistryListFragment();
                    }
                } else if (fragment instanceof FrmHoseEditFragment) {
                    // Back from the hose editor returns to the hose list; the title set next runs
                    // after the switch, so it replaces the list title.
                    mShowHoseRegistryListFragment();
                    moActionBar.setTitle(R.string.hosereg_title);
                } else {
                    super.onBackPressed();
                }
            } else {
                super.onBackPressed();
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "onBackPressed", ex);
            super.onBackPressed();
        }
    }

    @OnClick(R.id.hosereg_btnsubmitpostcode)
    public void btnSubmitPostcode(View oView) {
        try {
            // Trimmed so that a postcode of only spaces counts as empty and shows the prompt
            // instead.
            String strPostCode = txtPostCode.getText().toString().trim();
            if (!TextUtils.isEmpty(strPostCode)) {
                mstrPostCode = strPostCode;
                // A non-empty postcode hides the panel, initialises the view model with it and
                // shows the machine list.
                mSetupPostCode(false);
            } else {

                mShowSnackBar(mCoordinatorLayout, R.string.hosereg_enter_postcode, R.string.frmX_cancel, null);
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "btnSubmitPostcode", ex);
        }
    }

    public void ShowErrorText(String strMessage) {
        mShowSnackBar(mCoordinatorLayout, strMessage, "Cancel", null);
    }

    /**
     * Not a list screen, so mSwitchFragment hides the FAB here.
     */
    public void ShowMachineDetailsFragment() {
        mSwitchFragment(FrmMachineEditFragment.newInstance());
        moActionBar.setTitle(R.string.hosereg_machine_title);
        moActionBar.setSubtitle(R.string.hosereg_machine_desc);
    }

    public void ShowMachineListFragment(String strMessage) {
        mShowSnackBar(mCoordinatorLayout, strMessage, "Cancel", null);

        mShowMachineRegistryListFragment();
    }

    public void ShowHoseRegistryListFragment() {
        mShowHoseRegistryListFragment();
    }

    /**
     * Acts only in inspection mode. It returns the view model's current machine and hose IDs, both
     * MRID/HRID and their LocalID values, with RESULT_OK and finishes. Both records must be set in
     * the view model for the extras to be read; in registry mode the call does nothing.
     */
    public void ShowHoseInspectionEditFragment() {
        if (mblnHoseInspection) {
            cMachineRegistry oMachineRegistry = moHoseRegViewModel.getMachineRegistry();
            cHoseRegistry oHoseRegistry = moHoseRegViewModel.getHoseRegistry();
            Intent oResultIntent = new Intent();

            oResultIntent.putExtra(
                    kARG_HOSE_INSPECTION_MRID,
                    oMachineRegistry.MRID);
            oResultIntent.putExtra(
                    "hose_inspec_local_mrid",
                    oMachineRegistry.LocalID);
            oResultIntent.putExtra(
                    "hose_inspec_hrid",
                    oHoseRegistry.HRID);
            oResultIntent.putExtra(
                    "hose_inspec_local_hrid",
                    oHoseRegistry.LocalID);
            setResult(RESULT_OK, oResultIntent);
            finish();
        }
    }

    public void ShowHoseListFragment(String strMessage) {
        mShowSnackBar(mCoordinatorLayout, strMessage, "Cancel", null);
        mShowHoseRegistryListFragment();
    }

    public void ShowHoseDetailsFragment() {
        mSwitchFragment(FrmHoseEditFragment.newInstance());
        moActionBar.setTitle(R.string.hosereg_hose_title);
        moActionBar.setSubtitle(R.string.hosereg_hose_desc);
    }

    private void mInitializeViewModel() {
        // ViewModelProviders returns the same instance for this activity on later calls, so
        // calling this again after a new postcode only updates that instance.
        moHoseRegViewModel = ViewModelProviders.of(this)
                .get(cHoseRegisterViewModel.class);

        if (moCustomerAccount != null) {
            moHoseRegViewModel.setCustomerAccount(moCustomerAccount);
        }
        if (mstrPostCode != null) {
            moHoseRegViewModel.setPostCode(mstrPostCode);
        }
    }

    private void mSetupPostCode(boolean blnForceShowPostcode) {
        // Shows the postcode panel when forced or when no postcode is known yet. For example, on
        // first entry in registry mode mstrPostCode is null, so the panel appears.
        if (blnForceShowPostcode || TextUtils.isEmpty(mstrPostCode)) {
            lytPostcode.setVisibility(View.VISIBLE);
            mFragmentContainer.setVisibility(View.GONE);
            mFab.hide();
            moActionBar.setTitle(R.string.hosereg_title);
            moActionBar.setSubtitle(R.string.hosereg_desc);
        } else {
            lytPostcode.setVisibility(View.GONE);
            mFragmentContainer.setVisibility(View.VISIBLE);

            mFab.show();
            // Initialised before the switch so the view model already holds the account and
            // postcode when the machine list appears.
            mInitializeViewModel();

            //Display Machine Registry List
            mShowMachineRegistryListFragment();
        }
    }


    /**
     * One fragment class serves both modes; only the titles differ.
     */
    private void mShowMachineRegistryListFragment() {
        mSwitchFragment(FrmMachineRegistryListFragment.newInstance());
        if (mblnHoseInspection) {
            moActionBar.setTitle(R.string.hoseinsp_machinelist_title);
            moActionBar.setSubtitle(R.string.hoseinsp_machinelist_desc);
        } else {
            moActionBar.setTitle(R.string.hosereg_machinelist_title);
            moActionBar.setSubtitle(R.string.hosereg_machinelist_desc);
        }
    }


    private void mShowHoseRegistryListFragment() {
        mSwitchFragment(FrmHoseRegistryListFragment.newInstance());
        if (mblnHoseInspection) {
            moActionBar.setTitle(R.string.hoseinsp_job_hose_title);
            moActionBar.setSubtitle(R.string.hoseinsp_job_hose_desc);
        } else {
            moActionBar.setTitle(R.string.hosereg_hoselist_title);
            moActionBar.setSubtitle(R.string.hosereg_hoselist_desc);
        }
    }

    /**
     * replace keeps at most one fragment in the container under the shared tag. commit is
     * asynchronous, so a tag lookup may return the previous fragment until the transaction runs.
     */
    private void mSwitchFragment(Fragment oFragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.hosereg_content, oFragment, kFRAGMENT_TAG)
                .commit();
        // Only the two list screens offer the add button.
        if (oFragment instanceof FrmMachineRegistryListFragment || oFragment instanceof FrmHoseRegistryListFragment) {
            mFab.show();
        } else {
            mFab.hide();
        }
    }

    /**
     * shows onscreen snackbar
     *
     * @param oView                View relative to where the Snackbar will be positioned
     * @param intDescTextRes       Snackbar Body Text
     * @param intDismissButtonTextRes Snack bar Action Button Text
     */
    protected void mShowSnackBar(View oView, int intDescTextRes, int intDismissButtonTextRes, View.OnClickListener olistener) {
        // Resolves both string resources, then delegates to the String overload.
        mShowSnackBar(oView, getString(intDescTextRes), getString(intDismissButtonTextRes), olistener);
    }

    /**
     * shows onscreen snackbar
     *
     * @param oView                View relative to where the Snackbar will be positioned
     * @param strDesc       Snackbar Body Text
     * @param strButtonText Snack bar Action Button Text
     */
    protected void mShowSnackBar(View oView, String strDesc, String strButtonText, View.OnClickListener olistener) {
        final int intSnackTime = Snackbar.LENGTH_LONG;
        Snackbar.make(oView,
                strDesc,
                intSnackTime)
                .setAction(strButtonText, olistener)
                .show();
    }
}
