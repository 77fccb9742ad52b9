/*
 * Labels a job overview entry with one of eight section types, fixed at construction and held in a
 * public field.
 */
package uk.co.ixnenex.hydraquip.processclasses;

public class cJobOverviewItem {
    public enum eJobOverviewItemType {
        DESCRIPTION,
        CALLOUT_AND_CLOSE_JOB,
        CALLOUT_AND_LABOUR,
        MACHINE_DETAILS,
        OPERATIONAL_PROCEDURES,
        PRODUCTS,
        HOSE_REGISTER,
        IMAGES;
    }

    public cJobOverviewItem(eJobOverviewItemType enumType) {


        enumJobOverviewType = enumType;
    }

    public eJobOverviewItemType enumJobOverviewType;

}
