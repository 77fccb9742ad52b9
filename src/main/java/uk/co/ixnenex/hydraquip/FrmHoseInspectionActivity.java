/*
 * Runs a three-step hose inspection flow inside one fragment container: the job's machines, then
 * one machine's hose inspections, then an edit screen for one inspection. Every swap goes through
 * mSwitchFragment under one shared tag, so back handling, the FAB listener and
 * SetHoseFaultCodeSelection each find the current screen by that tag and branch on its type. On
 * the first two screens the FAB opens the hose registry activity for a result. onActivityResult
 * then loads the returned machine and inspection into the activity-scoped view model, which
 * carries the selection between screens, and opens the edit screen.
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
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProviders;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import uk.co.ixnenex.hydraquip.database.cJob;
import uk.co.ixnenex.hydraquip.fragment.FrmHoseInspectionEditFragment;
import uk.co.ixnenex.hydraquip.fragment.FrmHoseInspectionsFragment;
import uk.co.ixnenex.hydraquip.fragment.FrmJobMachinesFragment;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cHoseInspectionViewModel;

public class FrmHoseInspectionActivity extends AppCompatActivity {

    @BindView(R.id.hoseinspec_toolbar)
    Toolbar mToolBar;

    @BindView(R.id.hoseinspec_content)
    FrameLayout mFragmentContainer;

    @BindView(R.id.hoseinspec_fab)
    FloatingActionButton mFab;

    @BindView(R.id.hoseinspec_coordinatorlayout)
    CoordinatorLayout mCoordinatorLayout;

    private static final String TAG = "HoseInspecActivity";
    /**
     * The same tag is used for every replace, so lookups by it return only the screen currently
     * showing, and its class tells which step the user is on.
     */
    private static final String kFRAGMENT_TAG = "HoseInspecFrgTag";
    /**
     * Request code for the hose registry launch; onActivityResult ignores results that carry any
     * other code.
     */
    private static final int kACTIVITY_HOSE_REGISTRY = 100;

    // Intent extras exchanged with the Hose Registry activity
    public static final String kINTENT_MRID = "hose_inspec_mrid";
    /**
     * When one of these extras is absent from the returned intent, onActivityResult uses 0 for
     * that id.
     */
    public static final String kINTENT_LOCAL_MRID = "hose_inspec_local_mrid";
    public static final String kINTENT_HRID = "hose_inspec_hrid";
    public static final String kINTENT_LOCAL_HRID = "hose_inspec_local_hrid";

    private ActionBar moActionBar;
    /**
     * Job number of the current job, passed to the registry activity and to the view model loads;
     * mGetJobNumber refills it if it is empty.
     */
    private String mstrJobNumber;
    private cHoseInspectionViewModel moHoseInspectionViewModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // An exception at any step is logged and the steps after it are skipped.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_hose_inspection);
            ButterKnife.bind(this);

            setSupportActionBar(mToolBar);
            moActionBar = getSupportActionBar();
            if (moActionBar != null) {
                moActionBar.setTitle(R.string.hoseinspec_title);
                moActionBar.setSubtitle(R.string.hoseinspec_sub_title);
                moActionBar.setDisplayHomeAsUpEnabled(true);
                moActionBar.setDisplayShowHomeEnabled(true);
            }

            // Get the current job number from the application data
            mstrJobNumber = cApplicationData.sharedApplicationData(this).getCurrentJob().Number;

            // Create the HoseInspectionViewModel
            moHoseInspectionViewModel = ViewModelProviders.of(this)
                    .get(cHoseInspectionViewModel.class);

            // Show the list of job machines for the specified job, unless a machine's screen was
            // restored whose machine the view model still holds (it is lost when the process was killed)
            Fragment oRestoredFrg = savedInstanceState == null || moHoseInspectionViewModel.getJobMachine() == null ? null
                    : getSupportFragmentManager().findFragmentByTag(kFRAGMENT_TAG);
            // After a recreation the FragmentManager has already restored the last screen under
            // kFRAGMENT_TAG, so only the action bar text and the FAB state that mSwitchFragment
            // would have set are reapplied; calling mSwitchFragment here would send the user back
            // to the machine list.
            if (oRestoredFrg instanceof FrmHoseInspectionEditFragment) {
                mFab.hide();
                moActionBar.setSubtitle(R.string.hoseinspec_edit_desc);
            } else if (oRestoredFrg instanceof FrmHoseInspectionsFragment) {
                moActionBar.setTitle(R.string.hoseinsp_job_hose_title);
                moActionBar.setSubtitle(R.string.hoseinsp_job_hose_desc);
            } else
                mShowJobMachinesFragment();

            // Attach the Floating Action Button listener
            mFab.setOnClickListener(mFabListener);

        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), "HoseInspecActivity",
                    "onCreate", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results, results for other request codes and a null intent are all ignored.
        if (resultCode == RESULT_OK && requestCode == kACTIVITY_HOSE_REGISTRY && data != null) {
            try {
                // Get MRID from Hose registry entry window
                int intMRID = 0;
                // An id that is absent stays 0; the same pattern is repeated for each of the four
                // ids.
                if (data.hasExtra(kINTENT_MRID))
                    intMRID = data.getIntExtra(kINTENT_MRID, 0);

                // Get local MRID from Hose registry entry window
                int intLocalMRID = 0;
                if (data.hasExtra(kINTENT_LOCAL_MRID))
                    intLocalMRID = data.getIntExtra(kINTENT_LOCAL_MRID, 0);

                // Load the selected Job Machine
                moHoseInspectionViewModel.LoadJobMachine(intMRID, intLocalMRID, mGetJobNumber());

                int intHRID = 0;
                if (data.hasExtra(kINTENT_HRID))
                    intHRID = data.getIntExtra(kINTENT_HRID, 0);

                // Load the selected Hose Inspection
                int intLocalHRID = 0;
                if (data.hasExtra(kINTENT_LOCAL_HRID))
                    intLocalHRID = data.getIntExtra(kINTENT_LOCAL_HRID, 0);
                // Both loads use mGetJobNumber, so a job number that was empty at onCreate is
                // re-read first. The edit screen opens only if both loads left an object in the
                // view model; otherwise a snackbar reports the failure.
                moHoseInspectionViewModel.LoadHoseInspection(intHRID, intLocalHRID, mGetJobNumber());

                // Show the Hose Inspection Edit Fragment
                if (moHoseInspectionViewModel.getJobMachine() != null && moHoseInspectionViewModel.getHoseInspection() != null)
                    ShowHoseInspectionEditFragment();
                else
                    ShowErrorText("Unable to load Machine and Hose Inspection.");

            } catch (Exception e) {
                cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), "HoseInspecActivity",
                        "onActivityResult", e);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The toolbar Up arrow goes through onBackPressed, so it steps back one screen instead
            // of closing the activity.
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), "HoseInspecActivity",
                    "onOptionsItemSelected", e);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        try {
            FragmentManager oFragmentManager = getSupportFragmentManager();
            Fragment oFrg = oFragmentManager.findFragmentByTag(kFRAGMENT_TAG);
            // With a tagged screen present, back is handled entirely here. For example, from the
            // edit screen it goes to the inspections list, from the list to the machines, and only
            // from the machines does it close the activity.
            if (oFrg != null) {
                if (oFrg instanceof FrmJobMachinesFragment) {
                    // Close the activity
                    super.onBackPressed();
                } else if (oFrg instanceof FrmHoseInspectionsFragment) {
                    // If you are on the HoseInspectionsFragment, then go back to the job
                    // machines fragment
                    mShowJobMachinesFragment();
                } else if (oFrg instanceof FrmHoseInspectionEditFragment) {
                    // If you are on the HoseInspectionEditFragment, then go back to the
                    // HoseInspectionsFragment
                    mShowHoseInspectionsFragment();
                }
                // Returning stops the default back handling below, which would close the activity
                // from the inner screens; a screen of any other type makes back do nothing.
                return;
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), "HoseInspecActivity",
                    "onBackPressed", e);
        }
        // Reached when no tagged fragment exists or the navigation above threw, falling back to
        // the default back behaviour.
        super.onBackPressed();
    }

    /**
     * The snackbar is attached to the coordinator layout, which lets CoordinatorLayout move the
     * FAB out of its way while it shows.
     */
    public void ShowErrorText(String strError) {
        mShowSnackBar(mCoordinatorLayout, strError, "Cancel", null);
    }

    /**
     * Public entry points that other classes call to drive navigation; each delegates to the
     * matching private method, which also updates the action bar and FAB.
     */
    public void ShowJobMachinesFragment() {
        mShowJobMachinesFragment();
    }

    public void ShowHoseInspectionsFragment() {
        mShowHoseInspectionsFragment();
    }

    public void ShowHoseInspectionEditFragment() {
        mShowHoseInspectionEditFragment();
    }

    /**
     * The codes are passed on only while the edit screen is current; on any other screen they are
     * dropped.
     */
    public void SetHoseFaultCodeSelection(String strSelectedCodes) {
        FragmentManager oFragmentManager = getSupportFragmentManager();
        Fragment oFrg = oFragmentManager.findFragmentByTag(kFRAGMENT_TAG);
        if (oFrg != null && oFrg instanceof FrmHoseInspectionEditFragment) {
            // Post the selected Fault codes to the Hose Inspection Edit Fragment
            ((FrmHoseInspectionEditFragment) oFrg).SetHoseFaultCodeSelection(strSelectedCodes);
        }
    }

    /**
     * On the machine list the FAB opens the registry without a machine; on the inspections list it
     * opens it for the selected machine. On the edit screen it does nothing, and mSwitchFragment
     * hides it there.
     */
    View.OnClickListener mFabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                FragmentManager oFragmentManager = getSupportFragmentManager();
                Fragment oFrg = oFragmentManager.findFragmentByTag(kFRAGMENT_TAG);

                if (oFrg != null) {
                    if (oFrg instanceof FrmJobMachinesFragment) {
                        // -1 tells mShowHoseRegistryActivity to leave out the MRID extra.
                        mShowHoseRegistryActivity(-1);
                    } else if (oFrg instanceof FrmHoseInspectionsFragment) {
                        // Check we have a Job Machine selected
                        if (moHoseInspectionViewModel.getJobMachine() != null) {
                            // The selected machine's MRID is passed so the registry opens for that
                            // machine.
                            int intMRID = moHoseInspectionViewModel.getJobMachine().MRID;
                            mShowHoseRegistryActivity(intMRID);
                        } else {
                            // Exit showing error message
                            ShowErrorText("Job Machine Details Not Found");
                        }
                    }
                }
            } catch (Exception e) {
                cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), "HoseInspecActivity",
                        "mFabListener", e);
            }
        }
    };

    /**
     * Adds the flag extra, an MRID of 0 or more (for example -1 is left out, 0 is sent) and a
     * non-empty job number. The result arrives in onActivityResult under kACTIVITY_HOSE_REGISTRY.
     */
    private void mShowHoseRegistryActivity(int intMRID) {
        // Show the Hose Registry activity
        Intent intent = new Intent(getApplicationContext(), FrmHoseRegistryActivity.class);
        intent.putExtra("hose_inspec", true);
        if (intMRID > -1)
            intent.putExtra(kINTENT_MRID, intMRID);
        if (!TextUtils.isEmpty(mstrJobNumber))
            intent.putExtra("hose_inspec_jobnumber", mstrJobNumber);

        startActivityForResult(intent, kACTIVITY_HOSE_REGISTRY);
    }

    private void mShowHoseInspectionEditFragment() {
        // newInstance takes no arguments; the screen reads the machine and inspection from the
        // shared view model.
        mSwitchFragment(FrmHoseInspectionEditFragment.newInstance());
        moActionBar.setTitle(R.string.hoseinspec_title);
        moActionBar.setSubtitle(R.string.hoseinspec_edit_desc);
    }

    private void mShowHoseInspectionsFragment() {
        mSwitchFragment(FrmHoseInspectionsFragment.newInstance());
        moActionBar.setTitle(R.string.hoseinsp_job_hose_title);
        moActionBar.setSubtitle(R.string.hoseinsp_job_hose_desc);
    }

    private void mShowJobMachinesFragment() {
        mSwitchFragment(FrmJobMachinesFragment.newInstance());
        moActionBar.setTitle(R.string.hoseinspec_list_title);
        moActionBar.setSubtitle(R.string.hoseinspec_sub_title);
    }

    /**
     * replace removes whatever screen the container held, which keeps a single tagged fragment at
     * a time. commit is asynchronous, so a tag lookup straight after this call can still return
     * the previous screen.
     */
    private void mSwitchFragment(Fragment o_frgFragment) {
        FragmentManager oFragmentManager = getSupportFragmentManager();
        oFragmentManager.beginTransaction().replace(R.id.hoseinspec_content, o_frgFragment, kFRAGMENT_TAG).commit();
        // Check if we have to hide show the Fab
        if (o_frgFragment instanceof FrmJobMachinesFragment || o_frgFragment instanceof FrmHoseInspectionsFragment)
            mFab.show();
        else mFab.hide();
    }

    /**
     * Returns the cached number, re-reading the current job only when the cache is empty; if there
     * is no current job it returns whatever was cached, which can be null or empty.
     */
    private String mGetJobNumber() throws Exception {
        if (TextUtils.isEmpty(mstrJobNumber)) {
            cJob oCurrentJob = cApplicationData.sharedApplicationData(this).getCurrentJob();
            if (oCurrentJob != null)
                mstrJobNumber = oCurrentJob.Number;
        }
        return mstrJobNumber;
    }

    /**
     * Resolves both string resources and delegates to the String overload.
     */
    protected void mShowSnackBar(View oView, int intDescTextRes, int intDismissButtonTextRes, View.OnClickListener olistener) {
        mShowSnackBar(oView, getString(intDescTextRes), getString(intDismissButtonTextRes), olistener);
    }

    protected void mShowSnackBar(View oView, String strDesc, String strButtonText, View.OnClickListener olistener) {
        Snackbar.make(oView, strDesc, Snackbar.LENGTH_LONG).setAction(strButtonText, olistener).show();
    }
}
