/*
 * Starts a barcode scan as soon as the activity is created and turns the scanner's answer into
 * this activity's own result. A scan with both contents and a format name returns RESULT_OK with
 * the scanned text under kSCANNER_CONTENTS and, under kSCANNER_ISQRCODE, whether the format was
 * QR_CODE; anything else returns RESULT_CANCELED. Both branches finish the activity.
 */
package uk.co.ixnenex.hydraquip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

/**
 * The scanner activtiy switches control over to the ZXING application and
 * once complete grabs the result and passes back to the UI.
 *
 */
public class FrmScannerActivity extends Activity {

    public static final String kSCANNER_CONTENTS = "contents";
    public static final String kSCANNER_ISQRCODE = "isqrcode";
    private static final String TAG = "ScanTagActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {

            setContentView(R.layout.activity_scanner);

            // The integrator launches the external scanner, whose answer arrives in
            // onActivityResult.
            IntentIntegrator scanIntegrator = new IntentIntegrator(this);
            scanIntegrator.initiateScan();

        } catch (Exception ex) {

            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreate()", this, ex);

        }


    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        //retrieve result of scanning
        super.onActivityResult(requestCode, resultCode, intent);

        try {

            IntentResult scanningResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

            // A cancelled scan leaves contents or format null and so ends as RESULT_CANCELED.
            if ((scanningResult != null) && (scanningResult.getContents() != null) && (scanningResult.getFormatName() != null)) {

                Intent oActivityReturnResult = new Intent();

                oActivityReturnResult.putExtra(kSCANNER_CONTENTS, scanningResult.getContents());
                oActivityReturnResult.putExtra(kSCANNER_ISQRCODE, scanningResult.getFormatName().equals("QR_CODE"));

                setResult(RESULT_OK, oActivityReturnResult);

                finish();

            } else {

                setResult(RESULT_CANCELED);

                finish();

            }


        } catch (Exception ex) {

            // An exception thrown before finish leaves the activity open with no result set.
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onActivityResult()", this, ex);

        }

    }

}
