/*
 * Supplies the three job-detail tabs (risk assessment, overview, close job) to a pager and lets
 * the activity refresh one tab's fragment. getItem creates each fragment once and caches it.
 * instantiateItem runs each time a page is attached and replaces the cache with the fragment the
 * manager actually holds, recording its tag; this matters after the activity is recreated and the
 * manager restores old fragments without calling getItem. The NotifyDataSetChanged overloads find
 * a tab's fragment by the cached reference, then the recorded tag, then a tag rebuilt by
 * makeFragmentName, and call that fragment's own refresh.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import uk.co.ixnenex.hydraquip.fragment.FrmCloseJobFragment;
import uk.co.ixnenex.hydraquip.fragment.FrmJobOverviewFragment;
import uk.co.ixnenex.hydraquip.fragment.FrmRiskAssessmentFragment;

public class cJobDetailsTabsPagerAdapter extends FragmentPagerAdapter {
    /**
     * Tab ids double as adapter positions, so they must stay 0, 1 and 2 to match getCount and the
     * switch cases.
     */
    public static final int kTab_RiskAssessment = 0;
    public static final int kTab_JobOverview = 1;
    public static final int kTab_CloseJob = 2;

    /**
     * Tags recorded in instantiateItem; they stay null until that page has been attached, and in
     * that case NotifyDataSetChanged falls back to a rebuilt tag.
     */
    private String mstrRiskFragmentTag;
    private String mstrJobOverviewFragmentTag;
    private String mstrCloseJobFragmentTag;

    /**
     * Cached fragment per tab, filled by getItem, by instantiateItem or by a successful tag
     * lookup; null until one of those runs.
     */
    private FrmRiskAssessmentFragment moRiskFragment;
    private FrmJobOverviewFragment moJobOverviewFragment;
    private FrmCloseJobFragment moCloseJobFragment;

    public cJobDetailsTabsPagerAdapter(FragmentManager fm) {
        super(fm);

    }

    @Override
    public Fragment getItem(int i) {
        // FragmentPagerAdapter calls this only when the manager has no fragment under the
        // position's tag, so a fragment created here can later be replaced by a restored one in
        // instantiateItem. Positions outside 0 to 2 give null, and getCount keeps the pager from
        // asking for them.
        switch (i){
            case kTab_RiskAssessment:
                if(moRiskFragment == null)
                    moRiskFragment = new FrmRiskAssessmentFragment();
                return moRiskFragment;
            case kTab_JobOverview:
                if(moJobOverviewFragment == null)
                    moJobOverviewFragment = new FrmJobOverviewFragment();
                return moJobOverviewFragment;
            case kTab_CloseJob:
                if(moCloseJobFragment == null)
                    moCloseJobFragment = new FrmCloseJobFragment();
                return moCloseJobFragment;
            default:
                return null;
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
        // The superclass either reattaches the fragment the manager already holds for this
        // position or calls getItem; each cast below throws if the held fragment is not of that
        // tab's class.
        Fragment oFragment = (Fragment) super.instantiateItem(container, position);
        switch (position){

            case kTab_RiskAssessment:
                moRiskFragment = (FrmRiskAssessmentFragment) oFragment;
                // getTag returns the tag the manager stored the fragment under, which
                // NotifyDataSetChanged uses if the reference is later lost.
                mstrRiskFragmentTag = moRiskFragment.getTag();
                return moRiskFragment;
            case  kTab_JobOverview:
                moJobOverviewFragment = (FrmJobOverviewFragment) oFragment;
                mstrJobOverviewFragmentTag = moJobOverviewFragment.getTag();
                return moJobOverviewFragment;
            case  kTab_CloseJob:
                moCloseJobFragment = (FrmCloseJobFragment) oFragment;
                mstrCloseJobFragmentTag = moCloseJobFragment.getTag();
                return moCloseJobFragment;
        }

        // Reached only for positions outside the three tabs.
        return oFragment;
    }

    @Override
    public int getCount() {
        // Fixed at three tabs, which must agree with the kTab constants.
        return 3;
    }
    /*
     * Call NotifyDataSetChanged to update the fragment of the given tab. If the adapter no longer
     * holds the fragment, it is looked up in the supplied manager by its tag.
     *
     * @param fragmentManager The fragment manager supplied by the containing activity
     */
    public void NotifyDataSetChanged(FragmentManager fragmentManager, int intTabId) {
        // Lookup order is cached fragment, then recorded tag, then rebuilt tag, and a fragment
        // found by tag is cached for later calls. If nothing is found, or intTabId is not one of
        // the three tabs, nothing is refreshed and no error is raised.
        switch (intTabId) {
            case kTab_RiskAssessment :
                if (moRiskFragment != null) {
                    moRiskFragment.NotifyDataSetChanged();
                }
                else
                {
                    // Attempt to get the fragment from the manager
                    if (!TextUtils.isEmpty(mstrRiskFragmentTag)) {
                        moRiskFragment = (FrmRiskAssessmentFragment) fragmentManager.findFragmentByTag(mstrRiskFragmentTag);
                        if(moRiskFragment != null)
                            moRiskFragment.NotifyDataSetChanged();
                    }
                    else {
                        // Here the rebuilt tag is "android:switcher:2131362520:0", and it is also
                        // stored, so later calls go straight to the tag lookup.
                        mstrRiskFragmentTag = makeFragmentName(kTab_RiskAssessment);
                        moRiskFragment = (FrmRiskAssessmentFragment) fragmentManager.findFragmentByTag(mstrRiskFragmentTag);
                        if(moRiskFragment != null)
                            moRiskFragment.NotifyDataSetChanged();
                    }
                }
                break;
            case kTab_JobOverview :
                if (moJobOverviewFragment != null) {
                    moJobOverviewFragment.NotifyDataSetChanged();
                }
                else
                {
                    // Attempt to get the fragment from the manager
                    if (!TextUtils.isEmpty(mstrJobOverviewFragmentTag)){
                        moJobOverviewFragment = (FrmJobOverviewFragment) fragmentManager.findFragmentByTag(mstrJobOverviewFragmentTag);
                        if(moJobOverviewFragment != null)
                            moJobOverviewFragment.NotifyDataSetChanged();
                    }
                    else {
                        mstrJobOverviewFragmentTag = makeFragmentName(kTab_JobOverview);
                        moJobOverviewFragment = (FrmJobOverviewFragment) fragmentManager.findFragmentByTag(mstrJobOverviewFragmentTag);
                        if(moJobOverviewFragment != null)
                            moJobOverviewFragment.NotifyDataSetChanged();
                    }
                }
                break;
            case kTab_CloseJob :
                if (moCloseJobFragment != null) {
                    moCloseJobFragment.NotifyDataSetChanged();
                }
                else
                {
                    if(!TextUtils.isEmpty(mstrCloseJobFragmentTag)) {
                        moCloseJobFragment = (FrmCloseJobFragment) fragmentManager.findFragmentByTag(mstrCloseJobFragmentTag);
                        if(moCloseJobFragment != null)
                            moCloseJobFragment.NotifyDataSetChanged();
                    }
                    else {
                        mstrCloseJobFragmentTag = makeFragmentName(kTab_CloseJob);
                        moCloseJobFragment = (FrmCloseJobFragment) fragmentManager.findFragmentByTag(mstrCloseJobFragmentTag);
                        if(moCloseJobFragment != null)
                            moCloseJobFragment.NotifyDataSetChanged();
                    }
                }
                break;
        }
    }



    /*
     * Overload that passes a scroll flag on to the job overview and close job fragments.
     * The risk assessment tab ignores the flag.
     *
     * @param fragmentManager The fragment manager supplied by the containing activity
     */
    public void NotifyDataSetChanged(FragmentManager fragmentManager, int intTabId, boolean blnScrollToBottom) {
        switch (intTabId) {
            case kTab_RiskAssessment :
                // Delegates so the risk tab uses the same three-step lookup, with no flag to pass
                // on.
                this.NotifyDataSetChanged(fragmentManager, intTabId);
                break;
            case kTab_JobOverview :
                if (moJobOverviewFragment != null) {
                    // Same lookup order as the two-argument overload, but the flag is handed to
                    // the fragment's own refresh.
                    moJobOverviewFragment.NotifyDataSetChanged(blnScrollToBottom);
                }
                else
                {
                    // Attempt to get the fragment from the manager
                    if (!TextUtils.isEmpty(mstrJobOverviewFragmentTag)) {
                        moJobOverviewFragment = (FrmJobOverviewFragment) fragmentManager.findFragmentByTag(mstrJobOverviewFragmentTag);
                        if(moJobOverviewFragment != null)
                            moJobOverviewFragment.NotifyDataSetChanged(blnScrollToBottom);
                    }
                    else {
                        mstrJobOverviewFragmentTag = makeFragmentName(kTab_JobOverview);
                        moJobOverviewFragment = (FrmJobOverviewFragment) fragmentManager.findFragmentByTag(mstrJobOverviewFragmentTag);
                        if(moJobOverviewFragment != null)
                            moJobOverviewFragment.NotifyDataSetChanged(blnScrollToBottom);
                    }
                }
                break;
            case kTab_CloseJob :
                if (moCloseJobFragment != null) {
                    moCloseJobFragment.NotifyDataSetChanged(blnScrollToBottom);
                }
                else
                {
                    if(!TextUtils.isEmpty(mstrCloseJobFragmentTag)) {
                        moCloseJobFragment = (FrmCloseJobFragment) fragmentManager.findFragmentByTag(mstrCloseJobFragmentTag);
                        if(moCloseJobFragment != null)
                            moCloseJobFragment.NotifyDataSetChanged(blnScrollToBottom);
                    }
                    else {
                        mstrCloseJobFragmentTag = makeFragmentName(kTab_CloseJob);
                        moCloseJobFragment = (FrmCloseJobFragment) fragmentManager.findFragmentByTag(mstrCloseJobFragmentTag);
                        if(moCloseJobFragment != null)
                            moCloseJobFragment.NotifyDataSetChanged(blnScrollToBottom);
                    }
                }
                break;
        }
    }

    /**
     * Builds the tag under which the pager stores the fragment at an adapter position.
     *
     * @param index The position of the fragment in the adapter
     * @return A name string of the format {@code "android:switcher:" + viewId + ":" + index}
     */
    private static String makeFragmentName(int index) {
        // The number is fixed here rather than read from a view, so the built tag matches only if
        // the pager stored the fragment under this same number; otherwise findFragmentByTag
        // returns null and the refresh is skipped. For example, index 2 gives
        // "android:switcher:2131362520:2".
        int viewID = 2131362520;
        return "android:switcher:" + viewID + ":" + index;
    }

}
