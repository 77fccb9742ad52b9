package uk.co.ixnenex.hydraquip.fragment;

import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import uk.co.ixnenex.hydraquip.R;

/**
 * Wires the chooser fragment's list and label fields and its close-image click handler to views in
 * an inflated layout, and undoes that wiring on unbind.
 */
public class cAccountChooserDialogFragment_ViewBinding implements Unbinder {
    private cAccountChooserDialogFragment target;

    private View closeImageView;

    public cAccountChooserDialogFragment_ViewBinding(final cAccountChooserDialogFragment target, View source) {
        this.target = target;

        View view;
        // Each lookup throws if the id is missing or the view has another type; the quoted text
        // names the field in that error.
        target.acc_chooser_lst_accounts = Utils.findRequiredViewAsType(source, R.id.acc_chooser_lst_accounts, "field 'acc_chooser_lst_accounts'", RecyclerView.class);
        target.acc_chooser_lbl_no_accounts = Utils.findRequiredViewAsType(source, R.id.acc_chooser_lbl_no_accounts, "field 'acc_chooser_lbl_no_accounts'", AppCompatTextView.class);
        view = Utils.findRequiredView(source, R.id.acc_chooser_img_close, "method 'btnClose_Click'");
        closeImageView = view;
        // The debouncing listener drops clicks that follow too closely on one another before
        // forwarding to btnClose_Click.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.btnClose_Click(p0);
            }
        });
    }

    @Override
    public void unbind() {
        cAccountChooserDialogFragment target = this.target;
        // A second unbind call throws rather than silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.acc_chooser_lst_accounts = null;
        target.acc_chooser_lbl_no_accounts = null;

        // The close view is held in a field so its listener can be removed here, dropping its
        // reference to the fragment.
        closeImageView.setOnClickListener(null);
        closeImageView = null;
    }
}
