package uk.co.ixnenex.hydraquip;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base for activities started by the account authenticator (AppCompat twin of
 * android.accounts.AccountAuthenticatorActivity). The response handed in with the intent gets the
 * result set by setAccountAuthenticatorResult when the activity finishes, or a cancel without one.
 */
public class cAccountAuthenticatorActivity extends AppCompatActivity {

    /**
     * This stays null when the activity was started other than through the authenticator. In that
     * case finish() only closes.
     */
    private AccountAuthenticatorResponse moAccountAuthenticatorResponse = null;
    private Bundle moResultBundle = null;

    /**
     * Sets the result that is sent to the AccountAuthenticatorResponse in finish().
     */
    public final void setAccountAuthenticatorResult(Bundle loResult) {
        // Only a result set before finish() is sent. After finish() the response is cleared and a
        // later result goes nowhere.
        moResultBundle = loResult;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        moAccountAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);

        if (moAccountAuthenticatorResponse != null) {
            // Tells AccountManager that the request is still being handled by this screen.
            moAccountAuthenticatorResponse.onRequestContinued();
        }
    }

    @Override
    public void finish() {
        if (moAccountAuthenticatorResponse != null) {
            if (moResultBundle != null) {
                moAccountAuthenticatorResponse.onResult(moResultBundle);
            } else {
                // Finishing without a result counts as a cancel and is sent as
                // ERROR_CODE_CANCELED.
                moAccountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            // Cleared so that a second finish() does not answer the same response twice.
            moAccountAuthenticatorResponse = null;
        }
        super.finish();
    }
}
