package uk.co.ixnenex.sdk.widget.questionnaire;

/**
 * Question types, matched on the question's "qtid". The server's numeric ids are not known from
 * this code: the ids below are numbered in declaration order (UNKNOWN is 0) and must be replaced
 * with the server's values once known.
 */
public enum eQuestionTypeEnumerator {

    //region Enumerators
    UNKNOWN(0),
    TEXT_SINGLE_LINE(1),
    DECIMAL_NUMBER(2),
    INTEGER_NUMBER(3),
    TEXT_MULTILINE(4),
    DROPDOWN_LIST(5),
    DROPDOWN_LIST_2D(6),
    RADIO_TRI_STATE(7),
    RADIO_LIST(8),
    TIME_ONLY(9),
    DATE_ONLY(10),
    DATE_AND_TIME(11),
    CHECKBOX_LIST(12),
    CHECKBOX(13),
    MULTI_SELECT_LIST(14),
    PHOTO(15),
    SIGNATURE(16),
    FILE_UPLOAD(17),
    CUSTOM_PICKER(18),
    DATA_SET_DROPDOWN(19),
    TITLE_ONLY(20),
    TITLE_LONG(21),
    PARAGRAPH(22),
    REFERENCE_LINKS(23),
    IMAGE_VIEW(24),
    HTML_VIEW(25),
    FILE_DOWNLOAD(26);
    //endregion

    //region Variables
    private final int mintEnumID;
    //endregion

    //region Constructor
    eQuestionTypeEnumerator(int intEnumID) {
        // Lookups use the stored id, not the ordinal, so reordering constants keeps their ids. Ids
        // must stay unique, because getByEnumID returns the first match.
        mintEnumID = intEnumID;
    }

    //endregion

    public int getEnumID() {
        return mintEnumID;
    }

    /**
     * Unmatched ids return UNKNOWN, never null, so switches on the type fall to their default.
     */
    public static eQuestionTypeEnumerator getByEnumID(int intEnumID) {
        // This is a linear scan, and values() makes a new array on each call.
        for (eQuestionTypeEnumerator eType : values()) {
            if (intEnumID == eType.getEnumID())
                return eType;
        }
        return eQuestionTypeEnumerator.UNKNOWN;
    }
}
