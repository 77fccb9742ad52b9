/*
 * Stand-in for the app's back-end server, for local runs and tests (not the real service).
 * The CRM JSON calls under /webservice/: sign-in, password reset, the lists a sync reads and
 * the job steps (status, clearing soon, advisory quote, image and video uploads), the hose
 * register (customer accounts, machines and hoses, their saves), the customer visits (contacts,
 * job counts, sales call notes and their photos) and the stock orders (history, saves, delivery
 * addresses, recently used stock), a customer's service jobs over a date range and the e-mail
 * service, each answered from cStubState. Every reply carries a numeric "result" (10 = success).
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class cStubApi
{
    private final cStubState moState;

    cStubApi(cStubState oState)
    {
        moState = oState;
    }

    JsonObject Handle(String strName, cStubServer.cRequest oRequest)
    {
        switch (strName)
        {
            case "user-auth.aspx":
                return oRequest.Header("TOTP") != null ? mVerifyCode(oRequest) : mLogin(oRequest);
            case "forgotten-password.ashx":
                return mIsAnonValid(oRequest) ? mForgottenPassword(oRequest) : mDeviceKeyWrong();
            case "password-reset.ashx":
                return mIsAnonValid(oRequest) ? mPasswordReset(oRequest) : mDeviceKeyWrong();
            case "check-password-denylist.ashx":
                return mIsAnonValid(oRequest) ? mCheckDenylist(oRequest.Header("Pword")) : mDeviceKeyWrong();
            case "get-engineer-alerts.aspx":
                return mIsAnonValid(oRequest) ? mAlerts(oRequest.Value("AnonValue")) : mDeviceKeyWrong();
            case "get-failure-reasons.aspx":
                return mIsAnonValid(oRequest) ? mListItems(moState.moData.failure_reasons, "FailureReasons", "FRID", oRequest) : mDeviceKeyWrong();
            case "get-work-descriptions.aspx":
                return mIsAnonValid(oRequest) ? mListItems(moState.moData.work_descriptions, "WorkDescriptions", "WDID", oRequest) : mDeviceKeyWrong();
            case "get-system-setting.aspx":
                return mIsAnonValid(oRequest) ? mSystemSetting(oRequest.Param("Key")) : mDeviceKeyWrong();
            case "product-db.aspx":
                return mIsAnonValid(oRequest) ? mProductDB() : mDeviceKeyWrong();
            case "product-changes.aspx":
                return mIsAnonValid(oRequest) ? mProductChanges(oRequest.Param("time")) : mDeviceKeyWrong();
            case "get-job-reasons.ashx":
                if (oRequest.Param("USID") == null)
                {
                    return mIsAnonValid(oRequest) ? mJobReasons() : mDeviceKeyWrong();
                }
                return mTokenUser(oRequest) != null ? mJobReasons() : mAuthKeyInvalid();
            default:
                break;
        }

        cStubState.cUser oUser = mTokenUser(oRequest);
        switch (strName)
        {
            case "get-manufacturers.aspx":
                return oUser == null ? mAuthKeyInvalid() : mManufacturers();
            case "get-sales-call-notes.aspx":
                return oUser == null ? mAuthKeyInvalid() : mSalesCallNotes(oUser, oRequest.Param("CUID"));
            case "engineer-kpi-report.aspx":
                return oUser == null ? mAuthKeyInvalid() : mKpiReport(oUser);
            case "stock-check-due.aspx":
                return oUser == null ? mAuthKeyInvalid() : mStockCheckDue(oUser);
            case "stock-check-result.aspx":
                return oUser == null ? mAuthKeyInvalid() : mStockCheckResult(oUser, oRequest.Param("scid"), oRequest.Param("results"));
            case "set-job-status.aspx":
                return oUser == null ? mAuthKeyInvalid() : mSetJobStatus(oRequest);
            case "set-is-clearing.aspx":
                return oUser == null ? mAuthKeyInvalid() : mSetIsClearing(oRequest);
            case "create-advisory-quote.ashx":
                return oUser == null ? mAuthKeyInvalid() : mCreateAdvisoryQuote(oRequest.Param("JobNumber"));
            case "upload-job-image.aspx":
                return oUser == null ? mAuthKeyInvalid() : mUploadJobImage(oRequest);
            case "get-customer-accounts.aspx":
                return oUser == null ? mAuthKeyInvalid() : mCustomerAccounts();
            case "get-hose-registry.aspx":
                return oUser == null ? mAuthKeyInvalid() : mHoseRegistry(mInt(oRequest.Param("CUID")), oRequest.Param("Postcode"));
            case "save-machine-registry.aspx":
                return oUser == null ? mAuthKeyInvalid() : mSaveMachine(oRequest);
            case "save-hose-registry.aspx":
                return oUser == null ? mAuthKeyInvalid() : mSaveHose(oRequest);
            case "get-customer-contacts.aspx":
                return oUser == null ? mAuthKeyInvalid() : mCustomerContacts(mInt(oRequest.Param("CUID")));
            case "get-job-count-for-customer.ashx":
                return oUser == null ? mAuthKeyInvalid() : mJobCount(oRequest.Param("CUID"));
            case "add-sales-call-note.aspx":
                return oUser == null ? mAuthKeyInvalid() : mAddSalesCallNote(oUser, oRequest);
            case "upload-file-attachment.aspx":
                return oUser == null ? mAuthKeyInvalid() : mUploadFileAttachment(oRequest);
            case "get-stock-orders.aspx":
                return oUser == null ? mAuthKeyInvalid() : mStockOrders(oUser);
            case "save-stock-order.aspx":
                return oUser == null ? mAuthKeyInvalid() : mSaveStockOrder(oUser, oRequest);
            case "get-stock-order-addresses.aspx":
                return oUser == null ? mAuthKeyInvalid() : mStockOrderAddresses(oUser);
            case "stock-used.aspx":
                return oUser == null ? mAuthKeyInvalid() : mStockUsed(oUser);
            case "get-job-list.aspx":
                return oUser == null ? mAuthKeyInvalid() : mServiceJobSearch(oRequest);
            case "send-email.aspx":
                return mSendEmail(oRequest);
            default:
                // answered with a plain error rather than 404, which the app would take as a lost login
                return mResult(0, strName + " is not served by the stand-in server");
        }
    }

    //region results and auth
    private static JsonObject mResult(int intResult, String strMessage)
    {
        JsonObject oJSON = new JsonObject();
        oJSON.addProperty("result", intResult);
        if (strMessage != null) oJSON.addProperty("message", strMessage);
        return oJSON;
    }

    private static JsonObject mAuthKeyInvalid()
    {
        return mResult(31, "Auth Key not valid");
    }

    private static JsonObject mDeviceKeyWrong()
    {
        return mResult(32, "Device Key not valid");
    }

    /** AnonValue + AuthKey, from the query/form or the headers. */
    private static boolean mIsAnonValid(cStubServer.cRequest oRequest)
    {
        return cStubState.IsAnonKeyValid(oRequest.Value("AnonValue"), oRequest.Value("AuthKey"));
    }

    private cStubState.cUser mTokenUser(cStubServer.cRequest oRequest)
    {
        return moState.UserForToken(oRequest.Value("USID"), oRequest.Value("AuthKey"));
    }
    //endregion

    //region sign-in
    private JsonObject mLogin(cStubServer.cRequest oRequest)
    {
        String strUserName = oRequest.Param("Uname");
        if (strUserName == null && oRequest.Value("USID") != null)
        {
            // refresh of a stored login (form fields, or the SDK's headers): the same key stays valid
            cStubState.cUser oUser = moState.UserForToken(oRequest.Value("USID"), oRequest.Value("AuthKey"));
            return oUser == null ? mAuthKeyInvalid() : mSignedIn(oUser, oRequest.Value("AuthKey"));
        }
        String strHash = oRequest.Param("Pword");
        List<cStubState.cUser> arrMatches = new ArrayList<>();
        if (strUserName != null && strHash != null)
        {
            for (cStubState.cUser oUser : moState.UsersByName(strUserName))
            {
                if (strHash.equals(oUser.pword_hash)) arrMatches.add(oUser);
            }
        }
        int intChoose = mInt(oRequest.Param("ChooseUSID"));
        if (intChoose > 0) arrMatches.removeIf(oUser -> oUser.usid != intChoose);
        if (arrMatches.isEmpty())
        {
            return mResult(30, "The user name or password is not correct");
        }
        if (arrMatches.size() > 1)
        {
            JsonObject oJSON = mResult(43, "Choose Account");
            JsonArray arrAccounts = new JsonArray();
            for (cStubState.cUser oUser : arrMatches)
            {
                JsonObject oChoice = new JsonObject();
                JsonObject oChooseUser = new JsonObject();
                oChooseUser.addProperty("usid", oUser.usid);
                oChooseUser.addProperty("name", oUser.first + " " + oUser.last);
                oChooseUser.addProperty("faid", 0);
                oChoice.add("user", oChooseUser);
                oChoice.add("brand", mBrand(oUser));
                arrAccounts.add(oChoice);
            }
            oJSON.add("matches", arrAccounts);
            return oJSON;
        }
        cStubState.cUser oUser = arrMatches.get(0);
        if (oUser.mfa_type > 0)
        {
            // No code is sent from here: it is only kept for mVerifyCode, although the reply says
            // one was sent.
            cStubState.cCode oCode = moState.NewCode(oUser.username);
            oCode.did = oRequest.Header("DID");
            oCode.users.add(oUser);
            moState.mmapPendingTFA.put(oUser.usid, oCode);
            JsonObject oJSON = mResult(34, "A code has been sent to complete the sign-in");
            oJSON.addProperty("mfa2type", oUser.mfa_type);
            return oJSON;
        }
        return mSignedIn(oUser, moState.IssueToken(oUser));
    }

    /** GET user-auth.aspx with a TOTP header: completes a sign-in that asked for a second factor. */
    private JsonObject mVerifyCode(cStubServer.cRequest oRequest)
    {
        String strCode = oRequest.Header("TOTP");
        String strDID = oRequest.Header("DID");
        long lngNow = cStubState.Now();
        for (cStubState.cCode oCode : moState.mmapPendingTFA.values())
        {
            boolean blnSameDevice = oCode.did == null || strDID == null || oCode.did.equals(strDID);
            if (blnSameDevice && oCode.code.equals(strCode) && oCode.expires > lngNow)
            {
                cStubState.cUser oUser = oCode.users.get(0);
                moState.mmapPendingTFA.remove(oUser.usid);
                return mSignedIn(oUser, moState.IssueToken(oUser));
            }
        }
        return mResult(60, "The code is not valid or has expired");
    }

    private JsonObject mSignedIn(cStubState.cUser oUser, String strAuthKey)
    {
        JsonObject oJSON = mResult(10, null);
        oJSON.addProperty("usid", oUser.usid);
        oJSON.addProperty("auth-key", strAuthKey);
        oJSON.add("brand", mBrand(oUser));
        JsonObject oUserJSON = new JsonObject();
        oUserJSON.addProperty("USID", oUser.usid);
        oUserJSON.addProperty("UserName", oUser.username);
        oUserJSON.addProperty("FirstName", oUser.first);
        oUserJSON.addProperty("LastName", oUser.last);
        oUserJSON.addProperty("Email", oUser.email);
        oUserJSON.addProperty("Mobile", oUser.mobile);
        oJSON.add("user", oUserJSON);
        return oJSON;
    }

    private JsonObject mBrand(cStubState.cUser oUser)
    {
        return new Gson().toJsonTree(moState.Brand(oUser.xbid)).getAsJsonObject();
    }
    //endregion

    //region password reset
    /** The accounts named by Email, Mobile or Username (narrowed by ChooseUSID), with the lookup key. */
    private List<cStubState.cUser> mResetUsers(cStubServer.cRequest oRequest, StringBuilder sbKey)
    {
        List<cStubState.cUser> arrUsers = new ArrayList<>();
        String strEmail = oRequest.Param("Email");
        String strMobile = oRequest.Param("Mobile");
        String strUserName = oRequest.Param("Username");
        for (cStubState.cUser oUser : moState.moData.users)
        {
            if ((strEmail != null && strEmail.equalsIgnoreCase(oUser.email))
                    || (strMobile != null && mDigits(strMobile).equals(mDigits(oUser.mobile)))
                    || (strUserName != null && strUserName.equalsIgnoreCase(oUser.username)))
            {
                arrUsers.add(oUser);
            }
        }
        int intChoose = mInt(oRequest.Param("ChooseUSID"));
        if (intChoose > 0) arrUsers.removeIf(oUser -> oUser.usid != intChoose);
        sbKey.append(strEmail != null ? "e:" + strEmail : strMobile != null ? "m:" + mDigits(strMobile) : "u:" + strUserName);
        return arrUsers;
    }

    private JsonObject mForgottenPassword(cStubServer.cRequest oRequest)
    {
        StringBuilder sbKey = new StringBuilder();
        List<cStubState.cUser> arrUsers = mResetUsers(oRequest, sbKey);
        if (arrUsers.isEmpty())
        {
            return mResult(50, "No account was found for these details");
        }
        // The code is only kept under the lookup key; nothing goes out by SMS or e-mail here.
        cStubState.cCode oCode = moState.NewCode(arrUsers.get(0).username);
        oCode.users.addAll(arrUsers);
        moState.mmapResetCodes.put(sbKey.toString().toLowerCase(Locale.UK), oCode);
        JsonObject oJSON = mResult(10, null);
        // the code goes by SMS to a mobile number, otherwise by email
        oJSON.addProperty("mfa2type", oRequest.Param("Mobile") != null ? 20 : 30);
        return oJSON;
    }

    private JsonObject mPasswordReset(cStubServer.cRequest oRequest)
    {
        StringBuilder sbKey = new StringBuilder();
        List<cStubState.cUser> arrUsers = mResetUsers(oRequest, sbKey);
        cStubState.cCode oCode = moState.mmapResetCodes.get(sbKey.toString().toLowerCase(Locale.UK));
        String strNewHash = oRequest.Param("NewPword");
        if (oCode == null || !oCode.code.equals(oRequest.Param("OTP")) || oCode.expires < cStubState.Now())
        {
            return mResult(60, "The code is not valid or has expired");
        }
        if (strNewHash == null || strNewHash.isEmpty())
        {
            return mResult(60, "A new password is required");
        }
        for (cStubState.cUser oUser : arrUsers)
        {
            if (oCode.users.contains(oUser)) oUser.pword_hash = strNewHash;
        }
        moState.mmapResetCodes.remove(sbKey.toString().toLowerCase(Locale.UK));
        return mResult(10, "Password changed");
    }

    /** Pword is the app's hash of the hash of the new password; the list holds plain words. */
    private JsonObject mCheckDenylist(String strPword)
    {
        boolean blnDenied = false;
        for (String strWord : moState.moData.denylist)
        {
            String strHash = cStubState.Hash(cStubState.Hash(strWord, cStubState.kAUTH_KEY_HASH_SALT), cStubState.kAUTH_KEY_HASH_SALT);
            blnDenied |= strHash.equals(strPword);
        }
        JsonObject oJSON = mResult(10, blnDenied ? "This password is too common, please choose another" : null);
        oJSON.addProperty("denied", blnDenied);
        return oJSON;
    }
    //endregion

    //region lists read by the sync
    private JsonObject mAlerts(String strRep)
    {
        JsonArray arrAlerts = new JsonArray();
        for (cStubState.cAlert oAlert : moState.moData.alerts)
        {
            if (oAlert.rep != null && !oAlert.rep.equalsIgnoreCase(strRep)) continue;
            JsonObject oJSON = new JsonObject();
            oJSON.addProperty("EAID", oAlert.EAID);
            oJSON.addProperty("Message", oAlert.Message);
            oJSON.addProperty("RepeatCount", oAlert.RepeatCount);
            oJSON.addProperty("IsEnabled", oAlert.IsEnabled);
            oJSON.addProperty("IsDeleted", oAlert.IsDeleted);
            arrAlerts.add(oJSON);
        }
        JsonObject oJSON = mResult(10, null);
        oJSON.add("Alerts", arrAlerts);
        return oJSON;
    }

    /** Failure reasons or work descriptions changed since LastDownload (all when absent). */
    private JsonObject mListItems(List<cStubState.cListItem> arrItems, String strListName, String strIdName, cStubServer.cRequest oRequest)
    {
        Long lngSince = cStubState.ParseIso(oRequest.Param("LastDownload"));
        JsonArray arrJSON = new JsonArray();
        for (cStubState.cListItem oItem : arrItems)
        {
            if (lngSince != null && oItem.updated != null && oItem.updated <= lngSince) continue;
            JsonObject oJSON = new JsonObject();
            oJSON.addProperty(strIdName, oItem.id);
            oJSON.addProperty("Name", oItem.Name);
            oJSON.addProperty("IsEnabled", oItem.IsEnabled);
            oJSON.addProperty("IsDeleted", oItem.IsDeleted);
            if (oItem.created != null) oJSON.addProperty("Created", cStubState.IsoZ(oItem.created));
            if (oItem.updated != null) oJSON.addProperty("Updated", cStubState.IsoZ(oItem.updated));
            arrJSON.add(oJSON);
        }
        JsonObject oJSON = mResult(10, null);
        oJSON.add(strListName, arrJSON);
        oJSON.addProperty("ServerTime", cStubState.IsoZ(cStubState.Now()));
        return oJSON;
    }

    private JsonObject mManufacturers()
    {
        JsonObject oJSON = mResult(10, null);
        oJSON.add("results", new Gson().toJsonTree(moState.moData.manufacturers));
        oJSON.addProperty("ServerTime", cStubState.IsoZ(cStubState.Now()));
        return oJSON;
    }

    private JsonObject mSystemSetting(String strKey)
    {
        String strValue = strKey == null ? null : moState.moData.settings.get(strKey);
        if (strValue == null) return mResult(100, "Setting " + strKey + " not found");
        JsonObject oJSON = mResult(10, null);
        oJSON.addProperty("Value", strValue);
        return oJSON;
    }

    private JsonObject mJobReasons()
    {
        JsonObject oJSON = mResult(10, null);
        oJSON.add("PausedReasons", new Gson().toJsonTree(moState.moData.paused_reasons));
        oJSON.add("MachineNotFixedReasons", new Gson().toJsonTree(moState.moData.mnf_reasons));
        return oJSON;
    }

    private JsonObject mSalesCallNotes(cStubState.cUser oUser, String strCUID)
    {
        JsonArray arrNotes = new JsonArray();
        for (cStubState.cSalesNote oNote : moState.moData.sales_notes)
        {
            if (!oNote.rep.equalsIgnoreCase(oUser.username)) continue;
            if (strCUID != null && !strCUID.equals(String.valueOf(oNote.cuid))) continue;
            JsonObject oJSON = new JsonObject();
            oJSON.addProperty("scnid", oNote.scnid);
            oJSON.addProperty("ccid", oNote.ccid);
            oJSON.addProperty("fn", oNote.fn);
            oJSON.addProperty("ln", oNote.ln);
            oJSON.addProperty("ps", oNote.ps);
            oJSON.addProperty("s", oNote.s);
            oJSON.addProperty("b", oNote.b);
            if (oNote.w != null) oJSON.addProperty("w", cStubState.IsoZ(oNote.w));
            if (oNote.sch != null) oJSON.addProperty("sch", cStubState.IsoZ(oNote.sch));
            oJSON.addProperty("afn", oNote.afn);
            oJSON.addProperty("aln", oNote.aln);
            cStubState.cCustomer oCustomer = moState.Customer(oNote.cuid);
            if (oCustomer != null)
            {
                oJSON.addProperty("cuid", oCustomer.cuid);
                oJSON.addProperty("acc", oCustomer.acc);
                oJSON.addProperty("n", oCustomer.n);
            }
            // the app reads the attachments as a string holding a JSON array
            oJSON.addProperty("attachments", oNote.attachments == null ? "[]" : oNote.attachments.toString());
            arrNotes.add(oJSON);
        }
        JsonObject oJSON = mResult(10, null);
        oJSON.add("results", arrNotes);
        return oJSON;
    }

    private JsonObject mProductDB()
    {
        JsonObject oJSON = mResult(10, null);
        oJSON.addProperty("time", cStubState.Format("yyyy-MM-dd HH:mm:ss", cStubState.Now(), false));
        oJSON.addProperty("file", cStubServer.kBASE_URL + "/files/productdb.csv");
        return oJSON;
    }

    private JsonObject mProductChanges(String strTime)
    {
        long lngSince = 0;
        try
        {
            lngSince = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.UK).parse(strTime).getTime();
        } catch (Exception e)
        {
            // no usable time: every product counts as changed
        }
        JsonArray arrProducts = new JsonArray();
        for (cStubState.cProduct oProduct : moState.mmapProducts.values())
        {
            if (oProduct.updated != null && oProduct.updated <= lngSince) continue;
            JsonObject oJSON = new JsonObject();
            oJSON.addProperty("prid", oProduct.prid);
            oJSON.addProperty("desc", oProduct.desc);
            oJSON.addProperty("units", oProduct.units);
            oJSON.addProperty("ps", oProduct.ps);
            oJSON.addProperty("min", oProduct.min);
            oJSON.addProperty("max", oProduct.max);
            oJSON.addProperty("deleted", oProduct.deleted);
            arrProducts.add(oJSON);
        }
        JsonObject oJSON = mProductDB();
        oJSON.remove("file");
        oJSON.add("products", arrProducts);
        return oJSON;
    }

    private JsonObject mStockCheckDue(cStubState.cUser oUser)
    {
        JsonObject oJSON = mResult(10, null);
        for (cStubState.cStockCheck oCheck : moState.moData.stock_checks)
        {
            if (oCheck.done || !oCheck.rep.equalsIgnoreCase(oUser.username) || oCheck.due > cStubState.Now()) continue;
            oJSON.addProperty("is-due", true);
            oJSON.addProperty("scid", oCheck.scid);
            JsonArray arrProducts = new JsonArray();
            for (String strPRID : oCheck.prids)
            {
                JsonObject oProduct = new JsonObject();
                oProduct.addProperty("prid", strPRID);
                arrProducts.add(oProduct);
            }
            oJSON.add("products", arrProducts);
            return oJSON;
        }
        oJSON.addProperty("is-due", false);
        return oJSON;
    }

    /** Keeps the counted quantities ({"products":[{"quantity":n,"prid":..}]}) and closes the check. */
    private JsonObject mStockCheckResult(cStubState.cUser oUser, String strSCID, String strResults)
    {
        for (cStubState.cStockCheck oCheck : moState.moData.stock_checks)
        {
            if (oCheck.done || !oCheck.scid.equals(strSCID) || !oCheck.rep.equalsIgnoreCase(oUser.username)) continue;
            if (strResults == null || !JsonParser.parseString(strResults).getAsJsonObject().has("products")) return mResult(0, "results has no products");
            oCheck.results = strResults;
            oCheck.done = true;
            return mResult(10, null);
        }
        return mResult(0, "No open stock check " + strSCID);
    }
    //endregion

    //region job steps
    /** JSID is the new status letter; a pause also brings its reason (PR) and expected return (PERT, local time). */
    private JsonObject mSetJobStatus(cStubServer.cRequest oRequest)
    {
        cStubState.cJob oJob = moState.mmapJobs.get(oRequest.Param("JobNumber"));
        if (oJob == null) return mResult(100, "Job not found");
        String strStatus = oRequest.Param("JSID");
        if (strStatus == null || strStatus.length() != 1 || !cStubState.kSTATUS_LETTERS.contains(strStatus.toUpperCase(Locale.UK)))
        {
            return mResult(0, "Unknown job status " + strStatus);
        }
        oJob.Status = strStatus.toUpperCase(Locale.UK);
        String strReason = oRequest.Param("PauseReason");
        if (strReason != null && !strReason.isEmpty()) oJob.details.addProperty("PR", strReason);
        Long lngReturn = cStubState.ParseLocalZ(oRequest.Param("PERT"));
        if (lngReturn != null) oJob.pert = lngReturn;
        oJob.updated = cStubState.Now();
        return mResult(10, null);
    }

    private JsonObject mSetIsClearing(cStubServer.cRequest oRequest)
    {
        cStubState.cJob oJob = moState.mmapJobs.get(oRequest.Param("JobNumber"));
        if (oJob == null) return mResult(100, "Job not found");
        oJob.clearing = "true".equalsIgnoreCase(oRequest.Param("IsClearing"));
        oJob.updated = cStubState.Now();
        return mResult(10, null);
    }

    private JsonObject mCreateAdvisoryQuote(String strSourceNumber)
    {
        cStubState.cJob oSource = moState.mmapJobs.get(strSourceNumber);
        if (oSource == null) return mResult(100, "Job not found");
        JsonObject oJSON = mResult(10, null);
        oJSON.addProperty("jobnumber", moState.NewAdvisoryQuote(oSource).Number);
        return oJSON;
    }
    //endregion

    //region job images and videos
    /**
     * The body is base64 of a whole file, or of one chunk when ChunkIndex and ChunkCount come
     * with it (the file is put together once all chunks are in). Check=true asks whether a chunk
     * (with ChunkIndex) or the whole file (without) is held. JAID without a body is a caption change.
     */
    private JsonObject mUploadJobImage(cStubServer.cRequest oRequest)
    {
        cStubState.cJob oJob = moState.mmapJobs.get(oRequest.Param("JobNumber"));
        if (oJob == null) return mResult(100, "Job not found");
        String strFileName = oRequest.Param("FileName");
        String strChunkKey = oJob.Number + "/" + strFileName;
        int intChunkIndex = mInt(oRequest.Param("ChunkIndex"));
        int intChunkCount = mInt(oRequest.Param("ChunkCount"));
        String strBody = oRequest.body.trim();
        JsonObject oJSON = mResult(10, null);
        if ("true".equalsIgnoreCase(oRequest.Param("Check")))
        {
            if (intChunkIndex >= 0)
            {
                byte[][] arrChunks = moState.mmapChunks.get(strChunkKey);
                oJSON.addProperty("check", arrChunks != null && intChunkIndex < arrChunks.length && arrChunks[intChunkIndex] != null);
                return oJSON;
            }
            cStubState.cJobImage oImage = moState.JobImage(oJob, strFileName);
            oJSON.addProperty("check", oImage != null);
            if (oImage != null) oJSON.addProperty("jaid", oImage.jaid);
            return oJSON;
        }
        if (strBody.isEmpty())
        {
            cStubState.cJobImage oImage = moState.JobImage(oJob, mInt(oRequest.Param("JAID")));
            if (oImage == null) return mResult(100, "Image not found");
            // the app leaves an empty caption out of the request
            String strCaption = oRequest.Param("Caption");
            oImage.caption = strCaption == null ? "" : strCaption;
            oJob.updated = cStubState.Now();
            oJSON.addProperty("jaid", oImage.jaid);
            return oJSON;
        }
        if (strFileName == null || strFileName.isEmpty()) return mResult(0, "FileName is required");
        byte[] arrBytes = Base64.getMimeDecoder().decode(strBody);
        if (intChunkIndex >= 0 && intChunkCount > 0)
        {
            if (intChunkIndex >= intChunkCount) return mResult(0, "ChunkIndex is past ChunkCount");
            byte[][] arrChunks = moState.mmapChunks.get(strChunkKey);
            if (arrChunks == null || arrChunks.length != intChunkCount)
            {
                arrChunks = new byte[intChunkCount][];
                moState.mmapChunks.put(strChunkKey, arrChunks);
            }
            arrChunks[intChunkIndex] = arrBytes;
            oJob.updated = cStubState.Now();
            ByteArrayOutputStream oFile = new ByteArrayOutputStream();
            for (byte[] arrChunk : arrChunks)
            {
                if (arrChunk == null) return oJSON;
                oFile.write(arrChunk, 0, arrChunk.length);
            }
            arrBytes = oFile.toByteArray();
        }
        cStubState.cJobImage oImage = moState.StoreJobImage(oJob, strFileName, oRequest.Param("Caption"), mInt(oRequest.Param("Type")), arrBytes);
        oJSON.addProperty("jaid", oImage.jaid);
        return oJSON;
    }
    //endregion

    //region hose register
    private JsonObject mCustomerAccounts()
    {
        JsonObject oJSON = mResult(10, null);
        oJSON.add("results", new Gson().toJsonTree(moState.moData.customers));
        return oJSON;
    }

    /** The customer's machines at the postcode (all of them for an empty one), each with its hoses; deleted ones left out. */
    private JsonObject mHoseRegistry(int intCUID, String strPostcode)
    {
        String strWanted = mPostcodeKey(strPostcode);
        JsonArray arrMachines = new JsonArray();
        for (JsonObject oMachine : moState.moData.machines)
        {
            if (cStubState.IsDeleted(oMachine) || cStubState.Id(oMachine, "CUID") != intCUID) continue;
            if (!strWanted.isEmpty() && !strWanted.equals(mPostcodeKey(cStubState.Field(oMachine, "Postcode")))) continue;
            JsonArray arrHoses = new JsonArray();
            for (JsonElement oHose : cStubState.Hoses(oMachine))
            {
                if (!cStubState.IsDeleted(oHose.getAsJsonObject())) arrHoses.add(oHose.deepCopy());
            }
            JsonObject oCopy = oMachine.deepCopy();
            oCopy.add("Hoses", arrHoses);
            arrMachines.add(oCopy);
        }
        JsonObject oJSON = mResult(10, null);
        oJSON.add("Machines", arrMachines);
        return oJSON;
    }

    /**
     * The body is the machine (MRID <= 0 for a new one); Delete=MRID without a body marks it deleted.
     * JobNumber (or JOID) links the machine to that job. Replies with its MRID.
     */
    private JsonObject mSaveMachine(cStubServer.cRequest oRequest)
    {
        cStubState.cJob oJob = mRegisterJob(oRequest);
        if (oJob == null && (oRequest.Param("JobNumber") != null || oRequest.Param("JOID") != null)) return mResult(100, "Job not found");
        JsonObject oMachine;
        if (oRequest.Param("Delete") != null)
        {
            oMachine = moState.Machine(mInt(oRequest.Param("Delete")));
            if (oMachine == null) return mResult(100, "Machine " + oRequest.Param("Delete") + " not found");
            oMachine.addProperty("IsDeleted", true);
        }
        else
        {
            JsonObject oSent = mBodyObject(oRequest);
            if (oSent == null) return mResult(0, "The machine is missing from the request");
            int intMRID = cStubState.Id(oSent, "MRID");
            if (intMRID > 0 && moState.Machine(intMRID) == null) return mResult(100, "Machine " + intMRID + " not found");
            oMachine = moState.SaveMachine(oSent);
        }
        int intMRID = cStubState.Id(oMachine, "MRID");
        if (oJob != null) moState.LinkMachine(oJob, intMRID);
        JsonObject oJSON = mResult(10, null);
        oJSON.addProperty("MRID", intMRID);
        return oJSON;
    }

    /**
     * The body is the hose (HRID <= 0 for a new one), under a held machine (its MRID); Delete=HRID
     * without a body marks it deleted. JobNumber (or JOID) links its machine to that job. Replies with its HRID.
     */
    private JsonObject mSaveHose(cStubServer.cRequest oRequest)
    {
        cStubState.cJob oJob = mRegisterJob(oRequest);
        if (oJob == null && (oRequest.Param("JobNumber") != null || oRequest.Param("JOID") != null)) return mResult(100, "Job not found");
        JsonObject oHose;
        if (oRequest.Param("Delete") != null)
        {
            oHose = moState.Hose(mInt(oRequest.Param("Delete")));
            if (oHose == null) return mResult(100, "Hose " + oRequest.Param("Delete") + " not found");
            oHose.addProperty("IsDeleted", true);
        }
        else
        {
            JsonObject oSent = mBodyObject(oRequest);
            if (oSent == null) return mResult(0, "The hose is missing from the request");
            int intMRID = cStubState.Id(oSent, "MRID");
            if (moState.Machine(intMRID) == null) return mResult(100, "Machine " + intMRID + " not found: save the machine first");
            int intHRID = cStubState.Id(oSent, "HRID");
            if (intHRID > 0 && moState.Hose(intHRID) == null) return mResult(100, "Hose " + intHRID + " not found");
            oHose = moState.SaveHose(oSent);
        }
        if (oJob != null) moState.LinkMachine(oJob, cStubState.Id(oHose, "MRID"));
        JsonObject oJSON = mResult(10, null);
        oJSON.addProperty("HRID", cStubState.Id(oHose, "HRID"));
        return oJSON;
    }

    /** The job named by JobNumber, else by JOID (taken as the digits of its number), or null. */
    private cStubState.cJob mRegisterJob(cStubServer.cRequest oRequest)
    {
        String strNumber = oRequest.Param("JobNumber");
        if (strNumber != null) return moState.mmapJobs.get(strNumber);
        String strJOID = oRequest.Param("JOID");
        if (strJOID == null) return null;
        for (cStubState.cJob oJob : moState.mmapJobs.values())
        {
            if (mDigits(oJob.Number).equals(strJOID)) return oJob;
        }
        return null;
    }

    /** The request body as a JSON object, or null when it is empty or not an object. */
    private static JsonObject mBodyObject(cStubServer.cRequest oRequest)
    {
        try
        {
            JsonElement oBody = JsonParser.parseString(oRequest.body);
            return oBody.isJsonObject() ? oBody.getAsJsonObject() : null;
        } catch (RuntimeException e)
        {
            return null;
        }
    }

    private static String mPostcodeKey(String strPostcode)
    {
        return strPostcode == null ? "" : strPostcode.replaceAll("\\s", "").toUpperCase(Locale.UK);
    }
    //endregion

    //region customer visits
    /** The customer's contacts under the app's names, dates as ISO with a Z; deleted ones left out. */
    private JsonObject mCustomerContacts(int intCUID)
    {
        if (moState.Customer(intCUID) == null) return mResult(100, "Customer " + intCUID + " not found");
        JsonArray arrContacts = new JsonArray();
        for (cStubState.cContact oContact : moState.moData.contacts)
        {
            if (oContact.CUID != intCUID || oContact.IsDeleted) continue;
            JsonObject oJSON = new Gson().toJsonTree(oContact).getAsJsonObject();
            if (oContact.Created != null) oJSON.addProperty("Created", cStubState.IsoZ(oContact.Created));
            if (oContact.Updated != null) oJSON.addProperty("Updated", cStubState.IsoZ(oContact.Updated));
            arrContacts.add(oJSON);
        }
        JsonObject oJSON = mResult(10, null);
        oJSON.add("results", arrContacts);
        return oJSON;
    }

    /**
     * The customer's jobs (every job without a CUID) counted by the month they were created, over
     * the last 12 months, this month first; lastjob is the whole days since the newest was created.
     */
    private JsonObject mJobCount(String strCUID)
    {
        int intCUID = mInt(strCUID);
        if (strCUID != null && moState.Customer(intCUID) == null) return mResult(100, "Customer " + strCUID + " not found");
        List<Long> arrCreated = new ArrayList<>();
        for (cStubState.cJob oJob : moState.mmapJobs.values())
        {
            if (oJob.created != null && (strCUID == null || oJob.cuid == intCUID)) arrCreated.add(oJob.created);
        }
        Calendar oMonth = Calendar.getInstance();
        oMonth.set(oMonth.get(Calendar.YEAR), oMonth.get(Calendar.MONTH), 1, 0, 0, 0);
        oMonth.set(Calendar.MILLISECOND, 0);
        JsonArray arrResults = new JsonArray();
        for (int intBack = 0; intBack < 12; intBack++)
        {
            long lngStart = oMonth.getTimeInMillis();
            JsonObject oCount = new JsonObject();
            oCount.addProperty("year", oMonth.get(Calendar.YEAR));
            oCount.addProperty("month", oMonth.get(Calendar.MONTH) + 1);
            oMonth.add(Calendar.MONTH, 1);
            long lngEnd = oMonth.getTimeInMillis();
            oMonth.add(Calendar.MONTH, -2);
            int intCount = 0;
            for (long lngCreated : arrCreated) if (lngCreated >= lngStart && lngCreated < lngEnd) intCount++;
            oCount.addProperty("jobcount", intCount);
            arrResults.add(oCount);
        }
        JsonObject oJSON = mResult(10, null);
        oJSON.add("results", arrResults);
        long lngNewest = Long.MIN_VALUE;
        for (long lngCreated : arrCreated) lngNewest = Math.max(lngNewest, lngCreated);
        if (!arrCreated.isEmpty()) oJSON.addProperty("lastjob", Math.max(0, (cStubState.Now() - lngNewest) / (24 * 60 * 60000L)));
        return oJSON;
    }

    /**
     * Creates a note of the user, or changes one of theirs (SCNID), for the contact CCID or for a
     * new contact under CUID (AddNewContact=true with its fields). A note with Scheduled is a
     * planned visit; one without is written now (w), as notes with no w count as scheduled visits.
     */
    private JsonObject mAddSalesCallNote(cStubState.cUser oUser, cStubServer.cRequest oRequest)
    {
        String strSummary = oRequest.Param("Summary");
        if (strSummary == null || strSummary.trim().isEmpty()) return mResult(0, "A summary is required");
        cStubState.cSalesNote oNote = null;
        if (oRequest.Param("SCNID") != null)
        {
            oNote = moState.SalesNote(mInt(oRequest.Param("SCNID")));
            if (oNote == null || !oNote.rep.equalsIgnoreCase(oUser.username)) return mResult(100, "Sales call note " + oRequest.Param("SCNID") + " not found");
        }
        Long lngScheduled = cStubState.ParseIso(oRequest.Param("Scheduled"));
        if (oRequest.Param("Scheduled") != null && lngScheduled == null) return mResult(0, "Scheduled is not a date");
        cStubState.cContact oContact;
        if ("true".equalsIgnoreCase(oRequest.Param("AddNewContact")))
        {
            if (moState.Customer(mInt(oRequest.Param("CUID"))) == null) return mResult(100, "Customer " + oRequest.Param("CUID") + " not found");
            JsonObject oSent = new JsonObject();
            for (String strField : kCONTACT_FIELDS) oSent.addProperty(strField, oRequest.Param(strField));
            oContact = moState.NewContact(mInt(oRequest.Param("CUID")), oSent);
        }
        else
        {
            oContact = moState.Contact(mInt(oRequest.Param("CCID")));
            if (oContact == null || oContact.IsDeleted) return mResult(100, "Contact " + oRequest.Param("CCID") + " not found");
        }
        if (oNote == null) oNote = moState.NewSalesNote(oUser);
        oNote.cuid = oContact.CUID;
        oNote.ccid = oContact.CCID;
        // the app reads the names as strings, so a missing one goes as empty rather than null
        oNote.fn = mText(oContact.FirstName);
        oNote.ln = mText(oContact.LastName);
        oNote.ps = mText(oContact.IntactPosition);
        oNote.s = strSummary;
        oNote.b = mText(oRequest.Param("Notes"));
        oNote.ar = "true".equalsIgnoreCase(oRequest.Param("ARequired"));
        oNote.at = oRequest.Param("AText");
        oNote.aw = oRequest.Param("AWhen");
        if (lngScheduled != null) oNote.sch = lngScheduled;
        else if (oNote.w == null) oNote.w = cStubState.Now();
        JsonObject oJSON = mResult(10, null);
        oJSON.addProperty("scnid", oNote.scnid);
        return oJSON;
    }

    /** The contact fields a new contact brings, under the app's names. */
    private static final String[] kCONTACT_FIELDS = {"FirstName", "LastName", "EmailAddress", "Telephone", "Address1", "Address2",
            "Address3", "City", "County", "Postcode", "IntactPosition"};

    /**
     * Headers FKID (the note's SCNID), FKType (1020, a sales call note photo) and Filename; the body is
     * the file in base64. Each upload is a new attachment, as the app names a note's photos by day.
     */
    private JsonObject mUploadFileAttachment(cStubServer.cRequest oRequest)
    {
        // the app's DTO shows the message only for result 0
        if (mInt(oRequest.Value("FKType")) != kSALES_CALL_NOTE_PHOTO) return mResult(0, "FKType " + oRequest.Value("FKType") + " is not served by the stand-in server");
        cStubState.cSalesNote oNote = moState.SalesNote(mInt(oRequest.Value("FKID")));
        if (oNote == null) return mResult(0, "Sales call note " + oRequest.Value("FKID") + " not found");
        String strFileName = oRequest.Value("Filename");
        if (strFileName == null || strFileName.isEmpty()) return mResult(0, "Filename is required");
        String strBody = oRequest.body.trim();
        if (strBody.isEmpty()) return mResult(0, "The file is missing from the request");
        JsonObject oJSON = mResult(10, null);
        oJSON.addProperty("faid", moState.StoreNoteAttachment(oNote, strFileName, Base64.getMimeDecoder().decode(strBody)));
        return oJSON;
    }

    private static final int kSALES_CALL_NOTE_PHOTO = 1020;

    /** A sales call note photo by FAID for get-image.aspx (USID + AuthKey, or the anonymous pair); null when not held or not signed in. */
    byte[] NoteImage(cStubServer.cRequest oRequest)
    {
        if (mTokenUser(oRequest) == null && !mIsAnonValid(oRequest)) return null;
        return moState.mmapAttachments.get(mInt(oRequest.Param("FAID")));
    }

    private static String mText(String strValue)
    {
        return strValue == null ? "" : strValue;
    }
    //endregion

    //region stock orders
    /**
     * The rep's orders, newest first, under the app's names; each part carries its usage over the
     * last 7 and 30 days as stock-used gives it. Drafts stay on the device, so none are held here.
     */
    private JsonObject mStockOrders(cStubState.cUser oUser)
    {
        Map<String, double[]> mapUsed = mUsedStock(oUser.username);
        List<cStubState.cStockOrder> arrOrders = new ArrayList<>();
        for (cStubState.cStockOrder oOrder : moState.moData.stock_orders)
        {
            if (oOrder.rep.equalsIgnoreCase(oUser.username)) arrOrders.add(oOrder);
        }
        arrOrders.sort((oFirst, oSecond) -> Long.compare(oSecond.When, oFirst.When));
        JsonArray arrResults = new JsonArray();
        for (cStubState.cStockOrder oOrder : arrOrders)
        {
            JsonObject oJSON = new JsonObject();
            oJSON.addProperty("SOID", oOrder.SOID);
            oJSON.addProperty("When", cStubState.IsoZ(oOrder.When));
            oJSON.addProperty("SOSID", oOrder.SOSID);
            oJSON.addProperty("SOUID", oOrder.SOUID);
            // the app reads a present ADID with getInt, so none is left out rather than sent as null
            if (oOrder.ADID != null) oJSON.addProperty("ADID", oOrder.ADID);
            oJSON.addProperty("Address1", mText(oOrder.Address1));
            oJSON.addProperty("Address2", mText(oOrder.Address2));
            oJSON.addProperty("Address3", mText(oOrder.Address3));
            oJSON.addProperty("Address4", mText(oOrder.Address4));
            oJSON.addProperty("PostCode", mText(oOrder.PostCode));
            JsonArray arrProducts = new JsonArray();
            for (cStubState.cStockOrderPart oPart : oOrder.products)
            {
                JsonObject oProduct = new JsonObject();
                oProduct.addProperty("PRID", oPart.PRID);
                oProduct.addProperty("Quantity", oPart.Quantity);
                oProduct.addProperty("Dispatched", oPart.Dispatched);
                oProduct.addProperty("Description", mText(oPart.Description));
                double[] arrUsed = mapUsed.getOrDefault(oPart.PRID, new double[2]);
                oProduct.addProperty("Last7DaysUsed", arrUsed[0]);
                oProduct.addProperty("Last30DaysUsed", arrUsed[1]);
                arrProducts.add(oProduct);
            }
            oJSON.add("products", arrProducts);
            arrResults.add(oJSON);
        }
        JsonObject oJSON = mResult(10, null);
        oJSON.add("results", arrResults);
        return oJSON;
    }

    /**
     * Query Urgency (10 urgent, 20 ASAP), SOID to change a pending order of the rep, ADID and/or
     * the address lines (Address1-4, Postcode), SaveAddress=true to keep the sent address as a new
     * one of the rep's; the body is the parts as CSV (Code,Qty,Desc, quoted). The app only sends
     * orders to submit (its drafts stay on the device), so a new order is pending. Replies with its SOID.
     */
    private JsonObject mSaveStockOrder(cStubState.cUser oUser, cStubServer.cRequest oRequest)
    {
        int intUrgency = mInt(oRequest.Param("Urgency"));
        if (intUrgency != 10 && intUrgency != 20) return mResult(0, "Unknown urgency " + oRequest.Param("Urgency"));
        cStubState.cStockOrder oOrder = null;
        if (oRequest.Param("SOID") != null)
        {
            oOrder = moState.StockOrder(mInt(oRequest.Param("SOID")));
            if (oOrder == null || !oOrder.rep.equalsIgnoreCase(oUser.username)) return mResult(100, "Stock order " + oRequest.Param("SOID") + " not found");
            // as the app's CanEditStockOrder: only a pending order can still change
            if (oOrder.SOSID != 10) return mResult(104, "Stock order " + oOrder.SOID + " is no longer pending and cannot be changed");
        }
        cStubState.cAddress oSaved = null;
        if (oRequest.Param("ADID") != null)
        {
            oSaved = moState.Address(mInt(oRequest.Param("ADID")));
            if (oSaved == null || !oSaved.rep.equalsIgnoreCase(oUser.username)) return mResult(100, "Address " + oRequest.Param("ADID") + " not found");
        }
        // the app leaves empty lines out, and sends the lines with an ADID only when they were changed or are to be saved
        String[] arrLines = {oRequest.Param("Address1"), oRequest.Param("Address2"), oRequest.Param("Address3"), oRequest.Param("Address4"), oRequest.Param("Postcode")};
        boolean blnLinesSent = false;
        for (String strLine : arrLines) blnLinesSent |= strLine != null && !strLine.trim().isEmpty();
        if (!blnLinesSent && oSaved != null)
        {
            arrLines = new String[]{oSaved.Address1, oSaved.Address2, oSaved.Address3, oSaved.Address4, oSaved.PostCode};
        }
        if (mText(arrLines[0]).trim().isEmpty() && mText(arrLines[4]).trim().isEmpty()) return mResult(0, "A delivery address is required");
        List<cStubState.cStockOrderPart> arrParts = new ArrayList<>();
        String strError = mReadOrderCSV(oRequest.body, arrParts);
        if (strError != null) return mResult(0, strError);
        if (arrParts.isEmpty()) return mResult(0, "The stock order has no parts");
        if (blnLinesSent && "true".equalsIgnoreCase(oRequest.Param("SaveAddress")))
        {
            oSaved = mRepAddress(oUser.username, arrLines);
        }
        if (oOrder == null) oOrder = moState.NewStockOrder(oUser.username);
        oOrder.SOUID = intUrgency;
        oOrder.ADID = oSaved == null ? null : oSaved.ADID;
        oOrder.Address1 = mText(arrLines[0]);
        oOrder.Address2 = mText(arrLines[1]);
        oOrder.Address3 = mText(arrLines[2]);
        oOrder.Address4 = mText(arrLines[3]);
        oOrder.PostCode = mText(arrLines[4]);
        oOrder.products = arrParts;
        JsonObject oJSON = mResult(10, null);
        oJSON.addProperty("SOID", oOrder.SOID);
        return oJSON;
    }

    /** The rep's saved address with these lines, added with the next ADID when none matches. */
    private cStubState.cAddress mRepAddress(String strRep, String[] arrLines)
    {
        for (cStubState.cAddress oEach : moState.moData.addresses)
        {
            String[] arrHeld = {oEach.Address1, oEach.Address2, oEach.Address3, oEach.Address4, oEach.PostCode};
            boolean blnSame = oEach.rep.equalsIgnoreCase(strRep);
            for (int i = 0; i < arrLines.length; i++) blnSame &= mText(arrLines[i]).trim().equalsIgnoreCase(mText(arrHeld[i]).trim());
            if (blnSame) return oEach;
        }
        cStubState.cAddress oAddress = moState.NewAddress(strRep);
        oAddress.Address1 = mText(arrLines[0]);
        oAddress.Address2 = mText(arrLines[1]);
        oAddress.Address3 = mText(arrLines[2]);
        oAddress.Address4 = mText(arrLines[3]);
        oAddress.PostCode = mText(arrLines[4]);
        return oAddress;
    }

    /**
     * Reads the parts CSV into arrParts: a header line, then "PRID","qty","desc" per line. A code
     * given twice adds up, as the app keeps one line per product; returns an error or null.
     */
    private String mReadOrderCSV(String strBody, List<cStubState.cStockOrderPart> arrParts)
    {
        String[] arrLines = strBody == null ? new String[0] : strBody.split("\\r?\\n");
        for (int i = 0; i < arrLines.length; i++)
        {
            if (arrLines[i].trim().isEmpty()) continue;
            List<String> arrFields = mCsvFields(arrLines[i]);
            if (i == 0 && "Code".equalsIgnoreCase(arrFields.get(0))) continue;
            if (arrFields.size() < 2) return "Line " + (i + 1) + " of the order is not Code,Qty,Desc";
            String strPRID = arrFields.get(0).trim();
            cStubState.cProduct oProduct = moState.mmapProducts.get(strPRID);
            if (oProduct == null || oProduct.deleted) return "Product " + strPRID + " not found";
            double dblQty;
            try
            {
                dblQty = Double.parseDouble(arrFields.get(1).trim());
            } catch (NumberFormatException e)
            {
                return "Quantity " + arrFields.get(1) + " of " + strPRID + " is not a number";
            }
            if (dblQty <= 0) return "Quantity of " + strPRID + " must be more than 0";
            cStubState.cStockOrderPart oPart = null;
            for (cStubState.cStockOrderPart oEach : arrParts) if (oEach.PRID.equals(strPRID)) oPart = oEach;
            if (oPart == null)
            {
                oPart = new cStubState.cStockOrderPart();
                oPart.PRID = strPRID;
                String strDesc = arrFields.size() > 2 ? arrFields.get(2).trim() : "";
                oPart.Description = strDesc.isEmpty() ? oProduct.desc : strDesc;
                arrParts.add(oPart);
            }
            oPart.Quantity += dblQty;
        }
        return null;
    }

    /** The fields of one CSV line; a quoted field may hold commas and doubled quotes. */
    private static List<String> mCsvFields(String strLine)
    {
        List<String> arrFields = new ArrayList<>();
        StringBuilder sbField = new StringBuilder();
        boolean blnQuoted = false;
        for (int i = 0; i < strLine.length(); i++)
        {
            char chr = strLine.charAt(i);
            if (blnQuoted && chr == '"' && i + 1 < strLine.length() && strLine.charAt(i + 1) == '"')
            {
                sbField.append('"');
                i++;
            }
            else if (chr == '"') blnQuoted = !blnQuoted;
            else if (chr == ',' && !blnQuoted)
            {
                arrFields.add(sbField.toString());
                sbField.setLength(0);
            }
            else sbField.append(chr);
        }
        arrFields.add(sbField.toString());
        return arrFields;
    }

    private JsonObject mStockOrderAddresses(cStubState.cUser oUser)
    {
        JsonArray arrAddresses = new JsonArray();
        for (cStubState.cAddress oAddress : moState.moData.addresses)
        {
            if (!oAddress.rep.equalsIgnoreCase(oUser.username)) continue;
            JsonObject oJSON = new JsonObject();
            oJSON.addProperty("ADID", oAddress.ADID);
            oJSON.addProperty("Address1", mText(oAddress.Address1));
            oJSON.addProperty("Address2", mText(oAddress.Address2));
            oJSON.addProperty("Address3", mText(oAddress.Address3));
            oJSON.addProperty("Address4", mText(oAddress.Address4));
            oJSON.addProperty("PostCode", mText(oAddress.PostCode));
            arrAddresses.add(oJSON);
        }
        JsonObject oJSON = mResult(10, null);
        oJSON.add("addresses", arrAddresses);
        return oJSON;
    }

    /** Per van-stock product, the quantity used on the rep's jobs completed in the last 7 and 30 days. */
    private JsonObject mStockUsed(cStubState.cUser oUser)
    {
        JsonArray arrProducts = new JsonArray();
        for (Map.Entry<String, double[]> oEntry : mUsedStock(oUser.username).entrySet())
        {
            JsonObject oJSON = new JsonObject();
            oJSON.addProperty("prid", oEntry.getKey());
            oJSON.addProperty("u7", oEntry.getValue()[0]);
            oJSON.addProperty("u30", oEntry.getValue()[1]);
            arrProducts.add(oJSON);
        }
        // the app takes an empty list as a failure; it is still the true answer
        JsonObject oJSON = mResult(10, null);
        oJSON.add("products", arrProducts);
        return oJSON;
    }

    /**
     * PRID -> {used in 7 days, used in 30 days} over the rep's completed jobs. Only van stock counts
     * (catalogue products with a maximum stock level), so labour, call-outs and the like are left out.
     */
    private Map<String, double[]> mUsedStock(String strRep)
    {
        long lngNow = cStubState.Now();
        long lngDay = 24 * 60 * 60000L;
        Map<String, double[]> mapUsed = new LinkedHashMap<>();
        for (cStubState.cJob oJob : moState.mmapJobs.values())
        {
            if (!oJob.rep.equalsIgnoreCase(strRep) || oJob.completed == null || oJob.completed < lngNow - 30 * lngDay) continue;
            for (cStubState.cJobProduct oLine : oJob.products)
            {
                cStubState.cProduct oProduct = moState.mmapProducts.get(oLine.prid);
                if (oProduct == null || oProduct.max <= 0) continue;
                double[] arrUsed = mapUsed.computeIfAbsent(oLine.prid, strKey -> new double[2]);
                if (oJob.completed >= lngNow - 7 * lngDay) arrUsed[0] += oLine.qty;
                arrUsed[1] += oLine.qty;
            }
        }
        return mapUsed;
    }
    //endregion

    //region KPI report
    /** The current and previous month from the rep's completed jobs, and the 3-month average. */
    private JsonObject mKpiReport(cStubState.cUser oUser)
    {
        Calendar oMonth = Calendar.getInstance();
        oMonth.set(oMonth.get(Calendar.YEAR), oMonth.get(Calendar.MONTH), 1, 0, 0, 0);
        oMonth.set(Calendar.MILLISECOND, 0);
        JsonArray arrResults = new JsonArray();
        double[] arrTotals = new double[kKPI_KEYS.length];
        for (int intBack = 0; intBack < 3; intBack++)
        {
            long lngStart = oMonth.getTimeInMillis();
            oMonth.add(Calendar.MONTH, 1);
            long lngEnd = oMonth.getTimeInMillis();
            oMonth.add(Calendar.MONTH, -2);
            double[] arrValues = mMonthValues(oUser.username, lngStart, lngEnd);
            for (int i = 0; i < arrValues.length; i++) arrTotals[i] += arrValues[i];
            if (intBack < 2) arrResults.add(mKpiJSON(cStubState.Format("yyyy-MM-dd", lngStart, false), arrValues));
        }
        for (int i = 0; i < arrTotals.length; i++) arrTotals[i] = Math.round(arrTotals[i] / 3 * 100) / 100.0;
        arrResults.add(mKpiJSON("AVERAGE", arrTotals));
        JsonObject oJSON = mResult(10, null);
        oJSON.add("results", arrResults);
        return oJSON;
    }

    private static final String[] kKPI_KEYS = {"job-count", "site-damage-count", "day-labour", "night-labour",
            "work-hours", "work-value", "call-count", "day-call-count", "night-call-count", "call-value", "avg-value",
            "less-100-count", "spill-pad-count", "spill-pad-qty", "oil-count", "oil-qty", "customer-visits", "avg-photos"};

    private double[] mMonthValues(String strRep, long lngStart, long lngEnd)
    {
        double[] arrValues = new double[kKPI_KEYS.length];
        double dblPhotos = 0;
        for (cStubState.cJob oJob : moState.mmapJobs.values())
        {
            if (!oJob.rep.equalsIgnoreCase(strRep) || oJob.completed == null || oJob.completed < lngStart || oJob.completed >= lngEnd) continue;
            double dblJobValue = 0;
            boolean blnSpill = false;
            boolean blnOil = false;
            for (cStubState.cJobProduct oLine : oJob.products)
            {
                cStubState.cProduct oProduct = moState.mmapProducts.get(oLine.prid);
                double dblValue = oProduct == null ? 0 : oProduct.price * oLine.qty;
                dblJobValue += dblValue;
                switch (oLine.prid)
                {
                    case "MOBD": arrValues[2] += oLine.qty; break;
                    case "MOBN": arrValues[3] += oLine.qty; break;
                    case "MOBC": arrValues[6] += oLine.qty; arrValues[7] += oLine.qty; arrValues[9] += dblValue; break;
                    case "MOBCN": arrValues[6] += oLine.qty; arrValues[8] += oLine.qty; arrValues[9] += dblValue; break;
                    case "SPILLPAD": blnSpill = true; arrValues[13] += oLine.qty; break;
                    case "ATFOIL": case "ISO32": case "ISO46": blnOil = true; arrValues[15] += oLine.qty; break;
                    default: break;
                }
            }
            arrValues[0]++;
            if (oJob.details.has("SiteDamage") && oJob.details.get("SiteDamage").getAsBoolean()) arrValues[1]++;
            if (oJob.details.has("Duration")) arrValues[4] += oJob.details.get("Duration").getAsDouble() / 60;
            arrValues[5] += dblJobValue;
            if (dblJobValue < 100) arrValues[11]++;
            if (blnSpill) arrValues[12]++;
            if (blnOil) arrValues[14]++;
            for (cStubState.cJobImage oImage : oJob.images) if (oImage.jatype == 1) dblPhotos++;
        }
        for (cStubState.cSalesNote oNote : moState.moData.sales_notes)
        {
            if (oNote.rep.equalsIgnoreCase(strRep) && oNote.w != null && oNote.w >= lngStart && oNote.w < lngEnd) arrValues[16]++;
        }
        if (arrValues[0] > 0)
        {
            arrValues[10] = arrValues[5] / arrValues[0];
            arrValues[17] = dblPhotos / arrValues[0];
        }
        for (int i = 0; i < arrValues.length; i++) arrValues[i] = Math.round(arrValues[i] * 100) / 100.0;
        return arrValues;
    }

    private static JsonObject mKpiJSON(String strMonth, double[] arrValues)
    {
        JsonObject oJSON = new JsonObject();
        oJSON.addProperty("month", strMonth);
        for (int i = 0; i < kKPI_KEYS.length; i++)
        {
            double dblValue = arrValues[i];
            if (dblValue == Math.rint(dblValue)) oJSON.addProperty(kKPI_KEYS[i], (long) dblValue);
            else oJSON.addProperty(kKPI_KEYS[i], dblValue);
        }
        // a labour unit is 15 minutes: billed hours against hours worked
        double dblBilled = (arrValues[2] + arrValues[3]) / 4;
        long lngRecovery = arrValues[4] > 0 ? Math.round(dblBilled / arrValues[4] * 100) : 0;
        oJSON.add("labour-recovery", mInfographic(lngRecovery + "%", "85%", lngRecovery >= 85));
        oJSON.add("total-value", mInfographic(String.format(Locale.UK, "\u00A3%.0f", arrValues[5]), "\u00A31500", arrValues[5] >= 1500));
        long lngLow = arrValues[0] > 0 ? Math.round(arrValues[11] / arrValues[0] * 100) : 0;
        oJSON.add("low-value", mInfographic(lngLow + "%", "10%", lngLow <= 10));
        return oJSON;
    }

    private static JsonObject mInfographic(String strValue, String strTarget, boolean blnOnTarget)
    {
        JsonObject oJSON = new JsonObject();
        oJSON.addProperty("value", strValue);
        oJSON.addProperty("background-color", blnOnTarget ? "#2E7D32" : "#C62828");
        oJSON.addProperty("color", "#FFFFFF");
        oJSON.addProperty("target", strTarget);
        return oJSON;
    }
    //endregion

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

    private static String mDigits(String strValue)
    {
        return strValue == null ? "" : strValue.replaceAll("[^0-9]", "");
    }

    //region service job search and e-mail
    /**
     * The customer's jobs, any rep's, created from CreatedMin to CreatedMax (local
     * "yyyy-MM-dd'T'HH:mm", the maximum taking in its whole minute).
     */
    private JsonObject mServiceJobSearch(cStubServer.cRequest oRequest)
    {
        int intCUID = mInt(oRequest.Param("cuid"));
        if (moState.Customer(intCUID) == null) return mResult(100, "Customer " + oRequest.Param("cuid") + " not found");
        Long lngMin = mLocalMinute(oRequest.Param("CreatedMin"));
        Long lngMax = mLocalMinute(oRequest.Param("CreatedMax"));
        if (lngMin == null || lngMax == null) return mResult(0, "CreatedMin and CreatedMax are required");
        JsonArray arrJobs = new JsonArray();
        for (cStubState.cJob oJob : moState.mmapJobs.values())
        {
            if (oJob.cuid != intCUID || oJob.created == null || oJob.created < lngMin || oJob.created >= lngMax + 60000L) continue;
            String strFault = cStubState.Field(oJob.details, "Fault1");
            double dblSubTotal = 0;
            for (cStubState.cJobProduct oLine : oJob.products)
            {
                cStubState.cProduct oProduct = moState.mmapProducts.get(oLine.prid);
                if (oProduct != null) dblSubTotal += oProduct.price * oLine.qty;
            }
            JsonObject oItem = new JsonObject();
            oItem.addProperty("JOID", mInt(mDigits(oJob.Number)));
            oItem.addProperty("Created", cStubState.IsoZ(oJob.created));
            oItem.addProperty("IntactNumber", oJob.Number);
            oItem.addProperty("FaultOrDesc", strFault != null ? strFault : oJob.Title);
            oItem.addProperty("MachType", cStubState.Field(oJob.details, "MachType"));
            oItem.addProperty("CustRef", cStubState.Field(oJob.details, "CustRef"));
            oItem.addProperty("JSID", oJob.Status);
            oItem.addProperty("JTID", oJob.JTID);
            oItem.addProperty("RepCode", oJob.rep);
            oItem.addProperty("MachSerial", cStubState.Field(oJob.details, "MachSerial"));
            oItem.addProperty("MachRegFleet", cStubState.Field(oJob.details, "FI"));
            oItem.addProperty("SubTotal", dblSubTotal);
            for (String strKey : new String[]{"Address1", "Address2", "Address3", "Address4", "Postcode"})
            {
                oItem.addProperty(strKey, cStubState.Field(oJob.details, strKey));
            }
            arrJobs.add(oItem);
        }
        JsonObject oJSON = mResult(10, null);
        oJSON.add("jobs", arrJobs);
        return oJSON;
    }

    private static Long mLocalMinute(String strDate)
    {
        try
        {
            return strDate == null ? null : new SimpleDateFormat("yyyy-MM-dd'T'HH:mm", Locale.UK).parse(strDate).getTime();
        } catch (java.text.ParseException e)
        {
            return null;
        }
    }

    /**
     * The e-mail service (EIGO_EMAIL_SERVICE_URL): keeps the message posted as a multipart form
     * (EmailTo, EmailFrom, Subject, Body, AppID, DeviceID); one without a recipient is not sent.
     */
    private JsonObject mSendEmail(cStubServer.cRequest oRequest)
    {
        Map<String, String> mapFields = new LinkedHashMap<>();
        String strType = oRequest.Header("Content-Type");
        String strBoundary = strType == null || !strType.contains("boundary=") ? null : strType.substring(strType.indexOf("boundary=") + 9);
        if (strBoundary != null)
        {
            for (String strPart : oRequest.body.split("--" + Pattern.quote(strBoundary)))
            {
                Matcher oName = Pattern.compile("name=\"([^\"]*)\"\r\n\r\n").matcher(strPart);
                if (!oName.find()) continue;
                String strValue = strPart.substring(oName.end());
                mapFields.put(oName.group(1), strValue.endsWith("\r\n") ? strValue.substring(0, strValue.length() - 2) : strValue);
            }
        }
        String strTo = mapFields.get("EmailTo");
        if (strTo == null || strTo.isEmpty() || "null".equals(strTo)) return mResult(0, "EmailTo is required");
        moState.mlstEmails.add(mapFields);
        return mResult(10, null);
    }
    //endregion
}
