/*
 * Wires the hose inspection edit screen's widgets and buttons into FrmHoseInspectionEditFragment.
 * The constructor looks up each view in the inflated layout by ID and assigns it to a field of the
 * fragment. It then attaches click listeners to the save and delete buttons, which forward to the
 * fragment's btnSave and btnDelete methods. unbind reverses every assignment and detaches both
 * listeners, so the fragment holds no views after unbinding. The constructor must run before the
 * fragment uses any of these fields, and unbind may be called only once per binding.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import uk.co.ixnenex.hydraquip.R;

public class FrmHoseInspectionEditFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views; it is set to null in unbind, and that is how a second unbind
   * is detected.
   */
  private FrmHoseInspectionEditFragment target;

  /**
   * The button views are kept here rather than on the target so that unbind can remove the
   * listeners this class set.
   */
  private View btnSaveView;
  private View btnDeleteView;

  public FrmHoseInspectionEditFragment_ViewBinding(final FrmHoseInspectionEditFragment target,
      View source) {
    this.target = target;

    // Each lookup throws an IllegalStateException naming the quoted field if the ID is missing or
    // the view has another type, so a layout mismatch shows up at bind time rather than as a later
    // NullPointerException.
    target.txtMachineMiles = Utils.findRequiredViewAsType(source, R.id.hose_insp_txtmiles, "field 'txtMachineMiles'", TextInputEditText.class);
    target.txtFaultReason = Utils.findRequiredViewAsType(source, R.id.hose_insp_txtfaultreason, "field 'txtFaultReason'", TextInputEditText.class);
    target.txtWorkingPressure = Utils.findRequiredViewAsType(source, R.id.hose_insp_txtworkingpressure, "field 'txtWorkingPressure'", TextInputEditText.class);
    target.txtTestPressure = Utils.findRequiredViewAsType(source, R.id.hose_insp_txttestpressure, "field 'txtTestPressure'", TextInputEditText.class);
    target.txtDuration = Utils.findRequiredViewAsType(source, R.id.hose_insp_txtduration, "field 'txtDuration'", TextInputEditText.class);
    target.txtTestRig = Utils.findRequiredViewAsType(source, R.id.hose_insp_txttestrig, "field 'txtTestRig'", TextInputEditText.class);
    target.txtCertificateNo = Utils.findRequiredViewAsType(source, R.id.hose_insp_txtcertificateno, "field 'txtCertificateNo'", TextInputEditText.class);
    target.txtComments = Utils.findRequiredViewAsType(source, R.id.hose_insp_txtcomments, "field 'txtComments'", TextInputEditText.class);
    target.lytCancelReason = Utils.findRequiredViewAsType(source, R.id.frmhose_insp_lytcancelreason, "field 'lytCancelReason'", TextInputLayout.class);
    target.txtCancelReason = Utils.findRequiredViewAsType(source, R.id.hose_insp_txtcancelreason, "field 'txtCancelReason'", TextInputEditText.class);
    // Each Yes/No answer is bound as its own RadioButton field, one field per choice.
    target.rdoInspectionPass_Yes = Utils.findRequiredViewAsType(source, R.id.frmhose_insp_pass_yes, "field 'rdoInspectionPass_Yes'", RadioButton.class);
    target.rdoInspectionPass_No = Utils.findRequiredViewAsType(source, R.id.frmhose_insp_pass_no, "field 'rdoInspectionPass_No'", RadioButton.class);
    target.rdoPressureTestComp_Yes = Utils.findRequiredViewAsType(source, R.id.frmhose_insp_pressuretestcomp_yes, "field 'rdoPressureTestComp_Yes'", RadioButton.class);
    target.rdoPressureTestComp_No = Utils.findRequiredViewAsType(source, R.id.frmhose_insp_pressuretestcomp_no, "field 'rdoPressureTestComp_No'", RadioButton.class);
    target.rdoPressureTestPass_Yes = Utils.findRequiredViewAsType(source, R.id.frmhose_insp_pressuretestpass_yes, "field 'rdoPressureTestPass_Yes'", RadioButton.class);
    target.rdoPressureTestPass_No = Utils.findRequiredViewAsType(source, R.id.frmhose_insp_pressuretestpass_no, "field 'rdoPressureTestPass_No'", RadioButton.class);
    target.rdoElecContiCheck_Yes = Utils.findRequiredViewAsType(source, R.id.frmhose_insp_elecconticheck_yes, "field 'rdoElecContiCheck_Yes'", RadioButton.class);
    target.rdoElecContiCheck_No = Utils.findRequiredViewAsType(source, R.id.frmhose_insp_elecconticheck_no, "field 'rdoElecContiCheck_No'", RadioButton.class);
    target.rdoElecContiPass_Yes = Utils.findRequiredViewAsType(source, R.id.frmhose_insp_eleccontipass_yes, "field 'rdoElecContiPass_Yes'", RadioButton.class);
    target.rdoElecContiPass_No = Utils.findRequiredViewAsType(source, R.id.frmhose_insp_eleccontipass_no, "field 'rdoElecContiPass_No'", RadioButton.class);
    target.rdoHoseTagAdded_Yes = Utils.findRequiredViewAsType(source, R.id.frmhose_insp_tagadded_yes, "field 'rdoHoseTagAdded_Yes'", RadioButton.class);
    target.rdoHoseTagAdded_No = Utils.findRequiredViewAsType(source, R.id.frmhose_insp_tagadded_no, "field 'rdoHoseTagAdded_No'", RadioButton.class);
    target.spActionAdvisory = Utils.findRequiredViewAsType(source, R.id.frmhose_insp_spactionadvisory, "field 'spActionAdvisory'", AppCompatSpinner.class);
    target.spStatus = Utils.findRequiredViewAsType(source, R.id.frmhose_insp_spstatus, "field 'spStatus'", AppCompatSpinner.class);
    target.lytProgress = Utils.findRequiredViewAsType(source, R.id.frmhose_insp_lytprogress, "field 'lytProgress'", FrameLayout.class);
    target.txtErrorText = Utils.findRequiredViewAsType(source, R.id.frmhose_insp_errortext, "field 'txtErrorText'", AppCompatTextView.class);
    // The save button is looked up only as a plain View because only its clicks are needed, not a
    // field on the fragment.
    btnSaveView = Utils.findRequiredView(source, R.id.hose_insp_btnsave, "method 'btnSave'");
    // DebouncingOnClickListener ignores further clicks until the current one has been handled on
    // the main thread, so a rapid double tap calls btnSave once.
    btnSaveView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnSave(p0);
      }
    });
    // Delete gets the same debounced forwarding as save.
    btnDeleteView = Utils.findRequiredView(source, R.id.hose_insp_btndelete, "method 'btnDelete'");
    btnDeleteView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnDelete(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copying the target to a local and clearing the field first makes any later unbind fail fast
    // with the exception below instead of touching a released fragment.
    FrmHoseInspectionEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtMachineMiles = null;
    target.txtFaultReason = null;
    target.txtWorkingPressure = null;
    target.txtTestPressure = null;
    target.txtDuration = null;
    target.txtTestRig = null;
    target.txtCertificateNo = null;
    target.txtComments = null;
    target.lytCancelReason = null;
    target.txtCancelReason = null;
    target.rdoInspectionPass_Yes = null;
    target.rdoInspectionPass_No = null;
    target.rdoPressureTestComp_Yes = null;
    target.rdoPressureTestComp_No = null;
    target.rdoPressureTestPass_Yes = null;
    target.rdoPressureTestPass_No = null;
    target.rdoElecContiCheck_Yes = null;
    target.rdoElecContiCheck_No = null;
    target.rdoElecContiPass_Yes = null;
    target.rdoElecContiPass_No = null;
    target.rdoHoseTagAdded_Yes = null;
    target.rdoHoseTagAdded_No = null;
    target.spActionAdvisory = null;
    target.spStatus = null;
    target.lytProgress = null;
    target.txtErrorText = null;

    // Listeners are removed before the button references are dropped, so the button views no
    // longer call into the fragment.
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;
  }
}
