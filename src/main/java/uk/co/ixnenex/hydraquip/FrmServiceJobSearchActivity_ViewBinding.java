/*
 * Connects FrmServiceJobSearchActivity to its layout with ButterKnife. The constructor finds each
 * required view by id, casts it, stores it in the activity's fields, and makes the two date
 * buttons call the activity's click handlers. unbind clears those fields and listeners; it may run
 * only once.
 */
package uk.co.ixnenex.hydraquip;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class FrmServiceJobSearchActivity_ViewBinding implements Unbinder
{
    private FrmServiceJobSearchActivity target;

    private View viewFromDate;
    private View viewToDate;

    public FrmServiceJobSearchActivity_ViewBinding(FrmServiceJobSearchActivity target) {
        // With no source view given, views are looked up in the window's decor view, which holds
        // the whole layout.
        this(target, target.getWindow().getDecorView());
    }

    public FrmServiceJobSearchActivity_ViewBinding(final FrmServiceJobSearchActivity target, View source)
    {
        this.target = target;

        // A required view that is missing or of the wrong type throws, and the message names the
        // field.
        target.mToolBar = Utils.findRequiredViewAsType(source, R.id.sjs_toolbar, "field 'mToolBar'", Toolbar.class);
        target.mlstServiceJob = Utils.findRequiredViewAsType(source, R.id.sjs_list, "field 'mlstServiceJob'", RecyclerView.class);
        View view;

        // One lookup serves both the button field and its click handler.
        view = Utils.findRequiredView(source, R.id.sjs_fromdate, "field 'mbtnFromDate' and method 'btnFromDate_onClick'");
        target.mbtnFromDate = Utils.castView(view, R.id.sjs_fromdate, "field 'mbtnFromDate'", Button.class);
        // The view is kept so unbind can remove its listener.
        viewFromDate = view;
        // The debouncing listener drops a second click that comes too soon after the first, so one
        // tap opens one picker.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {target.btnFromDate_onClick(p0);}
        });

        view = Utils.findRequiredView(source, R.id.sjs_todate, "field 'mbtnToDate' and method 'btnToDate_onClick'");
        target.mbtnToDate = Utils.castView(view, R.id.sjs_todate, "field 'mbtnToDate'", Button.class);
        viewToDate = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {target.btnToDate_onClick(p0);}
        });

        target.mlblCustomerName = Utils.findRequiredViewAsType(source, R.id.sjs_customer_account_name, "field 'mlblCustomerName'", TextView.class);
        target.mlblError = Utils.findRequiredViewAsType(source, R.id.sjs_error_text, "field 'mlblError'", TextView.class);
        target.mpgIndicator = Utils.findRequiredViewAsType(source, R.id.sjs_progressbar, "field 'mpgIndicator'", ProgressBar.class);
    }

    @Override
    public void unbind()
    {
        FrmServiceJobSearchActivity target = this.target;
        // A second unbind throws because target is already null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;

        target.mToolBar = null;
        target.mlstServiceJob = null;
        target.mbtnFromDate = null;
        target.mbtnToDate = null;
        target.mlblCustomerName = null;
        target.mlblError = null;
        target.mpgIndicator = null;

        // Removing the listeners lets the views stop referring to the activity through their
        // anonymous handlers.
        viewFromDate.setOnClickListener(null);
        viewFromDate = null;
        viewToDate.setOnClickListener(null);
        viewToDate = null;

    }
}
