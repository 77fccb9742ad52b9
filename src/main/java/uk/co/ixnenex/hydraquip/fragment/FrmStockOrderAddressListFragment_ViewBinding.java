/*
 * Assigns the four views of the address-list layout into FrmStockOrderAddressListFragment's fields
 * when the fragment binds in onCreateView. unbind clears them and is called from onDestroyView. No
 * click listeners are set here, because row taps reach the fragment through the adapter and its
 * listener.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.ixnenex.hydraquip.R;

public class FrmStockOrderAddressListFragment_ViewBinding implements Unbinder {
  private FrmStockOrderAddressListFragment target;

  public FrmStockOrderAddressListFragment_ViewBinding(FrmStockOrderAddressListFragment target,
      View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has the wrong class, so a successful
    // constructor leaves all four fields non-null.
    target.mRecyclerView = Utils.findRequiredViewAsType(source, R.id.so_add_list, "field 'mRecyclerView'", RecyclerView.class);
    target.lytProgress = Utils.findRequiredViewAsType(source, R.id.so_add_lytprogress, "field 'lytProgress'", FrameLayout.class);
    target.txtErrorText = Utils.findRequiredViewAsType(source, R.id.so_add_errortext, "field 'txtErrorText'", AppCompatTextView.class);
    target.lblNoAddress = Utils.findRequiredViewAsType(source, R.id.so_add_no_address, "field 'lblNoAddress'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    FrmStockOrderAddressListFragment target = this.target;
    // target is nulled on the first call, so calling unbind again throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecyclerView = null;
    target.lytProgress = null;
    target.txtErrorText = null;
    target.lblNoAddress = null;
  }
}
