package uk.co.ixnenex.sdk.image;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * One image load: which image, the result, and the handler told when it is done. Queues find a
 * request by identity, so equals is not overridden.
 */
public class cImageRequest {

    /**
     * A message's Bundle must use these same keys for the Bundle constructor to read the request
     * back.
     */
    public static final String kBUNDLE_KEY_IMAGE_NAME = "ImageName";
    public static final String kBUNDLE_KEY_IMAGE_TYPE = "ImageType";
    public static final String kBUNDLE_KEY_TAG = "Tag";
    public static final String kBUNDLE_KEY_IMAGE = "Image";
    public static final String kBUNDLE_KEY_IS_DEFAULT_IMAGE = "IsDefaultImage";

    public String ImageName;
    public int ImageType;
    public int Tag;
    public Bitmap Image;
    /**
     * True while Image is the holding image for the type rather than the requested one.
     */
    public boolean IsDefaultImage;
    public boolean IsOutOfDate;
    public boolean NeedsDateCheck;
    public cImageDownloadHandler DownloadHandler;

    public cImageRequest(String strImageName, int intImageType) {
        ImageName = strImageName;
        ImageType = intImageType;
    }

    /**
     * Rebuilds a finished request from a handler message's data, under the kBUNDLE_KEY_ keys.
     */
    public cImageRequest(Bundle oBundle) {
        // Missing keys leave a null name, 0 for the ints and false for the flag. IsOutOfDate,
        // NeedsDateCheck and DownloadHandler are not carried in the Bundle.
        ImageName = oBundle.getString(kBUNDLE_KEY_IMAGE_NAME);
        ImageType = oBundle.getInt(kBUNDLE_KEY_IMAGE_TYPE);
        Tag = oBundle.getInt(kBUNDLE_KEY_TAG);
        Image = oBundle.getParcelable(kBUNDLE_KEY_IMAGE);
        IsDefaultImage = oBundle.getBoolean(kBUNDLE_KEY_IS_DEFAULT_IMAGE);
    }

    /**
     * The memory-cache key, one per image name and type.
     */
    public String CacheKey() {
        // For example, name "logo" with type 2 gives "logo_2", and a null name gives "null_2".
        return ImageName + "_" + ImageType;
    }
}
