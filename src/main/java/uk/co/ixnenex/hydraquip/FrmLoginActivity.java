/*
 * Runs the sign-in screen, switching between four panels: login, two-factor code entry,
 * forgotten-password search and reset-password. Credential checks run on Login_AsyncTask, whose
 * onPostExecute does one of three things: finishes through mAuthSuccessful, opens the account
 * chooser, or shows the code panel. Web-service calls made with this activity as listener return
 * through HandleResponse into mHandleResponse, which sorts each reply by request tag into
 * ResponseSuccessful or ResponseFailure. The forgot-password step stores the search type and value
 * so the later reset call reuses them. An SMS receiver, registered in onResume, fills whichever
 * code field is showing.
 */
package uk.co.ixnenex.hydraquip;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;

import okhttp3.Headers;

import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.extended.cEngineerAlertItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.fragment.cAccountChooserDialogFragment;
import uk.co.ixnenex.hydraquip.location.GPSStatusService;
import uk.co.ixnenex.hydraquip.processclasses.cAccount;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cAsyncAssetLoader;
import uk.co.ixnenex.hydraquip.processclasses.cJobList;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eJobStatusTypeEnumerator;
import uk.co.ixnenex.hydraquip.syncadapter.cAccountAuthenticator;
import uk.co.ixnenex.hydraquip.webservice.aWebserviceMethod;
import uk.co.ixnenex.hydraquip.webservice.cUserAuthentication;
import uk.co.ixnenex.sdk.api.DTO.cAPIResponse;
import uk.co.ixnenex.sdk.api.DTO.cCheckPasswordDenylistResponse;
import uk.co.ixnenex.sdk.api.DTO.cGetModuleResponse;
import uk.co.ixnenex.sdk.api.cAPIHelper;
import uk.co.ixnenex.sdk.api.eMultiFactorTypeEnumerator;
import uk.co.ixnenex.sdk.api.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.api.iAPIResponseListener;
import uk.co.ixnenex.sdk.cHTTPHelper;
import uk.co.ixnenex.sdk.sms.cSMSCodeBroadcastReceiver;
import uk.co.ixnenex.sdk.util.cUtil;

public class FrmLoginActivity extends cAccountAuthenticatorActivity implements iAPIResponseListener, cSMSCodeBroadcastReceiver.iSMSCodeListener {

    /**
     * Both permissions are requested together whenever either is missing. The whole array goes out
     * under one request code, so the permission result is handled by one shared branch.
     */
    private static String[] kREQUEST_ALL_PERMISSIONS =
            {
                    Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS
            };

    /**
     * Request code for the contact picker started by btnCall_Click. onActivityResult matches on it
     * to look up the chosen contact's phone number.
     */
    private static final int PICK_CONTACT = 510;

    /**
     * mRequestAllPermissions sends every request under this code. The read-contacts code below
     * falls into the same case in onRequestPermissionsResult, so both are handled the same way.
     */
    private static final int MY_PERMISSIONS_REQUEST_CALL_PHONE = 10;
    private static final int MY_PERMISSIONS_REQUEST_READ_CONTACTS = 20;

    private static final String TAG = "FrmLoginActivity";

    /**
     * Intent extra read in onCreate. When true, which is also the value used when the extra is
     * absent, a successful sign-in is returned to the account manager through
     * setAccountAuthenticatorResult instead of just closing the screen.
     */
    public static final String KEY_ACCOUNT_AUTH_LOGIN = "uk.co.ixnenex.hydraquip.FrmLoginActivity.account_auth";
    private boolean mblnAccountAuth = true;
    /**
     * Set in onCreate when remembered credentials allow a silent sign-in. It makes doInBackground
     * take the stored-session branch instead of the interactive one.
     */
    private boolean mblnAutomaticLogin = false;
    /**
     * Written on the worker thread in doInBackground and read afterwards in onPostExecute to fill
     * the error label. An empty value falls back to the generic failure message.
     */
    public String ErrorMessage;

    private EditText txtUserName;
    private EditText txtPassword;
    private ImageView mimgPasswordSecure;
    private CheckBox chkRememberMe;

    private TextView lblErrorTitle;
    private TextView lblErrorMessage;
    private Button btnCall;

    private LinearLayout lytLogin;
    private LinearLayout lytVerifyTFA;
    private LinearLayout pgIndicator;

    private LinearLayout lytForgotPass;
    private LinearLayout lytResetPass;
    private RadioButton rdoEmail;
    private RadioButton rdoMobile;
    private RadioButton rdoUsername;
    private EditText txtSearchText;
    private Button btnLoginReturn;
    /**
     * The three search types decide which argument slot the typed value fills in ForgottenPassword
     * and PasswordReset: e-mail first, username second, phone third.
     */
    private static final int kSEARCH_TYPE_EMAIL = 10;
    private static final int kSEARCH_TYPE_UNAME = 20;
    private static final int kSEARCH_TYPE_TELEP = 30;
    /**
     * Starts as e-mail to match the default search hint. Only a radio click changes it, and
     * mSubmitResetPassword needs it to still match the type used for the forgotten-password
     * request.
     */
    private int mintSearchType = kSEARCH_TYPE_EMAIL;

    /**
     * Search value captured when the forgotten-password request succeeds. mShowResetPassPage
     * clears the search field, so mSubmitResetPassword reads the value from here.
     */
    private String mstrValue;

    private TextView lblVerifyOTPDesc;
    private EditText txtOTP;

    private TextView lblVerifyTFADesc;
    private EditText txtTFA;
    private EditText txtNewPassword;
    private ImageView mimgNewPasswordSecure;

    /**
     * Number taken from the contact picker. It is kept so that, if call permission has to be
     * requested first, onRequestPermissionsResult can still place the call. mDispatchCallIntent
     * clears it once the call intent starts.
     */
    private String mOperatorPhoneNumber;

    /**
     * Built once in onCreate so onResume and onPause register and unregister the same instance.
     * Listening for a code starts only where an SMS code is expected: a phone-based reset or SMS
     * two-factor.
     */
    private cSMSCodeBroadcastReceiver moSMSBroadcastReceiver;

    private ProgressBar pbSMSProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_login);

            moSMSBroadcastReceiver = new cSMSCodeBroadcastReceiver("Passcode:");

            txtUserName = findViewById(R.id.login_username);

            txtPassword = findViewById(R.id.login_password);
            mimgPasswordSecure = findViewById(R.id.login_password_secure);
            chkRememberMe = findViewById(R.id.login_rememberme);

            lblErrorTitle = findViewById(R.id.login_error_title);
            lblErrorMessage = findViewById(R.id.login_error_message);
            btnCall = findViewById(R.id.login_btnCall);

            lytLogin = findViewById(R.id.login_loginlayout);

            lytVerifyTFA = findViewById(R.id.frmlogin_lytmultifactauth);

            lytForgotPass = findViewById(R.id.login_forgot_password_layout);
            lytResetPass = findViewById(R.id.login_reset_pass_layout);
            pgIndicator = findViewById(R.id.activity_indicator);

            pbSMSProgress = findViewById(R.id.pbSMSProgress);

            rdoEmail = findViewById(R.id.login_forgot_password_rdo_email);
            rdoMobile = findViewById(R.id.login_forgot_password_rdo_mobile);
            rdoUsername = findViewById(R.id.login_forgot_password_rdo_username);
            txtSearchText = findViewById(R.id.login_forgot_pass_txt_search);

            lblVerifyOTPDesc = findViewById(R.id.login_reset_pass_lbl_verify_otp);
            txtOTP = findViewById(R.id.login_reset_pass_txt_otp);
            txtNewPassword = findViewById(R.id.login_reset_pass_txt_newpass);
            mimgNewPasswordSecure = findViewById(R.id.login_new_password_secure);

            btnLoginReturn = findViewById(R.id.login_btn_return_forgot_password);

            lblVerifyTFADesc = findViewById(R.id.frmlogin_multifactauth_desc);
            txtTFA = findViewById(R.id.frmlogin_multifactauth_txtotp);

            // One handler serves all three radios. It records the search type and changes the hint
            // and keyboard type, so the field takes an e-mail address, a phone number or plain
            // text.
            View.OnClickListener radioClickHandler = v -> {
                try {
                    if (v.getId() == rdoEmail.getId()) {
                        mintSearchType = kSEARCH_TYPE_EMAIL;
                        txtSearchText.setHint(R.string.email);
                        txtSearchText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    } else if (v.getId() == rdoMobile.getId()) {
                        mintSearchType = kSEARCH_TYPE_TELEP;
                        txtSearchText.setHint(R.string.frmx_mobile);
                        txtSearchText.setInputType(InputType.TYPE_CLASS_PHONE);
                    } else if (v.getId() == rdoUsername.getId()) {
                        mintSearchType = kSEARCH_TYPE_UNAME;
                        txtSearchText.setHint(R.string.frmLogin_hint_username);
                        txtSearchText.setInputType(InputType.TYPE_CLASS_TEXT);
                    }
                } catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnRadio_Click", FrmLoginActivity.this, ex);
                }
            };

            rdoEmail.setOnClickListener(radioClickHandler);
            rdoMobile.setOnClickListener(radioClickHandler);
            rdoUsername.setOnClickListener(radioClickHandler);

            // The return button appears on every panel except login and always goes back to the
            // login panel.
            btnLoginReturn.setOnClickListener(v -> {
                try {
                    mShowLoginPage();
                } catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(TAG, "login_btn_return_forgot_password", FrmLoginActivity.this, ex);
                }
            });

            findViewById(R.id.login_btn_forgot_password).setOnClickListener(v -> {
                try {
                    mShowForgotPassPage();
                } catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(TAG, "login_btn_forgot_password", FrmLoginActivity.this, ex);
                }
            });

            // Sends the search value to the forgotten-password service. On success,
            // ResponseSuccessful moves on to the reset panel.
            findViewById(R.id.login_forgot_pass_btn_submit).setOnClickListener(v -> {
                try {
                    mSubmitForgotPassword();
                } catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(TAG, "login_forgot_pass_btn_submit", FrmLoginActivity.this, ex);
                }
            });

            // Submitting a reset does not call the reset service directly. The new password first
            // goes through the denylist check, and only an allowed result reaches
            // mSubmitResetPassword from ResponseSuccessful.
            findViewById(R.id.login_reset_pass_btn_submit).setOnClickListener(v -> {
                try {
                    mCheckPasswordDenylist();
                } catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(TAG, "login_reset_pass_btn_submit", FrmLoginActivity.this, ex);
                }
            });

            // Every letter typed in the username field is upper-cased before it reaches
            // Login_AsyncTask or AccountSelected.
            InputFilter[] UppercaseFilter = new InputFilter[1];
            UppercaseFilter[0] = new InputFilter.AllCaps();

            // Set the filter
            txtUserName.setFilters(UppercaseFilter);

            mimgPasswordSecure.setClickable(true);
            mimgPasswordSecure.setFocusable(true);
            // The password starts masked. Tapping the icon swaps between masked and plain text and
            // changes the lock drawable to match the current state.
            txtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mimgPasswordSecure.setOnClickListener(v -> {
                try {
                    if (txtPassword.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        txtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        mimgPasswordSecure.setImageResource(android.R.drawable.ic_partial_secure);
                    } else {
                        txtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        mimgPasswordSecure.setImageResource(android.R.drawable.ic_secure);
                    }
                } catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(TAG, "mimgPasswordSecure.Click", FrmLoginActivity.this, ex);
                }
            });

            mimgNewPasswordSecure.setClickable(true);
            mimgNewPasswordSecure.setFocusable(true);
            // Same masked/plain toggle for the new-password field on the reset panel, with its own
            // icon.
            txtNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
            mimgNewPasswordSecure.setOnClickListener(v -> {
                try {
                    if (txtNewPassword.getTransformationMethod() instanceof PasswordTransformationMethod) {
                        txtNewPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        mimgNewPasswordSecure.setImageResource(android.R.drawable.ic_partial_secure);
                    } else {
                        txtNewPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        mimgNewPasswordSecure.setImageResource(android.R.drawable.ic_secure);
                    }
                } catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(TAG, "mimgPasswordSecure.Click", FrmLoginActivity.this, ex);
                }
            });


            // Clears both error labels to INVISIBLE so the form opens with no message showing.
            mHideErrorMessage();

            Intent intent = getIntent();

            // getExtras can be null when the intent carries no extras, so it is checked before
            // reading the flag.
            if (intent != null && intent.getExtras() != null) {
                mblnAccountAuth = intent.getExtras().getBoolean(KEY_ACCOUNT_AUTH_LOGIN, true);
            }

            // In account-manager mode the remember-me box is disabled and the operator call button
            // is hidden, because the result goes back to the caller.
            if (mblnAccountAuth) {
                chkRememberMe.setEnabled(false);

                btnCall.setVisibility(View.GONE);
            } else {
                cUser oCurrentUser = cUser.SharedUser(FrmLoginActivity.this);

                // A silent sign-in needs all three conditions: remember-me set, an account
                // registered, and no earlier sync authentication failure. If any one fails, the
                // form waits for the user to type.
                if (oCurrentUser.getRememberMe()
                        && cAccountAuthenticator.CheckIsRegistered(FrmLoginActivity.this)
                        && !oCurrentUser.getSyncAuthenticationFailure()) {

                    final String strAccount = cUser.getRepID(FrmLoginActivity.this);

                    txtUserName.setText(strAccount);

                    chkRememberMe.setEnabled(true);

                    mblnAutomaticLogin = true;

                    // Passes an empty password and "true" for remember-me. The automatic branch of
                    // doInBackground reads the stored session or stored account password and
                    // ignores the password argument.
                    new Login_AsyncTask().execute(strAccount, "", "true");
                }
            }

        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreate", this, ex);
        }
    }

    @Override
    protected void onResume() {
        try {
            super.onResume();

            // The listener is attached before registering, so codes that arrive while the screen
            // is visible reach the callbacks below.
            if (moSMSBroadcastReceiver != null) {
                moSMSBroadcastReceiver.setSMSReceiverListener(this);
                ContextCompat.registerReceiver(this, moSMSBroadcastReceiver, moSMSBroadcastReceiver.GetIntentFilter(), ContextCompat.RECEIVER_EXPORTED);
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onResume", this, ex);
        }
    }

    @Override
    protected void onPause() {
        try {
            super.onPause();
            // Unregistering and detaching the listener here pairs with registration in onResume,
            // so no code callbacks reach the activity while it is paused.
            unregisterReceiver(moSMSBroadcastReceiver);
            moSMSBroadcastReceiver.setSMSReceiverListener(null);
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onPause", this, ex);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            // Back from the forgot-password panel returns to login. Back from the reset panel asks
            // for confirmation first. Back from the login or two-factor panel uses default back
            // handling.
            if(lytLogin.getVisibility() != View.VISIBLE){
                if(lytForgotPass.getVisibility() == View.VISIBLE){
                    mShowLoginPage();
                    return;
                } else if(lytResetPass.getVisibility() == View.VISIBLE){
                    mShowResetPassWarningDialog();
                    return;
                }
            }
        }catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onBackPressed", this, ex);
        }

        // Also reached when the visibility checks throw, so an error there still leaves the screen
        // through the default back action.
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);

            if (resultCode == RESULT_OK) {
                // A RESULT_OK under request code 101 closes this screen with success as well.
                if (requestCode == 101) {
                    mCloseLoginScreen();
                } else if (requestCode == PICK_CONTACT) {
                    // Two queries are needed. The first reads the picked contact's id and
                    // has-phone flag. The second looks up a number in the phone table for that id.
                    String contactID = "";
                    String phoneNumber = "";

                    if (data != null) {
                        Uri contactUri = data.getData();

                        String[] projection = new String[]{
                                ContactsContract.Contacts._ID,
                                ContactsContract.Contacts.HAS_PHONE_NUMBER
                        };

                        String hasPhone = "";

                        Cursor cursor = null;
                        try {
                            cursor =
                                    getContentResolver().query(contactUri,
                                            projection, null, null, null);

                            // For example, an empty first cursor shows "Unable to get contact
                            // details" and leaves hasPhone empty. The has-phone check then shows
                            // "Operator has no phone number set.", and the final check ends on "No
                            // Phone Number available". Each message overwrites the last.
                            if (cursor != null && cursor.getCount() > 0) {
                                cursor.moveToFirst();

                                contactID = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts._ID));
                                hasPhone = cursor.getString(cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER));
                            } else {
                                mDisplayErrorMessage("Call Operator", "Unable to get contact details");
                            }
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                        // HAS_PHONE_NUMBER is read as a string, so the flag is compared with "1"
                        // instead of as a number.
                        if (!TextUtils.isEmpty(hasPhone) && hasPhone.equalsIgnoreCase("1")) {
                            if (!TextUtils.isEmpty(contactID)) {
                                Cursor phones = null;
                                try {
                                    phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER}, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactID}, null);

                                    // Only the first matching phone row is used when a contact has
                                    // several numbers.
                                    if (phones.moveToFirst()) {
                                        phoneNumber = phones.getString(phones.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER));
                                    } else {
                                        mDisplayErrorMessage("Call Operator", "Unable to get contact details");
                                    }
                                } finally {
                                    if (phones != null) {
                                        phones.close();
                                    }
                                }
                            } else {
                                mDisplayErrorMessage("Call Operator", "Unable to get contact details");
                            }
                        } else {
                            mDisplayErrorMessage("Call Operator", "Operator has no phone number set.");
                        }
                    } else {
                        mDisplayErrorMessage("Call Operator", "Unable to get contact details");
                        // Returning here skips the final empty-number check, so the missing-data
                        // message stays showing.
                        return;
                    }

                    if (!TextUtils.isEmpty(phoneNumber)) {
                        mOperatorPhoneNumber = phoneNumber;

                        // May request call permission instead of calling. The stored
                        // mOperatorPhoneNumber lets a later grant complete the call.
                        mDispatchCallIntent(phoneNumber);
                    } else {
                        mDisplayErrorMessage("Call Operator", "No Phone Number available");
                    }
                }
            } else if (resultCode == cUser.kSYNC_AUTHENTICATION_FAILURE) {
                cApplicationData.ShowToast(this, R.string.frmLogin_SyncAutenticationFailure);
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onActivityResult", this, ex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Both request codes share one branch. In practice results come under the call-phone code,
        // because mRequestAllPermissions uses it for every request.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CALL_PHONE:
            case MY_PERMISSIONS_REQUEST_READ_CONTACTS: {
                try {
                    // Only the first result is checked. It belongs to CALL_PHONE, the first entry
                    // of kREQUEST_ALL_PERMISSIONS.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // With a number pending, the grant places the call. Otherwise the grant
                        // followed a contacts request, so the contact-picking flow is restarted.
                        if (!TextUtils.isEmpty(mOperatorPhoneNumber)) {
                            mDispatchCallIntent(mOperatorPhoneNumber);
                        } else {
                            btnCall_Click(btnCall);
                        }
                    }
                } catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onRequestPermissionsResult", this, ex);
                }

                break;
            }
        }
    }

    /**
     * Checks connectivity before reading the form, so an offline tap shows the no-internet message
     * and starts no task.
     */
    public void btnLogin_Click(View oView) {
        try {
            mHideKeyboard();
            mHideErrorMessage();

            if (cHTTPHelper.checkConnectivity(getApplicationContext())) {
                String strUserName = txtUserName.getText().toString().trim();
                // The hashed password is what Login_AsyncTask and the account registration
                // receive. The raw text never leaves this method.
                String strPassword = cApplicationData.GetPasswordHash(txtPassword.getText().toString().trim());
                // Concatenating a boolean with an empty string gives "true" or "false", which
                // doInBackground turns back into a boolean with Boolean.parseBoolean.
                String strRememberMe = "" + chkRememberMe.isChecked();

                if (TextUtils.isEmpty(strUserName) || TextUtils.isEmpty(strPassword)) {
                    mDisplayErrorMessage(getString(R.string.frmLogin_Validation_Title), getString(R.string.frmLogin_Validation_Message));
                } else {
                    mHideErrorMessage();

                    new Login_AsyncTask().execute(strUserName, strPassword, strRememberMe);
                }
            } else {
                mDisplayErrorMessage(getString(R.string.frmLogin_Failed_Title), getString(R.string.frmLogin_NoInternet_Message));
            }

        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnLogin_Click", this, ex);
        }
    }

    /**
     * Clears the code field and returns to the login panel before sending the code, with this
     * activity as both context and listener. For a reply tagged as a TOTP check,
     * ResponseSuccessful registers the account from the reply.
     */
    public void btnSubmitTFA_Click(View oView) {
        try {
            mHideKeyboard();
            mHideErrorMessage();

            if (txtTFA.getText() != null) {
                String tfaCode = txtTFA.getText().toString().trim();

                if (!TextUtils.isEmpty(tfaCode)) {
                    txtTFA.setText("");

                    mShowLoginPage();

                    cAPIHelper.getInstance(this).LoginWithTOTP(tfaCode, this, this);

                    // The indicator is shown after switching panels and stays visible until a
                    // handler for the reply hides it.
                    pgIndicator.setVisibility(View.VISIBLE);
                }
            }
        }catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnSubmitTFA_Click", this, e);
        }
    }

    public void btnCall_Click(View oView) {
        try {
            mHideKeyboard();
            mHideErrorMessage();

            // Only contacts permission is checked before picking. Call permission is checked
            // later, in mDispatchCallIntent, once a number is known.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                // A rationale dialog is shown when the platform reports the user has already
                // refused. Otherwise permissions are requested straight away.
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_CONTACTS)) {
                    mShowPermissionRequestDialog();
                } else {
                    mRequestAllPermissions();
                }
            } else {
                Intent oIntent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);

                startActivityForResult(oIntent, PICK_CONTACT);
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnLogin_Click", this, ex);
        }
    }

    /**
     * Only clears the keyboard and the error labels. The checkbox state is read when a login task
     * starts.
     */
    public void btnRememberMe_Click(View oView) {
        try {
            mHideKeyboard();
            mHideErrorMessage();

        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnRememberMe_Click", this, ex);
        }
    }

    /*
     *
     * WEB SERVICE RESPONSE HANDLING
     *
     */
    @Override
    public void HandleResponse(int intTAG, boolean blnSuccess, String strErrorMessage, String strResponseJSON) {
        try {
            // Both overloads hand over to mHandleResponse. If that throws, the reply is treated as
            // an invalid-response failure for the same tag.
            mHandleResponse(intTAG, blnSuccess, strErrorMessage, strResponseJSON, null);
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "HandleResponse", this, ex);
            ResponseFailure(intTAG, strResponseJSON, getString(R.string.error_invalid_response));
        }
    }

    @Override
    public void HandleResponse(int intTAG, boolean blnSuccess, String strErrorMessage, String strResponseJSON, Headers oResponseHeaders) {
        try {
            mHandleResponse(intTAG, blnSuccess, strErrorMessage, strResponseJSON, oResponseHeaders);
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "HandleResponse", this, ex);
            ResponseFailure(intTAG, strResponseJSON, getString(R.string.error_invalid_response));
        }
    }

    /**
     * Checks in this order: a transport error message is used first; then an empty body; then a
     * body that does not parse; then an auth failure, which returns to login; then success.
     * Otherwise the failure text is the response message, then its error message, then the generic
     * invalid-response string.
     */
    private void mHandleResponse(int intTAG, boolean blnSuccess, String strErrorMessage, String strResponseJSON, Headers oResponseHeaders) {
        try {
            if (!TextUtils.isEmpty(strErrorMessage)) {
                ResponseFailure(intTAG, strResponseJSON, strErrorMessage);
            } else {
                if (!TextUtils.isEmpty(strResponseJSON)) {
                    cAPIResponse oAPIResponse = cAPIResponse.fromJson(strResponseJSON);

                    if (oAPIResponse != null) {
                        if (oAPIResponse.IsAuthFailure()) {
                            pgIndicator.setVisibility(View.GONE);
                            mDisplayErrorMessage("", getString(R.string.frmLogin_SyncAutenticationFailure));
                            mShowLoginPage();
                        } else if (oAPIResponse.IsSuccessful()) {
                            if (!TextUtils.isEmpty(strResponseJSON)) {
                                ResponseSuccessful(intTAG, strResponseJSON, oResponseHeaders);
                                // Returning here skips the Crashlytics log below, so only replies
                                // that are not successful get logged.
                                return;
                            } else {
                                ResponseFailure(intTAG, strResponseJSON, getString(R.string.error_invalid_response));
                            }
                        } else {
                            if (!TextUtils.isEmpty(oAPIResponse.getMessage())) {
                                strErrorMessage = oAPIResponse.getMessage();
                            } else if (!TextUtils.isEmpty(oAPIResponse.getErrorMessage())) {
                                strErrorMessage = oAPIResponse.getErrorMessage();
                            }

                            if (TextUtils.isEmpty(strErrorMessage)) {
                                strErrorMessage = getString(R.string.error_invalid_response);
                            }

                            ResponseFailure(intTAG, strResponseJSON, strErrorMessage);
                        }
                    } else {
                        ResponseFailure(intTAG, strResponseJSON, getString(R.string.error_invalid_response));
                    }
                } else {
                    ResponseFailure(intTAG, strResponseJSON, getString(R.string.error_invalid_response));
                }
            }

            // For example, an empty body leaves the local strErrorMessage empty, because
            // ResponseFailure received the string directly. The log line therefore reads "E/TAG: "
            // plus the tag plus the invalid-response text.
            FirebaseCrashlytics oCrashlyticsInstance = FirebaseCrashlytics.getInstance();

            if (!TextUtils.isEmpty(strErrorMessage)) {
                oCrashlyticsInstance.log("E/TAG: " + intTAG + " - " + strErrorMessage);
            } else {
                oCrashlyticsInstance.log("E/TAG: " + intTAG + " - " + getString(R.string.error_invalid_response));
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "HandleResponse", this, ex);
            ResponseFailure(intTAG, strResponseJSON, getString(R.string.error_invalid_response));
        }
    }

    /**
     * Called by mHandleResponse only for successful replies. Each case hides the progress
     * indicator itself, and tags without a case are ignored.
     */
    public void ResponseSuccessful(int intTAG, String strResponseJSON, Headers oResponseHeaders) {
        switch (intTAG) {
            // verify TOTP
            case cAPIHelper.kTAG_API_VERIFY_TOTP: {
                try {
                    // The indicator is hidden first so it clears even when parsing below fails.
                    pgIndicator.setVisibility(View.GONE);

                    cAPIResponse oAPIResponse = cAPIResponse.fromJson(strResponseJSON);

                    if (oAPIResponse != null) {
                        try {
                            JSONObject jOBJ = new JSONObject(strResponseJSON);

                            // All three keys must be present to register the session. A reply
                            // missing any of them falls through to the login panel with no account
                            // registered.
                            if (jOBJ.has("usid") && jOBJ.has("auth-key") && jOBJ.has("user")) {
                                int intUSID = jOBJ.getInt("usid");
                                String strAuthKey = jOBJ.getString("auth-key");

                                JSONObject userObj = jOBJ.getJSONObject("user");
                                String username = userObj.getString("UserName");

                                // Registered with the hash of the password still in the login
                                // field. mShowLoginPage clears only the OTP and new-password
                                // fields, so that text survives the two-factor step.
                                cAccountAuthenticator.RegisterAccount(username,
                                        cApplicationData.GetPasswordHash(txtPassword.getText().toString().trim()),
                                        intUSID, strAuthKey, getApplicationContext());

                                mUpdateLoginStatus("Login Successful");

                                mLoadObjectsIntoMemory_Background();

                                // Passing false takes the mCloseLoginScreen path in
                                // mAuthSuccessful, whatever mblnAccountAuth holds.
                                mAuthSuccessful(false, username);

                                return;
                            }
                        } catch (Exception ex) {
                            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "kTAG_API_VERIFY_TOTP.JSON_Parsing", this, ex);
                        }

                        mShowLoginPage();
                    }
                } catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(TAG, "ResponseSuccessful", this, ex);
                }
                break;
            }
            // get module
            case cAPIHelper.kTAG_API_GET_MODULES: {
                try {
                    pgIndicator.setVisibility(View.GONE);

                    cGetModuleResponse oGetModuleResponse = cGetModuleResponse.fromJson(strResponseJSON);

                    if (oGetModuleResponse != null) {
                        oGetModuleResponse.IsSuccessful();
                    }
                } catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(TAG, "ResponseSuccessful", this, ex);
                }
                break;
            }
            // forgotten password
            case cAPIHelper.kTAG_API_FORGOTTEN_PASSWORD: {
                try {
                    pgIndicator.setVisibility(View.GONE);

                    cAPIResponse oApiRes = cAPIResponse.fromJson(strResponseJSON);
                    if (oApiRes != null) {
                        // Captured before mShowResetPassPage empties the search field, so the
                        // reset call can reuse it.
                        mstrValue = txtSearchText.getText().toString().trim();

                        mShowResetPassPage();

                        // The description names the channel that carried the code. A type not
                        // listed leaves the label text unchanged.
                        switch (oApiRes.getMultiFactorType()) {
                            case SMS:
                                lblVerifyOTPDesc.setText(getString(R.string.frmlogin_otp_desc, "SMS"));
                                break;
                            case AUTHENTICATOR:
                                lblVerifyOTPDesc.setText(getString(R.string.frmlogin_otp_desc, "Authenticator"));
                                break;
                            case EMAIL:
                                lblVerifyOTPDesc.setText(getString(R.string.frmlogin_otp_desc, "Email"));
                                break;
                        }
                    }
                } catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(TAG, "ResponseSuccessful", this, ex);
                }
                break;
            }
            // check password denylist
            case cAPIHelper.kTAG_API_CHECK_PASSWORD_DENY_LIST: {
                try {
                    pgIndicator.setVisibility(View.GONE);

                    cCheckPasswordDenylistResponse oCheck = cCheckPasswordDenylistResponse.fromJson(strResponseJSON);

                    // A reply that does not parse counts as denied. The server's message is shown
                    // when present, otherwise a fixed strong-password prompt.
                    if (oCheck == null || oCheck.IsDenied()) {
                        if (oCheck != null && !TextUtils.isEmpty(oCheck.getMessage())) {
                            mDisplayErrorMessage("", oCheck.getMessage());
                        } else {
                            mDisplayErrorMessage("", "Strong Password Required");
                        }
                    } else {
                        // Only a password the denylist allows reaches the actual reset request.
                        mSubmitResetPassword();
                    }
                } catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(TAG, "ResponseSuccessful", this, ex);
                }
                break;
            }
            // reset password
            case cAPIHelper.kTAG_API_RESET_PASSWORD: {
                try {
                    pgIndicator.setVisibility(View.GONE);

                    cAPIResponse oAPIResponse = cAPIResponse.fromJson(strResponseJSON);
                    if (oAPIResponse != null) {
                        try {
                            JSONObject jOBJ = new JSONObject(strResponseJSON);

                            if (jOBJ.has("usid") && jOBJ.has("auth-key") && jOBJ.has("user")) {
                                int intUSID = jOBJ.getInt("usid");
                                String strAuthKey = jOBJ.getString("auth-key");

                                JSONObject userObj = jOBJ.getJSONObject("user");
                                String username = userObj.getString("UserName");

                                // Registered with the hash of the new password, since that is now
                                // the account's password.
                                cAccountAuthenticator.RegisterAccount(username,
                                        cApplicationData.GetPasswordHash(txtNewPassword.getText().toString().trim()),
                                        intUSID, strAuthKey, getApplicationContext());

                                mUpdateLoginStatus("Login Successful");

                                mLoadObjectsIntoMemory_Background();

                                mAuthSuccessful(false, username);

                                // Returning to login also clears the OTP and new-password fields
                                // once the account is registered.
                                mShowLoginPage();

                                return;
                            }
                        } catch (Exception ex) {
                            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "kTAG_API_RESET_PASSWORD.JSON_Parsing", this, ex);
                        }

                        // When the reply carries no session keys, the user is sent back to sign in
                        // manually with the new password.
                        mShowLoginPage();
                        cApplicationData.ShowToast(FrmLoginActivity.this, "Password reset successfully. Please login");
                    }
                } catch (Exception ex) {
                    cApplicationData.LogExceptionInGoogleAnalytics(TAG, "ResponseSuccessful", this, ex);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Shows the failure text first. The login tag gets extra handling: a TFA_REQUIRED result opens
     * the code panel instead of a toast.
     */
    public void ResponseFailure(int intTAG, String strResponseJSON, String strErrorMessage) {
        try {
            pgIndicator.setVisibility(View.GONE);

            mDisplayErrorMessage("", strErrorMessage);

            switch (intTAG) {
                // login
                case cAPIHelper.kTAG_API_LOGIN: {
                    cAPIResponse oAPIResponse = cAPIResponse.fromJson(strResponseJSON);

                    if (oAPIResponse != null) {
                        if (oAPIResponse.getResultCode() == eResultCodeEnumerator.TFA_REQUIRED) {
                            // mShowVerifyTFALayout hides the error labels, so the message
                            // displayed just above is cleared in the two-factor case.
                            mShowVerifyTFALayout();

                            switch (oAPIResponse.getMultiFactorType()) {
                                case SMS:
                                    lblVerifyTFADesc.setText(R.string.frmlogin_multifactauth_sms_desc);
                                    // The SMS receiver starts only for the SMS type, because the
                                    // other channels need manual entry.
                                    moSMSBroadcastReceiver.StartSMSReceiver(FrmLoginActivity.this);
                                    break;
                                case AUTHENTICATOR:
                                    lblVerifyTFADesc.setText(R.string.frmlogin_multifactauth_google_auth_desc);
                                    break;
                                case EMAIL:
                                    lblVerifyTFADesc.setText(R.string.frmlogin_multifactauth_email_desc);
                                    break;
                            }
                        } else {
                            // Non-two-factor login failures also show a toast. It falls back to
                            // the empty-response string when no text was given.
                            if (!TextUtils.isEmpty(strErrorMessage)) {
                                cApplicationData.ShowToast(FrmLoginActivity.this, strErrorMessage);
                            } else {
                                cApplicationData.ShowToast(FrmLoginActivity.this, R.string.frmx_empty_response);
                            }
                        }
                    } else {
                        if (!TextUtils.isEmpty(strErrorMessage)) {
                            cApplicationData.ShowToast(FrmLoginActivity.this, strErrorMessage);
                        } else {
                            cApplicationData.ShowToast(FrmLoginActivity.this, R.string.frmx_empty_response);
                        }
                    }
                    break;
                }
                default: {
                    break;
                }
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "ResponseFailure", this, ex);
        }
    }

    /**
     * Sends the trimmed value in the slot matching mintSearchType. For a phone search the call is
     * ForgottenPassword(null, null, value) and SMS listening starts, so the emailed or texted code
     * can fill txtOTP.
     */
    private void mSubmitForgotPassword() {
        mHideErrorMessage();

        String strValue = txtSearchText.getText().toString().trim();
        if(TextUtils.isEmpty(strValue)){
            // An empty value shows the validation title string as the message, and no request is
            // sent.
            mDisplayErrorMessage("", getString(R.string.frmLogin_Validation_Title));
            return;
        }

        pgIndicator.setVisibility(View.VISIBLE);

        switch (mintSearchType) {
            case kSEARCH_TYPE_EMAIL: {
                cAPIHelper.getInstance(this).ForgottenPassword(strValue, null, null, this, this);
                break;
            }
            case kSEARCH_TYPE_TELEP: {
                cAPIHelper.getInstance(this).ForgottenPassword(null, null, strValue, this, this);

                moSMSBroadcastReceiver.StartSMSReceiver(FrmLoginActivity.this);
                break;
            }
            case kSEARCH_TYPE_UNAME: {
                cAPIHelper.getInstance(this).ForgottenPassword(null, strValue, null, this, this);
                break;
            }
        }
    }

    /**
     * Runs mValidate, then sends the hashed new password to the denylist check.
     * mSubmitResetPassword later sends the trimmed plain text of the same field.
     */
    private void mCheckPasswordDenylist() {
        mHideErrorMessage();

        if(mValidate()) {
            pgIndicator.setVisibility(View.VISIBLE);

            String strPassword = cApplicationData.GetPasswordHash(txtNewPassword.getText().toString().trim());

            cAPIHelper.getInstance(getApplicationContext()).CheckPasswordDenylist(strPassword, this, this);
        }
    }

    /**
     * mstrValue goes into the same slot as in the forgotten-password request. This works only
     * while mintSearchType still holds the type used then.
     */
    private void mSubmitResetPassword() {
        mHideErrorMessage();

        switch (mintSearchType) {
            case kSEARCH_TYPE_EMAIL: {
                cAPIHelper.getInstance(this).PasswordReset(mstrValue, null, null, txtOTP.getText().toString().trim(), txtNewPassword.getText().toString().trim(), this, this);
                break;
            }
            case kSEARCH_TYPE_TELEP: {
                cAPIHelper.getInstance(this).PasswordReset(null, null, mstrValue, txtOTP.getText().toString().trim(), txtNewPassword.getText().toString().trim(), this, this);
                break;
            }
            case kSEARCH_TYPE_UNAME: {
                cAPIHelper.getInstance(this).PasswordReset(null, mstrValue, null, txtOTP.getText().toString().trim(), txtNewPassword.getText().toString().trim(), this, this);
                break;
            }
        }
    }

    /**
     * Clears both errors, then checks OTP present, new password present, and
     * OWASPStrongPasswordValidation with the argument 10, in that order. The first failure returns
     * false, and a non-empty strength message is shown on the field.
     */
    private boolean mValidate(){
        boolean isValid = true;

        txtOTP.setError(null);
        txtNewPassword.setError(null);

        if(!mValidateItem(txtOTP, R.string.error_field_required)){
            return false;
        }

        if(!mValidateItem(txtNewPassword, R.string.error_field_required)){
            return false;
        } else {
            String strError = cUtil.OWASPStrongPasswordValidation(txtNewPassword.getText().toString(), 10);

            if (!TextUtils.isEmpty(strError)) {
                txtNewPassword.setError(strError);

                return false;
            }
        }

        return isValid;
    }

    /**
     * Empty text returns false without setting an error. Text that is whitespace only, such as "
     * ", gets the required-field error and focus, then returns false.
     */
    private boolean mValidateItem(EditText txtControl, int intFieldError){
        if(TextUtils.isEmpty(txtControl.getText())){
            return false;
        }else {
            String str = txtControl.getText().toString().trim();
            if(TextUtils.isEmpty(str)){
                txtControl.setError(getString(intFieldError));
                txtControl.requestFocus();
                return false;
            }
        }

        return true;
    }

    /**
     * Opened from onPostExecute when authentication reports several accounts. AccountSelected
     * repeats the login with the chosen account's USID.
     */
    private void mShowChooseAccountDialog() {
        cAccountChooserDialogFragment.newInstance().show(getSupportFragmentManager(), "AccountChooserDlg");
    }

    /**
     * Shows only the code-entry panel plus the return button. The keyboard and error labels are
     * cleared first.
     */
    private void mShowVerifyTFALayout() {
        mHideKeyboard();
        mHideErrorMessage();

        lytLogin.setVisibility(View.GONE);
        lytForgotPass.setVisibility(View.GONE);
        lytResetPass.setVisibility(View.GONE);
        btnLoginReturn.setVisibility(View.VISIBLE);

        lytVerifyTFA.setVisibility(View.VISIBLE);
    }

    /**
     * Makes login the only visible panel and hides the return button. The OTP and new-password
     * fields are emptied so a later reset starts blank.
     */
    private void mShowLoginPage() {
        lytLogin.setVisibility(View.VISIBLE);
        lytForgotPass.setVisibility(View.GONE);
        lytResetPass.setVisibility(View.GONE);
        lytVerifyTFA.setVisibility(View.GONE);

        btnLoginReturn.setVisibility(View.GONE);

        txtOTP.setText("");
        txtNewPassword.setText("");
    }

    /**
     * Shows only the search panel and the return button, after clearing the keyboard and error
     * labels.
     */
    private void mShowForgotPassPage() {
        mHideKeyboard();
        mHideErrorMessage();

        lytLogin.setVisibility(View.GONE);
        lytForgotPass.setVisibility(View.VISIBLE);
        btnLoginReturn.setVisibility(View.VISIBLE);
        lytResetPass.setVisibility(View.GONE);
        lytVerifyTFA.setVisibility(View.GONE);
    }

    /**
     * Re-checks the e-mail radio and empties the search text before showing the reset panel.
     * mstrValue has already been captured by the caller.
     */
    private void mShowResetPassPage() {
        mHideKeyboard();
        mHideErrorMessage();

        rdoEmail.setChecked(true);
        txtSearchText.setText("");

        lytLogin.setVisibility(View.GONE);
        lytForgotPass.setVisibility(View.GONE);
        lytVerifyTFA.setVisibility(View.GONE);

        lytResetPass.setVisibility(View.VISIBLE);
        btnLoginReturn.setVisibility(View.VISIBLE);
    }

    /**
     * An empty title still makes the title label visible, with blank text.
     */
    private void mDisplayErrorMessage(String strTitle, String strMessage) {
        lblErrorTitle.setVisibility(View.VISIBLE);
        lblErrorTitle.setText(strTitle);

        lblErrorMessage.setVisibility(View.VISIBLE);
        lblErrorMessage.setText(strMessage);
    }

    /**
     * INVISIBLE instead of GONE keeps the labels' space, so the layout does not shift when errors
     * come and go.
     */
    private void mHideErrorMessage() {
        lblErrorTitle.setVisibility(View.INVISIBLE);
        lblErrorTitle.setText("");

        lblErrorMessage.setVisibility(View.INVISIBLE);
        lblErrorMessage.setText("");
    }

    /**
     * Hides the keyboard from view
     */
    private void mHideKeyboard() {
        // Hiding the keyboard needs the focused view's window token. With nothing focused there is
        // no keyboard to hide.
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager)
                    getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Used after a non-account-manager sign-in and for a successful result under request code 101.
     */
    public void mCloseLoginScreen() {
        setResult(RESULT_OK);
        finish();
    }

    /**
     * Posted to the UI thread because doInBackground calls it from the worker thread. Non-empty
     * text shows the title label, and empty text removes it with GONE.
     */
    public void mUpdateLoginStatus(final String strLoadingText) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(strLoadingText)) {

                    lblErrorTitle.setText(strLoadingText);
                    lblErrorTitle.setVisibility(View.VISIBLE);
                } else {
                    lblErrorTitle.setText(strLoadingText);
                    lblErrorTitle.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Continue abandons the reset by returning to login, which clears the OTP and new-password
     * fields. Cancel keeps the reset panel open.
     */
    private void mShowResetPassWarningDialog() {
        new AlertDialog.Builder(this, R.style.CustomDialogTheme3)
        .setMessage(R.string.reset_pass_back_warning)
                .setNegativeButton(getString(R.string.frmX_cancel), (dialog, which) -> {
                    dialog.cancel();
                })
                .setPositiveButton(getString(R.string.frmX_continue), (dialog, id) -> {
                    dialog.cancel();

                    mShowLoginPage();
                })
            .create()
            .show();
    }

    /**
     * OK requests both permissions again. Cancel leaves them unrequested, and nothing more
     * happens.
     */
    private void mShowPermissionRequestDialog() {
        new AlertDialog.Builder(this, R.style.CustomDialogTheme3)
            .setMessage(R.string.frmX_call_operator_permission)
            .setNegativeButton(getString(R.string.frmX_cancel), (dialog, which) -> {
                dialog.cancel();
            })
            .setPositiveButton(getString(R.string.frmX_ok), (dialog, id) -> {
                dialog.cancel();

                mRequestAllPermissions();
            })
            .create()
            .show();
    }

    /**
     * Without call permission it only requests permissions and keeps mOperatorPhoneNumber for the
     * grant handler. With permission it starts the call and clears the number, so a later grant
     * restarts contact picking instead.
     */
    private void mDispatchCallIntent(final String strPhoneNumber) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
                mShowPermissionRequestDialog();
            } else {
                mRequestAllPermissions();
            }
        } else {
            final Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + strPhoneNumber));
            callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(callIntent);

            mOperatorPhoneNumber = null;
        }
    }

    /**
     * Both permissions go under the call-phone code, and onRequestPermissionsResult expects that
     * code.
     */
    private void mRequestAllPermissions() {
        ActivityCompat.requestPermissions(this, kREQUEST_ALL_PERMISSIONS, MY_PERMISSIONS_REQUEST_CALL_PHONE);
    }

    @Override
    public Context getContext() {
        // Supplies this activity as the context the listener interface asks for.
        return this;
    }

    @Override
    public void onSMSCodeAutoDetectInitiated() {
        try {
            if(pbSMSProgress != null){
                pbSMSProgress.setVisibility(View.VISIBLE);
            }
        }catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onSMSCodeAutoDetectInitiated", this, ex);
        }
    }

    @Override
    public void onSMSCodeAutoDetectInitiationFailed() {
        try {
            if(pbSMSProgress != null){
                pbSMSProgress.setVisibility(View.GONE);
            }
        }catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onSMSCodeAutoDetectInitiationFailed", this, ex);
        }
    }

    /**
     * Fills the two-factor field when its panel is visible, and the reset OTP field otherwise.
     */
    @Override
    public void onSMSCodeAutoDetected(String strSMSCode) {
        try {
            (lytVerifyTFA.getVisibility() == View.VISIBLE ? txtTFA : txtOTP).setText(strSMSCode);

            if(pbSMSProgress != null){
                pbSMSProgress.setVisibility(View.GONE);
            }
        }catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onSMSCodeAutoDetected", this, ex);
        }
    }

    @Override
    public void onSMSCodeAutoDetectTimeout() {
        try {
            if(pbSMSProgress != null){
                pbSMSProgress.setVisibility(View.GONE);
            }

            // A timeout only hides the spinner and warns the user, so the code can still be typed
            // by hand.
            cApplicationData.ShowToast(FrmLoginActivity.this, "OTP Timeout");
        }catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onSMSCodeAutoDetectTimeout", this, ex);
        }
    }

    @Override
    public void onSMSCodeException(Exception e) {
        try {
            if(pbSMSProgress != null){
                pbSMSProgress.setVisibility(View.GONE);
            }

            cApplicationData.ShowToast(FrmLoginActivity.this, e.getLocalizedMessage());
            cApplicationData.LogExceptionInGoogleAnalytics("FrmLoginActivity", "SMSAutoDetectException", FrmLoginActivity.this, e);
        }catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onSMSCodeAutoDetectTimeout", this, ex);
        }
    }

    /**
     * Sets the chosen brand's XBID, then re-runs the login with the chosen USID as the fourth task
     * parameter. A null selection only clears the password field.
     */
    public void AccountSelected(cAccount oSelectedAccount) {
        try {
            mHideErrorMessage();

            if (oSelectedAccount != null) {
                aWebserviceMethod.setXBID(oSelectedAccount.getBrand().getXBID(), getApplicationContext());

                String strUserName = txtUserName.getText().toString().trim();
                String strPassword = cApplicationData.GetPasswordHash(txtPassword.getText().toString().trim());
                String strRememberMe = "" + chkRememberMe.isChecked();

                new Login_AsyncTask().execute(strUserName, strPassword, strRememberMe, "" + oSelectedAccount.getUser().getUSID());
            } else {
                txtPassword.setText("");
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "AccountSelected", this, ex);
        }
    }

    /**
     * Parameters are username, hashed password, remember-me flag, and an optional USID. The fields
     * carry the results from doInBackground on the worker thread to onPostExecute on the UI
     * thread.
     */
    private class Login_AsyncTask extends AsyncTask<String, Void, Boolean> {

        private String mstrUsername;
        private String mstrPassword;
        private Boolean mblnRememberMe;
        private int mintChooseUSID;

        private boolean mblnShowChooseAccount;
        private boolean mblnShowTFA;

        private eMultiFactorTypeEnumerator menumTFAType;

        // Shows the activity indicator before the login starts
        private LinearLayout moActivityIndicator;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Looks up the same activity_indicator view that pgIndicator holds, and shows it
            // before work starts.
            moActivityIndicator = findViewById(R.id.activity_indicator);
            moActivityIndicator.setVisibility(View.VISIBLE);
        }

        // automatically done on worker thread (separate from UI thread)
        @Override
        protected Boolean doInBackground(String... arrParam) {
            boolean blnResponse = false;

            try {
                mstrUsername = arrParam[0];
                mstrPassword = arrParam[1];
                mblnRememberMe = Boolean.parseBoolean(arrParam[2]);

                // A fourth parameter comes only from AccountSelected. Otherwise mintChooseUSID
                // stays 0.
                if(arrParam.length > 3){
                    mintChooseUSID = Integer.parseInt(arrParam[3]);
                }

                // Three branches: account-manager authentication, silent sign-in from a stored
                // session, or interactive login with the typed credentials.
                if (mblnAccountAuth) {
                    cUserAuthentication oAuth = new cUserAuthentication();
                    blnResponse = oAuth.Authenticate(mstrUsername, mstrPassword, getApplicationContext());

                    if (blnResponse) {
                        // The account is registered only on success. A two-factor demand records
                        // the channel, and any other failure keeps the service's error text.
                        cAccountAuthenticator.Register(getApplicationContext(), mstrUsername, mstrPassword, oAuth.USID, oAuth.AuthKey);
                    }else if(oAuth.isTFARequired()){
                        mblnShowTFA = true;
                        menumTFAType = oAuth.getMultiFactorType();
                    } else{
                        ErrorMessage = oAuth.Error();
                    }
                } else if (mblnAutomaticLogin) {
                    boolean blnUserLoggedOut = false;
                    boolean blnRefreshSuccess = false;

                    //check that usid is valid
                    if (cUser.getUSID(FrmLoginActivity.this.getApplicationContext()) <= 0 || TextUtils.isEmpty(cUser.getAuthKey(FrmLoginActivity.this.getApplicationContext()))) {
                        blnUserLoggedOut = true;
                    }

                    //check that account matches network account
                    if (blnUserLoggedOut) {
                        // The stored account password is passed through GetROT47, then hashed, so
                        // it matches what an interactive login would send.
                        final String strPassword = cApplicationData.GetPasswordHash(cApplicationData.GetROT47(cUser.GetAccountPassword(FrmLoginActivity.this.getApplicationContext())));

                        cUserAuthentication oAuth = new cUserAuthentication();

                        blnResponse = oAuth.Authenticate(cUser.getRepID(FrmLoginActivity.this.getApplicationContext()), strPassword, FrmLoginActivity.this.getApplicationContext());

                        if (!blnResponse) {
                            ErrorMessage = oAuth.Error();
                        } else if (oAuth.isTFARequired()) {
                            mblnShowTFA = true;
                            menumTFAType = oAuth.getMultiFactorType();

                            // Forced to false so onPostExecute shows the code panel instead of
                            // treating the sign-in as complete.
                            blnResponse = false;
                        } else {
                            cAccountAuthenticator.Register(getApplicationContext(), mstrUsername, mstrPassword, oAuth.USID, oAuth.AuthKey);

                            mLoadObjectsIntoMemory_Background();
                        }
                    } else {
                        AccountManager oAccountManager = AccountManager.get(getApplicationContext());
                        Account oAccount = cAccountAuthenticator.GetRegisteredAccount(getApplicationContext());

                        // blockingGetAuthToken waits for the authenticator, which is why it runs
                        // here off the main thread. A non-null token counts as a successful
                        // refresh.
                        String strToken = oAccountManager.blockingGetAuthToken(oAccount, getString(R.string.AUTH_TOKEN_TYPE_URL), true);

                        blnRefreshSuccess = strToken != null;

                        if (blnRefreshSuccess) {
                            mLoadObjectsIntoMemory_Background();

                            blnResponse = true;
                        }else{
                            ErrorMessage = getApplicationContext().getString(R.string.frmLogin_Failed_Message);
                        }
                    }
                } else {
                    // Status updates go through mUpdateLoginStatus, which posts to the UI thread.
                    mUpdateLoginStatus("Logging in...");

                    blnResponse = cAccountAuthenticator.Authenticate(mstrUsername, mstrPassword, mintChooseUSID, getApplicationContext());

                    if (blnResponse) {
                        mUpdateLoginStatus("Login Successful");

                        // Remember-me is saved both on success and when a code is required, so the
                        // choice survives the two-factor step.
                        cUser.SharedUser(getApplicationContext()).setRememberMe(mblnRememberMe, getApplicationContext());

                        mLoadObjectsIntoMemory_Background();
                    } else {
                        // Account choice is checked before two-factor, so a multi-account result
                        // opens the chooser first.
                        if(cAccountAuthenticator.isChooseAccount()){
                            mblnShowChooseAccount = true;
                        }else if(cAccountAuthenticator.isTFARequired()){
                            mUpdateLoginStatus("OTP Required");

                            cUser.SharedUser(getApplicationContext()).setRememberMe(mblnRememberMe, getApplicationContext());

                            mblnShowTFA = true;
                            menumTFAType = cAccountAuthenticator.getMultiFactorType();
                        } else{
                            ErrorMessage = cAccountAuthenticator.Error();
                        }
                    }
                }
            } catch (Exception ex) {
                // The exception text is prefixed with "Error: " and shown as the failure message
                // in onPostExecute.
                ErrorMessage = "Error: " + ex.getLocalizedMessage();

                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "doInBackground", getApplicationContext(), ex);

                blnResponse = false;
            }

            return blnResponse;
        }

        // can use UI thread here
        // Automatically done on the UI thread
        @Override
        protected void onPostExecute(Boolean blnAuthenticated) {
            try {
                super.onPostExecute(blnAuthenticated);

                // Checks success first, then the chooser, then two-factor, then error. Each flag
                // is reset before acting so a reused value cannot trigger twice.
                if (blnAuthenticated) {
                    mAuthSuccessful(mblnAccountAuth, mstrUsername);
                }else if(mblnShowChooseAccount) {
                    mblnShowChooseAccount = false;

                    mShowChooseAccountDialog();
                }else if(mblnShowTFA){
                    mblnShowTFA = false;

                    mShowVerifyTFALayout();

                    switch (menumTFAType) {
                        case SMS:
                            lblVerifyTFADesc.setText(R.string.frmlogin_multifactauth_sms_desc);
                            moSMSBroadcastReceiver.StartSMSReceiver(FrmLoginActivity.this);
                            break;
                        case AUTHENTICATOR:
                            lblVerifyTFADesc.setText(R.string.frmlogin_multifactauth_google_auth_desc);
                            break;
                        case EMAIL:
                            lblVerifyTFADesc.setText(R.string.frmlogin_multifactauth_email_desc);
                            break;
                    }
                } else {
                    if (!TextUtils.isEmpty(ErrorMessage)) {
                        mDisplayErrorMessage(getString(R.string.frmLogin_Failed_Title), ErrorMessage);
                    } else {
                        mDisplayErrorMessage(getString(R.string.frmLogin_Failed_Title), getString(R.string.frmLogin_Failed_Message));
                    }
                }
            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onPostExecute", getApplicationContext(), ex);
            } finally {
                // Runs in every outcome, including exceptions, so the indicator never stays on
                // after the task.
                if (moActivityIndicator != null) {
                    moActivityIndicator.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Clears the sync-failure flag and reloads asset data. It starts the GPS foreground service
     * when the app is visible and all permissions are held, then hands the result back and closes
     * the screen.
     */
    private void mAuthSuccessful(boolean blnAccountAuth, String mstrUsername) throws Exception {
        cUser oUser = cUser.SharedUser(this);

        oUser.setSyncAuthenticationFailure(false, FrmLoginActivity.this);
        // Van stock and its trigger levels, which the log-out cleared, come from the app's assets.
        cAsyncAssetLoader.sharedAsyncAssetLoader().LoadFromAsset(getApplicationContext(), null);

        cMyApp oMyApp = (cMyApp) getApplicationContext();

        if(oMyApp.isApplicationVisible() && cApplicationData.CheckAllPermissionAvailable(getContext())){
            startForegroundService(new Intent(FrmLoginActivity.this, GPSStatusService.class));
        }

        if (blnAccountAuth) {
            Intent intent = new Intent();
            // The account manager caller receives the account name and the configured account type
            // through both the authenticator result and the activity result.
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, mstrUsername);
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, getString(R.string.ACCOUNT_TYPE));

            setAccountAuthenticatorResult(intent.getExtras());
            setResult(RESULT_OK, intent);
            finish();
        } else {
            mCloseLoginScreen();
        }
    }

    /**
     * Called from the worker thread in doInBackground and from the main thread in
     * ResponseSuccessful. It loads engineer alerts and sets the in-transit flag from stored jobs.
     */
    private void mLoadObjectsIntoMemory_Background() throws Exception {
        cApplicationData appData = cApplicationData.sharedApplicationData(getApplicationContext());


        ArrayList<String> arrAlerts = cEngineerAlertItem.LoadAllValidMessages(getContentResolver());

        // A null or empty alert list leaves any alerts already held in appData unchanged.
        if (arrAlerts != null && arrAlerts.size() > 0) {
            appData.setEngineerAlerts(arrAlerts);
        }

        cJobList objJobList = new cJobList();

        objJobList.LoadFromDB(getContentResolver());

        // The flag is set true at the first job in APP_IN_TRANSIT status, and the loop then stops.
        // It is never set false here, so an earlier true value remains.
        if(objJobList.Jobs != null && objJobList.Jobs.size() > 0) {
            for (cJobItem oItem : objJobList.Jobs) {
                if(oItem.getStatus() == eJobStatusTypeEnumerator.APP_IN_TRANSIT){
                    appData.setInTransit(true);

                    break;
                }
            }
        }
    }
}
