package uk.co.ixnenex.hydraquip;

import android.app.ActionBar;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import uk.co.ixnenex.hydraquip.adapters.cPartReceivedCursorAdapter;
import uk.co.ixnenex.hydraquip.database.extended.cOrderItem;
import uk.co.ixnenex.hydraquip.database.extended.cOrderProductItem;
import uk.co.ixnenex.hydraquip.database.extended.cStockLevelItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.eOrderStatusTypeEnumerator;

/**
 * Screen for booking parts in against the current order; the product list is fed by a cursor
 * loader and the Done and All Received actions run as background tasks.
 */
public class FrmOrderPartReceivedActivity extends aFrmTrackingActivity implements LoaderManager.LoaderCallbacks<Cursor>
{

	private static final String TAG = "FrmOrderPartRecedActy";

	private static final int kURL_ORDERPRODUCTS_LOADER = 100;

	/**
	 * The action codes only have to differ from each other; they share the value 100 with the
	 * loader id, which is a separate namespace.
	 */
	private static final int kBKG_ACTION_DONE = 100;
	private static final int kBKG_ACTION_ALLRECEIVED = kBKG_ACTION_DONE+10;
	/**
	 * Set by a failed background task and shown as a toast in BackgroundTaskResult; it is never
	 * cleared, so a later failure without a message still shows the earlier text.
	 */
	private String ErrorMessage;


	private ListView mlstProducts;
	private cPartReceivedCursorAdapter moProductCursorAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{

		try
		{

			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_partreceived);

			// Show the Up button in the action bar.
			ActionBar oActionBar = getActionBar();
			oActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

			// Setup and display the list adapter for the products on this
			// order.
			mlstProducts = (ListView) findViewById(R.id.partreceived_listview);

			// Each source column maps to the view at the same index in arrDestinationViews, so
			// both arrays must keep the same length and order.
			String[] arrSourceColumns = { "OP_ProductID" };

			int[] arrDestinationViews = { R.id.list_partreceived_product,  };

			// The adapter starts with no cursor; onLoadFinished swaps one in once the loader
			// delivers rows.
			moProductCursorAdapter = new cPartReceivedCursorAdapter(this, R.layout.list_partreceived, null, arrSourceColumns,
					arrDestinationViews, 0);

			mlstProducts.setAdapter(moProductCursorAdapter);

		}
		catch (Exception ex)
		{

			cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "onCreate",  ex);

		}

	}


	@Override
	public void onResume()
	{

		try
		{

			super.onResume();

			// Reusing an existing loader with restartLoader forces a fresh query on every resume,
			// so quantities changed on another screen appear when the user returns.
			Loader<Cursor> oLoader = getSupportLoaderManager().getLoader(kURL_ORDERPRODUCTS_LOADER);

			if (oLoader == null)
			{

				getSupportLoaderManager().initLoader(kURL_ORDERPRODUCTS_LOADER, null, this);

			}

			else
			{

				getSupportLoaderManager().restartLoader(kURL_ORDERPRODUCTS_LOADER, null, this);

			}

		}
		catch (Exception ex)
		{

			cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "onResume",  ex);

		}

	}

	@Override
	public void onBackPressed()
	{

		// setResult runs before super.onBackPressed begins finishing the activity, so the caller
		// gets RESULT_OK from this path.
		// Set our result
		setResult(RESULT_OK);

		super.onBackPressed();

		// Finish actvity
		finish();

	}

	public void btnAllReceived_onClick (View oView)
	{

		try
		{

			Log_Debug(TAG, "btnAllReceived_onClick");

			StartBackgroundTask(kBKG_ACTION_ALLRECEIVED);

		}
		catch (Exception ex)
		{

			cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "btnAllReceived_onClick",  ex);

		}


	}

	public void btnDone_onClick (View oView)
	{

		try
		{

			Log_Debug(TAG, "btnDone_onClick");

			StartBackgroundTask(kBKG_ACTION_DONE);

		}
		catch (Exception ex)
		{

			cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "btnDone_onClick",  ex);

		}


	}

	public void btnReceived_onClick (View oView)
	{

		try
		{

			Log_Debug(TAG, "btnReceived_onClick");

			// Only one row can show the quantity editor at a time, so the open editor must be
			// saved and removed before another one opens.
			if (moProductCursorAdapter.IsShowingEditor() == false)
			{

				// Obtain the position
				int intPosition = Integer.parseInt(oView.getTag().toString());

				// Show the quantity editor row
				moProductCursorAdapter.ShowEditorAtPosition(intPosition);

			}

			else
			{

				int intEditorPosition = moProductCursorAdapter.GetEditorPosition();

				EditText oCurrentQuantityView = moProductCursorAdapter.GetCurrentQuantityView();
				if (oCurrentQuantityView != null)
				{

					// The quantity view's tag holds its row position; the value is saved only if
					// that view still belongs to the open editor row, not a recycled row.
					if (oCurrentQuantityView.getTag().toString().equals(intEditorPosition+""))
					{

						String quantity = oCurrentQuantityView.getText().toString().trim();
						// An empty or blank entry is ignored and the stored received quantity is
						// kept.
						if(TextUtils.isEmpty(quantity) == false )
						{
							int intPosition = Integer.parseInt(oCurrentQuantityView.getTag().toString());

							Context context = oCurrentQuantityView.getContext();

							// Update the Quantity Value.
							moProductCursorAdapter.UpdateReceivedQuantity( quantity, intPosition, context );
						}

					}

				}

				// The editor is moved to the tapped row even when it is the same row, so a second
				// tap saves the entry and reopens the editor.
				moProductCursorAdapter.RemoveEditor();

				// Obtain the position
				int intPosition = Integer.parseInt(oView.getTag().toString());

				// Show the quantity editor row
				moProductCursorAdapter.ShowEditorAtPosition(intPosition);

			}

		}
		catch (Exception ex)
		{

			cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "btnReceived_onClick",  ex);

		}


	}

	@Override
	protected  void ShowActivityIndicatorAndLockUI(int intAction, boolean blnLock)
	{

		try
		{

			LinearLayout objActivityIndicator = (LinearLayout) findViewById(R.id.activity_indicator);

			if (blnLock == true)
			{

				objActivityIndicator.setVisibility(View.VISIBLE);

			}

			else
			{

				objActivityIndicator.setVisibility(View.GONE);

			}

		}
		catch (Exception ex)
		{

			cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "ShowActivityIndicatorAndLockUI()",  ex);

		}

	}

	/**
	 * Runs off the UI thread; returns true only for a known action that completed, and false after
	 * any exception or for an unknown action.
	 */
	@Override
	protected boolean BackgroundTaskDoWork(int intAction)
	{

		try
		{

			cApplicationData oApplicationData = cApplicationData.sharedApplicationData(getApplicationContext());

			// Obtain the current order and then the products against
			// this order.
			cOrderItem oOrder = oApplicationData.getCurrentOrder();

			if (intAction == kBKG_ACTION_DONE)
			{

				// Loop through all of the products to determine whether
				// the part received is complete.
				boolean blnAllReceived = true;
				// The order stays incomplete while any line has fewer items received than ordered;
				// an order with no products counts as fully received.
				for(cOrderProductItem op : oOrder.Products){
					if (op.ProdQty > op.ReceivedQty){
						blnAllReceived = false;
						break;
					}
				}

				// If all parts have been received, change the order
				// status and save.
				if (blnAllReceived)
				{
					oOrder.Status = eOrderStatusTypeEnumerator.RECEIVED.getEnumID();
					oOrder.SaveToDatabase(getContentResolver());
				}

				// Set the new order.
				oOrder.LoadFromDatabase(getContentResolver());
				oOrder.LoadProducts(getContentResolver());

				oApplicationData.setCurrentOrder(oOrder);

				return true;

			} else if (intAction == kBKG_ACTION_ALLRECEIVED)
			{

				// Loop through all of the products and mark the full
				// product amounts as received.
				for(cOrderProductItem op : oOrder.Products){
					// Obtain the current stock level record.
					cStockLevelItem oStockLevel = new cStockLevelItem();
					oStockLevel.loadFromDatabase(op.ProductID, getContentResolver());

					// Add the outstanding quantity to the stock level.
					oStockLevel.ProdQty = oStockLevel.ProdQty + (op.ProdQty - op.ReceivedQty);

					// Set the received quantity to the ordered quantity
					op.ReceivedQty = op.ProdQty;

					// Save the changes to the database.
					oStockLevel.saveToDatabase(getContentResolver());
					// Stock is saved before the line's received quantity; an exception between the
					// two saves leaves stock raised without the line being marked received.
					op.SaveToDatabase(getContentResolver());
				}

				// Mark the order as received using the status id.
				oOrder.Status = eOrderStatusTypeEnumerator.RECEIVED.getEnumID();
				oOrder.SaveToDatabase(getContentResolver());


				// Set the new order.
				oOrder.LoadFromDatabase(getContentResolver());
				oOrder.LoadProducts(getContentResolver());

				oApplicationData.setCurrentOrder(oOrder);

				return true;

			}

		}
		catch (Exception ex)
		{

			ErrorMessage = ex.getLocalizedMessage();

			cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "BackgroundTaskDoWork()",  ex);

		}

		return false;

	}

	@Override
	protected void BackgroundTaskResult(int intAction, boolean blnSuccess)
	{

		try
		{

			if (blnSuccess)
			{

				// Both successful actions return RESULT_OK so the caller can refresh its copy of
				// the order.
				if ((intAction == kBKG_ACTION_DONE) || (intAction == kBKG_ACTION_ALLRECEIVED))
				{

					// Set our result
					setResult(RESULT_OK);

					// Finish actvity
					finish();

				}


			}

			else
			{

				if (!TextUtils.isEmpty(ErrorMessage))
				{

					cApplicationData.ShowToast(getApplicationContext(), ErrorMessage);

				}

				else
				{

					cApplicationData.ShowToast(getApplicationContext(), "ERROR");

				}

			}

		}
		catch (Exception ex)
		{

			cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "BackgroundTaskResult()",  ex);

		}

	}

	@Override
	public Loader<Cursor> onCreateLoader(int intID, Bundle oArgs)
	{

		try
		{


			// Retrieve the order items for this order.
			cApplicationData oApplicationData = cApplicationData.sharedApplicationData(this);
			cOrderItem oOrder = oApplicationData.getCurrentOrder();

			if (oOrder != null)
			{

				String strSelection = "OP_OrderNumber=?";

				String[] arrSelectionArgs = { oOrder.Number };

				return new CursorLoader (this, cOrderProductItem.kCONTENT_URI, null, strSelection, arrSelectionArgs, "OP_ProductID ASC");

			}

			else
			{

				// With no current order, a loader that never queries is returned in place of the
				// order products query.
				return new Loader<Cursor>(this);

			}

		}
		catch (Exception ex)
		{

			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreateLoader", this, ex);

		}

		return null;


	}

	@Override
	public void onLoadFinished(Loader<Cursor> oLoader, Cursor oCursor)
	{

		try
		{

			moProductCursorAdapter.swapCursor(oCursor);

		}
		catch (Exception ex)
		{

			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onLoadFinished", this, ex);

		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> oLoader)
	{

		try
		{

			// Releases the adapter's cursor so it does not keep using one the loader is about to
			// close.
			moProductCursorAdapter.swapCursor(null);

		}
		catch (Exception ex)
		{

			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onLoaderReset", this, ex);

		}

	}

}
