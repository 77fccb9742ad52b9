/*
 * Models one questionnaire question that Gson reads from and writes to short JSON keys. It builds
 * the Android widget for the question type, reads the user's input back into the answer list,
 * checks required answers and turns answers into JSON. The answer lives in AnswerList; reads fall
 * back to DefaultAnswerList. Most inflate methods fill their widgets from GetAnswer or the
 * comma-joined list, and PopulateAnswerForQuestion and ValidateMandatory read widget state back by
 * finding the view whose id came from getResourceId. Views built for scan, photo, file, signature,
 * tri-state, custom picker and multi-select questions are kept in transient fields, so later calls
 * such as LoadPhoto, DisableSignView or ValidateSignatureSubmitted need the matching Inflate
 * method to have run first. Photo, signature and attachment content arrives through Retrofit calls
 * that finish asynchronously.
 */
package uk.co.ixnenex.sdk.widget.questionnaire;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.DigitsKeyListener;
import android.text.method.LinkMovementMethod;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.helper.widget.Flow;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.google.zxing.Result;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;

import okhttp3.Headers;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import uk.co.ixnenex.sdk.R;
import uk.co.ixnenex.sdk.api.DAO.cCustomPickerResult;
import uk.co.ixnenex.sdk.api.DTO.cAPIResponse;
import uk.co.ixnenex.sdk.api.cAPIHelper;
import uk.co.ixnenex.sdk.image.cImage;
import uk.co.ixnenex.sdk.util.cDateUtil;
import uk.co.ixnenex.sdk.util.cUtil;
import uk.co.ixnenex.sdk.util.eDateFormatEnumerator;
import uk.co.ixnenex.sdk.widget.custompicker.cCustomPickerLayout;
import uk.co.ixnenex.sdk.widget.custompicker.eCustomPickerTypeEnumerator;
import uk.co.ixnenex.sdk.widget.custompicker.iCustomPickerLayoutListener;
import uk.co.ixnenex.sdk.widget.gallery.cGalleryItem;
import uk.co.ixnenex.sdk.widget.gallery.cGalleryLayout;
import uk.co.ixnenex.sdk.widget.gallery.iGalleryLayoutListener;
import uk.co.ixnenex.sdk.widget.scan.cScanLayout;

public class cQuestionSet {
    private static final String TAG = cQuestionSet.class.getSimpleName();
    /**
     * Fields marked with SerializedName map to the short keys of the question JSON; Gson fills
     * them in fromJson and writes them again in toJson and, for fqid, faid and anws, GetAnswerJSON
     * builds its own payload from them.
     */
    @SerializedName("fqid")
    private int FQID;
    @SerializedName("faid")
    private int FAID;
    @SerializedName("qtid")
    private int QTID;
    @SerializedName("tit")
    private String Title;
    @SerializedName("dsc")
    private String Description;
    @SerializedName("req")
    private boolean Required;
    @SerializedName("plc")
    private String PlaceHolder;
    /**
     * MinLength and MaxLength are character limits for the text validators and the input
     * LengthFilter, but value bounds for INTEGER_NUMBER and DECIMAL_NUMBER in
     * mValidateSingleLineNumber; a value of 0 or less counts as unset in every check below.
     */
    @SerializedName("min")
    private float MinLength;
    @SerializedName("max")
    private float MaxLength;
    /**
     * Option strings whose meaning depends on the type: plain choices for dropdown, radio,
     * checkbox and multi-select; CSV rows of a key followed by its values for DROPDOWN_LIST_2D;
     * numeric settings for the custom picker; the three button labels for the tri-state radio;
     * links for reference links.
     */
    @SerializedName("vals")
    private ArrayList<String> Options;
    @SerializedName("order")
    private int Order;
    /**
     * Used in place of AnswerList when AnswerList is null or empty. GetAnswer only reads it, while
     * mGetAnswerListAsCSV and InflateMultiSelectItem copy it into AnswerList, after which the
     * defaults become the stored answer.
     */
    @SerializedName("defs")
    private ArrayList<String> DefaultAnswerList;
    @SerializedName("rules")
    private ArrayList<cQuestionRules> marrRules;
    /**
     * Single-value types keep their answer at index 0 through SetAnswer; the 2D dropdown keeps its
     * key at index 0 and its value at index 1; the custom picker keeps value, code and label;
     * checkbox lists and multi-select keep one item per chosen option.
     */
    @SerializedName("anws")
    private ArrayList<String> AnswerList;
    /**
     * Transient fields are skipped by Gson's default handling in both fromJson and toJson, so
     * working values and widget references stay out of the JSON and start at their Java defaults
     * after parsing.
     */
    private transient Date mdtmValue;
    /**
     * Holds the last formatted date or time text that was written to a label or field; each picker
     * callback and each prefill step overwrites it.
     */
    private transient String mstrValue;
    private transient boolean mblnValue;
    private transient int mintValue;
    private transient double mdblValue;
    /**
     * View id given to the answer widget; the populate and validate methods find the widget again
     * with findViewById on this id inside the container they receive, so the first view carrying
     * it in that container is the one read.
     */
    private transient int mintResId;
    /**
     * Root views kept from the inflate methods so later calls can reach child widgets by id:
     * progress overlays, disable overlays, buttons, gallery and image views.
     */
    private transient View moFileUploadView;
    private transient View moFileDownloadView;
    private transient View moSignView;
    private transient View moSignViewDisableLayout;
    private transient View moPhotoView;
    private transient View moPhotoViewDiableLayout;
    /**
     * mblnSignEdited turns true on any stroke or clear; mblnSignUploaded turns false at the same
     * moments and is set from outside through setSignViewUploadStatus. The signature checks
     * combine both with HasDrawing.
     */
    private transient boolean mblnSignEdited;
    private transient boolean mblnSignUploaded;
    private transient View moTristateRadioView;
    private transient cCustomPickerLayout mlytCustomPicker;
    private transient cScanLayout mlytScanView;
    /**
     * Items currently offered by the multi-select spinner: options not yet chosen, with "Please
     * select" at index 0. Adding a tag removes its item and removing a tag appends it again.
     */
    private transient ArrayList<String> marrMultiSelect;
    private transient Spinner mspMultiSelectDropDown;
    /**
     * Flow helper whose referenced ids list the tag buttons on screen; mValidateMultiSelectItem
     * counts these ids to decide whether anything is chosen.
     */
    private transient Flow mlytMultiSelectList;
    private transient ConstraintLayout mlytMultiSelectListLayout;
    /**
     * Container assigned from outside this class; the first 2D dropdown spinner uses it to find
     * the second spinner by tag, so the second spinner only updates when it sits inside this view.
     */
    public transient LinearLayout ContentView;

    /**
     * The no-argument constructor lets Gson create an instance before setting the serialized
     * fields.
     */
    public cQuestionSet() {

    }

    public cQuestionSet(boolean Required) {
        this.Required = Required;
    }

    /**
     * Gson returns null for an empty input and throws on malformed JSON; fields absent from the
     * JSON keep their Java defaults, such as 0 for QTID and null for the lists.
     */
    public static cQuestionSet fromJson(String Json) {
        Gson gson = new GsonBuilder().create();
        cQuestionSet questionSet = gson.fromJson(Json, cQuestionSet.class);

        return questionSet;
    }

    //region Getter/Setters
    public int getResourceId() {
        return mintResId;
    }

    /**
     * Set this before calling an Inflate method, since each one copies the current value into the
     * id of the view it builds, and the later lookups use whatever value is current at that time.
     */
    public void setResourceId(int mintResId) {
        this.mintResId = mintResId;
    }

    public int getFQID() {
        return FQID;
    }

    public void setFQID(int FQID) {
        this.FQID = FQID;
    }

    public int getFAID() {
        return FAID;
    }

    public void setFAID(int FAID) {
        this.FAID = FAID;
    }

    /**
     * Maps the stored numeric QTID to the enum; every switch in this class dispatches on the
     * result.
     */
    public eQuestionTypeEnumerator getType() {
        return eQuestionTypeEnumerator.getByEnumID(QTID);
    }

    /**
     * Only the numeric id is stored, and that number is what Gson writes as qtid.
     */
    public void setType(eQuestionTypeEnumerator oType) {
        this.QTID = oType.getEnumID();
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public boolean isRequired() {
        return Required;
    }

    public void setRequired(boolean Required) {
        this.Required = Required;
    }

    public String getPlaceHolder() {
        return PlaceHolder;
    }

    public void setPlaceHolder(String PlaceHolder) {
        this.PlaceHolder = PlaceHolder;
    }

    public float getMaxLength() {
        return MaxLength;
    }

    public void setMaxLength(float MaxLength) {
        this.MaxLength = MaxLength;
    }

    public float getMinLength() {
        return MinLength;
    }

    public void setMinLength(float MinLength) {
        this.MinLength = MinLength;
    }

    public ArrayList<String> getOptions() {
        return Options;
    }

    public void setOptions(ArrayList<String> Options) {
        this.Options = Options;
    }

    public int getOrder() {
        return Order;
    }

    public void setOrder(int Order) {
        this.Order = Order;
    }

    public ArrayList<cQuestionRules> getRules() {
        return marrRules;
    }
    //endregion

    public View InflateTitleText(Context oContext) {
        // Shows the Description, not the Title, as unstyled plain text sized to the parent's
        // width.
        TextView oTextView = new TextView(oContext);
        oTextView.setText(getDescription());
        oTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return oTextView;
    }

    /**
     * Same result as InflateTitleText: the Description as plain text with no style applied.
     */
    public View InflateSubTitleText(Context oContext) {
        TextView oTextView = new TextView(oContext);
        oTextView.setText(getDescription());
        oTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return oTextView;
    }

    /**
     * Treats the Description as HTML and keeps only its text through
     * Html.fromHtml(...).toString(), so links and formatting are dropped; an empty description
     * shows a fixed fallback message in the Title style.
     */
    public View InflateTitleLong(Context oContext) {
        TextView oTextView = new TextView(oContext);
        oTextView.setTextAppearance(R.style.Title);

        String Response = getDescription();
        if(TextUtils.isEmpty(Response)) Response = "NO LONG TITLE FOUND";
        else Response = Html.fromHtml(Response).toString();
        oTextView.setText(Response);
        oTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return oTextView;
    }

    /**
     * Shows the stored answer, not the Description, as text with HTML markup stripped; no answer
     * at all shows "--".
     */
    public View InflateParagraph(Context oContext) {
        TextView oTextView = new TextView(oContext, null, R.style.Body);
        String Response = GetAnswer();

        if(TextUtils.isEmpty(Response)) Response = "--";
        else Response = Html.fromHtml(Response).toString();
        oTextView.setText(Response);
        oTextView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return oTextView;
    }

    /**
     * Builds one tappable link row per option, using the option text both as target and as visible
     * label; null or empty options give an empty vertical layout.
     */
    public View InflateReferenceLinks(Context oContext) {
        LinearLayoutCompat oLayout = new LinearLayoutCompat(oContext);
        oLayout.setOrientation(LinearLayoutCompat.VERTICAL);

        LayoutInflater oInflater = (LayoutInflater) oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Check if one ore items in the list
        if (getOptions() != null && getOptions().size() > 0) {
            //Foreach list item create a link view
            for (String Value : getOptions()) {
                // Example: option value V becomes the anchor markup with href V and text V, which
                // Html.fromHtml turns into a URLSpan that LinkMovementMethod makes clickable.
                String URL = "<a href=\"" + Value + "\">" + Value + "</a>";
                TextView btn = new TextView(oContext, null, R.style.Body);
                // When an inflater exists the styled link layout replaces the plain TextView;
                // inflating with a null parent means the XML root's own layout parameters are not
                // applied.
                if(oInflater != null) btn = (TextView)oInflater.inflate(R.layout.questionnaire_textview_link, null);
                btn.setMovementMethod(LinkMovementMethod.getInstance());
                btn.setText(Html.fromHtml(URL));
                oLayout.addView(btn);
            }
        }

        return oLayout;
    }

    /**
     * Parses the answer as HTML, flattens it to plain text, wraps it with cUtil.EncloseHTMLTag and
     * loads the result into a WebView; an empty answer or an empty parse result loads a fixed
     * fallback message instead.
     */
    public View InflateHTMLOnlyView(Context oContext) {
        WebView oWebView;
        String HTMLText;
        Spanned oResponse;
        String Response = GetAnswer();
        if(!TextUtils.isEmpty(Response)) {
            oResponse = Html.fromHtml(Response, Html.FROM_HTML_MODE_COMPACT);
            if (oResponse != null && oResponse.length() > 0) HTMLText = cUtil.EncloseHTMLTag(oResponse.toString());
            else HTMLText = "Unable to load HTML";
        }
        else HTMLText = "Unable to load HTML";

        oWebView = new WebView(oContext);
        oWebView.setId(getResourceId());
        // loadData takes the markup inline with the text/html mime type and UTF-8 encoding, so
        // nothing is fetched from a base address.
        oWebView.loadData(HTMLText, "text/html", "UTF-8");
        oWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        return oWebView;
    }

    /**
     * Forwards NFC intents to the scan layout; nothing happens until
     * InflateSingleLineTextWithScanLayout has created it.
     */
    public void NFCIntent(Intent Intent) {
        if(mlytScanView != null) mlytScanView.onNewIntent(Intent);
    }

    /**
     * Starts scanning on the scan layout if one was created for this question.
     */
    public void StartScan() {
        if(mlytScanView != null) mlytScanView.StartScan();
    }

    /**
     * Passing true enables scanning and false disables it; the else belongs to the inner if, so
     * nothing runs when no scan layout exists.
     */
    public void DisableScanView(boolean Enable) {
        if(mlytScanView != null) if(Enable) mlytScanView.EnableScan();
            else mlytScanView.DisableScan();
    }

    /**
     * Creates the scan layout, wires its callbacks to the questionnaire layout keyed by this
     * question's FQID, then sets up the scan layout's own EditText the same way
     * InflateSingleLineText sets up a plain one. The scan layout is returned, but the EditText
     * carries the resource id, so the single-line populate and validate paths read the scanned or
     * typed code from it.
     */
    public View InflateSingleLineTextWithScanLayout(final QuestionnaireLayout oQuestionnaireLayout, Context oContext) {
        mlytScanView = new cScanLayout(oContext);

        mlytScanView.SetupScanLayout(new cScanLayout.iScanLayoutCallback() {
            @Override
            public Activity getActivity() {
                // Returns null when there is no questionnaire layout, so the scan layout then has
                // no activity to work with.
                return (oQuestionnaireLayout != null ? oQuestionnaireLayout.getActivity(getFQID()) : null);
            }

            @Override
            public boolean OnCheckCameraPermission() {
                return (oQuestionnaireLayout != null ? oQuestionnaireLayout.ScanCheckCameraPermission(getFQID()) : false);
            }

            // The answer reaches AnswerList from the code view's text at populate or validate
            // time, not from these result callbacks.
            @Override
            public void OnHandleResult(Result result) {

            }

            @Override
            public void OnNFCResult(String NFCResult) {

            }

            @Override
            public void OnException(String Code, Exception ex) {
                // Only the exception message is forwarded; the Code argument is dropped.
                if(oQuestionnaireLayout != null) oQuestionnaireLayout.OnQuestionnaireError(ex.getLocalizedMessage());
            }
        });

        // Numeric input setup and answer formatting below follow InflateSingleLineText; see the
        // comments there for the worked cases.
        EditText oText = mlytScanView.getScannedCodeView();
        oText.setId(getResourceId());
        oText.setSingleLine(true);

        //Check if question type is Number, if yes set the data entry type as numeric
        if(getType() == eQuestionTypeEnumerator.INTEGER_NUMBER) {
            oText.setInputType(InputType.TYPE_CLASS_NUMBER);
            oText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        }
        else if(getType() == eQuestionTypeEnumerator.DECIMAL_NUMBER) {
            oText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
            oText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        }

        // Prefill is read once at inflate time; later answer changes are not pushed back into the
        // field.
        String Response = GetAnswer();
        int intResponse = 0;
        double dblResponse = 0;

        if (Response != null && Response.length() > 0) {
            //Format the existing answer according to the question type
            if(getType() == eQuestionTypeEnumerator.INTEGER_NUMBER) {
                intResponse = 0;
                try {
                    intResponse = Integer.parseInt(Response);
                } catch (NumberFormatException oEx) {}

                if (intResponse == 0) {
                    dblResponse = 0;
                    try {
                        dblResponse = Double.parseDouble(Response);
                    } catch (NumberFormatException oEx) {}
                    intResponse = (int) dblResponse;
                }
                if(intResponse > 0 || Response.equals("0")) oText.setText(String.valueOf(intResponse));
            }
            else if(getType() == eQuestionTypeEnumerator.DECIMAL_NUMBER) {
                // As in InflateSingleLineText, a stored decimal answer that is not numeric throws
                // NumberFormatException out of this method.
                dblResponse = Double.parseDouble(Response);
                oText.setText(String.valueOf(dblResponse));
            }
            else {
                oText.setText(Response);
            }
        }
        if(!TextUtils.isEmpty(getPlaceHolder())) oText.setHint(getPlaceHolder());
        if(getMaxLength() > 0) oText.setFilters(new InputFilter[] { cUtil.EmojiDisableInputFilter, new InputFilter.LengthFilter((int) getMaxLength()) });
        else oText.setFilters(new InputFilter[] { cUtil.EmojiDisableInputFilter });

        return mlytScanView;
    }

    /**
     * Builds the EditText for text, integer and decimal questions and fills it from GetAnswer,
     * reformatting stored numbers for the numeric types.
     */
    public View InflateSingleLineText(Context oContext) {
        EditText oText = new EditText(oContext);
        oText.setId(getResourceId());
        oText.setSingleLine(true);
        oText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        //Check if question type is Number, if yes set the data entry type as numeric
        if(getType() == eQuestionTypeEnumerator.INTEGER_NUMBER) {
            // TYPE_CLASS_NUMBER asks for a numeric keyboard, and the DigitsKeyListener accepts
            // only 0 to 9, so neither a minus sign nor a dot can be typed.
            oText.setInputType(InputType.TYPE_CLASS_NUMBER);
            oText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));
        }
        else if(getType() == eQuestionTypeEnumerator.DECIMAL_NUMBER) {
            // The key listener accepts digits and the dot; text such as "1.2.3" can still be typed
            // and is then rejected by Double.parseDouble during validation.
            oText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
            oText.setKeyListener(DigitsKeyListener.getInstance("0123456789."));
        }

        String Response = GetAnswer();
        int intResponse = 0;
        double dblResponse = 0;

        if (Response != null && Response.length() > 0) {
            //Format the existing answer according to the question type
            if(getType() == eQuestionTypeEnumerator.INTEGER_NUMBER) {
                // Integer answers may be stored as decimal text, so a failed or zero int parse
                // retries as a double and truncates. Example: "12.0" fails Integer.parseInt,
                // parses to 12.0 and shows "12"; "12.7" shows "12"; "0.0" ends at 0 and, not being
                // exactly "0", leaves the field empty, as do "abc" and negative values like "-5".
                intResponse = 0;
                try {
                    intResponse = Integer.parseInt(Response);
                } catch (NumberFormatException oEx) {}

                if (intResponse == 0) {
                    dblResponse = 0;
                    try {
                        dblResponse = Double.parseDouble(Response);
                    } catch (NumberFormatException oEx) {}
                    intResponse = (int) dblResponse;
                }
                if(intResponse > 0 || Response.equals("0")) oText.setText(String.valueOf(intResponse));
            }
            else if(getType() == eQuestionTypeEnumerator.DECIMAL_NUMBER) {
                // Decimal answers are parsed without a catch, so a non-numeric stored answer
                // throws NumberFormatException out of this method; "5" is shown as "5.0".
                dblResponse = Double.parseDouble(Response);
                oText.setText(String.valueOf(dblResponse));
            }
            else {
                oText.setText(Response);
            }
        }
        // The hint is set only when a placeholder exists. A positive MaxLength adds a LengthFilter
        // cast to int, so 10.9 allows 10 characters; setFilters replaces any earlier filters,
        // which is why the emoji filter is included in both branches.
        if(!TextUtils.isEmpty(getPlaceHolder())) oText.setHint(getPlaceHolder());
        if(getMaxLength() > 0) oText.setFilters(new InputFilter[] { cUtil.EmojiDisableInputFilter, new InputFilter.LengthFilter((int) getMaxLength()) });
        else oText.setFilters(new InputFilter[] { cUtil.EmojiDisableInputFilter });

        return oText;
    }

    public View InflateMultilineText(Context oContext) {
        EditText oText = new EditText(oContext);
        oText.setId(getResourceId());
        oText.setSingleLine(false);
        // TYPE_TEXT_FLAG_MULTI_LINE lets Enter insert line breaks; gravity BOTTOM keeps text at
        // the bottom of the box while it is shorter than the field.
        oText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        oText.setGravity(Gravity.BOTTOM);
        oText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        String Response = GetAnswer();

        if (!TextUtils.isEmpty(Response)) {
            oText.setText(Response);
        }
        if(!TextUtils.isEmpty(getPlaceHolder())) oText.setHint(getPlaceHolder());
        if(getMaxLength() > 0) oText.setFilters(new InputFilter[] { cUtil.EmojiDisableInputFilter, new InputFilter.LengthFilter((int) getMaxLength()) });
        else oText.setFilters(new InputFilter[] { cUtil.EmojiDisableInputFilter });

        return oText;
    }

    /**
     * One RadioButton per non-empty option inside a RadioGroup, which keeps at most one checked;
     * right-to-left direction places the circle after the text.
     */
    public View InflateRadioListItems(Context oContext) {
        RadioGroup oGroup = new RadioGroup(oContext);

        oGroup.setId(getResourceId());
        LinearLayout.LayoutParams oLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        oGroup.setLayoutParams(oLayoutParams);

        //Check if one ore items in the list
        if (getOptions() != null && getOptions().size() > 0) {
            //Foreach list item create radio button
            for (String Value : getOptions()) {
                if(!TextUtils.isEmpty(Value)) {
                    RadioButton btn = new RadioButton(oContext);
                    btn.setLayoutParams(oLayoutParams);
                    btn.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
                    btn.setText(Value);
                    oGroup.addView(btn);

                    // The joined answer is recomputed for every option; the first call also copies
                    // DefaultAnswerList into AnswerList when no answer exists.
                    String Response = mGetAnswerListAsCSV();
                    // The outer test also passes a multi-value answer that merely contains the
                    // option text, but setChecked receives the exact case-insensitive match, so
                    // only a whole-answer match ends up checked. Example: answer "Yes" checks
                    // option "yes"; answer "A,B" with option "A" calls setChecked(false).
                    if (!TextUtils.isEmpty(Response)) {
                        //Check if the answer matches with current item
                        if (Response.equalsIgnoreCase(Value) || (Response.contains(",") && Response.contains(Value))) btn.setChecked(Response.equalsIgnoreCase(Value));
                    }
                }
            }
        }

        return oGroup;
    }

    /**
     * With options, builds one CheckBox per non-empty option and checks those found in the joined
     * answer; without options, builds a single "Yes" RadioButton for a true/false question. The
     * layout's children are read back by mGetMultipleChoiceStringData and mValidateCheckboxItem.
     */
    public View InflateCheckboxItems(Context oContext, boolean SingleSelect) {
        LinearLayout oLayout = new LinearLayout(oContext);
        oLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams oLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        oLayout.setLayoutParams(oLayoutParams);

        //Check if one ore items in the list
        if (getOptions() != null && getOptions().size() > 0) {
            //Foreach list item create checkbox button
            for (String Value : getOptions()) {
                if(!TextUtils.isEmpty(Value)) {
                    CheckBox btn = new CheckBox(oContext);
                    btn.setLayoutParams(oLayoutParams);
                    btn.setText(Value);
                    btn.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

                    String Response = mGetAnswerListAsCSV();
                    // A whole-answer match ignores case, while item matching after the split is
                    // exact. Example: answer "A,C" checks boxes "A" and "C" but not "a"; answer
                    // "yes" checks a box labelled "Yes".
                    if (!TextUtils.isEmpty(Response)) {
                        //Check if the answer matches with current item
                        if (Response.equalsIgnoreCase(Value) || (Response.contains(",") && Arrays.asList(Response.split(",")).contains(Value))) {
                            btn.setChecked(true);
                        }
                    }
                    oLayout.addView(btn);
                }
            }
        }
        else { //Considered as true/false checkbox
            // A RadioButton stays checked when tapped again, so once Yes is chosen the user cannot
            // switch it back to false from this widget.
            RadioButton btn = new RadioButton(oContext);
            btn.setLayoutParams(oLayoutParams);
            btn.setText("Yes");
            btn.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);

            String Response = GetAnswer();
            if (!TextUtils.isEmpty(Response)) {
                // Only the text "true", in any case, restores the checked state; any other stored
                // value leaves it unchecked.
                if(Response.equalsIgnoreCase("true")) btn.setChecked(true);
            }
            oLayout.addView(btn);
        }

        // The id goes on the LinearLayout, and the readers scan its children; for the no-options
        // case they look only at child 0.
        oLayout.setId(getResourceId());

        return oLayout;
    }

    public View InflateDateTimeSelectionLayout(Context oContext) {
        LayoutInflater oInflater = (LayoutInflater) oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Without an inflater a blank View is returned, and it carries no resource id.
        if(oInflater == null) return new View(oContext);

        ConstraintLayout lytDateTime = (ConstraintLayout) oInflater.inflate(R.layout.questionnaire_datetime_layout, null);
        ConstraintLayout lytDate = lytDateTime.findViewById(R.id.questionnaire_date_layout);
        ConstraintLayout lytTime = lytDateTime.findViewById(R.id.questionnaire_time_layout);
        final AppCompatTextView lblDate = lytDateTime.findViewById(R.id.questionnaire_date_label);
        final AppCompatTextView lblTime = lytDateTime.findViewById(R.id.questionnaire_time_label);

        if(getType() == eQuestionTypeEnumerator.DATE_ONLY) lytTime.setVisibility(View.GONE);

        if(getType() == eQuestionTypeEnumerator.TIME_ONLY) lytDate.setVisibility(View.GONE);

        // The picker dialogs open on the current date and time, not on the stored answer.
        Calendar cal = Calendar.getInstance();

        if(getType() == eQuestionTypeEnumerator.DATE_AND_TIME || getType() == eQuestionTypeEnumerator.DATE_ONLY) {
            int Year = cal.get(Calendar.YEAR);
            int Month = cal.get(Calendar.MONTH);
            int Day = cal.get(Calendar.DAY_OF_MONTH);

            final DatePickerDialog oDatePickerDialog = new DatePickerDialog(oContext, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                    try {
                        // The dialog's month is zero-based, hence the +1; the text is parsed with
                        // the CRM_DATE_ONLY pattern. Example: year Y, month 0, day 5 gives
                        // "Y-1-5". If parsing fails, the stack trace is printed and the label
                        // keeps its old text.
                        String strDate = year + "-" + (month + 1) + "-" + dayOfMonth;
                        SimpleDateFormat oDateFormat = cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.CRM_DATE_ONLY);
                        Date dtmDate = oDateFormat.parse(strDate);
                        java.text.DateFormat oLocalDateFormat = android.text.format.DateFormat.getMediumDateFormat(oContext);
                        // The label shows the device's medium date format, which
                        // mPopulateDateTimeItem parses back with the same format.
                        mstrValue = oLocalDateFormat.format(dtmDate);

                        lblDate.setText(mstrValue);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, Year, Month, Day);

            lytDate.setOnClickListener(view -> {
                try {
                    oDatePickerDialog.show();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        }

        if(getType() == eQuestionTypeEnumerator.DATE_AND_TIME || getType() == eQuestionTypeEnumerator.TIME_ONLY) {
            int Hour = cal.get(Calendar.HOUR_OF_DAY);
            int Min = cal.get(Calendar.MINUTE);

            // Only hour and minute are used; they are set on today's calendar so the formatter
            // receives a full Date.
            final TimePickerDialog oTimePickerDialog = new TimePickerDialog(oContext, new TimePickerDialog.OnTimeSetListener() {
                @Override
                public void onTimeSet(TimePicker view, int hour, int minute) {
                    try {
                        Calendar cal = Calendar.getInstance();
                        cal.set(Calendar.HOUR_OF_DAY, hour);
                        cal.set(Calendar.MINUTE, minute);

                        // The time label uses the device's 12- or 24-hour format, which
                        // mPopulateDateTimeItem parses back the same way.
                        java.text.DateFormat oLocalDateFormat = android.text.format.DateFormat.getTimeFormat(view.getContext());
                        mstrValue = oLocalDateFormat.format(cal.getTime());
                        lblTime.setText(mstrValue);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }, Hour, Min, DateFormat.is24HourFormat(oContext));

            lytTime.setOnClickListener(view -> {
                try {
                    oTimePickerDialog.show();
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            });
        }

        // Stored formats differ by type: API_REQ_DATE for date and time, CRM_DATE_ONLY for date
        // only, DISPLAY_TIME_ONLY for time only. mPopulateDateTimeItem writes the same formats
        // back, so an answer survives a round trip. An answer that does not parse leaves the
        // labels empty and only prints the stack trace.
        String Response = GetAnswer();
        if (!TextUtils.isEmpty(Response)) {
            try {
                Date dtmDate;
                switch (getType()) {
                    case DATE_AND_TIME:
                        dtmDate = cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.API_REQ_DATE).parse(Response);
                        mstrValue = android.text.format.DateFormat.getMediumDateFormat(oContext).format(dtmDate);
                        lblDate.setText(mstrValue);
                        // mstrValue first takes the date text, then is overwritten by the time
                        // text.
                        mstrValue = android.text.format.DateFormat.getTimeFormat(oContext).format(dtmDate);
                        lblTime.setText(mstrValue);
                        break;
                    case DATE_ONLY:
                        dtmDate = cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.CRM_DATE_ONLY).parse(Response);
                        mstrValue = android.text.format.DateFormat.getMediumDateFormat(oContext).format(dtmDate);
                        lblDate.setText(mstrValue);
                        break;
                    case TIME_ONLY:
                        dtmDate = cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.DISPLAY_TIME_ONLY).parse(Response);
                        mstrValue = android.text.format.DateFormat.getTimeFormat(oContext).format(dtmDate);
                        lblTime.setText(mstrValue);
                        break;
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }


        // The id is set on the root layout; populate and validate find the root by it and then
        // look up the two labels inside.
        lytDateTime.setId(getResourceId());

        return lytDateTime;
    }

    public View AddDropDownList(Context oContext) {
        LinearLayout.LayoutParams oLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        Spinner oSpinner = new Spinner(oContext);
        oSpinner.setLayoutParams(oLayoutParams);
        oSpinner.setId(getResourceId());

        //Check if one ore items in the list
        if (getOptions() != null && getOptions().size() > 0) {
            // The hint is "Please select" unless a PlaceHolder is set; mGetSingleChoiceStringData
            // and mValidateDropdownListItem compare the selection against the same two values.
            String strHint = "Please select";
            if(!TextUtils.isEmpty(PlaceHolder)) strHint = PlaceHolder;
            boolean blnAdd = true;
            // The hint is inserted into the Options list itself, not into a copy, so it becomes
            // part of the question's options and of toJson output; this duplicate check keeps
            // repeated inflation from adding it twice.
            for(String Item : getOptions()) if(Item.equals(strHint)) {
                blnAdd = false;
                break;
            }
            if(blnAdd) getOptions().add(0, strHint);

            ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(oContext, android.R.layout.simple_spinner_dropdown_item, getOptions());
            oSpinner.setAdapter(itemsAdapter);

            // The stored answer is selected by exact, case-sensitive match; with no match the
            // spinner stays on the hint at index 0.
            String Response = GetAnswer();
            if (!TextUtils.isEmpty(Response)) {
                int selectedIndex = mGetSelectedIndex(getOptions(), Response);
                if(selectedIndex >= 0) {
                    oSpinner.setSelection(selectedIndex);
                }
            }
        }

        return oSpinner;
    }

    /**
     * Builds one of the two spinners of a two-level dropdown: Secondary false returns a vertical
     * layout holding the key spinner tagged with the resource id plus "_1", and Secondary true
     * returns the value spinner tagged with the id plus "_2". The key spinner's listener rewrites
     * the answer and refills the value spinner, which it finds in ContentView by tag.
     */
    public View AddDropDownList_2D(boolean Secondary, iQuestionnaireLayoutListener oListener, Context oContext) {
        if(!Secondary) {
            LinearLayout.LayoutParams oLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            LinearLayout oLayout = new LinearLayout(oContext);
            oLayout.setLayoutParams(oLayoutParams);
            oLayout.setId(getResourceId());
            oLayout.setOrientation(LinearLayout.VERTICAL);

            oLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            Spinner oSpinner = new Spinner(oContext);
            oSpinner.setLayoutParams(oLayoutParams);
            // Tags, not ids, identify the two spinners; only the outer layout carries the resource
            // id.
            oSpinner.setTag(getResourceId() + "_1");

            //Check if one ore items in the list
            if (getOptions() != null && getOptions().size() > 0) {
                // Keys are the distinct first CSV items of the options. Example: options
                // "Red,Apple,Cherry" and "Green,Lime" give keys Red and Green. The key placeholder
                // goes at index 0 unless already present; with no PlaceHolder the inserted row is
                // an empty string.
                String strHint = getPlaceholderFor2DDropdownList(false);
                ArrayList<String> arrValues = GetKeysArrayFrom2DDropdownListValues(getOptions());

                boolean blnAdd = true;
                for(String Item : arrValues) if(Item.equals(strHint)) {
                    blnAdd = false;
                    break;
                }
                if(blnAdd) arrValues.add(0, strHint);

                ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(oContext, android.R.layout.simple_spinner_dropdown_item, arrValues);
                oSpinner.setAdapter(itemsAdapter);

                // Preselects the stored key, taken from the first CSV item of the joined answer.
                String Response = getAnswerFor2DDropdownList(false);
                if (!TextUtils.isEmpty(Response)) {
                    int selectedIndex = mGetSelectedIndex(arrValues, Response);
                    if(selectedIndex >= 0) {
                        oSpinner.setSelection(selectedIndex);
                    }
                }

                oSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            String Answer = arrValues.get(position);
                            // A Spinner reports its first selection after setup, such as the
                            // preselected key, and the unchanged-answer test keeps that from
                            // wiping the stored value. A real change drops the whole answer,
                            // including the second-level value, then stores the new key at index 0
                            // unless the placeholder row was picked, in which case AnswerList
                            // stays null.
                            String Response = getAnswerFor2DDropdownList(false);

                            //Check if the answer is not changed
                            if(!Response.equals(Answer)) {
                                //Reset complete answer from 2D dropdown list
                                AnswerList = null;

                                //Check if answer is not reserved auto value
                                if(!Answer.equals(getPlaceholderFor2DDropdownList(false))) SetAnswer(Answer);

                                //Check if there is any value for questions so we can view it
                                if(ContentView != null) {
                                    // When AnswerList is still null the value spinner is reset to
                                    // an empty list with only its placeholder, and its enabled
                                    // state follows whether any key answer remains; otherwise it
                                    // is refilled with the values for the new key.
                                    Spinner oSpinner = ContentView.findViewWithTag(getResourceId() + "_2");
                                    if(oSpinner != null) {
                                        if(AnswerList == null) {
                                            //Clear any items from 2nd dropdown list
                                            oSpinner.setSelection(0);
                                            mSetup2ndDropdown(oSpinner, null);
                                        }
                                        else {
                                            mSetup2ndDropdown(oSpinner, Answer);
                                        }
                                    }
                                }
                            }
                        }
                        catch (Exception ex) {
                            // Exceptions are reported to the listener with a context label instead
                            // of escaping into the spinner's event dispatch.
                            if(oListener != null) oListener.OnQuestionnaireException("DropdownList_2D_FirstDropdown.Selected", ex);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
            oLayout.addView(oSpinner);

            return oLayout;
        }
        else {
            // The value spinner gets no resource id; it is found only by its tag.
            LinearLayout.LayoutParams oLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            Spinner oSpinner = new Spinner(oContext);
            oSpinner.setLayoutParams(oLayoutParams);
            oSpinner.setTag(getResourceId() + "_2");

            if (getOptions() != null && getOptions().size() > 0) {
                // Filled for the current key answer; with no key the list holds only the
                // placeholder and the spinner is disabled.
                mSetup2ndDropdown(oSpinner, getAnswerFor2DDropdownList(false));

                oSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        try {
                            // Rebuilds the value list for the current key with the secondary
                            // placeholder at index 0, so the selected position can be turned back
                            // into a value text.
                            ArrayList<String> values = GetValuesFrom2DDropdownListKey(getAnswerFor2DDropdownList(false));
                            if(values == null) values = new ArrayList<String>();
                            //Set the placeholder for 2nd dropdown list
                            String strHint = getPlaceholderFor2DDropdownList(true);
                            //Add the placeholder at the top
                            values.add(0, strHint);

                            String Response = values.get(position);
                            if (!TextUtils.isEmpty(Response)) {
                                //If the selected value is not placeholder value, update into answer list
                                if(!Response.equalsIgnoreCase(strHint)) {
                                    // A picked value replaces index 1 when the answer already
                                    // holds key and value; otherwise AddAnswer appends it after
                                    // the key, skipping it when the same text is already in the
                                    // list. Picking the placeholder leaves the answer unchanged.
                                    if(AnswerList != null && AnswerList.size() > 1) AnswerList.set(1, Response);
                                    else AddAnswer(Response);
                                }
                            }
                        }
                        catch (Exception ex) {
                            if(oListener != null) oListener.OnQuestionnaireException("DropdownList_2D_SecondDropdown.Selected", ex);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }

            return oSpinner;
        }
    }

    /**
     * Fills the value spinner with the values for Answer plus the secondary placeholder, selects
     * the stored second-level answer, and enables the spinner when a value or a key is stored. A
     * null or empty key gives a list holding only the placeholder.
     */
    private void mSetup2ndDropdown(Spinner oSpinner, String Answer) {
        //Set the placeholder for 2nd dropdown list
        String strHint = getPlaceholderFor2DDropdownList(true);
        //Get values that matches the first dropdown value
        ArrayList<String> values = GetValuesFrom2DDropdownListKey(Answer);

        //Create blank list if there is no match
        if(values == null) values = new ArrayList<String>();

        //Check if list contains placeholder value
        boolean blnFound = false;
        // Example: key Red, options "Red,Apple,Cherry" and placeholder "Colour,Fruit" give the
        // list Fruit, Apple, Cherry.
        for(String Value : values) if(Value.equals(strHint)) {
            blnFound = true;
            break;
        }
        //Add the placeholder if list doesn't contain it
        if(!blnFound) values.add(0, strHint);

        //Update adapter to the items found after the match
        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(oSpinner.getContext(), android.R.layout.simple_spinner_dropdown_item, values);
        oSpinner.setAdapter(itemsAdapter);

        //Check if any answer present and then select accordingly for 2nd dropdown list
        String Response = getAnswerFor2DDropdownList(true);
        // A stored value not found in the list leaves the spinner on its current item but still
        // enabled.
        if (!TextUtils.isEmpty(Response)) {
            int selectedIndex = mGetSelectedIndex(values, Response);
            if(selectedIndex >= 0) {
                oSpinner.setSelection(selectedIndex);
            }
            oSpinner.setEnabled(true);
        }
        else {
            oSpinner.setSelection(0);
            //No answer for 2nd dropdown list, enable it only if the 1st dropdown list has an answer
            oSpinner.setEnabled(!TextUtils.isEmpty(getAnswerFor2DDropdownList(false)));
        }
    }

    /**
     * Splits the title on commas: the first part titles the key spinner and the second the value
     * spinner; a title without a comma titles both. Java's split drops trailing empty parts, so a
     * title such as "Colour," yields one part, and asking for the secondary then throws
     * ArrayIndexOutOfBoundsException.
     */
    public String getTitleFor2DDropdownList(boolean Secondary) {
        if(getType() != eQuestionTypeEnumerator.DROPDOWN_LIST_2D) throw new UnsupportedOperationException("Operation only supported for 2D DROPDOWN LIST question type");

        String Title = getTitle();
        if(TextUtils.isEmpty(Title)) return "";
        if(Title.contains(",")) {
            String arrTitle[] = Title.split(",");
            return arrTitle[Secondary ? 1 : 0];
        }

        return Title;
    }

    /**
     * Unlike the title, a description without a comma belongs to the key spinner only; the
     * secondary gets an empty string, and the length check covers a description with a single
     * part.
     */
    public String getDescriptionFor2DDropdownList(boolean Secondary) {
        if(getType() != eQuestionTypeEnumerator.DROPDOWN_LIST_2D) throw new UnsupportedOperationException("Operation only supported for 2D DROPDOWN LIST question type");

        String Description = getDescription();
        if(TextUtils.isEmpty(Description)) return "";
        if(Description.contains(",")) {
            String arrDescription[] = Description.split(",");
            return ((Secondary && arrDescription.length > 1) ? arrDescription[1] : (Secondary ? "" : arrDescription[0]));
        }

        return (Secondary ? "" : Description);
    }

    /**
     * A placeholder without a comma is returned for both levels, so the same hint heads both
     * spinners; with a comma but a single part the secondary gets an empty string. An empty
     * placeholder gives an empty hint row.
     */
    public String getPlaceholderFor2DDropdownList(boolean Secondary) {
        if(getType() != eQuestionTypeEnumerator.DROPDOWN_LIST_2D) throw new UnsupportedOperationException("Operation only supported for 2D DROPDOWN LIST question type");

        String PlaceHolder = getPlaceHolder();
        if(TextUtils.isEmpty(PlaceHolder)) return "";
        if(PlaceHolder.contains(",")) {
            String arrPlaceHolder[] = PlaceHolder.split(",");
            return ((Secondary && arrPlaceHolder.length > 1) ? arrPlaceHolder[1] : (Secondary ? "" : arrPlaceHolder[0]));
        }

        return PlaceHolder;
    }

    /**
     * Reads the joined answer, which may copy defaults into AnswerList, and splits it: index 0 is
     * the key and index 1 the value. Example: AnswerList Red, Apple joins to "Red,Apple" and gives
     * Red or Apple; a single item Red gives Red for both levels, because the no-comma path ignores
     * Secondary.
     */
    public String getAnswerFor2DDropdownList(boolean Secondary) {
        if(getType() != eQuestionTypeEnumerator.DROPDOWN_LIST_2D) throw new UnsupportedOperationException("Operation only supported for 2D DROPDOWN LIST question type");

        String strAnswer = mGetAnswerListAsCSV();
        if(TextUtils.isEmpty(strAnswer)) return "";
        if(strAnswer.contains(",")) {
            String arrAnswer[] = strAnswer.split(",");
            if(arrAnswer.length > 0) {
                if(Secondary) {
                    if(arrAnswer.length > 1 && !TextUtils.isEmpty(arrAnswer[1])) return arrAnswer[1];
                    else return "";
                }
                else if(!TextUtils.isEmpty(arrAnswer[0])) return arrAnswer[0];
            }
            return "";
        }

        return strAnswer;
    }

    /**
     * Keeps first-seen order, skips empty entries and drops duplicate keys; the result has room
     * for every row but grows only as keys are found.
     */
    public ArrayList<String> GetKeysArrayFrom2DDropdownListValues(ArrayList<String> arrValues) {
        if(getType() != eQuestionTypeEnumerator.DROPDOWN_LIST_2D) throw new UnsupportedOperationException("Operation only supported for 2D DROPDOWN LIST question type");

        ArrayList<String> arrKeys = new ArrayList<String>(arrValues.size());
        String strKey;

        for(String strCSV : arrValues) {
            //Check if the item is empty or null
            if(TextUtils.isEmpty(strCSV)) continue;
            //Extract key from CSV string
            strKey = mGetKeyFrom2DDropdownListCSV(strCSV);
            //Add key to the array if doesn't exists in the array
            if(!arrKeys.contains(strKey)) arrKeys.add(strKey);
        }

        return arrKeys;
    }

    private String mGetKeyFrom2DDropdownListCSV(String strCSV) {
        if(getType() != eQuestionTypeEnumerator.DROPDOWN_LIST_2D) throw new UnsupportedOperationException("Operation only supported for 2D DROPDOWN LIST question type");

        // A row without a comma is its own key, so a key with no values still appears in the key
        // spinner.
        if(!strCSV.contains(",")) return strCSV; //This means no comma is present, so assuming that it is just a value not CSV string
        String[] arrValue = strCSV.split(",");
        return arrValue[0]; //Get the key by fetching 1st element in array
    }

    public ArrayList<String> GetValuesFrom2DDropdownListKey(String Key) {
        if(getType() != eQuestionTypeEnumerator.DROPDOWN_LIST_2D) throw new UnsupportedOperationException("Operation only supported for 2D DROPDOWN LIST question type");

        // Returns null for an empty key and an empty list when there are no options.
        if(TextUtils.isEmpty(Key)) return null;
        if (getOptions() != null && getOptions().size() > 0) {
            ArrayList<String> arrValues = new ArrayList<>();
            String strKey, arrValue[];
            for(String Value : getOptions()) {
                strKey = mGetKeyFrom2DDropdownListCSV(Value);
                //Check if key matches with key from list item
                if(Key.equals(strKey)) {
                    // Collects, in order and without duplicates, the non-key items of every row
                    // whose key matches exactly; items equal to the key ignoring case are skipped.
                    // Example: rows "Red,Apple" and "Red,Cherry,Apple" give Apple, Cherry.
                    arrValue = Value.split(",");
                    //Add all elements to list except the key itself
                    for(String Val : arrValue) {
                        if(!Key.equalsIgnoreCase(Val)) {
                            if(!arrValues.contains(Val)) arrValues.add(Val);
                        }
                    }
                }
            }
            return arrValues;
        }
        else return new ArrayList<String>();
    }

    public View InflateMultiSelectItem(Context oContext) {
        LinearLayout oLayout = new LinearLayout(oContext);
        oLayout.setOrientation(LinearLayout.VERTICAL);

        // Defaults are copied into AnswerList up front, so the tags built below and later
        // additions or removals all work on one list.
        if (AnswerList == null || AnswerList.size() <= 0) {
            if (DefaultAnswerList != null && DefaultAnswerList.size() > 0) {
                AnswerList = new ArrayList<String>(DefaultAnswerList);
            }
        }
        LinearLayout.LayoutParams oLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        oLayout.setLayoutParams(oLayoutParams);

        Spinner oSpinner = new Spinner(oContext);
        oSpinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        oSpinner.setForeground(ResourcesCompat.getDrawable(oContext.getResources(), R.drawable.custom_ripple, null));
        //Check if one ore items in the list
        if (getOptions() != null && getOptions().size() > 0) {
            // This first spinner list is replaced by mLayoutMultiselectList further down, before
            // the method returns.
            marrMultiSelect = new ArrayList<>(getOptions());
            marrMultiSelect.add(0, "Please select");

            mSetupSpinnerAdapter(oContext, oSpinner, marrMultiSelect);

            oSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> view, View v, int position, long id) {
                    // Position 0 is the "Please select" row and is ignored; an option already in
                    // the answer is not added a second time.
                    if(position > 0 && marrMultiSelect != null && marrMultiSelect.size() > position) {
                        String Value = marrMultiSelect.get(position);
                        if(!TextUtils.isEmpty(Value)) {
                            if(AnswerList != null && AnswerList.size()>0 && AnswerList.contains(Value)) return;

                            AddAnswer(Value);
                            mAddMultiselectTagItem(v.getContext(), Value, position);
                            // After adding, the spinner is reset to the prompt row; the resulting
                            // callback sees position 0 and returns, so the same spinner can be
                            // used again.
                            if(mspMultiSelectDropDown != null) mspMultiSelectDropDown.setSelection(0, true);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
        oLayout.addView(oSpinner);

        // Stored before mLayoutMultiselectList runs, because that method sets this spinner's
        // adapter through the field.
        mspMultiSelectDropDown = oSpinner;

        LayoutInflater oInflater = (LayoutInflater) oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The tag container is inflated without a parent; its Flow helper positions the tag
        // buttons added to the same ConstraintLayout.
        mlytMultiSelectListLayout = (ConstraintLayout) oInflater.inflate(R.layout.questionnaire_multiselect_tag_layout, null);

        mlytMultiSelectList = mlytMultiSelectListLayout.findViewById(R.id.questionnaire_multiselect_tag_flow);

        mLayoutMultiselectList(oContext);

        oLayout.addView(mlytMultiSelectListLayout);

        oLayout.setId(getResourceId());

        return oLayout;
    }

    /**
     * A new adapter is built on every change, so positions always index the current
     * marrMultiSelect list.
     */
    private void mSetupSpinnerAdapter(Context oContext, Spinner oSpinner, ArrayList<String> arrValues) {
        ArrayAdapter<String> itemsAdapter = new ArrayAdapter<String>(oContext, android.R.layout.simple_spinner_dropdown_item, arrValues);
        oSpinner.setAdapter(itemsAdapter);
    }

    /**
     * A Flow positions only views that sit in its ConstraintLayout and whose ids it references, so
     * the tag's generated id is appended to the referenced ids and the button added to the layout.
     * Example: ids a, b become a, b, c. The value then leaves the spinner list and the adapter is
     * rebuilt.
     */
    private void mAddMultiselectTagItem(Context oContext, String strTag, int TagIndex) {
        View oTagItem = mGetMultiselectListTagItem(oContext, strTag, TagIndex);

        int[] arrIds = mlytMultiSelectList.getReferencedIds();

        int id = arrIds.length;
        int[] newIds = Arrays.copyOf(arrIds, arrIds.length + 1);
        newIds[id] = oTagItem.getId();
        mlytMultiSelectList.setReferencedIds(newIds);

        mlytMultiSelectListLayout.addView(oTagItem);

        // remove(Object) drops the first equal item; TagIndex is stored only as the button's tag
        // and plays no part in removal.
        marrMultiSelect.remove(strTag);
        mSetupSpinnerAdapter(oContext, mspMultiSelectDropDown, marrMultiSelect);
    }

    private void mRemoveMultiselectTagItem(Context oContext, String strTag, View view) {
        int[] arrIds = mlytMultiSelectList.getReferencedIds();

        // The new array is one shorter, so this expects the tag's id to appear exactly once among
        // the referenced ids.
        int[] newIds = new int[(arrIds.length - 1)];
        int index = 0;
        for(int id : arrIds) {
            if(id != view.getId()) {
                newIds[index] = id;
                index++;
            }
        }
        mlytMultiSelectListLayout.removeView(view);

        mlytMultiSelectList.setReferencedIds(newIds);

        // The value returns to the spinner only if it is a real option, so a default answer
        // outside the options is dropped; it is appended at the end rather than at its original
        // place.
        if(getOptions().contains(strTag)) marrMultiSelect.add(strTag);

        mlytMultiSelectList.requestLayout();
        mSetupSpinnerAdapter(oContext, mspMultiSelectDropDown, marrMultiSelect);
    }

    /**
     * Creates tag buttons for the current answers and rebuilds the spinner list as the options not
     * yet answered, with "Please select" first. Example: options A, B, C and answer B give tag B
     * and spinner items Please select, A, C.
     */
    private void mLayoutMultiselectList(Context oContext) {
        ArrayList<String> arrDropdownValues = new ArrayList<>(getOptions());

        if (AnswerList != null && AnswerList.size() > 0) {
            int index = 0;
            View oTagItem;

            // arrIds has one slot per answer; an empty answer is skipped but still advances index,
            // so its slot keeps the value 0.
            int[] arrIds = new int[AnswerList.size()];

            for (String Value : AnswerList) {
                if (!TextUtils.isEmpty(Value)) {
                    arrDropdownValues.remove(Value);

                    oTagItem = mGetMultiselectListTagItem(oContext, Value, index);

                    mlytMultiSelectListLayout.addView(oTagItem);
                    arrIds[index] = oTagItem.getId();
                }
                index++;
            }
            mlytMultiSelectList.setReferencedIds(arrIds);
        }
        marrMultiSelect = arrDropdownValues;
        marrMultiSelect.add(0, "Please select");
        mSetupSpinnerAdapter(oContext, mspMultiSelectDropDown, marrMultiSelect);
    }

    /**
     * Builds one tag button; returns a blank View when no inflater is available.
     */
    private View mGetMultiselectListTagItem(Context oContext, String strValue, int index) {
        LayoutInflater oInflater = (LayoutInflater) oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(oInflater == null) return new View(oContext);
        Button oTagItem = (Button) oInflater.inflate(R.layout.questionnaire_multiselect_tag_item, null);
        // A generated id is needed because the Flow tracks its views by id, and each tag must be
        // distinct.
        oTagItem.setId(cUtil.generateViewId());
        oTagItem.setText(strValue);
        oTagItem.setTag(index);
        oTagItem.setOnClickListener(view -> {
            try {
                String Value = ((Button)view).getText().toString();
                // The button text is the answer value, so removal by that text takes the value out
                // of AnswerList before the tag leaves the layout.
                AnswerList.remove(Value);

                mRemoveMultiselectTagItem(view.getContext(), Value, view);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });

        return oTagItem;
    }

    public View InflateCustomPickerItem(int FQ_ID, String PublicEncryptionKey1, String PublicEncryptionKey2, String PublicEncryptionKey3, iQuestionnaireLayoutListener oListener, Context oContext) {
        LayoutInflater oInflater = (LayoutInflater) oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (oInflater == null) return new View(oContext);

        // Defaults are the WAREHOUSE area type and a W3MID of -1 unless the options say otherwise.
        int AreaType = eCustomPickerTypeEnumerator.WAREHOUSE.getEnumID();
        int W3MID = -1;

        if (getOptions() != null && getOptions().size() > 0) {
            String Response = getOptions().get(0);
            // A first option that is not all digits leaves the area type at WAREHOUSE.
            if (TextUtils.isDigitsOnly(Response)) AreaType = Integer.parseInt(Response);
        }
        // W3MID is read from the second option only for the DATASET area type.
        if (AreaType == eCustomPickerTypeEnumerator.DATASET.getEnumID()) {
            if (getOptions() != null && getOptions().size() > 1) {
                String Response = getOptions().get(1);
                if (TextUtils.isDigitsOnly(Response)) W3MID = Integer.parseInt(Response);
            }
        }

        mlytCustomPicker = (cCustomPickerLayout) oInflater.inflate(R.layout.questionnaire_custompicker_layout, null);

        mlytCustomPicker.SetupInputView(FQ_ID, PublicEncryptionKey1, PublicEncryptionKey2, PublicEncryptionKey3, eCustomPickerTypeEnumerator.getByEnumID(AreaType), W3MID, new iCustomPickerLayoutListener() {
            @Override
            public void OnCustomPickerWidgetSelected(cCustomPickerResult oResult) {
                try {
                    // A null result or a Value of 0 or less leaves the previous answer in place.
                    if (oResult != null && oResult.Value > 0) {
                        // The answer is stored as [value, code, label] for the selected item.
                        AnswerList = new ArrayList<>();
                        AnswerList.add(String.valueOf(oResult.Value));
                        AnswerList.add(oResult.Code != null ? String.valueOf(oResult.Code) : "");
                        AnswerList.add(oResult.Label != null ? String.valueOf(oResult.Label) : "");
                    }
                } catch (Exception ex) {
                    if (oListener != null) oListener.OnQuestionnaireException("OnCustomPickerWidgetSelected", ex);
                }
            }

            @Override
            public void OnCustomPickerWidgetException(String Context, Exception ex) {
                if (oListener != null) {
                    oListener.OnQuestionnaireException("OnCustomPickerWidgetException", ex);
                }
            }

            @Override
            public void OnCustomPickerWidgetAuthFailure() {
                if (oListener != null) {
                    oListener.OnQuestionnaireException("OnCustomPickerWidgetAuthFailure", new Exception("AuthFailure"));
                }
            }

            @Override
            public void OnCustomPickerWidgetNextPageLoad() {
                try {
                    // A next-page request from the picker is passed back to it to load the
                    // following page.
                    mlytCustomPicker.LoadNextPage();
                } catch (Exception ex) {
                    if (oListener != null) oListener.OnQuestionnaireException("OnCustomPickerWidgetSelected", ex);
                }
            }
        });


        // Restores the picker only when the first answer is all digits and positive; code and
        // label are optional. Example: answers 42, C7, Main restore Value 42, Code C7, Label Main.
        if (AnswerList != null && AnswerList.size() > 0) {
            int Value = -1;
            String Label, Code;

            Label = AnswerList.get(0);
            // Label briefly holds the first answer text here and is reused for the real label
            // below.
            if (TextUtils.isDigitsOnly(Label)) Value = Integer.parseInt(Label);
            if (Value > 0) {
                cCustomPickerResult oResult = new cCustomPickerResult();
                oResult.Value = Value;
                if (AnswerList.size() > 1) {
                    Code = AnswerList.get(1);
                    oResult.Code = Code;
                }
                if (AnswerList.size() > 2) {
                    Label = AnswerList.get(2);
                    oResult.Label = Label;
                }

                mlytCustomPicker.setSelectedResult(oResult);
            }
        }

        return mlytCustomPicker;
    }

    public View InflateFileUploadItem(int intUSID, String strAuthKey, String strUsername, String strPassword, QuestionnaireLayout oQuestionnaireLayout, Context oContext) {
        LayoutInflater oInflater = (LayoutInflater) oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(oInflater == null) return new View(oContext);

        moFileUploadView = oInflater.inflate(R.layout.questionnaire_fileupload_layout, null);
        // moFileUploadView is assigned first because LoadPhotoGallery looks up the gallery inside
        // it for FILE_UPLOAD questions. The colour getters below also read oQuestionnaireLayout
        // directly, so it has to be non-null.
        LoadPhotoGallery(intUSID, strAuthKey, strUsername, strPassword, oQuestionnaireLayout, oContext);

        Button btnUpload = moFileUploadView.findViewById(R.id.questionnaire_fileupd_btnupload);
        // A colour value of 0 counts as unset and keeps the layout's own background.
        if(oQuestionnaireLayout.getPosBkgColor() != 0) btnUpload.setBackgroundColor(oQuestionnaireLayout.getPosBkgColor());
        btnUpload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                     oQuestionnaireLayout.FileUpload(cQuestionSet.this);
                } catch (Exception oEx) {
                    oEx.printStackTrace();
                }
            }
        });

        return moFileUploadView;
    }

    public View InflateFileDownloadItem(int intUSID, String strAuthKey, String strUsername, String strPassword, QuestionnaireLayout oQuestionnaireLayout, Context oContext) {
        LayoutInflater oInflater = (LayoutInflater) oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(oInflater == null) return new View(oContext);

        moFileDownloadView = oInflater.inflate(R.layout.questionnaire_filedownload_layout, null);

        String FAID = GetAnswer();
        String strDownloadLink = "";
        if(!TextUtils.isEmpty(FAID)) {
            // The stored id may be decimal text such as "17.0", hence parsing as a double and
            // truncating to 17; non-numeric text throws NumberFormatException out of this method.
            int intFAID = (int) Double.parseDouble(FAID);
            if (intFAID > 0) {
                //Generate file download link
                try {
                    // Form-user authentication is tried first: the user id and its auth key.
                    // Username and password are the fallback. With neither, the link stays
                    // empty and the button still calls FileDownload with "".
                    if (intUSID > 0 && !TextUtils.isEmpty(strAuthKey))
                        strDownloadLink = cAPIHelper.getInstance(oContext).GetImageDownloadURL(intUSID, strAuthKey, intFAID, 0, 0, oContext);
                    else if (!TextUtils.isEmpty(strUsername) && !TextUtils.isEmpty(strPassword))
                        strDownloadLink = cAPIHelper.getInstance(oContext).GetImageDownloadURL(strUsername, cAPIHelper.GetPasswordHash(strPassword, oContext), intFAID, oContext);
                } catch (UnsupportedEncodingException oEx) {
                    // Only UnsupportedEncodingException is caught here; the link then stays empty.
                    oQuestionnaireLayout.LogException("InflateFileDownloadItem", oEx);
                }
            }
        }

        final String finalStrDownloadLink = strDownloadLink;

        // The placeholder doubles as the button label, with the questionnaire_download string
        // resource as the fallback.
        Button btnDownload = moFileDownloadView.findViewById(R.id.questionnaire_filedwn_btndownload);
        //Set button text from place holder, if place holder is blank then set default text
        if(!TextUtils.isEmpty(getPlaceHolder())) btnDownload.setText(getPlaceHolder());
        else btnDownload.setText(R.string.questionnaire_download);
        if(oQuestionnaireLayout.getPosBkgColor() != 0) btnDownload.setBackgroundColor(oQuestionnaireLayout.getPosBkgColor());
        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    oQuestionnaireLayout.FileDownload(cQuestionSet.this, finalStrDownloadLink);
                } catch (Exception oEx) {
                    oEx.printStackTrace();
                }
            }
        });

        return moFileDownloadView;
    }

    /**
     * Read-only photo: loads the single image for the first answer and opens it through ViewPhoto
     * on tap; the button row is hidden, so no photo can be taken or chosen. moPhotoView is shared
     * with InflatePhotoItem, so the photo progress and disable methods act on whichever was
     * inflated last.
     */
    public View InflatePhotoViewItem(int intUSID, String strAuthKey, String strUsername, String strPassword, QuestionnaireLayout oQuestionnaireLayout, Context oContext) {
        LayoutInflater oInflater = (LayoutInflater) oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(oInflater == null) return new View(oContext);

        moPhotoView = oInflater.inflate(R.layout.questionnaire_photo_view_layout, null);

        int intFAID;
        String FAID = GetAnswer();
        if(!TextUtils.isEmpty(FAID)) {
            intFAID = (int) Double.parseDouble(FAID);
            if (intFAID > 0) {
                ImageView oImageView = moPhotoView.findViewById(R.id.questionnaire_photo);

                // Uses the ImageView overload directly, which shows the progress overlay inside
                // moPhotoView while loading.
                LoadPhoto(oImageView, intUSID, strAuthKey, strUsername, strPassword, intFAID, oQuestionnaireLayout, oContext);

                oImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(oQuestionnaireLayout != null) {
                            try {
                                oQuestionnaireLayout.ViewPhoto(getFQID(), intFAID, null);
                            } catch (Exception ex) {
                                if(oQuestionnaireLayout != null) oQuestionnaireLayout.LogException("ImageViewQuestion.OnClick", ex);
                            }
                        }
                    }
                });
            }
        }

        // The button row is hidden even when no photo is loaded.
        LinearLayout oBtnLayout = moPhotoView.findViewById(R.id.questionnaire_photo_lyt_buttons);
        oBtnLayout.setVisibility(View.GONE);

        return moPhotoView;
    }

    public View InflatePhotoItem(int intUSID, String strAuthKey, String strUsername, String strPassword, QuestionnaireLayout oQuestionnaireLayout, Context oContext) {
        LayoutInflater oInflater = (LayoutInflater) oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(oInflater == null) return new View(oContext);

        moPhotoView = oInflater.inflate(R.layout.questionnaire_photo_layout, null);
        // moPhotoView must be set before this call, because LoadPhotoGallery reads it for PHOTO
        // questions; the buttons then pass this question to TakePhoto and ChoosePhoto.
        LoadPhotoGallery(intUSID, strAuthKey, strUsername, strPassword, oQuestionnaireLayout, oContext);

        Button btnTakePhoto = moPhotoView.findViewById(R.id.questionnaire_photo_btntakephoto);
        if(oQuestionnaireLayout.getPosBkgColor() != 0) btnTakePhoto.setBackgroundColor(oQuestionnaireLayout.getPosBkgColor());
        btnTakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                     oQuestionnaireLayout.TakePhoto(cQuestionSet.this);
                } catch (Exception oEx) {
                    oEx.printStackTrace();
                }
            }
        });

        Button btnChooseFromGallery = moPhotoView.findViewById(R.id.questionnaire_photo_btnchoosephoto);
        if(oQuestionnaireLayout.getNegBkgColor() != 0) btnChooseFromGallery.setBackgroundColor(oQuestionnaireLayout.getNegBkgColor());
        btnChooseFromGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                     oQuestionnaireLayout.ChoosePhoto(cQuestionSet.this);
                } catch (Exception oEx) {
                    oEx.printStackTrace();
                }
            }
        });

        return moPhotoView;
    }

    public View InflateSignatureItem(int intUSID, String strAuthKey, QuestionnaireLayout oQuestionnaireLayout, Context oContext) {
        LayoutInflater oInflater = (LayoutInflater) oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(oInflater == null) return new View(oContext);

        moSignView = oInflater.inflate(R.layout.questionnaire_signature_layout, null);

        FrameLayout oLytSignView = moSignView.findViewById(R.id.questionnaire_sign_lytsignatureview);

        cDrawingView vSignature = moSignView.findViewById(R.id.questionnaire_sign_signatureview);
        EditText txtName = moSignView.findViewById(R.id.questionnaire_sign_txtName);
        LinearLayout lytScrollOnSign = moSignView.findViewById(R.id.questionnaire_sign_scrollonsign);

        final LinearLayout lytTapToSign = moSignView.findViewById(R.id.questionnaire_sign_taptosign);

        int intMarginDp = 16;
        int intMarginPx = (int)cUtil.convertDpToPixel(intMarginDp, oContext);
        int intWidth = 400;
        // Target width is 400dp plus a 16dp margin on each side. Example: at a density of 2.0 that
        // is 32 + 800 + 32 = 864 px, and on a 1080 px screen the left margin becomes 540 - 432 =
        // 108 px.
        int intWidthPx = intMarginPx + (int)cUtil.convertDpToPixel(intWidth, oContext) + intMarginPx;

        int intScreenWidthPx = cUtil.getScreenWidth();

        //Center the signature view with a fixed size on wide screens
        if(intScreenWidthPx > intWidthPx) {
            int intMarginLeftRightPx = intScreenWidthPx / 2 - intWidthPx / 2;

            int intHeight = 300;
            int intHeightPx = (int) cUtil.convertDpToPixel(intHeight, oContext);

            // The pad gets a fixed 300dp height here; right, top and bottom use the 16dp margin.
            // Screens no wider than the target keep the layout's own size.
            LinearLayout.LayoutParams oLytParams = new LinearLayout.LayoutParams(intWidthPx, intHeightPx);
            oLytParams.setMargins(intMarginLeftRightPx, intMarginPx, intMarginPx, intMarginPx);
            oLytSignView.setLayoutParams(oLytParams);
        }

        final EditText txtSignatureName = txtName;

        txtName.setFilters(new InputFilter[] { cUtil.EmojiDisableInputFilter });

        // A stored positive id means a saved signature exists: it is downloaded into the pad, and
        // the tap-to-sign overlay gives way to the scroll-on-sign hint.
        int intFAID = GetImageFAID();
        if(intFAID > 0) {
            mLoadSignatureImage(intUSID, strAuthKey, vSignature, txtName, intFAID, oQuestionnaireLayout, oContext);
            lytTapToSign.setVisibility(View.GONE);
            lytScrollOnSign.setVisibility(View.VISIBLE);
        }

        // Any reported change marks the signature edited and not uploaded, which
        // ValidateSignatureSubmitted reports until setSignViewUploadStatus(true) is called.
        vSignature.setDrawingViewListener(new cDrawingView.iDrawingViewListener() {
            @Override
            public void DrawingView_Filled(boolean Filled) {
                try {
                    mblnSignEdited = true;
                    mblnSignUploaded = false;
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Tapping the overlay hides both hints and enables Done, so the user can draw and save.
        lytTapToSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    lytTapToSign.setVisibility(View.GONE);
                    lytScrollOnSign.setVisibility(View.GONE);

                    Button btnEnableSave = moSignView.findViewById(R.id.questionnaire_sign_btnDone);
                    btnEnableSave.setEnabled(true);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        final Button btnDone = moSignView.findViewById(R.id.questionnaire_sign_btnDone);
        // Done starts disabled; it is enabled by tapping the overlay, by Clear, or by
        // setSignViewUploadStatus(false).
        btnDone.setEnabled(false);
        if(oQuestionnaireLayout.getPosBkgColor() != 0) btnDone.setBackgroundColor(oQuestionnaireLayout.getPosBkgColor());
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (vSignature != null) {
                        Bitmap oBitmap = vSignature.GetBitmap();
                        // Checks in order that the bitmap has bytes, that a trimmed name is
                        // entered and that something is drawn; a missing name or drawing shows a
                        // toast and returns before the hints change.
                        if(oBitmap != null && oBitmap.getByteCount() > 0) {
                            if (txtSignatureName != null) {
                                String SignatureName = txtSignatureName.getText().toString().trim();

                                if (TextUtils.isEmpty(SignatureName)) {
                                    Toast.makeText(v.getContext(), "Please enter Name", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                if (!vSignature.HasDrawing()) {
                                    Toast.makeText(v.getContext(), "Please enter Signature", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                // The progress overlay is shown before the upload is handed to the
                                // questionnaire layout; hiding it again is left to the caller's
                                // progress calls.
                                setSignViewProgressVisibility(true);
                                oQuestionnaireLayout.UploadSignatureImage(cQuestionSet.this, SignatureName, oBitmap);
                            }
                        }
                    }
                    // Reached after an upload was started or when no bitmap was available.
                    lytTapToSign.setVisibility(View.GONE);
                    lytScrollOnSign.setVisibility(View.VISIBLE);
                } catch (Exception oEx) {
                    oEx.printStackTrace();
                }
            }
        });

        Button btnClear = moSignView.findViewById(R.id.questionnaire_sign_btnClear);
        if(oQuestionnaireLayout.getNegBkgColor() != 0) btnClear.setBackgroundColor(oQuestionnaireLayout.getNegBkgColor());
        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (vSignature != null) {
                        vSignature.Clear();
                        // Clearing also empties AnswerList, so a stored signature id is dropped
                        // and mValidateSignatureItem asks for a new signature until one is
                        // uploaded.
                        AnswerList = new ArrayList<>();

                        mblnSignEdited = true;
                        mblnSignUploaded = false;
                    }
                    lytTapToSign.setVisibility(View.GONE);
                    lytScrollOnSign.setVisibility(View.GONE);
                    Button btnEnableSave = moSignView.findViewById(R.id.questionnaire_sign_btnDone);
                    btnEnableSave.setEnabled(true);
                } catch (Exception oEx) {
                    oEx.printStackTrace();
                }
            }
        });

        return moSignView;
    }

    public View InflateTristateRadioItem(int intUSID, String strAuthKey, QuestionnaireLayout oQuestionnaireLayout, Context oContext) {
        LayoutInflater oInflater = (LayoutInflater) oContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if(oInflater == null) return new View(oContext);

        View oView = oInflater.inflate(R.layout.questionnaire_tristate_radio, null);

        final ToggleButton tglYes = oView.findViewById(R.id.questionnaire_btntoggleyes);
        final ToggleButton tglNo = oView.findViewById(R.id.questionnaire_btntoggleno);
        final ToggleButton tglNotApplicable = oView.findViewById(R.id.questionnaire_btntogglenotapplicable);

        moTristateRadioView = oView;

        // Labels come from the first three options and buttons without an option are hidden; with
        // Options null the visibility stays as inflated.
        if(getOptions() != null) {
            //Check if one ore items in the list
            if (getOptions().size() >= 1) {
                tglYes.setVisibility(View.VISIBLE);
                //Set the option value as button text
                String Value = getOptions().get(0);
                if(!TextUtils.isEmpty(Value)) {
                    tglYes.setText(Value);
                    tglYes.setTextOn(Value);
                    tglYes.setTextOff(Value);
                }
            } else tglYes.setVisibility(View.GONE);

            //Check if two or more items in the list
            if (getOptions().size() >= 2) {
                tglNo.setVisibility(View.VISIBLE);
                //Set the option value as button text
                String Value = getOptions().get(1);
                if(!TextUtils.isEmpty(Value)) {
                    tglNo.setText(Value);
                    tglNo.setTextOn(Value);
                    tglNo.setTextOff(Value);
                }
            } else tglNo.setVisibility(View.GONE);

            //Check if three or more items in the list
            if (getOptions().size() >= 3) {
                tglNotApplicable.setVisibility(View.VISIBLE);
                //Set the option value as button text
                String Value = getOptions().get(2);
                if(!TextUtils.isEmpty(Value)) {
                    tglNotApplicable.setText(Value);
                    tglNotApplicable.setTextOn(Value);
                    tglNotApplicable.setTextOff(Value);
                }
            } else tglNotApplicable.setVisibility(View.GONE);
        }

        CompoundButton.OnCheckedChangeListener oChangeListener = new CompoundButton.OnCheckedChangeListener() {
            // Guards against re-entry: the setChecked calls below fire this same listener for
            // other buttons, and the flag makes those nested calls return at once.
            private boolean mblnRecursion = false;

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // disallow toggle-off
                if(mblnRecursion) return;
                mblnRecursion = true;

                // An uncheck is undone at once with the flag still set, so a button cannot be
                // turned off by tapping it again.
                if(!isChecked) {
                    buttonView.setChecked(true);
                    mblnRecursion = false ;
                    return;
                }
                // toggle-on one button at a time
                if((buttonView != tglYes) && tglYes.isChecked()) tglYes.setChecked(false);
                else if((buttonView != tglNo) && tglNo.isChecked()) tglNo.setChecked(false);
                else if((buttonView != tglNotApplicable) && tglNotApplicable.isChecked()) tglNotApplicable.setChecked(false);

                // At most one other button can be on, so clearing the first checked one found is
                // enough.
                mblnRecursion = false;
            }
        };

        tglYes.setOnCheckedChangeListener(oChangeListener);
        tglNo.setOnCheckedChangeListener(oChangeListener);
        tglNotApplicable.setOnCheckedChangeListener(oChangeListener);

        // The answer is matched, ignoring case, against the trimmed button labels after the
        // options were applied; an answer that matches none leaves all three off.
        String Response = GetAnswer();

        if (!TextUtils.isEmpty(Response)) {
            if(Response.equalsIgnoreCase(tglYes.getText().toString().trim())) tglYes.setChecked(true);
            else if(Response.equalsIgnoreCase(tglNo.getText().toString().trim())) tglNo.setChecked(true);
            else if(Response.equalsIgnoreCase(tglNotApplicable.getText().toString().trim())) tglNotApplicable.setChecked(true);
        }

        return oView;
    }

    /**
     * Returns a message for the user, or null when the answer is acceptable. The single-line text
     * and number validators also store the entered value as the answer, so this call changes
     * AnswerList. The QuestionnaireLayout serves as the container in which the answer widget is
     * found by resource id.
     */
    public String ValidateMandatory(QuestionnaireLayout oQuestionnaireLayout) {
        switch (getType()) {
            case DATE_AND_TIME:
            case DATE_ONLY:
            case TIME_ONLY:
                return mValidateDateTimeSelectionItem(oQuestionnaireLayout);
            case TEXT_SINGLE_LINE:
                return mValidateSingleLineText(oQuestionnaireLayout);
            case TEXT_MULTILINE:
                return mValidateMultiLineText(oQuestionnaireLayout);
            case DROPDOWN_LIST:
                return mValidateDropdownListItem(oQuestionnaireLayout);
            case DROPDOWN_LIST_2D:
                return mValidate2DDropdownListItem(oQuestionnaireLayout);
            case RADIO_LIST:
                return mValidateRadioListItem(oQuestionnaireLayout);
            case RADIO_TRI_STATE:
                return mValidateTristateRadioItem(oQuestionnaireLayout);
            case CHECKBOX:
            case CHECKBOX_LIST:
                return mValidateCheckboxItem(oQuestionnaireLayout);
            case MULTI_SELECT_LIST:
                return mValidateMultiSelectItem(oQuestionnaireLayout);
            case INTEGER_NUMBER:
            case DECIMAL_NUMBER:
                return mValidateSingleLineNumber(oQuestionnaireLayout);
            case PHOTO:
                return mValidatePhotoItem(oQuestionnaireLayout);
            case SIGNATURE:
                return mValidateSignatureItem(oQuestionnaireLayout);
            default:
                // Remaining types pass only when the joined answer, after any fallback to
                // defaults, is non-empty.
                String Response = mGetAnswerListAsCSV();
                if(TextUtils.isEmpty(Response)) return "Please Answer " + getTitle();
                break;
        }
        return null;
    }

    /**
     * Copies widget state into AnswerList for the types whose value lives only in views; other
     * types are left untouched here, and the listeners above update the 2D dropdown, multi-select
     * and custom picker answers directly. Unparseable date or time label text surfaces as
     * ParseException.
     */
    public void PopulateAnswerForQuestion(QuestionnaireLayout oQuestionnaireLayout) throws ParseException {
        switch(getType()) {
            case TEXT_SINGLE_LINE:
            case INTEGER_NUMBER:
            case DECIMAL_NUMBER:
                mPopulateSingleLineText(oQuestionnaireLayout);
                break;
            case TEXT_MULTILINE:
                mPopulateMultiLineText(oQuestionnaireLayout);
                break;
            case DATE_AND_TIME:
            case DATE_ONLY:
            case TIME_ONLY:
                mPopulateDateTimeItem(oQuestionnaireLayout);
                break;
            case DROPDOWN_LIST:
            case RADIO_LIST:
            case RADIO_TRI_STATE:
                // Dropdown, radio list and tri-state all store the chosen text at index 0.
                mPopulateSingleChoiceItem(oQuestionnaireLayout);
                break;
            case CHECKBOX:
            case CHECKBOX_LIST:
                mPopulateMultipleChoiceItem(oQuestionnaireLayout);
                break;
            default:
                break;
        }
    }

    /**
     * Stores the full date in the CRM format in mstrValue and shows the date part in the EditText
     * found by the resource id; nothing happens when no view has that id.
     */
    public void UpdateDateSelection(LinearLayout view, Date date) {
        EditText oDate = view.findViewById(getResourceId());
        if (oDate != null) {
            mstrValue = cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.CRM).format(date);
            oDate.setText(cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.CRM_DATE_ONLY).format(date));
        }
    }

    /**
     * Same as UpdateDateSelection, but the field shows the time part in the CRM_TIME_ONLY format.
     */
    public void UpdateTimeSelection(LinearLayout view, Date date) {
        EditText oTime = view.findViewById(getResourceId());
        if (oTime != null) {
            mstrValue = cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.CRM).format(date);
            oTime.setText(cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.CRM_TIME_ONLY).format(date));
        }
    }


    /**
     * Picks the target ImageView for the question type, the photo view for PHOTO and IMAGE_VIEW or
     * the upload image for FILE_UPLOAD, and starts the download into it; returns false when the
     * type has no image or its view was not inflated.
     */
    public boolean LoadPhoto(int intUSID, String strAuthKey, String strUsername, String strPassword, int intImageFAID, QuestionnaireLayout oQuestionnaireLayout, Context oContext) {
        View oView;
        ImageView oImageView = null;
        switch (getType()) {
            case PHOTO:
            case IMAGE_VIEW:
                oView = moPhotoView;
                if(oView != null) oImageView = oView.findViewById(R.id.questionnaire_photo);
                break;
            case FILE_UPLOAD:
                oView = moFileUploadView;
                if(oView != null) oImageView = oView.findViewById(R.id.questionnaire_imgfileupd);
                break;
            default:
                oImageView = null;
            break;
        }
        if(oImageView != null) {
            LoadPhoto(oImageView, intUSID, strAuthKey, strUsername, strPassword, intImageFAID, oQuestionnaireLayout, oContext);
            return true;
        }

        return false;
    }

    /**
     * Starts an asynchronous download of one attachment and shows the photo progress overlay;
     * Retrofit on Android delivers the callbacks on the main thread, where the ImageView is
     * updated.
     */
    public void LoadPhoto(final ImageView oImageView, int intUSID, String strAuthKey, String strUsername, String strPassword, int intImageFAID, QuestionnaireLayout oQuestionnaireLayout, Context oContext) {
        try {
            setPhotoViewProgressVisibility(true);

            Call<ResponseBody> call = null;
            // User id and auth key are tried first, then username and password as received.
            if (intUSID > 0 && !TextUtils.isEmpty(strAuthKey)) {
                call = cAPIHelper.getAPIService(oContext).attachmentdownload(intUSID, strAuthKey, intImageFAID);
            } else if (!TextUtils.isEmpty(strUsername) && !TextUtils.isEmpty(strPassword)) {
                call = cAPIHelper.getAPIService(oContext).attachmentdownload(strUsername, strPassword, intImageFAID);
            }
            // With neither pair of credentials the outer catch logs the exception, and the
            // progress overlay shown above stays visible.
            if (call == null)
                throw new Exception("Authentication arguments missing in form photo download request");

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response != null && response.isSuccessful() && oImageView != null) {
                            Bitmap oBitmap = BitmapFactory.decodeStream(response.body().byteStream());

                            if(oBitmap != null) {
                                // The image is scaled to the screen width by
                                // cImage.GetResizedBitmap and shown at the fixed
                                // questionnaire_photo_height.
                                oBitmap = cImage.GetResizedBitmap(oBitmap, cUtil.getScreenWidth());

                                oImageView.getLayoutParams().height = (int) oContext.getResources().getDimension(R.dimen.questionnaire_photo_height);
                                oImageView.setImageBitmap(oBitmap);
                                oImageView.setVisibility(View.VISIBLE);
                            } else {
                                if(oQuestionnaireLayout != null) oQuestionnaireLayout.LogException("LoadPhoto.onResponse", new Exception("Unable to load file"));
                            }
                        } else if (response != null && response.errorBody() != null) {
                            // The error text collects the request URL, the ids and the server's
                            // error body, then is thrown so the catch below logs it.
                            String strError = "Photo Load Failed: ";

                            strError += " URL : " + call.request().url();
                            strError += " USID=" + intUSID + " FAID=" + intImageFAID;
                            strError += " Error : " + response.errorBody().string();

                            if (!TextUtils.isEmpty(strError)) throw new Exception(strError);
                            else throw new Exception("Photo Upload Failed. Please try again");
                        }
                    } catch (Exception oEx) {
                        if (oQuestionnaireLayout != null)
                            oQuestionnaireLayout.LogException("LoadPhoto", oEx);
                        else
                            oEx.printStackTrace();
                    }

                    // The overlay is hidden after every response, success or error; onFailure only
                    // logs and leaves it shown.
                    setPhotoViewProgressVisibility(false);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if (oQuestionnaireLayout != null)
                        oQuestionnaireLayout.LogException("LoadPhoto", new Exception(t));
                    else
                        t.printStackTrace();
                }
            });
        } catch (Exception oEx) {
            if (oQuestionnaireLayout != null) oQuestionnaireLayout.LogException("LoadPhoto", oEx);
            else oEx.printStackTrace();
        }
    }

    /**
     * For FILE_UPLOAD only: builds one gallery item per answer id with a prepared Retrofit
     * download call rather than a URL, and on a full-screen tap passes that item's attachment Uri
     * to ViewAttachmentForQuestionID.
     */
    public void LoadAttachmentGallery(int intUSID, String strAuthKey, String strUsername, String strPassword, QuestionnaireLayout oQuestionnaireLayout, Context oContext) {
        if(QTID == eQuestionTypeEnumerator.FILE_UPLOAD.getEnumID()) {
            View oView = moFileUploadView;
            cGalleryLayout oPhotoGalleryLayout = oView.findViewById(R.id.questionnaire_gallery_layout);

            final ArrayList<cGalleryItem> arrGalleryItem = new ArrayList<>();

            if (AnswerList != null && AnswerList.size() > 0) {
                int FAID;
                for (String Value : AnswerList) {
                    if (!TextUtils.isEmpty(Value)) {
                        FAID = 0;
                        // Ids are parsed as integers or truncated from decimal text; text that is
                        // neither gives 0, and the item is still created with it.
                        if (TextUtils.isDigitsOnly(Value)) FAID = Integer.parseInt(Value);
                        else if (Value.contains(".")) FAID = (int) Double.parseDouble(Value);

                        cGalleryItem oGalleryItem = new cGalleryItem(FAID);
                        Call<ResponseBody> call = null;
                        try {
                            if (intUSID > 0 && !TextUtils.isEmpty(strAuthKey))
                                call = cAPIHelper.getAPIService(oContext).attachmentdownload(intUSID, strAuthKey, FAID);
                            else if (!TextUtils.isEmpty(strUsername) && !TextUtils.isEmpty(strPassword))
                                call = cAPIHelper.getAPIService(oContext).attachmentdownload(strUsername, strPassword, FAID);
                        } catch (Exception oEx) {
                            if (oQuestionnaireLayout != null)
                                oQuestionnaireLayout.LogException("mLoadPhotoGallery.GetImageDownloadURL", oEx);
                        }

                        // Items without a call, because no credentials were given or creating the
                        // call failed, are left out of the gallery.
                        if (call != null) {
                            oGalleryItem.setFileDownload(call);
                            arrGalleryItem.add(oGalleryItem);
                        }
                    }
                }
            }

            oPhotoGalleryLayout.SetupGallery(arrGalleryItem, true, true, false);
            oPhotoGalleryLayout.RegisterForGalleryLayoutListener(new iGalleryLayoutListener() {
                @Override
                public void OnFullScreenImageClick(int id) {
                    try {
                        //If listener object exists and if items count > 0 in the gallery
                        if (oQuestionnaireLayout == null || arrGalleryItem.size() <= 0) return;

                        //Find the gallery item with the clicked id
                        cGalleryItem Item = null;
                        // The gallery reports the clicked item's id, which is matched against
                        // getID of each item built above.
                        for (cGalleryItem gItem : arrGalleryItem) {
                            if (gItem.getID() == id) {
                                Item = gItem;
                                break;
                            }
                        }
                        if (Item != null) {
                            //Call event and pass the attachment uri of the item that is clicked
                            oQuestionnaireLayout.ViewAttachmentForQuestionID(getFQID(), Item.getAttachmentUri());
                        }
                    } catch (Exception ex) {
                        if (oQuestionnaireLayout != null)
                            oQuestionnaireLayout.LogException("PhotoGallery.OnFullScreenImageClick", ex);
                    }
                }

                @Override
                public void OnRemoveImageClick(int id) {

                }

                @Override
                public void OnImageCaptionClick(int id) {

                }

                @Override
                public void OnImageLoadError(String Message) {
                    if (oQuestionnaireLayout != null)
                        oQuestionnaireLayout.LogException("PhotoGallery.OnImageLoadError", new Exception(Message));
                }

                @Override
                public void OnGalleryLayoutException(String Context, Exception ex) {
                    if (oQuestionnaireLayout != null) {
                        oQuestionnaireLayout.LogException(Context, ex);
                    }
                }
            });
        }
    }

    /**
     * Fills the gallery of the photo or file-upload view with one URL item per answer id. URLs
     * come from user id and auth key, else username with a hashed password, else a custom URL from
     * the questionnaire layout. Other question types return at once; for PHOTO and FILE_UPLOAD the
     * matching view must already be inflated.
     */
    public void LoadPhotoGallery(int intUSID, String strAuthKey, String strUsername, String strPassword, QuestionnaireLayout oQuestionnaireLayout, Context oContext) {
        View oView;
        if(QTID == eQuestionTypeEnumerator.PHOTO.getEnumID()) oView = moPhotoView;
        else if(QTID == eQuestionTypeEnumerator.FILE_UPLOAD.getEnumID()) oView = moFileUploadView;
        else return;
        cGalleryLayout oPhotoGalleryLayout = oView.findViewById(R.id.questionnaire_gallery_layout);

        final ArrayList<cGalleryItem> arrGalleryItem = new ArrayList<>();

        if(AnswerList != null && AnswerList.size() > 0) {
            int FAID;
            for(String Value : AnswerList) {
                if(!TextUtils.isEmpty(Value)) {
                    FAID = 0;
                    if(TextUtils.isDigitsOnly(Value)) FAID = Integer.parseInt(Value);
                    else if(Value.contains(".")) FAID = (int)Double.parseDouble(Value);

                    cGalleryItem oGalleryItem = new cGalleryItem(FAID);
                    String strURL = null;
                    try {
                        if (intUSID > 0 && !TextUtils.isEmpty(strAuthKey))
                            strURL = cAPIHelper.getInstance(oContext).GetEncodedAttachmentURL(intUSID, strAuthKey, FAID, oContext);
                        else if (!TextUtils.isEmpty(strUsername) && !TextUtils.isEmpty(strPassword))
                            strURL = cAPIHelper.getInstance(oContext).GetEncodedAttachmentURL(strUsername, cAPIHelper.GetPasswordHash(strPassword, oContext), FAID, oContext);
                        else if (oQuestionnaireLayout != null) {
                            strURL = oQuestionnaireLayout.GetCustomImageDownloadURL(FAID);
                        }
                    } catch (Exception oEx) {
                        if (oQuestionnaireLayout != null)
                            oQuestionnaireLayout.LogException("mLoadPhotoGallery.GetImageDownloadURL", oEx);
                    }
                    // Items with no URL are dropped, so the gallery can end up empty.
                    if(!TextUtils.isEmpty(strURL)) {
                        oGalleryItem.setURL(strURL);
                        arrGalleryItem.add(oGalleryItem);
                    }
                }
            }
        }

        oPhotoGalleryLayout.SetupGallery(arrGalleryItem, true, true, false);
        oPhotoGalleryLayout.RegisterForGalleryLayoutListener(new iGalleryLayoutListener() {
            @Override
            public void OnFullScreenImageClick(int id) {
                try {
                    if(oQuestionnaireLayout != null) {
                        // The gallery item id is passed to ViewPhoto together with this question's
                        // FQID.
                        oQuestionnaireLayout.ViewPhoto(getFQID(), id, null);
                    }
                }
                catch (Exception ex) {
                    if(oQuestionnaireLayout != null) oQuestionnaireLayout.LogException("PhotoGallery.OnFullScreenImageClick", ex);
                }
            }

            @Override
            public void OnRemoveImageClick(int id) {

            }

            @Override
            public void OnImageCaptionClick(int id) {

            }

            @Override
            public void OnImageLoadError(String Message) {
                if(oQuestionnaireLayout != null) oQuestionnaireLayout.LogException("PhotoGallery.OnImageLoadError", new Exception(Message));
            }

            @Override
            public void OnGalleryLayoutException(String Context, Exception ex) {
                if(oQuestionnaireLayout != null) {
                    oQuestionnaireLayout.LogException(Context, ex);
                }
            }
        });
    }

    private void DeletePhoto(int intUSID, int intFAID, String strAuthKey, String strUsername, String strPassword, QuestionnaireLayout oQuestionnaireLayout, final Context oContext) {
        Executors.newSingleThreadExecutor().execute(() -> {
        });
    }

    public String getPhotoName() {
        String link = "Photo_";
        // Example: FQID 12 gives "Photo_12_" followed by the date digits, an underscore, the time
        // digits and ".png"; the pattern's leading underscore supplies the separator, and digits
        // follow the default locale.
        String timeStamp = new SimpleDateFormat("_yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        return link + getFQID() + timeStamp + ".png";
    }

    /**
     * Shows a local image in the photo view straight from its Uri at the fixed photo height;
     * returns false when the photo view or its image is missing.
     */
    public boolean setPhotoFromUri(Uri oUri) {
        if(moPhotoView != null) {
            ImageView oImageView = moPhotoView.findViewById(R.id.questionnaire_photo);
            if(oImageView != null) {
                oImageView.getLayoutParams().height = (int) moPhotoView.getResources().getDimension(R.dimen.questionnaire_photo_height);
                oImageView.setImageURI(oUri);
                return true;
            }
        }
        return false;
    }

    /**
     * Toggles the progress overlay inside whichever layout was last stored in moPhotoView.
     */
    public void setPhotoViewProgressVisibility(boolean Show) {
        if(moPhotoView != null) {
            FrameLayout lyt = moPhotoView.findViewById(R.id.questionnaire_photo_progress);
            if (lyt != null) lyt.setVisibility(Show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Hides, rather than disables, the take and choose buttons.
     */
    public void DisablePhotoView(boolean Disabled) {
        if(moPhotoView != null) {
            Button btnTakePhoto = moPhotoView.findViewById(R.id.questionnaire_photo_btntakephoto);
            Button btnPhotoFromGallery = moPhotoView.findViewById(R.id.questionnaire_photo_btnchoosephoto);

            if (!Disabled) {
                if (btnTakePhoto != null) btnTakePhoto.setVisibility(View.VISIBLE);
                if (btnPhotoFromGallery != null) btnPhotoFromGallery.setVisibility(View.VISIBLE);
            } else {
                if (btnTakePhoto != null) btnTakePhoto.setVisibility(View.GONE);
                if (btnPhotoFromGallery != null) btnPhotoFromGallery.setVisibility(View.GONE);
            }
        }
    }

    public String ValidateSignatureSubmitted() {
        String strValidationError = null;
        cDrawingView vSignature = null;

        if(moSignView != null) vSignature = moSignView.findViewById(R.id.questionnaire_sign_signatureview);
        else strValidationError = "Unable to validate " + getTitle();

        if(vSignature != null) {
            // Reports an unsaved signature, meaning drawn, edited since loading and not uploaded.
            // A signature view that was never inflated also yields an error, while a pad with
            // nothing pending yields null.
            boolean blnUnsavedSignature = (vSignature.HasDrawing() && mblnSignEdited && !mblnSignUploaded);
            if (blnUnsavedSignature) strValidationError = "Please Save or Clear Signature for \"" + getTitle() + "\"";
        }

        return strValidationError;
    }

    public boolean ValidateSignatureUpload() {
        cDrawingView vSignature = null;

        if(moSignView != null) vSignature = moSignView.findViewById(R.id.questionnaire_sign_signatureview);

        if(vSignature != null) {
            // True when nothing needs uploading or the edit was uploaded; unlike
            // ValidateSignatureSubmitted, a missing view counts as fine.
            boolean blnUnsavedSignature = (vSignature.HasDrawing() && mblnSignEdited);
            if (blnUnsavedSignature) return mblnSignUploaded;
        }
        return true;
    }

    public void setSignViewUploadStatus(boolean Value) {
        mblnSignUploaded = Value;

        if(moSignView != null) {
            Button btnEnableSave = moSignView.findViewById(R.id.questionnaire_sign_btnDone);
            // Done stays enabled while the upload is not confirmed, so the user can retry; Clear
            // is enabled in both cases.
            btnEnableSave.setEnabled(!mblnSignUploaded);

            Button btnEnableClear = moSignView.findViewById(R.id.questionnaire_sign_btnClear);
            btnEnableClear.setEnabled(true);
        }
    }

    public void setSignViewProgressVisibility(boolean Show) {
        if (moSignView != null) {
            FrameLayout lyt = moSignView.findViewById(R.id.questionnaire_sign_progress);
            if (lyt != null) lyt.setVisibility(Show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Disabling shows the covering overlay over the pad, hides Done and Clear and locks the name
     * field; enabling reverses all three.
     */
    public void DisableSignView(boolean Disabled) {
        if (moSignView != null) {
            FrameLayout laySignatureDisable = moSignView.findViewById(R.id.questionnaire_sign_disable);
            EditText oName = moSignView.findViewById(R.id.questionnaire_sign_txtName);
            Button btnDone = moSignView.findViewById(R.id.questionnaire_sign_btnDone);
            Button btnClear = moSignView.findViewById(R.id.questionnaire_sign_btnClear);

            if (!Disabled) {
                if (oName != null) {
                    oName.setEnabled(true);
                }
                if (btnDone != null) btnDone.setVisibility(View.VISIBLE);
                if (btnClear != null) btnClear.setVisibility(View.VISIBLE);

                if (laySignatureDisable != null) laySignatureDisable.setVisibility(View.GONE);
            } else {
                if (oName != null) {
                    oName.setEnabled(false);
                }
                if (btnDone != null) btnDone.setVisibility(View.GONE);
                if (btnClear != null) btnClear.setVisibility(View.GONE);

                if (laySignatureDisable != null) laySignatureDisable.setVisibility(View.VISIBLE);
            }
        }
    }


    /**
     * Example: FQID 12 and Order 3 give "FileUpload_12_3.png"; unlike the photo name it is the
     * same on every call.
     */
    public String getFileUploadName() {
        String link = "FileUpload_";
        return link + getFQID() + "_" + getOrder() + ".png";
    }

    public void setFileUploadViewProgressVisibility(boolean Show) {
        if(moFileUploadView != null) {
            FrameLayout lyt = moFileUploadView.findViewById(R.id.questionnaire_fileupd_progress);
            if (lyt != null) lyt.setVisibility(Show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Passes the opposite flag to the picker, since it takes an allow-editing value.
     */
    public void DisableCustomPickerView(boolean Disabled) {
        if(mlytCustomPicker != null) {
            mlytCustomPicker.AllowEditing(!Disabled);
        }
    }

    /**
     * Hides or shows the upload button; the gallery stays visible either way.
     */
    public void DisableFileUploadView(boolean Disabled) {
        if(moFileUploadView != null) {
            Button btnUpload = moFileUploadView.findViewById(R.id.questionnaire_fileupd_btnupload);

            if (!Disabled) {
                if (btnUpload != null) btnUpload.setVisibility(View.VISIBLE);
            } else {
                if (btnUpload != null) btnUpload.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Example: FQID 12 and Order 3 give "FileDownload_12_3.png".
     */
    public String getFileDownloadName() {
        String link = "FileDownload_";
        return link + getFQID() + "_" + getOrder() + ".png";
    }

    public void setFileDownloadViewProgressVisibility(boolean Show) {
        if(moFileDownloadView != null) {
            FrameLayout lyt = moFileDownloadView.findViewById(R.id.questionnaire_filedwn_progress);
            if (lyt != null) lyt.setVisibility(Show ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Disables the button and shows the overlay rather than hiding the button.
     */
    public void DisableFileDownloadView(boolean Disabled) {
        if(moFileDownloadView != null) {
            FrameLayout layFileDownloadDisable = moFileDownloadView.findViewById(R.id.questionnaire_filedwn_disable);
            Button btnDownload = moFileDownloadView.findViewById(R.id.questionnaire_filedwn_btndownload);

            if (!Disabled) {
                if (btnDownload != null) btnDownload.setEnabled(true);

                if (layFileDownloadDisable != null) layFileDownloadDisable.setVisibility(View.GONE);
            } else {
                if (btnDownload != null) btnDownload.setEnabled(false);

                if (layFileDownloadDisable != null) layFileDownloadDisable.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Enables or disables the three toggles together; the tri-state view must have been inflated.
     */
    public void DisableTristateRadioView(boolean Disabled) {
        if(moTristateRadioView != null) {
            ToggleButton tglYes = moTristateRadioView.findViewById(R.id.questionnaire_btntoggleyes);
            ToggleButton tglNo = moTristateRadioView.findViewById(R.id.questionnaire_btntoggleno);
            ToggleButton tglNotApplicable = moTristateRadioView.findViewById(R.id.questionnaire_btntogglenotapplicable);

            if (!Disabled) {
                tglYes.setEnabled(true);
                tglNo.setEnabled(true);
                tglNotApplicable.setEnabled(true);
            }
            else {
                tglYes.setEnabled(false);
                tglNo.setEnabled(false);
                tglNotApplicable.setEnabled(false);
            }
        }
    }

    public int GetImageFAID() {
        String FAID = GetAnswer();

        if(!TextUtils.isEmpty(FAID)) {
            // Reads an attachment id from the first answer: plain digits, decimal text truncated,
            // or the last CSV item when that is all digits; anything else gives 0. Examples: "17"
            // gives 17, "17.0" gives 17, "3,17" gives 17, "abc" gives 0.
            if (TextUtils.isDigitsOnly(FAID)) return Integer.parseInt(FAID);
            else if (FAID.contains(".")) return (int) Double.parseDouble(FAID);
            else if (FAID.contains(",")) {
                String[] arrFAID = FAID.split(",");
                FAID = arrFAID[arrFAID.length-1];
                if (TextUtils.isDigitsOnly(FAID)) return Integer.parseInt(FAID);
            }
        }
        return 0;
    }

    public JSONObject GetAnswerJSON() throws JSONException {
        JSONObject answer = new JSONObject();
        answer.put("fqid", FQID);
        answer.put("faid", FAID);

        if(AnswerList != null) {
            JSONArray anwArray = new JSONArray();

            for (String Item : AnswerList) anwArray.put(Item);

            // fqid and faid are written every time, while anws appears only when AnswerList has
            // items, so an empty list and a null list give the same payload.
            if (anwArray.length() > 0) answer.put("anws", anwArray);
        }

        return answer;
    }

    /**
     * Serializes every non-transient field, options, rules and answers included, as they stand at
     * call time; run PopulateAnswerForQuestion first to capture what is on screen.
     */
    public String toJson() {
        Gson gson = new GsonBuilder().create();
        String Json = gson.toJson(this);

        return Json;
    }

    //region Internal Method
    private String[] mGetAnswerArray() {
        String[] arrAnswer = new String[0];

        String Response = mGetAnswerListAsCSV();
        // Splits the joined answer on commas, or else the first answer; with neither the result is
        // an empty array.
        if(TextUtils.isEmpty(Response)) Response = GetAnswer();
        if(!TextUtils.isEmpty(Response)) {
            if (Response.contains(",")) arrAnswer = Response.split(",");
            else arrAnswer = new String[]{Response};
        }

        return arrAnswer;
    }

    private String mGetSingleLineTextDataForItem(LinearLayout view) {
        String sData = "";
        EditText oField;

        switch (getType()) {
            case TEXT_SINGLE_LINE:
            case INTEGER_NUMBER:
            case DECIMAL_NUMBER:
                oField = view.findViewById(getResourceId());
                if (oField != null) {
                    // Returns trimmed text for the three single-line types and an empty string for
                    // other types, a missing field or blank input.
                    if(!TextUtils.isEmpty(oField.getText().toString().trim())) sData = oField.getText().toString().trim();
                }
                break;
        }

        return sData;
    }

    private String mGetMultiLineTextDataForItem(LinearLayout view) {
        String sData = "";
        EditText oField;

        oField = view.findViewById(getResourceId());
        if (oField != null) {
            if(!TextUtils.isEmpty(oField.getText().toString().trim())) sData = oField.getText().toString().trim();
        }

        return sData;
    }

    /**
     * True only for a RADIO_LIST whose checked button reads "yes" in any case; other types, no
     * options or no checked button give false.
     */
    private boolean mGetSingleChoiceBooleanData(LinearLayout view) {
        boolean blnData = false;
        RadioGroup oGroup;

        switch (getType()) {
            case RADIO_LIST:
                //Check if one ore items in the list
                if (getOptions() != null && getOptions().size() > 0) {
                    oGroup = view.findViewById(getResourceId());
                    if (oGroup != null) {
                        View oChild;
                        RadioButton oRadio;
                        //Find the checked Radio
                        for (int index = 0; index < oGroup.getChildCount(); index++) {
                            //Get the current child
                            oChild = oGroup.getChildAt(index);
                            if (oChild instanceof RadioButton) {
                                //Cast the object as Radio
                                oRadio = (RadioButton) oChild;
                                if (oRadio.isChecked()) {
                                    //If value is yes return true, otherwise false
                                    if(oRadio.getText().toString().equalsIgnoreCase("yes")) blnData = true;
                                    else blnData = false;

                                    //Only returning result for single checked radio button
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
        }

        return blnData;
    }

    private String mGetSingleChoiceStringData(LinearLayout view) {
        String strData = "";
        RadioGroup oGroup;
        Spinner oSpinner;

        switch (getType()) {
            case DROPDOWN_LIST:
                //Check if one ore items in the list
                if (getOptions() != null && getOptions().size() > 0) {
                    //spinner item selection
                    oSpinner = view.findViewById(getResourceId());
                    // The hint counts as no choice: an exact match with PlaceHolder, or "Please
                    // select" ignoring case when there is no PlaceHolder, becomes an empty string.
                    strData = oSpinner.getSelectedItem().toString();

                    if (!TextUtils.isEmpty(PlaceHolder)) {
                        if (strData.equals(PlaceHolder)) strData = "";
                    } else {
                        if (strData.equalsIgnoreCase("Please select")) strData = "";
                    }
                }
                break;
            case RADIO_LIST:
                //Check if one ore items in the list
                if (getOptions() != null && getOptions().size() > 0) {
                    //RadioGroup item selection
                    oGroup = view.findViewById(getResourceId());
                    if (oGroup != null) {
                        View oChild;
                        RadioButton oRadio;
                        //Find the checked Radio
                        for (int index = 0; index < oGroup.getChildCount(); index++) {
                            //Get the current child
                            oChild = oGroup.getChildAt(index);
                            if (oChild instanceof RadioButton) {
                                //Cast the object as Radio
                                oRadio = (RadioButton) oChild;
                                if (oRadio.isChecked()) {
                                    //Get the Value of single checked Radio
                                    strData = oRadio.getText().toString();
                                    //Only returning result for single checked radio button
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            case RADIO_TRI_STATE:
                if(moTristateRadioView != null) {
                    ToggleButton tglYes = moTristateRadioView.findViewById(R.id.questionnaire_btntoggleyes);
                    ToggleButton tglNo = moTristateRadioView.findViewById(R.id.questionnaire_btntoggleno);
                    ToggleButton tglNotApplicable = moTristateRadioView.findViewById(R.id.questionnaire_btntogglenotapplicable);

                    // Labels are trimmed the same way InflateTristateRadioItem trims them when
                    // restoring.
                    if (tglYes.isChecked()) strData = tglYes.getText().toString().trim();
                    else if (tglNo.isChecked()) strData = tglNo.getText().toString().trim();
                    else if (tglNotApplicable.isChecked()) strData = tglNotApplicable.getText().toString().trim();
                }
                break;
        }

        return strData;
    }

    private String mGetMultipleChoiceStringData(LinearLayout view) {
        int intChildCount;
        LinearLayout oLayout;
        CheckBox vCheck;
        RadioButton oRadio;
        StringBuilder strBuilder = new StringBuilder();

        //Check if one ore items in the list
        if (getOptions() != null && getOptions().size() > 0) {
            oLayout = view.findViewById(getResourceId());
            intChildCount = oLayout.getChildCount();

            //Check if the child count is not zero
            if (intChildCount > 0) {
                View oChild;
                //Collect all checked items as CSV
                boolean blnFirstItem = true;
                for (int index = 0; index < intChildCount; index++) {
                    oChild = oLayout.getChildAt(index);
                    if (oChild instanceof CheckBox) {
                        //Cast view object as checkbox
                        vCheck = (CheckBox) oChild;
                        if (vCheck.isChecked()) {

                            // Checked box texts are joined with commas in layout order. Example:
                            // boxes A, B, C with A and C checked give "A,C". Without options the
                            // lone radio yields "true" or "false".
                            if(!blnFirstItem) strBuilder.append(",");

                            strBuilder.append(vCheck.getText().toString());
                            blnFirstItem = false;
                        }
                    }
                }
            }
        }
        else {
            oLayout = view.findViewById(getResourceId());
            if(oLayout != null && oLayout.getChildCount() > 0) {
                View oChild = oLayout.getChildAt(0);
                if (oChild instanceof RadioButton) {
                    oRadio = (RadioButton) oChild;
                    if(oRadio.isChecked()) strBuilder.append("true");
                    else strBuilder.append("false");
                }
            }
        }

        return strBuilder.toString();
    }

    /**
     * Returns the trimmed text of the EditText with the resource id, or null when no such view
     * exists.
     */
    private String mGetDateSelectionStringData(LinearLayout view) {
        String strData = null;
        EditText oDate = view.findViewById(getResourceId());

        if (oDate != null) {
            strData = oDate.getText().toString().trim();
        }

        return strData;
    }

    private String mGetTimeSelectionStringData(LinearLayout view) {
        String strData = null;
        EditText oTime = view.findViewById(getResourceId());

        if (oTime != null) {
            strData = oTime.getText().toString().trim();
        }

        return strData;
    }

    /**
     * Populated and validated values reach the answer through this single call to SetAnswer.
     */
    private void mPopulateValue(String Value) {
        SetAnswer(Value);
    }

    private void mPopulateSingleLineText(LinearLayout view) {
        String strValue;

        //Get the entered value and store it as the answer
        strValue = mGetSingleLineTextDataForItem(view);
        mPopulateValue(strValue);
    }

    private void mPopulateMultiLineText(LinearLayout view) {
        String strValue;

        //Get the entered value and store it as the answer
        strValue = mGetMultiLineTextDataForItem(view);
        mPopulateValue(strValue);
    }

    /**
     * Stores the selected text at index 0; an empty selection stores an empty string instead of
     * clearing the list.
     */
    private void mPopulateSingleChoiceItem(LinearLayout view) {
        String strValue;

        //Get the selected value
        if(getType() == eQuestionTypeEnumerator.CHECKBOX) {
            boolean blnData = mGetSingleChoiceBooleanData(view);
            strValue = blnData ? "true" : "false";
        }
        else {
            strValue = mGetSingleChoiceStringData(view);
        }
        //Store the value as the answer
        mPopulateValue(strValue);
    }

    private void mPopulateMultipleChoiceItem(LinearLayout view) {
        String strValue;
        String[] arrValue;

        //Get the checked items as CSV
        strValue = mGetMultipleChoiceStringData(view);
        //Check if we need to update the existing value
        if(!TextUtils.isEmpty(strValue)) {
            if (strValue.contains(",")) {
                // Replaces AnswerList with the checked items: "A,C" gives A, C and a single "A"
                // gives A. split drops trailing empty parts and AddAnswer skips duplicates, so
                // repeated labels are stored once.
                arrValue = strValue.split(",");
                //Check if any answer is present
                if(arrValue.length > 0) {
                    //Check if the answer list already contains element, if yes then empty current list
                    if(AnswerList != null && AnswerList.size() > 0) AnswerList.clear();
                    //Add the elements to answer
                    for (String Value : arrValue) {
                        //Add the new answer into list
                        AddAnswer(Value);
                    }
                }
            } else {
                // A true/false checkbox ends up storing the single text "true" or "false" here.
                AnswerList = new ArrayList<>();
                AnswerList.add(strValue);
            }
        }
        else AnswerList = new ArrayList<>();
    }

    private void mPopulateDateTimeItem(LinearLayout view) throws ParseException {
        ConstraintLayout oDateTimeLayout = view.findViewById(getResourceId());
        AppCompatTextView oDateText = oDateTimeLayout.findViewById(R.id.questionnaire_date_label);
        AppCompatTextView oTimeText = oDateTimeLayout.findViewById(R.id.questionnaire_time_label);

        SimpleDateFormat oDateFormat;
        Date dtmDate;
        Calendar cal;

        switch  (getType()) {
            case DATE_AND_TIME:
                if (oDateText == null || TextUtils.isEmpty(oDateText.getText().toString().trim())) break;
                String strDate = oDateText.getText().toString().trim();

                // Parses the date label with the same medium format used to display it, giving
                // midnight of that day; hour and minute from the time label are copied on, and
                // seconds stay zero.
                dtmDate = DateFormat.getMediumDateFormat(oDateText.getContext()).parse(strDate);
                if(dtmDate == null) break;

                cal = Calendar.getInstance();
                cal.setTime(dtmDate);

                // With an empty time label the stored value is the date at midnight.
                if (oTimeText == null || TextUtils.isEmpty(oTimeText.getText().toString().trim())) {}
                else {
                    String strTime = oTimeText.getText().toString().trim();
                    // Parsing a time-only format gives a Date whose date part is ignored here;
                    // only hour and minute are taken.
                    dtmDate = android.text.format.DateFormat.getTimeFormat(oTimeText.getContext()).parse(strTime);

                    if(dtmDate != null) {
                        //Create calender to get time
                        Calendar cal2 = Calendar.getInstance();
                        cal2.setTime(dtmDate);

                        //Set the time to date value I.E. HOUR / MIN
                        cal.set(Calendar.HOUR_OF_DAY, cal2.get(Calendar.HOUR_OF_DAY));
                        cal.set(Calendar.MINUTE, cal2.get(Calendar.MINUTE));
                    }
                }

                //Get the date from formatted object
                dtmDate = cal.getTime();
                //Make sure the value is formatted
                oDateFormat = cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.API_REQ_DATE);
                //Update the answer into list
                SetAnswer(oDateFormat.format(dtmDate));
                break;
            case DATE_ONLY:
                if (oDateText == null || TextUtils.isEmpty(oDateText.getText().toString().trim())) break;
                String strData = oDateText.getText().toString().trim();

                java.text.DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(oDateText.getContext());
                // Label text that does not parse throws ParseException to
                // PopulateAnswerForQuestion's caller, and the answer stays unchanged.
                dtmDate = dateFormat.parse(strData);

                //Continue to populate data for answer
                oDateFormat = cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.CRM_DATE_ONLY);
                SetAnswer(oDateFormat.format(dtmDate));
                break;
            case TIME_ONLY:
                if (oTimeText == null || TextUtils.isEmpty(oTimeText.getText().toString().trim())) break;
                String strData2 = oTimeText.getText().toString().trim();

                // Stored in DISPLAY_TIME_ONLY, the format that InflateDateTimeSelectionLayout
                // parses when filling the time label.
                dtmDate = android.text.format.DateFormat.getTimeFormat(oTimeText.getContext()).parse(strData2);

                //Continue to populate data for answer
                oDateFormat = cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.DISPLAY_TIME_ONLY);
                SetAnswer(oDateFormat.format(dtmDate));
                break;
        }
    }
    //endregion

    //region Validation Methods
    private String mValidateSingleLineText(LinearLayout view) {
        // A missing field returns null, which counts as valid.
        EditText oField = view.findViewById(getResourceId());

        if (oField != null && oField.getText() != null) {
            if (TextUtils.isEmpty(oField.getText().toString().trim())) {
                return "Please enter " + getTitle();
            }
            else {
                // Lengths are compared as floats, so messages print the limits with a decimal
                // point: MinLength 3 with "ab" yields "Please enter a minimum of 3.0 characters
                // for" plus the title.
                String Value = oField.getText().toString().trim();
                //Check if minimum length is set and the entered string length is less than minimum
                if(getMinLength() > 0 && Value.length() < getMinLength())
                    return "Please enter a minimum of " + getMinLength() + " characters for " + getTitle();

                //Check if maximum length is set and the entered string length is more than maximum
                if(getMaxLength() > 0 && Value.length() > getMaxLength())
                    return "Please enter a maximum of " + getMaxLength() + " characters only, for " + getTitle();

                // For the numeric types the text must also parse, and the normalized number is
                // stored, so "007" is saved as "7"; plain text is stored trimmed.
                if(getType() == eQuestionTypeEnumerator.INTEGER_NUMBER) {
                    try {
                        int intResponse = Integer.parseInt(Value);
                        mPopulateValue(String.valueOf(intResponse));
                    } catch (Exception ex) {
                        return "Please enter valid value for " + getTitle();
                    }
                }
                else if(getType() == eQuestionTypeEnumerator.DECIMAL_NUMBER) {
                    try {
                        double dblResponse = Double.parseDouble(Value);
                        mPopulateValue(String.valueOf(dblResponse));
                    } catch (Exception ex) {
                        return "Please enter valid value for " + getTitle();
                    }
                }
                else {
                    mPopulateValue(oField.getText().toString().trim());
                }
            }
        }

        return null;
    }

    /**
     * Here MinLength and MaxLength are value bounds, not lengths. Once either bound is set, the
     * minimum is checked, and the maximum is checked only when it is above 0.
     */
    private String mValidateSingleLineNumber(LinearLayout view) {
        // A missing field returns null, so the question passes.
        EditText oField = view.findViewById(getResourceId());

        if (oField != null && oField.getText() != null) {
            if (oField.getText() == null || TextUtils.isEmpty(oField.getText().toString().trim())) {
                return "Please enter " + getTitle();
            }
            else {
                String Value = oField.getText().toString().trim();

                if(getType() == eQuestionTypeEnumerator.INTEGER_NUMBER) {
                    //Check the entered value against the minimum and maximum values
                    try {
                        int intResponse = Integer.parseInt(Value);

                        // Examples: Min 0 and Max 10 accept 0 to 10, so -1 fails the minimum; Min
                        // 5 and Max 0 require at least 5 with no upper bound; both at 0 skip the
                        // bounds, so any parsed value passes.
                        if(getMinLength() > 0 || getMaxLength() > 0) {
                            if(intResponse < getMinLength()) return "Please enter a minimum value of at least " + getMinLength() + " for " + getTitle();
                            if(getMaxLength() > 0 && intResponse > getMaxLength()) return "Please enter a maximum value of upto " + getMaxLength() + " for " + getTitle();
                        }

                        // The parsed value is stored, so "0012" becomes "12"; text outside the int
                        // range fails to parse and yields the invalid-value message.
                        mPopulateValue(String.valueOf(intResponse));
                    } catch (Exception ex) {
                        return "Please enter valid value for " + getTitle();
                    }
                }
                else if(getType() == eQuestionTypeEnumerator.DECIMAL_NUMBER) {
                    //Check the entered value against the minimum and maximum values
                    try {
                        double dblResponse = Double.parseDouble(Value);

                        if(getMinLength() > 0 || getMaxLength() > 0) {
                            if(dblResponse < getMinLength()) return "Please enter a minimum value of at least " + getMinLength() + " for " + getTitle();
                            if(getMaxLength() > 0 && dblResponse > getMaxLength()) return "Please enter a maximum value of upto " + getMaxLength() + " for " + getTitle();
                        }

                        // Decimals are stored in Java's double text form, so "2" becomes "2.0" and
                        // ".5" becomes "0.5".
                        mPopulateValue(String.valueOf(dblResponse));
                    } catch (Exception ex) {
                        return "Please enter valid value for " + getTitle();
                    }
                }
                else {
                    mPopulateValue(oField.getText().toString().trim());
                }
            }
        }

        return null;
    }

    /**
     * Only one bound is checked: a positive MinLength skips the maximum test, leaving it to the
     * input LengthFilter set at inflate time. Unlike the single-line validator this one stores
     * nothing.
     */
    private String mValidateMultiLineText(LinearLayout view) {
        EditText oField = view.findViewById(getResourceId());

        if (oField != null) {
            if (TextUtils.isEmpty(oField.getText().toString().trim())) {
                return "Please enter " + getTitle();
            }
            else {
                //Check if minimum characters are needed
                if(getMinLength() > 0) {
                    //Check if minimum text characters count is OK, or it need to have minimum number of characters
                    if (oField.getText().toString().trim().length() < getMinLength())
                        return "Please enter a minimum of " + getMinLength() + " characters for " + getTitle();
                }
                //Check if maximum characters are needed
                else if(getMaxLength() > 0) {
                    //Check if maximum text characters count is OK, or it need to be maximum number of characters
                    if (oField.getText().toString().trim().length() > getMaxLength())
                        return "Please enter a maximum of " + getMaxLength() + " characters only, for " + getTitle();
                }
            }
        }

        return null;
    }

    private String mValidate2DDropdownListItem(LinearLayout view) {
        // Checks AnswerList, not the spinners: a missing key names the key spinner's title and a
        // missing value the value spinner's title.
        if(AnswerList == null || AnswerList.size() == 0) return "Please select " + getTitle();
        else {
            String strKey = AnswerList.get(0);
            String strValue = "";

            if(AnswerList.size() > 1) strValue = AnswerList.get(1);

            if(TextUtils.isEmpty(strKey)) return "Please select " + getTitleFor2DDropdownList(false);

            // Example: title "Colour,Fruit" with AnswerList holding just Red yields "Please select
            // Fruit".
            if(TextUtils.isEmpty(strValue)) return "Please select " + getTitleFor2DDropdownList(true);
        }

        return null;
    }

    private String mValidateDropdownListItem(LinearLayout view) {
        String msgPleaseSelect = "Please select " + getTitle();
        String ValueSelected = "";
        String strErrorMessage = null;

        //Check if one ore items in the list
        if (getOptions() != null && getOptions().size() > 0) {
            //spinner item selection
            Spinner oSpinner = view.findViewById(getResourceId());

            // Fails when the spinner has no selection or shows the hint, and also when the
            // question has no options at all.
            if (oSpinner.getSelectedItem() == null) {
                strErrorMessage = msgPleaseSelect;
            } else {
                ValueSelected = oSpinner.getSelectedItem().toString();

                if (!TextUtils.isEmpty(PlaceHolder)) {
                    if (ValueSelected.equals(PlaceHolder)) strErrorMessage = msgPleaseSelect;
                } else {
                    if (ValueSelected.equalsIgnoreCase("Please select"))
                        strErrorMessage = msgPleaseSelect;
                }
            }
        }
        //If there are no options then error message
        else strErrorMessage = msgPleaseSelect;

        return strErrorMessage;
    }

    /**
     * Passes when the tri-state view was never inflated.
     */
    private String mValidateTristateRadioItem(LinearLayout view) {
        if(moTristateRadioView != null) {
            ToggleButton tglYes = moTristateRadioView.findViewById(R.id.questionnaire_btntoggleyes);
            ToggleButton tglNo = moTristateRadioView.findViewById(R.id.questionnaire_btntoggleno);
            ToggleButton tglNotApplicable = moTristateRadioView.findViewById(R.id.questionnaire_btntogglenotapplicable);

            if (!tglYes.isChecked() && !tglNo.isChecked() && !tglNotApplicable.isChecked())
                return "Please select " + getTitle();
        }

        return null;
    }

    private String mValidateMultiSelectItem(LinearLayout view) {
        //Check if one ore items in the list
        if (getOptions() != null && getOptions().size() > 0) {
            // Counts the tag buttons the Flow references instead of reading AnswerList; with no
            // options the check passes.
            int[] arrIds = mlytMultiSelectList.getReferencedIds();
            //Check if any tag item is selected
            if (arrIds.length == 0) return "Please select " + getTitle();
        }
        return null;
    }

    /**
     * Passes as soon as one button is checked; with no options it always fails.
     */
    private String mValidateRadioListItem(LinearLayout view) {
        //Check if one ore items in the list
        if (getOptions() != null && getOptions().size() > 0) {
            //RadioGroup item selection
            RadioGroup oGroup = view.findViewById(getResourceId());
            View oChild;
            RadioButton oRadio;
            //Find a checked Radio
            for (int index = 0; index < oGroup.getChildCount(); index++) {
                //Get the current child
                oChild = oGroup.getChildAt(index);
                if (oChild instanceof RadioButton) {
                    //Cast the object as Radio
                    oRadio = (RadioButton) oChild;
                    if (oRadio.isChecked()) {
                        return null;
                    }
                }
            }
        }
        return "Please select " + getTitle();
    }

    /**
     * Passes when any box is checked, or, without options, when the lone Yes radio is checked.
     */
    private String mValidateCheckboxItem(LinearLayout view) {
        //Check if one ore items in the list
        if (getOptions() != null && getOptions().size() > 0) {
            LinearLayout oLayout;
            int intChildCount;
            View oChild;
            CheckBox vCheck;

            oLayout = view.findViewById(getResourceId());
            intChildCount = oLayout.getChildCount();

            //Check if the child count is not zero
            if (intChildCount > 0) {
                //Find a checked item
                for (int index = 0; index < intChildCount; index++) {
                    oChild = oLayout.getChildAt(index);
                    if (oChild instanceof CheckBox) {
                        //Cast view object as checkbox
                        vCheck = (CheckBox) oChild;
                        if (vCheck.isChecked()) return null;
                    }
                }
            }
        }
        else {
            LinearLayout oLayout;
            View oChild;
            oLayout = view.findViewById(getResourceId());
            if(oLayout != null && oLayout.getChildCount() > 0) {
                oChild = oLayout.getChildAt(0);
                if (oChild instanceof RadioButton) {
                    RadioButton rdo = (RadioButton) oChild;
                    if (rdo.isChecked()) return null;
                }
            }
        }

        return "Please select " + getTitle();
    }

    private String mValidateDateTimeSelectionItem(LinearLayout view) {
        ConstraintLayout oDateTimeLayout = view.findViewById(getResourceId());
        AppCompatTextView oDateText = oDateTimeLayout.findViewById(R.id.questionnaire_date_label);
        AppCompatTextView oTimeText = oDateTimeLayout.findViewById(R.id.questionnaire_time_label);

        switch  (getType()) {
            case DATE_AND_TIME:
                // && binds tighter than ||, so each half pairs a label with its own emptiness
                // test; date and time both have to be filled.
                if(oDateText != null && TextUtils.isEmpty(oDateText.getText().toString().trim())
                    || oTimeText != null && TextUtils.isEmpty(oTimeText.getText().toString().trim()))
                    return "Please select " + getTitle();
                break;
            case DATE_ONLY:
                if(oDateText != null && TextUtils.isEmpty(oDateText.getText().toString().trim()))
                    return "Please select " + getTitle();
                break;
            case TIME_ONLY:
                if(oTimeText != null && TextUtils.isEmpty(oTimeText.getText().toString().trim()))
                    return "Please select " + getTitle();
                break;
        }

        return null;
    }

    private String mValidatePhotoItem(LinearLayout responseLayout) {
        String FAID = GetAnswer();
        if (!TextUtils.isEmpty(FAID)) {
            int intFAID = 0;
            // Passes once the first answer parses to a positive id, decimal text such as "17.0"
            // included; a value like "1.2.3" is caught and counts as 0.
            if (TextUtils.isDigitsOnly(FAID)) intFAID = Integer.parseInt(FAID);
            else if (FAID.contains(".")) {
                try {
                    intFAID = (int) Double.parseDouble(FAID);
                } catch (NumberFormatException ex) {
                    intFAID = 0;
                }
            }
            //Check if FAID is present, then photo is uploaded
            if(intFAID > 0) return null;
        }
        return "Please Enter " + getTitle() + ".";
    }

    private String mValidateSignatureItem(LinearLayout responseLayout) {
        String FAID = GetAnswer();
        if (!TextUtils.isEmpty(FAID)) {
            int intFAID = 0;
            if (TextUtils.isDigitsOnly(FAID)) intFAID = Integer.parseInt(FAID);
            else if (FAID.contains(".")) {
                try {
                    intFAID = (int) Double.parseDouble(FAID);
                } catch (NumberFormatException ex) {
                    intFAID = 0;
                }
            }
            //Check if FAID is present, then signature is uploaded
            if(intFAID > 0) return null;
        }

        // With no stored id, a SIGNATURE question that holds an unsaved drawing gets a save
        // prompt; every other case asks for a signature.
        if(QTID == eQuestionTypeEnumerator.SIGNATURE.getEnumID()) {
            cDrawingView vSignature = null;

            if(moSignView != null) vSignature = moSignView.findViewById(R.id.questionnaire_sign_signatureview);

            if (vSignature != null) {
                boolean blnUnsavedSignature = (vSignature.HasDrawing() && mblnSignEdited && !mblnSignUploaded);

                if(blnUnsavedSignature) return "Please Save Signature for \"" + getTitle() + "\"";
            }
        }

        return "Please Enter Signature for \"" + getTitle() + "\"";
    }
    //endregion

    private void mLoadSignatureImage(int intUSID, String strAuthKey, final cDrawingView vSignature, final EditText Name, int intFAID, final QuestionnaireLayout oQuestionnaireLayout, Context oContext) {
        // Downloads with user id and auth key only, restores the name from the Caption64 header or
        // else Filename64, both Base64 text decoded with the platform charset, and draws the
        // bitmap into the pad. Errors go to OnQuestionnaireError, using the message of a JSON
        // error body when present.
        try {
            Call<ResponseBody> call = cAPIHelper.getAPIService(oContext).attachmentdownload(intUSID, strAuthKey, intFAID);

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful() && response.body() != null) {
                            Headers URLHeaders = response.headers();
                            // Caption64 takes priority; Filename64 fills the name only when no
                            // caption header is present.
                            String Caption64 = URLHeaders.get("Caption64");
                            if(!TextUtils.isEmpty(Caption64)) {
                                byte[] data = Base64.decode(Caption64, Base64.NO_WRAP);
                                String Caption = new String(data);
                                Name.setText(Caption);
                            }
                            else if(URLHeaders.get("Filename64") != null) {
                                byte[] data = Base64.decode(URLHeaders.get("Filename64"), Base64.DEFAULT);
                                String filename = new String(data);
                                Name.setText(filename);
                            }

                            Bitmap oBitmap = BitmapFactory.decodeStream(response.body().byteStream());
                            oBitmap = cImage.GetResizedBitmap(oBitmap, cUtil.getScreenWidth());

                            vSignature.SetBitmap(oBitmap);
                        }
                        else if(oQuestionnaireLayout != null) {
                            String strError = response.errorBody() != null ? response.errorBody().string() : null;

                            if (!TextUtils.isEmpty(strError)) {
                                Gson gson = new Gson();
                                // The error body is tried as a cAPIResponse; a body without a
                                // message is shown raw.
                                cAPIResponse hResponseBody = gson.fromJson(strError, cAPIResponse.class);

                                if (hResponseBody != null && !TextUtils.isEmpty(hResponseBody.getMessage()))
                                    oQuestionnaireLayout.OnQuestionnaireError(hResponseBody.getMessage());
                                else
                                    oQuestionnaireLayout.OnQuestionnaireError(strError);
                            } else
                                oQuestionnaireLayout.OnQuestionnaireError("API response failure");
                        }
                        setSignViewProgressVisibility(false);
                    }catch (Exception ex) {
                        ex.printStackTrace();
                        if(oQuestionnaireLayout != null) oQuestionnaireLayout.OnQuestionnaireError(ex.getLocalizedMessage());
                        setSignViewProgressVisibility(false);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    if(oQuestionnaireLayout != null) oQuestionnaireLayout.OnQuestionnaireError(t.getLocalizedMessage());
                    setSignViewProgressVisibility(false);
                }
            });

            // The overlay is shown after enqueue returns; when this runs on the main thread the
            // callbacks cannot run before this line, so their hide call comes after it.
            setSignViewProgressVisibility(true);
        } catch (Exception oEx) {
            oEx.printStackTrace();
        }
    }

    /**
     * Exact, case-sensitive match; returns the first matching index or -1, and value must not be
     * null.
     */
    private int mGetSelectedIndex(ArrayList<String> items, String value) {
        for (int i = 0; i < items.size(); i++) {
            if (value.equals(items.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Keeps the caller's list object itself, so later edits here change that list too.
     */
    public void SetAnswerList(ArrayList<String> Answer) {
        AnswerList = Answer;
    }

    /**
     * Returns the live list, not a copy, and it may be null.
     */
    public ArrayList<String> GetAnswerList() {
        return AnswerList;
    }

    public void SetAnswer(String Answer) {
        if(AnswerList == null) AnswerList = new ArrayList<>();

        // Overwrites index 0 and keeps any later items. Example: Red, Apple after
        // SetAnswer("Green") becomes Green, Apple.
        if(AnswerList.size() > 0) AnswerList.set(0, Answer);
        else AnswerList.add(Answer);
    }

    public void AddAnswer(String Answer) {
        if(AnswerList == null) AnswerList = new ArrayList<>();

        // Appends unless an equal string is already present, so the list behaves like an ordered
        // set; it is created on first use.
        if(!AnswerList.contains(Answer)) AnswerList.add(Answer);
    }

    private String mGetAnswerListAsCSV() {
        //Fall back to the default answers when no answer is set
        if(AnswerList == null || AnswerList.size() <= 0) {
            // The defaults are copied, and the copy becomes AnswerList from here on, so a later
            // toJson writes them as the answer.
            if (DefaultAnswerList != null && DefaultAnswerList.size() > 0) {
                AnswerList = new ArrayList<String>(DefaultAnswerList);
            }
        }

        // Joins with commas and no escaping. Example: A, B, C gives "A,B,C", so an item containing
        // a comma splits into two for readers of this text. Returns null when no answer exists
        // even after the defaults.
        if(AnswerList != null && AnswerList.size() > 0) {
            StringBuilder oBuilder = new StringBuilder("");
            for(int index=0; index < AnswerList.size(); index++) {
                oBuilder.append(AnswerList.get(index));
                if(index != (AnswerList.size()-1)) oBuilder.append(",");
            }
            return oBuilder.toString();
        }
        else return null;
    }

    public String GetAnswer() {
        // First answer, else first default without copying the defaults into AnswerList, else
        // null.
        if(AnswerList != null && AnswerList.size() > 0) return AnswerList.get(0);
        else if(DefaultAnswerList != null && DefaultAnswerList.size() > 0) return DefaultAnswerList.get(0);
        else return null;
    }

    public boolean IsIgnoreValidation() {
        // True for IMAGE_VIEW, TITLE_ONLY, HTML_VIEW and FILE_DOWNLOAD, whose views collect no
        // input; every other type is validated.
        eQuestionTypeEnumerator eQuestionType = eQuestionTypeEnumerator.getByEnumID(QTID);
        switch (eQuestionType) {
            case IMAGE_VIEW:
            case TITLE_ONLY:
            case HTML_VIEW:
            case FILE_DOWNLOAD:
                return true;
            default:
                return false;
        }
    }
}
