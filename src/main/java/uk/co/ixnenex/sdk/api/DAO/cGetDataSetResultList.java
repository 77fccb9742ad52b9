/*
 * Plain holder for a count, a list of forms and a list of feature type numbers; they start as zero
 * and empty lists, so a new instance can be filled without null checks.
 */
package uk.co.ixnenex.sdk.api.DAO;

import java.util.ArrayList;

import uk.co.ixnenex.sdk.widget.questionnaire.cQuestionnaireForm;

public class cGetDataSetResultList {

    public int Count = 0;

    public ArrayList<cQuestionnaireForm> Results = new ArrayList<cQuestionnaireForm>();

    public ArrayList<Integer> FeatureTypes = new ArrayList<Integer>();

}
