/*
 * ButterKnife binding for FrmStockOrderHistoryFragment: the constructor finds the three views by
 * id in the inflated layout and assigns them to the fragment's fields, and unbind sets them back
 * to null.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.ixnenex.hydraquip.R;

public class FrmStockOrderHistoryFragment_ViewBinding implements Unbinder
{
  private FrmStockOrderHistoryFragment target;

  public FrmStockOrderHistoryFragment_ViewBinding(FrmStockOrderHistoryFragment target, View source)
  {
    this.target = target;

    // findRequiredViewAsType throws if an id is absent or the view has a different type, so a
    // mismatch with the layout surfaces at bind time.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.so_his_list, "field 'mRecyclerView'", RecyclerView.class);
    target.lytProgress = Utils.findRequiredViewAsType(source, R.id.so_his_lytprogress, "field 'lytProgress'", FrameLayout.class);
    target.lblNoStockOrders = Utils.findRequiredViewAsType(source, R.id.so_his_no_orders, "field 'lblNoStockOrders'", AppCompatTextView.class);
  }

  @Override
  public void unbind()
  {
    FrmStockOrderHistoryFragment target = this.target;
    // Unbinding twice throws, because the first call sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.lytProgress = null;
    target.lblNoStockOrders = null;
  }
}
