/*
 * Shows the addresses of the current customer in a list and returns the chosen address to the
 * caller. onCreate picks the source: the application's current customer is preferred over a
 * customer account passed in the Intent, and the activity finishes if it has neither. For a
 * customer, onResume starts a cursor loader whose onCreateLoader query is filtered by customer id,
 * and the callbacks swap each result cursor into the list adapter. A tap on a row sends that row's
 * "_id" back through setResult and closes the screen.
 */
package uk.co.ixnenex.hydraquip;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import uk.co.ixnenex.hydraquip.adapters.cSelectAddressCursorAdapter;
import uk.co.ixnenex.hydraquip.database.extended.cCustomerAccount;
import uk.co.ixnenex.hydraquip.database.extended.cCustomerAddressItem;
import uk.co.ixnenex.hydraquip.database.extended.cCustomerItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

public class FrmSelectAddressActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<Cursor>
{
    private static final String TAG = "Frm.Sel.Add.Acty";   // class identifier for error logging

    public static final String kARG_CUSTOMER_ACCOUNT = "cust_acc"; // extra value name for Intent where an cCustomerAccount is passed to the activity
    private static final int kURL_ADDRESS_LOADER = 100; // loader id to use on LoaderManager for customer addresses

    private cCustomerAccount moCustomerAccount;
    private cCustomerItem moCustomer;

    private TextView lblTitle;
    private ListView lstAddress;

    private cSelectAddressCursorAdapter moAddressAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        try
        {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_selectaddress);

            getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

            lblTitle = (TextView) findViewById(R.id.selectadd_customer_title);
            lstAddress = (ListView) findViewById(R.id.selectadd_listview);

            // The account extra is a serialised string that is turned back into an object here;
            // without the extra moCustomerAccount stays null.
            if(getIntent() != null && getIntent().hasExtra(kARG_CUSTOMER_ACCOUNT))
            {
                moCustomerAccount = cCustomerAccount.Deserialise(getIntent().getStringExtra(kARG_CUSTOMER_ACCOUNT));
            }

            // if there is an HQCustomer then use it in preference to an account.
            moCustomer = cApplicationData.sharedApplicationData(this).getCurrentCustomer();
            // The current customer is checked first, so a passed account only takes effect when
            // there is no current customer.
            if(moCustomer != null)
            {
                lblTitle.setText(moCustomer.CustomerName);
                mSetupListAdapterForCustomerItem();
            }
            else
            {
                if(moCustomerAccount != null)
                {
                    lblTitle.setText(moCustomerAccount.Name);
                    // This path only sets the title and calls the account setup method; no loader
                    // is started for it in onResume, which checks moCustomer alone.
                    mSetupListAdapterFromCustomerAccount();
                }
                else
                {
                    // With neither a customer nor an account there is nothing to list, so the
                    // screen closes at once.
                    finish();
                }
            }
        }
        catch (Exception ex)
        {
            // Any failure is logged and the activity is left open in whatever state it reached.
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "onCreate", ex);
        }
    }

    @Override
    protected void onResume()
    {
        try
        {
            super.onResume();

            // The query in onCreateLoader needs moCustomer, so the loader is started only when
            // there is a customer.
            if(moCustomer != null)
            {
                Loader<String> oLoader = getSupportLoaderManager().getLoader(kURL_ADDRESS_LOADER);
                // The first resume creates the loader; every later resume restarts it, so
                // returning to this screen reloads the addresses from the provider.
                if(oLoader == null)
                {
                    getSupportLoaderManager().initLoader(kURL_ADDRESS_LOADER, null, this);
                }
                else
                {
                    getSupportLoaderManager().restartLoader(kURL_ADDRESS_LOADER, null, this);
                }
            }
        }
        catch (Exception ex)
        {

            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "onResume", ex);
        }
    }

    private void mSetupListAdapterFromCustomerAccount()
    {

    }

    private void mSetupListAdapterForCustomerItem()
    {
        // Columns and widget ids are paired by index: the value of column CA_Address1 is shown in
        // the view address_line1 of each row.
        String[] sListFields = new String[] { "CA_Address1"};
        int[] intWidgetID = new int[] {R.id.address_line1};

        // The adapter starts with a null cursor and flags 0; rows appear only when onLoadFinished
        // swaps in the loaded cursor.
        moAddressAdapter = new cSelectAddressCursorAdapter(this,R.layout.list_selectedaddress,null,sListFields,intWidgetID,0);

        lstAddress.setAdapter(moAddressAdapter); // empty cursor adapter added

        lstAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> oParent, View oView, int intPosition, long intID) {

                try
                {

                    // The cast relies on the adapter returning its cursor, positioned on the
                    // tapped row, as the item.
                    Cursor oCursor = (Cursor) oParent.getItemAtPosition(intPosition);
                    if(oCursor != null)
                    {
                        // The row's _id is read as text and passed back as the selected address
                        // number.
                        String strAddressNumber =  oCursor.getString(oCursor.getColumnIndex("_id"));
                        if(TextUtils.isEmpty(strAddressNumber) == false)
                        {
                            Intent oFinishIntent = new Intent();
                            // The caller reads the result under the key "SelectedAddressNumber".
                            oFinishIntent.putExtra("SelectedAddressNumber", strAddressNumber);

                            // Selected Data Set, so finish
                            setResult(Activity.RESULT_OK, oFinishIntent);
                            finish();
                        }
                        else
                        {
                            // An empty id shows a toast and keeps the screen open so another row
                            // can be tried.
                            cApplicationData.ShowToast(FrmSelectAddressActivity.this,"Address Not Found");
                        }
                    }
                }
                catch(Exception ex)
                {
                    cApplicationData.LogExceptionInGoogleAnalytics(FrmSelectAddressActivity.this, TAG, "setOnItemClickListener", ex);
                }

            }

        });

    }

    @Override
    public Loader<Cursor> onCreateLoader(int intLoaderID, Bundle oBundle) // called by LoaderManager when new Loader object is needed
    {
        // onCreateLoader must construct and return a CursorLoader
        String[] sqlSelectionArgs = new String[1];

        try
        {
            if(moCustomer != null)
            {
                // all addresses of the current customer
                String sqlWhere = "CA_CustomerID=?";

                // The customer id is bound to the ? placeholder instead of being joined into the
                // WHERE text.
                sqlSelectionArgs[0] = moCustomer.CustomerID;

                // A null projection asks for every column of the address table; rows are sorted by
                // _id.
                return new CursorLoader(this,cCustomerAddressItem.kCONTENT_URI,null,sqlWhere,sqlSelectionArgs, "_id");
            }

        }
        catch (Exception ex)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "onCreateLoader", ex);
        }

        // Reached when there is no customer or building the query throws; the loader must not
        // return null, and one that never queries is returned.
        return new Loader<Cursor>(this); // if we get here then an empty Loader is returned
    }

    @Override
    public void onLoadFinished(Loader<Cursor> oLoader, Cursor oCursor) // called after the cursor contains all it's data
    {
        try
        {
            // swapCursor swaps in the new cursor without closing the old one; the LoaderManager
            // owns the cursors it delivered.
            moAddressAdapter.swapCursor(oCursor);

        }
        catch (Exception ex)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "onLoadFinished", ex);
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> oLoader) // called by LoaderManager when loader is reset and so data invalidated
    {
        // change the underlying Cursor to null
        try
        {
            // The adapter drops its reference here so it stops reading a cursor the loader is
            // about to invalidate.
            moAddressAdapter.swapCursor(null);
        }
        catch (Exception ex)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(this, TAG, "onLoaderReset", ex);
        }

    }


}
