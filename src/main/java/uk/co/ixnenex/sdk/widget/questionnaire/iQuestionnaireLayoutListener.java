package uk.co.ixnenex.sdk.widget.questionnaire;

import android.app.Activity;
import android.net.Uri;
import android.widget.LinearLayout;

/**
 * Host callbacks for the questionnaire: camera, photo and file actions, progress, scrolling,
 * errors and the result of an answer upload.
 */
public interface iQuestionnaireLayoutListener {
    /**
     * True when the camera may be used now; otherwise the host asks for the permission.
     */
    boolean OnQuestionnaireCameraPermission(int intQuestionId);

    void OnQuestionnaireChoosePhoto(int intQuestionId, String strPhotoName);

    void OnQuestionnaireTakePhoto(int intQuestionId, String strPhotoName);

    /**
     * The host returns the download address for the image of the given data set id.
     */
    String OnQuestionnaireCustomImageDownloadURL(int intDataSetId);

    void OnQuestionnaireError(String strError);

    void OnQuestionnaireException(String strSource, Exception oException);

    void OnQuestionnaireFileDownload(int intQuestionId, String strURL);

    void OnQuestionnaireFileUpload(int intQuestionId, String strFileUploadName);

    void OnQuestionnaireScrollToView(LinearLayout oContentView);

    /**
     * Called with true to show progress and false to hide it.
     */
    void OnQuestionnaireShowProgress(boolean blnShow);

    void OnQuestionnaireUploadComplete(boolean blnSuccess, String strError, String strAnswerJSON);

    void OnQuestionnaireViewAttachment(int intQuestionId, Uri oLocalUri);

    /**
     * The answer id and attachment name are passed so the host can tell which stored photo to
     * show.
     */
    void OnQuestionnaireViewPhoto(int intQuestionId, int intAnswerId, String strAttachmentName);

    /**
     * The activity that receives NFC tags for the question's scan.
     */
    Activity getActivityForNFCScan(int intQuestionId);
}
