/*
 * Binds FrmHoseInspectionsFragment's list, progress overlay and no-inspections label from its
 * layout by ID. Construction throws if any of them is missing or has the wrong type, and unbind
 * sets them back to null.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.ixnenex.hydraquip.R;

public class FrmHoseInspectionsFragment_ViewBinding implements Unbinder {
  private FrmHoseInspectionsFragment target;

  public FrmHoseInspectionsFragment_ViewBinding(FrmHoseInspectionsFragment target, View source) {
    this.target = target;

    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.hose_insp_list, "field 'mRecyclerView'", RecyclerView.class);
    target.lytProgress = Utils.findRequiredViewAsType(source, R.id.hose_insp_lytprogress, "field 'lytProgress'", FrameLayout.class);
    target.lblNoHoses = Utils.findRequiredViewAsType(source, R.id.hose_insp_no_inspection, "field 'lblNoHoses'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    FrmHoseInspectionsFragment target = this.target;
    // A second unbind throws because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.lytProgress = null;
    target.lblNoHoses = null;
  }
}
