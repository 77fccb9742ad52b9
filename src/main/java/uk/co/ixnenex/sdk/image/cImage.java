/*
 * Decodes, downscales, rotates and saves Android bitmaps so images fit a size limit and show
 * upright. The file and resource decoders share one pattern: a bounds-only decode reads the raw
 * width and height, a power-of-two inSampleSize is chosen from the longest side, then a second,
 * real decode runs from a fresh stream, because the first pass has used up its stream. Orientation
 * is read from the file's EXIF tag and applied with a rotation Matrix. Uri input uses a different
 * sample-size rule, one that keeps both sides at or above a requested box, and can be returned as
 * Base64 PNG text.
 */
package uk.co.ixnenex.sdk.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import uk.co.ixnenex.sdk.io.cFile;

public class cImage {
	private static final String kDEBUG_TAG = "cImage";

	/**
	 * Decodes for the current screen with a modifier of 1, so the longest side is capped at the
	 * larger screen dimension.
	 */
	public static Bitmap DecodeFileForDisplay(File poFile, Context poContext, boolean pblnFixOrientation) {
		return DecodeFileForDisplay(poFile, poContext, 1F, pblnFixOrientation);
	}

    public static Bitmap DecodeFileForDisplay(File poFile, Context poContext, float pfltMaxDimensionModifier, boolean pblnFixOrientation) {

        int intSreenWidth;
        int intScreenHeight;

        // Screen pixels come from the default display of the window service, so the context must
        // be able to supply a WindowManager. With a 1080 by 1920 display and a modifier of 0.5,
        // the cap below is round(1920 * 0.5) = 960.
        Display display = ((WindowManager) poContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        intSreenWidth = metrics.widthPixels;
        intScreenHeight = metrics.heightPixels;

        int intMaxDimension = Math.round(Math.max(intSreenWidth, intScreenHeight) * pfltMaxDimensionModifier);

        return DecodeFileForDisplay(poFile, intMaxDimension, pblnFixOrientation);
    }


    /**
     * Scales in place: source and destination are the same path, so the original file is
     * overwritten whenever scaling or rotation is needed.
     */
    public static void ScaleImageFile(String pstrSourceFilePath, int pintMaxDimension, boolean pblnFixOrientation) throws IOException {
        ScaleImageFile(pstrSourceFilePath, pstrSourceFilePath, pintMaxDimension, pblnFixOrientation);
    }

    /**
     * Scales the original image keeping the proportions of the image
     *
     * @param pstrSourceFilePath the file to scale
     * @param pstrDestinationFilePath the file to write the result to
     * @param pintMaxDimension the maximum size of image for the longest side
     * @param pblnFixOrientation fix E.G rotation
     */
    public static void ScaleImageFile(String pstrSourceFilePath, String pstrDestinationFilePath, int pintMaxDimension, boolean pblnFixOrientation) throws IOException {

        // Stays ORIENTATION_NORMAL when the fix is off or the EXIF read fails; in that case only
        // scaling can happen.
        int intImageOrientation = ExifInterface.ORIENTATION_NORMAL;

        boolean blnNeedToScale;
        int intScale;
        Bitmap src;

        if (pblnFixOrientation) {
            try {
                intImageOrientation = new ExifInterface(pstrSourceFilePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


        Matrix matrix = new Matrix();
        boolean blnNeedToNormalise = false;
        // Only the three rotate cases set blnNeedToNormalise, and only then is the matrix applied;
        // other EXIF values, such as mirrored ones, leave the pixels as decoded.
        switch (intImageOrientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                blnNeedToNormalise = true;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                blnNeedToNormalise = true;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                blnNeedToNormalise = true;
                break;
            case ExifInterface.ORIENTATION_NORMAL:
                matrix.postRotate(180);
                break;
        }

        // Read the image dimensions
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A bounds-only decode fills outWidth and outHeight without allocating pixels; the stream
        // is then closed and reopened for the real decode.
        options.inJustDecodeBounds = true;
        InputStream optionInputStream = new FileInputStream(pstrSourceFilePath);
        BitmapFactory.decodeStream(optionInputStream, null, options);
        optionInputStream.close();

        blnNeedToScale = options.outHeight > pintMaxDimension || options.outWidth > pintMaxDimension;
        if (blnNeedToScale) {
            // The exponent is round(log2(longest / max)), so the factor is the nearest power of
            // two, not the next one up. Longest 4000, max 1080: log2(3.70) = 1.89, which rounds to
            // 2, giving a factor of 4 and a longest side of 1000. Longest 3000, max 1080:
            // log2(2.78) = 1.47, which rounds to 1, giving a factor of 2, so the saved longest
            // side is 1500, above the max.
            intScale =  (int) Math.pow(2, (int) Math.round(Math.log(pintMaxDimension / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
        }
        else {
            intScale = 1;
        }

        // With nothing to scale or rotate, the file bytes are kept as they are, and a destination
        // equal to the source (ignoring case) is left untouched rather than copied onto itself.
        if (! blnNeedToScale && ! blnNeedToNormalise) {
            //No need to do anything here!! just copy if names are different
            if (!pstrSourceFilePath.equalsIgnoreCase(pstrDestinationFilePath)) {
                cFile.copyFile(pstrSourceFilePath, pstrDestinationFilePath);
            }
            return;
        }

        options = new BitmapFactory.Options();
        // Decoding with this sample size shrinks each side by intScale while the file is read, so
        // the full-size bitmap is never held in memory.
        options.inSampleSize = intScale;
        optionInputStream = new FileInputStream(pstrSourceFilePath);
        src = BitmapFactory.decodeStream(optionInputStream, null, options);
        optionInputStream.close();

        if (blnNeedToNormalise) {
            // createBitmap with the matrix builds a new rotated bitmap, after which the unrotated
            // one is recycled to free its pixels; a 90 or 270 degree turn swaps width and height.
            Bitmap dest = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
            src.recycle();
            src = dest;
        }

        // The result is always written as PNG through SaveImage, whatever extension the
        // destination has.
        SaveImage(src, pstrDestinationFilePath);
        src.recycle();
    }

    public static void SaveImage(Bitmap poBitmap, String pstrFilePath) throws IOException {
        SaveImage(poBitmap, new File(pstrFilePath));
    }

    public static void SaveImage(Bitmap poBitmap, File poDestinationFile) throws IOException{
        OutputStream outStream;
        outStream = new FileOutputStream(poDestinationFile);
        // PNG is lossless, so the quality of 100 does not change the output; FileOutputStream
        // replaces any existing file at the destination.
        poBitmap.compress(Bitmap.CompressFormat.PNG, 100, outStream);
        outStream.flush();
        outStream.close();
    }

    /**
     * Returns null, after logging, when the file is missing or empty or cannot be opened or read.
     * Otherwise it returns the bitmap downsampled with the same nearest-power-of-two factor as
     * ScaleImageFile, then rotated from EXIF when asked.
     */
    public static Bitmap DecodeFileForDisplay(File poFile, int pintMaxDimension, boolean pblnFixOrientation) {

		try {

			BitmapFactory.Options options;
			
			// Check the file exists
			if (!poFile.exists()) {
				Log.e(kDEBUG_TAG, "DecodeFileForDisplay - File Not Found" + poFile.toString());
				return null;
			}
			if (poFile.length() == 0) {
				Log.e(kDEBUG_TAG, "DecodeFileForDisplay - File Is Empty" + poFile.toString());
				return null;
			}

            int intImageOrientation = ExifInterface.ORIENTATION_NORMAL;
            // A failed EXIF read is printed and ignored, so the image stays unrotated instead of
            // the decode failing.
            if (pblnFixOrientation) {
                try {
                    intImageOrientation = (new ExifInterface(poFile.toString())).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // Read the image dimensions
			int intScale;

			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream optionInputStream = new FileInputStream(poFile);
			BitmapFactory.decodeStream(optionInputStream, null, options);
			optionInputStream.close();

			if (options.outHeight > pintMaxDimension || options.outWidth > pintMaxDimension) {
				intScale =  (int) Math.pow(2, (int) Math.round(Math.log(pintMaxDimension / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
			}
			else {
				intScale = 1;
			}

			// A fresh Options object clears inJustDecodeBounds so this pass allocates pixels; a
			// second stream is opened because the first was consumed and closed by the bounds
			// pass.
			options = new BitmapFactory.Options();
			options.inSampleSize = intScale;
			InputStream optionInputStream2 = new FileInputStream(poFile);
			Bitmap bitmap = BitmapFactory.decodeStream(optionInputStream2, null, options);
			optionInputStream2.close();


            Matrix matrix = new Matrix();
            switch (intImageOrientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    matrix.postRotate(90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    matrix.postRotate(180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    matrix.postRotate(270);
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                // Normal, missing and any other tag values, mirrored ones included, return the
                // sampled bitmap without making a second copy.
                default:
                    return bitmap;
            }

            // Rotation produces a new bitmap, so the sampled one is recycled once its pixels have
            // been copied.
            Bitmap dest = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            bitmap.recycle();
            return dest;

		} catch (FileNotFoundException e) {
			Log.e(kDEBUG_TAG, "mDecodeFile - FileNotFoundException = " + e.getLocalizedMessage());
			e.printStackTrace();
			return null;
		}
		catch (IOException e) {
			Log.e(kDEBUG_TAG, "mDecodeFile - IOException = " + e.getLocalizedMessage());
			e.printStackTrace();
			return null;
		}
	}

    /**
     * Scales so the longer side equals the requested dimension, using one factor for both axes to
     * keep proportions. An 800 by 400 bitmap with 200 requested gives a factor of 200 / 800 = 0.25
     * and a 200 by 100 result.
     */
    public static Bitmap GetResizedBitmap(Bitmap poRequestedBitMap, int pintRequestedDimension) {

        int intHeight = poRequestedBitMap.getWidth();
        int intWidth = poRequestedBitMap.getHeight();

        // When both sides already fit, createBitmap is called without a matrix, so the size is
        // unchanged; smaller images are never enlarged.
        if (pintRequestedDimension >= intWidth && pintRequestedDimension >= intHeight) {
            return Bitmap.createBitmap(poRequestedBitMap,0,0,intHeight,intWidth,null,false);
        }

        float intScaleHeight, intScaleWidth;
        // Both branches divide by the larger of the two sides, so the two scale values are always
        // equal.
        if (intWidth > intHeight) {
            intScaleHeight = pintRequestedDimension / (float)intWidth;
            intScaleWidth = pintRequestedDimension / (float)intWidth;
        }
        else {
            intScaleHeight = pintRequestedDimension / (float)intHeight;
            intScaleWidth = pintRequestedDimension / (float)intHeight;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(intScaleHeight, intScaleWidth);
        return Bitmap.createBitmap(poRequestedBitMap,0,0,intHeight,intWidth,matrix,false);
    }

    /**
     * Decodes a drawable resource with the same bounds pass and nearest-power-of-two factor as the
     * file decoder; no EXIF rotation is applied on this path.
     */
    public static Bitmap DecodeFileForDisplay(Context pContext,int drawableId, int pintMaxDimension, boolean pblnFixOrientation) {
        try {
            BitmapFactory.Options options;
            Bitmap bitmap;

            // Read the image dimensions
            int intScale;
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set, decodeResource returns no pixels and only fills the
            // dimensions in options.
            bitmap = BitmapFactory.decodeResource(pContext.getResources(), drawableId, options);
            if (options.outHeight > pintMaxDimension || options.outWidth > pintMaxDimension) {
                intScale =  (int) Math.pow(2, (int) Math.round(Math.log(pintMaxDimension / (double) Math.max(options.outHeight, options.outWidth)) / Math.log(0.5)));
            }
            else {
                intScale = 1;
            }

            options = new BitmapFactory.Options();
            options.inSampleSize = intScale;
            return BitmapFactory.decodeResource(pContext.getResources(), drawableId, options);

        }
        catch (Exception e) {
            // Any exception is logged and turned into a null return.
            Log.e(kDEBUG_TAG, "mDecodeFile - Exception = " + e.getLocalizedMessage());
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Decodes the Uri, sampled toward reqWidth by reqHeight, compresses it to PNG in memory and
     * returns the bytes as Base64 text with the DEFAULT flags.
     */
    public static String Base64EncodedImage(Context context, int reqWidth,
            int reqHeight, Uri originalUri) throws IOException {
        Bitmap bitmap = decodeSampledBitmapFromResource(originalUri, reqWidth,
                reqHeight, context);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT);

    }

    /**
     * Picks the largest power of two that keeps both halved sides at or above the request, so the
     * decoded image is never smaller than asked in either direction. For 4000 by 3000 with 1000 by
     * 1000 requested, the halves are 2000 and 1500. Factor 1 passes the test and doubles to 2.
     * Factor 2 gives 1000 and 750, which fails, so 2 is returned and the decode yields 2000 by
     * 1500.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // A factor of 1 is kept only when both sides already fit the request.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Opens the content Uri twice through the content resolver, once for bounds and once for
     * pixels, and sets the sample size from calculateInSampleSize between the two. Throws
     * FileNotFoundException when the resolver cannot open the Uri.
     */
    public static Bitmap decodeSampledBitmapFromResource(Uri imageUri,
            int reqWidth, int reqHeight, Context context)
            throws FileNotFoundException {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // The empty Rect is passed as the padding argument; because inJustDecodeBounds is set,
        // only the dimensions in options are filled.
        BitmapFactory
                .decodeStream(
                        context.getContentResolver()
                                .openInputStream(imageUri), new Rect(0, 0, 0, 0),
                        options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth,
                reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeStream(
                context.getContentResolver().openInputStream(imageUri), new Rect(0, 0, 0, 0), options);
    }
}
