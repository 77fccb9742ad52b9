/*
 * Connects FrmMachineEditFragment to its layout. The constructor looks up each required view by id
 * and stores it in the fragment's annotated fields. It also attaches click listeners to the save
 * and delete buttons that call btnSave and btnDelete. unbind reverses all of this by nulling the
 * fields and listeners, and it may run only once per binding.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

import uk.co.ixnenex.hydraquip.R;

public class FrmMachineEditFragment_ViewBinding implements Unbinder {
  /**
   * Becomes null after unbind, so a second unbind detects this and throws.
   */
  private FrmMachineEditFragment target;

  /**
   * Kept only so that unbind can detach the button listeners.
   */
  private View btnSaveView;
  private View btnDeleteView;

  public FrmMachineEditFragment_ViewBinding(final FrmMachineEditFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if a view is missing or has another type, and the quoted name
    // appears in that error.
    target.txtPostcode = Utils.findRequiredViewAsType(source, R.id.mac_reg_txtpostcode, "field 'txtPostcode'", TextInputEditText.class);
    target.txtType = Utils.findRequiredViewAsType(source, R.id.mac_reg_txttype, "field 'txtType'", TextInputEditText.class);
    target.txtSerial = Utils.findRequiredViewAsType(source, R.id.mac_reg_txtserial, "field 'txtSerial'", TextInputEditText.class);
    target.txtReg = Utils.findRequiredViewAsType(source, R.id.mac_reg_txtreg, "field 'txtReg'", TextInputEditText.class);
    target.lytProgress = Utils.findRequiredViewAsType(source, R.id.mac_reg_lytprogress, "field 'lytProgress'", FrameLayout.class);
    target.txtErrorText = Utils.findRequiredViewAsType(source, R.id.mac_reg_errortext, "field 'txtErrorText'", AppCompatTextView.class);
    view = Utils.findRequiredView(source, R.id.mac_reg_btnsave, "method 'btnSave'");
    btnSaveView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has run its queued
    // work, so a quick double tap calls btnSave only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnSave(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.mac_reg_btndelete, "method 'btnDelete'");
    btnDeleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnDelete(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FrmMachineEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtPostcode = null;
    target.txtType = null;
    target.txtSerial = null;
    target.txtReg = null;
    target.lytProgress = null;
    target.txtErrorText = null;

    // Listeners are removed before the references are dropped, so the buttons no longer call into
    // the fragment.
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;
  }
}
