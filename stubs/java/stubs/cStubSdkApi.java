/*
 * Stand-in for the app's back-end server, for local runs and tests (not the real service).
 * The JSON calls of the SDK's controls (uk.co.ixnenex.sdk.widget, through cAPIHelper/iAPIService):
 * a form and its answers (fo/get-form.ashx, fo/set-form-answer.aspx), the custom picker's data
 * set lists (custom-picker.ashx, CPType 100: the results of the data set form named by
 * ContextID), and a thread's comments and their posting (ch/get-comments.ashx,
 * ch/add-comment.ashx). Forms, their results and the comments live in cStubState, seeded from
 * stubs/seed.json ("forms", "form_results", "comments"). Every reply carries a numeric "result"
 * (10 = success). Signed in by USID + AuthKey, or by Uname + Pword (the password hash).
 * Also the rest of cAPIHelper's calls (kAPI_PATHS): the session (check-auth, device registration,
 * log-off, SSL pin set, the old password blacklist and reset by key), the user's own details
 * (save-user, and e-mail and mobile changes confirmed by codes the stand-in issued), notification
 * token and read, form lists and results, a record's form and a form as HTML, attachments (upload,
 * download, delete), brands, products and sales orders, system settings, modules and the support
 * e-mail ("ssl_pins", "modules", "notifications", "sales_orders", "support_email" in the seed);
 * some are open to an anonymous device (AnonValue + AuthKey, kANON_PATHS).
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class cStubSdkApi
{
    private static final String[] kPATHS = {"fo/get-form.ashx", "fo/set-form-answer.aspx", "custom-picker.ashx",
            "ch/get-comments.ashx", "ch/add-comment.ashx"};
    /** The custom picker's type for a data set (eCustomPickerTypeEnumerator.DATASET). */
    private static final int kCP_TYPE_DATASET = 100;
    /** A data set form's type (cQuestionnaireForm.kFORM_TYPE_DATASET_FORM). */
    private static final int kFORM_TYPE_DATASET = 300;

    private final cStubState moState;

    cStubSdkApi(cStubState oState)
    {
        moState = oState;
        if (moState.moData.forms == null) moState.moData.forms = new ArrayList<>();
        if (moState.moData.form_results == null) moState.moData.form_results = new ArrayList<>();
        if (moState.moData.comments == null) moState.moData.comments = new ArrayList<>();
        if (moState.moData.ssl_pins == null) moState.moData.ssl_pins = new ArrayList<>();
        if (moState.moData.modules == null) moState.moData.modules = new HashMap<>();
        if (moState.moData.notifications == null) moState.moData.notifications = new ArrayList<>();
        if (moState.moData.sales_orders == null) moState.moData.sales_orders = new ArrayList<>();
        // seed times are minutes relative to now
        long lngNow = cStubState.Now();
        for (JsonObject oComment : moState.moData.comments)
        {
            oComment.addProperty("when", cStubState.IsoZ(lngNow + cStubState.Id(oComment, "when") * 60000L));
        }
    }

    /** True for the paths (under /webservice/) that this class answers; a sales call note's photo upload is cStubApi's. */
    static boolean Serves(String strName, cStubServer.cRequest oRequest)
    {
        if (kUPLOAD.equals(strName)) return mInt(oRequest.Value("FKType")) != kSALES_CALL_NOTE_PHOTO;
        return List.of(kPATHS).contains(strName) || kAPI_PATHS.contains(strName);
    }

    JsonObject Handle(String strName, cStubServer.cRequest oRequest)
    {
        cStubState.cUser oUser = mUser(oRequest);
        if (kAPI_PATHS.contains(strName) || kUPLOAD.equals(strName)) return mHandleApi(strName, oUser, oRequest);
        if (oUser == null) return mResult(31, "Auth Key not valid");
        switch (strName)
        {
            case "fo/get-form.ashx":
                if (oRequest.Header("FOID") == null) return mRecordForm(mInt(oRequest.Header("FKID")), mInt(oRequest.Header("FKType")));
                return mGetForm(mInt(oRequest.Header("FOID")), mInt(oRequest.Header("FRID")));
            case "fo/set-form-answer.aspx":
                return mSetFormAnswer(oUser, oRequest.body);
            case "custom-picker.ashx":
                return mCustomPicker(oRequest);
            case "ch/get-comments.ashx":
                return mGetComments(oRequest);
            default:
                return mAddComment(oUser, oRequest);
        }
    }

    //region test hooks
    /** The answers of each stored result of a form, oldest first, as "fqid=answer|answer;...". */
    public List<String> formResults(int intFOID)
    {
        synchronized (moState)
        {
            List<String> lstResults = new ArrayList<>();
            for (JsonObject oResult : moState.moData.form_results)
            {
                if (cStubState.Id(oResult, "foid") != intFOID) continue;
                List<String> lstAnswers = new ArrayList<>();
                for (JsonElement oQuestion : mArray(oResult, "qs"))
                {
                    List<String> lstValues = new ArrayList<>();
                    for (JsonElement oValue : mArray(oQuestion.getAsJsonObject(), "anws")) lstValues.add(oValue.getAsString());
                    lstAnswers.add(cStubState.Id(oQuestion.getAsJsonObject(), "fqid") + "=" + String.join("|", lstValues));
                }
                lstResults.add(String.join(";", lstAnswers));
            }
            return lstResults;
        }
    }

    /** The bodies of a thread's comments (fkid, fktype), oldest first, as "usid: body". */
    public List<String> comments(int intFKID, int intFKType)
    {
        synchronized (moState)
        {
            List<String> lstComments = new ArrayList<>();
            for (JsonObject oComment : mThread(intFKID, 0, intFKType))
            {
                lstComments.add(cStubState.Id(oComment, "usid") + ": " + cStubState.Field(oComment, "body"));
            }
            return lstComments;
        }
    }
    //endregion

    //region forms
    private JsonObject mForm(int intFOID)
    {
        for (JsonObject oForm : moState.moData.forms) if (cStubState.Id(oForm, "foid") == intFOID) return oForm;
        return null;
    }

    private JsonObject mFormResult(int intFOID, int intFRID)
    {
        for (JsonObject oResult : moState.moData.form_results)
        {
            if (cStubState.Id(oResult, "foid") == intFOID && cStubState.Id(oResult, "frid") == intFRID) return oResult;
        }
        return null;
    }

    /** The form (FOID); with FRID, one stored result's save-as name and answers filled in. */
    private JsonObject mGetForm(int intFOID, int intFRID)
    {
        JsonObject oForm = mForm(intFOID);
        JsonObject oResult = intFRID > 0 ? mFormResult(intFOID, intFRID) : null;
        if (oForm == null || (intFRID > 0 && oResult == null)) return mResult(50, "Form not found");
        oForm = mFilled(oForm, oResult);
        JsonObject oJSON = mResult(10, null);
        oJSON.addProperty("frid", Math.max(intFRID, 0));
        oJSON.add("form", oForm);
        oJSON.add("feats", oForm.has("feats") ? oForm.get("feats") : new JsonArray());
        return oJSON;
    }

    /** A copy of the form; with a stored result, its frid, save-as name, time, record (rfkid) and answers filled in. */
    private static JsonObject mFilled(JsonObject oForm, JsonObject oResult)
    {
        oForm = oForm.deepCopy();
        if (oResult == null) return oForm;
        for (String strField : new String[]{"frid", "saveas", "when", "rfkid"}) if (oResult.has(strField)) oForm.add(strField, oResult.get(strField));
        for (JsonElement oAnswer : mArray(oResult, "qs"))
        {
            for (JsonElement oQuestion : mArray(oForm, "qs"))
            {
                if (cStubState.Id(oQuestion.getAsJsonObject(), "fqid") != cStubState.Id(oAnswer.getAsJsonObject(), "fqid")) continue;
                oQuestion.getAsJsonObject().add("faid", oAnswer.getAsJsonObject().get("faid"));
                oQuestion.getAsJsonObject().add("anws", oAnswer.getAsJsonObject().get("anws"));
            }
        }
        return oForm;
    }

    /**
     * The answer JSON of QuestionnaireLayout.GetAnswerJSON, {"form":{foid, frid, saveas, qs}}: frid
     * 0 stores a new result, else it replaces that result's answers.
     */
    private JsonObject mSetFormAnswer(cStubState.cUser oUser, String strBody)
    {
        JsonObject oSent = JsonParser.parseString(strBody).getAsJsonObject().getAsJsonObject("form");
        int intFOID = cStubState.Id(oSent, "foid");
        JsonObject oForm = mForm(intFOID);
        if (oForm == null) return mResult(50, "Form not found");
        int intFRID = cStubState.Id(oSent, "frid");
        JsonObject oResult = intFRID > 0 ? mFormResult(intFOID, intFRID) : null;
        if (intFRID > 0 && oResult == null) return mResult(50, "Form result not found");
        if (oResult == null)
        {
            for (JsonObject oHeld : moState.moData.form_results) intFRID = Math.max(intFRID, cStubState.Id(oHeld, "frid"));
            oResult = new JsonObject();
            oResult.addProperty("frid", ++intFRID);
            oResult.addProperty("foid", intFOID);
            moState.moData.form_results.add(oResult);
        }
        String strSaveAs = cStubState.Field(oSent, "saveas");
        // a data set form that numbers its results itself names an unnamed one by its number
        if ((strSaveAs == null || strSaveAs.isEmpty()) && "true".equals(cStubState.Field(oForm, "auto"))) strSaveAs = String.valueOf(intFRID);
        oResult.addProperty("saveas", strSaveAs);
        oResult.addProperty("usid", oUser.usid);
        oResult.addProperty("when", cStubState.IsoZ(cStubState.Now()));
        oResult.add("qs", oSent.has("qs") ? oSent.get("qs") : new JsonArray());
        if (oSent.has("rfkid")) oResult.add("rfkid", oSent.get("rfkid"));
        JsonObject oJSON = mResult(10, null);
        oJSON.addProperty("frid", intFRID);
        return oJSON;
    }
    //endregion

    //region custom picker
    /**
     * A data set's results (CPType 100, ContextID = the data set form's FOID) whose code (save-as
     * name) or label (first answer) holds Search, from offset, at most count: v the result's FRID.
     */
    private JsonObject mCustomPicker(cStubServer.cRequest oRequest)
    {
        int intType = mInt(oRequest.Header("CPType"));
        if (intType != kCP_TYPE_DATASET) return mResult(0, "CPType " + intType + " is not served by the stand-in server");
        int intFOID = mInt(oRequest.Header("ContextID"));
        JsonObject oForm = mForm(intFOID);
        if (oForm == null || cStubState.Id(oForm, "fktype") != kFORM_TYPE_DATASET) return mResult(50, "Data set not found");
        List<JsonElement> lstMatches = new ArrayList<>();
        for (JsonObject oResult : mMatches(intFOID, oRequest.Header("Search")))
        {
            JsonObject oItem = new JsonObject();
            oItem.addProperty("v", cStubState.Id(oResult, "frid"));
            oItem.addProperty("c", cStubState.Field(oResult, "saveas"));
            oItem.addProperty("l", mFirstAnswer(oResult));
            lstMatches.add(oItem);
        }
        JsonObject oJSON = mResult(10, null);
        oJSON.addProperty("resultcount", lstMatches.size());
        oJSON.add("results", mPage(lstMatches, oRequest));
        return oJSON;
    }

    /** A data set's results whose code (save-as name) or label (first answer) holds strSearch. */
    private List<JsonObject> mMatches(int intFOID, String strSearch)
    {
        String strFind = strSearch == null ? "" : strSearch.trim().toLowerCase(Locale.UK);
        List<JsonObject> lstMatches = new ArrayList<>();
        for (JsonObject oResult : moState.moData.form_results)
        {
            String strText = (cStubState.Field(oResult, "saveas") + " " + mFirstAnswer(oResult)).toLowerCase(Locale.UK);
            if (cStubState.Id(oResult, "foid") == intFOID && strText.contains(strFind)) lstMatches.add(oResult);
        }
        return lstMatches;
    }

    private static String mFirstAnswer(JsonObject oResult)
    {
        for (JsonElement oQuestion : mArray(oResult, "qs"))
        {
            JsonArray arrAnswers = mArray(oQuestion.getAsJsonObject(), "anws");
            if (arrAnswers.size() > 0) return arrAnswers.get(0).getAsString();
        }
        return null;
    }
    //endregion

    //region comments
    /** A thread's comments (fkid1 0 = any), oldest first. */
    private List<JsonObject> mThread(int intFKID, int intFKID1, int intFKType)
    {
        List<JsonObject> lstThread = new ArrayList<>();
        for (JsonObject oComment : moState.moData.comments)
        {
            if (cStubState.Id(oComment, "fkid") == intFKID && cStubState.Id(oComment, "fktype") == intFKType
                    && (intFKID1 <= 0 || cStubState.Id(oComment, "fkid1") == intFKID1)) lstThread.add(oComment);
        }
        return lstThread;
    }

    /**
     * The thread's comments and their authors; cmid_max keeps those below that id and count the
     * latest of them, offset skips that many of the latest.
     */
    private JsonObject mGetComments(cStubServer.cRequest oRequest)
    {
        List<JsonObject> lstThread = mThread(mInt(oRequest.Header("fkid")), mInt(oRequest.Header("fkid1")), mInt(oRequest.Header("fktype")));
        int intMax = mInt(oRequest.Header("cmid_max"));
        if (intMax > 0) lstThread.removeIf(oComment -> cStubState.Id(oComment, "cmid") >= intMax);
        int intEnd = lstThread.size() - Math.max(mInt(oRequest.Header("offset")), 0);
        int intCount = mInt(oRequest.Header("count"));
        int intStart = intCount > 0 ? Math.max(intEnd - intCount, 0) : 0;
        JsonArray arrItems = new JsonArray();
        JsonArray arrAuthors = new JsonArray();
        List<Integer> lstAuthors = new ArrayList<>();
        for (int i = intStart; i < intEnd; i++)
        {
            JsonObject oComment = lstThread.get(i);
            arrItems.add(oComment);
            int intUSID = cStubState.Id(oComment, "usid");
            cStubState.cUser oAuthor = moState.UserById(intUSID);
            if (oAuthor == null || lstAuthors.contains(intUSID)) continue;
            lstAuthors.add(intUSID);
            JsonObject oAuthorJSON = new JsonObject();
            oAuthorJSON.addProperty("usid", oAuthor.usid);
            oAuthorJSON.addProperty("username", oAuthor.username);
            oAuthorJSON.addProperty("firstname", oAuthor.first);
            oAuthorJSON.addProperty("lastname", oAuthor.last);
            oAuthorJSON.addProperty("faid", 0);
            oAuthorJSON.addProperty("mobile", oAuthor.mobile);
            arrAuthors.add(oAuthorJSON);
        }
        JsonObject oComments = new JsonObject();
        oComments.add("items", arrItems);
        oComments.add("authors", arrAuthors);
        JsonObject oJSON = mResult(10, null);
        oJSON.add("comments", oComments);
        return oJSON;
    }

    /** Posts body64 (as the control sends it: HTML text) to the thread fkid/fkid1/fktype. */
    private JsonObject mAddComment(cStubState.cUser oUser, cStubServer.cRequest oRequest)
    {
        String strBody = oRequest.Param("body64");
        if (strBody == null || strBody.trim().isEmpty()) return mResult(60, "The comment is empty");
        int intCMID = 0;
        for (JsonObject oHeld : moState.moData.comments) intCMID = Math.max(intCMID, cStubState.Id(oHeld, "cmid"));
        JsonObject oComment = new JsonObject();
        oComment.addProperty("cmid", ++intCMID);
        oComment.addProperty("fkid", mInt(oRequest.Header("fkid")));
        oComment.addProperty("fkid1", Math.max(mInt(oRequest.Header("fkid1")), 0));
        oComment.addProperty("fktype", mInt(oRequest.Header("fktype")));
        oComment.addProperty("usid", oUser.usid);
        oComment.addProperty("body", strBody);
        oComment.addProperty("when", cStubState.IsoZ(cStubState.Now()));
        moState.moData.comments.add(oComment);
        JsonObject oJSON = mResult(10, null);
        oJSON.addProperty("cmid", intCMID);
        return oJSON;
    }
    //endregion

    //region the rest of cAPIHelper's calls
    private static final String kUPLOAD = "upload-file-attachment.aspx";
    /** A sales call note's photo (cStubApi takes its uploads). */
    private static final int kSALES_CALL_NOTE_PHOTO = 1020;
    private static final List<String> kAPI_PATHS = List.of("check-auth.aspx", "device-registration.aspx", "log-off-device.ashx",
            "get-ssl-pin-set.ashx", "check-password-blacklist.ashx", "password-reset.aspx", "save-user.ashx", "save-user-2fa.ashx",
            "set-user-email.ashx", "set-user-mobile.ashx", "set-notification-token.aspx", "set-notification-read.ashx",
            "fo/get-form-list.ashx", "fo/get-result-list.ashx", "fo/get-dataset-results.ashx", "fo/view-form.aspx",
            "get-file-attachment.aspx", "delete-attachment.aspx", "get-brands.aspx", "stk/get-product-list.ashx",
            "stk/get-sales-order-details.ashx", "stk/save-sales-order.ashx", "get-system-setting.ashx", "get-modules.ashx",
            // the SDK names this path without a leading slash, so it lands under the base URL's /webservice/
            "webservice/send-support-email.aspx");
    /** The calls that an anonymous device (AnonValue + AuthKey) may make too. */
    private static final List<String> kANON_PATHS = List.of("device-registration.aspx", "check-password-blacklist.ashx",
            "password-reset.aspx", "set-notification-token.aspx", "set-notification-read.ashx", "get-brands.aspx",
            "get-system-setting.ashx", "webservice/send-support-email.aspx");

    /** A wrong device key is 32, a call that is not signed in (or a key not issued) 31. */
    private JsonObject mHandleApi(String strName, cStubState.cUser oUser, cStubServer.cRequest oRequest)
    {
        boolean blnAnon = oRequest.Value("AnonValue") != null || List.of("check-password-blacklist.ashx", "password-reset.aspx", "get-brands.aspx").contains(strName);
        if (blnAnon && (!kANON_PATHS.contains(strName) || !cStubState.IsAnonKeyValid(oRequest.Value("AnonValue"), oRequest.Value("AuthKey"))))
        {
            return mResult(32, "Device Key not valid");
        }
        if (!blnAnon && oUser == null) return mResult(31, "Auth Key not valid");
        // the recipient of notifications: the user, else the device
        String strTo = oUser != null ? String.valueOf(oUser.usid) : oRequest.Header("DID");
        switch (strName)
        {
            case "check-auth.aspx":
                return mWith(mResult(10, null), "pshtkn", !moState.mmapPushTokens.containsKey(strTo));
            case "device-registration.aspx":
                return mDeviceRegistration(oUser, oRequest);
            case "log-off-device.ashx":
                moState.mmapTokens.remove(oRequest.Value("AuthKey"));
                return mResult(10, null);
            case "get-ssl-pin-set.ashx":
                return mWith(mResult(10, null), "pin-set", mOfBrand(moState.moData.ssl_pins, oUser.xbid));
            case "check-password-blacklist.ashx":
                return mCheckBlacklist(oRequest.Header("Pword"));
            case "password-reset.aspx":
                return mPasswordResetByKey(oRequest);
            case "save-user.ashx":
            case "save-user-2fa.ashx":
                return mSaveUser(oUser, oRequest, strName.equals("save-user-2fa.ashx"));
            case "set-user-email.ashx":
                return mSetContact(oUser, oRequest, "Email");
            case "set-user-mobile.ashx":
                return mSetContact(oUser, oRequest, "Mobile");
            case "set-notification-token.aspx":
                if (oRequest.Param("Token") == null || oRequest.Param("Token").isEmpty()) moState.mmapPushTokens.remove(strTo);
                else moState.mmapPushTokens.put(strTo, oRequest.Param("Token"));
                return mResult(10, null);
            case "set-notification-read.ashx":
                return mSetNotificationsRead(strTo);
            case "fo/get-form-list.ashx":
                return mFormList(oRequest);
            case "fo/get-result-list.ashx":
                return mResultList(oRequest);
            case "fo/get-dataset-results.ashx":
                return mDataSetResults(oRequest);
            case "fo/view-form.aspx":
                return mViewForm(oRequest);
            case kUPLOAD:
                return mUpload(oUser, oRequest);
            case "get-file-attachment.aspx":
                // by FAID the file itself (File), so here only when there is none
                if (oRequest.Header("FAID") != null) return mResult(50, "Attachment not found");
                return mWith(mResult(10, null), "attachments", mAttachments(oRequest));
            case "delete-attachment.aspx":
                return mDeleteAttachments(oRequest);
            case "get-brands.aspx":
                return mWith(mResult(10, null), "brands", moState.moData.brands);
            case "stk/get-product-list.ashx":
                return mProductList(oRequest);
            case "stk/get-sales-order-details.ashx":
                JsonObject oOrder = mSalesOrder(oUser, mInt(oRequest.Header("SOID")));
                return oOrder == null ? mResult(50, "Sales order not found") : mWith(mResult(10, null), "details", oOrder);
            case "stk/save-sales-order.ashx":
                return mSaveSalesOrder(oUser, oRequest);
            case "get-system-setting.ashx":
                return mSystemSettings(oRequest.Header("Key"));
            case "get-modules.ashx":
                return mWith(mResult(10, null), "modules", moState.moData.modules.getOrDefault(String.valueOf(oUser.xbid), List.of()));
            default:
                return mSupportEmail(oUser, oRequest);
        }
    }

    /**
     * The replies that are not JSON: an attachment's file by FAID and a form as HTML; null for the
     * rest, and for these when the call is refused or finds nothing (then answered as JSON).
     */
    cStubServer.cReply File(String strName, cStubServer.cRequest oRequest)
    {
        if (mUser(oRequest) == null) return null;
        if (strName.equals("get-file-attachment.aspx") && oRequest.Header("FAID") != null)
        {
            List<JsonObject> lstFiles = mAttachments(oRequest);
            return lstFiles.isEmpty() ? null : new cStubServer.cReply("application/octet-stream", moState.mmapAttachments.get(cStubState.Id(lstFiles.get(0), "faid")));
        }
        if (!strName.equals("fo/view-form.aspx")) return null;
        JsonObject oJSON = mViewForm(oRequest);
        if (cStubState.Id(oJSON, "result") != 10) return null;
        JsonObject oForm = oJSON.getAsJsonObject("form");
        StringBuilder sbHTML = new StringBuilder("<html><body><h1>").append(cStubSoap.Escape(cStubState.Field(oForm, "tit"))).append("</h1>");
        for (JsonElement oQuestion : mArray(oForm, "qs"))
        {
            List<String> lstAnswers = new ArrayList<>();
            for (JsonElement oAnswer : mArray(oQuestion.getAsJsonObject(), "anws")) lstAnswers.add(oAnswer.getAsString());
            sbHTML.append("<p><b>").append(cStubSoap.Escape(cStubState.Field(oQuestion.getAsJsonObject(), "tit"))).append("</b><br>")
                    .append(cStubSoap.Escape(String.join(", ", lstAnswers))).append("</p>");
        }
        return cStubServer.cReply.Text("text/html; charset=utf-8", sbHTML.append("</body></html>").toString());
    }

    /** view-form.aspx's form: by FOID, else the form of the record FKID/FKType with its answers. */
    private JsonObject mViewForm(cStubServer.cRequest oRequest)
    {
        if (oRequest.Header("FOID") != null) return mGetForm(mInt(oRequest.Header("FOID")), 0);
        return mRecordForm(mInt(oRequest.Header("FKID")), mInt(oRequest.Header("FKType")));
    }

    /** The form of this type (FKType) with the latest result saved for the record FKID (rfkid), if any. */
    private JsonObject mRecordForm(int intFKID, int intFKType)
    {
        for (JsonObject oForm : moState.moData.forms)
        {
            if (cStubState.Id(oForm, "fktype") != intFKType) continue;
            int intFRID = 0;
            for (JsonObject oResult : moState.moData.form_results)
            {
                if (cStubState.Id(oResult, "foid") == cStubState.Id(oForm, "foid") && cStubState.Id(oResult, "rfkid") == intFKID) intFRID = cStubState.Id(oResult, "frid");
            }
            return mGetForm(cStubState.Id(oForm, "foid"), intFRID);
        }
        return mResult(50, "Form not found");
    }

    /** A device (by its DID): a user's is ready for use, one registered anonymously waits with a sign-up code. */
    private JsonObject mDeviceRegistration(cStubState.cUser oUser, cStubServer.cRequest oRequest)
    {
        String strDID = oRequest.Header("DID");
        JsonObject oDevice = null;
        for (JsonObject oHeld : moState.mlstDevices) if (String.valueOf(strDID).equals(cStubState.Field(oHeld, "did"))) oDevice = oHeld;
        if (oDevice == null)
        {
            oDevice = new JsonObject();
            oDevice.addProperty("diid", moState.mlstDevices.size() + 1);
            oDevice.addProperty("did", strDID);
            moState.mlstDevices.add(oDevice);
        }
        oDevice.addProperty("name", oRequest.Header("name"));
        oDevice.addProperty("dtid", mInt(oRequest.Header("DTID")));
        if (oUser != null) oDevice.addProperty("usid", oUser.usid);
        boolean blnActive = cStubState.Id(oDevice, "usid") > 0;
        if (!blnActive && !oDevice.has("signupCode")) oDevice.addProperty("signupCode", moState.NewCode("device " + strDID).code);
        JsonObject oJSON = mWith(mWith(mWith(mResult(10, null), "status", blnActive ? 10 : 20), "diid", oDevice.get("diid")), "name", oDevice.get("name"));
        return blnActive ? oJSON : mWith(oJSON, "signupCode", oDevice.get("signupCode"));
    }

    /** The old blacklist check: Pword as the caller sends it, plain or hashed once or twice. */
    private JsonObject mCheckBlacklist(String strPword)
    {
        boolean blnDenied = false;
        for (String strWord : moState.moData.denylist)
        {
            String strHash = cStubState.Hash(strWord, cStubState.kAUTH_KEY_HASH_SALT);
            blnDenied |= strWord.equals(strPword) || strHash.equals(strPword) || cStubState.Hash(strHash, cStubState.kAUTH_KEY_HASH_SALT).equals(strPword);
        }
        return mWith(mResult(10, blnDenied ? "This password is too common, please choose another" : null), "denied", blnDenied);
    }

    /** The old reset (password-reset.aspx): Uname and, as PwordResetKey, the code that forgotten-password issued for that name. */
    private JsonObject mPasswordResetByKey(cStubServer.cRequest oRequest)
    {
        String strKey = ("u:" + oRequest.Param("Uname")).toLowerCase(Locale.UK);
        cStubState.cCode oCode = moState.mmapResetCodes.get(strKey);
        if (oCode == null || !oCode.code.equals(oRequest.Param("PwordResetKey")) || oCode.expires < cStubState.Now()) return mCodeInvalid();
        String strNewHash = oRequest.Param("NewPword");
        if (strNewHash == null || strNewHash.isEmpty()) return mResult(60, "A new password is required");
        for (cStubState.cUser oUser : oCode.users) oUser.pword_hash = strNewHash;
        moState.mmapResetCodes.remove(strKey);
        return mResult(10, "Password changed");
    }

    /**
     * save-user.ashx (OldPword) and save-user-2fa.ashx (CurrentPword and TOTP): the fields sent
     * (Username, FirstName, LastName, Mobile, Email, NewPword) replace the user's.
     */
    private JsonObject mSaveUser(cStubState.cUser oUser, cStubServer.cRequest oRequest, boolean bln2FA)
    {
        JsonObject oRefused = mVerify(oUser, oRequest, bln2FA ? "CurrentPword" : "OldPword", bln2FA);
        if (oRefused != null) return oRefused;
        String strName = oRequest.Param("Username");
        for (cStubState.cUser oOther : strName == null ? List.<cStubState.cUser>of() : moState.UsersByName(strName))
        {
            if (oOther != oUser && oOther.xbid == oUser.xbid) return mResult(22, "Username or Email already in use");
        }
        oUser.username = mOr(strName, oUser.username);
        oUser.first = mOr(oRequest.Param("FirstName"), oUser.first);
        oUser.last = mOr(oRequest.Param("LastName"), oUser.last);
        oUser.mobile = mOr(oRequest.Param("Mobile"), oUser.mobile);
        oUser.email = mOr(oRequest.Param("Email"), oUser.email);
        String strNewHash = oRequest.Param("NewPword");
        if (strNewHash != null && !strNewHash.isEmpty()) oUser.pword_hash = strNewHash;
        return mResult(10, null);
    }

    /**
     * A new e-mail address or mobile number: sent with CurrentPword and TOTP, a code goes to it;
     * sent back as OTP, that code makes the change.
     */
    private JsonObject mSetContact(cStubState.cUser oUser, cStubServer.cRequest oRequest, String strField)
    {
        if (oRequest.Param("OTP") != null)
        {
            cStubState.cCode oCode = mTakeCode(oUser, strField, oRequest.Param("OTP"));
            if (oCode == null) return mCodeInvalid();
            if (strField.equals("Email")) oUser.email = oCode.value;
            else oUser.mobile = oCode.value;
            return mResult(10, null);
        }
        JsonObject oRefused = mVerify(oUser, oRequest, "CurrentPword", true);
        if (oRefused != null) return oRefused;
        String strValue = oRequest.Param(strField);
        if (strValue == null || strValue.trim().isEmpty()) return mResult(60, strField + " is required");
        mIssueCode(oUser, strField, strValue.trim());
        return mResult(10, "A code has been sent to " + strValue.trim());
    }

    /**
     * The current password; with blnTOTP, a code as well: none sent issues one (34, a second factor
     * is asked for), a wrong one is refused. Null when the call may go on.
     */
    private JsonObject mVerify(cStubState.cUser oUser, cStubServer.cRequest oRequest, String strPwordField, boolean blnTOTP)
    {
        if (!oUser.pword_hash.equals(oRequest.Param(strPwordField))) return mResult(60, "The current password is not correct");
        if (!blnTOTP) return null;
        String strTOTP = oRequest.Param("TOTP");
        if (strTOTP == null || strTOTP.isEmpty())
        {
            mIssueCode(oUser, "TOTP", null);
            return mResult(34, "A code has been sent to complete the change");
        }
        return mTakeCode(oUser, "TOTP", strTOTP) == null ? mCodeInvalid() : null;
    }

    private void mIssueCode(cStubState.cUser oUser, String strPurpose, String strValue)
    {
        cStubState.cCode oCode = moState.NewCode(oUser.username);
        oCode.value = strValue;
        moState.mmapUserCodes.put(oUser.usid + ":" + strPurpose, oCode);
    }

    /** The live code issued to the user for this purpose, taken, when strSent is it; else null. */
    private cStubState.cCode mTakeCode(cStubState.cUser oUser, String strPurpose, String strSent)
    {
        cStubState.cCode oCode = moState.mmapUserCodes.get(oUser.usid + ":" + strPurpose);
        if (oCode == null || !oCode.code.equals(strSent) || oCode.expires < cStubState.Now()) return null;
        return moState.mmapUserCodes.remove(oUser.usid + ":" + strPurpose);
    }

    private static JsonObject mCodeInvalid()
    {
        return mResult(60, "The code is not valid or has expired");
    }

    /** Marks the recipient's unread notifications read; count is how many were. */
    private JsonObject mSetNotificationsRead(String strTo)
    {
        int intRead = 0;
        for (JsonObject oNote : moState.moData.notifications)
        {
            if (!String.valueOf(strTo).equals(cStubState.Field(oNote, "to")) || "true".equals(cStubState.Field(oNote, "read"))) continue;
            oNote.addProperty("read", true);
            intRead++;
        }
        return mWith(mResult(10, null), "count", intRead);
    }

    /** The forms of a type (FKType; none: all). */
    private JsonObject mFormList(cStubServer.cRequest oRequest)
    {
        int intFKType = mInt(oRequest.Header("FKType"));
        List<JsonElement> lstForms = new ArrayList<>();
        for (JsonObject oForm : moState.moData.forms) if (intFKType <= 0 || cStubState.Id(oForm, "fktype") == intFKType) lstForms.add(oForm);
        return mWith(mWith(mResult(10, null), "resultcount", lstForms.size()), "results", mPage(lstForms, oRequest));
    }

    /** The stored results of the forms of a type (FKType; none: all), newest first, saved since Start when it is a date. */
    private JsonObject mResultList(cStubServer.cRequest oRequest)
    {
        int intFKType = mInt(oRequest.Header("FKType"));
        Long lngStart = cStubState.ParseIso(oRequest.Header("Start"));
        List<JsonElement> lstResults = new ArrayList<>();
        for (JsonObject oResult : moState.moData.form_results)
        {
            JsonObject oForm = mForm(cStubState.Id(oResult, "foid"));
            Long lngWhen = cStubState.ParseIso(cStubState.Field(oResult, "when"));
            if ((intFKType > 0 && cStubState.Id(oForm, "fktype") != intFKType) || (lngStart != null && (lngWhen == null || lngWhen < lngStart))) continue;
            lstResults.add(0, mFilled(oForm, oResult));
        }
        return mWith(mWith(mResult(10, null), "resultcount", lstResults.size()), "results", mPage(lstResults, oRequest));
    }

    /** A data set's results (FOID) whose code or first answer (tx) holds Search, as filled forms. */
    private JsonObject mDataSetResults(cStubServer.cRequest oRequest)
    {
        JsonObject oForm = mForm(mInt(oRequest.Header("FOID")));
        if (oForm == null || cStubState.Id(oForm, "fktype") != kFORM_TYPE_DATASET) return mResult(50, "Data set not found");
        List<JsonElement> lstResults = new ArrayList<>();
        for (JsonObject oResult : mMatches(cStubState.Id(oForm, "foid"), oRequest.Param("Search")))
        {
            lstResults.add(mWith(mFilled(oForm, oResult), "tx", mFirstAnswer(oResult)));
        }
        JsonObject oJSON = mWith(mWith(mResult(10, null), "resultcount", lstResults.size()), "results", mPage(lstResults, oRequest));
        oJSON.addProperty("formsversion", mInt(oRequest.Header("FormsVersion")));
        return mWith(oJSON, "feats", oForm.has("feats") ? oForm.get("feats") : new JsonArray());
    }

    /** A file sent through the SDK (Base64 text, as the app's uploads send it) on a record: FKID, FKID1, FKType, Filename, Caption64. */
    private JsonObject mUpload(cStubState.cUser oUser, cStubServer.cRequest oRequest)
    {
        String strFileName = oRequest.Header("Filename");
        if (strFileName == null || strFileName.isEmpty()) return mResult(60, "Filename is required");
        byte[] arrBytes;
        try
        {
            arrBytes = Base64.getMimeDecoder().decode(oRequest.body.trim());
        } catch (IllegalArgumentException e)
        {
            return mResult(60, "The file is not Base64 text");
        }
        if (arrBytes.length == 0) return mResult(60, "The file is missing from the request");
        String strCaption = oRequest.Header("Caption64") == null ? "" : new String(Base64.getMimeDecoder().decode(oRequest.Header("Caption64")), StandardCharsets.UTF_8);
        JsonObject oItem = new JsonObject();
        oItem.addProperty("faid", moState.NextFAID());
        for (String strKey : new String[]{"FKID", "FKID1", "FKType"}) oItem.addProperty(strKey.toLowerCase(Locale.UK), Math.max(mInt(oRequest.Header(strKey)), 0));
        oItem.addProperty("filename", strFileName);
        oItem.addProperty("caption", strCaption);
        oItem.addProperty("usid", oUser.usid);
        moState.mlstSdkAttachments.add(oItem);
        moState.mmapAttachments.put(cStubState.Id(oItem, "faid"), arrBytes);
        return mWith(mResult(10, null), "faid", cStubState.Id(oItem, "faid"));
    }

    /** The SDK's attachments that the request names: by FAID, else by FKID and FKType (and FKID1 when sent). */
    private List<JsonObject> mAttachments(cStubServer.cRequest oRequest)
    {
        int intFAID = mInt(oRequest.Header("FAID"));
        int intFKID1 = mInt(oRequest.Header("FKID1"));
        List<JsonObject> lstFiles = new ArrayList<>();
        for (JsonObject oItem : moState.mlstSdkAttachments)
        {
            boolean blnRecord = cStubState.Id(oItem, "fkid") == mInt(oRequest.Header("FKID")) && cStubState.Id(oItem, "fktype") == mInt(oRequest.Header("FKType"))
                    && (intFKID1 <= 0 || cStubState.Id(oItem, "fkid1") == intFKID1);
            if (intFAID > 0 ? cStubState.Id(oItem, "faid") == intFAID : blnRecord) lstFiles.add(oItem);
        }
        return lstFiles;
    }

    private JsonObject mDeleteAttachments(cStubServer.cRequest oRequest)
    {
        List<JsonObject> lstFiles = mAttachments(oRequest);
        if (lstFiles.isEmpty()) return mResult(50, "Attachment not found");
        for (JsonObject oItem : lstFiles) moState.mmapAttachments.remove(cStubState.Id(oItem, "faid"));
        moState.mlstSdkAttachments.removeAll(lstFiles);
        return mWith(mResult(10, null), "count", lstFiles.size());
    }

    /** The catalogue's live products whose code or description holds search, numbered (prid) by their place in it. */
    private JsonObject mProductList(cStubServer.cRequest oRequest)
    {
        String strFind = oRequest.Param("search") == null ? "" : oRequest.Param("search").trim().toLowerCase(Locale.UK);
        List<JsonElement> lstItems = new ArrayList<>();
        int intPRID = 0;
        for (cStubState.cProduct oProduct : moState.mmapProducts.values())
        {
            intPRID++;
            if (oProduct.deleted || !(oProduct.prid + " " + oProduct.desc).toLowerCase(Locale.UK).contains(strFind)) continue;
            lstItems.add(mProductItem(new JsonObject(), intPRID, oProduct));
        }
        JsonObject oProducts = mWith(new JsonObject(), "count", lstItems.size());
        return mWith(mResult(10, null), "products", mWith(oProducts, "items", mPage(lstItems, oRequest)));
    }

    /** The item with the product's prid (its place in the catalogue), code, description and price. */
    private static JsonObject mProductItem(JsonObject oItem, int intPRID, cStubState.cProduct oProduct)
    {
        oItem.addProperty("prid", intPRID);
        oItem.addProperty("code", oProduct.prid);
        oItem.addProperty("desc", oProduct.desc);
        oItem.addProperty("price", oProduct.price);
        return oItem;
    }

    /** The user's sales order, or null. */
    private JsonObject mSalesOrder(cStubState.cUser oUser, int intSOID)
    {
        for (JsonObject oOrder : moState.moData.sales_orders)
        {
            if (cStubState.Id(oOrder, "soid") == intSOID && cStubState.Id(oOrder, "usid") == oUser.usid) return oOrder;
        }
        return null;
    }

    /**
     * The order in the body (poref, groups and their items, ungroupeditems): SOID 0 adds it with the
     * next soid, else it replaces that order's. Groups and items are numbered anew and each item
     * takes its code, description and price from the catalogue by prid.
     */
    private JsonObject mSaveSalesOrder(cStubState.cUser oUser, cStubServer.cRequest oRequest)
    {
        int intSOID = mInt(oRequest.Header("SOID"));
        JsonObject oOrder = intSOID > 0 ? mSalesOrder(oUser, intSOID) : null;
        if (intSOID > 0 && oOrder == null) return mResult(50, "Sales order not found");
        JsonObject oSent = JsonParser.parseString(oRequest.body).getAsJsonObject();
        if (oOrder == null)
        {
            intSOID = 4000;
            for (JsonObject oHeld : moState.moData.sales_orders) intSOID = Math.max(intSOID, cStubState.Id(oHeld, "soid"));
            oOrder = mWith(mWith(new JsonObject(), "soid", ++intSOID), "usid", oUser.usid);
            moState.moData.sales_orders.add(oOrder);
        }
        List<cStubState.cProduct> lstCatalogue = new ArrayList<>(moState.mmapProducts.values());
        int intGroup = 0;
        int intItem = 0;
        for (JsonElement oGroup : mArray(oSent, "groups"))
        {
            mWith(mWith(oGroup.getAsJsonObject(), "soid", intSOID), "soigid", ++intGroup);
            for (JsonElement oItem : mArray(oGroup.getAsJsonObject(), "items")) mOrderItem(oItem.getAsJsonObject(), intSOID, intGroup, ++intItem, lstCatalogue);
        }
        for (JsonElement oItem : mArray(oSent, "ungroupeditems")) mOrderItem(oItem.getAsJsonObject(), intSOID, 0, ++intItem, lstCatalogue);
        oOrder.add("poref", oSent.get("poref"));
        oOrder.add("groups", mArray(oSent, "groups"));
        oOrder.add("ungroupeditems", mArray(oSent, "ungroupeditems"));
        return mWith(mResult(10, null), "soid", intSOID);
    }

    private static void mOrderItem(JsonObject oItem, int intSOID, int intSOIGID, int intSOIID, List<cStubState.cProduct> lstCatalogue)
    {
        mWith(mWith(mWith(oItem, "soid", intSOID), "soigid", intSOIGID), "soiid", intSOIID);
        int intPRID = cStubState.Id(oItem, "prid");
        if (intPRID > 0 && intPRID <= lstCatalogue.size()) mProductItem(oItem, intPRID, lstCatalogue.get(intPRID - 1));
    }

    /** All settings, or the one named by Key (50 when there is none). */
    private JsonObject mSystemSettings(String strKey)
    {
        JsonArray arrSettings = new JsonArray();
        for (Map.Entry<String, String> oSetting : moState.moData.settings.entrySet())
        {
            if (strKey != null && !strKey.equals(oSetting.getKey())) continue;
            arrSettings.add(mWith(mWith(new JsonObject(), "key", mInt(oSetting.getKey())), "value", oSetting.getValue()));
        }
        if (strKey != null && arrSettings.size() == 0) return mResult(50, "Setting " + strKey + " not found");
        return mWith(mResult(10, null), "settings", arrSettings);
    }

    /** A support request (Title, Desc) e-mailed to the support address, from the user or the device. */
    private JsonObject mSupportEmail(cStubState.cUser oUser, cStubServer.cRequest oRequest)
    {
        String strTitle = mOr(oRequest.Param("Title"), "");
        String strDesc = mOr(oRequest.Param("Desc"), "");
        if (strTitle.trim().isEmpty() && strDesc.trim().isEmpty()) return mResult(60, "Please describe the problem");
        Map<String, String> mapEmail = new LinkedHashMap<>();
        mapEmail.put("EmailTo", moState.moData.support_email);
        mapEmail.put("Subject", "Support request: " + strTitle);
        mapEmail.put("Body", strDesc + "\n\nFrom " + (oUser != null ? oUser.first + " " + oUser.last + " (" + oUser.username + ")" : "device " + oRequest.Header("DID")));
        moState.mlstEmails.add(mapEmail);
        return mResult(10, null);
    }

    /** The entries of a seed list that belong to the brand (xbid), less that field. */
    private static JsonArray mOfBrand(List<JsonObject> lstEntries, int intXBID)
    {
        JsonArray arrEntries = new JsonArray();
        for (JsonObject oEntry : lstEntries)
        {
            if (cStubState.Id(oEntry, "xbid") != intXBID) continue;
            JsonObject oCopy = oEntry.deepCopy();
            oCopy.remove("xbid");
            arrEntries.add(oCopy);
        }
        return arrEntries;
    }

    private static JsonObject mWith(JsonObject oJSON, String strField, Object oValue)
    {
        oJSON.add(strField, oValue instanceof JsonElement ? (JsonElement) oValue : new Gson().toJsonTree(oValue));
        return oJSON;
    }

    private static String mOr(String strValue, String strElse)
    {
        return strValue != null ? strValue : strElse;
    }

    /** The user's notification token (usid; the device id when anonymous), or null. */
    public String pushToken(String strTo)
    {
        synchronized (moState)
        {
            return moState.mmapPushTokens.get(strTo);
        }
    }
    //endregion

    //region helpers
    /**
     * The signed-in user: USID + AuthKey (headers, or form fields), else Uname + Pword (the hash
     * that sign-in sends) of the account ChooseUSID names, when it is sent.
     */
    private cStubState.cUser mUser(cStubServer.cRequest oRequest)
    {
        cStubState.cUser oUser = moState.UserForToken(oRequest.Value("USID"), oRequest.Value("AuthKey"));
        if (oUser != null || oRequest.Header("Uname") == null) return oUser;
        int intChoose = mInt(oRequest.Header("ChooseUSID"));
        for (cStubState.cUser oNamed : moState.UsersByName(oRequest.Header("Uname")))
        {
            if (oNamed.pword_hash.equals(oRequest.Header("Pword")) && (intChoose <= 0 || intChoose == oNamed.usid)) return oNamed;
        }
        return null;
    }

    private static JsonObject mResult(int intResult, String strMessage)
    {
        JsonObject oJSON = new JsonObject();
        oJSON.addProperty("result", intResult);
        if (strMessage != null) oJSON.addProperty("message", strMessage);
        return oJSON;
    }

    /** A page of the list: from the offset header (none: 0), at most count (none: all). */
    private static JsonArray mPage(List<? extends JsonElement> lstItems, cStubServer.cRequest oRequest)
    {
        int intOffset = Math.max(mInt(oRequest.Header("offset")), 0);
        int intCount = mInt(oRequest.Header("count")) > 0 ? mInt(oRequest.Header("count")) : lstItems.size();
        JsonArray arrPage = new JsonArray();
        for (int i = intOffset; i < lstItems.size() && arrPage.size() < intCount; i++) arrPage.add(lstItems.get(i));
        return arrPage;
    }

    private static JsonArray mArray(JsonObject oEntity, String strField)
    {
        return oEntity.has(strField) && oEntity.get(strField).isJsonArray() ? oEntity.getAsJsonArray(strField) : new JsonArray();
    }

    private static int mInt(String strValue)
    {
        try
        {
            return strValue == null ? -1 : Integer.parseInt(strValue.trim());
        } catch (NumberFormatException e)
        {
            return -1;
        }
    }
    //endregion
}
