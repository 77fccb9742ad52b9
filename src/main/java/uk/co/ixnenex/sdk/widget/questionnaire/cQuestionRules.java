/*
 * A rule that changes how one question is checked, based on another question's answer. The
 * condition is tested against moAnswer's answer, which selects "tval" or "fval". The property type
 * then decides what that string means: under MANDATORY a true value makes the question required
 * for this check, and under CORRECT a false value marks the answer wrong.
 */
package uk.co.ixnenex.sdk.widget.questionnaire;

import com.google.gson.annotations.SerializedName;

public class cQuestionRules {

    private final static String TAG = "cQuestionRules";

    //region Variables
    @SerializedName(value = "prp")
    private int mintPropertyType;

    @SerializedName(value = "tval")
    private String mstrTrueValue;

    @SerializedName(value = "fval")
    private String mstrFalseValue;

    @SerializedName(value = "cond")
    private cQuestionRuleCondition moCondition;
    //endregion

    //region Public Methods

    public String ValidateQuestions(
            cQuestionSet moQuestion,
            cQuestionSet moAnswer,
            QuestionnaireLayout oQuestionnaireLayout) {
        if (moCondition != null) {
            String mstrValue;

            if (moCondition.Validate(moAnswer.GetAnswer())) {
                mstrValue = mstrTrueValue;
            } else {
                mstrValue = mstrFalseValue;
            }

            switch (getPropertyType()) {
                case MANDATORY:
                    // Boolean.parseBoolean accepts "true" in any letter case and treats null or
                    // any other text as false. A question that is already required is skipped
                    // here.
                    if (Boolean.parseBoolean(mstrValue)) {
                        if (!moQuestion.isRequired())
                            return moQuestion.ValidateMandatory(oQuestionnaireLayout);
                    }
                    break;

                case CORRECT:
                    // Example: a condition that fails with fval "false" gives "Incorrect Answer
                    // for : " followed by the question title.
                    if (!Boolean.parseBoolean(mstrValue))
                        return "Incorrect Answer for : " + moQuestion.getTitle();
                    break;
                case UNKNOWN:
                    break;
            }

        }

        return null;
    }

    public eQuestionRulePropertyEnumerator getPropertyType() {
        return eQuestionRulePropertyEnumerator.getByEnumID(mintPropertyType);
    }

    public String getTrueValue() {
        return mstrTrueValue;
    }

    public String getFalseValue() {
        return mstrFalseValue;
    }

    public cQuestionRuleCondition getCondition() {
        return moCondition;
    }
    //endregion

}
