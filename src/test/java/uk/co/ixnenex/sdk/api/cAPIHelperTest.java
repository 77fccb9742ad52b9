/*
 * Exercises cAPIHelper's web calls against a cStubServer, each test checking one group of calls
 * through the replies and, where needed, through the server's own records. setUp starts the
 * server, gives the device a set Android ID, takes the helper and logs in as REP01. It keeps the
 * usid and auth-key that most later calls send. Each call is asynchronous: mText hands it a
 * listener, runs the main looper until the listener has a reply and returns that text. mCall
 * parses that text as a JSON object, and mResult reads it as a cAPIResponse for result codes and
 * messages.
 */
package uk.co.ixnenex.sdk.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.function.Consumer;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import stubs.cAppStartHost;
import stubs.cStubServer;
import uk.co.ixnenex.sdk.api.DTO.cAPIResponse;
import uk.co.ixnenex.sdk.api.DTO.cAttachmentUploadResponse;
import uk.co.ixnenex.sdk.api.DTO.cDeviceRegistrationResponse;
import uk.co.ixnenex.sdk.api.DTO.cGetDataSetResultListResponse;
import uk.co.ixnenex.sdk.api.DTO.cGetFormListResponse;
import uk.co.ixnenex.sdk.api.DTO.cGetModuleResponse;
import uk.co.ixnenex.sdk.api.DTO.cGetProductListResponse;
import uk.co.ixnenex.sdk.api.DTO.cGetSSLPinSetResponse;
import uk.co.ixnenex.sdk.api.DTO.cGetSalesOrderDetailsResponse;
import uk.co.ixnenex.sdk.api.DTO.cGetSystemSettingsResponse;
import uk.co.ixnenex.sdk.data.cSalesOrderItem;
import uk.co.ixnenex.sdk.widget.questionnaire.cQuestionnaireForm;

/**
 * cAPIHelper's calls as a program that uses the SDK makes them, signed in as REP01 against the
 * stand-in server, read through the SDK's replies: one test for each purpose.
 */
@RunWith(RobolectricTestRunner.class)
public class cAPIHelperTest
{
    /**
     * The plain password; the calls that send a password are given its hash from
     * cAPIHelper.GetPasswordHash.
     */
    private static final String kPASSWORD = "Service#2024";
    private cStubServer moServer;
    private Context moContext;
    private cAPIHelper moHelper;
    private int mintUSID;
    private String mstrAuthKey;

    @Before
    public void setUp() throws Exception
    {
        moServer = new cStubServer();
        moServer.start();
        Application oApp = RuntimeEnvironment.getApplication();
        // Set before the helper is taken and Login is called, so any call that reads the device's
        // Android ID finds the same value on every run.
        Settings.Secure.putString(oApp.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        moContext = oApp;
        moHelper = cAPIHelper.getInstance(moContext);
        // The login reply carries usid and auth-key, which are kept in fields for the tests'
        // calls.
        JsonObject oSignedIn = mCall(o -> moHelper.Login("REP01", kPASSWORD, moContext, o));
        mintUSID = oSignedIn.get("usid").getAsInt();
        mstrAuthKey = oSignedIn.get("auth-key").getAsString();
    }

    @After
    public void tearDown()
    {
        moServer.stop();
    }

    @Test
    public void sessionRenewsTheKeyRegistersTheDeviceFetchesThePinSetAndEndsAtLogOff() throws Exception
    {
        assertEquals("Sam", mCall(o -> moHelper.LoginWithAuthKey(mintUSID, mstrAuthKey, moContext, o)).getAsJsonObject("user").get("FirstName").getAsString());
        cDeviceRegistrationResponse oDevice = cDeviceRegistrationResponse.fromJson(mCall(o -> moHelper.DeviceRegistration(mintUSID, mstrAuthKey, "Van 12 tablet", moContext, o)).toString());
        assertEquals(eRegistrationStatusTypeEnumerator.ACTIVE, oDevice.getRegistrationStatus());
        assertEquals("Van 12 tablet", oDevice.getDeviceName());

        // The pin-set check is handed a request carrying USID and AuthKey headers. Its result
        // reaches default shared preferences later, under sslPINSetJSON, so the test waits for
        // that key before reading it.
        cAPIHelper.setBrandID(1, moContext);
        moHelper.CheckAndUpdateSSLPinSet(new Request.Builder().url(cStubServer.kBASE_URL + "/webservice/").header("USID", String.valueOf(mintUSID)).header("AuthKey", mstrAuthKey).build(), moContext);
        cAppStartHost.WaitFor(() -> PreferenceManager.getDefaultSharedPreferences(moContext).contains("sslPINSetJSON"));
        String strPinSet = PreferenceManager.getDefaultSharedPreferences(moContext).getString("sslPINSetJSON", null);
        assertEquals("k3QmXH0W1bXgkJ1HtM2i4J4yZ0hM7uS1q1xQ2v5lN8A=", cGetSSLPinSetResponse.fromJson(strPinSet).getResults().get(0).Key);

        // Once the device is logged off, the auth key kept from setUp is refused, so the last call
        // reads the failure as a cAPIResponse rather than a user.
        assertEquals(10, mCall(o -> moHelper.LogOffDevice(mintUSID, mstrAuthKey, moContext, o)).get("result").getAsInt());
        cAPIResponse oRefused = cAPIResponse.fromJson(mCall(o -> moHelper.LoginWithAuthKey(mintUSID, mstrAuthKey, moContext, o)).toString());
        assertEquals(eResultCodeEnumerator.AUTH_KEY_INVALID, oRefused.getResultCode());
    }

    @Test
    public void ownDetailsAreSavedAndANewEmailNeedsTheCodeSentToIt() throws Exception
    {
        // The hash of the current password is sent as OldPword to SaveUser and as CurrentPword to
        // both SaveUserEmail2FA calls.
        String strHash = cAPIHelper.GetPasswordHash(kPASSWORD, moContext);
        // SaveUser sends its fifth to seventh arguments as Mobile, Email and OldPword
        assertEquals(10, mCall(o -> moHelper.SaveUser(mintUSID, mstrAuthKey, "Samuel", "Carter", "07700900199", null, strHash, o)).get("result").getAsInt());
        // Reading the user back through LoginWithAuthKey shows what SaveUser stored, here "Samuel
        // 07700900199".
        JsonObject oUser = mCall(o -> moHelper.LoginWithAuthKey(mintUSID, mstrAuthKey, moContext, o)).getAsJsonObject("user");
        assertEquals("Samuel 07700900199", oUser.get("FirstName").getAsString() + " " + oUser.get("Mobile").getAsString());

        // SaveUserEmail2FA sends its fourth and fifth arguments as CurrentPword and TOTP: the first asks for the code it issues
        assertEquals(eResultCodeEnumerator.TFA_REQUIRED, mResult(o -> moHelper.SaveUserEmail2FA(mintUSID, mstrAuthKey, "sam@new.example", strHash, null, o)).getResultCode());
        // The code the server issued for REP01 on the refused first call, sent back as TOTP.
        String strTOTP = moServer.getIssuedCode("REP01");
        assertTrue(mResult(o -> moHelper.SaveUserEmail2FA(mintUSID, mstrAuthKey, "sam@new.example", strHash, strTOTP, o)).IsSuccessful());
        // Read only after the second call, so it is the code that call had the server issue. A
        // wrong code such as 12345 is refused first, and only the right one changes the address
        // read back below.
        String strOTP = moServer.getIssuedCode("REP01");
        assertEquals("The code is not valid or has expired", mResult(o -> moHelper.SaveUserEmailOTP(mintUSID, mstrAuthKey, "12345", o)).getErrorMessage());
        assertTrue(mResult(o -> moHelper.SaveUserEmailOTP(mintUSID, mstrAuthKey, strOTP, o)).IsSuccessful());
        assertEquals("sam@new.example", mCall(o -> moHelper.LoginWithAuthKey(mintUSID, mstrAuthKey, moContext, o)).getAsJsonObject("user").get("Email").getAsString());
    }

    @Test
    public void notificationTokenIsKeptAndTheUnreadAreMarkedRead() throws Exception
    {
        assertTrue(mResult(o -> moHelper.SetNotificationToken(mintUSID, mstrAuthKey, "fcm-7f3a", o)).IsSuccessful());
        // The server keeps the token under the user's usid as a string.
        assertEquals("fcm-7f3a", moServer.sdk().pushToken(String.valueOf(mintUSID)));
        // Two notifications are unread at first. The first call marks them and reports 2, so the
        // repeat finds none and reports 0.
        assertEquals(2, mCall(o -> moHelper.SetNotificationRead(mintUSID, mstrAuthKey, o)).get("count").getAsInt());
        assertEquals(0, mCall(o -> moHelper.SetNotificationRead(mintUSID, mstrAuthKey, o)).get("count").getAsInt());
    }

    @Test
    public void formsAreListedAndASavedResultIsFoundByItsRecord() throws Exception
    {
        // The listed forms and the search of data set 601 for "gates" come back as DTOs; the found
        // result is checked by its SaveAs and its first text answer.
        cGetFormListResponse oForms = cGetFormListResponse.fromJson(mCall(o -> moHelper.GetFormList(mintUSID, mstrAuthKey, 300, o)).toString());
        assertEquals("Hose suppliers", oForms.getResults().get(0).getTitle());
        cGetDataSetResultListResponse oFound = cGetDataSetResultListResponse.fromJson(mCall(o -> moHelper.GetDataSetResultList(mintUSID, mstrAuthKey, 601, 0, "gates", o)).toString());
        assertEquals("SUP-002 Gates Hydraulics", oFound.getResults().get(0).getSaveAs() + " " + oFound.getResults().get(0).getDatasetFirstTextAnswer());

        // A new result (frid 0) for form 501 on record 100101, answering question 1. The reply
        // gives the frid the server assigned, which then heads the result list and comes back with
        // the form for record 100101 of type 200.
        String strAnswers = "{\"form\":{\"foid\":501,\"frid\":0,\"rfkid\":100101,\"qs\":[{\"fqid\":1,\"faid\":0,\"anws\":[\"JS130-4471\"]}]}}";
        int intFRID = mCall(o -> moHelper.SetFormAnswer(mintUSID, mstrAuthKey, RequestBody.create(MediaType.get("application/json"), strAnswers), o)).get("frid").getAsInt();
        cGetFormListResponse oResults = cGetFormListResponse.fromJson(mCall(o -> moHelper.GetResultList(mintUSID, mstrAuthKey, 200, null, 0, 10, o)).toString());
        assertEquals(intFRID, oResults.getResults().get(0).getFRID());
        // GetFormWithType sends its third and fourth arguments as FKID and FKType
        cQuestionnaireForm oForm = cQuestionnaireForm.fromJson(mCall(o -> moHelper.GetFormWithType(mintUSID, mstrAuthKey, 100101, 200, o)).get("form").toString());
        assertEquals(intFRID, oForm.getFRID());
        assertEquals("JS130-4471", oForm.getQuestionSetList().get(0).GetAnswerList().get(0));
        // the form as a page, the record's saved result with its answer
        String strPage = mText(o -> moHelper.ViewFormHTMLWithType(mintUSID, mstrAuthKey, 100101, 200, o));
        // ViewFormHTMLWithType replies with a page, not JSON, so it is read through mText; the
        // page text goes into the assertion's message.
        assertTrue(strPage, strPage.startsWith("<html>") && strPage.contains("JS130-4471"));
    }

    @Test
    public void attachmentIsUploadedListedOnItsRecordAndDeleted() throws Exception
    {
        // The content is sent Base64-encoded, with Content-Length as the encoded size: the text's
        // 23 bytes become 32 (8 groups of 4), passed as arrFile.length.
        byte[] arrFile = Base64.getEncoder().encode("photo of the burst hose".getBytes(StandardCharsets.UTF_8));
        String strCaption = Base64.getEncoder().encodeToString("Burst hose".getBytes(StandardCharsets.UTF_8));
        // UploadAttachmentWithUsername sends its second to eighth arguments as Uname, Pword, FKID, FKType, Filename, Caption64 and Content-Length
        int intFAID = cAttachmentUploadResponse.fromJson(mCall(o -> moHelper.UploadAttachmentWithUsername(mintUSID, "REP01", cAPIHelper.GetPasswordHash(kPASSWORD, moContext),
                100101, 10, "hose.jpg", strCaption, arrFile.length, RequestBody.create(MediaType.get("text/plain"), arrFile), o)).toString()).getFAID();
        // An FAID of 0 with a record and type lists that record's attachments with the caption
        // decoded. An FAID with record 0 and type 0 returns that file's content as decoded text,
        // which is why mText is used below.
        JsonObject oListed = mCall(o -> moHelper.DownloadAttachment(mintUSID, mstrAuthKey, 0, 100101, 10, o)).getAsJsonArray("attachments").get(0).getAsJsonObject();
        assertEquals(intFAID + " hose.jpg Burst hose", oListed.get("faid").getAsInt() + " " + oListed.get("filename").getAsString() + " " + oListed.get("caption").getAsString());
        assertEquals("photo of the burst hose", mText(o -> moHelper.DownloadAttachment(mintUSID, mstrAuthKey, intFAID, 0, 0, o)));

        assertTrue(mResult(o -> moHelper.DeleteAttachment(mintUSID, mstrAuthKey, intFAID, 0, 0, o)).IsSuccessful());
        // Listing the record again after the delete finds no attachments.
        assertEquals(0, mCall(o -> moHelper.DownloadAttachment(mintUSID, mstrAuthKey, 0, 100101, 10, o)).getAsJsonArray("attachments").size());
    }

    @Test
    public void productsAreFoundAndASavedSalesOrderIsReadBack() throws Exception
    {
        // GetBrands, like GetSystemSetting below, takes only the context and no usid or auth key.
        assertEquals("HydraQuip", mCall(o -> moHelper.GetBrands(moContext, o)).getAsJsonArray("brands").get(0).getAsJsonObject().get("name").getAsString());
        cGetProductListResponse oProducts = cGetProductListResponse.fromJson(mCall(o -> moHelper.GetProductList(mintUSID, mstrAuthKey, 0, "ferrule", o)).toString());
        cSalesOrderItem oFerrule = oProducts.getProducts().Products.get(0);
        assertEquals("FERR-06", oFerrule.Code);

        // The order refers to the found product by its PRID with quantity 20. The save is called
        // with 0 before the body, and its reply gives the order's soid for reading it back.
        String strOrder = "{\"poref\":\"PO-9001\",\"ungroupeditems\":[{\"prid\":" + oFerrule.PRID + ",\"qty\":20}]}";
        int intSOID = mCall(o -> moHelper.SaveSalesOrderDetails(mintUSID, mstrAuthKey, 0, RequestBody.create(MediaType.get("application/json"), strOrder), o)).get("soid").getAsInt();
        cGetSalesOrderDetailsResponse oOrder = cGetSalesOrderDetailsResponse.fromJson(mCall(o -> moHelper.GetSalesOrderDetails(mintUSID, mstrAuthKey, intSOID, o)).toString());
        assertEquals("PO-9001", oOrder.getDetails().getPurchaseOrderRef());
        cSalesOrderItem oItem = oOrder.getDetails().getUngroupedItems().get(0);
        // Quantity concatenates as 20.0, so it comes back as a floating-point value.
        assertEquals("Ferrule 3/8in 20.0", oItem.Desc + " " + oItem.Quantity);
    }

    @Test
    public void settingsAndTheBrandsModulesAreRead() throws Exception
    {
        cGetSystemSettingsResponse oSetting = cGetSystemSettingsResponse.fromJson(mCall(o -> moHelper.GetSystemSetting(eSystemSettingsTypeEnumerator.EMAIL_COMPANY_TELEPHONE.getEnumID(), moContext, o)).toString());
        assertEquals("01632 960000", oSetting.getSystemSettings().get(0).Value);
        // The full settings list, as read with the signed-in user's key, holds four settings.
        assertEquals(4, cGetSystemSettingsResponse.fromJson(mCall(o -> moHelper.GetSystemSettings(mintUSID, mstrAuthKey, o)).toString()).getSystemSettings().size());
        List<Integer> lstModules = cGetModuleResponse.fromJson(mCall(o -> moHelper.GetModules(mintUSID, mstrAuthKey, o)).toString()).getModules();
        // The module list goes into the message, so a failure shows which IDs came back.
        assertTrue(lstModules.toString(), lstModules.contains(eModuleTypeEnumerator.USERFORMS.getEnumID()));
    }

    @Test
    public void supportRequestIsEmailedToSupport() throws Exception
    {
        assertTrue(mResult(o -> moHelper.SendSupportEmail(mintUSID, mstrAuthKey, "Crimper", "The crimper will not start", o)).IsSuccessful());
        List<String> lstSent = moServer.sentEmails();
        // Only the last email the server sent is checked: the recipient, then a subject built from
        // the topic, then the body signed with the user's name and username.
        assertEquals("support@hydraquip.example: Support request: Crimper: The crimper will not start\n\nFrom Sam Carter (REP01)", lstSent.get(lstSent.size() - 1));
    }

    /** Makes the call with a listener, waits for its reply and returns the reply's JSON. */
    private JsonObject mCall(Consumer<iAPIResponseListener> oCall) throws Exception
    {
        // A failed call's text starts with "failed: ", which is not a JSON object, so this throws
        // rather than returning.
        return JsonParser.parseString(mText(oCall)).getAsJsonObject();
    }

    /** Makes the call with a listener, waits for its reply and returns the text handed to the listener. */
    private String mText(Consumer<iAPIResponseListener> oCall) throws Exception
    {
        // The listener adds its reply to this list. WaitFor keeps running the main looper until
        // the list is no longer empty, and fails after a minute.
        List<String> lstReply = new ArrayList<>();
        oCall.accept(new iAPIResponseListener()
        {
            @Override
            public Context getContext()
            {
                return moContext;
            }

            @Override
            public void HandleResponse(int intRequestID, boolean blnSuccess, String strDescription, String strResponse)
            {
                // A failure is kept as its description, so the caller's parse or assertion shows
                // why the call failed.
                lstReply.add(blnSuccess ? strResponse : "failed: " + strDescription);
            }

            @Override
            public void HandleResponse(int intRequestID, boolean blnSuccess, String strDescription, String strResponse, Headers headers)
            {
                // The overload with headers forwards here, so a reply through either form fills
                // the list.
                HandleResponse(intRequestID, blnSuccess, strDescription, strResponse);
            }
        });
        cAppStartHost.WaitFor(() -> !lstReply.isEmpty());
        assertNotNull(lstReply.get(0));
        // Only the first reply is returned; any later one is ignored.
        return lstReply.get(0);
    }

    private cAPIResponse mResult(Consumer<iAPIResponseListener> oCall) throws Exception
    {
        // Going through mCall means a failed call throws there instead of yielding a cAPIResponse.
        return cAPIResponse.fromJson(mCall(oCall).toString());
    }
}
