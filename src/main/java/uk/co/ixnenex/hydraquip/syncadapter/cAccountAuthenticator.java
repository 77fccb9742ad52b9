/*
 * Connects this app's single account type to the Android account framework and manages that
 * account from login to removal. The system calls addAccount and getAuthToken, which return an
 * error bundle, a token got by signing in again with the stored password, or an intent that opens
 * the login screen. The app's own code calls the static helpers. Authenticate checks credentials
 * online through the web service, or offline against the stored password. RegisterAccount and
 * Register create or update the account, save the user's details and set up hourly sync, while
 * Unregister removes the accounts and clears local data. Authenticate leaves its failure details
 * in static fields, which callers read afterwards through the static getters.
 */
package uk.co.ixnenex.hydraquip.syncadapter;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.NetworkErrorException;
import android.accounts.OperationCanceledException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import java.io.IOException;

import uk.co.ixnenex.hydraquip.FrmLoginActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.cCacheAction;
import uk.co.ixnenex.hydraquip.database.cEngineerAlert;
import uk.co.ixnenex.hydraquip.database.cFailureReason;
import uk.co.ixnenex.hydraquip.database.cHoseInspection_Table;
import uk.co.ixnenex.hydraquip.database.cHoseRegistry_Table;
import uk.co.ixnenex.hydraquip.database.cJob;
import uk.co.ixnenex.hydraquip.database.cJobCaption_Table;
import uk.co.ixnenex.hydraquip.database.cJobDetails_Table;
import uk.co.ixnenex.hydraquip.database.cJobMachineRegistry_Table;
import uk.co.ixnenex.hydraquip.database.cJobMachine_Table;
import uk.co.ixnenex.hydraquip.database.cJobProduct;
import uk.co.ixnenex.hydraquip.database.cMachineRegistry_Table;
import uk.co.ixnenex.hydraquip.database.cOrder;
import uk.co.ixnenex.hydraquip.database.cOrderProduct;
import uk.co.ixnenex.hydraquip.database.cShippingAddress_Table;
import uk.co.ixnenex.hydraquip.database.cStockOrderPart_Table;
import uk.co.ixnenex.hydraquip.database.cStockOrder_Table;
import uk.co.ixnenex.hydraquip.database.cSubmittedCustomer;
import uk.co.ixnenex.hydraquip.database.cTriggerLevel;
import uk.co.ixnenex.hydraquip.database.cWorkDescription;
import uk.co.ixnenex.hydraquip.database.extended.cJobImageItem;
import uk.co.ixnenex.hydraquip.database.extended.cStockLevelItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.webservice.cUserAuthentication;
import uk.co.ixnenex.sdk.api.eMultiFactorTypeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class cAccountAuthenticator extends AbstractAccountAuthenticator {

	private static final String TAG = "AccAuthenticator";
    /**
     * These fields are static, so the whole process shares one outcome of the last Authenticate
     * call. The two flags are reset only on the online path, so after an offline failure they
     * still hold the result of the previous online attempt.
     */
    private static String mstrError;
    private static boolean mblnChooseAccount, mblnTFARequired;

	private Context moContext;
    private static eMultiFactorTypeEnumerator menumTFAType;

    public static String Error(){return mstrError;}
    public static boolean isChooseAccount() {return mblnChooseAccount;}
    public static boolean isTFARequired() {return mblnTFARequired;}
    public static eMultiFactorTypeEnumerator getMultiFactorType(){return menumTFAType;}

	public cAccountAuthenticator(Context oContext) {
		super(oContext);
		moContext = oContext;
        // Each new authenticator clears the shared error message, so any text left by an earlier
        // Authenticate call is lost.
        mstrError = "";
	}

    @Override
    public String getAuthTokenLabel(String authTokenType) {
        // null means we don't support multiple authToken types
        return null;
    }

    @Override
    public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) throws NetworkErrorException {
        // don't support any features right now
        return null;
    }

    @Override
    public Bundle editProperties(AccountAuthenticatorResponse response,  String accountType) {
        // editing properties is not supported
        return null;
    }

    @Override
    public Bundle addAccount(final AccountAuthenticatorResponse oAuthResponse, String strAccountType, String strAuthType, String[] requiredFeatures, Bundle options) throws NetworkErrorException {
        try {
            // The account type is compared ignoring case. Any other type gets an error bundle
            // rather than the login intent.
            if (!strAccountType.equalsIgnoreCase(moContext.getString(R.string.ACCOUNT_TYPE))) {
                Bundle oBundle = new Bundle();
                oBundle.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid AccountType");
                return oBundle;
            }

            AccountManager oAccountManager = AccountManager.get(moContext);
            Account[] arrAccounts = oAccountManager.getAccountsByType(strAccountType);
            // Only one account of this type may exist. If one is already present, the request is
            // refused with an error bundle and a toast tells the user why.
            if (arrAccounts != null && arrAccounts.length > 0) {
                try {
                    // The toast is posted to the main looper because this callback may run on a
                    // binder thread with no Looper, and Toast cannot be shown there. If posting
                    // fails, the error is only logged and the error bundle is still returned.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast oToast = Toast.makeText(moContext.getApplicationContext(), moContext.getString(R.string.one_account_allowed), Toast.LENGTH_LONG);
                            oToast.setGravity(Gravity.CENTER, 0, 0);
                            oToast.show();
                        }
                    });

                } catch (Exception oErr) {
                    Log.e(TAG, "addAccount TOAST ERROR", oErr);
                }

                Bundle oBundle = new Bundle();
                oBundle.putString(AccountManager.KEY_ERROR_MESSAGE, "Account already exists");
                return oBundle;
            }

            // With no account yet, the system is given an intent for the login activity. The
            // authenticator response goes with it, as the account framework expects, along with a
            // boolean extra set to true.
            Intent oIntent = new Intent(moContext, FrmLoginActivity.class);
            oIntent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, oAuthResponse);
            oIntent.putExtra("uk.co.ixnenex.hydraquip.FrmLoginActivity.account_auth", true);

            Bundle oBundle = new Bundle();
            oBundle.putParcelable(AccountManager.KEY_INTENT, oIntent);
            return oBundle;

        } catch (Exception oErr) {
            // Any exception is turned into an error bundle whose text is the exception message, or
            // failing that its localized message, or failing that a fixed string.
            Log.e(TAG, "addAccount ERROR", oErr);
            String strErrMsg = "addAccount ERROR";
            if (oErr.getMessage() != null) strErrMsg = oErr.getMessage();
            else if (oErr.getLocalizedMessage() != null) strErrMsg = oErr.getLocalizedMessage();
            Bundle oBundle = new Bundle();
            oBundle.putString(AccountManager.KEY_ERROR_MESSAGE, strErrMsg);
            return oBundle;
        }
    }

    @Override
    public Bundle confirmCredentials(
            AccountAuthenticatorResponse response,
            Account account,
            Bundle options) throws NetworkErrorException {
        return null;
    }

    @Override
    public Bundle getAuthToken(
            AccountAuthenticatorResponse oAuthResponse,
            Account oAccount,
            String strAuthTokenType,
            Bundle options) throws NetworkErrorException {

        // The token type must match exactly, including case, unlike the ignore-case account type
        // check in addAccount.
        if (!strAuthTokenType.equals(moContext.getString(R.string.AUTH_TOKEN_TYPE_URL))) {
            Bundle oBundle = new Bundle();
            oBundle.putString(AccountManager.KEY_ERROR_MESSAGE, "invalid authTokenType");
            return oBundle;
        }

        final AccountManager oAccountManager = AccountManager.get(moContext);
        final String strPassword = oAccountManager.getPassword(oAccount);
        // If no password is stored, no server call is made and the login intent at the end is
        // returned.
        if (strPassword != null) {
            // stored password available: re-authenticate with the server
            try {
                int intUSID = cUser.getUSID(moContext);
                String strAuthKey = cUser.getAuthKey(moContext);
                cUserAuthentication oUA = new cUserAuthentication();
                // The sign-in uses the account name, the stored password, -1 as the chosen USID,
                // and the USID and auth key already saved for the current user.
                if (oUA.Authenticate(oAccount.name, strPassword, -1, intUSID, strAuthKey, moContext)) {
                    try {
                        // The fresh auth key is saved for later calls. If saving throws, the error
                        // is ignored and the token is still returned.
                        cUser.setAuthKey(oUA.AuthKey, moContext);
                    } catch (Exception e) {
                        // Failed to save authkey;
                    }

                    final Bundle result = new Bundle();
                    result.putString(AccountManager.KEY_ACCOUNT_NAME, oAccount.name);
                    result.putString(AccountManager.KEY_ACCOUNT_TYPE, moContext.getString(R.string.ACCOUNT_TYPE));
                    // The auth key returned by the server is handed back as the auth token.
                    result.putString(AccountManager.KEY_AUTHTOKEN, oUA.AuthKey);
                    return result;
                } else {
                    // If the server rejects the credentials, its error text is returned instead of
                    // the login intent, so the user is not asked to log in again.
                    Bundle oBundle = new Bundle();
                    oBundle.putString(AccountManager.KEY_ERROR_MESSAGE, oUA.Error());
                    return oBundle;
                }
            } catch (Exception e) {

            }
        }

        // This is reached when no password is stored or when signing in again threw an exception.
        // The user is then sent to the login activity the same way addAccount does it.
        Intent oIntent = new Intent(moContext, FrmLoginActivity.class);
        oIntent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, oAuthResponse);
        oIntent.putExtra("uk.co.ixnenex.hydraquip.FrmLoginActivity.account_auth", true);

        Bundle oBundle = new Bundle();
        oBundle.putParcelable(AccountManager.KEY_INTENT, oIntent);
        return oBundle;
    }

    @Override
    public Bundle updateCredentials(
            AccountAuthenticatorResponse response,
            Account account,
            String authTokenType,
            Bundle options) throws NetworkErrorException {
        return null;
    }

    /**
     * Returns true when any account of this app's type exists.
     */
    public static boolean CheckIsRegistered (Context oContext) throws OperationCanceledException, AuthenticatorException, IOException {return GetRegisteredAccount (oContext) != null;}
    public static Account GetRegisteredAccount(Context oContext) throws OperationCanceledException, AuthenticatorException, IOException {

        if (oContext == null) return null;
        AccountManager oAccountManager = AccountManager.get(oContext);
        Account[] arrAccounts = oAccountManager.getAccountsByType(oContext.getString(R.string.ACCOUNT_TYPE));
        // Only the first account is returned. addAccount refuses a second account, and
        // RegisterAccount removes existing accounts before adding a different user, so normally
        // this is the only one.
        if (arrAccounts != null && arrAccounts.length > 0) return arrAccounts[0];
        return null;
    }

    /**
     * Returns true when the credentials are accepted. With a connection the web service decides;
     * without one the stored password is used. On an online failure, callers inspect
     * isChooseAccount, isTFARequired, getMultiFactorType and Error to learn why.
     */
    public static boolean Authenticate(String strRepID, String strPassword, int intChooseUSID, Context oContext) throws Exception {

        AccountManager oAccountManager = AccountManager.get(oContext);

        if (cHTTPHelper.checkConnectivity(oContext)) {

            // The flags are cleared before each online attempt so that this call's result is not
            // mixed with an earlier one. mstrError is not cleared here.
            mblnChooseAccount = false;
            mblnTFARequired = false;

            cUserAuthentication oUA = new cUserAuthentication();
            if (oUA.Authenticate(strRepID, strPassword, intChooseUSID, oContext)) {
                // The account is registered only after the server accepts the login. It stores the
                // password together with the USID and auth key the server returned.
                RegisterAccount(strRepID, strPassword, oUA.USID, oUA.AuthKey, oContext);
                return true;
            } else {

                // The checks run in order. A required account choice takes precedence over
                // two-factor, and an error message is set only when neither applies.
                if (oUA.isChooseAccount()) {
                    mblnChooseAccount = true;
                } else if (oUA.isTFARequired()) {
                    mblnTFARequired = true;
                    menumTFAType = oUA.getMultiFactorType();
                } else {
                    // When application data marks the authentication as invalid, a fixed spelling
                    // prompt replaces the web service's own error text.
                    if (cApplicationData.sharedApplicationData(oContext).IsAuthenticationInvalid()) {
                        mstrError = "Please enter valid login details, check that your username and password are spelt correctly";
                    } else {
                        mstrError = oUA.Error();
                    }
                }
                return false;
            }

        } else { // no internet

            // Offline, the account name is matched ignoring case but the password must match
            // exactly. For example, "REP1" with the right password matches a stored "rep1", while
            // the same password in different case fails. No matching account also means failure.
            Account oLocalAccount = mGetAccountNamed(strRepID, oAccountManager, oContext);
            if (oLocalAccount != null) {
                String strRegPassword = oAccountManager.getPassword(oLocalAccount);
                if (strPassword.equals(strRegPassword)) {
                    // success
                    return true;
                }
            }

            // no auth
            return false;
        }
    }

    /**
     * Searches the accounts of this type one by one. It returns the first whose name equals the
     * given name ignoring case, or null when none does.
     */
    private static Account mGetAccountNamed(String strAccountName, AccountManager oAccountManager, Context oContext) {

        Account[] oAccounts = oAccountManager.getAccountsByType(oContext.getString(R.string.ACCOUNT_TYPE));
        if (oAccounts != null && oAccounts.length > 0) {
            for (Account oAccount: oAccounts) {
                if (strAccountName.equalsIgnoreCase(oAccount.name)) {
                    return oAccount;
                }
            }
        }

        return null;
    }

    /**
     * For the same user name, the stored password is replaced only if it changed. For a different
     * name, every existing account and its local data are removed first, so one user's records are
     * not kept under another's login. In both cases Register then runs.
     */
    public static void RegisterAccount(String strRepID, String strPassword, int intUSID, String strAuthKey, Context oContext) throws Exception {

        AccountManager oAccountManager = AccountManager.get(oContext);

        Account oLocalAccount = mGetAccountNamed(strRepID, oAccountManager, oContext);
        if (oLocalAccount != null) {

            // SAME USERNAME AS BEFORE
            String strRegPassword = oAccountManager.getPassword(oLocalAccount);
            if (!strPassword.equals(strRegPassword)) {
                // UPDATE PASSWORD
                oAccountManager.setPassword(oLocalAccount, strPassword);
            }

            // Register runs even for an existing account. addAccountExplicitly returns false when
            // the account already exists, and that result is ignored here, while the USID, auth
            // key, rep ID and sync settings are still refreshed.
            Register(oContext, strRepID, strPassword, intUSID, strAuthKey);

        } else {

            // NEW USER
            if (CheckIsRegistered(oContext)) {
                // Unregister wipes the previous user's tables and shared user data before the new
                // account is added.
                Unregister(oContext);
            }

            Register(oContext, strRepID, strPassword, intUSID, strAuthKey);
        }
    }

    /**
     * Creates the account with its password, saves the USID, auth key and rep ID for the user, and
     * sets up automatic and periodic sync for the workflow authority.
     */
    public static void Register(Context oContext, String strRepID, String strPassword, int intUSID, String strAuthKey) throws Exception {
        Account oAccount = new Account(strRepID, oContext.getString(R.string.ACCOUNT_TYPE));
        AccountManager oAccountManager = AccountManager.get(oContext);
        oAccountManager.addAccountExplicitly(oAccount, strPassword, null);

        cUser.setUSID(intUSID, oContext);
        cUser.setAuthKey(strAuthKey, oContext);
        cUser.SharedUser(oContext).setRepID(strRepID, oContext);

        // The account is marked syncable first; automatic and periodic sync are only set up for a
        // syncable account.
        ContentResolver.setIsSyncable(oAccount, oContext.getString(R.string.CONTENT_AUTHORITY_WORKFLOW), 1);
        ContentResolver.setSyncAutomatically(oAccount, oContext.getString(R.string.CONTENT_AUTHORITY_WORKFLOW), true);

        Bundle oBundle = new Bundle();
        oBundle.putBoolean(ContentResolver.SYNC_EXTRAS_EXPEDITED, false); // don't run immediately
        oBundle.putBoolean(ContentResolver.SYNC_EXTRAS_DO_NOT_RETRY, false);
        oBundle.putBoolean(ContentResolver.SYNC_EXTRAS_MANUAL, false);
        // addPeriodicSync takes seconds, so 60 * 60 gives an interval of 3600.
        long intSyncInterval = 60 * 60; // sync every hour
        ContentResolver.addPeriodicSync(oAccount, oContext.getString(R.string.CONTENT_AUTHORITY_WORKFLOW), oBundle, intSyncInterval);

        // PRODUCT LIST WILL NEED TO BE REFRESHED FOR NEW USER //
        cApplicationData.sharedApplicationData(oContext).DoProductUpdateOnSync = true;
    }

    /**
     * Cancels sync, marks each account of this type unsyncable and removes it, then clears the
     * shared user and local data. removeAccount is asynchronous and its result is not awaited, so
     * removal may still be pending while the tables are cleared.
     */
    public static void Unregister(Context oContext) throws InterruptedException {

        AccountManager oAccountManager = AccountManager.get(oContext);
        Account[] arrAccounts = oAccountManager.getAccountsByType(oContext.getString(R.string.ACCOUNT_TYPE));
        if (arrAccounts != null && arrAccounts.length > 0) {

            for (Account oAccount: arrAccounts) {
                // Sync is cancelled and turned off before removal so that no sync for this account
                // starts against tables that are about to be cleared.
                ContentResolver.cancelSync(oAccount, oContext.getString(R.string.CONTENT_AUTHORITY_WORKFLOW));
                ContentResolver.setIsSyncable(oAccount, oContext.getString(R.string.CONTENT_AUTHORITY_WORKFLOW), 0);

                // RemoveAccount deprecated in API22+
                oAccountManager.removeAccount(oAccount, null, null);
            }
        }

        cUser.ClearSharedUser(oContext);

        // CLEAR PUBLIC TABLES
        ContentResolver oContentResolver = oContext.getContentResolver();

        // stock quantities are reset to zero
        ContentValues oValues = new ContentValues();
        // Stock level rows are kept and only their quantity is set to 0, while the tables below
        // are emptied entirely.
        oValues.put("SL_ProdQty", 0);
        oContentResolver.update(cStockLevelItem.kCONTENT_URI, oValues, null, null);

        // globals
        oContentResolver.delete(cTriggerLevel.kCONTENT_URI, null, null);

        // job/customer
        oContentResolver.delete(cJob.kCONTENT_URI, null, null);
        oContentResolver.delete(cJobDetails_Table.kCONTENT_URI, null, null);
        oContentResolver.delete(cJobImageItem.kCONTENT_URI, null, null);
        oContentResolver.delete(cJobProduct.kCONTENT_URI, null, null);
        oContentResolver.delete(cOrder.kCONTENT_URI, null, null);
        oContentResolver.delete(cOrderProduct.kCONTENT_URI, null, null);
        oContentResolver.delete(cCacheAction.kCONTENT_URI, null, null);
        oContentResolver.delete(cSubmittedCustomer.kCONTENT_URI, null, null);
        oContentResolver.delete(cEngineerAlert.kCONTENT_URI, null, null);

        // job support
        oContentResolver.delete(cFailureReason.kCONTENT_URI, null, null);
        oContentResolver.delete(cWorkDescription.kCONTENT_URI, null, null);
        oContentResolver.delete(cJobCaption_Table.kCONTENT_URI, null, null);

        // machine register
        oContentResolver.delete(cMachineRegistry_Table.kCONTENT_URI, null, null);
        oContentResolver.delete(cHoseRegistry_Table.kCONTENT_URI, null, null);
        oContentResolver.delete(cJobMachine_Table.kCONTENT_URI, null, null);
        oContentResolver.delete(cHoseInspection_Table.kCONTENT_URI, null, null);
        oContentResolver.delete(cJobMachineRegistry_Table.kCONTENT_URI, null, null);

        // stock
        oContentResolver.delete(cStockOrder_Table.kCONTENT_URI, null, null);
        oContentResolver.delete(cStockOrderPart_Table.kCONTENT_URI, null, null);

        // addresses
        oContentResolver.delete(cShippingAddress_Table.kCONTENT_URI, null, null);

        cSyncAdapter.HideNotification(oContext);
    }

    /**
     * Turns sync off for every account of this type but keeps the accounts, their passwords and
     * local data, unlike Unregister.
     */
    public static void LogoutDisableSync(Context oContext) {

        AccountManager oAccountManager = AccountManager.get(oContext);
        Account[] arrAccounts = oAccountManager.getAccountsByType(oContext.getString(R.string.ACCOUNT_TYPE));
        if (arrAccounts != null && arrAccounts.length > 0) {

            for (Account oAccount: arrAccounts) {
                ContentResolver.cancelSync(oAccount, oContext.getString(R.string.CONTENT_AUTHORITY_WORKFLOW));
                ContentResolver.setIsSyncable(oAccount, oContext.getString(R.string.CONTENT_AUTHORITY_WORKFLOW), 0);
                // cSyncAdapter.stop runs once per account inside the loop, and not at all when no
                // account exists.
                cSyncAdapter.stop();
            }
        }
    }
}
