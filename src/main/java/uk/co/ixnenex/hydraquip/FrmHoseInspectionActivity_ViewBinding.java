/*
 * Fills in and clears FrmHoseInspectionActivity's four view fields. The one-argument constructor
 * searches the activity's decor view; the two-argument one finds each id under the given root and
 * casts it to the field's type. findRequiredViewAsType fails with the quoted field name if a view
 * is missing or of the wrong type.
 */
package uk.co.ixnenex.hydraquip;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

public class FrmHoseInspectionActivity_ViewBinding implements Unbinder {
  private FrmHoseInspectionActivity target;

  public FrmHoseInspectionActivity_ViewBinding(FrmHoseInspectionActivity target) {
    // The decor view is the root of the whole window, so every id in the content layout is found
    // under it.
    this(target, target.getWindow().getDecorView());
  }

  public FrmHoseInspectionActivity_ViewBinding(FrmHoseInspectionActivity target, View source) {
    this.target = target;

    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.hoseinspec_toolbar, "field 'mToolBar'", Toolbar.class);
    target.mFragmentContainer = Utils.findRequiredViewAsType(source, R.id.hoseinspec_content, "field 'mFragmentContainer'", FrameLayout.class);
    target.mFab = Utils.findRequiredViewAsType(source, R.id.hoseinspec_fab, "field 'mFab'", FloatingActionButton.class);
    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.hoseinspec_coordinatorlayout, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
  }

  @Override
  public void unbind() {
    FrmHoseInspectionActivity target = this.target;
    // unbind works only once: it drops the target, and a second call throws. The field assignments
    // below then release the views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
    target.mFragmentContainer = null;
    target.mFab = null;
    target.mCoordinatorLayout = null;
  }
}
