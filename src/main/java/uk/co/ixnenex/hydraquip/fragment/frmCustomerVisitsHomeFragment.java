/*
 * Hosts a two-page pager of customer-visit screens and mirrors it with action-bar tabs, so a swipe
 * or a tab tap can drive the other. onCreateView builds the pager with a child-fragment adapter
 * and links page changes to the selected tab. onResume adds the tabs and registers for sync
 * events, and onPause removes both, so the tabs exist only while the fragment is resumed. When a
 * sync completes, the UI thread checks the shared user for an authentication failure and asks the
 * main activity to log out.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.Objects;

import uk.co.ixnenex.hydraquip.FrmMainActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncAdapter;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncUpdateResult;

public class frmCustomerVisitsHomeFragment extends aFrmTrackingFragment implements ActionBar.TabListener {

	/**
	 * Tag passed to every exception log call in this fragment.
	 */
	private static final String TAG = "CustVisitHomeFrg";

	private ActionBar moActionBar;
	private ViewPager moViewPager;
	private cSectionsPagerAdapter moPagerAdapter;
	
	/**
	 * Tab labels in page order: index i is both the tab added in onResume and the title of pager
	 * page i. The order must match the adapter's positions 0 and 1.
	 */
	private String[] tabs = { "SCHEDULED", "CUSTOMERS" };
	
	/**
	 * Factory that returns a fragment holding an empty argument bundle.
	 */
	public static frmCustomerVisitsHomeFragment newInstance() {
		frmCustomerVisitsHomeFragment f = new frmCustomerVisitsHomeFragment();
        Bundle args = new Bundle();
        f.setArguments(args);
        return f;
    }	
	
	public frmCustomerVisitsHomeFragment() {
		super();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle oArguments = this.getArguments();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		try {
			View oView = inflater.inflate(R.layout.fragment_customer_visits_home, container, false);


			// Uses the child fragment manager because the pages are nested inside this fragment.
			moPagerAdapter = new cSectionsPagerAdapter(getChildFragmentManager());
			moViewPager = oView.findViewById(R.id.vpcustomervisit);
			moViewPager.setAdapter(moPagerAdapter);

			// requireNonNull throws when the fragment has no activity; the catch below logs it and
			// the superclass view is returned.
			moActionBar = Objects.requireNonNull(getActivity()).getActionBar();
			moActionBar.setTitle(R.string.sidetray_customer_visit);

			// Keeps the tab in step with swipes. Swiping to page 1 selects tab 1, which calls
			// onTabSelected and sets the pager to the page it is already on.
			moViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				
				@Override
				public void onPageSelected(int position) {
					try {
						if(moActionBar != null) {
							moActionBar.setSelectedNavigationItem(position);							
						}
					} catch (Exception oEx) {
						cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onPageSelected", oEx);
					}
				}
				
				@Override
				public void onPageScrolled(int arg0, float arg1, int arg2) {}
				@Override
				public void onPageScrollStateChanged(int state) {}
			});
			
			return oView;
		} catch (Exception oEx) {
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreateView", oEx);
		}
		// Fallback used only when inflation or setup threw; the exception has already been logged.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		try {
			super.onResume();
			// The action bar is fetched again on each resume, and tabs are added against it.
			moActionBar = getActivity().getActionBar();
			moActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
			moActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
			// Tabs are added on every resume. They do not pile up across pause and resume cycles
			// because onPause removes all of them.
			for(String strTab : tabs) {
				moActionBar.addTab(moActionBar.newTab().setText(strTab).setTabListener(this));
			}

			// Sync callbacks are received only while resumed; onPause removes this registration.
			cSyncAdapter.setOnSyncEventListener(this);
		} catch (Exception oEx) {
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onResume", oEx);
		}
	}
	
	@Override
	public void onPause() {
		try {
			super.onPause();
			// Null when neither onCreateView nor onResume managed to fetch the action bar.
			if(moActionBar != null) {
				// Standard navigation is restored before the tabs are cleared, so the activity's
				// shared action bar shows no tabs once this fragment is paused.
				moActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
				moActionBar.removeAllTabs();
			}
			cSyncAdapter.removeOnSyncEventListener(this);
		} catch (Exception oEx) {
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onResume", oEx);
		}
	}
	
	/**
	 * Sync progress and errors cause no UI change on this screen.
	 */
	@Override
	protected void UpdateSyncErrorOrProgress(final cSyncUpdateResult oUpdateInfo) {
	}
	
	@Override
	public void onSyncComplete(final cSyncUpdateResult oResult) {
		super.onSyncComplete(oResult);
		// The authentication check, and any logout it triggers, run on the UI thread.
		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					cUser oUser = cUser.SharedUser(getActivity());
					// Logout happens only on a sync authentication failure, and only when the host
					// is FrmMainActivity.
					if(oUser != null && oUser.getSyncAuthenticationFailure()) {
						if(getActivity() != null && getActivity() instanceof FrmMainActivity) {
							((FrmMainActivity) getActivity()).UserNotFound_Logout();
						}
					}
				} catch (Exception oEx) {
					cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onSyncComplete", oEx);
				}
			}
		});
	}

	/* The following are each of the ActionBar.TabListener callbacks */
	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		try {
			// The tab position equals the page index because tabs are added in the same order as
			// the pages.
			if(moViewPager != null) moViewPager.setCurrentItem(tab.getPosition());
		} catch (Exception oEx) {
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onTabSelected", oEx);
		}
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {}
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {}
	
	/**
	 * Creates the two pages and caches them by position so they can be reached directly. Only the
	 * visible page is resumed (BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT).
	 */
	private class cSectionsPagerAdapter extends FragmentStatePagerAdapter {
		
		private static final int kPAGE_COUNT = 2;
		private Fragment[] marrFragments;
		
		public cSectionsPagerAdapter(FragmentManager fm) {
			super(fm, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
		}
		
		@Override
		public Fragment getItem(int position) {
			// The array is allocated lazily with getCount(), which is 2. Position 2 or higher
			// would index past its end.
			if(marrFragments == null) marrFragments = new Fragment[getCount()];
			if(marrFragments[position] == null) {
				switch(position) {
				case 0: marrFragments[position] = frmCustomerVisitsFragment.newInstance();
						break;
				case 1: marrFragments[position] = frmCustomerSelectFragment.getInstance(false, false, false); break;
				}
			}
			
			return marrFragments[position]; 
		}
		
		// Manage state of each fragment, so that we can reference them directly
		@Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass may return a fragment restored from saved state rather than one built
            // by getItem, so the cache is refreshed from whatever it returns.
            Fragment createdFragment = (Fragment) super.instantiateItem(container, position);
            if(marrFragments == null) marrFragments = new Fragment[getCount()];
			// save the appropriate reference depending on position
            switch (position) {
                case 0: marrFragments[position] = (frmCustomerVisitsFragment) createdFragment;
						break;                
                case 1: marrFragments[position] = (frmCustomerSelectFragment) createdFragment;
						break;
            }
            return marrFragments[position];
        }
		
		@Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            if (object instanceof View) {
                container.removeView((View) object);
            }
            // Clearing the entry makes getItem build a fresh fragment the next time this page is
            // needed.
            marrFragments[position] = null;
        }

		@Override
		public CharSequence getPageTitle(int position) {
			// return title based on position here
			return tabs[position];
		}
		
		@Override
		public int getCount() {
			return kPAGE_COUNT;
		}
	}

	/**
	 * Network-state changes and sync start and job-complete events need no action on this screen.
	 */
	@Override
	public void onNetworkStateChanged() {}
	@Override
	public void onSyncJobComplete(cSyncUpdateResult oSyncResult) {}
	@Override
	public void onSyncStart() {}


}
