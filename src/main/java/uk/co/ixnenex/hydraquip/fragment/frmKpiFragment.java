/*
 * Shows engineer KPI figures in three swipeable tabs and keeps them refreshed. onCreateView wires
 * a ViewPager2 to a tab strip and checks the cached report. When online, it starts background task
 * kBKG_DOWNLOAD_KPI, the same task the sync menu item starts. BackgroundTaskDoWork calls Send on a
 * new cEngineerKpiReport, and BackgroundTaskResult either redraws the current page or toasts
 * ErrorMessage. ShowActivityIndicatorAndLockUI flips mblnIsRefreshing so that the rebuilt menu
 * shows a spinner. Sync events arrive only between onResume and onPause, and a sync authentication
 * failure logs the user out.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import uk.co.ixnenex.hydraquip.FrmMainActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.adapters.cKpiTabsPagerAdapter;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncAdapter;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncUpdateResult;
import uk.co.ixnenex.hydraquip.webservice.cEngineerKpiReport;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class frmKpiFragment extends aFrmTrackingFragment implements ActionBar.TabListener
{
	
	private static final String TAG = "frmKpiFragment";
	
	/**
	 * Task code passed to StartBackgroundTask; it is the only case matched by the switches in
	 * BackgroundTaskDoWork and BackgroundTaskResult.
	 */
	private static final int kBKG_DOWNLOAD_KPI = 213;
	/**
	 * Tab titles indexed by pager position, so position 1 is "This Month", the page selected on
	 * creation.
	 */
	private String[] tabs = { "Last Month", "This Month", "3 Months Avg" };
	/**
	 * Failure text written by BackgroundTaskDoWork and shown as a toast by BackgroundTaskResult
	 * when its result flag is false.
	 */
	private String ErrorMessage = "";
	private ViewPager2 moViewPager;
	private ActionBar moActionBar;
	private cKpiTabsPagerAdapter moPagerAdapter;
	/**
	 * Set by ShowActivityIndicatorAndLockUI; while true the sync item is drawn as a spinner and a
	 * manual download is refused.
	 */
	private boolean mblnIsRefreshing = false;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		try
		{
			View view = inflater.inflate(R.layout.fragment_kpi, container, false);
			//Get the viewpager
			moViewPager = view.findViewById(R.id.kpi_viewpager);
			//Set the pager with an adapter
			moPagerAdapter = new cKpiTabsPagerAdapter(getActivity());
			moViewPager.setAdapter(moPagerAdapter);

			//Bind the title indicator to the adapter
			TabLayout tabLayout = view.findViewById(R.id.kpi_tab_layout);
			TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, moViewPager, new TabLayoutMediator.TabConfigurationStrategy()
			{
				@Override public void onConfigureTab(TabLayout.Tab tab, int position)
				{
					try
					{
						// A position past the three titles throws here and is only logged, leaving
						// that tab unlabelled.
						tab.setText(tabs[position]);
					}
					catch (Exception oEx)
					{
						cApplicationData.LogExceptionInGoogleAnalytics(getContext(),TAG,"TabLayout.onConfigureTab",oEx);
					}
				}
			});
			// attach needs the pager to already have an adapter, which is why setAdapter comes
			// first.
			tabLayoutMediator.attach();
			moViewPager.setCurrentItem(1);
			moViewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback()
			{
				@Override public void onPageSelected(int position)
				{
					super.onPageSelected(position);
					try
					{
						// Rebuilds the options menu and asks the adapter to refresh the page at
						// the newly selected position.
						getActivity().invalidateOptionsMenu();
						if (moPagerAdapter != null)
							moPagerAdapter.NotifyDataSetChanged(getFragmentManager(), position);
					}
					catch (Exception oEx)
					{
						cApplicationData.LogExceptionInGoogleAnalytics(getContext(), TAG, "onPageSelected", oEx);
					}
				}
			});
			//Check the validity of the cached KPI data
			cEngineerKpiReport.validateCachedData(getContext());
			//Trigger a background refresh if we are connected
			if (cHTTPHelper.checkConnectivity(getContext()))
				StartBackgroundTask(kBKG_DOWNLOAD_KPI);
			return view;
		}
		catch (Exception oEX)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreate", oEX);
			// If any setup step throws, the failure is logged and the base class's view is
			// returned instead of the KPI layout.
			return super.onCreateView(inflater, container, savedInstanceState);
		}
    }

	@Override public void onResume()
	{
		try
		{
			super.onResume();
			// Paired with the removal in onPause, so sync callbacks reach this fragment only while
			// it is resumed.
			cSyncAdapter.setOnSyncEventListener(this);
		}
		catch (Exception oEx)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),TAG,"onResume",oEx);
		}
	}

	@Override public void onPause()
	{
		try
		{
			super.onPause();
			cSyncAdapter.removeOnSyncEventListener(this);
		}
		catch (Exception oEx)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),TAG,"onResume",oEx);
		}
	}

	@Override public void onSyncStart()
	{

	}

	@Override
	public void onSyncComplete(final cSyncUpdateResult oResult)
	{
		super.onSyncComplete(oResult);
		// The user check and any logout are posted to the UI thread with runOnUiThread before they
		// touch the activity.
		getActivity().runOnUiThread(new Runnable()
		{
			@Override public void run()
			{
				try
				{
					//Notify the activity if the user has been deactivated.
					cUser oCurrentUser = cUser.SharedUser(getActivity());
					// A null user or no authentication failure leaves the screen as is; only a
					// FrmMainActivity host can perform the logout.
					if (oCurrentUser != null && oCurrentUser.getSyncAuthenticationFailure())
					{
						if (getActivity() != null && getActivity() instanceof FrmMainActivity)
						{
							((FrmMainActivity) getActivity()).UserNotFound_Logout();
						}
					}
				}
				catch (Exception oEx)
				{
					cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onSyncComplete", oEx);
				}
			}
		});
	}

	@Override public void onSyncJobComplete(cSyncUpdateResult oResult)
	{

	}

	@Override protected void UpdateSyncErrorOrProgress(cSyncUpdateResult oResult)
	{

	}

	@Override public void onNetworkStateChanged()
	{

	}

	@Override public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// Without this the framework never calls onCreateOptionsMenu, so the sync item and its
		// spinner would not appear.
		setHasOptionsMenu(true);

	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{

		try
		{
			// Cleared first because each invalidateOptionsMenu reruns this method, and inflating
			// onto the old items would add a duplicate sync item.
			menu.clear();
			inflater.inflate(R.menu.frm_kpi, menu);
			MenuItem oItem = menu.findItem(R.id.action_sync);
			if (oItem != null)
			{
				if (mblnIsRefreshing)
				{
					oItem.setActionView(R.layout.actionbar_spinner);
					oItem.expandActionView();
				}
				else
				{
					oItem.collapseActionView();
					oItem.setActionView(null);
				}
			}
		}
		catch (Exception oEx)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreateOptionsMenu", oEx);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			switch (item.getItemId())
			{
				case R.id.action_sync:
					Log.d(TAG,"Trigger sync now");
					// Ignored while a download is running, so repeated taps start at most one
					// task.
					if (!mblnIsRefreshing)
						StartBackgroundTask(kBKG_DOWNLOAD_KPI);
					break;
			}
		}
		catch (Exception oEx)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onOptionsItemSelected", oEx);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft)
	{
		try
		{
			if (moViewPager != null)
			{
				// Keeps the pager in step with an action-bar tab selection, then refreshes that
				// page as onPageSelected does.
				moViewPager.setCurrentItem(tab.getPosition());
			}
			if (moPagerAdapter != null)
				moPagerAdapter.NotifyDataSetChanged(getFragmentManager(), tab.getPosition());
		}
		catch (Exception oEx)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(getContext(), TAG, "onTabSelected", oEx);
		}
	}

	@Override public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft)
	{

	}

	@Override public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft)
	{

	}

	@Override
	protected boolean BackgroundTaskDoWork(int taskCode)
	{
		boolean blnWorkDone = false;
		switch (taskCode)
		{
			case kBKG_DOWNLOAD_KPI:
				try
				{
					cEngineerKpiReport oReport = new cEngineerKpiReport();
					// A false return from Send or an exception leaves blnWorkDone false and
					// records the reason in ErrorMessage.
					if (oReport.Send(getContext()))
					{
						blnWorkDone = true;
					}
					else
					{
						ErrorMessage = oReport.Error();
					}
				}
				catch (Exception oEx)
				{
					cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "BackgroundTaskDoWork", oEx);
					ErrorMessage = oEx.getLocalizedMessage();
				}
				break;
		}
		return blnWorkDone;
	}

	@Override
	protected void BackgroundTaskResult(int taskCode, boolean result)
	{
		if (result)
		{
			switch (taskCode)
			{
				case kBKG_DOWNLOAD_KPI:
					try
					{
						// Refreshes only the page now on screen, taken from the pager's current
						// position.
						if (moPagerAdapter != null)
							moPagerAdapter.NotifyDataSetChanged(getFragmentManager(), moViewPager.getCurrentItem());
					}
					catch (Exception oEX)
					{
						cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),TAG,"BackgroundTaskResult",oEX);
					}
					break;
			}
		}
		else
		{
			try
			{
				cApplicationData.ShowToast(getActivity(), ErrorMessage);
			}
			catch (Exception oEx)
			{
				cApplicationData.LogExceptionInGoogleAnalytics(getActivity(),TAG,"BackgroundTaskResult",oEx);
			}
		}
	}

	@Override
	protected void ShowActivityIndicatorAndLockUI(int taskCode, boolean visible)
	{
		try
		{
			// Stores the flag and invalidates the menu, so onCreateOptionsMenu redraws the sync
			// item as a spinner or a plain button.
			mblnIsRefreshing = visible;
			getActivity().invalidateOptionsMenu();
		}
		catch (Exception oEx)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "ShowActivityIndicatorAndLockUI", oEx);
		}
	}
}
