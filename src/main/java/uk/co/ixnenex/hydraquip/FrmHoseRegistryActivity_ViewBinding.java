/*
 * Connects FrmHoseRegistryActivity to its layout. The constructor looks up each required view by
 * ID, assigns it to the activity's bound fields and routes the submit button's clicks to
 * btnSubmitPostcode; unbind undoes all of this. ButterKnife.bind(activity) finds and constructs
 * this class, so it must run after setContentView.
 */
package uk.co.ixnenex.hydraquip;

import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.textfield.TextInputEditText;

public class FrmHoseRegistryActivity_ViewBinding implements Unbinder {
  private FrmHoseRegistryActivity target;

  private View btnSubmitPostcodeView;

  public FrmHoseRegistryActivity_ViewBinding(FrmHoseRegistryActivity target) {
    // Searches the window's decor view, which contains the layout installed by setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public FrmHoseRegistryActivity_ViewBinding(final FrmHoseRegistryActivity target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field when the ID is missing or the view has
    // another type.
    target.mToolBar = Utils.findRequiredViewAsType(source, R.id.hosereg_toolbar, "field 'mToolBar'", Toolbar.class);
    target.mFragmentContainer = Utils.findRequiredViewAsType(source, R.id.hosereg_content, "field 'mFragmentContainer'", FrameLayout.class);
    target.mFab = Utils.findRequiredViewAsType(source, R.id.hosereg_fab, "field 'mFab'", FloatingActionButton.class);
    target.mCoordinatorLayout = Utils.findRequiredViewAsType(source, R.id.hosereg_coordinatorlayout, "field 'mCoordinatorLayout'", CoordinatorLayout.class);
    target.lytPostcode = Utils.findRequiredViewAsType(source, R.id.hosereg_lytpostcode, "field 'lytPostcode'", LinearLayoutCompat.class);
    target.txtPostCode = Utils.findRequiredViewAsType(source, R.id.hosereg_txtpostcode, "field 'txtPostCode'", TextInputEditText.class);
    btnSubmitPostcodeView = Utils.findRequiredView(source, R.id.hosereg_btnsubmitpostcode, "method 'btnSubmitPostcode'");
    // The debouncing listener drops rapid repeat clicks before forwarding them to the activity.
    btnSubmitPostcodeView.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnSubmitPostcode(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FrmHoseRegistryActivity target = this.target;
    // A second unbind is rejected; clearing target first marks this binding as spent.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mToolBar = null;
    target.mFragmentContainer = null;
    target.mFab = null;
    target.mCoordinatorLayout = null;
    target.lytPostcode = null;
    target.txtPostCode = null;

    // Detaching the listener stops the button from keeping a reference to the activity.
    btnSubmitPostcodeView.setOnClickListener(null);
    btnSubmitPostcodeView = null;
  }
}
