/*
 * Connects a hose editing fragment to its layout. The constructor looks up each field's view in
 * the given root and stores it on the fragment, then wires the save and delete buttons to the
 * fragment's btnSave and btnDelete through debounced click listeners. unbind reverses this once:
 * it clears each fragment field and detaches both listeners, so the fragment no longer reaches the
 * old views and the views no longer reach the fragment. The constructor must run before any field
 * is read, and unbind may be called at most once after it.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;

import uk.co.ixnenex.hydraquip.R;

public class FrmHoseEditFragment_ViewBinding implements Unbinder {
  /**
   * Set in the constructor and cleared by unbind; a null value is how a second unbind is detected.
   */
  private FrmHoseEditFragment target;

  /**
   * The save and delete buttons have no fragment field; these references exist only so unbind can
   * remove their listeners.
   */
  private View btnSaveView;
  private View btnDeleteView;

  /**
   * Every lookup searches source, so it must be the root that contains all the ids below.
   */
  public FrmHoseEditFragment_ViewBinding(final FrmHoseEditFragment target, View source) {
    this.target = target;

    // Reused for the two buttons that get click listeners.
    View view;
    // A missing id or a view of another type throws IllegalStateException, and the message
    // includes the quoted field name, so the layout must hold every id listed here.
    target.txtItemNo = Utils.findRequiredViewAsType(source, R.id.hose_reg_txtitemno, "field 'txtItemNo'", TextInputEditText.class);
    target.txtDescription = Utils.findRequiredViewAsType(source, R.id.hose_reg_txtdesc, "field 'txtDescription'", TextInputEditText.class);
    target.txtLocation = Utils.findRequiredViewAsType(source, R.id.hose_reg_txtlocation, "field 'txtLocation'", TextInputEditText.class);
    target.txtInternalNotes = Utils.findRequiredViewAsType(source, R.id.hose_reg_txtinternalnotes, "field 'txtInternalNotes'", TextInputEditText.class);
    target.txtExternalNotes = Utils.findRequiredViewAsType(source, R.id.hose_reg_txtexternalnotes, "field 'txtExternalNotes'", TextInputEditText.class);
    target.txtErrorText = Utils.findRequiredViewAsType(source, R.id.hose_reg_errortext, "field 'txtErrorText'", AppCompatTextView.class);
    target.lytProgress = Utils.findRequiredViewAsType(source, R.id.hose_reg_lytprogress, "field 'lytProgress'", FrameLayout.class);
    target.txtCureDate = Utils.findRequiredViewAsType(source, R.id.hose_reg_txtcuredate, "field 'txtCureDate'", TextInputEditText.class);
    target.txtLastInspectionDate = Utils.findRequiredViewAsType(source, R.id.hose_reg_txtlastinspdate, "field 'txtLastInspectionDate'", TextInputEditText.class);
    target.txtNextInspectionDate = Utils.findRequiredViewAsType(source, R.id.hose_reg_txtnextinspdate, "field 'txtNextInspectionDate'", TextInputEditText.class);
    target.txtAssemblyDate = Utils.findRequiredViewAsType(source, R.id.hose_reg_txtassemblydate, "field 'txtAssemblyDate'", TextInputEditText.class);
    target.spInspFreq = Utils.findRequiredViewAsType(source, R.id.hose_reg_spinspfreq, "field 'spInspFreq'", AppCompatSpinner.class);
    target.txtHoseLength = Utils.findRequiredViewAsType(source, R.id.hose_reg_txthoselength, "field 'txtHoseLength'", TextInputEditText.class);
    target.txtHosePRID = Utils.findRequiredViewAsType(source, R.id.hose_reg_txthoseprid, "field 'txtHosePRID'", TextInputEditText.class);
    // The lookup buttons are only stored as fields; no listener is set on them here.
    target.btnHosePRID = Utils.findRequiredViewAsType(source, R.id.hose_reg_btnhosepridlookup, "field 'btnHosePRID'", Button.class);
    target.txtFittingAPRID = Utils.findRequiredViewAsType(source, R.id.hose_reg_txtfitting_a_prid, "field 'txtFittingAPRID'", TextInputEditText.class);
    target.btnFittingAPRID = Utils.findRequiredViewAsType(source, R.id.hose_reg_btnfittingalookup, "field 'btnFittingAPRID'", Button.class);
    target.txtFerruleAPRID = Utils.findRequiredViewAsType(source, R.id.hose_reg_txtferrule_a_prid, "field 'txtFerruleAPRID'", TextInputEditText.class);
    target.btnFerruleAPRID = Utils.findRequiredViewAsType(source, R.id.hose_reg_btnferrulealookup, "field 'btnFerruleAPRID'", Button.class);
    target.txtFittingBPRID = Utils.findRequiredViewAsType(source, R.id.hose_reg_txtfitting_b_prid, "field 'txtFittingBPRID'", TextInputEditText.class);
    target.btnFittingBPRID = Utils.findRequiredViewAsType(source, R.id.hose_reg_btnfittingblookup, "field 'btnFittingBPRID'", Button.class);
    target.txtFerruleBPRID = Utils.findRequiredViewAsType(source, R.id.hose_reg_txtferrule_b_prid, "field 'txtFerruleBPRID'", TextInputEditText.class);
    target.btnFerruleBPRID = Utils.findRequiredViewAsType(source, R.id.hose_reg_btnferruleblookup, "field 'btnFerruleBPRID'", Button.class);
    target.spMaterial = Utils.findRequiredViewAsType(source, R.id.hose_reg_spmaterial, "field 'spMaterial'", AppCompatSpinner.class);
    target.spMedia = Utils.findRequiredViewAsType(source, R.id.hose_reg_spmedia, "field 'spMedia'", AppCompatSpinner.class);
    target.spManufacturerName = Utils.findRequiredViewAsType(source, R.id.hose_reg_spmanufacturer, "field 'spManufacturerName'", AppCompatSpinner.class);
    target.spOrientation = Utils.findRequiredViewAsType(source, R.id.hose_reg_sporientation, "field 'spOrientation'", AppCompatSpinner.class);
    // Each yes/no choice is two separate RadioButton fields, and these ids use a different prefix
    // from the other hose_reg ids.
    target.rdoPinPick_Yes = Utils.findRequiredViewAsType(source, R.id.frmhose_reg_rdopinprick_yes, "field 'rdoPinPick_Yes'", RadioButton.class);
    target.rdoPinPick_No = Utils.findRequiredViewAsType(source, R.id.frmhose_reg_rdopinprick_no, "field 'rdoPinPick_No'", RadioButton.class);
    target.rdoSpiralGuard_Yes = Utils.findRequiredViewAsType(source, R.id.frmhose_reg_rdospiralguard_yes, "field 'rdoSpiralGuard_Yes'", RadioButton.class);
    target.rdoSpiralGuard_No = Utils.findRequiredViewAsType(source, R.id.frmhose_reg_rdospiralguard_no, "field 'rdoSpiralGuard_No'", RadioButton.class);
    target.rdoBurstSleeve_Yes = Utils.findRequiredViewAsType(source, R.id.frmhose_reg_rdoburstsleeve_yes, "field 'rdoBurstSleeve_Yes'", RadioButton.class);
    target.rdoBurstSleeve_No = Utils.findRequiredViewAsType(source, R.id.frmhose_reg_rdoburstsleeve_no, "field 'rdoBurstSleeve_No'", RadioButton.class);
    target.txtHosePartName = Utils.findRequiredViewAsType(source, R.id.hose_reg_txthosepartname, "field 'txtHosePartName'", TextInputEditText.class);
    target.lblFittingA_Desc = Utils.findRequiredViewAsType(source, R.id.hose_reg_lblfitting_a_desc, "field 'lblFittingA_Desc'", AppCompatTextView.class);
    target.lblFittingB_Desc = Utils.findRequiredViewAsType(source, R.id.hose_reg_lblfitting_b_desc, "field 'lblFittingB_Desc'", AppCompatTextView.class);
    target.lblFerruleA_Desc = Utils.findRequiredViewAsType(source, R.id.hose_reg_lblferrule_a_desc, "field 'lblFerruleA_Desc'", AppCompatTextView.class);
    target.lblFerruleB_Desc = Utils.findRequiredViewAsType(source, R.id.hose_reg_lblferrule_b_desc, "field 'lblFerruleB_Desc'", AppCompatTextView.class);
    // A plain View is enough because only a click listener is attached; for a missing id, the
    // message names the handler method.
    view = Utils.findRequiredView(source, R.id.hose_reg_btnsave, "method 'btnSave'");
    btnSaveView = view;
    // The debouncing listener ignores any tap that arrives before the main thread has re-enabled
    // clicks after the previous one, so a rapid double tap calls btnSave once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Calls the constructor's target parameter, not this.target, so the listener keeps
        // reaching the fragment after unbind clears this.target, until the listener itself is
        // removed.
        target.btnSave(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.hose_reg_btndelete, "method 'btnDelete'");
    btnDeleteView = view;
    // Delete gets the same debounced handling as save.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnDelete(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // Copied to a local before this.target is cleared, so the fields below can still be reset.
    FrmHoseEditFragment target = this.target;
    // Calling unbind a second time throws instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the fragment's hold on the old view tree, so a fragment that
    // outlives its view does not keep that view in memory; fragment code that reads these fields
    // after unbind gets null.
    target.txtItemNo = null;
    target.txtDescription = null;
    target.txtLocation = null;
    target.txtInternalNotes = null;
    target.txtExternalNotes = null;
    target.txtErrorText = null;
    target.lytProgress = null;
    target.txtCureDate = null;
    target.txtLastInspectionDate = null;
    target.txtNextInspectionDate = null;
    target.txtAssemblyDate = null;
    target.spInspFreq = null;
    target.txtHoseLength = null;
    target.txtHosePRID = null;
    target.btnHosePRID = null;
    target.txtFittingAPRID = null;
    target.btnFittingAPRID = null;
    target.txtFerruleAPRID = null;
    target.btnFerruleAPRID = null;
    target.txtFittingBPRID = null;
    target.btnFittingBPRID = null;
    target.txtFerruleBPRID = null;
    target.btnFerruleBPRID = null;
    target.spMaterial = null;
    target.spMedia = null;
    target.spManufacturerName = null;
    target.spOrientation = null;
    target.rdoPinPick_Yes = null;
    target.rdoPinPick_No = null;
    target.rdoSpiralGuard_Yes = null;
    target.rdoSpiralGuard_No = null;
    target.rdoBurstSleeve_Yes = null;
    target.rdoBurstSleeve_No = null;
    target.txtHosePartName = null;
    target.lblFittingA_Desc = null;
    target.lblFittingB_Desc = null;
    target.lblFerruleA_Desc = null;
    target.lblFerruleB_Desc = null;

    // Listeners are removed because each one holds the fragment; if left in place, they would keep
    // the fragment reachable from the views and let a late tap call btnSave or btnDelete.
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
    btnDeleteView.setOnClickListener(null);
    btnDeleteView = null;
  }
}
