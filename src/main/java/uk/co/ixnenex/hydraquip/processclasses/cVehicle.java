/*
 * Holds one vehicle check: a good or not-good flag for each vehicle item and piece of equipment,
 * plus mileage, service due date, weight and a fault description, filled position by position
 * through SetItemAtPosition. The static helpers keep the next due date in the shared cUser:
 * UpdateNextVehicleCheckDate stores server time plus seven days, and IsVehicleCheckExpired reports
 * whether the device clock has passed that stored date. PerformCacheAction sends a post body that
 * is already built through cStoreVehicleCheck and reports only whether the send went through.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.content.Context;
import android.text.TextUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import uk.co.ixnenex.hydraquip.webservice.cServerTime;
import uk.co.ixnenex.hydraquip.webservice.cStoreVehicleCheck;

public class cVehicle
{
    private static final String TAG = "cVehicle";
    /**
     * Days added to server time to get the next due date; a check stored at noon on the 3rd falls
     * due after noon on the 10th.
     */
    private static final int kVehicleCheck_Expiry = 7;

    /**
     * Every flag starts false, so a position never set through SetItemAtPosition reads as not
     * good.
     */
    public boolean TyrePressure = false;
    public boolean BrakeFluid = false;
    public boolean OilPressure = false;
    public boolean WaterLevel = false;
    public boolean BatteryFluid = false;
    public boolean Lights = false;
    public boolean ClutchFluid = false;
    public boolean WindscreenFluid = false;
    public int CurrentMileage = 0;
    /** With no service due date given, the minimum date, which the ISO formatter writes as is. */
    public Date ServiceDue = new Date(0);
    public int Weight = 0;
    public String FaultsDescription = "";

    public boolean InteriorLighting = false;

    public boolean FirstAidKit = false;
    public boolean HardHat = false;
    public boolean HiVizVest = false;
    public boolean Overalls = false;
    public boolean SafetyGloves = false;
    public boolean HandCleaner = false;
    public boolean CutOffSaw = false;
    public boolean Crimper = false;
    public boolean Vice = false;
    public boolean RotatingBeacons = false;
    public boolean OtherPPE = false;
    public boolean Ladder = false;

    public static boolean IsVehicleCheckExpired( Context oContext ) throws ParseException
    {
        cUser oUser = cUser.SharedUser( oContext );
        Date dtmCurrentDate = new Date();
        // Uses the device clock, not server time, against the stored date, and is true only when
        // now is strictly after it.
        if ( dtmCurrentDate.after( oUser.getLastUpdate_VehicleCheck() ) )
        {
            return true;
        }
        else
            return false;
    }

    public static void UpdateNextVehicleCheckDate( Context oContext ) throws Exception
    {
        Calendar cal = Calendar.getInstance( Locale.getDefault() );
        // The base is server time, while the expiry check later compares against the device clock.
        cal.setTime( cServerTime.Now( oContext ) );

        //Add 7 Days
        cal.add( Calendar.DAY_OF_MONTH, kVehicleCheck_Expiry );
        // Adding to DAY_OF_MONTH rolls into the next month when needed; for example, the 28th of a
        // 30-day month plus 7 gives the 5th of the next month.
        cUser oUser = cUser.SharedUser( oContext );
        oUser.setLastUpdate_VehicleCheck( cal.getTime(), oContext );
    }


    public boolean PerformCacheAction( Context oContext, String strPostData )
    {
        cStoreVehicleCheck oCheck = new cStoreVehicleCheck();
        if ( oCheck.Send( strPostData, oContext ) )
        {
            //Report any server-side error to analytics
            if ( oCheck.ErrorCode() != 0 )
                cApplicationData.LogEventInGoogleAnalytics( String.valueOf( oCheck.ErrorCode() ), oCheck.ErrorMsg(), strPostData +
                        oCheck.ResponseString(), oContext );
            return true;
        }
        return false;
    }

    public void SetItemAtPosition( int intPosition, cVehicleCheckDetailsItem oVehicleDetails ) throws ParseException
    {
        // Positions follow a fixed order: 0 to 7 are vehicle items, 8 to 11 read the text in Info,
        // and 12 to 24 are interior lighting and equipment.
        switch ( intPosition )
        {
            case 0:
                TyrePressure = oVehicleDetails.IsGood;
                break;
            case 1:
                BrakeFluid = oVehicleDetails.IsGood;
                break;
            case 2:
                OilPressure = oVehicleDetails.IsGood;
                break;
            case 3:
                WaterLevel = oVehicleDetails.IsGood;
                break;
            case 4:
                BatteryFluid = oVehicleDetails.IsGood;
                break;
            case 5:
                Lights = oVehicleDetails.IsGood;
                break;
            case 6:
                ClutchFluid = oVehicleDetails.IsGood;
                break;
            case 7:
                WindscreenFluid = oVehicleDetails.IsGood;
                break;
            case 8:
                // Empty Info keeps the previous value, and non-numeric text such as "12,000"
                // throws NumberFormatException.
                if ( !TextUtils.isEmpty( oVehicleDetails.Info ) )
                    CurrentMileage = Integer.parseInt( oVehicleDetails.Info );
                break;
            case 9:
                // A string that cannot be parsed throws ParseException, which this method
                // declares.
                if ( !TextUtils.isEmpty( oVehicleDetails.Info ) )
                    ServiceDue = cServerTime.stringToDate_ISO_Z( oVehicleDetails.Info );
                break;
            case 10:
                if ( !TextUtils.isEmpty( oVehicleDetails.Info ) )
                    Weight = Integer.parseInt( oVehicleDetails.Info );
                break;
            case 11:
                // Copied even when null or empty, unlike the numeric and date entries.
                FaultsDescription = oVehicleDetails.Info;
                break;
            case 12:
                InteriorLighting = oVehicleDetails.IsGood;
                break;
            case 13:
                FirstAidKit = oVehicleDetails.IsGood;
                break;
            case 14:
                HardHat = oVehicleDetails.IsGood;
                break;
            case 15:
                HiVizVest = oVehicleDetails.IsGood;
                break;
            case 16:
                Overalls = oVehicleDetails.IsGood;
                break;
            case 17:
                SafetyGloves = oVehicleDetails.IsGood;
                break;
            case 18:
                HandCleaner = oVehicleDetails.IsGood;
                break;
            case 19:
                CutOffSaw = oVehicleDetails.IsGood;
                break;
            case 20:
                Crimper = oVehicleDetails.IsGood;
                break;
            case 21:
                Vice = oVehicleDetails.IsGood;
                break;
            case 22:
                RotatingBeacons = oVehicleDetails.IsGood;
                break;
            case 23:
                OtherPPE = oVehicleDetails.IsGood;
                break;
            case 24:
                Ladder = oVehicleDetails.IsGood;
                break;
            default:
                // A position outside 0 to 24 is rejected rather than ignored.
                throw new IllegalArgumentException( "No Vehicle item for index " + intPosition + " Valid values 0 - 24" );
        }
    }
}
