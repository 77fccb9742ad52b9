/*
 * Shares one SQLiteDatabase across callers through a process-wide singleton and a reference count:
 * each openDatabase call must be matched by one closeDatabase call, and the connection is closed
 * only when the count returns to zero.
 */
package uk.co.ixnenex.hydraquip.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class cDatabaseManager {

    private static cDatabaseManager moInstance = null;
    private static cDatabaseHelper moDatabaseHelper = null;

    private SQLiteDatabase moDatabase = null;
    private int moOpenCounter = 0;

    private cDatabaseManager(Context oContext) {
        // The helper is built from the first Context given; later calls reuse it and ignore their
        // context.
        if( moDatabaseHelper == null ) {
            moDatabaseHelper = new cDatabaseHelper(oContext);
        }
    }

    public static synchronized cDatabaseManager getInstance(Context oContext) {
        if( moInstance == null ) {
            moInstance = new cDatabaseManager(oContext);
        }
        return moInstance;
    }

    public synchronized SQLiteDatabase openDatabase() {
        moOpenCounter++;
        if( moDatabase == null || moOpenCounter == 1) {
            // Opening new database
            moDatabase = moDatabaseHelper.getWritableDatabase();
        }
        return moDatabase;
    }

    public synchronized void closeDatabase() {
        moOpenCounter--;
        if( moOpenCounter == 0 ) {
            // Closing database
            moDatabase.close();
            moDatabase = null;
        }
    }

}
