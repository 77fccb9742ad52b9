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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import uk.co.ixnenex.hydraquip.database.aDatabaseTable;
import uk.co.ixnenex.hydraquip.database.cDatabaseHelper;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.database.extended.cOrderItem;
import uk.co.ixnenex.hydraquip.database.extended.cOrderProductItem;
import uk.co.ixnenex.hydraquip.database.extended.cStockLevelItem;
import uk.co.ixnenex.hydraquip.database.extended.cTriggerLevelItem;
import uk.co.ixnenex.hydraquip.processclasses.eJobStatusTypeEnumerator;

/**
 * The data layer through the app's content resolver, on Robolectric's native SQLite. The
 * database manager is a process singleton, so its database outlives each test: the tables these
 * tests write are emptied through the provider before and after each test.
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

    private ContentResolver moResolver;

    @Before
    @After
    public void mEmptyWrittenTables()
    {
        moResolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (Uri oUri : new Uri[]{cJobItem.kCONTENT_URI, cJobDetailsItem.kCONTENT_URI, cStockLevelItem.kCONTENT_URI,
                cTriggerLevelItem.kCONTENT_URI, cOrderItem.kCONTENT_URI, cOrderProductItem.kCONTENT_URI})
        {
            moResolver.delete(oUri, null, null);
        }
    }

    @Test
    public void everyTableIsCreatedAndSurvivesAnUpgrade()
    {
        for (String strPath : kPATHS)
        {
            Cursor oCursor = moResolver.query(aDatabaseTable.kBASE_URI.buildUpon().appendPath(strPath).build(), null, null, null, null);
            assertTrue(strPath, oCursor.getColumnCount() > 1);
            oCursor.close();
        }

        // the helper on this test's own data folder creates its tables there (the shared database
        // lives in the folder of the first test that opened it), then re-checks them as an upgrade
        cDatabaseHelper oHelper = new cDatabaseHelper(RuntimeEnvironment.getApplication());
        oHelper.onUpgrade(oHelper.getWritableDatabase(), 110, 111);
        oHelper.close();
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
        assertTrue(oDetails.saveToDatabase(moResolver));

        cJobDetailsItem oLoaded = new cJobDetailsItem();
        assertTrue(oLoaded.loadFromDatabase("SJ100101", moResolver));
        assertEquals("Replace burst hose", oLoaded.Description1);
        assertEquals(Integer.valueOf(6), oLoaded.Labour);
        assertTrue(oLoaded.LabourUpdated);
        assertEquals(Double.valueOf(12.5), oLoaded.NetPrice);
        assertTrue(oLoaded.IsPartsPriceAdded);
        assertEquals(oDetails.LastVisitDate, oLoaded.LastVisitDate);
        assertEquals(1, mCount(cJobDetailsItem.kCONTENT_URI));

        assertTrue(oLoaded.deleteFromDatabase(moResolver));
        assertFalse(new cJobDetailsItem().loadFromDatabase("SJ100101", moResolver));
    }

    @Test
    public void homeListJoinGivesEachJobItsDetails()
    {
        for (String strNumber : new String[]{"SJ100101", "SJ100102"})
        {
            cJobItem oJob = new cJobItem();
            oJob.Number = strNumber;
            oJob.Title = "Job " + strNumber;
            oJob.setStatus(eJobStatusTypeEnumerator.ESTIMATE_NEW_JOB);
            assertTrue(oJob.SaveToDatabase(moResolver));
        }
        cJobDetailsItem oDetails = new cJobDetailsItem();
        oDetails.Number = "SJ100102";
        oDetails.Description1 = "Leaking ram";
        oDetails.DayOrder = 1;
        assertTrue(oDetails.saveToDatabase(moResolver));

        // the projection, selection and order of FrmHomeFragment's new-jobs loader
        Cursor oCursor = moResolver.query(cJobItem.kCONTENT_URI_JobDetails,
                new String[]{"tbl_JO_Job._id", "tbl_JO_Job.JO_Title", "tbl_JD_JobDetails.JD_Description1", "tbl_JO_Job.JO_Status",
                        "tbl_JO_Job.JO_Timeout", "tbl_JO_Job.JO_Compdate", "tbl_JD_JobDetails.JD_DayOrder"},
                "tbl_JO_Job.JO_Status IN (?,?,?,?)", new String[]{"E", "B", "A", "L"}, "JD_DayOrder,JO_Dateupd,JO_Timeupd ASC");
        assertEquals(1, oCursor.getCount());
        oCursor.moveToFirst();
        assertEquals("SJ100102", oCursor.getString(oCursor.getColumnIndexOrThrow("_id")));
        assertEquals("Leaking ram", oCursor.getString(oCursor.getColumnIndexOrThrow("JD_Description1")));
        oCursor.close();
    }

    @Test
    public void damagedStockIsOrderedThroughTheTriggerLevelJoin() throws Exception
    {
        for (String strProduct : new String[]{"HOSE-R2-06", "FERR-06"})
        {
            cStockLevelItem oStock = new cStockLevelItem();
            oStock.ProductID = strProduct;
            oStock.ProdDesc = "Stock " + strProduct;
            oStock.SalesUnits = "Each";
            oStock.ProdQty = -2;
            assertTrue(oStock.saveToDatabase(moResolver));
            cTriggerLevelItem oTrigger = new cTriggerLevelItem();
            oTrigger.Number = strProduct;
            oTrigger.ProductID = strProduct;
            oTrigger.TriggerLevel = 5;
            assertTrue(oTrigger.SaveToDatabase(moResolver));
        }

        // the steps of FrmStockControlFragment's stock-level report
        cOrderItem oOrder = new cOrderItem();
        oOrder.Number = cOrderItem.GetNewOrderPK(moResolver);
        oOrder.LoadFromDatabase(moResolver);
        oOrder.LoadProducts(moResolver);
        oOrder.GenerateOrderProducts(new ArrayList<>(Collections.singletonList("HOSE-R2-06")), moResolver);

        assertEquals(1, oOrder.Products.size());
        assertEquals("HOSE-R2-06", oOrder.Products.get(0).ProductID);
        assertEquals(7.0, oOrder.Products.get(0).ProdQty, 0.0);
    }

    private int mCount(Uri oUri)
    {
        Cursor oCursor = moResolver.query(oUri, null, null, null, null);
        int intCount = oCursor.getCount();
        oCursor.close();
        return intCount;
    }
}
