/*
 * Connects FrmHoseRegistryListFragment's list, progress overlay and no-hoses label fields to the
 * views of an inflated layout, and disconnects them again. The constructor looks up each view by
 * id and expected type and assigns it to the fragment, and unbind sets those fields back to null
 * and forgets the fragment.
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

public class FrmHoseRegistryListFragment_ViewBinding implements Unbinder {
  private FrmHoseRegistryListFragment target;

  @UiThread
  public FrmHoseRegistryListFragment_ViewBinding(FrmHoseRegistryListFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is absent or the view has another type, and the
    // quoted field name appears in the message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.hose_reg_list, "field 'mRecyclerView'", RecyclerView.class);
    target.lytProgress = Utils.findRequiredViewAsType(source, R.id.hose_reg_lytprogress, "field 'lytProgress'", FrameLayout.class);
    target.lblNoHoses = Utils.findRequiredViewAsType(source, R.id.hose_reg_no_reg, "field 'lblNoHoses'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FrmHoseRegistryListFragment target = this.target;
    // target is cleared before the fields, so a second unbind throws instead of running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.lytProgress = null;
    target.lblNoHoses = null;
  }
}
