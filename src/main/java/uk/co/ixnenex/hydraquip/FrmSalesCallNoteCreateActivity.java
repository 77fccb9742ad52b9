/*
 * Runs the screen for recording a customer visit (a sales call note) against one customer account.
 * It also handles the photos, calendar reminder and email that go with the note. onCreate reads
 * the account and any existing note from saved state or the launching intent, then starts a
 * job-count fetch; onResume fetches the account's contacts and starts location updates. Each long
 * step is started as a numbered action: BackgroundTaskDoWork performs it and leaves ErrorMessage
 * set on failure, and BackgroundTaskResult acts on the outcome. Submitting validates the form,
 * sends the note, uploads any pending photos, and then may open a calendar insert before the email
 * dialog that finishes the screen. Photos go from the camera or gallery, through the annotation
 * screen, into marrImages as PENDING items until they are uploaded.
 */
package uk.co.ixnenex.hydraquip;

import android.Manifest;
import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

import uk.co.ixnenex.hydraquip.database.extended.cCustomerAccount;
import uk.co.ixnenex.hydraquip.database.extended.cCustomerContact;
import uk.co.ixnenex.hydraquip.database.extended.cSalesCallNote;
import uk.co.ixnenex.hydraquip.fragment.cCustomTimePickerDialogFragment;
import uk.co.ixnenex.hydraquip.fragment.cDatePickerFragment;
import uk.co.ixnenex.hydraquip.fragment.frmRedSchemeDialogFragment;
import uk.co.ixnenex.hydraquip.fragment.frmTimePickerDialog;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cSalesCallJobCount;
import uk.co.ixnenex.hydraquip.processclasses.cSalesCallNoteAttachments;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eFileAttachmentTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eSalesCallActionRequiredDescTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eSalesCallActionRequiredTypeEnumerator;
import uk.co.ixnenex.hydraquip.webservice.cAddSalesCallNote;
import uk.co.ixnenex.hydraquip.webservice.cGetCustomerContacts;
import uk.co.ixnenex.hydraquip.webservice.cGetJobCountForCustomer;
import uk.co.ixnenex.sdk.api.DTO.cAttachmentUploadResponse;
import uk.co.ixnenex.sdk.api.cAPIHelper;
import uk.co.ixnenex.sdk.util.cDateUtil;
import uk.co.ixnenex.sdk.util.cUtil;
import uk.co.ixnenex.sdk.util.eDateFormatEnumerator;
import uk.co.ixnenex.sdk.widget.gallery.cGalleryItem;
import uk.co.ixnenex.sdk.widget.gallery.cGalleryLayout;
import uk.co.ixnenex.sdk.widget.gallery.eGalleryItemUploadStatusEnumerator;
import uk.co.ixnenex.sdk.widget.gallery.iGalleryLayoutListener;

/**
 * Acts as its own listener for contact spinner selection, the email dialog's dismissal, gallery
 * events, date picks and schedule time picks. Most form state lives in fields shared between the
 * UI callbacks and the background work.
 */
public class FrmSalesCallNoteCreateActivity extends aFrmTrackingActivity implements AdapterView.OnItemSelectedListener, frmRedSchemeDialogFragment.iRedSchemeDialogListener, iGalleryLayoutListener, cDatePickerFragment.iDatePickedListener, frmTimePickerDialog.iTimePickerDialogListener
{
    /**
     * Tag passed with every exception logged from this screen, so logged errors can be traced back
     * to it.
     */
    private static final String TAG = "SCN_Create_Activity";
    // Intent Key
    public static final String kARG_CCID = "ccid";
    /**
     * Keys used both for intent extras and for the saved-instance bundle. The customer account and
     * sales call note travel as serialised strings.
     */
    public static final String kARG_CUSTOMER_ACCOUNT = "cust_acc";
    public static final String kARG_SUMMARY = "summary";
    public static final String kARG_REMINDER_OPTION = "reminder_option";
    public static final String kARG_NOTES = "notes";
    public static final String kARG_ACTION_REQUIRED_OPTION = "acton_required_option";
    public static final String kARG_ACTION_REQUIRED_DESC = "acton_required_desc";
    public static final String kARG_ACTION_REQUIRED_WHEN = "acton_required_when";
    /**
     * When this key is present, the screen is prefilled from an existing note: its contact,
     * summary, notes, schedule, id and image attachments.
     */
    public static final String kARG_SALSE_CALL_NOTE = "sales_call_note";
    public static final String kARG_SCHEDULE= "schedule";
    public static final String kARG_IMAGE_FILE_PATH = "image_file_path";
    public static final String kARG_SELECTED_IMAGE_URI = "selected_image_uri";
    public static final String kARG_CURRENT_IMAGE = "current_image";
    /**
     * List of Uris of images that were added but not yet uploaded. onCreate rebuilds a PENDING
     * gallery item from each one.
     */
    public static final String kARG_PENDING_IMAGES = "pending_images";

    // Background task action
    private static final int kBKG_Action_GET_JOBS_BOOKED = 112;
    /**
     * Action codes passed to StartBackgroundTask. BackgroundTaskDoWork, BackgroundTaskResult and
     * ShowActivityIndicatorAndLockUI all switch on them.
     */
    private static final int kBKG_Action_GET_CONTACTS = 113;
    private static final int kBKG_Action_CREATE_SCN = 114;
    private static final int kBKG_Action_UPLOAD_IMAGE = 115;
    private static final int kBKG_Action_LoadSelectedImage = 116;

    // Constant / Enumerator
    private static final String kDIALOG_EMAIL_CUSTOMER_VISIT = "email_customer_visit";
    // Activity REquest Code
    private static final int kACTIVITY_ADD_CALENDAR_ITEM = 220;
    /**
     * Request codes that onActivityResult uses to tell which started activity has returned. Each
     * must differ from the others and from kACTIVITY_ADD_CALENDAR_ITEM.
     */
    private static final int REQUEST_TAKE_PHOTO = 120;
    private static final int REQUEST_SELECT_PHOTO = 121;
    private static final int kACTIVITY_IMAGE_ANNOTATION = 130;


    /**
     * Fragment tags for the schedule pickers. onDateSet compares them ignoring case, while the
     * time dialog's OnDialogDismiss uses an exact match.
     */
    private static final String kDIALOG_SCHEDULE_DATE = "scheduleDateDialog";
    private static final String kDIALOG_SCHEDULE_TIME = "schedukeTimeDialog";

    /**
     * Tags for the action-required pickers. The date dialog leads on to a time picker whose result
     * arrives in onTimePicked.
     */
    private static final String kDIALOG_ACTION_REQUIRED_WHEN_DATE = "action_required_DateDialog";
    private static final String kDIALOG_ACTION_REQUIRED_WHEN_TIME = "action_required_TimeDialog";

    /**
     * File name given only by mAddNewImageToAdapter. The camera and gallery paths name their files
     * TEMP_SCN_IMAGE_<id>.jpg through mGetNewGalleryItem instead.
     */
    private static final String kSCN_CREATE_TEMP_IMAGE_FILENAME = "Temp_SCN_Image.jpg";
    private ActionBar moActionBar;
    private TextView txt_name;
    private EditText txt_notes;
    private EditText txt_schedule;

    /**
     * True while a contacts or job-count fetch holds the UI lock. onResume then leaves the spinner
     * alone, because the fetch's result will populate it.
     */
    private boolean mblnIsSyncRunning = false;
    private Spinner cbo_contact;
    private Spinner cbo_summary;
    private Spinner cbo_reminder_option;
    private CheckBox chk_action_required;
    private AutoCompleteTextView cbo_action_required_desc_option;
    private EditText txt_action_required_when;
    private LinearLayout lyt_new_cust_contact;
    // Value
    private int mintCCID;
    /**
     * Id of the note on the server. It stays 0 for a new note until the create call returns one,
     * and only a value above zero lets images upload. mintCCID holds the chosen contact's id, or
     * -1 when none is chosen.
     */
    private int mintSCNID;
    private String mstrSummary;
    private String mstrReminderOption;
    private String mstrNotes;
    private boolean mblnActionRequired;
    private String mstrActionRequiredDesc;
    /**
     * Action-required time as a string in the API date format. onTimePicked builds it, and a
     * restored bundle can also supply it.
     */
    private String mstrActionRequiredWhen;
    /**
     * Contact currently selected in the spinner. A new contact copies its CUID, and the email body
     * shows its name.
     */
    cCustomerContact moCustomerContact;
    private cCustomerAccount moCustomerAccount;

    /**
     * Kept across resumes so that its results act as a cache. onResume only calls the server again
     * when there are no results yet.
     */
    private cGetCustomerContacts moGetCustomerContactsWebMethod;
    /**
     * Cleared at the start of each background action and read by BackgroundTaskResult on failure.
     * A null or empty value falls back to a plain "ERROR" toast.
     */
    private String ErrorMessage;
    private cContactAdapter moAdapter = null;
    /**
     * Toggled by btnAddNewCustContact_onClick. While it is true, submit builds
     * moNewCustomerContact from the extra form fields.
     */
    private boolean mblnNewCustomerContact;
    private EditText txt_email;
    private EditText txt_phone;
    private EditText txt_firstname;
    private EditText txt_lastname;
    private EditText txt_add1;
    private EditText txt_add2;
    private EditText txt_add3;
    private EditText txt_city;
    private EditText txt_county;
    private EditText txt_postcode;
    private EditText txt_intactposition;
    /**
     * Null unless the new-contact form is open and passes validation on submit. It is sent with
     * the note and listed in the email.
     */
    private cCustomerContact moNewCustomerContact;
    /**
     * Date half of the action-required time, held between the date picker and the time picker.
     * onTimePicked clears it once the two are combined.
     */
    private Date mdtmActionRequiredWhen;

    /**
     * Uri of the image being worked on. It is either the source picked from the gallery or the
     * file Uri handed to the camera and annotation screens.
     */
    private Uri moSelectedImageUri = null;
    /**
     * Absolute path of the cache file that holds the image in progress. The camera writes to it,
     * and a gallery pick is copied into it.
     */
    private String mstrImageFilePath = null;

    private cGalleryLayout mlytGallery;
    /**
     * Images shown in the gallery. A new item's id is the list size when it is created, and items
     * stay PENDING until an upload returns a server id.
     */
    private ArrayList<cGalleryItem> marrImages;
    /**
     * Item for the photo between its capture or selection and its annotation result. The
     * annotation result adds it to marrImages.
     */
    private cGalleryItem moCurrentGalleryItem;
    /**
     * Scheduled date and time of the visit. The date picker sets the day first, then the time
     * dialog sets hour and minute.
     */
    private Date mdtmSchedule;
    private TextView lbl_days_since_last_job;
    private TextView lbl_job_count_month1_name;
    private TextView lbl_job_count_month1_value;
    private TextView lbl_job_count_month2_name;
    private TextView lbl_job_count_month2_value;
    private TextView lbl_job_count_month3_name;
    private TextView lbl_job_count_month3_value;
    private int mintDaysSinceLastJobBooking;
    /**
     * Monthly job counts from the server, in the order returned. mPopulateJobCount shows at most
     * the first three.
     */
    private ArrayList<cSalesCallJobCount> marrJobsBooked;
    private cSalesCallNote moSalesCallNote;

    /**
     * Location client, request and callback, built once in mSetupLocationDetection. onResume
     * starts the updates and onPause stops them.
     */
    private FusedLocationProviderClient mFusedLocationClient;
    private LocationCallback mLocationCallback;
    private LocationRequest mLocationRequest;

    /*
        Activity life cycle
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // All setup runs inside one try, so an exception is logged and the screen keeps whatever
        // had been set up before it.
        try
        {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_frm_sales_call_note_create);

            txt_name = findViewById(R.id.txt_name);
            cbo_summary = findViewById(R.id.cbo_summary);
            txt_notes = findViewById(R.id.txt_notes);
            txt_schedule = findViewById(R.id.txt_action_schedule);

            cbo_contact = findViewById(R.id.cbo_contact);
            cbo_reminder_option = findViewById(R.id.cbo_reminder_option);
            chk_action_required = findViewById(R.id.chk_action_required);
            cbo_action_required_desc_option = findViewById(R.id.cbo_action_required_desc_option);
            txt_action_required_when = findViewById(R.id.txt_action_required_whem);
            lyt_new_cust_contact = findViewById(R.id.lyt_new_cust_contact);

            txt_email = findViewById(R.id.scn_txtemailaddress);
            txt_phone = findViewById(R.id.scn_txttelephone);
            txt_firstname = findViewById(R.id.scn_txtfirstname);
            txt_lastname = findViewById(R.id.scn_txtsurname);
            txt_add1 = findViewById(R.id.scn_txtaddress);
            txt_add2 = findViewById(R.id.scn_txtaddressline2);
            txt_add3 = findViewById(R.id.scn_txtaddressline3);
            txt_city = findViewById(R.id.scn_txtcity);
            txt_county = findViewById(R.id.scn_txtcounty);
            txt_postcode = findViewById(R.id.scn_txtpostcode);
            txt_intactposition = findViewById(R.id.scn_txtintactposition);
            lbl_days_since_last_job = findViewById(R.id.lbl_days_since_last_job);
            lbl_job_count_month1_name = findViewById(R.id.lbl_job_count_month1_name);
            lbl_job_count_month1_value = findViewById(R.id.lbl_job_count_month1_value);
            lbl_job_count_month2_name = findViewById(R.id.lbl_job_count_month2_name);
            lbl_job_count_month2_value = findViewById(R.id.lbl_job_count_month2_value);
            lbl_job_count_month3_name = findViewById(R.id.lbl_job_count_month3_name);
            lbl_job_count_month3_value = findViewById(R.id.lbl_job_count_month3_value);

            // Summary choices come from a resource array. Submit treats position 0 as the "Please
            // Select..." placeholder.
            String[] summaryArray = getResources().getStringArray(R.array.customer_visit_summary);
            ArrayAdapter<String> summaryAdapter = new ArrayAdapter<>(
                    this, android.R.layout.simple_dropdown_item_1line, summaryArray);
            cbo_summary.setAdapter(summaryAdapter);

            String[] reminderArray = getResources().getStringArray(R.array.calendar_reminder_options);
            ArrayAdapter<String> reminderOptionAdapter = new ArrayAdapter<>(
                    this, android.R.layout.simple_dropdown_item_1line, reminderArray);
            cbo_reminder_option.setAdapter(reminderOptionAdapter);

            // Suggestions are the enum values themselves, so their string forms fill the list. A
            // threshold of 1 filters after one typed character.
            ArrayAdapter<eSalesCallActionRequiredDescTypeEnumerator> reasonAdapter = new ArrayAdapter<>(this, android.R.layout.select_dialog_item, eSalesCallActionRequiredDescTypeEnumerator.values());
            cbo_action_required_desc_option.setThreshold(1);
            cbo_action_required_desc_option.setAdapter(reasonAdapter);
            cbo_action_required_desc_option.setOnTouchListener(cbo_action_required_desc_option_Touch);
            txt_action_required_when.setOnClickListener(txt_action_required_when_click);

            // On touch, the desc box opens its dropdown and hides the keyboard so a value can be
            // picked rather than typed.
            cbo_action_required_desc_option.setOnTouchListener(cbo_action_required_desc_option_OnTouchListener);

            // Retrieve from bundle
            Bundle oBundle;
            // The account comes from saved state when that holds a non-empty string, otherwise
            // from the intent. If neither has it, the screen finishes further down.
            if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString(kARG_CUSTOMER_ACCOUNT)))
            {
                oBundle = savedInstanceState;
                moCustomerAccount = cCustomerAccount.Deserialise(oBundle.getString(kARG_CUSTOMER_ACCOUNT));
            }
            else if (getIntent() != null && getIntent().hasExtra(kARG_CUSTOMER_ACCOUNT))
            {
                oBundle = getIntent().getExtras();
                moCustomerAccount = cCustomerAccount.Deserialise(oBundle.getString(kARG_CUSTOMER_ACCOUNT));
            }
            // The contact id prefers saved state, then the intent, and defaults to -1.
            // onSaveInstanceState only writes it when it is above zero.
            if (savedInstanceState != null && savedInstanceState.containsKey(kARG_CCID))
            {
                oBundle = savedInstanceState;
                mintCCID = oBundle.getInt(kARG_CCID);
            }
            else if (getIntent() != null && getIntent().hasExtra(kARG_CCID))
            {
                mintCCID = getIntent().getIntExtra(kARG_CCID, -1);
            }
            else
            {
                mintCCID = -1;
            }

            // An existing note, from either source, overrides the contact id read above and
            // prefills summary, notes, id and schedule. Action required is always reset to false.
            if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString(kARG_SALSE_CALL_NOTE)))
            {
                oBundle = savedInstanceState;
                moSalesCallNote = cSalesCallNote.Deserialise(oBundle.getString(kARG_SALSE_CALL_NOTE));
            }
            else if (getIntent() != null && getIntent().hasExtra(kARG_SALSE_CALL_NOTE))
            {
                oBundle = getIntent().getExtras();
                moSalesCallNote = cSalesCallNote.Deserialise(oBundle.getString(kARG_SALSE_CALL_NOTE));
            }
            if (moSalesCallNote != null)
            {
                mintCCID = moSalesCallNote.CCID;
                mstrSummary = moSalesCallNote.Summary;
                mstrNotes = moSalesCallNote.Notes;
                mblnActionRequired = false;
                mintSCNID = moSalesCallNote.SCNID;
                mdtmSchedule = moSalesCallNote.Scheduled;
                // Fills marrImages from the note's attachments, so the gallery below has them to
                // show.
                mLoadImageAttachments();
            }

            // The gallery is set up here only when earlier images exist; otherwise it starts with
            // an empty list. If the layout view is missing, marrImages stays as it was, possibly
            // null.
            mlytGallery = findViewById(R.id.scn_create_gallery_layout);
            if (mlytGallery != null)
            {
                if (marrImages != null && marrImages.size() > 0)
                {
                    mlytGallery.SetupGallery(marrImages, true, true, true);
                }
                else
                {
                    marrImages = new ArrayList<>();
                }
            }

            if (savedInstanceState != null)
            {
                oBundle = savedInstanceState;
                // The images not yet uploaded come back in order, so each gets its id and name
                // again; then the photo that the camera or the annotation screen is working on.
                ArrayList<Uri> arrPendingImages = oBundle.getParcelableArrayList(kARG_PENDING_IMAGES);
                if (arrPendingImages != null && arrPendingImages.size() > 0)
                {
                    // mGetNewGalleryItem reads moSelectedImageUri and takes the current list size
                    // as its id, so each Uri is set first. For example, with two loaded
                    // attachments, the restored pending images get ids 2 and 3.
                    for (Uri oPendingUri : arrPendingImages)
                    {
                        moSelectedImageUri = oPendingUri;
                        cGalleryItem oPendingItem = mGetNewGalleryItem();
                        oPendingItem.setUploadStatus(eGalleryItemUploadStatusEnumerator.PENDING);
                        marrImages.add(oPendingItem);
                    }
                    mReloadImageAdapter();
                }
                // Restored after the loop because the loop overwrote moSelectedImageUri.
                // onActivityResult needs these to handle the camera or annotation result.
                mstrImageFilePath = oBundle.getString(kARG_IMAGE_FILE_PATH);
                moSelectedImageUri = oBundle.getParcelable(kARG_SELECTED_IMAGE_URI);
                // Rebuilds the in-progress item from the restored Uri. Its id is the list size
                // after the pending images were added back.
                if (oBundle.getBoolean(kARG_CURRENT_IMAGE))
                    moCurrentGalleryItem = mGetNewGalleryItem();
                mstrSummary = oBundle.getString(kARG_SUMMARY);
                mstrReminderOption = oBundle.getString(kARG_REMINDER_OPTION);
                mstrNotes = oBundle.getString(kARG_NOTES);
                // The schedule was saved as its displayed text, so it is parsed back with the same
                // default date-time format. A parse error jumps to the outer catch and skips the
                // rest of setup.
                String strTemp = oBundle.getString(kARG_SCHEDULE);
                if (!TextUtils.isEmpty(strTemp))
                    mdtmSchedule = DateFormat.getDateTimeInstance().parse(strTemp);
                String strActionRequiredOption = oBundle.getString(kARG_ACTION_REQUIRED_OPTION);
                if (!TextUtils.isEmpty(strActionRequiredOption))
                {
                    // The flag is true only when the stored name maps to ACTION_REQUIRED.
                    mblnActionRequired = eSalesCallActionRequiredTypeEnumerator.getByName(strActionRequiredOption) == eSalesCallActionRequiredTypeEnumerator.ACTION_REQUIRED;
                    chk_action_required.setChecked(true);
                }
                String strActionRequiredDesc = oBundle.getString(kARG_ACTION_REQUIRED_DESC);
                if (!TextUtils.isEmpty(strActionRequiredDesc))
                {
                    mstrActionRequiredDesc = strActionRequiredDesc;
                    // Value source can be two value -- Describer & Un Described
                    // Describer -> eSalesCallActionRequiredDescTypeEnumerator
                    // Un Described -> cbo_action_required_desc_option
                    eSalesCallActionRequiredDescTypeEnumerator eDesc = eSalesCallActionRequiredDescTypeEnumerator.getByName(strActionRequiredDesc);
                    if (eDesc == null)
                    {
                        // Unknow value Describe Not found
                        this.cbo_action_required_desc_option.setText(strActionRequiredOption);
                    }
                    else
                    {
                        this.cbo_action_required_desc_option.setSelection(eDesc.ordinal());
                    }
                }
                String strActionRequiredWhen = oBundle.getString(kARG_ACTION_REQUIRED_WHEN);
                if (!TextUtils.isEmpty(strActionRequiredWhen))
                {
                    mstrActionRequiredWhen = strActionRequiredWhen;
                    txt_action_required_when.setText(strActionRequiredWhen);
                }
            }
            // Notes from an existing note or from saved state go back into the field. An empty
            // value leaves the field untouched.
            if (!TextUtils.isEmpty(mstrNotes))
            {
                txt_notes.setText(mstrNotes);
            }
            if (mdtmSchedule != null)
                txt_schedule.setText(DateFormat.getDateTimeInstance().format(mdtmSchedule));
            moActionBar = getActionBar();
            moActionBar.setTitle(R.string.create_new_customer_visit);
            moActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
            // finish() does not end this call, so the remaining setup below still runs when there
            // is no account.
            if (moCustomerAccount != null)
            {
                txt_name.setText(moCustomerAccount.Name);
            }
            else
            {
                cApplicationData.ShowToast(getApplicationContext(), "No Customer Account Selected");
                this.finish();
            }
            // select correct value
            if (!TextUtils.isEmpty(mstrSummary))
            {
                for (int i = 0; i < summaryArray.length; i++)
                {
                    if (summaryArray[i].equals(mstrSummary))
                    {
                        cbo_summary.setSelection(i);
                        break;
                    }
                }
            }
            if (!TextUtils.isEmpty(mstrReminderOption))
            {
                for (int i = 0; i < reminderArray.length; i++)
                {
                    if (reminderArray[i].equals(mstrReminderOption))
                    {
                        cbo_reminder_option.setSelection(i);
                        break;
                    }
                }
            }
            // Contacts are not loaded yet at this point. mPopulateSpinner sets the adapter later,
            // and selection events then update moCustomerContact and mintCCID.
            cbo_contact.setOnItemSelectedListener(this);


            // The location client must exist before onResume, which starts updates right away.
            mSetupLocationDetection();

            // Job counts are fetched once per creation, and mPopulateJobCount shows them when the
            // fetch succeeds.
            StartBackgroundTask(kBKG_Action_GET_JOBS_BOOKED);
        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG,
                    "onCreate", e);
        }
    }

    /**
     * Opens the dropdown only when it is not already showing, and hides the soft keyboard.
     * Returning false lets the view go on with its normal touch handling.
     */
    private View.OnTouchListener cbo_action_required_desc_option_OnTouchListener =new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (!cbo_action_required_desc_option.isPopupShowing())
            {
                cbo_action_required_desc_option.showDropDown();
                view.performClick();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view
                        .getWindowToken(), 0);
            }
            return false;
        }
    };

    /**
     * Opens a date picker at today's date under the action-required tag. onDateSet follows it with
     * a time picker.
     */
    private View.OnClickListener txt_action_required_when_click = new View.OnClickListener() {
        @Override
        public void onClick(View view)
        {
            try
            {
                Calendar oCal = Calendar.getInstance();
                cDatePickerFragment oDialog = cDatePickerFragment.newInstance(getString(R.string.sales_call_action_required), oCal.get(Calendar.DAY_OF_MONTH), oCal.get(Calendar.MONTH), oCal.get(Calendar.YEAR));
                oDialog.show(getSupportFragmentManager(), kDIALOG_ACTION_REQUIRED_WHEN_DATE);
            }
            catch (Exception e)
            {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "txt_action_required_when",
                        FrmSalesCallNoteCreateActivity.this, e);
            }
        }
    };
    /**
     * Location updates start on every resume and stop on every pause. The gallery listener is
     * registered here and removed in onPause, so gallery callbacks only arrive while the screen is
     * in front.
     */
    @Override
    protected void onResume()
    {
        try
        {
            super.onResume();
            mStartLocationRequest();
            invalidateOptionsMenu();

            // Contacts are fetched when none are cached. Otherwise the spinner is rebuilt from the
            // cache, unless a fetch already running will do it.
            if (moGetCustomerContactsWebMethod == null || moGetCustomerContactsWebMethod.results == null || moGetCustomerContactsWebMethod.results.size() == 0)
            {
                StartBackgroundTask(kBKG_Action_GET_CONTACTS );
            }
            else if (!mblnIsSyncRunning)
            {
                mPopulateSpinner();
            }

            if (mlytGallery != null)
            {
                mlytGallery.RegisterForGalleryLayoutListener(this);
            }

        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG,
                    "onResume", e);
        }
    }

    /**
     * Stops location updates and gallery callbacks to match what onResume started.
     */
    @Override
    protected void onPause()
    {
        try
        {
            super.onPause();
            mStopLocationRequest();
            if (mlytGallery != null)
            {
                mlytGallery.UnRegisterFromGalleryLayoutListener();
            }
        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG,
                    "onPause", e);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
            {
                // The home arrow behaves the same as the back button.
                this.onBackPressed();
                return true;
            }
            default:
            {
                return super.onOptionsItemSelected(item);
            }
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode)
            {
                // The picked content is copied into a new cache file named after the new item. The
                // item gets the copy's Uri, while moSelectedImageUri keeps the source so the
                // background load can decode it.
                case REQUEST_SELECT_PHOTO:
                {
                    if (data != null && data.getData() != null)
                    {
                        mstrImageFilePath = null;
                        moSelectedImageUri = data.getData();
                        moCurrentGalleryItem = mGetNewGalleryItem();
                        File oFile = mGetCameraFile(moCurrentGalleryItem.getImageName());
                        mstrImageFilePath = oFile.getAbsolutePath();
                        Uri oFileUri = cApplicationData.GetUriForFile(this, oFile);
                        moCurrentGalleryItem.setImageUri(oFileUri);
                        StartBackgroundTask(kBKG_Action_LoadSelectedImage);
                    }
                }
                break;
                // A cancelled capture is dropped. Otherwise the file at mstrImageFilePath, set in
                // mDispatchTakePictureIntent or restored from saved state, goes to annotation.
                case REQUEST_TAKE_PHOTO:
                {
                    if (resultCode == RESULT_CANCELED)
                    {
                        return;
                    }
                    mShowImageAnnotationScreen(mstrImageFilePath);
                }
                break;
                case kACTIVITY_IMAGE_ANNOTATION:
                {
                    // The item takes moSelectedImageUri, which by now points to the image file
                    // rather than a gallery source.
                    moCurrentGalleryItem.setImageUri(moSelectedImageUri);
                    // A new item's id is the list size, and ids above zero start COMPLETE, so the
                    // photo is marked as waiting for its upload.
                    moCurrentGalleryItem.setUploadStatus(eGalleryItemUploadStatusEnumerator.PENDING);
                    marrImages.add(moCurrentGalleryItem);
                    // An existing note uploads the photo at once. A new note only shows it, and it
                    // uploads after the note is created.
                    if (mintSCNID > 0)
                    {
                        // Upload Current Image
                        StartBackgroundTask(kBKG_Action_UPLOAD_IMAGE);
                    }
                    else
                    {
                        mReloadImageAdapter();
                    }
                }
                break;
                // Whatever the calendar app returns, the flow moves on to the email dialog.
                case kACTIVITY_ADD_CALENDAR_ITEM:
                {
                    this.mShowSendEmailDialog();
                }
                break;
                default:
                    break;
            }
        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG,
                    "onActivityResult", e);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, final int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the location request code is acted on: a grant restarts the updates through
        // mStartLocationRequest.
        switch (requestCode)
        {
            // the location permission's request in mStartLocationRequest
            case MY_PERMISSIONS_REQUEST_LOCATION:
            {
                try
                {
                    // If request is cancelled, the grantResults array is empty.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    {
                        mStartLocationRequest();
                    }
                    else
                    {
                        Log.e(TAG, "Location permission not granted");
                    }
                }
                catch (Exception e)
                {
                    cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onRequestPermissionsResult", this, e);
                }
            }
        }
    }
    /**
     * Each case returns true only on full success. Falling through to the final return means
     * failure, with ErrorMessage holding the reason, or null when none was set.
     */
    @Override
    protected boolean BackgroundTaskDoWork(int intAction)
    {
        try
        {
            ErrorMessage = null;
            cApplicationData.sharedApplicationData(getApplicationContext());

            switch (intAction)
            {
                case kBKG_Action_GET_JOBS_BOOKED:
                {
                    // Preset so that a missing account still shows a message. A failed request
                    // replaces it with the server's error.
                    ErrorMessage = "Load booked jobs failed";
                    if (moCustomerAccount != null)
                    {
                        cGetJobCountForCustomer request = new cGetJobCountForCustomer();
                        if (request.Send(getApplicationContext(), moCustomerAccount.CUID))
                        {
                            marrJobsBooked = request.results;
                            mintDaysSinceLastJobBooking = request.lastJobDays;
                            return true;
                        }
                        else
                        {
                            ErrorMessage = request.Error();
                        }
                    }
                }
                break;
                case kBKG_Action_GET_CONTACTS:
                {
                    // The same web method object is reused so its results stay cached. A missing
                    // account counts as success, and mPopulateSpinner then finds no results to
                    // show.
                    if (moCustomerAccount != null)
                    {
                        if (moGetCustomerContactsWebMethod == null)
                            moGetCustomerContactsWebMethod = new cGetCustomerContacts();
                        if (moGetCustomerContactsWebMethod.Send(getApplicationContext(), moCustomerAccount.CUID))
                        {
                            return true;
                        }
                        ErrorMessage = moGetCustomerContactsWebMethod.Error();
                    }
                    else
                    {
                        return true;
                    }
                }
                break;
                case kBKG_Action_CREATE_SCN:
                {
                    // Needs a chosen contact id, a summary and notes. Without them the action
                    // fails with no message, and the result shows the plain "ERROR" toast.
                    if (mintCCID > 0 && !TextUtils.isEmpty(mstrSummary) && !TextUtils.isEmpty(mstrNotes))
                    {
                        cAddSalesCallNote oWebMethod = new cAddSalesCallNote();
                        if (oWebMethod.Send(getApplicationContext(), mintCCID, mstrSummary, mstrNotes, mblnActionRequired, mstrActionRequiredDesc, mstrActionRequiredWhen, moNewCustomerContact, mintSCNID, mdtmSchedule))
                        {
                            // The note's id comes back from the server. The action succeeds only
                            // when that id is above zero and every pending image uploads.
                            mintSCNID = oWebMethod.SCNID;
                            // Upload Image If Any
                            if (mintSCNID > 0)
                            {
                                ErrorMessage = mUploadImageAsync();
                                if (TextUtils.isEmpty(ErrorMessage))
                                    return true;
                            }
                        }
                        else
                        {
                            ErrorMessage = oWebMethod.Error();
                        }
                    }
                }
                break;
                case kBKG_Action_UPLOAD_IMAGE:
                {
                    // Without a note id there is nowhere to attach the image, so the action fails.
                    // The PENDING item is left in the list.
                    if (mintSCNID > 0 )
                    {
                        ErrorMessage = mUploadImageAsync();
                        if (TextUtils.isEmpty(ErrorMessage))
                            return true;
                        else
                            return false;
                    }
                    return false;
                }
                case kBKG_Action_LoadSelectedImage:
                {
                    // Clone image
                    if (moSelectedImageUri != null)
                    {
                        // The source image is decoded as a sampled bitmap and saved into the cache
                        // file chosen in onActivityResult. A null bitmap fails the action.
                        File oFile = new File(mstrImageFilePath);
                        Bitmap oBitmap = cApplicationData.decodeSampledBitmapFromResource(moSelectedImageUri, this);
                        if (oBitmap != null)
                        {
                            // Save File
                            cApplicationData.SaveImage(oBitmap, oFile);
                            return true;
                        }
                        else
                        {
                            ErrorMessage = "Failed to load selected image";
                            return false;
                        }
                    }
                    else
                    {
                        ErrorMessage = "Failed to load selected image";
                    }
                }
                break;
                default:
                    break;
            }
        }
        catch (Exception ex)
        {
            ErrorMessage = "Exception " + ex.getLocalizedMessage();
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskDoWork()", getApplicationContext(), ex);
        }
        return false;
    }

    @Override
    protected void BackgroundTaskResult(int intAction, boolean blnSuccess)
    {
        try
        {
            // Success handling for each action. Failures of any action show ErrorMessage as a
            // toast instead.
            if (blnSuccess)
            {
                cApplicationData.sharedApplicationData(getApplicationContext());

                switch (intAction)
                {
                    case kBKG_Action_CREATE_SCN:
                    {
                        // If reminder option is provided then set
                        if (!TextUtils.isEmpty(mstrReminderOption) && !mstrReminderOption.equalsIgnoreCase("None"))
                        {

                            {
                                Intent intent = new Intent(Intent.ACTION_INSERT)
                                        .setData(Events.CONTENT_URI);
                                // The weeks count is the option's first character. For "2 weeks",
                                // 7 * 2 = 14 days, so the event begins 14 days from now and ends
                                // one hour later. Options not ending in week or weeks get no begin
                                // or end time.
                                if (mstrReminderOption.endsWith("week") || mstrReminderOption.endsWith("weeks"))
                                {
                                    Calendar oCal = Calendar.getInstance();
                                    // 1 Week -> send After 7 days
                                    // 2 Weeks -> send after 14 days
                                    int day = 7 * Integer.parseInt(mstrReminderOption.substring(0, 1));
                                    oCal.add(Calendar.DAY_OF_MONTH, day);
                                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, oCal.getTimeInMillis());
                                    oCal.add(Calendar.HOUR, 1);
                                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, oCal.getTimeInMillis());

                                }
                                // Every reminder event is flagged as all-day.
                                intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);

                                if (moCustomerAccount != null)
                                {
                                    intent.putExtra(Events.TITLE, mstrSummary + " " + moCustomerAccount.Name);
                                }
                                else
                                {
                                    intent.putExtra(Events.TITLE, mstrSummary);
                                }
                                intent.putExtra(Events.DESCRIPTION, mstrNotes);
                                if (moCustomerAccount != null)
                                {
                                    intent.putExtra(Events.EVENT_LOCATION, moCustomerAccount.Name);
                                }
                                try
                                {
                                    // The calendar app's return arrives as
                                    // kACTIVITY_ADD_CALENDAR_ITEM and leads to the email dialog.
                                    // If no app can take the intent, the exception is logged and
                                    // the dialog is shown directly.
                                    startActivityForResult(intent, kACTIVITY_ADD_CALENDAR_ITEM);
                                }
                                catch (Exception e)
                                {
                                    cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskResult() - open calender", getApplicationContext(), e);
                                    this.mShowSendEmailDialog();
                                }
                            }
                        }
                        else
                        {
                            this.mShowSendEmailDialog();
                        }
                    }
                    break;
                    case kBKG_Action_GET_CONTACTS:
                    {
                        mPopulateSpinner();
                    }
                    break;
                    case kBKG_Action_GET_JOBS_BOOKED:
                    {
                        mPopulateJobCount();
                    }
                    break;
                    case kBKG_Action_UPLOAD_IMAGE:
                    {
                        mReloadImageAdapter();
                    }
                    break;
                    case kBKG_Action_LoadSelectedImage:
                    {
                        // After the copy is saved, moSelectedImageUri switches to the copy's Uri
                        // so annotation and upload use the cached file.
                        moSelectedImageUri = moCurrentGalleryItem.getImageUri();
                        mShowImageAnnotationScreen(mstrImageFilePath);
                    }
                    break;
                }
            }
            else
            {
                if (!TextUtils.isEmpty(ErrorMessage))
                    cApplicationData.ShowToast(getApplicationContext(), ErrorMessage);
                else
                    cApplicationData.ShowToast(getApplicationContext(), "ERROR");
            }
        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskResult()", getApplicationContext(), e);
        }
    }

    @Override
    protected void ShowActivityIndicatorAndLockUI(int intAction, boolean blnLock)
    {
        try
        {
            // Only the contacts and job-count fetches set the sync flag. Every action shows or
            // hides the indicator.
            if (intAction == kBKG_Action_GET_CONTACTS || intAction == kBKG_Action_GET_JOBS_BOOKED)
                mblnIsSyncRunning = blnLock;
            LinearLayout lytActivityIndicator = findViewById(R.id.activity_indicator);
            if (blnLock)
            {
                lytActivityIndicator.setVisibility(View.VISIBLE);
            }
            else
            {
                lytActivityIndicator.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG,
                    "ShowActivityIndicatorAndLockUI()", e);
        }
    }

    /**
     * Only the email dialog's tag is handled. Either answer ends with the saved toast, RESULT_OK
     * and finishing the screen; a positive answer first opens an email chooser.
     */
    @Override
    public void OnDialogDismiss(boolean blnPositiveClick, String strTag)
    {
        try
        {
            // Email sales call note
            if (strTag.equalsIgnoreCase(kDIALOG_EMAIL_CUSTOMER_VISIT))
            {
                if (blnPositiveClick)
                {
                    Intent oEmailIntent = new Intent(Intent.ACTION_SENDTO);
                    oEmailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
                    if (moCustomerAccount != null)
                    {
                        // Subject
                        oEmailIntent.putExtra(Intent.EXTRA_SUBJECT, mstrSummary + " " + moCustomerAccount.Name);
                    }
                    else
                    {
                        oEmailIntent.putExtra(Intent.EXTRA_SUBJECT, mstrSummary);
                    }
                    // Body
                    StringBuilder oBuilder = new StringBuilder();
                    oBuilder.append("Summary: ").append(mstrSummary).append("\n");
                    if (moCustomerContact != null)
                    {
                        oBuilder.append("Contact: ").append(moCustomerContact.FirstName + " " +  moCustomerContact.LastName).append("\n");
                    }
                    if (moCustomerAccount != null)
                    {
                        oBuilder.append("Account: ").append(moCustomerAccount.AccountCode).append("\n")
                                .append("Company: ").append(moCustomerAccount.Name).append("\n");
                    }
                    // The new-contact section only appears when the form was open and passed
                    // validation on submit. The name line is left out when both name parts are
                    // empty.
                    if (mblnNewCustomerContact && moNewCustomerContact != null)
                    {
                        oBuilder.append("\nNew Customer Contacted Created\n------------------------------------------------------\n");
                        if (!TextUtils.isEmpty(moNewCustomerContact.FirstName) || !TextUtils.isEmpty(moNewCustomerContact.LastName))
                            oBuilder.append("Name: ").append(moNewCustomerContact.FirstName + " " + moNewCustomerContact.LastName).append("\n");
                        oBuilder.append("Email: ").append(moNewCustomerContact.EmailAddress).append("\n\n");

                    }
                    oBuilder.append("\nNotes\n------------------------------------\n").append(mstrNotes).append("\n");
                    oEmailIntent.putExtra(Intent.EXTRA_TEXT, oBuilder.toString());
                    startActivity(Intent.createChooser(oEmailIntent, "Share Customer Visit"));
                }
                cApplicationData.ShowToast(getApplicationContext(), "Customer visit saved");
                setResult(RESULT_OK);
                finish();
            }

        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG,
                    "OnDialogDismiss", e);
        }
    }

    /*
         Event Handle
      */
    public void btnSubmit_onClick(View oView)
    {
        try
        {
            mstrSummary = (String) cbo_summary.getSelectedItem();
            mstrReminderOption = (String) cbo_reminder_option.getSelectedItem();
            mstrNotes = txt_notes.getText().toString();
            mblnActionRequired = chk_action_required.isChecked();
            mstrActionRequiredDesc = cbo_action_required_desc_option.getText().toString().trim();
            mstrActionRequiredWhen = txt_action_required_when.getText().toString().trim();
            boolean blnError = false;
            // A summary fails when it is empty, at the placeholder position 0, or equal to the
            // placeholder text.
            if (TextUtils.isEmpty(mstrSummary) || cbo_summary.getSelectedItemPosition() == 0 || mstrSummary.equalsIgnoreCase("Please Select..."))
            {
                cApplicationData.ShowToast(getApplicationContext(), "No summary selected");
                blnError = true;
            }
            // Check notes
            if (TextUtils.isEmpty(mstrNotes))
            {
                txt_notes.setError("Required");
                blnError = true;
            }
            else
                txt_notes.setError(null);
            // Action required - Check Option && "When" options
            if (mblnActionRequired && TextUtils.isEmpty(mstrActionRequiredDesc))
            {
                cApplicationData.ShowToast(getApplicationContext(), "Please select/enter Action Required Description");
                blnError = true;
            }
            if (mblnActionRequired && TextUtils.isEmpty(mstrActionRequiredWhen))
            {
                cApplicationData.ShowToast(getApplicationContext(), "Please select/enter Action Required Time");
                blnError = true;
            }
            // Check -> contact
            if (cbo_contact.getSelectedItem() == null)
            {
                cApplicationData.ShowToast(getApplicationContext(), "No contact selected");
                blnError = true;
            }
            else
                moCustomerContact = (cCustomerContact) cbo_contact.getSelectedItem();
            moNewCustomerContact = null;
            if (mblnNewCustomerContact)
            {
                // Check
                String strFirstname = txt_firstname.getText().toString().trim();
                String strLastname = txt_lastname.getText().toString().trim();
                String strEmailAddress = txt_email.getText().toString().trim();
                // A new contact needs at least one of first name, last name or email, and any
                // email given must match Patterns.EMAIL_ADDRESS.
                if (TextUtils.isEmpty(strFirstname) && TextUtils.isEmpty(strLastname) && TextUtils.isEmpty(strEmailAddress))
                {
                    cApplicationData.ShowToast(getApplicationContext(), "Please enter at least one of Firstname, Lastname or Email address");
                    blnError = true;
                }
                else if (!TextUtils.isEmpty(strEmailAddress) && !Patterns.EMAIL_ADDRESS.matcher(strEmailAddress).matches())
                {
                    cApplicationData.ShowToast(getApplicationContext(), "Please enter valid email address to add new customer contact");
                    blnError = true;
                }
                else
                {
                    moNewCustomerContact = new cCustomerContact();
                    moNewCustomerContact.CUID = moCustomerContact.CUID;
                    moNewCustomerContact.EmailAddress = strEmailAddress;
                    moNewCustomerContact.Telephone = txt_phone.getText().toString().trim();
                    moNewCustomerContact.FirstName = txt_firstname.getText().toString().trim();
                    moNewCustomerContact.LastName = txt_lastname.getText().toString().trim();
                    moNewCustomerContact.Address1 = txt_add1.getText().toString().trim();
                    moNewCustomerContact.Address2 = txt_add2.getText().toString().trim();
                    moNewCustomerContact.Address3 = txt_add3.getText().toString().trim();
                    moNewCustomerContact.City = txt_city.getText().toString().trim();
                    moNewCustomerContact.County = txt_county.getText().toString().trim();
                    moNewCustomerContact.Postcode = txt_postcode.getText().toString().trim();
                    moNewCustomerContact.IntactPosition = txt_intactposition.getText().toString().trim();
                }
            }
            else
            {
                // With an existing contact, the note is sent against its CCID. With a new contact,
                // mintCCID keeps the spinner's current value.
                mintCCID = moCustomerContact.CCID;
            }

            // Upload data
            if (!blnError)
                StartBackgroundTask(kBKG_Action_CREATE_SCN);

        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG,
                    "btnSubmit_onClick()", e);
        }
    }

    public void btnSchedule_OnClick(View oView)
    {
        try
        {
            // Opens the date picker at the current schedule, or today when none is set. onDateSet
            // then opens the time dialog.
            this.ShowDatePickerDialog(mdtmSchedule);
        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG,
                    "btnSchedule_OnClick()", e);
        }
    }

    public void btnAddNewCustContact_onClick(View oView)
    {
        try
        {
            // Each press flips the flag and shows or hides the new-contact form to match.
            mblnNewCustomerContact = !mblnNewCustomerContact;
            if (mblnNewCustomerContact)
            {
                lyt_new_cust_contact.setVisibility(View.VISIBLE);

            }
            else
            {
                lyt_new_cust_contact.setVisibility(View.GONE);
            }
        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG,
                    "btnAddNewCustContact_onClick()", e);
        }
    }

    public void btnAddImage_onClick(View oView)
    {
        try
        {
            // Offers a choice between the gallery and the camera; the dialog's buttons start
            // either path.
            mShowTakeOrChoosePhotoDialog();
        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG,
                    "btnAddImage_onClick()", e);
        }
    }

    // Spinner Item Selected
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        try
        {
            // The spinner position maps straight to the adapter's contact, and that contact's CCID
            // becomes the one the note is sent against.
            moCustomerContact = moAdapter.getItem(position);
            mintCCID = moCustomerContact.CCID;
        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG,
                    "onItemSelected()", e);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // With no selection the contact id goes to -1, which blocks the create action.
        mintCCID = -1;
    }

    @Override
    public void OnImageCaptionClick(int intImageID)
    {

    }

    /**
     * Uploaded images open by their server URL. Local ones open by a file path taken from their
     * Uri, falling back to the cache file named after the item. Each missing piece shows its own
     * error popover.
     */
    @Override
    public void OnFullScreenImageClick(int intImageID)
    {
        try
        {
            if (marrImages != null && marrImages.size() > 0)
            {
                cGalleryItem item = mlytGallery.GetItemWithID(intImageID);
                if (item != null)
                {
                    if (!TextUtils.isEmpty(item.getURL()))
                    {
                        Intent oIntent = new Intent(getApplicationContext(), FrmFullScreenActivity.class);
                        oIntent.putExtra("imageurl", item.getURL());
                        startActivity(oIntent);
                    }
                    else if (item.getImageUri() != null)
                    {
                        String photoPath = cUtil.getFileFromFileUri(this, item.getImageUri());
                        if (TextUtils.isEmpty(photoPath))
                        {
                            // mGetCameraFile creates the file when it is absent, so this fallback
                            // always gives a path.
                            photoPath = mGetCameraFile(item.getImageName()).getAbsolutePath();
                        }
                        if (!TextUtils.isEmpty(photoPath))
                        {
                            Intent oIntent = new Intent(getApplicationContext(), FrmFullScreenActivity.class);
                            oIntent.putExtra("imagepath", photoPath);
                            startActivity(oIntent);
                        }
                        else
                            PrepareAndShowPopOver("Image path missing", "Error", getString(R.string.frmX_ok), null, null, true, this);
                    }
                    else
                    {
                        PrepareAndShowPopOver("Image location missing", "Error", getString(R.string.frmX_ok), null, null, true, this);
                    }
                }
                else
                    PrepareAndShowPopOver("Image location missing", "Error", getString(R.string.frmX_ok), null, null, true, this);
            }
            else
                PrepareAndShowPopOver("Image array missing", "Error", getString(R.string.frmX_ok), null, null, true, this);
        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "OnFullScreenImageClick", this, e);
        }
    }

    @Override
    public void OnRemoveImageClick(int intImageID)
    {

    }

    @Override
    public void OnImageLoadError(String strError)
    {
        try
        {
            // Gallery load errors are shown to the user as a popover with an OK button.
            PrepareAndShowPopOver(strError, "Error", getString(R.string.frmX_ok), null, null, true, this);
        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "OnImageLoadError", this, e);
        }
    }

    @Override
    public void OnGalleryLayoutException(String strMethod, Exception ex)
    {
        try
        {
            // Shows the error without an OK button text and logs it under the gallery method's
            // name.
            PrepareAndShowPopOver(ex.getLocalizedMessage(), "Error", null, null, null, true, this);
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "GalleryLayout." + strMethod, this, ex);
        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "OnGalleryLayoutException", this, e);
        }
    }

    @Override
    public void onDateSet(String strTag, Date oDate)
    {
        try
        {
            // The tag decides which value the picked date belongs to. Each branch stores the date,
            // then opens the matching time picker.
            if (strTag.equalsIgnoreCase(kDIALOG_ACTION_REQUIRED_WHEN_DATE))
            {
                mdtmActionRequiredWhen = oDate;
                cCustomTimePickerDialogFragment oTimePicker = cCustomTimePickerDialogFragment.newInstance("Action Required");
                oTimePicker.show(getSupportFragmentManager(), kDIALOG_ACTION_REQUIRED_WHEN_TIME);
            }
            else if (strTag.equalsIgnoreCase(kDIALOG_SCHEDULE_DATE))
            {
                // The schedule keeps this date until the time dialog sets its hour and minute.
                mdtmSchedule = oDate;
                // The schedule time dialog opens right after the date is chosen.
                frmTimePickerDialog oTimePicker = frmTimePickerDialog.newInstance(frmTimePickerDialog.kDialog_time, getString(R.string.sales_call_create_schedule));
                oTimePicker.show(getSupportFragmentManager(), kDIALOG_SCHEDULE_TIME);
            }
        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG,
                    "onDateSet", e);
        }
    }

    /**
     * Combines the date held from the picker with the hour and minute parsed from a
     * DISPLAY_TIME_ONLY string. The result is kept in API_REQ_DATE form for sending and shown in
     * DISPLAY_DATETIME form. The held date is then cleared, so a later time pick without a new
     * date asks for one.
     */
    public void onTimePicked(String strTime)
    {
        try
        {
            if (mdtmActionRequiredWhen != null)
            {
                Date oTime = cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.DISPLAY_TIME_ONLY).parse(strTime);
                Calendar oTimeCal = Calendar.getInstance();
                oTimeCal.setTime(oTime);
                Calendar oDateCal = Calendar.getInstance();
                oDateCal.setTime(mdtmActionRequiredWhen);
                oDateCal.set(Calendar.HOUR_OF_DAY, oTimeCal.get(Calendar.HOUR_OF_DAY));
                oDateCal.set(Calendar.MINUTE, oTimeCal.get(Calendar.MINUTE));
                mstrActionRequiredWhen = cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.API_REQ_DATE).format(oDateCal.getTime());
                txt_action_required_when.setText(cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.DISPLAY_DATETIME).format(oDateCal.getTime()));
                mdtmActionRequiredWhen = null;
            }
            else
            {
                cApplicationData.ShowToast(this, "Please select Date");
            }
        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG,
                    "onTimePicked", e);
        }
    }

    @Override
    public void OnDialogDismiss(boolean blnPositiveClick, String strHour, String strMinute, String strTag)
    {
        try
        {
            // Acts only on a positive click with both parts given and the schedule tag. For
            // example, hour "9" and minute " 05" give 09:05:00 on the chosen schedule date; the
            // minute is trimmed before parsing.
            if (blnPositiveClick &&  !TextUtils.isEmpty(strHour) && !TextUtils.isEmpty(strMinute))
            {
                if (strTag.equals(kDIALOG_SCHEDULE_TIME))
                {
                    Calendar oCal = Calendar.getInstance();
                    oCal.setTime(mdtmSchedule);
                    oCal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(strHour));
                    oCal.set(Calendar.MINUTE,Integer.parseInt(strMinute.trim()));
                    oCal.set(Calendar.SECOND, 0);
                    mdtmSchedule = oCal.getTime();
                    txt_schedule.setText(DateFormat.getDateTimeInstance().format(mdtmSchedule));
                }
            }
        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG,
                    "frmTimePickerDialog.OnDialogDismiss", e);
        }
    }

    /**
     * All three month rows are reset and hidden first. Then each of the first three returned
     * entries fills and shows its row, so fewer entries leave the later rows hidden.
     */
    private void mPopulateJobCount()
    {
        lbl_job_count_month1_name.setText("--/--");
        lbl_job_count_month1_value.setText("--");

        lbl_job_count_month2_name.setText("--/--");
        lbl_job_count_month2_value.setText("--");

        lbl_job_count_month3_name.setText("--/--");
        lbl_job_count_month3_value.setText("--");

        lbl_job_count_month1_name.setVisibility(View.GONE);
        lbl_job_count_month1_value.setVisibility(View.GONE);

        lbl_job_count_month2_name.setVisibility(View.GONE);
        lbl_job_count_month2_value.setVisibility(View.GONE);

        lbl_job_count_month3_name.setVisibility(View.GONE);
        lbl_job_count_month3_value.setVisibility(View.GONE);

        lbl_days_since_last_job.setText(getString(R.string.days_last_job, mintDaysSinceLastJobBooking));

        Calendar oCal = Calendar.getInstance();
        if (marrJobsBooked != null)
        {
            cSalesCallJobCount item1 = null;
            cSalesCallJobCount item2 = null;
            cSalesCallJobCount item3 = null;
            if (marrJobsBooked.size() > 0)
            {
                item1 = marrJobsBooked.get(0);
            }
            if (marrJobsBooked.size() > 1)
            {
                item2 = marrJobsBooked.get(1);
            }
            if (marrJobsBooked.size() > 2)
            {
                item3 = marrJobsBooked.get(2);
            }
            if (item1 != null)
            {
                oCal.set(Calendar.YEAR, item1.year);
                // The server month is 1-based and Calendar's is 0-based, so month 3 becomes index
                // 2, which is March.
                oCal.set(Calendar.MONTH, item1.month - 1);
                lbl_job_count_month1_name.setText(mGetMonthYear(oCal));
                lbl_job_count_month1_value.setText(String.valueOf(item1.job_count));
                lbl_job_count_month1_name.setVisibility(View.VISIBLE);
                lbl_job_count_month1_value.setVisibility(View.VISIBLE);
            }
            if (item2 != null)
            {
                oCal.set(Calendar.YEAR, item2.year);
                oCal.set(Calendar.MONTH, item2.month - 1);
                lbl_job_count_month2_name.setText(mGetMonthYear(oCal));
                lbl_job_count_month2_value.setText(String.valueOf(item2.job_count));
                lbl_job_count_month2_name.setVisibility(View.VISIBLE);
                lbl_job_count_month2_value.setVisibility(View.VISIBLE);
            }
            if (item3 != null)
            {
                oCal.set(Calendar.YEAR, item3.year);
                oCal.set(Calendar.MONTH, item3.month - 1);
                lbl_job_count_month3_name.setText(mGetMonthYear(oCal));
                lbl_job_count_month3_value.setText(String.valueOf(item3.job_count));
                lbl_job_count_month3_name.setVisibility(View.VISIBLE);
                lbl_job_count_month3_value.setVisibility(View.VISIBLE);
            }
        }
    }

    private String mGetMonthYear(Calendar oCal)
    {
        // Gives the full month name in the default locale followed by the year.
        return oCal.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + oCal.get(Calendar.YEAR);
    }
    /**
     * Shows the Date Picker Dialog
     * @param dtmDate date to preselect, today when null
     */
    public void ShowDatePickerDialog(Date dtmDate)
    {
        // Use the current date as the default date in the picker
        if (dtmDate == null) dtmDate = new Date();
        Calendar oCal = Calendar.getInstance();
        oCal.setTime(dtmDate);
        cDatePickerFragment oDatePickerFragment = cDatePickerFragment.newInstance(getString(R.string.sales_call_create_schedule), oCal.get(Calendar.DAY_OF_MONTH), oCal.get(Calendar.MONTH), oCal.get(Calendar.YEAR));
        oDatePickerFragment.show(getSupportFragmentManager(), kDIALOG_SCHEDULE_DATE);
    }///ShowDatePickerDialog

    /**
     * The left button chooses from the gallery and the right button takes a photo.
     */
    private void mShowTakeOrChoosePhotoDialog()
    {
        String strLeftButtonText = "Choose Photo";
        String strRightButtonText = "Take Photo";
        String strMessage = "Do you want to choose a photo from gallery?";
        DialogInterface.OnClickListener leftButtonListener = btnChoosePhotoPositiveButtonListener;
        DialogInterface.OnClickListener rightButtonListener = btnTakePhotoPositiveButtonListener;
        PrepareAndShowPopOver(strMessage, strLeftButtonText, strRightButtonText, leftButtonListener, rightButtonListener, false, this);
    }

    DialogInterface.OnClickListener btnChoosePhotoPositiveButtonListener = new DialogInterface.OnClickListener()
    {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
            try
            {
                mShowSelectPhotoFromGallery();
            }
            catch (Exception e)
            {
                cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "btnChoosePhotoPositiveButtonListener", e);
            }
        }
    };


    DialogInterface.OnClickListener btnTakePhotoPositiveButtonListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int id)
        {
            try
            {
                mDispatchTakePictureIntent();
            }
            catch (Exception e)
            {
                cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "btnTakePhotoPositiveButtonListener", e);
            }
        }
    };


    /**
     * The id is the list size, or 0 when the list is null or empty. For example, with three images
     * the id is 3 and the name is TEMP_SCN_IMAGE_3.jpg. An item the gallery already has under that
     * id is reused. The item takes moSelectedImageUri, so callers set that first; mlytGallery must
     * not be null.
     */
    private cGalleryItem mGetNewGalleryItem()
    {
        int intUniqueId = 0;
        if (marrImages != null && marrImages.size() > 0)
        {
            intUniqueId = marrImages.size();
        }
        cGalleryItem oItem = mlytGallery.GetItemWithID(intUniqueId);
        if (oItem == null)
            oItem = new cGalleryItem(intUniqueId);
        oItem.setImageUri(moSelectedImageUri);
        oItem.setImageName("TEMP_SCN_IMAGE_" + intUniqueId + ".jpg");
        return oItem;
    }

    /**
     * Looks up the item at the list-size id. An existing one is updated in place, and otherwise a
     * new item with id 0 is added. It then gets the selected Uri and the fixed temp name, and the
     * gallery is redrawn.
     */
    private void mAddNewImageToAdapter() throws UnsupportedEncodingException
    {
        int intUniqueId = 0;
        boolean blnIsUpdatingCurrent = false;
        if (marrImages != null && marrImages.size() > 0)
        {
            intUniqueId = marrImages.size();
        }
        cGalleryItem oItem = mlytGallery.GetItemWithID(intUniqueId);
        if (oItem == null)
            oItem = new cGalleryItem(0);
        else
        {
            // Existing item is updated in place
            blnIsUpdatingCurrent = true;
        }
        oItem.setImageUri(moSelectedImageUri);
        oItem.setImageName(kSCN_CREATE_TEMP_IMAGE_FILENAME);
        if (!blnIsUpdatingCurrent)
            marrImages.add(oItem);
        mReloadImageAdapter();
    }

    private void mReloadImageAdapter()
    {
        // Rebuilds the gallery from the whole list, so it shows status changes and newly added
        // items.
        mlytGallery.SetupGallery(marrImages, true, true, true);
    }

    /**
     * Without a path, the file is looked up from moSelectedImageUri. The annotation screen only
     * opens for an existing, non-empty file, and its result returns as kACTIVITY_IMAGE_ANNOTATION.
     */
    private void mShowImageAnnotationScreen(String strCameraFilePath) throws Exception
    {
        if (TextUtils.isEmpty(strCameraFilePath))
            strCameraFilePath = cUtil.getFileFromFileUri(this, moSelectedImageUri);
        File oFile = null;
        if (!TextUtils.isEmpty(strCameraFilePath))
            oFile = new File(strCameraFilePath);
        if (oFile != null && oFile.exists() && oFile.length() > 0)
        {
            Intent oIntent = new Intent(getApplicationContext(), FrmImageAnnotationActivity.class);
            oIntent.putExtra("IMAGE_FILE_PATH", oFile.getAbsolutePath());
            startActivityForResult(oIntent, kACTIVITY_IMAGE_ANNOTATION);
        }
        else
        {
            cApplicationData.ShowToast(this, "Image File location missing.");
        }
    }

    private void mShowSelectPhotoFromGallery()
    {
        // Asks for any image type. The picked content's Uri returns under REQUEST_SELECT_PHOTO.
        Intent intent = new Intent(
                Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent,
                REQUEST_SELECT_PHOTO);
    }
    /**
     * Without camera permission, it asks for it, after a rationale dialog when Android says one
     * should be shown, and does not start the camera. It returns false only when no camera app
     * exists, and true otherwise, including after an exception.
     */
    protected boolean mDispatchTakePictureIntent()
    {
        try
        {
            int cameraPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED)
            {
                 if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA))
                 {
                     ShowPermissionRequestDialog(R.string.frmX_camera_permission, new DialogInterface.OnClickListener() {
                         @Override
                         public void onClick(DialogInterface dialog, int id) {
                             dialog.cancel();
                             FrmSalesCallNoteCreateActivity.this.RequestPermission(new String[]{Manifest.permission.CAMERA},
                                     MY_PERMISSIONS_REQUEST_CAMERA);
                         }
                     });
                 }
                 else
                 {
                     RequestPermission(new String[]{Manifest.permission.CAMERA}, MY_PERMISSIONS_REQUEST_CAMERA);
                 }
            }
            else
            {
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(getPackageManager()) == null)
                {
                    cApplicationData.ShowToast(this, R.string.frmjoboverview_takephoto_no_activity);
                    return false;
                }
                File photoFile = null;
                // The item and its cache file are created before the capture so the camera writes
                // straight into that file, and onActivityResult finds the path in
                // mstrImageFilePath.
                moCurrentGalleryItem = mGetNewGalleryItem();
                photoFile = mGetCameraFile(moCurrentGalleryItem.getImageName());
                mstrImageFilePath = photoFile.getAbsolutePath();
                moSelectedImageUri = cApplicationData.GetUriForFile(this, photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                        moSelectedImageUri);
                startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);
            }
        }
        catch (Exception ex)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "mDispatchTakePictureIntent", ex);
        }
        return true;
    }

    public File mGetCameraFile(String strFilename) throws Exception
    {
        // Image files live under the app's image cache path.
        cApplicationData oApp = cApplicationData.sharedApplicationData(this);
        return createImageFile(new File(oApp.ImageCachePath), strFilename);
    }

    private File createImageFile(File oDir, String strName) throws IOException
    {
        // Makes any missing folders. createNewFile leaves an existing file of the same name as it
        // is and returns without error.
        oDir.mkdirs();
        // Create an image file name
        File image = new File(oDir, strName);
        image.createNewFile();
        return image;
    }

    private void mPopulateSpinner()
    {
        // Builds a new adapter from a copy of the cached results, then reselects the contact
        // matching mintCCID. The spinner's selection callback can then set moCustomerContact and
        // mintCCID again.
        if (moGetCustomerContactsWebMethod != null && moGetCustomerContactsWebMethod.results != null)
        {
            ArrayList<cCustomerContact> oDataSource = new ArrayList<cCustomerContact>();
            oDataSource.addAll(moGetCustomerContactsWebMethod.results);
            moAdapter = new cContactAdapter(this, oDataSource);
            cbo_contact.setAdapter(moAdapter);
            if (mintCCID > 0)
            {
                // Loop
                for (int i = 0; i < moGetCustomerContactsWebMethod.results.size(); i++)
                {
                    if (moGetCustomerContactsWebMethod.results.get(i).CCID == mintCCID)
                    {
                        moCustomerContact = moGetCustomerContactsWebMethod.results.get(i);
                        cbo_contact.setSelection(i);
                        break;
                    }
                }
            }
        }
    }

    /**
     * The contact id is written only when it is above zero, and the schedule is saved as its
     * displayed text. super runs last, so the bundle carries these values along with the
     * framework's own state.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        try
        {
            if (moCustomerAccount != null)
                savedInstanceState.putString(kARG_CUSTOMER_ACCOUNT, moCustomerAccount.Serialise());
            if (mintCCID > 0)
                savedInstanceState.putInt(kARG_CCID, mintCCID);
            savedInstanceState.putString(kARG_SUMMARY, (String) cbo_summary.getSelectedItem());
            savedInstanceState.putString(kARG_REMINDER_OPTION, (String) cbo_reminder_option.getSelectedItem());
            savedInstanceState.putString(kARG_NOTES, txt_notes.getText().toString());
            savedInstanceState.putString(kARG_SCHEDULE, txt_schedule.getText().toString());
            // The images added but not yet uploaded, and the photo being taken or annotated, so
            // that a recreated screen keeps them and takes the camera's or annotation's result.
            ArrayList<Uri> arrPendingImages = new ArrayList<>();
            // Every item not marked COMPLETE is saved by its Uri, and onCreate rebuilds these as
            // PENDING items in the same order.
            for (cGalleryItem oItem : marrImages)
            {
                if (oItem.getUploadStatus() != eGalleryItemUploadStatusEnumerator.COMPLETE)
                    arrPendingImages.add(oItem.getImageUri());
            }
            savedInstanceState.putParcelableArrayList(kARG_PENDING_IMAGES, arrPendingImages);
            savedInstanceState.putString(kARG_IMAGE_FILE_PATH, mstrImageFilePath);
            savedInstanceState.putParcelable(kARG_SELECTED_IMAGE_URI, moSelectedImageUri);
            // Only whether an item was in progress is saved; onCreate rebuilds that item from the
            // saved Uri.
            savedInstanceState.putBoolean(kARG_CURRENT_IMAGE, moCurrentGalleryItem != null);
        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG,
                    "onSaveInstanceState()", e);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    /*
     email sales call note
     */
    private void mShowSendEmailDialog()
    {
        try
        {
            Bundle bundle = new Bundle();
            bundle.putString("DialogTitle", getString(R.string.customer_visit_saved));

            bundle.putString("DialogMessage", getString(R.string.send_customer_visit_email));

            bundle.putString("DialogPositiveTitle", getString(R.string.frmX_yes));

            bundle.putString("DialogNegativeTitle", getString(R.string.frmX_no));

            bundle.putBoolean("Cancellable", true);

            frmRedSchemeDialogFragment n = new frmRedSchemeDialogFragment();
            n.setArguments(bundle);
            n.show(getFragmentManager(), kDIALOG_EMAIL_CUSTOMER_VISIT);
        }
        catch(Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG,
                    "mShowSendEmailDialog Exception - ", e);
            cApplicationData.ShowToast(getApplicationContext(), "Customer visit saved");
            setResult(RESULT_OK);
            finish();

        }
    }

    /*
    location detection
     */
    private void mSetupLocationDetection()
    {
        // Requests an update every 60000 ms (one minute) at balanced accuracy, no more often than
        // every 30000 ms. Fixes up to 1000*60*2 = 120000 ms (two minutes) old are accepted. Each
        // result stores the first location's latitude and longitude in the shared application
        // data.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        mLocationRequest = new LocationRequest.Builder(60000)
                .setMinUpdateIntervalMillis(30000)
                .setPriority(Priority.PRIORITY_BALANCED_POWER_ACCURACY)
                .setMaxUpdateAgeMillis(1000*60*2)
                .build();
        mLocationCallback = new LocationCallback()
        {
            @Override
            public void onLocationResult(LocationResult locationResult )
            {
                try
                {
                    if (locationResult != null && locationResult.getLocations().size() > 0)
                    {
                        Location oLocation = locationResult.getLocations().get(0);
                        cApplicationData oApp = cApplicationData.sharedApplicationData(FrmSalesCallNoteCreateActivity.this);
                        oApp.SetCurrentLocation(oLocation.getLatitude(), oLocation.getLongitude());
                    }
                }
                catch (Exception e)
                {
                    cApplicationData.LogExceptionInGoogleAnalytics(TAG, "mLocationCallback.onLocationResult", getApplicationContext(), e);
                }
            }
        };
    }

    private void mStopLocationRequest()
    {
        mFusedLocationClient.removeLocationUpdates(mLocationCallback);
    }

    /**
     * Without fine location permission it asks for it, and onRequestPermissionsResult calls back
     * here once it is granted. With permission, updates start.
     */
    private void mStartLocationRequest()
    {
        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        if (locationPermission != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION))
            {
                ShowPermissionRequestDialog(R.string.frmX_location_permission, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        FrmSalesCallNoteCreateActivity.this.RequestPermission(Manifest.permission.ACCESS_FINE_LOCATION,
                                MY_PERMISSIONS_REQUEST_LOCATION);
                    }
                });
            }
            else
            {
                RequestPermission(Manifest.permission.ACCESS_FINE_LOCATION, MY_PERMISSIONS_REQUEST_LOCATION);
            }
        }
        else
        {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, mLocationCallback,null);
        }
    }

    /**
     * Runs inside background actions and uploads each item not marked COMPLETE, one after another.
     * A success with a server id above zero gives the item that id and a download URL, clears its
     * Uri and marks it COMPLETE. The first failure returns its message; null means every upload
     * got through.
     */
    private String mUploadImageAsync() throws Exception
    {
        for (int i = 0; i < marrImages.size(); i++)
        {
            cGalleryItem item = marrImages.get(i);
            if (item.getUploadStatus() != eGalleryItemUploadStatusEnumerator.COMPLETE)
            {
                String strImagePath = cUtil.Base64EncodedImage(getApplicationContext(), item.getImageUri());
                String strFilename = null;
                // The file name joins the note id and today's date in the CRM_DATE_ONLY_v3 format.
                strFilename = "scn_image_" + mintSCNID + "_" + cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.CRM_DATE_ONLY_v3).format(new Date()) + ".jpg";
                if (!TextUtils.isEmpty(strImagePath) && !TextUtils.isEmpty(strFilename))
                {
                    // The count covers the whole list, COMPLETE items included. For example, two
                    // uploaded images and one pending show "3 of 3".
                    mUpdateProgress("Uploading images.. (" + (i + 1) + " of " + marrImages.size() + ")");
                    RequestBody base64 = RequestBody.create(MediaType.parse("text/plain"), strImagePath);
                    // The call runs synchronously with execute(). The declared size is the length
                    // of the base64 text, which is also the request body.
                    Response<Object> response = cAPIHelper.getAPIService(getApplicationContext()).attachmentupload(cUser.getUSID(getApplicationContext()), cUser.getAuthKey(getApplicationContext()), mintSCNID, eFileAttachmentTypeEnumerator.SALES_CALL_NOTE_PHOTO.getEnumID(), strFilename, "", strImagePath.length(), base64).execute();
                    if (response != null && response.isSuccessful() && response.body() != null)
                    {
                        String strResponseMessage = (new Gson()).toJson(response.body());
                        if (!TextUtils.isEmpty(strResponseMessage))
                        {
                            cAttachmentUploadResponse oAddCustomerAttachmentDTO = cAttachmentUploadResponse.fromJson(strResponseMessage);
                            // A reply without a server id and without an error message leaves the
                            // item PENDING, and the loop moves on.
                            if (oAddCustomerAttachmentDTO.getFAID() > 0)
                            {
                                item.setID(oAddCustomerAttachmentDTO.getFAID());
                                item.setURL(mGetImageURL(oAddCustomerAttachmentDTO.getFAID()));
                                item.setImageUri(null);
                                item.setUploadStatus(eGalleryItemUploadStatusEnumerator.COMPLETE);
                            }
                            else if (!TextUtils.isEmpty(oAddCustomerAttachmentDTO.getErrorMessage()))
                            {
                                return "Image upload failed. " + oAddCustomerAttachmentDTO.getErrorMessage();
                            }
                        }
                        else
                        {
                            return "Image upload failed. Empty Response";
                        }
                    }
                    else
                    {
                        return "Image upload failed. Empty Response";
                    }
                }
                else
                {
                    return "Image file/name not found";
                }
            }
        }
        return null;
    }

    private void mUpdateProgress(final String strMessage)
    {
        // Called from background work, so the toast is posted to the UI thread.
        runOnUiThread(() -> {
            try
            {
                cApplicationData.ShowToast(FrmSalesCallNoteCreateActivity.this, strMessage);
            }
            catch (Exception e)
            {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "mUpdateProgress", getApplicationContext(), e);
            }
        });

    }

    private void mLoadImageAttachments() throws UnsupportedEncodingException
    {
        // Runs only when the note has attachments. Each item's id is the attachment's FAID and it
        // starts COMPLETE, so it is never uploaded again.
        if (moSalesCallNote.ImageAttachments != null && moSalesCallNote.ImageAttachments.size() > 0)
        {
            marrImages = new ArrayList<>();
            for (cSalesCallNoteAttachments oItem : moSalesCallNote.ImageAttachments)
            {
                cGalleryItem item = new cGalleryItem(oItem.FAID);
                item.setURL(mGetImageURL(oItem.FAID));
                item.setImageName(oItem.FileName);
                item.setUploadStatus(eGalleryItemUploadStatusEnumerator.COMPLETE);
                marrImages.add(item);
            }
        }
    }

    private String mGetImageURL(int intFAID) throws UnsupportedEncodingException
    {
        {
            // Builds the download URL for one attachment from the signed-in user's id, auth key
            // and the sales-call-note photo type.
            return cAPIHelper.getInstance(this).GetImageDownloadURL(cUser.getUSID(this), cUser.getAuthKey(this), intFAID, 0, eFileAttachmentTypeEnumerator.SALES_CALL_NOTE_PHOTO.getEnumID(), this);
        }
    }

    private View.OnTouchListener cbo_action_required_desc_option_Touch = new View.OnTouchListener()
    {
        // Opens the dropdown on every touch and returns false so the view still handles the touch.
        public boolean onTouch(View v, MotionEvent event)
        {
            try
            {
                cbo_action_required_desc_option.showDropDown();
                v.performClick();
            }
            catch (Exception e)
            {
                cApplicationData.LogExceptionInGoogleAnalytics("SCN_Create_Activity", "cbo_action_required_desc_option_Touch", FrmSalesCallNoteCreateActivity.this, e);
            }
            return false;
        }
    };
    /**
     * Spinner adapter that shows each contact on two lines, with the name and its position, in
     * both the closed spinner and its dropdown.
     */
    private class cContactAdapter extends ArrayAdapter<cCustomerContact>
    {
        /**
         * Constructor
         * @param oContext
         * @param lstDataSource
         */
        public cContactAdapter(Context oContext, ArrayList<cCustomerContact> lstDataSource)
        {
            super(oContext, R.layout.spinner_dropdown_item_2line, R.id.txt_value_1, lstDataSource);
            setDropDownViewResource(R.layout.spinner_dropdown_item_2line);
        }

        @NonNull
        @Override
        public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            // The dropdown reuses the same two-line row as the closed spinner.
            return this.getView(position, convertView, parent);
        }

        @Override
        public View getView(int intPosition, View oConvertView, ViewGroup oParent)
        {
            try
            {
                // Recycled rows are reused and only new ones are inflated.
                if (oConvertView == null)
                {
                    LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    oConvertView = vi.inflate(R.layout.spinner_dropdown_item_2line, null);
                }
                CheckedTextView txtName = oConvertView.findViewById(R.id.txt_value_0);
                TextView txtAddress = oConvertView.findViewById(R.id.txt_value_1);

                cCustomerContact oItem = getItem(intPosition);
                if (txtName != null)
                {
                    // The name is first name then last name. When both are empty it falls back to
                    // IntactID, then to the CCID number. A last name alone starts with a space.
                    String strName = "";
                    if (!TextUtils.isEmpty(oItem.FirstName))
                    {
                        strName = oItem.FirstName;
                    }
                    if (!TextUtils.isEmpty(oItem.LastName))
                    {
                        strName += " " + oItem.LastName;
                    }
                    if (TextUtils.isEmpty(strName))
                    {
                        if (!TextUtils.isEmpty(oItem.IntactID))
                            strName = oItem.IntactID;
                    }
                    if (TextUtils.isEmpty(strName))
                        strName = String.valueOf(oItem.CCID);
                    txtName.setText(strName);
                }
                if (txtAddress != null)
                {
                    // The second line shows the contact's IntactPosition.
                    txtAddress.setText(oItem.IntactPosition);
                }
            }
            catch (Exception e)
            {
                cApplicationData.LogExceptionInGoogleAnalytics(getContext(), TAG,
                        "cContactAdapter.getView()", e);
            }
            return oConvertView;
        }

        /**
         * Update Data Source
         * @param lstDataSource
         */
        public void UpdateDataSource(ArrayList<cCustomerContact> lstDataSource)
        {
            // Replaces the whole list and tells the spinner to redraw.
            this.clear();
            this.addAll(lstDataSource);
            this.notifyDataSetChanged();
        }

    }///cContactadapter

}
