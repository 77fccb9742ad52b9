/*
 * Three booking-job enable modes, each with a numeric ID in steps of ten and a name equal to the
 * constant's name, with lookups from either form.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.text.TextUtils;

public enum eBookJobEnableEnumerator
{
    ON( 0, "ON" ),
    OFF( 10, "OFF" ),
    TIMED( 20, "TIMED" );

    private final int mintEnumID;
    private final String mstrName;

    eBookJobEnableEnumerator( int intEnumID, String strName )
    {
        mintEnumID = intEnumID;
        mstrName = strName;
    }

    public int getEnumID()
    {
        return mintEnumID;
    }

    public String getEnumIdAsString()
    {
        return String.valueOf( mintEnumID );
    }

    public String getName()
    {
        return mstrName;
    }

    /**
     * An unmatched ID falls back to TIMED, so getByEnumID(5) returns TIMED; parseOrNull can tell
     * an unknown value apart.
     */
    public static eBookJobEnableEnumerator getByEnumID( int intEnumID )
    {
        for ( eBookJobEnableEnumerator item : eBookJobEnableEnumerator.values() )
        {
            if ( item.getEnumID() == intEnumID )
            {
                return item;
            }
        }

        return TIMED;
    }

    /**
     * The match is exact and case-sensitive, so "on" falls back to TIMED.
     */
    public static eBookJobEnableEnumerator getByName( String strName )
    {
        for ( eBookJobEnableEnumerator item : eBookJobEnableEnumerator.values() )
        {
            if ( item.getName().equals( strName ) )
            {
                return item;
            }
        }

        return TIMED;
    }


    /**
     * Accepts either form: "10" parses and matches OFF, while "OFF" fails the integer parse,
     * prints a stack trace, and then matches by name. Null, empty or unmatched input returns null;
     * for example, "5" parses but matches no ID and then fails the name check too.
     */
    public static eBookJobEnableEnumerator parseOrNull( String pstrValue )
    {
        if ( TextUtils.isEmpty( pstrValue ) )
        {
            return null;
        }

        try
        {
            final int lintEnumID = Integer.parseInt( pstrValue );

            for ( eBookJobEnableEnumerator item : eBookJobEnableEnumerator.values() )
            {
                if ( item.getEnumID() == lintEnumID )
                {
                    return item;
                }
            }
        }
        catch ( NumberFormatException e )
        {
            e.printStackTrace();

        }


        for ( eBookJobEnableEnumerator item : eBookJobEnableEnumerator.values() )
        {
            if ( item.getName().equals( pstrValue ) )
            {
                return item;
            }
        }

        return null;

    }
}
