package uk.co.ixnenex.hydraquip;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;

import java.util.Calendar;
import java.util.Date;

import uk.co.ixnenex.hydraquip.database.extended.cStockOrderItem;
import uk.co.ixnenex.hydraquip.fragment.FrmStockOrderAddressEditFragment;
import uk.co.ixnenex.hydraquip.fragment.FrmStockOrderAddressListFragment;
import uk.co.ixnenex.hydraquip.fragment.FrmStockOrderEditFragment;
import uk.co.ixnenex.hydraquip.fragment.FrmStockOrderHistoryFragment;
import uk.co.ixnenex.hydraquip.fragment.cDatePickerFragment;
import uk.co.ixnenex.hydraquip.fragment.cQuantityDialogFragment;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.cStockOrderViewModel;

/**
 * Stock orders: the history list, an order's editor, and the delivery address list and editor,
 * one screen at a time under kFRAGMENT_TAG. All four share this activity's cStockOrderViewModel;
 * the add button on the history list starts a new draft. The editor's date pickers and quantity
 * dialog report back here and are passed on to it.
 */
public class FrmStockOrderActivity extends AppCompatActivity
        implements cDatePickerFragment.iDatePickedListener,
        cQuantityDialogFragment.iQuantityDialogListener {
    private static final String TAG = "StockOrderActivity";
    private static final String kFRAGMENT_TAG = "StockOrderFrgTag";
    private static final String kDIALOG_FROM_DATE = "StockOrderFromDate";
    private static final String kDIALOG_TO_DATE = "StockOrderToDate";

    private CoordinatorLayout mCoordinatorLayout;
    private FloatingActionButton mFab;
    private ActionBar moActionBar;
    private cStockOrderViewModel moStockOrderViewModel;

    /**
     * The add button shows only on the history list, where it opens the editor on a new draft (a
     * null selected order).
     */
    View.OnClickListener mFabListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                moStockOrderViewModel.setSelectedStockOrder(null);
                ShowStockOrderEditFragment();
            } catch (Exception ex) {
                cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "mFabListener", ex);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_stock_order);

            mCoordinatorLayout = findViewById(R.id.stockorder_coordinatorlayout);
            mFab = findViewById(R.id.stockorder_fab);
            Toolbar oToolbar = findViewById(R.id.stockorder_toolbar);
            setSupportActionBar(oToolbar);
            moActionBar = getSupportActionBar();
            if (moActionBar != null) {
                moActionBar.setTitle(R.string.so_title);
                moActionBar.setDisplayHomeAsUpEnabled(true);
                moActionBar.setDisplayShowHomeEnabled(true);
            }

            moStockOrderViewModel = ViewModelProviders.of(this).get(cStockOrderViewModel.class);
            mFab.setOnClickListener(mFabListener);

            // After a restart the fragment manager has put the last screen back; only its title
            // and the add button need restoring.
            Fragment oFragment = getSupportFragmentManager().findFragmentByTag(kFRAGMENT_TAG);
            if (savedInstanceState != null && oFragment != null) {
                mUpdateChrome(oFragment);
            } else {
                ShowStockOrderHistoryFragment();
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "onCreate", ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try {
            if (item.getItemId() == android.R.id.home) {
                onBackPressed();
                return true;
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "onOptionsItemSelected", ex);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back from the editor is its Cancel (straight to history when nothing changed, otherwise the
     * save or cancel dialog); back from either address screen returns to the editor; back from
     * history closes the activity.
     */
    @Override
    public void onBackPressed() {
        try {
            Fragment oFragment = getSupportFragmentManager().findFragmentByTag(kFRAGMENT_TAG);
            if (oFragment instanceof FrmStockOrderEditFragment) {
                ((FrmStockOrderEditFragment) oFragment).btnCancel(null);
            } else if (oFragment instanceof FrmStockOrderAddressListFragment
                    || oFragment instanceof FrmStockOrderAddressEditFragment) {
                ShowStockOrderEditFragment();
            } else {
                super.onBackPressed();
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "onBackPressed", ex);
            super.onBackPressed();
        }
    }

    // region Screens

    /**
     * The selected delivery address and the order's unchanged copy are cleared on the way back to
     * the list, so the next order opened shows its own address and is compared with itself.
     */
    public void ShowStockOrderHistoryFragment() {
        if (moStockOrderViewModel != null) {
            moStockOrderViewModel.setSelectedShippingAddress(null);
            moStockOrderViewModel.setOriginalStockOrder(null);
        }
        mSwitchFragment(FrmStockOrderHistoryFragment.newInstance());
    }

    /**
     * Edits the view model's selected order; a null selection is a new draft.
     */
    public void ShowStockOrderEditFragment() {
        mSwitchFragment(FrmStockOrderEditFragment.newInstance());
    }

    /**
     * Edits the view model's selected delivery address (a new one when none is selected).
     */
    public void ShowShippingAddressEditFragment() {
        mSwitchFragment(FrmStockOrderAddressEditFragment.newInstance());
    }

    /**
     * The engineer's saved delivery addresses; a tap picks one for the order, the row's edit
     * button opens it in the address editor.
     */
    public void ShowShippingAddressListFragment() {
        mSwitchFragment(FrmStockOrderAddressListFragment.newInstance());
    }

    /**
     * XML onClick of the editor's "Saved addresses" button (fragment_stock_order_edit). The editor
     * hides its own address button on orders that can no longer change, but not this one, so the
     * same rule is checked here.
     */
    public void btnSavedAddresses_onClick(View oView) {
        try {
            cStockOrderItem oOrder = moStockOrderViewModel.getSelectedStockOrder();
            if (oOrder != null && !oOrder.CanEditStockOrder()) {
                ShowErrorText(getString(R.string.so_cannot_change_address));
                return;
            }
            ShowShippingAddressListFragment();
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "btnSavedAddresses_onClick", ex);
        }
    }

    // endregion

    // region Dialogs

    /**
     * Asked when a changed order that is not a draft is cancelled: discard the changes or keep
     * editing.
     */
    public void ShowCancelDialog() {
        new AlertDialog.Builder(this, R.style.CustomDialogTheme3)
                .setTitle(R.string.so_dialog_cancel_title)
                .setMessage(R.string.so_dialog_cancel_message)
                .setPositiveButton(R.string.so_dialog_discard, (di, i) -> {
                    FrmStockOrderEditFragment oEdit = mGetEditFragment();
                    if (oEdit != null) {
                        oEdit.DiscardChanges();
                    }
                })
                .setNegativeButton(R.string.so_dialog_keep_editing, (di, i) -> di.dismiss())
                .show();
    }

    /**
     * Asked when a changed draft is cancelled: save it locally as a draft, discard the changes, or
     * keep editing.
     */
    public void ShowSaveDialog() {
        new AlertDialog.Builder(this, R.style.CustomDialogTheme3)
                .setTitle(R.string.so_dialog_save_title)
                .setMessage(R.string.so_dialog_save_message)
                .setPositiveButton(R.string.so_dialog_save_draft, (di, i) -> {
                    FrmStockOrderEditFragment oEdit = mGetEditFragment();
                    if (oEdit != null) {
                        oEdit.SaveStockOrder(false);
                    }
                })
                .setNegativeButton(R.string.so_dialog_discard, (di, i) -> {
                    FrmStockOrderEditFragment oEdit = mGetEditFragment();
                    if (oEdit != null) {
                        oEdit.DiscardChanges();
                    }
                })
                .setNeutralButton(R.string.so_dialog_keep_editing, (di, i) -> di.dismiss())
                .show();
    }

    /**
     * Confirms deleting an unsent draft.
     */
    public void ShowDeleteDialog() {
        new AlertDialog.Builder(this, R.style.CustomDialogTheme3)
                .setTitle(R.string.so_dialog_delete_title)
                .setMessage(R.string.so_dialog_delete_message)
                .setPositiveButton(R.string.so_dialog_delete, (di, i) -> {
                    FrmStockOrderEditFragment oEdit = mGetEditFragment();
                    if (oEdit != null) {
                        oEdit.DeleteStockOrder();
                    }
                })
                .setNegativeButton(R.string.frmX_cancel, (di, i) -> di.dismiss())
                .show();
    }

    /**
     * Opens a date picker on dtmDate (today when null); the tag says which end of the editor's
     * suggested-parts range it sets.
     */
    public void ShowDatePickerDialog(Date dtmDate, boolean isFromDate) {
        try {
            Calendar oCal = Calendar.getInstance();
            if (dtmDate != null) {
                oCal.setTime(dtmDate);
            }
            cDatePickerFragment oPicker = cDatePickerFragment.newInstance(
                    getString(isFromDate ? R.string.stockcontrol_from_date : R.string.so_to_date),
                    oCal.get(Calendar.DAY_OF_MONTH), oCal.get(Calendar.MONTH), oCal.get(Calendar.YEAR));
            oPicker.show(getSupportFragmentManager(), isFromDate ? kDIALOG_FROM_DATE : kDIALOG_TO_DATE);
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "ShowDatePickerDialog", ex);
        }
    }

    public void ShowErrorText(String strMessage) {
        mShowSnackBar(mCoordinatorLayout, strMessage, getString(R.string.frmX_cancel), null);
    }

    // endregion

    // region Dialog callbacks

    @Override
    public void onDateSet(String strTag, Date oDate) {
        try {
            FrmStockOrderEditFragment oEdit = mGetEditFragment();
            if (oEdit == null || oDate == null) {
                return;
            }
            if (kDIALOG_FROM_DATE.equals(strTag)) {
                oEdit.setFromDate(oDate);
            } else if (kDIALOG_TO_DATE.equals(strTag)) {
                oEdit.setToDate(oDate);
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "onDateSet", ex);
        }
    }

    /**
     * The editor's part quantity dialog is shown on this activity's fragment manager, so its
     * result arrives here.
     */
    @Override
    public void OnDialogDismiss(boolean blnConfirmed, String strQuantity, String strDescription) {
        try {
            FrmStockOrderEditFragment oEdit = mGetEditFragment();
            if (oEdit != null) {
                oEdit.OnDialogDismiss(blnConfirmed, strQuantity, strDescription);
            }
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getApplicationContext(), TAG, "OnDialogDismiss", ex);
        }
    }

    // endregion

    // region Helpers

    private FrmStockOrderEditFragment mGetEditFragment() {
        Fragment oFragment = getSupportFragmentManager().findFragmentByTag(kFRAGMENT_TAG);
        return oFragment instanceof FrmStockOrderEditFragment ? (FrmStockOrderEditFragment) oFragment : null;
    }

    /**
     * One screen under one tag, not on the back stack; back is handled in onBackPressed.
     */
    private void mSwitchFragment(Fragment oFragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.stockorder_content, oFragment, kFRAGMENT_TAG)
                .commit();
        mUpdateChrome(oFragment);
    }

    private void mUpdateChrome(Fragment oFragment) {
        if (oFragment instanceof FrmStockOrderHistoryFragment) {
            mFab.show();
        } else {
            mFab.hide();
        }
        if (moActionBar == null) {
            return;
        }
        if (oFragment instanceof FrmStockOrderEditFragment) {
            moActionBar.setTitle(R.string.so_edit_title);
        } else if (oFragment instanceof FrmStockOrderAddressListFragment) {
            moActionBar.setTitle(R.string.so_addresslist_title);
        } else if (oFragment instanceof FrmStockOrderAddressEditFragment) {
            moActionBar.setTitle(R.string.so_addressedit_title);
        } else {
            moActionBar.setTitle(R.string.so_title);
        }
    }

    private void mShowSnackBar(View oView, String strDesc, String strButtonText, View.OnClickListener olistener) {
        Snackbar.make(oView, strDesc, Snackbar.LENGTH_LONG)
                .setAction(strButtonText, olistener)
                .show();
    }

    // endregion
}
