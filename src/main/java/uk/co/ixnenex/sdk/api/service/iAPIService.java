/*
 * Declares, for Retrofit, the HTTP requests the SDK can make to the server's webservice endpoints:
 * attachments, sign-in and password recovery, device registration, comments and chats, products
 * and sales orders, tags, forms, settings and pickers. Retrofit turns each method into a request,
 * sending most arguments as custom headers and the rest as form fields, query parameters or a raw
 * body. Each method returns an unexecuted Call, so nothing reaches the network until the caller
 * runs execute() or enqueue(), and a Call can run only once. Overloads of one name share a path
 * but differ in which identifiers and credentials they send. Most replies are typed Object, so
 * their shape is left to the converter on the Retrofit instance.
 */
package uk.co.ixnenex.sdk.api.service;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Query;

import uk.co.ixnenex.sdk.api.DTO.cAPIResponse;
import uk.co.ixnenex.sdk.api.DTO.cDeviceRegistrationResponse;

/**
 * Most requests carry one of three credential pairs, USID with AuthKey, Uname with Pword, or
 * AnonValue with AuthKey, and some add XBID. Int parameters are primitives and can never be null,
 * so every int header or field of the chosen overload is always sent; to leave one out, pick an
 * overload without it. Java tells overloads apart only by parameter types, so two methods with the
 * same type sequence need different names even when their header names differ.
 */
public interface iAPIService {
    @POST("/webservice/upload-file-attachment.aspx")
    Call<Object> attachmentcaptionupdate(@Header("USID") int touid, @Header("AuthKey") String tostrTOTP_or_Authkey, @Header("FKID") int tofkid, @Header("FKType") int tofktype, @Header("Filename") String tostrFilename, @Header("Caption64") String tostrCaption64);
    @POST("/webservice/upload-file-attachment.aspx")
    Call<Object> attachmentcaptionupdate(@Header("USID") int touid, @Header("AuthKey") String tostrTOTP_or_Authkey, @Header("FKID") int tofkid, @Header("FKID1") int tofkid1, @Header("FKType") int tofktype, @Header("Filename") String tostrFilename, @Header("Caption64") String tostrCaption64);
    /**
     * Typed ResponseBody, so the file bytes reach the caller unconverted. The caller must close
     * the body after reading it, or OkHttp cannot release the connection. FAID picks one
     * attachment directly.
     */
    @GET("/webservice/get-file-attachment.aspx")
    Call<ResponseBody> attachmentdownload(@Header("Uname") String tostrUsername, @Header("Pword") String tostrPassword, @Header("FAID") int tofaid);
    /**
     * The FKID/FKType overloads return Object, so their reply goes through the converter rather
     * than arriving as raw bytes. The next overload adds FKID1.
     */
    @GET("/webservice/get-file-attachment.aspx")
    Call<Object> attachmentdownload(@Header("USID") int touid, @Header("AuthKey") String tostrTOTP_or_Authkey, @Header("FKID") int tofkid, @Header("FKType") int tofktype);
    @GET("/webservice/get-file-attachment.aspx")
    Call<Object> attachmentdownload(@Header("USID") int touid, @Header("AuthKey") String tostrTOTP_or_Authkey, @Header("FKID") int tofkid, @Header("FKID1") int tofkid1, @Header("FKType") int tofktype);
    /**
     * The USID/AuthKey counterpart of the FAID download, which also returns raw bytes.
     */
    @GET("/webservice/get-file-attachment.aspx")
    Call<ResponseBody> attachmentdownload(@Header("USID") int touid, @Header("AuthKey") String tostrTOTP_or_Authkey, @Header("FAID") int tofaid);
    /**
     * Deletion is sent as a GET. The three overloads pick the target either by a single FAID or by
     * the FKID/FKType pair, optionally with FKID1.
     */
    @GET("/webservice/delete-attachment.aspx")
    Call<Object> attachmentdelete(@Header("USID") int touid, @Header("AuthKey") String tostrTOTP_or_Authkey, @Header("FAID") int tofaid);
    @GET("/webservice/delete-attachment.aspx")
    Call<Object> attachmentdelete(@Header("USID") int touid, @Header("AuthKey") String tostrTOTP_or_Authkey, @Header("FKID") int tofkid, @Header("FKType") int tofktype);
    @GET("/webservice/delete-attachment.aspx")
    Call<Object> attachmentdelete(@Header("USID") int touid, @Header("AuthKey") String tostrTOTP_or_Authkey, @Header("FKID") int tofkid, @Header("FKID1") int tofkid1, @Header("FKType") int tofktype);
    @Headers({"Content-Type: text/plain; charset=utf-8"})
    @POST("/webservice/upload-file-attachment.aspx")
    Call<Object> attachmentupload(@Header("Uname") String tostrUsername, @Header("Pword") String tostrPassword, @Header("FKID") int tofkid, @Header("FKType") int tofktype, @Header("Filename") String tostrFilename, @Header("Caption64") String tostrCaption64, @Header("Content-Length") int body_length, @Body RequestBody body);
    /**
     * Same request as the overload above plus the FKID1 header.
     */
    @Headers({"Content-Type: text/plain; charset=utf-8"})
    @POST("/webservice/upload-file-attachment.aspx")
    Call<Object> attachmentupload(@Header("Uname") String tostrUsername, @Header("Pword") String tostrPassword, @Header("FKID") int tofkid, @Header("FKID1") int tofkid1, @Header("FKType") int tofktype, @Header("Filename") String tostrFilename, @Header("Caption64") String tostrCaption64, @Header("Content-Length") int body_length, @Body RequestBody body);
    /**
     * USID/AuthKey forms of the upload. Apart from the credential headers they match the
     * Uname/Pword forms.
     */
    @Headers({"Content-Type: text/plain; charset=utf-8"})
    @POST("/webservice/upload-file-attachment.aspx")
    Call<Object> attachmentupload(@Header("USID") int touid, @Header("AuthKey") String tostrTOTP_or_Authkey, @Header("FKID") int tofkid, @Header("FKType") int tofktype, @Header("Filename") String tostrFilename, @Header("Caption64") String tostrCaption64, @Header("Content-Length") int body_length, @Body RequestBody body);
    @Headers({"Content-Type: text/plain; charset=utf-8"})
    @POST("/webservice/upload-file-attachment.aspx")
    Call<Object> attachmentupload(@Header("USID") int touid, @Header("AuthKey") String tostrTOTP_or_Authkey, @Header("FKID") int tofkid, @Header("FKID1") int tofkid1, @Header("FKType") int tofktype, @Header("Filename") String tostrFilename, @Header("Caption64") String tostrCaption64, @Header("Content-Length") int body_length, @Body RequestBody body);
    /**
     * Builds the same request as the attachmentupload overload taking Uname, Pword and FKID1, with
     * an identical parameter list, under a different method name.
     */
    @Headers({"Content-Type: text/plain; charset=utf-8"})
    @POST("/webservice/upload-file-attachment.aspx")
    Call<Object> attachmentuploadWithUsername(@Header("Uname") String tostrUsername, @Header("Pword") String tostrPassword, @Header("FKID") int tofkid, @Header("FKID1") int tofkid1, @Header("FKType") int tofktype, @Header("Filename") String tostrFilename, @Header("Caption64") String tostrCaption64, @Header("Content-Length") int body_length, @Body RequestBody body);
    /**
     * Adds a ChooseUSID header before the Uname/Pword credentials and drops FKID1.
     */
    @Headers({"Content-Type: text/plain; charset=utf-8"})
    @POST("/webservice/upload-file-attachment.aspx")
    Call<Object> attachmentuploadWithUsername(@Header("ChooseUSID") int tochooseUSID, @Header("Uname") String tostrUsername, @Header("Pword") String tostrPassword, @Header("FKID") int tofkid, @Header("FKType") int tofktype, @Header("Filename") String tostrFilename, @Header("Caption64") String tostrCaption64, @Header("Content-Length") int body_length, @Body RequestBody body);
    /**
     * Mixes credential headers with LAT and LONG query parameters. The coordinates are Strings,
     * and Retrofit leaves out a query parameter whose value is null, so passing null sends no
     * location.
     */
    @GET("/webservice/check-auth.aspx")
    Call<Object> checkauth(@Header("XBID") int touid, @Header("USID") int touid2, @Header("AuthKey") String tostrAuthkey, @Query("LAT") String lat, @Query("LONG") String lng);
    /**
     * Sends no USID. AnonValue and AuthKey are its only inputs.
     */
    @GET("/webservice/get-brands.aspx")
    Call<Object> getbrands(@Header("AnonValue") String toAnonValue, @Header("AuthKey") String tostrAuthkey);
    /**
     * Each forgotten-password call is a form-encoded POST that names the account by one field:
     * Email, Mobile or Username. The _chooseusid variants add XBID and ChooseUSID fields to the
     * same form.
     */
    @FormUrlEncoded
    @POST("/webservice/forgotten-password.ashx")
    Call<Object> forgotpassword_email(@Header("AnonValue") String toAnonValue, @Header("AuthKey") String tostrAuthkey, @Field("Email") String email);
    @FormUrlEncoded
    @POST("/webservice/forgotten-password.ashx")
    Call<Object> forgotpassword_email_chooseusid(@Header("AnonValue") String toAnonValue, @Header("AuthKey") String tostrAuthkey, @Field("Email") String tostrEmail, @Field("XBID") int touid, @Field("ChooseUSID") int touid2);
    @FormUrlEncoded
    @POST("/webservice/forgotten-password.ashx")
    Call<Object> forgotpassword_mobile(@Header("AnonValue") String toAnonValue, @Header("AuthKey") String tostrAuthkey, @Field("Mobile") String tostrMobile);
    @FormUrlEncoded
    @POST("/webservice/forgotten-password.ashx")
    Call<Object> forgotpassword_mobile_chooseusid(@Header("AnonValue") String toAnonValue, @Header("AuthKey") String tostrAuthkey, @Field("Mobile") String tostrMobile, @Field("XBID") int touid, @Field("ChooseUSID") int touid2);
    @FormUrlEncoded
    @POST("/webservice/forgotten-password.ashx")
    Call<Object> forgotpassword_username(@Header("AnonValue") String toAnonValue, @Header("AuthKey") String tostrAuthkey, @Field("Username") String tostrUsername);
    @FormUrlEncoded
    @POST("/webservice/forgotten-password.ashx")
    Call<Object> forgotpassword_username_chooseusid(@Header("AnonValue") String toAnonValue, @Header("AuthKey") String tostrAuthkey, @Field("Username") String tostrUsername, @Field("XBID") int touid, @Field("ChooseUSID") int touid2);
    /**
     * Whatever string is passed as tostrTOTP_or_Authkey goes out in the AuthKey header.
     */
    @GET("/webservice/get-modules.ashx")
    Call<Object> getModules(@Header("USID") int touid, @Header("AuthKey") String tostrTOTP_or_Authkey);
    /**
     * The reply is converted straight into cDeviceRegistrationResponse rather than Object. The two
     * overloads differ only in the second argument, USID as an int or AnonValue as a String, and
     * both send a lower-case name header.
     */
    @POST("/webservice/device-registration.aspx")
    Call<cDeviceRegistrationResponse> deviceRegistration(@Header("XBID") int touid, @Header("USID") int touid2, @Header("AuthKey") String tostrAuthkey, @Header("DTID") int todtid, @Header("name") String tostrniceName);
    @POST("/webservice/device-registration.aspx")
    Call<cDeviceRegistrationResponse> deviceRegistration(@Header("XBID") int touid, @Header("AnonValue") String toAnonValue, @Header("AuthKey") String tostrAuthkey, @Header("DTID") int todtid, @Header("name") String tostrniceName);
    /**
     * The comment text travels in the body64 form field, while its target ids go in lower-case
     * fkid and fktype headers. HTTP header names are case-insensitive, so fkid here and FKID
     * elsewhere reach the server the same way.
     */
    @FormUrlEncoded
    @POST("/webservice/ch/add-comment.ashx")
    Call<Object> AddComment(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("fkid") int tofkid, @Header("fktype") int tofktype, @Field("body64") String tobody64);
    @FormUrlEncoded
    @POST("/webservice/ch/add-comment.ashx")
    Call<Object> AddComment(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("fkid") int tofkid, @Header("fkid1") int tofkid1, @Header("fktype") int tofktype, @Field("body64") String tobody64);
    /**
     * Comment paging comes in two styles: an offset header, or a cmid_max bound optionally
     * followed by count. Each style has variants with and without fkid1.
     */
    @GET("/webservice/ch/get-comments.ashx")
    Call<Object> GetComments(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("fkid") int tofkid, @Header("fktype") int tofktype);
    /**
     * Needs its own name because its types (int, String, int, int, int) match the GetComments
     * overload that takes cmid_max.
     */
    @GET("/webservice/ch/get-comments.ashx")
    Call<Object> GetCommentsWithOffset(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("fkid") int tofkid, @Header("fktype") int tofktype, @Header("offset") int tooffset);
    /**
     * Needs its own name because its types (int, String, int, int, int, int) match the GetComments
     * overload below that takes fkid1 and cmid_max.
     */
    @GET("/webservice/ch/get-comments.ashx")
    Call<Object> GetCommentsWithCount(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("fkid") int tofkid, @Header("fktype") int tofktype, @Header("cmid_max") int tocmid_max, @Header("count") int tocount);
    @GET("/webservice/ch/get-comments.ashx")
    Call<Object> GetComments(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("fkid") int tofkid, @Header("fktype") int tofktype, @Header("cmid_max") int tocmid_max);
    @GET("/webservice/ch/get-comments.ashx")
    Call<Object> GetCommentsWithCount(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("fkid") int tofkid, @Header("fkid1") int tofkid1, @Header("fktype") int tofktype, @Header("cmid_max") int tocmid_max, @Header("count") int tocount);
    @GET("/webservice/ch/get-comments.ashx")
    Call<Object> GetComments(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("fkid") int tofkid, @Header("fkid1") int tofkid1, @Header("fktype") int tofktype, @Header("cmid_max") int tocmid_max);
    /**
     * A GET whose only inputs are the XBID, USID and AuthKey headers.
     */
    @GET("/webservice/log-off-device.ashx")
    Call<Object> logOffDevice(@Header("XBID") int touid, @Header("USID") int touid2, @Header("AuthKey") String tostrAuthkey);
    /**
     * Each reset method comes in two forms, one with XBID and ChooseUSID fields and one without.
     * Both send OTP and NewPword as form fields beside the account's Username, Email or Mobile.
     */
    @FormUrlEncoded
    @POST("/webservice/password-reset.ashx")
    Call<Object> passwordreset_username(@Header("AnonValue") String toAnonValue, @Header("AuthKey") String tostrAuthkey, @Field("Username") String tostrUsername, @Field("XBID") int touid, @Field("ChooseUSID") int touid2, @Field("OTP") String toOtp, @Field("NewPword") String tostrNewpassword);
    @FormUrlEncoded
    @POST("/webservice/password-reset.ashx")
    Call<Object> passwordreset_username(@Header("AnonValue") String toAnonValue, @Header("AuthKey") String tostrAuthkey, @Field("Username") String tostrUsername, @Field("OTP") String toOtp, @Field("NewPword") String tostrNewpassword);
    @FormUrlEncoded
    @POST("/webservice/password-reset.ashx")
    Call<Object> passwordreset_email(@Header("AnonValue") String toAnonValue, @Header("AuthKey") String tostrAuthkey, @Field("Email") String tostrEmail, @Field("XBID") int touid, @Field("ChooseUSID") int touid2, @Field("OTP") String toOtp, @Field("NewPword") String tostrNewpassword);
    @FormUrlEncoded
    @POST("/webservice/password-reset.ashx")
    Call<Object> passwordreset_email(@Header("AnonValue") String toAnonValue, @Header("AuthKey") String tostrAuthkey, @Field("Email") String tostrEmail, @Field("OTP") String toOtp, @Field("NewPword") String tostrNewpassword);
    @FormUrlEncoded
    @POST("/webservice/password-reset.ashx")
    Call<Object> passwordreset_mobile(@Header("AnonValue") String toAnonValue, @Header("AuthKey") String tostrAuthkey, @Field("Mobile") String tostrMobile, @Field("XBID") int touid, @Field("ChooseUSID") int touid2, @Field("OTP") String toOtp, @Field("NewPword") String tostrNewpassword);
    @FormUrlEncoded
    @POST("/webservice/password-reset.ashx")
    Call<Object> passwordreset_mobile(@Header("AnonValue") String toAnonValue, @Header("AuthKey") String tostrAuthkey, @Field("Mobile") String tostrMobile, @Field("OTP") String toOtp, @Field("NewPword") String tostrNewpassword);
    /**
     * Credentials go in the form body here rather than in headers. The long overload always sends
     * XBID and ChooseUSID, since both are ints; the short one sends only Uname and Pword.
     */
    @FormUrlEncoded
    @POST("/webservice/user-auth.aspx")
    Call<Object> login(@Field("XBID") int touid, @Field("Uname") String tostrUsername, @Field("Pword") String tostrPassword, @Field("ChooseUSID") int tochooseusid);
    @FormUrlEncoded
    @POST("/webservice/user-auth.aspx")
    Call<Object> login(@Field("Uname") String tostrUsername, @Field("Pword") String tostrPassword);
    /**
     * Same path as login, but a GET carrying XBID, USID and AuthKey headers instead of a form
     * body. verifyTOTP also targets this path.
     */
    @GET("/webservice/user-auth.aspx")
    Call<Object> loginRememberMe(@Header("XBID") int touid, @Header("USID") int touid2, @Header("AuthKey") String tostrAuthkey);
    @Deprecated
    @POST("/webservice/check-password-blacklist.ashx")
    Call<Object> checkPasswordBlackList(@Header("AnonValue") String toAnonValue, @Header("AuthKey") String tostrAuthkey, @Header("Pword") String tostrPassword);
    @POST("/webservice/check-password-denylist.ashx")
    Call<Object> checkPasswordDenyList(@Header("AnonValue") String toAnonValue, @Header("AuthKey") String tostrAuthkey, @Header("Pword") String tostrPassword);
    /**
     * The two-argument overload omits fkid, fktype and ctid entirely.
     */
    @GET("/webservice/ch/get-chats.ashx")
    Call<Object> GetChats(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("fkid") int tofkid, @Header("fktype") int tofktype, @Header("ctid") int toctid);
    /**
     * Both overloads GET the same path. In the five-argument form, fkid, fktype and ctid are
     * always sent, since ints cannot be absent.
     */
    @GET("/webservice/ch/get-chats.ashx")
    Call<Object> GetChats(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey);
    /**
     * The SOID header selects the order whose details are returned.
     */
    @GET("/webservice/stk/get-sales-order-details.ashx")
    Call<Object> GetSalesOrderDetails(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("SOID") int tosoid);
    /**
     * offset and count are headers, while search is a query parameter. A null search is dropped by
     * Retrofit, so the search overload with null builds the same request as this offset-only one.
     */
    @GET("/webservice/stk/get-product-list.ashx")
    Call<Object> GetProductList(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("offset") int tooffset);
    @GET("/webservice/stk/get-product-list.ashx")
    Call<Object> GetProductList(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("offset") int tooffset, @Query("search") String search);
    @GET("/webservice/stk/get-product-list.ashx")
    Call<Object> GetProductList(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("offset") int tooffset, @Header("count") int tocount, @Query("search") String search);
    /**
     * The order content is a caller-built RequestBody sent as-is. No Content-Type is fixed here,
     * unlike the attachment uploads, so the body's own media type is used.
     */
    @POST("/webservice/stk/save-sales-order.ashx")
    Call<Object> SaveSalesOrder(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("SOID") int tosoid, @Body RequestBody body);
    /**
     * The singular and plural names hit the same path. The singular adds an int Key header, and
     * the plural sends none. Each exists in AnonValue and USID forms.
     */
    @GET("/webservice/get-system-setting.ashx")
    Call<Object> getSystemSetting(@Header("AnonValue") String toAnonValue, @Header("AuthKey") String tostrAuthkey, @Header("Key") int tokey);
    @GET("/webservice/get-system-setting.ashx")
    Call<Object> getSystemSetting(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("Key") int tokey);
    @GET("/webservice/get-system-setting.ashx")
    Call<Object> getSystemSettings(@Header("AnonValue") String toAnonValue, @Header("AuthKey") String tostrAuthkey);
    @GET("/webservice/get-system-setting.ashx")
    Call<Object> getSystemSettings(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey);
    /**
     * MuteChatGroup and UnmuteChatGroup build the same request: same method, path, headers and
     * types. Only the values the caller passes, such as durationhours, can differ.
     */
    @GET("/webservice/ch/mute-chat.ashx")
    Call<Object> MuteChatGroup(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("chid") int tochid, @Header("durationhours") int todurationhours);
    @GET("/webservice/ch/mute-chat.ashx")
    Call<Object> UnmuteChatGroup(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("chid") int tochid, @Header("durationhours") int todurationhours);
    /**
     * Takes only a credential pair, in AnonValue or USID form, and sends no other input.
     */
    @GET("/webservice/set-notification-read.ashx")
    Call<Object> setNotificationRead(@Header("AnonValue") String toAnonValue, @Header("AuthKey") String tostrAuthkey);
    @GET("/webservice/set-notification-read.ashx")
    Call<Object> setNotificationRead(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey);
    /**
     * The Token value is URL-encoded into the query string. A null token sends no Token parameter.
     */
    @GET("/webservice/set-notification-token.aspx")
    Call<Object> setNotificationToken(@Header("AnonValue") String toAnonValue, @Header("AuthKey") String tostrAuthkey, @Query("Token") String tostrToken);
    @GET("/webservice/set-notification-token.aspx")
    Call<Object> setNotificationToken(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Query("Token") String tostrToken);
    /**
     * The path has no leading slash, so Retrofit resolves it against the base URL's path instead
     * of the host root. With a base URL ending in /app/ it lands under /app/webservice, while the
     * slashed paths land under /webservice. The reply is converted into cAPIResponse.
     */
    @POST("webservice/send-support-email.aspx")
    @FormUrlEncoded
    Call<cAPIResponse> sendSupportEmail(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Field("Title") String tostrTitle, @Field("Desc") String tostrDesc);
    @POST("webservice/send-support-email.aspx")
    @FormUrlEncoded
    Call<cAPIResponse> sendSupportEmail(@Header("AnonValue") String toAnonValue, @Header("AuthKey") String tostrAuthkey, @Field("Title") String tostrTitle, @Field("Desc") String tostrDesc);
    /**
     * Takes only the USID/AuthKey pair.
     */
    @GET("/webservice/gc/get-store.ashx")
    Call<Object> GetStoreList(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey);
    /**
     * IsTrainingMode is a boolean form field, which Retrofit writes as the text true or false. The
     * long overload adds SPID and TGID; TGID is a String, unlike most ids here.
     */
    @FormUrlEncoded
    @POST("/webservice/gc/get-tags.ashx")
    Call<Object> GetTagList(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Field("SPID") int tospid, @Field("TGID") String totgid, @Field("IsTrainingMode") boolean toisTrainingMode);
    @FormUrlEncoded
    @POST("/webservice/gc/get-tags.ashx")
    Call<Object> GetTagList(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Field("IsTrainingMode") boolean toisTrainingMode);
    /**
     * The three check-in overloads grow by one field each: ItemCount, then CustomerCount, then
     * IsTrainingMode. Only the last sends IsTrainingMode; the others carry no such field.
     */
    @FormUrlEncoded
    @POST("/webservice/gc/tag-checkin.ashx")
    Call<Object> TagCheckIn(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Field("SPID") int tospid, @Field("TGID") String totgid, @Field("ItemCount") int toitemCount);
    @FormUrlEncoded
    @POST("/webservice/gc/tag-checkin.ashx")
    Call<Object> TagCheckIn(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Field("SPID") int tospid, @Field("TGID") String totgid, @Field("ItemCount") int toitemCount, @Field("CustomerCount") int tocustomerCount);
    @FormUrlEncoded
    @POST("/webservice/gc/tag-checkin.ashx")
    Call<Object> TagCheckIn(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Field("SPID") int tospid, @Field("TGID") String totgid, @Field("ItemCount") int toitemCount, @Field("CustomerCount") int tocustomerCount, @Field("IsTrainingMode") boolean toisTrainingMode);
    /**
     * Sends the ItemsReturned and ItemsKept counts for the SPID/TGID tag. The second overload adds
     * IsTrainingMode.
     */
    @FormUrlEncoded
    @POST("/webservice/gc/tag-checkout.ashx")
    Call<Object> TagCheckOut(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Field("SPID") int tospid, @Field("TGID") String totgid, @Field("ItemsReturned") int toitemsReturned, @Field("ItemsKept") int toitemsKept);
    @FormUrlEncoded
    @POST("/webservice/gc/tag-checkout.ashx")
    Call<Object> TagCheckOut(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Field("SPID") int tospid, @Field("TGID") String totgid, @Field("ItemsReturned") int toitemsReturned, @Field("ItemsKept") int toitemsKept, @Field("IsTrainingMode") boolean toisTrainingMode);
    /**
     * A single overload that always sends IsTrainingMode along with SPID and TGID.
     */
    @FormUrlEncoded
    @POST("/webservice/gc/tag-reset.ashx")
    Call<Object> ResetTag(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Field("SPID") int tospid, @Field("TGID") String totgid, @Field("IsTrainingMode") boolean toisTrainingMode);
    /**
     * Sends only XBID and TOTP headers, with no USID or AuthKey.
     */
    @GET("/webservice/user-auth.aspx")
    Call<Object> verifyTOTP(@Header("XBID") int touid, @Header("TOTP") String tostrTOTP);
    /**
     * Targets password-reset.aspx, not the .ashx path used by the passwordreset_* methods, and
     * identifies the reset with a PwordResetKey field instead of an OTP.
     */
    @Deprecated
    @FormUrlEncoded
    @POST("/webservice/password-reset.aspx")
    Call<Object> passwordreset(@Header("AnonValue") String toAnonValue, @Header("AuthKey") String tostrAuthkey, @Field("XBID") int touid, @Field("Uname") String tostrUsername, @Field("PwordResetKey") String tostrPwordResetKey, @Field("NewPword") String tostrNewPword);
    @FormUrlEncoded
    @POST("/webservice/password-reset.aspx")
    Call<Object> passwordreset2FA(@Header("AnonValue") String toAnonValue, @Header("AuthKey") String tostrAuthkey, @Field("XBID") int touid, @Field("Uname") String tostrUsername, @Field("PwordResetKey") String tostrPwordResetKey, @Field("NewPword") String tostrNewPword, @Field("TOTP") String tostrTOTP);
    /**
     * The FormsVersion header accompanies a caller-built answer body. The second overload swaps
     * USID/AuthKey for Uname/Pword.
     */
    @POST("/webservice/fo/set-form-answer.aspx")
    Call<Object> SetFormAnswer(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("FormsVersion") int toFormsVersion, @Body RequestBody body);
    @POST("/webservice/fo/set-form-answer.aspx")
    Call<Object> SetFormAnswer(@Header("Uname") String tostrUsername, @Header("Pword") String tostrPword, @Header("FormsVersion") int toFormsVersion, @Body RequestBody body);
    /**
     * This deprecated save-user family sends USID and AuthKey as form fields, not headers. The
     * four variants differ only by adding NewPword, Username, or both.
     */
    @Deprecated
    @FormUrlEncoded
    @POST("/webservice/save-user.ashx")
    Call<Object> saveUser(@Field("USID") int touid, @Field("AuthKey") String tostrAuthkey, @Field("FirstName") String tofirstname, @Field("LastName") String tolastname, @Field("Mobile") String tomobile, @Field("Email") String toemail, @Field("OldPword") String tooldpword);
    @Deprecated
    @FormUrlEncoded
    @POST("/webservice/save-user.ashx")
    Call<Object> saveUserWithPassword(@Field("USID") int touid, @Field("AuthKey") String tostrAuthkey, @Field("FirstName") String tofirstname, @Field("LastName") String tolastname, @Field("Mobile") String tomobile, @Field("Email") String toemail, @Field("OldPword") String tooldpword, @Field("NewPword") String tonewpword);
    @Deprecated
    @FormUrlEncoded
    @POST("/webservice/save-user.ashx")
    Call<Object> saveUserWithUsernameAndPassword(@Field("USID") int touid, @Field("AuthKey") String tostrAuthkey, @Field("Username") String tousername, @Field("FirstName") String tofirstname, @Field("LastName") String tolastname, @Field("Mobile") String tomobile, @Field("Email") String toemail, @Field("OldPword") String tooldpword, @Field("NewPword") String tonewpword);
    @Deprecated
    @FormUrlEncoded
    @POST("/webservice/save-user.ashx")
    Call<Object> saveUserWithUsername(@Field("USID") int touid, @Field("AuthKey") String tostrAuthkey, @Field("Username") String tousername, @Field("FirstName") String tofirstname, @Field("LastName") String tolastname, @Field("Mobile") String tomobile, @Field("Email") String toemail, @Field("OldPword") String tooldpword);


    /**
     * Sends the name fields with CurrentPword and TOTP as form fields to save-user-2fa.
     */
    @FormUrlEncoded
    @POST("/webservice/save-user-2fa.ashx")
    Call<Object> saveUser2FA(@Field("USID") int touid, @Field("AuthKey") String tostrAuthkey, @Field("FirstName") String tofirstname, @Field("LastName") String tolastname, @Field("CurrentPword") String tocurrentPword, @Field("TOTP") String tototp);

    /**
     * Email and mobile changes each use two calls on one path. The 2FA call sends the new value
     * with CurrentPword and TOTP, and the OTP call sends only OTP.
     */
    @FormUrlEncoded
    @POST("/webservice/set-user-email.ashx")
    Call<Object> saveUserEmail2FA(@Field("USID") int touid, @Field("AuthKey") String tostrAuthkey, @Field("Email") String toEmail, @Field("CurrentPword") String tocurrentPword, @Field("TOTP") String tototp);

    @FormUrlEncoded
    @POST("/webservice/set-user-email.ashx")
    Call<Object> saveUserEmailOTP(@Field("USID") int touid, @Field("AuthKey") String tostrAuthkey, @Field("OTP") String tootp);

    @FormUrlEncoded
    @POST("/webservice/set-user-mobile.ashx")
    Call<Object> saveUserMobile2FA(@Field("USID") int touid, @Field("AuthKey") String tostrAuthkey, @Field("Mobile") String toMobile, @Field("CurrentPword") String tocurrentPword, @Field("TOTP") String tototp);

    @FormUrlEncoded
    @POST("/webservice/set-user-mobile.ashx")
    Call<Object> saveUserMobileOTP(@Field("USID") int touid, @Field("AuthKey") String tostrAuthkey, @Field("OTP") String tootp);

    /**
     * Same path as saveUser2FA, adding a NewPword field.
     */
    @FormUrlEncoded
    @POST("/webservice/save-user-2fa.ashx")
    Call<Object> saveUserWithPassword2FA(@Field("USID") int touid, @Field("AuthKey") String tostrAuthkey, @Field("FirstName") String tofirstname, @Field("LastName") String tolastname, @Field("CurrentPword") String tocurrentPword, @Field("NewPword") String tonewPword, @Field("TOTP") String tototp);


    /**
     * FOID names the form. The Uname/Pword and USID/AuthKey overloads are otherwise alike.
     */
    @GET("/webservice/fo/get-form.ashx")
    Call<Object> GetForm(@Header("Uname") String tostrUsername, @Header("Pword") String tostrPassword, @Header("FormsVersion") int toFormsVersion, @Header("FOID") int formobjid);
    @GET("/webservice/fo/get-form.ashx")
    Call<Object> GetForm(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("FormsVersion") int toFormsVersion, @Header("FOID") int formobjid);
    /**
     * Picks a form by FKID and FKType instead of FOID. It needs its own name because its types
     * (int, String, int, int, int) equal those of GetFormWithResultId.
     */
    @GET("/webservice/fo/get-form.ashx")
    Call<Object> GetFormWithType(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("FormsVersion") int toFormsVersion, @Header("FKID") int fkid, @Header("FKType") int fktype);
    @GET("/webservice/fo/get-form.ashx")
    Call<Object> GetFormWithResultId(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("FormsVersion") int toFormsVersion, @Header("FOID") int formobjid, @Header("FRID") int formresultid);
    /**
     * Search here is a capital-S query parameter, unlike the lower-case search in GetProductList.
     * Query keys are case-sensitive in a URL. offset and count are headers.
     */
    @GET("/webservice/fo/get-dataset-results.ashx")
    Call<Object> GetDataSetResultList(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("FormsVersion") int toFormsVersion, @Header("FOID") int formobjid, @Header("offset") int offset, @Query("Search") String tosearch);
    @GET("/webservice/fo/get-dataset-results.ashx")
    Call<Object> GetDataSetResultList(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("FormsVersion") int toFormsVersion, @Header("FOID") int formobjid, @Header("offset") int offset, @Header("count") int count, @Query("Search") String tosearch);
    /**
     * FKType and FormsVersion headers select which forms are listed.
     */
    @GET("/webservice/fo/get-form-list.ashx")
    Call<Object> GetFormList(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("FKType") int fktype, @Header("FormsVersion") int toFormsVersion);
    /**
     * Returns the rendered page as a raw ResponseBody. The FKID header is filled from the
     * parameter named formobjid, so the value passed goes out as FKID.
     */
    @GET("/webservice/fo/view-form.aspx")
    Call<ResponseBody> ViewFormHTMLWithType(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("FKID") int formobjid, @Header("FKType") int fktype);
    @GET("/webservice/fo/view-form.aspx")
    Call<ResponseBody> ViewFormHTML(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("FOID") int formobjid);
    /**
     * Start is passed as a String header, while offset and count are int headers and are always
     * sent.
     */
    @GET("/webservice/fo/get-result-list.ashx")
    Call<Object> GetResultList(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("FKType") int fktype, @Header("FormsVersion") int toFormsVersion, @Header("Start") String tostart, @Header("offset") int tooffset, @Header("count") int tocount);
    /**
     * Both overloads send XBID; one adds Uname/Pword and the other USID/AuthKey.
     */
    @GET("/webservice/get-ssl-pin-set.ashx")
    Call<Object> getSSLPINSet(@Header("XBID") int touid, @Header("Uname") String tostrUsername, @Header("Pword") String tostrPassword);
    @GET("/webservice/get-ssl-pin-set.ashx")
    Call<Object> getSSLPINSet(@Header("XBID") int touid, @Header("USID") int touid2, @Header("AuthKey") String tostrAuthkey);
    /**
     * The picker has sixteen overloads, eight with USID/AuthKey and eight with Uname/Pword. Java
     * chooses one by argument types: after CPType, an int fourth argument selects a ContextID form
     * and a String selects a Search form.
     */
    @GET("/webservice/custom-picker.ashx")
    Call<Object> GetCustomPicker(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("CPType") int cptype);
    @GET("/webservice/custom-picker.ashx")
    Call<Object> GetCustomPicker(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("CPType") int cptype, @Header("ContextID") int contextid);
    @GET("/webservice/custom-picker.ashx")
    Call<Object> GetCustomPicker(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("CPType") int cptype, @Header("ContextID") int contextid, @Header("Search") String tosearch);
    @GET("/webservice/custom-picker.ashx")
    Call<Object> GetCustomPicker(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("CPType") int cptype, @Header("ContextID") int contextid, @Header("Search") String tosearch, @Header("offset") int tooffset);
    /**
     * The longest USID form sends every optional header. Retrofit skips a header whose value is
     * null, so a null Search leaves only ContextID, offset and count.
     */
    @GET("/webservice/custom-picker.ashx")
    Call<Object> GetCustomPicker(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("CPType") int cptype, @Header("ContextID") int contextid, @Header("Search") String tosearch, @Header("offset") int tooffset, @Header("count") int tocount);
    @GET("/webservice/custom-picker.ashx")
    Call<Object> GetCustomPicker(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("CPType") int cptype, @Header("Search") String tosearch);
    @GET("/webservice/custom-picker.ashx")
    Call<Object> GetCustomPicker(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("CPType") int cptype, @Header("Search") String tosearch, @Header("offset") int tooffset);
    @GET("/webservice/custom-picker.ashx")
    Call<Object> GetCustomPicker(@Header("USID") int touid, @Header("AuthKey") String tostrAuthkey, @Header("CPType") int cptype, @Header("Search") String tosearch, @Header("offset") int tooffset, @Header("count") int tocount);
    /**
     * The Uname/Pword forms mirror the USID forms header for header, with the same
     * ContextID-versus-Search choice made by the fourth argument's type.
     */
    @GET("/webservice/custom-picker.ashx")
    Call<Object> GetCustomPicker(@Header("Uname") String tostrUsername, @Header("Pword") String tostrPassword, @Header("CPType") int cptype, @Header("ContextID") int contextid, @Header("Search") String tosearch);
    @GET("/webservice/custom-picker.ashx")
    Call<Object> GetCustomPicker(@Header("Uname") String tostrUsername, @Header("Pword") String tostrPassword, @Header("CPType") int cptype);
    @GET("/webservice/custom-picker.ashx")
    Call<Object> GetCustomPicker(@Header("Uname") String tostrUsername, @Header("Pword") String tostrPassword, @Header("CPType") int cptype, @Header("Search") String tosearch);
    @GET("/webservice/custom-picker.ashx")
    Call<Object> GetCustomPicker(@Header("Uname") String tostrUsername, @Header("Pword") String tostrPassword, @Header("CPType") int cptype, @Header("Search") String tosearch, @Header("offset") int tooffset);
    @GET("/webservice/custom-picker.ashx")
    Call<Object> GetCustomPicker(@Header("Uname") String tostrUsername, @Header("Pword") String tostrPassword, @Header("CPType") int cptype, @Header("Search") String tosearch, @Header("offset") int tooffset, @Header("count") int tocount);
    @GET("/webservice/custom-picker.ashx")
    Call<Object> GetCustomPicker(@Header("Uname") String tostrUsername, @Header("Pword") String tostrPassword, @Header("CPType") int cptype, @Header("ContextID") int contextid);
    /**
     * The longest Uname/Pword form, sending ContextID, Search, offset and count together.
     */
    @GET("/webservice/custom-picker.ashx")
    Call<Object> GetCustomPicker(@Header("Uname") String tostrUsername, @Header("Pword") String tostrPassword, @Header("CPType") int cptype, @Header("ContextID") int contextid, @Header("Search") String tosearch, @Header("offset") int tooffset, @Header("count") int tocount);
    @GET("/webservice/custom-picker.ashx")
    Call<Object> GetCustomPicker(@Header("Uname") String tostrUsername, @Header("Pword") String tostrPassword, @Header("CPType") int cptype, @Header("ContextID") int contextid, @Header("Search") String tosearch, @Header("offset") int tooffset);


}
