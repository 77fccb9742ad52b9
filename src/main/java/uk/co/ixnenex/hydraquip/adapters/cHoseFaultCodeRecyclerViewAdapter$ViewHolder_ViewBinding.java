/*
 * Looks up the three widgets of a hose fault code row by id and assigns them to the holder's
 * fields, failing if one is missing or of the wrong type; unbind nulls them again.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.ixnenex.hydraquip.R;

public class cHoseFaultCodeRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private cHoseFaultCodeRecyclerViewAdapter.ViewHolder target;

  public cHoseFaultCodeRecyclerViewAdapter$ViewHolder_ViewBinding(
      cHoseFaultCodeRecyclerViewAdapter.ViewHolder target, View source) {
    this.target = target;

    target.lblCode = Utils.findRequiredViewAsType(source, R.id.lsthosefault_lblcode, "field 'lblCode'", TextView.class);
    target.lblDesc = Utils.findRequiredViewAsType(source, R.id.lsthosefault_lbldesc, "field 'lblDesc'", TextView.class);
    target.chkSelected = Utils.findRequiredViewAsType(source, R.id.lsthosefault_chkfault, "field 'chkSelected'", CheckBox.class);
  }

  @Override
  public void unbind() {
    cHoseFaultCodeRecyclerViewAdapter.ViewHolder target = this.target;
    // A null target means unbind already ran, so a second call throws instead of silently passing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.lblCode = null;
    target.lblDesc = null;
    target.chkSelected = null;
  }
}
