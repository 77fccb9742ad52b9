/*
 * Maps the numeric property codes of question rules to MANDATORY, CORRECT or UNKNOWN.
 */
package uk.co.ixnenex.sdk.widget.questionnaire;

public enum eQuestionRulePropertyEnumerator {

    //region Enumerators
    UNKNOWN(0),
    MANDATORY(10),
    CORRECT(20);
    //endregion

    //region Variables
    private final int mintEnumID;
    //endregion

    //region Constructor
    eQuestionRulePropertyEnumerator(int intEnumID) {
        mintEnumID = intEnumID;
    }

    //endregion

    public int getEnumID() {
        return mintEnumID;
    }

    /**
     * Searches values() in order. Any code not listed, such as 15, gives UNKNOWN, which
     * cQuestionRules treats as no check.
     */
    public static eQuestionRulePropertyEnumerator getByEnumID(int intEnumID) {
        for (eQuestionRulePropertyEnumerator eType : values()) {
            if (intEnumID == eType.getEnumID())
                return eType;
        }
        return eQuestionRulePropertyEnumerator.UNKNOWN;
    }
}
