/*
 * Edits a single stock order. It reads the selected order and shipping address from an
 * activity-scoped cStockOrderViewModel and shows the status, urgency, address and parts list. The
 * user can add parts through a product search activity, load suggested parts for a date range,
 * change quantities in a dialog, and then submit the order or save it as a local draft.
 * onCreateView binds the views, sets a default seven-day range and fills the urgency spinner
 * before mBindLiveData loads or creates the order and keeps an unchanged copy for change
 * detection. The order's ProductList, marrParts and the adapter all share one list object, and
 * IsSubmitInProgress blocks repeated Save taps.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.material.textfield.TextInputEditText;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import uk.co.ixnenex.hydraquip.FrmProductSearchActivity;
import uk.co.ixnenex.hydraquip.FrmStockOrderActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.adapters.cStockOrderPartsRecyclerViewAdapter;
import uk.co.ixnenex.hydraquip.database.cDatabaseManager;
import uk.co.ixnenex.hydraquip.database.extended.cShippingAddressItem;
import uk.co.ixnenex.hydraquip.database.extended.cStockOrderItem;
import uk.co.ixnenex.hydraquip.database.extended.cStockOrderPartItem;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cStockOrderViewModel;
import uk.co.ixnenex.hydraquip.processclasses.eStockOrderStatusEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.eStockOrderUrgencyEnumerator;
import uk.co.ixnenex.hydraquip.processclasses.iRecyclerViewClickListener;
import uk.co.ixnenex.hydraquip.webservice.cServerTime;

/**
 * Almost every navigation and dialog action casts getActivity() to FrmStockOrderActivity and
 * silently does nothing under any other host.
 */
public class FrmStockOrderEditFragment extends Fragment {

    /**
     * Request code passed to startActivityForResult in btnAddParts; onActivityResult accepts a
     * result only when it carries this same value.
     */
    private static final int kACTIVITY_PRODUCT_SEARCH = 100;
    private final static String TAG = "StockOrderEditFrgmt";

    /**
     * Returned by ButterKnife.bind in onCreateView and released in onDestroyView, so the bound
     * views must not be touched after the view is destroyed.
     */
    private Unbinder unbinder;
    //region ***** Controls *****
    @BindView(R.id.so_edit_errortext)
    AppCompatTextView txtErrorText;
    @BindView(R.id.so_edit_lblStatus)
    AppCompatTextView lblStatus;
    @BindView(R.id.so_edit_lbladdress)
    AppCompatTextView lblAddress;
    /**
     * Coloured from the order status in mBindLiveData; statuses without their own case use the
     * draft colour.
     */
    @BindView(R.id.lst_so_statusindicator)
    View vStatusIndicator;
    @BindView(R.id.so_edit_spUrgency)
    AppCompatSpinner spUrgency;
    @BindView(R.id.so_edit_fromdate)
    Button mbtnFromDate;
    @BindView(R.id.so_edit_todate)
    Button mbtnToDate;
    @BindView(R.id.so_edit_list)
    RecyclerView mRecyclerView;
    @BindView(R.id.so_edit_btnsave)
    Button btnSave;
    @BindView(R.id.so_edit_btnaddparts)
    Button btnAddParts;
    @BindView(R.id.so_edit_btnedit)
    Button btnEdit;
    @BindView(R.id.so_edit_btndelete)
    Button btnDelete;
    @BindView(R.id.so_edit_lytprogress)
    FrameLayout lytProgress;
    @BindView(R.id.so_edit_saveadd_yes)
    AppCompatRadioButton rdoSaveAddress_Yes;
    @BindView(R.id.so_edit_saveadd_no)
    AppCompatRadioButton rdoSaveAddress_No;
    /**
     * Hidden in mBindLiveData for orders that already have a positive SOID, and shown for new or
     * local-only orders.
     */
    @BindView(R.id.so_edit_lytsaveadd)
    RelativeLayout lytSaveAddress;
    /**
     * Hidden by mSetupAdapter as soon as any parts list is shown in the RecyclerView.
     */
    @BindView(R.id.so_edit_lytautogenbasket)
    LinearLayoutCompat lytAutoGenBasket;
    /**
     * Tapping this layout loads the suggested parts for the current from/to range, replacing the
     * order's parts.
     */
    @BindView(R.id.so_edit_lytrecentpart)
    LinearLayoutCompat lytRecentParts;


    //endregion

    //region ***** Member Variables *****
    private Date moFromDate;
    /**
     * moFromDate and moToDate bound the suggested-stock query and are written only through
     * setFromDate and setToDate, which also update the button labels.
     */
    private Date moToDate;

    /**
     * Scoped to the activity rather than the fragment, so the selected order, address and original
     * snapshot outlive this view and are shared with the activity's other screens.
     */
    private cStockOrderViewModel moStockOrderViewModel;
    private cStockOrderPartsRecyclerViewAdapter moAdapter;
    /**
     * Part whose quantity dialog is open; set when a row is tapped and updated in place by
     * OnDialogDismiss.
     */
    private cStockOrderPartItem moEditStockOrderPart;
    /**
     * Copy of the order taken when it was first loaded; btnCancel compares the current order
     * against it with isEqualTo to decide whether anything changed.
     */
    private cStockOrderItem moOriginalStockOrder;
    /**
     * Always the same object stored as the view model's selected order, so edits made here are
     * seen by other code using that view model.
     */
    private cStockOrderItem moCurrentStockOrder;

    /**
     * Always reassigned to moCurrentStockOrder.ProductList, so in-place changes to a part are
     * visible both to the order that is saved and to the adapter.
     */
    private ArrayList<cStockOrderPartItem> marrParts;

    /**
     * Set before a save starts and cleared when validation fails or when the submit LiveData
     * reports back; while it is true, btnSave ignores taps.
     */
    private boolean IsSubmitInProgress;
    //endregion

    //region ***** RecyclerView Controls *****

    iRecyclerViewClickListener mListener = new iRecyclerViewClickListener() {
        // Tapping a row opens the quantity dialog for that part, but only when the order is
        // editable and the position is inside the current list.
        @Override
        public void onClick(View oView, int intPosition) {
            try {
                if (mCanEditStockOrder() && marrParts != null && marrParts.size() > intPosition) {
                    moEditStockOrderPart = marrParts.get(intPosition);
                    mShowQuantityDialogFragment(moEditStockOrderPart.PRID);
                }
            } catch (Exception oEx) {
                cApplicationData.LogExceptionInGoogleAnalytics(
                        getActivity(), TAG, "mListener.onClick", oEx);
            }
        }

        // Removes the part at the given position from the order, then builds a new adapter over
        // the shortened list so the rows redraw.
        @Override
        public void EditItem(int intPosition) {
            try {
                if (mCanEditStockOrder() && marrParts != null && marrParts.size() > intPosition) {
                    cStockOrderPartItem oPart = marrParts.get(intPosition);
                    moCurrentStockOrder.ProductList.remove(oPart);
                    marrParts = moCurrentStockOrder.ProductList;
                    mSetupAdapter();
                }
            } catch (Exception oEx) {
                cApplicationData.LogExceptionInGoogleAnalytics(
                        getActivity(), TAG, "mListener.EditItem", oEx);
            }
        }
    };

    //endregion


    //region ***** Constructors *****
    public FrmStockOrderEditFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with an empty arguments bundle; everything it shows comes from the
     * shared view model instead.
     */
    public static FrmStockOrderEditFragment newInstance() {
        FrmStockOrderEditFragment fragment = new FrmStockOrderEditFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }
    //endregion

    //region ***** Fragment Lifecycle *****
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            try {
                Bundle arrBndle = getArguments();
            } catch (Exception oEx) {
                cApplicationData.LogExceptionInGoogleAnalytics(
                        getActivity(), TAG, "onCreate", oEx);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View oView;
        try {
            oView = inflater.inflate(R.layout.fragment_stock_order_edit, container, false);
            unbinder = ButterKnife.bind(this, oView);

            // Uses the activity as the owner so this fragment gets the same cStockOrderViewModel
            // instance as the rest of the stock order screens.
            moStockOrderViewModel = ViewModelProviders.of(getActivity()).get(cStockOrderViewModel.class);

            // Default range is the seven days up to server time: the "to" date is taken first
            // because the same Calendar is then moved back. For example, a server date of the 3rd
            // gives a "from" date of the 26th of the previous month, because Calendar handles the
            // wrap.
            Calendar oCal = Calendar.getInstance();
            oCal.setTime(cServerTime.Now(getActivity()));
            setToDate(oCal.getTime());
            oCal.add(Calendar.DAY_OF_MONTH, -7);
            setFromDate(oCal.getTime());

            // Lists every urgency value in declaration order; mBindLiveData selects a position by
            // the enum ordinal, so the adapter must be set before that call and in this order.
            ArrayAdapter<eStockOrderUrgencyEnumerator> oSOUArrayAdapter = new ArrayAdapter<>(
                    getActivity(),
                    android.R.layout.simple_spinner_dropdown_item,
                    eStockOrderUrgencyEnumerator.values());

            spUrgency.setAdapter(oSOUArrayAdapter);
            // Runs after the spinner has its adapter and before the selection listener is
            // attached, loading or creating the order that the listener below writes into.
            mBindLiveData();

            spUrgency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                    try {
                        // Copies the chosen urgency id into the order; SaveStockOrder reads the
                        // spinner again, so the saved value follows the spinner even if this
                        // callback never ran.
                        moCurrentStockOrder.SOUID = ((eStockOrderUrgencyEnumerator) spUrgency.getSelectedItem()).getEnumID();
                    } catch (Exception oEx) {
                        cApplicationData.LogExceptionInGoogleAnalytics(
                                getActivity(), TAG, "spUrgency.setOnItemSelected", oEx);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        } catch (Exception oEx) {
            cApplicationData.LogExceptionInGoogleAnalytics(
                    getActivity(), TAG, "onCreateView", oEx);
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        return oView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled searches, other request codes and empty results.
        if (resultCode == Activity.RESULT_OK && requestCode == kACTIVITY_PRODUCT_SEARCH && data != null) {
            try {
                //Add Parts back to Stock Order List
                String ProductID = null;
                // Assigned exactly once below, which keeps it effectively final so the observer
                // can capture it.
                double dblProdQty;
                if (data.hasExtra("ProdID")) {
                    ProductID = data.getStringExtra("ProdID");
                }
                String Quantity = null;
                if (data.hasExtra("ProductQuantity")) {
                    Quantity = data.getStringExtra("ProductQuantity");
                }
                // Both the product id and the quantity text must be present; otherwise the result
                // is dropped without a message. Non-numeric quantity text makes parseDouble throw,
                // and the outer catch logs it.
                if (!TextUtils.isEmpty(ProductID) && !TextUtils.isEmpty(Quantity)) {
                    dblProdQty = Double.parseDouble(Quantity);
                    // A quantity of zero or below shows the quantity error dialog instead of
                    // loading the part.
                    if (dblProdQty > 0) {
                        //Load Stock Order Part for PRID Add to recyclerview
                        moStockOrderViewModel.LoadStockOrderPartForPRID(ProductID, getActivity()).observe(this, new Observer<cStockOrderPartItem>() {
                            @Override
                            public void onChanged(cStockOrderPartItem oPart) {
                                try {
                                    if (oPart != null) {
                                        // The searched quantity replaces the loaded part's
                                        // quantity. The part is always appended, so adding a
                                        // product id already in the list creates a second row
                                        // rather than merging the two.
                                        oPart.Quantity = dblProdQty;
                                        if (moCurrentStockOrder.ProductList == null) {
                                            moCurrentStockOrder.ProductList = new ArrayList<>();
                                        }
                                        moCurrentStockOrder.ProductList.add(oPart);
                                        marrParts = moCurrentStockOrder.ProductList;
                                        mSetupAdapter();
                                    } else {
                                        mShowError("Unable to Load Part");
                                    }
                                } catch (Exception oEx) {
                                    cApplicationData.LogExceptionInGoogleAnalytics(
                                            getActivity(), TAG, "moStockOrderViewModel.LoadStockOrderPartForPRID", oEx);
                                }
                            }
                        });
                    } else {
                        mShowError(getString(R.string.so_edit_stock_order_qtyerror));
                    }
                }

            } catch (Exception oEx) {
                cApplicationData.LogExceptionInGoogleAnalytics(
                        getActivity(), TAG, "onActivityResult", oEx);
            }
        }
    }

    @Override
    public void onDestroyView() {
        try {
            super.onDestroyView();
            // Releases the ButterKnife bindings made in onCreateView.
            unbinder.unbind();
        } catch (Exception oEx) {
            cApplicationData.LogExceptionInGoogleAnalytics(
                    getActivity(), TAG, "onDestroyView", oEx);
        }
    }

//endregion

    //region ***** Button Click *****

    @OnClick(R.id.so_edit_btnsave)
    public void btnSave(View oView) {
        try {
            // The first tap sets the flag and later taps are ignored until SaveStockOrder or its
            // submit observer clears it again.
            if (!IsSubmitInProgress) {
                IsSubmitInProgress = true;
                // Passing true takes the submit path rather than the local draft save.
                SaveStockOrder(true);
            }
        } catch (Exception oEx) {
            cApplicationData.LogExceptionInGoogleAnalytics(
                    getActivity(), TAG, "btnSave", oEx);
        }
    }

    @OnClick(R.id.so_edit_btncancel)
    public void btnCancel(View oView) {
        try {
            // An unchanged order simply returns to history. A changed PENDING or PART_SHIPPED
            // order asks to cancel, a changed DRAFT asks to save, and a changed order in any other
            // status also gets the cancel dialog.
            if (moCurrentStockOrder.isEqualTo(moOriginalStockOrder)) {
                if (getActivity() != null && getActivity() instanceof FrmStockOrderActivity) {
                    // No changes, return to Stock Order History Fragment
                    ((FrmStockOrderActivity) getActivity()).ShowStockOrderHistoryFragment();
                }
            } else if (moCurrentStockOrder.getStatus() == eStockOrderStatusEnumerator.PENDING ||
                    moCurrentStockOrder.getStatus() == eStockOrderStatusEnumerator.PART_SHIPPED) {
                if (getActivity() instanceof FrmStockOrderActivity) {
                    ((FrmStockOrderActivity) getActivity()).ShowCancelDialog();
                }
            } else if (moCurrentStockOrder.getStatus() == eStockOrderStatusEnumerator.DRAFT) {
                if (getActivity() instanceof FrmStockOrderActivity) {
                    ((FrmStockOrderActivity) getActivity()).ShowSaveDialog();
                }

            } else {
                if (getActivity() instanceof FrmStockOrderActivity) {
                    ((FrmStockOrderActivity) getActivity()).ShowCancelDialog();
                }
            }
        } catch (Exception oEx) {
            cApplicationData.LogExceptionInGoogleAnalytics(
                    getActivity(), TAG, "btnCancel", oEx);
        }
    }

    @OnClick(R.id.so_edit_btndelete)
    public void btnDelete(View oView) {
        try {
            // Deletion is offered only for drafts that have never received a server SOID; any
            // other order ignores the tap.
            if (moCurrentStockOrder.getStatus() == eStockOrderStatusEnumerator.DRAFT && moCurrentStockOrder.SOID == null) {
                if (getActivity() instanceof FrmStockOrderActivity) {
                    ((FrmStockOrderActivity) getActivity()).ShowDeleteDialog();
                }
            }
        } catch (Exception oEx) {
            cApplicationData.LogExceptionInGoogleAnalytics(
                    getActivity(), TAG, "btnDelete", oEx);
        }
    }

    @OnClick(R.id.so_edit_btnedit)
    public void btnEdit(View oView) {
        try {
            // Opens the shipping address editor; the address chosen there comes back through the
            // view model's selected shipping address, which mBindLiveData reads.
            if (getActivity() instanceof FrmStockOrderActivity) {
                ((FrmStockOrderActivity) getActivity()).ShowShippingAddressEditFragment();
            }
        } catch (Exception oEx) {
            cApplicationData.LogExceptionInGoogleAnalytics(
                    getActivity(), TAG, "btnEdit", oEx);
        }
    }

    @OnClick(R.id.so_edit_btnaddparts)
    public void btnAddParts(View oView) {
        try {
            // The StockOrderList flag marks the search as picking for a stock order; the chosen
            // part returns to onActivityResult as the ProdID and ProductQuantity string extras.
            Intent oIntent = new Intent(getActivity(), FrmProductSearchActivity.class);
            oIntent.putExtra("StockOrderList", true);
            startActivityForResult(oIntent, kACTIVITY_PRODUCT_SEARCH);
        } catch (Exception oEx) {
            cApplicationData.LogExceptionInGoogleAnalytics(
                    getActivity(), TAG, "btnAddParts", oEx);
        }
    }

    @OnClick(R.id.so_edit_fromdate)
    public void btnFromDate_onClick(View oView) {
        try {
            // Passes the current date and true to mark the "from" end of the range;
            // btnToDate_onClick passes false for the "to" end.
            if (getActivity() != null && getActivity() instanceof FrmStockOrderActivity) {
                ((FrmStockOrderActivity) getActivity()).ShowDatePickerDialog(moFromDate, true);
            }
        } catch (Exception oEx) {
            cApplicationData.LogExceptionInGoogleAnalytics(
                    getActivity(), TAG, "btnFromDate_onClick", oEx);
        }
    }

    @OnClick(R.id.so_edit_todate)
    public void btnToDate_onClick(View oView) {
        try {

            if (getActivity() != null && getActivity() instanceof FrmStockOrderActivity) {
                ((FrmStockOrderActivity) getActivity()).ShowDatePickerDialog(moToDate, false);
            }
        } catch (Exception oEx) {
            cApplicationData.LogExceptionInGoogleAnalytics(
                    getActivity(), TAG, "btnToDate_onClick", oEx);
        }
    }

    @OnClick(R.id.so_edit_lytrecentpart)
    public void btnRecentParts(View oView) {
        try {
            LoadSuggestedStockList();
        } catch (Exception oEx) {
            cApplicationData.LogExceptionInGoogleAnalytics(
                    getActivity(), TAG, "btnRecentParts", oEx);
        }
    }

    public void LoadSuggestedStockList() {
        // A non-empty result replaces the whole parts list rather than merging with it, and every
        // part is stamped with the order's LocalID. An empty or null result leaves the list as it
        // was and shows a toast. Unlike the row actions, this does not check mCanEditStockOrder.
        moStockOrderViewModel.getSuggestedStockList(getActivity(), moFromDate, moToDate).observe(this, new Observer<List<cStockOrderPartItem>>() {
            @Override
            public void onChanged(List<cStockOrderPartItem> lstStockOrderPartItems) {
                try {
                    if (lstStockOrderPartItems != null && lstStockOrderPartItems.size() > 0) {
                        for (cStockOrderPartItem oPart : lstStockOrderPartItems) {
                            oPart.LocalSOID = moCurrentStockOrder.LocalID;
                        }
                        moCurrentStockOrder.ProductList = new ArrayList<>(lstStockOrderPartItems);
                        marrParts = moCurrentStockOrder.ProductList;
                        mSetupAdapter();
                    } else {
                        cApplicationData.ShowToast(getActivity(), "No suggested stocks found for the selected date range");
                    }
                } catch (Exception oEx) {
                    cApplicationData.LogExceptionInGoogleAnalytics(
                            getActivity(), TAG, "moStockOrderViewModel.getSuggestedStockList", oEx);
                }
            }
        });
    }


//endregion

    //region ***** Events & Event Handlers *****

    public void OnDialogDismiss(boolean blnPositiveClick, String Quantity, String Description) {
        // Needs a positive click and non-empty text. The digit check ignores dots, so "12" and
        // "1.5" pass while "-1" or "abc" fail and show the toast. The same toast appears when no
        // part is being edited or the part has no PRID.
        if (blnPositiveClick && !TextUtils.isEmpty(Quantity)) {
            if (moEditStockOrderPart != null && !TextUtils.isEmpty(moEditStockOrderPart.PRID) && !TextUtils.isEmpty(Quantity) && TextUtils.isDigitsOnly(Quantity.replace(".", ""))) {
                moEditStockOrderPart.Quantity = Double.parseDouble(Quantity);
                // The part is changed in place, and it sits in the list the adapter already holds,
                // so a notify is enough and no new adapter is needed.
                moAdapter.notifyDataSetChanged();
            } else {
                cApplicationData.ShowToast(getActivity(), "PRID not found.");
            }
        }
    }

    /**
     * Formats with the device's locale date format and writes straight to the button, so it must
     * only be called once the views are bound.
     */
    public void setFromDate(Date dtmDate) {
        moFromDate = dtmDate;
        String strDate = DateFormat.getDateFormat(getActivity()).format(moFromDate);
        mbtnFromDate.setText(strDate);
    }

    public void setToDate(Date dtmDate) {
        moToDate = dtmDate;
        String strDate = DateFormat.getDateFormat(getActivity()).format(moToDate);
        mbtnToDate.setText(strDate);
    }


    /**
     * Clears the view model's order state before returning to the history screen, so the next edit
     * starts from a fresh selection.
     */
    public void DiscardChanges() {
        moStockOrderViewModel.ClearStockOrderHistory();
        if (getActivity() != null && getActivity() instanceof FrmStockOrderActivity) {
            ((FrmStockOrderActivity) getActivity()).ShowStockOrderHistoryFragment();
        }
    }


    /**
     * Repeats the draft-without-SOID check from btnDelete; the history screen is shown only when
     * the delete LiveData reports true.
     */
    public void DeleteStockOrder() {

        try {
            if (moCurrentStockOrder.getStatus() == eStockOrderStatusEnumerator.DRAFT && moCurrentStockOrder.SOID == null) {
                moStockOrderViewModel.DeleteDraftStockOrder(getActivity(), moCurrentStockOrder).observe(this, blnDeleteStockOrder -> {
                    try {
                        // Return to Stock Order History Fragment
                        if (blnDeleteStockOrder && getActivity() instanceof FrmStockOrderActivity) {
                            ((FrmStockOrderActivity) getActivity()).ShowStockOrderHistoryFragment();
                        }
                    } catch (Exception oEx) {
                        cApplicationData.LogExceptionInGoogleAnalytics(
                                getActivity(), TAG, "DeleteDraftStockOrder", oEx);
                    }
                });
            }
        } catch (Exception oEx) {
            cApplicationData.LogExceptionInGoogleAnalytics(
                    getActivity(), TAG, "DeleteStockOrder", oEx);
        }
    }

    /**
     * Validates the order, copies the urgency and save-address choice into it, and then submits
     * asynchronously through the view model (true) or writes a draft synchronously to the local
     * database (false).
     */
    public void SaveStockOrder(boolean blnSubmitClick) {

        mHideError();
        // A failed validation already showed its dialog; the flag is cleared so the user can fix
        // the order and tap Save again.
        if (!mValidate()) {
            IsSubmitInProgress = false;
            return;
        }

        moCurrentStockOrder.SOUID = ((eStockOrderUrgencyEnumerator) spUrgency.getSelectedItem()).getEnumID();
        // The "yes" radio decides whether the shipping address is flagged to be saved with the
        // order.
        boolean blnSaveNewAddress = rdoSaveAddress_Yes.isChecked();
        moCurrentStockOrder.SaveAddress = blnSaveNewAddress;

        if (blnSubmitClick) {
            // Navigates to history only on a true result; a false or null result leaves the user
            // on this screen with the save flag cleared.
            moStockOrderViewModel.SubmitStockOrder(getActivity(), moCurrentStockOrder).observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean blnSaveSuccessful) {
                    try {
                        IsSubmitInProgress = false;
                        if (blnSaveSuccessful != null && blnSaveSuccessful) {

                            if (getActivity() != null && getActivity() instanceof FrmStockOrderActivity) {
                                ((FrmStockOrderActivity) getActivity()).ShowStockOrderHistoryFragment();
                            }
                        }
                    } catch (Exception oEx) {
                        cApplicationData.LogExceptionInGoogleAnalytics(
                                getActivity(), TAG, "mListener.EditItem", oEx);
                    }
                }
            });
        } else {
            // Draft path: the database opened here is always closed in the finally block, even if
            // a save throws.
            cDatabaseManager oDBMgr = cDatabaseManager.getInstance(getContext());
            SQLiteDatabase oDB;

            boolean blnSaveSuccessful = false;
            oDB = oDBMgr.openDatabase();
            try {
                // Whether the order is new is decided before the save, because the parts below
                // read the order's LocalID after saveToDatabase has run.
                boolean blnNewStockOrder = moCurrentStockOrder.LocalID <= 0;

                if (moCurrentStockOrder.saveToDatabase(oDB)) {
                    // mValidate has already guaranteed at least one part; each part is linked to
                    // the order's LocalID before it is written.
                    for (cStockOrderPartItem oSOPart : moCurrentStockOrder.ProductList) {
                        oSOPart.LocalSOID = moCurrentStockOrder.LocalID;
                        oSOPart.saveToDatabase(oDB);
                    }
                    blnSaveSuccessful = true;
                    // Only a newly created draft is added to the view model's history; updating an
                    // existing draft does not add it again.
                    if (blnNewStockOrder) {
                        moStockOrderViewModel.addDraftStockOrderToHistory(moCurrentStockOrder);
                    }
                } else {
                    mShowError("Stock Order Save Failed");
                }
            } finally {
                oDBMgr.closeDatabase();
            }
            // The history screen is shown only after a successful save; on failure the error
            // dialog stays up.
            if (blnSaveSuccessful && getActivity() != null && getActivity() instanceof FrmStockOrderActivity) {
                ((FrmStockOrderActivity) getActivity()).ShowStockOrderHistoryFragment();
            }
        }
    }
    //endregion


    //region ***** Member Methods *****
    private void mBindLiveData() {
        // A null selection means a new order is being created in the else branch below.
        moCurrentStockOrder = moStockOrderViewModel.getSelectedStockOrder();

        // Both observers use the view lifecycle owner, so they stop when the view is destroyed and
        // are registered again on the next onCreateView.
        moStockOrderViewModel.getIsLoading().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean InProgress) {
                try {
                    if (InProgress != null && InProgress) {
                        lytProgress.setVisibility(View.VISIBLE);
                    } else {
                        lytProgress.setVisibility(View.GONE);
                    }
                } catch (Exception oEx) {
                    cApplicationData.LogExceptionInGoogleAnalytics(
                            getActivity(), TAG, "moStockOrderViewModel.getIsLoading", oEx);
                }
            }
        });

        moStockOrderViewModel.getError().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String strError) {
                try {
                    if (!TextUtils.isEmpty(strError)) {
                        mShowError(strError);
                    } else {
                        mHideError();
                    }
                } catch (Exception oEx) {
                    cApplicationData.LogExceptionInGoogleAnalytics(
                            getActivity(), TAG, "moStockOrderViewModel.getError", oEx);
                }
            }
        });

        if (moCurrentStockOrder != null) {
            // The spinner position is the urgency's ordinal, which matches only because the
            // adapter lists the enum values in declaration order.
            spUrgency.setSelection(moCurrentStockOrder.getUrgency().ordinal());
            // A positive SOID marks an order the server already knows, so the save-address choice
            // is hidden.
            if (moCurrentStockOrder.SOID != null && moCurrentStockOrder.SOID > 0) {
                lytSaveAddress.setVisibility(View.GONE);
            } else {
                lytSaveAddress.setVisibility(View.VISIBLE);
            }
            rdoSaveAddress_No.setChecked(!moCurrentStockOrder.SaveAddress);
            if (moCurrentStockOrder.ProductList != null && moCurrentStockOrder.ProductList.size() > 0) {
                marrParts = moCurrentStockOrder.ProductList;
                mSetupAdapter();
            }

            // Read-only orders lose all editing buttons and have their inputs disabled; rows stay
            // visible but taps do nothing because of the mCanEditStockOrder checks.
            if (!mCanEditStockOrder()) {
                btnSave.setVisibility(View.GONE);
                btnAddParts.setVisibility(View.GONE);
                btnEdit.setVisibility(View.GONE);
                btnDelete.setVisibility(View.GONE);
                rdoSaveAddress_Yes.setEnabled(false);
                rdoSaveAddress_No.setEnabled(false);
                spUrgency.setEnabled(false);
            }
        } else {
            //New Stock Order
            moCurrentStockOrder = new cStockOrderItem();
            // A new order starts as DRAFT with "save address" preselected.
            moCurrentStockOrder.setStatus(eStockOrderStatusEnumerator.DRAFT);
            lytSaveAddress.setVisibility(View.VISIBLE);
            rdoSaveAddress_Yes.setChecked(true);
        }

        // The label is the status name, with the server id appended when one exists; for example,
        // SOID 42 gives the status name followed by " (42)".
        String strStatus = moCurrentStockOrder.getStatus().getName();
        if (moCurrentStockOrder.SOID != null && moCurrentStockOrder.SOID > 0) {
            strStatus += " (" + String.valueOf(moCurrentStockOrder.SOID) + ")";
        }

        lblStatus.setText(strStatus);
        if (getActivity() != null) {
            // DRAFT falls through to default, so it both shows the delete button and gets the
            // draft colour; any status not listed also gets the draft colour.
            switch (moCurrentStockOrder.getStatus()) {
                case PENDING:
                    vStatusIndicator.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.order_status_pending));
                    break;
                case PART_SHIPPED:
                    vStatusIndicator.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.order_status_partshipped));
                    break;
                case SHIPPED:
                    vStatusIndicator.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.order_status_shipped));
                    break;
                case PICKING:
                    vStatusIndicator.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.order_status_picking));
                    break;
                case DRAFT:
                    btnDelete.setVisibility(View.VISIBLE);
                default:
                    vStatusIndicator.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.order_status_draft));
            }
        }

        // An address already chosen in the view model overrides the order's own address. Otherwise
        // the order's address is copied into the view model so the address editor starts from it,
        // and with neither, a prompt is shown instead.
        cShippingAddressItem oSA = moStockOrderViewModel.getSelectedShippingAddress();
        if (oSA != null) {
            moCurrentStockOrder.LoadAddressDetails(oSA);
            lblAddress.setText(moCurrentStockOrder.getFullAddress());
        } else {
            String strFullAddress = moCurrentStockOrder.getFullAddress();
            if (!TextUtils.isEmpty(strFullAddress)) {
                lblAddress.setText(strFullAddress);
                oSA = new cShippingAddressItem();
                oSA.LoadAddressDetails(moCurrentStockOrder);
                // Store the address in the view model
                moStockOrderViewModel.setSelectedShippingAddress(oSA);
            } else {
                lblAddress.setText(getString(R.string.so_edit_add_address));
            }
        }
        // Store the current stock order in the view model and keep a copy to detect changes
        moStockOrderViewModel.setSelectedStockOrder(moCurrentStockOrder);
        // The snapshot is taken after the address is loaded and the order is stored in the view
        // model, so loading alone never counts as a change when Cancel compares the two. It is
        // taken once per order: back from the address screens, edits made before still count.
        if (moStockOrderViewModel.getOriginalStockOrder() == null)
            moStockOrderViewModel.setOriginalStockOrder(cStockOrderItem.LoadFromStockOrderItem(moCurrentStockOrder));
        moOriginalStockOrder = moStockOrderViewModel.getOriginalStockOrder();
    }

    /**
     * The dialog is titled with the product id, cannot edit the description, and is shown on the
     * activity's fragment manager, so it needs an attached activity.
     */
    private void mShowQuantityDialogFragment(String PRID) {

        cQuantityDialogFragment ordQuantityDlg = new cQuantityDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("DialogTitle", PRID);
        bundle.putBoolean("DialogEditDesc", false);
        bundle.putBoolean("CustomDialogStyle", true);
        ordQuantityDlg.setArguments(bundle);

        ordQuantityDlg.show(getActivity().getSupportFragmentManager(), TAG);
    }

    /**
     * Builds a new adapter on every change instead of notifying the existing one; the edit flag is
     * fixed when the adapter is created.
     */
    private void mSetupAdapter() {
        lytAutoGenBasket.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        moAdapter = new cStockOrderPartsRecyclerViewAdapter(marrParts, mListener, FrmStockOrderEditFragment.this.mCanEditStockOrder());
        mRecyclerView.setAdapter(moAdapter);
    }

    /**
     * Treats a missing order as not editable, so row taps and removals are ignored before
     * mBindLiveData runs.
     */
    private boolean mCanEditStockOrder() {
        return (moCurrentStockOrder != null && moCurrentStockOrder.CanEditStockOrder());
    }

    /**
     * Errors are shown as a modal dialog that must be dismissed; the "OK" text falls back to a
     * literal when no activity is attached.
     */
    private void mShowError(String strError) {
        String strOK = "OK";
        if (getActivity() != null) {
            strOK = getActivity().getString(R.string.frmX_ok);
        }
        AlertDialog oAlertDlg = new AlertDialog.Builder(getActivity(), R.style.CustomDialogTheme3)
                .setCancelable(false)
                .setMessage(strError)
                .setNegativeButton(strOK, (di, i) -> di.dismiss())
                .create();
        oAlertDlg.show();
    }

    /**
     * Clears only the inline error text view; it does not close any error dialog already on
     * screen.
     */
    private void mHideError() {
        txtErrorText.setText("");
        txtErrorText.setVisibility(View.GONE);
    }

    /**
     * Returns the trimmed text, or an empty string when only whitespace was entered.
     */
    private String mGetValueFromField(TextInputEditText txtTextView) {

        String strValue = txtTextView.getText().toString().trim();
        if (!TextUtils.isEmpty(strValue)) {
            return strValue;
        }
        return "";
    }

    /**
     * Only plain digit strings are parsed: " 12 " gives 12, while "1.5" and "-3" give 0. A digit
     * string too large for an int makes parseInt throw NumberFormatException.
     */
    private int mGetIntValueFromField(TextInputEditText txtTextView) {

        String strValue = txtTextView.getText().toString().trim();
        if (!TextUtils.isEmpty(strValue) && TextUtils.isDigitsOnly(strValue)) {
            return Integer.parseInt(strValue);
        }
        return 0;
    }

    /**
     * Checks run in order and stop at the first failure, which shows its dialog: address, then
     * urgency id above zero, then a non-empty parts list, then a positive quantity for each part.
     * For example, a part with quantity 0 reports that part's PRID.
     */
    private boolean mValidate() {

        if (TextUtils.isEmpty(moCurrentStockOrder.getFullAddress())) {
            mShowError("Please Add Shipping Address");
            return false;
        }

        if (moCurrentStockOrder.SOUID <= 0) {
            mShowError("Please select Stock Urgency");
            return false;
        }

        if (moCurrentStockOrder.ProductList == null || moCurrentStockOrder.ProductList.size() == 0) {
            mShowError("Please add parts to stock order");
            return false;
        } else {
            for (cStockOrderPartItem oSOP : moCurrentStockOrder.ProductList) {
                if (oSOP.Quantity <= 0) {
                    mShowError("Please enter valid quantity for part : " + oSOP.PRID);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A blank or whitespace-only field gets the error text and takes focus, so the user is sent
     * straight to it.
     */
    private boolean mValidateField(TextInputEditText txtTextField, String strError) {

        if (TextUtils.isEmpty(txtTextField.getText().toString().trim())) {
            txtTextField.setError(strError);
            txtTextField.requestFocus();
            return false;
        }
        return true;
    }

    //endregion

}
