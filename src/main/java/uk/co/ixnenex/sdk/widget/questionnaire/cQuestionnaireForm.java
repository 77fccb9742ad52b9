/*
 * A questionnaire form as exchanged in JSON, with each field mapped to a short key, plus helpers
 * to look up questions and enabled features. IDs, title, date, question sets and feature codes
 * arrive together through fromJson and leave through toJson. The four DatasetFirst fields hold a
 * text, number, badge and photo answer.
 */
package uk.co.ixnenex.sdk.widget.questionnaire;

import android.text.TextUtils;
import android.widget.EditText;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Date;

import uk.co.ixnenex.sdk.api.eFormFeatureTypeEnumerator;

public class cQuestionnaireForm {

    private final static String TAG = "cQuestionForm";
    //region Constants
    public static final int kFORM_TYPE_GENERAL_FORM = 200;
    public static final int kFORM_TYPE_DATASET_FORM = 300;
    //endregion

    public transient EditText SaveAsView;

    //region Serialized Fields
    @SerializedName(value = "foid")
    private int FOID;

    @SerializedName(value = "frid")
    private int FRID;

    @SerializedName(value = "rfkid")
    private int ResultFKID;

    @SerializedName(value = "fktype")
    private int FKType;

    @SerializedName(value = "saveas")
    private String SaveAs;

    @SerializedName(value = "tit")
    private String Title;

    @SerializedName(value = "dsc")
    private String Description;

    @SerializedName(value = "when")
    private Date When;

    @SerializedName(value = "onsite")
    private boolean IsOnSite;

    @SerializedName(value = "qs")
    private ArrayList<cQuestionSet> QuestionSetList;

    @SerializedName(value = "feats")
    private ArrayList<Integer> FeatureTypes;

    @SerializedName(value = "tx")
    private String DatasetFirstTextAnswer;

    @SerializedName(value = "no")
    private String DatasetFirstNumberAnswer;

    @SerializedName(value = "bg")
    private cDatasetBadge DatasetFirstDropdownAnswer;

    @SerializedName(value = "faid")
    private String DatasetFirstPhotoAnswer;

    @SerializedName(value = "auto")
    private boolean IsSaveAsAutoNumbering;
    //endregion

    //region Getters & Setters

    public int getFOID() {
        return FOID;
    }

    public void setFOID(int FOID) {
        this.FOID = FOID;
    }

    public int getFRID() {
        return FRID;
    }

    public void setFRID(int FRID) {
        this.FRID = FRID;
    }

    public int getResultFKID() {
        return ResultFKID;
    }

    public void setResultFKID(int resultFKID) {
        ResultFKID = resultFKID;
    }

    public int getFKType() {
        return FKType;
    }

    public void setFKType(int FKType) {
        this.FKType = FKType;
    }

    public String getSaveAs() {
        return SaveAs;
    }

    public void setSaveAs(String SaveAs) {
        this.SaveAs = SaveAs;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String Title) {
        this.Title = Title;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String Description) {
        this.Description = Description;
    }

    public Date getWhen() {
        return When;
    }

    public void setWhen(Date when) {
        When = when;
    }

    public boolean IsOnSite() {
        return IsOnSite;
    }

    public void setIsOnSite(boolean IsOnSite) {
        this.IsOnSite = IsOnSite;
    }

    public ArrayList<cQuestionSet> getQuestionSetList() {
        // Returns the form's own list, so changes made through it affect this form.
        return QuestionSetList;
    }

    public void setQuestionSetList(ArrayList<cQuestionSet> questionSetList) {
        QuestionSetList = questionSetList;
    }

    public ArrayList<Integer> getFeatureTypes() {
        return FeatureTypes;
    }

    public boolean IsSaveAsAutoNumbering() {
        return IsSaveAsAutoNumbering;
    }

    public String getDatasetFirstTextAnswer() {
        return DatasetFirstTextAnswer;
    }

    public String getDatasetFirstNumberAnswer() {
        return DatasetFirstNumberAnswer;
    }

    public cDatasetBadge getDatasetFirstDropdownAnswer() {
        return DatasetFirstDropdownAnswer;
    }

    public String getDatasetFirstPhotoAnswer() {
        // When the value is not digits-only, everything from the first dot on is removed and the
        // result is stored back in the field. Example: "photo.jpg" becomes "photo", while "1234"
        // and "" are returned unchanged.
        if (!TextUtils.isEmpty(DatasetFirstPhotoAnswer))
            if (!TextUtils.isDigitsOnly(DatasetFirstPhotoAnswer)) {
                if (DatasetFirstPhotoAnswer.contains(".")) {
                    // keep only the part before the first dot
                    String[] aryParts = DatasetFirstPhotoAnswer.split("\\.");
                    DatasetFirstPhotoAnswer = aryParts[0];
                }
            }

        return DatasetFirstPhotoAnswer;
    }

    //endregion

    //region Public Methods
    public static cQuestionnaireForm fromJson(String strJson) {
        // Gson returns null for empty input. A missing "qs" or "feats" leaves that list null,
        // which the lookups below allow for.
        Gson oGson = new GsonBuilder().create();
        return oGson.fromJson(strJson, cQuestionnaireForm.class);
    }

    public String toJson() {
        Gson oGson = new GsonBuilder().create();
        return oGson.toJson(this);
    }

    public cQuestionSet getQuestionForFQID(int intFQID) {
        // Returns the first question with a matching id. It returns null for ids of zero or less,
        // for a null or empty list, and when nothing matches.
        if (intFQID > 0)
            if (QuestionSetList != null)
                if (QuestionSetList.size() > 0) {
                    for (cQuestionSet oQuestion : QuestionSetList) {
                        if (oQuestion.getFQID() == intFQID)
                            return oQuestion;
                    }
                }

        return null;
    }

    public boolean IsFormFeatureEnabled(eFormFeatureTypeEnumerator eFeatureType) {
        // contains boxes the id, and Integer equality compares values, so code 5 matches an
        // element 5. A null or empty list means no feature is enabled.
        if (FeatureTypes != null)
            if (FeatureTypes.size() > 0)
                return FeatureTypes.contains(
                        eFeatureType.getEnumID()
                );

        return false;
    }
    //endregion
}
