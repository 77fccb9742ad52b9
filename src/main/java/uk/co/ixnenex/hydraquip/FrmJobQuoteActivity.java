/*
 * Android screen where an engineer fills in a service quote request for a customer account passed
 * in the launching intent, then submits it to a web service. onCreate decodes the account and
 * fills the header and a default date and time. The date and time pickers report back through the
 * two listener callbacks, which update moDate and the time text. On submit the fields are
 * validated in a fixed order and a cNewJob is built from the form. A background thread then sends
 * it, stores the job and its fetched details locally, and makes them current in the shared
 * application data. The outcome comes back on the UI thread, which either returns the job number
 * with RESULT_OK or shows a toast.
 */
package uk.co.ixnenex.hydraquip;

import android.content.Intent;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.textfield.TextInputEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import uk.co.ixnenex.hydraquip.database.extended.cCustomerAccount;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.fragment.cDatePickerFragment;
import uk.co.ixnenex.hydraquip.fragment.frmTimePickerDialog;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cNewJob;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eJobStatusTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eJobTypeEnumerator;
import uk.co.ixnenex.hydraquip.webservice.cCreateServiceJob;
import uk.co.ixnenex.hydraquip.webservice.cGetJobDetails;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;

/**
 * Implements both picker listener interfaces, so the dialogs shown by btnSelectDate_onClick and
 * btnSelectTime_onClick call back into onDateSet and OnDialogDismiss on this activity.
 */
public class FrmJobQuoteActivity extends AppCompatActivity implements cDatePickerFragment.iDatePickedListener, frmTimePickerDialog.iTimePickerDialogListener {

    private static final String TAG = "JobQuoteActy";
    /**
     * Intent extra key. Its string value is turned back into an account by
     * cCustomerAccount.Deserialise; without it onCreate has no account to quote for.
     */
    public static final String kARG_CUSTOMER_ACCOUNT = "cust_acc";
    /**
     * Fragment tags for the two pickers. The time tag is also compared in OnDialogDismiss to
     * decide whether a result is applied.
     */
    private static final String kDIALOG_APPOINT_DATE = "AppointmentDate";
    private static final String kDIALOG_APPOINT_TIME = "AppointmentTime";
    /**
     * Line limits checked by EditTextLineCountListener on Enter: 4 lines for the customer
     * reference field and 2 for the work required field.
     */
    private static final int kMAXLINES_JOBTITLE = 4;
    private static final int kMAXLINES_JOBDESCRIPTION = 2;

    @BindView(R.id.jobquote_toolbar)
    Toolbar mToolBar;
    @BindView(R.id.activity_indicator)
    LinearLayout lytActivityIndicator;
    @BindView(R.id.txt_jobquote_customername)
    AppCompatTextView txt_jobquote_customername;
    @BindView(R.id.txt_jobquote_firstname)
    TextInputEditText txt_jobquote_firstname;
    @BindView(R.id.txt_jobquote_surname)
    TextInputEditText txt_jobquote_surname;
    @BindView(R.id.txt_jobquote_emailaddress)
    TextInputEditText txt_jobquote_emailaddress;
    @BindView(R.id.txt_jobquote_phone)
    TextInputEditText txt_jobquote_phone;
    @BindView(R.id.txt_jobquote_Date)
    AppCompatTextView txt_jobquote_Date;
    @BindView(R.id.txt_jobquote_Time)
    AppCompatTextView txt_jobquote_Time;
    @BindView(R.id.txt_jobquote_sitecontactname)
    TextInputEditText txt_jobquote_sitecontactname;
    @BindView(R.id.txt_jobquote_sitecontactmobile)
    TextInputEditText txt_jobquote_sitecontactmobile;
    @BindView(R.id.txt_jobquote_siteaddressline1)
    TextInputEditText txt_jobquote_siteaddressline1;
    @BindView(R.id.txt_jobquote_siteaddressline2)
    TextInputEditText txt_jobquote_siteaddressline2;
    @BindView(R.id.txt_jobquote_sitecity)
    TextInputEditText txt_jobquote_sitecity;
    @BindView(R.id.txt_jobquote_sitecounty)
    TextInputEditText txt_jobquote_sitecounty;
    @BindView(R.id.txt_jobquote_sitepostcode)
    TextInputEditText txt_jobquote_sitepostcode;
    @BindView(R.id.txt_jobquote_machinetype)
    TextInputEditText txt_jobquote_machinetype;
    @BindView(R.id.txt_jobquote_machineserial)
    TextInputEditText txt_jobquote_machineserial;
    @BindView(R.id.txt_jobquote_machinemiles)
    TextInputEditText txt_jobquote_machinemiles;
    @BindView(R.id.txt_jobquote_machinefleet)
    TextInputEditText txt_jobquote_machinefleet;
    @BindView(R.id.txt_jobquote_workrequired)
    TextInputEditText txt_jobquote_workrequired;
    @BindView(R.id.txt_jobquote_custref)
    TextInputEditText txt_jobquote_custref;

    /**
     * Set once in onCreate; it supplies the header text and the CustomerID of the new job.
     */
    private cCustomerAccount moCustomerAccount;
    /**
     * Rebuilt on each valid submit. The worker thread reads it and writes its JobNumber, then the
     * UI-thread response reads that number back.
     */
    private cNewJob moNewJob;
    /**
     * Defaults to now in mSetupView and is replaced by onDateSet. Only its day, month and year are
     * used when building the appointment.
     */
    private Date moDate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The whole setup is wrapped so that any exception is logged to analytics instead of
        // crashing the screen.
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_job_quote);
            // Binding must follow setContentView so the annotated views exist to be looked up.
            ButterKnife.bind(this);

            setSupportActionBar(mToolBar);
            ActionBar actionBar = getSupportActionBar();
            if(actionBar != null) {
                actionBar.setTitle(R.string.jobquote_title);
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowHomeEnabled(true);
            }

            moCustomerAccount = null;
            if(getIntent() != null && getIntent().hasExtra(kARG_CUSTOMER_ACCOUNT)) {
                moCustomerAccount = cCustomerAccount.Deserialise(getIntent().getStringExtra(kARG_CUSTOMER_ACCOUNT));
            }

            // No account means nothing to quote for, so the screen is closed.
            if(moCustomerAccount == null) finish();

            mSetupView();
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "onCreate", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            // The toolbar's up arrow acts like the back button, then the item still goes to the
            // superclass for its return value.
            if (item.getItemId() == android.R.id.home) onBackPressed();
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "onOptionsItemSelected", e);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only when every check passes is the job built and the request started. A ParseException from
     * mCreateNewJob, such as unparseable time text, is caught below, so nothing is sent.
     */
    public void btnSubmit_onClick(View oView) {
        try {
            if (mValidateFields()) {
                mCreateNewJob();
                mAsync_CreateNewJobAPIRequest();
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "btnSubmit_onClick", e);
        }
    }

    public void btnSelectDate_onClick(View oView) {
        try {
            cDatePickerFragment datePickerFragment = cDatePickerFragment.newInstance(getString(R.string.frmnewjob_date));
            datePickerFragment.show(getSupportFragmentManager(), kDIALOG_APPOINT_DATE);
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "btnSelectDate_onClick", e);
        }
    }

    public void btnSelectTime_onClick(View oView) {
        try {
            // Pre-fills the picker from the current "HH:mm" text; for example "14:05" splits into
            // 14 and 5. Text with no colon, or parts that are not numbers, falls through to the
            // picker opened without an initial time.
            String[] time = txt_jobquote_Time.getText().toString().split(":");
            if (time.length > 1) {
                try {
                    int iHour = Integer.parseInt(time[0]);
                    int iMinute = Integer.parseInt(time[1]);
                    frmTimePickerDialog timePickerDialog = frmTimePickerDialog.newInstance(frmTimePickerDialog.kDialog_time //TODO: Should this be set ,push settings?
                            , getString(R.string.frmnewjob_time)
                            , iHour
                            , iMinute);

                    timePickerDialog.show(getSupportFragmentManager(), kDIALOG_APPOINT_TIME);
                    // Returning here stops the fallback picker below from being shown as well.
                    return;
                } catch (Exception e) {
                    /* Do nothing and fall back to the case below. */
                }
            }

            frmTimePickerDialog timePickerDialog = frmTimePickerDialog.newInstance(frmTimePickerDialog.kDialog_time //TODO: Should this be set ,push settings?
                    , getString(R.string.frmnewjob_time));
            timePickerDialog.show(getSupportFragmentManager(), kDIALOG_APPOINT_TIME);
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "btnSelectTime_onClick", e);
        }
    }

    @Override
    public void onDateSet(String strTag, Date oDate) {
        try {
            // The raw Date is kept for mCreateNewJob, while the label uses the device's locale
            // short date format.
            moDate = oDate;
            String strDate = DateFormat.getDateFormat(getApplicationContext()).format(oDate);
            txt_jobquote_Date.setText(strDate);
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "onDateSet", e);
        }
    }

    @Override
    public void OnDialogDismiss(boolean blnPositiveClick, String strHours, String strMinutes, String strTag) {
        try {
            if (blnPositiveClick) {
                // Only a positive click from the appointment time picker changes the text;
                // cancelling leaves the previous time in place.
                if (strTag.equals(kDIALOG_APPOINT_TIME)) {
                    // Hours and minutes are joined as given, so any zero padding comes from the
                    // dialog.
                    txt_jobquote_Time.setText(String.format("%s:%s", strHours, strMinutes));
                }
            }
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "OnDialogDismiss", e);
        }
    }

    private void mAsync_CreateNewJobAPIRequest() {
        // A new single-thread executor is made for each submit, so the network and database work
        // runs off the UI thread.
        Executor oExecutor = Executors.newSingleThreadExecutor();
        oExecutor.execute(() -> {
            String strErrorMessage = "";
            boolean blnSuccess = false;

            try {
                cCreateServiceJob oCreateServiceJob = new cCreateServiceJob();
                // The rep ID from cUser is sent with the job. A false return means the server
                // rejected it or the call failed, and the error parts are gathered in the else
                // branch.
                if(oCreateServiceJob.Send(cUser.getRepID(getApplicationContext()), moNewJob, getApplicationContext())) {
                    String strServicedJobID = oCreateServiceJob.ServiceJobID();
                    // A successful send that returns no job ID is still treated as a failure.
                    if(TextUtils.isEmpty(strServicedJobID)) {
                        strErrorMessage = "Cannot create Job. Service Job Number unavailable";
                    } else {
                        // The server's number is set before saving, so the local record and the
                        // result intent both use it.
                        moNewJob.JobNumber = strServicedJobID;

                        //Save the new Service Job to the local database
                        blnSuccess = moNewJob.SaveToDatabase("SERVICE QUOTE CREATED ON THE APP BY ENGINEER",
                                eJobStatusTypeEnumerator.APP_ACTIVE, getApplicationContext(), getContentResolver());


                        cGetJobDetails oGetJobDetails = new cGetJobDetails();
                        // If this fetch returns false, the outcome rests on the job save above
                        // alone and no error message is set.
                        if (oGetJobDetails.Send(strServicedJobID, getApplicationContext())) {

                            //Take the last modified date from the Job Item when the Job Details have none
                            if(TextUtils.isEmpty(oGetJobDetails.JobDetails.DateUpd) || TextUtils.isEmpty(oGetJobDetails.JobDetails.TimeUpd)) {
                                oGetJobDetails.JobDetails.LoadUpdateDateFromJobItem(getContentResolver());
                            }
                            blnSuccess = oGetJobDetails.JobDetails.saveToDatabase(getContentResolver());
                            if (blnSuccess) {
                                // The job and details just saved are read back from the database
                                // and set as the current ones in the shared application data.
                                cApplicationData oApplicationData = cApplicationData.sharedApplicationData(getApplicationContext());

                                //TODO: this should be a static method
                                cJobItem oCurrentJob = new cJobItem();
                                oCurrentJob.LoadFromDatabase(strServicedJobID, getContentResolver());
                                oApplicationData.setCurrentJob(oCurrentJob);

                                //TODO: this should be a static method
                                cJobDetailsItem oCurrentJobDetails = new cJobDetailsItem();
                                oCurrentJobDetails.loadFromDatabase(strServicedJobID, getContentResolver());
                                oApplicationData.setCurrentJobDetails(oCurrentJobDetails);
                            } else {
                                // Builds "code - error - message", skipping missing parts. For
                                // example, code 0 with error "X" and message "Y" gives " - X - Y",
                                // with a leading separator because the code is skipped.
                                if (oGetJobDetails.ErrorCode() != 0)
                                    strErrorMessage = oGetJobDetails.ErrorCode() + "";
                                if (!TextUtils.isEmpty(oGetJobDetails.Error()))
                                    strErrorMessage += " - " + oGetJobDetails.Error();
                                if (!TextUtils.isEmpty(oGetJobDetails.ErrorMsg()))
                                    strErrorMessage += " - " + oGetJobDetails.ErrorMsg();
                            }
                        }
                    }
                } else {
                    if(oCreateServiceJob.ErrorCode() != 0) strErrorMessage = oCreateServiceJob.ErrorCode() + "";
                    if(!TextUtils.isEmpty(oCreateServiceJob.Error())) strErrorMessage += " - " + oCreateServiceJob.Error();
                    if(!TextUtils.isEmpty(oCreateServiceJob.ErrorMsg())) strErrorMessage += " - " + oCreateServiceJob.ErrorMsg();
                }
            } catch (Exception e) {
                // The exception's message becomes the toast text, and the failure is also logged.
                strErrorMessage = e.getLocalizedMessage();
                cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "mAsync_CreateNewJob", e);
            }

            // Reached on every path, including after an exception, so the indicator is always
            // hidden again.
            mAsync_CreateNewJobAPIResponse(blnSuccess, strErrorMessage);
        });

        // Shown after the task is queued and hidden in mAsync_CreateNewJobAPIResponse.
        lytActivityIndicator.setVisibility(View.VISIBLE);
    }

    private void mAsync_CreateNewJobAPIResponse(final boolean blnSuccess, final String strErrorMessage) {
        runOnUiThread(() -> {
            try {
                lytActivityIndicator.setVisibility(View.GONE);

                if(blnSuccess) {
                    cApplicationData oApplicationData = cApplicationData.sharedApplicationData(getApplicationContext());
                    // Records this job number as the service quote in progress before the screen
                    // closes.
                    oApplicationData.setServiceQuoteInProgress(getApplicationContext(), moNewJob.JobNumber);

                    Intent oIntent = new Intent();
                    // The new job number is handed back under "JobNumber" to the activity that
                    // started this one for a result.
                    oIntent.putExtra("JobNumber", moNewJob.JobNumber);
                    setResult(RESULT_OK, oIntent);
                    finish();
                } else {
                    if(!TextUtils.isEmpty(strErrorMessage))
                        cApplicationData.ShowToast(getApplicationContext(), strErrorMessage);
                    else
                        cApplicationData.ShowToast(getApplicationContext(), "Unexpected Response");
                }
            } catch (Exception e) {
                cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "mAsync_CreateNewJobAPIResponse", e);
            }
        });
    }

    private void mSetupView() {
        StringBuilder stringBuilder = new StringBuilder();
        // Header reads "AccountCode - Name", for example "A100 - Smith Ltd". Either part appears
        // alone if the other is empty, and CUID is used only when both are empty.
        if(!TextUtils.isEmpty(moCustomerAccount.AccountCode))
            stringBuilder.append(moCustomerAccount.AccountCode);
        if(!TextUtils.isEmpty(moCustomerAccount.Name)) {
            if(stringBuilder.length() > 0) stringBuilder.append(" - ");
            stringBuilder.append(moCustomerAccount.Name);
        }

        if(stringBuilder.length() == 0)
            stringBuilder.append(moCustomerAccount.CUID);

        txt_jobquote_customername.setText(stringBuilder);
        // Both multi-line fields share one listener that caps their line count.
        txt_jobquote_custref.setOnKeyListener(EditTextLineCountListener);
        txt_jobquote_workrequired.setOnKeyListener(EditTextLineCountListener);

        //Current Date/Time
        Calendar oCalendar = Calendar.getInstance();
        // Default date and time come from the same Calendar. The time is zero padded, so 9:05
        // shows as "09:05" and can be parsed by btnSelectTime_onClick.
        moDate = oCalendar.getTime();
        String strDate = DateFormat.getDateFormat(getApplicationContext()).format(moDate);
        txt_jobquote_Date.setText(strDate);
        txt_jobquote_Time.setText(String.format("%s:%s", mGetDoubleDigitValue(oCalendar.get(Calendar.HOUR_OF_DAY)), mGetDoubleDigitValue(oCalendar.get(Calendar.MINUTE))));
    }

    private String mGetDoubleDigitValue(int i) {
        // Pads single digits to two characters: 7 gives "07", while 12 stays "12".
        return i <= 9 ? "0" + i : i + "";
    }

    /**
     * Returning true consumes an Enter key press so no new line is added once the field is at its
     * limit. For example, a customer reference already showing 4 lines buzzes and rejects a fifth.
     * All other keys return false for normal handling.
     */
    View.OnKeyListener EditTextLineCountListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View view, int i, KeyEvent keyEvent) {
            try {
                if (i == KeyEvent.KEYCODE_ENTER) {
                    if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                        if(view.getId() == txt_jobquote_custref.getId()) {
                            if (txt_jobquote_custref.getLineCount() >= kMAXLINES_JOBTITLE) {
                                mVibrateDevice();
                                return true;
                            }
                        } else if(view.getId() == txt_jobquote_workrequired.getId()) {
                            if (txt_jobquote_workrequired.getLineCount() >= kMAXLINES_JOBDESCRIPTION) {
                                mVibrateDevice();
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "EditTextLineCountListener", e);
            }
            return false;
        }
    };

    private void mVibrateDevice() {
        Vibrator vibrator = (Vibrator) getApplicationContext().getSystemService(VIBRATOR_SERVICE);
        // A 500 ms vibration tells the user the Enter press was refused.
        vibrator.vibrate(500);
    }

    private void mCreateNewJob() throws ParseException {
        // A fresh job object is built on each submit, so no values carry over from an earlier
        // attempt.
        moNewJob = new cNewJob();
        moNewJob.CustomerID = moCustomerAccount.AccountCode;

        String strTime = txt_jobquote_Time.getText().toString();
        Calendar oCurrentDateTime = Calendar.getInstance();

        Calendar oCalendar = Calendar.getInstance();
        // Server time is the appointment only when no date has been set.
        oCalendar.setTime(cServerTime.Now(getApplicationContext()));
        if (moDate != null) {
            oCalendar.setTime(moDate);
            // Calendar months start at 0, hence the +1. Day and month are not padded, for example
            // "5/3/" plus the year, which the lenient "dd/MM" parse still accepts.
            String strDateTime = oCalendar.get(Calendar.DAY_OF_MONTH) + "/" + (oCalendar.get(Calendar.MONTH) + 1) + "/" + oCalendar.get(Calendar.YEAR);

            if(TextUtils.isEmpty(strTime)) {
                // An empty time falls back to the current device hour and minute.
                strTime = oCurrentDateTime.get(Calendar.HOUR_OF_DAY) + ":" + oCurrentDateTime.get(Calendar.MINUTE);
            }
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
            // The time text must parse as HH:mm, otherwise the ParseException goes up to
            // btnSubmit_onClick and nothing is sent.
            moNewJob.Appointment = simpleDateFormat.parse(strDateTime + " " + strTime);
        } else {
            moNewJob.Appointment = oCalendar.getTime();
        }

        // requireNonNull turns a null text into a NullPointerException, which btnSubmit_onClick
        // catches and logs.
        moNewJob.FirstName = Objects.requireNonNull(txt_jobquote_firstname.getText()).toString();
        moNewJob.Surname = Objects.requireNonNull(txt_jobquote_surname.getText()).toString();
        moNewJob.YourPhoneNumber = Objects.requireNonNull(txt_jobquote_phone.getText()).toString();
        moNewJob.Email = Objects.requireNonNull(txt_jobquote_emailaddress.getText()).toString();

        // The company name is the header text built in mSetupView, not a user-entered field.
        moNewJob.CompanyName = txt_jobquote_customername.getText().toString();
        moNewJob.SiteContactName = Objects.requireNonNull(txt_jobquote_sitecontactname.getText()).toString();
        moNewJob.SiteContactNumber = Objects.requireNonNull(txt_jobquote_sitecontactmobile.getText()).toString();
        moNewJob.Street = Objects.requireNonNull(txt_jobquote_siteaddressline1.getText()).toString();
        moNewJob.AddressLine2 = Objects.requireNonNull(txt_jobquote_siteaddressline2.getText()).toString();
        moNewJob.City = Objects.requireNonNull(txt_jobquote_sitecity.getText()).toString();
        moNewJob.County = Objects.requireNonNull(txt_jobquote_sitecounty.getText()).toString();
        moNewJob.Postcode = Objects.requireNonNull(txt_jobquote_sitepostcode.getText()).toString();

        moNewJob.MachineType = Objects.requireNonNull(txt_jobquote_machinetype.getText()).toString(); //txt_jobquote_machinetype
        moNewJob.MachineSerial = Objects.requireNonNull(txt_jobquote_machineserial.getText()).toString(); //txt_jobquote_machineserial
        moNewJob.MachineMiles = Objects.requireNonNull(txt_jobquote_machinemiles.getText()).toString(); //txt_jobquote_machinemiles
        moNewJob.FleetID = Objects.requireNonNull(txt_jobquote_machinefleet.getText()).toString(); //txt_jobquote_machinefleet

        moNewJob.JobTypeID = eJobTypeEnumerator.SERVICE_QUOTE.getEnumID(); //Service Quote

        String strWorkRequired = Objects.requireNonNull(txt_jobquote_workrequired.getText()).toString(); //txt_jobquote_workrequired
        // Work required and customer reference are only assigned when non-empty, leaving cNewJob's
        // own values otherwise.
        if(!TextUtils.isEmpty(strWorkRequired))
            moNewJob.WorkRequired = strWorkRequired;

        String strCustomerReference = Objects.requireNonNull(txt_jobquote_custref.getText()).toString(); //txt_jobquote_custref
        if(!TextUtils.isEmpty(strCustomerReference))
            moNewJob.CustomerReference = strCustomerReference;
    }

    private boolean mValidateFields() {
        boolean blnValidatedFields = mValidateField(txt_jobquote_firstname, "Please enter your First Name");
        if(!blnValidatedFields) return false; //quick exit

        blnValidatedFields = mValidateField(txt_jobquote_surname, "Please enter a Surname");
        if(!blnValidatedFields) return false; //quick exit

        blnValidatedFields = mValidateField(txt_jobquote_phone, "Please enter a Your Phone Number");
        if(!blnValidatedFields) return false; //quick exit

        blnValidatedFields = mValidateField(txt_jobquote_sitecontactname, "Please enter a Site Contact Name");
        if(!blnValidatedFields) return false; //quick exit

        blnValidatedFields = mValidateField(txt_jobquote_sitecontactmobile, "Please enter a Site Contact Phone Number");
        if(!blnValidatedFields) return false; //quick exit

        String strEmailAddress = "";
        if(txt_jobquote_emailaddress.getText() != null) {
            strEmailAddress = txt_jobquote_emailaddress.getText().toString();
        }
        if(!TextUtils.isEmpty(strEmailAddress) && !Patterns.EMAIL_ADDRESS.matcher(strEmailAddress).matches()) {
            txt_jobquote_emailaddress.setError("Please enter a valid Email Address");
            txt_jobquote_emailaddress.requestFocus();
            return false;
        }

        blnValidatedFields = mValidateField(txt_jobquote_siteaddressline1, "Please enter a Street name");
        if(!blnValidatedFields) return false; //quick exit

        blnValidatedFields = mValidateField(txt_jobquote_workrequired, "Please enter a Work Required");
        if(!blnValidatedFields) return false; //quick exit

        blnValidatedFields = mValidateField(txt_jobquote_custref, "Please enter a Customer Reference");
        if(!blnValidatedFields) return false;

        return true;
    }

    private boolean mValidateField(TextInputEditText txtTextField, String strError) {
        //the field must not be empty or whitespace only
        String strText = "";
        // Trimming applies only to this check. A field of spaces fails, but mCreateNewJob reads
        // the untrimmed text.
        if(txtTextField.getText() != null) {
            strText = txtTextField.getText().toString().trim();
        }

        if (TextUtils.isEmpty(strText)) {
            txtTextField.setError(strError);
            txtTextField.requestFocus();
            return false;
        }
        return true;
    }
}
