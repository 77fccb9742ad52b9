/*
 * Signs in, then fans the session out to each SDK control and routes the server's answers back to
 * them. Login, form, answer, chat-list and mute calls go through cAPIHelper and return to
 * HandleResponse, which picks the handling by request id. The chat messages themselves are read
 * and posted straight through the Retrofit service, with cChatCallback doing the same checks.
 * mSignedIn stores the user id and auth key that every later call passes. moChatGroup and
 * marrChats stay null until the chat list and then its messages arrive, and mute and chat actions
 * depend on them.
 */
package uk.co.ixnenex.sdk.example;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.google.gson.Gson;

import uk.co.ixnenex.sdk.R;
import uk.co.ixnenex.sdk.api.DAO.cCustomPickerResult;
import uk.co.ixnenex.sdk.api.DTO.cAPIResponse;
import uk.co.ixnenex.sdk.api.DTO.cAddCommentResponse;
import uk.co.ixnenex.sdk.api.DTO.cGetChatListResponse;
import uk.co.ixnenex.sdk.api.DTO.cGetCommentsResponse;
import uk.co.ixnenex.sdk.api.DTO.cGetFormResponse;
import uk.co.ixnenex.sdk.api.cAPIHelper;
import uk.co.ixnenex.sdk.api.iAPIResponseListener;
import uk.co.ixnenex.sdk.widget.chat.ChatWidget;
import uk.co.ixnenex.sdk.widget.chat.cChatGroup;
import uk.co.ixnenex.sdk.widget.chat.cChatItem;
import uk.co.ixnenex.sdk.widget.chat.cChatMuteNotificationView;
import uk.co.ixnenex.sdk.widget.chat.eMuteNotificationOptionsEnumerator;
import uk.co.ixnenex.sdk.widget.chat.iChatWidgetListener;
import uk.co.ixnenex.sdk.widget.comment.cAuthor;
import uk.co.ixnenex.sdk.widget.comment.cComment;
import uk.co.ixnenex.sdk.widget.comment.cCommentLayout;
import uk.co.ixnenex.sdk.widget.comment.eCommentTypeEnumerator;
import uk.co.ixnenex.sdk.widget.custompicker.cCustomPickerLayout;
import uk.co.ixnenex.sdk.widget.custompicker.eCustomPickerTypeEnumerator;
import uk.co.ixnenex.sdk.widget.custompicker.iCustomPickerLayoutListener;
import uk.co.ixnenex.sdk.widget.questionnaire.QuestionnaireLayout;
import uk.co.ixnenex.sdk.widget.questionnaire.iQuestionnaireLayoutListener;
import uk.co.ixnenex.sdk.widget.statusbutton.cStatusButtonItem;
import uk.co.ixnenex.sdk.widget.statusbutton.cStatusButtonLayout;
import uk.co.ixnenex.sdk.widget.statusbutton.iStatusButtonListener;

/**
 * Example of the SDK's controls in an activity of their own (not a screen of the app). It signs in
 * through cAPIHelper with the user name and password it is given (kEXTRA_USERNAME,
 * kEXTRA_PASSWORD), then loads a form into the questionnaire, a data set into the custom picker,
 * a service job's comments into the comment control, and the first of the user's chat groups into
 * the chat control (its messages) and the mute control. The status button's Submit form checks
 * the form and sends its answers; Refresh comments reloads the thread; Mute chat sends the mute
 * control's choice (none: unmute). Messages (a refused form, a saved form, the picked item) show
 * in the line at the top.
 */
public class FrmSdkExampleActivity extends AppCompatActivity implements iAPIResponseListener {

    private static final String TAG = "FrmSdkExampleActivity";

    /**
     * Names of the intent extras read in onCreate; a missing extra reaches Login as null.
     */
    public static final String kEXTRA_USERNAME = "username";
    public static final String kEXTRA_PASSWORD = "password";
    /** The form shown, the data set form that the picker lists and the service job whose comments show. */
    public static final int kFORM_FOID = 501;
    public static final int kDATASET_FOID = 601;
    public static final int kJOB_ID = 100101;
    /**
     * Ids of the three status button items, matched in OnStatusButtonClick; they must stay
     * distinct or one click would run the wrong action.
     */
    public static final int kSTATUS_SUBMIT = 1;
    public static final int kSTATUS_REFRESH = 2;
    public static final int kSTATUS_MUTE_CHAT = 3;

    private TextView mlblMessage;
    private ScrollView mscrContent;
    private QuestionnaireLayout mlytQuestionnaire;
    private cCustomPickerLayout mlytPicker;
    private cCommentLayout mlytComments;
    private ChatWidget mvChat;
    private cChatMuteNotificationView mvChatMute;
    /**
     * Replaced each time the chat list arrives; null until then, which mMuteChat checks before
     * sending anything.
     */
    private cChatGroup moChatGroup;
    /**
     * Null until the group's messages first load, so mShowChatGroup uses it to load them only
     * once; index 0 holds the newest message.
     */
    private ArrayList<cChatItem> marrChats;
    /**
     * Built at sign-in and used both for the comment control and as the author of each chat
     * message posted here.
     */
    private cAuthor moAuthor;
    private cAPIHelper moAPIHelper;
    /**
     * Set together with mstrAuthKey by mSignedIn and passed with every later API call.
     */
    private int mintUSID;
    private String mstrAuthKey;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdk_example);
        setSupportActionBar(findViewById(R.id.sdkex_toolbar));
        setTitle(R.string.sdkex_title);

        mlblMessage = findViewById(R.id.sdkex_lbl_message);
        mscrContent = findViewById(R.id.sdkex_scroll);
        mlytQuestionnaire = findViewById(R.id.sdkex_questionnaire);
        mlytPicker = findViewById(R.id.sdkex_picker);
        mlytComments = findViewById(R.id.sdkex_comments);
        mvChat = findViewById(R.id.sdkex_chat);
        mvChatMute = findViewById(R.id.sdkex_chat_mute);

        // Listeners are registered before sign-in starts, so the controls can report from their
        // first setup.
        mlytQuestionnaire.RegisterForQuestionnaireLayoutListener(moQuestionnaireListener);
        mlytComments.RegisterForCommentListener(() -> mShowMessage(getString(R.string.sdkex_comment_posted)));
        // the example takes no photos, so the chat's attachment buttons are hidden
        mvChat.SetupChatWidget(moChatListener);
        mvChat.SetupInputView(true);
        mSetupStatusButtons();

        mShowMessage(getString(R.string.sdkex_signing_in));
        // The login reply comes back to HandleResponse as kTAG_API_LOGIN; this activity serves as
        // both the context and the listener.
        moAPIHelper = cAPIHelper.getInstance(getApplicationContext());
        moAPIHelper.Login(getIntent().getStringExtra(kEXTRA_USERNAME), getIntent().getStringExtra(kEXTRA_PASSWORD), this, this);
    }

    //region API replies
    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void HandleResponse(int intRequestID, boolean blnSuccess, String strDescription, String strResponse, Headers headers) {
        // The headers are dropped, so both overloads handle a reply in the same way.
        HandleResponse(intRequestID, blnSuccess, strDescription, strResponse);
    }

    @Override
    public void HandleResponse(int intRequestID, boolean blnSuccess, String strDescription, String strResponse) {
        try {
            // A failed call shows its description; a call that went through but was refused by the
            // server is caught by the envelope check below.
            if (!blnSuccess) {
                mShowMessage(strDescription);
                return;
            }
            // Every reply is first read as the common envelope so the success flag and error
            // message are checked once, before the request-specific parsing.
            cAPIResponse oResponse = cAPIResponse.fromJson(strResponse);
            if (!oResponse.IsSuccessful()) {
                mShowMessage(oResponse.getErrorMessage());
                return;
            }
            switch (intRequestID) {
                case cAPIHelper.kTAG_API_LOGIN:
                    // The login reply is parsed again as raw JSON because the user id and the user
                    // object are read straight from it.
                    mSignedIn(new JSONObject(strResponse), oResponse.getAuthkey());
                    break;
                case cAPIHelper.kTAG_API_GET_FORM:
                    mlytQuestionnaire.SetupQuestionnaire(mintUSID, mstrAuthKey, cGetFormResponse.fromJson(strResponse).getForm(), this);
                    break;
                case cAPIHelper.kTAG_API_SET_FORM_ANSWER:
                    // a second submit changes the same result
                    int intFRID = new JSONObject(strResponse).getInt("frid");
                    // Storing the returned result id on the questionnaire is what makes the next
                    // submit update this result.
                    mlytQuestionnaire.getQuestionnaire().setFRID(intFRID);
                    mShowMessage(getString(R.string.sdkex_form_saved, intFRID));
                    break;
                case cAPIHelper.kTAG_API_GET_CHAT_LIST:
                    // Only the first group is used; an empty list throws here, and the catch below
                    // shows that error in the message line.
                    mShowChatGroup(cGetChatListResponse.fromJson(strResponse).getResults().get(0));
                    break;
                case cAPIHelper.kTAG_API_MUTE_CHAT_GROUP:
                // Mute and unmute share one follow-up: reloading the chat list, whose reply runs
                // mShowChatGroup again.
                case cAPIHelper.kTAG_API_UNMUTE_CHAT_GROUP:
                    // the group's entry in the list carries its new mute
                    moAPIHelper.GetChatList(mintUSID, mstrAuthKey, this);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            // Any parse or control error is logged and shown in the message line instead of
            // escaping the listener.
            Log.w(TAG, "HandleResponse " + intRequestID, ex);
            mShowMessage(ex.getLocalizedMessage());
        }
    }

    /** Hands the signed-in user to the controls: the form, the data set and the job's comments. */
    private void mSignedIn(JSONObject oReply, String strAuthKey) throws Exception {
        // getInt and getJSONObject throw when the key is absent, and HandleResponse catches that
        // and shows it.
        mintUSID = oReply.getInt("usid");
        mstrAuthKey = strAuthKey;
        JSONObject oUser = oReply.getJSONObject("user");
        // Clears the signing-in text once the user is known.
        mShowMessage(null);

        // The form reply returns through HandleResponse and is then set up in the questionnaire.
        moAPIHelper.GetForm(mintUSID, mstrAuthKey, kFORM_FOID, this);

        // The picker lists the data set form kDATASET_FOID; the two nulls are passed as they
        // stand.
        mlytPicker.SetupInputView(mintUSID, mstrAuthKey, null, null, eCustomPickerTypeEnumerator.DATASET, kDATASET_FOID, moPickerListener);
        mlytPicker.AllowEditing(true);

        // optString gives an empty string for any missing user field, so a partial user object
        // still builds an author.
        moAuthor = new cAuthor(mintUSID, oUser.optString("UserName"),
                oUser.optString("FirstName"), oUser.optString("LastName"), 0, oUser.optString("Mobile"));
        mlytComments.SetupCommentsLayout(mintUSID, mstrAuthKey, kJOB_ID, moAuthor);

        // Requested last; its reply picks the chat group and then loads that group's messages.
        moAPIHelper.GetChatList(mintUSID, mstrAuthKey, this);
    }
    //endregion

    //region status button
    private void mSetupStatusButtons() {
        // Items are added in this order: submit, refresh, mute.
        List<cStatusButtonItem> arrItems = new ArrayList<>();
        arrItems.add(mStatusItem(kSTATUS_SUBMIT, R.string.sdkex_status_submit, android.R.drawable.ic_menu_save));
        arrItems.add(mStatusItem(kSTATUS_REFRESH, R.string.sdkex_status_refresh, android.R.drawable.ic_menu_rotate));
        arrItems.add(mStatusItem(kSTATUS_MUTE_CHAT, R.string.sdkex_status_mute_chat, android.R.drawable.ic_lock_silent_mode));
        cStatusButtonLayout lytStatus = findViewById(R.id.sdkex_status);
        // The root ConstraintLayout is passed to the status button layout along with the items and
        // the click listener.
        lytStatus.SetupView((ConstraintLayout) findViewById(R.id.sdkex_lyt_root), arrItems, new iStatusButtonListener() {
            @Override
            public void OnStatusButtonClick(cStatusButtonItem objItem) {
                // The click is routed by the item's id, as set in mStatusItem.
                if (objItem.getID() == kSTATUS_SUBMIT) {
                    mSubmitForm();
                } else if (objItem.getID() == kSTATUS_REFRESH) {
                    mlytComments.RefreshComments();
                } else if (objItem.getID() == kSTATUS_MUTE_CHAT) {
                    mMuteChat();
                }
            }

            @Override
            public void OnStatusButtonException(String strMethod, Exception ex) {
                Log.w(TAG, strMethod, ex);
            }
        });
    }

    private cStatusButtonItem mStatusItem(int intID, int intTitle, int intImage) {
        // Each item takes its title from a string resource, a platform drawable as its icon and
        // the shared status button colour.
        cStatusButtonItem oItem = new cStatusButtonItem(intID);
        oItem.Title = getString(intTitle);
        oItem.ImageResId = intImage;
        oItem.ColorResId = R.color.statusbuttonBkg;
        return oItem;
    }

    /** A form that the questionnaire refuses shows why; else its answers go to the server. */
    private void mSubmitForm() {
        try {
            String strError = mlytQuestionnaire.ValidateQuestionnaire();
            // A null or empty string from validation means the form passed.
            if (!TextUtils.isEmpty(strError)) {
                mShowMessage(strError);
                return;
            }
            // The answer JSON is sent as a UTF-8 JSON body; the reply returns as
            // kTAG_API_SET_FORM_ANSWER.
            RequestBody oAnswers = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), mlytQuestionnaire.GetAnswerJSON());
            moAPIHelper.SetFormAnswer(mintUSID, mstrAuthKey, oAnswers, this);
        } catch (Exception ex) {
            Log.w(TAG, "mSubmitForm", ex);
            mShowMessage(ex.getLocalizedMessage());
        }
    }
    //endregion

    //region chat
    /** The chat group's mute in the mute control; the first time, its messages in the chat control. */
    private void mShowChatGroup(cChatGroup oGroup) {
        moChatGroup = oGroup;
        // the mute control adds its layout at each setup
        mvChatMute.removeAllViews();
        // The first argument is true only when the group is muted with no end time; a timed mute
        // passes its end time instead.
        mvChatMute.SetupMuteNotificationView(oGroup.isMuted() && oGroup.getUntilWhen() == null, oGroup.getUntilWhen(), moChatListener);
        // Later chat-list reloads, such as those after a mute, refresh only the mute control and
        // keep the loaded messages.
        if (marrChats == null) {
            mGetChats();
        }
    }

    /** The group's messages, its comments of type chat, newest first as the chat control lists them. */
    private void mGetChats() {
        // The call goes straight through the Retrofit service, so its reply is handled by
        // cChatCallback rather than HandleResponse.
        cAPIHelper.getAPIService(this).GetComments(mintUSID, mstrAuthKey, moChatGroup.getCHID(),
                eCommentTypeEnumerator.COMMENT_CHAT.getEnumID()).enqueue(new cChatCallback() {
            @Override
            void OnReply(String strJsonData) {
                ArrayList<cComment> arrComments = cGetCommentsResponse.fromJson(strJsonData).getComments();
                // Sorted in reverse of cComment's own ordering before being turned into chat
                // items.
                Collections.sort(arrComments, Collections.reverseOrder());
                marrChats = cChatItem.LoadChatsFromComments(mintUSID, arrComments, null);
                mvChat.SetupChatAdapter(marrChats, false, mintUSID);
            }
        });
    }

    /** Posts a message to the group as a comment of type chat; once stored, it shows at the bottom. */
    private void mPostChat(String strMessage) {
        cAPIHelper.getAPIService(this).AddComment(mintUSID, mstrAuthKey, moChatGroup.getCHID(),
                eCommentTypeEnumerator.COMMENT_CHAT.getEnumID(), strMessage).enqueue(new cChatCallback() {
            @Override
            void OnReply(String strJsonData) {
                // The message is built locally from the sent text and author; only its comment id
                // is taken from the reply.
                cComment oComment = new cComment(strMessage, moAuthor, eCommentTypeEnumerator.COMMENT_CHAT.getEnumID());
                oComment.setCMID(cAddCommentResponse.fromJson(strJsonData).getCMID());
                cChatItem oChat = cChatItem.LoadFromComment(oComment, null, null);
                // The new message is configured alone, then the previous newest one is configured
                // again with the new one passed as its neighbour.
                cChatItem.ConfigureChatBubble(mintUSID, oChat, null);
                if (!marrChats.isEmpty()) {
                    cChatItem.ConfigureChatBubble(mintUSID, marrChats.get(0), oChat);
                }
                // Inserted at index 0 because the list is kept newest first.
                marrChats.add(0, oChat);
                mvChat.SetupChatAdapter(marrChats, true, mintUSID);
            }
        });
    }

    /** The mute control's choice: none chosen (or the group muted, which hides the choices) unmutes. */
    private void mMuteChat() {
        // Nothing is sent before a chat group has loaded.
        if (moChatGroup == null) {
            return;
        }
        eMuteNotificationOptionsEnumerator oMute = mvChatMute.GetSelectedMuteOption();
        // UNMUTE and every other option go to different calls; the other options pass their enum
        // id to MuteGroupChat.
        if (oMute == eMuteNotificationOptionsEnumerator.UNMUTE) {
            moAPIHelper.UnmuteGroupChat(mintUSID, mstrAuthKey, moChatGroup.getCHID(), this);
        } else {
            moAPIHelper.MuteGroupChat(mintUSID, mstrAuthKey, moChatGroup.getCHID(), oMute.getEnumID(), this);
        }
    }

    /** A chat call's reply, read as the comment control reads its own: a failure shows in the message line. */
    private abstract class cChatCallback implements Callback<Object> {
        /**
         * Runs only after the reply parsed and the envelope reported success; whatever it throws
         * is caught in onResponse.
         */
        abstract void OnReply(String strJsonData) throws Exception;

        @Override
        public void onResponse(Call<Object> call, Response<Object> response) {
            try {
                // A missing body or an HTTP error shows the HTTP status message and skips parsing.
                if (response.body() == null || !response.isSuccessful()) {
                    mShowMessage(response.message());
                    return;
                }
                // The body arrives as a generic object, so it is turned back into JSON text for
                // the same fromJson parsers used elsewhere.
                String strJsonData = new Gson().toJson(response.body());
                cAPIResponse oResponse = cAPIResponse.fromJson(strJsonData);
                if (oResponse.IsSuccessful()) {
                    OnReply(strJsonData);
                } else {
                    mShowMessage(oResponse.getErrorMessage());
                }
            } catch (Exception ex) {
                Log.w(TAG, "cChatCallback", ex);
                mShowMessage(ex.getLocalizedMessage());
            }
        }

        @Override
        public void onFailure(Call<Object> call, Throwable t) {
            // Network or conversion failures show their message; nothing is retried.
            mShowMessage(t.getLocalizedMessage());
        }
    }

    /**
     * Instance field initializers run at construction, so this listener exists before onCreate
     * passes it to the chat and mute controls.
     */
    private final iChatWidgetListener moChatListener = new iChatWidgetListener() {
        @Override
        public void OnChatWidgetException(String message, Exception exception) {
            Log.w(TAG, message, exception);
        }

        @Override
        public void OnChatWidgetSubmit(String message, Uri oSelectedImagePath) {
            // The image Uri is ignored, so only the text is posted.
            mPostChat(message);
        }

        // the attachment buttons are hidden and no attachments are sent, so these do nothing here
        @Override
        public void OnChatWidgetFullScreenImage(String strImageFilename, Uri uriSelectedImage) {
        }

        @Override
        public void OnChatWidgetTakePhoto() {
        }

        @Override
        public void OnChatWidgetChoosePhoto() {
        }

        // the group's messages are read whole, so there is no older page to load
        @Override
        public void OnChatNextPageLoad() {
        }

        @Override
        public void OnChatAuthFailure() {
            mShowMessage(getString(R.string.sdkex_auth_failure));
        }
    };
    //endregion

    //region control listeners
    private final iCustomPickerLayoutListener moPickerListener = new iCustomPickerLayoutListener() {
        @Override
        public void OnCustomPickerWidgetSelected(cCustomPickerResult oSelected) {
            // Shows the picked item's name in the message line.
            mShowMessage(getString(R.string.sdkex_picked, oSelected.getName()));
        }

        @Override
        public void OnCustomPickerWidgetNextPageLoad() {
            // The picker asks for more rows and is told to load them itself.
            mlytPicker.LoadNextPage();
        }

        @Override
        public void OnCustomPickerWidgetAuthFailure() {
            mShowMessage(getString(R.string.sdkex_auth_failure));
        }

        @Override
        public void OnCustomPickerWidgetException(String sFunction, Exception ex1) {
            Log.w(TAG, sFunction, ex1);
        }
    };

    private final iQuestionnaireLayoutListener moQuestionnaireListener = new iQuestionnaireLayoutListener() {
        @Override
        public boolean OnQuestionnaireCameraPermission(int intQuestionId) {
            // Only reports whether camera permission is already granted; no permission request is
            // made here.
            return ContextCompat.checkSelfPermission(FrmSdkExampleActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }

        // the example's form has no photo, file or image questions, so their actions do nothing here
        @Override
        public void OnQuestionnaireChoosePhoto(int intQuestionId, String strPhotoName) {
        }

        @Override
        public void OnQuestionnaireTakePhoto(int intQuestionId, String strPhotoName) {
        }

        @Override
        public String OnQuestionnaireCustomImageDownloadURL(int intDataSetId) {
            // No download URL is supplied for custom images.
            return null;
        }

        @Override
        public void OnQuestionnaireError(String strError) {
            mShowMessage(strError);
        }

        @Override
        public void OnQuestionnaireException(String strSource, Exception oException) {
            Log.w(TAG, strSource, oException);
        }

        @Override
        public void OnQuestionnaireFileDownload(int intQuestionId, String strURL) {
        }

        @Override
        public void OnQuestionnaireFileUpload(int intQuestionId, String strFileUploadName) {
        }

        @Override
        public void OnQuestionnaireScrollToView(LinearLayout oContentView) {
            // requestChildFocus on the ScrollView scrolls the asked-for question into view.
            mscrContent.requestChildFocus(oContentView, oContentView);
        }

        @Override
        public void OnQuestionnaireShowProgress(boolean blnShow) {
        }

        @Override
        public void OnQuestionnaireUploadComplete(boolean blnSuccess, String strError, String strAnswerJSON) {
            // Only a failed upload shows its error; success shows nothing.
            if (!blnSuccess) mShowMessage(strError);
        }

        @Override
        public void OnQuestionnaireViewAttachment(int intQuestionId, Uri oLocalUri) {
        }

        @Override
        public void OnQuestionnaireViewPhoto(int intQuestionId, int intAnswerId, String strAttachmentName) {
        }

        @Override
        public Activity getActivityForNFCScan(int intQuestionId) {
            // The activity itself is handed to the questionnaire for an NFC scan.
            return FrmSdkExampleActivity.this;
        }
    };
    //endregion

    private void mShowMessage(String strMessage) {
        // Every message goes to this single line and replaces the one before it; null clears it.
        mlblMessage.setText(strMessage);
    }
}
