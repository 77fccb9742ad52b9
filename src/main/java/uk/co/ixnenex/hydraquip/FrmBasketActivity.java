/*
 * Shows the current job's basket of parts, loaded from the job-product content provider with a
 * CursorLoader, and lets the user add parts by scanning or by product search, change quantities
 * inline, swipe to reveal delete, duplicate parts, and submit. Each change goes through a
 * kBKG_ACTION code passed to StartBackgroundTask. BackgroundTaskDoWork branches on that code to
 * update the database inside a transaction and the shared job details held by cApplicationData.
 * BackgroundTaskResult then restarts the basket loader, which refreshes the list and the
 * action-bar count, or it continues the scan flow or shows an error toast. The scan flow needs
 * this order: scan result, LOOKUP, quantity dialog, ADD, with the matched product ID and scan code
 * kept in fields between the steps.
 */
package uk.co.ixnenex.hydraquip;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import uk.co.ixnenex.hydraquip.adapters.cBasketCursorAdapter;
import uk.co.ixnenex.hydraquip.database.cDatabaseManager;
import uk.co.ixnenex.hydraquip.database.extended.cCacheActionItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobProductItem;
import uk.co.ixnenex.hydraquip.database.extended.cOrderItem;
import uk.co.ixnenex.hydraquip.database.extended.cStockLevelItem;
import uk.co.ixnenex.hydraquip.fragment.cDuplicatePartsDialogFragment;
import uk.co.ixnenex.hydraquip.fragment.cQuantityDialogFragment;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cUser;
import uk.co.ixnenex.hydraquip.processclasses.eCachedActionTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eCachedResourceTypeEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eJobTypeEnumerator;
import uk.co.ixnenex.hydraquip.webservice.cCreateInventoryOrder;
import uk.co.ixnenex.hydraquip.webservice.cUpdateInventoryOrder;

public class FrmBasketActivity extends aFrmTrackingActivity implements LoaderManager.LoaderCallbacks<Cursor>, cQuantityDialogFragment.iQuantityDialogListener, cDuplicatePartsDialogFragment.iDuplicatePartsDialogListener {
	
	private static final String TAG = "FrmBasketActivity";
	
	/**
	 * Bundle keys that carry mstrProdID and mstrScancode across activity recreation, so a scan
	 * that is partway through its lookup-and-quantity steps keeps its state.
	 */
	private static final String kIntent_ProdID = "ProdID";
	private static final String kIntent_Scancode = "Scancode";
	
	/**
	 * Request codes for startActivityForResult; onActivityResult branches on them to decide what
	 * to do with each returned screen.
	 */
	private static final int ACTIVITY_PRODUCTSEARCH = 100;
	private static final int ACTIVITY_BASKETADDRESS = 110;
	private static final int ACTIVITY_SCAN = 120;
	
	/**
	 * Action codes for StartBackgroundTask; BackgroundTaskDoWork and BackgroundTaskResult both
	 * branch on them, so each value must stay distinct from the others in this group.
	 */
	private static final int kBKG_ACTION_DELETE = 110;
	private static final int kBKG_ACTION_DUPLICATE = 120;
	/**
	 * Loader id for the basket cursor; it belongs to the LoaderManager's id space, so sharing the
	 * value 100 with an action code causes no clash.
	 */
	private static final int kURL_BASKET_LOADER = 100;
	private static final int kBKG_ACTION_SUBMIT = 100;
	private static final int kBKG_ACTION_LOOKUP = 150;
	private static final int kBKG_ACTION_ADD = 160;
	
	private ListView mlstProducts;
	
	private cBasketCursorAdapter moBasketAdapter;
	private GestureDetector moGestureDectector;
	
	/**
	 * Product ID matched to the scanned code by LOOKUP; the quantity dialog uses it as its title
	 * and ADD checks it against the stock row again. ADD clears it afterwards.
	 */
	private String mstrProdID;
	/**
	 * Upper-cased code returned by the scanner; LOOKUP and ADD both search stock levels by it, and
	 * the product search receives it when no product matched.
	 */
	private String mstrScancode;
	
	/**
	 * Primary key (Number) of the job part chosen for deletion, taken from the delete button's tag
	 * and matched by the DELETE action.
	 */
	private String mstrDeleteProductNumber;
	/**
	 * Text shown in a toast when a background action returns false; the toast falls back to
	 * "ERROR" when this is empty.
	 */
	private String ErrorMessage;
	
	private boolean mIsShowProductSearch;
	
	/**
	 * Row count of the last loaded basket cursor, shown in the action-bar basket badge.
	 */
	private int mintBasketSize = 0;
	
	/**
	 * Quantity and description entered in the quantity dialog and consumed by ADD; LOOKUP first
	 * fills the description from stock, and the dialog's value then replaces it.
	 */
	private String mstrProdQty;
	private String mstrProdDesc;
	/**
	 * Copy count and product list from the duplicate dialog, read by the DUPLICATE action; with 3
	 * products and 2 copies, 6 new parts are written.
	 */
	private int mintDuplicateNoOfCopies = 1;
	private ArrayList<cJobProductItem> marrDuplicateProducts;
	
	private NfcAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			
			setContentView(R.layout.activity_basket);
			
			ActionBar oActionBar = getActionBar();
			oActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
			
			mlstProducts = (ListView)findViewById(R.id.basket_listview);
			
			mIsShowProductSearch = true;
			
			cApplicationData oApp = cApplicationData.sharedApplicationData(this);
			cJobDetailsItem oJobDetail = oApp.getCurrentJobDetails();
			
			Button btnSubmit = (Button)findViewById(R.id.basket_btnsubmit);
			// Quote jobs relabel the submit button; onBackPressed makes the same check and routes
			// back through submit for these jobs.
			if(oJobDetail.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || oJobDetail.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE){
				btnSubmit.setText(getString(R.string.frmjoboverview_getprices));
			}
			
			//build simplecursoradapter
			final String[] from = new String[] { "JP_ProductID" };
			final int[] to = new int[] { R.id.list_basket_product };
			moBasketAdapter = new cBasketCursorAdapter(this, R.layout.list_basket, null, from, to, 0);
			mlstProducts.setAdapter(moBasketAdapter);
			
			// Every touch on the list reaches the gesture detector first, so horizontal flings can
			// show or hide the delete button; events it does not consume go to performClick, whose
			// result is returned.
			moGestureDectector = new GestureDetector(this, new GestureListener());
			mlstProducts.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(moGestureDectector.onTouchEvent(event)) {
						return true;
					}
					else {
						return v.performClick();						
					}
				}
			});
			
			// No scan is pending on create; onRestoreInstanceState, which runs after onCreate, may
			// put a saved scan code back.
			mstrScancode = null;
			
			// getDefaultAdapter returns null on devices without NFC.
			mAdapter = NfcAdapter.getDefaultAdapter(this);

		} catch (Exception ex) {
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreate", this, ex);
		}
	}
	
	@Override
	protected void onResume() {
		try {
			super.onResume();
			
			//load or reload the basket
			if (getSupportLoaderManager().getLoader(kURL_BASKET_LOADER) == null) {
				getSupportLoaderManager().initLoader(kURL_BASKET_LOADER, null, this);
            }
            else {
            	getSupportLoaderManager().restartLoader(kURL_BASKET_LOADER, null, this);
            }
		} catch (Exception ex) {
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onResume", this, ex);
		}
	}
	
	@Override
	public void onPause() {
			
		try {
			super.onPause();
			

		} catch (Exception ex) {
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onPause", this, ex);
		}
	}
	
	@Override
    public void onBackPressed()
    {
        try {
        	// Back first closes a visible delete button and leaves the screen only on a later
        	// press. Quote jobs leave through btnSubmit_Click, which marks the job complete; other
        	// jobs leave through mCloseScreen, which sends RESULT_OK with no data.
        	if (moBasketAdapter != null && moBasketAdapter.IsShowingDelete()) {
				moBasketAdapter.RemoveDelete();
			}
			else {			
				cApplicationData oApp = cApplicationData.sharedApplicationData(this);
				cJobDetailsItem oJobDetail = oApp.getCurrentJobDetails();
				if(oJobDetail.getJobType() == eJobTypeEnumerator.SERVICE_QUOTE || oJobDetail.getJobType() == eJobTypeEnumerator.ADVISORY_QUOTE){
					btnSubmit_Click(null);
				}
				else {
					mCloseScreen();
				}
			}

		} catch (Exception ex) {
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onBackPressed", this, ex);
		}
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
			// Only non-empty values are saved, so on restore a missing key leaves the field as it
			// was.
			if (!TextUtils.isEmpty(mstrProdID)) {
				outState.putString(kIntent_ProdID, mstrProdID);
			}
			if (!TextUtils.isEmpty(mstrScancode)) {
				outState.putString(kIntent_Scancode, mstrScancode);
			}
		} catch (Exception ex) {
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onSaveInstanceState", this, ex);
		}
	}
	
	@Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
		try {
			super.onRestoreInstanceState(savedInstanceState);
			if(savedInstanceState != null && savedInstanceState.containsKey(kIntent_ProdID)){
				mstrProdID = savedInstanceState.getString(kIntent_ProdID);
			}
			if (savedInstanceState != null && savedInstanceState.containsKey(kIntent_Scancode)) {
				mstrScancode = savedInstanceState.getString(kIntent_Scancode);
			}
		} catch (Exception ex) {
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onRestoreInstanceState", this, ex);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			super.onActivityResult(requestCode, resultCode, intent);
			
			// Result codes other than RESULT_OK and RESULT_CANCELED are ignored.
			if (resultCode == Activity.RESULT_OK) {
				Log_Debug(TAG, "resultCode == RESULT_OK");
				if (requestCode == ACTIVITY_PRODUCTSEARCH) {
					Log_Debug(TAG, "requestCode == ACTIVITY_PRODUCTSEARCH");
					mIsShowProductSearch = false;
					//reload the basket
					if (getSupportLoaderManager().getLoader(kURL_BASKET_LOADER) == null) {
						getSupportLoaderManager().initLoader(kURL_BASKET_LOADER, null, this);
		            }
		            else {
		            	getSupportLoaderManager().restartLoader(kURL_BASKET_LOADER, null, this);
		            }
				}
				else if (requestCode == ACTIVITY_BASKETADDRESS) {
					Log_Debug(TAG, "requestCode == ACTIVITY_BASKETADDRESS");
					// A confirmed basket address starts order submission; the screen closes only
					// if SUBMIT succeeds.
					StartBackgroundTask(kBKG_ACTION_SUBMIT);
				}
				else if (requestCode == ACTIVITY_SCAN && intent != null) {
					if (intent.hasExtra("contents")) {
						// The scanner returns its code in the "contents" extra; it is upper-cased
						// before lookup, so "ab12" is searched as "AB12".
						mstrScancode = intent.getStringExtra("contents").toUpperCase(Locale.getDefault());
						StartBackgroundTask(kBKG_ACTION_LOOKUP);
					}
					else {
						cApplicationData.ShowToast(this, "Scan failed. Please try again.");
					}
				}
			}
			else if (resultCode == Activity.RESULT_CANCELED) {
				Log_Debug(TAG, "resultCode == RESULT_CANCELED");
				if (requestCode == ACTIVITY_PRODUCTSEARCH) {
					Log_Debug(TAG, "requestCode == ACTIVITY_PRODUCTSEARCH");
					mIsShowProductSearch = false;
				}
			}
		} catch (Exception ex) {
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onActivityResult", this, ex);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		try {
			 getMenuInflater().inflate(R.menu.frm_basket, menu);
			 
			 //show the basket count in the action bar
			 MenuItem oBasketItem = menu.findItem(R.id.action_basket);
			 // The badge reads mintBasketSize; onLoadFinished calls invalidateOptionsMenu so that
			 // this runs again with the new count. Before the first load it shows 0.
			 FrameLayout oBasketLayout = (FrameLayout)oBasketItem.getActionView();
			 TextView oBasketCount = (TextView)oBasketLayout.findViewById(R.id.actionbar_basket_text);
			 oBasketCount.setText(String.valueOf(mintBasketSize));
			 
			 return true;
		} catch (Exception ex) {
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreateOptionsMenu", this, ex);
			return super.onCreateOptionsMenu(menu);
		}
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		try {
	        // Handle item selection
	        switch (item.getItemId()) {
		        case R.id.action_basket:
		        	Log.d("FrmBasketActivity", "basket action clicked");
		        	break;
		        
	        	case R.id.action_scan:
		        	Log.d("FrmBasketActivity", "scan action clicked");
						// The scanned code comes back through onActivityResult under ACTIVITY_SCAN
						// and starts LOOKUP.
						Intent intent = new Intent(this, FrmScannerActivity.class);
						startActivityForResult(intent, ACTIVITY_SCAN);			
					break;
		        case R.id.action_search:					
					//opens search filter screen
					mIsShowProductSearch = true;			
					Intent searchIntent = new Intent(getApplicationContext(), FrmProductSearchActivity.class);
					startActivityForResult(searchIntent, ACTIVITY_PRODUCTSEARCH);
					break;
				// Home behaves as Back; being the last case, it falls through to the super call
				// like every other item.
				case android.R.id.home:
					onBackPressed();
	        }
		} catch (Exception ex) {
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onOptionsItemSelected", this, ex);
		}
        return super.onOptionsItemSelected(item);
    }
	
	public void btnAddQuantity_onClick(View oView) {
		
		try {
			Log_Debug(TAG, "btnAddQuantity_onClick");
			
			// The tapped button's tag holds its row position. With no editor open, the editor
			// opens on that row. With one open, the open editor's quantity is saved first, but
			// only when its EditText tag still equals the adapter's quantity key and the text is
			// not blank. The editor then moves to the tapped row.
			if (!moBasketAdapter.IsShowingEditor()) {
				int intRowNumber = Integer.parseInt(oView.getTag().toString());
				moBasketAdapter.ShowEditorAtPosition(intRowNumber);
			}
			else {
				//update quantity, hide old editor, then add editor
				String strTag = moBasketAdapter.GetQuantityPK();
				EditText oQuantity = moBasketAdapter.GetCurrentQuantityView();
				
				if (oQuantity != null && strTag != null && oQuantity.getTag().toString().equals(strTag)) {
					String strNewQuantity = oQuantity.getText().toString().trim();
					//update quantity
					if (!TextUtils.isEmpty(strNewQuantity)) {
						String strTag2 = oQuantity.getTag().toString();
						Context context = oQuantity.getContext();
						moBasketAdapter.UpdateProductQuantity(strNewQuantity, strTag2, context);
					}
				}
				
				//remove old editor
				moBasketAdapter.RemoveEditor();
				
				//add new editor
				int intRowNumber = Integer.parseInt(oView.getTag().toString());
				moBasketAdapter.ShowEditorAtPosition(intRowNumber);
			}
		} catch (Exception ex) {
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnAddQuantity_onClick", this, ex);
		}
	}
	
	public void btnDelete_onClick(View oView) {
		try {	
			Button oDeleteButton = (Button)oView;
			// The delete button's tag holds the job part's Number, which DELETE compares against
			// each cJobProductItem.Number.
			mstrDeleteProductNumber = oDeleteButton.getTag().toString();
	        moBasketAdapter.RemoveDelete();
	        
	        StartBackgroundTask(kBKG_ACTION_DELETE);			
		}
		catch (Exception ex) {
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnDelete_onClick", this, ex);
		}
	}
	
	public void btnDuplicate_onClick(View oView) {
		try {
			Button oDuplicateButton = (Button)oView;
			String strPartNumber = oDuplicateButton.getTag().toString();
			// The tag holds the job product number; the dialog returns the chosen products through
			// onDuplicatePartsSubmit.
			moBasketAdapter.RemoveDelete();
			
			mShowDuplicatePartsDialog(strPartNumber, false);
		}
		catch (Exception ex) {
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnDuplicate_onClick", this, ex);
		}
	}
	
	public void btnDuplicateAll_onClick(View oView){
		
		try {
			
			cApplicationData oApp = cApplicationData.sharedApplicationData(this);
			cJobDetailsItem oJobDetail = oApp.getCurrentJobDetails();
			
			// Duplicate-all is offered only when the in-memory job details hold at least one
			// product. Confirming opens the duplicate dialog with no single part number and blnAll
			// set.
			if(oJobDetail != null && oJobDetail.Products != null && oJobDetail.Products.size() > 0 ){
				PrepareAndShowPopOver("Duplicate all the products in the basket?", "Continue", 
						"Cancel", new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mShowDuplicatePartsDialog(null, true);
						dialog.dismiss();
					}
				}, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}, false, FrmBasketActivity.this);
			}
			else {
				cApplicationData.ShowToast(this, "Please Add products to duplicate");
			}
		}
		catch(Exception ex){
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnDuplicateAll_onClick", this, ex);
		}
	}
	
	/**
	 * Returns RESULT_OK with IsJobComplete set to true; a quote job's back press also arrives here
	 * with a null view.
	 */
	public void btnSubmit_Click(View oView) {
		try {
			Intent intent = new Intent();
			intent.putExtra("IsJobComplete", true);
			setResult(Activity.RESULT_OK, intent);
			
			finish();
		} catch (Exception ex) {
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnDelete_onClick", this, ex);
		}
	}
	
	@Override
	public void onDuplicatePartsSubmit(ArrayList<cJobProductItem> arrJobProducts, int intNoOfCopies) {
		
		try {
			// A null or empty selection is ignored without any message.
			if(arrJobProducts != null && arrJobProducts.size() > 0){
				
				marrDuplicateProducts = arrJobProducts;
				mintDuplicateNoOfCopies = intNoOfCopies;
				
				StartBackgroundTask(kBKG_ACTION_DUPLICATE);
			}	
		}
		catch(Exception ex){
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onDuplicatePartsSubmit", this, ex);
		}
		
	}
	
	//used when a scanned code matched a product
	//displays quantity dialog fragment
	private void mShowQuantityDialogFragment(){
		
		// Runs only after LOOKUP matched a product. Only the three generic product IDs checked
		// below let the user edit the description; other products keep the stock description
		// unless the dialog sends one back.
		if (!TextUtils.isEmpty(mstrProdID)) {
			// Create an instance of the dialog fragment and show it
			DialogFragment dialog = new cQuantityDialogFragment();
			
			Bundle args = new Bundle();
			args.putString("DialogTitle", mstrProdID);
			//MISC/JOB/ORD parts allow editing the description
			if (mstrProdID.equals("APP-MISC") ||
					mstrProdID.equals(getString(R.string.APP_JOBNUM_PRODUCT_ID)) ||
					mstrProdID.equals(getString(R.string.APP_ORDERNUM_PRODUCT_ID))) {
				args.putBoolean("DialogEditDesc", true);
			}
			else {
				args.putBoolean("DialogEditDesc", false);
			}
			dialog.setArguments(args);
			
			dialog.show(getSupportFragmentManager(), "FrmBasketActivity");
		}
	}
	
	/**
	 * Plain RESULT_OK without the IsJobComplete extra that btnSubmit_Click adds.
	 */
	protected void mCloseScreen() {
		setResult(RESULT_OK);
		finish();
	}
	
	private void mShowDuplicatePartsDialog(String strJobProductNumber, boolean blnAll) {
	    // Create an instance of the dialog fragment and show it
	    DialogFragment dialog = cDuplicatePartsDialogFragment.newInstance(strJobProductNumber, blnAll);
	    dialog.show(this.getSupportFragmentManager(), "DuplicatePartsDialog");
		
	}
	
	/**
	 * Copies the job number, product, description, quantity and sales units into a new part with
	 * its own primary key from GetNextPrimaryKey; any other field keeps its default.
	 */
	private cJobProductItem mCloneJobProduct(cJobProductItem oDuplicateProduct) throws Exception{
		
		//copy scanned code and quantity into new part
		cJobProductItem oDuplicatePart = new cJobProductItem();
		oDuplicatePart.JobNumber = oDuplicateProduct.JobNumber;
		oDuplicatePart.Number = oDuplicatePart.GetNextPrimaryKey(getContentResolver());
		oDuplicatePart.ProductID = oDuplicateProduct.ProductID;
		oDuplicatePart.ProdDesc = oDuplicateProduct.ProdDesc;
		oDuplicatePart.ProdQty = oDuplicateProduct.ProdQty;
		oDuplicatePart.SalesUnits = oDuplicateProduct.SalesUnits;
		
		return oDuplicatePart;
	}
	
	@Override
	public void OnDialogDismiss(boolean blnPositiveClick, String strQuantity, String strDescription) {
		//User pressed OK, we have a barcode and user has entered quantity
		if (blnPositiveClick && !TextUtils.isEmpty(strQuantity)) {
			if (!TextUtils.isEmpty(mstrProdID) && !TextUtils.isEmpty(mstrScancode)) {
				mstrProdQty = strQuantity;
				mstrProdDesc = strDescription;
				StartBackgroundTask(kBKG_ACTION_ADD);
			}
			else {
				cApplicationData.ShowToast(this, "Product Id or Scan code not found.");
			}
		}
	}
	
	@Override
	protected void ShowActivityIndicatorAndLockUI(int intAction, boolean blnLock) {
		
		try {
			// The indicator is visible while locked and GONE otherwise; intAction does not affect
			// it.
			LinearLayout oActivityIndicatorLayout = (LinearLayout)this.findViewById(R.id.activity_indicator);
			
			if (blnLock) {
				oActivityIndicatorLayout.setVisibility(View.VISIBLE);				
			}
			else {			
				oActivityIndicatorLayout.setVisibility(View.GONE);
			}

		} catch (Exception ex) {
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "ShowActivityIndicatorAndLockUI()", this, ex);
		}
	}
	
	@Override
	protected boolean BackgroundTaskDoWork(int intAction) {
		
		ContentResolver oContent;
		
		boolean blnReturn;
		
		blnReturn = false;
		
		try {
			
			oContent = getContentResolver();
			cApplicationData oApp = cApplicationData.sharedApplicationData(this);
			cJobDetailsItem oJobDetail = oApp.getCurrentJobDetails();
			
			if (intAction == kBKG_ACTION_DELETE) {
				
				//find the job part to delete
				String strJobPartID = mstrDeleteProductNumber;
				cJobProductItem oJobPart = null;
				// Linear search of the in-memory product list for the part whose Number matches
				// the delete button's tag.
				for (cJobProductItem oPart : oJobDetail.Products) {
					if (oPart.Number.equals(strJobPartID)) {
						oJobPart = oPart;
						break;
					}
				}				
	
				// If no part matches, nothing is deleted, but the action still returns true and
				// the basket reloads.
				if (oJobPart != null) {
					
					//return the quantity to stock, if the stock item exists
					cStockLevelItem oStock = null;
					cStockLevelItem oStockLevel = new cStockLevelItem();
					
					// The deleted quantity goes back to stock only when a stock row exists for the
					// product; for example, stock 5 plus a part quantity of 2 saves 7.
					if (oStockLevel.loadFromDatabase(oJobPart.ProductID, oContent)) {
						oStockLevel.ProdQty = oStockLevel.ProdQty + oJobPart.ProdQty;
						oStock = oStockLevel;
					}										
					
					// The delete and the stock update share one transaction. It is marked
					// successful only when both succeed, and otherwise endTransaction rolls it
					// back. The in-memory product list changes only on that success path.
					SQLiteDatabase datas = cDatabaseManager.getInstance(this).openDatabase();
					datas.beginTransaction();
					try {
						boolean blnSuccess = oJobPart.DeleteFromDatabase(datas);
						if (blnSuccess) {											
							if (oStock != null && !oStock.saveToDatabase(datas)) {
								blnSuccess = false;
							}
						}
						
						if (blnSuccess) {
							oApp.getCurrentJobDetails().Products.remove(oJobPart);
							oApp.getCurrentJobDetails().IsPartsAdded = cJobProductItem.CheckIfPartsAdded(oJobPart.JobNumber, oContent);
							
							datas.setTransactionSuccessful();
						};
					} finally {
						datas.endTransaction();
					}
				}
				blnReturn = true;
			}
			else if (intAction == kBKG_ACTION_SUBMIT) {
				// Starts true, so only the explicit failures below report an error.
				blnReturn = true;
				
				cOrderItem oOrder = oApp.getCurrentOrder();
				if (oOrder != null) {
					//check if create or update
					if(!oOrder.Number.equals(cOrderItem.GetNextOrderPK(getContentResolver()))) {
						//build update string and cache
						cCacheActionItem oCache = new cCacheActionItem();
						oCache.ActionID = oOrder.Number;
						oCache.ActionType = eCachedActionTypeEnumerator.UPDATEORDER.getEnumID();
						oCache.ResourceType = eCachedResourceTypeEnumerator.ORDER.getEnumID();
						oCache.PostData = (new cUpdateInventoryOrder()).GeneratePostBody(cUser.getRepID(getApplicationContext()), oOrder, getApplicationContext());
						oCache.SaveToDatabase(getApplicationContext().getContentResolver());
					}
					else {
					
						boolean blnRet;
						
						//attempt upload to the server
						cCreateInventoryOrder oCreate = new cCreateInventoryOrder();
						blnRet = oCreate.Send(cUser.getRepID(getApplicationContext()), oOrder, getApplicationContext());
						
						if (blnRet) {				
							//update the primary key
							oOrder.Number = oCreate.NewOrderNumber();
							oOrder.SaveToDatabase(oContent);
							oApp.setCurrentOrder(oOrder);
						}
						else {					
							// The web service's error text becomes the toast shown by
							// BackgroundTaskResult.
							ErrorMessage = oCreate.Error();
							blnReturn = false;
						}
					}
				}
				else {
					ErrorMessage = "Cannot place order";
					blnReturn = false;
				}
			}
			else if (intAction == kBKG_ACTION_DUPLICATE){
				// Writes every selected product once per copy inside one transaction, then reloads
				// and sorts the job's product list from the provider so the in-memory list matches
				// the stored rows.
				if(oJobDetail != null && marrDuplicateProducts != null && marrDuplicateProducts.size() > 0){
					SQLiteDatabase datas = cDatabaseManager.getInstance(this).openDatabase();
					datas.beginTransaction();
					try {
						for (int i = 0; i < mintDuplicateNoOfCopies; i++) {
							for (cJobProductItem oJobProduct : marrDuplicateProducts) {						
								//duplicate job parts
								cJobProductItem oDuplicateJobProduct = mCloneJobProduct(oJobProduct);
								oDuplicateJobProduct.SaveToDatabase(datas);
							}
						}
						datas.setTransactionSuccessful();
						
						oJobDetail.Products = cJobProductItem.LoadAllForJobNumber(oApp.getCurrentJob().Number, getContentResolver());
						Collections.sort(oApp.getCurrentJobDetails().Products);
						
						oApp.getCurrentJobDetails().IsPartsAdded = cJobProductItem.CheckIfPartsAdded(oApp.getCurrentJob().Number, getContentResolver());
						
					} finally {
						datas.endTransaction();
					}
					
					blnReturn = true;
				}
				else {
					ErrorMessage = "Error duplicating parts";
					blnReturn = false;
				}
						
			}
			else if (intAction == kBKG_ACTION_LOOKUP) {
				
				// The scan code is looked up in stock levels. Both found and not-found return true
				// so that BackgroundTaskResult can choose the next step from mstrProdID.
				if (!TextUtils.isEmpty(mstrScancode)) {
					//lookup barcode on tbl_stock_levels
					cStockLevelItem oStockLevelItem = new cStockLevelItem();
					// A scan code that is not in stock levels still returns true, with mstrProdID
					// cleared. BackgroundTaskResult then relies on mstrProdID being empty
					// to open the product search with the scanned code.
					if (!oStockLevelItem.loadFromDatabase(mstrScancode, getContentResolver())) {
						//not found: still succeed so the scan code opens the product search
						mstrProdID = null;
						ErrorMessage = mstrScancode + " Product not found.";
						blnReturn = true;
					}
					else {
						// Keeps the stock product ID and description for the quantity dialog and
						// for ADD.
						mstrProdID = oStockLevelItem.ProductID;
						mstrProdDesc = oStockLevelItem.ProdDesc;
						blnReturn = true;
					}
				}
				else {
					ErrorMessage = "Product ID unavailable.";
					blnReturn = false;
				}
			}
			else if (intAction == kBKG_ACTION_ADD) {
				if (!TextUtils.isEmpty(mstrScancode)) {
					cStockLevelItem oStockLevelItem = new cStockLevelItem();
					// Reloads stock by the scan code and adds only if it still gives the product
					// ID that LOOKUP found.
					if (oStockLevelItem.loadFromDatabase(mstrScancode, getContentResolver()) && mstrProdID.equals(oStockLevelItem.ProductID)) {
						
							cJobItem oJob = oApp.getCurrentJob();
							cJobProductItem oJobPart = new cJobProductItem();
							oJobPart.JobNumber = oJob.Number;
							oJobPart.Number = oJobPart.GetNextPrimaryKey(getContentResolver());
							String strProdId = oStockLevelItem.ProductID;
							oJobPart.ProductID = strProdId;
							oJobPart.SalesUnits = oStockLevelItem.SalesUnits;
							// A description typed in the dialog takes priority over the stock
							// description.
							if (!TextUtils.isEmpty(mstrProdDesc)) {
								oJobPart.ProdDesc = mstrProdDesc;
							}
							else {
								oJobPart.ProdDesc = oStockLevelItem.ProdDesc;
							}
							
							//decimal quantities are allowed
							if (!TextUtils.isEmpty(mstrProdQty) && TextUtils.isDigitsOnly(mstrProdQty.replace(".", ""))) {
								SQLiteDatabase datas = cDatabaseManager.getInstance(
										this).openDatabase();
								datas.beginTransaction();
								try {
									oJobPart.ProdQty = Double.parseDouble(mstrProdQty);	
									boolean blnSucess = oJobPart.SaveToDatabase(datas);
									
									oApp.getCurrentJobDetails().Products.add(oJobPart);
									Collections.sort(oApp.getCurrentJobDetails().Products);
									if (blnSucess) {
										datas.setTransactionSuccessful();
										
										oApp.getCurrentJobDetails().IsPartsAdded =  cJobProductItem.CheckIfPartsAdded(oJobPart.JobNumber, getContentResolver());
									}
								} finally {
									datas.endTransaction();
								}
							}		
					}
					
					//reset
					mstrProdID = null;
					mstrProdQty = null;
					mstrProdDesc = null;
					mstrScancode = null;
				}
				blnReturn = true;
			}
		}
		catch (Exception ex) {
			ErrorMessage = ex.getLocalizedMessage();
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskDoWork()", this, ex);
		}
		return blnReturn;
	}
	
	@Override
	protected void BackgroundTaskResult(int intAction, boolean blnResult) {
		
		try {
			
			// On success, SUBMIT closes the screen, ADD, DUPLICATE and DELETE reload the basket,
			// and LOOKUP continues the scan flow. On failure, ErrorMessage is shown as a toast.
			if (blnResult) {
				if (intAction == kBKG_ACTION_SUBMIT) {
						mCloseScreen();
					}
				else if (intAction == kBKG_ACTION_ADD) {
						//reload the basket
						if (getSupportLoaderManager().getLoader(kURL_BASKET_LOADER) == null) {
							getSupportLoaderManager().initLoader(kURL_BASKET_LOADER, null, this);
			            }
			            else {
			            	getSupportLoaderManager().restartLoader(kURL_BASKET_LOADER, null, this);
			            }
					}
				else if (intAction == kBKG_ACTION_DUPLICATE) {
						//reload the basket
						if (getSupportLoaderManager().getLoader(kURL_BASKET_LOADER) == null) {
							getSupportLoaderManager().initLoader(kURL_BASKET_LOADER, null, this);
			            }
			            else {
			            	getSupportLoaderManager().restartLoader(kURL_BASKET_LOADER, null, this);
			            }
					}
				else if (intAction == kBKG_ACTION_DELETE) {
						//reload the basket
						if (getSupportLoaderManager().getLoader(kURL_BASKET_LOADER) == null) {
							getSupportLoaderManager().initLoader(kURL_BASKET_LOADER, null, this);
			            }
			            else {
			            	getSupportLoaderManager().restartLoader(kURL_BASKET_LOADER, null, this);
			            }
					}
				else if (intAction == kBKG_ACTION_LOOKUP) {
						//if the scan matched a product ask for the quantity,
						//otherwise open the product search with the scanned code
						try {
							// A matched product opens the quantity dialog, whose OK leads to ADD.
							// An unmatched code opens the product search with the code in
							// "FreeTypePart", and its result reloads the basket under
							// ACTIVITY_PRODUCTSEARCH.
							if (!TextUtils.isEmpty(mstrProdID)) {
								mShowQuantityDialogFragment();
							}
							else if (!TextUtils.isEmpty(mstrScancode)) {
								Intent intent = new Intent(getApplicationContext(), FrmProductSearchActivity.class);
								intent.putExtra("FreeTypePart", mstrScancode);
								startActivityForResult(intent, ACTIVITY_PRODUCTSEARCH);
							}
						} catch (Exception ex) {
							cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskResult()", this, ex);
						}
					}
			}
			else {
				
				try {
					if (!TextUtils.isEmpty(ErrorMessage)){
						cApplicationData.ShowToast(getApplicationContext(), ErrorMessage);
					}
					else {
						cApplicationData.ShowToast(getApplicationContext(), "ERROR");
					}
				} catch (Exception ex) {
					cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskResult()", this, ex);
				}
			}	

		} catch (Exception ex) {
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskResult()", this, ex);
		}
	}
	
	@Override
	public Loader<Cursor> onCreateLoader(int intLoaderid, Bundle arg1) {
		
		// Selects the current job's parts, leaving out the five fixed product IDs in the selection
		// arguments; it returns null when there is no current job or the query cannot be built.
		if (intLoaderid == kURL_BASKET_LOADER) {

			try {
				cApplicationData oApp = cApplicationData.sharedApplicationData(this);
				cJobItem oJob = oApp.getCurrentJob();
				if (oJob != null) {
					// Build Base URI
					Uri uriWithId = cJobProductItem.kCONTENT_URI;					
					String strWhere = "JP_JobNumber = ? AND JP_ProductID NOT IN (?,?,?,?,?)";
					String[] arrParams = new String[] { oJob.Number, "MOBC", "DEPOTCALL", "MOBD", "MOBCN", "MOBN" };

					// Prepare a CursorLoader
					return new CursorLoader(
							// Context
							this,
							// URI
							uriWithId,
							// Projection
							null,
							// Selection
							strWhere,
							// Selection args
							arrParams,
							// Sort order: numeric part of the primary key
							"CAST(SUBSTR(_id, (LENGTH(JP_JobNumber)+2)) AS INTEGER) ASC"
							);
				}
				else {
					return null;
				}
			} catch (Exception ex) {
				cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreateLoader", this, ex);
			}
		}

		return null;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> oLoader, Cursor oCursor) {
		
		try {
			if (oLoader.getId() == kURL_BASKET_LOADER) {
				
				//update the cursor
				moBasketAdapter.swapCursor(oCursor);
				
				// The count and badge update only for a non-null cursor; a null cursor keeps the
				// previous count.
				if(oCursor != null){
					mintBasketSize = oCursor.getCount();
					invalidateOptionsMenu();
				}
			}
		} catch (Exception ex) {
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onLoadFinished", this, ex);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> oLoader) {
		
		try {
			if (oLoader.getId() == kURL_BASKET_LOADER) {
				// Drops the adapter's reference before the loader closes the cursor.
				moBasketAdapter.swapCursor(null);
			}
		} catch (Exception ex) {
			cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreateLoader", this, ex);
		}
	}
	
	/**
	 * Handles swipes on the list: left to right shows the delete option,
	 * right to left hides it.
	 */
	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
		
		@Override
		public boolean onDown(MotionEvent e) {
			return super.onDown(e);
		}
		
		
		/**
		 * Pixel thresholds: a fling drifting more than 250 vertically is ignored; otherwise it
		 * needs more than 120 horizontally and a horizontal speed above 100 per second.
		 */
		private static final int SWIPE_MAX_OFF_PATH = 250;
		private static final int SWIPE_MIN_DISTANCE = 120;
		private static final int SWIPE_THRESHOLD_VELOCITY = 100;

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, 
						float velocityX, float velocityY) {
			Log.d("FrmBasketActivity", "onFling");
			try {
				// e1 can be null when the gesture's first event was not delivered, so both events
				// are checked.
				if (e1 != null && e2 != null) {
					if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;
	         
					// right to left swipe
					if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						Log.d("FrmBasketActivity", "swipw on list item at " + mlstProducts.pointToPosition((int)e1.getX(), (int)e1.getY() ));
						if (moBasketAdapter.IsShowingDelete()) {
							moBasketAdapter.RemoveDelete();
						}
					}
					else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
						Log.d("FrmBasketActivity", "left to right swipe");
						int intPosition = mlstProducts.pointToPosition((int)e1.getX(), (int)e1.getY() );
						Log.d("FrmBasketActivity", "swipw on list item at " + intPosition);
						moBasketAdapter.ShowDeleteAtPosition(intPosition);
						return true;
					}
				}
			}
			catch (Exception ex) {
				cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onFling()", getApplicationContext(), ex);
			}
			return false;
    }
}
}
