/*
 * Binds a list of cServiceJob records into the rows of a RecyclerView search result list.
 * onCreateViewHolder inflates list_service_job_search_item, and ViewHolder looks up a
 * ConstraintLayout container and a value label for each of twelve fields. onBindViewHolder then
 * fills those views for the item at the given position. Each field follows the same rule: its
 * container is visible only when the value is present, and its label gets either the value or a
 * placeholder such as "--". The constructor keeps a reference to the caller's list, so
 * getItemCount always reflects that list's current size.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.processclasses.DTO.cServiceJob;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.iRecyclerViewClickListener;
import uk.co.ixnenex.sdk.util.cDateUtil;
import uk.co.ixnenex.sdk.util.eDateFormatEnumerator;

/**
 * {@link RecyclerView.Adapter} that can display a {@link cServiceJob}.
 */
public class cServiceJobSearchRecyclerViewAdapter extends RecyclerView.Adapter<cServiceJobSearchRecyclerViewAdapter.ViewHolder> {

    /**
     * Backing list shared with the caller by reference; changes to it appear on screen only after
     * the caller notifies the adapter.
     */
    private final List<cServiceJob> mValues;
    /**
     * Tag sent along with exceptions logged through cApplicationData.
     */
    private static final String TAG = "ServJobRecylerAdptr";

    public cServiceJobSearchRecyclerViewAdapter(List<cServiceJob> items) {
        mValues = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_service_job_search_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Nothing is bound when the holder or its root view is missing.
        if (holder == null || holder.mView == null)
            return;
        try {
            // mValues.get throws if the position is outside the list, and the catch below logs it.
            // A null item leaves the recycled row showing whatever an earlier bind put there.
            cServiceJob sj = mValues.get(position);
            if (sj != null) {
                // A job number of zero or less counts as absent. JOID 0 hides the row and sets
                // "--", while JOID 1234 shows the row with "1234", built by concatenating with an
                // empty string.
                holder.lytJobnumber.setVisibility((sj.getJOID() > 0) ? View.VISIBLE : View.GONE);
                holder.lblJobnumber.setText((sj.getJOID() > 0) ? "" + sj.getJOID() : "--");

                holder.lytCreated.setVisibility((sj.getCreated() != null) ? View.VISIBLE : View.GONE);
                // Created dates use the shared DISPLAY_DATETIME pattern from cDateUtil. A null
                // date hides the row and sets the "--/--/--" placeholder.
                holder.lblCreated.setText((sj.getCreated() != null) ? cDateUtil.GetSimpleDateFormat(eDateFormatEnumerator.DISPLAY_DATETIME).format(sj.getCreated()) : "--/--/--");

                // TextUtils.isEmpty treats both null and "" as missing, so either one hides the
                // row; the same test is repeated for each text field below.
                holder.lytIntactNumber.setVisibility((!TextUtils.isEmpty(sj.getIntactNumber())) ? View.VISIBLE : View.GONE);
                holder.lblIntactNumber.setText((!TextUtils.isEmpty(sj.getIntactNumber())) ? sj.getIntactNumber() : "--");

                holder.lytFault.setVisibility((!TextUtils.isEmpty(sj.getFaultOrDesc())) ? View.VISIBLE : View.GONE);
                holder.lblFault.setText((!TextUtils.isEmpty(sj.getFaultOrDesc())) ? sj.getFaultOrDesc() : "--");

                holder.lytMachType.setVisibility((!TextUtils.isEmpty(sj.getMachType())) ? View.VISIBLE : View.GONE);
                holder.lblMachType.setText((!TextUtils.isEmpty(sj.getMachType())) ? sj.getMachType() : "--");

                holder.lytCustRef.setVisibility((!TextUtils.isEmpty(sj.getCustRef())) ? View.VISIBLE : View.GONE);
                holder.lblCustRef.setText((!TextUtils.isEmpty(sj.getCustRef())) ? sj.getCustRef() : "--");

                holder.lytStatus.setVisibility((!TextUtils.isEmpty(sj.getJSID())) ? View.VISIBLE : View.GONE);
                // The status row shows the raw JSID string from the job, with no lookup to a
                // description.
                holder.lblStatus.setText((!TextUtils.isEmpty(sj.getJSID())) ? sj.getJSID() : "--");

                holder.lytRepCode.setVisibility((!TextUtils.isEmpty(sj.getRepCode())) ? View.VISIBLE : View.GONE);
                holder.lblRepCode.setText((!TextUtils.isEmpty(sj.getRepCode())) ? sj.getRepCode() : "--");

                holder.lytMachSerial.setVisibility((!TextUtils.isEmpty(sj.getMachSerial())) ? View.VISIBLE : View.GONE);
                holder.lblMachSerial.setText((!TextUtils.isEmpty(sj.getMachSerial())) ? sj.getMachSerial() : "--");

                holder.lytMachRegFleet.setVisibility((!TextUtils.isEmpty(sj.getMachRegFleet())) ? View.VISIBLE : View.GONE);
                holder.lblMachRegFleet.setText((!TextUtils.isEmpty(sj.getMachRegFleet())) ? sj.getMachRegFleet() : "--");

                // Subtotal visibility has an extra condition: the row shows only when
                // ShowCustomerPricing() is true and the value is non-empty. The label is filled
                // either way, so with pricing off and a subtotal of "12.50" the row is hidden but
                // its label holds "12.50".
                holder.lytSubTotal.setVisibility((sj.ShowCustomerPricing() && !TextUtils.isEmpty(sj.getSubTotal())) ? View.VISIBLE : View.GONE);
                holder.lblSubTotal.setText((!TextUtils.isEmpty(sj.getSubTotal())) ? sj.getSubTotal() : "--");

                holder.lytAddress.setVisibility((!TextUtils.isEmpty(sj.getAddress())) ? View.VISIBLE : View.GONE);
                holder.lblAddress.setText((!TextUtils.isEmpty(sj.getAddress())) ? sj.getAddress() : "--");
            }
        } catch (Exception e) {
            // Any failure while binding is reported with the holder's context. Fields set before
            // the failure keep their new values, and the rest keep older ones.
            cApplicationData.LogExceptionInGoogleAnalytics(holder.mView.getContext(), TAG, "onCreateView", e);
        }
    }

    @Override
    public int getItemCount() {
        // The count is read straight from the shared list, so it changes as soon as the caller
        // mutates that list.
        return mValues.size();
    }

    /**
     * Caches the view lookups for one row so binding does not search the layout each time.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View mView;
        private iRecyclerViewClickListener mListener;

        private ConstraintLayout lytJobnumber;
        private AppCompatTextView lblJobnumber;

        private ConstraintLayout lytCreated;
        private AppCompatTextView lblCreated;

        private ConstraintLayout lytIntactNumber;
        private AppCompatTextView lblIntactNumber;

        private ConstraintLayout lytFault;
        private AppCompatTextView lblFault;

        private ConstraintLayout lytMachType;
        private AppCompatTextView lblMachType;

        private ConstraintLayout lytCustRef;
        private AppCompatTextView lblCustRef;

        private ConstraintLayout lytStatus;
        private AppCompatTextView lblStatus;

        private ConstraintLayout lytRepCode;
        private AppCompatTextView lblRepCode;

        private ConstraintLayout lytMachSerial;
        private AppCompatTextView lblMachSerial;

        private ConstraintLayout lytMachRegFleet;
        private AppCompatTextView lblMachRegFleet;

        private ConstraintLayout lytSubTotal;
        private AppCompatTextView lblSubTotal;

        private ConstraintLayout lytAddress;
        private AppCompatTextView lblAddress;

        /**
         * Each field pairs two ids in list_service_job_search_item: a container whose visibility
         * is toggled and a value label inside it. The casts assume the layout uses these view
         * types; a mismatch throws ClassCastException when the holder is created.
         */
        public ViewHolder(View view) {
            super(view);
            lytJobnumber = (ConstraintLayout) view.findViewById(R.id.sjsi_lyt_job_number);
            lblJobnumber = (AppCompatTextView) view.findViewById(R.id.sjsi_lbl_jobnumber_value);

            lytCreated = (ConstraintLayout) view.findViewById(R.id.sjsi_lyt_created);
            lblCreated = (AppCompatTextView) view.findViewById(R.id.sjsi_lbl_created_value);

            lytIntactNumber = (ConstraintLayout) view.findViewById(R.id.sjsi_lyt_intact_number);
            lblIntactNumber = (AppCompatTextView) view.findViewById(R.id.sjsi_lbl_intact_value);

            lytFault = (ConstraintLayout) view.findViewById(R.id.sjsi_lyt_fault);
            lblFault = (AppCompatTextView) view.findViewById(R.id.sjsi_lbl_fault_value);

            lytMachType = (ConstraintLayout) view.findViewById(R.id.sjsi_lyt_machtype);
            lblMachType = (AppCompatTextView) view.findViewById(R.id.sjsi_lbl_machtype_value);

            lytCustRef = (ConstraintLayout) view.findViewById(R.id.sjsi_lyt_custref);
            lblCustRef = (AppCompatTextView) view.findViewById(R.id.sjsi_lbl_custref_value);

            lytStatus = (ConstraintLayout) view.findViewById(R.id.sjsi_lyt_status);
            lblStatus = (AppCompatTextView) view.findViewById(R.id.sjsi_lbl_status_value);

            lytRepCode = (ConstraintLayout) view.findViewById(R.id.sjsi_lyt_repcode);
            lblRepCode = (AppCompatTextView) view.findViewById(R.id.sjsi_lbl_repcode_value);

            lytMachSerial = (ConstraintLayout) view.findViewById(R.id.sjsi_lyt_machserial);
            lblMachSerial = (AppCompatTextView) view.findViewById(R.id.sjsi_lbl_machserial_value);

            lytMachRegFleet = (ConstraintLayout) view.findViewById(R.id.sjsi_lyt_machregfleet);
            lblMachRegFleet = (AppCompatTextView) view.findViewById(R.id.sjsi_lbl_machregfleet_value);

            lytSubTotal = (ConstraintLayout) view.findViewById(R.id.sjsi_lyt_subtotal);
            lblSubTotal = (AppCompatTextView) view.findViewById(R.id.sjsi_lbl_subtotal_value);

            lytAddress = (ConstraintLayout) view.findViewById(R.id.sjsi_lyt_address);
            lblAddress = (AppCompatTextView) view.findViewById(R.id.sjsi_lbl_address_value);

            // mView is assigned last, and onBindViewHolder checks it before binding.
            mView = view;
        }
    }
}
