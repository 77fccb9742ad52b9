/*
 * Turns SMS Retriever results into calls on one listener. StartSMSReceiver reports whether
 * watching began, and onReceive later reports a code, a timeout or an error, using mGetCode to
 * pick the code out of the message text. Both paths read the listener field, so it should be set
 * before StartSMSReceiver; while it is null, every result is dropped without notice.
 */
package uk.co.ixnenex.sdk.sms;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Reads a one-time code from an SMS through Google's SMS Retriever API. StartSMSReceiver asks Play
 * services to watch for the next SMS meant for this app (up to five minutes); the receiver,
 * registered with GetIntentFilter, gets that SMS and passes on the code that follows the prefix.
 */
public class cSMSCodeBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "cSMSCodeBroadcastRcv";

    /**
     * Null or empty means the code is simply the first word of the message.
     */
    private final String mstrCodePrefix;
    private iSMSCodeListener moListener;

    public interface iSMSCodeListener {
        void onSMSCodeAutoDetectInitiated();

        void onSMSCodeAutoDetectInitiationFailed();

        void onSMSCodeAutoDetected(String lstrSMSCode);

        void onSMSCodeAutoDetectTimeout();

        void onSMSCodeException(Exception ex);
    }

    public cSMSCodeBroadcastReceiver(String lstrCodePrefix) {
        mstrCodePrefix = lstrCodePrefix;
    }

    public void setSMSReceiverListener(iSMSCodeListener loListener) {
        moListener = loListener;
    }

    public IntentFilter GetIntentFilter() {
        return new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
    }

    public void StartSMSReceiver(Activity loActivity) {
        try {
            // Listeners bound to loActivity are removed once the activity stops, so a result that
            // arrives after that reaches no callback.
            SmsRetriever.getClient(loActivity).startSmsRetriever()
                    .addOnSuccessListener(loActivity, lvoid -> {
                        if (moListener != null) {
                            moListener.onSMSCodeAutoDetectInitiated();
                        }
                    })
                    .addOnFailureListener(loActivity, ex -> {
                        Log.e(TAG, "startSmsRetriever", ex);
                        if (moListener != null) {
                            moListener.onSMSCodeAutoDetectInitiationFailed();
                        }
                    });
        } catch (Exception ex) {
            Log.e(TAG, "StartSMSReceiver", ex);
            if (moListener != null) {
                moListener.onSMSCodeException(ex);
            }
        }
    }

    @Override
    public void onReceive(Context loContext, Intent loIntent) {
        // Other actions are ignored, and with no listener there is nobody to tell, so the SMS is
        // discarded.
        if (loIntent == null || !SmsRetriever.SMS_RETRIEVED_ACTION.equals(loIntent.getAction()) || moListener == null) {
            return;
        }

        try {
            Bundle oExtras = loIntent.getExtras();
            // A missing extras bundle or status is reported as an exception, not as a timeout.
            Status oStatus = oExtras != null ? (Status) oExtras.get(SmsRetriever.EXTRA_STATUS) : null;

            if (oStatus == null) {
                moListener.onSMSCodeException(new Exception("SMS Retriever: no status"));
            } else if (oStatus.getStatusCode() == CommonStatusCodes.SUCCESS) {
                String strCode = mGetCode(oExtras.getString(SmsRetriever.EXTRA_SMS_MESSAGE));

                if (!TextUtils.isEmpty(strCode)) {
                    moListener.onSMSCodeAutoDetected(strCode);
                } else {
                    moListener.onSMSCodeException(new Exception("SMS Retriever: no code after " + mstrCodePrefix));
                }
            } else if (oStatus.getStatusCode() == CommonStatusCodes.TIMEOUT) {
                moListener.onSMSCodeAutoDetectTimeout();
            } else {
                moListener.onSMSCodeException(new Exception("SMS Retriever: " + CommonStatusCodes.getStatusCodeString(oStatus.getStatusCode())));
            }
        } catch (Exception ex) {
            // Any runtime failure while reading the extras, such as a status of the wrong type
            // failing the cast, ends here.
            moListener.onSMSCodeException(ex);
        }
    }

    /**
     * The code is the first word after the prefix, e.g. "123456" in "Passcode: 123456 ...".
     */
    private String mGetCode(String lstrMessage) {
        if (TextUtils.isEmpty(lstrMessage)) {
            return null;
        }

        // Only the first occurrence of the prefix counts. For example, with prefix "Passcode:" and
        // message "Your Passcode: 123456 ok", indexOf gives 5; the 9-character prefix moves the
        // start to 14, and the trimmed, split rest yields "123456".
        int intStart = TextUtils.isEmpty(mstrCodePrefix) ? 0 : lstrMessage.indexOf(mstrCodePrefix);
        if (intStart < 0) {
            return null;
        }

        String[] arrWords = lstrMessage.substring(intStart + (mstrCodePrefix == null ? 0 : mstrCodePrefix.length())).trim().split("\\s+");

        // When nothing follows the prefix, split returns [""], so the result is "", which
        // onReceive treats as no code.
        return arrWords.length > 0 ? arrWords[0] : null;
    }
}
