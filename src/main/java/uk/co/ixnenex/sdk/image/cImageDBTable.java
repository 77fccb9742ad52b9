/*
 * Maps one SQLite table that records, for each image file name, its image type and the time it was
 * last accessed, in milliseconds since the epoch. Instances are plain rows that Save upserts. The
 * static methods create or drop the table, stamp an access time, and find or delete rows of a type
 * not accessed since a cutoff. SetLastAccessedDateForFile goes through the shared cImageDatabase
 * connection, while the other queries use the database the caller passes in.
 */
package uk.co.ixnenex.sdk.image;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.util.Log;

import java.util.Date;

public class cImageDBTable {
	private static final String DEBUG_TAG =  "cImageDBTable";

	private static final String NAME_OF_TABLE = "tbl_IM_Image";
	private static final String NAME_OF_COL_IMID = BaseColumns._ID;
	private static final String NAME_OF_COL_Type = "IM_Type";
	private static final String NAME_OF_COL_LastAccessed = "IM_LastAccessed";

	private static final String TYPE_OF_COL_IMID = "TEXT";
	private static final String TYPE_OF_COL_Type = "NUMERIC";
	private static final String TYPE_OF_COL_LastAccessed = "NUMERIC";

	/**
	 * Private, so rows are only built inside this class, either for saving or from a cursor.
	 */
	private cImageDBTable() {}

	/* 
	 	Save 	
	*/
    public void Save(SQLiteDatabase poDatabase) {

		int 			intRowsAffected;
		ContentValues	oKeyValues;

		oKeyValues = new ContentValues();

		oKeyValues.put(NAME_OF_COL_IMID,         this.FileName);
        oKeyValues.put(NAME_OF_COL_Type,         this.ImageType);
		oKeyValues.put(NAME_OF_COL_LastAccessed, this.LastAccessed);

		// Updates the row keyed by file name first and inserts only when no row matched, so saving
		// the same name twice leaves one row holding the newest values.
		intRowsAffected = poDatabase.update(NAME_OF_TABLE, oKeyValues, NAME_OF_COL_IMID + "=?", new String[] { this.FileName } );

		if (intRowsAffected == 0) {
			poDatabase.insert(NAME_OF_TABLE, null, oKeyValues);
		}
	}

	/* 
	 	Member Data
	 */
	public String FileName = "";
	public int ImageType = 0;
	/**
	 * Defaults to the creation time, so a new row counts as just accessed.
	 */
	public long LastAccessed = (new Date()).getTime();

	/* 
		Initialisations
	 */

	private void mPopulateFromCursor(Cursor poCursor) {

		// getColumnIndexOrThrow throws if a column is absent, so the cursor must come from a query
		// that selects all columns, as LoadAllExpiredImages does.
		FileName = poCursor.getString(poCursor.getColumnIndexOrThrow(NAME_OF_COL_IMID));
		ImageType = poCursor.getInt(poCursor.getColumnIndexOrThrow(NAME_OF_COL_Type));

		LastAccessed = poCursor.getLong(poCursor.getColumnIndexOrThrow(NAME_OF_COL_LastAccessed));

	}

	/*
		Table Create Drop
	 */

	public static void CreateTable(SQLiteDatabase poDatabase) throws Exception {
		Log.d(DEBUG_TAG, "Create table");
		// The file name is the TEXT primary key, so each file name holds one row whatever its
		// type.
		String strCreate =
				"CREATE TABLE "  + NAME_OF_TABLE                               + " (" +
						NAME_OF_COL_IMID         + " " + TYPE_OF_COL_IMID         + " PRIMARY KEY" + " , " +
						NAME_OF_COL_Type         + " " + TYPE_OF_COL_Type         +
						" , " +
						NAME_OF_COL_LastAccessed + " " + TYPE_OF_COL_LastAccessed +
						")";
		try {
			poDatabase.execSQL(strCreate);
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "CreateTable Exception=" + e.getLocalizedMessage());
			throw e;
		}
	}

	public static void DropTable(SQLiteDatabase poDatabase) throws Exception {
		Log.d(DEBUG_TAG, "Drop table");
		String strDropTable = "DROP TABLE IF EXISTS " + NAME_OF_TABLE;
		try {
			poDatabase.execSQL(strDropTable);
		} catch (Exception e) {
			Log.e(DEBUG_TAG, "DropTable Exception=" + e.getLocalizedMessage());
			throw e;
		}
	}

	/*
	 	Table Select Methods
	 */

	//Static
	public static void SetLastAccessedDateForFile(String filename, int pintImageType) {
		cImageDBTable 	item 	= new cImageDBTable();

		item.FileName = filename;
		item.ImageType = pintImageType;
        item.LastAccessed = (new Date()).getTime();

		// Passes a null context, so the shared database must already have been created with a real
		// context before this is called.
		item.Save(cImageDatabase.SharedConnection(null));
	}

	public static cImageDBTable[] LoadAllExpiredImages(SQLiteDatabase poDatabase, Long mostRecentRequested, int pintImageType) {

		Cursor 					oCursor;
		cImageDBTable[]			oArray;

		// Selects rows of the given type whose access time is strictly earlier than
		// mostRecentRequested, ordered by file name; a row stamped exactly at the cutoff is kept.
		oCursor = poDatabase.query(
				NAME_OF_TABLE,
				null,
				NAME_OF_COL_LastAccessed + "<? AND " + NAME_OF_COL_Type + "=?",
				new String[] { String.valueOf(mostRecentRequested), String.valueOf(pintImageType) },
				null,
				null,
						NAME_OF_COL_IMID + " ASC");

        // The array is sized from the row count and filled by cursor position, so it is empty, not
        // null, when nothing matches.
        oArray = new cImageDBTable[oCursor.getCount()];

		oCursor.moveToFirst();
        while (!oCursor.isAfterLast()) {
			cImageDBTable oNext = new cImageDBTable();
			oNext.mPopulateFromCursor(oCursor);

            oArray[oCursor.getPosition()] = oNext;

			oCursor.moveToNext();
        }

		// always close the cursor..
		oCursor.close();

		return oArray;
	}

	public static void DeleteAllExpiredImages(SQLiteDatabase poDatabase, Long mostRecentRequested, int pintImageType) {
		int intRowsAffected;
		// Uses the same strictly-earlier time and type filter as LoadAllExpiredImages, so with the
		// same cutoff it removes exactly the rows that method returned.
		intRowsAffected = poDatabase.delete(NAME_OF_TABLE, NAME_OF_COL_LastAccessed + "<? AND " + NAME_OF_COL_Type + "=?", new String[] { String.valueOf(mostRecentRequested), String.valueOf(pintImageType) } );
	}

    public static int[] LoadAllImageTypes(SQLiteDatabase poDatabase) {
        // Returns each image type that has at least one row, once each, in no set order.
        Cursor 	oCursor = poDatabase.rawQuery("SELECT DISTINCT " + NAME_OF_COL_Type + " FROM " + NAME_OF_TABLE, new String[] { });
        int[]			oArray;
        oArray = new int[oCursor.getCount()];

        oCursor.moveToFirst();
        while (oCursor.isAfterLast() == false) {
            oArray[oCursor.getPosition()] = oCursor.getInt(oCursor.getColumnIndexOrThrow(NAME_OF_COL_Type));
            oCursor.moveToNext();
        }

        // always close the cursor..
        oCursor.close();

        return oArray;
    }
}
