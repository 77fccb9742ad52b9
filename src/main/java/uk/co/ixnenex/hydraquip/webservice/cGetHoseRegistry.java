/*
 * Downloads the machine and hose registry for a customer ID and postcode, writes it to the local
 * database and keeps the parsed machines for the caller. Send stores the CUID and postcode on the
 * instance and resets the result list and error state. It then posts the request with extra
 * authentication headers under a class-wide lock. ParseResponse acts only when mintErrorCode is
 * SUCCESS. It saves each machine through one open database handle, filling a missing CUID,
 * postcode or creation time from the request and the clock, then saves that machine's hoses linked
 * by local ID.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.ixnenex.hydraquip.database.cDatabaseManager;
import uk.co.ixnenex.hydraquip.database.extended.cHoseRegistry;
import uk.co.ixnenex.hydraquip.database.extended.cMachineRegistry;
import uk.co.ixnenex.hydraquip.processclasses.eResultCodeEnumerator;
import uk.co.ixnenex.sdk.cHTTPHelper;

public class cGetHoseRegistry extends aWebserviceMethod
{
    // CONSTANTS
    private static final String TAG = "cGetHoseRegistry";

    // Request constants
    private static final String kREQ_CUID     = "CUID";
    private static final String kREQ_POSTCODE = "Postcode";

    // JSON response constants
    private static final String kJSON_KEY_MACHINES = "Machines";

    private static final String kMETHOD_URL = "get-hose-registry.aspx";
    private static final Object moThreadingLock = new Object();

    /**
     * Kept from the last Send so that ParseResponse can fill in machines whose reply lacks a CUID
     * or postcode.
     */
    private int mintCUID;
    private String mstrPostcode;
    /**
     * A new empty list on every Send. It stays empty when the reply has no machines, and it gains
     * each parsed machine whether or not that machine's save succeeded.
     */
    private ArrayList<cMachineRegistry> MachineRegistries;
    public ArrayList<cMachineRegistry> getMachineRegistries()
    {
        return MachineRegistries;
    }

    // Constructors
    public cGetHoseRegistry() throws Exception
    {
        super();
    }

    public boolean Send(Context oContext, int intCUID, String strPostCode)
    {
        try
        {
            synchronized (moThreadingLock)
            {
                // Reset properties for a fresh job
                mintCUID = intCUID;
                mstrPostcode = strPostCode;
                MachineRegistries = new ArrayList<>();
                mintErrorCode = eResultCodeEnumerator.UNKNOWN.getEnumID();
                mstrError = null;

                // Build the request
                String strRequest = "";
                // CUID is an int and goes in unencoded; only the postcode is URL-encoded.
                strRequest += kREQ_CUID + "=" + intCUID + "&" + kREQ_POSTCODE + "=" + encode(strPostCode);

                // Send the request
                HttpURLConnection oURLConnection = createAPIMethodConnection(kMETHOD_URL, strRequest, oContext);
                // Headers are added before connect, because HttpURLConnection rejects request
                // properties once it is connected.
                aWebserviceMethod.addDbxAuthenticationHeaders(oURLConnection, oContext);
                oURLConnection.connect();

                // Get the response
                StringBuilder strbResponse = cHTTPHelper.ReadHttpResponseStream(oURLConnection);
                int intResponseCode = oURLConnection.getResponseCode();
                if (intResponseCode == HttpURLConnection.HTTP_OK)
                {
                    // Process the response
                    return mParseResponse(TAG, "Send", strbResponse.toString(), oContext);
                }
                else
                {
                    // Handle bad response code
                    mHandleURLConnectionResponseCode(TAG, "Send", oContext, intResponseCode);
                }
            }
        }
        catch (Exception ex)
        {
            mHandleException(TAG, "Send", oContext, ex);
        }

        return false;
    }

    public boolean ParseResponse(JSONObject poJSON, Context oContext) throws Exception
    {
        if (mintErrorCode == eResultCodeEnumerator.SUCCESS.getEnumID())
        {
            // parse the json and write to database
            if (poJSON.has(kJSON_KEY_MACHINES))
            {
                JSONArray jsonArr = poJSON.getJSONArray(kJSON_KEY_MACHINES);
                if (jsonArr != null && jsonArr.length() > 0)
                {
                    // Get database open and ready to run multiple inserts
                    cDatabaseManager oDBMgr = cDatabaseManager.getInstance(oContext);
                    SQLiteDatabase oDB = oDBMgr.openDatabase();
                    try
                    {
                        for (int i = 0; i < jsonArr.length(); i++)
                        {
                            JSONObject j = jsonArr.getJSONObject(i);
                            cMachineRegistry oMachine = new cMachineRegistry();
                            // The machine takes the stored row's LocalID only when LoadByMRID
                            // finds a row with no pending upload.
                            oMachine.readJsonFields(j);

                            // check whether existing machine exists in the DB
                            cMachineRegistry existing = cMachineRegistry
                                    .LoadByMRID(oMachine.MRID,
                                            oContext.getContentResolver());

                            // If exists and an edit have not been made, use the
                            // same local ID
                            if (existing != null
                                    && !existing.IsPendingUpload)
                                oMachine.LocalID = existing.LocalID;

                            // Fallbacks from the request: a CUID that is null, 0 or below becomes
                            // mintCUID when that is positive, so reply CUID 0 with request CUID 42
                            // saves 42. An empty postcode takes mstrPostcode when that is set.
                            if (oMachine.CUID == null || oMachine.CUID <= 0)
                            {
                                if (mintCUID > 0)
                                    oMachine.CUID = mintCUID;
                            }
                            if (TextUtils.isEmpty(oMachine.Postcode))
                            {
                                if (!TextUtils.isEmpty(mstrPostcode))
                                    oMachine.Postcode = mstrPostcode;
                            }
                            // A missing creation time is set to cServerTime.Now at parse time.
                            if (oMachine.Created == null)
                                oMachine.Created = cServerTime.Now(oContext);

                            // Hoses are written only if the machine saved and has a hose list.
                            if (oMachine.saveToDatabase(oDB) && oMachine.HoseRegistries != null)
                            {
                                for (int h = 0; h < oMachine.HoseRegistries.size(); h++)
                                {
                                    cHoseRegistry oHose = oMachine.HoseRegistries.get(h);

                                    // A hose is saved only when the machine has a LocalID above 0
                                    // and the hose has a positive HRID and a positive MRID equal
                                    // to the machine's; other hoses are skipped without notice.
                                    if (oMachine.LocalID > 0
                                            && oHose.MRID > 0
                                            && oHose.MRID == oMachine.MRID
                                            && oHose.HRID > 0)
                                    {
                                        // Links the hose to the machine's local row as well as to
                                        // its server MRID.
                                        oHose.LocalMRID = oMachine.LocalID;

                                        // load existing hose if it exists and
                                        // assign local id
                                        cHoseRegistry existingHose = cHoseRegistry
                                                .LoadByHRID(oHose.HRID, oContext);

                                        // The same rule as for machines applies: the stored
                                        // LocalID is reused only when that hose has no pending
                                        // upload.
                                        if (existingHose != null
                                                && !existingHose.IsPendingUpload)
                                            oHose.LocalID = existingHose.LocalID;

                                        oHose.saveToDatabase(oDB);
                                    }
                                }
                            }

                            MachineRegistries.add(oMachine);
                        }
                    }
                    finally
                    {
                        oDBMgr.closeDatabase();
                    }
                }
            }

            // True for any successful reply, even one with no machines.
            return true;
        }
        else
            return false;
    }
}
