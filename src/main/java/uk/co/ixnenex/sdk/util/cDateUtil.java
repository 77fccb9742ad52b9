/*
 * Date helpers built on SimpleDateFormat and Calendar: pattern strings selected through
 * eDateFormatEnumerator, a Gson preset, a timestamp with the zone offset in minutes, day names and
 * ordinal suffixes, same-day checks and a relative age label. Every formatter comes from
 * mSimpleDateFormat, so each call gets a new instance in the default locale and zone.
 * TimeToAgeString relies on isToday and isSameDay to choose between minute or hour counts, day
 * words and a plain date.
 */
package uk.co.ixnenex.sdk.util;

import android.text.TextUtils;
import android.text.format.DateUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class cDateUtil {

    private static final String kDATEFORMAT_NAME_DATETIME = "dd-MM-yyyy HH-mm-ss";

    private static final String kDATEFORMAT_NORMAL = "dd/MM/yyyy'T'HH:mm:ss";

    private static final String kDATEFORMAT_CRM = "yyyy-MM-dd'T'HH:mm:ss";

    private static final String kDATEFORMAT_API_REQ_DATE = "yyyy-MM-dd'T'HH:mm";

    private static final String kDATEFORMAT_API_REQ_DATE_Z = "yyyy-MM-dd'T'HH:mm:ssZ";

    private static final String kDATEFORMAT_CRM_DATEONLY = "yyyy-MM-dd";

    private static final String kDATEFORMAT_CRM_DATEONLY_v2 = "yyyyMMdd";

    private static final String kDATEFORMAT_CRM_DATEONLY_v3 = "yyyyMMdd_HHmmss";

    private static final String kDATEFORMAT_CRM_TIMEONLY = "HH:mm:ss";

    private static final String kDATEFORMAT_DBX_UTCNOW = "yyyy:MM:dd:HH:mm:ss";


    private static final String kDATEFORMAT_DISPLAY_DATEONLY = "dd/MM/yyyy";

    private static final String kDATEFORMAT_DISPLAY_DATEONLY_v2 = "dd MMMM yyyy";

    private static final String kDATEFORMAT_DISPLAY_TIMEONLY = "HH:mm";

    private static final String kDATEFORMAT_DISPLAY_DATETIME = "dd/MM/yyyy HH:mm";


    private static final String kDATEFORMAT_FORWARD_DUTY = "EEEE dd/MM/yyyy";

    private static final String kDATEFORMAT_TASK_DATETIME = "dd/MM HH:mm";


    /**
     * Returns a new lenient Gson on each call; Date fields are written and parsed with
     * kDATEFORMAT_CRM, which carries no zone part.
     */
    public static Gson GetGsonWithCRMDateFormat(){
        Gson gson = new GsonBuilder().setLenient()
                .setDateFormat(kDATEFORMAT_CRM)
                .create();
        return gson;
    }


    /**
     * DBX_UTCNOW has no case here and falls to the NORMAL pattern; a null argument throws
     * NullPointerException at the switch.
     */
    public static SimpleDateFormat GetSimpleDateFormat(eDateFormatEnumerator enumerator) {

        switch (enumerator)
        {
            case CRM:
                return mSimpleDateFormat(kDATEFORMAT_CRM);

            case API_REQ_DATE:
                return mSimpleDateFormat(kDATEFORMAT_API_REQ_DATE);

            case API_REQ_DATE_Z:
                return mSimpleDateFormat(kDATEFORMAT_API_REQ_DATE_Z);

            case CRM_DATE_ONLY:
                return mSimpleDateFormat(kDATEFORMAT_CRM_DATEONLY);

            case CRM_DATE_ONLY_v2:
                return mSimpleDateFormat(kDATEFORMAT_CRM_DATEONLY_v2);

            case CRM_DATE_ONLY_v3:
                return mSimpleDateFormat(kDATEFORMAT_CRM_DATEONLY_v3);

            case CRM_TIME_ONLY:
                return mSimpleDateFormat(kDATEFORMAT_CRM_TIMEONLY);

            case DISPLAY_DATE_ONLY:
                return mSimpleDateFormat(kDATEFORMAT_DISPLAY_DATEONLY);

            case DISPLAY_DATE_ONLY_v2:
                return mSimpleDateFormat(kDATEFORMAT_DISPLAY_DATEONLY_v2);

            case DISPLAY_TIME_ONLY:
                return mSimpleDateFormat(kDATEFORMAT_DISPLAY_TIMEONLY);

            case DISPLAY_DATETIME:
                return mSimpleDateFormat(kDATEFORMAT_DISPLAY_DATETIME);

            case DISPLAY_FORWARD_DUTY:
                return mSimpleDateFormat(kDATEFORMAT_FORWARD_DUTY);

            case DISPLAY_TASK_DATETIME:
                return mSimpleDateFormat(kDATEFORMAT_TASK_DATETIME);

            case DISPLAY_NAME_DATETIME:
                return mSimpleDateFormat(kDATEFORMAT_NAME_DATETIME);


            case NORMAL:
            default:
                return mSimpleDateFormat(kDATEFORMAT_NORMAL);
        }
    }


    /**
     * Formats the date in the default zone, then appends a colon, the sign and the zone offset as
     * a count of minutes. Returns null for a null date or when reading the offset throws.
     */
    public static String GetDBXDateString(Date datetime){

        try {
            if (datetime == null) {
                return null;
            }

            String strTimeStamp = mSimpleDateFormat(kDATEFORMAT_DBX_UTCNOW).format(datetime);

            // The Z pattern normally yields a five-character offset such as +0530, which the
            // length branch handles; the other branches cover different shapes of offset text.
            String strOffSet = mSimpleDateFormat("Z").format(datetime);
            if (!TextUtils.isEmpty(strOffSet))
            {
                if (strOffSet.toUpperCase().equalsIgnoreCase("Z"))
                {
                    strTimeStamp += ":";
                    strTimeStamp += "+0";
                }
                else {

                    boolean blnPositiveTZ = strOffSet.contains("+");

                    if (strOffSet.contains(":")) {
                        // Drops the sign, then reads hours and optional minutes: -05:30 gives 5*60
                        // + 30 = 330 and appends :-330.
                        String[] arrFiltered = strOffSet.substring(1).split(":");
                        if (arrFiltered.length > 0) {
                            String strOffSetHours = arrFiltered[0];
                            Integer intOffSetMinutes = Integer.parseInt(strOffSetHours) * 60;
                            if (arrFiltered.length > 1) {
                                String strOffSetMins = arrFiltered[1];
                                intOffSetMinutes += Integer.parseInt(strOffSetMins);
                                strTimeStamp += ":";
                                strTimeStamp += !blnPositiveTZ ? "-" : "+";
                                strTimeStamp += intOffSetMinutes;
                            } else {
                                strTimeStamp += ":";
                                strTimeStamp += !blnPositiveTZ ? "-" : "+";
                                strTimeStamp += intOffSetMinutes;
                            }
                        }
                        else {
                            strTimeStamp += ":";
                            strTimeStamp += !blnPositiveTZ ? "-" : "+";
                            strTimeStamp += 0;
                        }
                    }

                    else if (strOffSet.length() == 5){

                        // +0530 splits into 05 and 30: 5*60 + 30 = 330, so the text ends in :+330;
                        // +0000 ends in :+0.
                        String strOffSetHours = strOffSet.substring(1,3);
                        String strOffSetMins = strOffSet.substring(3);
                        Integer intOffSetMinutes = Integer.parseInt(strOffSetHours) * 60;
                        intOffSetMinutes += Integer.parseInt(strOffSetMins);
                        strTimeStamp += ":";
                        strTimeStamp += !blnPositiveTZ ? "-" : "+";
                        strTimeStamp += intOffSetMinutes;
                    }
                    else
                    {
                        // Any other shape of offset is written as zero minutes with its sign.
                        strTimeStamp += ":";
                        strTimeStamp += !blnPositiveTZ ? "-" : "+";
                        strTimeStamp += 0;
                    }
                }
            }
            return strTimeStamp;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return null;
    }

    public static String getDayOfWeek(Date oDate){
        SimpleDateFormat simpleDateformat = new SimpleDateFormat("EE", Locale.getDefault()); // the day of the week abbreviated

        return simpleDateformat.format(oDate);

    }

    /**
     * Day of month in the default zone with its ordinal suffix, so the 22nd gives 22nd.
     */
    public static String getDayOfMonth(Date dateDate){
        Calendar c = Calendar.getInstance();
        c.setTime(dateDate);
        int intDay = c.get(Calendar.DAY_OF_MONTH);

        /* Making the date integer to string and adding suffix */
        return intDay + getDayNumberSuffix(intDay);
    }

    /**
     * 11, 12 and 13 take th whatever their last digit; otherwise the last digit decides, so 21
     * gives st, 22 nd, 23 rd and 24 th.
     */
    public static String getDayNumberSuffix(int day) {
        if (day>=11 && day<=13) {
            return "th";
        }
        switch (day % 10) {
            case 1:
                return "st";
            case 2:
                return "nd";
            case 3:
                return "rd";
            default:
                return "th";
        }
    }

    /**
     * Compares against the current day in the device zone; a null date throws.
     */
    public static boolean isToday(Date oDate){
        return DateUtils.isToday(oDate.getTime());
    }

    /**
     * Two instants match when their yyyyMMdd strings in the default zone are equal, so 00:10 and
     * 23:50 on one calendar day count as the same day.
     */
    public static boolean isSameDay(Date date1, Date date2){

        String strDate1 = GetSimpleDateFormat(eDateFormatEnumerator.CRM_DATE_ONLY_v2).format(date1);
        String strDate2 = GetSimpleDateFormat(eDateFormatEnumerator.CRM_DATE_ONLY_v2).format(date2);

        return strDate1.equals(strDate2);
    }


    /**
     * Past times read Right Now, Just Now, minutes, hours plus minutes below three hours, and
     * whole hours later the same day; future times mirror this with an in prefix. Anything else
     * becomes Yesterday, Today, Tomorrow or a dd/MM/yyyy date.
     */
    public static String TimeToAgeString(Date dt){

        Date now = new Date();

        long diff = now.getTime() - dt.getTime();

        // diff_minutes is only the minute part left after whole hours, and Java's remainder keeps
        // the sign, so it is negative for future times. diff_hours truncates toward zero. For dt
        // 90 minutes ago, diff is 5,400,000 ms, which gives 1 hour and 30 minutes, so 1hr 30mins
        // ago.
        int diff_minutes = (int) (diff / (60 * 1000) % 60);
        int diff_hours = (int) (diff / (60 * 60 * 1000));
        int diff_days = diff_hours / 24;

        // Up to one minute ahead still counts as past: 30 seconds ahead gives 0 hours and 0
        // minutes, hence Right Now.
        if (diff > -60 * 1000)
        {
            if (diff_hours < 1 && diff_minutes < 1)
            {
                return "Right Now";
            }
            else if (diff_hours < 1 && diff_minutes < 2)
            {
                return "Just Now";
            }
            else if (diff_hours < 1)
            {
                return diff_minutes + "mins ago";
            }
            else if (diff_hours < 2)
            {
                return "1hr " + diff_minutes + "mins ago";
            }
            else if (diff_hours < 3)
            {
                return "2hrs " + diff_minutes + "mins ago";
            }
            else if (diff_days < 1 && isToday(dt))
            {
                return diff_hours + "hrs ago";
            }
        }
        else{
            // For dt 90 minutes ahead, diff is -5,400,000 ms, which gives -1 hours and -30
            // minutes; -1 is not above -1, so the next branch returns in 1hr 30mins.
            if (diff_hours > -1)
            {
                return "in " + Math.abs(diff_minutes) + "mins";
            }
            else if (diff_hours > -2)
            {
                return "in 1hr " + Math.abs(diff_minutes) + "mins";
            }
            else if (diff_hours > -3)
            {
                return "in 2hrs " + Math.abs(diff_minutes) + "mins";
            }
            else if (diff_days > -1 && isToday(dt))
            {
                return "in " + Math.abs(diff_hours) + "hrs";
            }
        }

        // Reached only when no branch above returned; cal is one day before now and calT one day
        // after, for Yesterday and Tomorrow.
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, -1);

        Calendar calT = Calendar.getInstance();
        calT.add(Calendar.DAY_OF_YEAR, 1);

        if (cDateUtil.isSameDay(dt,cal.getTime()))
        {
            return "Yesterday";
        }
        else if (cDateUtil.isToday(dt))
        {
            return "Today";
        }
        else if (cDateUtil.isSameDay(dt,calT.getTime()))
        {
            return "Tomorrow";
        }

        SimpleDateFormat simpleDateformat = cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.DISPLAY_DATE_ONLY);
        return simpleDateformat.format(dt);

    }



    /**
     * A new instance per call means no SimpleDateFormat, whose state is mutable and not
     * thread-safe, is shared between callers.
     */
    private static SimpleDateFormat mSimpleDateFormat(String strPattern){
        return new SimpleDateFormat(strPattern, Locale.getDefault());
    }

    /**
     * Returns null for empty text, text without a colon, or fewer than two parts; 12: gives null
     * because split drops the trailing empty part, and 09:30:15 uses only 09 and 30. Non-numeric
     * parts throw NumberFormatException.
     */
    public static Date GetCurrentDateWithTime(String strTime){
        if (TextUtils.isEmpty(strTime))
            return null;

        if (!strTime.contains(":"))
            return null;

        String[] arrHM = strTime.split(":");

        if (arrHM.length <= 1)
            return null;

        String strHours = arrHM[0];
        String strMins = arrHM[1];


        int intHrs = Integer.parseInt(strHours);
        int intMins = Integer.parseInt(strMins);


        // Get Calendar Instance
        Calendar cal = Calendar.getInstance();

        // Set Timezone to UTC
        cal.setTimeZone(TimeZone.getTimeZone("UTC"));

        // Set Hours and Minutes
        cal.set(Calendar.HOUR_OF_DAY, intHrs);
        cal.set(Calendar.MINUTE, intMins);
        cal.set(Calendar.SECOND, 0);


        // The fields are set in UTC, so 09:30 on a device at UTC+1 formats as 10:30 with the
        // default-zone formatters.
        return cal.getTime();
    }

}
