/*
 * Lets the user choose where the current order is delivered: to a customer's stored address, to a
 * newly typed address, to the supplier or to home. A CursorLoader first looks up customers whose
 * name exactly equals the current job's customer name, and an autocomplete field lets the user
 * search customers by partial name. Picking a customer runs background action kBKG_ACTION_ADDRESS,
 * which stores the customer in the shared cApplicationData and uses its address if it has exactly
 * one; otherwise FrmSelectAddressActivity is opened and the returned address number is loaded
 * through kBKG_ACTION_SELECTEDADD. The work and result steps share state through mstrCustomerID,
 * mstrSelectedAddressNumber, moCustomerAddress and ErrorMessage. Submit copies the chosen address
 * into the current order according to enumDeliveryType, then finishes with RESULT_OK.
 */
package uk.co.ixnenex.hydraquip;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.FilterQueryProvider;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import uk.co.ixnenex.hydraquip.database.extended.cCustomerAddressItem;
import uk.co.ixnenex.hydraquip.database.extended.cCustomerItem;
import uk.co.ixnenex.hydraquip.database.extended.cOrderItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.eDeliveryTypeEnumerator;

/**
 * The activity is its own LoaderCallbacks for the customer loader, and its UI handlers,
 * background-task overrides and loader callbacks all read and write the fields below.
 */
public class FrmBasketAddressActivity extends aFrmTrackingActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	private LinearLayout lytCustomerAddress = null;
	private LinearLayout lytAddNewAddress = null;
	
	private RadioButton btnRadio_CustomerAdd = null;
	private RadioButton btnRadio_NewAdd = null;
	private RadioButton btnRadio_Supplier = null;
	private RadioButton btnRadio_Home = null;
	
	private TextView txtCustomer_AddressLine1 = null;
	private TextView txtCustomer_AddressLine2 = null;
	private TextView txtCustomer_AddressLine3 = null;
	private TextView txtCustomer_County = null;
	private TextView txtCustomer_PostCode= null;
	
	private AutoCompleteTextView txtContactName = null;
	private EditText txtNewAdd_ContactName = null;
	private EditText txtNewAdd_AddressLine1 = null;
	private EditText txtNewAdd_AddressLine2 = null;
	private EditText txtNewAdd_AddressLine3 = null;
	private EditText txtNewAdd_County = null;
	private EditText txtNewAdd_PostCode = null;
	private TextView txtAddNewAddress = null;
	
	/**
	 * Selected delivery mode; UNKNOWN stands for the customer-address mode and is handled by the
	 * default branch of btnSubmit_Click.
	 */
	private eDeliveryTypeEnumerator enumDeliveryType;
	/**
	 * Address resolved by a background action; while it is null, submitting in customer-address
	 * mode does nothing and the activity stays open.
	 */
	private cCustomerAddressItem moCustomerAddress = null;
	
	/**
	 * Action codes passed to StartBackgroundTask and switched on in BackgroundTaskDoWork and
	 * BackgroundTaskResult.
	 */
	private static final int kBKG_ACTION_SELECTEDADD = 100;
	private static final int kBKG_ACTION_ADDRESS = 110;

	private static final String TAG = "Frm.Bas.Add.Acty";
	/**
	 * Passed to startActivityForResult when FrmSelectAddressActivity is opened, and matched in
	 * onActivityResult.
	 */
	private static final int kREQUEST_SELECTADDRESS = 100;	//Request code to return a selected address
	/**
	 * Intent extra key under which the chosen address number is read back; public, so other
	 * classes can put it into the returned intent.
	 */
	public static final String kSelectedAdderss_Number = "SelectedAddressNumber";
	/**
	 * Customer key taken from the "_id" column, set by an autocomplete click or by a single-row
	 * loader result, and read by kBKG_ACTION_ADDRESS.
	 */
	private String mstrCustomerID = "";	
	private String mstrSelectedAddressNumber = "";
	/**
	 * Filled when a background action fails and shown as a toast by BackgroundTaskResult.
	 */
	private String ErrorMessage = "";
	/**
	 * Loader ID checked in every loader callback, so that only this loader's cursors reach the
	 * adapter.
	 */
	private static final int kURL_CUSTOMER_LOADER = 100;
	//Variables to use with the autocomplete field for customers
    private SimpleCursorAdapter moAdapter = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
    	try {
    		// super.onCreate must run before setContentView and the view lookups below.
    		super.onCreate(savedInstanceState);

    		// Get data layout for parent application
    		setContentView(R.layout.activity_basket_address);
    		
    		//Enable the new action bar elements
            getActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);

            //INITIALIZE
            this.enumDeliveryType = eDeliveryTypeEnumerator.UNKNOWN;
            this.txtContactName = (AutoCompleteTextView) findViewById(R.id.basketadd_customer_txtcustomer);
            this.btnRadio_CustomerAdd = (RadioButton) findViewById(R.id.basketadd_customer_radio);
            this.btnRadio_NewAdd = (RadioButton) findViewById(R.id.basketadd_newadd_radio);
            this.btnRadio_Supplier = (RadioButton) findViewById(R.id.basketadd_supplier_radio);
            this.btnRadio_Home = (RadioButton) findViewById(R.id.basketadd_home_radio);
            
            this.lytCustomerAddress = (LinearLayout) findViewById(R.id.selectedaddress_layout);
            this.lytAddNewAddress = (LinearLayout) findViewById(R.id.address_layout);
            
            this.txtAddNewAddress = (TextView) findViewById(R.id.basketadd_newadd_txtnewadd);
            
            //Customer Address Fields
            this.txtCustomer_AddressLine1 = (TextView) findViewById(R.id.selectedaddress_line1);
            this.txtCustomer_AddressLine2 = (TextView) findViewById(R.id.selectedaddress_line2);
            this.txtCustomer_AddressLine3 = (TextView) findViewById(R.id.selectedaddress_line3);
            this.txtCustomer_County = (TextView) findViewById(R.id.selectedaddress_county);
            this.txtCustomer_PostCode = (TextView) findViewById(R.id.selectedaddress_postcode);
            //New Address Fields
            this.txtNewAdd_ContactName = (EditText) findViewById(R.id.address_contactname);
            this.txtNewAdd_AddressLine1 = (EditText) findViewById(R.id.address_line1);
            this.txtNewAdd_AddressLine2 = (EditText) findViewById(R.id.address_line2);
            this.txtNewAdd_AddressLine3 = (EditText) findViewById(R.id.address_line3);
            this.txtNewAdd_County = (EditText) findViewById(R.id.address_county);
            this.txtNewAdd_PostCode = (EditText) findViewById(R.id.address_postcode);

            // Apply capitalisation to text fields
            InputFilter[] filterArray = new InputFilter[1];
            filterArray[0] = new InputFilter.AllCaps();
            txtContactName.setFilters(filterArray);
            txtNewAdd_ContactName.setFilters(filterArray);
            txtNewAdd_AddressLine1.setFilters(filterArray);
            txtNewAdd_AddressLine2.setFilters(filterArray);
            txtNewAdd_AddressLine3.setFilters(filterArray);
            txtNewAdd_County.setFilters(filterArray);
            txtNewAdd_PostCode.setFilters(filterArray);

            // Customer screen load function - Prepare cursor adapter
            moAdapter = new SimpleCursorAdapter(this,
                    android.R.layout.simple_list_item_1, null,
                    new String[] { "CU_CustomerName"}, new int[] { android.R.id.text1 }, 0);
        	txtContactName.setAdapter(moAdapter);
        	
            // If the loader already exists, restartLoader makes onCreateLoader build a new query,
            // so the current job's customer name is read again rather than an old result being
            // reused.
            if (this.getSupportLoaderManager().getLoader(kURL_CUSTOMER_LOADER) == null) {
                this.getSupportLoaderManager().initLoader(kURL_CUSTOMER_LOADER, null, this);
            } else {
            	this.getSupportLoaderManager().restartLoader(kURL_CUSTOMER_LOADER, null, this);
            }

            //AUTO COMPLETE FIELDS
        	txtContactName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    			@Override
    			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    		    	try {
                		txtContactName.setText("");
                		
                		if (moAdapter != null) {

                			// getItem on a cursor adapter returns the adapter's cursor positioned
                			// at that row, so "_id" is read from the clicked customer.
                			Cursor oCursor = (Cursor) moAdapter.getItem(position);
                			if (oCursor != null && oCursor.getCount()>0) {

                				oCursor.moveToPosition(position);
                				mstrCustomerID = oCursor.getString(oCursor.getColumnIndexOrThrow("_id"));
                				
                        		//Load selected customer
                				StartBackgroundTask(FrmBasketAddressActivity.kBKG_ACTION_ADDRESS);
                				
                				//MOVE TO THE NEXT FIELD - ACTUALLY THIS IS SO THE FIRST EDIT TEXT FIELD IS SELECTED
                				txtNewAdd_ContactName.requestFocus();
                			}
                		}
                		
				    } catch (Exception e) {
	                    cApplicationData.LogExceptionInGoogleAnalytics(FrmBasketAddressActivity.this, TAG, "txtContactName.onItemClick", e);
				    }
				}
			});
        	// Putting focus on the customer field switches back to customer-address mode: only the
        	// customer radio is checked, the type becomes UNKNOWN and the new-address form is
        	// hidden.
        	txtContactName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					if (hasFocus) {
						//RESET ALL FIELDS & RADIO BUTTONS
						mResetAllRadio();
						btnRadio_CustomerAdd.setChecked(true);
						enumDeliveryType = eDeliveryTypeEnumerator.UNKNOWN;
						
						//RESET LAYOUT
						lytAddNewAddress.setVisibility(View.GONE);
					}
				}
			});
            // Only the name column is bound by hand; returning false for any other column leaves
            // it to the adapter's default binding.
            moAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
            	@Override
                public boolean setViewValue(View oView, Cursor oCursor, int intColumnIndex) {
                    // The Cursor is now set to the right position
                    if (intColumnIndex == oCursor.getColumnIndex("CU_CustomerName")) {
                        String sName = oCursor.getString(intColumnIndex);
                        // sets the text of the TextView to the customer name.
                        ((TextView) oView).setText(sName);

                        return true;
                    }

                    return false;
                }
            });

            //Build a query for auto completing customer
            moAdapter.setFilterQueryProvider(new FilterQueryProvider() {
			    @Override
			    public Cursor runQuery(CharSequence str) {
			    	if (str != null && !str.equals("")) {
				        return getContentResolver().query(
				        		cCustomerItem.kCONTENT_URI,
				                null,
				                "CU_CustomerName LIKE ?",
				                new String[] {"%" + str + "%"},
				                "CU_CustomerName"
				        );
			    	} else {
				        return moAdapter.getCursor();

			    	}
			    }
			});   
            // Focus starts on the new-address contact field, which keeps the customer field's
            // focus listener from resetting the mode as soon as the screen opens.
            txtNewAdd_ContactName.requestFocus();

    	} catch (Exception e) {
    		cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreate", FrmBasketAddressActivity.this, e);
    	}
    }
	
	// The result data is returned in the intent
    @Override
    protected void onActivityResult(int intRequestCode, int intResultCode, Intent oReturnedIntent) {
        // Only RESULT_OK for kREQUEST_SELECTADDRESS with a non-empty address number starts
        // kBKG_ACTION_SELECTEDADD; on a cancel, moCustomerAddress stays null, so a customer-mode
        // submit does nothing.
        String strLogAction = "onActivityResult";
        
        try {
            super.onActivityResult(intRequestCode, intResultCode, oReturnedIntent);

            if(intResultCode == Activity.RESULT_OK){
            	Log_Debug(TAG, "resultCode == RESULT_OK");
            	switch (intRequestCode) {
            		case kREQUEST_SELECTADDRESS:
            			Log_Debug(TAG, "requestCode == kREQUEST_SELECTADDRESS");
	                	//If we have the intent and the address number then we can load the address
            			if (oReturnedIntent != null && oReturnedIntent.hasExtra(kSelectedAdderss_Number) ) {
                			mstrSelectedAddressNumber = oReturnedIntent.getStringExtra(kSelectedAdderss_Number);
                			
                			//Load the selected address
                			if (!TextUtils.isEmpty(mstrSelectedAddressNumber)) {
                				StartBackgroundTask(kBKG_ACTION_SELECTEDADD);
                			}
                		}
            			break;
            		default:
                		break;
            	}
            	
            } else if (intResultCode == Activity.RESULT_CANCELED) {
            	Log_Debug(TAG, "resultCode == RESULT_CANCELED");
        	}
        } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, strLogAction, FrmBasketAddressActivity.this, e);

        }
	}
	
	
	//######################################################################################
	//##
	//##	UI METHODS
	//##
	//######################################################################################
    public void btnSubmit_Click(View oView) {
    	try {
        	cApplicationData oApplication = cApplicationData.sharedApplicationData(FrmBasketAddressActivity.this);
        	cOrderItem oOrder = oApplication.getCurrentOrder();

        	switch (this.enumDeliveryType) {
	            // Typed fields are copied as they are, including empty ones, and the County field
	            // goes into Address4.
	            case NEW_ADDRESS:
	            	if (oOrder != null) {
	            		//SET ADDRESS
	            		oOrder.ContactName = this.txtNewAdd_ContactName.getText().toString();
	            		oOrder.Address1 = this.txtNewAdd_AddressLine1.getText().toString();
	            		oOrder.Address2 = this.txtNewAdd_AddressLine2.getText().toString();
	            		oOrder.Address3 = this.txtNewAdd_AddressLine3.getText().toString();
	            		oOrder.Address4 = this.txtNewAdd_County.getText().toString();
	            		oOrder.PostCode = this.txtNewAdd_PostCode.getText().toString();
	    				
	            		//SET DELIVERY TYPE
	    				oOrder.DeliveryType = this.enumDeliveryType.getEnumID();
	    				//SAVE ORDER TO APPLICATION DATA
		            	oApplication.setCurrentOrder(oOrder);

		        		setResult(Activity.RESULT_OK);
		        		finish();
	            	}
	            	break;
	        	// Supplier and home set only DeliveryType, so any address fields already on the
	        	// order keep their values.
	        	case SUPPLIER:
	        	case HOME:
	            	if (oOrder != null) {

	            		//SET DELIVERY TYPE
	    				oOrder.DeliveryType = this.enumDeliveryType.getEnumID();
	    				//SAVE ORDER TO APPLICATION DATA
		            	oApplication.setCurrentOrder(oOrder);

		        		setResult(Activity.RESULT_OK);
		        		finish();
	            	}

	        		break;
	        	// Customer-address mode: needs a resolved moCustomerAddress, and the contact name
	        	// is taken from the current customer that kBKG_ACTION_ADDRESS stored.
	        	default:
	            	if (oOrder != null && this.moCustomerAddress != null) {

	            		//SET ADDRESS
	    				oOrder.ContactName = oApplication.getCurrentCustomer().CustomerName;
	            		oOrder.Address1 = this.moCustomerAddress.Address1;
	            		oOrder.Address2 = this.moCustomerAddress.Address2;
	            		oOrder.Address3 = this.moCustomerAddress.Address3;
	            		oOrder.Address4 = this.moCustomerAddress.Address4;
	            		oOrder.PostCode = this.moCustomerAddress.PostCode;
	    				
	            		//SET DELIVERY TYPE
	    				oOrder.DeliveryType = this.enumDeliveryType.getEnumID();
	    				//SAVE ORDER TO APPLICATION DATA
		            	oApplication.setCurrentOrder(oOrder);

		        		setResult(Activity.RESULT_OK);
		        		finish();
	            	}
	        		break;
	        }

    	} catch (Exception e) {
    		cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnSubmit_Click", FrmBasketAddressActivity.this, e);
    	}
    }

    /**
     * Shared click handler for the four radios; the view is cast to RadioButton, so only radio
     * views may be passed. Clearing all radios before checking the clicked one keeps a single
     * choice checked.
     */
    public void btnButton_onClick(View oView) {
    	try {
    		//RESET ALL RADIO BUTTONS
    		mResetAllRadio();
    		((RadioButton)oView).setChecked(true);
    		
    		switch (oView.getId()) {
    			case R.id.basketadd_customer_radio:
    		        // Customer mode hides both address panels until a customer is chosen again
    		        // through the autocomplete field.
    		        this.enumDeliveryType = eDeliveryTypeEnumerator.UNKNOWN;
    		        this.txtContactName.performClick();

    	        	this.lytCustomerAddress.setVisibility(View.GONE);
    	    		this.lytAddNewAddress.setVisibility(View.GONE);
    				break;
    			case R.id.basketadd_newadd_radio	:
    				// The handlers are called with null because they never read their View
    				// argument; each one resets and checks its radio again.
    				this.btnNewAddress_click(null);
    				break;
    			case R.id.basketadd_supplier_radio	:
    				this.btnSupplier_click(null);
    				break;
    			case R.id.basketadd_home_radio	:
    				this.btnHome_click(null);
    				break;
    			default:
    				break;
    		}
    		
	    } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnButton_onClick", FrmBasketAddressActivity.this, e);
	    }
    
    }
    /**
     * Shows only the new-address form and sets NEW_ADDRESS. mResetAllRadio must run before the
     * edit icon is set, because it puts the add_small icon back.
     */
    public void btnNewAddress_click(View oView) {
    	try {
    		//ONLY SHOW THE NEW ADDRESS VIEW & RESET ALL RADIOS
    		this.lytCustomerAddress.setVisibility(View.GONE);
    		this.lytAddNewAddress.setVisibility(View.VISIBLE);
    		mResetAllRadio();
    		btnRadio_NewAdd.setChecked(true);

			//SET THE DELIVERY TYPE
			this.enumDeliveryType = eDeliveryTypeEnumerator.NEW_ADDRESS;
			//CHANGE ADDRESS ICON
			this.txtAddNewAddress.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.edit,0);
			//CLEAR CUSTOMER TEXT ENTRY
    		this.txtContactName.setText("");

    		//MOVE TO THE FIRST EDIT TEXT FIELD - ACTUALLY THIS IS SO THE FIRST EDIT TEXT FIELD IS SELECTED
    		this.txtNewAdd_ContactName.requestFocus();
	    } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnNewAddress_click", FrmBasketAddressActivity.this, e);
	    }
	}
    /**
     * Supplier mode has no address form, so both panels are hidden and only the delivery type
     * changes.
     */
    public void btnSupplier_click(View oView) {
    	try {
    		//HIDE THE ADDRESS VIEWS & RESET ALL RADIOS
    		this.lytCustomerAddress.setVisibility(View.GONE);
    		this.lytAddNewAddress.setVisibility(View.GONE);
    		mResetAllRadio();
    		btnRadio_Supplier.setChecked(true);

			//SET THE DELIVERY TYPE
			this.enumDeliveryType = eDeliveryTypeEnumerator.SUPPLIER;

			//CLEAR CUSTOMER TEXT ENTRY
    		this.txtContactName.setText("");
    		
    		//MOVE TO THE FIRST EDIT TEXT FIELD - ACTUALLY THIS IS SO THE FIRST EDIT TEXT FIELD IS SELECTED
    		this.txtNewAdd_ContactName.requestFocus();
	    } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnSupplier_click", FrmBasketAddressActivity.this, e);
	    }
	}
    /**
     * Home mode works like supplier mode and differs only in the radio checked and the HOME
     * delivery type.
     */
    public void btnHome_click(View oView) {
    	try {
    		//HIDE THE ADDRESS VIEWS & RESET ALL RADIOS
    		this.lytCustomerAddress.setVisibility(View.GONE);
    		this.lytAddNewAddress.setVisibility(View.GONE);
    		mResetAllRadio();
    		btnRadio_Home.setChecked(true);

			//SET THE DELIVERY TYPE
			this.enumDeliveryType = eDeliveryTypeEnumerator.HOME;

			//CLEAR CUSTOMER TEXT ENTRY
    		this.txtContactName.setText("");
    		
    		//MOVE TO THE FIRST EDIT TEXT FIELD - ACTUALLY THIS IS SO THE FIRST EDIT TEXT FIELD IS SELECTED
    		this.txtNewAdd_ContactName.requestFocus();
	    } catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnHome_click", FrmBasketAddressActivity.this, e);
	    }
	}

    /**
     * Clears all four radios by hand and returns the new-address label to its add_small icon;
     * callers then check the one radio they want.
     */
    private void mResetAllRadio() {
    	btnRadio_CustomerAdd.setChecked(false);
		btnRadio_NewAdd.setChecked(false);
		btnRadio_Supplier.setChecked(false);
		btnRadio_Home.setChecked(false);
		txtAddNewAddress.setCompoundDrawablesWithIntrinsicBounds(0,0,R.drawable.add_small,0);
    }
    
    private void mUpdateAddressField(TextView oTextView, String strAddress) {
		if (!TextUtils.isEmpty(strAddress)) {
			oTextView.setText(strAddress);

		} else {
			oTextView.setText("");

		}
	}
    


	//########################################################################################
    //##
    //##	BACKGROUND TASKS
    //##
    //########################################################################################
	@Override
	protected void ShowActivityIndicatorAndLockUI(int intAction, boolean blnLock) {
    	try {
            LinearLayout oActivityIndicator = (LinearLayout) findViewById(R.id.activity_indicator);
            
            if (blnLock) {
            	//LOCK UI
            	oActivityIndicator.setVisibility(View.VISIBLE);
            	
            } else {
            	//UNLOCK UI
            	oActivityIndicator.setVisibility(View.GONE);
            	
            }
    	} catch (Exception e) {
    		cApplicationData.LogExceptionInGoogleAnalytics(TAG, "ShowActivityIndicatorAndLockUI()", FrmBasketAddressActivity.this, e);
    	}
	}

	@Override
	protected boolean BackgroundTaskDoWork(int intAction) {
		boolean blnAnswer = false;
		
		try {
			switch (intAction) {
				case kBKG_ACTION_SELECTEDADD:
					if (!TextUtils.isEmpty(this.mstrSelectedAddressNumber)) {
						this.moCustomerAddress = new cCustomerAddressItem();
						this.moCustomerAddress.LoadFromDatabase(this.mstrSelectedAddressNumber, FrmBasketAddressActivity.this.getContentResolver());
						blnAnswer = true;
						
					} else {
						this.ErrorMessage = "Address ID not found";
						blnAnswer = false;
						
					}
					break;
				case kBKG_ACTION_ADDRESS:
					// The customer ID is copied into a local first, so this action works from that
					// single value.
					String strCustomerID = this.mstrCustomerID;
					if (!TextUtils.isEmpty(strCustomerID)) {
						cApplicationData oApplication = cApplicationData.sharedApplicationData(FrmBasketAddressActivity.this);
						cCustomerItem oCustomer = new cCustomerItem();
						oCustomer.LoadFromDatabase(strCustomerID, FrmBasketAddressActivity.this.getContentResolver());
						oApplication.setCurrentCustomer(oCustomer);
					
						//Get the 1st address for this customer if there is only 1 - otherwise prompt for it
						this.moCustomerAddress = null;
						ArrayList<cCustomerAddressItem> arrAddresses = cCustomerAddressItem.LoadAllForCustomerID(oCustomer.CustomerID, FrmBasketAddressActivity.this.getContentResolver());
						if (arrAddresses != null && arrAddresses.size()==1) {
							this.moCustomerAddress = arrAddresses.get(0);
						}
						blnAnswer = true;
						
					} else {
						this.ErrorMessage = "Customer ID not found";
						blnAnswer = false;
					}
					
					break;
				default:
					blnAnswer = false;
			}
			
		} catch (Exception e) {
			// Any exception counts as a failure; a null localized message leaves ErrorMessage
			// empty, so the toast falls back to "ERROR".
			blnAnswer = false;
        	this.ErrorMessage = e.getLocalizedMessage();
    		cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskDoWork()", FrmBasketAddressActivity.this, e);
		}
		
		return blnAnswer;
	}

	@Override
	protected void BackgroundTaskResult(int intAction, boolean blnSuccess) {
		try {
			if (blnSuccess) {
				switch (intAction) {
					case kBKG_ACTION_SELECTEDADD:
					case kBKG_ACTION_ADDRESS:
						// Both actions end here; for kBKG_ACTION_ADDRESS a null address means the
						// customer has zero or several addresses.
						if (this.moCustomerAddress == null) {
							//NO ADDRESS FOR THIS CUSTOMER
				    		hideKeyboard(this.txtNewAdd_ContactName);

						    //GO TO ADDRESS SELECTION SCREEN
				    		//NOTHING SELECTED YET
				        	Intent oSelectAddressIntent = new Intent(FrmBasketAddressActivity.this, FrmSelectAddressActivity.class);
				        	startActivityForResult(oSelectAddressIntent, kREQUEST_SELECTADDRESS);
				        	
				        	//HIDE ALL FIELDS BY DEFAULT
				        	this.lytCustomerAddress.setVisibility(View.GONE);
				    		this.lytAddNewAddress.setVisibility(View.GONE);
		
				        	// The read-only address lines are cleared, so nothing from a
				        	// previously shown customer stays on screen while the selector is
				        	// open.
				        	this.txtCustomer_AddressLine1.setText("");
							this.txtCustomer_AddressLine2.setText("");
							this.txtCustomer_AddressLine3.setText("");
							this.txtCustomer_County.setText("");
							this.txtCustomer_PostCode.setText("");				        	

						} else {
				        	//FILL CUSTOMER & ADDRESS INFORMATION FROM SELECTED ADDRESS NUMBER
				            if (this.moCustomerAddress != null) {
				            	this.lytCustomerAddress.setVisibility(View.VISIBLE);
					    		this.lytAddNewAddress.setVisibility(View.GONE);
	
					        	// The customer's name comes from cApplicationData, where
					        	// kBKG_ACTION_ADDRESS stored it, not from the address item.
					        	cApplicationData oApplication = cApplicationData.sharedApplicationData(FrmBasketAddressActivity.this);
					        	cCustomerItem oCustomer = oApplication.getCurrentCustomer();
					        	this.txtContactName.setText(oCustomer.CustomerName);
					        	
					        	mUpdateAddressField(this.txtCustomer_AddressLine1, this.moCustomerAddress.Address1);
					        	mUpdateAddressField(this.txtCustomer_AddressLine2, this.moCustomerAddress.Address2);
					        	mUpdateAddressField(this.txtCustomer_AddressLine3, this.moCustomerAddress.Address3);
					        	mUpdateAddressField(this.txtCustomer_County, this.moCustomerAddress.Address4);
					        	mUpdateAddressField(this.txtCustomer_PostCode, this.moCustomerAddress.PostCode);
					        	
				        		//MOVE TO THE NEXT FIELD - ACTUALLY THIS IS REMOVE THE FOCUS FROM THE AUTOCOMPLETETEXTBOX AND HIDE THE KEYBOARD
					        	this.btnRadio_CustomerAdd.requestFocus();
					        	hideKeyboard(txtNewAdd_ContactName);				            	
				            }
						}
		        		break;
		        	default:
		        		break;
				}
				
			} else {
				if (!TextUtils.isEmpty(this.ErrorMessage)) {
					cApplicationData.ShowToast(getApplicationContext(), this.ErrorMessage);

				} else {
					cApplicationData.ShowToast(getApplicationContext(), "ERROR");
				}
			}

		} catch (Exception e) {
    		cApplicationData.LogExceptionInGoogleAnalytics(TAG, "BackgroundTaskResult()", FrmBasketAddressActivity.this, e);
			
		}
	}

	
	//########################################################################################
    //##
    //##	CALL-BACK METHODS FOR CURSOR LOADERS
    //##
    //########################################################################################
	@Override
	public Loader<Cursor> onCreateLoader(int intLoaderID, Bundle oBundle) {
    	if (intLoaderID == kURL_CUSTOMER_LOADER) {
            try {
            		//DEFINE LOADER TO RETURN
            		CursorLoader oLoader = null;
                	
            		//LOAD FROM THE CURRENT JOB'S CUSTOMER NAME
        	    	cApplicationData oApplication = cApplicationData.sharedApplicationData(FrmBasketAddressActivity.this);
        	    	String strCustomerName = oApplication.getCurrentJobDetails().CustName;

	                String selection = "CU_CustomerName=?";
	                String[] selectionArgs = new String[] {strCustomerName};
                    oLoader = new CursorLoader(this, cCustomerItem.kCONTENT_URI, null, selection, selectionArgs, "CU_CustomerName");

	                return oLoader;

            } catch (Exception e) {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreateLoader()", FrmBasketAddressActivity.this, e);
            }
    	} 

        // A loader that never queries is returned for unknown IDs or when building the real loader
        // throws. The callbacks ignore it because its ID is not kURL_CUSTOMER_LOADER.
        return new Loader<Cursor>(this);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> oLoader, Cursor oCursor) {
    	try {
    		if (oLoader.getId() == kURL_CUSTOMER_LOADER) {
        		moAdapter.swapCursor(oCursor);
        		cApplicationData oApplication = cApplicationData.sharedApplicationData(FrmBasketAddressActivity.this);

        		//MATCHED WITH A SINGLE CUSTOMER
        		if (oCursor != null && oCursor.getCount()==1 && oCursor.moveToFirst()) {
	        		String strCustomerID = oCursor.getString(oCursor.getColumnIndex("_id"));
	        		if (!TextUtils.isEmpty(strCustomerID)) {
		        		this.mstrCustomerID = strCustomerID;
		        		
                		//Load selected customer
	            		StartBackgroundTask(FrmBasketAddressActivity.kBKG_ACTION_ADDRESS);
	        		}
        		}
    		}
    		
		} catch (Exception e) {
    		cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onLoadFinished()", FrmBasketAddressActivity.this, e);

		}
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> oLoader) {
    	try {
    		if (oLoader.getId() == kURL_CUSTOMER_LOADER) {
    			moAdapter.swapCursor(null);
    		}
    		
		} catch (Exception e) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onLoaderReset()", FrmBasketAddressActivity.this, e);

		}
	}

}
