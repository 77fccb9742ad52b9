/*
 * Carries one service job read from JSON by Gson and turns some raw fields into display forms.
 * Status and type codes are resolved through the enumerators on each call, the subtotal is
 * formatted to two decimals, and the address parts are joined into one line. ShowCustomerPricing
 * decides from the same status code whether prices may be shown.
 */
package uk.co.ixnenex.hydraquip.processclasses.DTO;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Locale;

import uk.co.ixnenex.hydraquip.processclasses.eJobStatusTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eJobTypeEnumerator;

public class cServiceJob {

    @SerializedName("JOID")
    private int mintJOID;

    @SerializedName("Created")
    private Date mdtmCreated;

    @SerializedName("IntactNumber")
    private String mstrIntactNumber;

    @SerializedName("FaultOrDesc")
    private String mstrFaultOrDesc;

    @SerializedName("MachType")
    private String mstrMachType;

    @SerializedName("CustRef")
    private String mstrCustRef;

    /**
     * Kept as the raw status code; getJSID and ShowCustomerPricing both resolve it through
     * eJobStatusTypeEnumerator each time they are called.
     */
    @SerializedName("JSID")
    private String mstrJSID;

    @SerializedName("JTID")
    private int mintJTID;

    @SerializedName("RepCode")
    private String mstrRepCode;

    @SerializedName("MachSerial")
    private String mstrMachSerial;

    @SerializedName("MachRegFleet")
    private String mstrMachRegFleet;

    @SerializedName("SubTotal")
    private double mdblSubTotal;

    @SerializedName("Address1")
    private String mstrAddress1;

    @SerializedName("Address2")
    private String mstrAddress2;

    @SerializedName("Address3")
    private String mstrAddress3;

    @SerializedName("Address4")
    private String mstrAddress4;

    @SerializedName("Postcode")
    private String mstrPostcode;

    /**
     * Uses a GsonBuilder with no settings, so the "Created" value must be in a form Gson's default
     * Date handling accepts, and any key absent from the JSON leaves its field at null or zero.
     */
    public static cServiceJob fromJson(String json) {
        Gson oBuilder = new GsonBuilder().create();
        cServiceJob oServiceJob = oBuilder.fromJson(json, cServiceJob.class);
        return oServiceJob;
    }

    public int getJOID() {
        return mintJOID;
    }

    public Date getCreated() {
        return mdtmCreated;
    }

    public String getIntactNumber() {
        return mstrIntactNumber;
    }

    public String getFaultOrDesc() {
        return mstrFaultOrDesc;
    }

    public String getMachType() {
        return mstrMachType;
    }

    public String getCustRef() {
        return mstrCustRef;
    }

    /**
     * Returns the status name, not the enum, so callers wanting the enum must resolve the code
     * themselves.
     */
    public String getJSID() {
        return eJobStatusTypeEnumerator.getByEnumID(mstrJSID).getName();
    }

    public eJobTypeEnumerator getJTID() {
        return eJobTypeEnumerator.getByEnumID(mintJTID);
    }

    public String getRepCode() {
        return mstrRepCode;
    }

    public String getMachSerial() {
        return mstrMachSerial;
    }

    public String getMachRegFleet() {
        return mstrMachRegFleet;
    }

    /**
     * True only for the COMPLETED, INVOICED and DEFERRED_WAITING_ORDER_NUMBER statuses; every
     * other status gives false.
     */
    public boolean ShowCustomerPricing() {
        eJobStatusTypeEnumerator jobStatus = eJobStatusTypeEnumerator.getByEnumID(mstrJSID);
        switch (jobStatus) {
            case COMPLETED:
            case INVOICED:
            case DEFERRED_WAITING_ORDER_NUMBER:
                return true;
            default:
                return false;
        }
    }

    /**
     * Formats with the device locale and no grouping, so 1234.5 gives "1234.50" in an English
     * locale and "1234,50" in one that uses a decimal comma.
     */
    public String getSubTotal() {
        return String.format(Locale.getDefault(), "%.2f", mdblSubTotal);
    }


    /**
     * Joins the non-empty parts with bare commas, and TextUtils.isEmpty counts both null and "" as
     * empty. For example, parts "1 High St", null, "Leeds", "" and postcode "LS1 1AA" give "1 High
     * St,Leeds,LS1 1AA"; with no postcode the result is "1 High St,Leeds", and with nothing set it
     * is "".
     */
    public String getAddress() {
        StringBuilder strAddress = new StringBuilder();

        if(!TextUtils.isEmpty(mstrAddress1)) {
            strAddress.append(mstrAddress1).append(",");
        }

        if(!TextUtils.isEmpty(mstrAddress2)) {
            strAddress.append(mstrAddress2).append(",");
        }

        if(!TextUtils.isEmpty(mstrAddress3)) {
            strAddress.append(mstrAddress3).append(",");
        }

        if(!TextUtils.isEmpty(mstrAddress4)) {
            strAddress.append(mstrAddress4).append(",");
        }

        // The postcode is appended without a comma, so only the else branch trims. The length
        // check keeps setLength from getting -1 when every part was empty.
        if(!TextUtils.isEmpty(mstrPostcode)) {
            strAddress.append(mstrPostcode);
        } else if (strAddress.length() > 0) {
            // Drop the trailing comma
            strAddress.setLength(strAddress.length() - 1);
        }

        return strAddress.toString();
    }

    public String getAddress1() {
        return mstrAddress1;
    }

    public String getAddress2() {
        return mstrAddress2;
    }

    public String getAddress3() {
        return mstrAddress3;
    }

    public String getAddress4() {
        return mstrAddress4;
    }

    public String getPostcode() {
        return mstrPostcode;
    }
}
