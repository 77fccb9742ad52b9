/*
 * Runs a stock check. On resume it either asks the server whether a check is due, when the user
 * had deferred one, or loads the product IDs saved on the shared user. Those IDs feed a
 * CursorLoader that fills the list adapter with stock level rows. Each action goes through
 * StartBackgroundTask; BackgroundTaskDoWork reports success as a boolean, and BackgroundTaskResult
 * either moves to the next step or shows a retry dialog for the same action. A parallel list of
 * per-row flags enables Submit only when every row has a quantity. Leaving the screen while a
 * check is still pending marks it as deferred.
 */
package uk.co.ixnenex.hydraquip;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import uk.co.ixnenex.hydraquip.adapters.cStockCheckCursorAdapter;
import uk.co.ixnenex.hydraquip.database.extended.cStockLevelItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.pStockCheckRecordUpdatedListener;
import uk.co.ixnenex.hydraquip.webservice.cStockCheckDue;
import uk.co.ixnenex.hydraquip.webservice.cStockCheckResults;

public class FrmStockCheckActivity extends aFrmTrackingActivity implements LoaderManager.LoaderCallbacks<Cursor>,
		pStockCheckRecordUpdatedListener
{
	/**
	 * Tag passed to every analytics exception log in this class.
	 */
	private static final String TAG = "FrmSto.Chk.Actvty";

	// Processing Actions
	private static final int kBKG_ACTION_LOAD = 100;
	/**
	 * Action IDs go to StartBackgroundTask and come back to BackgroundTaskDoWork and
	 * BackgroundTaskResult. A successful DUE goes on to LOAD when a check is due; SUBMIT finishes
	 * the screen on success.
	 */
	private static final int kBKG_ACTION_DUE = 110;
	private static final int kBKG_ACTION_SUBMIT = 120;

	// Loader Configs
	private static final int kURL_STOCKCHACK_LOADER = 100;


	private Button mbtnSubmitNow;
	private ListView mlstProducts;
	/**
	 * Built with this activity as its listener, so the adapter reports edits through
	 * StockCheckRecordUpdated and asks IsRecordUpdated per row.
	 */
	private cStockCheckCursorAdapter moStockCheckAdapter;

	/**
	 * Set by BackgroundTaskDoWork when a step fails and shown by the retry dialog. It is never
	 * cleared, so a failure that sets nothing shows the previous text.
	 */
	private String mstrErrorMessage;

	/**
	 * Comma-separated product IDs copied from the user during LOAD; onCreateLoader splits them
	 * again into selection arguments.
	 */
	private String mstrStockCheckProductList_Products;
	/**
	 * One "?" per product ID, so "12,40,7" gives "?,?,?". This keeps the IN clause the same length
	 * as the argument array.
	 */
	private String mstrStockCheckProductList_PlaceHolder;

	/**
	 * Mirrors the lock state from ShowActivityIndicatorAndLockUI; back and submit are ignored
	 * while it is true.
	 */
	private boolean mblnBkgActionInProgress;
	/**
	 * Stops a second ask-me-later dialog from stacking; either dialog button clears it.
	 */
	private boolean mblnShowingDialog;

	/**
	 * One flag per cursor row in _id order; true once the row has a positive stored quantity or a
	 * new entry. It stays empty until the first non-empty load.
	 */
	private ArrayList<Boolean> marrIsRecordUpdated;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			setContentView(R.layout.fragment_stockcheck);

			// Styling the ActionBar
			getActionBar().setDisplayOptions(1 << 1 | 1 << 2);

			mlstProducts = (ListView) findViewById(R.id.stockcheck_listview);
			mbtnSubmitNow = (Button) findViewById(R.id.stockcheck_btnSubmitNow);

			// Cursor Adapter for holding the stock check products
			String[] projcol = {"_id"};
			int[] viewIDs = {R.id.list_stockcheck_product};

			// The adapter starts with no cursor; rows appear only after onLoadFinished swaps one
			// in.
			moStockCheckAdapter = new cStockCheckCursorAdapter(this, R.layout.list_stockcheck, null, projcol, viewIDs, 0, this);
			mlstProducts.setAdapter(moStockCheckAdapter);

			marrIsRecordUpdated = new ArrayList<>();

			// mark submit button according to the actual status of records.
			mUpdateSubmitStatus();
		}
		catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreate", this, e);
		}
	}

	@Override
	protected void onResume()
	{
		try
		{
			super.onResume();

			cUser oUser = cUser.SharedUser(this);
			// Set while the screen is in front and cleared again in onPause.
			oUser.IsStockCheckInProgress = true;

			// A deferred check must be confirmed with the server first; otherwise the saved
			// product list is loaded straight away.
			if (oUser.getStockCheckAskMeLater())
				StartBackgroundTask(kBKG_ACTION_DUE);
			else
				StartBackgroundTask(kBKG_ACTION_LOAD);
		}
		catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "onResume", e);
		}
	}

	@Override
	public void onPause()
	{
		try
		{
			super.onPause();

			cUser oUser = cUser.SharedUser(this);
			oUser.IsStockCheckInProgress = false;
			// If a check is still pending as the screen leaves, it is marked deferred, so the next
			// resume asks the server again.
			if (oUser.getShowStockCheckScreen())
				oUser.setStockCheckAskMeLater(true, getApplicationContext());
		}
		catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "onStop", e);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			int id = item.getItemId();
			if (id == android.R.id.home)
			{
				// Sends the home tap through onBackPressed so it shows the same confirmation.
				onBackPressed();
			}
		}
		catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onOptionsItemSelected", this, e);
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Overrides default back button behaviour
	 * Invokes the 'Ask Me Later' button click event if background task is not running
	 * and a dialog is not already displayed
	 */
	@Override
	public void onBackPressed()
	{
		// Back does nothing while a task runs or a dialog is open.
		if (mblnBkgActionInProgress || mblnShowingDialog)
			return;

		// Ask if user want to do stock check later
		mblnShowingDialog = true;
		btnAskMeLater_onClick(null);
	}

	public void btnAskMeLater_onClick(View oView)
	{
		try
		{
			// Yes saves the deferral, returns RESULT_OK and finishes; No only closes the dialog
			// and keeps the user on the check.
			PrepareAndShowPopOver("Do you want to do the stock check later?", getString(R.string.frmX_yes),
					getString(R.string.frmX_no), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							try
							{
								mblnShowingDialog = false;
								dialog.dismiss();
								cUser.SharedUser(FrmStockCheckActivity.this).setStockCheckAskMeLater(true, FrmStockCheckActivity.this);
								setResult(RESULT_OK);
								finish();
							}
							catch (Exception e)
							{
								cApplicationData.LogExceptionInGoogleAnalytics(FrmStockCheckActivity.this, TAG,
										"AskMeLater.Dialog.YES", e);
							}
						}
					}, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int id)
						{
							mblnShowingDialog = false;
							dialog.cancel();
						}
					}, false, this);
		}
		catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "btnAskMeLater_onClick", e);
		}
	}

	public void btnSubmit_onClick(View oView)
	{
		try
		{
			// a background task is already running, do not start another one
			if (mblnBkgActionInProgress)
				return;

			// check all the records, are they updated?
			if (marrIsRecordUpdated != null && marrIsRecordUpdated.contains(false))
			{
				cApplicationData.ShowToast(this, R.string.frmstockcheck_updateallstock);
				return;
			}
			StartBackgroundTask(kBKG_ACTION_SUBMIT);
		}
		catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "btnSubmit_onClick", e);
		}
	}

	public void btnAddQuantity_onClick(View oView)
	{
		try
		{
			Log_Debug(TAG, "btnAddQuantity_onClick");
			// The button tag holds its row position as text; a tag that is not numeric throws and
			// is logged below.
			int intClickPosition = Integer.parseInt(oView.getTag().toString());

			// The first tap opens the editor at the tapped row. Later taps first commit any text
			// in the open editor, then move the editor to the new row.
			if (!moStockCheckAdapter.IsShowingEditor())
			{
				// Show editor above the current button clicked
				moStockCheckAdapter.ShowEditorAtPosition(intClickPosition);
			}
			else
			{
				// adapter is showing quantity input box already
				// get current position of the editor in the list
				int intCurrentPosition = moStockCheckAdapter.GetEditorPosition();

				// get the quantity editor view
				EditText txtCurrentQuantity = moStockCheckAdapter.GetCurrentQuantityView();
				if (txtCurrentQuantity != null)
				{
					String strNewQuantity = txtCurrentQuantity.getText().toString().trim();

					if (!TextUtils.isEmpty(strNewQuantity))
					{
						// The editor's tag carries the product ID that the adapter writes the new
						// quantity against.
						String strProductID = txtCurrentQuantity.getTag().toString();
						Context oContext = txtCurrentQuantity.getContext();
						moStockCheckAdapter.UpdateProductQuantity(strNewQuantity, strProductID, oContext);

						// Bounds check because the flag list is built once from the first load and
						// may be shorter than the rows.
						if (intCurrentPosition >= 0 && intCurrentPosition < marrIsRecordUpdated.size())
						{
							if (!marrIsRecordUpdated.get(intCurrentPosition))
								marrIsRecordUpdated.set(intCurrentPosition, true);
						}

						// update submit button status
						mUpdateSubmitStatus();
					}
				}

				// Remove quantity editor from list
				moStockCheckAdapter.RemoveEditor();

				// Show editor above the current button clicked
				moStockCheckAdapter.ShowEditorAtPosition(intClickPosition);
			}

		}
		catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnAddQuantity_onClick", this, e);
		}
	}

	private void mUpdateCursorLoader()
	{
		// First use creates the loader; after that it is restarted, so onCreateLoader runs again
		// with the current ID list and placeholders.
		Loader<Cursor> oLoader = getSupportLoaderManager().getLoader(kURL_STOCKCHACK_LOADER);
		if (oLoader == null)
			getSupportLoaderManager().initLoader(kURL_STOCKCHACK_LOADER, null, this);
		else
			getSupportLoaderManager().restartLoader(kURL_STOCKCHACK_LOADER, null, this);
	}

	private void mUpdateSubmitStatus()
	{
		// While the flag list is empty, no record has been checked yet, so submit stays disabled.
		if (marrIsRecordUpdated != null)
		{
			// For example, [true,false] or [] disables Submit and [true,true] enables it.
			if (marrIsRecordUpdated.isEmpty() || marrIsRecordUpdated.contains(false))
				mbtnSubmitNow.setEnabled(false); // atleast one record is not updated. user must update all records.
			else
				mbtnSubmitNow.setEnabled(true);	// all records are updated, enable submit button
		}
	}

	private void mShowNoStockCheckDue()
	{
		// Only an OK button is shown; it ends the screen with RESULT_OK because nothing is due.
		PrepareAndShowPopOver("Stock Check is no longer due", null, getString(R.string.frmX_ok), null, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				setResult(RESULT_OK);
				finish();
			}
		}, false, this);
	}

	private void mShowStockCheckSuccessful()
	{
		PrepareAndShowPopOver("Stock Check submitted successfully", null, getString(R.string.frmX_ok), null, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				setResult(RESULT_OK);
				finish();
			}
		}, false, this);
	}

	/**
	 * Retry restarts the same action ID; Cancel only closes the dialog and leaves the screen as it
	 * is. The dialog cannot be cancelled, so one of the buttons must be pressed.
	 */
	private void mShowErrorDialogAndRetry(String strMessage, final int intBKGActionID)
	{
		DialogInterface.OnClickListener oPositiveClick = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
				try
				{
					StartBackgroundTask(intBKGActionID);
				}
				catch (Exception e)
				{
					cApplicationData.LogExceptionInGoogleAnalytics(FrmStockCheckActivity.this, TAG,
							"mShowErrorDialogAndRetry.Retry", e);
				}
			}
		};

		DialogInterface.OnClickListener oNeutralClick = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		};

		new AlertDialog.Builder(this, R.style.CustomDialogTheme3)
				.setMessage(strMessage)
				.setCancelable(false)
				.setNeutralButton(R.string.frmX_cancel, oNeutralClick)
				.setPositiveButton(R.string.frmX_retry, oPositiveClick)
				.create().show();
	}

	@Override
	protected void ShowActivityIndicatorAndLockUI(int intAction, boolean blnLock)
	{
		try
		{
			LinearLayout oLayout = (LinearLayout) findViewById(R.id.activity_indicator);

			if (blnLock)
			{
				// This flag is what onBackPressed and btnSubmit_onClick check to refuse work
				// during a task.
				mblnBkgActionInProgress = true;
				oLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				mblnBkgActionInProgress = false;
				oLayout.setVisibility(View.GONE);
			}
		}
		catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "ShowActivityIndicatorAndLockUI()", this, e);
		}
	}

	@Override
	protected boolean BackgroundTaskDoWork(int intAction)
	{
		try
		{
			cUser oUser = cUser.SharedUser(getApplicationContext());
			String strProductList = "";
			switch (intAction)
			{
				case kBKG_ACTION_DUE:
					// check if due; if yes, show the screen, if no, just quit the activity
					cStockCheckDue oStockCheckDue = new cStockCheckDue();

					// Send returning true means the server replied. Any reply clears the deferral,
					// and the due state is then read from the reply.
					if (oStockCheckDue.Send(getApplicationContext()))
					{
						oUser.setStockCheckAskMeLater(false, getApplicationContext());
						if (oStockCheckDue.IsDue())
						{
							oUser.setShowStockCheckScreen(true, getApplicationContext());
							// When due, the check ID and product IDs are saved for the later LOAD
							// and SUBMIT steps; when not due, both are cleared.
							oUser.setStockCheckSCID(oStockCheckDue.SCID(), getApplicationContext());
							oUser.setStockCheckProductList(oStockCheckDue.ProductIDs(), getApplicationContext());
						}
						else
						{
							oUser.setShowStockCheckScreen(false, getApplicationContext());
							oUser.setStockCheckSCID(null, getApplicationContext());
							oUser.setStockCheckProductList(null, getApplicationContext());
						}
						return true;
					}
					mstrErrorMessage = oStockCheckDue.Error();
					return false;

				case kBKG_ACTION_LOAD:
					strProductList = oUser.getStockCheckProductList();
					// An empty saved list breaks out and returns false, so the retry dialog shows
					// whatever mstrErrorMessage already holds.
					if (!TextUtils.isEmpty(strProductList))
					{
						mstrStockCheckProductList_Products = strProductList;

						// generate placeholder for the given parameters
						String[] arrProductIDs = strProductList.split("\\,");

						StringBuilder oStringBuilder = new StringBuilder();
						for (int i = 0; i < arrProductIDs.length; i++)
						{
							oStringBuilder.append(",?");
						}
						// substring(1) drops the leading comma: three IDs build ",?,?,?" and yield
						// "?,?,?".
						mstrStockCheckProductList_PlaceHolder = oStringBuilder.substring(1);
						return true;
					}
					break;

				case kBKG_ACTION_SUBMIT:
					ArrayList<cStockLevelItem> arrSLIs = new ArrayList<>();

					cStockLevelItem oSLI;
					strProductList = oUser.getStockCheckProductList();
					if (!TextUtils.isEmpty(strProductList))
					{
						String[] arrProductIDs = strProductList.split("\\,");
						for (String strProductID : arrProductIDs)
						{
							oSLI = new cStockLevelItem();
							// A product is sent only if its row loads, has a non-empty product ID
							// and a quantity of zero or more; others are silently left out.
							if (oSLI.loadFromDatabase(strProductID, getContentResolver()) && !TextUtils.isEmpty(oSLI.ProductID)
									&& oSLI.ProdQty >= 0)
								arrSLIs.add(oSLI);
						}
					}

					if (arrSLIs.size() > 0)
					{
						cStockCheckResults oResults = new cStockCheckResults();
						// On success every stock check setting on the user is reset, so nothing is
						// pending until a later DUE reply says otherwise.
						if (oResults.Send(oUser.getStockCheckSCID(), arrSLIs, getApplicationContext()))
						{
							oUser.setShowStockCheckScreen(false, getApplicationContext());
							oUser.setStockCheckAskMeLater(false, getApplicationContext());
							oUser.setStockCheckProductList(null, getApplicationContext());
							oUser.setStockCheckSCID(null, getApplicationContext());

							return true;
						}
						else
							mstrErrorMessage = oResults.Error();
					}
					else
						mstrErrorMessage = "No stock check products available";

					break;
			}
		}
		catch (Exception e)
		{
			// Any exception fails the action, and its message is shown in the retry dialog.
			mstrErrorMessage = e.getLocalizedMessage();
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskDoWork()", this, e);
		}

		return false;
	}

	@Override
	protected void BackgroundTaskResult(int intAction, boolean blnSuccess)
	{
		if (blnSuccess)
		{
			switch (intAction)
			{
				case kBKG_ACTION_DUE:
					try
					{
						cUser oUser = cUser.SharedUser(getApplicationContext());
						// Reads the flag that DoWork saved from the server reply.
						if (oUser.getShowStockCheckScreen())
							StartBackgroundTask(kBKG_ACTION_LOAD);	// stock check due, keep working
						else
							mShowNoStockCheckDue();
					}
					catch (Exception e)
					{
						cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskResult()", this, e);
					}
					break;
				case kBKG_ACTION_LOAD:
					try
					{
						// Loads only when LOAD filled both fields in this instance.
						if (!TextUtils.isEmpty(mstrStockCheckProductList_Products) &&
								!TextUtils.isEmpty(mstrStockCheckProductList_PlaceHolder))
							mUpdateCursorLoader();
					}
					catch (Exception e)
					{
						cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskResult()", this, e);
					}
					break;

				case kBKG_ACTION_SUBMIT:
					try
					{
						mShowStockCheckSuccessful();
					}
					catch (Exception e)
					{
						cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskResult()", this, e);
					}
					break;
			}
		}
		else
		{
			try
			{
				// Any failed action offers a retry of that same action.
				mShowErrorDialogAndRetry(mstrErrorMessage, intAction);
			}
			catch (Exception e)
			{
				cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskResult()", this, e);
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int intLoaderID, Bundle bundle)
	{
		try
		{
			// Builds "_id IS NOT NULL AND _id IN (?,?,?)" bound to the split IDs. The ascending
			// _id order fixes the row order that the flag list indexes.
			String strSQL = "_id" + " IS NOT NULL AND " + "_id" + " IN (" +
					mstrStockCheckProductList_PlaceHolder + ")";
			String strParams[] = mstrStockCheckProductList_Products.split("\\,");

			return new CursorLoader(this, cStockLevelItem.kCONTENT_URI, null,
					strSQL, strParams, "_id" + " ASC");
		}
		catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreateLoader", this, e);
		}

		// Returns null when building the query throws.
		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> oLoader, Cursor oCursor)
	{
		try
		{
			moStockCheckAdapter.swapCursor(oCursor);

			// Flags are built only while the list is empty. A quantity of 0 or below starts false,
			// for example 0.0 gives false and 3.0 gives true. An empty cursor leaves the list
			// empty for the next load to fill.
			if (marrIsRecordUpdated != null && marrIsRecordUpdated.size() == 0)
			{
				if (oCursor != null && oCursor.getCount() > 0)
				{
					oCursor.moveToFirst();

					while (!oCursor.isAfterLast())
					{
						Double Qty;
						Qty = oCursor.getDouble(oCursor.getColumnIndexOrThrow("SL_ProdQty"));
						if (Qty <= 0)
							marrIsRecordUpdated.add(false);
						else
							marrIsRecordUpdated.add(true);
						oCursor.moveToNext();
					}
				}
			}

			mUpdateSubmitStatus(); // if all records are updated enable submit
		}
		catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onLoadFinished", this, e);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> oLoader)
	{
		try
		{
			// Drops the adapter's cursor once the loader's data is released.
			moStockCheckAdapter.swapCursor(null);
		}
		catch (Exception e)
		{
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onLoaderReset", this, e);
		}
	}

	@Override
	public void StockCheckRecordUpdated(int intIndex)
	{
		// set the corresponding updated cell to true and enable the submit button
		// but first check if it is not updated already
		if (marrIsRecordUpdated != null)
		{
			// intIndex must be inside the flag list; an index past its end throws here.
			if (!marrIsRecordUpdated.get(intIndex))
				marrIsRecordUpdated.set(intIndex, true);
		}

		mUpdateSubmitStatus();
	}

	@Override
	public boolean IsRecordUpdated(int position)
	{
		// Same index rule as StockCheckRecordUpdated; without a flag list every row reads as not
		// updated.
		if (marrIsRecordUpdated != null)
			return marrIsRecordUpdated.get(position);

		return false;
	}
}
