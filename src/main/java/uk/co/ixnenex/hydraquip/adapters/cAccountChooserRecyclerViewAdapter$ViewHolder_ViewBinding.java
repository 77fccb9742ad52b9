/*
 * Wires the four label and image fields of an account chooser row holder to views found by id in
 * the row, and sets them back to null on unbind. findRequiredViewAsType throws when an id is
 * missing or has the wrong type, and its message names the field.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import uk.co.ixnenex.hydraquip.R;

public class cAccountChooserRecyclerViewAdapter$ViewHolder_ViewBinding implements Unbinder {
  private cAccountChooserRecyclerViewAdapter.ViewHolder target;

  public cAccountChooserRecyclerViewAdapter$ViewHolder_ViewBinding(
      cAccountChooserRecyclerViewAdapter.ViewHolder target, View source) {
    this.target = target;

    target.acc_chooser_item_lbl_user = Utils.findRequiredViewAsType(source, R.id.acc_chooser_item_lbl_user, "field 'acc_chooser_item_lbl_user'", AppCompatTextView.class);
    target.acc_chooser_item_img_user = Utils.findRequiredViewAsType(source, R.id.acc_chooser_item_img_user, "field 'acc_chooser_item_img_user'", AppCompatImageView.class);
    target.acc_chooser_item_lbl_brand = Utils.findRequiredViewAsType(source, R.id.acc_chooser_item_lbl_brand, "field 'acc_chooser_item_lbl_brand'", AppCompatTextView.class);
    target.acc_chooser_item_img_brand = Utils.findRequiredViewAsType(source, R.id.acc_chooser_item_img_brand, "field 'acc_chooser_item_img_brand'", AppCompatImageView.class);
  }

  @Override
  public void unbind() {
    cAccountChooserRecyclerViewAdapter.ViewHolder target = this.target;
    // Clearing target before the fields means a second unbind call always throws instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.acc_chooser_item_lbl_user = null;
    target.acc_chooser_item_img_user = null;
    target.acc_chooser_item_lbl_brand = null;
    target.acc_chooser_item_img_brand = null;
  }
}
