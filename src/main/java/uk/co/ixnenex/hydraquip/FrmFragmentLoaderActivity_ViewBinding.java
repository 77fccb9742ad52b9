/*
 * ButterKnife view binder: the constructor finds the toolbar by id in the activity's decor view,
 * or in a given root, and stores it in mToolBar, failing if the view is absent. unbind nulls the
 * field and the target, so a second unbind throws.
 */
package uk.co.ixnenex.hydraquip;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FrmFragmentLoaderActivity_ViewBinding implements Unbinder {
    private FrmFragmentLoaderActivity target;

    public FrmFragmentLoaderActivity_ViewBinding(FrmFragmentLoaderActivity target) {
        this(target, target.getWindow().getDecorView());
    }

    public FrmFragmentLoaderActivity_ViewBinding(FrmFragmentLoaderActivity target, View source) {
        this.target = target;

        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.fragment_loader_toolbar, "field 'mToolBar'", Toolbar.class);
    }

    @Override
    public void unbind() {
        FrmFragmentLoaderActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mToolBar = null;
    }
}
