/*
 * Maps the numeric operator codes used in rule JSON to named operators.
 */
package uk.co.ixnenex.sdk.widget.questionnaire;

public enum eLogicOperatorTypeEnumerator {

    //region Enumerators

    AND(10),
    OR(11),
    EQUALS(20),
    NOT_EQUALS(21),
    LESS_THAN(22),
    LESS_THAN_EQUALS(23),
    GREATER_THAN(24),
    GREATER_THAN_EQUALS(25),
    IN(26);

    //endregion

    //region Variables
    private final int mintEnumID;
    //endregion

    //region Constructor
    eLogicOperatorTypeEnumerator(int intEnumID) {
        mintEnumID = intEnumID;
    }

    //endregion

    public int getEnumID() {
        return mintEnumID;
    }

    /**
     * Searches values() in order. An unknown code, including the 0 left by a missing field, falls
     * back to EQUALS; for example, 99 gives EQUALS.
     */
    public static eLogicOperatorTypeEnumerator getByEnumID(int intEnumID) {
        for (eLogicOperatorTypeEnumerator eType : values()) {
            if (intEnumID == eType.getEnumID())
                return eType;
        }
        return eLogicOperatorTypeEnumerator.EQUALS;
    }
}
