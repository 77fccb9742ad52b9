/*
 * Connects the fragment's three view fields to views found by id in the inflated layout, and
 * clears them on unbind. The constructor looks up each required view and casts it to the field's
 * type. unbind sets those fields and the stored target to null, so it works once and throws
 * IllegalStateException if called again.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.ixnenex.hydraquip.R;

public class FrmMachineRegistryListFragment_ViewBinding implements Unbinder {
  private FrmMachineRegistryListFragment target;

  @UiThread
  public FrmMachineRegistryListFragment_ViewBinding(FrmMachineRegistryListFragment target,
      View source) {
    this.target = target;

    // Each id must exist in source with the given type; the string names the field in the error
    // raised when it does not.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.mac_reg_list, "field 'mRecyclerView'", RecyclerView.class);
    target.lytProgress = Utils.findRequiredViewAsType(source, R.id.mac_reg_lytprogress, "field 'lytProgress'", FrameLayout.class);
    target.lblNoMachines = Utils.findRequiredViewAsType(source, R.id.mac_reg_no_reg, "field 'lblNoMachines'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FrmMachineRegistryListFragment target = this.target;
    // A null target means unbind already ran for this binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.lytProgress = null;
    target.lblNoMachines = null;
  }
}
