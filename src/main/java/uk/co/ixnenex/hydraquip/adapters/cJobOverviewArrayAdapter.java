/*
 * Builds the rows of a job overview list, one row per cJobOverviewItem, by inflating a different
 * layout for each section type: description, machine details, callout and labour, products, hose
 * register and images. Every section reads the current job and its details from the
 * cApplicationData singleton, not from the list item, so the item only chooses which section
 * appears. Edits made in a row (labour arrows, callout spinner, machine text fields) are written
 * onto that shared cJobDetailsItem and saved in the background. Job images are decoded off the UI
 * thread by BitmapWorkerTask and kept in an LRU memory cache keyed by file path, which the image
 * rows check first.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.collection.LruCache;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.Executors;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobImageItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobMachine;
import uk.co.ixnenex.hydraquip.database.extended.cJobProductItem;
import uk.co.ixnenex.hydraquip.database.extended.cMachineRegistry;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cAsyncJobImageUploader;
import uk.co.ixnenex.hydraquip.processclasses.cJobOverviewItem;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eImageType;
import uk.co.ixnenex.hydraquip.processclasses.eJobStatusTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eJobTypeEnumerator;
import uk.co.ixnenex.hydraquip.webservice.aWebserviceMethod;
import uk.co.ixnenex.sdk.image.cImage;
import uk.co.ixnenex.sdk.util.cUtil;

public class cJobOverviewArrayAdapter extends ArrayAdapter<cJobOverviewItem> {

    /**
     * Same list instance passed to the superclass, so the positions given to getView index the
     * items the adapter holds.
     */
    private final ArrayList<cJobOverviewItem> marrJobOverviewItem;
    /**
     * Decoded job images keyed by their full file path and sized in kilobytes by
     * mInitLruCacheMemory. BitmapWorkerTask writes to it from a background thread and mLoadBitmap
     * reads it on the UI thread.
     */
    private LruCache<String, Bitmap> mMemoryCache;

    private LayoutInflater mInflater;
    private static final String TAG = "cJobOverviewArrAdptr";    //Effective log messages restricted to 23 characters on some devices.

    /**
     * Machine-details field that last gained focus, set by oFocusChangeListener.
     * oReasonTextWatcher uses it to know which field changed, and the editor-action listener
     * clears it on Done.
     */
    private EditText moCurrentEditText;

    /**
     * The layout id given to super is only a default, because getView inflates its own layout for
     * each section. The cache must be created here, before any image row can be drawn.
     */
    public cJobOverviewArrayAdapter(Activity context, ArrayList<cJobOverviewItem> arrJobOverviewItem) {
        super(context, R.layout.list_joboverviewitem_description, arrJobOverviewItem);

        marrJobOverviewItem = arrJobOverviewItem;

        mInflater = context.getLayoutInflater();

        mInitLruCacheMemory();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {

            // Only the item's section type is used; each section fills its content from the
            // current job held by cApplicationData.
            cJobOverviewItem oJobOverviewItem = marrJobOverviewItem.get(position);

            // A fresh view is inflated on every call and the recycled convertView is overwritten,
            // since each section type has its own layout. A type not listed leaves convertView as
            // it was passed in.
            switch (oJobOverviewItem.enumJobOverviewType) {
                case DESCRIPTION:
                    convertView = mInflateJobDescription();
                    break;
                case MACHINE_DETAILS:
                    convertView = mInflateMachineDetails();
                    break;
                case CALLOUT_AND_LABOUR:
                    convertView = mInflateCalloutAndLabour();
                    break;
                case PRODUCTS:
                    convertView = mInflateProducts();
                    break;
                case HOSE_REGISTER:
                    convertView = mInflateHoseRegister();
                    break;
                case IMAGES:
                    convertView = mInflateImages();
                    break;
            }

        } catch (Exception ex) {
            // If a section throws, the failure is logged and convertView is returned unchanged,
            // which is the recycled view or null when the list had none to offer.
            cApplicationData.LogExceptionInGoogleAnalytics(getContext(),TAG, "getView", ex);
        }

        return convertView;
    }

    /**
     * Stores only when nothing is cached under the key yet, so an earlier entry is never replaced.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (getBitmapFromMemCache(key) == null)
            mMemoryCache.put(key, bitmap);
    }

    /**
     * A null key returns null here instead of reaching LruCache, which does not accept null keys.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        if (key != null)
            return mMemoryCache.get(key);
        else
            return null;
    }

    private void hideInfoKeyboard(TextView oView) {

        InputMethodManager inputMethodManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);

        // Hides the soft keyboard for the window that holds the given view; the flag 0 adds no
        // extra hide conditions.
        inputMethodManager.hideSoftInputFromWindow(oView.getWindowToken(), 0);
    }

    /**
     * Set up the LRUCache Settings for the in-memory image cache
     */
    private void mInitLruCacheMemory() {

        // Heap limit in kilobytes. For example, a 256 MB limit gives 262144 KB, and an eighth of
        // that, 32768 KB, becomes the cache budget.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // A 1000 x 800 ARGB_8888 bitmap (4 bytes per pixel) counts as 3200000 / 1024 = 3125 KB
        // against the budget. Once the total passes the budget, the least recently used entries
        // are evicted first.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than number of items.
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * Inflates a view that contains the details for image capture, shows job images if exist in db
     *
     * @return Inflated View layout
     */
    private View mInflateImages() throws Exception {

        cApplicationData oAppData = cApplicationData.sharedApplicationData(getContext());
        cJobItem oJobItem = oAppData.getCurrentJob();
        cJobDetailsItem oJobDetailsItem = oAppData.getCurrentJobDetails();

        //Inflate the images layout
        View vImagesView = mInflater.inflate(R.layout.list_joboverviewitem_images, null);
        // rlImagesZeroLayout is shown only for an APP_ACTIVE job. It is hidden again further down
        // whenever there are images to list.
        RelativeLayout rlImagesZeroLayout = vImagesView.findViewById(R.id.list_images_zerolayout);
        LinearLayout llImages = vImagesView.findViewById(R.id.list_images_layout);
        Button btnUploadImages = vImagesView.findViewById(R.id.list_joboverview_btnuploadjobimages);
        // The upload button is always hidden here, and nothing in this method shows it again.
        btnUploadImages.setVisibility(View.GONE);
        Button btnJobVideos = vImagesView.findViewById(R.id.list_joboverview_btnjobvideos);

        //Only allow uploads if this is an active job
        if (oJobItem != null && oJobItem.getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE) {
            rlImagesZeroLayout.setVisibility(View.VISIBLE);
        } else {
            rlImagesZeroLayout.setVisibility(View.GONE);
        }

        // Without job details, only the layout with its status-based zero layout is returned.
        if (oJobDetailsItem == null) return vImagesView;

        if (oJobDetailsItem != null &&
                (oJobDetailsItem.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE ||
                        oJobDetailsItem.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE)) {
            // Both quote job types relabel the videos button with the quote wording.
            btnJobVideos.setText(getContext().
                    getString(R.string.frmx_quotevideos));
        }

        if (oJobDetailsItem.getJobType() == eJobTypeEnumerator.INSPECTION_JOB) btnJobVideos.setVisibility(View.GONE);
        else btnJobVideos.setVisibility(View.VISIBLE);

        // A null Images list counts as zero images, which leaves the zero layout as set above.
        int intImageCount = 0;
        if (oJobDetailsItem.Images != null)
            intImageCount = oJobDetailsItem.Images.size();

        if (intImageCount > 0) {

            //Order by filename in reverse order
            oJobDetailsItem.Images.sort(Comparator.comparing(m -> m.ImgFilename,
                    Comparator.reverseOrder()));

            rlImagesZeroLayout.setVisibility(View.GONE);
            llImages.setVisibility(View.VISIBLE);
            int intInflateRow = 0;
            ArrayList<cJobImageItem> arrImages;
            // Rows are cut from the end of the list. With 7 images, the first row takes indices 4
            // to 6, the second takes 1 to 3, and a single row takes index 0. With 5 images, a
            // triple takes 2 to 4 and a double takes 0 and 1. Because mInflateImage fills slots
            // from the last element backwards, the first row shows indices 6, 5 and 4.
            do {

                if (intImageCount >= 3) {
                    arrImages = mGetImageArray(oJobDetailsItem.Images, intImageCount - 3, 3);
                    intInflateRow = R.layout.layout_images_triple;
                    intImageCount -= 3;
                } else if (intImageCount == 2) {
                    // A count of 2 or 1 is only reached as the final remainder, so the start index
                    // in these two branches is always 0.
                    arrImages = mGetImageArray(oJobDetailsItem.Images, intImageCount - 2, 2);
                    intInflateRow = R.layout.layout_images_double;
                    intImageCount -= 2;
                } else if (intImageCount == 1) {
                    arrImages = mGetImageArray(oJobDetailsItem.Images, intImageCount - 1, 1);
                    intInflateRow = R.layout.layout_images_single;
                    intImageCount -= 1;
                } else arrImages = null;

                // Each pass appends one row view to llImages, in the order the rows are cut.
                llImages.addView(mInflateImage(intInflateRow, arrImages));

            } while (intImageCount > 0);
        }


        return vImagesView;
    }

    /**
     * Function that amends the labour input, adds or takes one round-up step depending on input
     *
     * @param blnIncrement, boolean to amend or reduce
     * @param strLabour     String holding current labour value
     * @return int representing current labour value
     * @throws Exception
     */
    private int mAmendLabour(boolean blnIncrement, String strLabour) throws Exception {

        int intTotalLabour = 0;

        cJobDetailsItem oJobDetailsItem = cApplicationData.sharedApplicationData(getContext()).getCurrentJobDetails();

        // Labour is counted in round-up steps, and intMin holds the steps per hour: a MOBD_RoundUp
        // of 15 gives 4. The job details must be present, and a MOBD_RoundUp of 0 throws
        // ArithmeticException on the next line, which the calling click handler logs.
        int intRoundUp = oJobDetailsItem.MOBD_RoundUp;
        int intMin = 60 / oJobDetailsItem.MOBD_RoundUp;

        //If a current labour entered
        if (strLabour.contains("hr")) {
            //Get the full hours in round-up steps
            intTotalLabour = Integer.parseInt((String) strLabour.subSequence(0, strLabour.indexOf("h"))) * intMin;
            //Add the minutes divided by the round up
            String strMin = strLabour.substring(strLabour.indexOf("r") + 1).trim();
            // Trace with a round-up of 15 and the text "2hr 30": the hours part "2" gives 2 * 4 =
            // 8 steps, and the text after the first "r" trims to "30", adding 30 / 15 = 2, for 10.
            // The right arrow then returns 11 and the left arrow 9. Minutes that are not a
            // multiple of the step are truncated by the integer division.
            intTotalLabour += (TextUtils.isEmpty(strMin) ? 0 : Integer.parseInt(strMin) / intRoundUp);

            //Increment or decrement
            if (blnIncrement) intTotalLabour++;
            else intTotalLabour--;
        } else if (strLabour.contains("m")) {
            // Text with "hr" is caught by the branch above first, so only minutes-only text gets
            // here. With a round-up of 15, "45m" gives 45 / 15 = 3 steps, and the arrow makes that
            // 4 or 2.
            String strInputMins = (String) strLabour.subSequence(0, strLabour.indexOf("m"));
            intTotalLabour = TextUtils.isEmpty(strInputMins) ? 0 :
                    Integer.parseInt(strInputMins) / intRoundUp;

            //Increment or decrement
            if (blnIncrement) intTotalLabour++;
            else intTotalLabour--;
        } else {
            //Add to total
            if (blnIncrement) intTotalLabour = 1;
        }

        // Text with neither "hr" nor "m", such as "0", yields 1 on increment and 0 on decrement,
        // so the left arrow from such text always lands on 0.
        return intTotalLabour;
    }

    /**
     * Inflates a view that contains the details for callout and labour
     *
     * @return Inflated View layout
     */
    private View mInflateCalloutAndLabour() throws Exception {

        //Inflate the View
        View vCalloutAndLabourView = mInflater.inflate(R.layout.list_joboverviewitem_callout_labour, null);
        Spinner spCallout = vCalloutAndLabourView.findViewById(R.id.list_joboverview_spcallout);
        final TextView txtLabour = vCalloutAndLabourView.findViewById(R.id.list_joboverview_labour);
        final TextView txtNightLabour = vCalloutAndLabourView.findViewById(R.id.list_joboverview_nightlabour);
        ImageButton btnArrowLeft = vCalloutAndLabourView.findViewById(R.id.list_joboverview_labout_btnleftarrow);
        ImageButton btnArrowRight = vCalloutAndLabourView.findViewById(R.id.list_joboverview_labout_btnrightarrow);

        ImageButton btnNightArrowLeft = vCalloutAndLabourView.findViewById(R.id.list_joboverview_nightlabour_btnleftarrow);
        ImageButton btnNightArrowRight = vCalloutAndLabourView.findViewById(R.id.list_joboverview_nightlabour_btnrightarrow);

        final cApplicationData oAppData = cApplicationData.sharedApplicationData(getContext());

        final cJobItem oJobItem = oAppData.getCurrentJob();
        final cJobDetailsItem oJobDetailsItem = oAppData.getCurrentJobDetails();

        // With no current job or details, a blank placeholder view is returned, so the row shows
        // nothing and no listeners are attached.
        if (oJobItem == null || oJobDetailsItem == null) return new View(getContext());

        //Load the spinner contents
        String[] arrCallout = getContext().getResources().getStringArray(R.array.frmclosejob_callout);
        //Specify the layout to use when the list of choices appears
        ArrayAdapter<CharSequence> arrCalloutChoices = ArrayAdapter.createFromResource(getContext(),
                R.array.frmclosejob_callout, android.R.layout.simple_spinner_dropdown_item);
        //Apply the adapter to the spinner
        spCallout.setAdapter(arrCalloutChoices);

        // Any status other than APP_ACTIVE makes the row read-only. The controls are disabled, the
        // stored values are shown, and the method returns before any listener is attached, so
        // nothing in this row can change the job.
        if (oJobItem.getStatus() != eJobStatusTypeEnumerator.APP_ACTIVE) {
            spCallout.setEnabled(false);

            btnArrowLeft.setEnabled(false);
            btnArrowRight.setEnabled(false);

            btnNightArrowLeft.setEnabled(false);
            btnNightArrowRight.setEnabled(false);

            // Saved labour is formatted by GetLabourForDisplay, while night labour is shown as a
            // plain integer, which is the form the night arrows parse back.
            txtLabour.setText(cApplicationData.GetLabourForDisplay(oJobDetailsItem, oJobDetailsItem.Labour));
            txtNightLabour.setText(String.valueOf(oJobDetailsItem.NightLabour));

            //Determine which option was chosen
            int intCallout = oJobDetailsItem.Callout;
            // Spinner positions follow the frmclosejob_callout array: 1 for callout, 2 for after
            // hours, 3 for the quote option, 0 otherwise. Callout is checked first, so a job with
            // both counts above zero selects position 1.
            int intAfterhours = oJobDetailsItem.AfterHours;

            //Select the appropriate option
            if (intCallout > 0) spCallout.setSelection(1);
            else if (intAfterhours > 0) spCallout.setSelection(2);
            else if (oJobDetailsItem.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE ||
                    oJobDetailsItem.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE)
                spCallout.setSelection(3);
            else spCallout.setSelection(0);

            return vCalloutAndLabourView;
        }

        // Once labour has been edited, the saved Labour value is shown. Otherwise the day labour
        // computed for the job is displayed, and that value reaches the job details only when an
        // arrow is pressed.
        if (oJobDetailsItem.LabourUpdated) {
            String strFriendlyLabour = cApplicationData.GetLabourForDisplay(oJobDetailsItem, oJobDetailsItem.Labour);
            txtLabour.setText(strFriendlyLabour);
        } else {

            int intDayLabour = Integer.parseInt(oJobItem.GetDayLabour(getContext()));
            String strFriendlyLabour = cApplicationData.GetLabourForDisplay(oJobDetailsItem, intDayLabour);

            //If 0 labour, and a service quote or ADV quote, show blank
            if (intDayLabour <= 0 &&
                    (oJobDetailsItem.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE ||
                            oJobDetailsItem.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE)) {
                // A blank label for a quote with no day labour is what lets the arrow handler
                // recognise an untouched quote and treat it as 0.
                strFriendlyLabour = "";
            }

            txtLabour.setText(strFriendlyLabour);
        }

        //Update the night labour contents accordingly
        if (oJobDetailsItem.NightLabourUpdated) {
            // Night labour follows the same rule: the saved value once edited, otherwise the job's
            // computed night labour, blanked for quotes when it is zero or less.
            txtNightLabour.setText(String.valueOf(oJobDetailsItem.NightLabour));
        } else {
            String strFriendlyNightLabour = oJobItem.GetNightLabour(getContext());

            if (Integer.parseInt(strFriendlyNightLabour) <= 0
                    && (oJobDetailsItem.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE ||
                    oJobDetailsItem.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE))
                strFriendlyNightLabour = "";

            txtNightLabour.setText(strFriendlyNightLabour);
        }

        //Create the onCLick Listeners that manage the stepping through of the labour input
        View.OnClickListener btnArrow_Click = view -> {

            try {
                //If btn is a day labour arrow
                if (view.getId() == R.id.list_joboverview_labout_btnleftarrow ||
                        view.getId() == R.id.list_joboverview_labout_btnrightarrow) {

                    if (txtLabour == null) return;

                    // Reads the text currently shown, so each press steps from the last displayed
                    // value rather than from the stored one.
                    String strLabour = txtLabour.getText().toString();

                    if (!oJobDetailsItem.LabourUpdated &&
                            TextUtils.isEmpty(strLabour) &&
                            (oJobDetailsItem.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE ||
                                    oJobDetailsItem.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE)) {
                        // An untouched quote whose label was blanked starts from "0", which
                        // mAmendLabour's fallback branch turns into 1 or 0.
                        strLabour = "0";
                    }

                    // A label that is still empty at this point leaves the press without effect.
                    if (!TextUtils.isEmpty(strLabour)) {

                        //Amend the labour value accordingly
                        final int intTotalLabour = mAmendLabour(view.getId() == R.id.list_joboverview_labout_btnrightarrow,
                                strLabour);

                        //Save asynchronously
                        Executors.newSingleThreadExecutor().execute(() -> {

                            // The fields are set and saved on a newly created single-thread
                            // executor, so the UI does not wait for the database write. The label
                            // below is updated straight away from the same computed step count.
                            try {
                                oJobDetailsItem.Labour = intTotalLabour;
                                oJobDetailsItem.LabourUpdated = true;
                                oJobDetailsItem.saveToDatabase(getContext().getContentResolver());
                            } catch (Exception ex) {
                                cApplicationData.LogExceptionInGoogleAnalytics(getContext(),
                                        TAG, "mSaveLabourInBackground", ex);
                            }
                        });

                        // A zero step count is shown as the literal "0" rather than through
                        // GetLabourForDisplay, which keeps the label non-empty so later presses
                        // can still parse it.
                        if (intTotalLabour == 0)
                            txtLabour.setText(String.valueOf("0"));
                        else
                            txtLabour.setText(cApplicationData.GetLabourForDisplay(oJobDetailsItem,
                                    intTotalLabour));
                    }
                } else if (view.getId() == R.id.list_joboverview_nightlabour_btnleftarrow ||
                        view.getId() == R.id.list_joboverview_nightlabour_btnrightarrow) {

                    //Night labour amendments - Confirm the text view object exists
                    if (txtNightLabour != null) {

                        //Get the textbox value, if not null convert to int and save..
                        String strNightLabour = txtNightLabour.getText().toString();

                        // Same quote rule as day labour: an untouched, blanked quote label starts
                        // from 0.
                        if (!oJobDetailsItem.NightLabourUpdated &&
                                TextUtils.isEmpty(strNightLabour) &&
                                (oJobDetailsItem.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE ||
                                        oJobDetailsItem.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE)) {
                            strNightLabour = "0";
                        }

                        if (!TextUtils.isEmpty(strNightLabour)) {

                            // The label must hold a plain integer, as written by this handler or
                            // by the setup above.
                            int intValue = Integer.parseInt(strNightLabour);

                            //Determine whether to increment or decrement value
                            if (view.getId() == R.id.list_joboverview_nightlabour_btnrightarrow) {
                                intValue++;
                            } else {
                                intValue--;
                            }

                            if (intValue > 100 &&
                                    aWebserviceMethod.getMobileAppVersionName(getContext()).toUpperCase().
                                            contains("DEV"))
                                intValue = 20;

                            // Night labour is clamped at 0, so pressing the left arrow at 0 saves
                            // and shows 0 again.
                            intValue = intValue < 0 ? 0 : intValue;

                            //Save asynchronously
                            final int intNightLabourToSave = intValue;
                            Executors.newSingleThreadExecutor().execute(() -> {

                                // Saved on a new background thread like day labour. The value is
                                // first copied into a final local so the lambda can capture it.
                                try {
                                    oJobDetailsItem.NightLabour = intNightLabourToSave;
                                    oJobDetailsItem.NightLabourUpdated = true;
                                    oJobDetailsItem.saveToDatabase(getContext().getContentResolver());
                                } catch (Exception ex) {
                                    cApplicationData.LogExceptionInGoogleAnalytics(getContext(),
                                            TAG, "mSaveNightLabourInBackground", ex);
                                }
                            });

                            //Update textbox
                            txtNightLabour.setText(intValue + "");
                        }
                    }
                }
            } catch (Exception ex) {
                // Any failure during a press, such as a label that does not parse, is logged and
                // the press is dropped.
                cApplicationData.LogExceptionInGoogleAnalytics(getContext(),
                        TAG, "btnArrow_Click.OnClickListener()", ex);
            }
        };

        //Set the click listeners for the arrows
        btnArrowLeft.setOnClickListener(btnArrow_Click);
        btnArrowRight.setOnClickListener(btnArrow_Click);

        btnNightArrowLeft.setOnClickListener(btnArrow_Click);
        btnNightArrowRight.setOnClickListener(btnArrow_Click);

        //Determine which option was chosen
        int intCallout = oJobDetailsItem.Callout;
        // For an active job, the stored callout choice is restored only once CalloutUpdated is
        // set. Until then position 0 is preselected, whatever the stored counts are.
        int intAfterhours = oJobDetailsItem.AfterHours;

        //Select the appropriate option
        if (oJobDetailsItem.CalloutUpdated) {

            if (intCallout > 0) spCallout.setSelection(1);
            else if (intAfterhours > 0) spCallout.setSelection(2);
            else if (oJobDetailsItem.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE ||
                    oJobDetailsItem.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE)
                spCallout.setSelection(3);
            else spCallout.setSelection(0);
        } else spCallout.setSelection(0);

        //Attach the listener to record selected value
        final int intInitialPosition = spCallout.getSelectedItemPosition();
        // The listener is attached after the preset selection, so the spinner's first callback,
        // which reports that preset, can be recognised and skipped. A first callback at a
        // different position is still saved.
        spCallout.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            private boolean mblnInitialEvent = true;

            @Override
            public void onItemSelected(AdapterView<?> parent, final View view, final int position, long id) {

                // The first report of the preset selection is not a user choice, so nothing is saved.
                if (mblnInitialEvent) {
                    mblnInitialEvent = false;
                    if (position == intInitialPosition) return;
                }

                try {

                    // Each selection is saved on its own new background thread, which fetches the
                    // current job details again rather than using the ones captured when the row
                    // was built.
                    Executors.newSingleThreadExecutor().execute(() -> {

                        //Amend callout values
                        int intCallout1 = 0;
                        int intAfterHours = 0;

                        // Position 1 sets Callout and position 2 sets AfterHours; 0, 3 or any
                        // other position clears both. DepotCall is always reset to 0.
                        switch (position) {
                            case 1:
                                intCallout1 = 1;
                                break;
                            case 2:
                                intAfterHours = 1;
                                break;
                            default:
                                break;
                        }

                        try {
                            cJobDetailsItem oJobDetailsItem = cApplicationData.sharedApplicationData(getContext()).
                                    getCurrentJobDetails();

                            if (oJobDetailsItem != null) {
                                oJobDetailsItem.AfterHours = intAfterHours;
                                oJobDetailsItem.AfterhoursUpdated = true;
                                oJobDetailsItem.DepotCall = 0;
                                oJobDetailsItem.DepotcallUpdated = true;
                                oJobDetailsItem.Callout = intCallout1;
                                // CalloutUpdated stays false only when it was already false and
                                // the default position 0 is chosen, so picking the default first
                                // does not mark the callout as edited. Any other selection sets
                                // it, and nothing here clears it again.
                                if (!oJobDetailsItem.CalloutUpdated && position == 0)
                                    oJobDetailsItem.CalloutUpdated = false;
                                else
                                    oJobDetailsItem.CalloutUpdated = true;

                                oJobDetailsItem.saveToDatabase(getContext().getContentResolver());
                            }
                        } catch (Exception ex) {
                            cApplicationData.LogExceptionInGoogleAnalytics(getContext(),
                                    TAG, "mSaveJobDurationInBackground", ex);
                        }
                    });
                } catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getContext(),
                            TAG, "spCallout.setOnItemSelectedListener()", ex);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return vCalloutAndLabourView;
    }

    /**
     * Inflates a view that contains the details for products
     *
     * @return Inflated View layout
     */
    private View mInflateProducts() throws Exception {

        //Inflate the View
        View vProductView = mInflater.inflate(R.layout.list_joboverviewitem_products, null);
        LinearLayout llProducts = vProductView.findViewById(R.id.list_joboverview_products_layout);
        Button btnPartsPrice = vProductView.findViewById(R.id.list_joboverview_btnpartsprice);
        TextView txtNetPrice = vProductView.findViewById(R.id.list_joboverview_product_price);

        cApplicationData oAppData = cApplicationData.sharedApplicationData(getContext());

        cJobItem oJobItem = oAppData.getCurrentJob();
        cJobDetailsItem oJobDetailsItem = oAppData.getCurrentJobDetails();

        // A missing job or missing details yields an empty placeholder view.
        if (oJobItem == null || oJobDetailsItem == null) return new View(getContext());

        boolean blnShowPrices = false;
        //Show products for service, tech eng and quote jobs that have products
        if ((oJobDetailsItem.getJobType() == eJobTypeEnumerator.SERVICE_JOB ||
                oJobDetailsItem.getJobType() == eJobTypeEnumerator.TECH_ENG_JOB ||
                oJobDetailsItem.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE ||
                oJobDetailsItem.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE) &&
                oJobDetailsItem.Products.size() > 0) {

            //Show prices only for quotes with parts added
            if (oJobDetailsItem.IsPartsAdded &&
                    (oJobDetailsItem.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE ||
                            oJobDetailsItem.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE)) {
                blnShowPrices = true;
            }

            //Show parts price button if prices are shown and status is APP_ACTIVE
            btnPartsPrice.setVisibility(blnShowPrices &&
                    oJobItem.getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE ? View.VISIBLE : View.GONE);
            //Show price if enabled, or gone
            txtNetPrice.setVisibility(blnShowPrices ? View.VISIBLE : View.GONE);

            //Add each product content
            for (cJobProductItem oProduct : oJobDetailsItem.Products) {
                // Product rows always show quantity; the unit price column follows blnShowPrices.
                View vProductRow = mAddProductRow(oProduct, true, blnShowPrices);
                llProducts.addView(vProductRow);
            }

            if (blnShowPrices) {
                //Add net price
                if (oJobDetailsItem.NetPrice != null) {
                    // Totals reuse the product row layout: the label goes in as the product id and
                    // the amount as the unit price, with quantity hidden.
                    // Double.parseDouble(String.valueOf(...)) turns the stored value into a double
                    // whatever its numeric type, and each total is skipped when null.
                    View vNetPriceRow = mAddProductRow(new cJobProductItem("Net Price",
                            Double.parseDouble(String.valueOf(oJobDetailsItem.NetPrice))), false, true);
                    llProducts.addView(vNetPriceRow);
                }
                //Add VAT
                if (oJobDetailsItem.VAT != null) {
                    View vVATRow = mAddProductRow(new cJobProductItem("VAT",
                            Double.parseDouble(String.valueOf(oJobDetailsItem.VAT))), false, true);
                    llProducts.addView(vVATRow);
                }
                //Add Gross Price
                if (oJobDetailsItem.GrossPrice != null) {
                    View vGrossPriceRow = mAddProductRow(new cJobProductItem("Gross Price",
                            Double.parseDouble(String.valueOf(oJobDetailsItem.GrossPrice))), false, true);
                    llProducts.addView(vGrossPriceRow);
                }
            }

            return vProductView;
        }

        return new View(getContext());
    }

    /**
     * Inflates a view that contains the details for a product
     *
     * @param oProduct         Product Item instance
     * @param blnShowQty       Show quantity, or label
     * @param blnShowUnitPrice Show Unit Price
     * @return Inflated View layout
     */
    private View mAddProductRow(cJobProductItem oProduct, boolean blnShowQty, boolean blnShowUnitPrice) {

        View vProductItemView = mInflater.inflate(R.layout.list_productitem, null);

        TextView txtTitle = vProductItemView.findViewById(R.id.list_product_title);
        TextView txtQuantity = vProductItemView.findViewById(R.id.list_product_quantity);
        TextView txtUnitPrice = vProductItemView.findViewById(R.id.list_product_price);

        // An empty ProductID leaves the layout's default title text.
        if (!TextUtils.isEmpty(oProduct.ProductID))
            txtTitle.setText(oProduct.ProductID);

        //Show Quantity
        txtQuantity.setText(String.format("%s", oProduct.ProdQty));
        txtQuantity.setVisibility(blnShowQty ? View.VISIBLE : View.GONE);

        // The unit price is formatted to two decimals in the device locale and prefixed with a
        // pound sign. For example, 12.5 becomes "£12.50" in a locale that uses a decimal point,
        // and that text goes to cUtil.increaseFontSizeForPath along with the pound sign and 0.8f.
        txtUnitPrice.setText(cUtil.increaseFontSizeForPath("\u00a3" +
                        String.format(Locale.getDefault(), "%.2f", oProduct.UnitPrice),
                "\u00a3", 0.8f));
        txtUnitPrice.setVisibility(blnShowUnitPrice ? View.VISIBLE : View.GONE);

        return vProductItemView;
    }

    /**
     * Inflates a view that contains the items Hose Register for the current job
     *
     * @return Inflated View layout
     */
    private View mInflateHoseRegister() throws Exception {

        // A hose register row appears only for an inspection job with at least one inspected
        // machine; otherwise an empty view is returned.
        cJobDetailsItem oJobDetailsItem = cApplicationData.sharedApplicationData(getContext()).
                getCurrentJobDetails();

        //if not null, and an inspection job with Hose registry
        if (oJobDetailsItem != null &&
                oJobDetailsItem.getJobType() == eJobTypeEnumerator.INSPECTION_JOB &&
                oJobDetailsItem.HoseInspections.size() > 0) {

            View vHoseRegisterView = mInflater.inflate(R.layout.list_joboverviewitem_hoseregister, null);
            LinearLayout llHoseInspections = vHoseRegisterView.findViewById(R.id.list_joboverview_hoseinspection_layout);

            //Created the Hose Inspection Item Lists
            for (cJobMachine oInspectionMachine : oJobDetailsItem.HoseInspections) {

                //Match registry type
                cMachineRegistry oMachineRegistry = oJobDetailsItem.GetMachineRegistryForMRID(
                        oInspectionMachine.MRID);

                // Machines whose MRID matches no registry are left out of the list.
                if (oMachineRegistry == null) continue;

                View vHoseInspectionView = mInflater.inflate(R.layout.list_hoseinspectionitem, null);

                TextView txtTitle = vHoseInspectionView.findViewById(R.id.list_hoseinsp_title);
                TextView txtTotal = vHoseInspectionView.findViewById(R.id.list_hoseinsp_total);

                // The total shows the inspections recorded on this machine, followed by the
                // registry's hose count in brackets, for example "3 (5)". With no registry list,
                // the total keeps its layout text.
                txtTitle.setText(oMachineRegistry.Type);

                //If hose registries
                if (oMachineRegistry.HoseRegistries != null) {
                    //Set the registry types over the total against the job
                    txtTotal.setText(String.format(Locale.getDefault(), "%d (%d)",
                            oInspectionMachine.HoseInspections.size(),
                            oMachineRegistry.HoseRegistries.size()));
                }
                //Add each row
                llHoseInspections.addView(vHoseInspectionView);
            }
            return vHoseRegisterView;
        }

        return new View(getContext());
    }

    /**
     * Inflates a view that contains the details for a machine the current job is for
     *
     * @return Inflated View layout
     */
    private View mInflateMachineDetails() throws Exception {

        //Inflate contents
        View vMachineDetailsView = mInflater.inflate(R.layout.list_joboverviewitem_machinedetails, null);
        final EditText txtMachineType = vMachineDetailsView.findViewById(R.id.list_joboverview_machinetype);
        final EditText txtMachineSerial = vMachineDetailsView.findViewById(R.id.list_joboverview_machineserialreg);
        final EditText txtMachineMilage = vMachineDetailsView.findViewById(R.id.list_joboverview_machinemilage);
        final EditText txtFleetID = vMachineDetailsView.findViewById(R.id.list_joboverview_fleetid);

        // All four fields share the same three listeners: oReasonEditAction saves on Enter, Done
        // or Next; oFocusChangeListener records the focused field; and oReasonTextWatcher saves on
        // each text change. The AllCaps filter upper-cases typed input.
        txtMachineType.setOnEditorActionListener(oReasonEditAction);
        txtMachineType.setOnFocusChangeListener(oFocusChangeListener);
        txtMachineType.addTextChangedListener(oReasonTextWatcher);
        txtMachineType.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        txtMachineSerial.setOnEditorActionListener(oReasonEditAction);
        txtMachineSerial.setOnFocusChangeListener(oFocusChangeListener);
        txtMachineSerial.addTextChangedListener(oReasonTextWatcher);
        txtMachineSerial.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        txtMachineMilage.setOnEditorActionListener(oReasonEditAction);
        txtMachineMilage.setOnFocusChangeListener(oFocusChangeListener);
        txtMachineMilage.addTextChangedListener(oReasonTextWatcher);
        txtMachineMilage.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        txtFleetID.setOnEditorActionListener(oReasonEditAction);
        txtFleetID.setOnFocusChangeListener(oFocusChangeListener);
        txtFleetID.addTextChangedListener(oReasonTextWatcher);
        txtFleetID.setFilters(new InputFilter[]{new InputFilter.AllCaps()});

        //Set Tags
        txtMachineType.setTag(R.id.list_joboverview_machinetype);
        // Each field is tagged with its own view id, so the shared listeners can switch on getTag
        // to pick which job-details field to update.
        txtMachineSerial.setTag(R.id.list_joboverview_machineserialreg);
        txtMachineMilage.setTag(R.id.list_joboverview_machinemilage);
        txtFleetID.setTag(R.id.list_joboverview_fleetid);

        //Update contents
        cApplicationData oAppData = cApplicationData.sharedApplicationData(getContext());
        cJobDetailsItem oJobDetailsItem = oAppData.getCurrentJobDetails();
        // Empty stored values leave the layout's default text in place.
        if (oJobDetailsItem != null) {

            if (!TextUtils.isEmpty(oJobDetailsItem.MachType)) txtMachineType.setText(oJobDetailsItem.MachType);
            if (!TextUtils.isEmpty(oJobDetailsItem.MachSerial)) txtMachineSerial.setText(oJobDetailsItem.MachSerial);
            if (!TextUtils.isEmpty(oJobDetailsItem.MachMiles)) txtMachineMilage.setText(oJobDetailsItem.MachMiles);
            if (!TextUtils.isEmpty(oJobDetailsItem.FleetID)) txtFleetID.setText(oJobDetailsItem.FleetID);
        }

        cJobItem oJobItem = oAppData.getCurrentJob();
        // Only APP_ACTIVE jobs get editable type, serial and mileage fields. The listeners also
        // check for APP_ACTIVE again before writing.
        if (oJobItem != null && oJobItem.getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE) {
            txtMachineType.setEnabled(true);
            txtMachineSerial.setEnabled(true);
            txtMachineMilage.setEnabled(true);
        } else {
            txtMachineType.setEnabled(false);
            txtMachineSerial.setEnabled(false);
            txtMachineMilage.setEnabled(false);
        }

        return vMachineDetailsView;
    }

    /**
     * Inflates a view that contains the details for a job selected by the user
     *
     * @return Inflated View layout
     */
    private View mInflateJobDescription() throws Exception {

        View vJobDescriptionView = mInflater.inflate(R.layout.list_joboverviewitem_description, null);

        TextView txtJobTitle = vJobDescriptionView.findViewById(R.id.list_joboverview_jobdescription_title);
        TextView txtJobNumberTitle = vJobDescriptionView.findViewById(R.id.list_joboverview_servicejobnumbertitle);
        TextView txtJobNumber = vJobDescriptionView.findViewById(R.id.list_joboverview_servicejobnumber);
        TextView txtLastVisit = vJobDescriptionView.findViewById(R.id.list_joboverview_lastvisit);
        TextView txtSiteContact = vJobDescriptionView.findViewById(R.id.list_joboverview_sitecontact);
        TextView txtSiteAddress = vJobDescriptionView.findViewById(R.id.list_joboverview_siteaddress);
        TextView txtSiteContactNo = vJobDescriptionView.findViewById(R.id.list_joboverview_sitecontactno);
        TextView txtFaultLines = vJobDescriptionView.findViewById(R.id.list_joboverview_faultlines);
        Button btnCloseJob = vJobDescriptionView.findViewById(R.id.list_joboverview_btnclosejob);
        Button btnClearingSoon = vJobDescriptionView.findViewById(R.id.list_joboverview_btnclearingsoon);
        Button btnAdvisoryQuote = vJobDescriptionView.findViewById(R.id.list_joboverview_btnadvisoryquote);
        Button btnPauseInTransit = vJobDescriptionView.findViewById(R.id.list_joboverview_btnpauseintransit);
        Button btnETA = vJobDescriptionView.findViewById(R.id.list_joboverview_eta);
        LinearLayout llETA = vJobDescriptionView.findViewById(R.id.list_joboverview_etalayout);
        Button btnEstDuration = vJobDescriptionView.findViewById(R.id.list_joboverview_estduration);
        LinearLayout llEstDuration = vJobDescriptionView.findViewById(R.id.list_joboverview_estdurationlayout);

        cApplicationData oAppData = cApplicationData.sharedApplicationData(getContext());
        cJobItem oJobItem = oAppData.getCurrentJob();
        cJobDetailsItem oJobDetailsItem = oAppData.getCurrentJobDetails();

        // Without a current job or details, the layout is returned with its default texts and
        // button states.
        if (oJobItem == null || oJobDetailsItem == null) return vJobDescriptionView;

        if (!TextUtils.isEmpty(oJobDetailsItem.Number))
            txtJobNumber.setText(oJobDetailsItem.Number);
        if (!TextUtils.isEmpty(oJobDetailsItem.ContactName))
            txtSiteContact.setText(oJobDetailsItem.ContactName);
        if (!TextUtils.isEmpty(oJobDetailsItem.Telephone))
            txtSiteContactNo.setText(oJobDetailsItem.Telephone);

        //Build the last visit label
        StringBuilder oLastVisitLabel = new StringBuilder("Last Visit : ");

        // The date is formatted as dd/MM/yyyy HH.mm and followed by " by " and the engineer. With
        // neither set, the label is just "Last Visit : ".
        if (oJobDetailsItem.LastVisitDate != null) {
            oLastVisitLabel.append(new SimpleDateFormat("dd/MM/yyyy HH.mm",
                    Locale.getDefault()).format(oJobDetailsItem.LastVisitDate));
        }
        if (!TextUtils.isEmpty(oJobDetailsItem.LastVisitEngineer)) {
            oLastVisitLabel.append(" by ").append(oJobDetailsItem.LastVisitEngineer);
        }

        txtLastVisit.setText(oLastVisitLabel.toString());
        String strFaultLines = oJobDetailsItem.GetFaultLines();
        if (!TextUtils.isEmpty(strFaultLines)) {
            txtFaultLines.setText(strFaultLines);
        }
        //Update textbox for site address
        txtSiteAddress.setText(oJobDetailsItem.GetAddress());

        //Show the estimated duration if set
        if (!TextUtils.isEmpty(oJobItem.EstimateDuration)) {
            btnEstDuration.setText(oJobItem.EstimateDuration);
        }

        //Determine which is visible based on status
        if (oJobItem.getStatus() == eJobStatusTypeEnumerator.APP_ACTIVE &&
                oJobDetailsItem.RiskSubmitted != null && oJobDetailsItem.RiskSubmitted) {
            // The estimated duration row is shown only for an APP_ACTIVE job whose RiskSubmitted
            // is true; a null RiskSubmitted counts as false.
            btnEstDuration.setEnabled(true);
            llEstDuration.setVisibility(View.VISIBLE);
        } else llEstDuration.setVisibility(View.GONE);

        //Show in transit ETA details and arrived button
        if (oJobItem.getStatus() == eJobStatusTypeEnumerator.APP_IN_TRANSIT) {
            // The ETA row is shown only while the job is in transit, and an empty ETA keeps the
            // button's default text.
            llETA.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(oJobItem.ETA)) {
                btnETA.setText(oJobItem.ETA);
            }
        } else llETA.setVisibility(View.GONE);

        //Advisory quote button for service and tech eng jobs, if enabled
        if ((oJobDetailsItem.getJobType() == eJobTypeEnumerator.SERVICE_JOB ||
                oJobDetailsItem.getJobType() == eJobTypeEnumerator.TECH_ENG_JOB) &&
                oAppData.getShowServiceQuoteAndAdvisory(getContext())) {
            // The advisory quote button is only ever made visible here, for service and tech eng
            // jobs when the setting is on. In other cases it keeps the layout's visibility.
            btnAdvisoryQuote.setVisibility(View.VISIBLE);
        }

        if (!(oJobDetailsItem.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE ||
                oJobDetailsItem.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE)) {
            // Clearing soon is shown for every non-quote job but stays disabled except in
            // APP_ACTIVE, where the status switch enables it. Its tag holds the raw status value.
            btnClearingSoon.setVisibility(View.VISIBLE);
            btnClearingSoon.setTag(oJobItem.Status);
            btnClearingSoon.setEnabled(false);
        } else {
            btnClearingSoon.setVisibility(View.GONE);
        }

        // The pause button starts hidden and is shown only in APP_IN_TRANSIT, by the switch below.
        btnPauseInTransit.setTag(oJobItem.Status);
        btnPauseInTransit.setVisibility(View.GONE);

        //Close job button enabled by default
        btnCloseJob.setTag(oJobItem.Status);
        btnCloseJob.setEnabled(true);

        // The main button's text follows the job's progress: respond for new, assigned or awaiting
        // statuses; start travel once accepted; arrived while in transit; the activate string when
        // paused; and close or a required next step when active. Any other status, including the
        // listed final ones, shows close job disabled.
        switch (eJobStatusTypeEnumerator.getByEnumID(oJobItem.Status)) {

            case ESTIMATE_NEW_JOB:
            case OPEN_ASSIGNED:
            case AWAITING_COLLECT_AWAITING_DISPATCH:
                //Set text
                btnCloseJob.setText(R.string.frmjoboverview_respond);
                break;
            case APP_ACCEPTED:
                btnCloseJob.setText(R.string.frmjoboverview_starttravel);
                break;
            case APP_IN_TRANSIT:
                btnCloseJob.setText(R.string.frmjoboverview_arrived);
                btnPauseInTransit.setVisibility(View.VISIBLE);
                break;
            case APP_PAUSED:
                btnCloseJob.setText(R.string.frmredschemedialog_activate);
                break;
            case APP_ACTIVE:
                // An active service job or quote without parts asks for parts first. An active
                // inspection with no hose inspections asks for one, and everything else offers
                // close job.
                if (((oJobDetailsItem.getJobType() == eJobTypeEnumerator.SERVICE_JOB ||
                        oJobDetailsItem.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE ||
                        oJobDetailsItem.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE)) &&
                        !oJobDetailsItem.IsPartsAdded) {

                    btnCloseJob.setText(R.string.frmjoboverview_addparts);
                } else {
                    if (oJobDetailsItem.getJobType() == eJobTypeEnumerator.INSPECTION_JOB && (oJobDetailsItem.HoseInspections == null
                            || oJobDetailsItem.HoseInspections.size() == 0))
                        btnCloseJob.setText(R.string.frmjoboverview_addhoseinspection);
                    else
                        btnCloseJob.setText(R.string.frmjoboverview_closejob);
                }

                btnClearingSoon.setEnabled(true);

                break;

            case REJECTED:
            case COMPLETED:
            case APP_COMPLETED:
            case PRICE_ON_INTACT:
            case COMPLETE_IN_QUERY:
            case APP_REJECTED:
            case AJS_AUTO_FAIL:
            default:
                btnCloseJob.setText(R.string.frmjoboverview_closejob);
                btnCloseJob.setEnabled(false);
        }

        //Set the title/jobnumber layout
        switch (oJobDetailsItem.getJobType()) {
            // TECH_ENG_JOB and any other unlisted type match no case and keep the layout's default
            // number title.
            case SERVICE_JOB:

                txtJobNumberTitle.setText(getContext().
                        getString(R.string.frmjoboverview_servicejobnumber));

                break;
            case SERVICE_QUOTE:
            case ADVISORY_QUOTE:
                txtJobNumberTitle.setText(getContext().
                        getString(R.string.frmjoboverview_servicequotenumber));

                txtJobTitle.setText(getContext().
                        getString(R.string.frmjoboverview_quotedescription));

                // For quotes, the close-job text is replaced by send quote, which covers active
                // quotes with parts added and the disabled final statuses; other texts such as add
                // parts stay. The comparison is against the resolved string, so it depends on the
                // status switch above having run first.
                if (btnCloseJob.getText().equals(getContext().
                        getString(R.string.frmjoboverview_closejob))) {
                    btnCloseJob.setText(getContext().
                            getString(R.string.frmjoboverview_sendquote));
                }

                break;

            case INSPECTION_JOB:

                txtJobNumberTitle.setText(getContext().
                        getString(R.string.frmjoboverview_inspectionjobnumber));

                break;
        }

        return vJobDescriptionView;
    }

    //Function for creating the view to hold the Image detail
    private View mInflateImage(int intLayout, ArrayList<cJobImageItem> arrImages) {

        // Stays null when intLayout is none of the three row layouts, and that null is what gets
        // returned.
        View viewImageItemView = null;

        // Identifier of the image the uploader is currently sending. It is read once so every tile
        // in this row is compared with the same value.
        String strImageIDLoading = cAsyncJobImageUploader.sharedAsyncAssetLoader().getImageIdInProgress();

        switch (intLayout) {

            case R.layout.layout_images_double:

                viewImageItemView = mInflater.inflate(R.layout.layout_images_double, null);

                // Slots are filled from the end of the sub-list, so the first slot takes the last
                // element, matching the order mInflateImages relies on. A list whose size does not
                // match the layout leaves the row's default content.
                if (arrImages.size() == 2) {

                    cJobImageItem image1 = arrImages.get(1);
                    ImageView imgImage1 = viewImageItemView.findViewById(R.id.image_double_1);
                    mLoadBitmap(imgImage1, image1);

                    Button btnCancel1 = viewImageItemView.findViewById(R.id.image_double_cancel1);
                    // The image, its cancel button and its caption button all carry the image
                    // Number as their tag, so a click on any of them can be tied back to the same
                    // image record.
                    btnCancel1.setTag(image1.Number);
                    imgImage1.setTag(image1.Number);

                    ImageView imgStatus1 = viewImageItemView.findViewById(R.id.image_double_status1);
                    mUpdateImageStatus(imgStatus1, image1, strImageIDLoading);

                    // A caption button gets its text and tag only when the image has a caption.
                    if (!TextUtils.isEmpty(image1.Caption)) {
                        Button btnCaption1 = viewImageItemView.findViewById(R.id.image_caption_1_button);
                        btnCaption1.setTag(image1.Number);
                        btnCaption1.setText(image1.Caption);
                    }

                    cJobImageItem image2 = arrImages.get(0);
                    ImageView imgImage2 = viewImageItemView.findViewById(R.id.image_double_2);
                    mLoadBitmap(imgImage2, image2);

                    Button btnCancel2 = viewImageItemView.findViewById(R.id.image_double_cancel2);
                    btnCancel2.setTag(image2.Number);
                    imgImage2.setTag(image2.Number);

                    ImageView imgStatus2 = viewImageItemView.findViewById(R.id.image_double_status2);
                    mUpdateImageStatus(imgStatus2, image2, strImageIDLoading);

                    if (!TextUtils.isEmpty(image2.Caption)) {
                        Button btnCaption2 = viewImageItemView.findViewById(R.id.image_caption_2_button);
                        btnCaption2.setTag(image2.Number);
                        btnCaption2.setText(image2.Caption);
                    }
                }

                break;
            case R.layout.layout_images_single:

                viewImageItemView = mInflater.inflate(R.layout.layout_images_single, null);
                if (arrImages.size() == 1) {

                    cJobImageItem image1 = arrImages.get(0);
                    ImageView imgImage1 = viewImageItemView.findViewById(R.id.image_single);
                    mLoadBitmap(imgImage1, image1);

                    Button btnCancel1 = viewImageItemView.findViewById(R.id.image_single_cancel);
                    btnCancel1.setTag(image1.Number);
                    imgImage1.setTag(image1.Number);

                    ImageView imgStatus1 = viewImageItemView.findViewById(R.id.image_single_status);
                    mUpdateImageStatus(imgStatus1, image1, strImageIDLoading);

                    if (!TextUtils.isEmpty(image1.Caption)) {
                        Button btnCaption1 = viewImageItemView.findViewById(R.id.image_caption_button);
                        btnCaption1.setTag(image1.Number);
                        btnCaption1.setText(image1.Caption);
                    }
                }

                break;
            case R.layout.layout_images_triple:

                viewImageItemView = mInflater.inflate(R.layout.layout_images_triple, null);
                if (arrImages.size() == 3) {

                    // Triple row: slot 1 takes index 2, slot 2 takes index 1 and slot 3 takes
                    // index 0.
                    cJobImageItem image1 = arrImages.get(2);
                    ImageView imgImage1 = viewImageItemView.findViewById(R.id.image_triple_1);
                    mLoadBitmap(imgImage1, image1);

                    Button btnCancel1 = viewImageItemView.findViewById(R.id.image_triple_cancel1);
                    btnCancel1.setTag(image1.Number);
                    imgImage1.setTag(image1.Number);

                    ImageView imgStatus1 = viewImageItemView.findViewById(R.id.image_triple_status1);
                    mUpdateImageStatus(imgStatus1, image1, strImageIDLoading);

                    if (!TextUtils.isEmpty(image1.Caption)) {
                        Button btnCaption1 = viewImageItemView.findViewById(R.id.image_caption_1_button);
                        btnCaption1.setTag(image1.Number);
                        btnCaption1.setText(image1.Caption);
                    }

                    cJobImageItem image2 = arrImages.get(1);
                    ImageView imgImage2 = viewImageItemView.findViewById(R.id.image_triple_2);
                    mLoadBitmap(imgImage2, image2);

                    Button btnCancel2 = viewImageItemView.findViewById(R.id.image_triple_cancel2);
                    btnCancel2.setTag(image2.Number);
                    imgImage2.setTag(image2.Number);

                    ImageView imgStatus2 = viewImageItemView.findViewById(R.id.image_triple_status2);
                    mUpdateImageStatus(imgStatus2, image2, strImageIDLoading);

                    if (!TextUtils.isEmpty(image2.Caption)) {
                        Button btnCaption2 = viewImageItemView.findViewById(R.id.image_caption_2_button);
                        btnCaption2.setTag(image2.Number);
                        btnCaption2.setText(image2.Caption);
                    }

                    cJobImageItem image3 = arrImages.get(0);
                    ImageView imgImage3 = viewImageItemView.findViewById(R.id.image_triple_3);
                    mLoadBitmap(imgImage3, image3);

                    Button btnCancel3 = viewImageItemView.findViewById(R.id.image_triple_cancel3);
                    btnCancel3.setTag(image3.Number);
                    imgImage3.setTag(image3.Number);

                    ImageView imgStatus3 = viewImageItemView.findViewById(R.id.image_triple_status3);
                    mUpdateImageStatus(imgStatus3, image3, strImageIDLoading);

                    if (!TextUtils.isEmpty(image3.Caption)) {
                        Button btnCaption3 = viewImageItemView.findViewById(R.id.image_caption_3_button);
                        btnCaption3.setTag(image3.Number);
                        btnCaption3.setText(image3.Caption);
                    }
                }

                break;
        }

        return viewImageItemView;
    }

    /**
     * Identify which status icon to show in the UI refering to the image in the corresponding ImageView
     *
     * @param oImageStatus     ImageView - reference to object in UI
     * @param oImageDetails    cJobImageItem - Image item details
     * @param strImageUploadingPK String - Identifier of image item currently being uploaded
     */
    private void mUpdateImageStatus(ImageView oImageStatus, cJobImageItem oImageDetails, String strImageUploadingPK) {

        //If this one is uploading..
        if (strImageUploadingPK != null && oImageDetails.Number.equals(strImageUploadingPK)) {
            // The in-progress check comes first, so an image being uploaded shows the sync icon
            // even if ImgUploaded is false. An uploaded image hides its icon, but INVISIBLE keeps
            // the icon's space in the layout.
            oImageStatus.setImageResource(android.R.drawable.ic_popup_sync);
            oImageStatus.setVisibility(View.VISIBLE);
        } else if (!oImageDetails.ImgUploaded) {
            oImageStatus.setImageResource(android.R.drawable.ic_menu_upload);
            oImageStatus.setVisibility(View.VISIBLE);
        } else {
            //blank the icon
            oImageStatus.setImageDrawable(null);
            oImageStatus.setVisibility(View.INVISIBLE);
        }
    }

    private void mLoadBitmap(ImageView oImageView, cJobImageItem oImage) {

        // The cache key is the full file path built from job number, filename and image type. It
        // is the same path BitmapWorkerTask stores under, so a decoded image is found here when
        // the row is rebuilt.
        String strImagePath = cUser.GetJobImagePathForType(oImage.JobNumber,
                oImage.ImgFilename, eImageType.getByEnumID(oImage.JATYPE));

        Bitmap oBitmap = getBitmapFromMemCache(strImagePath);

        if (oBitmap != null) {
            oImageView.setImageBitmap(oBitmap);
        } else {
            // A view that was just inflated and not yet laid out measures 0 by 0, giving a size of
            // 0 that the task replaces with 600. Otherwise the larger of the two sides becomes the
            // decode limit.
            int intImageViewWidth = oImageView.getMeasuredWidth();
            int intImageViewHeight = oImageView.getMeasuredHeight();

            // If width is greater than height, use width as the max
            int intDimenSet = intImageViewWidth > intImageViewHeight ?
                    intImageViewWidth : intImageViewHeight;

            // Each cache miss starts a new task on AsyncTask's default executor. The four
            // parameters are passed as strings, in the order doInBackground reads them.
            final BitmapWorkerTask task = new BitmapWorkerTask(oImageView);
            task.execute(oImage.JobNumber, oImage.ImgFilename,
                    String.valueOf(intDimenSet),
                    String.valueOf(oImage.JATYPE));
        }
    }

    private ArrayList<cJobImageItem> mGetImageArray(ArrayList<cJobImageItem> arrImageList, int intStartIndex, int intCount) {

        ArrayList<cJobImageItem> arrReturnList = new ArrayList<>();

        // Copies intCount consecutive items starting at intStartIndex; for example, start 4 and
        // count 3 gives items 4, 5 and 6. The caller must keep start plus count within the list,
        // or get throws IndexOutOfBoundsException.
        while (arrReturnList.size() < intCount) {
            arrReturnList.add(arrImageList.get(intStartIndex));
            intStartIndex++;
        }

        return arrReturnList;
    }

    /**
     * Decodes a job image in the background, caches it and sets it on the ImageView
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

        /**
         * Weak, so a pending decode does not keep a discarded row's ImageView alive; onPostExecute
         * checks that the view is still there.
         */
        private final WeakReference<ImageView> imageViewReference;
        private eImageType enumImageType;
        private String JobNumber = "";
        private String ImageName = "";
        private String strMaxSize = "0";

        public BitmapWorkerTask(ImageView imageView) {
            imageViewReference = new WeakReference<>(imageView);
        }

        @Override
        protected Bitmap doInBackground(String... params) {

            Bitmap bmBitmap = null;
            try {

                // Params must be job number, filename, maximum size and image type id, in that
                // order, as mLoadBitmap passes them.
                this.JobNumber = params[0];
                this.ImageName = params[1];
                this.strMaxSize = params[2];
                this.enumImageType = eImageType.getByEnumID(Integer.parseInt(params[3]));

                int intMaxSize = Integer.parseInt(strMaxSize);
                // A size of 0 means the view had no measured size, so 600 is used as the decode
                // limit.
                intMaxSize = intMaxSize == 0 ? 600 : intMaxSize;

                String strImagePath = cUser.GetJobImagePathForType(JobNumber, ImageName, enumImageType);
                File oImageFile = new File(strImagePath);

                // A missing file yields null, so the view keeps whatever it already showed.
                if (oImageFile.exists()) {

                    //Decode the file
                    bmBitmap = cImage.DecodeFileForDisplay(oImageFile, intMaxSize, true);
                    //Store in cache if successful
                    if (bmBitmap != null) addBitmapToMemoryCache(strImagePath, bmBitmap);
                }

            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(getContext(),
                        TAG, "BitmapWorkerTask.doInBackground", ex);

            } catch (OutOfMemoryError ex) {
                // OutOfMemoryError is not an Exception, so it needs its own catch. It is only
                // written to the log, and the task returns null.
                if (Log.isLoggable(TAG, Log.ERROR))
                    Log.e(TAG, "Error - " + ex.getLocalizedMessage());
            }

            return bmBitmap;
        }

        // Once complete, see if ImageView is still around and set bitmap.
        @Override
        protected void onPostExecute(Bitmap bitmap) {

            // Runs on the UI thread. A null bitmap or a view that has been collected leaves
            // nothing to do.
            if (imageViewReference != null && bitmap != null) {
                final ImageView imageView = imageViewReference.get();
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    imageView.invalidate();
                }
            }
        }
    }

    /**
     * Watch for entry updated Via the keyboard for item fields
     */
    TextView.OnEditorActionListener oReasonEditAction = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Reacts to the Enter key or the Done and Next IME actions. Anything else returns
            // false, so the default handling runs.
            if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
            ) || (actionId == EditorInfo.IME_ACTION_DONE) || actionId == EditorInfo.IME_ACTION_NEXT) {

                try {

                    Log.d(TAG, "onEditorAction - " + v.getText());

                    // The tag set in mInflateMachineDetails is an Integer view id, read back
                    // through its string form.
                    int intCurrentEditText = Integer.parseInt(v.getTag().toString());

                    cApplicationData oAppData = cApplicationData.sharedApplicationData(getContext());
                    cJobItem oJobItem = oAppData.getCurrentJob();
                    cJobDetailsItem oJobDetailsItem = oAppData.getCurrentJobDetails();

                    // Writes only when the current job is APP_ACTIVE at the moment of the action,
                    // checked through getByEnumID on the raw status.
                    if (oJobDetailsItem != null && oJobItem != null &&
                            eJobStatusTypeEnumerator.getByEnumID(oJobItem.Status) == eJobStatusTypeEnumerator.APP_ACTIVE) {
                        switch (intCurrentEditText) {
                            case R.id.list_joboverview_machinetype:
                                oJobDetailsItem.MachType = v.getText().toString();
                                break;
                            case R.id.list_joboverview_machineserialreg:
                                oJobDetailsItem.MachSerial = v.getText().toString();
                                break;
                            case R.id.list_joboverview_machinemilage:
                                oJobDetailsItem.MachMiles = v.getText().toString();
                                break;
                            case R.id.list_joboverview_fleetid:
                                oJobDetailsItem.FleetID = v.getText().toString();
                                break;
                        }

                        // Done ends editing: the focused-field reference is cleared so the watcher
                        // stops writing, the keyboard is hidden, and true consumes the action.
                        // Next saves but returns false, so focus moves to the next field as usual.
                        oAppData.SaveJobDetailsInBackground(getContext());
                        //store in the background and set to null.. will only set to null if we press done
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            moCurrentEditText = null;
                            hideInfoKeyboard(v);
                            return true;
                        }
                    }

                } catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getContext(),
                            TAG, "onEditorAction()", ex);
                }
            }

            return false;
        }
    };

    /**
     * Track the edit text that currently has the focus
     */
    View.OnFocusChangeListener oFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // Only gaining focus updates the reference. Losing focus does not clear it, so the
            // last focused field stays current until Done is pressed or another field gains focus.
            if (hasFocus) {
                moCurrentEditText = (EditText) v;
            }
        }
    };

    /**
     * Watch for text changing, and save something updated in background
     */
    TextWatcher oReasonTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

            try {

                //If something is selected
                if (moCurrentEditText != null) {

                    // The shared watcher cannot tell which field fired, so it reads the field last
                    // recorded by oFocusChangeListener. While no field has been recorded, nothing
                    // is written.
                    int intCurrentEditText = Integer.parseInt(moCurrentEditText.getTag().toString());

                    cApplicationData oAppData = cApplicationData.sharedApplicationData(getContext());
                    cJobItem oJobItem = oAppData.getCurrentJob();
                    cJobDetailsItem oJobDetailsItem = oAppData.getCurrentJobDetails();

                    if (oJobDetailsItem != null && oJobItem != null &&
                            eJobStatusTypeEnumerator.getByEnumID(oJobItem.Status) == eJobStatusTypeEnumerator.APP_ACTIVE) {
                        // Text is trimmed here, unlike the editor-action path, which stores it
                        // untrimmed.
                        String strContents = moCurrentEditText.getText().toString().trim();
                        switch (intCurrentEditText) {
                            case R.id.list_joboverview_machinetype:
                                oJobDetailsItem.MachType = strContents;
                                break;
                            case R.id.list_joboverview_machineserialreg:
                                oJobDetailsItem.MachSerial = strContents;
                                break;
                            case R.id.list_joboverview_machinemilage:
                                oJobDetailsItem.MachMiles = strContents;
                                break;
                            case R.id.list_joboverview_fleetid:
                                oJobDetailsItem.FleetID = strContents;

                                break;
                        }

                        // Every text change triggers a background save of the whole job details.
                        oAppData.SaveJobDetailsInBackground(moCurrentEditText.getContext());
                    }
                }

            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(getContext(),
                        TAG, "oReasonTextWatcher()", ex);
            }
        }

        @Override
        public void afterTextChanged(Editable s) { }
    };
}
