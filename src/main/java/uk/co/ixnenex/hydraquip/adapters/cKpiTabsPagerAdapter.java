package uk.co.ixnenex.hydraquip.adapters;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import uk.co.ixnenex.hydraquip.fragment.frmKpiDetailsFragment;

/**
 * ViewPager2 adapter for the three KPI tabs, each a frmKpiDetailsFragment chosen by its argument
 * flags.
 */
public class cKpiTabsPagerAdapter extends FragmentStateAdapter {
    public static final int kTAB_COUNT = 3;

    public static final int kTAB_KEY_PREVIOUS = 0;
    public static final int kTAB_KEY_CURRENT = 1;
    public static final int kTAB_KEY_THREE_MONTH_AVG = 2;

    /**
     * Each tab's latest fragment is kept so NotifyDataSetChanged can reach it; after the activity
     * is recreated the pager restores its pages itself, and they are found by their tags.
     */
    private frmKpiDetailsFragment moFragment_Previous, moFragment_Current, moFragment_ThreeMonthAvg;
    private String mstrFragment_Previous_Tag, mstrFragment_Current_Tag, mstrFragment_ThreeMonthAvg_Tag;


    public cKpiTabsPagerAdapter(FragmentActivity fa) {
        super(fa);
    }

    @Override
    public Fragment createFragment(int i) {
        switch(i){
            case kTAB_KEY_CURRENT:
                moFragment_Current = new frmKpiDetailsFragment();
                // The pager asks again only for a page that it dropped, so each call gives a new
                // fragment; the two flags go into its new arguments.
                Bundle oArgsNewFrag = moFragment_Current.getArguments();
                if(oArgsNewFrag == null){
                    oArgsNewFrag = new Bundle();
                }
                // The two flags match cKpiDetailsAdapter's constructor: iscurrent selects the
                // current month, three_month_avg the average, and both false the previous month.
                oArgsNewFrag.putBoolean("iscurrent", true);
                oArgsNewFrag.putBoolean("three_month_avg", false);
                moFragment_Current.setArguments(oArgsNewFrag);
                return moFragment_Current;
            case kTAB_KEY_THREE_MONTH_AVG:
                moFragment_ThreeMonthAvg = new frmKpiDetailsFragment();
                Bundle oArgsNewFrag3MonthAvg = moFragment_ThreeMonthAvg.getArguments();
                if(oArgsNewFrag3MonthAvg == null){
                    oArgsNewFrag3MonthAvg = new Bundle();
                }
                oArgsNewFrag3MonthAvg.putBoolean("iscurrent", false);
                oArgsNewFrag3MonthAvg.putBoolean("three_month_avg", true);
                moFragment_ThreeMonthAvg.setArguments(oArgsNewFrag3MonthAvg);
                return moFragment_ThreeMonthAvg;
            case kTAB_KEY_PREVIOUS:
                moFragment_Previous = new frmKpiDetailsFragment();
                Bundle oArgsNewFragPrevious = moFragment_Previous.getArguments();
                if(oArgsNewFragPrevious == null){
                    oArgsNewFragPrevious = new Bundle();
                }
                oArgsNewFragPrevious.putBoolean("iscurrent", false);
                oArgsNewFragPrevious.putBoolean("three_month_avg", false);
                moFragment_Previous.setArguments(oArgsNewFragPrevious);
                return moFragment_Previous;
        }
        return null;
    }

    @Override
    public int getItemCount() {
       return kTAB_COUNT;
    }

    /**
     * Refreshes the fragment for the given tab: the one that the FragmentManager holds under the
     * pager's tag ("f" and the position), which after a recreated screen is one it restored, else
     * the one made here; a tab that was never created is skipped.
     */
    public void NotifyDataSetChanged(FragmentManager fm, int intPos) throws Exception {
        if (fm != null && fm.findFragmentByTag("f" + intPos) instanceof frmKpiDetailsFragment) {
            ((frmKpiDetailsFragment) fm.findFragmentByTag("f" + intPos)).NotifyDataSetChanged();
            return;
        }

        switch(intPos){
            case kTAB_KEY_PREVIOUS:
                if(moFragment_Previous != null){
                    moFragment_Previous.NotifyDataSetChanged();
                }
                break;
            case kTAB_KEY_THREE_MONTH_AVG:
                if(moFragment_ThreeMonthAvg != null){
                    moFragment_ThreeMonthAvg.NotifyDataSetChanged();
                }
                break;
            case kTAB_KEY_CURRENT:
                if(moFragment_Current != null){
                    moFragment_Current.NotifyDataSetChanged();
                }
                break;
        }
    }



    private static String makeFragmentName(int index) {
        return "android:switcher:2131362550:" + index;
    }
}
