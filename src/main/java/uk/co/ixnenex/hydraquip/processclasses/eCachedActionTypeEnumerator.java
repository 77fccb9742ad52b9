/*
 * Names the kinds of cached action, each with a short code and a readable name, and finds
 * constants by either one; any failed lookup gives UNKNOWN.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.text.TextUtils;

public enum eCachedActionTypeEnumerator
{
    /**
     * The only constant with a null code, so getByEnumID maps null or empty input to it.
     */
    UNKNOWN( null, "Unknown" ),
    STARTJOB( "SJ", "Start Job" ),
    REJECTJOB( "RJ", "Reject Job" ),
    RISKASSESSMENT( "RA", "Risk Assessment" ),
    IMAGEUPLOAD( "IU", "Image Upload" ),
    IMAGECAPTIONUPLOAD( "ICU", "Image Caption Upload" ),
    SIGNATUREUPLOAD( "SU", "Sign Upload" ),
    COMPLETEJOB( "CJ", "Complete Job" ),
    CANCELORDER( "CN", "Cancel Order" ),
    NEWJOB( "NJ", "New Job" ),
    UPDATEETA( "UE", "Update ETA" ),
    UPDATEESTIMATE( "ED", "Update Estimate" ),
    UPDATEORDER( "RO", "Update Order" );

    private final String mstrEnumID;
    private final String mstrName;

    eCachedActionTypeEnumerator( String strEnumID, String strName )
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
     * The code match ignores case, so "sj" gives STARTJOB, and an unlisted code gives UNKNOWN.
     */
    public static eCachedActionTypeEnumerator getByEnumID( String strEnumID )
    {
        for ( eCachedActionTypeEnumerator item : eCachedActionTypeEnumerator.values() )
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
     * Matches the readable names, not the constant names: "start job" gives STARTJOB but
     * "STARTJOB" gives UNKNOWN. No name is empty, so null or empty input also ends at UNKNOWN.
     */
    public static eCachedActionTypeEnumerator getByName( String strName )
    {
        for ( eCachedActionTypeEnumerator item : eCachedActionTypeEnumerator.values() )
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
