package uk.co.ixnenex.sdk.widget.scan;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import uk.co.ixnenex.sdk.util.cUtil;

/**
 * A text box that can also be filled by scanning: a barcode through the camera view shown under
 * the box, or an NFC tag that the host activity passes on to onNewIntent. The scan button starts
 * a scan; so does StartScan.
 */
public class cScanLayout extends LinearLayout {

    //region Interface and Delegates
    public interface iScanLayoutCallback {
        /**
         * The host activity, which receives the NFC tags; null when there is none.
         */
        Activity getActivity();

        /**
         * True when the camera may be used now; otherwise the host asks for the permission.
         */
        boolean OnCheckCameraPermission();

        void OnHandleResult(Result oResult);

        void OnNFCResult(String strNFCResult);

        void OnException(String strCode, Exception oException);
    }
    //endregion

    //region Variables
    private static final int kBARCODE_VIEW_HEIGHT_DP = 240;

    private iScanLayoutCallback moCallback;
    private final EditText mtxtScannedCode;
    private final ImageButton mbtnScan;
    private DecoratedBarcodeView mvwBarcode;
    //endregion

    //region Constructors
    public cScanLayout(Context oContext) {
        super(oContext);
        setOrientation(VERTICAL);

        LinearLayout lytRow = new LinearLayout(oContext);
        lytRow.setOrientation(HORIZONTAL);
        mtxtScannedCode = new EditText(oContext);
        // A width of 0 with weight 1 lets the text box take the row's spare width, leaving the
        // button at its own size.
        lytRow.addView(mtxtScannedCode, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        mbtnScan = new ImageButton(oContext);
        mbtnScan.setImageResource(android.R.drawable.ic_menu_camera);
        mbtnScan.setOnClickListener(v -> StartScan());
        lytRow.addView(mbtnScan, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(lytRow, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
    //endregion

    public void SetupScanLayout(iScanLayoutCallback oCallback) {
        moCallback = oCallback;
    }

    public EditText getScannedCodeView() {
        return mtxtScannedCode;
    }

    public void EnableScan() {
        mbtnScan.setEnabled(true);
    }

    public void DisableScan() {
        mbtnScan.setEnabled(false);
        mStopBarcodeScan();
    }

    /**
     * Sends NFC tags to the host activity while it is in front, and shows the camera view for one
     * barcode when the camera may be used.
     */
    public void StartScan() {
        try {
            // NFC does not need the camera, so dispatch is turned on before the camera permission
            // check. It still needs a callback that supplies the activity.
            mEnableNFCDispatch();

            if (moCallback == null || !moCallback.OnCheckCameraPermission()) {
                return;
            }
            // The camera view is created once and reused, so later scans only show and resume it.
            if (mvwBarcode == null) {
                mvwBarcode = new DecoratedBarcodeView(getContext());
                addView(mvwBarcode, new LayoutParams(LayoutParams.MATCH_PARENT, (int) cUtil.convertDpToPixel(kBARCODE_VIEW_HEIGHT_DP, getContext())));
            }
            mvwBarcode.setVisibility(VISIBLE);
            // resume starts the camera preview, and mStopBarcodeScan pauses it again.
            mvwBarcode.resume();
            // decodeSingle reports only the first barcode it reads, so each scan fills the box
            // once.
            mvwBarcode.decodeSingle(new BarcodeCallback() {
                @Override
                public void barcodeResult(BarcodeResult oResult) {
                    // The camera is stopped before the text and callback are set, so it is
                    // released even if the callback throws.
                    mStopBarcodeScan();
                    mtxtScannedCode.setText(oResult.getText());
                    if (moCallback != null) moCallback.OnHandleResult(oResult.getResult());
                }
            });
        } catch (Exception ex) {
            if (moCallback != null) moCallback.OnException("StartScan", ex);
        }
    }

    /**
     * Reads a tag the host activity received: the first NDEF text or URI record, else the tag id
     * in hex.
     */
    public void onNewIntent(Intent oIntent) {
        try {
            // NDEF content is used in preference to the tag id.
            String strValue = mReadNDEF(oIntent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES));
            if (strValue == null) {
                Tag oTag = oIntent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                if (oTag == null) {
                    return;
                }
                // For example, id bytes {0x04, 0xA1} give "04A1".
                strValue = mToHex(oTag.getId());
            }
            mtxtScannedCode.setText(strValue);
            if (moCallback != null) moCallback.OnNFCResult(strValue);
        } catch (Exception ex) {
            if (moCallback != null) moCallback.OnException("onNewIntent", ex);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Pausing here releases the camera when the view leaves its window.
        mStopBarcodeScan();
        super.onDetachedFromWindow();
    }

    private void mStopBarcodeScan() {
        if (mvwBarcode != null) {
            mvwBarcode.pause();
            mvwBarcode.setVisibility(GONE);
        }
    }

    /**
     * Foreground dispatch ends by itself when the activity pauses.
     */
    private void mEnableNFCDispatch() {
        Activity oActivity = (moCallback != null ? moCallback.getActivity() : null);
        // A device with no NFC gives a null adapter. Both that case and NFC being switched off
        // skip dispatch without reporting anything.
        NfcAdapter oAdapter = (oActivity != null ? NfcAdapter.getDefaultAdapter(oActivity) : null);
        if (oAdapter == null || !oAdapter.isEnabled()) {
            return;
        }
        // SINGLE_TOP makes the tag reach the running activity's onNewIntent rather than a new
        // instance. The host must then pass the intent to this class's onNewIntent.
        Intent oIntent = new Intent(oActivity, oActivity.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // mutable, so the system can add the tag extras
        PendingIntent oPendingIntent = PendingIntent.getActivity(oActivity, 0, oIntent, PendingIntent.FLAG_MUTABLE);
        // Null filters and tech lists send every tag to this activity while it is in front. This
        // call throws IllegalStateException unless the activity is resumed, which StartScan
        // reports through OnException.
        oAdapter.enableForegroundDispatch(oActivity, oPendingIntent, null, null);
    }

    private static String mReadNDEF(Parcelable[] arrMessages) {
        if (arrMessages == null) {
            return null;
        }
        for (Parcelable oParcelable : arrMessages) {
            for (NdefRecord oRecord : ((NdefMessage) oParcelable).getRecords()) {
                if (oRecord.getTnf() == NdefRecord.TNF_WELL_KNOWN && Arrays.equals(oRecord.getType(), NdefRecord.RTD_TEXT)) {
                    // status byte: bit 7 is UTF-16, bits 0-5 the language code length
                    byte[] arrPayload = oRecord.getPayload();
                    // For example, the payload 0x02 'e' 'n' 'H' 'i' has a 2-byte language code, so
                    // the text "Hi" starts at index 3 and is 2 bytes long.
                    int intLanguageLength = arrPayload[0] & 0x3F;
                    return new String(arrPayload, 1 + intLanguageLength, arrPayload.length - 1 - intLanguageLength,
                            (arrPayload[0] & 0x80) == 0 ? StandardCharsets.UTF_8 : StandardCharsets.UTF_16);
                }
                // Only the first record that is text or converts to a Uri is used. Records that
                // give neither are skipped.
                if (oRecord.toUri() != null) {
                    return oRecord.toUri().toString();
                }
            }
        }
        return null;
    }

    private static String mToHex(byte[] arrBytes) {
        StringBuilder oBuilder = new StringBuilder();
        for (byte bytValue : arrBytes) {
            // %X treats a byte as unsigned, so -1 prints as "FF", and each byte always gives
            // exactly two digits.
            oBuilder.append(String.format("%02X", bytValue));
        }
        return oBuilder.toString();
    }
}
