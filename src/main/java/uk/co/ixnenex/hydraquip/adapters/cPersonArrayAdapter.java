/*
 * Shows a fixed seven-row form for the current job's details, taken from the shared
 * cApplicationData, and writes the user's edits back into that same details object. Rows 0 to 2
 * are switches, row 3 is a title with free text, row 4 is a title alone, row 5 is the precautions
 * text and row 6 is the submit button. The switch listener, text watcher and editor-action
 * listener each store a change and call SaveJobDetailsInBackground, but only while the current
 * job's status is APP_ACTIVE. The focus listener records the focused EditText in
 * moCurrentEditText, the text watcher reads it, and an IME DONE action clears it.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.eJobStatusTypeEnumerator;

public class cPersonArrayAdapter extends ArrayAdapter<String>
{
	private static final String kDEBUG_TAG = "cPersonArrAdptr";
	/**
	 * The EditText that last gained focus. It is null before any field is focused and again after
	 * a DONE action, and while it is null the text watcher stores nothing.
	 */
	private EditText moCurrentEditText;

	public cPersonArrayAdapter(Activity oContext)
	{
		// No items are passed to the ArrayAdapter, so the row count comes only from the getCount
		// override below.
		super(oContext, R.layout.list_person);
	}

	/**
	 * This must be at least one more than the largest value getItemViewType returns; 7 covers
	 * positions 0 to 6 from getCount.
	 */
	@Override
	public int getViewTypeCount()
	{
		//	The number of different row view types we get...
		return 7;
	}

	/**
	 * Because the type equals the position, the list only hands back a recycled view for the same
	 * row. Each case in getView can therefore set visibilities once without undoing what another
	 * row's case set.
	 */
	@Override
	public int getItemViewType(int position)
	{
		//	Return the row type for this row. This has to return 0 => 6
		//	Each row has its own type, so just use the position variable.
		return position;
	}

	@Override
	public View getView(int pos, View oConvertView, ViewGroup parent)
	{
		cApplicationData oApplicationData = cApplicationData.SharedInstance();

		// A row is inflated once per view type. The shared listeners and the filter are attached
		// here, so a recycled view keeps them.
		if (oConvertView == null)
		{
			//	Each and every view should be indentical so carry on using the LIST_PERSON as a template.
			Activity oActivity = ((Activity)getContext());
			LayoutInflater inflater = oActivity.getLayoutInflater();
			// With a null root the view is not attached here; the list attaches the returned view
			// itself.
			oConvertView = inflater.inflate(R.layout.list_person, null);

			ViewHolder oViewHolder = new ViewHolder();
			oViewHolder.Title = (TextView)oConvertView.findViewById(R.id.list_person_title);
			oViewHolder.OtherTitle = (TextView)oConvertView.findViewById(R.id.list_person_other_title);
			oViewHolder.OtherText = (EditText)oConvertView.findViewById(R.id.list_person_other_text);
			oViewHolder.Switch = (Switch)oConvertView.findViewById(R.id.list_person_switch);
			oViewHolder.Submit = (Button)oConvertView.findViewById(R.id.list_person_btnSubmit);
			oViewHolder.ItemSeparator = oConvertView.findViewById(R.id.list_person_itemseparator);
			oViewHolder.SectionSeparator = oConvertView.findViewById(R.id.list_person_sectionseparator);
			oViewHolder.SwitchLayout = (RelativeLayout)oConvertView.findViewById(R.id.list_person_switchlayout);
			oViewHolder.OtherLayout = (LinearLayout)oConvertView.findViewById(R.id.list_person_otherlayout);

			// These are single instances owned by the adapter, and the same objects serve every
			// row.
			oViewHolder.OtherText.addTextChangedListener(oEditTextWatcher);
			oViewHolder.OtherText.setOnEditorActionListener(OtherTextEditListener);
			oViewHolder.OtherText.setOnFocusChangeListener(OtherTextFocusListener);
			// AllCaps upper-cases text as it goes into the field, so PersonOther and Precautions
			// are saved upper-case when taken from these fields.
			oViewHolder.OtherText.setFilters(new InputFilter[] {new InputFilter.AllCaps()});
			oViewHolder.Switch.setOnCheckedChangeListener(SwitchChangeListener);

			oConvertView.setTag(oViewHolder);
		}

		//	Rather than calling findViewById for every view we want to use, we use tags.
		//	We call findViewById for each element within a view, then tag each of those views with the results of findViewById.
		ViewHolder oViewHolder = (ViewHolder)oConvertView.getTag();

		// If this is null, no case below runs and the row shows only its separator, with its
		// controls disabled.
		cJobDetailsItem oJobDetailsItem = oApplicationData.getCurrentJobDetails();

		//	first, turn off the submit button...
		oViewHolder.Submit.setVisibility(View.GONE);
		// Submit starts hidden and disabled on every row, and only case 6 makes it visible again.
		oViewHolder.Submit.setEnabled(false);

		//  We need to set the EditTexts Position as a tag.  In the case of the 'confirm switch'
		//  We set the tag of the actual switch
		oViewHolder.OtherText.setTag(pos);
		oViewHolder.Switch.setTag(pos);

		if (oJobDetailsItem != null)
		{
			switch (pos)
			{
				// Row 3 shows a caption above editable text that is bound to PersonOther.
				case 3:  //  Other
					oViewHolder.OtherLayout.setVisibility(View.VISIBLE);
					oViewHolder.OtherTitle.setVisibility(View.VISIBLE);
					oViewHolder.OtherTitle.setText(oJobDetailsItem.GetPersonTitle(pos, getContext()));
					oViewHolder.SwitchLayout.setVisibility(View.GONE);
					// setText fires oEditTextWatcher, which acts on moCurrentEditText rather than
					// on this view.
					oViewHolder.OtherText.setText(oJobDetailsItem.PersonOther);
					break;
				case 4:  //  Title only
					oViewHolder.OtherLayout.setVisibility(View.VISIBLE);
					oViewHolder.OtherTitle.setVisibility(View.VISIBLE);
					oViewHolder.OtherTitle.setText(oJobDetailsItem.GetPersonTitle(pos, getContext()));
					oViewHolder.OtherText.setVisibility(View.GONE);
					oViewHolder.SwitchLayout.setVisibility(View.GONE);
					break;
				// Row 5 reuses the other-text layout with its caption hidden, and binds the text
				// to Precautions.
				case 5: // Precautions ( Use Other Fields)
					oViewHolder.OtherLayout.setVisibility(View.VISIBLE);
					oViewHolder.OtherText.setVisibility(View.VISIBLE);
					oViewHolder.OtherTitle.setVisibility(View.GONE);
					oViewHolder.SwitchLayout.setVisibility(View.GONE);
					oViewHolder.OtherText.setText(oJobDetailsItem.Precautions);
					break;
				case 6:  //  Button only
					// A details item that was already submitted gets the resubmit label instead of
					// submit.
					if (oJobDetailsItem.RiskSubmitted)
						oViewHolder.Submit.setText(R.string.frmX_resubmit);
					else
						oViewHolder.Submit.setText(R.string.frmX_submit);
					oViewHolder.Submit.setVisibility(View.VISIBLE);
					oViewHolder.SwitchLayout.setVisibility(View.GONE);
					oViewHolder.OtherLayout.setVisibility(View.GONE);
					break;
				// Rows 0, 1 and 2 are switch rows. setChecked fires SwitchChangeListener, which
				// reads the position tag set above and saves the value again when the job is
				// active.
				default:
					oViewHolder.Title.setText(oJobDetailsItem.GetPersonTitle(pos, getContext()));
					oViewHolder.Switch.setChecked(oJobDetailsItem.GetPersonValue(pos));
					oViewHolder.Switch.setTag(pos);  //  need to reset this as this view is now showing a *different* switch...
					break;
			}
		}

		// With getCount fixed at 7, only row 6 gets the section separator; every other row gets
		// the item separator.
		if (pos == (getCount() - 1))
		{
			//  show the section separator
			oViewHolder.SectionSeparator.setVisibility(View.VISIBLE);
			oViewHolder.ItemSeparator.setVisibility(View.GONE);
		}
		else
		{
			//  hide the section separator
			oViewHolder.SectionSeparator.setVisibility(View.GONE);
			oViewHolder.ItemSeparator.setVisibility(View.VISIBLE);
		}

		//  Before we return this view lets make sure that we only show controls that
		//  have relevance based upon the job status...
		cJobItem oJobItem = oApplicationData.getCurrentJob();
		// Controls are enabled only when details exist and the job is APP_ACTIVE; for any other
		// status the form is read-only.
		if ((oJobDetailsItem != null) && (oJobItem.getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE))
		{
			oViewHolder.Submit.setEnabled(true);
			oViewHolder.Switch.setEnabled(true);
			oViewHolder.OtherText.setEnabled(true);
		}
		else
		{
			oViewHolder.Submit.setEnabled(false);
			oViewHolder.Switch.setEnabled(false);
			oViewHolder.OtherText.setEnabled(false);
		}

		return oConvertView;
	}

	/**
	 * Caches the row's child views on the row's tag, so findViewById runs only when a row is first
	 * inflated.
	 */
	static class ViewHolder
	{
		public TextView Title;
		public TextView OtherTitle;
		public EditText OtherText;
		public Switch Switch;
		public Button Submit;
		public View ItemSeparator;
		public View SectionSeparator;
		public RelativeLayout SwitchLayout; //  The layout containing the switch and Title...
		public LinearLayout OtherLayout;

	}

	/**
	 * The list always has 7 rows, whatever the underlying ArrayAdapter holds; getView depends on
	 * this for its 0 to 6 cases.
	 */
	@Override
	public int getCount()
	{
		return 7;
	}

	/**
	 * Maps the switch's position tag to a person value through SetPersonValue, then saves. When
	 * the job is not active, the toggle shows on screen but is not stored. Failures, such as a
	 * missing tag or no current job, are logged and not rethrown.
	 */
	CompoundButton.OnCheckedChangeListener SwitchChangeListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			try
			{
				int tag = Integer.parseInt(buttonView.getTag().toString());

				cApplicationData oApplicationData = cApplicationData.SharedInstance();
				if ((oApplicationData.getCurrentJob().getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE))
				{
					oApplicationData.getCurrentJobDetails().SetPersonValue(tag, isChecked);
					oApplicationData.SaveJobDetailsInBackground(buttonView.getContext());
				}
			}
			catch (Exception E)
			{
				cApplicationData.LogExceptionInGoogleAnalytics(getContext(), kDEBUG_TAG, "SwitchChangeListener.onCheckedChanged", E);
			}
		}
	};

	/**
	 * Stores the focused field's text on every change, so each keystroke starts a background save.
	 */
	TextWatcher oEditTextWatcher = new TextWatcher()
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			try
			{
				if (moCurrentEditText != null)
				{
					String Value = moCurrentEditText.getText().toString();
					int tag = Integer.parseInt(moCurrentEditText.getTag().toString());

					cApplicationData oApplicationData = cApplicationData.SharedInstance();
					if ((oApplicationData.getCurrentJob().getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE))
					{
						cJobDetailsItem oJobDetailsItem = oApplicationData.getCurrentJobDetails();
						// Tag 3 goes to PersonOther and tag 5 to Precautions. Any other tag leaves
						// the details unchanged but still saves.
						if (tag == 3)
							oJobDetailsItem.PersonOther = Value;
						else if (tag == 5)
							oJobDetailsItem.Precautions = Value;
						oApplicationData.SaveJobDetailsInBackground(moCurrentEditText.getContext());
					}
				}
			}
			catch (Exception E)
			{
				cApplicationData.LogExceptionInGoogleAnalytics(getContext(), kDEBUG_TAG, "oEditTextWatcher.onTextChanged", E);
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{
		}
	};

	/**
	 * The Enter key, NEXT or DONE stores the text just as the watcher does. Only DONE also clears
	 * the focus tracking, hides the keyboard and returns true. Otherwise it returns false, so the
	 * default action, such as moving to the next field, still runs.
	 */
	TextView.OnEditorActionListener OtherTextEditListener = new TextView.OnEditorActionListener()
	{
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
		{
			boolean blnHandled = false;
			try
			{
				if ((event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) || (actionId == EditorInfo.IME_ACTION_NEXT)
						|| (actionId == EditorInfo.IME_ACTION_DONE))
				{
					EditText oEditText = (EditText) v;

					String Value = oEditText.getText().toString();
					int tag = Integer.parseInt(oEditText.getTag().toString());

					cApplicationData oApplicationData = cApplicationData.SharedInstance();
					if ((oApplicationData.getCurrentJob().getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE))
					{
						cJobDetailsItem oJobDetailsItem = oApplicationData.getCurrentJobDetails();
						if (tag == 3)
							oJobDetailsItem.PersonOther = Value;
						else if (tag == 5)
							oJobDetailsItem.Precautions = Value;

						oApplicationData.SaveJobDetailsInBackground(v.getContext());
					}

					if (actionId == EditorInfo.IME_ACTION_DONE)
					{
						moCurrentEditText = null;
						hideKeyboard(v);
						blnHandled = true;
					}
				}
			}
			catch (Exception E)
			{
				cApplicationData.LogExceptionInGoogleAnalytics(getContext(), kDEBUG_TAG, "OtherTextEditListener.onEditorAction", E);
			}
			return blnHandled;
		}
	};

	/**
	 * Only gaining focus updates moCurrentEditText. Losing focus leaves it pointing at the old
	 * field until another field gains focus or DONE is pressed.
	 */
	View.OnFocusChangeListener OtherTextFocusListener = new View.OnFocusChangeListener()
	{
		@Override
		public void onFocusChange(View v, boolean hasFocus)
		{
			if (hasFocus)
				moCurrentEditText = (EditText) v;
		}
	};

	/**
	 * Hides the soft keyboard for the window that holds the given view, using that view's window
	 * token.
	 */
	private void hideKeyboard(TextView oView)
	{
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(oView.getWindowToken(), 0);
	}
}
