/*
 * Opens and owns the single SQLite database that holds the image access table, through a lazily
 * created shared helper. SharedInstance builds the helper on first use. SharedConnection and
 * GetConnection hand out a writable connection, reopened whenever it is missing or closed. Dispose
 * closes both the connection and the helper, and onCreate builds the table when the database file
 * is first created.
 */
package uk.co.ixnenex.sdk.image;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class cImageDatabase extends SQLiteOpenHelper {
	
	private static final int VERSION_OF_DATABASE = 1;
    private static final String NAME_OF_DATABASE = "dbEigoSDKImage";

	/*
	 	Member Data
	 */
	private SQLiteDatabase moDatabaseConnection;
    private boolean mblnIsDisposed;
	
    // Singleton
    private static cImageDatabase moDatabase;
    
    // =========================================================================================
    // Construction
    // =========================================================================================
    
    private cImageDatabase(Context poContext) {
    	super(poContext, NAME_OF_DATABASE, null, VERSION_OF_DATABASE);
    	Log.d(this.getClass().getSimpleName(), "Constructor");
        mblnIsDisposed = false;
    }

	/**
	 * The first call must pass a non-null context, because the lock is taken on that context
	 * object; later calls return the existing helper without touching the context.
	 */
	public static cImageDatabase SharedInstance(Context poContext) {
		if (moDatabase == null) {
		    synchronized (poContext) {
		        if (moDatabase == null) {
		            moDatabase = new cImageDatabase(poContext);
		        }
		    }
		}
		return moDatabase;
	}
	
	public static SQLiteDatabase SharedConnection(Context poContext) {
		SharedInstance(poContext);
		return moDatabase.mGetConnection();
	}

	/*
	 	Connection
	 */

    public SQLiteDatabase GetConnection() {
        return  mGetConnection();
    }

	// This will create a connection if one does not exist
	private SQLiteDatabase mGetConnection() {
		// getWritableDatabase runs onCreate when the database file is first created, so the table
		// exists before any query uses this connection.
		if (moDatabaseConnection == null || !moDatabaseConnection.isOpen()) {
            moDatabaseConnection = getWritableDatabase();
		}
		return moDatabaseConnection;
	}

    public boolean IsDisposed() {
        return  mblnIsDisposed;
    }

	/*
		Closes the connection and the shared helper.
	 */
    public void Dispose() {
    	Log.d(this.getClass().getSimpleName(), "Dispose");
    	// Runs once; after the flag is set, repeat calls only log.
    	if (!mblnIsDisposed) {
    		//Just need to close the connection
            if (moDatabaseConnection != null) {
                try {
                    if (moDatabaseConnection.isOpen()) {
                        // Close the existing connection
                        moDatabaseConnection.close();
                    }
                } catch (Exception Ex) {
                    Ex.printStackTrace();
                } finally {
                    moDatabaseConnection = null;
                }
            }

            // The static reference is kept, so SharedInstance still returns this same object
            // afterwards, and IsDisposed is how callers can tell.
            try {
                // Close the shared helper
                moDatabase.close();
            } catch (Exception Ex) {
                // Just catch all here
                Ex.printStackTrace();
            } catch (Throwable Ex) {
                throw(Ex);
            }

            mblnIsDisposed = true;
    	}
    }

	/*
	 	Create Root objects
	 */
    @Override
    public void onCreate(SQLiteDatabase poDatabase) {
		Log.d(this.getClass().getSimpleName(), "onCreate create the database");

		// Table creation runs in a transaction. If it throws, the error is logged, and
		// endTransaction rolls back because setTransactionSuccessful was never reached, leaving
		// the database without the table.
		poDatabase.beginTransaction();
		try {
				mCreateTables(poDatabase);
				poDatabase.setTransactionSuccessful();

		} catch (Exception Ex) {
			Log.e(this.getClass().getSimpleName(), "onCreate Exception=" + Ex.getLocalizedMessage());
			Ex.printStackTrace();
		} finally {
			poDatabase.endTransaction();
		}
    }
    
    private void mCreateTables(SQLiteDatabase poDatabase) throws Exception {
		cImageDBTable.CreateTable(poDatabase);
    }

    private void mDropTables(SQLiteDatabase poDatabase) throws Exception {
		cImageDBTable.DropTable(poDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase poDatabase, int pintPreviousVersionNumber, int pintCurrentVersionNumber) {
    }
}
