/*
 * Record types for cached entries, each with a one-letter code and a readable name; lookups by
 * either fall back to UNKNOWN, the only constant with a null code.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.text.TextUtils;

public enum eCachedResourceTypeEnumerator
{
    UNKNOWN( null, "Unknown" ),
    JOB( "J", "Job" ),
    ORDER( "O", "Order" ),
    VEHICLE_CHECK( "V", "Vehicle Check" );

    private final String mstrEnumID;
    private final String mstrName;

    eCachedResourceTypeEnumerator( String strEnumID, String strName )
    {
        mstrEnumID = strEnumID;
        mstrName = strName;
    }

    public String getEnumID()
    {
        return mstrEnumID;
    }

    public String getName()
    {
        return mstrName;
    }

    /**
     * Ignores case, so "v" gives VEHICLE_CHECK; null or empty input matches UNKNOWN's null code.
     */
    public static eCachedResourceTypeEnumerator getByEnumID( String strEnumID )
    {
        for ( eCachedResourceTypeEnumerator item : eCachedResourceTypeEnumerator.values() )
        {
            if ( TextUtils.isEmpty( strEnumID ) )
            {
                if ( TextUtils.isEmpty( item.getEnumID() ) )
                    return item;
            }
            else
            {
                if ( strEnumID.equalsIgnoreCase( item.getEnumID() ) )
                    return item;
            }

        }
        return UNKNOWN;
    }

    /**
     * Matches readable names such as "vehicle check", not constant names; "VEHICLE_CHECK" gives
     * UNKNOWN.
     */
    public static eCachedResourceTypeEnumerator getByName( String strName )
    {
        for ( eCachedResourceTypeEnumerator item : eCachedResourceTypeEnumerator.values() )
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
