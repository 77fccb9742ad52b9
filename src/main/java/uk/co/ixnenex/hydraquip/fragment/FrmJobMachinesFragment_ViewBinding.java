/*
 * Connects FrmJobMachinesFragment's list, progress overlay and no-machines label fields to the
 * views of an inflated layout, and clears them again. The constructor looks up each view by id and
 * expected type and assigns it to the fragment, and unbind sets those fields to null and forgets
 * the fragment.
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

public class FrmJobMachinesFragment_ViewBinding implements Unbinder {
  private FrmJobMachinesFragment target;

  @UiThread
  public FrmJobMachinesFragment_ViewBinding(FrmJobMachinesFragment target, View source) {
    this.target = target;

    // A missing id or a view of another type makes findRequiredViewAsType throw, and the quoted
    // field name appears in the message.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.job_mac_list, "field 'mRecyclerView'", RecyclerView.class);
    target.lytProgress = Utils.findRequiredViewAsType(source, R.id.job_mac_lytprogress, "field 'lytProgress'", FrameLayout.class);
    target.lblNoMachines = Utils.findRequiredViewAsType(source, R.id.job_mac_no_inspection, "field 'lblNoMachines'", AppCompatTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FrmJobMachinesFragment target = this.target;
    // target is cleared before the fields, so a second unbind throws rather than running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.lytProgress = null;
    target.lblNoMachines = null;
  }
}
