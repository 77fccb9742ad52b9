/*
 * Connects the stock-order edit fragment's views to its fields and routes taps on eight views to
 * its handler methods, then undoes all of it in unbind. When a clickable view is also a field, one
 * lookup serves both: the view is found once, cast to the field's type, and the same reference is
 * kept privately. That private copy is how unbind can still remove the listener after the
 * fragment's fields are nulled. The exit-order view has a handler, btnCancel, but no field. Call
 * unbind once after construction.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.ixnenex.hydraquip.R;

public class FrmStockOrderEditFragment_ViewBinding implements Unbinder {
  private FrmStockOrderEditFragment target;

  /**
   * The private view references below are held only so unbind can detach their listeners. Each is
   * non-null after construction, because a failed lookup throws instead of returning null.
   */
  private View lytRecentPartsView;

  private View btnSaveView;

  private View btnEditView;

  private View btnDeleteView;

  private View btnAddPartsView;

  private View mbtnFromDateView;

  private View mbtnToDateView;

  private View btnExitOrderView;

  public FrmStockOrderEditFragment_ViewBinding(final FrmStockOrderEditFragment target,
      View source) {
    this.target = target;

    View view;
    target.lblAddress = Utils.findRequiredViewAsType(source, R.id.so_edit_lbladdress, "field 'lblAddress'", AppCompatTextView.class);
    target.lblStatus = Utils.findRequiredViewAsType(source, R.id.so_edit_lblStatus, "field 'lblStatus'", AppCompatTextView.class);
    // This view is kept as a plain View, so no cast check is made on it.
    target.vStatusIndicator = Utils.findRequiredView(source, R.id.lst_so_statusindicator, "field 'vStatusIndicator'");
    target.spUrgency = Utils.findRequiredViewAsType(source, R.id.so_edit_spUrgency, "field 'spUrgency'", AppCompatSpinner.class);
    target.lytSaveAddress = Utils.findRequiredViewAsType(source, R.id.so_edit_lytsaveadd, "field 'lytSaveAddress'", RelativeLayout.class);
    target.rdoSaveAddress_Yes = Utils.findRequiredViewAsType(source, R.id.so_edit_saveadd_yes, "field 'rdoSaveAddress_Yes'", AppCompatRadioButton.class);
    target.rdoSaveAddress_No = Utils.findRequiredViewAsType(source, R.id.so_edit_saveadd_no, "field 'rdoSaveAddress_No'", AppCompatRadioButton.class);
    target.lytAutoGenBasket = Utils.findRequiredViewAsType(source, R.id.so_edit_lytautogenbasket, "field 'lytAutoGenBasket'", LinearLayoutCompat.class);
    // The description names both the field and the method, so an error from a missing view points
    // at both uses.
    view = Utils.findRequiredView(source, R.id.so_edit_lytrecentpart, "field 'lytRecentParts' and method 'btnRecentParts'");
    // castView throws if the view found is not a LinearLayoutCompat. The layout itself is the
    // clickable view and sends taps to btnRecentParts.
    target.lytRecentParts = Utils.castView(view, R.id.so_edit_lytrecentpart, "field 'lytRecentParts'", LinearLayoutCompat.class);
    lytRecentPartsView = view;
    // Each listener captures the constructor's final target parameter rather than the field, which
    // is why the parameter is declared final.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnRecentParts(p0);
      }
    });
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.so_edit_list, "field 'mRecyclerView'", RecyclerView.class);
    target.lytProgress = Utils.findRequiredViewAsType(source, R.id.so_edit_lytprogress, "field 'lytProgress'", FrameLayout.class);
    target.txtErrorText = Utils.findRequiredViewAsType(source, R.id.so_edit_errortext, "field 'txtErrorText'", AppCompatTextView.class);
    // Save, edit, delete and add-parts follow the same pattern: one lookup, a cast into the
    // fragment's Button field, a private copy, and a debounced listener calling the handler of the
    // same name.
    view = Utils.findRequiredView(source, R.id.so_edit_btnsave, "field 'btnSave' and method 'btnSave'");
    target.btnSave = Utils.castView(view, R.id.so_edit_btnsave, "field 'btnSave'", Button.class);
    btnSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnSave(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.so_edit_btnedit, "field 'btnEdit' and method 'btnEdit'");
    target.btnEdit = Utils.castView(view, R.id.so_edit_btnedit, "field 'btnEdit'", Button.class);
    btnEditView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnEdit(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.so_edit_btndelete, "field 'btnDelete' and method 'btnDelete'");
    target.btnDelete = Utils.castView(view, R.id.so_edit_btndelete, "field 'btnDelete'", Button.class);
    btnDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnDelete(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.so_edit_btnaddparts, "field 'btnAddParts' and method 'btnAddParts'");
    target.btnAddParts = Utils.castView(view, R.id.so_edit_btnaddparts, "field 'btnAddParts'", Button.class);
    btnAddPartsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnAddParts(p0);
      }
    });
    // The two date buttons send taps to btnFromDate_onClick and btnToDate_onClick, whose names
    // differ from their fields.
    view = Utils.findRequiredView(source, R.id.so_edit_fromdate, "field 'mbtnFromDate' and method 'btnFromDate_onClick'");
    target.mbtnFromDate = Utils.castView(view, R.id.so_edit_fromdate, "field 'mbtnFromDate'", Button.class);
    mbtnFromDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnFromDate_onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.so_edit_todate, "field 'mbtnToDate' and method 'btnToDate_onClick'");
    target.mbtnToDate = Utils.castView(view, R.id.so_edit_todate, "field 'mbtnToDate'", Button.class);
    mbtnToDateView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnToDate_onClick(p0);
      }
    });
    // Only the handler is bound here, so the fragment has no field for the exit-order view and
    // must not expect one.
    view = Utils.findRequiredView(source, R.id.so_edit_btnexitorder, "method 'btnCancel'");
    btnExitOrderView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnCancel(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FrmStockOrderEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fragment's fields are cleared first. The listeners are removed afterwards through the
    // private copies, which are unaffected by nulling the fields.
    target.lblAddress = null;
    target.lblStatus = null;
    target.vStatusIndicator = null;
    target.spUrgency = null;
    target.lytSaveAddress = null;
    target.rdoSaveAddress_Yes = null;
    target.rdoSaveAddress_No = null;
    target.lytAutoGenBasket = null;
    target.lytRecentParts = null;
    target.mRecyclerView = null;
    target.lytProgress = null;
    target.txtErrorText = null;
    target.btnSave = null;
    target.btnEdit = null;
    target.btnDelete = null;
    target.btnAddParts = null;
    target.mbtnFromDate = null;
    target.mbtnToDate = null;

    // Each listener is removed before its reference is dropped, so no view keeps an anonymous
    // class pointing at the unbound fragment.
    lytRecentPartsView.setOnClickListener(null);
    lytRecentPartsView = null;
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
    btnEditView.setOnClickListener(null);
    btnEditView = null;
    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;
    btnAddPartsView.setOnClickListener(null);
    btnAddPartsView = null;
    mbtnFromDateView.setOnClickListener(null);
    mbtnFromDateView = null;
    mbtnToDateView.setOnClickListener(null);
    mbtnToDateView = null;
    btnExitOrderView.setOnClickListener(null);
    btnExitOrderView = null;
  }
}
