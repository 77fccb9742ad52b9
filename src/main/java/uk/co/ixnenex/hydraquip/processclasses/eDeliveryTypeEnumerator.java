/*
 * Delivery types keyed by integer ID with a descriptive name; a lookup by either that finds
 * nothing falls back to UNKNOWN, which also holds ID 0.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.text.TextUtils;

public enum eDeliveryTypeEnumerator
{
    UNKNOWN( 0, "Unknown" ),
    NEW_ADDRESS( 1, "Address supplied in the request" ),
    SUPPLIER( 2, "Collect from supplier" ),
    HOME( 3, "Home" );

    private final int mintEnumID;
    private final String mstrName;

    eDeliveryTypeEnumerator( int intEnumID, String strName )
    {
        mintEnumID = intEnumID;
        mstrName = strName;
    }

    public int getEnumID()
    {
        return mintEnumID;
    }

    public String getName()
    {
        return mstrName;
    }

    /**
     * Both 0 and any unlisted ID, such as 7, give UNKNOWN.
     */
    public static eDeliveryTypeEnumerator getByEnumID( int intEnumID )
    {
        for ( eDeliveryTypeEnumerator item : eDeliveryTypeEnumerator.values() )
        {
            if ( intEnumID == item.getEnumID() )
                return item;
        }
        return UNKNOWN;
    }

    /**
     * Compares the full description without regard to case, so "home" gives HOME while
     * "NEW_ADDRESS" gives UNKNOWN; no name is empty, so null or empty input also gives UNKNOWN.
     */
    public static eDeliveryTypeEnumerator getByName( String strName )
    {
        for ( eDeliveryTypeEnumerator item : eDeliveryTypeEnumerator.values() )
        {
            if ( TextUtils.isEmpty( strName ) )
            {
                if ( TextUtils.isEmpty( item.getName() ) )
                    return item;
            }
            else
            {
                if ( strName.equalsIgnoreCase( item.getName() ) )
                    return item;
            }
        }
        return UNKNOWN;
    }
}
