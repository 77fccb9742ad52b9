package uk.co.ixnenex.hydraquip.adapters;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.eJobStatusTypeEnumerator;

/**
 * Adapter for a fixed list of four PPE level rows, each with a title and a three-position seek bar
 * bound to the current job details.
 */
public class cPPEArrayAdapter extends ArrayAdapter<String> {

	private static final String kDEBUG_TAG = "cPersonArrAdptr";

	public cPPEArrayAdapter(Activity oContext) {
		super(oContext, R.layout.list_ppe);
	}

	public View getView(int intRowIndex, View convertView, ViewGroup parent) {

		cApplicationData oData = cApplicationData.SharedInstance();

		//	Are we reusing a view?
		if (convertView == null) {
			//	Inflate the layout.
			LayoutInflater oInflator = ((Activity) this.getContext()).getLayoutInflater();
			// The holder is built once per new view and keeps the row index it was created with;
			// the change listener saves against that index, not the row it is later rebound to.
			convertView = oInflator.inflate(R.layout.list_ppe, null);
			//	Cache the views to minimise searching.
			convertView.setTag(new ViewHolder(convertView, intRowIndex));
		}

		//	View must now be set.
		ViewHolder oHolder = (ViewHolder) convertView.getTag();

		//	Position is treated as a tag to interact with the seek bar.
		oHolder.PPELevel.setTag(intRowIndex);
		// The tag is read back as the row index by the layout's click listener to unlock that
		// level.
		oHolder.SeekBarLayout.setTag(intRowIndex);

		cJobDetailsItem oJobDetails = oData.getCurrentJobDetails();
		// With no job details the title and progress keep whatever the recycled view last showed.
		if (oJobDetails != null) {
			//	Set the title for the seek bar.
			oHolder.Title.setText(oJobDetails.GetPPELevelTitle(intRowIndex, this.getContext()));
			//	Set the current levels.
			oHolder.PPELevel.setProgress(oHolder.SetSeekBarForPPELevel(oJobDetails.GetPPELevel(intRowIndex)));
		}

		//	Separate the sections and rows to improve readability.
		if (intRowIndex == (this.getCount() - 1)) {
			// Only the last row (index 3) shows the section separator, every other row shows the
			// item separator.
			oHolder.SectionSeparator.setVisibility(View.VISIBLE);
			oHolder.ItemSeparator.setVisibility(View.GONE);
		} else {
			oHolder.SectionSeparator.setVisibility(View.GONE);
			oHolder.ItemSeparator.setVisibility(View.VISIBLE);
		}

		//	Determine if we are updating
		cJobItem oJob = oData.getCurrentJob();
		// The seek bar is disabled unless there are job details, a current job that is APP_ACTIVE,
		// and the level for this row is unlocked.
		if (oJobDetails != null && oJob != null && oJob.getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE) {
			//	Only editable while the job is active and the level is unlocked.
			oHolder.PPELevel.setEnabled(oJobDetails.GetUnlockPPELevel(intRowIndex));
		} else {
			oHolder.PPELevel.setEnabled(false);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return 4;	//	Fixed number of rows in the list
	}

	@Override
	public int getViewTypeCount() {
		// One view type per row means a view is only recycled for the same position, so the index
		// stored in the holder stays matched to its row.
		return this.getCount();
	}

	@Override
	public int getItemViewType(int position) {
		return position;
	}

	private static class ViewHolder
	{
		private TextView Title;
		private SeekBar PPELevel;
		/**
		 * Row index captured at construction; the save path writes to this index.
		 */
		private int mintPosition;
		public LinearLayout SeekBarLayout;
		public View ItemSeparator;
		public View SectionSeparator;

		public ViewHolder(View rowView, int intPosition) {
			this.mintPosition = intPosition;
			this.Title = (TextView) rowView.findViewById(R.id.list_ppe_title);
			this.PPELevel = (SeekBar) rowView.findViewById(R.id.list_ppe_seekbar);
			this.SeekBarLayout = (LinearLayout) rowView.findViewById(R.id.list_ppe_seekbarLayout);
			this.ItemSeparator = rowView.findViewById(R.id.list_ppe_itemseparator);
			this.SectionSeparator = rowView.findViewById(R.id.list_ppe_sectionseparator);

			//	Add a listener to the progress bar.
			this.PPELevel.setOnSeekBarChangeListener(this.skPPEChangeListener);

			//	Add a listener to unlock the seek bar when the button is clicked.
			this.SeekBarLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						//	Get the position from the seek bar tag;
						int intPosition = Integer.parseInt(v.getTag().toString());
						cApplicationData oData = cApplicationData.SharedInstance();
						// Throws if there is no current job or job details; the catch only logs
						// it.
						if (oData.getCurrentJob().getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE) {
							//	Update the data flag so we can change the value.
							cJobDetailsItem oJobDetails = oData.getCurrentJobDetails();
							oJobDetails.SetUnlockPPELevel(intPosition);
							//	Unlock the element on the screen.
							PPELevel.setEnabled(oJobDetails.GetUnlockPPELevel(intPosition));
						}
					} catch (Exception objEx) {
						cApplicationData.LogExceptionInGoogleAnalytics(v.getContext(), kDEBUG_TAG, "oUnlockSeekbarListener", objEx);
					}
				}
			});
		}

		private SeekBar.OnSeekBarChangeListener skPPEChangeListener = new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				//	We only want to save the updates on touch.
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				//	See onStopTrackingTouch
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				try {
					Log.d(kDEBUG_TAG, "onStopTrackingTouch - " + seekBar.getProgress());
					cApplicationData oData = cApplicationData.SharedInstance();
					// Edits are dropped when the job is no longer active, even if the bar is still
					// enabled.
					if (oData.getCurrentJob().getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE) {
						//	Update the data flag so we can change the value.
						cJobDetailsItem oJobDetails = oData.getCurrentJobDetails();
						// Progress is converted back to a PPE level before storing, e.g. progress
						// 0 stores level 1.
						oJobDetails.SetPPELevel(mintPosition, mGetValueForSeekProgress(seekBar.getProgress()));
						//	Save the data in the background.
						oData.SaveJobDetailsInBackground(seekBar.getContext());
					}
				} catch (Exception objEx) {
					cApplicationData.LogExceptionInGoogleAnalytics(seekBar.getContext(), kDEBUG_TAG, "onStopTrackingTouch", objEx);
				}
			}
		};

		//	Maps a PPE level to its seek bar position.
		public int SetSeekBarForPPELevel(int intPPEValue) {
			// Levels 0 and 1 swap positions, so level 1 sits at the left and level 0 in the
			// middle; any other level maps to position 2.
			switch(intPPEValue)	{
				case 0: return 1;
				case 1: return 0;
				default:	return 2;
			}
		}

		//	Maps a seek bar position back to its PPE level.
		private int mGetValueForSeekProgress(int intPosition) {
			// Inverse of SetSeekBarForPPELevel for positions 0 to 2: position 1 gives level 0,
			// position 0 gives level 1, anything else gives 2.
			switch(intPosition) {
				case 0: return 1;
				case 1: return 0;
				default: return 2;
			}
		}
	}
}
