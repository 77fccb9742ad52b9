/*
 * Shows a full-screen dialog listing the stored accounts so the login screen learns which one the
 * user picked. onCreateView inflates and binds the layout. It then fetches the account list from
 * the shared application data and either attaches it to a list adapter or shows the empty-state
 * label instead. A tap on a row or on the close image reports back through
 * FrmLoginActivity.AccountSelected and then dismisses the dialog, so the host activity must be of
 * that type. The binding is released in onDestroy.
 */
package uk.co.ixnenex.hydraquip.fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;

import uk.co.ixnenex.hydraquip.FrmLoginActivity;
import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.adapters.cAccountChooserRecyclerViewAdapter;
import uk.co.ixnenex.hydraquip.processclasses.cAccount;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

public class cAccountChooserDialogFragment extends DialogFragment implements cAccountChooserRecyclerViewAdapter.iRecyclerViewListInteractionListener {
    private final static String TAG = "AccChooserDlgFrg";
    @BindView(R.id.acc_chooser_lst_accounts)
    RecyclerView acc_chooser_lst_accounts;

    @BindView(R.id.acc_chooser_lbl_no_accounts)
    AppCompatTextView acc_chooser_lbl_no_accounts;

    private cAccountChooserRecyclerViewAdapter moAdapter;
    private Unbinder munbinder;
    /**
     * Filled in onCreateView and read by OnItemClick, where the clicked position is used as an
     * index into it; stays null if the lookup returns nothing.
     */
    private ArrayList<cAccount> marrAccounts = null;

    public cAccountChooserDialogFragment() {
        // Required empty public constructor
    }

    @SuppressWarnings("unused")
    public static cAccountChooserDialogFragment newInstance() {
        cAccountChooserDialogFragment fragment = new cAccountChooserDialogFragment();
        Bundle args = new Bundle();
        // An empty Bundle is attached so getArguments returns non-null, though this class reads no
        // arguments.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        try {
            View oView = inflater.inflate(R.layout.dialog_account_chooser, container, false);
            // Binding must happen before the fields are touched below; the returned Unbinder is
            // kept for onDestroy.
            munbinder = ButterKnife.bind(this, oView);

            marrAccounts = cApplicationData.sharedApplicationData(getActivity()).getAccounts();
            // Null and empty lists are handled alike: the label is shown, the list hidden, and no
            // adapter is created.
            if (marrAccounts != null && marrAccounts.size() > 0) {
                acc_chooser_lbl_no_accounts.setVisibility(View.GONE);
                acc_chooser_lst_accounts.setVisibility(View.VISIBLE);

                moAdapter = new cAccountChooserRecyclerViewAdapter(10, marrAccounts, this);
                acc_chooser_lst_accounts.setAdapter(moAdapter);
            } else {
                acc_chooser_lbl_no_accounts.setVisibility(View.VISIBLE);
                acc_chooser_lst_accounts.setVisibility(View.GONE);
            }

            return oView;
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreateView", getActivity(), ex);
        }
        // Reached only when something above threw; the error has already been logged.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        Dialog oDialog = getDialog();
        // getDialog returns null when the fragment is not being shown as a dialog, and the window
        // can also be absent, so both are checked before the window is stretched to fill the
        // screen in both directions.
        if (oDialog != null && oDialog.getWindow() != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            oDialog.getWindow().setLayout(width, height);
        }
    }

    @Override
    public void onDestroy() {
        try {
            // Wrapped so a failure here is logged and super.onDestroy still runs.
            munbinder.unbind();
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onDestroy", getActivity(), ex);
        }

        super.onDestroy();
    }

    @OnClick(R.id.acc_chooser_img_close)
    public void btnClose_Click(View oView) {
        // Passes null instead of an account to tell the login activity that nothing was chosen;
        // the cast throws if the host is another activity, and that is logged.
        try {
            ((FrmLoginActivity) requireActivity()).AccountSelected(null);

            dismiss();
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnClose_Click", getActivity(), ex);
        }
    }

    @Override
    public void OnItemClick(int intTag, int intPos) {
        // intTag is ignored; intPos is used directly as an index into marrAccounts, the list the
        // adapter was built from.
        try {
            ((FrmLoginActivity) requireActivity()).AccountSelected(marrAccounts.get(intPos));

            dismiss();
        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "OnItemClick", getActivity(), ex);
        }
    }
}
