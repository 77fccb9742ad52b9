package uk.co.ixnenex.hydraquip.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cCustomerAccount;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

/**
 * Adapter used to display customer accounts.
 */
public class cCustomerAccountAdapter extends ArrayAdapter<cCustomerAccount>
{

	private final String TAG = "cCustomerAccountAdapter";

	private boolean mIsServiceQuote;
	private int mintViewResourceId; // Xml View Resource


	/**
	 * Constructor to create the content.
	 * 
	 * @param oContext The context.
	 * @param intViewResourceId The page resource id.
	 * @param lstCustomerAccounts list of customer accounts
	 */
	public cCustomerAccountAdapter(Context oContext, int intViewResourceId,
			ArrayList<cCustomerAccount> lstCustomerAccounts)
	{
		super(oContext, intViewResourceId, lstCustomerAccounts);
		this.mintViewResourceId = intViewResourceId;
		// The three-argument constructor always uses the normal "view" button label.
		mIsServiceQuote=false;
	}
	
	/**
	 * Constructor to create the content.
	 * 
	 * @param oContext The context.
	 * @param intViewResourceId The page resource id.
	 * @param lstCustomerAccounts list of customer accounts
	 * @param IsServiceQuote whether service quote
	 */
	public cCustomerAccountAdapter(Context oContext, int intViewResourceId,
			ArrayList<cCustomerAccount> lstCustomerAccounts, boolean IsServiceQuote)
	{
		super(oContext, intViewResourceId, lstCustomerAccounts);
		this.mintViewResourceId = intViewResourceId;
		this.mIsServiceQuote=IsServiceQuote;
	}


	/**
	 * Get the inflated view.
	 * 
	 * @param intPosition The item position in the array adapter.
	 * @param oConvertView the view
	 * @param oParent the parent view
	 * @return The inflated version of the view that was requested
	 */
	@Override
	public View getView(int intPosition, View oConvertView, ViewGroup oParent)
	{
		try
		{
			// Create a new view if one is not there
			if (oConvertView == null)
			{
				// Get the inflater service
				LayoutInflater oViewInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflate view from xml
				oConvertView = oViewInflater.inflate(mintViewResourceId, null);
			}
			
			// The button text is set on every call because a reused view may come from the other
			// mode.
			Button objButton = (Button) oConvertView.findViewById(R.id.btn_view);
			if(mIsServiceQuote){
				// The service-quote flag only changes the button label. The rows are filled the
				// same way in both modes.
				objButton.setText(R.string.jobquote_customeraccount_add_quote);
			}
			else{
				objButton.setText(R.string.btn_view);
			}

			// Get item to display
			cCustomerAccount oCustomerAccount = getItem(intPosition);

			// Put values into the views
			if (oCustomerAccount != null)
			{
				TextView txtName = (TextView) oConvertView.findViewById(R.id.txt_name);
				TextView txtAccountCode = (TextView) oConvertView.findViewById(R.id.txt_account_code);

				if (txtName != null)
				{
					txtName.setText(oCustomerAccount.Name);
				}

				if (txtAccountCode != null)
				{
					txtAccountCode.setText(oCustomerAccount.AccountCode);
				}
			}
		}
		catch (Exception e)
		{
			// The exception is logged, and the view is still returned, possibly only partly
			// filled.
			cApplicationData.LogExceptionInGoogleAnalytics(getContext(), TAG, "cCustomerAccountAdapter.getView()", e);
		}

		return oConvertView;
	}
}
