/*
 * Hosts a single fragment chosen by intent extras, under a toolbar titled from the extras.
 * onCreate reads the title key and the KPI key; the KPI key's presence alone, not its value, loads
 * a frmKpiFragment, and with no recognised key the activity finishes. Fragments are added under
 * one fixed tag, which lets mSwitchFragment remove the previous fragment and lets back handling
 * identify the one being shown.
 */
package uk.co.ixnenex.hydraquip;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import butterknife.BindView;
import butterknife.ButterKnife;

import uk.co.ixnenex.hydraquip.fragment.frmKpiFragment;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

// A general purpose activity to load up fragments
public class FrmFragmentLoaderActivity extends AppCompatActivity {

    private final static String TAG = "FragLoaderActvt";

    /**
     * Filled by ButterKnife.bind in onCreate, which must run before setSupportActionBar uses it.
     */
    @BindView(R.id.fragment_loader_toolbar)
    Toolbar mToolBar;

    private ActionBar moActionBar; // custom action bar

    // Bundle intent passed to this activity decides which fragment to load up

    public static final String kINTENT_ACTIVITY_TITLE = "activitytitle";
    /**
     * Only whether this key is present in the extras matters; its value is never read.
     */
    public static final String kINTENT_ENGINEER_KPI = "enggkpi";

    /**
     * The one tag shared by adding, replacing and looking up the hosted fragment.
     */
    private static final String kFRAGMENT_TAG = "fragmentloadertag";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_fragment_loader);

            ButterKnife.bind(this);

            setSupportActionBar(mToolBar);
            moActionBar = getSupportActionBar();

            if (moActionBar != null) {
                moActionBar.setDisplayHomeAsUpEnabled(true);
                moActionBar.setDisplayShowHomeEnabled(true);
            }
            // Load up a fragment based on intent passed to this activity

            Fragment oFragment = null;

            // Stays empty when no title extra is sent, which leaves a blank toolbar title.
            String strFragmentTitle = "";

            // Read the title and the fragment request from the intent
            Bundle oBundle = getIntent().getExtras();

            if (oBundle != null) {
                if (oBundle.containsKey(kINTENT_ACTIVITY_TITLE)) {
                    strFragmentTitle = oBundle.getString(kINTENT_ACTIVITY_TITLE);
                }

                // Determine if a fragment loader request has been sent and the matching fragment
                if (oBundle.containsKey(kINTENT_ENGINEER_KPI)) {
                    oFragment = new frmKpiFragment();
                }
            }
            if (oFragment != null) {
                mSwitchFragment(oFragment);
            } else {
                // With no fragment to show the activity finishes; the title is still set
                // afterwards.
                finish();
            }

            SetNavTitle(strFragmentTitle);
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreate", this, ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            int id = item.getItemId();

            switch (id) {
                case android.R.id.home: {
                    onBackPressed();
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "onOptionsItemSelected", e);
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Without calling super, back closes the activity only while the KPI fragment is shown, and
     * the back-stack entry added in mSwitchFragment is never popped here.
     */
    @Override
    public void onBackPressed() {
        Fragment oCurrentFragment = mGetCurrentFragment();

        if (oCurrentFragment instanceof frmKpiFragment) {
            finish();
        }
    }

    private void SetNavTitle(String strTitle) {
        if (moActionBar != null) {
            moActionBar.setTitle(strTitle);
        }
    }

    /**
     * The container's views are cleared first, then any fragment under the tag is removed in its
     * own transaction before the replace. Both commits are scheduled, not run at once.
     */
    private void mSwitchFragment(Fragment toFragment) {
        FrameLayout lytContainer = findViewById(R.id.fragment_loader_lytcontainer);
        lytContainer.removeAllViews();

        FragmentManager fgmFragmentManager = getSupportFragmentManager();
        Fragment drfCurrentFragment = fgmFragmentManager.findFragmentByTag(kFRAGMENT_TAG);

        // Remove the existing fragment if there is one, then add the new fragment
        if (drfCurrentFragment != null) {
            fgmFragmentManager.beginTransaction().detach(drfCurrentFragment).remove(drfCurrentFragment).commit();
        }
        FragmentTransaction drfFragmentTransaction = fgmFragmentManager.beginTransaction();

        drfFragmentTransaction.replace(R.id.fragment_loader_lytcontainer, toFragment, kFRAGMENT_TAG);

        drfFragmentTransaction.addToBackStack(null);
        drfFragmentTransaction.commit();
    }

    /**
     * Returns null when no fragment has been committed under the tag.
     */
    private Fragment mGetCurrentFragment() {
        return getSupportFragmentManager().findFragmentByTag(kFRAGMENT_TAG);
    }
}
