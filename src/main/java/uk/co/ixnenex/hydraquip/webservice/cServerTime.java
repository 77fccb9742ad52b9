package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts dates to and from the server's ISO formats and keeps the offset between the device
 * clock and the server clock.
 */
public class cServerTime {

    /*Define String for debuging the class*/
    private static final String TAG = "cServerTime";

    /*Date format constants*/
    public static final String kDEFAULT_MIN_DATE_Z = "1970-01-01T00:00:00";
    public static final String kDEFAULT_MIN_DATE = "1970-01-01T00:00:00.000+01:00";
    private static final String kISO_DATE_FORMAT_Z = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    private static final String kISO_DATE_FORMAT_WS = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";

    /*Preference constants*/
    private static final String kPREFS_KEY_SERVER_TIME_DIFF = "ServerTimeDiff";
    private static final String kPREFS_NAME = "cServerTime";

    /*Define queue object for static threading*/
    private static final Object moThreadingLock_Time = new Object();

    /*Define static long variable for the offset between the apps
    * clock time and the servers*/
    private static long mlngServerTimeDiff = 0;

    /*Procedure to check if the date falls in or before the default minimum year*/
    public static boolean IsDateDefaultMinimum(Date dtDate) throws ParseException {
        Calendar oCal = Calendar.getInstance();
        oCal.setTime(dtDate);
        // Any date in 1970 or earlier counts as the minimum, judged in the device's default time
        // zone.
        return !(oCal.get(Calendar.YEAR) > 1970);
    }

    /**
     * Dates at the minimum are formatted in the device time zone, not UTC. The 'Z' suffix is
     * literal either way.
     */
    public static String dateToString_ISO_Z(Date dtmDate) throws ParseException {
        /*Create date object using iso format when java is retrieving the date from the server*/
        SimpleDateFormat oJdbcISOFormat = new SimpleDateFormat(kISO_DATE_FORMAT_Z, Locale.UK);

        /*Check if the date does not contain the minimum date value*/
        if (!IsDateDefaultMinimum(dtmDate)) {
            /*Set the time zone to what the utc is as the database holds time as utc*/
            TimeZone oTimeZoneUTC = TimeZone.getTimeZone("UTC");
            oJdbcISOFormat.setTimeZone(oTimeZoneUTC);
        }
        return oJdbcISOFormat.format(dtmDate);
    }

    /*Procedure to output time as a format returned from the web server*/
    public static Date stringToDate_ISO_Z(String strDate) throws ParseException {

        /*Remove everything from the first '.' onwards if it exists*/
        String strFormattedTime = new String(strDate);
        // Fractional seconds and everything after them, including any offset, are cut off. For
        // example, "2020-05-01T10:00:00.000+01:00" becomes "2020-05-01T10:00:00".
        if (strFormattedTime.indexOf(".") > -1) {
            strFormattedTime = strFormattedTime.substring(0, strFormattedTime.indexOf("."));
        }
        /*Remove a trailing offset when there are no fractional seconds*/
        strFormattedTime = strFormattedTime.replaceFirst("[+-]\\d\\d:?\\d\\d$", "");

        // A trailing 'Z' is ensured so that the literal 'Z' in the pattern matches.
        if (!strFormattedTime.endsWith("Z") && !strFormattedTime.endsWith("z"))
            strFormattedTime = strFormattedTime + "Z";

        /*Create date object using iso format when java is retrieving the date from the server*/
        SimpleDateFormat oJdbcISOFormat = new SimpleDateFormat(kISO_DATE_FORMAT_Z, Locale.UK);
        oJdbcISOFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        /*Get the date from the formatted string, read as UTC*/
        Date dtServerTime = oJdbcISOFormat.parse(strFormattedTime);

        /*Get calendar object to allows time allocation*/
        Calendar oCal = Calendar.getInstance();
        // Only offsets of +01:00 and -01:00 are corrected. For example, "10:00:00.000+01:00" gives
        // 09:00 UTC, and any other offset is treated as UTC.
        oCal.setTime(dtServerTime);

        /*Adjust for a +01:00 or -01:00 offset in the original string*/
        if (strDate.contains("+01:00"))
            oCal.add(Calendar.HOUR_OF_DAY, -1);
        else if (strDate.contains("-01:00"))
            oCal.add(Calendar.HOUR_OF_DAY, 1);

        /*Return the adjusted date*/
        return oCal.getTime();
    }

    /*Procedure to output a date as a string in the web service format*/
    public static String dateToString_ISO_WS(Date dtmDate) throws ParseException {
        /*Create date object using iso format when java is retrieving the date from the server*/
        SimpleDateFormat oJdbcISOFormat = new SimpleDateFormat(kISO_DATE_FORMAT_WS, Locale.UK);

        /*Check if the date does not contain the minimum date value*/
        if (!IsDateDefaultMinimum(dtmDate)) {
            /*Set the time zone to UTC*/
            TimeZone oTimeZoneUTC = TimeZone.getTimeZone("UTC");
            oJdbcISOFormat.setTimeZone(oTimeZoneUTC);
        }

        /*Return the output date as a string*/
        return oJdbcISOFormat.format(dtmDate);
    }

    /*Procedure to output time as a format returned from the web server*/
    public static Date stringToDate_ISO_WS(String strDate) throws ParseException {

        /*Create date object using iso format when java is retrieving the date from the server*/
        SimpleDateFormat oJdbcISOFormat = new SimpleDateFormat(kISO_DATE_FORMAT_WS, Locale.UK);
        // An explicit offset in the string parsed by Z overrides this zone. UTC applies only where
        // no offset is given.
        oJdbcISOFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        /*Get the date from the formatted string, reading an offset written +hh:mm as +hhmm*/
        return oJdbcISOFormat.parse(strDate.replaceFirst("([+-]\\d\\d):(\\d\\d)$", "$1$2"));
    }

    /*Procedure for setting the time difference in milliseconds between the
    * device apps clock and that on the web server*/
    public static void setServerTime(Date dtmServerTime, Context oContext) {

        /*Get the current device time*/
        Date dtmAppTime = Calendar.getInstance().getTime();
        // This is server time minus device time, so a server 5000 ms ahead stores +5000. The
        // static field is written outside the lock.
        mlngServerTimeDiff = dtmServerTime.getTime() - dtmAppTime.getTime();
        synchronized (moThreadingLock_Time) {
            /*Create the preferences and the editor to write the settings*/
            SharedPreferences oPreferences = oContext.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor oSessionPrefEditor = oPreferences.edit();
            oSessionPrefEditor.putLong(kPREFS_KEY_SERVER_TIME_DIFF, mlngServerTimeDiff);
            // commit() writes synchronously, so the offset is saved before this method returns.
            oSessionPrefEditor.commit();
        }
    }

    /*Procedure to get the current time adjusted by the server offset*/
    public static Date Now(Context oContext) {
        Date dtNow = new Date();
        // The offset is added to device time to estimate the server's clock.
        dtNow.setTime(dtNow.getTime() + mGetTimeOffset(oContext));
        return dtNow;
    }

    /*Get the server time offset, loading it from the preferences if not yet set*/
    public static long mGetTimeOffset(Context oContext) {

        // Zero means "not loaded", so a true offset of zero re-reads the preferences on every
        // call.
        if (mlngServerTimeDiff == 0) {
            SharedPreferences oPreferences = oContext.getSharedPreferences(kPREFS_NAME, Context.MODE_PRIVATE);
            mlngServerTimeDiff = oPreferences.getLong(kPREFS_KEY_SERVER_TIME_DIFF, 0);
        }
        return mlngServerTimeDiff;
    }
}
