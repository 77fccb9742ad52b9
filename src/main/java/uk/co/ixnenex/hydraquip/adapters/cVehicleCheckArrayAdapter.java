package uk.co.ixnenex.hydraquip.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.AllCaps;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import java.util.ArrayList;
import java.util.Date;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.fragment.FrmVehicleCheckFragment;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cVehicleCheckDetailsItem;
import uk.co.ixnenex.hydraquip.processclasses.cVehicleCheckHeaderItem;
import uk.co.ixnenex.hydraquip.processclasses.iVehicleCheckItem;
import uk.co.ixnenex.hydraquip.processclasses.pSoftKeyboardListener;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;

public class cVehicleCheckArrayAdapter extends ArrayAdapter<iVehicleCheckItem>{

	private static final String TAG = "cVehicleChkArrAdptr";
	private static final String TAG_ROW_HEADER = "header";
	private static final String TAG_ROW_DETAIL = "detail";

	/**
	 * This is the same list the base adapter holds. Positions used by the listeners index into it
	 * directly.
	 */
	private final ArrayList<iVehicleCheckItem> marrVehicleCheckItem;
	private pSoftKeyboardListener moSoftKeyboardListener;
	private LayoutInflater mInflater;
	private EditText moCurrentEditText;

	public cVehicleCheckArrayAdapter(Activity context, ArrayList<iVehicleCheckItem> arrVehicleCheckItem, FrmVehicleCheckFragment oFrmVehicleCheckFragment){
		super(context, R.layout.list_vehiclecheck, arrVehicleCheckItem);
		this.marrVehicleCheckItem = arrVehicleCheckItem;
		mInflater = context.getLayoutInflater();
		// The fragment is kept as the keyboard listener so it can react when a reason box gains or
		// loses focus.
		moSoftKeyboardListener = oFrmVehicleCheckFragment;
	};

	@Override
	public View getView(int arg0, View arg1, ViewGroup arg2) {
		View oView = arg1; 
		iVehicleCheckItem oGenericItem;
		cVehicleCheckHeaderItem oHeaderItem;
		cVehicleCheckDetailsItem oDetailItem;

		try {

			oGenericItem = marrVehicleCheckItem.get(arg0);

			if (oGenericItem.isHeaderItem()){


				oHeaderItem = (cVehicleCheckHeaderItem) oGenericItem;

				// a recycled detail row cannot be reused for a header
				if ((oView == null) || (oView.getTag().toString().equals(TAG_ROW_DETAIL))) 
					oView = mInflater.inflate(R.layout.list_vehicle_header_item, null);

				// unsubscribe from oView click listeners etc...
				oView.setOnClickListener(null);
				oView.setOnLongClickListener(null);
				oView.setLongClickable(false);

				// Set information into visible oView
				((TextView) oView.findViewById(R.id.list_vehiclecheck_title)).setText(oHeaderItem.getTitle());

				// tag the objects
				oView.setTag(TAG_ROW_HEADER);

			} else {

				// See if we are able to recycle the oView
				oDetailItem = (cVehicleCheckDetailsItem) oGenericItem;

				// A recycled header row lacks the detail widgets, so a new detail layout is
				// inflated in its place.
				if ((oView == null) || (oView.getTag().toString().equals(TAG_ROW_HEADER))) 
					oView = mInflater.inflate(R.layout.list_vehicle_detail_item, null);

				EditText oVehicleReasonText = ((EditText) oView.findViewById(R.id.list_vehicleitem_txtreason));
				EditText oVehicleInfoText = ((EditText) oView.findViewById(R.id.list_vehicleitem_txtvehicleinfo));
				TextView oServiceDueText = ((TextView) oView.findViewById(R.id.list_vehicleitem_lblServiceDue));
				LinearLayout oReasonLayout = (LinearLayout) oView.findViewById(R.id.list_vehicleitem_lytreason);

				View oItemSeparator = oView.findViewById(R.id.list_vehicleitem_itemseparator);
				View oSectionSeparator = oView.findViewById(R.id.list_vehicleitem_sectionseparator);

				// setup text listeners
				oVehicleReasonText.setOnEditorActionListener(oReasonEditAction);
				oVehicleReasonText.setOnFocusChangeListener(oFocusChangeListener);
				oVehicleReasonText.addTextChangedListener(oReasonTextWatcher);
				oVehicleReasonText.setFilters(new InputFilter[] { new AllCaps() }); // convert all to uppercase

				oVehicleInfoText.setOnEditorActionListener(oVehicleInfoEditAction);
				oVehicleInfoText.setOnFocusChangeListener(oFocusChangeListener);
				oVehicleInfoText.addTextChangedListener(oVehicleInfoTextWatcher);
				oVehicleInfoText.setFilters(new InputFilter[] {new AllCaps() }); // convert all to uppercase


				// Lookup view for data population
				TextView oDispKeyText = (TextView) oView.findViewById(R.id.list_vehicleitem_title);

				RadioButton oGoodButton = ((RadioButton) oView.findViewById(R.id.list_vehicleitem_good));
				RadioButton oFaultyButton = ((RadioButton) oView.findViewById(R.id.list_vehicleitem_faulty));
				RadioGroup oRadioGroup = ((RadioGroup) oView.findViewById(R.id.list_vehicleitem_radiogroup));

				oRadioGroup.setOnCheckedChangeListener(RadioCheckedChangeListener);
				// The position is stored on each input view so the shared listeners can find the
				// backing item. These tags must be refreshed on every bind, because recycled rows
				// carry the tag of their previous position.
				oRadioGroup.setTag(Integer.valueOf(arg0));
				oVehicleReasonText.setTag(Integer.valueOf(arg0));
				oVehicleInfoText.setTag(Integer.valueOf(arg0));

				oDispKeyText.setText(oDetailItem.getTitle()); 

				// Non-binary items show a text value instead of the good and faulty choice.
				if (!oDetailItem.IsBinaryResult){

					// The item a service title
					// so we hide the radio buttons
					// and show and edit text box
					oRadioGroup.setVisibility(View.GONE);
					oReasonLayout.setVisibility(View.GONE);

					// check if we are servicedue
					String sServiceDue = getContext().getResources().getString(R.string.frmvehiclecheck_servicedue);

					// The service-due row is found by its title string, so it depends on the item
					// title matching the resource text exactly.
					if (oDetailItem.getTitle().equals(sServiceDue)){

						oVehicleInfoText.setVisibility(View.GONE);
						oServiceDueText.setVisibility(View.VISIBLE);

						// An empty Info leaves the label text unchanged, so a recycled label may
						// still show its previous date.
						if (!(TextUtils.isEmpty(oDetailItem.Info))){

							// convert to date
							Date oServiceDueDate = cServerTime.stringToDate_ISO_Z(oDetailItem.Info);

							// re-created correct date format
							java.text.DateFormat oDateFormat =  DateFormat.getDateFormat(getContext());
							oServiceDueText.setText(oDateFormat.format(oServiceDueDate));
						}


					} else {

						oServiceDueText.setVisibility(View.GONE);
						oVehicleInfoText.setVisibility(View.VISIBLE);
						oVehicleInfoText.setText(oDetailItem.Info);
					}


				} else {
					oRadioGroup.setVisibility(View.VISIBLE);
					oReasonLayout.setVisibility(View.VISIBLE);

					oServiceDueText.setVisibility(View.GONE);
					oVehicleInfoText.setVisibility(View.GONE);
					// The info text is cleared so a recycled row does not carry over a value from
					// a non-binary item.
					oVehicleInfoText.setText("");

					if (oDetailItem.IsGood){

						// option is GOOD -
						// so make title reason text box invisible
						oReasonLayout.setVisibility(View.GONE); // hide the reason

						// update the grid data
						oVehicleReasonText.setText("");
						oDispKeyText.setText(oDetailItem.getTitle());
						oGoodButton.setChecked(true);

					} else {

						// option is FAULTY -
						// so make visible -
						oFaultyButton.setChecked(true);


						// Faulty equipment rows hide the reason and clear it. Other faulty rows
						// show the stored reason.
						if (!oDetailItem.IsEquipment){

							// try to set the reason on
							oReasonLayout.setVisibility(View.VISIBLE); 
							oVehicleReasonText.setText(oDetailItem.Reason);

						} else {
							// equipment is checked for presence so
							// we wont review reason (remove it)
							oReasonLayout.setVisibility(View.GONE); 
							oVehicleReasonText.setText("");
						}
					}
				}


				// alter the section separator based upon the column id
				// The layout contains the holder for holding the servicing section marker
				if ((arg0 == 11) || (arg0 == (marrVehicleCheckItem.size()-1)) ){

					oSectionSeparator.setVisibility(View.VISIBLE);
					oItemSeparator.setVisibility(View.GONE);
				} else {
					oSectionSeparator.setVisibility(View.GONE);
					oItemSeparator.setVisibility(View.VISIBLE);
				}

				// tag the oView
				oView.setTag(TAG_ROW_DETAIL);
			}

			return oView;

		} catch (Exception ex){
			cApplicationData.LogExceptionInGoogleAnalytics(getContext(), TAG, "getView",ex);
			return oView;
		}
	}

	@Override
	public iVehicleCheckItem getItem(int position) {
		return marrVehicleCheckItem.get(position);
	}


	/***
	 * Dismiss the soft keyboard
	 * that may have been attached to the current 
	 * edit text
	 */
	public void DismissKeyboard(){
		// Nothing happens when no edit box has focus.
		if (moCurrentEditText != null)
			hideInfoKeyboard(moCurrentEditText);
	}


	private void hideInfoKeyboard(TextView oView) {
		// called to close the keyboard on completion of entering
		// the vehicle information
		InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is tied to the window of the given view, so that view must still be
		// attached for hiding to work.
		imm.hideSoftInputFromWindow(oView.getWindowToken(), 0);
	}


	static class ViewHolder {
		public TextView Title;
		public LinearLayout ItemLayout;
	}


	RadioGroup.OnCheckedChangeListener RadioCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {


			// retrieve the selected item
			int iViewId = Integer.parseInt(group.getTag().toString());
			iVehicleCheckItem oItem = marrVehicleCheckItem.get(iViewId);

			if (!oItem.isHeaderItem()){
				// option must be set on
				// our item
				cVehicleCheckDetailsItem oDetailItem = 
						(cVehicleCheckDetailsItem) oItem;

				// Any checked id other than the good button counts as faulty.
				if (checkedId == R.id.list_vehicleitem_good){
					oDetailItem.IsGood = true;
				} else {
					oDetailItem.IsGood = false;
				}

				// Redraws the list so the reason box is shown or hidden to match the new choice.
				notifyDataSetChanged();
			}
		}
	};

	// note : focus is called before text changes as we have this caught in the textwatcher
	// text changes may be a result of focus on a new edittext -
	// in this situation we need to make sure that we are NOT updating the new edit
	// text with the old edittexts old information

	OnEditorActionListener oVehicleInfoEditAction = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			// Only Enter, DONE and NEXT save the text.
			if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					|| (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT))
			{
				try {

					// if the action is a DONE
					// then dismiss the keyboard

					Log.d(TAG, "onEditorAction - " + v.getText());
					int iViewId = Integer.parseInt(v.getTag().toString());
					iVehicleCheckItem oItem = marrVehicleCheckItem.get(iViewId);

					if (!oItem.isHeaderItem()){

						cVehicleCheckDetailsItem oDetailItem = 
								(cVehicleCheckDetailsItem) oItem;

						oDetailItem.Info = ((EditText) v).getText().toString().trim();

					}

					// Only DONE closes the keyboard and consumes the event. NEXT returns false so
					// the system can move focus on.
					if (actionId == EditorInfo.IME_ACTION_DONE){
						// Clearing the held EditText stops later watcher calls from writing into
						// this row after editing ends.
						moCurrentEditText = null;
						hideInfoKeyboard(v);
						return true;
					}

				} catch (Exception ex){
					cApplicationData.LogExceptionInGoogleAnalytics(getContext(), TAG, "onEditorAction()" ,ex);
				}

			}
			return false;
		}
	};	


	OnEditorActionListener oReasonEditAction = new OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

			if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					|| (actionId == EditorInfo.IME_ACTION_DONE) || (actionId == EditorInfo.IME_ACTION_NEXT))
			{

				// make sure the event is a 'return key event'
				// Update our object
				// with the text box the numbers
				try {

					Log.d(TAG, "onEditorAction - " + v.getText());
					int iViewId = Integer.parseInt(v.getTag().toString());
					iVehicleCheckItem oItem = marrVehicleCheckItem.get(iViewId);

					if (!oItem.isHeaderItem()){

						cVehicleCheckDetailsItem oDetailItem = 
								(cVehicleCheckDetailsItem) oItem;

						oDetailItem.Reason = ((EditText) v).getText().toString().trim();

						// As with the info box, DONE closes the keyboard and clears the held
						// EditText. Other accepted actions only save the trimmed text.
						if (actionId == EditorInfo.IME_ACTION_DONE){
							moCurrentEditText = null;
							hideInfoKeyboard(v); // hide the keyboard
							return true;
						}
					}

				} catch (Exception ex){
					cApplicationData.LogExceptionInGoogleAnalytics(getContext(), TAG, "onEditorAction()" ,ex);
				}	
			}

			return false;
		}
	};

	OnFocusChangeListener oFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChange(View v, boolean hasFocus) {

			// when the hasFocus is called
			// the edittext will have it changed BEFORE the text changes
			// so we need to hold the edittext that HAS focus
			// so it can be saved when the text is updated

			if (hasFocus){
				// Only a gain of focus replaces the held EditText. Losing focus keeps the old one
				// so a pending text change can still be saved against its row.
				moCurrentEditText = ((EditText) v);
			} 

			// The fragment is told about the keyboard only when the held view is a reason box. The
			// flag passes through as is, so losing focus reports false.
			if (moCurrentEditText != null && moCurrentEditText.getId() == R.id.list_vehicleitem_txtreason){
				if (moSoftKeyboardListener != null)
					moSoftKeyboardListener.KeyboardShown(hasFocus);				
			}

		}
	};

	TextWatcher oReasonTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			// the textwatcher updates the textview
			// for the textwatcher in question 

			// if the textview is on autocomplete
			// we then get onFocusedChanged for the edit text which has focus
			// at this point the previous edit text no longer has focus
			// at that point the text watcher for the new EditText has taken
			// place - with the old edittext data - as the old editext
			// data is already in place in the text box
			
		
			try {

				if (moCurrentEditText != null && moCurrentEditText.getId() == R.id.list_vehicleitem_txtreason){

					// The watcher does not use the view whose text changed. It writes to the row
					// of the last focused EditText, because focus moves before text does. If
					// moCurrentEditText were not set on focus, a recycled row's old text could be
					// saved into the wrong item.
					int iViewId = Integer.parseInt(moCurrentEditText.getTag().toString());
					iVehicleCheckItem oItem = marrVehicleCheckItem.get(iViewId);

					if (!oItem.isHeaderItem()){

						cVehicleCheckDetailsItem oDetailItem = 
								(cVehicleCheckDetailsItem) oItem;
						oDetailItem.Reason = moCurrentEditText.getText().toString().trim();
					}
				}

			} catch (Exception ex){
				cApplicationData.LogExceptionInGoogleAnalytics(getContext(), TAG, "oReasonTextWatcher()" ,ex);
			}	
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

	};

	TextWatcher oVehicleInfoTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

			// the textwatcher updates the textview
			// for the textwatcher in question 

			// if the textview is on autocomplete
			// we then get onFocusedChanged for the edit text which has focus
			// at this point the previous edit text no longer has focus
			// at that point the text watcher for the new EditText has taken
			// place - with the old edittext data - as the old editext
			// data is already in place in the text box
		
			try {

				if (moCurrentEditText != null && moCurrentEditText.getId() == R.id.list_vehicleitem_txtvehicleinfo){

					// Same rule as the reason watcher. The position comes from the tag of the last
					// focused view, not from the watcher argument, so Info goes to the row that
					// currently holds focus.
					int iViewId = Integer.parseInt(moCurrentEditText.getTag().toString());
					iVehicleCheckItem oItem = marrVehicleCheckItem.get(iViewId);

					if (!oItem.isHeaderItem()){

						cVehicleCheckDetailsItem oDetailItem = 
								(cVehicleCheckDetailsItem) oItem;
						oDetailItem.Info = moCurrentEditText.getText().toString().trim();
					}
				}

			} catch (Exception ex){
				cApplicationData.LogExceptionInGoogleAnalytics(getContext(), TAG, "oVehicleInfoTextWatcher()" ,ex);
			}	
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}

	};



}
