/*
 * One answerable row in the vehicle check list: it carries a title and a position and holds the
 * answer, either IsGood for yes/no rows or free text in Info, and isHeaderItem returns false.
 */
package uk.co.ixnenex.hydraquip.processclasses;

public class cVehicleCheckDetailsItem implements iVehicleCheckItem
{
    public boolean IsGood;
    public boolean IsBinaryResult;
    public String Info;
    public String Reason;
    public boolean IsEquipment;
    private int mintIndex;
    private String mstrTitle;

    /**
     * Defaults to good, yes/no and not equipment; the four-argument constructor then overrides the
     * last two.
     */
    public cVehicleCheckDetailsItem( String strTitle, int intIndex )
    {
        mstrTitle = strTitle;
        mintIndex = intIndex;
        IsGood = true;
        IsBinaryResult = true;
        IsEquipment = false;
    }

    public cVehicleCheckDetailsItem( String strTitle, int intIndex, boolean blnIsBinaryResult, boolean blnIsEquipment )
    {
        this( strTitle, intIndex );
        IsBinaryResult = blnIsBinaryResult;
        IsEquipment = blnIsEquipment;
    }

    @Override
    public int getIndex()
    {
        return mintIndex;
    }

    @Override
    public String getTitle()
    {
        return mstrTitle;
    }

    @Override
    public boolean isHeaderItem()
    {
        return false;
    }
}
