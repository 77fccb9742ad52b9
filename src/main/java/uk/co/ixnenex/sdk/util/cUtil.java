package uk.co.ixnenex.sdk.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.util.Patterns;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;

import uk.co.ixnenex.sdk.image.cImage;

/**
 * Static helpers shared by the widgets and screens: screen and view sizes, text filters and
 * spans, URL and emoji checks, file Uris, image orientation and PDF thumbnails.
 */
public class cUtil {

    private static final int kPASSWORD_MAX_LENGTH = 128;
    /**
     * The message text in OWASPStrongPasswordValidation spells out 3 and does not read this
     * constant, so a change here must also be made there.
     */
    private static final int kPASSWORD_MIN_CHARACTER_CLASSES = 3;
    private static final int kPASSWORD_MAX_REPEATED = 2;

    /**
     * Drops emoji and other pictographic symbols from typed or pasted text.
     */
    public static final InputFilter EmojiDisableInputFilter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // The builder stays null until the first emoji, so text with none is passed through
            // without any copying.
            StringBuilder oBuilder = null;
            int intIndex = start;
            while (intIndex < end) {
                // The loop steps by code point so that a surrogate pair is tested as one
                // character.
                int intCodePoint = Character.codePointAt(source, intIndex);
                int intCount = Character.charCount(intCodePoint);
                if (mIsEmojiCodePoint(intCodePoint)) {
                    if (oBuilder == null) {
                        // The text before the first emoji is copied here, because the returned
                        // text replaces the whole range from start to end.
                        oBuilder = new StringBuilder(source.subSequence(start, intIndex));
                    }
                } else if (oBuilder != null) {
                    oBuilder.appendCodePoint(intCodePoint);
                }
                intIndex += intCount;
            }
            // null keeps the text as typed
            return oBuilder == null ? null : oBuilder.toString();
        }
    };

    private static boolean mIsEmojiCodePoint(int intCodePoint) {
        int intType = Character.getType(intCodePoint);
        // OTHER_SYMBOL also covers non-emoji symbols such as © and °, so those are dropped too.
        // SURROGATE catches unpaired halves.
        return intType == Character.OTHER_SYMBOL || intType == Character.SURROGATE
                || intCodePoint == 0x200D // zero width joiner
                || intCodePoint == 0xFE0F // emoji presentation selector
                || intCodePoint == 0x20E3 // keycap
                || (intCodePoint >= 0x1F3FB && intCodePoint <= 0x1F3FF); // skin tones
    }

    /**
     * True when the text holds at least one emoji and nothing else but white space.
     */
    public static boolean isEmojiOnly(String strText) {
        // Null, empty and white-space-only text all return false.
        if (TextUtils.isEmpty(strText)) {
            return false;
        }
        boolean blnHasEmoji = false;
        int intIndex = 0;
        while (intIndex < strText.length()) {
            int intCodePoint = strText.codePointAt(intIndex);
            if (mIsEmojiCodePoint(intCodePoint)) {
                blnHasEmoji = true;
            } else if (!Character.isWhitespace(intCodePoint)) {
                return false;
            }
            intIndex += Character.charCount(intCodePoint);
        }
        return blnHasEmoji;
    }

    public static float convertDpToPixel(float dp, Context oContext) {
        // For example, 16 dp at density 2.0 gives 32 px. The result is not rounded.
        return dp * oContext.getResources().getDisplayMetrics().density;
    }

    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }

    public static int calculateInSampleSize(BitmapFactory.Options oOptions, int intReqWidth, int intReqHeight) {
        return cImage.calculateInSampleSize(oOptions, intReqWidth, intReqHeight);
    }

    /**
     * The rotation, 0, 90, 180 or 270 degrees, that the image's EXIF orientation asks for; 0 when
     * it cannot be read.
     */
    public static int getExifAngle(Context oContext, Uri oUri) {
        try {
            // Any failure to open or parse the image, including a runtime error, falls to the
            // catch and gives 0.
            InputStream oInputStream = oContext.getContentResolver().openInputStream(oUri);
            try {
                int intOrientation = new ExifInterface(oInputStream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                switch (intOrientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        return 90;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        return 180;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        return 270;
                    // Flipped and transposed orientations also give 0, since only the three plain
                    // rotations are mapped.
                    default:
                        return 0;
                }
            } finally {
                oInputStream.close();
            }
        } catch (IOException | RuntimeException ex) {
            return 0;
        }
    }

    /**
     * The view's height, measured at its natural size when it has not been laid out yet.
     */
    public static int getViewHeight(View oView) {
        if (oView.getHeight() > 0) {
            return oView.getHeight();
        }
        // UNSPECIFIED sets no width limit, so text that would wrap once laid out may measure as a
        // single, shorter line.
        oView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return oView.getMeasuredHeight();
    }

    public static int generateViewId() {
        return View.generateViewId();
    }

    /**
     * Asks the scrolling parents to bring the whole view on screen.
     */
    public static void ScollToView(LinearLayout oView) {
        // The Rect is in the view's own coordinates. Passing false lets the parents scroll
        // smoothly rather than jump.
        oView.requestRectangleOnScreen(new Rect(0, 0, oView.getWidth(), oView.getHeight()), false);
    }

    public static String EncloseHTMLTag(String strText) {
        if (strText == null) {
            return null;
        }
        return "<html><body>" + strText + "</body></html>";
    }

    /**
     * The first web address in the text, or "" when there is none.
     */
    public static String parseStringForURL(String strText) {
        if (TextUtils.isEmpty(strText)) {
            return "";
        }
        Matcher oMatcher = Patterns.WEB_URL.matcher(strText);
        return oMatcher.find() ? oMatcher.group() : "";
    }

    public static boolean IsValidURL(String strURL) {
        // Both checks must pass: URLUtil requires a known scheme prefix, and WEB_URL checks the
        // shape of the whole string.
        return URLUtil.isValidUrl(strURL) && Patterns.WEB_URL.matcher(strURL).matches();
    }

    /**
     * OWASP password rules: at least intMinLength and at most 128 characters, at least 3 of upper
     * case, lower case, digit and special character, and no character more than twice in a row.
     * Returns "" when the password passes, otherwise the reason.
     */
    public static String OWASPStrongPasswordValidation(String strPassword, int intMinLength) {
        // A null password is reported as too short. Length counts UTF-16 chars, not code points.
        if (strPassword == null || strPassword.length() < intMinLength) {
            return "Password must be at least " + intMinLength + " characters";
        }
        if (strPassword.length() > kPASSWORD_MAX_LENGTH) {
            return "Password must be at most " + kPASSWORD_MAX_LENGTH + " characters";
        }
        boolean blnUpper = false;
        boolean blnLower = false;
        boolean blnDigit = false;
        boolean blnSpecial = false;
        int intRepeated = 1;
        for (int intIndex = 0; intIndex < strPassword.length(); intIndex++) {
            char chrChar = strPassword.charAt(intIndex);
            // Each char counts in one class only. Anything that is not upper case, lower case or a
            // digit, including spaces and letters with no case, counts as special.
            if (Character.isUpperCase(chrChar)) blnUpper = true;
            else if (Character.isLowerCase(chrChar)) blnLower = true;
            else if (Character.isDigit(chrChar)) blnDigit = true;
            else blnSpecial = true;

            // "aab" passes, but "aaab" fails at the third "a". The comparison is exact, so "aA" is
            // not a repeat. A run is reported before the class count is checked.
            intRepeated = (intIndex > 0 && strPassword.charAt(intIndex - 1) == chrChar) ? intRepeated + 1 : 1;
            if (intRepeated > kPASSWORD_MAX_REPEATED) {
                return "Password must not have more than " + kPASSWORD_MAX_REPEATED + " identical characters in a row";
            }
        }
        int intClasses = (blnUpper ? 1 : 0) + (blnLower ? 1 : 0) + (blnDigit ? 1 : 0) + (blnSpecial ? 1 : 0);
        if (intClasses < kPASSWORD_MIN_CHARACTER_CLASSES) {
            return "Password must contain at least 3 of: upper case letter, lower case letter, digit, special character";
        }
        return "";
    }

    /**
     * The text with every occurrence of strPath drawn at fltScale times the normal size.
     */
    public static CharSequence increaseFontSizeForPath(String strText, String strPath, float fltScale) {
        SpannableString oSpannable = new SpannableString(strText);
        if (TextUtils.isEmpty(strText) || TextUtils.isEmpty(strPath)) {
            return oSpannable;
        }
        int intStart = strText.indexOf(strPath);
        while (intStart >= 0) {
            oSpannable.setSpan(new RelativeSizeSpan(fltScale), intStart, intStart + strPath.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The search resumes after each match, so matches do not overlap: "aaa" with "aa" gets
            // one span.
            intStart = strText.indexOf(strPath, intStart + strPath.length());
        }
        return oSpannable;
    }

    /**
     * The file system path behind a file Uri or a media content Uri; null when the Uri does not
     * give one.
     */
    public static String getFileFromFileUri(Context oContext, Uri oUri) {
        if (oUri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(oUri.getScheme())) {
            return oUri.getPath();
        }
        String strPath = null;
        Cursor oCursor = oContext.getContentResolver().query(oUri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (oCursor != null) {
            try {
                int intColumn = oCursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                // getColumnIndex returns -1 when the provider has no DATA column.
                if (intColumn >= 0 && oCursor.moveToFirst()) {
                    strPath = oCursor.getString(intColumn);
                }
            } finally {
                oCursor.close();
            }
        }
        return strPath;
    }

    /**
     * The image as Base64 PNG text, downsampled to about screen size.
     */
    public static String Base64EncodedImage(Context oContext, Uri oUri) throws IOException {
        // The screen size is passed as the target size for downsampling.
        return cImage.Base64EncodedImage(oContext, getScreenWidth(), getScreenHeight(), oUri);
    }

    /**
     * A content Uri for the file through the app's FileProvider (authority "package.provider").
     */
    public static Uri getUriForFile(File oFile, Context oContext) {
        // For example, package "com.x.app" gives authority "com.x.app.provider". This must match
        // the provider declared in the manifest, or getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(oContext, oContext.getPackageName() + ".provider", oFile);
    }

    /**
     * The first page of the PDF drawn on white at its own size.
     */
    public static Bitmap GetPDFThumbnailBitmap(Uri oUri, Context oContext) throws IOException {
        ParcelFileDescriptor oDescriptor = oContext.getContentResolver().openFileDescriptor(oUri, "r");
        // The renderer takes ownership of the descriptor and closes it when the renderer is
        // closed.
        PdfRenderer oRenderer = new PdfRenderer(oDescriptor);
        try {
            PdfRenderer.Page oPage = oRenderer.openPage(0);
            // ARGB_8888 uses 4 bytes per pixel, and page sizes are in points. A 612 x 792 page
            // therefore takes about 1.9 MB.
            Bitmap oBitmap = Bitmap.createBitmap(oPage.getWidth(), oPage.getHeight(), Bitmap.Config.ARGB_8888);
            // render draws only the page content, so without this fill the blank areas would stay
            // transparent.
            oBitmap.eraseColor(Color.WHITE);
            oPage.render(oBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            // Only one page may be open at a time, and it must be closed before the renderer.
            oPage.close();
            return oBitmap;
        } finally {
            oRenderer.close();
        }
    }
}
