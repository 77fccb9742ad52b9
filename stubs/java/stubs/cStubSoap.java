/*
 * Stand-in for the app's back-end server, for local runs and tests (not the real service).
 * The SOAP proxy (ramtac_proxy.aspx): dispatches on the SOAPAction header and renders each
 * reply from cStubState: the sync's reads, and the job steps (accept or reject, start, ETA,
 * estimate, risk assessment) written into the job, the vehicle checks and the device's locations
 * kept in lists, and the jobs the engineer books (service jobs and quotes). A request whose USID +
 * AuthKey were not issued gets the JSON {"result":31,...} that the app treats as an expired login.
 */
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

final class cStubSoap
{
    private final cStubState moState;

    cStubSoap(cStubState oState)
    {
        moState = oState;
    }

    cStubServer.cReply Handle(cStubServer.cRequest oRequest) throws Exception
    {
        cStubState.cUser oUser = moState.UserForToken(oRequest.Header("USID"), oRequest.Header("AuthKey"));
        if (oUser == null)
        {
            JsonObject oJSON = new JsonObject();
            oJSON.addProperty("result", 31);
            oJSON.addProperty("message", "Auth Key not valid");
            return cStubServer.cReply.Json(oJSON);
        }
        DocumentBuilderFactory oFactory = DocumentBuilderFactory.newInstance();
        oFactory.setNamespaceAware(true);
        Document oDoc = oFactory.newDocumentBuilder().parse(new ByteArrayInputStream(oRequest.body.getBytes(StandardCharsets.UTF_8)));
        String strMethod = mMethod(oRequest.Header("SOAPAction"), oDoc);

        StringBuilder sbReturn = new StringBuilder();
        switch (strMethod)
        {
            case "CheckForRepUpdate":
                mCheckForRepUpdate(mRep(oDoc, oUser), mText(oDoc, "AClientDateTime"), sbReturn);
                break;
            case "GetJobList":
                mGetJobList(mRep(oDoc, oUser), sbReturn);
                break;
            case "GetJobDetails":
                mGetJobDetails(mText(oDoc, "AJobNumber"), sbReturn);
                break;
            case "GetJobImage":
                mGetJobImage(mText(oDoc, "AJobNumber"), mText(oDoc, "AFileName"), sbReturn);
                break;
            case "AcceptServiceJob":
                mAcceptServiceJob(mText(oDoc, "AJobNumber"), mText(oDoc, "ActionID"), sbReturn);
                break;
            case "StartServiceJob":
                mStartServiceJob(mText(oDoc, "AJobNumber"), mText(oDoc, "Started"), sbReturn);
                break;
            case "ChangeServiceJobETA":
                mChangeJob(mText(oDoc, "AJobNumber"), sbReturn, oJob -> oJob.eta = mText(oDoc, "AETA"));
                break;
            case "UpdateJobEstimate":
                mChangeJob(mText(oDoc, "AJobNumber"), sbReturn, oJob -> oJob.estimate = mText(oDoc, "AJobLengthEstimate"));
                break;
            case "StoreRiskAssessment":
                mChangeJob(mText(oDoc, "AJobNumber"), sbReturn, oJob -> mStoreRiskAssessment(oDoc, oJob.details));
                break;
            case "CompleteServiceJob":
                mCompleteServiceJob(oDoc, sbReturn);
                break;
            case "StoreVehicleCheck":
                mStoreVehicleCheck(oDoc, mRep(oDoc, oUser), sbReturn);
                break;
            case "CreateInventoryOrder":
            case "UpdateInventoryOrder":
                mSaveInventoryOrder(oDoc, mRep(oDoc, oUser), mText(oDoc, "AOrderID"), sbReturn);
                break;
            case "CancelInventoryOrder":
                mCancelInventoryOrder(mRep(oDoc, oUser), mText(oDoc, "AOrderID"), sbReturn);
                break;
            case "StoreGPSCoords":
                mStoreGPSCoords(oDoc, oUser.username, sbReturn);
                break;
            case "CreateServiceJobNew":
                mCreateServiceJob(oDoc, mRep(oDoc, oUser), sbReturn);
                break;
            default:
                mError(sbReturn, 1, strMethod + " is not served by the stand-in server");
        }
        String strXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:NS1=\"urn:IntactIntf-IIntact\">"
                + "<SOAP-ENV:Body><NS1:" + strMethod + "Response><return>" + sbReturn + "</return></NS1:" + strMethod
                + "Response></SOAP-ENV:Body></SOAP-ENV:Envelope>";
        return cStubServer.cReply.Text("text/xml; charset=utf-8", strXML);
    }

    //region request reading
    /** The text after '#' in the SOAPAction header, else the first element in the Body. */
    private static String mMethod(String strAction, Document oDoc)
    {
        if (strAction != null && strAction.contains("#"))
        {
            return strAction.substring(strAction.indexOf('#') + 1).replace("\"", "").trim();
        }
        NodeList oBodies = oDoc.getElementsByTagNameNS("*", "Body");
        Node oNode = oBodies.getLength() > 0 ? oBodies.item(0).getFirstChild() : null;
        while (oNode != null && !(oNode instanceof Element)) oNode = oNode.getNextSibling();
        return oNode == null ? "" : oNode.getLocalName();
    }

    private static String mText(Document oDoc, String strLocalName)
    {
        NodeList oNodes = oDoc.getElementsByTagNameNS("*", strLocalName);
        return oNodes.getLength() == 0 ? null : oNodes.item(0).getTextContent().trim();
    }

    private static String mRep(Document oDoc, cStubState.cUser oUser)
    {
        String strRep = mText(oDoc, "AEngineerID");
        return strRep == null || strRep.isEmpty() ? oUser.username : strRep;
    }
    //endregion

    //region methods
    private void mCheckForRepUpdate(String strRep, String strClientDate, StringBuilder sbReturn)
    {
        long lngNow = cStubState.Now();
        Long lngClient = cStubState.ParseIso(strClientDate);
        // a client date in 1970 or unreadable means the device has never synced
        boolean blnFirstSync = lngClient == null || lngClient < 365L * 24 * 3600 * 1000;
        boolean blnJobs = blnFirstSync || moState.ListChanged(strRep) > lngClient;
        mLeaf(sbReturn, "RefreshJobs", String.valueOf(blnJobs));
        mLeaf(sbReturn, "RefreshCustomers", String.valueOf(blnFirstSync));
        mLeaf(sbReturn, "RefreshOrders", String.valueOf(blnFirstSync));
        mLeaf(sbReturn, "ServerDate", cStubState.IsoZ(lngNow));
        mLeaf(sbReturn, "ErrorCode", "0");
    }

    private void mGetJobList(String strRep, StringBuilder sbReturn)
    {
        long lngNow = cStubState.Now();
        sbReturn.append("<TJobList>");
        for (cStubState.cJob oJob : moState.CurrentJobs(strRep, lngNow))
        {
            sbReturn.append("<item>");
            mLeaf(sbReturn, "Number", oJob.Number);
            // minutes.seconds left to accept; only new jobs awaiting acceptance carry a deadline
            if (oJob.deadline != null && "EAO".contains(oJob.Status))
            {
                long lngLeft = Math.max(0, oJob.deadline - lngNow);
                mLeaf(sbReturn, "Timeout", (lngLeft / 60000) + "." + (lngLeft % 60000) / 1000);
            }
            mLeaf(sbReturn, "Status", oJob.Status);
            mLeaf(sbReturn, "Title", oJob.Title);
            if (oJob.compdate != null)
            {
                mLeaf(sbReturn, "Compdate", cStubState.Format("dd/MM/yyyy", lngNow + oJob.compdate * 86400000L, false));
            }
            mLeaf(sbReturn, "Dateupd", cStubState.Format("dd/MM/yyyy", oJob.updated, false));
            mLeaf(sbReturn, "Timeupd", cStubState.Format("HH.mm", oJob.updated, false));
            sbReturn.append("</item>");
        }
        sbReturn.append("</TJobList>");
        mLeaf(sbReturn, "ErrorCode", "0");
    }

    private void mGetJobDetails(String strNumber, StringBuilder sbReturn)
    {
        cStubState.cJob oJob = strNumber == null ? null : moState.mmapJobs.get(strNumber);
        if (oJob == null)
        {
            mError(sbReturn, 901, "Job not found");
            return;
        }
        mLeaf(sbReturn, "Number", oJob.Number);
        mLeaf(sbReturn, "Status", oJob.Status);
        mLeaf(sbReturn, "DateUpd", cStubState.Format("MM/dd/yyyy", oJob.updated, false));
        mLeaf(sbReturn, "TimeUpd", cStubState.Format("HH:mm", oJob.updated, false));
        mLeaf(sbReturn, "JTID", String.valueOf(oJob.JTID));
        mLeaf(sbReturn, "CUID", String.valueOf(oJob.cuid));
        cStubState.cCustomer oCustomer = moState.Customer(oJob.cuid);
        if (oCustomer != null) mLeaf(sbReturn, "CustName", oCustomer.n);
        for (Map.Entry<String, JsonElement> oEntry : oJob.details.entrySet())
        {
            if (oEntry.getValue().isJsonPrimitive()) mLeaf(sbReturn, oEntry.getKey(), oEntry.getValue().getAsString());
        }
        if (oJob.started != null) mLeaf(sbReturn, "Started", cStubState.LocalZ(oJob.started));
        if (oJob.pert != null) mLeaf(sbReturn, "PERT", cStubState.LocalZ(oJob.pert));
        if (oJob.captions.size() > 0) mLeaf(sbReturn, "CA", oJob.captions.toString());
        if (!oJob.machines.isEmpty())
        {
            JsonArray arrMachines = new JsonArray();
            for (int intMRID : oJob.machines)
            {
                JsonObject oMachine = moState.Machine(intMRID);
                if (oMachine != null) arrMachines.add(oMachine);
            }
            JsonObject oRegister = new JsonObject();
            oRegister.add("Machines", arrMachines);
            mLeaf(sbReturn, "HoseRegister", oRegister.toString());
        }

        double dblNet = 0;
        StringBuilder sbProducts = new StringBuilder("<TJobDetailsProductList>");
        for (cStubState.cJobProduct oLine : oJob.products)
        {
            cStubState.cProduct oProduct = moState.mmapProducts.get(oLine.prid);
            sbProducts.append("<item>");
            mLeaf(sbProducts, "ProductID", oLine.prid);
            mLeaf(sbProducts, "ProdQty", String.valueOf(oLine.qty));
            if (oProduct != null)
            {
                mLeaf(sbProducts, "SalesUnits", oProduct.units);
                mLeaf(sbProducts, "ProdDesc", oLine.desc != null ? oLine.desc : oProduct.desc);
                if (oProduct.price > 0) mLeaf(sbProducts, "UnitPrice", String.format(Locale.UK, "%.2f", oProduct.price));
                dblNet += oProduct.price * oLine.qty;
            } else
            {
                mLeaf(sbProducts, "ProdDesc", oLine.desc);
            }
            sbProducts.append("</item>");
        }
        sbProducts.append("</TJobDetailsProductList>");
        if (dblNet > 0)
        {
            mLeaf(sbReturn, "NetPrice", String.format(Locale.UK, "%.2f", dblNet));
            mLeaf(sbReturn, "VAT", String.format(Locale.UK, "%.2f", dblNet * 0.2));
            mLeaf(sbReturn, "GrossPrice", String.format(Locale.UK, "%.2f", dblNet * 1.2));
        }
        sbReturn.append(sbProducts);

        sbReturn.append("<TImgFilename>");
        for (cStubState.cJobImage oImage : oJob.images)
        {
            sbReturn.append("<item caption=\"").append(Escape(oImage.caption)).append("\" jaid=\"").append(oImage.jaid)
                    .append("\" jatype=\"").append(oImage.jatype).append("\">").append(Escape(oImage.filename)).append("</item>");
        }
        sbReturn.append("</TImgFilename>");
        mLeaf(sbReturn, "ErrorCode", "0");
    }

    private void mGetJobImage(String strNumber, String strFileName, StringBuilder sbReturn)
    {
        cStubState.cJob oJob = strNumber == null ? null : moState.mmapJobs.get(strNumber);
        if (oJob != null)
        {
            for (cStubState.cJobImage oImage : oJob.images)
            {
                if (oImage.filename.equals(strFileName) && oImage.bytes != null)
                {
                    mLeaf(sbReturn, "TheFile", Base64.getEncoder().encodeToString(oImage.bytes));
                    mLeaf(sbReturn, "ErrorCode", "0");
                    return;
                }
            }
        }
        mError(sbReturn, 904, "Image not found");
    }

    /**
     * ActionID 10 accepts (status B), 20 rejects (R). Accepting a job still awaiting an answer
     * past its deadline is refused; a late reject is taken, as the app queues a refused one and
     * sends it again at every sync.
     */
    private void mAcceptServiceJob(String strNumber, String strActionID, StringBuilder sbReturn)
    {
        cStubState.cJob oJob = mJob(strNumber, sbReturn);
        if (oJob == null) return;
        long lngNow = cStubState.Now();
        boolean blnAccept = "10".equals(strActionID);
        if (!blnAccept && !"20".equals(strActionID))
        {
            mError(sbReturn, 1, "Unknown ActionID " + strActionID);
            return;
        }
        if (blnAccept && "EAO".contains(oJob.Status) && oJob.deadline != null && oJob.deadline <= lngNow)
        {
            mError(sbReturn, 1, "The time to accept job " + oJob.Number + " has passed");
            return;
        }
        oJob.Status = blnAccept ? "B" : "R";
        oJob.updated = lngNow;
        mLeaf(sbReturn, "AcceptDateTime", cStubState.IsoZ(lngNow));
        mLeaf(sbReturn, "ErrorCode", "0");
    }

    private void mStartServiceJob(String strNumber, String strStarted, StringBuilder sbReturn)
    {
        Long lngStarted = cStubState.ParseIso(strStarted);
        mChangeJob(strNumber, sbReturn, oJob ->
        {
            oJob.Status = "P";
            oJob.started = lngStarted != null ? lngStarted : cStubState.Now();
        });
    }

    /** Applies a change to a known job and marks it updated, so the next sync picks it up. */
    private void mChangeJob(String strNumber, StringBuilder sbReturn, Consumer<cStubState.cJob> oChange)
    {
        cStubState.cJob oJob = mJob(strNumber, sbReturn);
        if (oJob == null) return;
        oChange.accept(oJob);
        oJob.updated = cStubState.Now();
        mLeaf(sbReturn, "ErrorCode", "0");
    }

    private cStubState.cJob mJob(String strNumber, StringBuilder sbReturn)
    {
        cStubState.cJob oJob = strNumber == null ? null : moState.mmapJobs.get(strNumber);
        if (oJob == null) mError(sbReturn, 901, "Job not found");
        return oJob;
    }

    // request element -> GetJobDetails element, for a completion
    private static final String[][] kCOMPLETION = {{"AJobDurarion", "Duration"}, {"AWorkDesc", "Description1"},
            {"AMachineType", "MachType"}, {"AMachineSerial", "MachSerial"}, {"AMileageHours", "MachMiles"},
            {"AOilLevelChecked", "OilLevel"}, {"ACoverAndClampsReplaced", "CoverClamp"}, {"ARetainOldHose", "RetainHose"},
            {"ASiteDamage", "SiteDamage"}, {"AWearAndTear", "WearTear"}, {"AXXOTHER2", "XXOTHER2"},
            {"AMachineTested", "MachTest"}, {"ASignatureName", "SignatureName"}, {"ACustRef", "CustRef"},
            {"ACallout", "Callout"}, {"ALabour", "Labour"}, {"AAfterTime", "AfterHours"}, {"FPL", "FPL"}, {"FR", "FR"},
            {"MNFR", "MNFR"}, {"PR", "PR"}, {"Complete", "Complete"}, {"FI", "FI"}, {"HTU", "HTU"}, {"FTF", "FTF"},
            {"TR", "TR"}, {"SP", "SP"}, {"HoseInspections", "HoseInspections"}};

    /**
     * Keeps the completion in the job's details under GetJobDetails' names, its parts from
     * AProducts ("ID|qty|desc^..."), and its status; a completed (C or G) job counts from now for
     * the list's week and the KPI report.
     */
    private void mCompleteServiceJob(Document oDoc, StringBuilder sbReturn)
    {
        String strStatus = mText(oDoc, "AStatusCode");
        if (strStatus == null || strStatus.isEmpty())
        {
            mError(sbReturn, 1, "AStatusCode is required");
            return;
        }
        mChangeJob(mText(oDoc, "AJobNumber"), sbReturn, oJob ->
        {
            for (String[] arrField : kCOMPLETION)
            {
                String strValue = mText(oDoc, arrField[0]);
                if (strValue != null && !strValue.isEmpty() && !"null".equals(strValue)) oJob.details.addProperty(arrField[1], strValue);
            }
            Long lngReturn = cStubState.ParseLocalZ(mText(oDoc, "PERT"));
            if (lngReturn != null) oJob.pert = lngReturn;
            oJob.products = new ArrayList<>();
            String strProducts = mText(oDoc, "AProducts");
            for (String strLine : strProducts == null ? new String[0] : strProducts.split("\\^"))
            {
                String[] arrParts = strLine.split("\\|", -1);
                if (arrParts.length < 2 || arrParts[0].isEmpty()) continue;
                cStubState.cJobProduct oLine = new cStubState.cJobProduct();
                oLine.prid = arrParts[0];
                oLine.qty = Double.parseDouble(arrParts[1]);
                oLine.desc = arrParts.length > 2 && !arrParts[2].isEmpty() ? arrParts[2] : null;
                oJob.products.add(oLine);
            }
            oJob.Status = strStatus;
            if ("CG".contains(strStatus)) oJob.completed = cStubState.Now();
            mLeaf(sbReturn, "CompleteDateTime", cStubState.IsoZ(cStubState.Now()));
        });
    }

    /**
     * Keeps every leaf element of the check (AEngineerID, AVEHICLE, ATYREPRESS ... ALADDER) in
     * request order, with the rep and the time received. A check without a current mileage
     * (AMILEAGE missing or empty) is refused.
     */
    private void mStoreVehicleCheck(Document oDoc, String strRep, StringBuilder sbReturn)
    {
        String strMileage = mText(oDoc, "AMILEAGE");
        if (strMileage == null || strMileage.isEmpty())
        {
            mError(sbReturn, 1, "AMILEAGE (the current mileage) is required");
            return;
        }
        cStubState.cVehicleCheck oCheck = new cStubState.cVehicleCheck();
        oCheck.rep = strRep;
        oCheck.received = cStubState.Now();
        NodeList oNodes = oDoc.getElementsByTagNameNS("*", "StoreVehicleCheck");
        Node oField = oNodes.getLength() == 0 ? null : oNodes.item(0).getFirstChild();
        for (; oField != null; oField = oField.getNextSibling())
        {
            if (oField instanceof Element) oCheck.fields.put(oField.getLocalName(), oField.getTextContent().trim());
        }
        moState.mlstVehicleChecks.add(oCheck);
        mLeaf(sbReturn, "ErrorCode", "0");
    }

    private cStubState.cInventoryOrder mInventoryOrder(String strRep, String strOrderID)
    {
        for (cStubState.cInventoryOrder oOrder : moState.moData.inventory_orders)
        {
            if (oOrder.id.equals(strOrderID) && oOrder.rep.equalsIgnoreCase(strRep)) return oOrder;
        }
        return null;
    }

    /** A new order (no AOrderID) waits for approval; an update replaces the delivery and the products of the rep's order. */
    private void mSaveInventoryOrder(Document oDoc, String strRep, String strOrderID, StringBuilder sbReturn)
    {
        cStubState.cInventoryOrder oOrder;
        if (strOrderID == null)
        {
            oOrder = new cStubState.cInventoryOrder();
            oOrder.id = String.valueOf(7001 + moState.moData.inventory_orders.size());
            oOrder.rep = strRep;
            oOrder.status = "P";
            moState.moData.inventory_orders.add(oOrder);
        }
        else if ((oOrder = mInventoryOrder(strRep, strOrderID)) == null)
        {
            mError(sbReturn, 906, "Order " + strOrderID + " not found");
            return;
        }
        oOrder.type = mText(oDoc, "ADeliveryType");
        oOrder.Address1 = mText(oDoc, "AAddress1");
        oOrder.Address2 = mText(oDoc, "AAddress2");
        oOrder.Address3 = mText(oDoc, "AAddress3");
        oOrder.Country = mText(oDoc, "ACountry");
        oOrder.PostCode = mText(oDoc, "APostCode");
        oOrder.products.clear();
        NodeList oProducts = oDoc.getElementsByTagNameNS("*", "AProduct");
        for (int i = 0; i < oProducts.getLength(); i++)
        {
            Element oProduct = (Element) oProducts.item(i);
            oOrder.products.add(new String[]{mChildText(oProduct, "AProdCode"), mChildText(oProduct, "AProdQty"), mChildText(oProduct, "AProdUnits")});
        }
        mLeaf(sbReturn, "OrderID", oOrder.id);
        mLeaf(sbReturn, "ErrorCode", "0");
    }

    private static String mChildText(Element oParent, String strLocalName)
    {
        NodeList oNodes = oParent.getElementsByTagNameNS("*", strLocalName);
        return oNodes.getLength() == 0 ? null : oNodes.item(0).getTextContent().trim();
    }

    private void mCancelInventoryOrder(String strRep, String strOrderID, StringBuilder sbReturn)
    {
        cStubState.cInventoryOrder oOrder = mInventoryOrder(strRep, strOrderID);
        if (oOrder == null) mError(sbReturn, 906, "Order " + strOrderID + " not found");
        else if (!"P".equals(oOrder.status)) mError(sbReturn, 1, "Only an order pending approval can be cancelled");
        else
        {
            oOrder.status = "C";
            mLeaf(sbReturn, "ErrorCode", "0");
        }
    }

    // request element -> GetJobDetails element, by the type the app parses it as
    private static final String[][] kRISK_NUMBERS = {{"AXXHAZFIRE", "HazFire"}, {"AXXHAZELEC", "HazElectric"},
            {"AXXHAZVEHCL", "HazVehicle"}, {"AXXHAZPRESS", "HazPressure"}, {"AXXHAZFUMES", "HazFumesDust"},
            {"AXXHAZNOISE", "HazNoise"}, {"AXXHAZLIGHT", "HazLightning"}, {"AXXHAZWATER", "HazWater"},
            {"AXXHAZMOVE", "HazMovingParts"}, {"AXXHAZSUBS", "HazSubstances"}, {"AXXHAZHT", "HazHeight"},
            {"AXXHAZSLIP", "HazSlip"}, {"AXXHAZTEMP", "HazLowTemp"}, {"AXXHAZCONF", "HazConfinedSpace"},
            {"AXXHAZMAN", "HazManualHandling"}, {"SafetyFootwear", "SafetyFootwear"}, {"HardHat", "HardHat"},
            {"EyeProtection", "EyeProtection"}, {"Gloves", "Gloves"}, {"OilSpill", "OilSpill"}};
    private static final String[][] kRISK_FLAGS = {{"AXXDRIVER", "Operator"}, {"AXXPUBLIC", "IsPublic"},
            {"AXXMAINTWK", "Maintenance"}, {"OilSpillSafe", "OilSpillSafe"}};
    private static final String[][] kRISK_TEXTS = {{"AXXHAZOTHER", "HazOther"}, {"AXXOTHER", "PersonOther"},
            {"AXXPRECAUTN", "Precautions"}};

    /**
     * Keeps the answers in the job's details, where GetJobDetails sends them back. A value the
     * app had not set (sent as "null" or empty) is dropped, so numbers stay numeric for its parser.
     */
    private static void mStoreRiskAssessment(Document oDoc, JsonObject oDetails)
    {
        for (String[] arrField : kRISK_NUMBERS)
        {
            String strValue = mText(oDoc, arrField[0]);
            if (strValue != null && strValue.matches("-?\\d{1,9}")) oDetails.addProperty(arrField[1], Integer.parseInt(strValue));
            else oDetails.remove(arrField[1]);
        }
        for (String[] arrField : kRISK_FLAGS)
        {
            String strValue = mText(oDoc, arrField[0]);
            if ("true".equals(strValue) || "false".equals(strValue)) oDetails.addProperty(arrField[1], Boolean.parseBoolean(strValue));
            else oDetails.remove(arrField[1]);
        }
        for (String[] arrField : kRISK_TEXTS)
        {
            String strValue = mText(oDoc, arrField[0]);
            if (strValue != null && !strValue.isEmpty()) oDetails.addProperty(arrField[1], strValue);
            else oDetails.remove(arrField[1]);
        }
    }
    //endregion

    //region XML writing
    private static void mError(StringBuilder sbReturn, int intCode, String strMessage)
    {
        mLeaf(sbReturn, "ErrorCode", String.valueOf(intCode));
        mLeaf(sbReturn, "ErrorMsg", strMessage);
    }

    /** Writes an element with its text; empty values are left out, never sent as empty elements. */
    private static void mLeaf(StringBuilder sbXML, String strName, String strValue)
    {
        if (strValue == null || strValue.isEmpty()) return;
        sbXML.append('<').append(strName).append('>').append(Escape(strValue)).append("</").append(strName).append('>');
    }

    static String Escape(String strValue)
    {
        if (strValue == null) return "";
        return strValue.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
    }
    //endregion

    /** Keeps the device's location with the rep and the time received; one without both coordinates is refused. */
    private void mStoreGPSCoords(Document oDoc, String strRep, StringBuilder sbReturn)
    {
        cStubState.cLocation oLocation = new cStubState.cLocation();
        oLocation.lat = mText(oDoc, "ALatitude");
        oLocation.lng = mText(oDoc, "ALongitude");
        if (oLocation.lat == null || oLocation.lat.isEmpty() || oLocation.lng == null || oLocation.lng.isEmpty())
        {
            mError(sbReturn, 1, "ALatitude and ALongitude are required");
            return;
        }
        oLocation.rep = strRep;
        oLocation.device = mText(oDoc, "ADeviceId");
        oLocation.received = cStubState.Now();
        moState.mlstLocations.add(oLocation);
        mLeaf(sbReturn, "ErrorCode", "0");
    }

    //region jobs booked on the app
    // request element -> GetJobDetails element
    private static final String[][] kNEW_JOB_DETAILS = {{"ASiteContactName", "ContactName"}, {"ASiteContactTelephone", "Telephone"},
            {"ATelephone", "CallerPhone"}, {"ASiteAddress1", "Address1"}, {"ASiteAddress2", "Address2"}, {"ASiteAddress3", "Address3"},
            {"ASiteAddress4", "Address4"}, {"ASitePostCode", "Postcode"}, {"ACustomerReference", "CustRef"}, {"AMachType", "MachType"},
            {"AMachMiles", "MachMiles"}, {"AMachSerial", "MachSerial"}, {"FI", "FI"}, {"AWorkRequired", "Fault1"}};

    /**
     * CreateServiceJobNew: a job the engineer books, of the request's JTID (a service job when
     * none), for the customer whose account code is ACustomerID (none for the app's "APP-ACC",
     * whose company name it keeps). The engineer has it in hand: a quote is active (P), any other
     * job accepted (B). Its number takes the type's prefix and the next number of all jobs.
     */
    private void mCreateServiceJob(Document oDoc, String strRep, StringBuilder sbReturn)
    {
        String strWork = mText(oDoc, "AWorkRequired");
        if (strWork == null || strWork.isEmpty())
        {
            mError(sbReturn, 1, "The work required is missing");
            return;
        }
        String strJTID = mText(oDoc, "JTID");
        int intJTID = strJTID != null && strJTID.matches("\\d{1,9}") ? Integer.parseInt(strJTID) : 10;
        int intLast = 0;
        for (String strNumber : moState.mmapJobs.keySet())
        {
            String strDigits = strNumber.replaceAll("[^0-9]", "");
            if (!strDigits.isEmpty()) intLast = Math.max(intLast, Integer.parseInt(strDigits));
        }
        cStubState.cJob oJob = new cStubState.cJob();
        oJob.Number = (intJTID == 5 ? "SQ" : intJTID == 15 ? "AW" : intJTID == 20 ? "HM" : "SJ") + (intLast + 1);
        oJob.rep = strRep;
        oJob.JTID = intJTID;
        oJob.Status = intJTID == 5 ? "P" : "B";
        oJob.Title = strWork;
        oJob.details = new JsonObject();
        for (cStubState.cCustomer oCustomer : moState.moData.customers)
        {
            if (oCustomer.acc.equalsIgnoreCase(mText(oDoc, "ACustomerID"))) oJob.cuid = oCustomer.cuid;
        }
        if (oJob.cuid == 0 && mText(oDoc, "ACompanyName") != null) oJob.details.addProperty("CustName", mText(oDoc, "ACompanyName"));
        String strCaller = (mText(oDoc, "AFirstName") + " " + mText(oDoc, "ALastName")).trim();
        oJob.details.addProperty("CallerName", strCaller);
        for (String[] arrField : kNEW_JOB_DETAILS)
        {
            String strValue = mText(oDoc, arrField[0]);
            if (strValue != null && !strValue.isEmpty()) oJob.details.addProperty(arrField[1], strValue);
        }
        oJob.details.addProperty("LoggedBy", strRep);
        oJob.details.addProperty("MDRU", 15);
        oJob.products = new ArrayList<>();
        oJob.images = new ArrayList<>();
        oJob.captions = new JsonArray();
        oJob.machines = new ArrayList<>();
        oJob.created = cStubState.Now();
        oJob.updated = oJob.created;
        moState.mmapJobs.put(oJob.Number, oJob);
        mLeaf(sbReturn, "ServiceJobID", oJob.Number);
        mLeaf(sbReturn, "ErrorCode", "0");
    }
    //endregion
}
