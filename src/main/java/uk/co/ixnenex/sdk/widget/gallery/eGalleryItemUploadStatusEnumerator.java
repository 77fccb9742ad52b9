/*
 * Upload states of a gallery item, each with a numeric ID and a display name, plus lookups by
 * either that fall back to PENDING.
 */
package uk.co.ixnenex.sdk.widget.gallery;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public enum eGalleryItemUploadStatusEnumerator {
    PENDING(0, "Pending"),
    IN_PROGRESS(10, "In Progress"),
    FAILED(15, "Failed"),
    COMPLETE(20, "Complete");

    private final int mintEnumID;
    private final String mstrName;

    eGalleryItemUploadStatusEnumerator(final int nEnumID, final String strEnumName){
        mintEnumID = nEnumID;
        mstrName = strEnumName;
    }

    public int getEnumID(){
        return mintEnumID;
    }
    public String getName() { return mstrName; }

    /**
     * An unknown ID, such as 5, returns PENDING rather than null.
     */
    @NonNull
    public static eGalleryItemUploadStatusEnumerator getByEnumID(final int nEnumID) {
        for(eGalleryItemUploadStatusEnumerator oEnum : values())
            if(nEnumID == oEnum.getEnumID())
                return oEnum;
        return eGalleryItemUploadStatusEnumerator.PENDING;
    }

    /**
     * Names are matched ignoring case, so "complete" gives COMPLETE; no name is empty, so a null,
     * empty or unknown name gives PENDING.
     */
    @NonNull
    public static eGalleryItemUploadStatusEnumerator getByName(final String strName) {
        for(eGalleryItemUploadStatusEnumerator oEnum : values())
            if(TextUtils.isEmpty(strName)) {
                if (TextUtils.isEmpty(oEnum.getName()))
                    return oEnum;
            } else if(strName.equalsIgnoreCase(oEnum.getName()))
                return oEnum;
        return eGalleryItemUploadStatusEnumerator.PENDING;
    }
}
