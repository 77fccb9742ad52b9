/*
 * A rule condition read from JSON. It compares a stored answer ("ans") with a given value using an
 * operator code from "lop", and carries an "fqid" id exposed through getFQID.
 */
package uk.co.ixnenex.sdk.widget.questionnaire;

import com.google.gson.annotations.SerializedName;

public class cQuestionRuleCondition {

    private final static String TAG = "cQuestRuleCondn";

    //region Variables
    @SerializedName(value = "ans")
    private String mstrAnswer;

    @SerializedName(value = "fqid")
    private int mintFQID;

    @SerializedName(value = "lop")
    private int mintLOP;
    //endregion

    //region Public Methods

    public boolean Validate(String strValue) {
        switch (getLogicalOperatorType()) {
            case AND:
                break;
            case OR:
                break;
            case EQUALS:
                return getAnswer().equals(strValue);
            case NOT_EQUALS:
                return !getAnswer().equals(strValue);
            case LESS_THAN:
                break;
            case LESS_THAN_EQUALS:
                break;
            case GREATER_THAN:
                break;
            case GREATER_THAN_EQUALS:
                break;
            case IN:
                break;
        }
        return false;
    }

    public eLogicOperatorTypeEnumerator getLogicalOperatorType() {
        return eLogicOperatorTypeEnumerator.getByEnumID(mintLOP);
    }

    public int getFQID() {
        return mintFQID;
    }

    public String getAnswer() {
        return mstrAnswer;
    }
    //endregion
}
