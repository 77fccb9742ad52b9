/*
 * Lists the kinds of entity a custom picker can show, each with a fixed numeric ID and a display
 * name. The IDs are not contiguous: 0 to 8, then 100 for DATASET.
 */
package uk.co.ixnenex.sdk.widget.custompicker;

public enum eCustomPickerTypeEnumerator
{
    WAREHOUSE(0, "Warehouse"),
    PRODUCT(1, "Product"),
    COMPANY(2, "Company"),
    COMPANY_CUSTOMER(3, "Company Customer"),
    COMPANY_SUPPLIER(4, "Company Supplier"),
    USER(5, "User"),
    USER_CUSTOMER(6, "User Customer"),
    JOB_PRIORITY(7, "Job Priority"),
    USER_WORKER(8, "User Worker"),
    DATASET(100, "Data set");

    private final int mintEnumID;
    private final String mstrName;

    private eCustomPickerTypeEnumerator(int intEnumID, String strName)
    {
        this.mintEnumID         = intEnumID;
        this.mstrName           = strName;
    }

    public int getEnumID() {
        return mintEnumID;
    }
    public String getName() {
        return  mstrName;
    }

    /**
     * Scans all constants by ID; any unknown ID falls back to WAREHOUSE, so getByEnumID(9) and
     * getByEnumID(0) both return WAREHOUSE.
     */
    public static eCustomPickerTypeEnumerator getByEnumID(int intEnumID)
    {
        for (eCustomPickerTypeEnumerator p : values())
        {
            if (intEnumID == p.getEnumID())
            {
                return p;
            }
        }

        return WAREHOUSE;
    }

    /**
     * Gives the display name, e.g. "Company Customer" rather than COMPANY_CUSTOMER.
     */
    @Override
    public String toString() {
        return this.getName();
    }
}
