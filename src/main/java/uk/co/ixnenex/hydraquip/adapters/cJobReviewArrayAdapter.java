/*
 * Builds the rows of a job review list, where each row type (description, products, hose register,
 * images, callout and close job) is inflated fresh from the shared current job details in
 * cApplicationData; the list item itself only picks the row type. The callout-and-close-job row
 * binds labour and night labour counters and a callout spinner, whose values are held in the mint*
 * fields. Arrow clicks and spinner selections change those fields, copy them into the current job
 * details and save them on a new background thread. Image rows load thumbnails through an LRU
 * memory cache keyed by file path and decode cache misses on an AsyncTask. The public getters read
 * back from the most recently inflated views, so they return null until the matching row has been
 * built.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import androidx.constraintlayout.widget.ConstraintLayout;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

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
import uk.co.ixnenex.hydraquip.processclasses.eJobTypeEnumerator;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;
import uk.co.ixnenex.sdk.image.cImage;
import uk.co.ixnenex.sdk.util.cUtil;

/**
 * Row views are never recycled, so the view fields below always point at the widgets of the latest
 * inflation of each row type.
 */
public class cJobReviewArrayAdapter extends ArrayAdapter<cJobOverviewItem> {

    /**
     * The same list instance is handed to the ArrayAdapter superclass, so getView's position
     * lookup and the adapter's count stay in step.
     */
    private final ArrayList<cJobOverviewItem> marrJobReviewItem;
    private LayoutInflater mInflater;

    /**
     * Bitmap cache sized in kilobytes and shared by the UI thread and BitmapWorkerTask; it is
     * created in the constructor before any row can ask for an image.
     */
    private LruCache<String, Bitmap> mMemoryCache;
    private static final String TAG = "cJobReviewArrAdptr";
    /**
     * Widgets of the callout and description rows, filled by mInflateCalloutAndCloseJob and
     * mInflateJobDescription and read by the Get* accessors and btnArrow_Click; each stays null
     * until its row is first inflated.
     */
    private TextView mlblLabour;
    private TextView mlblNightLabour;
    private EditText mtxtCustRef;
    private Spinner spCallout;
    private ImageButton btnLabour_LeftArrow;
    private ImageButton btnLabour_RightArrow;
    private ImageButton btnNightLabour_LeftArrow;
    private ImageButton btnNightLabour_RightArrow;
    /**
     * Working values for the callout row, seeded in mInflateCalloutAndCloseJob and changed by the
     * arrow and spinner handlers before they are copied into the current job details by the save
     * threads.
     */
    private Integer mintLabour;
    private Integer mintNightLabour;
    private Integer mintNightCallout;
    private Integer mintDepotCall;
    private Integer mintCallout;
    /**
     * Monitor held by the callout save thread while it writes the three callout fields and saves,
     * so two saves from quick spinner changes do not interleave.
     */
    private final Object LOCK = new Object();

    /**
     * Distinct keys passed to mSaveJobDurationInBackground to choose which job detail field is
     * written; only their being different matters, not their values.
     */
    private static final int kSAVE_DURATION_LABOUR = 10;
    private static final int kSAVE_DURATION_NIGHTLABOUR = 30;
    private static final int kSAVE_DURATION_NIGHTCALLOUT = 20;
    private static final int kSAVE_DURATION_DEPOTCALL = 40;
    private static final int kSAVE_DURATION_CALLOUT = 50;

    /**
     * Shared by all four arrow ImageButtons and dispatched on the view id; each branch parses the
     * current label text, computes the new value, stores it in the field, starts a background save
     * and then refreshes the label. An empty label leaves everything unchanged, and any parse or
     * data failure is logged rather than thrown.
     */
    public View.OnClickListener btnArrow_Click = new View.OnClickListener() {

        @Override
        public void onClick(View oView) {
            try {
                int intDuration = 0;
                cApplicationData oData = cApplicationData.sharedApplicationData(getContext());
                cJobDetailsItem oJobDetail = oData.getCurrentJobDetails();
                String strText = "";
                switch (oView.getId()) {

                    // Labour down arrow: mAmendLabour works out the step count from the displayed
                    // text, and the save thread reads mintLabour, so the field must be set before
                    // the save starts.
                    case R.id.list_jobreview_labout_btnleftarrow:
                        if (mlblLabour != null) {
                            strText = mlblLabour.getText().toString();
                            if (!TextUtils.isEmpty(strText)) {
                                intDuration = mAmendLabour(false, strText);
                                mintLabour = intDuration;
                                mSaveJobDurationInBackground(kSAVE_DURATION_LABOUR);

                                // A zero result is shown as a bare "0", which mAmendLabour later
                                // treats as neither hours nor minutes, so a further decrement
                                // stays at zero.
                                if (mintLabour == 0)
                                    mlblLabour.setText("0");
                                else
                                    mlblLabour.setText(cApplicationData.GetLabourForDisplay(oJobDetail, mintLabour));

                            }
                        }
                        break;

                    case R.id.list_jobreview_labout_btnrightarrow:
                        if (mlblLabour != null) {
                            strText = mlblLabour.getText().toString();
                            if (!TextUtils.isEmpty(strText)) {
                                intDuration = mAmendLabour(true, strText);
                                mintLabour = intDuration;
                                mSaveJobDurationInBackground(kSAVE_DURATION_LABOUR);
                                mlblLabour.setText(cApplicationData.GetLabourForDisplay(oJobDetail, mintLabour));

                            }
                        }
                        break;
                    // Night labour is a plain integer label, so it is parsed directly rather than
                    // through mAmendLabour.
                    case R.id.list_jobreview_nightlabour_btnleftarrow:
                        if (mlblNightLabour != null) {
                            strText = mlblNightLabour.getText().toString();
                            if (!TextUtils.isEmpty(strText)) {
                                // Decrement only above zero, which keeps night labour from going
                                // negative; at "0" a click does nothing and starts no save.
                                if (Integer.parseInt(strText) > 0) {
                                    mintNightLabour = Integer.parseInt(strText) - 1;
                                    mSaveJobDurationInBackground(kSAVE_DURATION_NIGHTLABOUR);
                                    mlblNightLabour.setText(String.valueOf("" + mintNightLabour));
                                }
                            }
                        }
                        break;
                    // Night labour up arrow has no upper bound; for example "3" becomes 4, is
                    // saved and redisplayed as "4".
                    case R.id.list_jobreview_nightlabour_btnrightarrow:
                        if (mlblNightLabour != null) {
                            strText = mlblNightLabour.getText().toString();
                            if (!TextUtils.isEmpty(strText)) {
                                mintNightLabour = Integer.parseInt(strText) + 1;
                                mSaveJobDurationInBackground(kSAVE_DURATION_NIGHTLABOUR);
                                mlblNightLabour.setText(String.valueOf("" + mintNightLabour));
                            }
                        }
                        break;
                }
            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnArrow_Click", getContext(), ex);
            }
        }
    };

    /**
     * Spinner listener for the callout choice; the selected position goes to mUpdateCalloutValues,
     * which maps it to the three flags and saves them. Failures are logged, not rethrown.
     */
    private AdapterView.OnItemSelectedListener CalloutSelectedListerner = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            try {
                // Android also calls this for the spinner's initial selection once it is laid out,
                // so building the callout row alone can trigger a save.
                mUpdateCalloutValues(i);

            } catch (Exception e) {
                cApplicationData.LogExceptionInGoogleAnalytics(getContext(), TAG, "CalloutSelectedListerner()", e);
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * The Activity supplies the inflater used for every row, and the bitmap cache is created here
     * so it exists before any image row is requested.
     */
    public cJobReviewArrayAdapter(Activity context, ArrayList<cJobOverviewItem> jobreviewarray) {
        super(context, R.layout.list_jobreviewitem, jobreviewarray);
        marrJobReviewItem = jobreviewarray;
        mInflater = context.getLayoutInflater();
        mInitLruCacheMemory();

    }

    /**
     * Ignores convertView and inflates a new view on every call, because each row type has its own
     * layout and several rows store their widgets in adapter fields. On any exception the failure
     * is logged and the incoming convertView is returned, which may be null.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        try {
            View rowView = convertView;
            cJobOverviewItem oItem = marrJobReviewItem.get(position);

            // Only the row type is taken from the item; all row content comes from
            // cApplicationData's current job details. A type with no case returns convertView
            // unchanged.
            switch (oItem.enumJobOverviewType) {

                case DESCRIPTION:
                    rowView = mInflateJobDescription();
                    break;

                case PRODUCTS:
                    rowView = mInflateProducts();
                    break;

                case HOSE_REGISTER:
                    rowView = mInflateHoseRegister();
                    break;


                case IMAGES:
                    rowView = mInflateImages();
                    break;
                case CALLOUT_AND_CLOSE_JOB:
                    rowView = mInflateCalloutAndCloseJob();
                    break;
            }

            return rowView;

        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getContext(), TAG, "getView", ex);
            return convertView;
        }

    }

    /**
     * Returns the trimmed customer reference from the description row, or null when that row has
     * not been inflated yet.
     */
    public String GetCustomerReference() {
        String strCustRef = null;

        if (mtxtCustRef != null && mtxtCustRef.getText() != null)
            return this.mtxtCustRef.getText().toString().trim();

        return strCustRef;
    }

    /**
     * Encodes the spinner choice as "1" when position 1 is selected and "0" otherwise; null means
     * the callout row was never inflated.
     */
    public String GetCallout() {
        String strCallOut = null;
        if (spCallout != null) {
            //Callout
            strCallOut = "0";
            // Positions follow the order of the frmclosejob_callout string array that
            // mInflateCalloutAndCloseJob loads into the spinner.
            if (spCallout.getSelectedItemPosition() == 1)
                strCallOut = "1";
        }

        return strCallOut;

    }

    /**
     * Same pattern as GetCallout, reporting "1" only for spinner position 2.
     */
    public String GetDeoptCall() {
        String strDepotCall = null;
        if (spCallout != null) {
            //Depot Call
            strDepotCall = "0";
            if (spCallout.getSelectedItemPosition() == 2)
                strDepotCall = "1";
        }

        return strDepotCall;
    }

    /**
     * Same pattern as GetCallout, reporting "1" only for spinner position 3.
     */
    public String GetNightCallout() {
        String strNightCallOut = null;
        if (spCallout != null) {
            //Night Call
            strNightCallOut = "0";
            if (spCallout.getSelectedItemPosition() == 3)
                strNightCallOut = "1";
        }

        return strNightCallOut;
    }

    /**
     * Returns the raw night labour label text, a plain integer string such as "2", or null before
     * the callout row exists.
     */
    public String GetNightLabour() {
        String strLabour = null;
        if (mlblNightLabour != null) {
            strLabour = mlblNightLabour.getText().toString();
        }

        return strLabour;
    }

    /**
     * Returns the labour label exactly as displayed, either "0" or the text produced by
     * cApplicationData.GetLabourForDisplay, not the step count held in mintLabour.
     */
    public String GetLabour() {
        String strLabour = null;
        if (mlblLabour != null)
            strLabour = mlblLabour.getText().toString();

        return strLabour;

    }


    /**
     * Keeps the first bitmap stored under a path; a later decode of the same path is dropped
     * rather than replacing the cached one.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        // Add to memory cache
        if (getBitmapFromMemCache(key) == null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Keys are the full image file paths built by cUser.GetJobImagePathForType; null means not
     * cached or already evicted.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        return mMemoryCache.get(key);
    }

    /**
     * Hides the soft keyboard using the window token of the given view, so the view must be
     * attached to a window.
     */
    private void hideInfoKeyboard(TextView oView) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(oView.getWindowToken(), 0);
    }

    /**
     * Focus is requested before showSoftInput because the input method only opens for a focused
     * view.
     */
    protected void mShowKeyboard(EditText oEditText) {
        oEditText.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(oEditText, 0);
    }

    /**
     * Turns displayed labour text into a count of MOBD_RoundUp-sized steps and moves it one step
     * up or down. With MOBD_RoundUp 15 there are 60/15 = 4 steps per hour: "2hr 30" gives 2*4 +
     * 30/15 = 10, so increment returns 11 and decrement 9; "45m" gives 3, returning 4 or 2. Text
     * with neither "hr" nor "m", such as "0", returns 1 on increment and 0 on decrement.
     */
    private int mAmendLabour(boolean blnIncrement, String strLabour) throws Exception {
        cApplicationData oData = cApplicationData.sharedApplicationData(getContext());

        int intHours = 0;
        int intMinutes = 0;
        int intDuration = 0;
        int intDifference = 0;
        // The same round-up value is both the minutes per step and the divisor for steps per hour;
        // a zero value throws ArithmeticException, which the click handler catches and logs.
        int intDefaultIncrement = oData.getCurrentJobDetails().MOBD_RoundUp.intValue();
        intMinutes = 60 / oData.getCurrentJobDetails().MOBD_RoundUp.intValue();

        // Hours are taken from the text before the first "h" and converted straight into steps, so
        // intHours counts steps, not hours.
        if (strLabour.contains("hr")) {
            String strHour = strLabour.subSequence(0, strLabour.indexOf("h")).toString();
            intHours = Integer.parseInt(strHour) * intMinutes;

            // The minutes part is whatever follows the first "r", trimmed, and must parse as a
            // bare integer; integer division drops any part of a step, so 40 minutes at a round-up
            // of 15 counts as 2 steps.
            String strMin = strLabour.substring(strLabour.indexOf("r") + 1).trim();

            if (!TextUtils.isEmpty(strMin)) {
                intDifference = Integer.parseInt(strMin) / intDefaultIncrement;
            }
            // The result can reach zero but not below in practice, since a one-step value is shown
            // as minutes and handled by the branch below.
            intDuration = intHours + intDifference;

            if (blnIncrement)
                intDuration += 1;
            else
                intDuration -= 1;

        } else {
            int intMins = 0;
            if (strLabour.contains("m")) {
                String strMin = strLabour.subSequence(0, strLabour.indexOf("m")).toString();

                if (!TextUtils.isEmpty(strMin))
                    intMins = Integer.parseInt(strMin) / intDefaultIncrement;

                if (blnIncrement)
                    intMins += 1;
                else
                    intMins -= 1;

                intDuration = intMins;

            } else {
                // A label with no unit is treated as zero, so up moves to one step and down stays
                // at zero.
                if (blnIncrement)
                    intDuration += 1;
                else
                    intDuration = 0;
            }

        }

        return intDuration;
    }


    /**
     * Runs once from the constructor. For example a 256 MB heap limit gives 262144 KB, so the
     * cache holds about 32768 KB of bitmaps.
     */
    private void mInitLruCacheMemory() {
        // Get max available VM memory, exceeding this amount will
        // throw an OutOfMemory exception. Stored in kilobytes as
        // LruCache takes an int in its constructor.
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Use 1/8th of the available memory for this memory cache.
        final int cacheSize = maxMemory / 8;

        // sizeOf reports each bitmap in kilobytes to match the kilobyte capacity; a bitmap under 1
        // KB counts as 0.
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in kilobytes rather than
                // number of items.
                return bitmap.getByteCount() / 1024;
            }
        };


    }


    /**
     * Builds the images row for the current job: images are laid out in rows of three, with a
     * final row of two or one, each row inflated by mInflateImage and appended to the image
     * container. With no job or no images the container stays as inflated.
     */
    private View mInflateImages() throws Exception {
        cApplicationData oData = cApplicationData.sharedApplicationData(getContext());
        cJobDetailsItem oJob = oData.getCurrentJobDetails();

        View convertView = mInflater.inflate(R.layout.list_joboverviewitem_images, null);

        RelativeLayout zeroLayout = (RelativeLayout) convertView.findViewById(R.id.list_images_zerolayout);
        LinearLayout imageLayout = (LinearLayout) convertView.findViewById(R.id.list_images_layout);

        Button btnImageUpload = (Button) convertView.findViewById(R.id.list_joboverview_btnuploadjobimages);
        // Upload and video buttons are always hidden in the review, so the row is read-only apart
        // from what the image layouts themselves provide.
        btnImageUpload.setVisibility(View.GONE);

        Button btnJobVideos = (Button) convertView.findViewById(R.id.list_joboverview_btnjobvideos);
        btnJobVideos.setVisibility(View.GONE);

        // The empty-state layout is hidden even when there are no images, so a job without images
        // shows an empty row.
        zeroLayout.setVisibility(View.GONE);

        int intImageCount = 0;
        View oImageLayout;
        ArrayList<cJobImageItem> arrImages = null;
        if (oJob != null) {
            if (oJob.Images != null)
                intImageCount = oJob.Images.size();

            // Only when there are images is the image container made visible; the loop below
            // always leaves intImageCount at zero.
            if (intImageCount > 0) {
                zeroLayout.setVisibility(View.GONE);
                imageLayout.setVisibility(View.VISIBLE);

                // Groups are taken from the end of the list backwards. With 7 images: a triple of
                // indexes 4 to 6, then a triple of 1 to 3, then a single of index 0, so rows
                // appear in reverse group order with each group in ascending order.
                while (intImageCount > 0) {
                    int intLayout = 0;
                    if (intImageCount >= 3) {
                        arrImages = mGetImageArray(oJob.Images, (intImageCount - 3), 3);

                        intLayout = R.layout.layout_images_triple;
                        intImageCount -= 3;

                    } else if (intImageCount == 2) {
                        arrImages = mGetImageArray(oJob.Images, (intImageCount - 2), 2);

                        intLayout = R.layout.layout_images_double;
                        intImageCount -= 2;

                    } else if (intImageCount == 1) {
                        arrImages = mGetImageArray(oJob.Images, (intImageCount - 1), 1);
                        intLayout = R.layout.layout_images_single;
                        intImageCount -= 1;
                    } else {
                        arrImages = null;
                    }

                    oImageLayout = mInflateImage(intLayout, arrImages);
                    imageLayout.addView(oImageLayout);

                }

            }
        }

        return convertView;
    }

    /**
     * Builds the products row only for service, tech engineer, service quote and advisory quote
     * jobs that have at least one product; any other case returns an empty placeholder View so the
     * list still has a view at this position.
     */
    private View mInflateProducts() throws Exception {

        View convertView = mInflater.inflate(R.layout.list_joboverviewitem_products, null);
        LinearLayout productsLayout = (LinearLayout) convertView.findViewById(R.id.list_joboverview_products_layout);
        TextView lblProductPrice = (TextView) convertView.findViewById(R.id.list_joboverview_product_price);

        cApplicationData oData = cApplicationData.sharedApplicationData(getContext());
        cJobDetailsItem oJob = oData.getCurrentJobDetails();
        boolean blnShowPrice = false;

        // Products must be non-null here, since size() is called on it; a null list throws and
        // getView logs it.
        if (oJob != null && (oJob.getJobType() == eJobTypeEnumerator.SERVICE_JOB || oJob.getJobType() == eJobTypeEnumerator.TECH_ENG_JOB
                || oJob.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || oJob.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE)) {

            if (oJob.Products.size() > 0) {

                // Prices and the totals rows are shown only on quote jobs that have had parts
                // added; on other jobs only names and quantities appear.
                if (oJob.IsPartsAdded && (oJob.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || oJob.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE)) {
                    blnShowPrice = true;
                }

                lblProductPrice.setVisibility(blnShowPrice ? View.VISIBLE : View.GONE);

                for (cJobProductItem oProduct : oJob.Products) {

                    // These five product ids are left out of the listed products.
                    if (!oProduct.ProductID.equals("MOBC") &&
                            !oProduct.ProductID.equals("DEPOTCALL") &&
                            !oProduct.ProductID.equals("MOBD") &&
                            !oProduct.ProductID.equals("MOBCN") &&
                            !oProduct.ProductID.equals("MOBN")) {

                        View rowView = mAddProductRow(oProduct, true, blnShowPrice);
                        productsLayout.addView(rowView);
                    }

                }

                // Totals rows reuse the product row layout with quantity hidden and price shown;
                // each appears only when its value is not null.
                if (blnShowPrice) {
                    if (oJob.NetPrice != null) {
                        // String.valueOf followed by Double.parseDouble accepts whatever numeric
                        // type the job stores; a non-numeric string form would throw and the row
                        // would fail in getView.
                        cJobProductItem product = new cJobProductItem("Net Price", Double.parseDouble(String.valueOf(oJob.NetPrice)));
                        View rowView = mAddProductRow(product, false, true);
                        productsLayout.addView(rowView);
                    }

                    if (oJob.VAT != null) {
                        cJobProductItem product = new cJobProductItem("VAT", Double.parseDouble(String.valueOf(oJob.VAT)));
                        View rowView = mAddProductRow(product, false, true);
                        productsLayout.addView(rowView);
                    }

                    if (oJob.GrossPrice != null) {
                        cJobProductItem product = new cJobProductItem("Gross Price", Double.parseDouble(String.valueOf(oJob.GrossPrice)));
                        View rowView = mAddProductRow(product, false, true);
                        productsLayout.addView(rowView);
                    }
                }

                return convertView;
            }

        }

        // Returned when the job type or product list rules out a products section; a bare View
        // takes no visible space.
        return new View(getContext());
    }

    /**
     * Inflates one product line: title from ProductID when non-empty, quantity and price each
     * shown or removed by their flag.
     */
    private View mAddProductRow(cJobProductItem oProduct, boolean blnShowQty, boolean blnShowPrice) {
        TextView lblProductTitle;
        TextView lblProductQty;
        TextView lblProductPrice;

        View convertView = mInflater.inflate(R.layout.list_productitem, null);

        lblProductTitle = (TextView) convertView.findViewById(R.id.list_product_title);
        lblProductQty = (TextView) convertView.findViewById(R.id.list_product_quantity);
        lblProductPrice = (TextView) convertView.findViewById(R.id.list_product_price);

        if (!TextUtils.isEmpty(oProduct.ProductID))
            lblProductTitle.setText(oProduct.ProductID);

        lblProductQty.setText(String.format("%s", oProduct.ProdQty));
        lblProductQty.setVisibility(blnShowQty ? View.VISIBLE : View.GONE);

        // Prefixes the pound sign and formats two decimals in the device locale, so a UnitPrice of
        // 12.5 becomes "£12.50" in a UK locale.
        String strPrice = "\u00A3" + String.format(Locale.getDefault(), "%.2f", oProduct.UnitPrice);
        CharSequence buf = cUtil.increaseFontSizeForPath(strPrice, "\u00A3", 0.8f);
        lblProductPrice.setText(buf);

        lblProductPrice.setVisibility(blnShowPrice ? View.VISIBLE : View.GONE);

        return convertView;
    }

    /**
     * Builds the hose register row only for inspection jobs; other job types get the layout with
     * an empty list, unlike products which get a placeholder view.
     */
    private View mInflateHoseRegister() throws Exception {
        LinearLayout hoseInspectionLayout;

        View convertView = mInflater.inflate(R.layout.list_joboverviewitem_hoseregister, null);
        hoseInspectionLayout = (LinearLayout) convertView.findViewById(R.id.list_joboverview_hoseinspection_layout);

        cApplicationData oData = cApplicationData.sharedApplicationData(getContext());
        cJobDetailsItem oJob = oData.getCurrentJobDetails();

        if (oJob != null && oJob.getJobType() == eJobTypeEnumerator.INSPECTION_JOB) {

            // HoseInspections on the job must be non-null for inspection jobs, since size() is
            // called without a check.
            if (oJob.HoseInspections.size() > 0) {
                for (cJobMachine oMachine : oJob.HoseInspections) {

                    // Machines with no registry entry for their MRID are skipped, so the row can
                    // list fewer machines than were inspected.
                    cMachineRegistry oMRD = oJob.GetMachineRegistryForMRID(oMachine.MRID);
                    if (oMRD != null) {
                        View inspectionView = mInflater.inflate(R.layout.list_productitem, null);
                        TextView lblHoseMachineType = (TextView) inspectionView.findViewById(R.id.list_product_title);
                        TextView lblHoseQty = (TextView) inspectionView.findViewById(R.id.list_product_quantity);

                        lblHoseMachineType.setText(oMRD.Type);
                        // The quantity column shows how many hose inspections the machine holds;
                        // with a null list the layout's default text is left.
                        if (oMachine.HoseInspections != null)
                            lblHoseQty.setText(String.format(Locale.getDefault(), "%d", oMachine.HoseInspections.size()));

                        hoseInspectionLayout.addView(inspectionView);

                    }
                }

            }
        }

        return convertView;

    }

    /**
     * Builds the description row and stores its customer reference field in mtxtCustRef, which
     * GetCustomerReference reads later.
     */
    private View mInflateJobDescription() throws Exception {
        cApplicationData oData = cApplicationData.sharedApplicationData(getContext());
        cJobDetailsItem oJobDetails = oData.getCurrentJobDetails();

        View convertView = mInflater.inflate(R.layout.list_jobreviewitem, null);
        mtxtCustRef = (EditText) convertView.findViewById(R.id.list_jobreview_txtcustref);

        if (oJobDetails != null) {
            mtxtCustRef.setText(oJobDetails.CustRef);

            // Only quote jobs show the appointment time; for other types that part of the layout
            // keeps its default visibility.
            if (oJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || oJobDetails.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE) {
                ConstraintLayout llAppointmentTime = (ConstraintLayout) convertView.findViewById(R.id.list_jobreview_lytappointmenttime);
                Button btnAppointmentTime = (Button) convertView.findViewById(R.id.list_jobreview_appointmenttimevalue);

                Date oDate = null;
                // Without a stored appointment time the current server time is shown, formatted
                // with the device's date and time formats.
                if (oJobDetails != null && oJobDetails.AppointmentTime != null) {
                    oDate = oJobDetails.AppointmentTime;
                } else {
                    oDate = cServerTime.Now(getContext());
                }

                btnAppointmentTime.setText(String.format("%s %s",
                        android.text.format.DateFormat.getDateFormat(getContext()).format(oDate.getTime()),
                        android.text.format.DateFormat.getTimeFormat(getContext()).format(oDate.getTime())));

                llAppointmentTime.setVisibility(View.VISIBLE);
            }
        }

        return convertView;

    }

    /**
     * Builds the callout and close job row: binds the labour, night labour and spinner widgets to
     * adapter fields, wires the arrow and spinner handlers, then seeds the mint* values from the
     * job details, preferring each stored value when its Updated flag is set and otherwise
     * deriving it from the job.
     */
    private View mInflateCalloutAndCloseJob() throws Exception {
        View convertView = mInflater.inflate(R.layout.list_jobreviewitem_calloutandclosejob, null);

        mlblLabour = (TextView) convertView.findViewById(R.id.list_jobreview_labour);
        spCallout = (Spinner) convertView.findViewById(R.id.list_jobreview_spcallout);
        mlblNightLabour = (TextView) convertView.findViewById(R.id.list_jobreview_nightlabour);
        Button btnStartTime = (Button) convertView.findViewById(R.id.list_jobreview_starttimevalue);
        Button btnEndTime = (Button) convertView.findViewById(R.id.list_jobreview_endtimevalue);

        //ImageButtons
        btnLabour_LeftArrow = (ImageButton) convertView.findViewById(R.id.list_jobreview_labout_btnleftarrow);
        btnLabour_RightArrow = (ImageButton) convertView.findViewById(R.id.list_jobreview_labout_btnrightarrow);
        btnNightLabour_LeftArrow = (ImageButton) convertView.findViewById(R.id.list_jobreview_nightlabour_btnleftarrow);
        btnNightLabour_RightArrow = (ImageButton) convertView.findViewById(R.id.list_jobreview_nightlabour_btnrightarrow);

        // One listener serves all four arrows; it tells them apart by view id, so the ids here
        // must match its switch cases.
        btnLabour_LeftArrow.setOnClickListener(btnArrow_Click);
        btnLabour_RightArrow.setOnClickListener(btnArrow_Click);
        btnNightLabour_LeftArrow.setOnClickListener(btnArrow_Click);
        btnNightLabour_RightArrow.setOnClickListener(btnArrow_Click);

        //End ImageButtons
        ArrayAdapter<CharSequence> adapterCallout = ArrayAdapter.createFromResource(getContext(),
                R.array.frmclosejob_callout,
                android.R.layout.simple_spinner_dropdown_item);

        spCallout.setAdapter(adapterCallout);
        // The listener is attached before the spinner position is set below, so the initial
        // selection also goes through mUpdateCalloutValues and is saved.
        spCallout.setOnItemSelectedListener(CalloutSelectedListerner);

        cApplicationData oData = cApplicationData.sharedApplicationData(getContext());
        cJobItem oJob = oData.getCurrentJob();
        cJobDetailsItem oJobDetails = oData.getCurrentJobDetails();

        if (oJobDetails != null) {
            int intDayLabour = 0;
            int intNightLabour = 0;


            // Until night labour has been edited it comes from the job; a value that fails
            // isDigitsOnly leaves zero.
            if (!oJobDetails.NightLabourUpdated) {
                String strNightLabour = oJob.GetNightLabour(getContext());

                // isDigitsOnly only guards the parse; the parsed number is also what gets
                // displayed and stored in mintNightLabour.
                if (TextUtils.isDigitsOnly(strNightLabour)) {
                    intNightLabour = Integer.parseInt(strNightLabour);
                }
            } else {
                intNightLabour = oJobDetails.NightLabour;
            }

            mlblNightLabour.setText("" + intNightLabour);
            mintNightLabour = intNightLabour;

            // Night callout defaults to 1 whenever there is night labour, unless an after-hours
            // value was already saved.
            int intNightCallout = 0;
            if (oJobDetails.AfterhoursUpdated) {
                intNightCallout = oJobDetails.AfterHours;
            } else {
                if (intNightLabour > 0)
                    intNightCallout = 1;
            }
            mintNightCallout = intNightCallout;

            //Callout
            int intCallout = 0;
            // Callout defaults to 0 when both night callout and night labour are set, otherwise 1.
            // For example night labour 2 with nothing saved gives night callout 1 and callout 0;
            // night labour 0 gives callout 1.
            if (oJobDetails.CalloutUpdated) {
                intCallout = oJobDetails.Callout;
            } else {
                if (intNightCallout > 0 && intNightLabour > 0)
                    intCallout = 0;
                else
                    intCallout = 1;
            }
            mintCallout = intCallout;

            //Depot Call
            int intDepotCall = 0;
            // Depot call is 0 unless a value has been saved.
            if (oJobDetails.DepotcallUpdated) {
                intDepotCall = oJobDetails.DepotCall;
            }
            mintDepotCall = intDepotCall;

            // Must run after the three callout fields are set, because the spinner position is
            // chosen from them.
            mUpdateCalloutSpinner(oJobDetails);

            // Day labour not yet edited is taken from the job and shown through
            // GetLabourForDisplay; a saved value replaces it.
            if (!oJobDetails.LabourUpdated) {
                String strDayLabour = oJob.GetDayLabour(getContext());
                if (TextUtils.isDigitsOnly(strDayLabour)) {
                    intDayLabour = Integer.parseInt(strDayLabour);
                }
                strDayLabour = cApplicationData.GetLabourForDisplay(oJobDetails, intDayLabour);
                mlblLabour.setText(strDayLabour);
                mintLabour = intDayLabour;
            } else {
                String strDayLabour = cApplicationData.GetLabourForDisplay(oJobDetails, oJobDetails.Labour);
                mlblLabour.setText(strDayLabour);
                mintLabour = oJobDetails.Labour;
            }

            // Start time is the job's updated date; the end time adds the duration in minutes to
            // the same Calendar, so the order of these steps matters.
            Calendar oCal = Calendar.getInstance();
            oCal.setTime(oJob.getUpdatedDate());
            btnStartTime.setText(DateFormat.getDateFormat(getContext()).format(oCal.getTime())
                    + " " + DateFormat.getTimeFormat(getContext()).format(oCal.getTime()));

            // A saved duration is read from the job record while the unsaved case asks the job to
            // compute minutes, which is truncated to int.
            int intDuration = 0;
            if (oJobDetails.DurationUpdated) {
                intDuration = oJob.Duration;
            } else {
                intDuration = (int) oJob.GetDurationInMinutes(getContext());
            }

            oCal.add(Calendar.MINUTE, intDuration);
            btnEndTime.setText(DateFormat.getDateFormat(getContext()).format(oCal.getTime())
                    + " " + DateFormat.getTimeFormat(getContext()).format(oCal.getTime()));

        }
        return convertView;
    }

    /**
     * Picks the spinner position from the callout fields in priority order: a saved callout gives
     * 1, else a saved night callout gives 2, else an explicitly saved zero callout gives 3 on
     * quote jobs and 0 otherwise, and anything else gives 0.
     */
    private void mUpdateCalloutSpinner(cJobDetailsItem oCurrentJobDetails) {
        if (oCurrentJobDetails != null) {
            //Set Callout
            String[] calloutStringArray = getContext().getResources().getStringArray(R.array.frmclosejob_callout);

            // The array length checks keep setSelection within the loaded options for positions 1
            // and 2.
            if (mintCallout > 0 && oCurrentJobDetails.CalloutUpdated) {
                if (calloutStringArray.length > 1)
                    spCallout.setSelection(1);
            } else {

                // Only reached when callout is zero or not yet saved, so a saved callout always
                // wins over a saved night callout.
                if (mintNightCallout > 0 && oCurrentJobDetails.AfterhoursUpdated) {
                    if (calloutStringArray.length > 2)
                        spCallout.setSelection(2);
                } else if (mintCallout == 0 && oCurrentJobDetails.CalloutUpdated) {

                    if (oCurrentJobDetails.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || oCurrentJobDetails.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE)
                        spCallout.setSelection(3);
                    else
                        spCallout.setSelection(0);
                } else
                    spCallout.setSelection(0);
            }

        }
    }

    /**
     * Inflates one image row of one, two or three slots and fills each slot with its bitmap,
     * upload status, caption and tags; the slot count must match the layout or the row is left
     * unfilled.
     */
    private View mInflateImage(int intLayout, ArrayList<cJobImageItem> arrImages) {

        ImageView oImageStatus;
        ImageView oImage;

        View convertView;

        // Read once per row so every slot compares against the same image being uploaded.
        String strImageUploadingPK = cAsyncJobImageUploader.sharedAsyncAssetLoader().getImageIdInProgress();

        convertView = mInflater.inflate(intLayout, null);

        // Each case binds its slots from left to right in list order, and an array whose size does
        // not match the layout leaves that row blank.
        switch (intLayout) {
            case R.layout.layout_images_double:
                if (arrImages.size() == 2) {
                    cJobImageItem oImageDetail = arrImages.get(0);
                    ImageView img = (ImageView) convertView.findViewById(R.id.image_double_1);
                    mLoadBitmap(img, oImageDetail);

                    Button btnImageDelete = (Button) convertView.findViewById(R.id.image_double_cancel1);
                    // The image Number is set as the tag on the delete button, the image and the
                    // caption button, so each can be traced back to its image.
                    btnImageDelete.setTag(oImageDetail.Number);

                    img.setTag(oImageDetail.Number);

                    oImageStatus = (ImageView) convertView.findViewById(R.id.image_double_status1);
                    mUpdateImageStatus(oImageStatus, oImageDetail, strImageUploadingPK);

                    if (!TextUtils.isEmpty(oImageDetail.Caption)) {
                        Button btnCaption = (Button) convertView.findViewById(R.id.image_caption_1_button);
                        btnCaption.setTag(oImageDetail.Number);
                        btnCaption.setText(oImageDetail.Caption);
                    }

                    oImageDetail = arrImages.get(1);
                    img = (ImageView) convertView.findViewById(R.id.image_double_2);
                    mLoadBitmap(img, oImageDetail);

                    btnImageDelete = (Button) convertView.findViewById(R.id.image_double_cancel2);
                    btnImageDelete.setTag(oImageDetail.Number);
                    img.setTag(oImageDetail.Number);

                    oImageStatus = (ImageView) convertView.findViewById(R.id.image_double_status2);
                    mUpdateImageStatus(oImageStatus, oImageDetail, strImageUploadingPK);

                    if (!TextUtils.isEmpty(oImageDetail.Caption)) {
                        Button btnCaption = (Button) convertView.findViewById(R.id.image_caption_2_button);
                        btnCaption.setTag(oImageDetail.Number);
                        btnCaption.setText(oImageDetail.Caption);
                    }
                }
                break;

            case R.layout.layout_images_single:
                if (arrImages.size() == 1) {
                    cJobImageItem oImageDetail = arrImages.get(0);
                    ImageView img = (ImageView) convertView.findViewById(R.id.image_single);
                    mLoadBitmap(img, oImageDetail);

                    Button btnImageDelete = (Button) convertView.findViewById(R.id.image_single_cancel);
                    btnImageDelete.setTag(oImageDetail.Number);

                    img.setTag(oImageDetail.Number);

                    oImageStatus = (ImageView) convertView.findViewById(R.id.image_single_status);
                    mUpdateImageStatus(oImageStatus, oImageDetail, strImageUploadingPK);

                    if (!TextUtils.isEmpty(oImageDetail.Caption)) {
                        Button btnCaption = (Button) convertView.findViewById(R.id.image_caption_button);
                        btnCaption.setTag(oImageDetail.Number);
                        btnCaption.setText(oImageDetail.Caption);
                    }

                }
                break;

            case R.layout.layout_images_triple:
                if (arrImages.size() == 3) {
                    cJobImageItem oImageDetail = arrImages.get(0);
                    ImageView img = (ImageView) convertView.findViewById(R.id.image_triple_1);
                    mLoadBitmap(img, oImageDetail);

                    Button btnImageDelete = (Button) convertView.findViewById(R.id.image_triple_cancel1);
                    btnImageDelete.setTag(oImageDetail.Number);

                    img.setTag(oImageDetail.Number);

                    oImageStatus = (ImageView) convertView.findViewById(R.id.image_triple_status1);
                    mUpdateImageStatus(oImageStatus, oImageDetail, strImageUploadingPK);

                    if (!TextUtils.isEmpty(oImageDetail.Caption)) {
                        Button btnCaption = (Button) convertView.findViewById(R.id.image_caption_1_button);
                        btnCaption.setTag(oImageDetail.Number);
                        btnCaption.setText(oImageDetail.Caption);
                    }

                    oImageDetail = arrImages.get(1);
                    img = (ImageView) convertView.findViewById(R.id.image_triple_2);
                    mLoadBitmap(img, oImageDetail);

                    btnImageDelete = (Button) convertView.findViewById(R.id.image_triple_cancel2);
                    btnImageDelete.setTag(oImageDetail.Number);
                    img.setTag(oImageDetail.Number);

                    oImageStatus = (ImageView) convertView.findViewById(R.id.image_triple_status2);
                    mUpdateImageStatus(oImageStatus, oImageDetail, strImageUploadingPK);

                    if (!TextUtils.isEmpty(oImageDetail.Caption)) {
                        Button btnCaption = (Button) convertView.findViewById(R.id.image_caption_2_button);
                        btnCaption.setTag(oImageDetail.Number);
                        btnCaption.setText(oImageDetail.Caption);
                    }

                    oImageDetail = arrImages.get(2);
                    img = (ImageView) convertView.findViewById(R.id.image_triple_3);
                    mLoadBitmap(img, oImageDetail);

                    btnImageDelete = (Button) convertView.findViewById(R.id.image_triple_cancel3);
                    btnImageDelete.setTag(oImageDetail.Number);
                    img.setTag(oImageDetail.Number);

                    oImageStatus = (ImageView) convertView.findViewById(R.id.image_triple_status3);
                    mUpdateImageStatus(oImageStatus, oImageDetail, strImageUploadingPK);

                    if (!TextUtils.isEmpty(oImageDetail.Caption)) {
                        Button btnCaption = (Button) convertView.findViewById(R.id.image_caption_3_button);
                        btnCaption.setTag(oImageDetail.Number);
                        btnCaption.setText(oImageDetail.Caption);
                    }

                }
                break;
        }

        return convertView;
    }

    /**
     * Shows a sync icon for the image currently uploading, an upload icon for images not yet
     * uploaded, and otherwise clears the icon and makes it INVISIBLE so the slot keeps its space.
     */
    private void mUpdateImageStatus(ImageView oImageStatus, cJobImageItem oImageDetails, String strImageUploadingPK) {
        // A null in-progress id never equals a Number, so when nothing is uploading only the
        // uploaded flag decides.
        if (oImageDetails.Number.equals(strImageUploadingPK)) {
            oImageStatus.setImageResource(android.R.drawable.ic_popup_sync);
            oImageStatus.setVisibility(View.VISIBLE);
        } else if (!oImageDetails.ImgUploaded) {
            oImageStatus.setImageResource(android.R.drawable.ic_menu_upload);
            oImageStatus.setVisibility(View.VISIBLE);
        } else {
            oImageStatus.setImageDrawable(null);
            oImageStatus.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Uses the cached bitmap when the path is in the memory cache; otherwise starts a
     * BitmapWorkerTask with the job number, filename, target size and image type as strings.
     */
    private void mLoadBitmap(ImageView oImageView, cJobImageItem oImage) {

        final String strImagePath = cUser.GetJobImagePathForType(oImage.JobNumber, oImage.ImgFilename,
                eImageType.getByEnumID(oImage.JATYPE));
        final Bitmap bitmap = getBitmapFromMemCache(strImagePath);

        if (bitmap != null) {
            oImageView.setImageBitmap(bitmap);
        } else {

            // Decode to the larger of the view's measured sides
            int intWidth = oImageView.getMeasuredWidth();
            // A freshly inflated view has not been measured yet and reports 0, which the worker
            // replaces with its 600 default.
            int intHeight = oImageView.getMeasuredHeight();
            if (intWidth <= intHeight)
                intWidth = intHeight;

            // Argument order must match doInBackground: job number, filename, size, then the image
            // type id.
            new BitmapWorkerTask(oImageView).execute(oImage.JobNumber, oImage.ImgFilename, String.valueOf(intWidth), String.valueOf(oImage.JATYPE));
        }
    }

    /**
     * Decodes one job image off the UI thread, caches it by path and sets it on the view if the
     * view still exists.
     */
    class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {
        /**
         * Held weakly so a pending decode does not keep a discarded row view alive.
         */
        private final WeakReference<ImageView> imageViewReference;
        private String JobNumber = "";
        private String ImageName = "";
        private eImageType enumImageType;
        private String strMaxSize = "0";

        public BitmapWorkerTask(ImageView oImageView) {
            imageViewReference = new WeakReference<ImageView>(oImageView);
        }

        /**
         * Rebuilds the file path from the string arguments, decodes only if the file exists, and
         * returns null for a missing file, a bad argument or any failure.
         */
        @Override
        protected Bitmap doInBackground(String... strings) {
            // Decode image in background.
            try {
                JobNumber = strings[0];
                ImageName = strings[1];
                strMaxSize = strings[2];
                enumImageType = eImageType.getByEnumID(Integer.parseInt(strings[3]));

                int intSize = Integer.parseInt(strMaxSize);
                // Zero means the view had no measured size, so a fixed 600 is used as the decode
                // size.
                if (intSize == 0)
                    intSize = 600;

                final String strImagePath = cUser.GetJobImagePathForType(JobNumber, ImageName, enumImageType);
                File file = new File(strImagePath);

                if (file.exists()) {
                    final Bitmap img = cImage.DecodeFileForDisplay(file, intSize, true);

                    if (img != null) {
                        // Only successful decodes are cached, so a missing file is retried the
                        // next time the row is built.
                        addBitmapToMemoryCache(strImagePath, img);
                    }
                    return img;
                }
            } catch (Exception e) {
                cApplicationData.LogExceptionInGoogleAnalytics(getContext(), TAG, "BitmapWorkerTask.doInBackground", e);

            } catch (OutOfMemoryError error) {
                if (Log.isLoggable(TAG, Log.ERROR)) {
                    Log.e(TAG, "Error - " + error.getLocalizedMessage());
                }
            }

            return null;
        }

        /**
         * Runs on the UI thread; a null bitmap or a collected view means nothing is drawn.
         */
        @Override
        protected void onPostExecute(Bitmap bitmap) {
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
     * Copies intCount consecutive items starting at intStartIndex; for example start 4 and count 3
     * of a 7-item list returns items 4, 5 and 6. Running past the end throws
     * IndexOutOfBoundsException.
     */
    private ArrayList<cJobImageItem> mGetImageArray(ArrayList<cJobImageItem> arrImageList, int intStartIndex, int intCount) {
        ArrayList<cJobImageItem> arrNewImages = new ArrayList<>();

        // Loops on the result size, so a count of zero returns an empty list without reading the
        // source.
        while (arrNewImages.size() < intCount) {
            cJobImageItem oImageItem = arrImageList.get(intStartIndex);
            arrNewImages.add(oImageItem);
            intStartIndex += 1;
        }

        return arrNewImages;
    }

    /**
     * Starts a new thread on each call that copies the field matching the key into the current job
     * details, sets its Updated flag, then saves the whole record. A missing job details object
     * throws inside the thread and is logged.
     */
    private void mSaveJobDurationInBackground(final int intSaveDurationKey) {
        Thread oThread = new Thread() {

            @Override
            public void run() {
                try {
                    cApplicationData oData = cApplicationData.sharedApplicationData(getContext());
                    cJobDetailsItem oJobDetails = oData.getCurrentJobDetails();

                    switch (intSaveDurationKey) {
                        case kSAVE_DURATION_LABOUR:
                            // Each case sets the Updated flag along with the value, which makes
                            // mInflateCalloutAndCloseJob use the saved value instead of
                            // recomputing it next time.
                            synchronized (mintLabour) {
                                oJobDetails.Labour = mintLabour;
                                oJobDetails.LabourUpdated = true;
                            }
                            break;
                        case kSAVE_DURATION_NIGHTCALLOUT:
                            synchronized (mintNightCallout) {
                                oJobDetails.AfterHours = mintNightCallout;
                                oJobDetails.AfterhoursUpdated = true;
                            }
                            break;
                        case kSAVE_DURATION_NIGHTLABOUR:
                            synchronized (mintNightLabour) {
                                oJobDetails.NightLabour = mintNightLabour;
                                oJobDetails.NightLabourUpdated = true;
                            }
                            break;

                        case kSAVE_DURATION_DEPOTCALL:
                            synchronized (mintDepotCall) {
                                oJobDetails.DepotCall = mintDepotCall;
                                oJobDetails.DepotcallUpdated = true;
                            }
                            break;
                        case kSAVE_DURATION_CALLOUT:
                            synchronized (mintCallout) {
                                oJobDetails.Callout = mintCallout;
                                oJobDetails.CalloutUpdated = true;
                            }
                            break;
                    }
                    // Saves the whole job details record, not just the changed field; an unknown
                    // key still saves.
                    oJobDetails.saveToDatabase(getContext().getContentResolver());

                } catch (Exception e) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getContext(), TAG, "mSaveJobDurationInBackground", e);

                }
            }


        };

        oThread.start();
    }


    /**
     * Maps spinner position 0 to no callout, 1 to a callout and 2 to a night callout, with depot
     * call left at 0 in all three; any other position leaves the fields as they were but still
     * saves them.
     */
    private void mUpdateCalloutValues(final int intSelectedIndex) {
        //Save Values
        switch (intSelectedIndex) {
            case 0: //None
                mintCallout = 0;
                mintDepotCall = 0;
                mintNightCallout = 0;
                break;
            case 1: //Callout
                mintCallout = 1;
                mintDepotCall = 0;
                mintNightCallout = 0;
                break;
            case 2: //Night Callout
                mintCallout = 0;
                mintDepotCall = 0;
                mintNightCallout = 1;
                break;
        }

        // Saving runs off the UI thread; the fields are read when the thread runs, so a quick
        // second selection may be what gets written.
        Thread oThread = new Thread() {
            @Override
            public void run() {
                try {
                    cApplicationData oData = cApplicationData.sharedApplicationData(getContext());
                    cJobDetailsItem oCurrentJobDetails = oData.getCurrentJobDetails();
                    if (oCurrentJobDetails != null) {
                        // All three values and their Updated flags are written and saved under
                        // LOCK, so one save thread finishes before another starts writing.
                        synchronized (LOCK) {
                            oCurrentJobDetails.AfterHours = mintNightCallout;
                            oCurrentJobDetails.AfterhoursUpdated = true;
                            oCurrentJobDetails.DepotCall = mintDepotCall;
                            oCurrentJobDetails.DepotcallUpdated = true;
                            oCurrentJobDetails.Callout = mintCallout;
                            oCurrentJobDetails.CalloutUpdated = true;
                            oCurrentJobDetails.saveToDatabase(getContext().getContentResolver());
                        }
                    }

                } catch (Exception e) {
                    cApplicationData.LogExceptionInGoogleAnalytics(getContext(), TAG, "mSaveJobDurationInBackground", e);

                }
            }


        };

        oThread.start();
    }

}
