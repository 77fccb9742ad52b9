package uk.co.ixnenex.hydraquip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.syncadapter.cAccountAuthenticator;

/**
 * The launcher, also opened by every notification. A remembered, logged-in user goes straight to
 * FrmMainActivity; anyone else goes to FrmLoginActivity first. When the main screen closes after a
 * logout or an authentication failure (result -100) the login screen is shown again; any other
 * close of the main screen, or leaving the login screen without logging in, ends the app.
 */
public class FrmLoadingActivity extends Activity {

    private static final String TAG = "FrmLoadingActivity";

    /**
     * Request codes, used to tell the two screens' results apart.
     */
    private static final int kACTIVITY_LOGIN = 100;
    private static final int kACTIVITY_MAIN = 110;
    /**
     * Must equal the result FrmMainActivity closes with on logout.
     */
    private static final int kRESULT_AUTH_FAILURE = -100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setContentView(R.layout.activity_loading);

            // After a re-creation the screen started before is still on top of this one.
            if (savedInstanceState == null) {
                if (mIsLoggedIn()) {
                    mShowMainScreen();
                } else {
                    mShowLoginScreen();
                }
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreate", this, ex);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            if (requestCode == kACTIVITY_LOGIN) {
                if (resultCode == RESULT_OK) {
                    mShowMainScreen();
                } else {
                    // Leaving login without logging in ends the app.
                    finish();
                }
            } else if (requestCode == kACTIVITY_MAIN) {
                // The login state is checked again, so a main screen that closes after the user
                // was cleared also returns to login.
                if (resultCode == kRESULT_AUTH_FAILURE || !mIsLoggedIn()) {
                    mShowLoginScreen();
                } else {
                    finish();
                }
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onActivityResult", this, ex);
            // Any failure here ends the app.
            finish();
        }
    }

    /**
     * Logged in means a registered account, a positive USID and an auth key, with remember-me set
     * and no authentication failure reported by the sync.
     */
    private boolean mIsLoggedIn() throws Exception {
        cUser oUser = cUser.SharedUser(this);

        // Every condition must hold. Logout sets USID to -1 and the auth key to null, so both of
        // those checks fail afterwards.
        return cAccountAuthenticator.CheckIsRegistered(this)
                && cUser.getUSID(this) > 0
                && !TextUtils.isEmpty(cUser.getAuthKey(this))
                && oUser.getRememberMe()
                && !oUser.getSyncAuthenticationFailure();
    }

    private void mShowLoginScreen() {
        Intent oIntent = new Intent(this, FrmLoginActivity.class);
        oIntent.putExtra(FrmLoginActivity.KEY_ACCOUNT_AUTH_LOGIN, false);

        startActivityForResult(oIntent, kACTIVITY_LOGIN);
    }

    private void mShowMainScreen() {
        startActivityForResult(new Intent(this, FrmMainActivity.class), kACTIVITY_MAIN);
    }
}
