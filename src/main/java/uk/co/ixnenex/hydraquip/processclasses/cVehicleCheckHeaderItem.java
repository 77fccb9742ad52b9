/*
 * A section heading in the vehicle check list that carries only a title and a position;
 * isHeaderItem returns true, which sets it apart from cVehicleCheckDetailsItem.
 */
package uk.co.ixnenex.hydraquip.processclasses;

public class cVehicleCheckHeaderItem implements iVehicleCheckItem
{
    private String mstrTitle;
    private int mintIndex;

    public cVehicleCheckHeaderItem( String strTitle, int intIndex )
    {
        mstrTitle = strTitle;
        mintIndex = intIndex;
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
        return true;
    }
}
