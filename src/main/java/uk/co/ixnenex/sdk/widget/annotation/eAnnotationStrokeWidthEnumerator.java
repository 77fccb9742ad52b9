/*
 * Gives each stroke width constant an integer ID and maps IDs back to constants.
 */
package uk.co.ixnenex.sdk.widget.annotation;

public enum eAnnotationStrokeWidthEnumerator {

    WIDTH_1PT(8),
    WIDTH_2PT(16),
    WIDTH_3PT(32),
    WIDTH_6PT(48),
    WIDTH_8PT(64);
    private final int mintEnumID;

    eAnnotationStrokeWidthEnumerator(int objEnumID) {
        mintEnumID = objEnumID;
    }

    public int getEnumID() {
        return mintEnumID;
    }

    /**
     * An ID not listed, such as 24, returns WIDTH_3PT, so callers never get null.
     */
    public static eAnnotationStrokeWidthEnumerator getByEnumID(int objEnumID) {

        for (eAnnotationStrokeWidthEnumerator oValue : values()) {
            if (objEnumID == oValue.getEnumID()) {
                return oValue;
            }
        }

        return WIDTH_3PT;
    }
}
