/*
 * Stand-in for the app's back-end server, for local runs and tests (not the real service).
 * Holds the stand-in's state in memory, seeded from stubs/seed.json. Times in the seed are
 * minutes relative to the moment the state is loaded (day offsets for "compdate").
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.imageio.ImageIO;

final class cStubState
{
    static final String kAUTH_KEY_HASH_SALT = "hq-auth-salt-1";
    static final String kDEVICE_HASH_SALT = "hq-device-salt-1";
    /** The job status letters the app knows (eJobStatusTypeEnumerator). */
    static final String kSTATUS_LETTERS = "ABCDEFGHIJKLMNOPQRTUXYZ";
    /** The site, contact and machine details a new advisory quote takes from its source job. */
    private static final String[] kQUOTE_DETAILS = {"ContactName", "Telephone", "Address1", "Address2", "Address3",
            "Postcode", "MachType", "MachSerial", "MDRU"};
    /** Machine and hose fields that belong to the device, left out when the app's save is stored. */
    private static final List<String> kDEVICE_FIELDS = List.of("LocalID", "LocalMRID", "IsPendingUpload");
    private static final long kMINUTE = 60000L;
    private static final long kCODE_LIFETIME = 10 * kMINUTE;

    //region seed shapes (field names are the seed's JSON keys)
    static class cBrand { int xbid; int faid; String name; String filename; }
    static class cUser { int usid; String username; String pword_hash; int xbid; String first; String last; String email; String mobile; int mfa_type; }
    static class cCustomer { int cuid; String acc; String n; }
    static class cProduct { String prid; String desc; String units; double ps; double min; double max; double price; boolean deleted; Long updated; }
    static class cJobProduct { String prid; double qty; String desc; }
    static class cJobImage { int jaid; String filename; String caption; int jatype; String colour; transient byte[] bytes; }
    static class cJob
    {
        String Number; String rep; int cuid; int JTID; String Status; String Title;
        Long created; Long updated; Long completed; Long started; Long deadline; Long pert; Integer compdate;
        JsonObject details; List<cJobProduct> products; List<cJobImage> images; JsonArray captions; List<Integer> machines;
        String eta; String estimate; boolean clearing;
    }
    static class cListItem { int id; String Name; boolean IsEnabled; boolean IsDeleted; Long created; Long updated; }
    static class cManufacturer { int MFID; String Name; boolean IsDeleted; }
    static class cAlert { int EAID; String Message; int RepeatCount; boolean IsEnabled; boolean IsDeleted; String rep; }
    static class cContact
    {
        int CCID; int CUID; String FirstName; String LastName; String EmailAddress; String Telephone;
        String Address1; String Address2; String Address3; String City; String County; String Postcode;
        String IntactPosition; String IntactID; boolean OnIntact; boolean IsEnabled = true; boolean IsDeleted; Long Created; Long Updated;
    }
    /** A sales call note; ar, at and aw are its action required, the action's text and when. */
    static class cSalesNote
    {
        int scnid; String rep; int cuid; int ccid; String fn; String ln; String ps; String s; String b; String afn; String aln;
        Long w; Long sch; JsonArray attachments; boolean ar; String at; String aw;
    }
    static class cStockCheck { String scid; String rep; Long due; List<String> prids; boolean done; String results; }
    static class cMedia { String Category; String Title; String FileName; String Type; String version; }
    /** A vehicle check as received: its request elements in request order, the rep and when it came. */
    static class cVehicleCheck { String rep; long received; final Map<String, String> fields = new LinkedHashMap<>(); }
    /** A device location as received (StoreGPSCoords): the rep, the device, its latitude and longitude, and when it came. */
    static class cLocation { String rep; String device; String lat; String lng; long received; }
    /** A rep's saved delivery address for stock orders. */
    static class cAddress { int ADID; String rep; String Address1; String Address2; String Address3; String Address4; String PostCode; }
    static class cStockOrderPart { String PRID; double Quantity; double Dispatched; String Description; }
    /** A stock order; SOSID is its status (10 pending, 20 picking, 25 part shipped, 30 shipped, 40 held), SOUID its urgency (10 urgent, 20 ASAP). */
    static class cStockOrder
    {
        int SOID; String rep; Long When; int SOSID; int SOUID; Integer ADID;
        String Address1; String Address2; String Address3; String Address4; String PostCode; List<cStockOrderPart> products;
    }

    /** A parts (inventory) order; status as the app's order statuses (P pending approval, A active, C cancelled); products are code, quantity, units. */
    static class cInventoryOrder
    {
        String id; String rep; String status; String type; String Address1; String Address2; String Address3; String Country; String PostCode;
        List<String[]> products = new ArrayList<>();
    }

    static class cSeed
    {
        Map<String, String> settings; List<cBrand> brands; List<cUser> users; List<String> denylist;
        List<cCustomer> customers; List<cContact> contacts; List<cProduct> products; List<JsonObject> machines; List<cJob> jobs;
        List<cListItem> failure_reasons; List<cListItem> work_descriptions; List<cManufacturer> manufacturers;
        List<String> paused_reasons; List<String> mnf_reasons; List<cAlert> alerts; List<cSalesNote> sales_notes;
        List<cStockCheck> stock_checks; List<cAddress> addresses; List<cStockOrder> stock_orders; List<cInventoryOrder> inventory_orders;
        String media_version; List<cMedia> media; int min_version_code;
        List<JsonObject> forms; List<JsonObject> form_results; List<JsonObject> comments; List<JsonObject> chats; // the SDK controls' calls (cStubSdkApi)
        List<JsonObject> ssl_pins; Map<String, List<Integer>> modules; List<JsonObject> notifications; List<JsonObject> sales_orders;
        String support_email; // the SDK's other calls (cStubSdkApi): pin sets and modules by brand, notifications, sales orders, support
    }

    /** A code sent to a user: two-factor login (keyed by usid), password reset (keyed by identifier) or a change of the user's details (value: the new address). */
    static class cCode { String code; String did; long expires; List<cUser> users = new ArrayList<>(); String value; }
    //endregion

    private final Gson moGson = new Gson();
    final cSeed moData;
    final Map<String, cJob> mmapJobs = new LinkedHashMap<>();
    final Map<String, cProduct> mmapProducts = new LinkedHashMap<>();
    final Map<String, Integer> mmapTokens = new HashMap<>();          // auth-key -> usid
    final Map<Integer, cCode> mmapPendingTFA = new HashMap<>();       // usid -> code
    final Map<String, cCode> mmapResetCodes = new HashMap<>();        // lower-cased identifier -> code
    final Map<String, String> mmapLastCode = new HashMap<>();         // lower-cased user name -> last code
    final Map<String, Long> mmapListChanged = new HashMap<>();        // rep -> last add/remove of a job
    final Map<String, byte[][]> mmapChunks = new HashMap<>();         // job number/file name -> chunks received
    final Map<Integer, byte[]> mmapAttachments = new HashMap<>();     // faid -> file of a sales call note
    final List<cVehicleCheck> mlstVehicleChecks = new ArrayList<>();  // vehicle checks, oldest first
    final List<cLocation> mlstLocations = new ArrayList<>();          // device locations, oldest first
    final List<Map<String, String>> mlstEmails = new ArrayList<>();   // e-mails sent through the e-mail service, oldest first
    // the SDK's other calls (cStubSdkApi)
    final Map<String, cCode> mmapUserCodes = new HashMap<>();         // "usid:purpose" -> code for a change of the user's details
    final Map<String, String> mmapPushTokens = new HashMap<>();       // usid, or device id when anonymous -> notification token
    final List<JsonObject> mlstDevices = new ArrayList<>();           // registered devices (diid, did, name, dtid, usid)
    final List<JsonObject> mlstSdkAttachments = new ArrayList<>();    // files sent through the SDK (faid, fkid, fkid1, fktype, filename, caption); bytes in mmapAttachments
    private final SecureRandom moRandom = new SecureRandom();

    cStubState(File oSeedFile) throws IOException
    {
        try (Reader oReader = Files.newBufferedReader(oSeedFile.toPath(), StandardCharsets.UTF_8))
        {
            moData = moGson.fromJson(oReader, cSeed.class);
        }
        long lngNow = Now();
        for (cProduct oProduct : moData.products)
        {
            oProduct.updated = mAbsolute(oProduct.updated, lngNow);
            mmapProducts.put(oProduct.prid, oProduct);
        }
        for (cJob oJob : moData.jobs)
        {
            mPrepareJob(oJob, lngNow);
        }
        for (cListItem oItem : moData.failure_reasons) mPrepareItem(oItem, lngNow);
        for (cListItem oItem : moData.work_descriptions) mPrepareItem(oItem, lngNow);
        for (cContact oContact : moData.contacts)
        {
            oContact.Created = mAbsolute(oContact.Created, lngNow);
            oContact.Updated = mAbsolute(oContact.Updated, lngNow);
        }
        for (cSalesNote oNote : moData.sales_notes)
        {
            oNote.w = mAbsolute(oNote.w, lngNow);
            oNote.sch = mAbsolute(oNote.sch, lngNow);
            if (oNote.attachments == null) oNote.attachments = new JsonArray();
        }
        for (cStockCheck oCheck : moData.stock_checks) oCheck.due = mAbsolute(oCheck.due, lngNow);
        for (cStockOrder oOrder : moData.stock_orders)
        {
            oOrder.When = mAbsolute(oOrder.When, lngNow);
            if (oOrder.products == null) oOrder.products = new ArrayList<>();
        }
    }

    //region seed helpers
    private static Long mAbsolute(Long lngMinutes, long lngNow)
    {
        return lngMinutes == null ? null : lngNow + lngMinutes * kMINUTE;
    }

    private static void mPrepareItem(cListItem oItem, long lngNow)
    {
        oItem.created = mAbsolute(oItem.created, lngNow);
        oItem.updated = mAbsolute(oItem.updated, lngNow);
    }

    private void mPrepareJob(cJob oJob, long lngNow) throws IOException
    {
        oJob.created = mAbsolute(oJob.created, lngNow);
        oJob.updated = oJob.updated == null ? lngNow : mAbsolute(oJob.updated, lngNow);
        oJob.completed = mAbsolute(oJob.completed, lngNow);
        oJob.started = mAbsolute(oJob.started, lngNow);
        oJob.deadline = mAbsolute(oJob.deadline, lngNow);
        oJob.pert = mAbsolute(oJob.pert, lngNow);
        if (oJob.details == null) oJob.details = new JsonObject();
        if (oJob.products == null) oJob.products = new ArrayList<>();
        if (oJob.images == null) oJob.images = new ArrayList<>();
        if (oJob.captions == null) oJob.captions = new JsonArray();
        if (oJob.machines == null) oJob.machines = new ArrayList<>();
        for (cJobImage oImage : oJob.images)
        {
            oImage.bytes = mSolidImage(oImage.colour);
        }
        mmapJobs.put(oJob.Number, oJob);
    }

    /** A small one-colour JPEG standing in for a photo that was taken on site. */
    private static byte[] mSolidImage(String strColour) throws IOException
    {
        BufferedImage oImage = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D oGraphics = oImage.createGraphics();
        oGraphics.setColor(Color.decode(strColour == null ? "#808080" : strColour));
        oGraphics.fillRect(0, 0, 64, 48);
        oGraphics.dispose();
        ByteArrayOutputStream oOut = new ByteArrayOutputStream();
        ImageIO.write(oImage, "jpg", oOut);
        return oOut.toByteArray();
    }
    //endregion

    //region hashing, tokens and codes
    static String Hash(String strValue, String strSalt)
    {
        try
        {
            byte[] arrHash = MessageDigest.getInstance("SHA-512").digest((strValue + strSalt).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(arrHash);
        } catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }

    static boolean IsAnonKeyValid(String strAnonValue, String strAuthKey)
    {
        return strAnonValue != null && strAuthKey != null && Hash(strAnonValue, kDEVICE_HASH_SALT).equals(strAuthKey);
    }

    String IssueToken(cUser oUser)
    {
        byte[] arrKey = new byte[24];
        moRandom.nextBytes(arrKey);
        String strKey = Base64.getUrlEncoder().withoutPadding().encodeToString(arrKey);
        mmapTokens.put(strKey, oUser.usid);
        return strKey;
    }

    /** The user that holds this USID + auth-key pair, or null when the pair was never issued. */
    cUser UserForToken(String strUSID, String strAuthKey)
    {
        Integer intUSID = strAuthKey == null ? null : mmapTokens.get(strAuthKey);
        if (intUSID == null || !String.valueOf(intUSID).equals(strUSID)) return null;
        return UserById(intUSID);
    }

    cCode NewCode(String strUserName)
    {
        cCode oCode = new cCode();
        oCode.code = String.format(Locale.UK, "%06d", moRandom.nextInt(1000000));
        oCode.expires = Now() + kCODE_LIFETIME;
        mmapLastCode.put(strUserName.toLowerCase(Locale.UK), oCode.code);
        System.out.println("[stub] code for " + strUserName + ": " + oCode.code);
        return oCode;
    }
    //endregion

    //region lookups
    cUser UserById(int intUSID)
    {
        for (cUser oUser : moData.users) if (oUser.usid == intUSID) return oUser;
        return null;
    }

    List<cUser> UsersByName(String strUserName)
    {
        List<cUser> arrUsers = new ArrayList<>();
        for (cUser oUser : moData.users) if (oUser.username.equalsIgnoreCase(strUserName)) arrUsers.add(oUser);
        return arrUsers;
    }

    cBrand Brand(int intXBID)
    {
        for (cBrand oBrand : moData.brands) if (oBrand.xbid == intXBID) return oBrand;
        return null;
    }

    cCustomer Customer(int intCUID)
    {
        for (cCustomer oCustomer : moData.customers) if (oCustomer.cuid == intCUID) return oCustomer;
        return null;
    }

    cContact Contact(int intCCID)
    {
        for (cContact oContact : moData.contacts) if (oContact.CCID == intCCID) return oContact;
        return null;
    }

    cSalesNote SalesNote(int intSCNID)
    {
        for (cSalesNote oNote : moData.sales_notes) if (oNote.scnid == intSCNID) return oNote;
        return null;
    }

    JsonObject Machine(int intMRID)
    {
        for (JsonObject oMachine : moData.machines) if (oMachine.get("MRID").getAsInt() == intMRID) return oMachine;
        return null;
    }

    /** The machine that holds the hose with this HRID, or null. */
    JsonObject HoseMachine(int intHRID)
    {
        for (JsonObject oMachine : moData.machines)
        {
            for (JsonElement oHose : Hoses(oMachine)) if (Id(oHose.getAsJsonObject(), "HRID") == intHRID) return oMachine;
        }
        return null;
    }

    /** The hose with this HRID, under whichever machine holds it, or null. */
    JsonObject Hose(int intHRID)
    {
        JsonObject oMachine = HoseMachine(intHRID);
        if (oMachine == null) return null;
        for (JsonElement oHose : Hoses(oMachine)) if (Id(oHose.getAsJsonObject(), "HRID") == intHRID) return oHose.getAsJsonObject();
        return null;
    }

    /** The rep's current list: everything assigned except cancelled, invoiced and week-old completions. */
    List<cJob> CurrentJobs(String strRep, long lngNow)
    {
        List<cJob> arrJobs = new ArrayList<>();
        for (cJob oJob : mmapJobs.values())
        {
            if (!oJob.rep.equalsIgnoreCase(strRep) || "X".equals(oJob.Status) || "I".equals(oJob.Status)) continue;
            boolean blnDone = "C".equals(oJob.Status) || "G".equals(oJob.Status);
            if (blnDone && oJob.completed != null && oJob.completed < lngNow - 7 * 24 * 60 * kMINUTE) continue;
            arrJobs.add(oJob);
        }
        return arrJobs;
    }

    /** Latest change to the rep's list: a job update, or a job added or taken away. */
    long ListChanged(String strRep)
    {
        long lngChanged = mmapListChanged.getOrDefault(strRep.toUpperCase(Locale.UK), 0L);
        for (cJob oJob : mmapJobs.values())
        {
            if (oJob.rep.equalsIgnoreCase(strRep) && oJob.updated > lngChanged) lngChanged = oJob.updated;
        }
        return lngChanged;
    }
    //endregion

    //region job writes
    /** A new advisory quote (JTID 15, "AW" number) for the source job's rep and customer, awaiting acceptance. */
    cJob NewAdvisoryQuote(cJob oSource)
    {
        int intLast = 0;
        for (String strNumber : mmapJobs.keySet())
        {
            String strDigits = strNumber.replaceAll("[^0-9]", "");
            if (!strDigits.isEmpty()) intLast = Math.max(intLast, Integer.parseInt(strDigits));
        }
        cJob oJob = new cJob();
        oJob.Number = "AW" + (intLast + 1);
        oJob.rep = oSource.rep;
        oJob.cuid = oSource.cuid;
        oJob.JTID = 15;
        oJob.Status = "E";
        oJob.Title = "Advisory quote for " + oSource.Number;
        oJob.details = new JsonObject();
        for (String strKey : kQUOTE_DETAILS)
        {
            if (oSource.details.has(strKey)) oJob.details.add(strKey, oSource.details.get(strKey));
        }
        oJob.products = new ArrayList<>();
        oJob.images = new ArrayList<>();
        oJob.captions = new JsonArray();
        oJob.machines = new ArrayList<>();
        oJob.created = Now();
        oJob.updated = oJob.created;
        mmapJobs.put(oJob.Number, oJob);
        return oJob;
    }

    /** The job's image stored under this file name, or null. */
    cJobImage JobImage(cJob oJob, String strFileName)
    {
        for (cJobImage oImage : oJob.images) if (oImage.filename.equals(strFileName)) return oImage;
        return null;
    }

    /** The job's image with this jaid, or null. */
    cJobImage JobImage(cJob oJob, int intJAID)
    {
        for (cJobImage oImage : oJob.images) if (oImage.jaid == intJAID) return oImage;
        return null;
    }

    /** Stores an uploaded file on the job: a file name already held is replaced, a new one gets the next jaid. */
    cJobImage StoreJobImage(cJob oJob, String strFileName, String strCaption, int intType, byte[] arrBytes)
    {
        cJobImage oImage = JobImage(oJob, strFileName);
        if (oImage == null)
        {
            int intLast = 0;
            for (cJob oEachJob : mmapJobs.values())
            {
                for (cJobImage oEach : oEachJob.images) intLast = Math.max(intLast, oEach.jaid);
            }
            oImage = new cJobImage();
            oImage.jaid = intLast + 1;
            oImage.filename = strFileName;
            oJob.images.add(oImage);
        }
        oImage.caption = strCaption == null ? "" : strCaption;
        oImage.jatype = intType;
        oImage.bytes = arrBytes;
        oJob.updated = Now();
        return oImage;
    }
    //endregion

    //region sales call notes
    /** A new contact under the customer, from the fields the app sent under its names, with the next CCID. */
    cContact NewContact(int intCUID, JsonObject oSent)
    {
        int intLast = 700;
        for (cContact oEach : moData.contacts) intLast = Math.max(intLast, oEach.CCID);
        cContact oContact = moGson.fromJson(oSent, cContact.class);
        oContact.CCID = intLast + 1;
        oContact.CUID = intCUID;
        oContact.Created = Now();
        oContact.Updated = oContact.Created;
        moData.contacts.add(oContact);
        return oContact;
    }

    /** A new note by the user with the next scnid, in the list get-sales-call-notes reads; the caller fills it. */
    cSalesNote NewSalesNote(cUser oUser)
    {
        int intLast = 600;
        for (cSalesNote oEach : moData.sales_notes) intLast = Math.max(intLast, oEach.scnid);
        cSalesNote oNote = new cSalesNote();
        oNote.scnid = intLast + 1;
        oNote.rep = oUser.username;
        oNote.afn = oUser.first;
        oNote.aln = oUser.last;
        oNote.attachments = new JsonArray();
        moData.sales_notes.add(oNote);
        return oNote;
    }

    /** Keeps an uploaded file with the next FAID and lists it in the note's attachments. */
    int StoreNoteAttachment(cSalesNote oNote, String strFileName, byte[] arrBytes)
    {
        int intFAID = NextFAID();
        JsonObject oItem = new JsonObject();
        oItem.addProperty("faid", intFAID);
        oItem.addProperty("filename", strFileName);
        oNote.attachments.add(oItem);
        mmapAttachments.put(intFAID, arrBytes);
        return intFAID;
    }

    /** The next attachment id, after every file held (a sales call note's or one sent through the SDK). */
    int NextFAID()
    {
        int intLast = 0;
        for (int intFAID : mmapAttachments.keySet()) intLast = Math.max(intLast, intFAID);
        return intLast + 1;
    }
    //endregion

    //region stock orders
    cAddress Address(int intADID)
    {
        for (cAddress oAddress : moData.addresses) if (oAddress.ADID == intADID) return oAddress;
        return null;
    }

    /** A new saved address of the rep with the next ADID; the caller fills its lines. */
    cAddress NewAddress(String strRep)
    {
        int intLast = 900;
        for (cAddress oEach : moData.addresses) intLast = Math.max(intLast, oEach.ADID);
        cAddress oAddress = new cAddress();
        oAddress.ADID = intLast + 1;
        oAddress.rep = strRep;
        moData.addresses.add(oAddress);
        return oAddress;
    }

    cStockOrder StockOrder(int intSOID)
    {
        for (cStockOrder oOrder : moData.stock_orders) if (oOrder.SOID == intSOID) return oOrder;
        return null;
    }

    /** A new pending order of the rep with the next SOID, placed now; the caller fills it. */
    cStockOrder NewStockOrder(String strRep)
    {
        int intLast = 3000;
        for (cStockOrder oEach : moData.stock_orders) intLast = Math.max(intLast, oEach.SOID);
        cStockOrder oOrder = new cStockOrder();
        oOrder.SOID = intLast + 1;
        oOrder.rep = strRep;
        oOrder.When = Now();
        oOrder.SOSID = 10;
        oOrder.products = new ArrayList<>();
        moData.stock_orders.add(oOrder);
        return oOrder;
    }
    //endregion

    //region hose register
    /** A machine's hoses (an empty list, not held, when it has none). */
    static JsonArray Hoses(JsonObject oMachine)
    {
        return oMachine.has("Hoses") && oMachine.get("Hoses").isJsonArray() ? oMachine.getAsJsonArray("Hoses") : new JsonArray();
    }

    /** A field of a stored machine or hose as a string, or null when it is missing or null. */
    static String Field(JsonObject oEntity, String strField)
    {
        JsonElement oValue = oEntity.get(strField);
        return oValue == null || !oValue.isJsonPrimitive() ? null : oValue.getAsString();
    }

    /** An id field as a number; 0 when it is missing or not a number. */
    static int Id(JsonObject oEntity, String strField)
    {
        try
        {
            String strValue = Field(oEntity, strField);
            return strValue == null ? 0 : Integer.parseInt(strValue.trim());
        } catch (NumberFormatException e)
        {
            return 0;
        }
    }

    static boolean IsDeleted(JsonObject oEntity)
    {
        return "true".equalsIgnoreCase(Field(oEntity, "IsDeleted"));
    }

    /**
     * Stores a machine the app sent: MRID <= 0 adds it with the next MRID (after the seed's),
     * else its fields go onto the held machine, as the app reads a partial object. The caller
     * checks that a given MRID is held. Its hoses are saved on their own, so a sent Hoses is ignored.
     */
    JsonObject SaveMachine(JsonObject oSent)
    {
        int intMRID = Id(oSent, "MRID");
        JsonObject oMachine = intMRID > 0 ? Machine(intMRID) : new JsonObject();
        oSent.remove("Hoses");
        mCopySent(oSent, oMachine);
        if (intMRID <= 0)
        {
            int intLast = 7000;
            for (JsonObject oEach : moData.machines) intLast = Math.max(intLast, Id(oEach, "MRID"));
            oMachine.addProperty("MRID", intLast + 1);
            if (Field(oMachine, "Created") == null) oMachine.addProperty("Created", IsoZ(Now()));
            moData.machines.add(oMachine);
        }
        if (!oMachine.has("Hoses")) oMachine.add("Hoses", new JsonArray());
        return oMachine;
    }

    /**
     * Stores a hose the app sent under the machine of its MRID: HRID <= 0 adds it with the next
     * HRID across all machines, else its fields go onto the held hose, which moves when its MRID
     * changed. The caller checks that the machine and a given HRID are held.
     */
    JsonObject SaveHose(JsonObject oSent)
    {
        JsonObject oMachine = Machine(Id(oSent, "MRID"));
        int intHRID = Id(oSent, "HRID");
        JsonObject oHose = intHRID > 0 ? Hose(intHRID) : new JsonObject();
        if (intHRID > 0)
        {
            JsonObject oHeldBy = HoseMachine(intHRID);
            if (oHeldBy != oMachine) Hoses(oHeldBy).remove(oHose);
        }
        else
        {
            int intLast = 8000;
            for (JsonObject oEach : moData.machines)
            {
                for (JsonElement oEachHose : Hoses(oEach)) intLast = Math.max(intLast, Id(oEachHose.getAsJsonObject(), "HRID"));
            }
            intHRID = intLast + 1;
        }
        mCopySent(oSent, oHose);
        oHose.addProperty("HRID", intHRID);
        oHose.addProperty("MRID", Id(oMachine, "MRID"));
        if (!Hoses(oMachine).contains(oHose))
        {
            if (!oMachine.has("Hoses")) oMachine.add("Hoses", new JsonArray());
            oMachine.getAsJsonArray("Hoses").add(oHose);
        }
        return oHose;
    }

    /** The sent fields under the app's names, less the device's own (its row ids and upload flag). */
    private static void mCopySent(JsonObject oSent, JsonObject oHeld)
    {
        for (Map.Entry<String, JsonElement> oEntry : oSent.entrySet())
        {
            if (kDEVICE_FIELDS.contains(oEntry.getKey())) continue;
            oHeld.add(oEntry.getKey(), oEntry.getValue());
        }
    }

    /** Links a machine to a job (its HoseRegister in GetJobDetails) and marks the job changed. */
    void LinkMachine(cJob oJob, int intMRID)
    {
        if (!oJob.machines.contains(intMRID)) oJob.machines.add(intMRID);
        oJob.updated = Now();
    }
    //endregion

    //region test hooks
    void AddJob(String strJobJSON) throws IOException
    {
        cJob oJob = moGson.fromJson(strJobJSON, cJob.class);
        long lngNow = Now();
        mPrepareJob(oJob, lngNow);
        mmapListChanged.put(oJob.rep.toUpperCase(Locale.UK), lngNow);
    }

    boolean RemoveJob(String strNumber)
    {
        cJob oJob = mmapJobs.remove(strNumber);
        if (oJob == null) return false;
        mmapListChanged.put(oJob.rep.toUpperCase(Locale.UK), Now());
        return true;
    }
    //endregion

    //region date formats
    /**
     * Wall-clock time read through Date, as the app reads it. Robolectric redirects direct
     * System.currentTimeMillis() calls in the classes it loads to its own paused clock.
     */
    static long Now()
    {
        return new java.util.Date().getTime();
    }

    static String Format(String strPattern, long lngTime, boolean blnUTC)
    {
        SimpleDateFormat oFormat = new SimpleDateFormat(strPattern, Locale.UK);
        oFormat.setTimeZone(blnUTC ? TimeZone.getTimeZone("UTC") : TimeZone.getDefault());
        return oFormat.format(new java.util.Date(lngTime));
    }

    /** ISO date with a Z suffix in UTC, as the app's cServerTime reads it. */
    static String IsoZ(long lngTime)
    {
        return Format("yyyy-MM-dd'T'HH:mm:ss'Z'", lngTime, true);
    }

    /** The same pattern in local time: job detail dates are read by the app as device-local. */
    static String LocalZ(long lngTime)
    {
        return Format("yyyy-MM-dd'T'HH:mm:ss'Z'", lngTime, false);
    }

    /** Reads LocalZ's form (local time with a literal Z); null when unreadable. */
    static Long ParseLocalZ(String strDate)
    {
        try
        {
            SimpleDateFormat oFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.UK);
            return strDate == null ? null : oFormat.parse(strDate).getTime();
        } catch (Exception e)
        {
            return null;
        }
    }

    /** Parses the app's ISO forms (with or without fraction and offset); null when unreadable. */
    static Long ParseIso(String strDate)
    {
        if (strDate == null || strDate.isEmpty()) return null;
        String[] arrPatterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ss'Z'", "yyyy-MM-dd'T'HH:mm:ss"};
        for (String strPattern : arrPatterns)
        {
            try
            {
                SimpleDateFormat oFormat = new SimpleDateFormat(strPattern, Locale.UK);
                oFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                return oFormat.parse(strDate).getTime();
            } catch (Exception e)
            {
                // next pattern
            }
        }
        return null;
    }
    //endregion
}
