/*
 * Opens the app's SQLite database through SQLiteOpenHelper under a file name chosen from the app
 * version name, and brings every table class's schema into place. SQLiteOpenHelper calls onCreate
 * for a new file and onUpgrade when the stored version is below DATABASE_VERSION. Both run each
 * table class's CreateTableIfMissing in the same order, so an upgrade is one create-or-extend pass
 * rather than a series of per-version migration steps.
 */
package uk.co.ixnenex.hydraquip.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import uk.co.ixnenex.sdk.api.cAPIHelper;

public class cDatabaseHelper extends SQLiteOpenHelper  {

    /**
     * Because this class runs CreateTableIfMissing only from onCreate and onUpgrade, a schema
     * change such as a new column reaches an existing database file only after this number is
     * raised.
     */
    private static final int DATABASE_VERSION = 111;
    private static final String DATABASE_NAME = "hydraquip";
    private static final String DATABASE_EXT = ".db";

    /**
     * The file name is fixed when the helper is constructed, from the version name at that moment.
     */
    public cDatabaseHelper(Context oContext) {
        super(oContext, getAppDatabaseName(oContext), null, DATABASE_VERSION);
    }

    // NB : Picks a separate database file per build flavour named in the app version
    private static String getAppDatabaseName(Context oContext) {
        String strDatabaseName = DATABASE_NAME; // NB : Live is always plain 'hydraquip'
        // Tests run in order and the first match wins; a version name containing BRANCH-B or
        // BRANCH-A also contains BRANCH, so those checks must precede the plain one. Example:
        // "3.2-branch-b" uppercases to "3.2-BRANCH-B" and gives DATABASE_NAME + "_BRANCH_B.db",
        // while a name matching no test keeps the plain name.
        if (cAPIHelper.getMobileAppVersionName(oContext).toUpperCase().contains("ROBIN")) {
            strDatabaseName += "_ROBIN";
        } else if (cAPIHelper.getMobileAppVersionName(oContext).toUpperCase().contains("BRANCH-B")) {
            strDatabaseName += "_BRANCH_B";
        } else if (cAPIHelper.getMobileAppVersionName(oContext).toUpperCase().contains("BRANCH-A")) {
            strDatabaseName += "_BRANCH_A";
        } else if (cAPIHelper.getMobileAppVersionName(oContext).toUpperCase().contains("BRANCH")) {
            strDatabaseName += "_BRANCH";
        } else if (cAPIHelper.getMobileAppVersionName(oContext).toUpperCase().contains("UAT") || cAPIHelper.getMobileAppVersionName(oContext).toUpperCase().contains("DEV")) {
            strDatabaseName += "_DEVUAT";
        }
        return strDatabaseName + DATABASE_EXT;
    }

    @Override
    public void onCreate(SQLiteDatabase oDatabase) {
        cCacheAction.CreateTableIfMissing(oDatabase);
        cCustomer.CreateTableIfMissing(oDatabase);
        cCustomerAddress.CreateTableIfMissing(oDatabase);
        cJob.CreateTableIfMissing(oDatabase);
        cJobDetails_Table.CreateTableIfMissing(oDatabase);
        cJobImage_Table.CreateTableIfMissing(oDatabase);
        cJobProduct.CreateTableIfMissing(oDatabase);
        cOrder.CreateTableIfMissing(oDatabase);
        cOrderProduct.CreateTableIfMissing(oDatabase);
        cStockLevel_Table.CreateTableIfMissing(oDatabase);
        cTriggerLevel.CreateTableIfMissing(oDatabase);
        cSubmittedCustomer.CreateTableIfMissing(oDatabase);
        cEngineerAlert.CreateTableIfMissing(oDatabase);
        cFailureReason.CreateTableIfMissing(oDatabase);
        cWorkDescription.CreateTableIfMissing(oDatabase);
        cJobCaption_Table.CreateTableIfMissing(oDatabase);
        cManufacturer_Table.CreateTableIfMissing(oDatabase);
        cMachineRegistry_Table.CreateTableIfMissing(oDatabase);
        cHoseRegistry_Table.CreateTableIfMissing(oDatabase);
        cJobMachine_Table.CreateTableIfMissing(oDatabase);
        // Runs just before the hose inspection table's create step; onUpgrade issues no such drop.
        oDatabase.execSQL("DROP TABLE IF EXISTS tbl_HI_HoseInspection");
        cHoseInspection_Table.CreateTableIfMissing(oDatabase);
        cJobMachineRegistry_Table.CreateTableIfMissing(oDatabase);
        cStockOrder_Table.CreateTableIfMissing(oDatabase);
        cStockOrderPart_Table.CreateTableIfMissing(oDatabase);
        cShippingAddress_Table.CreateTableIfMissing(oDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase oDatabase, int oldVersion, int newVersion) {
        // oldVersion and newVersion are not read, so every upgrade, whatever the gap, repeats the
        // onCreate sequence minus the drop; for cCustomerAddress that creates the table or adds
        // missing columns while keeping its rows.
        cCacheAction.CreateTableIfMissing(oDatabase);
        cCustomer.CreateTableIfMissing(oDatabase);
        cCustomerAddress.CreateTableIfMissing(oDatabase);
        cJob.CreateTableIfMissing(oDatabase);
        cJobDetails_Table.CreateTableIfMissing(oDatabase);
        cJobImage_Table.CreateTableIfMissing(oDatabase);
        cJobProduct.CreateTableIfMissing(oDatabase);
        cOrder.CreateTableIfMissing(oDatabase);
        cOrderProduct.CreateTableIfMissing(oDatabase);
        cStockLevel_Table.CreateTableIfMissing(oDatabase);
        cTriggerLevel.CreateTableIfMissing(oDatabase);
        cSubmittedCustomer.CreateTableIfMissing(oDatabase);
        cEngineerAlert.CreateTableIfMissing(oDatabase);
        cFailureReason.CreateTableIfMissing(oDatabase);
        cWorkDescription.CreateTableIfMissing(oDatabase);
        cJobCaption_Table.CreateTableIfMissing(oDatabase);
        cManufacturer_Table.CreateTableIfMissing(oDatabase);
        cMachineRegistry_Table.CreateTableIfMissing(oDatabase);
        cHoseRegistry_Table.CreateTableIfMissing(oDatabase);
        cJobMachine_Table.CreateTableIfMissing(oDatabase);
        cHoseInspection_Table.CreateTableIfMissing(oDatabase);
        cJobMachineRegistry_Table.CreateTableIfMissing(oDatabase);

        cStockOrder_Table.CreateTableIfMissing(oDatabase);
        cStockOrderPart_Table.CreateTableIfMissing(oDatabase);

        cShippingAddress_Table.CreateTableIfMissing(oDatabase);
    }
}
