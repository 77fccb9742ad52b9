package uk.co.ixnenex.hydraquip.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.eHazardLevelEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eJobStatusTypeEnumerator;

/**
 * Adapter for the hazard list view
 */
public class cHazardArrayAdapter extends ArrayAdapter<String> {

	private static final String kDEBUG_TAG = "cHazardArrAdptr";
	
    /**
     * Tracks whichever "other" text box last gained focus; the text watcher reads from this rather
     * than from its own arguments, so it stays null until a box has had focus.
     */
    private EditText moCurrentEditText;

    /**
     * Shared by every row's switch, but only row 0 shows the oil spill layout, so any change is
     * written to the single OilSpill flag whatever the tag holds.
     */
    CompoundButton.OnCheckedChangeListener SwitchChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            try{
                // Make sure the tag is an integer
                int nHazCode = Integer.parseInt(compoundButton.getTag().toString());

                cApplicationData oAppData = cApplicationData.SharedInstance();
                // Changes are only kept while the current job is active; on other jobs the switch
                // can move without anything being saved.
                if (oAppData.getCurrentJob().getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE)
                {
                    cJobDetailsItem oJobDetails = oAppData.getCurrentJobDetails();
                    oJobDetails.OilSpill = b;
                    oAppData.SaveJobDetailsInBackground(compoundButton.getContext());
                }
            }
            catch (Exception oEx)
            {
                // Log any errors
                cApplicationData.LogExceptionInGoogleAnalytics(getContext(), kDEBUG_TAG, "SwitchChangeListener.onCheckedChanged", oEx);
            }
        }
    };

    /**
	 * Class to store list view controls
	 *
	 */
	static class ViewHolder {

		public ConstraintLayout OilSpillLayout;
		public Switch OilSpillSwitch;
		public TextView Title;
		public EditText OtherText;
		public SeekBar HazardLevel;
		public LinearLayout HeaderLayout;
		public LinearLayout SeekLayout;
		public LinearLayout OtherLayout;
		public View ItemSeparator;
		public View SectionSeparator;
		public LinearLayout SeekBarLayout;

		/**
		 * Constructor
		 *
		 * @param rowView
		 */
		public ViewHolder(View rowView) {

			Title = (TextView) rowView.findViewById(R.id.list_hazard_title);
			OtherText = (EditText) rowView.findViewById(R.id.list_hazard_other_text);
			HazardLevel = (SeekBar) rowView.findViewById(R.id.list_hazard_seekbar);
			HeaderLayout = (LinearLayout) rowView.findViewById(R.id.list_hazard_headerlayout);
			SeekLayout = (LinearLayout) rowView.findViewById(R.id.list_hazard_seekLayout);
			OtherLayout = (LinearLayout) rowView.findViewById(R.id.list_hazard_otherlayout);
			OilSpillLayout = (ConstraintLayout) rowView.findViewById(R.id.list_hazard_oil_spill_layout);
			OilSpillSwitch = rowView.findViewById(R.id.list_hazard_switch);
			ItemSeparator = rowView.findViewById(R.id.list_hazard_itemseparator);
			SectionSeparator = rowView.findViewById(R.id.list_hazard_sectionseparator);

            // Tapping the area around the seekbar toggles that hazard's unlock state, then
            // re-reads it to enable or disable the seekbar.
            SeekBarLayout = (LinearLayout) rowView.findViewById(R.id.list_hazard_seekbarlayout);

            SeekBarLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    try
                    {
                        // Get the tag and make sure it's an integer
                        int nHazCode = Integer.parseInt(view.getTag().toString());

                        cApplicationData oAppData = cApplicationData.SharedInstance();
                        if (oAppData.getCurrentJob().getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE)
                        {
                            cJobDetailsItem oJobDetails = oAppData.getCurrentJobDetails();

                            oJobDetails.SetUnlockHazardLevel(nHazCode);
                            HazardLevel.setEnabled(oJobDetails.GetUnlockHazardLevel(nHazCode));
                        }
                    }
                    catch (Exception oEx)
                    {
                        // Log any exceptions
                        cApplicationData.LogExceptionInGoogleAnalytics(view.getContext(), kDEBUG_TAG, "oUnlockSeekbarListener", oEx);
                    }
                }
            });
		}

	}

	/**
	 * Constructor
	 *
	 * @param context
	 */
	public cHazardArrayAdapter(Activity context) {
		// The base adapter is created with no backing items, so the row count comes from getCount
		// below instead of an item list.
		super(context, R.layout.list_hazard);
	}

	/**
	 * get the item count
	 */
	@Override
	public int getCount() {

		// Fixed layout of 17 rows: row 0 is the oil spill switch, rows 1 to 15 are hazards 0 to
		// 14, and row 16 is the free text "other" entry.
		return 17;
	}

	/**
	 * get the item view type
	 */
	@Override
	public int getItemViewType(int position) {

		// Return the view type
		return position;
	}

	/**
	 * get the view type count
	 */
	@Override
	public int getViewTypeCount() {

		// Has to match getCount, because getItemViewType returns the position and must stay below
		// this count.
		return 17;
	}

    /**
     * Listener which saves the hazard level when the user stops moving a seekbar
     */
    private SeekBar.OnSeekBarChangeListener oSeekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        // Saves only when the drag ends, which avoids a background save on every progress step.
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            try {
                Log.d(kDEBUG_TAG, "onStopTrackingTouch - " + seekBar.getProgress());

                // Get the tag and make sure it's an integer
                int nHazCode = Integer.parseInt(seekBar.getTag().toString());

                // Get an instance to the app data
                cApplicationData oAppData = cApplicationData.SharedInstance();

                // Make sure this job is active
                if (oAppData.getCurrentJob().getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE) {

                    // Set the hazard level
                    oAppData.getCurrentJobDetails().SetHazardLevel(nHazCode, eHazardLevelEnumerator.getEnumById(seekBar.getProgress()));

                    // Save the job details
                    oAppData.SaveJobDetailsInBackground(seekBar.getContext());
                }
            }
            catch (Exception e)
            {
                // Log any exceptions
                cApplicationData.LogExceptionInGoogleAnalytics(getContext(), kDEBUG_TAG, "onStopTrackingTouch", e);
            }
        }
    };

    /**
     * Saves the "other" text on every keystroke, each one starting a background save.
     */
    private TextWatcher oEditTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            try {
                // Edits that arrive before any box has focus, such as setText during binding, are
                // ignored.
                if (moCurrentEditText == null) {
                    // Do nothing
                } else {

                    // Get an instance to the app data
                    cApplicationData oAppData = cApplicationData.SharedInstance();

                    // Make sure this job is active
                    if (oAppData.getCurrentJob().getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE) {

                        // Get the job details item
                        cJobDetailsItem oJobDetails = oAppData.getCurrentJobDetails();

                        // Set the other hazard level
                        oJobDetails.HazOther = moCurrentEditText.getText().toString();

                        // Save the job details
                        oAppData.SaveJobDetailsInBackground(moCurrentEditText.getContext());
                    }
                }
            } catch (Exception oEx) {
                // Log any exceptions
                cApplicationData.LogExceptionInGoogleAnalytics(getContext(), kDEBUG_TAG, "oEditTextWatcher.onTextChanged", oEx);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

	/**
	 * Return the view
	 */
	@Override
	public View getView(final int listID, View view, final ViewGroup viewGroup){

		try {
			// Get an instance to the application data
			cApplicationData oAppData = cApplicationData.sharedApplicationData(getContext());

			// If row view is null then we need to create it
			// otherwise if can be reused
			if (view == null) {

				// Inflate the view
				LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();

				// Inflating with a null parent means layout params from the row's root are not
				// applied.
				view = inflater.inflate(R.layout.list_hazard, null);

				// Create the holder
				ViewHolder holder = new ViewHolder(view);

				// Listeners are attached only when the view is first created; with one view type
				// per row, every reuse keeps the same row.
				holder.OtherText.addTextChangedListener(oEditTextWatcher);

				// Save the text box which is current in focus
				holder.OtherText.setOnFocusChangeListener(OtherTextFocusListener);

				// Attach the seekbar listener
				holder.HazardLevel.setOnSeekBarChangeListener(oSeekBarListener);

				// Filter all caps to other text
				holder.OtherText.setFilters(new InputFilter[] { new InputFilter.AllCaps() });

				// Wire up the oil spill switch listener
				holder.OilSpillSwitch.setOnCheckedChangeListener(SwitchChangeListener);

				// Wire up the text edit listener
				holder.OtherText.setOnEditorActionListener(OtherTextEditListener);

				// Save the holder
				view.setTag(holder);
			}

			// Any reused view here was created by this adapter, so its tag is always a ViewHolder.
			ViewHolder holder = (ViewHolder)view.getTag();

			// The first row is the oil spill switch, so hazard ids start one row later
			int nHazLevelID = listID - 1;

			// Save the hazard id on all the controls
			holder.HazardLevel.setTag(nHazLevelID);
			holder.OtherText.setTag(nHazLevelID);
			holder.SeekBarLayout.setTag(nHazLevelID);
			holder.OilSpillSwitch.setTag(nHazLevelID);

			// Hide or show item or section separator
			if (listID == (getCount() - 1)) {
				holder.SectionSeparator.setVisibility(View.VISIBLE);
				holder.ItemSeparator.setVisibility(View.GONE);
			} else {
				holder.SectionSeparator.setVisibility(View.GONE);
				holder.ItemSeparator.setVisibility(View.VISIBLE);
			}

			cJobDetailsItem oJobDetails = oAppData.getCurrentJobDetails();
			// With no job details the layouts keep their inflated or earlier visibility, so the
			// row can show stale content.
			if (oJobDetails != null) {

				if (listID == 0) {
					// This is the caution oil spill
					holder.OilSpillLayout.setVisibility(View.VISIBLE);
					holder.OtherLayout.setVisibility(View.GONE);
					holder.SeekLayout.setVisibility(View.GONE);
					holder.HeaderLayout.setVisibility(View.GONE);

					holder.OilSpillSwitch.setChecked(oJobDetails.OilSpill);

                }
				else if (listID == (getCount() - 1)) {
					// This is the other option so only show that
					holder.OtherLayout.setVisibility(View.VISIBLE);
					holder.SeekLayout.setVisibility(View.GONE);
					holder.OilSpillLayout.setVisibility(View.GONE);
					holder.HeaderLayout.setVisibility(View.GONE);

					// Calling setText fires the text watcher, which saves only if
					// moCurrentEditText already points at this box.
					holder.OtherText.setText(oJobDetails.HazOther);

				}
				else {
					// This is a normal hazard

					// Set the title
					holder.Title.setText(oJobDetails.GetHazardTitle(nHazLevelID, getContext()));
					holder.OtherLayout.setVisibility(View.GONE);
					holder.OilSpillLayout.setVisibility(View.GONE);
					holder.SeekLayout.setVisibility(View.VISIBLE);

					// Set the hazard level
					holder.HazardLevel.setProgress(oJobDetails.GetHazardLevel(nHazLevelID));

					// Make sure the header is visible
					holder.HeaderLayout.setVisibility(View.VISIBLE);

					// Set the enabled state
					holder.HazardLevel.setEnabled(oJobDetails.GetUnlockHazardLevel(nHazLevelID));
				}
			}

			// Make sure the data is enabled if job is active
			cJobItem oJobItem = oAppData.getCurrentJob();
			// The enabled state changes only when both the details and the job exist; otherwise
			// the controls keep their state from before.
			if ((oJobDetails != null) && (oJobItem != null)) {

				// Enabled if job is active
				if (oJobItem.getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE) {
					// Make sure the hazard level is only enabled if this item
					// is unlocked
					if (listID >= 1 && listID < (getCount() - 1)) {
						holder.HazardLevel.setEnabled(oJobDetails.GetUnlockHazardLevel(nHazLevelID));
					}
					holder.OtherText.setEnabled(true);
					holder.OilSpillSwitch.setEnabled(true);
				} else {
					// Disable all otherwise
					holder.HazardLevel.setEnabled(false);
					holder.OtherText.setEnabled(false);
					holder.OilSpillSwitch.setEnabled(false);
				}
			}

		}
		catch (Exception e)
		{
			// Log any errors
			cApplicationData.LogExceptionInGoogleAnalytics(getContext(), kDEBUG_TAG,"getView", e);
		}

		return view;
	}

	/**
	 * Listener for job detail text change to update model
	 */
	private TextView.OnEditorActionListener OtherTextEditListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView oView, int nActionId, KeyEvent oEvent) {
			try {

				// Enter arrives as a key event while Done and Next come as IME actions, and all
				// three commit the text.
				if ((oEvent != null && (oEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (nActionId == EditorInfo.IME_ACTION_DONE) || (nActionId == EditorInfo.IME_ACTION_NEXT)) {

					// Get an instance to the app data
					cApplicationData oAppData = cApplicationData.SharedInstance();

					// Make sure this job is active
					if (oAppData.getCurrentJob().getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE) {

						// Get the job details item
						cJobDetailsItem oJobDetails = oAppData.getCurrentJobDetails();

						// Set the other hazard level
						oJobDetails.HazOther = oView.getText().toString();

						// Save the job details
						oAppData.SaveJobDetailsInBackground(oView.getContext());
					}

					// If this is the done key then hide the keyboard
					if (nActionId == EditorInfo.IME_ACTION_DONE){
						// Hide the keyboard
                        hideKeyboard(oView);
                        // Returning true only for Done marks the action as handled; for Next,
                        // false lets the system go on and move focus.
                        return true;
                    }
				}

			} catch (Exception oEx) {
				// Log any exceptions
				cApplicationData.LogExceptionInGoogleAnalytics(getContext(), kDEBUG_TAG, "OtherTextEditListener.onEditorAction", oEx);
			}
			return false;
		}
	};

    /**
     * Listener which captures when a new edit text gets focus
     */
    View.OnFocusChangeListener OtherTextFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {
            // Save the text box which is current in focus
			if (b) {
				// Losing focus does not clear the reference, so the last focused box stays
				// current.
				moCurrentEditText = (EditText) view;
			}
        }
    };

    // Method to hide the keyboard
    private void hideKeyboard(TextView oView){
        // Hide the keyboard
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(oView.getWindowToken(), 0);
    }
}
