/*
 * Exposes the app's SQLite tables to other components as an Android content provider, turning each
 * content URI into one table or a fixed join. Every public operation takes the same path:
 * cContentDescriptor.URI_MATCHER turns the URI into a code, that code picks a constant of
 * cContentDescriptor.eURI_TOKEN by ordinal, and a switch maps the constant to a table name. The
 * only shared state is the cached database handle, opened lazily through cDatabaseManager on first
 * use and released on low memory or finalization. Insert, update and delete notify the request
 * URI, so cursors returned by query on that URI are told to refresh.
 */
package uk.co.ixnenex.hydraquip.contentprovider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import uk.co.ixnenex.hydraquip.database.cCacheAction;
import uk.co.ixnenex.hydraquip.database.cCustomer;
import uk.co.ixnenex.hydraquip.database.cCustomerAddress;
import uk.co.ixnenex.hydraquip.database.cDatabaseManager;
import uk.co.ixnenex.hydraquip.database.cEngineerAlert;
import uk.co.ixnenex.hydraquip.database.cFailureReason;
import uk.co.ixnenex.hydraquip.database.cJob;
import uk.co.ixnenex.hydraquip.database.cJobCaption_Table;
import uk.co.ixnenex.hydraquip.database.cJobDetails_Table;
import uk.co.ixnenex.hydraquip.database.cJobProduct;
import uk.co.ixnenex.hydraquip.database.cOrder;
import uk.co.ixnenex.hydraquip.database.cOrderProduct;
import uk.co.ixnenex.hydraquip.database.cSubmittedCustomer;
import uk.co.ixnenex.hydraquip.database.cTriggerLevel;
import uk.co.ixnenex.hydraquip.database.cWorkDescription;
import uk.co.ixnenex.hydraquip.database.extended.cHoseInspection;
import uk.co.ixnenex.hydraquip.database.extended.cHoseRegistry;
import uk.co.ixnenex.hydraquip.database.extended.cJobImageItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobMachine;
import uk.co.ixnenex.hydraquip.database.extended.cJobMachineRegistry;
import uk.co.ixnenex.hydraquip.database.extended.cMachineRegistry;
import uk.co.ixnenex.hydraquip.database.extended.cManufacturer;
import uk.co.ixnenex.hydraquip.database.extended.cOrderItem;
import uk.co.ixnenex.hydraquip.database.extended.cShippingAddressItem;
import uk.co.ixnenex.hydraquip.database.extended.cStockLevelItem;
import uk.co.ixnenex.hydraquip.database.extended.cStockOrderItem;
import uk.co.ixnenex.hydraquip.database.extended.cStockOrderPartItem;

/**
 * Single-table tokens support query, insert, update and delete. The joined tokens are handled only
 * in query, so the write methods and getType throw for them.
 */
public class cHydraquipContentProvider extends ContentProvider {
	/**
	 * Cached database handle shared by every operation. Null means no handle is held, and both
	 * methods that touch it are synchronized on this provider.
	 */
	private SQLiteDatabase _moSQLiteDatabase;

	@Override
	public boolean onCreate() {
		// Nothing is opened here. The database is obtained lazily by moSQLiteDatabase on the first
		// request, so provider start-up does no database work.
		return true;
	}

	@Override
	public void onLowMemory() {
		// Dropping the handle frees it under memory pressure, and the next query or write reopens
		// it through moSQLiteDatabase.
		close();
		super.onLowMemory();
	}

	@Override
	protected void finalize() throws Throwable {
		// Releases a handle that is still held when the provider is collected, so the manager's
		// closeDatabase call is not skipped.
		close();
		super.finalize();
	}

	/**
	 * Clears the cached handle before asking the manager to close, and only when one was held.
	 * Repeated calls, such as low memory followed by finalization, therefore reach closeDatabase
	 * at most once per openDatabase. Being synchronized with moSQLiteDatabase stops a close from
	 * interleaving with a lazy open.
	 */
	private synchronized void close() {
		if(_moSQLiteDatabase != null) {
			_moSQLiteDatabase = null;
			cDatabaseManager.getInstance(getContext()).closeDatabase();
		}
	}

	/**
	 * Returns the cached handle, opening it through cDatabaseManager when none is held. Every
	 * switch case calls this instead of reading the field, so a handle released by close is
	 * reopened on the next use.
	 */
	private synchronized SQLiteDatabase moSQLiteDatabase() {
		if(_moSQLiteDatabase == null) {
			_moSQLiteDatabase = cDatabaseManager.getInstance(getContext()).openDatabase();
		}

		return _moSQLiteDatabase;
	}

	@Override
	public Cursor query(Uri piUri, String[] psaProjection, String psaSelection, String[] psaSelectionArgs, String psSort) {
		// The builder starts with no tables; each case below fills them in, and only the join
		// cases also set distinct and a projection map.
		SQLiteQueryBuilder oQueryBuilder = new SQLiteQueryBuilder();
		Cursor oCursor = null;

		// The matcher returns -1 for URIs it does not recognise. Any other code is used directly
		// as an index into eURI_TOKEN.values(), so the codes registered with the matcher must
		// equal the enum ordinals or a different table is chosen.
		int iMatch = cContentDescriptor.URI_MATCHER.match(piUri);

		// An unrecognised URI skips the query entirely, and null is returned instead of an
		// exception.
		if(iMatch != -1) {
			// Plain tokens name one table and leave distinct and the projection map unset, so the
			// caller's projection, selection and sort apply straight to that table.
			switch(cContentDescriptor.eURI_TOKEN.values()[iMatch]) {
				case URI_TOKEN_cJob:
					oQueryBuilder.setTables("tbl_JO_Job");
					break;
				case URI_TOKEN_cJobDetails:
					oQueryBuilder.setTables("tbl_JD_JobDetails");
					break;
				case URI_TOKEN_cJobImage:
					oQueryBuilder.setTables("tbl_JI_JobImage");
					break;
				case URI_TOKEN_cJobProduct:
					oQueryBuilder.setTables("tbl_JP_JobProduct");
					break;
				case URI_TOKEN_cCustomer:
					oQueryBuilder.setTables("tbl_CU_Customer");
					break;
				case URI_TOKEN_cCustomerAddress:
					oQueryBuilder.setTables("tbl_CA_CustomerAddress");
					break;
				case URI_TOKEN_cOrder:
					oQueryBuilder.setTables("tbl_OR_Order");
					break;
				case URI_TOKEN_cOrderProduct:
					oQueryBuilder.setTables("tbl_OP_OrderProduct");
					break;
				case URI_TOKEN_cStockLevel:
					oQueryBuilder.setTables("tbl_SL_StockLevel");
					break;
				case URI_TOKEN_cTriggerLevel:
					oQueryBuilder.setTables("tbl_TL_TriggerLevel");
					break;
				case URI_TOKEN_cCacheAction:
					oQueryBuilder.setTables("tbl_CA_CacheAction");
					break;
				case URI_TOKEN_cSubmittedCustomer:
					oQueryBuilder.setTables("tbl_SC_SubmittedCustomer");
					break;
				case URI_TOKEN_cEngineerAlert:
					oQueryBuilder.setTables("tbl_EA_EngineerAlert");
					break;
				case URI_TOKEN_cFailureReason:
					oQueryBuilder.setTables("tbl_FR_FailureReason");
					break;
				case URI_TOKEN_cWorkDescription:
					oQueryBuilder.setTables("tbl_WD_WorkDescription");
					break;
				case URI_TOKEN_cJobCaption:
					oQueryBuilder.setTables("tbl_JC_JobCaption");
					break;
				case URI_TOKEN_cManufacturer:
					oQueryBuilder.setTables("tbl_MF_Manufacturer");
					break;
				case URI_TOKEN_cMachineRegistry:
					oQueryBuilder.setTables("tbl_MR_MachineRegistry");
					break;
				case URI_TOKEN_cHoseRegistry:
					oQueryBuilder.setTables("tbl_HR_HoseRegistry");
					break;
				case URI_TOKEN_cJobMachine:
					oQueryBuilder.setTables("tbl_JM_JobMachine");
					break;
				case URI_TOKEN_cHoseInspection:
					oQueryBuilder.setTables("tbl_HI_HoseInspection");
					break;
				case URI_TOKEN_cJobMachineRegistry:
					oQueryBuilder.setTables("tbl_JR_JobMachineRegistry");
					break;
				case URI_TOKEN_cStockOrder:
					oQueryBuilder.setTables("tbl_SO_StockOrder");
					break;
				case URI_TOKEN_cStockOrderPart:
					oQueryBuilder.setTables("tbl_SOP_StockOrderPart");
					break;
				case URI_TOKEN_cShippingAddress:
					oQueryBuilder.setTables("tbl_SA_ShippingAddress");
					break;
				case URI_TOKEN_cStockLevel_cTriggerLevel:
					// DISTINCT collapses duplicate rows the join can produce. The INNER JOIN keeps
					// only stock levels that have a trigger level row whose TL_ProductID equals
					// the stock level's _id.
					oQueryBuilder.setDistinct(true);
					oQueryBuilder.setTables("tbl_SL_StockLevel INNER JOIN tbl_TL_TriggerLevel ON (tbl_SL_StockLevel._id = TL_ProductID)");
					// The projection map translates the caller's column names into the columns of
					// the joined tables, which disambiguates names such as _id that appear on both
					// sides.
					oQueryBuilder.setProjectionMap(cStockLevelItem.BuildTriggerLevel_ColumnMap());
					break;
				case URI_TOKEN_cStockLevel_cJobProduct:
					oQueryBuilder.setDistinct(true);
					// LEFT JOIN keeps every stock level even when no job product references it,
					// and for those rows the job product columns come back null.
					oQueryBuilder.setTables("tbl_SL_StockLevel LEFT JOIN tbl_JP_JobProduct ON (tbl_SL_StockLevel._id = JP_ProductID)");
					oQueryBuilder.setProjectionMap(cStockLevelItem.BuildJobProduct_ColumnMap());
					break;
				case URI_TOKEN_cStockLevel_cOrderProduct:
					oQueryBuilder.setDistinct(true);
					// Same left-join shape as the job product case, so stock levels with no order
					// product rows still appear with null order product columns.
					oQueryBuilder.setTables("tbl_SL_StockLevel LEFT JOIN tbl_OP_OrderProduct ON (tbl_SL_StockLevel._id = tbl_OP_OrderProduct_OP_ProductID)");
					oQueryBuilder.setProjectionMap(cStockLevelItem.BuildOrderProduct_ColumnMap());
					break;
				case URI_TOKEN_cJob_cJobDetails:
					oQueryBuilder.setDistinct(true);
					// Job and job details are matched on equal _id, so each job pairs with the
					// details row of the same id, and jobs without details are dropped. No
					// projection map is set here, so callers name the columns directly.
					oQueryBuilder.setTables("tbl_JO_Job INNER JOIN tbl_JD_JobDetails ON (tbl_JO_Job._id = tbl_JD_JobDetails._id)");
					break;
				case URI_TOKEN_cOrder_cOrderProduct:
					oQueryBuilder.setDistinct(true);
					// Each order expands to one row per order product whose OP_OrderNumber equals
					// the order's _id. The INNER JOIN excludes orders that have no products.
					oQueryBuilder.setTables("tbl_OR_Order INNER JOIN tbl_OP_OrderProduct ON (tbl_OR_Order._id = OP_OrderNumber)");
					oQueryBuilder.setProjectionMap(cOrderItem.BuildOrderProduct_ColumnMap());
					break;

			}

			// Group-by and having are passed as null. The selection arguments bind to the ?
			// placeholders in psaSelection, and fetching the handle here opens the database on the
			// first query.
			oCursor = oQueryBuilder.query(moSQLiteDatabase(), psaProjection, psaSelection, psaSelectionArgs, null, null, psSort);

			// Registering the request URI means the notifyChange calls in insert, update and
			// delete on that same URI make this cursor's observers reload.
			oCursor.setNotificationUri(getContext().getContentResolver(), piUri);
		}

		// Null when the URI did not match.
		return oCursor;
	}

	@Override
	public Uri insert(Uri piUri, ContentValues poValues) {
		Uri oReturnUri = null;
		// Row id returned by SQLiteDatabase.insert, which is -1 when the insert fails.
		long iId;

		int iMatch = cContentDescriptor.URI_MATCHER.match(piUri);

		if(iMatch != -1) {
			// Each case inserts into its table and builds the new row's URI by appending the row
			// id to that entity's kCONTENT_URI. For example, id 42 for a job gives
			// cJob.kCONTENT_URI followed by /42, while a failed insert gives a URI ending in /-1.
			switch(cContentDescriptor.eURI_TOKEN.values()[iMatch]) {
				case URI_TOKEN_cJob:
					// With no null column hack, an empty poValues cannot be written as a row, and
					// the call returns -1.
					iId = moSQLiteDatabase().insert("tbl_JO_Job", null, poValues);

					oReturnUri = cJob.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				case URI_TOKEN_cJobDetails:
					iId = moSQLiteDatabase().insert("tbl_JD_JobDetails", null, poValues);

					oReturnUri = cJobDetails_Table.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				case URI_TOKEN_cJobImage:
					iId = moSQLiteDatabase().insert("tbl_JI_JobImage", null, poValues);

					oReturnUri = cJobImageItem.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				case URI_TOKEN_cJobProduct:
					iId = moSQLiteDatabase().insert("tbl_JP_JobProduct", null, poValues);

					oReturnUri = cJobProduct.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				case URI_TOKEN_cCustomer:
					iId = moSQLiteDatabase().insert("tbl_CU_Customer", null, poValues);

					oReturnUri = cCustomer.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				case URI_TOKEN_cCustomerAddress:
					iId = moSQLiteDatabase().insert("tbl_CA_CustomerAddress", null, poValues);

					oReturnUri = cCustomerAddress.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				case URI_TOKEN_cOrder:
					iId = moSQLiteDatabase().insert("tbl_OR_Order", null, poValues);

					oReturnUri = cOrder.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				case URI_TOKEN_cOrderProduct:
					iId = moSQLiteDatabase().insert("tbl_OP_OrderProduct", null, poValues);

					oReturnUri = cOrderProduct.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				case URI_TOKEN_cStockLevel:
					iId = moSQLiteDatabase().insert("tbl_SL_StockLevel", null, poValues);

					oReturnUri = cStockLevelItem.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				case URI_TOKEN_cTriggerLevel:
					iId = moSQLiteDatabase().insert("tbl_TL_TriggerLevel", null, poValues);

					oReturnUri = cTriggerLevel.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				case URI_TOKEN_cCacheAction:
					iId = moSQLiteDatabase().insert("tbl_CA_CacheAction", null, poValues);

					oReturnUri = cCacheAction.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				case URI_TOKEN_cSubmittedCustomer:
					iId = moSQLiteDatabase().insert("tbl_SC_SubmittedCustomer", null, poValues);

					oReturnUri = cSubmittedCustomer.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				case URI_TOKEN_cEngineerAlert:
					iId = moSQLiteDatabase().insert("tbl_EA_EngineerAlert", null, poValues);

					oReturnUri = cEngineerAlert.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				case URI_TOKEN_cFailureReason:
					iId = moSQLiteDatabase().insert("tbl_FR_FailureReason", null, poValues);

					oReturnUri = cFailureReason.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				case URI_TOKEN_cWorkDescription:
					iId = moSQLiteDatabase().insert("tbl_WD_WorkDescription", null, poValues);

					oReturnUri = cWorkDescription.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				case URI_TOKEN_cJobCaption:
					iId = moSQLiteDatabase().insert("tbl_JC_JobCaption", null, poValues);

					oReturnUri = cJobCaption_Table.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				case URI_TOKEN_cManufacturer:
					iId = moSQLiteDatabase().insert("tbl_MF_Manufacturer", null, poValues);

					oReturnUri = cManufacturer.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				case URI_TOKEN_cMachineRegistry:
					iId = moSQLiteDatabase().insert("tbl_MR_MachineRegistry", null, poValues);

					oReturnUri = cMachineRegistry.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				case URI_TOKEN_cHoseRegistry:
					iId = moSQLiteDatabase().insert("tbl_HR_HoseRegistry", null, poValues);

					oReturnUri = cHoseRegistry.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				case URI_TOKEN_cJobMachine:
					iId = moSQLiteDatabase().insert("tbl_JM_JobMachine", null, poValues);

					oReturnUri = cJobMachine.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				case URI_TOKEN_cHoseInspection:
					iId = moSQLiteDatabase().insert("tbl_HI_HoseInspection", null, poValues);

					oReturnUri = cHoseInspection.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				case URI_TOKEN_cJobMachineRegistry:
					iId = moSQLiteDatabase().insert("tbl_JR_JobMachineRegistry", null, poValues);

					oReturnUri = cJobMachineRegistry.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				case URI_TOKEN_cStockOrder:
					iId = moSQLiteDatabase().insert("tbl_SO_StockOrder", null, poValues);

					oReturnUri = cStockOrderItem.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				case URI_TOKEN_cStockOrderPart:
					iId = moSQLiteDatabase().insert("tbl_SOP_StockOrderPart", null, poValues);

					oReturnUri = cStockOrderPartItem.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				case URI_TOKEN_cShippingAddress:
					iId = moSQLiteDatabase().insert("tbl_SA_ShippingAddress", null, poValues);

					oReturnUri = cShippingAddressItem.kCONTENT_URI.buildUpon().appendPath(String.valueOf(iId)).build();
					break;
				// Joined tokens reach this default, so an insert through a join URI throws.
				default:
					throw new UnsupportedOperationException("URI " + piUri + " is not supported.");
			}
		}
		// Observers are notified even when the URI did not match and nothing was inserted. The
		// notification goes to the request URI rather than the new row's URI, and false asks for
		// no network sync.
		getContext().getContentResolver().notifyChange(piUri, null, false);

		// Null for an unmatched URI; otherwise the row URI built above.
		return oReturnUri;
	}

	@Override
	public int update(Uri piUri, ContentValues poValues, String psWhere, String[] paWhereArgs) {
		// Stays 0 when the URI does not match, and that is what the caller receives in that case.
		int iNumberOfRecords = 0;

		int iMatch = cContentDescriptor.URI_MATCHER.match(piUri);

		if(iMatch != -1) {
			// psWhere and paWhereArgs go to SQLiteDatabase.update unchanged. A null psWhere
			// updates every row of the chosen table, and the returned count is the number of rows
			// changed.
			switch(cContentDescriptor.eURI_TOKEN.values()[iMatch]) {
				case URI_TOKEN_cJob:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_JO_Job", poValues, psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cJobDetails:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_JD_JobDetails", poValues, psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cJobImage:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_JI_JobImage", poValues, psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cJobProduct:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_JP_JobProduct", poValues, psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cCustomer:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_CU_Customer", poValues, psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cCustomerAddress:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_CA_CustomerAddress", poValues, psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cOrder:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_OR_Order", poValues, psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cOrderProduct:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_OP_OrderProduct", poValues, psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cStockLevel:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_SL_StockLevel", poValues, psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cTriggerLevel:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_TL_TriggerLevel", poValues, psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cCacheAction:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_CA_CacheAction", poValues, psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cSubmittedCustomer:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_SC_SubmittedCustomer", poValues, psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cEngineerAlert:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_EA_EngineerAlert", poValues, psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cFailureReason:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_FR_FailureReason", poValues, psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cWorkDescription:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_WD_WorkDescription", poValues, psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cJobCaption:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_JC_JobCaption", poValues, psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cManufacturer:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_MF_Manufacturer", poValues, psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cMachineRegistry:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_MR_MachineRegistry", poValues, psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cHoseRegistry:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_HR_HoseRegistry", poValues, psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cJobMachine:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_JM_JobMachine", poValues, psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cHoseInspection:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_HI_HoseInspection", poValues, psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cJobMachineRegistry:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_JR_JobMachineRegistry", poValues, psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cStockOrder:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_SO_StockOrder", poValues, psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cStockOrderPart:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_SOP_StockOrderPart", poValues, psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cShippingAddress:
					iNumberOfRecords = moSQLiteDatabase().update("tbl_SA_ShippingAddress", poValues, psWhere, paWhereArgs);
					break;

				// An update through a joined token throws.
				default:
					throw new UnsupportedOperationException("URI " + piUri + " is not supported.");
			}
		}

		// Notifies on every call that does not throw, including unmatched URIs and updates that
		// changed zero rows.
		getContext().getContentResolver().notifyChange(piUri, null, false);

		return iNumberOfRecords;
	}

	@Override
	public int delete(Uri piUri, String psWhere, String[] paWhereArgs) {
		// Stays 0 when the URI does not match.
		int iNumberOfRecords = 0;

		int iMatch = cContentDescriptor.URI_MATCHER.match(piUri);

		if(iMatch != -1) {
			// A null psWhere deletes every row of the chosen table, and the count of removed rows
			// is returned.
			switch(cContentDescriptor.eURI_TOKEN.values()[iMatch]) {
				case URI_TOKEN_cJob:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_JO_Job", psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cJobDetails:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_JD_JobDetails", psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cJobImage:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_JI_JobImage", psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cJobProduct:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_JP_JobProduct", psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cCustomer:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_CU_Customer", psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cCustomerAddress:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_CA_CustomerAddress", psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cOrder:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_OR_Order", psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cOrderProduct:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_OP_OrderProduct", psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cStockLevel:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_SL_StockLevel", psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cTriggerLevel:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_TL_TriggerLevel", psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cCacheAction:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_CA_CacheAction", psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cSubmittedCustomer:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_SC_SubmittedCustomer", psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cEngineerAlert:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_EA_EngineerAlert", psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cFailureReason:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_FR_FailureReason", psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cWorkDescription:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_WD_WorkDescription", psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cJobCaption:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_JC_JobCaption", psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cManufacturer:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_MF_Manufacturer", psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cMachineRegistry:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_MR_MachineRegistry", psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cHoseRegistry:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_HR_HoseRegistry", psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cJobMachine:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_JM_JobMachine", psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cHoseInspection:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_HI_HoseInspection", psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cJobMachineRegistry:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_JR_JobMachineRegistry", psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cStockOrder:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_SO_StockOrder", psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cStockOrderPart:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_SOP_StockOrderPart", psWhere, paWhereArgs);
					break;
				case URI_TOKEN_cShippingAddress:
					iNumberOfRecords = moSQLiteDatabase().delete("tbl_SA_ShippingAddress", psWhere, paWhereArgs);
					break;
				// A delete through a joined token throws.
				default:
					throw new UnsupportedOperationException("URI " + piUri + " is not supported.");
			}
		}

		// Cursors registered on piUri in query are told to reload, even when zero rows were
		// deleted.
		getContext().getContentResolver().notifyChange(piUri, null, false);

		return iNumberOfRecords;
	}

	@Override
	public String getType(Uri piUri) {

		int iMatch = cContentDescriptor.URI_MATCHER.match(piUri);

		if(iMatch != -1) {
			// Every single-table token reports the generic directory cursor type, so no
			// distinction is made between a whole table and a single row.
			switch(cContentDescriptor.eURI_TOKEN.values()[iMatch]) {
				case URI_TOKEN_cJob:
				case URI_TOKEN_cJobDetails:
				case URI_TOKEN_cJobImage:
				case URI_TOKEN_cJobProduct:
				case URI_TOKEN_cCustomer:
				case URI_TOKEN_cCustomerAddress:
				case URI_TOKEN_cOrder:
				case URI_TOKEN_cOrderProduct:
				case URI_TOKEN_cStockLevel:
				case URI_TOKEN_cTriggerLevel:
				case URI_TOKEN_cCacheAction:
				case URI_TOKEN_cSubmittedCustomer:
				case URI_TOKEN_cEngineerAlert:
				case URI_TOKEN_cFailureReason:
				case URI_TOKEN_cWorkDescription:
				case URI_TOKEN_cJobCaption:
				case URI_TOKEN_cManufacturer:
				case URI_TOKEN_cMachineRegistry:
				case URI_TOKEN_cHoseRegistry:
				case URI_TOKEN_cJobMachine:
				case URI_TOKEN_cHoseInspection:
				case URI_TOKEN_cJobMachineRegistry:
				case URI_TOKEN_cStockOrder:
				case URI_TOKEN_cStockOrderPart:
				case URI_TOKEN_cShippingAddress:
					return ContentResolver.CURSOR_DIR_BASE_TYPE;
				default:
					// Joined tokens have no MIME type here and throw, even though query accepts
					// them.
					throw new UnsupportedOperationException("URI " + piUri + " is not supported.");
			}
		}

		// An unrecognised URI still gets the directory type instead of null or an exception.
		return ContentResolver.CURSOR_DIR_BASE_TYPE;
	}
}
