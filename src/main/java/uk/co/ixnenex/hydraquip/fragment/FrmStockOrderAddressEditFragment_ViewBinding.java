/*
 * Connects the address-edit fragment's views to its fields and routes taps on its save view to its
 * btnSave handler, then undoes that wiring. The constructor looks up each view by id inside the
 * inflated source view and assigns it into the fragment's fields. unbind clears those fields and
 * removes the save listener. Build one binding per inflated view and call unbind on it once; a
 * second call throws.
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

public class FrmStockOrderAddressEditFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. unbind sets this to null, which is how a repeated unbind is
   * detected.
   */
  private FrmStockOrderAddressEditFragment target;

  /**
   * Kept only so unbind can detach the click listener, because the save view has no field on the
   * fragment.
   */
  private View btnSaveView;

  public FrmStockOrderAddressEditFragment_ViewBinding(
      final FrmStockOrderAddressEditFragment target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the layout lacks the id or the view is not of the given class. The
    // quoted text names the field in that error.
    target.txtADID = Utils.findRequiredViewAsType(source, R.id.sa_edit_txtaddid, "field 'txtADID'", TextInputEditText.class);
    target.txtAddress1 = Utils.findRequiredViewAsType(source, R.id.sa_edit_txtadd1, "field 'txtAddress1'", TextInputEditText.class);
    target.txtAddress2 = Utils.findRequiredViewAsType(source, R.id.sa_edit_txtadd2, "field 'txtAddress2'", TextInputEditText.class);
    target.txtAddress3 = Utils.findRequiredViewAsType(source, R.id.sa_edit_txtadd3, "field 'txtAddress3'", TextInputEditText.class);
    target.txtAddress4 = Utils.findRequiredViewAsType(source, R.id.sa_edit_txtadd4, "field 'txtAddress4'", TextInputEditText.class);
    target.txtPostcode = Utils.findRequiredViewAsType(source, R.id.sa_edit_txtpostcode, "field 'txtPostcode'", TextInputEditText.class);
    target.lytProgress = Utils.findRequiredViewAsType(source, R.id.sa_edit_lytprogress, "field 'lytProgress'", FrameLayout.class);
    target.txtErrorText = Utils.findRequiredViewAsType(source, R.id.sa_edit_errortext, "field 'txtErrorText'", AppCompatTextView.class);
    // A plain lookup with no cast, because only the click handler needs this view.
    view = Utils.findRequiredView(source, R.id.sa_edit_btnsave, "method 'btnSave'");
    btnSaveView = view;
    // The debouncing listener drops rapid repeat taps, so btnSave is not run twice for one quick
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnSave(p0);
      }
    });
  }

  @Override
  public void unbind() {
    // The field is copied to a local and nulled before any clearing, so a second unbind fails at
    // the check below instead of clearing twice.
    FrmStockOrderAddressEditFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtADID = null;
    target.txtAddress1 = null;
    target.txtAddress2 = null;
    target.txtAddress3 = null;
    target.txtAddress4 = null;
    target.txtPostcode = null;
    target.lytProgress = null;
    target.txtErrorText = null;

    // Removing the listener drops the anonymous class that still refers to the fragment.
    btnSaveView.setOnClickListener(null);
    btnSaveView = null;
  }
}
