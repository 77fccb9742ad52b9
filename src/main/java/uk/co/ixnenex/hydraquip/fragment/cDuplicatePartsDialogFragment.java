/*
 * Lets the user duplicate one product or all eligible products of the current job a chosen number
 * of times. After loading the arguments, onViewCreated clones the matching products into
 * marrJobProducts; each clone gets a new key from the content resolver. Each clone is shown as a
 * row whose quantity field writes back into that clone by list position. If nothing can be cloned,
 * the dialog dismisses itself. Submit checks the quantities and parses the copy count, then passes
 * the clones and the count to FrmBasketActivity and dismisses.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import uk.co.ixnenex.hydraquip.FrmBasketActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cJobDetailsItem;
import uk.co.ixnenex.hydraquip.database.extended.cJobProductItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

public class cDuplicatePartsDialogFragment extends DialogFragment
{
	/* Private Final Strings */
	private static final String TAG = "DuplicatePartsDialog";
	
	/**
	 * Keys for the single-product Number and the duplicate-all flag written by newInstance.
	 */
	private static final String kARG_JOB_PROD_NUMBER = "jobProductNumber";
	private static final String kARG_JOB_PROD_ALL = "jobProductAll";
	
	/* Callback Interface */
	/**
	 * Callback interface that must be implemented by the Container Activity
	 */
	public interface iDuplicatePartsDialogListener
	{
		/**
		 * Called when the duplicate parts have been submitted
		 *
		 * @param pmarrJobProducts The products to duplicate
		 * @param pintNumberOfCopies The number of copies entered
		 */
		void onDuplicatePartsSubmit(ArrayList<cJobProductItem> pmarrJobProducts, int pintNumberOfCopies);
	}
	
	/* Private Vars */
	private ArrayList<cJobProductItem> marrJobProducts;
	/**
	 * When true, the whole job is duplicated and mstrJobProductNumber is ignored.
	 */
	private boolean mblnDuplicateAll;
	/**
	 * ProductIDs that are never cloned in duplicate-all mode. It is a fixed literal list plus
	 * string resources, built in mLoadBundleArguments.
	 */
	private List<String> marrExludedProducts;
	private String mstrJobProductNumber;
	
	/* Private Views */
	private LinearLayout lytContainer;
	private EditText txtNumberOfCopies;
	
	/**
	 * Use this factory method to create a new instance of
	 * this fragment using the provided parameters.
	 *
	 * @param strJobProductNumber Job Product Number
	 * @param blnAll              Duplicate all
	 * @return A new instance of fragment cDuplicatePartsDialogFragment.
	 */
	public static cDuplicatePartsDialogFragment newInstance(String strJobProductNumber, boolean blnAll)
	{
		cDuplicatePartsDialogFragment fragment = new cDuplicatePartsDialogFragment();
		Bundle args = new Bundle();
		args.putString(kARG_JOB_PROD_NUMBER, strJobProductNumber);
		args.putBoolean(kARG_JOB_PROD_ALL, blnAll);
		fragment.setArguments(args);
		return fragment;
	}
	
	/**
	 * Android recreates fragments through a public no-argument constructor, which is why the state
	 * travels in the arguments Bundle.
	 */
	public cDuplicatePartsDialogFragment() { }
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Removes the dialog's own title bar, so the inflated layout supplies the whole
		// appearance.
		setStyle(STYLE_NO_TITLE, R.style.CustomDialogTheme2);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.dialog_duplicate_parts, container);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		try
		{
			super.onViewCreated(view, savedInstanceState);
			
			lytContainer = (LinearLayout) view.findViewById(R.id.duplicateparts_lytcontainer);
			
			/* Set onclick listeners */
			((Button) view.findViewById(R.id.duplicateparts_btnsubmit)).setOnClickListener(btnSubmit_Click);
			((Button) view.findViewById(R.id.duplicateparts_btncancel)).setOnClickListener(btnCancel_Click);
			
			txtNumberOfCopies = (EditText) view.findViewById(R.id.duplicateparts_txtnumberofcopies);
			
			/* Load Bundle Arguments */
			mLoadBundleArguments();
			
			/* Get the current job */
			cJobDetailsItem oCurrentJob = cApplicationData.sharedApplicationData(getActivity()).getCurrentJobDetails();
			
			if (mblnDuplicateAll)
			{
				marrJobProducts = new ArrayList<>();
				// Keeps the job's product order. Each product whose ProductID is not in the
				// exclusion list is cloned; the others are skipped.
				for (cJobProductItem oJobProduct : oCurrentJob.Products)
				{
					/* Exclude specific products, e.g. MOBN, MOBC... */
					if (!marrExludedProducts.contains(oJobProduct.ProductID)) { marrJobProducts.add(mCloneJobProduct(oJobProduct)); }
				}
			}
			else if (!TextUtils.isEmpty(mstrJobProductNumber))
			{
				// If no product has this Number, marrJobProducts stays null and the dialog
				// dismisses itself below.
				cJobProductItem oJobProduct = mGetJobProduct(mstrJobProductNumber, oCurrentJob.Products);
				if (oJobProduct != null)
				{
					marrJobProducts = new ArrayList<>();
					marrJobProducts.add(mCloneJobProduct(oJobProduct));
				}
			}
			
			if (marrJobProducts != null && marrJobProducts.size() > 0)
			{
				for (int i = 0; i < marrJobProducts.size(); i++)
				{
					// Index i becomes the row's watcher position, so edits in row i change
					// marrJobProducts.get(i).
					View vwProductItem = mCreateProductItem(i, marrJobProducts.get(i));
					lytContainer.addView(vwProductItem);
				}
			}
			else { dismiss(); }
			
			/* Show keyboard automatically */
			getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		}
		catch (Exception e) { cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onViewCreated", getActivity(), e); }
	}
	
	/* Custom Methods */
	
	private View mCreateProductItem(final int intPosition, final cJobProductItem oJobProduct)
	{
		/* Inflates the layout from the fragment Layout XML */
		View vwLayout = getLayoutInflater().inflate(R.layout.list_duplicate_part_item, null);
		
		/* Get Views */
		TextView txtProduct = (TextView) vwLayout.findViewById(R.id.list_duplicatepart_product);
		TextView txtDescription = (TextView) vwLayout.findViewById(R.id.list_duplicatepart_productdesc);
		EditText txtCurrent = (EditText) vwLayout.findViewById(R.id.list_duplicatepart_current);
		
		/* Set texts */
		txtProduct.setText(oJobProduct.ProductID);
		txtDescription.setText(oJobProduct.ProdDesc);
		txtCurrent.setText(String.valueOf(oJobProduct.ProdQty));
		txtCurrent.setTag(oJobProduct.Number);
		
		// The anonymous watcher closes over the fragment and finds its clone through getPosition
		// rather than through oJobProduct.
		QuantityTextWatcher watcher = new QuantityTextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				String strField = s.toString();
				// The text is accepted if it is all digits once the dots are removed. For example,
				// "2.5" becomes "25", passes, and stores 2.5. "1.2.3" passes this test, but
				// parseDouble throws, which is logged and leaves the quantity unchanged. Empty
				// text or a minus sign leaves the previous value.
				if (!TextUtils.isEmpty(strField) && TextUtils.isDigitsOnly(strField.replace(".", "")))
				{
					try { marrJobProducts.get(getPosition()).ProdQty = Double.parseDouble(strField); }
					catch (Exception e) { cApplicationData.LogExceptionInGoogleAnalytics(TAG, "afterTextChanged", getContext(), e); }
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) { }
		};
		
		// Set after construction because the anonymous subclass cannot take constructor arguments.
		watcher.setPosition(intPosition);
		txtCurrent.addTextChangedListener(watcher);
		
		return vwLayout;
	}
	
	private cJobProductItem mGetJobProduct(String strProductNumber, ArrayList<cJobProductItem> arrProducts)
	{
		// Returns the first product whose Number equals the given one, or null when none does.
		for (cJobProductItem oJobProduct : arrProducts) { if (oJobProduct.Number.equals(strProductNumber)) { return oJobProduct; } }
		return null;
	}
	
	private boolean mValidate()
	{
		// An empty count only shows a toast here and does not fail validation. The parse in
		// btnSubmit_Click then fails, shows its own toast and keeps the dialog open.
		String strNumOfCopies = txtNumberOfCopies.getText().toString().trim();
		
		if (TextUtils.isEmpty(strNumOfCopies))
		{
			cApplicationData.ShowToast(getActivity(), "Please enter Number of Copies");
		}
		
		// Stops at the first product with a quantity of zero or less and names it in the toast. An
		// empty or null list fails without a message.
		if (marrJobProducts != null && marrJobProducts.size() > 0)
		{
			for (cJobProductItem oJobProduct : marrJobProducts)
			{
				if (oJobProduct.ProdQty <= 0)
				{
					cApplicationData.ShowToast(getActivity(), "Please enter quantity for " + oJobProduct.ProductID);
					return false;
				}
			}
		}
		else { return false; }
		
		return true;
	}
	
	private cJobProductItem mCloneJobProduct(cJobProductItem oDuplicateProduct) throws Exception
	{
		// Copies only JobNumber, ProductID, ProdDesc, ProdQty and SalesUnits. Any failure getting
		// the new key propagates to onViewCreated's catch.
		cJobProductItem oNewJobProduct = new cJobProductItem();
		
		oNewJobProduct.JobNumber = oDuplicateProduct.JobNumber;
		oNewJobProduct.Number = oNewJobProduct.GetNextPrimaryKey(getActivity().getContentResolver());
		oNewJobProduct.ProductID = oDuplicateProduct.ProductID;
		oNewJobProduct.ProdDesc = oDuplicateProduct.ProdDesc;
		oNewJobProduct.ProdQty = oDuplicateProduct.ProdQty;
		oNewJobProduct.SalesUnits = oDuplicateProduct.SalesUnits;
		
		return oNewJobProduct;
	}
	
	private void mLoadBundleArguments()
	{
		// Arrays.asList gives a fixed-size list. contains compares whole strings exactly,
		// including case.
		marrExludedProducts = Arrays.asList("MOBC", "DEPOTCALL", "MOBD", "MOBN", "MOBCN", "APP-MISC",
											getResources().getString(R.string.APP_JOBNUM_PRODUCT_ID),
											getResources().getString(R.string.APP_ORDERNUM_PRODUCT_ID),
											getResources().getString(R.string.productid_exclude_cc),
											getResources().getString(R.string.productid_exclude_hose_return),
											getResources().getString(R.string.productid_exclude_serv_damage),
											getResources().getString(R.string.productid_exclude_serv_desc),
											getResources().getString(R.string.productid_exclude_serv_fo),
											getResources().getString(R.string.productid_exclude_serv_nut),
											getResources().getString(R.string.productid_exclude_serv_oring),
											getResources().getString(R.string.productid_exclude_serv_wear),
											getResources().getString(R.string.productid_exclude_system_check));
		
		Bundle bndArgs = getArguments();
		if (bndArgs != null)
		{
			// Absent keys leave the defaults: false for duplicate-all and null for the product
			// number.
			if (bndArgs.containsKey(kARG_JOB_PROD_ALL)) { mblnDuplicateAll = bndArgs.getBoolean(kARG_JOB_PROD_ALL); }
			if (bndArgs.containsKey(kARG_JOB_PROD_NUMBER)) { mstrJobProductNumber = bndArgs.getString(kARG_JOB_PROD_NUMBER); }
		}
	}
	
	/* Event Listeners */
	
	View.OnClickListener btnSubmit_Click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try
			{
				// Nothing happens unless validation passes and the host is a FrmBasketActivity,
				// which is called directly rather than through iDuplicatePartsDialogListener.
				if (mValidate() && getActivity() != null && getActivity() instanceof FrmBasketActivity)
				{
					String strNumOfCopies = txtNumberOfCopies.getText().toString().trim();
					int intNumOfCopies;
					
					// "3" gives 3, while "" or "3.5" show a toast and return with the dialog still
					// open. A value of "0" is parsed and passed on unchanged.
					try { intNumOfCopies = Integer.parseInt(strNumOfCopies); }
					catch (Exception e)
					{
						cApplicationData.ShowToast(getActivity(), "Please enter valid Number of Copies");
						return;
					}
					
					((FrmBasketActivity) getActivity()).onDuplicatePartsSubmit(marrJobProducts, intNumOfCopies);
					
					// Dismisses only after the host has received the clones and the copy count.
					dismiss();
				}
			}
			catch (Exception e) { cApplicationData.LogExceptionInGoogleAnalytics(v.getContext(), TAG, "btnSubmit_Click()", e); }
		}
	};
	
	View.OnClickListener btnCancel_Click = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			try { dismiss(); }
			catch (Exception e) { cApplicationData.LogExceptionInGoogleAnalytics(v.getContext(), TAG, "btnSubmit_Click()", e); }
		}
	};
	
	/**
	 * Lets each row's TextWatcher remember which marrJobProducts index it edits. Subclasses supply
	 * the three TextWatcher callbacks.
	 */
	abstract class QuantityTextWatcher implements TextWatcher
	{
		
		private int mintPosition;
		
		public void setPosition(int position) { mintPosition = position; }
		
		public int getPosition() { return mintPosition; }
	}
	
}
