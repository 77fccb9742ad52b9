/*
 * Stand-in for the app's back-end server, for local runs and tests (not the real service).
 * Serves the CRM JSON calls under /webservice/, the SOAP proxy /webservice/ramtac_proxy.aspx,
 * the ping /login.aspx, the lowest app version allowed /app-min-version.aspx, the product CSV,
 * the media library and its files (/media/<FileName>, by type), and the sales call note photos
 * (/webservice/get-image.aspx) on 127.0.0.1:58447, answering from the state in cStubState.
 * Start it in-process with new cStubServer().start() and end it with stop(), or stand-alone
 * through main().
 */
package stubs;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class cStubServer
{
    public static final int kPORT = 58447;
    public static final String kBASE_URL = "http://127.0.0.1:" + kPORT;

    private final cStubState moState;
    private final cStubApi moApi;
    private final cStubSoap moSoap;
    private final cStubSdkApi moSdkApi;
    private HttpServer moServer;
    private ExecutorService moExecutor;

    /** Seeds from the file named by the system property stubs.seed, else stubs/seed.json. */
    public cStubServer() throws IOException
    {
        this(new File(System.getProperty("stubs.seed", "stubs/seed.json")));
    }

    public cStubServer(File oSeedFile) throws IOException
    {
        moState = new cStubState(oSeedFile);
        moApi = new cStubApi(moState);
        moSoap = new cStubSoap(moState);
        moSdkApi = new cStubSdkApi(moState);
    }

    //region lifecycle
    public synchronized void start() throws IOException
    {
        if (moServer != null) return;
        moServer = HttpServer.create(new InetSocketAddress("127.0.0.1", kPORT), 0);
        moExecutor = Executors.newCachedThreadPool();
        moServer.setExecutor(moExecutor);
        moServer.createContext("/", this::mHandle);
        moServer.start();
    }

    public synchronized void stop()
    {
        if (moServer == null) return;
        moServer.stop(0);
        moExecutor.shutdownNow();
        moServer = null;
    }

    public static void main(String[] args) throws IOException
    {
        cStubServer oServer = new cStubServer();
        oServer.start();
        Runtime.getRuntime().addShutdownHook(new Thread(oServer::stop));
        System.out.println("[stub] stand-in server listening on " + kBASE_URL);
    }
    //endregion

    //region test hooks
    /** The SDK's calls (forms and their results, comments, notification tokens), for their test hooks. */
    public cStubSdkApi sdk()
    {
        return moSdkApi;
    }

    /** The last two-factor or password-reset code issued to this user name, or null. */
    public String getIssuedCode(String strUserName)
    {
        synchronized (moState)
        {
            return moState.mmapLastCode.get(strUserName.toLowerCase(Locale.UK));
        }
    }

    /** Adds (or replaces) a job, given in the seed's job form with times relative to now. */
    public void addJob(String strJobJSON) throws IOException
    {
        synchronized (moState)
        {
            moState.AddJob(strJobJSON);
        }
    }

    /** Takes a job away from the server; false when no job has that number. */
    public boolean removeJob(String strNumber)
    {
        synchronized (moState)
        {
            return moState.RemoveJob(strNumber);
        }
    }

    /** The status letter that the server holds for a job, or null when it has no such job. */
    public String jobStatus(String strNumber)
    {
        synchronized (moState)
        {
            cStubState.cJob oJob = moState.mmapJobs.get(strNumber);
            return oJob == null ? null : oJob.Status;
        }
    }

    /** A job's ETA, estimate and clearing-soon flag as the job steps left them, e.g. "14:30, 01:30, false"; null when there is no such job. */
    public String jobSteps(String strNumber)
    {
        synchronized (moState)
        {
            cStubState.cJob oJob = moState.mmapJobs.get(strNumber);
            return oJob == null ? null : oJob.eta + ", " + oJob.estimate + ", " + oJob.clearing;
        }
    }

    /** A value of a job's details as GetJobDetails sends it (PERT as local time), or null. */
    public String jobDetail(String strNumber, String strKey)
    {
        synchronized (moState)
        {
            cStubState.cJob oJob = moState.mmapJobs.get(strNumber);
            if (oJob == null) return null;
            if ("PERT".equals(strKey)) return oJob.pert == null ? null : cStubState.LocalZ(oJob.pert);
            return oJob.details.has(strKey) ? oJob.details.get(strKey).getAsString() : null;
        }
    }

    /** A job's parts as "product=quantity", in the server's order. */
    public List<String> jobProducts(String strNumber)
    {
        synchronized (moState)
        {
            List<String> lstParts = new ArrayList<>();
            for (cStubState.cJobProduct oLine : moState.mmapJobs.get(strNumber).products) lstParts.add(oLine.prid + "=" + oLine.qty);
            return lstParts;
        }
    }

    /** A file uploaded to a job, as "caption, type, size" (the size in bytes), or null when the job has none by that name. */
    public String jobFile(String strNumber, String strFileName)
    {
        synchronized (moState)
        {
            cStubState.cJob oJob = moState.mmapJobs.get(strNumber);
            cStubState.cJobImage oImage = oJob == null ? null : moState.JobImage(oJob, strFileName);
            return oImage == null || oImage.bytes == null ? null : oImage.caption + ", " + oImage.jatype + ", " + oImage.bytes.length;
        }
    }

    /** A field of a saved hose as a string (as held, e.g. "1.8" or "true"), or null when there is no such hose or field. */
    public String hoseField(int intHRID, String strField)
    {
        synchronized (moState)
        {
            JsonObject oHose = moState.Hose(intHRID);
            return oHose == null ? null : cStubState.Field(oHose, strField);
        }
    }

    /** The ItemNo of each non-deleted hose of a machine, in the server's order (empty when there is no such machine). */
    public List<String> machineHoses(int intMRID)
    {
        synchronized (moState)
        {
            List<String> lstItems = new ArrayList<>();
            JsonObject oMachine = moState.Machine(intMRID);
            if (oMachine == null) return lstItems;
            for (JsonElement oHose : cStubState.Hoses(oMachine))
            {
                if (!cStubState.IsDeleted(oHose.getAsJsonObject())) lstItems.add(cStubState.Field(oHose.getAsJsonObject(), "ItemNo"));
            }
            return lstItems;
        }
    }

    /**
     * A field of a sales call note as held (w and sch as ISO dates with a Z, attachments as its JSON
     * array), or null when there is no such note or the field is not set.
     */
    public String salesNoteField(int intSCNID, String strField)
    {
        synchronized (moState)
        {
            cStubState.cSalesNote oNote = moState.SalesNote(intSCNID);
            if (oNote == null) return null;
            if ("w".equals(strField)) return oNote.w == null ? null : cStubState.IsoZ(oNote.w);
            if ("sch".equals(strField)) return oNote.sch == null ? null : cStubState.IsoZ(oNote.sch);
            JsonElement oValue = new Gson().toJsonTree(oNote).getAsJsonObject().get(strField);
            if (oValue == null || oValue.isJsonNull()) return null;
            return oValue.isJsonPrimitive() ? oValue.getAsString() : oValue.toString();
        }
    }

    /** The scnid of each sales call note of a customer (any rep's), in the server's order. */
    public List<Integer> salesNotesOfCustomer(int intCUID)
    {
        synchronized (moState)
        {
            List<Integer> lstNotes = new ArrayList<>();
            for (cStubState.cSalesNote oNote : moState.moData.sales_notes) if (oNote.cuid == intCUID) lstNotes.add(oNote.scnid);
            return lstNotes;
        }
    }

    /** The SOID of each stock order of a rep, in the server's order (oldest first). */
    public List<Integer> stockOrders(String strRep)
    {
        synchronized (moState)
        {
            List<Integer> lstOrders = new ArrayList<>();
            for (cStubState.cStockOrder oOrder : moState.moData.stock_orders) if (oOrder.rep.equalsIgnoreCase(strRep)) lstOrders.add(oOrder.SOID);
            return lstOrders;
        }
    }

    /** Drops a stock order from the server, as when the depot has closed it; false when there is no such order. */
    public boolean removeStockOrder(int intSOID)
    {
        synchronized (moState)
        {
            return moState.moData.stock_orders.removeIf(oOrder -> oOrder.SOID == intSOID);
        }
    }

    /**
     * A field of a stock order as held (e.g. "SOSID" as "10", When as an ISO date with a Z, products
     * as "PRID=quantity,..."), or null when there is no such order or the field is not set.
     */
    public String stockOrderField(int intSOID, String strField)
    {
        synchronized (moState)
        {
            cStubState.cStockOrder oOrder = moState.StockOrder(intSOID);
            if (oOrder == null) return null;
            if ("When".equals(strField)) return oOrder.When == null ? null : cStubState.IsoZ(oOrder.When);
            if ("products".equals(strField))
            {
                List<String> lstParts = new ArrayList<>();
                for (cStubState.cStockOrderPart oPart : oOrder.products) lstParts.add(oPart.PRID + "=" + oPart.Quantity);
                return String.join(",", lstParts);
            }
            JsonElement oValue = new Gson().toJsonTree(oOrder).getAsJsonObject().get(strField);
            return oValue == null || oValue.isJsonNull() ? null : oValue.getAsString();
        }
    }

    /** The vehicle (AVEHICLE) and current mileage (AMILEAGE) of each vehicle check of a rep, in the order received. */
    public List<String> vehicleChecks(String strRep)
    {
        synchronized (moState)
        {
            List<String> lstMileages = new ArrayList<>();
            for (cStubState.cVehicleCheck oCheck : moState.mlstVehicleChecks) if (oCheck.rep.equalsIgnoreCase(strRep)) lstMileages.add(oCheck.fields.get("AVEHICLE") + " " + oCheck.fields.get("AMILEAGE"));
            return lstMileages;
        }
    }

    /** Makes a stock check due now; the results that the device sent for it, or null while it is open. */
    public String stockCheckResults(String strSCID, boolean blnMakeDue)
    {
        synchronized (moState)
        {
            for (cStubState.cStockCheck oCheck : moState.moData.stock_checks)
            {
                if (!oCheck.scid.equals(strSCID)) continue;
                if (blnMakeDue) oCheck.due = cStubState.Now() - 60000;
                return oCheck.results;
            }
            return null;
        }
    }

    /** The status letter of a parts order, or null when the server has no such order. */
    public String inventoryOrderStatus(String strOrderID)
    {
        synchronized (moState)
        {
            for (cStubState.cInventoryOrder oOrder : moState.moData.inventory_orders) if (oOrder.id.equals(strOrderID)) return oOrder.status;
            return null;
        }
    }

    /** The locations (latitude,longitude) that a rep's device has sent, in the order received. */
    public List<String> locations(String strRep)
    {
        synchronized (moState)
        {
            List<String> lstLocations = new ArrayList<>();
            for (cStubState.cLocation oLocation : moState.mlstLocations) if (oLocation.rep.equalsIgnoreCase(strRep)) lstLocations.add(oLocation.lat + "," + oLocation.lng);
            return lstLocations;
        }
    }

    /** Each e-mail sent through the e-mail service, as "EmailTo: Subject: Body", oldest first. */
    public List<String> sentEmails()
    {
        synchronized (moState)
        {
            List<String> lstEmails = new ArrayList<>();
            for (Map<String, String> mapEmail : moState.mlstEmails)
            {
                lstEmails.add(mapEmail.get("EmailTo") + ": " + mapEmail.get("Subject") + ": " + mapEmail.get("Body"));
            }
            return lstEmails;
        }
    }
    //endregion

    //region HTTP plumbing
    static final class cRequest
    {
        String method;
        String path;
        String body;
        Headers headers;
        final Map<String, String> params = new HashMap<>();

        String Header(String strName)
        {
            return headers.getFirst(strName);
        }

        String Param(String strName)
        {
            return params.get(strName);
        }

        /** A value from the query or form first, else from the headers. */
        String Value(String strName)
        {
            String strValue = params.get(strName);
            return strValue != null ? strValue : headers.getFirst(strName);
        }
    }

    static final class cReply
    {
        final String type;
        final byte[] body;

        cReply(String strType, byte[] arrBody)
        {
            type = strType;
            body = arrBody;
        }

        static cReply Text(String strType, String strText)
        {
            return new cReply(strType, strText.getBytes(StandardCharsets.UTF_8));
        }

        static cReply Json(JsonObject oJSON)
        {
            return Text("application/json; charset=utf-8", new GsonBuilder().disableHtmlEscaping().create().toJson(oJSON));
        }
    }

    private void mHandle(HttpExchange oExchange) throws IOException
    {
        try
        {
            cRequest oRequest = mReadRequest(oExchange);
            cReply oReply;
            synchronized (moState)
            {
                oReply = mRoute(oRequest);
            }
            if (oReply == null)
            {
                oExchange.sendResponseHeaders(404, -1);
                return;
            }
            oExchange.getResponseHeaders().set("Content-Type", oReply.type);
            if ("HEAD".equals(oRequest.method))
            {
                oExchange.sendResponseHeaders(200, -1);
                return;
            }
            oExchange.sendResponseHeaders(200, oReply.body.length == 0 ? -1 : oReply.body.length);
            try (OutputStream oOut = oExchange.getResponseBody())
            {
                oOut.write(oReply.body);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            oExchange.sendResponseHeaders(500, -1);
        } finally
        {
            oExchange.close();
        }
    }

    private static cRequest mReadRequest(HttpExchange oExchange) throws IOException
    {
        cRequest oRequest = new cRequest();
        oRequest.method = oExchange.getRequestMethod();
        oRequest.path = oExchange.getRequestURI().getPath();
        oRequest.headers = oExchange.getRequestHeaders();
        ByteArrayOutputStream oBody = new ByteArrayOutputStream();
        oExchange.getRequestBody().transferTo(oBody);
        oRequest.body = oBody.toString(StandardCharsets.UTF_8);
        mParseForm(oExchange.getRequestURI().getRawQuery(), oRequest.params);
        String strType = oRequest.Header("Content-Type");
        if (strType != null && strType.contains("x-www-form-urlencoded"))
        {
            mParseForm(oRequest.body, oRequest.params);
        }
        return oRequest;
    }

    private static void mParseForm(String strForm, Map<String, String> mapParams)
    {
        if (strForm == null || strForm.isEmpty()) return;
        for (String strPair : strForm.split("&"))
        {
            int intEquals = strPair.indexOf('=');
            if (intEquals <= 0) continue;
            mapParams.put(URLDecoder.decode(strPair.substring(0, intEquals), StandardCharsets.UTF_8),
                    URLDecoder.decode(strPair.substring(intEquals + 1), StandardCharsets.UTF_8));
        }
    }
    //endregion

    //region routes
    private cReply mRoute(cRequest oRequest) throws Exception
    {
        String strPath = oRequest.path;
        boolean blnRead = "GET".equals(oRequest.method) || "HEAD".equals(oRequest.method);
        if (strPath.equals("/login.aspx") && blnRead)
        {
            return cReply.Text("text/plain", "OK");
        }
        if (strPath.equals("/app-min-version.aspx") && blnRead)
        {
            return cReply.Text("text/plain", String.valueOf(moState.moData.min_version_code));
        }
        if (strPath.equals("/webservice/ramtac_proxy.aspx"))
        {
            return "POST".equals(oRequest.method) ? moSoap.Handle(oRequest) : cReply.Text("text/plain", "");
        }
        if (strPath.equals("/webservice/") || strPath.equals("/webservice"))
        {
            return blnRead ? cReply.Text("text/plain", "") : null;
        }
        if (strPath.equals("/webservice/get-image.aspx") && blnRead)
        {
            byte[] arrImage = moApi.NoteImage(oRequest);
            return arrImage == null ? null : new cReply("image/jpeg", arrImage);
        }
        if (strPath.startsWith("/webservice/") && cStubSdkApi.Serves(strPath.substring("/webservice/".length()), oRequest))
        {
            cReply oFile = moSdkApi.File(strPath.substring("/webservice/".length()), oRequest);
            return oFile != null ? oFile : cReply.Json(moSdkApi.Handle(strPath.substring("/webservice/".length()), oRequest));
        }
        if (strPath.startsWith("/webservice/"))
        {
            return cReply.Json(moApi.Handle(strPath.substring("/webservice/".length()), oRequest));
        }
        if (strPath.equals("/files/productdb.csv") && blnRead)
        {
            return cReply.Text("text/csv; charset=utf-8", mProductCSV());
        }
        if (strPath.equals("/media/medialibrary.xml") && blnRead)
        {
            return cReply.Text("text/xml; charset=utf-8", mMediaLibrary());
        }
        if (strPath.startsWith("/media/") && blnRead)
        {
            for (cStubState.cMedia oMedia : moState.moData.media)
            {
                if (strPath.equals("/media/" + oMedia.FileName)) return mMediaFile(oMedia);
            }
        }
        return null;
    }

    /** A small stand-in file of the item's type: a PDF, an MP4 (header only), else text. */
    private static cReply mMediaFile(cStubState.cMedia oMedia)
    {
        if ("PDF".equals(oMedia.Type)) return new cReply("application/pdf", mPDF(oMedia.Title));
        if ("VIDEO".equals(oMedia.Type)) return new cReply("video/mp4", mMP4());
        return cReply.Text("text/plain; charset=utf-8", oMedia.Title + "\n");
    }

    /** An MP4's opening ftyp box (isom) and a free box padding it to 4 KB; no playable frames. */
    private static byte[] mMP4()
    {
        ByteBuffer oMP4 = ByteBuffer.allocate(4096);
        oMP4.putInt(32).put("ftypisom".getBytes(StandardCharsets.US_ASCII)).putInt(0x200)
                .put("isomiso2avc1mp41".getBytes(StandardCharsets.US_ASCII));
        oMP4.putInt(4096 - 32).put("free".getBytes(StandardCharsets.US_ASCII));
        return oMP4.array();
    }

    /** The live catalogue in the column layout the app's product import reads. */
    private String mProductCSV()
    {
        StringBuilder sbCSV = new StringBuilder("prid,units,desc,packsize,minimumstock,maximumstock\n");
        for (cStubState.cProduct oProduct : moState.mmapProducts.values())
        {
            if (oProduct.deleted) continue;
            sbCSV.append('"').append(oProduct.prid).append("\",\"").append(oProduct.units).append("\",\"")
                    .append(oProduct.desc).append("\",").append(oProduct.ps).append(',').append(oProduct.min)
                    .append(',').append(oProduct.max).append('\n');
        }
        return sbCSV.toString();
    }

    private String mMediaLibrary()
    {
        StringBuilder sbXML = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sbXML.append("<MediaLibrary rooturl=\"").append(kBASE_URL).append("/media/\" version=\"")
                .append(cStubSoap.Escape(moState.moData.media_version)).append("\">");
        for (cStubState.cMedia oMedia : moState.moData.media)
        {
            sbXML.append("<Media Category=\"").append(cStubSoap.Escape(oMedia.Category))
                    .append("\" Title=\"").append(cStubSoap.Escape(oMedia.Title))
                    .append("\" FileName=\"").append(cStubSoap.Escape(oMedia.FileName))
                    .append("\" Type=\"").append(cStubSoap.Escape(oMedia.Type))
                    .append("\" version=\"").append(cStubSoap.Escape(oMedia.version)).append("\"/>");
        }
        return sbXML.append("</MediaLibrary>").toString();
    }

    /** A one-page PDF carrying the document's title, in place of the real document. */
    private static byte[] mPDF(String strTitle)
    {
        String strText = strTitle.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
        String strStream = "BT /F1 18 Tf 40 780 Td (" + strText + ") Tj ET";
        String[] arrObjects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + strStream.length() + " >>\nstream\n" + strStream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"};
        StringBuilder sbPDF = new StringBuilder("%PDF-1.4\n");
        int[] arrOffsets = new int[arrObjects.length];
        for (int i = 0; i < arrObjects.length; i++)
        {
            arrOffsets[i] = sbPDF.length();
            sbPDF.append(i + 1).append(" 0 obj\n").append(arrObjects[i]).append("\nendobj\n");
        }
        int intXref = sbPDF.length();
        sbPDF.append("xref\n0 ").append(arrObjects.length + 1).append("\n0000000000 65535 f \n");
        for (int intOffset : arrOffsets) sbPDF.append(String.format(Locale.UK, "%010d 00000 n \n", intOffset));
        sbPDF.append("trailer\n<< /Size ").append(arrObjects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(intXref).append("\n%%EOF\n");
        return sbPDF.toString().getBytes(StandardCharsets.ISO_8859_1);
    }
    //endregion
}
