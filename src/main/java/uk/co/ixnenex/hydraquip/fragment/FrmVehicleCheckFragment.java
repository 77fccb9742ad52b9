/*
 * Shows a fixed vehicle and equipment check list, validates the mileage, service due and weight
 * answers, and saves the whole check as a cached post body through the content resolver. The list
 * is built once as header and detail rows whose positions match the kItemIndex constants. The
 * adapter gets this fragment as its callback for button clicks, date picks and keyboard
 * visibility. Submit runs mValidateDetails and then StartBackgroundTask(0). BackgroundTaskDoWork
 * builds and stores the cache item, and BackgroundTaskResult either moves to the home screen or
 * shows ErrorMessage in a toast.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Date;

import uk.co.ixnenex.hydraquip.FrmMainActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.adapters.cVehicleCheckArrayAdapter;
import uk.co.ixnenex.hydraquip.database.extended.cCacheActionItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.cVehicle;
import uk.co.ixnenex.hydraquip.processclasses.cVehicleCheckDetailsItem;
import uk.co.ixnenex.hydraquip.processclasses.cVehicleCheckHeaderItem;
import uk.co.ixnenex.hydraquip.processclasses.eCachedActionTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eCachedResourceTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.iVehicleCheckItem;
import uk.co.ixnenex.hydraquip.processclasses.pSoftKeyboardListener;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncAdapter;
import uk.co.ixnenex.hydraquip.syncadapter.cSyncUpdateResult;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;
import uk.co.ixnenex.hydraquip.webservice.cStoreVehicleCheck;

public class FrmVehicleCheckFragment extends aFrmTrackingFragment implements pSoftKeyboardListener {

	/**
	 * Rows 9, 10 and 11 must stay the mileage, service due and weight rows, because the kItemIndex
	 * constants read them by position.
	 */
	private ArrayList<iVehicleCheckItem> marrVehicleCheckItems;
	
	private cVehicleCheckArrayAdapter moListAdapter;

	/**
	 * Filled by BackgroundTaskDoWork when it fails and read by BackgroundTaskResult; when it is
	 * empty the toast falls back to "ERROR".
	 */
	private String ErrorMessage = "";

	private ListView lstVehicleCheck;

	private LinearLayout moActivityIndicator;

	/**
	 * Set from KeyboardShown and cleared by the Done item; onCreateOptionsMenu reads it to decide
	 * whether Done is visible.
	 */
	private boolean mblnShowDone;
	
	private static final String TAG = "FrmVCFragment";
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            // The list is built only when it is null, here and in onCreateView, so a retained
            // instance keeps the user's answers when the view is rebuilt.
            if(marrVehicleCheckItems == null){
        		marrVehicleCheckItems = mGenerateVehicleCheckItemList();
            }
        }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
    {
        try{
        View v = inflater.inflate(R.layout.fragment_vehiclecheck, container, false);
        if(marrVehicleCheckItems == null){
    		marrVehicleCheckItems = mGenerateVehicleCheckItemList();
        }
        
        moActivityIndicator = (LinearLayout) v.findViewById(R.id.activity_indicator);
        
        lstVehicleCheck = (ListView) v.findViewById(R.id.fragment_vehiclecheck_listview);
        moListAdapter = new cVehicleCheckArrayAdapter(this.getActivity(), marrVehicleCheckItems, this);
        lstVehicleCheck.setAdapter(moListAdapter);
        // Retaining the instance keeps the fields across activity recreation, which is why list
        // creation is guarded by null checks.
        setRetainInstance(true);
        return v;
        }catch(Exception ex){
		    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreate", ex);
			// If inflation or setup throws, the base class view is returned instead of the check
			// layout.
			return super.onCreateView(inflater, container, savedInstanceState);
        }
        
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
      super.onActivityCreated(savedInstanceState);
      setHasOptionsMenu(true);
    }
    
    @Override
    public void onResume(){
    	try{
    	super.onResume();
        cSyncAdapter.setOnSyncEventListener(this);
    	} catch(Exception ex){
		    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onResume", ex);
    		}
    }
    
    @Override
    public void onPause(){
    	try{
    	super.onPause();
        // Undoes the sync listener registration made in onResume and clears the ETA reminder
        // delegate while the fragment is paused.
        cApplicationData.sharedApplicationData(getActivity()).setETAReminderDelegate(null);
        cSyncAdapter.removeOnSyncEventListener(this);
    	} catch(Exception ex){
		    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onResume", ex);
    		}
    }
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	try{
        inflater.inflate(R.menu.frm_vehiclecheck, menu);
        MenuItem btn = menu.findItem(R.id.action_done);
        // KeyboardShown invalidates the menu, which rebuilds it here, so Done appears only while
        // the keyboard is reported as shown.
        btn.setVisible(mblnShowDone);
    	} catch(Exception ex){
		    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreateOptionsMenu", ex);
    		}
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try{
		int itemID = item.getItemId();
		if (itemID == R.id.action_done) {
			// Done hides the keyboard through the adapter and clears the flag; the item is still
			// passed on to the base class afterwards.
			moListAdapter.DismissKeyboard();
			mblnShowDone = false;
		}
		} catch(Exception ex){
		    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onOptionsItemSelected", ex);
        }
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onNetworkStateChanged() {
	}

	@Override
	public void onSyncComplete(final cSyncUpdateResult oResult) {
		super.onSyncComplete(oResult);
		// Switches to the UI thread before acting on the activity, since the logout path drives
		// screens.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					cUser oUser = cUser.SharedUser(getActivity());
					if(oUser != null){
						// On a sync authentication failure, a logout is requested only when the
						// host is a FrmMainActivity.
						if(oUser.getSyncAuthenticationFailure() && getActivity() != null && (getActivity() instanceof FrmMainActivity)) {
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
	public void onSyncStart() {
	}

	@Override
	public void onSyncJobComplete(cSyncUpdateResult oResult) {
	}
	@Override
	public void HandleButtonClickEvent(View oView) {
		try{
		// Submit starts background action 0 only after all three checked fields pass validation;
		// failures have already shown their own toast.
		if (oView.getId() == R.id.fragment_vehiclecheck_btnsubmit) {
			if (mValidateDetails())
				StartBackgroundTask(0);
		} else if (oView.getId() == R.id.list_vehicleitem_lblServiceDue) {
			// Opens a date picker for the service due row; HandleOnDateSet is what writes a chosen
			// date into that row.
			cDatePickerFragment datePicker = new cDatePickerFragment();
		    datePicker.show(getFragmentManager(), "datePicker");
		}
		} catch(Exception ex){
		    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "HandleButtonClickEvent", ex);
        }
	}
	
	@Override
	public void HandleOnDateSet(Date oDate){
		try{
		// Stores the date as an ISO Z string, the same format mValidateDetails parses back with
		// stringToDate_ISO_Z; notifyDataSetChanged redraws the row.
		cVehicleCheckDetailsItem oItem = ((cVehicleCheckDetailsItem) moListAdapter.getItem(kItemIndex_ServiceDue));
		oItem.Info = cServerTime.dateToString_ISO_Z(oDate);
		moListAdapter.notifyDataSetChanged();
		} catch(Exception ex){
		    cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onDateSet", ex);
		}
	}
	
	/**
	 * Mileage sits at 9 because row 0 is the vehicle header and rows 1 to 8 are the eight fluid
	 * and light checks.
	 */
	private static final int kItemIndex_CurrentMileage = 9;
	private static final int kItemIndex_ServiceDue = 10;
	private static final int kItemIndex_Weight = 11;
	
	/**
	 * Builds 27 rows: header 0, detail rows 1 to 11, header 12 and detail rows 13 to 26, each
	 * given its own position as the number. Rows 9 to 11 pass false, false and the equipment rows
	 * 13 to 26 pass true, true; rows 1 to 8 use the two-argument constructor.
	 */
	private ArrayList<iVehicleCheckItem> mGenerateVehicleCheckItemList(){
		ArrayList<iVehicleCheckItem> arrReturn = new ArrayList<iVehicleCheckItem>();
	
		arrReturn.add(new cVehicleCheckHeaderItem(getString(R.string.frmvehiclecheck_vehicle), 0));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_tyrepressure), 1));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_brakefluid), 2));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_oilpressure), 3));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_waterlevel), 4));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_batteryfluid), 5));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_lights), 6));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_clutchfluid), 7));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_windscreenfluid), 8));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_currentmileage), 9, false, false));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_servicedue), 10, false, false));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_weight), 11, false, false));
		
		
		arrReturn.add(new cVehicleCheckHeaderItem(getString(R.string.frmvehiclecheck_equipment), 12));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_interiorlighting), 13, true, true));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_firstaidkit), 14, true, true));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_hardhat), 15, true, true));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_hivizvest), 16, true, true));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_overalls), 17, true, true));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_safetyglasses), 18, true, true));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_gloves), 19, true, true));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_handcleaner), 20, true, true));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_cutoffsaw), 21, true, true));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_crimper), 22, true, true));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_vice), 23, true, true));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_rotatingbeacons), 24, true, true));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_otherppe), 25, true, true));
		arrReturn.add(new cVehicleCheckDetailsItem(getString(R.string.frmvehiclecheck_ladder), 26, true, true));
		
		
		return arrReturn;
	}
	
	/**
	 * Mileage is required and must parse to a non-zero number, while service due and weight are
	 * optional but must parse when filled in. For example, "" gives "Please enter Current
	 * Mileage", "0" or "abc" gives the valid-mileage toast, and a weight of "12.5" passes.
	 */
	private boolean mValidateDetails(){
			
			cVehicleCheckDetailsItem oItem = ((cVehicleCheckDetailsItem) moListAdapter.getItem(kItemIndex_CurrentMileage));
			
			if(!TextUtils.isEmpty(oItem.Info)){
				try{
					Double dblCurrentMileage = Double.valueOf(Double.parseDouble(oItem.Info));
					// Throwing on zero sends it to the same catch as a parse failure, so both show
					// the same toast.
					if(dblCurrentMileage == 0){
						throw new Exception();
					}
				}catch(Exception ex){
					
					cApplicationData.ShowToast(getActivity(), "Please enter valid Current Mileage");
				    return false;
				}
			}
			else{
					cApplicationData.ShowToast(getActivity(), "Please enter Current Mileage");
				    return false;
			}
			
			oItem = ((cVehicleCheckDetailsItem) moListAdapter.getItem(kItemIndex_ServiceDue));
			
			if(!TextUtils.isEmpty(oItem.Info)){
				try{
					cServerTime.stringToDate_ISO_Z(oItem.Info);
				}catch(Exception ex){
					
					cApplicationData.ShowToast(getActivity(), "Please enter valid Service Due Date");
				    return false;
				}
			}
			
			oItem = ((cVehicleCheckDetailsItem) moListAdapter.getItem(kItemIndex_Weight));
			
			if(!TextUtils.isEmpty(oItem.Info)){
				try{
					Double.valueOf(Double.parseDouble(oItem.Info));
				}catch(Exception ex){
					
					cApplicationData.ShowToast(getActivity(), "Please enter valid Weight");
				    return false;
				}
			}
			
	    return true;
	}

	@Override
	protected boolean BackgroundTaskDoWork(int intAction) {
		if(intAction == 0){
		try{
		StringBuilder oBuilder = new StringBuilder();
		cVehicle oVehicle = new cVehicle();
		int intPosition = 0;
		// Walks every adapter row and skips headers. intPosition counts detail rows only, so the
		// 25 details map to positions 0 to 24; for example, tyre pressure at row 1 becomes
		// position 0 and current mileage at row 9 becomes position 8.
		for (int intCounter = 0; intCounter < moListAdapter.getCount(); intCounter++){
			iVehicleCheckItem oItem = moListAdapter.getItem(intCounter);
			if(!oItem.isHeaderItem()){
				cVehicleCheckDetailsItem oDetailsItem = (cVehicleCheckDetailsItem) oItem;
				oVehicle.SetItemAtPosition(intPosition++, oDetailsItem);
				// Each binary row marked not good adds its Reason followed by the platform line
				// separator; such rows with an empty reason add nothing.
				if(oDetailsItem.IsBinaryResult && !oDetailsItem.IsGood){
					if(!TextUtils.isEmpty(oDetailsItem.Reason)){
						oBuilder.append(oDetailsItem.Reason);
						oBuilder.append(System.getProperty("line.separator"));
					}
				}
			}
		}
		// FaultsDescription is set only when at least one reason was collected.
		if(!TextUtils.isEmpty(oBuilder.toString())){
			oVehicle.FaultsDescription = oBuilder.toString();
		}
		// Checks CurrentMileage on the built vehicle and, if it is zero, reports through
		// ErrorMessage, which BackgroundTaskResult shows later.
		if (oVehicle.CurrentMileage == 0) {
			ErrorMessage = "Please enter Current Mileage";
			return false;
		}
		cCacheActionItem oCacheActionItem = new cCacheActionItem();
		// Builds a new cache record with the next primary key from the content resolver, an empty
		// action ID, the UNKNOWN action type and the VEHICLE_CHECK resource type; the rep ID is
		// passed for both of the first two post body arguments.
		oCacheActionItem.Number = cCacheActionItem.GetNextCacheActionPK(getActivity().getContentResolver());
		oCacheActionItem.ActionID = "";
		oCacheActionItem.ActionType = eCachedActionTypeEnumerator.UNKNOWN.getEnumID();
		oCacheActionItem.ResourceType = eCachedResourceTypeEnumerator.VEHICLE_CHECK.getEnumID();
		oCacheActionItem.PostData = (new cStoreVehicleCheck()).GeneratePostBody(cUser.getRepID(getActivity()), cUser.getRepID(getActivity()), oVehicle, getActivity());
		// Success here means only that the cache row was saved; nothing in this method sends the
		// post data.
		oCacheActionItem.SaveToDatabase(getActivity().getContentResolver());
		return true;
		}catch (Exception ex){
	        cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "BackgroundTaskDoWork", ex);
			ErrorMessage = ex.getLocalizedMessage();
			return false;
		}
		}
		return false;
	}

	@Override
	protected void BackgroundTaskResult(int intAction, boolean blnSuccess) {
		// Only action 0 has a success path: it updates the next vehicle check date and then shows
		// the home fragment. The cast assumes a FrmMainActivity host, and any exception is logged
		// rather than shown.
		if(blnSuccess){
			if(intAction == 0){
				try {
					cVehicle.UpdateNextVehicleCheckDate(getActivity());
					if (getActivity() != null) {
						FrmMainActivity oActivity = ((FrmMainActivity) getActivity());
						if (oActivity != null) {
							oActivity.ShowHomeFragment();
						}
					}
				} catch (Exception ex){
			        cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "BackgroundTaskResult", ex);
				}
			}
		}else{
			try{
				// Any failed action, including an unknown one, shows ErrorMessage if it is set and
				// "ERROR" otherwise.
				if(!TextUtils.isEmpty(ErrorMessage)){
					cApplicationData.ShowToast(getActivity(), ErrorMessage);
				}else{
					cApplicationData.ShowToast(getActivity(), "ERROR");
				}
			} catch (Exception ex){
		        cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "BackgroundTaskResult", ex);
			}
			
		}
	}

	@Override
	protected void ShowActivityIndicatorAndLockUI(int intAction, boolean blnLock) {
		try {
			// Only the indicator's visibility changes; the action number is not used.
			if (blnLock) {
				moActivityIndicator.setVisibility(View.VISIBLE);
			} else {
				moActivityIndicator.setVisibility(View.GONE);
			}
		} catch (Exception ex){
	        cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "ShowActivityIndicatorAndLockUI", ex);
		}
	}

	@Override
	public void KeyboardShown(boolean blnShown) {
		// Invalidating the menu makes onCreateOptionsMenu run again with the new Done visibility.
		mblnShowDone = blnShown;
		getActivity().supportInvalidateOptionsMenu();
	}

}
