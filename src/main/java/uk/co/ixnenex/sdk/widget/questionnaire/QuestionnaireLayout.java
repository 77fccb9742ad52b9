/*
 * Builds a vertical Android form from a cQuestionnaireForm. SetupQuestionnaire adds an optional
 * header, then one white content block and a separator per question, with each question object
 * building its own input view by type; the block is stored back on the question as ContentView.
 * Later calls depend on that state: ValidateQuestionnaire walks the questions in list order and
 * highlights the first failing block, setQuestionnaireEnabled finds each input by the resource ID
 * given at setup, and GetAnswerJSON copies on-screen values into the questions before serialising
 * them. Photo, file and signature answers are uploaded by background tasks that hold the layout
 * weakly, choose session-key or username/password authentication, and record the returned
 * attachment ID as an answer. Camera, file picking, scan permission, progress and error reporting
 * go through the registered listener, and each of those calls does nothing when no listener is
 * set.
 */
package uk.co.ixnenex.sdk.widget.questionnaire;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import javax.annotation.Nullable;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

import uk.co.ixnenex.sdk.R;
import uk.co.ixnenex.sdk.api.DTO.cAttachmentUploadResponse;
import uk.co.ixnenex.sdk.api.cAPIHelper;
import uk.co.ixnenex.sdk.api.eFKTypeEnumerator;
import uk.co.ixnenex.sdk.api.service.iAPIService;
import uk.co.ixnenex.sdk.image.cImage;
import uk.co.ixnenex.sdk.util.cDateUtil;
import uk.co.ixnenex.sdk.util.cUtil;
import uk.co.ixnenex.sdk.util.eDateFormatEnumerator;

public class QuestionnaireLayout extends LinearLayout {
    /**
     * Tint given to a question block that fails validation. ValidateQuestionnaire sets each block
     * back to white as it reaches that question, then applies this colour when the check fails.
     */
    private static final int kErrorBkgColor = Color.rgb(247, 222, 222);
    /**
     * Session ID for API calls. The upload tasks use the session and key only when this is above
     * zero, so the -1 set by the username overload and by ResetQuestionnaire sends them to the
     * username and password pair instead.
     */
    private int mintUSID;
    private String mstrAuthKey;
    private String mstrUsername;
    /**
     * Holds the hash returned by cAPIHelper.GetPasswordHash, not the text the caller passed. It is
     * handed unchanged to the upload tasks and to the question builders.
     */
    private String mstrPassword;
    /**
     * Set only by the full setup overload. The shorter overloads read it back through getBkgColor,
     * so they pass 0 before any earlier setup and the previous colour after one.
     */
    private int mintBkgColor;
    /**
     * Both action-sheet colours are stored by setup and exposed through the getters. Every shorter
     * overload passes 0 for both.
     */
    private int mintPosBkgColor;
    private int mintNegBkgColor;
    /**
     * The form currently on screen. Validation, answer building, enabling and the upload entry
     * points all read its question list. ResetQuestionnaire sets it back to null, after which
     * several methods return early or skip their work.
     */
    private cQuestionnaireForm moQuestionnaire;
    /**
     * True only after the full setup overload has added every question view and applied the
     * enabled state. It is false from construction and again after ResetQuestionnaire.
     */
    private boolean mblnLoadComplete;
    /**
     * Single host callback. Setup hands this reference to the two-level dropdown and custom picker
     * builders, and the upload tasks read it from the layout when they finish.
     */
    private iQuestionnaireLayoutListener mListener;

    // region Constructor

    public QuestionnaireLayout(Context context) {
        this(context, null);
    }

    public QuestionnaireLayout(final Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.QuestionnaireLayout, 0, 0);
        typedArray.recycle();

        //create a linear layout for all the questions
        setOrientation(LinearLayout.VERTICAL);
        // Gravity affects only where children sit when the layout has spare height. Questions
        // still stack from top to bottom in the order they are added.
        setGravity(Gravity.CENTER_VERTICAL);

        // Stays false until SetupQuestionnaire finishes.
        mblnLoadComplete = false;
    }

    // endregion

    // region Setup

    public void RegisterForQuestionnaireLayoutListener(iQuestionnaireLayoutListener poListener) {
        // Only one listener is kept, so registering again replaces the previous one. Register
        // before SetupQuestionnaire: the two-level dropdown and custom picker questions receive
        // the value mListener has at setup time.
        mListener = poListener;
    }

    public void UnRegisterFromQuestionnaireLayoutListener() {
        // Uploads already running notice this change, because their callbacks read mListener from
        // the layout when they finish. After unregistering, the host gets no progress or
        // completion calls from them.
        mListener = null;
    }

    public int getBkgColor() {
        return mintBkgColor;
    }

    public int getPosBkgColor() {
        return mintPosBkgColor;
    }

    public int getNegBkgColor() {
        return mintNegBkgColor;
    }

    /**
     * Lets the host check whether setup has finished before it validates or reads answers.
     */
    public boolean getIsLoadComplete() {
        return mblnLoadComplete;
    }

    /***
     *
     * @param pintUSID
     * @param pstrAuthKey
     * @param poQuestionnaire
     * @param pContext
     */
    public void SetupQuestionnaire(
            int pintUSID
            , String pstrAuthKey
            , cQuestionnaireForm poQuestionnaire
            , Context pContext
    ) {
        // Defaults to controls enabled and the questionnaire title shown.
        SetupQuestionnaire(
                pintUSID
                , pstrAuthKey
                , poQuestionnaire
                , false
                , true
                , pContext
        );
    }

    /***
     *
     * @param pintUSID
     * @param pstrAuthKey
     * @param poQuestionnaire
     * @param pblnDisabled
     * @param pContext
     */
    public void SetupQuestionnaire(
            int pintUSID
            , String pstrAuthKey
            , cQuestionnaireForm poQuestionnaire
            , boolean pblnDisabled
            , Context pContext
    ) {
        // This overload passes the caller's pblnDisabled through and always shows the title.
        SetupQuestionnaire(
                pintUSID
                , pstrAuthKey
                , poQuestionnaire
                , pblnDisabled
                , true
                , pContext
        );
    }

    /***
     *
     * @param pintUSID
     * @param pstrAuthKey
     * @param poQuestionnaire
     * @param pblnDisabled
     * @param pblnDisplayTitle
     * @param pContext
     */
    public void SetupQuestionnaire(
            int pintUSID
            , String pstrAuthKey
            , cQuestionnaireForm poQuestionnaire
            , boolean pblnDisabled
            , boolean pblnDisplayTitle
            , Context pContext
    ) {
        // Delegates to the full overload. It passes the background already stored in mintBkgColor
        // (0 before any earlier setup) and 0 for both action-sheet colours.
        SetupQuestionnaire(
                pintUSID
                , pstrAuthKey
                , poQuestionnaire
                , getBkgColor()
                , 0
                , 0
                , pblnDisabled
                , pblnDisplayTitle
                , pContext
        );
    }

    /***
     *
     * @param pstrUsername
     * @param pstrPassword
     * @param poQuestionnaire
     * @param pblnDisabled
     * @param pblnDisplayTitle
     * @param pContext
     */
    public void SetupQuestionnaire(
            String pstrUsername
            , String pstrPassword
            , cQuestionnaireForm poQuestionnaire
            , boolean pblnDisabled
            , boolean pblnDisplayTitle
            , Context pContext
    ) {
        // The username is kept as given. The password is replaced here by its hash, computed with
        // the supplied Context, and only the hash is stored.
        mstrUsername = pstrUsername;
        mstrPassword = cAPIHelper.GetPasswordHash(pstrPassword, pContext);

        // Passing -1 and a null key makes the uploads and question builders fall back to the
        // username and hash. Their session branch needs an ID above zero and a non-empty key.
        SetupQuestionnaire(
                -1
                , null
                , poQuestionnaire
                , getBkgColor()
                , 0
                , 0
                , pblnDisabled
                , pblnDisplayTitle
                , pContext
        );
    }

    /***
     *
     * @param pintUSID - User session ID
     * @param pstrAuthKey - Auth Key
     * @param poQuestionnaire - Question object
     * @param pintBkgColor - Background
     * @param pintPosBkgColor - Positive action sheet background
     * @param pintNegBkgColor - Negative action sheet background
     * @param pblnDisabled - Disable control
     * @param pblnDisplayTitle - Display questionnaire title
     * @param pContext
     */
    public void SetupQuestionnaire(
            int pintUSID
            , String pstrAuthKey
            , cQuestionnaireForm poQuestionnaire
            , int pintBkgColor
            , int pintPosBkgColor
            , int pintNegBkgColor
            , boolean pblnDisabled
            , boolean pblnDisplayTitle
            , Context pContext
    ) {
        // Fields are set before any view is built, because the per-question builders below read
        // mintUSID, mstrAuthKey and the credentials from the fields rather than from the
        // parameters.
        mintUSID = pintUSID;
        mstrAuthKey = pstrAuthKey;
        moQuestionnaire = poQuestionnaire;
        mintBkgColor = pintBkgColor;
        // The background is applied as a ColorDrawable, which is the only kind mGetBackgroundColor
        // reads a colour from.
        setBackgroundColor(pintBkgColor);
        mintPosBkgColor = pintPosBkgColor;
        mintNegBkgColor = pintNegBkgColor;

        // region Form Header

        if (
                moQuestionnaire.getFKType() == cQuestionnaireForm.kFORM_TYPE_GENERAL_FORM
                        || moQuestionnaire.getFKType() == cQuestionnaireForm.kFORM_TYPE_DATASET_FORM
        ) {
            // form / audit title
            View lblFormTitle = mAddFormTitle(moQuestionnaire.getTitle(), pContext);
            // form / audit description
            View lblFormDescription = mAddSaveAsDescription(moQuestionnaire.getDescription(), pContext);
            // save as content title
            View lblSaveAs = mAddDescription("This title will help you find this form in the completed form list", pContext);

            // save as content textbox
            EditText txtSaveAsWhat = new EditText(pContext);
            // The name box gets the shared box background and an input filter from cUtil that
            // blocks emoji. It also gets a generated ID so other lookups can find it.
            txtSaveAsWhat.setBackgroundResource(R.drawable.box_background);
            txtSaveAsWhat.setFilters(new InputFilter[]{cUtil.EmojiDisableInputFilter});
            txtSaveAsWhat.setId(cUtil.generateViewId());

            // Text already saved on the form wins. Otherwise a general form gets a generated
            // default name, and an autonumbered dataset form gets only a hint. A dataset form
            // without autonumbering and without saved text starts blank, and ValidateQuestionnaire
            // then asks for a name.
            if (!TextUtils.isEmpty(poQuestionnaire.getSaveAs())) {
                txtSaveAsWhat.setText(poQuestionnaire.getSaveAs());
            } else if (moQuestionnaire.getFKType() == cQuestionnaireForm.kFORM_TYPE_GENERAL_FORM) {
                String strTitle = moQuestionnaire.getTitle();
                // Spaces in the title become underscores and the current date is appended in the
                // CRM_DATE_ONLY_v3 format. A title of Site Visit gives Site_Visit_ followed by
                // today's date, and an empty title gives Form_ followed by the date.
                txtSaveAsWhat.setText(String.format("%s_%s",
                        TextUtils.isEmpty(strTitle) ? "Form" : strTitle.replaceAll(" ", "_")
                        , cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.CRM_DATE_ONLY_v3).format(new Date())
                ));
            } else if (
                    moQuestionnaire.getFKType() == cQuestionnaireForm.kFORM_TYPE_DATASET_FORM
                            && poQuestionnaire.IsSaveAsAutoNumbering()
            ) {
                // This is only a hint, so the text stays empty. ValidateQuestionnaire skips the
                // name check for autonumbered dataset forms, and GetAnswerJSON then sends an empty
                // saveas value.
                txtSaveAsWhat.setHint("Autonumber");
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // One 8dp value, converted to pixels, is reused for the top and bottom margins and for
            // all four paddings of the name box.
            int intMarginPix = (int) cUtil.convertDpToPixel(8, pContext);
            layoutParams.setMargins(0, intMarginPix, 0, intMarginPix);
            txtSaveAsWhat.setLayoutParams(layoutParams);
            txtSaveAsWhat.setPadding(intMarginPix, intMarginPix, intMarginPix, intMarginPix);
            // Storing the box on the form is what lets ValidateQuestionnaire, GetAnswerJSON and
            // setQuestionnaireEnabled reach it later without a view lookup.
            poQuestionnaire.SaveAsView = txtSaveAsWhat;

            // The header card is created with zero margins on every side, so it spans the full
            // width of this layout.
            CardView cardview = this.createCardView(0, 0, 0, 0);
            LinearLayout llContentLayout = this.createContentLayout();

            // Order inside the card: form title, form description, the name box, then the line
            // explaining the name, which sits below the box rather than above it.
            llContentLayout.addView(lblFormTitle);
            llContentLayout.addView(lblFormDescription);
            llContentLayout.addView(txtSaveAsWhat);
            llContentLayout.addView(lblSaveAs);

            cardview.addView(llContentLayout);

            addView(cardview);
            addView(mQuestionSeparatorView());
        } else if (pblnDisplayTitle && !TextUtils.isEmpty(moQuestionnaire.getTitle())) {
            // Forms that are not general or dataset forms get a header only when the caller asks
            // for a title and the title is non-empty. The description slot becomes an empty
            // placeholder View when there is no description.
            LinearLayout llContentLayout = this.createContentLayout();
            // title
            llContentLayout.addView(mAddTitle(moQuestionnaire.getTitle(), pContext));
            // description if exists
            llContentLayout.addView(mAddDescription(moQuestionnaire.getDescription(), pContext));
            addView(llContentLayout);
            addView(mQuestionSeparatorView());
        }

        // endregion

        if (moQuestionnaire.getQuestionSetList() != null && moQuestionnaire.getQuestionSetList().size() > 0) {
            // Questions are built and added in list order without sorting, so the on-screen order
            // matches the order ValidateQuestionnaire checks and GetAnswerJSON serialises.
            for (cQuestionSet poQuestion : moQuestionnaire.getQuestionSetList()) {
                // assign ID
                poQuestion.setResourceId(cUtil.generateViewId());

                // The generated resource ID assigned just above is the one setQuestionnaireEnabled
                // later passes to findViewById for this question. Escaped ampersands are turned
                // back into & before mAddTitle parses the title as HTML. Required questions get a
                // trailing asterisk, which mAddTitle colours red, but title-only entries do not.
                String strTitle = poQuestion.getTitle().replaceAll("&amp;", "&");
                if (poQuestion.isRequired() && poQuestion.getType() != eQuestionTypeEnumerator.TITLE_ONLY) {
                    strTitle += "*";
                }
                // mAddTitle and mAddDescription return an empty plain View when their text is
                // empty. Both variables are therefore non-null and can be added without checks.
                View lblQuestionTitle = mAddTitle(strTitle, pContext);
                View lblQuestionDesc = mAddDescription(poQuestion.getDescription(), pContext);

                View questionItem = null;
                // Types without a case of their own leave questionItem null. Their block then
                // shows only the title and description.
                switch (poQuestion.getType()) {
                    // Single-line text uses the scan-capable builder and is the only text type
                    // that receives this layout. setQuestionnaireEnabled toggles its scan view as
                    // well as its EditText.
                    case TEXT_SINGLE_LINE: {
                        // single line text
                        questionItem = poQuestion.InflateSingleLineTextWithScanLayout(this, pContext);
                        break;
                    }
                    // This empty case has no break, so decimal numbers fall through to the integer
                    // case and share the same single-line text builder.
                    case DECIMAL_NUMBER: {
                        // decimal number
                    }
                    case INTEGER_NUMBER: {
                        // integer number
                        questionItem = poQuestion.InflateSingleLineText(pContext);
                        break;
                    }
                    case TEXT_MULTILINE: {
                        // multi line text
                        questionItem = poQuestion.InflateMultilineText(pContext);
                        break;
                    }
                    case DROPDOWN_LIST: {
                        // dropdown list
                        questionItem = poQuestion.AddDropDownList(pContext);
                        break;
                    }
                    // A two-level dropdown swaps the generic title and description for the
                    // first-level texts. It then appends a divider and the whole second level
                    // inside the first level's layout, so both levels end up in one question
                    // block.
                    case DROPDOWN_LIST_2D: {
                        // 2D dropdown list
                        String title = poQuestion.getTitleFor2DDropdownList(false);
                        // An empty generic title leaves a plain View, so a new TextView is built
                        // from the first-level title. Otherwise the existing label's text is
                        // replaced, with the asterisk coloured red when the question is required.
                        if (!(lblQuestionTitle instanceof TextView)) {
                            lblQuestionTitle = mAddTitle(poQuestion.isRequired() ? String.format("%s*", title) : title, pContext);
                        } else if (poQuestion.isRequired()) {
                            ((TextView) lblQuestionTitle).setText(mAppendMandatoryAstrix(String.format("%s*", title)));
                        } else {
                            ((TextView) lblQuestionTitle).setText(title);
                        }
                        // The generic description may also be a plain View, in which case a proper
                        // icon-and-text row is built first. The text child is found by the tag
                        // made of the row's ID and _2, so a row with ID 1234 has its text tagged
                        // 1234_2. This matches how mAddDescription tags its children.
                        if (!TextUtils.isEmpty(poQuestion.getDescriptionFor2DDropdownList(false))) {
                            if (!(lblQuestionDesc instanceof LinearLayout)) {
                                lblQuestionDesc = mAddDescription(poQuestion.getDescriptionFor2DDropdownList(false), pContext);
                            }
                            LinearLayout lytDescription = (LinearLayout) lblQuestionDesc;
                            TextView lblDescription1st = (TextView) lytDescription.findViewWithTag(String.format("%s_2", lytDescription.getId()));
                            if (lblDescription1st != null) {
                                lblDescription1st.setText(poQuestion.getDescriptionFor2DDropdownList(false));
                            }
                        }

                        // The cast relies on the first level coming back as a LinearLayout,
                        // because the divider and the second level are added into it.
                        LinearLayout lytQuestionLayout = (LinearLayout) poQuestion.AddDropDownList_2D(false, mListener, pContext);

                        View lblQuestionTitle2nd = mAddTitle(poQuestion.getTitleFor2DDropdownList(true), pContext);
                        View lblQuestionDesc2nd = mAddDescription(poQuestion.getDescriptionFor2DDropdownList(true), pContext);
                        View dropdownlist2nd = poQuestion.AddDropDownList_2D(true, mListener, pContext);

                        // These 8dp layout params are created once and shared by the separator
                        // views. The 16dp spacer below gives more room between the divider line
                        // and the second-level title.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT
                                , (int) cUtil.convertDpToPixel(8, pContext)
                        );
                        View lblSeparator0 = new View(pContext);
                        lblSeparator0.setLayoutParams(layoutParams);

                        View lblSeparator1 = new View(pContext);
                        lblSeparator1.setLayoutParams(
                                new LinearLayout.LayoutParams(
                                        LinearLayout.LayoutParams.MATCH_PARENT
                                        , (int) cUtil.convertDpToPixel(16, pContext)
                                )
                        );

                        // Order below the first level: 8dp gap, 1dp divider line, 16dp gap,
                        // second-level title, second-level description, second-level dropdown.
                        lytQuestionLayout.addView(lblSeparator0);
                        lytQuestionLayout.addView(mQuestionSeparatorView());
                        lytQuestionLayout.addView(lblSeparator1);
                        lytQuestionLayout.addView(lblQuestionTitle2nd);
                        lytQuestionLayout.addView(lblQuestionDesc2nd);
                        lytQuestionLayout.addView(dropdownlist2nd);

                        View lblSeparator2 = new View(pContext);
                        lblSeparator2.setLayoutParams(layoutParams);

                        questionItem = lytQuestionLayout;
                        break;
                    }
                    // The tri-state builder gets the session ID, the key and this layout, but not
                    // the username or password hash.
                    case RADIO_TRI_STATE: {
                        // Tri-state Radio Button
                        questionItem = poQuestion.InflateTristateRadioItem(
                                mintUSID
                                , mstrAuthKey
                                , this
                                , pContext
                        );
                        break;
                    }
                    case RADIO_LIST: {
                        // radio list
                        questionItem = poQuestion.InflateRadioListItems(pContext);
                        break;
                    }
                    // All three date and time types share one selection layout.
                    // setQuestionnaireEnabled later looks inside it for separate date and time
                    // parts.
                    case TIME_ONLY:
                    case DATE_ONLY:
                    case DATE_AND_TIME: {
                        // date time components
                        questionItem = poQuestion.InflateDateTimeSelectionLayout(pContext);
                        break;
                    }
                    // Both checkbox types share one builder. Its flag is true when the form's FRID
                    // is above zero or below -10000, so 15 or -20000 give true, while any value
                    // from -10000 to 0, such as 0 or -5, gives false.
                    case CHECKBOX_LIST:
                    case CHECKBOX: {
                        // checkbox list
                        questionItem = poQuestion.InflateCheckboxItems(pContext
                                , moQuestionnaire.getFRID() > 0 || moQuestionnaire.getFRID() < -10000
                        );
                        break;
                    }
                    case MULTI_SELECT_LIST: {
                        // multi-select list
                        questionItem = poQuestion.InflateMultiSelectItem(pContext);
                        break;
                    }
                    // The photo builder gets every stored credential and this layout, so its
                    // buttons can later call TakePhoto, ChoosePhoto and ViewPhoto here.
                    case PHOTO: {
                        // take photo
                        questionItem = poQuestion.InflatePhotoItem(
                                mintUSID
                                , mstrAuthKey
                                , mstrUsername
                                , mstrPassword
                                , this
                                , pContext
                        );
                        break;
                    }
                    // The signature builder receives only the session pair. UploadSignatureImage
                    // reads all stored credentials from this layout itself.
                    case SIGNATURE: {
                        // signature
                        questionItem = poQuestion.InflateSignatureItem(
                                mintUSID
                                , mstrAuthKey
                                , this
                                , pContext
                        );
                        break;
                    }
                    case FILE_UPLOAD: {
                        // upload file
                        questionItem = poQuestion.InflateFileUploadItem(
                                mintUSID
                                , mstrAuthKey
                                , mstrUsername
                                , mstrPassword
                                , this
                                , pContext
                        );
                        break;
                    }
                    // This empty case has no break, so custom pickers fall through and use the
                    // same builder as dataset dropdowns. That builder also receives the listener.
                    case CUSTOM_PICKER: {
                        // custom picker
                    }
                    case DATA_SET_DROPDOWN: {
                        // dataset dropdown / lookup
                        questionItem = poQuestion.InflateCustomPickerItem(
                                mintUSID
                                , mstrAuthKey
                                , mstrUsername
                                , mstrPassword
                                , mListener
                                , pContext
                        );
                        break;
                    }
                    // TITLE_LONG, PARAGRAPH, IMAGE_VIEW and HTML_VIEW display only their own
                    // content, because the block assembly below leaves out the generic title and
                    // description for them. REFERENCE_LINKS keeps both.
                    case TITLE_LONG: {
                        // view only - big font
                        questionItem = poQuestion.InflateTitleLong(pContext);
                        break;
                    }
                    case PARAGRAPH: {
                        // view only - paragraph
                        questionItem = poQuestion.InflateParagraph(pContext);
                        break;
                    }
                    case REFERENCE_LINKS: {
                        // view only - reference links
                        questionItem = poQuestion.InflateReferenceLinks(pContext);
                        break;
                    }
                    case IMAGE_VIEW: {
                        // view only - image
                        questionItem = poQuestion.InflatePhotoViewItem(
                                mintUSID
                                , mstrAuthKey
                                , mstrUsername
                                , mstrPassword
                                , this
                                , pContext
                        );
                        break;
                    }
                    case HTML_VIEW: {
                        // view only - html
                        questionItem = poQuestion.InflateHTMLOnlyView(pContext);
                        break;
                    }
                    case FILE_DOWNLOAD: {
                        // file download
                        questionItem = poQuestion.InflateFileDownloadItem(
                                mintUSID
                                , mstrAuthKey
                                , mstrUsername
                                , mstrPassword
                                , this
                                , pContext
                        );
                        break;
                    }
                    // TITLE_ONLY and any other unlisted type land here with no item, so their
                    // block shows only the title and description.
                    default: {
                        break;
                    }
                }

                // Each question gets a fresh padded block. Its white background is the same colour
                // ValidateQuestionnaire restores before re-checking that question.
                LinearLayout llContentLayout = this.createContentLayout();

                // need the layout in this order
                if (poQuestion.getType() == eQuestionTypeEnumerator.SIGNATURE) {
                    // For signatures only the title and description go inside the block; the
                    // signature view is added straight to this layout after it. Because
                    // ContentView is the block, a validation tint on a signature covers only its
                    // title area.
                    llContentLayout.addView(lblQuestionTitle);
                    llContentLayout.addView(lblQuestionDesc);

                    addView(llContentLayout);

                    if (questionItem != null) {
                        addView(questionItem);
                    }
                } else {
                    // Title and description are added for every type except the four display-only
                    // types listed here.
                    if (poQuestion.getType() != eQuestionTypeEnumerator.TITLE_LONG
                            && poQuestion.getType() != eQuestionTypeEnumerator.PARAGRAPH
                            && poQuestion.getType() != eQuestionTypeEnumerator.IMAGE_VIEW
                            && poQuestion.getType() != eQuestionTypeEnumerator.HTML_VIEW
                    ) {
                        llContentLayout.addView(lblQuestionTitle);
                        llContentLayout.addView(lblQuestionDesc);
                    }

                    // A null item still leaves the title and description visible.
                    if (questionItem != null) {
                        llContentLayout.addView(questionItem);
                    }

                    addView(llContentLayout);
                }

                // A separator follows every question, signatures included, so each question adds
                // one block, or two views for signatures, plus one separator.
                addView(mQuestionSeparatorView());

                // Validation and getAllEditTextResId reach each question's views only through this
                // reference. They must therefore run after setup has assigned it.
                poQuestion.ContentView = llContentLayout;
            }
        }

        // Runs once all views exist, because setQuestionnaireEnabled finds them by resource ID. A
        // disabled setup therefore starts with every input already switched off.
        this.setQuestionnaireEnabled(!pblnDisabled);

        mblnLoadComplete = true;
    }

    public void ResetQuestionnaire() {
        // SetupQuestionnaire only appends views. A second setup without this reset would add a
        // second copy of the form below the first.
        removeAllViews();

        // restore variables
        mintUSID = -1;
        mstrAuthKey = null;
        mstrUsername = null;
        mstrPassword = null;

        // The listener, the colours and the old form object, including its SaveAsView, are left
        // untouched. Only the session data, the form reference and the load flag are cleared.
        moQuestionnaire = null;

        mblnLoadComplete = false;
    }

    public void UploadSignatureImage(
            cQuestionSet poQuestion
            , String pstrCaption
            , Bitmap pbmpSign
    ) {
        // The task copies the credentials and the form's FRID as they are now, so a later reset or
        // setup does not change an upload that has already started. moQuestionnaire is read here
        // without a check, so a form must be set up first.
        new UploadSignatureImageAsync(
                mintUSID
                , mstrAuthKey
                , mstrUsername
                , mstrPassword
                , poQuestion
                , moQuestionnaire.getFRID()
                , pstrCaption
                , pbmpSign
                , this
        ).execute();
    }

    /**
     * Check for mandatory questions must be completed
     *
     * @return
     */
    public String ValidateQuestionnaire() {
        // Without a form the result is this message, which callers treat like any other validation
        // failure.
        if (moQuestionnaire == null)
            return "Questionnaire not found";

        String strError = null;
        try {

            // A name is required for general forms and for dataset forms without autonumbering.
            // The text is trimmed first, so whitespace alone counts as empty. If there is no
            // SaveAsView the check is skipped.
            if (moQuestionnaire.getFKType() == cQuestionnaireForm.kFORM_TYPE_GENERAL_FORM
                    || (
                    moQuestionnaire.getFKType() == cQuestionnaireForm.kFORM_TYPE_DATASET_FORM
                            && !moQuestionnaire.IsSaveAsAutoNumbering()
            )
            ) {
                if (moQuestionnaire.SaveAsView != null
                        && moQuestionnaire.SaveAsView.getText() != null
                        && TextUtils.isEmpty(moQuestionnaire.SaveAsView.getText().toString().trim())) {
                    // Focus moves to the name box so the user can type a name straight away.
                    moQuestionnaire.SaveAsView.requestFocus();
                    return "Please enter Form Name";
                }
            }

            // Questions are checked in list order and the first failure returns at once. Each call
            // tints at most one new block, and questions after the failing one are not examined.
            if (moQuestionnaire.getQuestionSetList() != null
                    && moQuestionnaire.getQuestionSetList().size() > 0
            ) {
                //Iterate through questions and check if they are required and have
                //answer
                for (cQuestionSet poQuestion : moQuestionnaire.getQuestionSetList()) {
                    //setup for error
                    poQuestion.ContentView.setBackgroundColor(Color.WHITE);

                    ///////don't do a thing if ignore action is set////////
                    if (poQuestion.IsIgnoreValidation())
                        continue;

                    // For photo questions the progress indicator is hidden and the view is
                    // re-enabled. This clears any busy state left by TakePhoto or ChoosePhoto when
                    // no upload followed. Questions marked to ignore validation were skipped above
                    // and keep their state.
                    if (poQuestion.getType() == eQuestionTypeEnumerator.PHOTO) {
                        poQuestion.setPhotoViewProgressVisibility(false);
                        poQuestion.DisablePhotoView(false);
                    }

                    ///////required check validation////////////////
                    if (poQuestion.isRequired()) {
                        //check for answer
                        strError = poQuestion.ValidateMandatory(this);
                        // A non-empty message from ValidateMandatory means the question is not
                        // answered. The block is tinted and scrolled into view through cUtil, and
                        // the listener is told so it can scroll its own container.
                        if (!TextUtils.isEmpty(strError)) {
                            poQuestion.ContentView.setBackgroundColor(kErrorBkgColor);
                            cUtil.ScollToView(poQuestion.ContentView);
                            if (mListener != null) {
                                mListener.OnQuestionnaireScrollToView(poQuestion.ContentView);
                            }
                            //return error message
                            return strError;
                        }
                    } else {
                        // An optional two-level dropdown is still rejected when the first level is
                        // answered, the second is empty, and the first answer has second-level
                        // values to choose from. When the first answer has no second-level values,
                        // the single answer is accepted.
                        if (poQuestion.getType() == eQuestionTypeEnumerator.DROPDOWN_LIST_2D) {
                            String strAnswer = poQuestion.getAnswerFor2DDropdownList(false);
                            if (
                                    !TextUtils.isEmpty(strAnswer)
                                            && TextUtils.isEmpty(poQuestion.getAnswerFor2DDropdownList(true))
                                            && poQuestion.GetValuesFrom2DDropdownListKey(strAnswer).size() > 0
                            ) {
                                poQuestion.ContentView.setBackgroundColor(kErrorBkgColor);
                                cUtil.ScollToView(poQuestion.ContentView);
                                if (mListener != null) {
                                    mListener.OnQuestionnaireScrollToView(poQuestion.ContentView);
                                }
                                //return error message
                                return String.format("Please select both options : %s", poQuestion.getTitle());
                            }
                        }
                    }

                    ///////mandatory / optional check validation////////////////
                    if (poQuestion.getType() == eQuestionTypeEnumerator.SIGNATURE) {
                        // This check runs for required and optional signatures alike, after the
                        // required check has passed or been skipped.
                        strError = poQuestion.ValidateSignatureSubmitted();
                        if (!TextUtils.isEmpty(strError)) {
                            poQuestion.ContentView.setBackgroundColor(kErrorBkgColor);
                            cUtil.ScollToView(poQuestion.ContentView);
                            if (mListener != null) {
                                mListener.OnQuestionnaireScrollToView(poQuestion.ContentView);
                            }
                            return strError;
                        }
                    }

                    //validate rules - only do it if not ignored
                    ArrayList<cQuestionRules> ruleList = poQuestion.getRules();
                    // Each rule needs a condition that names another question by an FQID above
                    // zero. A missing condition, or an FQID of zero or below, ends validation with
                    // a rule-condition message. Null entries in the rule list are skipped.
                    if (ruleList != null && ruleList.size() > 0) {
                        for (cQuestionRules poRule : ruleList) {
                            if (poRule != null) {
                                cQuestionRuleCondition poRuleCondition = poRule.getCondition();

                                // The referenced question is looked up in the same form. Its
                                // answer is read from its views before the rule runs, so the
                                // comparison uses what is on screen now.
                                if (poRuleCondition != null && poRuleCondition.getFQID() > 0) {
                                    //get other question to populate unanswered value
                                    cQuestionSet poOthrQuestion = moQuestionnaire.getQuestionForFQID(poRuleCondition.getFQID());

                                    // The message names the question by title when it has one, and
                                    // otherwise by FQID, for example question ID 12.
                                    if (poOthrQuestion == null) {
                                        if (!TextUtils.isEmpty(poQuestion.getTitle())) {
                                            return "Rule other question not found, for : " + poQuestion.getTitle();
                                        } else {
                                            return "Rule other question not found for question ID : " + poQuestion.getFQID();
                                        }
                                    }

                                    //populate other question
                                    poOthrQuestion.PopulateAnswerForQuestion(this);

                                    //validate questions using rules
                                    strError = poRule.ValidateQuestions(poQuestion, poOthrQuestion, this);
                                    // Failures found by a rule are shown the same way as a missing
                                    // mandatory answer: tint, scroll, listener notification, then
                                    // the rule's own message.
                                    if (!TextUtils.isEmpty(strError)) {
                                        poQuestion.ContentView.setBackgroundColor(kErrorBkgColor);
                                        cUtil.ScollToView(poQuestion.ContentView);
                                        if (mListener != null) {
                                            mListener.OnQuestionnaireScrollToView(poQuestion.ContentView);
                                        }
                                        return strError;
                                    }
                                } else {
                                    //show proper missing message
                                    if (!TextUtils.isEmpty(poQuestion.getTitle())) {
                                        return "Rule condition missing for : " + poQuestion.getTitle();
                                    } else {
                                        return "Rule condition missing for question ID : " + poQuestion.getFQID();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            // Any exception, for example from a question whose ContentView was never set, ends
            // validation with that exception's localized message as the result.
            strError = ex.getLocalizedMessage();
        }

        // Null here means every question passed, including the case where the form has no
        // questions at all.
        return strError;
    }

    /**
     * Collects at most one ID per question: the first EditText found depth-first in its
     * ContentView. Questions without one add nothing, so the list can be shorter than the question
     * list, and signature blocks hold only labels. moQuestionnaire is read without a check, so
     * setup must have run.
     */
    public ArrayList<Integer> getAllEditTextResId() {
        ArrayList<Integer> itemIds = new ArrayList<>();

        if (moQuestionnaire.getQuestionSetList() != null
                && !moQuestionnaire.getQuestionSetList().isEmpty()) {
            for (cQuestionSet question : moQuestionnaire.getQuestionSetList()) {
                if (question.ContentView != null) {
                    EditText editText = mTraverseEditText(question.ContentView);
                    if (editText != null)
                        itemIds.add(editText.getId());
                }
            }
        }

        return itemIds;
    }

    public cQuestionnaireForm getQuestionnaire() {
        return moQuestionnaire;
    }

    // endregion

    // region Public Answers

    public String GetAnswerJSON() throws JSONException {
        // Answers are first pulled from the views into the question objects, so the JSON reflects
        // what is on screen at the time of the call.
        try {
            mLoadUserInput();

            JSONObject jsnForm = new JSONObject();

            // With no form, the result is just {"form":{}}.
            if (moQuestionnaire != null) {
                jsnForm.put("foid", moQuestionnaire.getFOID());
                jsnForm.put("frid", moQuestionnaire.getFRID());
                // The forms version comes from cAPIHelper using this view's context rather than
                // from the form object.
                jsnForm.put("formsversion"
                        , cAPIHelper.getFormsVersionNumber(getContext())
                );

                // The trimmed name is also written back to the form, so a later getSaveAs returns
                // the same value that was sent.
                if (
                        (
                                moQuestionnaire.getFKType() == cQuestionnaireForm.kFORM_TYPE_GENERAL_FORM
                                        || moQuestionnaire.getFKType() == cQuestionnaireForm.kFORM_TYPE_DATASET_FORM
                        )
                                && moQuestionnaire.SaveAsView != null
                                && moQuestionnaire.SaveAsView.getText() != null
                ) {
                    moQuestionnaire.setSaveAs(moQuestionnaire.SaveAsView.getText().toString().trim());
                    jsnForm.put("saveas", moQuestionnaire.getSaveAs());
                }

                if (moQuestionnaire.getQuestionSetList() != null
                        && moQuestionnaire.getQuestionSetList().size() > 0
                ) {
                    // Each question serialises its own answer into the qs array in list order. The
                    // key is left out entirely when the list is null or empty.
                    JSONArray jsnQuestions = new JSONArray();
                    for (cQuestionSet poQuestion : moQuestionnaire.getQuestionSetList()) {
                        JSONObject jsnQuestion = poQuestion.GetAnswerJSON();
                        jsnQuestions.put(jsnQuestion);
                    }
                    jsnForm.put("qs", jsnQuestions);
                }
            }

            // The final shape is
            // {"form":{"foid":..,"frid":..,"formsversion":..,"saveas":..,"qs":[..]}}, with saveas
            // and qs present only under the conditions above.
            JSONObject jsnRoot = new JSONObject();
            jsnRoot.put("form", jsnForm);

            return jsnRoot.toString();
        } catch (Exception ex) {
            // Failures, including those raised while reading the views, are reported to the
            // listener under the name GetAnswerJSON. The method then returns null instead of
            // throwing.
            if (mListener != null) {
                mListener.OnQuestionnaireException("GetAnswerJSON", ex);
            }
        }

        return null;
    }

    /**
     * Works only on the form passed in; it does not touch this layout's views or moQuestionnaire.
     * The JSON must hold a form key in the shape cQuestionnaireForm.fromJson reads. Without that
     * key, or with a null form or empty text, the form comes back unchanged.
     */
    public cQuestionnaireForm LoadAnswersFromJSON(
            cQuestionnaireForm poFormLayout
            , String pstrPrevAnswerJson
    ) throws JSONException {
        if (poFormLayout != null
                && !TextUtils.isEmpty(pstrPrevAnswerJson)
        ) {
            // Malformed JSON throws JSONException out of this method, unlike GetAnswerJSON, which
            // catches its errors.
            JSONObject jsonFormData = new JSONObject(pstrPrevAnswerJson);
            if (jsonFormData.has("form")) {
                //get form
                cQuestionnaireForm poFormData = cQuestionnaireForm.fromJson(jsonFormData.getString("form"));

                //now assign answer id and selected values
                if (poFormLayout.getQuestionSetList() != null
                        && poFormLayout.getQuestionSetList().size() > 0
                ) {
                    // Questions are matched by FQID. A saved question with FAID zero or below, or
                    // with no match at all, leaves the layout question as it was. For example,
                    // saved question 7 with FAID 31 copies 31 and its answer list onto layout
                    // question 7.
                    for (cQuestionSet poQuestion : poFormLayout.getQuestionSetList()) {
                        //get data question
                        cQuestionSet poDataQuestion = poFormData.getQuestionForFQID(poQuestion.getFQID());

                        //get answer questions
                        if (poDataQuestion != null && poDataQuestion.getFAID() > 0) {
                            poQuestion.setFAID(poDataQuestion.getFAID());
                            poQuestion.SetAnswerList(poDataQuestion.GetAnswerList());
                        }
                    }
                }
            }
        }

        // The same object that was passed in is returned, now carrying the copied answers.
        return poFormLayout;
    }

    // endregion

    // region Edit Controls

    public void setQuestionnaireEnabled(boolean pblnEnabled) {
        // The question list may be null, so it is checked before its size.
        if (
                moQuestionnaire != null
                        && moQuestionnaire.getQuestionSetList() != null
                        && moQuestionnaire.getQuestionSetList().size() > 0
        ) {
            // The name box is toggled here, inside the question-list check, so it changes only
            // when the form also has questions.
            if (moQuestionnaire.SaveAsView != null) {
                moQuestionnaire.SaveAsView.setEnabled(pblnEnabled);
            }

            for (cQuestionSet oQuestion : moQuestionnaire.getQuestionSetList()) {
                // Each lookup uses the resource ID assigned during setup and searches this
                // layout's tree. The text, dropdown and HTML cases do nothing when no view carries
                // that ID.
                int resourceId = oQuestion.getResourceId();
                switch (oQuestion.getType()) {
                    case TEXT_SINGLE_LINE: {
                        // The scan view receives the same flag as the EditText below it.
                        oQuestion.DisableScanView(pblnEnabled);
                        EditText txtAnswer = this.findViewById(resourceId);
                        if (txtAnswer != null) txtAnswer.setEnabled(pblnEnabled);
                        break;
                    }
                    case DECIMAL_NUMBER:
                    case INTEGER_NUMBER:
                    case TEXT_MULTILINE: {
                        EditText txtAnswer = this.findViewById(resourceId);
                        if (txtAnswer != null) txtAnswer.setEnabled(pblnEnabled);
                        break;
                    }
                    case DROPDOWN_LIST: {
                        Spinner spinner = this.findViewById(resourceId);
                        if (spinner != null) spinner.setEnabled(pblnEnabled);
                        break;
                    }
                    // These types are walked with mSetViewAndChildrenEnabled, which toggles only
                    // EditText, Button and Spinner leaves. CheckBox and RadioButton are Button
                    // subclasses, so they are covered too. The cast assumes the view with this ID
                    // is a LinearLayout.
                    case DROPDOWN_LIST_2D:
                    case CHECKBOX:
                    case CHECKBOX_LIST:
                    case MULTI_SELECT_LIST: {
                        mSetViewAndChildrenEnabled(
                                (LinearLayout) findViewById(resourceId)
                                , pblnEnabled
                        );
                        break;
                    }
                    // The Disable helpers take the opposite flag, so enabling passes false and
                    // disabling passes true.
                    case RADIO_TRI_STATE: {
                        oQuestion.DisableTristateRadioView(!pblnEnabled);
                        break;
                    }
                    case RADIO_LIST: {
                        // The radio group itself is only walked, not switched. Its RadioButton
                        // children change because they are Button subclasses.
                        mSetViewAndChildrenEnabled(
                                (RadioGroup) findViewById(resourceId)
                                , pblnEnabled
                        );
                        break;
                    }
                    case TIME_ONLY:
                    case DATE_ONLY:
                    case DATE_AND_TIME: {
                        // Only the date and time parts that are visible have their clickability
                        // changed. A part that is hidden for a date-only or time-only question is
                        // left as it is.
                        ConstraintLayout lytDateTimeSelection = this.findViewById(resourceId);
                        ConstraintLayout lytDateSelection = lytDateTimeSelection.findViewById(R.id.questionnaire_date_layout);
                        ConstraintLayout lytTimeSelection = lytDateTimeSelection.findViewById(R.id.questionnaire_time_layout);
                        if (lytDateSelection != null && lytDateSelection.getVisibility() == View.VISIBLE) {
                            lytDateSelection.setClickable(pblnEnabled);
                        }
                        if (lytTimeSelection != null && lytTimeSelection.getVisibility() == View.VISIBLE) {
                            lytTimeSelection.setClickable(pblnEnabled);
                        }
                        break;
                    }
                    case PHOTO: {
                        oQuestion.DisablePhotoView(!pblnEnabled);
                        break;
                    }
                    case SIGNATURE: {
                        oQuestion.DisableSignView(!pblnEnabled);
                        break;
                    }
                    case FILE_UPLOAD: {
                        oQuestion.DisableFileUploadView(!pblnEnabled);
                        break;
                    }
                    case CUSTOM_PICKER:
                    case DATA_SET_DROPDOWN: {
                        oQuestion.DisableCustomPickerView(!pblnEnabled);
                        break;
                    }
                    // Display-only types have no input to switch.
                    case TITLE_LONG: {
                        break;
                    }
                    case PARAGRAPH: {
                        break;
                    }
                    case REFERENCE_LINKS: {
                        break;
                    }
                    case HTML_VIEW: {
                        // The WebView holding an HTML view is enabled or disabled like any other
                        // view.
                        WebView htmlView = findViewById(resourceId);
                        if (htmlView != null) {
                            htmlView.setEnabled(pblnEnabled);
                        }
                        break;
                    }
                    case FILE_DOWNLOAD: {
                        oQuestion.DisableFileDownloadView(!pblnEnabled);
                        break;
                    }
                    default: {
                        //do nothing
                        break;
                    }
                }
            }
        }
    }

    // endregion

    // region Public Listener Requests

    /***
     * Take a file to upload from user
     *
     * @param poQuestion
     */
    public void FileUpload(final cQuestionSet poQuestion) {
        // Asks the host to pick a file, passing the question's FQID and upload name. The chosen
        // file comes back through UploadFileForQuestionId, matched by the same FQID. Without a
        // listener nothing happens.
        if (mListener != null) {
            mListener.OnQuestionnaireFileUpload(
                    poQuestion.getFQID()
                    , poQuestion.getFileUploadName()
            );
        }
    }

    public void FileDownload(final cQuestionSet poQuestion, String pstrDownloadURL) {
        // An empty or null URL is not thrown. It is wrapped in an exception and passed to
        // LogException, which reaches the host only through a registered listener.
        if (!TextUtils.isEmpty(pstrDownloadURL)) {
            if (mListener != null) {
                mListener.OnQuestionnaireFileDownload(
                        poQuestion.getFQID()
                        , pstrDownloadURL
                );
            }
        } else {
            Exception ex = new Exception("File Download URL unavailable");
            LogException("FileDownload", ex);
        }
    }

    public void UploadFileForQuestionId(int pintFQID, Uri puriFile) {
        if (
                moQuestionnaire != null
                        && moQuestionnaire.getQuestionSetList() != null
                        && moQuestionnaire.getQuestionSetList().size() > 0
        ) {
            // This loop has no break, so every question with a matching FQID starts its own
            // upload.
            for (cQuestionSet oQuestion : moQuestionnaire.getQuestionSetList()) {
                if (oQuestion.getFQID() != pintFQID)
                    continue;

                // A null Uri means no file was chosen, so the view simply leaves its busy state.
                if (puriFile != null) {
                    // The view shows progress and stays disabled until
                    // FileUploadAsync.onPostExecute hides the progress and re-enables it.
                    oQuestion.setFileUploadViewProgressVisibility(true);
                    oQuestion.DisableFileUploadView(true);
                    new FileUploadAsync(
                            mintUSID
                            , mstrAuthKey
                            , mstrUsername
                            , mstrPassword
                            , oQuestion
                            , moQuestionnaire.getFRID()
                            , puriFile
                            , this
                    ).execute();
                } else {
                    //upload not successful
                    oQuestion.setFileUploadViewProgressVisibility(false);
                    oQuestion.DisableFileUploadView(false);
                }
            }
        }
    }

    /***
     * Take a picture from user
     *
     * @param poQuestion
     */
    public void TakePhoto(final cQuestionSet poQuestion) {
        // Without a listener nothing happens. Otherwise the photo view shows progress and is
        // disabled before the host is asked. UploadPhotoForQuestionId later re-enables it, right
        // away for a null Uri or when the upload finishes for a real one.
        if (mListener != null) {
            poQuestion.setPhotoViewProgressVisibility(true);
            poQuestion.DisablePhotoView(true);

            mListener.OnQuestionnaireTakePhoto(
                    poQuestion.getFQID()
                    , poQuestion.getPhotoName()
            );
        }
    }

    /***
     * Choose a picture from user
     *
     * @param poQuestion
     */
    public void ChoosePhoto(final cQuestionSet poQuestion) {
        // Same busy-state flow as TakePhoto; only the listener callback differs, asking the host
        // to choose an existing picture.
        if (mListener != null) {
            poQuestion.setPhotoViewProgressVisibility(true);
            poQuestion.DisablePhotoView(true);

            mListener.OnQuestionnaireChoosePhoto(
                    poQuestion.getFQID()
                    , poQuestion.getPhotoName()
            );
        }
    }

    /***
     * View a photo when tapped on photo icon
     *
     * @param pintQuestionID
     * @param pintAnswerID
     * @param pstrAttachmentName
     */
    public void ViewPhoto(
            int pintQuestionID
            , int pintAnswerID
            , String pstrAttachmentName
    ) {
        // Forwards the request to open an attachment. Nothing is downloaded or shown here.
        if (mListener != null) {
            mListener.OnQuestionnaireViewPhoto(
                    pintQuestionID
                    , pintAnswerID
                    , pstrAttachmentName
            );
        }
    }

    /***
     * View an attachment
     *
     * @param pintQuestionID
     * @param uriLocalUrl
     */
    public void ViewAttachmentForQuestionID(
            int pintQuestionID
            , Uri uriLocalUrl
    ) {
        // Forwards the local Uri to the host, which decides how to open it.
        if (mListener != null) {
            mListener.OnQuestionnaireViewAttachment(
                    pintQuestionID
                    , uriLocalUrl
            );
        }
    }

    /***
     * Set the file pickup attachment services on the successful upload
     *
     * @param pintFQID
     * @param pintFAID
     */
    public void SetFileAttachmentForQuestionId(int pintFQID, int pintFAID) {
        // Used when the attachment ID is already known. The ID is added as an answer, the photo
        // view leaves its busy state, and the gallery reloads with -1 and null credentials. Only
        // the first question with this FQID is updated.
        if (
                moQuestionnaire != null
                        && moQuestionnaire.getQuestionSetList() != null
                        && moQuestionnaire.getQuestionSetList().size() > 0
        ) {
            for (cQuestionSet oQuestion : moQuestionnaire.getQuestionSetList()) {
                if (oQuestion.getFQID() == pintFQID) {
                    //update answer ID and preview
                    oQuestion.AddAnswer("" + pintFAID);

                    oQuestion.setPhotoViewProgressVisibility(false);
                    oQuestion.DisablePhotoView(false);

                    //preview photo
                    oQuestion.LoadPhotoGallery(
                            -1
                            , null
                            , null
                            , null
                            , this
                            , getContext()
                    );

                    break;
                }
            }
        }
    }

    /***
     * Upload the photo taken by user
     *
     * @param pintFQID
     * @param puriImage
     */
    public void UploadPhotoForQuestionId(int pintFQID, Uri puriImage) {
        // Handles only the first matching question because of the break below. TakePhoto or
        // ChoosePhoto has already disabled the view, so only the progress flag is set before the
        // upload.
        if (
                moQuestionnaire != null
                        && moQuestionnaire.getQuestionSetList() != null
                        && moQuestionnaire.getQuestionSetList().size() > 0
        ) {
            for (cQuestionSet oQuestion : moQuestionnaire.getQuestionSetList()) {
                if (oQuestion.getFQID() != pintFQID) continue;

                if (puriImage != null) {
                    //initiate submission
                    oQuestion.setPhotoViewProgressVisibility(true);

                    new UploadPhotoAsync(
                            mintUSID
                            , mstrAuthKey
                            , mstrUsername
                            , mstrPassword
                            , oQuestion
                            , moQuestionnaire.getFRID()
                            , puriImage
                            , this
                    ).execute();
                } else {
                    // A null Uri means the host returned no image, so the view is restored without
                    // an upload.
                    oQuestion.setPhotoViewProgressVisibility(false);
                    oQuestion.DisablePhotoView(false);
                }

                break;
            }
        }
    }

    /***
     * pass the NFC intent for further processing
     *
     * @param pintQuestionID
     * @param poIntent
     */
    public void NFCIntentForQuestionId(int pintQuestionID, Intent poIntent) {
        // Passes the NFC intent to the first question whose FQID matches; other questions are not
        // checked.
        if (
                moQuestionnaire != null
                        && moQuestionnaire.getQuestionSetList() != null
                        && moQuestionnaire.getQuestionSetList().size() > 0
        ) {
            for (cQuestionSet oQuestion : moQuestionnaire.getQuestionSetList()) {
                if (oQuestion.getFQID() != pintQuestionID) continue;

                oQuestion.NFCIntent(poIntent);

                break;
            }
        }
    }

    public Activity getActivity(int pintQuestionID) {
        if (mListener != null) {
            // Returns null when no listener is registered.
            return mListener.getActivityForNFCScan(pintQuestionID);
        } else {
            return null;
        }
    }

    public boolean ScanCheckCameraPermission(int pintQuestionID) {
        if (mListener != null) {
            // Without a listener this returns false, the same value as a refused permission.
            return mListener.OnQuestionnaireCameraPermission(pintQuestionID);
        } else {
            return false;
        }
    }

    public void StatScanForQuestionId(int pintQuestionID) {
        if (
                moQuestionnaire != null
                        && moQuestionnaire.getQuestionSetList() != null
                        && moQuestionnaire.getQuestionSetList().size() > 0
        ) {
            // Starts scanning on the first question whose FQID matches.
            for (cQuestionSet oQuestion : moQuestionnaire.getQuestionSetList()) {
                if (oQuestion.getFQID() != pintQuestionID) continue;

                //start scanning
                oQuestion.StartScan();

                break;
            }
        }
    }

    // endregion

    // region Listener Notifications

    public void OnQuestionnaireError(String pstrError) {
        // The methods in this region forward to the listener when one is registered and otherwise
        // drop the call.
        if (mListener != null) {
            mListener.OnQuestionnaireError(pstrError);
        }
    }

    public void LogException(String pstrSource, Exception pex) {
        if (mListener != null) {
            mListener.OnQuestionnaireException(pstrSource, pex);
        }
    }

    public String GetCustomImageDownloadURL(int pintDataSetID) {
        if (mListener != null) {
            // Without a listener there is no URL source, so null is returned.
            return mListener.OnQuestionnaireCustomImageDownloadURL(pintDataSetID);
        }

        return null;
    }

    // endregion

    // region Private Utilities

    private static void mSetViewAndChildrenEnabled(View view, boolean pblnEnabled) {
        // Spinner is itself a ViewGroup, so it is tested first and toggled as a whole instead of
        // being walked. Containers are walked but not disabled themselves, and leaf views of other
        // kinds, such as TextView or ImageView, are left unchanged.
        if (
                view instanceof EditText
                        || view instanceof Button
                        || view instanceof Spinner
        ) {
            view.setEnabled(pblnEnabled);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;

            for (int idx = 0; idx < group.getChildCount(); idx++) {
                mSetViewAndChildrenEnabled(group.getChildAt(idx), pblnEnabled);
            }
        }
    }

    @Nullable
    private EditText mTraverseEditText(View pView) {
        // Depth-first search in child order. The first EditText reached is returned, or null when
        // the subtree holds none.
        if (pView instanceof EditText) {
            return (EditText) pView;
        } else if (pView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) pView;
            EditText editText;
            for (int idx = 0; idx < group.getChildCount(); idx++) {
                editText = mTraverseEditText(group.getChildAt(idx));
                if (editText != null)
                    return editText;
            }
        }
        return null;
    }

    private void mLoadUserInput() throws ParseException {
        //populate answers from fields
        if (
                moQuestionnaire != null
                        && moQuestionnaire.getQuestionSetList() != null
                        && moQuestionnaire.getQuestionSetList().size() > 0
        ) {
            for (cQuestionSet poQuestion : moQuestionnaire.getQuestionSetList()) {
                // Each question reads its own views and stores the answer. The resulting
                // ParseException is passed up to the caller.
                poQuestion.PopulateAnswerForQuestion(this);
            }
        }
    }

    // endregion

    // region UI

    private CardView createCardView() {
        // Default margins are 16dp on every side. The two-argument form keeps 16dp at top and
        // bottom and lets the caller set the sides.
        return createCardView(16, 16);
    }

    private CardView createCardView(int pintLeftMargin, int pintRightMargin) {
        return createCardView(pintLeftMargin, 16, pintRightMargin, 16);
    }

    private CardView createCardView(int pintLeftMargin, int pintTopMargin
            , int pintRightMargin, int pintBottomMargin
    ) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Margins are given in dp and converted to pixels with this view's context, so all four
        // values scale with screen density.
        layoutParams.setMargins(
                (int) cUtil.convertDpToPixel(pintLeftMargin, getContext())
                , (int) cUtil.convertDpToPixel(pintTopMargin, getContext())
                , (int) cUtil.convertDpToPixel(pintRightMargin, getContext())
                , (int) cUtil.convertDpToPixel(pintBottomMargin, getContext())
        );
        CardView poCard = new CardView(getContext());
        poCard.setLayoutParams(layoutParams);
        return poCard;
    }

    private LinearLayout createContentLayout() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT
                , LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Padding is 16dp on the left, top and right and 8dp at the bottom. The white background
        // is the colour ValidateQuestionnaire restores before each check.
        int intPadding2x = (int) cUtil.convertDpToPixel(16, getContext());
        int intPadding1x = (int) cUtil.convertDpToPixel(8, getContext());
        LinearLayout llContent = new LinearLayout(getContext());
        llContent.setPadding(intPadding2x, intPadding2x, intPadding2x, intPadding1x);
        llContent.setBackgroundColor(Color.WHITE);
        llContent.setOrientation(LinearLayout.VERTICAL);
        llContent.setLayoutParams(layoutParams);
        return llContent;
    }

    // endregion

    // region Title UI

    private View mTitleSeparatorView() {
        // The line height is the literal 1, which layout params read as one pixel, not 1dp. It has
        // 16dp of space above and below.
        View lblTitleSeparator = new View(getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT
                , 1
        );
        layoutParams.setMargins(
                0
                , (int) cUtil.convertDpToPixel(16, getContext())
                , 0
                , (int) cUtil.convertDpToPixel(16, getContext())
        );
        lblTitleSeparator.setLayoutParams(layoutParams);
        lblTitleSeparator.setBackgroundColor(Color.parseColor("#C1C3C4"));
        return lblTitleSeparator;
    }

    private View mQuestionSeparatorView() {
        View lblQuestionSeparator = new View(getContext());
        // Height is 1dp converted to pixels, and the line spans the full width.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT
                , (int) cUtil.convertDpToPixel(1, getContext())
        );
        lblQuestionSeparator.setLayoutParams(layoutParams);
        lblQuestionSeparator.setBackgroundColor(Color.parseColor("#707070"));
        return lblQuestionSeparator;
    }

    private View mAddFormTitle(String pstrText, Context pContext) {
        // HTML in the text is parsed and only its plain text is kept, so tags and entities do not
        // reach the label. With an inflater, the label from the shared title layout is restyled as
        // a bold heading; without one, a bold TextView is built in code.
        if (!TextUtils.isEmpty(pstrText)) {
            Spanned spnText = Html.fromHtml(pstrText, Html.FROM_HTML_MODE_COMPACT);

            if (spnText != null) {
                pstrText = spnText.toString();
            }

            // create layout inflater
            LayoutInflater inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            TextView lblTitle;
            if (inflater != null) {
                View poLayoutView = inflater.inflate(R.layout.questionnaire_textview_title, null);
                lblTitle = poLayoutView.findViewById(R.id.questionnaire_lbltitle);
                lblTitle.setTextAppearance(R.style.Heading);
                lblTitle.setTypeface(lblTitle.getTypeface(), Typeface.BOLD);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT
                        , LinearLayout.LayoutParams.WRAP_CONTENT
                );
                lblTitle = new TextView(pContext);
                lblTitle.setTextAppearance(R.style.SubTitle_Bold);
                lblTitle.setTypeface(lblTitle.getTypeface(), Typeface.BOLD);
                lblTitle.setLayoutParams(layoutParams);
            }

            // A trailing asterisk turns the first asterisk in the text red. For Name* that is the
            // last character; for A*B* it is the one right after A.
            if (pstrText.endsWith("*")) {
                Spannable textSpannable = new SpannableString(pstrText);

                int indexOfAstrix = pstrText.indexOf("*");
                textSpannable.setSpan(
                        new ForegroundColorSpan(Color.RED)
                        , indexOfAstrix
                        , indexOfAstrix + 1
                        , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                lblTitle.setText(textSpannable);
            } else {
                lblTitle.setText(pstrText);
            }

            return lblTitle;
        } else {
            // Empty text gives a bare View with no layout params, so callers can add the result
            // without null checks.
            return new View(getContext());
        }
    }

    private View mAddTitle(String pstrText, Context pContext) {
        // Same HTML handling as mAddFormTitle, but the inflated label keeps its layout's own
        // style. Only the fallback TextView gets the bold subtitle style and an 8dp bottom margin
        // from resources.
        if (!TextUtils.isEmpty(pstrText)) {
            Spanned spnText = Html.fromHtml(pstrText, Html.FROM_HTML_MODE_COMPACT);

            if (spnText != null) {
                pstrText = spnText.toString();
            }

            // create layout inflater
            LayoutInflater inflater = (LayoutInflater) pContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            TextView lblTitle;
            if (inflater != null) {
                View poLayoutView = inflater.inflate(R.layout.questionnaire_textview_title, null);
                lblTitle = poLayoutView.findViewById(R.id.questionnaire_lbltitle);
            } else {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT
                        , LinearLayout.LayoutParams.WRAP_CONTENT
                );
                layoutParams.bottomMargin = (int) pContext.getResources().getDimension(R.dimen.margin_8dp);
                lblTitle = new TextView(pContext);
                lblTitle.setTextAppearance(R.style.SubTitle_Bold);
                lblTitle.setTypeface(lblTitle.getTypeface(), Typeface.BOLD);
                lblTitle.setLayoutParams(layoutParams);
            }

            if (pstrText.endsWith("*")) {
                lblTitle.setText(mAppendMandatoryAstrix(pstrText));
            } else {
                lblTitle.setText(pstrText);
            }

            return lblTitle;
        } else {
            return new View(getContext());
        }
    }

    /**
     * The text must contain an asterisk: indexOf would return -1 otherwise, and setSpan would
     * receive a negative range. Every caller first ensures one is present. For Site*, index 4 is
     * found and the span covers 4 to 5.
     */
    private Spannable mAppendMandatoryAstrix(String pstrText) {
        Spannable textSpannable = new SpannableString(pstrText);

        int indexOfAstrix = pstrText.indexOf("*");
        textSpannable.setSpan(
                new ForegroundColorSpan(Color.RED)
                , indexOfAstrix
                , indexOfAstrix + 1
                , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );
        return textSpannable;
    }

    // endregion

    // region Description UI

    private View mAddDescription(String pstrText, Context pContext) {
        // Builds a horizontal row with an info icon and grey 12sp text. The row gets a generated
        // ID, and its children are tagged with that ID plus _1 and _2; the two-level dropdown case
        // uses the _2 tag to find and rewrite the text. Empty text gives a plain View instead.
        if (!TextUtils.isEmpty(pstrText)) {
            Spanned spnText = Html.fromHtml(pstrText, Html.FROM_HTML_MODE_COMPACT);

            if (spnText != null) {
                pstrText = spnText.toString();
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT
            );
            LinearLayout llDescription = new LinearLayout(getContext());
            llDescription.setId(cUtil.generateViewId());
            layoutParams.setMargins(0, 0, 0, (int) cUtil.convertDpToPixel(8, pContext));
            llDescription.setOrientation(LinearLayout.HORIZONTAL);
            llDescription.setGravity(Gravity.CENTER_VERTICAL);
            llDescription.setLayoutParams(layoutParams);

            ImageView imgInfo = new ImageView(getContext());
            imgInfo.setTag(String.format("%s_1", llDescription.getId()));
            imgInfo.setImageResource(R.drawable.ic_info);
            llDescription.addView(imgInfo);

            TextView lblDescription = new TextView(pContext);
            lblDescription.setTag(String.format("%s_2", llDescription.getId()));
            layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT
            );
            layoutParams.setMargins((int) cUtil.convertDpToPixel(8, pContext), 0, 0, 0);
            lblDescription.setLayoutParams(layoutParams);
            lblDescription.setGravity(Gravity.CENTER_VERTICAL);
            lblDescription.setText(pstrText);
            // The colour and size are set after the text appearance so they override whatever the
            // Body style defines.
            lblDescription.setTextAppearance(R.style.Body);
            lblDescription.setTextColor(Color.parseColor("#C1C3C4"));
            lblDescription.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            llDescription.addView(lblDescription);

            return llDescription;
        } else {
            return new View(getContext());
        }
    }

    private View mAddSaveAsDescription(String pstrText, Context pContext) {
        if (!TextUtils.isEmpty(pstrText)) {
            // Unlike mAddDescription, the text is shown exactly as passed, with no HTML parsing,
            // icon or tags. The row and the label share one layout-params object.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT
                    , LinearLayout.LayoutParams.WRAP_CONTENT
            );
            LinearLayout llDescription = new LinearLayout(getContext());
            llDescription.setOrientation(LinearLayout.HORIZONTAL);
            llDescription.setLayoutParams(layoutParams);

            TextView lblDescription = new TextView(pContext);
            lblDescription.setTextAppearance(R.style.Body);
            lblDescription.setLayoutParams(layoutParams);
            lblDescription.setGravity(Gravity.CENTER_VERTICAL);
            lblDescription.setText(pstrText);
            llDescription.addView(lblDescription);

            return llDescription;
        } else {
            return new View(getContext());
        }
    }

    // endregion

    // region Background

    private int mGetBackgroundColor() {
        // Returns the background colour only when the background is a plain colour, which setup
        // ensures. Any other drawable, or none, gives light grey.
        Drawable background = getBackground();
        if (background instanceof ColorDrawable) {
            return ((ColorDrawable) background).getColor();
        }
        return Color.LTGRAY;
    }

    // endregion

    // region AsyncTasks

    private static class UploadSignatureImageAsync extends AsyncTask<Void, Void, Boolean> {
        /**
         * Static, so the task holds no implicit reference to the layout and reaches it only
         * through mlytWeakRef. Every request input is copied into a final field when the task is
         * created.
         */
        private final int mintUSID;
        private final String mstrAuthKey;
        private final String mstrUsername;
        private final String mstrPassword;
        private final cQuestionSet moQuestion;
        private final int mintFRID;
        private final Bitmap mbmpSign;
        private final String mstrCaption;
        private final iAPIService moAPIService;
        /**
         * Lets the layout be collected while the upload runs. Each callback fetches it again and
         * checks for null before using it.
         */
        private WeakReference<QuestionnaireLayout> mlytWeakRef;
        /**
         * Written on the background thread and read in onPostExecute. It stays null on success,
         * and also when the server returns no ID and no message.
         */
        private String mstrError = null;

        private UploadSignatureImageAsync(
                int pintUSID
                , String pstrAuthKey
                , String pstrUsername
                , String pstrPassword
                , cQuestionSet poQuestion
                , int pintFRID
                , String pstrCaption
                , Bitmap pbmpSign
                , QuestionnaireLayout poWidget
        ) {
            mintUSID = pintUSID;
            mstrAuthKey = pstrAuthKey;
            mstrUsername = pstrUsername;
            mstrPassword = pstrPassword;
            moQuestion = poQuestion;
            mintFRID = pintFRID;
            mbmpSign = pbmpSign;
            mstrCaption = pstrCaption;
            mstrError = null;

            this.mlytWeakRef = new WeakReference<>(poWidget);
            // The service is obtained on the creating thread, while the caller still holds the
            // layout, so the weak reference cannot be empty at this point.
            moAPIService = cAPIHelper.getAPIService(mlytWeakRef.get().getContext());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Any failure while turning on the host's progress indicator is logged and does not
            // stop the upload.
            QuestionnaireLayout poLayout = null;
            try {
                //start progress indicator
                poLayout = mlytWeakRef.get();

                if (poLayout != null) {
                    if (poLayout.mListener != null) {
                        poLayout.mListener.OnQuestionnaireShowProgress(true);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();

                if (poLayout != null) {
                    poLayout.LogException("UploadSignatureImageAsync", ex);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // prepare image to upload
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // The signature is encoded as PNG and then as Base64 with default flags, which
                // insert line breaks. The length sent later is the length of this encoded string,
                // breaks included.
                mbmpSign.compress(Bitmap.CompressFormat.PNG, 100, stream);
                String strEncodedIMG = Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);
                RequestBody attachmentdata = RequestBody.create(MediaType.parse("text/plain"), strEncodedIMG);

                Call<Object> poCall = null;
                int intFKTypeEnumID;
                int intFQID = moQuestion.getFQID();
                Object poResponse = null;

                // attachment type depends on whether the form is already completed
                intFKTypeEnumID = eFKTypeEnumerator.ANSWER_SINGLE.getEnumID();
                // A form with an FRID above zero attaches the signature as a single answer. An
                // FRID of zero or below, such as the -1 form ID, uses the cache type.
                if (mintFRID <= 0) {
                    intFKTypeEnumID = eFKTypeEnumerator.CACHE.getEnumID();
                }

                // add caption
                String strCaptionBase64 = "";
                // A caption is sent as Base64 of its UTF-8 bytes without line wrapping. No caption
                // sends an empty string.
                if (!TextUtils.isEmpty(mstrCaption)) {
                    strCaptionBase64 = Base64.encodeToString(
                            mstrCaption.getBytes(StandardCharsets.UTF_8)
                            , Base64.NO_WRAP
                    );
                }

                // The session pair is used when the ID is above zero and the key is non-empty.
                // Otherwise the username and hash are used, and with neither no call is made and
                // the error reads Authentication arguments missing.
                if (mintUSID > 0 && !TextUtils.isEmpty(mstrAuthKey)) {
                    if (mintFRID > 0) {
                        // Only forms with an FRID above zero pass it to the service. The file name
                        // embeds the question's current FAID, so FAID 42 gives Signature_42.png.
                        poCall = moAPIService.attachmentupload(
                                mintUSID
                                , mstrAuthKey
                                , intFQID
                                , mintFRID
                                , intFKTypeEnumID
                                , String.format("Signature_%s.png", moQuestion.getFAID())
                                , strCaptionBase64
                                , strEncodedIMG.length()
                                , attachmentdata
                        );
                    } else {
                        poCall = moAPIService.attachmentupload(
                                mintUSID
                                , mstrAuthKey
                                , intFQID
                                , intFKTypeEnumID
                                , String.format("Signature_%s.png", moQuestion.getFAID())
                                , strCaptionBase64
                                , strEncodedIMG.length()
                                , attachmentdata
                        );
                    }
                } else if (!TextUtils.isEmpty(mstrUsername)
                        && !TextUtils.isEmpty(mstrPassword)) {
                    if (mintFRID > 0) {
                        poCall = moAPIService.attachmentupload(
                                mstrUsername
                                , mstrPassword
                                , intFQID
                                , mintFRID
                                , intFKTypeEnumID
                                , String.format("Signature_%s.png", moQuestion.getFAID())
                                , strCaptionBase64
                                , strEncodedIMG.length()
                                , attachmentdata
                        );
                    } else {
                        poCall = moAPIService.attachmentupload(
                                mstrUsername
                                , mstrPassword
                                , intFQID
                                , intFKTypeEnumID
                                , String.format("Signature_%s.png", moQuestion.getFAID())
                                , strCaptionBase64
                                , strEncodedIMG.length()
                                , attachmentdata
                        );
                    }
                }

                if (poCall != null) {
                    // A blocking execute is used because doInBackground already runs off the main
                    // thread.
                    poResponse = poCall.execute();
                    if (poResponse != null) {
                        String strResponse = null;
                        if (((Response<Object>) poResponse).isSuccessful()
                                && ((Response<Object>) poResponse).body() != null
                        ) {
                            // The loosely typed body is written back to JSON with Gson and then
                            // parsed into cAttachmentUploadResponse to read the new attachment ID.
                            strResponse = new Gson().toJson(((Response<Object>) poResponse).body());
                            if (!TextUtils.isEmpty(strResponse)) {
                                cAttachmentUploadResponse objSignatureProperties
                                        = cAttachmentUploadResponse.fromJson(strResponse);
                                // A signature replaces the question's answer with the new ID,
                                // whereas the photo and file tasks add the ID to their answer
                                // list.
                                if (objSignatureProperties.getFAID() > 0) {
                                    //update answer ID
                                    moQuestion.SetAnswer("" + objSignatureProperties.getFAID());
                                    return true;
                                } else if (!TextUtils.isEmpty(objSignatureProperties.getErrorMessage())) {
                                    mstrError = String.format("Signature Uplaod Failed: %s"
                                            , objSignatureProperties.getErrorMessage()
                                    );
                                }
                            }
                        } else {
                            String strErrorBody = null;
                            if (((Response<Object>) poResponse).errorBody() != null) {
                                // The error body text is read from the response when present;
                                // otherwise a generic retry message is used.
                                strErrorBody = ((Response<Object>) poResponse).errorBody().string();
                            }

                            if (!TextUtils.isEmpty(strErrorBody)) {
                                mstrError = String.format("Signature Upload Failed: %s", strErrorBody);
                            } else {
                                mstrError = "Signature Upload Failed. Please try again";
                            }
                        }
                    } else {
                        mstrError = "Signature Upload Failed. Please try again";
                    }
                } else {
                    mstrError = "Authentication arguments missing";
                }
            } catch (Throwable t) {
                // Any Throwable, including errors thrown while encoding the image, becomes the
                // message produced by cAPIHelper.HandleFailure, and the task reports failure.
                mstrError = cAPIHelper.HandleFailure(t);
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess) {
            super.onPostExecute(blnSuccess);

            try {
                // The signature view's progress and upload status are updated first, then the host
                // is told the outcome. Both outcomes include a fresh GetAnswerJSON, which reads
                // every view again on the main thread.
                moQuestion.setSignViewProgressVisibility(false);
                moQuestion.setSignViewUploadStatus(blnSuccess);

                //stop progress indicator
                QuestionnaireLayout poLayout = mlytWeakRef.get();

                if (poLayout != null) {
                    if (poLayout.mListener != null) {
                        poLayout.mListener.OnQuestionnaireShowProgress(false);

                        //notify main page
                        if (blnSuccess) {
                            poLayout.mListener.OnQuestionnaireUploadComplete(true, mstrError, poLayout.GetAnswerJSON());
                        } else {
                            poLayout.mListener.OnQuestionnaireUploadComplete(false, mstrError, poLayout.GetAnswerJSON());
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();

                QuestionnaireLayout poLayout = mlytWeakRef.get();

                if (poLayout.mListener != null) {
                    poLayout.mListener.OnQuestionnaireException("UploadSignatureImageAsync.onPostExecute", ex);
                }
            }
        }
    }

    /**
     * Same flow as the signature task, with these differences: the file comes from a Uri through
     * cImage.Base64EncodedImage with 320 and 320, the FRID-above-zero type is multi-answer, the
     * name is the question's photo name, the caption is empty, and success adds the ID to the
     * answer list.
     */
    private static class FileUploadAsync extends AsyncTask<Void, Void, Boolean> {
        private final int mintUSID;
        private final String mstrAuthKey;
        private final String mstrUsername;
        private final String mstrPassword;
        private final cQuestionSet moQuestion;
        private final int mintFRID;
        private final Uri moImageUri;
        private final iAPIService moAPIService;
        private WeakReference<QuestionnaireLayout> mlytWeakRef;
        private String mstrError = null;

        private FileUploadAsync(
                int pintUSID
                , String pstrAuthKey
                , String pstrUsername
                , String pstrPassword
                , cQuestionSet poQuestion
                , int pintFRID
                , Uri poImageUri
                , QuestionnaireLayout poWidget
        ) {
            mintUSID = pintUSID;
            mstrAuthKey = pstrAuthKey;
            mstrUsername = pstrUsername;
            mstrPassword = pstrPassword;
            moQuestion = poQuestion;
            mintFRID = pintFRID;
            moImageUri = poImageUri;
            mstrError = null;

            this.mlytWeakRef = new WeakReference<>(poWidget);
            moAPIService = cAPIHelper.getAPIService(mlytWeakRef.get().getContext());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            QuestionnaireLayout poLayout = null;
            try {
                //start progress indicator
                poLayout = mlytWeakRef.get();

                if (poLayout != null) {
                    if (poLayout.mListener != null) {
                        poLayout.mListener.OnQuestionnaireShowProgress(true);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();

                if (poLayout != null) {
                    poLayout.LogException("FileUploadAsync", ex);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // The context for encoding is read through the weak reference on the background
            // thread. If the layout has been collected by then, the exception is caught below and
            // becomes the error text.
            try {
                // prepare image to upload
                String strEncodedIMG = cImage.Base64EncodedImage(
                        mlytWeakRef.get().getContext()
                        , 320
                        , 320
                        , moImageUri
                );

                RequestBody attachmentdata = RequestBody.create(MediaType.parse("text/plain"), strEncodedIMG);

                Call<Object> poCall = null;
                int intFKTypeEnumID;
                int intFQID = moQuestion.getFQID();
                Object poResponse = null;

                // attachment type depends on whether the form is already completed
                intFKTypeEnumID = eFKTypeEnumerator.ANSWER_MULTI.getEnumID();
                if (mintFRID <= 0) {
                    intFKTypeEnumID = eFKTypeEnumerator.CACHE.getEnumID();
                }

                if (mintUSID > 0 && !TextUtils.isEmpty(mstrAuthKey)) {
                    if (mintFRID > 0) {
                        poCall = moAPIService.attachmentupload(
                                mintUSID
                                , mstrAuthKey
                                , intFQID
                                , mintFRID
                                , intFKTypeEnumID
                                , moQuestion.getPhotoName()
                                , ""
                                , strEncodedIMG.length()
                                , attachmentdata
                        );
                    } else {
                        poCall = moAPIService.attachmentupload(
                                mintUSID
                                , mstrAuthKey
                                , intFQID
                                , intFKTypeEnumID
                                , moQuestion.getPhotoName()
                                , ""
                                , strEncodedIMG.length()
                                , attachmentdata
                        );
                    }
                } else if (!TextUtils.isEmpty(mstrUsername)
                        && !TextUtils.isEmpty(mstrPassword)) {
                    if (mintFRID > 0) {
                        poCall = moAPIService.attachmentupload(
                                mstrUsername
                                , mstrPassword
                                , intFQID
                                , mintFRID
                                , intFKTypeEnumID
                                , moQuestion.getPhotoName()
                                , ""
                                , strEncodedIMG.length()
                                , attachmentdata
                        );
                    } else {
                        poCall = moAPIService.attachmentupload(
                                mstrUsername
                                , mstrPassword
                                , intFQID
                                , intFKTypeEnumID
                                , moQuestion.getPhotoName()
                                , ""
                                , strEncodedIMG.length()
                                , attachmentdata
                        );
                    }
                }

                if (poCall != null) {
                    poResponse = poCall.execute();
                    if (poResponse != null
                    ) {
                        String strResponse = null;
                        if (((Response<Object>) poResponse).isSuccessful()
                                && ((Response<Object>) poResponse).body() != null
                        ) {
                            strResponse = new Gson().toJson(((Response<Object>) poResponse).body());
                            if (!TextUtils.isEmpty(strResponse)) {
                                //parse data to get FAID
                                cAttachmentUploadResponse objFileProperties
                                        = cAttachmentUploadResponse.fromJson(strResponse);

                                if (objFileProperties.getFAID() > 0) {
                                    //update answer ID
                                    moQuestion.AddAnswer("" + objFileProperties.getFAID());
                                    return true;
                                } else if (!TextUtils.isEmpty(objFileProperties.getErrorMessage())) {
                                    mstrError = String.format("FileUploadAsync Failed: %s"
                                            , objFileProperties.getErrorMessage()
                                    );
                                }
                            }
                        } else {
                            String strErrorBody = null;
                            if (((Response<Object>) poResponse).errorBody() != null) {
                                strErrorBody = ((Response<Object>) poResponse).errorBody().string();
                            }

                            if (!TextUtils.isEmpty(strErrorBody)) {
                                mstrError = String.format("FileUploadAsync Failed: %s", strErrorBody);
                            } else {
                                mstrError = "FileUploadAsync Failed. Please try again";
                            }
                        }
                    } else {
                        mstrError = "FileUploadAsync Failed. Please try again";
                    }
                } else {
                    mstrError = "Authentication arguments missing";
                }
            } catch (Throwable t) {
                mstrError = cAPIHelper.HandleFailure(t);
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess) {
            super.onPostExecute(blnSuccess);

            // The file view always leaves its busy state. On success the gallery reloads with the
            // task's credentials and no completion call is made; on failure the listener gets
            // false, the error and the current answer JSON.
            try {
                //stop progress indicator
                moQuestion.setFileUploadViewProgressVisibility(false);
                moQuestion.DisableFileUploadView(false);

                QuestionnaireLayout poLayout = mlytWeakRef.get();
                if (poLayout != null) {
                    if (poLayout.mListener != null) {
                        poLayout.mListener.OnQuestionnaireShowProgress(false);
                    }

                    if (blnSuccess) {
                        moQuestion.LoadPhotoGallery(
                                mintUSID
                                , mstrAuthKey
                                , mstrUsername
                                , mstrPassword
                                , poLayout
                                , poLayout.getContext()
                        );
                    } else {
                        if (poLayout.mListener != null) {
                            poLayout.mListener.OnQuestionnaireUploadComplete(
                                    false
                                    , mstrError
                                    , poLayout.GetAnswerJSON()
                            );
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();

                QuestionnaireLayout poLayout = mlytWeakRef.get();
                if (poLayout.mListener != null) {
                    poLayout.mListener.OnQuestionnaireException("FileUploadAsync.onPostExecute", ex);
                }
            }
        }
    }

    /**
     * Mirrors FileUploadAsync, but it resets the photo view rather than the file-upload view and
     * uses photo-specific messages.
     */
    private static class UploadPhotoAsync extends AsyncTask<Void, Void, Boolean> {
        private final int mintUSID;
        private final String mstrAuthKey;
        private final String mstrUsername;
        private final String mstrPassword;
        private final cQuestionSet moQuestion;
        private final int mintFRID;
        private final Uri moImageUri;
        private final iAPIService moAPIService;
        private WeakReference<QuestionnaireLayout> mlytWeakRef;
        private String mstrError = null;

        private UploadPhotoAsync(
                int pintUSID
                , String pstrAuthKey
                , String pstrUsername
                , String pstrPassword
                , cQuestionSet poQuestion
                , int pintFRID
                , Uri poImageUri
                , QuestionnaireLayout poWidget
        ) {
            mintUSID = pintUSID;
            mstrAuthKey = pstrAuthKey;
            mstrUsername = pstrUsername;
            mstrPassword = pstrPassword;
            moQuestion = poQuestion;
            mintFRID = pintFRID;
            moImageUri = poImageUri;
            mstrError = null;

            this.mlytWeakRef = new WeakReference<>(poWidget);
            moAPIService = cAPIHelper.getAPIService(mlytWeakRef.get().getContext());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            QuestionnaireLayout poLayout = null;
            try {
                //start progress indicator
                poLayout = mlytWeakRef.get();

                if (poLayout != null) {
                    if (poLayout.mListener != null) {
                        poLayout.mListener.OnQuestionnaireShowProgress(true);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();

                if (poLayout != null) {
                    poLayout.LogException("UploadPhotoAsync", ex);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // prepare image to upload
                String strEncodedIMG = cImage.Base64EncodedImage(
                        mlytWeakRef.get().getContext()
                        , 320
                        , 320
                        , moImageUri
                );
                RequestBody attachmentdata = RequestBody.create(MediaType.parse("text/plain"), strEncodedIMG);

                Call<Object> poCall = null;
                int intFKTypeEnumID;
                int intFQID = moQuestion.getFQID();

                // Declared as a raw Response, so the success, body and errorBody reads below need
                // no casts.
                Response poResponse = null;

                // attachment type depends on whether the form is already completed
                intFKTypeEnumID = eFKTypeEnumerator.ANSWER_MULTI.getEnumID();
                if (mintFRID <= 0) {
                    intFKTypeEnumID = eFKTypeEnumerator.CACHE.getEnumID();
                }

                if (mintUSID > 0 && !TextUtils.isEmpty(mstrAuthKey)) {
                    if (mintFRID > 0) {
                        poCall = moAPIService.attachmentupload(
                                mintUSID
                                , mstrAuthKey
                                , intFQID
                                , mintFRID
                                , intFKTypeEnumID
                                , moQuestion.getPhotoName()
                                , ""
                                , strEncodedIMG.length()
                                , attachmentdata
                        );
                    } else {
                        poCall = moAPIService.attachmentupload(
                                mintUSID
                                , mstrAuthKey
                                , intFQID
                                , intFKTypeEnumID
                                , moQuestion.getPhotoName()
                                , ""
                                , strEncodedIMG.length()
                                , attachmentdata
                        );
                    }
                } else if (!TextUtils.isEmpty(mstrUsername)
                        && !TextUtils.isEmpty(mstrPassword)) {
                    if (mintFRID > 0) {
                        poCall = moAPIService.attachmentupload(
                                mstrUsername
                                , mstrPassword
                                , intFQID
                                , mintFRID
                                , intFKTypeEnumID
                                , moQuestion.getPhotoName()
                                , ""
                                , strEncodedIMG.length()
                                , attachmentdata
                        );
                    } else {
                        poCall = moAPIService.attachmentupload(
                                mstrUsername
                                , mstrPassword
                                , intFQID
                                , intFKTypeEnumID
                                , moQuestion.getPhotoName()
                                , ""
                                , strEncodedIMG.length()
                                , attachmentdata
                        );
                    }
                }

                if (poCall != null) {
                    // Runs synchronously on the background thread. A null response is treated as a
                    // failed upload with the generic retry message.
                    poResponse = poCall.execute();
                    if (poResponse != null
                    ) {
                        String strResponse = null;
                        if (poResponse.isSuccessful()
                                && poResponse.body() != null
                        ) {
                            strResponse = new Gson().toJson(poResponse.body());
                            if (!TextUtils.isEmpty(strResponse)) {
                                //parse data to get FAID
                                cAttachmentUploadResponse objPhotoProperties
                                        = cAttachmentUploadResponse.fromJson(strResponse);
                                // An ID above zero is appended to the question's answers, so
                                // repeated uploads build up a list of photos.
                                if (objPhotoProperties.getFAID() > 0) {
                                    //update answer ID
                                    moQuestion.AddAnswer("" + objPhotoProperties.getFAID());
                                    return true;
                                } else if (!TextUtils.isEmpty(objPhotoProperties.getErrorMessage())) {
                                    mstrError = String.format("Photo Uplaod Failed: %s"
                                            , objPhotoProperties.getErrorMessage()
                                    );
                                }
                            }
                        } else {
                            String strErrorBody = null;
                            if (poResponse.errorBody() != null) {
                                strErrorBody = poResponse.errorBody().string();
                            }

                            if (!TextUtils.isEmpty(strErrorBody)) {
                                mstrError = String.format("Photo Upload Failed: %s", strErrorBody);
                            } else {
                                mstrError = "Photo Upload Failed. Please try again";
                            }
                        }
                    } else {
                        mstrError = "Photo Upload Failed. Please try again";
                    }
                } else {
                    mstrError = "Authentication arguments missing";
                }
            } catch (Throwable t) {
                mstrError = cAPIHelper.HandleFailure(t);
                return false;
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean blnSuccess) {
            super.onPostExecute(blnSuccess);

            // The photo view's progress and disabled state, set by TakePhoto, ChoosePhoto or
            // UploadPhotoForQuestionId, are cleared whatever the outcome.
            try {
                //stop progress indicator
                moQuestion.setPhotoViewProgressVisibility(false);
                moQuestion.DisablePhotoView(false);

                QuestionnaireLayout poLayout = mlytWeakRef.get();

                if (poLayout != null) {
                    if (poLayout.mListener != null) {
                        poLayout.mListener.OnQuestionnaireShowProgress(false);
                    }

                    // On success the gallery reloads with the task's credentials to show the new
                    // photo, and the host gets no completion call. Only failures are reported
                    // through OnQuestionnaireUploadComplete.
                    if (blnSuccess) {
                        moQuestion.LoadPhotoGallery(
                                mintUSID
                                , mstrAuthKey
                                , mstrUsername
                                , mstrPassword
                                , poLayout
                                , poLayout.getContext()
                        );
                    } else {
                        if (poLayout.mListener != null) {
                            poLayout.mListener.OnQuestionnaireUploadComplete(
                                    false
                                    , mstrError
                                    , poLayout.GetAnswerJSON()
                            );
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();

                QuestionnaireLayout poLayout = mlytWeakRef.get();
                if (poLayout.mListener != null) {
                    poLayout.mListener.OnQuestionnaireException("UploadPhotoAsync.onPostExecute", ex);
                }
            }
        }
    }

    // endregion
}
