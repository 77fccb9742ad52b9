/*
 * Works the data layer through the app's ContentResolver. One test queries every provider path and
 * expects more than one column back. The other saves a job details item twice, loads it by job
 * number, counts its rows, and deletes it. Because the job details table is emptied before and
 * after each test, that count starts from zero.
 */
package uk.co.ixnenex.hydraquip.contentprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import uk.co.ixnenex.hydraquip.database.aDatabaseTable;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;

/**
 * The data layer through the app's content resolver, on Robolectric's native SQLite. The
 * database manager is a process singleton, so its database outlives each test: the table these
 * tests write is emptied through the provider before and after each test.
 */
@RunWith(RobolectricTestRunner.class)
public class cHydraquipContentProviderTest
{
    /** The provider's paths: every table cDatabaseHelper creates, then the joins. */
    private static final String[] kPATHS = {"tbl_JO_Job", "tbl_JD_JobDetails", "tbl_JI_JobImage", "tbl_JP_JobProduct",
            "tbl_CU_Customer", "tbl_CA_CustomerAddress", "tbl_OR_Order", "tbl_OP_OrderProduct", "tbl_SL_StockLevel",
            "tbl_TL_TriggerLevel", "tbl_CA_CacheAction", "tbl_SC_SubmittedCustomer", "tbl_EA_EngineerAlert",
            "tbl_FR_FailureReason", "tbl_WD_WorkDescription", "tbl_JC_JobCaption", "tbl_MF_Manufacturer",
            "tbl_MR_MachineRegistry", "tbl_HR_HoseRegistry", "tbl_JM_JobMachine", "tbl_HI_HoseInspection",
            "tbl_JR_JobMachineRegistry", "tbl_SO_StockOrder", "tbl_SOP_StockOrderPart", "tbl_SA_ShippingAddress",
            "tbl_SL_StockLevel_tbl_TL_TriggerLevel", "tbl_SL_StockLevel_tbl_JP_JobProduct", "tbl_SL_StockLevel_tbl_OP_OrderProduct",
            "tbl_JO_Job_tbl_JD_JobDetails", "tbl_OR_Order_tbl_OP_OrderProduct"};

    /**
     * Set afresh by the method that runs both before and after each test, so every test reads the
     * application's current resolver.
     */
    private ContentResolver moResolver;

    @Before
    @After
    public void mEmptyWrittenTables()
    {
        moResolver = RuntimeEnvironment.getApplication().getContentResolver();
        // A null selection deletes every row of the job details table, the only table these tests
        // write.
        moResolver.delete(cJobDetailsItem.kCONTENT_URI, null, null);
    }

    @Test
    public void everyTableIsCreated()
    {
        for (String strPath : kPATHS)
        {
            // Each path is appended to kBASE_URI, and a null projection asks for all columns.
            Cursor oCursor = moResolver.query(aDatabaseTable.kBASE_URI.buildUpon().appendPath(strPath).build(), null, null, null, null);
            // More than one column shows the table or join exists; the path is the failure
            // message, so it names the one that is missing.
            assertTrue(strPath, oCursor.getColumnCount() > 1);
            oCursor.close();
        }
    }

    @Test
    public void jobDetailsAreSavedReadBackAndDeletedByJobNumber() throws Exception
    {
        cJobDetailsItem oDetails = new cJobDetailsItem();
        oDetails.Number = "SJ100101";
        oDetails.Description1 = "Replace burst hose";
        oDetails.Labour = 5;
        oDetails.LabourUpdated = true;
        oDetails.NetPrice = 12.5;
        oDetails.LastVisitDate = new Date(1700000000000L);
        assertTrue(oDetails.saveToDatabase(moResolver));
        oDetails.Labour = 6;
        // The second save of the same Number must update the row rather than add one, which the
        // count of one below checks.
        assertTrue(oDetails.saveToDatabase(moResolver));

        cJobDetailsItem oLoaded = new cJobDetailsItem();
        assertTrue(oLoaded.loadFromDatabase("SJ100101", moResolver));
        assertEquals("Replace burst hose", oLoaded.Description1);
        assertEquals(Integer.valueOf(6), oLoaded.Labour);
        assertTrue(oLoaded.LabourUpdated);
        assertEquals(Double.valueOf(12.5), oLoaded.NetPrice);
        // IsPartsPriceAdded is never set on the saved item, yet the loaded one must have it true.
        assertTrue(oLoaded.IsPartsPriceAdded);
        // The date must come back equal to the millisecond.
        assertEquals(oDetails.LastVisitDate, oLoaded.LastVisitDate);
        assertEquals(1, mCount(cJobDetailsItem.kCONTENT_URI));

        assertTrue(oLoaded.deleteFromDatabase(moResolver));
        // Loading by that job number must return false once the row has been deleted.
        assertFalse(new cJobDetailsItem().loadFromDatabase("SJ100101", moResolver));
    }

    private int mCount(Uri oUri)
    {
        // With no selection, the count is every row of the table behind the URI.
        Cursor oCursor = moResolver.query(oUri, null, null, null, null);
        int intCount = oCursor.getCount();
        oCursor.close();
        return intCount;
    }
}
