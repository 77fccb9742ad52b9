/*
 * Drives the close-job screen: text fields, checklist switches, labour and night-labour counters,
 * a callout spinner, a job timer and a signature preview, all bound to the job details record that
 * cApplicationData holds as current. onCreateView binds the widgets and listeners, then mSetupUI
 * reads the current job and its details to fill the widgets and to enable or hide them by job
 * status and job type. Each edit is written straight into that shared cJobDetailsItem and saved
 * off the UI thread, either through cApplicationData.SaveJobDetailsInBackground or through the
 * fragment's own threads, which read the mint* fields. The host calls NotifyDataSetChanged to
 * redraw from the stored record. The arrow and checklist handlers are public methods that this
 * class never registers as listeners.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.text.DateFormat;
import java.util.Calendar;

import uk.co.ixnenex.hydraquip.FrmJobDetailsActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.customview.cStopWatchView;
import uk.co.ixnenex.hydraquip.database.cFailureReason;
import uk.co.ixnenex.hydraquip.database.cWorkDescription;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobImageItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eImageType;
import uk.co.ixnenex.hydraquip.processclasses.eJobStatusTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eJobTypeEnumerator;
import uk.co.ixnenex.hydraquip.webservice.aWebserviceMethod;
import uk.co.ixnenex.sdk.image.cImage;

public class FrmCloseJobFragment extends Fragment 
{
	/**
	 * Monitor held by the callout-save thread in mUpdateCalloutValues while it changes the
	 * callout, after-hours and depot fields of the job details and writes them to the database.
	 */
	private final Object LOCK = new Object();
	private static final String TAG = "FrmCloseJobFragment";
	/**
	 * Keys for mSaveJobDurationInBackground: each one chooses which mint* field is copied into the
	 * job details, and which Updated flag is set, before the save.
	 */
	private static final int kSAVE_DURATION_LABOUR = 10;
	private static final int kSAVE_DURATION_NIGHTCALLOUT = 20;
	private static final int kSAVE_DURATION_NIGHTLABOUR = 30;
	private static final int kSAVE_DURATION_DEPOTCALL = 40;
	private static final int kSAVE_DURATION_CALLOUT = 50;
	
	private AutoCompleteTextView txtDescOfWork;        
	/**
	 * Set by NotifyDataSetChanged(true) and read once in LoadSignatureImageTask.onPostExecute,
	 * which clears it and scrolls to the bottom after the signature image has loaded.
	 */
	private boolean mblnScrollToBottom;
	
	private EditText txtFailedPartLocation;
    private TextView lblLabour,lblNightLabour;
    private RelativeLayout lytSignature;
    private Button btnPauseJob;
    private Button btnSubmitSignature;
    private ImageView imgSignature;    
    private Spinner spCallout;
    private ScrollView scrScrollView;    
    /**
     * Working copies of the callout and labour values shown on screen. They are set on the UI
     * thread by mSetupUI, the arrow handlers and the spinner listener, and read by the background
     * save threads. They start null until the active-job branch of mSetupUI fills them.
     */
    private Integer mintCallout,mintNightCallout,mintDepotCall;
    private Integer mintLabour,mintNightLabour;
    private LinearLayout lytOperationalProcedure;
    private AutoCompleteTextView txtFailureReason;
    private LinearLayout lytFailureReason;
    private LinearLayout lytFailedPartLocation;
	private LinearLayout lytCalloutLabour;
	private EditText txtCustomerReference;
	private cStopWatchView lblJobDuration;	
	private ImageButton btnLabour_LeftArrow,btnLabour_RightArrow;
	private ImageButton btnNightLabour_LeftArrow,btnNightLabour_RightArrow;
	
    private Switch chkOilLevel;
    private Switch chkCoverClamp;
    private Switch chkCoverClamp_Missing;
    private Switch chkRatainHose;
    private Switch chkSiteDamage;
    private Switch chkWearTear;
    private Switch chkNotApplicable;
    private Switch chkMachineTested;
    private Switch chkHoseTagUsed;
    private Switch chkFirstTimeFix;
	private Switch chkTemporaryRepair;
	 
	private RelativeLayout lytPauseReturnDate;
	private AppCompatTextView lblPauseReturnDate;
	
	/**
	 * The spinner index is mapped to callout, after-hours and depot values and saved. setSelection
	 * calls in mSetupUI and mUpdateCalloutSpinner also reach this listener, so redrawing the
	 * screen can write those values back to the database.
	 */
	private AdapterView.OnItemSelectedListener CalloutSelectedListerner = new AdapterView.OnItemSelectedListener() 
	{
	    @Override
	    public void onItemSelected(AdapterView<?> arg0, View arg1, int intSelectedIndex, long nothing) 
	    {
	    	try
	    	{
	    		mUpdateCalloutValues(intSelectedIndex);
	    	} catch (Exception ex) { cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG , "CalloutSelectedListerner()", ex);	}
	    }

	    @Override
	    public void onNothingSelected(AdapterView<?> arg0) 
	    { 
	    	return;
	    }
	};	
		
    /**
     * Saves the failure reason on every keystroke, so the record follows the field without needing
     * the editor action. Text over 90 characters is not stored; the user gets a toast and the
     * record keeps its last accepted value.
     */
    TextWatcher FailureReasonTextWatcher = new TextWatcher() 
    {
        @Override
        public void afterTextChanged(Editable s) 
        {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) 
        {}              
            
        
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			try
			{
				String strFailureReason = txtFailureReason.getText().toString();
				if (strFailureReason != null)
					{
					if (strFailureReason.length() <= 90)
					{
						cApplicationData ca = cApplicationData.sharedApplicationData(getActivity());
						cJobDetailsItem oJobDetails = ca.getCurrentJobDetails();
						if (oJobDetails != null)
						{
							oJobDetails.FailureReason = strFailureReason;
							// The activity is checked again because the watcher also fires on
							// setText calls, which can run while the fragment is not attached.
							if (FrmCloseJobFragment.this.getActivity()!=null) ca.SaveJobDetailsInBackground(FrmCloseJobFragment.this.getActivity());
						}
					} else cApplicationData.ShowToast(getActivity(), R.string.frmclosejob_job_max_length_90);
				}
			} catch (Exception ex) { cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG , "txtFailureReasonEditor.onTextChanged", ex);	}			
		}           
    };
    
    /**
     * Handles the keyboard action on the failure reason field: stores and saves the text, then
     * hides the keyboard. Returning true consumes the action.
     */
    TextView.OnEditorActionListener txtFailureReasonEditor = new TextView.OnEditorActionListener()  
    {
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
        {
        	try
        	{
	            String strFailureReason = v.getText().toString();
	            // Empty text is not stored here. Because the method returns false, the default
	            // editor action still runs, and the text watcher has already saved the empty
	            // value.
	            if (!TextUtils.isEmpty(strFailureReason))
	            {
					if (strFailureReason.length() <= 90)
					{	

						cApplicationData ca = cApplicationData.sharedApplicationData(getActivity());
						cJobDetailsItem oJobDetails = ca.getCurrentJobDetails();
						oJobDetails.FailureReason = strFailureReason;
						
						ca.SaveJobDetailsInBackground(getActivity());
						
						hideKeyboard(v);
						
						return true;
	
	            } else cApplicationData.ShowToast(getActivity(), R.string.frmclosejob_job_max_length_90);
            }
        	} catch (Exception ex) { cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG , "txtFailureReasonEditor.onEditorAction()", ex);	}
            return false;

        }
    };
    
    /**
     * Opens the failure reason suggestions on any touch, even before anything is typed. Returning
     * false leaves the normal touch handling, such as focus and cursor placement, to the field.
     */
    private View.OnTouchListener txtFailureReasonTouch = new View.OnTouchListener() 
    {
    	@Override
        public boolean onTouch(View v, MotionEvent event) 
        {
    		txtFailureReason.showDropDown();
    		v.performClick();
    		return false;
    		
        }
	};
	
	/**
	 * Same pattern as FailureReasonTextWatcher, for the work description, with a 300-character
	 * limit. It writes Description1 of the current job details.
	 */
	TextWatcher DescOfWorkTextWatcher = new TextWatcher() 
    {
        @Override
        public void afterTextChanged(Editable s) 
        {}

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) 
        {}              
            
        
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			try
			{
				String strDescOfWork = txtDescOfWork.getText().toString();
				if (strDescOfWork != null)
				{
					if (strDescOfWork.length() <= 300)
					{
						cApplicationData ca = cApplicationData.sharedApplicationData(getActivity());
						cJobDetailsItem oJobDetails = ca.getCurrentJobDetails();
						if (oJobDetails != null)
						{
							oJobDetails.Description1 = strDescOfWork;
							if (FrmCloseJobFragment.this.getActivity()!=null) ca.SaveJobDetailsInBackground(FrmCloseJobFragment.this.getActivity());
						}	        				
	            
	        		} else cApplicationData.ShowToast(getActivity(), R.string.frmclosejob_job_description_length);
				}
			} catch (Exception ex) { cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG , "txtDescOfWorkEditor.onTextChanged", ex);	}
		}
		
    };

    /**
     * Editor action for the work description. It mirrors txtFailureReasonEditor with the
     * 300-character limit and returns false for empty or over-long text.
     */
    TextView.OnEditorActionListener txtDescOfWorkEditor = new TextView.OnEditorActionListener() 
	{
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
        {
        	try
        	{
	            String strDescOfWork = v.getText().toString();
	            if (!TextUtils.isEmpty(strDescOfWork))
	            {
					if (strDescOfWork.length() <= 300)
					{											
						cApplicationData ca = cApplicationData.sharedApplicationData(getActivity());
						cJobDetailsItem oJobDetails = ca.getCurrentJobDetails();
						oJobDetails.Description1 = strDescOfWork;
					
						ca.SaveJobDetailsInBackground(getActivity());
						
						hideKeyboard(v);
					
						return true;
	            } else cApplicationData.ShowToast(getActivity(), R.string.frmclosejob_job_description_length);
        	}
        	} catch (Exception ex) { cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG , "txtDescOfWorkEditor.onEditorAction()", ex);	}
            return false;

        }
	};

    /**
     * Shows the work description suggestions on every touch and leaves the event unconsumed.
     */
    private View.OnTouchListener txtDescOfWorkTouch = new View.OnTouchListener() 
    {
    	@Override
        public boolean onTouch(View v, MotionEvent event) 
        {
    		txtDescOfWork.showDropDown();
    		v.performClick();
    		return false;
    		
        }
	};	
	
	/**
	 * Saves the failed part location as it is typed, up to 45 characters. If no current job
	 * details exist, it asks FrmJobDetailsActivity to reload them, so the next keystroke can store
	 * the value.
	 */
	TextWatcher FailedPartLocationTextWatcher = new TextWatcher() 
	{
		@Override
	    public void afterTextChanged(Editable s) 
	    {}
	
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	    {}              
	        
	    
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			try
			{
				String strFailedPartLocation = txtFailedPartLocation.getText().toString();
				if (strFailedPartLocation != null)
					{
					// The LengthFilter(45) set in onCreateView already caps typed input at 45
					// characters, so this check backs up that limit.
					if (strFailedPartLocation.length() <= 45)
					{
						cApplicationData ca = cApplicationData.sharedApplicationData(getActivity());
						cJobDetailsItem oJobDetails = ca.getCurrentJobDetails();
						if (oJobDetails!=null) {
							oJobDetails.FailedPartLocation = strFailedPartLocation;
							ca.SaveJobDetailsInBackground(FrmCloseJobFragment.this.getActivity());
						} else if ( getActivity() != null && getActivity() instanceof FrmJobDetailsActivity ) ((FrmJobDetailsActivity)getActivity()).LoadCurrentJobDetailsInBackground();
					} else cApplicationData.ShowToast(getActivity(), R.string.frmclosejob_job_max_length_45);
				}
			} catch (Exception ex) { cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG , "FailedPartLocationTextWatcher.onTextChanged", ex);	}			
		}           
	};

    /**
     * Editor action for the failed part location: it stores and saves non-empty text of 45
     * characters or fewer, hides the keyboard and consumes the action.
     */
    TextView.OnEditorActionListener FailedPartLocationTextEditor = new TextView.OnEditorActionListener() 
	{
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
        {
        	try
        	{
	            String strFailedPartLocation = v.getText().toString();
	            if (!TextUtils.isEmpty(strFailedPartLocation))
	            {
					if (strFailedPartLocation.length() <= 45)
					{	
						   					
						cApplicationData ca = cApplicationData.sharedApplicationData(getActivity());
						cJobDetailsItem oJobDetails = ca.getCurrentJobDetails();
						oJobDetails.FailedPartLocation = strFailedPartLocation;
						
						ca.SaveJobDetailsInBackground(getActivity());
						
						hideKeyboard(v);
						
						return true;
	
				} else cApplicationData.ShowToast(getActivity(), R.string.frmclosejob_job_max_length_45);
			
				}
        	} catch (Exception ex) { cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG , "FailedPartLocationTextEditor.onEditorAction()", ex);	}
            return false;

        }
    };  
	
	/**
	 * Saves the customer reference as it is typed, with the same 45-character rule and the same
	 * reload fallback as FailedPartLocationTextWatcher.
	 */
	TextWatcher CustRefTextWatcher = new TextWatcher() 
	{
		@Override
	    public void afterTextChanged(Editable s) 
	    {}
	
	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count, int after) 
	    {}              
	        
	    
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) 
		{
			try
			{
				String strCustRef = txtCustomerReference.getText().toString();
				if (strCustRef != null)
					{
					if (strCustRef.length() <= 45)
					{
						cApplicationData ca = cApplicationData.sharedApplicationData(getActivity());
						cJobDetailsItem oJobDetails = ca.getCurrentJobDetails();
						if (oJobDetails != null)
						{
							oJobDetails.CustRef = strCustRef;
							ca.SaveJobDetailsInBackground(FrmCloseJobFragment.this.getActivity());
						} else if ( getActivity() != null && getActivity() instanceof FrmJobDetailsActivity ) ((FrmJobDetailsActivity)getActivity()).LoadCurrentJobDetailsInBackground();
					} else cApplicationData.ShowToast(getActivity(), R.string.frmclosejob_job_max_length_45);
				}
			} catch (Exception ex) { cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG , "CustRefTextWatcher.onTextChanged", ex);	}
		}           
	};

    /**
     * Editor action for the customer reference; it mirrors FailedPartLocationTextEditor for the
     * CustRef field.
     */
    TextView.OnEditorActionListener CustRefTextEditor = new TextView.OnEditorActionListener() 
	{
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
        {
        	try
        	{
	            String strCustRef = v.getText().toString();
	            if (!TextUtils.isEmpty(strCustRef))
	            {
					if (strCustRef.length() <= 45)
					{															
					
						cApplicationData ca = cApplicationData.sharedApplicationData(getActivity());
						cJobDetailsItem oJobDetails = ca.getCurrentJobDetails();
						oJobDetails.CustRef = strCustRef;
						
						ca.SaveJobDetailsInBackground(getActivity());
						
						hideKeyboard(v);
						
						return true;
					} else cApplicationData.ShowToast(getActivity(), R.string.frmclosejob_job_max_length_45);
					}
					
        	} catch (Exception ex) { cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG , "CustRefTextEditor.onEditorAction()", ex);	}
            return false;

        }
	};

	/**
	 * Inflates the layout and binds every widget before any setup runs, because the adapters and
	 * mSetupUI use these fields. If anything throws, the error is logged and an empty View is
	 * returned, so the screen shows nothing rather than failing.
	 */
	@Override	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) 
	{
		try
		{
			View view = inflater.inflate(R.layout.fragment_closejob, container, false);
		
		
			txtDescOfWork = (AutoCompleteTextView) view.findViewById(R.id.fragment_closejob_descriptionofwork);
			txtFailureReason = (AutoCompleteTextView) view.findViewById(R.id.fragment_closejob_failurereason);
			txtFailedPartLocation = (EditText) view.findViewById(R.id.fragment_closejob_failedpartlocation);
			txtCustomerReference = (EditText) view.findViewById(R.id.fragment_closejob_custref);
			lblJobDuration = (cStopWatchView)view.findViewById(R.id.fragment_closejob_jobduration);
			spCallout = (Spinner) view.findViewById(R.id.fragment_closejob_spcallout);
			lblLabour = (TextView) view.findViewById(R.id.fragment_closejob_labour);
			lblNightLabour = (TextView) view.findViewById(R.id.fragment_closejob_nightlabour);
			btnPauseJob = (Button) view.findViewById(R.id.fragment_closejob_btnPauseJob);
			btnSubmitSignature = (Button) view.findViewById(R.id.fragment_closejob_btnSubmitSignature);
			imgSignature = (ImageView) view.findViewById(R.id.fragment_closejob_imgsignature);
			lytSignature = (RelativeLayout) view.findViewById(R.id.fragment_closejob_lytsignature);
			scrScrollView = ((ScrollView) view.findViewById(R.id.fragment_closejob_scroller));
			btnLabour_LeftArrow=(ImageButton) view.findViewById(R.id.fragment_closejob_labout_btnleftarrow);
			btnLabour_RightArrow=(ImageButton) view.findViewById(R.id.fragment_closejob_labout_btnrightarrow);	
			btnNightLabour_LeftArrow=(ImageButton) view.findViewById(R.id.fragment_closejob_nightlabour_btnleftarrow);
			btnNightLabour_RightArrow=(ImageButton) view.findViewById(R.id.fragment_closejob_nightlabour_btnrightarrow);
			
	        chkOilLevel = (Switch)view.findViewById(R.id.list_joboverview_chkoillevel);
	        chkCoverClamp = (Switch)view.findViewById(R.id.list_joboverview_chkcoverclamp);
	        chkCoverClamp_Missing = (Switch)view.findViewById(R.id.list_joboverview_chkcoverclamp_missing);
	        chkRatainHose = (Switch)view.findViewById(R.id.list_joboverview_chkretainoldhose);
	        chkSiteDamage = (Switch)view.findViewById(R.id.list_joboverview_chksitedamage);
	        chkWearTear = (Switch)view.findViewById(R.id.list_joboverview_chkweartear);
	        chkNotApplicable = (Switch)view.findViewById(R.id.list_joboverview_chknotapplicable);
	        chkMachineTested = (Switch)view.findViewById(R.id.list_joboverview_chkmachinetested);
	        chkHoseTagUsed = (Switch)view.findViewById(R.id.list_joboverview_chkhosetagused);
	        chkFirstTimeFix = (Switch)view.findViewById(R.id.list_joboverview_chkfirsttimefix);
			chkTemporaryRepair = (Switch)view.findViewById(R.id.list_joboverview_chktemporaryrepair);
			lytOperationalProcedure=(LinearLayout) view.findViewById(R.id.list_joboverview_lytOperaProcedure);
			lytFailureReason = (LinearLayout)view.findViewById(R.id.fragment_closejob_lytfailurereason);
			lytFailedPartLocation = (LinearLayout)view.findViewById(R.id.fragment_closejob_lytfailedpartloc);
			lytCalloutLabour = (LinearLayout)view.findViewById(R.id.fragment_closejob_lytcalloutlabour);
			
			lytPauseReturnDate = (RelativeLayout)view.findViewById(R.id.fragment_closejob_lytreturndate);
			lblPauseReturnDate = (AppCompatTextView)view.findViewById(R.id.fragment_closejob_lblreturndate);
 
			// Touch, text and editor listeners go on before mSetupUI, so the setText calls there
			// already reach the watchers and save.
			txtDescOfWork.setOnTouchListener(txtDescOfWorkTouch);
			txtDescOfWork.addTextChangedListener(DescOfWorkTextWatcher);
			txtDescOfWork.setOnEditorActionListener(txtDescOfWorkEditor);
			txtFailureReason.setOnTouchListener(this.txtFailureReasonTouch);
			txtFailureReason.addTextChangedListener(FailureReasonTextWatcher);
			txtFailureReason.setOnEditorActionListener(txtFailureReasonEditor);
			txtFailedPartLocation.addTextChangedListener(FailedPartLocationTextWatcher);
			txtFailedPartLocation.setOnEditorActionListener(FailedPartLocationTextEditor);
			// Input on the failed part location is upper-cased and cut at 45 characters, before
			// the text watcher sees it.
			txtFailedPartLocation.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(45)});
			txtCustomerReference.addTextChangedListener(CustRefTextWatcher);
			txtCustomerReference.setOnEditorActionListener(CustRefTextEditor);
			txtCustomerReference.setFilters(new InputFilter[] {new InputFilter.AllCaps(), new InputFilter.LengthFilter(45)});
			
			mSetupDescOfWorkAdapter();
			
			mSetupFailureReasonsAdapter();
			
			// The spinner entries come from R.array.frmclosejob_callout. mUpdateCalloutValues
			// treats positions 0 to 3 as no callout, callout, after-hours callout and quotation
			// callout.
			ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getActivity(), R.array.frmclosejob_callout, android.R.layout.simple_spinner_dropdown_item  );        
	        spCallout.setAdapter(adapter);            
	        spCallout.setOnItemSelectedListener(CalloutSelectedListerner);
			
			// Runs last, because it needs every view, adapter and spinner in place to fill them
			// from the current job.
			mSetupUI();
			
			return view;
		} catch (Exception ex)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG, "onCreateView()",ex);
			// Returning a bare View keeps onCreateView from passing the exception on to the
			// fragment manager.
			return new View(getActivity());
		}

	}	
	


	/**
	 * Builds the autocomplete source for the work description: a cursor adapter over the
	 * cWorkDescription content provider, filtered by the typed prefix.
	 */
	private void mSetupDescOfWorkAdapter() 
	{
		final String[] from = new String[] {"WD_Name"};
		final int[] to = new int[] {android.R.id.text1};
		
		// setup the adapter
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), 
				android.R.layout.simple_dropdown_item_1line, null, 
				from, to, 0);
		
		// Sets the text put into the field when a suggestion is picked: the WD_Name value of the
		// selected row.
		adapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() 
		{
			@Override
			public CharSequence convertToString(Cursor cursor) 
			{
				final int columnIndex = cursor.getColumnIndexOrThrow("WD_Name");
				final String str = cursor.getString(columnIndex);
				return str;
			}
		});
		
		//set up filter providers
		adapter.setFilterQueryProvider(new FilterQueryProvider() 
		{
			@Override
			public Cursor runQuery(CharSequence constraint) 
			{
				// _id is included because CursorAdapter requires a column with that name. WD_Name
				// feeds both the dropdown row and the converter.
				String[] projection = {"_id","WD_Name"};
				String selection = null;
				String[] selectionArgs = new String[0];
				String order = "WD_Name";

				// A null constraint queries every row in name order. Typed text becomes a prefix
				// match: "Hos" gives selection "WD_Name LIKE ?" with argument "Hos%".
				if (constraint !=null) 
				{
					String str = constraint.toString() + "%";
					selectionArgs = new String[] {str};
					selection =  "WD_Name LIKE ?";
				}
				
				Cursor cur = getActivity().getContentResolver().query(cWorkDescription.kCONTENT_URI, 
						projection, selection, constraint==null ? null : selectionArgs, order);
				
				return cur;
				
			}
		});
		
		
		//Configure the autocompletetextview
		txtDescOfWork.setThreshold(0);
		txtDescOfWork.setAdapter(adapter);
		
		
		
	};

	/**
	 * Same adapter set-up as mSetupDescOfWorkAdapter, for failure reasons from the cFailureReason
	 * provider, keyed on FR_Name.
	 */
	private void mSetupFailureReasonsAdapter() 
	{
		final String[] from = new String[] {"FR_Name"};
		final int[] to = new int[] {android.R.id.text1};
		
		// setup the adapter
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), 
				android.R.layout.simple_dropdown_item_1line, null, 
				from, to, 0);
		
		adapter.setCursorToStringConverter(new SimpleCursorAdapter.CursorToStringConverter() 
		{
			@Override
			public CharSequence convertToString(Cursor cursor) 
			{
				final int columnIndex = cursor.getColumnIndexOrThrow("FR_Name");
				final String str = cursor.getString(columnIndex);
				return str;
			}
		});
		
		//set up filter providers
		adapter.setFilterQueryProvider(new FilterQueryProvider() 
		{
			@Override
			public Cursor runQuery(CharSequence constraint) 
			{
				String[] projection = {"_id","FR_Name"};
				String selection = null;
				String[] selectionArgs = new String[0];
				String order = "FR_Name";

				// A null constraint lists all failure reasons. Otherwise "FR_Name LIKE ?" with the
				// typed text plus "%" limits the list to names starting with that text.
				if (constraint !=null) 
				{
					String str = constraint.toString() + "%";
					selectionArgs = new String[] {str};
					selection =  "FR_Name LIKE ?";
				}
				
				Cursor cur = getActivity().getContentResolver().query(cFailureReason.kCONTENT_URI, 
						projection, selection, constraint==null ? null : selectionArgs, order);
				
				return cur;
				
			}
		});
		
		
		//Configure the autocompletetextview
		txtFailureReason.setThreshold(0);
		txtFailureReason.setAdapter(adapter);
		
		
		
	};
	
	/**
	 * Redraws the whole screen from the current job and details in cApplicationData. Unsaved
	 * on-screen values are replaced by whatever the record holds.
	 */
	public void NotifyDataSetChanged()
	{
		mSetupUI();
	}
	
	/**
	 * The flag must be set before the redraw, because the scroll happens at the end of the
	 * signature load that mSetupUI starts.
	 */
	public void NotifyDataSetChanged(boolean blnScrollToBottom)
	{
		mblnScrollToBottom = blnScrollToBottom;
		
		NotifyDataSetChanged();
	}
	
	/**
	 * Posting to the ScrollView's queue delays the scroll until pending layout is done, so
	 * fullScroll uses the final content height. Passing false scrolls to the bottom. Focus is
	 * cleared from both autocomplete fields so they do not pull the view back or open their
	 * dropdowns.
	 */
	public void ScrollToTop(final boolean blnTop)
	{
		scrScrollView.post(new Runnable() 
		{
	         public void run() 
	         {
	        	if (blnTop) scrScrollView.fullScroll(ScrollView.FOCUS_UP); else scrScrollView.fullScroll(ScrollView.FOCUS_DOWN);
	        	txtDescOfWork.clearFocus();
	        	txtFailureReason.clearFocus();
	         }
		});
	}
    
	 
	/**
	 * Steps labour down by one round-up unit and saves it. The current label text is parsed back
	 * into units by mAmendLabour, so the label is the working source of truth.
	 */
	public void btnLabor_LeftArrow_click()
	{
		try
		{
		    cApplicationData ca = cApplicationData.sharedApplicationData(getContext());
		    cJobDetailsItem oJobDetails = ca.getCurrentJobDetails();
		    if (lblLabour != null)
		    {
		    	String strLabour = lblLabour.getText().toString();
		    	// On a quote job with no saved labour, an empty label is treated as "0" so the
		    	// arrows still work. For other job types an empty label makes both labour arrows
		    	// do nothing.
		    	if ( !oJobDetails.LabourUpdated && TextUtils.isEmpty(strLabour)) 
		    	{
		    		if (oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || 
		    		oJobDetails.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE )
		    		strLabour = "0";
		    	}
		    	if (!TextUtils.isEmpty(strLabour))
		    	{
		    		mintLabour = mAmendLabour(false,strLabour);
		    		mSaveJobDurationInBackground(kSAVE_DURATION_LABOUR);
		    		
		            // A zero result shows a plain "0" instead of the formatted labour text. The
		            // right arrow has no such case.
		            if (mintLabour == 0)
		            	lblLabour.setText("0");
		            else lblLabour.setText(cApplicationData.GetLabourForDisplay(oJobDetails,mintLabour));
		    	}
		    }
			
		} catch (Exception ex) { cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG , "btnLabor_LeftArrow_click()", ex);	}
		
	}
	
	 /**
	  * Steps labour up by one round-up unit. It otherwise matches btnLabor_LeftArrow_click.
	  */
	 public void btnLabor_RightArrow_click()
	{
		try
		{
			cApplicationData ca = cApplicationData.sharedApplicationData(getContext());
			cJobDetailsItem oJobDetails = ca.getCurrentJobDetails();
			if (lblLabour != null)
			{
		    	String strLabour = lblLabour.getText().toString();
		    	if (!oJobDetails.LabourUpdated && TextUtils.isEmpty(strLabour)) 
		    	{
		    		if (oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || 
		    		oJobDetails.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE )
		    			strLabour = "0";
		    	}
		    	if (!TextUtils.isEmpty(strLabour))
		    	{
		    		mintLabour = mAmendLabour(true, strLabour);
		    		mSaveJobDurationInBackground(kSAVE_DURATION_LABOUR);
		    		lblLabour.setText(cApplicationData.GetLabourForDisplay(oJobDetails,mintLabour));
		    	}
			}
			
		} catch (Exception ex) { cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG , "btnLabor_RightArrow_click()", ex);	}
		
	}
	

	 
	/**
	 * Lowers night labour by one and saves it. The label holds a plain integer, so it is parsed
	 * directly.
	 */
	public void btnNightLabour_LeftArrow_click()
	{
		try
		{
			if (lblNightLabour != null)
			{
				String strNightLabour = lblNightLabour.getText().toString();
				cApplicationData ca = cApplicationData.sharedApplicationData(getContext());
				cJobDetailsItem oJobDetails = ca.getCurrentJobDetails();
		    	if (!oJobDetails.NightLabourUpdated && TextUtils.isEmpty(strNightLabour)) 
		    	{
		    		if (oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || 
		    			oJobDetails.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE )
		    		strNightLabour = "0";
		    	}
		    	if (!TextUtils.isEmpty(strNightLabour))
		    	{
		    		// Only a value above zero is lowered, so this arrow cannot take night labour
		    		// below 0; at 0 nothing is saved.
		    		if (Integer.parseInt(strNightLabour)>0)
		    		{
			    		mintNightLabour = Integer.parseInt(strNightLabour)-1;
			    		
			    		// After the decrement, a value over 100 is replaced with 20 when the app
			    		// version name contains "DEV"; on other versions the decremented value
			    		// stands.
			    		if (mintNightLabour>100){
			    			String VersionWarning = aWebserviceMethod.getMobileAppVersionName(getContext());
			    			if (VersionWarning.toUpperCase().contains("DEV")) mintNightLabour=20;
			    		}
			   
			    		mSaveJobDurationInBackground(kSAVE_DURATION_NIGHTLABOUR);
			    		lblNightLabour.setText(""+mintNightLabour);
		    		} 
		    	}
			}
			
		} catch (Exception ex) { cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG , "btnNightLabour_LeftArrow_click()", ex);	}
		
	}
	
	/**
	 * Raises night labour by one with no upper bound, then saves it and shows the new value.
	 */
	public void btnNightLabour_RightArrow_click()
	{
		try
		{
			if (lblNightLabour != null)
			{
				String strNightLabour = lblNightLabour.getText().toString();
				cApplicationData ca = cApplicationData.sharedApplicationData(getContext());
				cJobDetailsItem oJobDetails = ca.getCurrentJobDetails();
		    	if (!oJobDetails.NightLabourUpdated && TextUtils.isEmpty(strNightLabour)) 
		    	{
		    		if (oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || 
			    			oJobDetails.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE )
	    			strNightLabour = "0";
		    		}
		    	if (!TextUtils.isEmpty(strNightLabour))
		    	{
		    		mintNightLabour = Integer.parseInt(strNightLabour)+1;
		    		mSaveJobDurationInBackground(kSAVE_DURATION_NIGHTLABOUR);
		    		lblNightLabour.setText(""+mintNightLabour);	    		
		    	}
			}
			
		} catch (Exception ex) { cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG , "btnNightLabour_RightArrow_click()", ex);	}
	
	}



	/**
	 * A checklist switch clicked: its value goes into the current job details, which are saved,
	 * and the switches are shown again, cover clamp and cover clamp missing each other's opposite.
	 */
	public void chkOperationPro_click(View oView)
	{
		try
		{
			cApplicationData ca = cApplicationData.sharedApplicationData(getContext());
			cJobDetailsItem oJobDetails = ca.getCurrentJobDetails();
			boolean blnChecked = ((Switch) oView).isChecked();
			if (oView == chkOilLevel) oJobDetails.OilLevel = blnChecked;
			else if (oView == chkCoverClamp) oJobDetails.CoverClamp = blnChecked;
			else if (oView == chkCoverClamp_Missing) oJobDetails.CoverClamp = !blnChecked;
			else if (oView == chkRatainHose) oJobDetails.RetainHose = blnChecked;
			else if (oView == chkSiteDamage) oJobDetails.SiteDamage = blnChecked;
			else if (oView == chkWearTear) oJobDetails.WearTear = blnChecked;
			else if (oView == chkNotApplicable) oJobDetails.NotApplicable = blnChecked;
			else if (oView == chkMachineTested) oJobDetails.MachTest = blnChecked;
			else if (oView == chkHoseTagUsed) oJobDetails.HoseTagUsed = blnChecked;
			else if (oView == chkFirstTimeFix) oJobDetails.FirstTimeFix = blnChecked;
			else if (oView == chkTemporaryRepair) oJobDetails.TemporaryRepair = blnChecked;
			// The save is queued before the switches are redrawn from the record; the redraw
			// applies the paired cover clamp switches.
			ca.SaveJobDetailsInBackground(getActivity());
			mSetupOperationPro();
		} catch (Exception ex) { cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG , "chkOperationPro_click()", ex);	}
	}

	/**
	 * Copies the checklist values from the current job details to the switches, then enables them
	 * only while the current job is APP_ACTIVE. A null job or any other status leaves them
	 * disabled. Each widget is null-checked so this can run before the views are bound.
	 */
	private void mSetupOperationPro() throws Exception
	{
		cApplicationData ca = cApplicationData.sharedApplicationData(getActivity());
		
		cJobDetailsItem oCurrentJobDetails = ca.getCurrentJobDetails();
		
		if (oCurrentJobDetails!=null)
		{
			if (chkOilLevel!=null) chkOilLevel.setChecked(oCurrentJobDetails.OilLevel);
			// CoverClamp can be null, which means neither state has been chosen yet; both switches
			// are then shown off rather than as opposites.
			if (oCurrentJobDetails.CoverClamp == null)
			{
				if (chkCoverClamp!=null) chkCoverClamp.setChecked(false);
				if (chkCoverClamp_Missing!=null) chkCoverClamp_Missing.setChecked(false);			
			}
			else 
			{
				if (chkCoverClamp!=null) chkCoverClamp.setChecked(oCurrentJobDetails.CoverClamp);
				if (chkCoverClamp_Missing!=null) chkCoverClamp_Missing.setChecked(!oCurrentJobDetails.CoverClamp);
			}
			if (chkRatainHose!=null) chkRatainHose.setChecked(oCurrentJobDetails.RetainHose);
			if (chkSiteDamage!=null) chkSiteDamage.setChecked(oCurrentJobDetails.SiteDamage);
			if (chkWearTear!=null) chkWearTear.setChecked(oCurrentJobDetails.WearTear);
			if (chkNotApplicable!=null) chkNotApplicable.setChecked(oCurrentJobDetails.NotApplicable);
			if (chkMachineTested!=null) chkMachineTested.setChecked(oCurrentJobDetails.MachTest);
			if (chkHoseTagUsed!=null) chkHoseTagUsed.setChecked(oCurrentJobDetails.HoseTagUsed);
			if (chkFirstTimeFix!=null) chkFirstTimeFix.setChecked(oCurrentJobDetails.FirstTimeFix);
			if (chkTemporaryRepair!=null) chkTemporaryRepair.setChecked(oCurrentJobDetails.TemporaryRepair);
		}
		
		cJobItem job = ca.getCurrentJob();
		
        if (job != null && job.getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE)
        {
            if (chkOilLevel!=null) chkOilLevel.setEnabled(true);
            if (chkCoverClamp!=null) chkCoverClamp.setEnabled(true);
            if (chkCoverClamp_Missing!=null) chkCoverClamp_Missing.setEnabled(true);
            if (chkRatainHose!=null) chkRatainHose.setEnabled(true);
            if (chkSiteDamage!=null) chkSiteDamage.setEnabled(true);
            if (chkWearTear!=null) chkWearTear.setEnabled(true);
            if (chkNotApplicable!=null) chkNotApplicable.setEnabled(true);
            if (chkMachineTested!=null) chkMachineTested.setEnabled(true);
            if (chkHoseTagUsed!=null) chkHoseTagUsed.setEnabled(true);
            if (chkFirstTimeFix!=null) chkFirstTimeFix.setEnabled(true);
			if (chkTemporaryRepair!=null) chkTemporaryRepair.setEnabled(true);
        }

        else 
        {
            if (chkOilLevel!=null) chkOilLevel.setEnabled(false);
            if (chkCoverClamp!=null) chkCoverClamp.setEnabled(false);
            if (chkCoverClamp_Missing!=null) chkCoverClamp_Missing.setEnabled(false);
            if (chkRatainHose!=null) chkRatainHose.setEnabled(false);
            if (chkSiteDamage!=null) chkSiteDamage.setEnabled(false);
            if (chkWearTear!=null) chkWearTear.setEnabled(false);
            if (chkNotApplicable!=null) chkNotApplicable.setEnabled(false);
            if (chkMachineTested!=null) chkMachineTested.setEnabled(false);
            if (chkHoseTagUsed!=null) chkHoseTagUsed.setEnabled(false);
            if (chkFirstTimeFix!=null) chkFirstTimeFix.setEnabled(false);
			if (chkTemporaryRepair!=null) chkTemporaryRepair.setEnabled(false);
        }
	}

	/**
	 * Redraws everything from the current job and details. Status controls editability, job type
	 * controls which sections show, and the active branch fills in default labour and callout
	 * values on the record when none have been saved. Any exception is logged and the rest of the
	 * redraw is skipped.
	 */
	private void mSetupUI()
	{
		// set up ui based upon current job status and stored variables.
		
		try
		{
			mSetupOperationPro();
			
		    cApplicationData ca = cApplicationData.sharedApplicationData(getActivity());
		    cJobItem oJob = ca.getCurrentJob();
			cJobDetailsItem oJobDetails = ca.getCurrentJobDetails();			

			eJobStatusTypeEnumerator enmStatus = eJobStatusTypeEnumerator.UNKNOWN;
			
			// Without a current job, the enabled state of the controls is left as it was.
			if (oJob != null) 
			{
				enmStatus = oJob.getStatus();
				if (enmStatus == eJobStatusTypeEnumerator.APP_ACTIVE) 
					{ 
						mShowArrowButtons(true);
						btnPauseJob.setEnabled(true);
						btnSubmitSignature.setEnabled(true);
						txtDescOfWork.setEnabled(true);
						txtFailureReason.setEnabled(true);
						txtCustomerReference.setEnabled(true);
						txtFailedPartLocation.setEnabled(true);
						spCallout.setEnabled(true);	
					} 
				else 
					{ 
						mShowArrowButtons(false);
						btnPauseJob.setEnabled(false);
						btnSubmitSignature.setEnabled(false);
						txtDescOfWork.setEnabled(false);
						txtCustomerReference.setEnabled(false);
						txtFailureReason.setEnabled(false);
						txtFailedPartLocation.setEnabled(false);
						spCallout.setEnabled(false);
					}
			}
			// Inspection jobs hide the checklist, failed part, failure reason and callout/labour
			// sections. With no details at all, every section is shown.
			if (oJobDetails!= null) 
			{
				if (oJobDetails.getJobType() == eJobTypeEnumerator.INSPECTION_JOB) 
					{
						lytOperationalProcedure.setVisibility(View.GONE);
						lytFailedPartLocation.setVisibility(View.GONE);
						lytFailureReason.setVisibility(View.GONE);
						lytCalloutLabour.setVisibility(View.GONE);
					}
				else 
					{
						lytOperationalProcedure.setVisibility(View.VISIBLE);
						lytFailedPartLocation.setVisibility(View.VISIBLE);
						lytFailureReason.setVisibility(View.VISIBLE);
						lytCalloutLabour.setVisibility(View.VISIBLE);
					}
			} 
			else
			{
				lytOperationalProcedure.setVisibility(View.VISIBLE);
				lytFailedPartLocation.setVisibility(View.VISIBLE);
				lytFailureReason.setVisibility(View.VISIBLE);
				lytCalloutLabour.setVisibility(View.VISIBLE);
			}
			
			// Quote jobs keep the pause and submit buttons enabled whatever their status, and
			// never show the callout/labour section. This runs after the status block so it
			// overrides the disabling there.
			if ( oJobDetails != null ) if (oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || 
							oJobDetails.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE )
				{
					btnPauseJob.setEnabled(true);
					btnSubmitSignature.setEnabled(true);
											
					lytCalloutLabour.setVisibility(View.GONE);
				}
			
			if (oJob != null && oJobDetails!=null) 
			{
			
				// Set up up UI data
				txtDescOfWork.setText(oJobDetails.Description1);
				// These setText calls fire the text watchers above, so each redraw writes the same
				// values back into the details and queues a background save for each field.
				txtFailureReason.setText(oJobDetails.FailureReason);
				txtCustomerReference.setText(oJobDetails.CustRef);
				txtFailedPartLocation.setText(oJobDetails.FailedPartLocation);
				if (oJobDetails.getJobType() == eJobTypeEnumerator.INSPECTION_JOB)
					btnPauseJob.setVisibility(View.GONE);
				else
					btnPauseJob.setVisibility(View.VISIBLE); 
				
				if ( enmStatus == eJobStatusTypeEnumerator.APP_ACTIVE)
				{
					if (oJobDetails.LabourUpdated)
					{ 
						// Saved labour is shown as stored. Otherwise the job's day labour is
						// shown, and on a quote job a value of 0 or less shows as empty, which the
						// arrow handlers then read as "0".
						mintLabour = oJobDetails.Labour;
						lblLabour.setText(cApplicationData.GetLabourForDisplay(oJobDetails,oJobDetails.Labour));
					} else 
					{				
						mintLabour = Integer.parseInt(oJob.GetDayLabour(getActivity()));
						String labour = cApplicationData.GetLabourForDisplay(oJobDetails,mintLabour);
						if ( mintLabour <= 0 && ( oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || oJobDetails.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE )) labour = "";
						lblLabour.setText(labour);
					}
					if (oJobDetails.NightLabourUpdated)
					{
						mintNightLabour = oJobDetails.NightLabour;
						lblNightLabour.setText(String.valueOf(oJobDetails.NightLabour));
					} else 
					{
						// Night labour follows the same rule as labour. The value is parsed from
						// the job's night labour text, so non-numeric text throws and ends the
						// redraw.
						String nightLabour = oJob.GetNightLabour(getActivity());
						mintNightLabour = Integer.parseInt(nightLabour);
						if (mintNightLabour <= 0 && ( oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || oJobDetails.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE )) nightLabour="";
						lblNightLabour.setText(nightLabour);			
					}

					if (oJobDetails.AfterhoursUpdated) 
					{
						mintNightCallout = oJobDetails.AfterHours;
					} else 
					{
						// With no saved choice, after-hours defaults to 1 when night labour is
						// above 0, else 0. This is written into the record in memory but not saved
						// here.
						if (mintNightLabour > 0 )
							{ 
							oJobDetails.AfterHours = 1;
							} else { oJobDetails.AfterHours = 0;}
							mintNightCallout = oJobDetails.AfterHours;				
					}
					// An unsaved depot call is reset to 0 on every redraw of an active job.
					if (oJobDetails.DepotcallUpdated) 
					{
						mintDepotCall = oJobDetails.DepotCall;
					} else 
					{
						mintDepotCall = 0; 
						oJobDetails.DepotCall = 0;
					}
					if (oJobDetails.CalloutUpdated) mintCallout = oJobDetails.Callout; else
					{
						// Default callout: 0 when both after-hours and night labour are set, else
						// 1. Example: night labour 2 with nothing saved gives AfterHours 1 and
						// Callout 0.
						if (mintNightCallout > 0 && mintNightLabour>0 )
							{
							oJobDetails.Callout = 0;
							} else oJobDetails.Callout = 1;
						mintCallout = oJobDetails.Callout;
					}
					
					
					// Setup Callout

				
					mUpdateCalloutSpinner(oJobDetails);
					
					// Setup Job time
					
					Calendar cal = Calendar.getInstance();
					
					// cal is the job's updated time moved back by Duration minutes, which gives
					// the job start time.
					cal.setTime(oJob.getUpdatedDate());
					cal.add(Calendar.MINUTE, oJob.Duration * -1);				
					
					lblJobDuration.setIsJobDuration(true);
					// Before any duration is saved, the view gets the start time in milliseconds
					// as text. After that it gets formatted text for the stored gap: Duration 90
					// gives 5,400,000 ms.
					if (!oJobDetails.DurationUpdated) lblJobDuration.setText(""+cal.getTimeInMillis()); 
					else lblJobDuration.setText(lblJobDuration.GetTimeOutText(Math.abs (oJob.getUpdatedDate().getTime() - cal.getTimeInMillis() ) ));
				} 
				else if ( (enmStatus == eJobStatusTypeEnumerator.APP_COMPLETED)
				      ||(enmStatus == eJobStatusTypeEnumerator.APP_PAUSED)
				      ||(enmStatus == eJobStatusTypeEnumerator.AJS_AUTO_FAIL)
				      ||(enmStatus == eJobStatusTypeEnumerator.COMPLETE_IN_QUERY))
				{
					
					// Completed, paused, auto-failed and in-query jobs show only stored values,
					// with no defaults filled in. A paused job also shows its expected return
					// date, or "TBC" when none is set.
					if (enmStatus == eJobStatusTypeEnumerator.APP_PAUSED)
					{
						lytPauseReturnDate.setVisibility(View.VISIBLE);
						if ( oJobDetails.ExpectedReturn != null ) lblPauseReturnDate.setText(DateFormat.getDateInstance().format(oJobDetails.ExpectedReturn));
																							else lblPauseReturnDate.setText("TBC");
					}
					
					lblLabour.setText(cApplicationData.GetLabourForDisplay(oJobDetails,oJobDetails.Labour));
					
					lblJobDuration.setIsJobDuration(true);
					// Finished jobs show the stored Duration as fixed text instead of a running
					// value.
					lblJobDuration.setText( mGetDurationFromMinutes(oJob.Duration) );
					int callout = oJobDetails.Callout;
					int afterhour = oJobDetails.AfterHours;
					// The spinner position comes from stored values in priority order: callout 1,
					// after-hours 2, quote 3, otherwise 0. No Updated flag is checked here.
					if (callout > 0) spCallout.setSelection(1);
						else {
								if (afterhour > 0) spCallout.setSelection(2);
								else 
									if ( (oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE) || (oJobDetails.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE) )
										spCallout.setSelection(3);
									else
										spCallout.setSelection(0);
							}
					// A negative stored night labour is shown as "0".
					if (oJobDetails.NightLabour < 0) lblNightLabour.setText("0"); else lblNightLabour.setText(""+oJobDetails.NightLabour);					
				}
			}
			// Started at the end of every redraw; its onPostExecute sets the signature and quote
			// button texts and performs any pending scroll.
			mSetSignatureImage();
	    	txtDescOfWork.clearFocus();
	    	txtFailureReason.clearFocus();
	        txtCustomerReference.clearFocus();
	        txtFailedPartLocation.clearFocus();
			
		} catch (Exception ex) { cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG , "mSetupUI()", ex);	}
		
	}
	
	/**
	 * Chooses the spinner position from mintCallout and mintNightCallout, but only counts a value
	 * as chosen when its Updated flag is set. Unchosen values fall through to position 0.
	 */
	private void mUpdateCalloutSpinner(cJobDetailsItem oCurrentJobDetails)
	{
		if (oCurrentJobDetails!=null)
		{
			String[] callout_options = this.getContext().getResources().getStringArray(R.array.frmclosejob_callout);
			
			// Positions 1 and 2 are selected only when the string array is long enough. Position 3
			// has no such check.
			if (mintCallout > 0 && oCurrentJobDetails.CalloutUpdated)
			{
				// Show that it is a callout
				if (callout_options.length > 1)
				spCallout.setSelection(1);
			} else if (mintNightCallout > 0 && oCurrentJobDetails.AfterhoursUpdated)
			{
				// Show that it is an afterhours callout
				if (callout_options.length > 2)
				spCallout.setSelection(2);
			} else if (mintCallout == 0 && oCurrentJobDetails.CalloutUpdated)
					{
						// Show that they have deliberately not charged a callout					
							if ( !( oCurrentJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || oCurrentJobDetails.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE ) )
								spCallout.setSelection(0);
							else
							{
								// A callout set to zero on purpose on a quote job shows position
								// 3, the quotation option, instead of 0.
								spCallout.setSelection(3);
							}
					} else
							spCallout.setSelection(0);	
		}
		
	}

	/**
	 * Formats minutes as [Nd ]HH:MM:00. Example: 1505 gives days 1, remainder 65, hours 1, minutes
	 * 5, so "1d 01:05:00"; 65 alone gives "01:05:00".
	 */
	private String mGetDurationFromMinutes(int intMinutes) 
	{
		int days = intMinutes / 1440;
		
		int remainderMinutes = intMinutes - (days*1440);
		
		int hours = remainderMinutes / 60;
		
		int minutes = remainderMinutes - (hours * 60);
		
		String strHours;

    	if (hours < 10) strHours = "0" + hours; else strHours = hours + "";
    			
    	String strMinutes;
    	
		if (minutes < 10) strMinutes = "0" + minutes; else strMinutes = minutes + "";
    			
		if (days>0) return  days +"d " + strHours + ":" + strMinutes + ":" + "00";
		else return strHours + ":" + strMinutes + ":" + "00";
	}

	
	/**
	 * INVISIBLE instead of GONE keeps the arrows' space, so the labour labels do not move when a
	 * job stops being active.
	 */
	private void mShowArrowButtons(boolean show)
	{
		int vs;
		if (show) vs = View.VISIBLE; else vs = View.INVISIBLE;
		btnLabour_LeftArrow.setVisibility(vs);
		btnLabour_RightArrow.setVisibility(vs);
		btnNightLabour_LeftArrow.setVisibility(vs);
		btnNightLabour_RightArrow.setVisibility(vs);
	}
	
	/**
	 * Hides the soft keyboard for the window that holds the given field, after its editor action
	 * has been handled.
	 */
	private void hideKeyboard(TextView tv)
	{
		InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
	}
	
	  /**
	   * Maps the spinner position to the three callout fields on the UI thread, then copies them
	   * into the job details and saves them on a new thread. A position other than 0 to 3 leaves
	   * the fields as they were and saves them unchanged.
	   */
	  private void mUpdateCalloutValues(final int intSelectedIndex)  
	  {	 
		  if (intSelectedIndex == 0)
		  {
			  //No callout charged
			  mintCallout = 0;			  
			  mintDepotCall = 0;
			  mintNightCallout = 0;
		  } 
		  else
			  if (intSelectedIndex == 1)
			  {
				  //Callout
				  mintCallout = 1;
				  mintDepotCall = 0;
				  mintNightCallout = 0;
			  } 
			  else
				  if (intSelectedIndex == 2)
				  {
					  //Afterhours Callout
					  mintCallout = 0;
					  mintDepotCall = 0;					  
					  mintNightCallout = 1;
				  } else if (intSelectedIndex == 3)
				  {
					  // Service quotation callout option
					  mintCallout = 0;
					  mintDepotCall = 0;					  
					  mintNightCallout = 0;
				  }
			  
		 
		  // The thread reads the mint* fields when it runs, not when it is created, so a later
		  // selection made before it runs is what gets saved.
		  Thread oThread = new Thread()
	      {
	         public void run() 
	         {
	        
	        	try
	        	{
		            
	    		    cApplicationData ca = cApplicationData.sharedApplicationData(getActivity());
	    			cJobDetailsItem oJobDetails = ca.getCurrentJobDetails();
	    			
	    			if (oJobDetails!=null)
	    			{
	                
	    				synchronized (LOCK)
	    				{
	    					// On a record whose callout was never chosen, selecting position 0
	    					// leaves AfterHours and its flag alone, so the default from mSetupUI
	    					// survives the spinner's first redraw.
	    					if ( oJobDetails.CalloutUpdated || (intSelectedIndex != 0) )
	    					{
	    						oJobDetails.AfterHours = mintNightCallout;
	    						oJobDetails.AfterhoursUpdated = true;
	    					}
	    					oJobDetails.DepotCall = mintDepotCall;
	    					oJobDetails.DepotcallUpdated = true;
	    					oJobDetails.Callout = mintCallout;
	    					
	    					// CalloutUpdated stays false only for position 0 on a record never
	    					// chosen before. Any other selection sets it true, and it then stays
	    					// true.
	    					if ( (!oJobDetails.CalloutUpdated) && (intSelectedIndex == 0) )
	    					{
	    						oJobDetails.CalloutUpdated = false;
	    					} else 
	    						oJobDetails.CalloutUpdated = true;	    					
	    					// This save is independent of SaveJobDetailsInBackground. Both write
	    					// the same shared details object, and only this thread holds LOCK.
	    					oJobDetails.saveToDatabase(getActivity().getContentResolver());
	    				}
	    			}
	    			
	        	} catch (Exception ex) { cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG , "mSaveJobDurationInBackground", ex);	}
	     	 	
	        	
	         }
	         
	         
	      };
	      oThread.start();
	 	
        
    }
	  
	/**
	 * Turns the labour label text into a count of round-up units, plus or minus one. Example with
	 * MOBD_RoundUp 15: 60/15 gives 4 units per hour, and "2hr 30" gives 2*4 + 30/15 = 10, so an
	 * increment returns 11.
	 */
	private int mAmendLabour(boolean blnIncrement,String strLabour) throws Exception
    {
    		
    	cApplicationData ca = cApplicationData.sharedApplicationData(getActivity());
    	cJobDetailsItem oCurrentJobDetails = ca.getCurrentJobDetails();
    	// MOBD_RoundUp is minutes per unit; a value of 0 makes the division below throw, which the
    	// caller logs.
    	int intRoundup = oCurrentJobDetails.MOBD_RoundUp;
    	
    	int intIncreaseAmount = 60 / oCurrentJobDetails.MOBD_RoundUp;
    	
    	int intHours;
    	
    	// Hours are read from the text before the first "h", and minutes from the trimmed text
    	// after the first "r"; "2hr" with nothing after it counts 0 minutes.
    	if (strLabour.contains("hr"))
    	{
    		//Get Hours
    		
    		String strHours = (String)strLabour.subSequence(0, strLabour.indexOf("h"));    		
    		intHours = Integer.parseInt(strHours) * intIncreaseAmount;
    		
    		//Get minutes
    		
    		String strMinutes = strLabour.substring(strLabour.indexOf("r")+1).trim();
            int intMinutes=0;
            // Integer division drops minutes that are not a whole unit: 20 minutes at a round-up
            // of 15 counts as 1 unit.
            if ( !TextUtils.isEmpty(strMinutes)) intMinutes = Integer.parseInt(strMinutes) / intRoundup; 
            
            //Construct Labour
            
            intHours = intHours + intMinutes;
            
    		if (blnIncrement) intHours++; else intHours--;
    		
    	} else if (strLabour.contains("m"))
    		{
    			//The labour is in minutes
    			String strMinutes = (String)strLabour.subSequence(0, strLabour.indexOf("m"));
    			int intMinutes=0;
    			if (!TextUtils.isEmpty(strMinutes)) intMinutes = Integer.parseInt(strMinutes) / intRoundup;
    			
    			if (blnIncrement) intHours = intMinutes + 1; else intHours= intMinutes - 1;
    			
    		} else //Labour hasn't yet been set so start the increment at 1
    		{
    			// Text with neither marker, such as "0", starts from zero: up gives 1 and down
    			// gives 0.
    			if (blnIncrement) 
    				intHours = 1;
    			else intHours = 0;
    		}     
    	
    	return intHours;
    }
    
    /**
     * The ImageView's measured width is passed to the task; it is 0 if the view has not been
     * measured yet.
     */
    protected void mSetSignatureImage() throws Exception
    {
		LoadSignatureImageTask oLoadSignatureImageTask = new LoadSignatureImageTask();
    	oLoadSignatureImageTask.execute(getActivity(),imgSignature.getMeasuredWidth());	    	
    }
    
    /**
     * Loads the signature image file for the current job off the UI thread, then updates the
     * signature section and the button labels. The arguments are a Context and an int width, in
     * that order.
     */
    private class LoadSignatureImageTask extends AsyncTask<Object,Void,Bitmap> 
    {
    	
    	 @Override
         protected Bitmap doInBackground(Object... cbArgs) 
    	 {
        
    		 Bitmap bmp = null;
    		 
    		 try
    		 {
    			 
    			 // With fewer than two arguments, no context, no current details or no file, the
    			 // task returns null, and onPostExecute then hides the signature section.
    			 if ((cbArgs!=null) && (cbArgs.length)>1)
    			 {
    				 Context oContext = (Context) cbArgs[0];
    				 int newWidth = (int)cbArgs[1];

    				 if (oContext!=null)
    				 {
    					 cApplicationData ca = cApplicationData.sharedApplicationData(oContext);
    					 cJobDetailsItem oCurrentJobDetails = ca.getCurrentJobDetails();
    					
    					 if (oCurrentJobDetails!=null)
    					 {
        					 		String strSigName = oCurrentJobDetails.SignatureName;
        					 		// The file name is built from the signature name, or from the
        					 		// contact name when no signature name is set.
        					 		if(TextUtils.isEmpty(strSigName)) strSigName = oCurrentJobDetails.ContactName;
        					 		
        					 		File SigImageFile = cUser.GetJobImageForType(oCurrentJobDetails.Number,cJobImageItem.GetSignatureFileName(oCurrentJobDetails.Number, strSigName),eImageType.SIGNATURE); 
             						if (SigImageFile!=null) if (SigImageFile.exists())
             						{
         		               	 		// An unmeasured ImageView gives width 0; 600 is used
         		               	 		// instead so the decode still has a target size.
         		               	 		if (newWidth == 0) newWidth = 600; //hard coded image width
         		               	 		bmp = cImage.DecodeFileForDisplay(SigImageFile, newWidth, true);	
             						} 
    						
    					 }
    					
    				 }
    				
    			 }
    			 
    		 } catch (Exception ex) { cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG , "DownloadImageTask()", ex); }
 			
             return bmp;
         }

         /**
          * A bitmap shows the signature and labels the button for review. Without one, the section
          * is hidden and the button asks for a signature.
          */
         @Override
         protected void onPostExecute(Bitmap result) 
         {
			 try
             {
	        	 if (imgSignature!=null && result!=null)
	        	 { 
	        		 imgSignature.setImageBitmap(result);
	        		 lytSignature.setVisibility(View.VISIBLE);
	        		 btnSubmitSignature.setText(R.string.frmX_review);
	        	 } else 
	        	 {
	        		 lytSignature.setVisibility(View.GONE);
	        		 btnSubmitSignature.setText(FrmCloseJobFragment.this.getString(R.string.frmclosejob_entersignature));
	        	 }
	        		
		        cApplicationData ca = cApplicationData.sharedApplicationData(getActivity());
   				cJobDetailsItem oCurrentJobDetails = ca.getCurrentJobDetails();	
		        // Quote jobs relabel the pause button as delete quote, and the submit button as
		        // send quote when active or review when completed. These labels override those set
		        // just above.
		        if (oCurrentJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || 
		        		oCurrentJobDetails.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE )
		        { 
	
		        	btnPauseJob.setText(FrmCloseJobFragment.this.getString(R.string.frmclosejob_deletequote));
		       
		            cJobItem oJob = ca.getCurrentJob();
		            if (oJob.getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE)
		            	btnSubmitSignature.setText(R.string.frmclosejob_sendquote); else
		            	if (oJob.getStatus() == eJobStatusTypeEnumerator.APP_COMPLETED)
		            		btnSubmitSignature.setText(R.string.frmX_review);
		            		
		            
		        }
		        
		    	txtDescOfWork.clearFocus();
		    	txtFailureReason.clearFocus();
		        txtCustomerReference.clearFocus();
		        txtFailedPartLocation.clearFocus();
		        
	        	// The flag is cleared before scrolling, so one NotifyDataSetChanged(true) gives
	        	// exactly one scroll to the bottom.
	        	if ( mblnScrollToBottom ) 
	        	{
	        		mblnScrollToBottom = false;
	        		ScrollToTop(false);    		
	        	}
		        
        	 } catch (Exception ex) { cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG , "DownloadImageTask()", ex);	}
         
         }
     }
    
    /**
     * Copies one mint* field, chosen by intSaveDurationKey, into the current job details, sets its
     * Updated flag and saves the record on a new thread. The arrow handlers in this class pass
     * only the labour and night-labour keys.
     */
    private void mSaveJobDurationInBackground(final int intSaveDurationKey)
    {
    	
    	
 	  
 	  Thread oThread = new Thread()
 	      {
 	         public void run() 
 	         {
 	        
 	        	try
 	        	{
 	        		        
 	    			cApplicationData ca = cApplicationData.sharedApplicationData(getActivity());
 	        		     
 	    			cJobDetailsItem oJobDetails = ca.getCurrentJobDetails();
 	    			

 	    			// The field value is read when the thread runs, so several quick taps may each
 	    			// save the latest value instead of their own. A key not listed still saves the
 	    			// record unchanged.
 	    			switch ( intSaveDurationKey )
 	    			{
 	    			case kSAVE_DURATION_LABOUR:
 	    				synchronized (mintLabour)
 	    				{
 	    					oJobDetails.Labour = mintLabour;
 	    					oJobDetails.LabourUpdated = true;
							 }
 	    				break;
 	    			case kSAVE_DURATION_NIGHTCALLOUT:
 	    				synchronized (mintNightCallout)
 	    				{
 	    					oJobDetails.AfterHours = mintNightCallout;
 	    					oJobDetails.AfterhoursUpdated = true;
 	    				}
 	    				break;
 	    			case kSAVE_DURATION_NIGHTLABOUR:
 	    				synchronized (mintNightLabour)
 	    				{
 	    					oJobDetails.NightLabour = mintNightLabour;
 	    					oJobDetails.NightLabourUpdated = true;
							}
 	    				
 	    				break;
 	    				
 	    			case kSAVE_DURATION_DEPOTCALL:
 	    				synchronized (mintDepotCall)
 	    				{
 	    					oJobDetails.DepotCall = mintDepotCall;
 	    					oJobDetails.DepotcallUpdated = true;
 	    				}
 	    				break;
 	    				
 	    			case kSAVE_DURATION_CALLOUT:
 	    				synchronized (mintCallout)
 	    				{
 	    					oJobDetails.Callout = mintCallout;
 	    					oJobDetails.CalloutUpdated = true;
 	    				}
 	    			}
 	    			// If the fragment has been detached by the time this runs, getActivity()
 	    			// returns null and the exception goes to the catch below, where it is logged.
 	    			oJobDetails.saveToDatabase(getActivity().getContentResolver());
 	    		    	        		    	            
 	        	} catch (Exception ex) { cApplicationData.LogExceptionInGoogleAnalytics(getActivity(), TAG , "mSaveJobDurationInBackground", ex);	}
 	     	
 	        	
 	         }
 	         
 	         
 	      };
 	      oThread.start();
 	 	
         
     }
 }
