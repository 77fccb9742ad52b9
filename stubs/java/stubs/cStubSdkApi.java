/*
 * Stand-in for the app's back-end server, for local runs and tests (not the real service).
 * The JSON calls of the SDK's controls (uk.co.ixnenex.sdk.widget, through cAPIHelper/iAPIService):
 * a form and its answers (fo/get-form.ashx, fo/set-form-answer.aspx), the custom picker's data
 * set lists (custom-picker.ashx, CPType 100: the results of the data set form named by
 * ContextID), and a thread's comments and their posting (ch/get-comments.ashx,
 * ch/add-comment.ashx), and the chat control's groups and their muting (ch/get-chats.ashx,
 * ch/mute-chat.ashx; a group's messages are its comments of type chat). Forms, their results, the
 * comments and the chat groups live in cStubState, seeded from stubs/seed.json ("forms",
 * "form_results", "comments", "chats"). Every reply carries a numeric "result" (10 = success).
 * Signed in by USID + AuthKey, or by Uname + Pword (the password hash).
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class cStubSdkApi
{
    private static final String[] kPATHS = {"fo/get-form.ashx", "fo/set-form-answer.aspx", "custom-picker.ashx",
            "ch/get-comments.ashx", "ch/add-comment.ashx", "ch/get-chats.ashx", "ch/mute-chat.ashx"};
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
        if (moState.moData.chats == null) moState.moData.chats = new ArrayList<>();
        // seed times are minutes relative to now
        long lngNow = cStubState.Now();
        for (JsonObject oComment : moState.moData.comments)
        {
            oComment.addProperty("when", cStubState.IsoZ(lngNow + cStubState.Id(oComment, "when") * 60000L));
        }
    }

    /** True for the paths (under /webservice/) that this class answers. */
    static boolean Serves(String strName)
    {
        return List.of(kPATHS).contains(strName);
    }

    JsonObject Handle(String strName, cStubServer.cRequest oRequest)
    {
        cStubState.cUser oUser = mUser(oRequest);
        if (oUser == null) return mResult(31, "Auth Key not valid");
        switch (strName)
        {
            case "fo/get-form.ashx":
                return mGetForm(mInt(oRequest.Header("FOID")), mInt(oRequest.Header("FRID")));
            case "fo/set-form-answer.aspx":
                return mSetFormAnswer(oUser, oRequest.body);
            case "custom-picker.ashx":
                return mCustomPicker(oRequest);
            case "ch/get-comments.ashx":
                return mGetComments(oRequest);
            case "ch/get-chats.ashx":
                return mGetChats(oUser);
            case "ch/mute-chat.ashx":
                return mMuteChat(oUser, mInt(oRequest.Header("chid")), mInt(oRequest.Header("durationhours")));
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
        oForm = oForm.deepCopy();
        if (oResult != null)
        {
            oForm.addProperty("frid", intFRID);
            oForm.add("saveas", oResult.get("saveas"));
            for (JsonElement oAnswer : mArray(oResult, "qs"))
            {
                for (JsonElement oQuestion : mArray(oForm, "qs"))
                {
                    if (cStubState.Id(oQuestion.getAsJsonObject(), "fqid") != cStubState.Id(oAnswer.getAsJsonObject(), "fqid")) continue;
                    oQuestion.getAsJsonObject().add("faid", oAnswer.getAsJsonObject().get("faid"));
                    oQuestion.getAsJsonObject().add("anws", oAnswer.getAsJsonObject().get("anws"));
                }
            }
        }
        JsonObject oJSON = mResult(10, null);
        oJSON.addProperty("frid", Math.max(intFRID, 0));
        oJSON.add("form", oForm);
        oJSON.add("feats", oForm.has("feats") ? oForm.get("feats") : new JsonArray());
        return oJSON;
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
        String strSearch = oRequest.Header("Search") == null ? "" : oRequest.Header("Search").trim().toLowerCase(Locale.UK);
        JsonArray arrMatches = new JsonArray();
        for (JsonObject oResult : moState.moData.form_results)
        {
            if (cStubState.Id(oResult, "foid") != intFOID) continue;
            JsonObject oItem = new JsonObject();
            oItem.addProperty("v", cStubState.Id(oResult, "frid"));
            oItem.addProperty("c", cStubState.Field(oResult, "saveas"));
            oItem.addProperty("l", mFirstAnswer(oResult));
            String strText = (cStubState.Field(oItem, "c") + " " + cStubState.Field(oItem, "l")).toLowerCase(Locale.UK);
            if (strText.contains(strSearch)) arrMatches.add(oItem);
        }
        int intOffset = Math.max(mInt(oRequest.Header("offset")), 0);
        int intCount = mInt(oRequest.Header("count")) > 0 ? mInt(oRequest.Header("count")) : arrMatches.size();
        JsonArray arrPage = new JsonArray();
        for (int i = intOffset; i < arrMatches.size() && arrPage.size() < intCount; i++) arrPage.add(arrMatches.get(i));
        JsonObject oJSON = mResult(10, null);
        oJSON.addProperty("resultcount", arrMatches.size());
        oJSON.add("results", arrPage);
        return oJSON;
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

    //region chat groups (and their test hook)
    /** A user's mute of a chat group: 0 none, -1 until unmuted, else the hours it has left (rounded). */
    public long chatMuteHours(int intCHID, int intUSID)
    {
        synchronized (moState)
        {
            long lngUntil = mMutedUntil(mChat(intCHID), intUSID);
            return lngUntil <= 0 ? lngUntil : Math.round((lngUntil - cStubState.Now()) / 3600000.0);
        }
    }

    private JsonObject mChat(int intCHID)
    {
        for (JsonObject oChat : moState.moData.chats) if (cStubState.Id(oChat, "chid") == intCHID) return oChat;
        return null;
    }

    /** The chat groups that the user is a member of, each with the user's own mute. */
    private JsonObject mGetChats(cStubState.cUser oUser)
    {
        JsonArray arrChats = new JsonArray();
        for (JsonObject oChat : moState.moData.chats)
        {
            if (!mArray(oChat, "members").contains(new JsonPrimitive(oUser.usid))) continue;
            JsonObject oGroup = new JsonObject();
            for (String strField : new String[]{"chid", "name", "desc", "ctid"}) oGroup.add(strField, oChat.get(strField));
            long lngUntil = mMutedUntil(oChat, oUser.usid);
            oGroup.addProperty("muted", lngUntil != 0);
            if (lngUntil > 0) oGroup.addProperty("muteuntil", cStubState.IsoZ(lngUntil));
            arrChats.add(oGroup);
        }
        JsonObject oJSON = mResult(10, null);
        oJSON.add("chats", arrChats);
        return oJSON;
    }

    /** Mutes the group for the user for durationhours (-1: until unmuted); 0 unmutes it. */
    private JsonObject mMuteChat(cStubState.cUser oUser, int intCHID, int intHours)
    {
        JsonObject oChat = mChat(intCHID);
        if (oChat == null || !mArray(oChat, "members").contains(new JsonPrimitive(oUser.usid))) return mResult(50, "Chat not found");
        if (!oChat.has("mutes")) oChat.add("mutes", new JsonObject());
        oChat.getAsJsonObject("mutes").addProperty(String.valueOf(oUser.usid), intHours <= 0 ? intHours : cStubState.Now() + intHours * 3600000L);
        return mResult(10, null);
    }

    /** When the user's mute of the group ends: 0 not muted (or ended), -1 until unmuted. */
    private static long mMutedUntil(JsonObject oChat, int intUSID)
    {
        JsonElement oUntil = oChat == null || !oChat.has("mutes") ? null : oChat.getAsJsonObject("mutes").get(String.valueOf(intUSID));
        long lngUntil = oUntil == null ? 0 : oUntil.getAsLong();
        return lngUntil > 0 && lngUntil < cStubState.Now() ? 0 : lngUntil;
    }
    //endregion

    //region helpers
    /** The signed-in user: USID + AuthKey, else Uname + Pword (the hash that sign-in sends). */
    private cStubState.cUser mUser(cStubServer.cRequest oRequest)
    {
        cStubState.cUser oUser = moState.UserForToken(oRequest.Header("USID"), oRequest.Header("AuthKey"));
        if (oUser != null || oRequest.Header("Uname") == null) return oUser;
        for (cStubState.cUser oNamed : moState.UsersByName(oRequest.Header("Uname")))
        {
            if (oNamed.pword_hash.equals(oRequest.Header("Pword"))) return oNamed;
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
