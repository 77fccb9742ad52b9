/*
 * Holds one job's details on top of the cJobDetails_Table row and links it to its child records:
 * products, images, videos, captions, machine registries and hose inspections. Job data arrives as
 * XML through the SAX callbacks, which pass nested product and image items to child parsers. The
 * job is saved to and loaded from the content provider together with those children. Labour,
 * callout and similar charges are kept both as counters on the job and as product lines, and
 * UpdateJobLabourAndDuration and LoadCallValuesFromProducts convert between the two forms.
 * Risk-assessment hazard, person and PPE values are reached by list position, and the Submit
 * methods save image, signature and completion posts as cached actions instead of sending them.
 */
package uk.co.ixnenex.hydraquip.database.extended;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.cJobDetails_Table;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eCachedActionTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eCachedResourceTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eHazardLevelEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eImageType;
import uk.co.ixnenex.hydraquip.processclasses.eJobTypeEnumerator;
import uk.co.ixnenex.hydraquip.webservice.cCompleteServiceJob;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;
import uk.co.ixnenex.hydraquip.webservice.cStoreJobImage;

/**
 * Each overridden loader, saver and SAX callback calls the table class's version first and then
 * handles the child records.
 */
public class cJobDetailsItem extends cJobDetails_Table {

    private static final String TAG = "cJobDetailsItem";

    /**
     * Part numbers and descriptions of the charge lines that UpdateJobLabourAndDuration writes
     * into Products and LoadCallValuesFromProducts reads back. The number is the match key:
     * CreateAndAddPartToProductList compares it exactly, while reading compares it ignoring case.
     */
    public static final String kAfterHours_PartNumber = "MOBCN";
    public static final String kAfterHours_PartDesc = "After Hours";
    public static final String kCallout_PartNumber = "MOBC";
    public static final String kCallout_PartDesc = "Callout";
    public static final String kDepotCall_PartNumber = "DEPOTCALL";
    public static final String kDepotCall_PartDesc = "Depot Call";
    public static final String kLabour_PartNumber = "MOBD";
    public static final String kLabour_PartDesc = "Labour";
    public static final String kNightLabour_PartNumber = "MOBN";
    public static final String kNightLabour_PartDesc = "Night Labour";

    /**
     * Product IDs with a special meaning; RetainHose() looks for kPRID_HOSE_RETURN among the
     * products.
     */
    public static final String kPRID_APP_MISC = "APP-MISC";
    public static final String kPRID_HOSE_RETURN = "HOSE-RETURN";
    public static final String kPRID_ATFOIL = "ATFOIL";
    public static final String kPRID_ISO32 = "ISO32";
    public static final String kPRID_ISO46 = "ISO46";

    /**
     * The same array as the base class's kALL_COLS, exposed under this class's name.
     */
    public static final String TABLE_COLUMNS[] = kALL_COLS;

    /**
     * XML element names. endElement compares closing tags to these by local name, ignoring case,
     * so the string value, not the constant's name, is what must appear in the XML.
     */
    public static final String kJobDetailsItem_XML_ELEMENT_NAME = "return";
    public static final String kJobDetailsItem_XML_Number = "Number";
    public static final String kJobDetailsItem_XML_Status = "Status";
    public static final String kJobDetailsItem_XML_DateUpd = "DateUpd";
    public static final String kJobDetailsItem_XML_TimeUpd = "TimeUpd";
    public static final String kJobDetailsItem_XML_SelectionMessage = "SelectionMessage";
    public static final String kJobDetailsItem_XML_CustName = "CustName";
    public static final String kJobDetailsItem_XML_ContactName = "ContactName";
    public static final String kJobDetailsItem_XML_Telephone = "Telephone";
    public static final String kJobDetailsItem_XML_ContactName2 = "SCName2";
    public static final String kJobDetailsItem_XML_ContactNumber2 = "SCTel2";
    public static final String kJobDetailsItem_XML_LoggedBy = "LoggedBy";
    public static final String kJobDetailsItem_XML_CustRef = "CustRef";
    public static final String kJobDetailsItem_XML_Address1 = "Address1";
    public static final String kJobDetailsItem_XML_Address2 = "Address2";
    public static final String kJobDetailsItem_XML_Address3 = "Address3";
    public static final String kJobDetailsItem_XML_Postcode = "Postcode";
    public static final String kJobDetailsItem_XML_Description1 = "Description1";
    public static final String kJobDetailsItem_XML_Description3 = "Description3";
    public static final String kJobDetailsItem_XML_Description4 = "Description4";
    public static final String kJobDetailsItem_XML_MachType = "MachType";
    public static final String kJobDetailsItem_XML_MachSerial = "MachSerial";
    public static final String kJobDetailsItem_XML_LogTime = "LogTime";
    public static final String kJobDetailsItem_XML_MachMiles = "MachMiles";
    public static final String kJobDetailsItem_XML_VehicleMake = "VehicleMake";
    public static final String kJobDetailsItem_XML_VehicleModel = "VehicleModel";
    public static final String kJobDetailsItem_XML_FaultCode = "FaultCode";
    public static final String kJobDetailsItem_XML_Fault1 = "Fault1";
    public static final String kJobDetailsItem_XML_Fault2 = "Fault2";
    public static final String kJobDetailsItem_XML_Fault3 = "Fault3";
    public static final String kJobDetailsItem_XML_Fault4 = "Fault4";
    public static final String kJobDetailsItem_XML_OilLevel = "OilLevel";
    public static final String kJobDetailsItem_XML_CoverClamp = "CoverClamp";
    public static final String kJobDetailsItem_XML_RetainHose = "RetainHose";
    public static final String kJobDetailsItem_XML_SiteDamage = "SiteDamage";
    public static final String kJobDetailsItem_XML_NotApplicable = "XXOTHER2";
    public static final String kJobDetailsItem_XML_WearTear = "WearTear";
    public static final String kJobDetailsItem_XML_MachTest = "MachTest";
    public static final String kJobDetailsItem_XML_MachineNotFixedReason = "MNFR";
    public static final String kJobDetailsItem_XML_Complete = "Complete";
    public static final String kJobDetailsItem_XML_FirstTimeFix = "FTF";
    public static final String kJobDetailsItem_XML_TemporaryRepair = "TR";
    public static final String kJobDetailsItem_XML_LastVisitDate = "LVD";
    public static final String kJobDetailsItem_XML_LastVisitEngineer = "LVE";
    public static final String kJobDetailsItem_XML_SignaturePosition = "SP";
    public static final String kJobDetailsItem_XML_JTID = "JTID";
    public static final String kJobDetailsItem_XML_HazFire = "HazFire";
    public static final String kJobDetailsItem_XML_HazElectric = "HazElectric";
    public static final String kJobDetailsItem_XML_HazVehicle = "HazVehicle";
    public static final String kJobDetailsItem_XML_HazPressure = "HazPressure";
    public static final String kJobDetailsItem_XML_HazFumesDust = "HazFumesDust";
    public static final String kJobDetailsItem_XML_HazNoise = "HazNoise";
    public static final String kJobDetailsItem_XML_HazLightning = "HazLightning";
    public static final String kJobDetailsItem_XML_HazWater = "HazWater";
    public static final String kJobDetailsItem_XML_HazMovingParts = "HazMovingParts";
    public static final String kJobDetailsItem_XML_HazSubstances = "HazSubstances";
    public static final String kJobDetailsItem_XML_HazHeight = "HazHeight";
    public static final String kJobDetailsItem_XML_HazSlip = "HazSlip";
    public static final String kJobDetailsItem_XML_HazLowTemp = "HazLowTemp";
    public static final String kJobDetailsItem_XML_HazConfinedSpace = "HazConfinedSpace";
    public static final String kJobDetailsItem_XML_HazManualHandling = "HazManualHandling";
    public static final String kJobDetailsItem_XML_HazOther = "HazOther";
    public static final String kJobDetailsItem_XML_OilSpill = "OilSpill";
    public static final String kJobDetailsItem_XML_OilSpillSafe = "OilSpillSafe";
    public static final String kJobDetailsItem_XML_Operator = "Operator";
    public static final String kJobDetailsItem_XML_Public = "IsPublic";
    public static final String kJobDetailsItem_XML_Maintenance = "Maintenance";
    public static final String kJobDetailsItem_XML_PersonOther = "PersonOther";
    public static final String kJobDetailsItem_XML_Precautions = "Precautions";
    public static final String kJobDetailsItem_XML_Callout = "Callout";
    public static final String kJobDetailsItem_XML_AfterHours = "AfterHours";
    public static final String kJobDetailsItem_XML_Duration = "Duration";
    public static final String kJobDetailsItem_XML_Labour = "Labour";
    public static final String kJobDetailsItem_XML_Started = "Started";
    public static final String kJobDetailsItem_XML_EngCode = "EngCode";
    public static final String kJobDetailsItem_XML_CallerName = "CallerName";
    public static final String kJobDetailsItem_XML_CallerPhone = "CallerPhone";
    public static final String kJobDetailsItem_XML_Captions = "CA";
    public static final String kJobDetailsItem_XML_FailedPartLocation = "FPL";
    public static final String kJobDetailsItem_XML_FailureReason = "FR";
    public static final String kJobDetailsItem_XML_PauseReason = "PR";
    public static final String kJobDetailsItem_XML_HoseTagUsed = "HTU";
    public static final String kJobDetailsItem_XML_FleetID = "FI";
    public static final String kJobDetailsItem_XML_EyeProtection = "EyeProtection";
    public static final String kJobDetailsItem_XML_Gloves = "Gloves";
    public static final String kJobDetailsItem_XML_HardHat = "HardHat";
    public static final String kJobDetailsItem_XML_SafetyFootwear = "SafetyFootwear";
    public static final String kJobDetailsItem_XML_DayOrder = "DayOrder";
    public static final String kJobDetailsItem_XML_MOBD_RoundUp = "MDRU";
    public static final String kJobDetailsItem_XML_HoseInspections = "HoseInspections";
    public static final String kJobDetailsItem_XML_HoseRegister = "HoseRegister";
    public static final String kJobDetailsItem_XML_PauseJobExpectedReturnTime = "PERT";

    /**
     * Wrapper elements of the nested product and image lists. Between their start and end tags,
     * each element named item is parsed as one cJobProductItem or cJobImageItem.
     */
    private static final String kJobDetailsItem_XML_ELM_TJobDetailsProduct = "TJobDetailsProductList";
    private static final String kJobDetailsItem_XML_ELM_TImgFilename = "TImgFilename";

    /**
     * Child records of the job. The constructor creates Products, Images, Captions,
     * MachineRegistries and HoseInspections as empty lists. Videos is not created there and is
     * only set by loadFromDatabase.
     */
    public ArrayList<cJobProductItem> Products;
    public ArrayList<cJobImageItem> Images;
    public ArrayList<cJobImageItem> Videos;
    public ArrayList<cJobCaptionItem> Captions;
    public ArrayList<cMachineRegistry> MachineRegistries;
    public ArrayList<cJobMachine> HoseInspections;


    /**
     * Start time and duration read from the Started and Duration elements. Only the XML handler
     * sets them, and this class does not write them to the database.
     */
    private Date mdtmStarted;
    private int mintDuration;

    public Date AppointmentTime;

    /**
     * IsPartsAdded comes from cJobProductItem.CheckIfPartsAdded on load. IsPartsPriceAdded is true
     * when NetPrice, VAT or GrossPrice is above zero. It is recomputed on load and whenever one of
     * those elements closes, and each parsed product also overwrites it.
     */
    public boolean IsPartsAdded;
    public boolean IsPartsPriceAdded;

    /**
     * Per-hazard unlock flags, using the same positions 0 to 14 as SetHazardLevel. This class only
     * ever turns them from false to true, keeps them in memory only, and reports all of them as
     * unlocked once RiskSubmitted is true.
     */
    private boolean blnHazFireUnlocked;
    private boolean blnHazElectricUnlocked;
    private boolean blnHazVehicleUnlocked;
    private boolean blnHazPressureUnlocked;
    private boolean blnHazFumesDustUnlocked;
    private boolean blnHazNoiseUnlocked;
    private boolean blnHazLightningUnlocked;
    private boolean blnHazWaterUnlocked;
    private boolean blnHazMovingPartsUnlocked;
    private boolean blnHazSubstancesUnlocked;
    private boolean blnHazHeightUnlocked;
    private boolean blnHazSlipUnlocked;
    private boolean blnHazLowTempUnlocked;
    private boolean blnHazConfinedSpaceUnlocked;
    private boolean blnHazManualHandlingUnlocked;

    /**
     * PPE unlock flags for positions 0 to 3 of SetPPELevel, with the same rules as the hazard
     * flags.
     */
    private boolean blnPPESafetyFootwear;
    private boolean blnPPEHardHat;
    private boolean blnPPEEyeProtection;
    private boolean blnPPEGloves;

    /**
     * Product and image items being parsed. Each is non-null from an item's start tag to its end
     * tag inside the matching list, and every SAX event is forwarded to it while it is set.
     */
    private cJobCaptionItem moCaption;
    private cJobProductItem moProduct;
    private cJobImageItem moImage;

    /**
     * True while inside the product or image list wrapper, so an item tag only starts a new child
     * there.
     */
    private boolean blnParsingProduct;
    private boolean blnParsingImage;
    /**
     * Error text from the last failed Submit call; a later success does not clear it.
     */
    private String mstrErrorMsg;


    public String ErrorMsg() {
        return mstrErrorMsg;
    }

    public Date StartedDate(){
        return mdtmStarted;
    }

    public int DurationOfJob(){
        return mintDuration;
    }


    /**
     * Replaces null flags and counters with false or zero first, so the unboxing comparisons
     * elsewhere work on a fresh object.
     */
    public cJobDetailsItem() {

        mInitializeNullObjects();

        blnParsingProduct = false;
        Products = new ArrayList<cJobProductItem>();

        blnParsingImage = false;
        Images = new ArrayList<cJobImageItem>();

        Captions = new ArrayList<>();

        MachineRegistries = new ArrayList<>();

        HoseInspections = new ArrayList<>();

        // Round-up unit of 30 minutes for a new object. An MDRU element whose content can't be
        // used sets 15 instead.
        MOBD_RoundUp = 30;

    }

    /**
     * Loads the job row by primary key through the base class and, only on success, fills defaults
     * and loads each child list by job Number. Products, Images, Videos, Captions and
     * HoseInspections are replaced, but MachineRegistries is appended to, so loading into the same
     * object again adds the registries a second time. Returns the base result, and a
     * ParseException from any loader propagates.
     */
    @Override
    public boolean loadFromDatabase(String pstrPK, ContentResolver poContentResolver)
            throws ParseException {

        boolean blnReturn = false;

        blnReturn = super.loadFromDatabase(pstrPK, poContentResolver);
        if (blnReturn) {

            // Database nulls become false or 0 here, before any code below or any caller unboxes
            // them.
            mInitializeNullObjects();

            // Load all the dependencies.
            this.Products = cJobProductItem
                    .LoadAllForJobNumber(this.Number, poContentResolver);

            // Sorts by cJobProductItem's natural ordering.
            Collections.sort(this.Products);

            this.IsPartsAdded = cJobProductItem.CheckIfPartsAdded(this.Number,
                    poContentResolver);

            // As our job is just loaded from database, we need to set if the
            // parts have had their price added.
            if ((this.NetPrice != null && this.NetPrice > 0)
                    || (this.VAT != null && this.VAT > 0)
                    || (this.GrossPrice != null && this.GrossPrice > 0)) {

                this.IsPartsPriceAdded = true;

            } else {

                this.IsPartsPriceAdded = false;

            }

            this.Images = cJobImageItem.LoadAllForJobNumber(this.Number,
                    poContentResolver);

            this.Videos = cJobImageItem.LoadAllVideoForJobNumber(this.Number,
                    poContentResolver);

            this.Captions = cJobCaptionItem.LoadAllForJobNumber(this.Number,
                    poContentResolver);

            // Each link row gives an MRID, which is looked up as a local registry ID. Links whose
            // registry is not found are skipped. Each registry that is found gets its hose
            // registries attached before it is added.
            ArrayList<cJobMachineRegistry> oJobMachineRegistries = cJobMachineRegistry.LoadAllForJob(this.Number, poContentResolver);
            for (cJobMachineRegistry oJobMachineRegistry : oJobMachineRegistries) {
                cMachineRegistry oMachineRegistry = cMachineRegistry.LoadByLocalID(oJobMachineRegistry.MRID, poContentResolver);
                if (oMachineRegistry != null) {
                    oMachineRegistry.HoseRegistries = cHoseRegistry.LoadAllHoseRegistry(oMachineRegistry.LocalID, poContentResolver);
                    this.MachineRegistries.add(oMachineRegistry);
                }
            }

            this.HoseInspections = cJobMachine.LoadJobMachines(this.Number, poContentResolver);

        }

        return blnReturn;

    }

    /**
     * Writes the job row, then its products and images, then matches the stored captions against
     * Captions. A product needs a non-empty Number and ProductID, and an image a non-empty Number
     * and ImgFilename, or it is skipped without notice. The method is synchronized on this object,
     * so two saves of the same instance can't interleave the caption matching. Returns false if
     * the row save fails, in which case no children are touched. Also returns false if the stored
     * captions can't be loaded, by which point products and images are already written.
     */
    @Override
    public synchronized boolean saveToDatabase(ContentResolver poContentResolver){

        boolean blnReturn = false;

        blnReturn = super.saveToDatabase(poContentResolver);

        if(blnReturn){

            for(int i = 0; i < this.Products.size(); i++){
                cJobProductItem oItem = this.Products.get(i);
                if (!TextUtils.isEmpty(oItem.Number) && !TextUtils.isEmpty(oItem.ProductID)) {
                    oItem.SaveToDatabase(poContentResolver);
                }
            }

            for(int i = 0; i < this.Images.size(); i++){
                cJobImageItem oItem = this.Images.get(i);
                if (!TextUtils.isEmpty(oItem.Number) && !TextUtils.isEmpty(oItem.ImgFilename)) {
                    oItem.saveToDatabase(poContentResolver);
                }
            }

            // Stored captions for this job. Each one that matches is removed from this list, and
            // whatever remains at the end is deleted.
            ArrayList<cJobCaptionItem> oExistingCaptions;
            try {
                oExistingCaptions = cJobCaptionItem.LoadAllForJobNumber(this.Number, poContentResolver);
            } catch (ParseException e) {
                e.printStackTrace();
                return false;
            }

            for (cJobCaptionItem oItem : this.Captions) {

                // A stored caption with the same JCID is removed from the delete list first. This
                // keeps an edited caption from being deleted, even when its text or job number is
                // now empty and it is not saved below.
                for (int i = 0; i < oExistingCaptions.size(); i++) {
                    if(oExistingCaptions.get(i).JCID == oItem.JCID){
                        oExistingCaptions.remove(i);
                        break;
                    }
                }

                if (!TextUtils.isEmpty(oItem.JobNumber) && !TextUtils.isEmpty(oItem.Caption)) {

                    // Otherwise look for a remaining stored caption with the same job number and
                    // text. On a match the stored row is kept, only its Required flag is updated,
                    // and its JCID is copied onto the in-memory item. Example: a stored 'Hose A'
                    // with JCID 7 and an in-memory 'Hose A' with another JCID leave one row, and
                    // both objects end up with JCID 7.
                    boolean found = false;
                    for (int i = 0; i < oExistingCaptions.size(); i++) {
                        if(oItem.JobNumber.equals(oExistingCaptions.get(i).JobNumber) &&
                            oItem.Caption.equals(oExistingCaptions.get(i).Caption)){
                            found = true;

                            oExistingCaptions.get(i).Required = oItem.Required;
                            oExistingCaptions.get(i).saveToDatabase(poContentResolver);
                            oItem.JCID = oExistingCaptions.get(i).JCID;

                            oExistingCaptions.remove(i);

                            break;
                        }
                    }

                    // No stored row has the same text, so the item is stamped with this job's
                    // Number and saved.
                    if(!found){
                        oItem.JobNumber = this.Number;
                        oItem.saveToDatabase(poContentResolver);
                    }
                }
            }

            // Captions left over no longer belong to the job.
            for(cJobCaptionItem oItem : oExistingCaptions){
                oItem.deleteFromDatabase(poContentResolver);
            }

        }

        return blnReturn;

    }

    /**
     * Deletes the job row and, only if that succeeds, the products, images and captions held in
     * memory. Videos, MachineRegistries and HoseInspections are not deleted here, and child rows
     * never loaded into this object stay in the database.
     */
    @Override
    public boolean deleteFromDatabase(ContentResolver oContentResolver) {
        boolean blnReturn = false;

        blnReturn = super.deleteFromDatabase(oContentResolver);
        if (blnReturn) {
            for (cJobProductItem oItem : this.Products) {
                oItem.DeleteFromDatabase(oContentResolver);
            }

            for (cJobImageItem oItem : this.Images) {
                oItem.deleteFromDatabase(oContentResolver);
            }

            for (cJobCaptionItem oItem : this.Captions) {
                oItem.deleteFromDatabase(oContentResolver);
            }
        }

        return blnReturn;
    }

    /**
     * Writes only the job row to the given database. Unlike the ContentResolver overload, it saves
     * no products, images or captions.
     */
    @Override
    public boolean saveToDatabase(SQLiteDatabase oWriteableDatabase) {
        boolean blnReturn = false;

        blnReturn = super.saveToDatabase(oWriteableDatabase);

        return blnReturn;

    }

    /**
     * Loads the job of the given type with the lowest row _ID. JTID is set before the query, so it
     * keeps the requested type even when no row is found. The cursor goes to the base class's
     * cursor overload, which this class does not override, so no child lists are loaded and no
     * null defaults are filled here.
     */
    public boolean LoadFirstJobFromDatabaseWithJobType(eJobTypeEnumerator poJobType,
                                                       ContentResolver poContentResolver)
            throws ParseException {

        boolean blnReturn = false;
        Cursor oCursor;

        this.JTID = poJobType.getEnumID();
        oCursor = poContentResolver.query(kCONTENT_URI, null, "JD_JTID"
                + "=" + "?", new String[]{String.valueOf(this.JTID)},
                BaseColumns._ID + " ASC LIMIT 1");

        blnReturn = this.loadFromDatabase(oCursor);

        return blnReturn;

    }

    /**
     * When JTID is null, infers a type from the start of the job Number and stores it. 'SQ' gives
     * SERVICE_QUOTE, 'AW' gives ADVISORY_QUOTE, and anything else, including a null Number, gives
     * SERVICE_JOB. For example, Number SQ1001 sets JTID to SERVICE_QUOTE's ID. The prefix check is
     * case-sensitive, and because the result is stored, later calls keep that type even if Number
     * changes.
     */
    public eJobTypeEnumerator getJobType() {
        if(this.JTID == null) {
            if(this.Number != null && this.Number.startsWith("SQ")) {
                this.JTID = eJobTypeEnumerator.SERVICE_QUOTE.getEnumID();
            }else if(this.Number != null && this.Number.startsWith("AW")) {
                this.JTID = eJobTypeEnumerator.ADVISORY_QUOTE.getEnumID();
            }else{
                this.JTID = eJobTypeEnumerator.SERVICE_JOB.getEnumID();
            }
        }
        return eJobTypeEnumerator.getByEnumID(this.JTID);
    }
    /**
     * A null type clears JTID, so the next getJobType call infers the type again from Number.
     */
    public void setJobType(eJobTypeEnumerator enValue) {
        if(enValue != null) {
            this.JTID = enValue.getEnumID();
        }else{
            this.JTID = null;
        }
    }

    /**
     * Parses DateUpd and TimeUpd together with the pattern 'MM/dd/yyyy HH:mm' in the default
     * locale and time zone. Text that doesn't fit the pattern throws ParseException. If either
     * field is empty, it returns the fixed time parsed by cServerTime.stringToDate_ISO_WS instead.
     */
    public Date getUpdatedDate()
            throws ParseException {
        Date dtmReturn = null;
        SimpleDateFormat oSimpleDateFormat;

        if(!TextUtils.isEmpty(this.DateUpd) && !TextUtils.isEmpty(this.TimeUpd)) {
            oSimpleDateFormat = new SimpleDateFormat(kDateFormat + " " + kTimeFormat,
                    Locale.getDefault());
            dtmReturn = oSimpleDateFormat.parse(this.DateUpd + " " + this.TimeUpd);
        }else{
            dtmReturn = cServerTime.stringToDate_ISO_WS("1970-01-01T00:00:00.000+01:00");
        }

        return dtmReturn;
    }

    /**
     * Used by getUpdatedDate to parse and by LoadUpdatedDateFromJobItem to format, so the values
     * one writes can be read by the other.
     */
    public static final String kDateFormat = "MM/dd/yyyy";
    public static final String kTimeFormat = "HH:mm";

    /**
     * A fixed name, the same for every job and every call.
     */
    public String GetTempImageName() {
        return "Image_temp.jpg";
    }

    public String GetTempVideoName() {
        return "Video_temp.mp4";
    }

    /**
     * Joins the non-empty address lines and postcode with ', ', or returns null when all four are
     * empty. A separator goes before every part after Address1, so if Address1 is empty and
     * Address2 is 'B', the result is ', B'.
     */
    public String GetAddress() {

        StringBuilder strAddress = new StringBuilder();

        if(!TextUtils.isEmpty(this.Address1)){
            strAddress.append(this.Address1);
        }

        if(!TextUtils.isEmpty(this.Address2)){
            strAddress.append(", ");
            strAddress.append(this.Address2);
        }

        if (!TextUtils.isEmpty(this.Address3)) {
            strAddress.append(", ");
            strAddress.append(this.Address3);
        }

        if (!TextUtils.isEmpty(this.Postcode)) {
            strAddress.append(", ");
            strAddress.append(this.Postcode);
        }

        if (strAddress.toString().length() > 0) {
            return strAddress.toString();
        }

        return null;
    }

    /**
     * Builds an HTML fragment with one '<br> n)caption' entry per required caption, numbered from
     * 1, or an empty string when none are required. Duplicates are found by searching the text
     * built so far for each caption. So a caption whose text already appears inside earlier output
     * is also left out: with 'Hose end' listed first, a later 'Hose' is skipped.
     */
    public String GetMandatoryCaptionsAsHTML() {
        StringBuilder strCaptions;
        int i;

        // List each mandatory caption once, numbered.
        strCaptions = new StringBuilder();
        i = 1;

        for (cJobCaptionItem oCaption : this.Captions) {
            if (oCaption.Required && !strCaptions.toString().contains(oCaption.Caption)) {
                strCaptions.append("<br> ").append(i).append(")").append(oCaption.Caption);
                i++;
            }
        }

        return strCaptions.toString();
    }

    /**
     * Linear search returning the first registry whose MRID equals the argument. Returns null when
     * there is no match or the list is null or empty.
     */
    public cMachineRegistry GetMachineRegistryForMRID(int intMRID){
        if(this.MachineRegistries != null && this.MachineRegistries.size() > 0) {
            for (cMachineRegistry oMachineRegistry : this.MachineRegistries) {
                if (oMachineRegistry.MRID == intMRID) {
                    return oMachineRegistry;
                }
            }
        }
        return null;
    }

    /** submits job images which have not been uploaded */
    public boolean SubmitJobImages(Context oContext) throws Exception {

        // Nothing is sent here. Each image that is neither deleted nor uploaded gets an
        // IMAGEUPLOAD cached action for the job, with ActionID '<job Number>_<image Number>', and
        // is saved. The first image whose post data comes back empty stops the loop, puts its
        // error in ErrorMsg() and returns false; actions saved for earlier images stay saved.
        // Returns true when every pending image was saved, including when there are none.
        cStoreJobImage oStoreJobImage;
        cCacheActionItem oCachedAction;

        for(cJobImageItem oImage : this.Images){
            if(!oImage.ImgDeleted && !oImage.ImgUploaded) {
                oCachedAction = new cCacheActionItem();
                oCachedAction.ActionID = this.Number + "_" + oImage.Number;
                oCachedAction.ActionType = eCachedActionTypeEnumerator.IMAGEUPLOAD.getEnumID();
                oCachedAction.ResourceType = eCachedResourceTypeEnumerator.JOB.getEnumID();
                oCachedAction.Number = oCachedAction.GetPKForCacheAction(oContext.getContentResolver());

                oStoreJobImage = new cStoreJobImage();

                oCachedAction.PostData = oStoreJobImage.SerialisePostArguments(cUser.getRepID(oContext),
                        this.Number, oImage.JATYPE, oImage.ImgFilename, oImage.Caption, oContext);
                if (!TextUtils.isEmpty(oCachedAction.PostData)) {
                    oCachedAction.SaveToDatabase(oContext.getContentResolver());
                } else {
                    this.mstrErrorMsg = oStoreJobImage.ErrorMsg();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Saves one SIGNATUREUPLOAD cached action whose ActionID is the job Number alone. The signer
     * is SignatureName, or ContactName when that is empty, and this name is used both for the
     * signature file name and as the caption sent with it. Returns false with ErrorMsg() set when
     * the post data is empty.
     */
    public boolean SubmitSignatureImage(Context oContext) throws Exception {

        cStoreJobImage oStoreJobImage;
        cCacheActionItem oCachedAction;

        oCachedAction = new cCacheActionItem();

        oCachedAction.ActionID = this.Number;
        oCachedAction.ActionType = eCachedActionTypeEnumerator.SIGNATUREUPLOAD
                .getEnumID();
        oCachedAction.ResourceType = eCachedResourceTypeEnumerator.JOB.getEnumID();
        oCachedAction.Number = oCachedAction.GetPKForCacheAction(oContext.getContentResolver());

        String strSignatureName = this.SignatureName;
        if(TextUtils.isEmpty(strSignatureName)) strSignatureName = this.ContactName;
        String strImgName = cJobImageItem.GetSignatureFileName(this.Number, strSignatureName);

        // Inspection jobs without a signature image have nothing to upload.
        if(getJobType() == eJobTypeEnumerator.INSPECTION_JOB) {
            // Only inspection jobs check for the file; for other job types the post data is built
            // without this check.
            File file = cUser.GetJobImageForType(this.Number, strImgName, eImageType.SIGNATURE);
            if(!file.exists()) {

                return true;
            }
        }

        oStoreJobImage = new cStoreJobImage();

        oCachedAction.PostData = oStoreJobImage.SerialisePostArguments(cUser.getRepID(oContext),
                this.Number, eImageType.SIGNATURE.getEnumID(),
                cJobImageItem.GetSignatureFileName(this.Number, strSignatureName), strSignatureName, oContext);

        if (!TextUtils.isEmpty(oCachedAction.PostData)) {
            oCachedAction.SaveToDatabase(oContext.getContentResolver());
        } else {
            this.mstrErrorMsg = oStoreJobImage.Error();
            return false;
        }

        return true;
    }

    /** submits job data which has not been completed */
    public boolean SubmitCompleteJob(cJobItem oSubmitJob, Context oContext) throws Exception {
        // Saves one COMPLETEJOB cached action whose body cCompleteServiceJob builds from the job
        // item and this object. The body is captured at the time of the call, so products and
        // fields should hold their final values first. Returns true once the action is saved, or
        // false with ErrorMsg() set from the builder's error when the body is empty.
        cCompleteServiceJob oCompleteJob;
        cCacheActionItem oCachedAction;

        oCachedAction = new cCacheActionItem();

        oCachedAction.ActionID = this.Number;
        oCachedAction.ActionType = eCachedActionTypeEnumerator.COMPLETEJOB.getEnumID();
        oCachedAction.ResourceType = eCachedResourceTypeEnumerator.JOB.getEnumID();
        oCachedAction.Number = oCachedAction.GetPKForCacheAction(oContext.getContentResolver());

        oCompleteJob = new cCompleteServiceJob();

        oCachedAction.PostData = oCompleteJob.GeneratePostBody(cUser.getRepID(oContext),
                oSubmitJob, this, oContext);

        if (!TextUtils.isEmpty(oCachedAction.PostData)) {
            oCachedAction.SaveToDatabase(oContext.getContentResolver());
            return true;
        } else {
            this.mstrErrorMsg = oCompleteJob.Error();
            return false;
        }

    }

    /**
     * Positions 0 to 14 map to HazFire through HazManualHandling in the order of the cases. The
     * other hazard methods and GetHazardTitle use the same order. The level's ordinal is stored.
     * Any other position throws IllegalArgumentException, and a null level throws
     * NullPointerException at ordinal().
     */
    public void SetHazardLevel(int intPosition, eHazardLevelEnumerator enLevel) {

        switch (intPosition) {

            case 0:
                this.HazFire = enLevel.ordinal();
                break;
            case 1:
                this.HazElectric = enLevel.ordinal();
                break;
            case 2:
                this.HazVehicle = enLevel.ordinal();
                break;
            case 3:
                this.HazPressure = enLevel.ordinal();
                break;
            case 4:
                this.HazFumesDust = enLevel.ordinal();
                break;
            case 5:
                this.HazNoise = enLevel.ordinal();
                break;
            case 6:
                this.HazLightning = enLevel.ordinal();
                break;
            case 7:
                this.HazWater = enLevel.ordinal();
                break;
            case 8:
                this.HazMovingParts = enLevel.ordinal();
                break;
            case 9:
                this.HazSubstances = enLevel.ordinal();
                break;
            case 10:
                this.HazHeight = enLevel.ordinal();
                break;
            case 11:
                this.HazSlip = enLevel.ordinal();
                break;
            case 12:
                this.HazLowTemp = enLevel.ordinal();
                break;
            case 13:
                this.HazConfinedSpace = enLevel.ordinal();
                break;
            case 14:
                this.HazManualHandling = enLevel.ordinal();
                break;
            default:
                throw new IllegalArgumentException("No Hazard available for the " +
                        "position " + intPosition + "Valid values 0 to 14");
        }

    }

    /**
     * Looks up the stored value with eHazardLevelEnumerator.getEnumById and returns that
     * constant's ordinal. Values parsed from XML are stored as the raw integers, while
     * SetHazardLevel stores ordinals; both go through this lookup.
     */
    public int GetHazardLevel(int intPosition) {

        switch (intPosition) {

            case 0:
                return eHazardLevelEnumerator.getEnumById((this.HazFire)).ordinal();

            case 1:
                return eHazardLevelEnumerator.getEnumById((this.HazElectric)).ordinal();

            case 2:
                return eHazardLevelEnumerator.getEnumById((this.HazVehicle)).ordinal();

            case 3:
                return eHazardLevelEnumerator.getEnumById((this.HazPressure)).ordinal();

            case 4:
                return eHazardLevelEnumerator.getEnumById((this.HazFumesDust)).ordinal();

            case 5:
                return eHazardLevelEnumerator.getEnumById((this.HazNoise)).ordinal();

            case 6:
                return eHazardLevelEnumerator.getEnumById((this.HazLightning)).ordinal();

            case 7:
                return eHazardLevelEnumerator.getEnumById((this.HazWater)).ordinal();

            case 8:
                return eHazardLevelEnumerator.getEnumById((this.HazMovingParts)).ordinal();

            case 9:
                return eHazardLevelEnumerator.getEnumById((this.HazSubstances)).ordinal();

            case 10:
                return eHazardLevelEnumerator.getEnumById((this.HazHeight)).ordinal();

            case 11:
                return eHazardLevelEnumerator.getEnumById((this.HazSlip)).ordinal();

            case 12:
                return eHazardLevelEnumerator.getEnumById((this.HazLowTemp)).ordinal();

            case 13:
                return eHazardLevelEnumerator.getEnumById((this.HazConfinedSpace)).ordinal();

            case 14:
                return eHazardLevelEnumerator.getEnumById((this.HazManualHandling)).ordinal();

            default:
                throw new IllegalArgumentException("No Hazard available for the " +
                        "postion " + intPosition + "Valid values 0 to 14");

        }

    }

    /**
     * Marks one hazard as unlocked, using the positions of SetHazardLevel. This class has no way
     * to lock it again.
     */
    public void SetUnlockHazardLevel(int intPosition) {
        switch (intPosition) {

            case 0:
                this.blnHazFireUnlocked = true;
                break;
            case 1:
                this.blnHazElectricUnlocked = true;
                break;
            case 2:
                this.blnHazVehicleUnlocked = true;
                break;
            case 3:
                this.blnHazPressureUnlocked = true;
                break;
            case 4:
                this.blnHazFumesDustUnlocked = true;
                break;
            case 5:
                this.blnHazNoiseUnlocked = true;
                break;
            case 6:
                this.blnHazLightningUnlocked = true;
                break;
            case 7:
                this.blnHazWaterUnlocked = true;
                break;
            case 8:
                this.blnHazMovingPartsUnlocked = true;
                break;
            case 9:
                this.blnHazSubstancesUnlocked = true;
                break;
            case 10:
                this.blnHazHeightUnlocked = true;
                break;
            case 11:
                this.blnHazSlipUnlocked = true;
                break;
            case 12:
                this.blnHazLowTempUnlocked = true;
                break;
            case 13:
                this.blnHazConfinedSpaceUnlocked = true;
                break;
            case 14:
                this.blnHazManualHandlingUnlocked = true;
                break;
            default:
                throw new IllegalArgumentException("No Hazard available for the " +
                        "position " + intPosition + "Valid values 0 to 14");
        }
    }

    /**
     * A submitted risk assessment reports every position as unlocked. This check runs before the
     * position check, so an invalid position then returns true instead of throwing.
     */
    public boolean GetUnlockHazardLevel(int intPosition) {

        if(RiskSubmitted) {
            return true;
        }

        switch (intPosition) {

            case 0:
                return this.blnHazFireUnlocked;

            case 1:
                return this.blnHazElectricUnlocked;

            case 2:
                return this.blnHazVehicleUnlocked;

            case 3:
                return this.blnHazPressureUnlocked;

            case 4:
                return this.blnHazFumesDustUnlocked;

            case 5:
                return this.blnHazNoiseUnlocked;

            case 6:
                return this.blnHazLightningUnlocked;

            case 7:
                return this.blnHazWaterUnlocked;

            case 8:
                return this.blnHazMovingPartsUnlocked;

            case 9:
                return this.blnHazSubstancesUnlocked;

            case 10:
                return this.blnHazHeightUnlocked;

            case 11:
                return this.blnHazSlipUnlocked;

            case 12:
                return this.blnHazLowTempUnlocked;

            case 13:
                return this.blnHazConfinedSpaceUnlocked;

            case 14:
                return this.blnHazManualHandlingUnlocked;

            default:
                throw new IllegalArgumentException("No Hazard available for " +
                        "the postion " + intPosition + "Valid values 0 to 14");
        }

    }

    /**
     * Titles for the same 15 hazard positions, plus position 15 for 'other'. Position 15 has a
     * title but no level or unlock flag; HazOther holds its text.
     */
    public CharSequence GetHazardTitle(int intPosition, Context oContext) {

        switch (intPosition) {

            case 0:
                return oContext.getResources().getString(R.string.frmriskassessment_firehazard);
            case 1:
                return oContext.getResources().getString(R.string.frmriskassessment_electricityhazard);
            case 2:
                return oContext.getResources().getString(R.string.frmriskassessment_vehiclehazard);
            case 3:
                return oContext.getResources().getString(R.string.frmriskassessment_pressureinsystem);
            case 4:
                return oContext.getResources().getString(R.string.frmriskassessment_fumesdust);
            case 5:
                return oContext.getResources().getString(R.string.frmriskassessment_noise);
            case 6:
                return oContext.getResources().getString(R.string.frmriskassessment_lighting);
            case 7:
                return oContext.getResources().getString(R.string.frmriskassessment_water);
            case 8:
                return oContext.getResources().getString(R.string.frmriskassessment_movingparts);
            case 9:
                return oContext.getResources().getString(R.string.frmriskassessment_hazardoussubstances);
            case 10:
                return oContext.getResources().getString(R.string.frmriskassessment_heightrisk);
            case 11:
                return oContext.getResources().getString(R.string.frmriskassessment_sliptrip);
            case 12:
                return oContext.getResources().getString(R.string.frmriskassessment_lowtemperature);
            case 13:
                return oContext.getResources().getString(R.string.frmriskassessment_confinedspace);
            case 14:
                return oContext.getResources().getString(R.string.frmriskassessment_manualhandling);
            case 15:
                return oContext.getResources().getString(R.string.frmriskassessment_other);
            default:
                throw new IllegalArgumentException("No Hazard available for the " +
                        "postion " + intPosition + "Valid values 0 to 15");
        }

    }

    /**
     * Positions 0 to 2 set Operator, Public and Maintenance; any other position throws.
     */
    public void SetPersonValue(int intPosition, boolean blnValue) {
        switch (intPosition) {

            case 0:
                this.Operator = blnValue;
                break;

            case 1:
                this.Public = blnValue;
                break;

            case 2:
                this.Maintenance = blnValue;
                break;

            default:
                throw new IllegalArgumentException("No Person details available " +
                        "for the position " + intPosition + "Valid values 0 to 2");
        }
    }

    /**
     * Titles for positions 0 to 4: the three person flags, then 'other' and precautions taken.
     * Positions 3 and 4 have no boolean, so passing them to Get/SetPersonValue throws.
     */
    public String GetPersonTitle(int intPosition, Context oContext) {
        switch (intPosition) {

            case 0:
                return oContext.getResources().getString(R.string.frmriskassessment_driveroperator);

            case 1:
                return oContext.getResources().getString(R.string.frmriskassessment_public);

            case 2:
                return oContext.getResources().getString(R.string.frmriskassessment_maintenanceworkers);

            case 3:
                return oContext.getResources().getString(R.string.frmriskassessment_other);

            case 4:
                return oContext.getResources().getString(R.string.frmriskassessment_precautionstaken);

            default:
                throw new IllegalArgumentException("No Person details available " +
                        "for the position " + intPosition + "Valid values 0 to 4");
        }
    }

    public boolean GetPersonValue(int intPosition) {

        switch (intPosition) {

            case 0:
                return this.Operator;

            case 1:
                return this.Public;

            case 2:
                return this.Maintenance;

            default:
                throw new IllegalArgumentException("No Person details available " +
                        "for the position " + intPosition + "Valid values 0 to 2");
        }

    }

    /**
     * Positions 0 to 3 are SafetyFootwear, HardHat, EyeProtection and Gloves, the order all PPE
     * methods share. The integer is stored as given, with no range check.
     */
    public void SetPPELevel(int intPosition, int intValue) {
        switch (intPosition) {

            case 0:
                this.SafetyFootwear = intValue;
                break;

            case 1:
                this.HardHat = intValue;
                break;

            case 2:
                this.EyeProtection = intValue;
                break;

            case 3:
                this.Gloves = intValue;
                break;

            default:
                throw new IllegalArgumentException("No PPE available " +
                        "for the position " + intPosition + "Valid values 0 to 3");
        }
    }

    /**
     * A null level reads as 0.
     */
    public int GetPPELevel(int intPosition) {

        switch (intPosition) {

            case 0:
                return this.SafetyFootwear != null ? this.SafetyFootwear : 0;

            case 1:
                return this.HardHat != null ? this.HardHat : 0;

            case 2:
                return this.EyeProtection != null ? this.EyeProtection : 0;

            case 3:
                return this.Gloves != null ? this.Gloves : 0;

            default:
                throw new IllegalArgumentException("No PPE available " +
                        "for the position " + intPosition + "Valid values 0 to 3");
        }

    }

    public String GetPPELevelTitle(int intPosition, Context oContext) {
        switch (intPosition) {

            case 0:
                return oContext.getResources().getString(R.string.frmriskassessment_ppe_safety_footwear);

            case 1:
                return oContext.getResources().getString(R.string.frmriskassessment_ppe_hard_hat);

            case 2:
                return oContext.getResources().getString(R.string.frmriskassessment_ppe_eye_protection);

            case 3:
                return oContext.getResources().getString(R.string.frmriskassessment_ppe_gloves);

            default:
                throw new IllegalArgumentException("No PPE available " +
                        "for the position " + intPosition + "Valid values 0 to 3");
        }
    }

    /**
     * Marks one PPE item as unlocked, using the positions of SetPPELevel; nothing here locks it
     * again.
     */
    public void SetUnlockPPELevel(int intPosition) {
        switch (intPosition) {

            case 0:
                this.blnPPESafetyFootwear = true;
                break;

            case 1:
                this.blnPPEHardHat = true;
                break;

            case 2:
                this.blnPPEEyeProtection = true;
                break;

            case 3:
                this.blnPPEGloves = true;
                break;

            default:
                throw new IllegalArgumentException("No PPE available " +
                        "for the position " + intPosition + "Valid values 0 to 3");
        }
    }

    /**
     * Works like GetUnlockHazardLevel: once submitted, every position, valid or not, reads as
     * unlocked. Here a null RiskSubmitted counts as not submitted.
     */
    public boolean GetUnlockPPELevel(int intPosition) {

        if(this.RiskSubmitted != null && this.RiskSubmitted) {
            return true;
        }

        switch (intPosition) {

            case 0:
                return this.blnPPESafetyFootwear;

            case 1:
                return this.blnPPEHardHat;

            case 2:
                return this.blnPPEEyeProtection;

            case 3:
                return this.blnPPEGloves;

            default:
                throw new IllegalArgumentException("No Hazard available for " +
                        "the postion " + intPosition + "Valid values 0 to 3");
        }

    }

    // Splits the fault text over the first two fault lines, 45 characters each.
    public void setFaultLines(String strFaultText) {

        // Fault1 and Fault2 are cleared first, so a shorter text leaves no leftovers; Fault3 and
        // Fault4 are never touched. Text past 90 characters is dropped: 100 characters give
        // characters 0–44 in Fault1 and 45–89 in Fault2, and the last 10 are lost. A null argument
        // throws NullPointerException at length().
        this.Fault1 = null;
        this.Fault2 = null;

        if (strFaultText.length() <= 45) {

            this.Fault1 = strFaultText;

        } else {

            this.Fault1 = strFaultText.substring(0, 45);

            if (strFaultText.length() <= 90) {

                this.Fault2 = strFaultText.substring(45);

            } else {

                this.Fault2 = strFaultText.substring(45, 90);

            }

        }

    }

    /**
     * Joins the non-empty fault lines with single spaces, including Fault3 and Fault4, which
     * setFaultLines leaves alone. Text split by setFaultLines comes back with an added space at
     * the 45-character boundary.
     */
    public String GetFaultLines() {

        StringBuilder strFaultLines = new StringBuilder();

        if (!TextUtils.isEmpty(this.Fault1)) {
            strFaultLines.append(this.Fault1);
        }

        if (!TextUtils.isEmpty(this.Fault2)) {
            strFaultLines.append(" " + this.Fault2);
        }

        if (!TextUtils.isEmpty(this.Fault3)) {
            strFaultLines.append(" " + this.Fault3);
        }

        if (!TextUtils.isEmpty(this.Fault4)) {
            strFaultLines.append(" " + this.Fault4);
        }

        return strFaultLines.toString();

    }

    /**
     * Takes the night-labour count from the job item's GetNightLabour text, which must be an
     * integer or Integer.parseInt throws NumberFormatException. Example: '3' sets NightLabour to 3
     * and, unless AfterhoursUpdated is set, AfterHours to 1.
     */
    public void SetNightLabour(Context oContext, cJobItem oJob)
            throws ParseException {

        String strNightLabour;

        strNightLabour = oJob.GetNightLabour(oContext);

        this.NightLabour = Integer.parseInt(strNightLabour);

        // AfterHours is used as a flag: 1 when there is any night labour.
        if(!AfterhoursUpdated) {
            this.AfterHours = this.NightLabour > 0 ? 1 : 0;
        }

    }

    /**
     * The base handler sees every start tag first. Inside a product or image list, each item tag
     * creates a new child stamped with the job Number parsed so far, so Number must come before
     * the lists in the XML for the children to carry it. The item's own start tag is then
     * forwarded to the child, and so is every later tag until the item closes.
     */
    @Override
    public void startElement(String uri, String localName, String qName,
                             Attributes attributes) throws SAXException, ParseException {

        super.startElement(uri, localName, qName, attributes);

        // The wrapper tag only sets the flag; items are recognised by the plain name 'item'.
        if (localName.equalsIgnoreCase(kJobDetailsItem_XML_ELM_TJobDetailsProduct)) {
            this.blnParsingProduct = true;
        }
        if (blnParsingProduct && localName.equalsIgnoreCase("item")) {
            this.moProduct = new cJobProductItem();
            this.moProduct.JobNumber = this.Number;
        }
        if (this.moProduct != null) {
            this.moProduct.startElement(uri, localName, qName, attributes);
        }

        if (localName.equalsIgnoreCase(kJobDetailsItem_XML_ELM_TImgFilename)) {
            this.blnParsingImage = true;
        }
        if (blnParsingImage && localName.equalsIgnoreCase("item")) {
            this.moImage = new cJobImageItem();
            this.moImage.JobNumber = this.Number;
        }
        if (this.moImage != null) {
            this.moImage.startElement(uri, localName, qName, attributes);
        }

    }

    /**
     * Text goes to the base handler and to any open product or image item, so each one collects
     * its own element content.
     */
    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {

        super.characters(ch, start, length);

        if (this.moProduct != null) {
            this.moProduct.characters(ch, start, length);
        }

        if (this.moImage != null) {
            this.moImage.characters(ch, start, length);
        }

    }

    /**
     * Forwards end tags that arrive without collected content to the base handler and any open
     * child, in the same way as characters.
     */
    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException, ParseException {

        super.endElement(uri, localName, qName);

        if (this.moProduct != null) {
            this.moProduct.endElement(uri, localName, qName);
        }

        if (this.moImage != null) {
            this.moImage.endElement(uri, localName, qName);
        }

    }

    /**
     * Handles an end tag together with its collected text. Open children get the tag first, then
     * list and item boundaries are closed, then the tag is compared to this job's own field names.
     * The field comparison runs for every closing tag, including those inside open items, so a
     * child tag whose name matches one below is also applied to the job.
     */
    @Override
    public void endElement(String uri, String localName, String qName,
                           String strContent)
            throws SAXException, ParseException {

        int i = 0;
        JSONArray oJSONDataArray;
        cMachineRegistry oMachine;
        JSONObject oJSONObject;
        cJobMachine oJobMachine;

        super.endElement(uri, localName, qName, strContent);

        if (this.moProduct != null) {
            this.moProduct.endElement(uri, localName, qName, strContent);
        }

        if (this.moImage != null) {
            this.moImage.endElement(uri, localName, qName, strContent);
        }


        // The list flag is cleared before the item check, so the wrapper's own end tag is never
        // taken as the end of an item.
        if (localName.equalsIgnoreCase(kJobDetailsItem_XML_ELM_TJobDetailsProduct)) {
            this.blnParsingProduct = false;
        }
        if (this.blnParsingProduct
                && localName
                .equalsIgnoreCase("item")) {
            // Items without a ProductID are dropped. Each kept product overwrites
            // IsPartsPriceAdded with its own UnitPrice > 0, so after the list the flag reflects
            // the last kept product, until a NetPrice, VAT or GrossPrice tag recomputes it.
            if (!TextUtils.isEmpty(this.moProduct.ProductID)) {
                this.IsPartsPriceAdded = this.moProduct.UnitPrice > 0;
                this.Products.add(this.moProduct);
            }
            // Cleared even when the item was dropped, so later tags are not forwarded to a
            // finished item.
            this.moProduct = null;
        }

        if (localName.equalsIgnoreCase(kJobDetailsItem_XML_ELM_TImgFilename)) {
            this.blnParsingImage = false;
        }
        if (this.blnParsingImage
                && localName
                .equalsIgnoreCase("item")) {

            // Images are kept only when they have a filename.
            if(!TextUtils.isEmpty(this.moImage.ImgFilename)){
                this.Images.add(this.moImage);
            }

            this.moImage = null;

        }

        if (localName.equalsIgnoreCase(kJobDetailsItem_XML_Number)) {
            this.Number = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_DateUpd)) {
            this.DateUpd = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_TimeUpd)) {
            this.TimeUpd = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_SelectionMessage)) {
            this.SelectionMessage = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_CustName)) {
            this.CustName = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_ContactName)) {
            this.ContactName = strContent;
            // Each ContactName element also replaces SignatureName, which SubmitSignatureImage
            // uses for the signer.
            this.SignatureName = this.ContactName;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_Telephone)) {
            this.Telephone = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_ContactName2)) {
            this.ContactName2 = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_ContactNumber2)) {
            this.ContactNumber2 = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_LoggedBy)) {
            this.LoggedBy = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_CustRef)) {
            this.CustRef = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_Address1)) {
            this.Address1 = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_Address2)) {
            this.Address2 = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_Address3)) {
            this.Address3 = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_Postcode)) {
            this.Postcode = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_Description1)) {
            this.Description1 = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_Description3)) {
            this.Description3 = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_Description4)) {
            this.Description4 = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_MachType)) {
            this.MachType = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_MachSerial)) {
            this.MachSerial = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_MachMiles)) {
            this.MachMiles = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_VehicleMake)) {
            this.VehicleMake = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_VehicleModel)) {
            this.VehicleModel = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_FaultCode)) {
            this.FaultCode = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_Fault1)) {
            this.Fault1 = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_Fault2)) {
            this.Fault2 = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_Fault3)) {
            this.Fault3 = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_Fault4)) {
            this.Fault4 = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_OilLevel)) {
            // Boolean.parseBoolean gives true only for 'true' in any letter case; anything else,
            // including empty text, gives false.
            this.OilLevel = Boolean.parseBoolean(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_CoverClamp)) {
            this.CoverClamp = Boolean.parseBoolean(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_RetainHose)) {
            this.RetainHose = Boolean.parseBoolean(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_SiteDamage)) {
            this.SiteDamage = Boolean.parseBoolean(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_NotApplicable)) {
            this.NotApplicable = Boolean.parseBoolean(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_WearTear)) {
            this.WearTear = Boolean.parseBoolean(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_MachTest)) {
            this.MachTest = Boolean.parseBoolean(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_HazFire)) {
            // Hazard levels are stored as the raw integers from the XML. Non-numeric text throws
            // NumberFormatException out of the parse, as it also does for OilSpill and Duration.
            this.HazFire = Integer.parseInt(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_HazElectric)) {
            this.HazElectric = Integer.parseInt(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_HazVehicle)) {
            this.HazVehicle = Integer.parseInt(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_HazPressure)) {
            this.HazPressure = Integer.parseInt(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_HazFumesDust)) {
            this.HazFumesDust = Integer.parseInt(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_HazNoise)) {
            this.HazNoise = Integer.parseInt(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_HazLightning)) {
            this.HazLightning = Integer.parseInt(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_HazWater)) {
            this.HazWater = Integer.parseInt(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_HazMovingParts)) {
            this.HazMovingParts = Integer.parseInt(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_HazSubstances)) {
            this.HazSubstances = Integer.parseInt(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_HazHeight)) {
            this.HazHeight = Integer.parseInt(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_HazSlip)) {
            this.HazSlip = Integer.parseInt(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_HazLowTemp)) {
            this.HazLowTemp = Integer.parseInt(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_HazConfinedSpace)) {
            this.HazConfinedSpace = Integer.parseInt(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_HazManualHandling)) {
            this.HazManualHandling = Integer.parseInt(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_HazOther)) {
            this.HazOther = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_OilSpill)) {
            // 10 and 30 set a spill with OilSpillMajor false or true; any other number clears both
            // flags.
            this.SetOilSpillAPIValue(Integer.parseInt(strContent));
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_OilSpillSafe)) {
            this.OilSpillSafe = Boolean.parseBoolean(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_Operator)) {
            this.Operator = Boolean.parseBoolean(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_Public)) {
            this.Public = Boolean.parseBoolean(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_Maintenance)) {
            this.Maintenance = Boolean.parseBoolean(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_PersonOther)) {
            this.PersonOther = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_Precautions)) {
            this.Precautions = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_LogTime)) {
            this.LogTime = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_CallerName)) {
            this.CallerName = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_CallerPhone)) {
            this.CallerPhone = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_FailedPartLocation)) {
            this.FailedPartLocation = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_FailureReason)) {
            this.FailureReason = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_Started)) {
            try {
                // The trailing Z is matched as a literal, so the time is read in the device's
                // default time zone. Text that fails to parse keeps the previous value and is only
                // logged; LVD and PERT below work the same way.
                mdtmStarted = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault()).parse(strContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_Duration)) {
            mintDuration = Integer.parseInt(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_PauseReason)) {
            this.PauseReason = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_MachineNotFixedReason)) {
            this.MNFR = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_Complete)) {
            this.Complete = Boolean.parseBoolean(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_FleetID)) {
            this.FleetID = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_HoseTagUsed)) {
            this.HoseTagUsed = Boolean.parseBoolean(strContent);
        }  else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_FirstTimeFix)){
            this.FirstTimeFix = Boolean.parseBoolean(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_TemporaryRepair)){
            this.TemporaryRepair = Boolean.parseBoolean(strContent);
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_Captions)){

            try {
                // The content is a JSON array of caption objects. Each one becomes a caption for
                // the job Number parsed so far and is appended. Malformed JSON is rethrown as
                // SAXException, which stops the whole parse.
                JSONArray oJArray = new JSONArray(strContent);
                for (i = 0; i < oJArray.length(); i++) {
                    cJobCaptionItem oCaptionItem = new cJobCaptionItem();
                    oCaptionItem.JobNumber = this.Number;
                    oCaptionItem.fromJSON(oJArray.getJSONObject(i));
                    this.Captions.add(oCaptionItem);
                }
            } catch (JSONException e) {
                throw new SAXException(e);
            }

        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_LastVisitDate)){
            try {
                LastVisitDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault()).parse(strContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_LastVisitEngineer)){
            LastVisitEngineer = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_SignaturePosition)){
            SignaturePosition = strContent;
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_JTID)) {
            // Starts from SERVICE_JOB and changes only if the content is all digits and the parse
            // and lookup succeed; any exception leaves SERVICE_JOB.
            JTID = eJobTypeEnumerator.SERVICE_JOB.getEnumID();
            if (TextUtils.isDigitsOnly(strContent)) {
                try {
                    JTID = eJobTypeEnumerator.getByEnumID(Integer.parseInt(strContent)).getEnumID();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_MOBD_RoundUp)) {
            // An MDRU element first resets the round-up to 15, so content that is present but
            // can't be used gives 15, not the constructor's 30. Zero parses and is kept here;
            // UpdateJobLabourAndDuration later replaces it with 30.
            MOBD_RoundUp = 15;
            if (TextUtils.isDigitsOnly(strContent)) {
                try {
                    MOBD_RoundUp = Integer.parseInt(strContent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_DayOrder)) {
            // A numeric DayOrder is stored as given. Otherwise a positive existing value is
            // cleared to null, and a null or non-positive value is left as it is.
            if(!TextUtils.isEmpty(strContent) && TextUtils.isDigitsOnly(strContent)) {
                try {
                    DayOrder = Integer.parseInt(strContent);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }else if(DayOrder != null && DayOrder > 0){
                DayOrder = null;
            }
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_PauseJobExpectedReturnTime)) {
            try {
                ExpectedReturn = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.getDefault()).parse(strContent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_HoseRegister)) {
           try {
                // The content is a JSON object whose Machines array holds one registry per entry.
                // Any error is only logged, and registries read before the failing entry stay in
                // the list. These registries are not stamped with the job Number.
                oJSONDataArray = new JSONObject(strContent).getJSONArray("Machines");
                if (oJSONDataArray != null && oJSONDataArray.length() > 0) {
                    for (i = 0; i < oJSONDataArray.length(); i++) {
                        oJSONObject = oJSONDataArray.getJSONObject(i);
                        oMachine = new cMachineRegistry();
                        oMachine.readJsonFields(oJSONObject);
                        this.MachineRegistries.add(oMachine);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if (localName.equalsIgnoreCase(kJobDetailsItem_XML_HoseInspections)) {
            try {
                // Same Machines layout as HoseRegister, but each entry becomes a cJobMachine tied
                // to the job Number parsed so far.
                oJSONDataArray = new JSONObject(strContent).getJSONArray("Machines");
                if (oJSONDataArray != null && oJSONDataArray.length() > 0) {
                    for (i = 0; i < oJSONDataArray.length(); i++) {
                        oJSONObject = oJSONDataArray.getJSONObject(i);
                        oJobMachine = new cJobMachine();
                        oJobMachine.JobNumber = this.Number;
                        oJobMachine.readJsonFields(oJSONObject);
                        this.HoseInspections.add(oJobMachine);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else if(localName.equalsIgnoreCase("NetPrice") ||
                localName.equalsIgnoreCase("VAT") ||
                localName.equalsIgnoreCase("GrossPrice")) {

            // Recomputed each time one of the three totals closes, from the values held at that
            // moment, so the last of them to close sets the flag.
            if ((this.NetPrice != null && this.NetPrice > 0)
                    || (this.VAT != null && this.VAT > 0)
                    || (this.GrossPrice != null && this.GrossPrice > 0)) {

                this.IsPartsPriceAdded = true;

            } else {

                this.IsPartsPriceAdded = false;

            }

        }

    }

    /**
     * Adds, updates or removes one charge line in Products. The quantity is made non-negative, so
     * -2 is stored as 2 and only 0 removes a line. A line matches on both the Number from
     * GetPKForJobProduct and ProductID. A new line is saved at once, and only when its quantity is
     * above 0. A matched line gets the new quantity in memory only, written later by
     * saveToDatabase; a quantity of 0 deletes its row and removes it from the list.
     */
    public void CreateAndAddPartToProductList(String strPartNumber,
                                              String strPartDesc,
                                              double dblQty,
                                              Context oContext)
            throws Exception {

        cJobProductItem oProduct = new cJobProductItem();
        boolean blnReturn;
        int count;

        oProduct.ProductID = strPartNumber;
        oProduct.ProdDesc = strPartDesc;
        oProduct.JobNumber = this.Number;
        oProduct.ProdQty = Math.abs(dblQty);

        oProduct.Number = oProduct.GetPKForJobProduct(oContext.getContentResolver());
        oProduct.SalesUnits = "Unit";

        if (this.Products != null) {

            // Index of the matching product in the list.
            count = -1;
            blnReturn = false;
            for (cJobProductItem oCurr : this.Products) {
                count++;
                // The matched line's quantity is overwritten even when the new quantity is 0; the
                // line is then removed below.
                if (oCurr.Number.equals(oProduct.Number)
                        && oCurr.ProductID.equals(oProduct.ProductID)) {

                    oCurr.ProdQty = oProduct.ProdQty;

                    blnReturn = true;
                    break;
                }

            }

            if (!blnReturn) {
                if (oProduct.ProdQty > 0) {
                    oProduct.SaveToDatabase(oContext.getContentResolver());
                    this.Products.add(oProduct);
                }
            } else {

                if (oProduct.ProdQty <= 0) {

                    // Deletes through the new item, which carries the same Number as the matched
                    // line.
                    oProduct.DeleteFromDatabase(oContext.getContentResolver());
                    if (count >= 0 && count < this.Products.size()) {
                        this.Products.remove(count);
                    }

                }

            }

        } else {

            // A null list is replaced with an empty one, so the part can only be added as a new
            // line.
            this.Products = new ArrayList<cJobProductItem>();

            if (oProduct.ProdQty > 0) {
                oProduct.SaveToDatabase(oContext.getContentResolver());
                this.Products.add(oProduct);
            }

        }

    }

    /**
     * Recalculates the charge counters from the job item and writes them as the five charge
     * product lines. Counters marked as edited (DurationUpdated, LabourUpdated,
     * NightLabourUpdated) keep their values. Labour is counted in units of MOBD_RoundUp minutes,
     * at least one hour's worth, and the MOBD line gets the units converted back to hours. Example
     * with 30: 95 minutes gives ceil(95/30) = 4 units and a quantity of 2.0; 50 minutes gives 2
     * units and 1.0.
     */
    public void UpdateJobLabourAndDuration(cJobItem oSubmitJob, Context oContext)
            throws Exception {

        double dblOneHour;
        double dblLabourHours;
        String strDayLabour = oSubmitJob.GetDayLabour(oContext);
        int intDayLabour = 0;

        // Day-labour text that is not all digits counts as 0, which skips the Labour recalculation
        // below.
        if(TextUtils.isDigitsOnly(strDayLabour)){
            intDayLabour = Integer.parseInt(strDayLabour);
        }

        if(this.Labour < 0){
            this.Labour = 0;
        }

        if(!this.DurationUpdated) {
            // Writes the computed minutes to the job item's Duration, which the labour calculation
            // reads, unless the duration was edited.
            oSubmitJob.Duration = (int)oSubmitJob.GetDurationInMinutes(oContext);
        }

        // A null or non-positive round-up falls back to 30, so the divisions below never divide by
        // zero.
        if(this.MOBD_RoundUp == null || this.MOBD_RoundUp <= 0){
            this.MOBD_RoundUp = 30;
        }

        // Labour is recalculated only when it wasn't edited and there is day labour; otherwise the
        // current value, clamped at 0 above, is used.
        if(!this.LabourUpdated && intDayLabour > 0) {

            // Check the labour duration is more than an hour.
            if (oSubmitJob.Duration > 60) {
                this.Labour = (int) Math.ceil(oSubmitJob.Duration
                        / (double) this.MOBD_RoundUp);
            }
            // Otherwise charge one hour in round-up units.
            else {
                // Integer division: 30 gives 2 units and 15 gives 4, one hour either way.
                this.Labour = 60 / this.MOBD_RoundUp;
            }

        }

        if(!this.NightLabourUpdated) {
            // This also sets AfterHours from night labour unless AfterHours was edited.
            this.SetNightLabour(oContext, oSubmitJob);
        }

        // Convert labour units to decimal hours.
        dblOneHour = MOBD_RoundUp > 0 ? MOBD_RoundUp / 60.0f: 0.5;
        // dblOneHour is the length of one labour unit in hours, for example 30/60 = 0.5, so 4
        // units give a MOBD quantity of 2.0.
        dblLabourHours = this.Labour > 0 ? this.Labour * dblOneHour : 0.0;

        // Each call adds, updates or removes its line, so a counter of 0 removes an existing line.
        // The integer counters are passed directly as quantities.
        CreateAndAddPartToProductList(
                kCallout_PartNumber, kCallout_PartDesc, this.Callout,
                oContext);

        CreateAndAddPartToProductList(kLabour_PartNumber, kLabour_PartDesc,
                dblLabourHours, oContext);

        CreateAndAddPartToProductList(kAfterHours_PartNumber,
                kAfterHours_PartDesc, this.AfterHours, oContext);

        CreateAndAddPartToProductList(kDepotCall_PartNumber,
                kDepotCall_PartDesc, this.DepotCall, oContext);

        CreateAndAddPartToProductList(kNightLabour_PartNumber, kNightLabour_PartDesc,
                this.NightLabour, oContext);

    }

    /**
     * Rebuilds the five counters from the charge lines, the reverse of UpdateJobLabourAndDuration.
     * All counters start at 0, so a missing line reads as 0. Lines are matched ignoring case, and
     * when an ID repeats, the last line wins. Quantities other than labour are truncated, so 1.9
     * becomes 1.
     */
    public void LoadCallValuesFromProducts(){

        this.Callout = this.DepotCall = this.Labour = this.NightLabour = this.AfterHours = 0;
        for(cJobProductItem oItem : this.Products){
            if(oItem.ProductID.equalsIgnoreCase(kCallout_PartNumber)){
                this.Callout = (int)oItem.ProdQty;
            }else if(oItem.ProductID.equalsIgnoreCase(kDepotCall_PartNumber)){
                this.DepotCall = (int)oItem.ProdQty;
            }else if(oItem.ProductID.equalsIgnoreCase(kLabour_PartNumber)){
                // Each MOBD unit is read back as one round-up unit of MOBD_RoundUp minutes (30 when
                // unset). For example, a ProdQty of 1.5 hours with 30 gives 3 units. The result is
                // rounded to the nearest whole unit.
                this.Labour = (int) Math.round(oItem.ProdQty * 60
                        / ((this.MOBD_RoundUp != null && this.MOBD_RoundUp > 0) ? this.MOBD_RoundUp : 30));
            }else if(oItem.ProductID.equalsIgnoreCase(kNightLabour_PartNumber)){
                this.NightLabour = (int)oItem.ProdQty;
            }else if(oItem.ProductID.equalsIgnoreCase(kAfterHours_PartNumber)){
                this.AfterHours = (int)oItem.ProdQty;
            }
        }

    }

    /**
     * Loads the job item with this Number and copies its update time; nothing changes when the
     * item isn't found.
     */
    public void LoadUpdateDateFromJobItem(ContentResolver poContentResolver) throws ParseException {

        cJobItem oSubmitJob = new cJobItem();

        if (oSubmitJob.LoadFromDatabase(this.Number,
                poContentResolver)) {

            LoadUpdatedDateFromJobItem(oSubmitJob);
        }

    }


    /**
     * Copies the job item's update time into DateUpd and TimeUpd, formatted with kDateFormat and
     * kTimeFormat so getUpdatedDate can parse them back. Hours and minutes are kept and seconds
     * are lost. Nothing changes when either source field is empty.
     */
    public void LoadUpdatedDateFromJobItem(cJobItem oSubmitJob) throws ParseException {

        if(!TextUtils.isEmpty(oSubmitJob.Dateupd) && !TextUtils.isEmpty(oSubmitJob.Timeupd)) {
            Date dtmUpdated = oSubmitJob.getUpdatedDate();
            this.DateUpd = new SimpleDateFormat(kDateFormat, Locale.getDefault()).format(dtmUpdated);
            this.TimeUpd = new SimpleDateFormat(kTimeFormat, Locale.getDefault()).format(dtmUpdated);
        }

    }

    /**
     * True when any HOSE-RETURN product line, compared ignoring case, has a quantity above 0; an
     * empty list gives false. It reads Products only and does not look at the RetainHose field
     * parsed from XML.
     */
    public boolean RetainHose(){

        if (this.Products != null && this.Products.size() <= 0) {
            return false;
        }

        for (cJobProductItem oItem : this.Products) {
            if (oItem.ProductID
                    .equalsIgnoreCase(cJobDetailsItem.kPRID_HOSE_RETURN)) {
                if (oItem.ProdQty > 0) {
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * Replaces each null flag with false and each null counter, hazard or PPE level with 0,
     * leaving values that are set alone. Other methods unbox these directly, for example
     * this.Labour < 0 and !AfterhoursUpdated, which would throw NullPointerException on null.
     * Called by the constructor and after loadFromDatabase.
     */
    private void mInitializeNullObjects(){


        if(this.OilLevel == null) this.OilLevel = false;
        if(this.CoverClamp == null) this.CoverClamp = false;
        if(this.RetainHose == null) this.RetainHose = false;
        if(this.SiteDamage == null) this.SiteDamage = false;
        if(this.WearTear == null) this.WearTear = false;
        if(this.NotApplicable == null) this.NotApplicable = false;
        if(this.MachTest == null) this.MachTest = false;

        if(this.Operator == null) this.Operator = false;
        if(this.Public == null) this.Public = false;
        if(this.Maintenance == null) this.Maintenance = false;

        if(this.RiskSubmitted == null) this.RiskSubmitted = false;
        if (this.AskForPhoto == null) this.AskForPhoto = false;

        if(this.CalloutUpdated == null) this.CalloutUpdated = false;
        if(this.DepotcallUpdated == null) this.DepotcallUpdated = false;
        if(this.LabourUpdated == null) this.LabourUpdated = false;
        if(this.AfterhoursUpdated == null) this.AfterhoursUpdated = false;
        if(this.NightLabourUpdated == null) this.NightLabourUpdated = false;
        if(this.DurationUpdated == null) this.DurationUpdated = false;
        if(this.FirstTimeFix == null) this.FirstTimeFix = false;
        if(this.TemporaryRepair == null) this.TemporaryRepair = false;

        if(this.Complete == null) this.Complete = false;
        if (this.HoseTagUsed == null) this.HoseTagUsed = false;

        if(this.HazFire == null) this.HazFire = 0;
        if(this.HazElectric == null) this.HazElectric = 0;
        if(this.HazVehicle == null) this.HazVehicle = 0;
        if(this.HazPressure == null) this.HazPressure = 0;
        if(this.HazFumesDust == null) this.HazFumesDust = 0;
        if(this.HazNoise == null) this.HazNoise = 0;
        if(this.HazLightning == null) this.HazLightning = 0;
        if(this.HazWater == null) this.HazWater = 0;
        if(this.HazMovingParts == null) this.HazMovingParts = 0;
        if(this.HazSubstances == null) this.HazSubstances = 0;
        if(this.HazHeight == null) this.HazHeight = 0;
        if(this.HazSlip == null) this.HazSlip = 0;
        if(this.HazLowTemp == null) this.HazLowTemp = 0;
        if(this.HazConfinedSpace == null) this.HazConfinedSpace = 0;
        if(this.HazManualHandling == null) this.HazManualHandling = 0;

        if (this.Callout == null)this.Callout = 0;
        if (this.DepotCall == null) this.DepotCall = 0;
        if (this.Labour == null) this.Labour = 0;
        if(this.AfterHours == null) this.AfterHours = 0;
        if(this.NightLabour == null) this.NightLabour = 0;

        if(this.SafetyFootwear == null) this.SafetyFootwear = 0;
        if(this.HardHat == null) this.HardHat = 0;
        if(this.EyeProtection == null) this.EyeProtection = 0;
        if(this.Gloves == null) this.Gloves = 0;

        if (this.OilSpill == null) this.OilSpill = false;
        if (this.OilSpillMajor == null) this.OilSpillMajor = false;
        if (this.OilSpillSubmitted == null) this.OilSpillSubmitted = false;
        if (this.OilSpillSafe == null) this.OilSpillSafe = false;
        if (this.OilSpillControllerPrompt == null) this.OilSpillControllerPrompt = false;

    }

    /**
     * Encodes the two spill flags as one number: 0 for no spill, 10 when OilSpillMajor is false
     * and 30 when it is true. SetOilSpillAPIValue decodes the same three values.
     */
    public int GetOilSpillAPIValue(){

        if(this.OilSpill == null || !this.OilSpill) {
            return 0;
        }else{
            if(this.OilSpillMajor){
                return 30;
            }else{
                return 10;
            }
        }

    }

    /**
     * Any value other than 10 or 30, such as 0 or 20, clears both flags.
     */
    public void SetOilSpillAPIValue(int intOilSpill){

        switch(intOilSpill){
            case 10:
                this.OilSpill = true;
                this.OilSpillMajor = false;
                break;
            case 30:
                this.OilSpill = true;
                this.OilSpillMajor = true;
                break;
            default:
                this.OilSpill = false;
                this.OilSpillMajor = false;
                break;
        }

    }

}
