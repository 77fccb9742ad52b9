/*
 * Gives each stroke colour a fixed integer ID, from 10 to 100 in steps of 10, and maps IDs back to
 * constants.
 */
package uk.co.ixnenex.sdk.widget.annotation;

public enum eAnnotationStrokeColorEnumerator {

    RED(10),
    ORANGE(20),
    YELLOW(30),
    GREEN(40),
    DARK_GREY(50),
    DARK_BLUE(60),
    PURPLE(70),
    LIGHT_GREY(80),
    LIGHT_BLUE(90),
    TEAL(100);

    private final int mintEnumID;

    eAnnotationStrokeColorEnumerator(int objEnumID) {
        mintEnumID = objEnumID;
    }

    public int getEnumID() {
        return mintEnumID;
    }

    /**
     * A linear scan over the constants; an unknown ID such as 15 or 0 returns GREEN, never null.
     */
    public static eAnnotationStrokeColorEnumerator getByEnumID(int objEnumID) {

        for (eAnnotationStrokeColorEnumerator oValue : values()) {
            if (objEnumID == oValue.getEnumID()) {
                return oValue;
            }
        }

        return GREEN;
    }
}
