/*
 * Shows a list of cCustomPickerResult items as RecyclerView rows that each display the item's
 * name, and reports taps back through iCustomPickerRecyclerViewListener. Rows are inflated from
 * custom_picker_item, binding writes the item's name into the row label, and a tap looks up the
 * item at the holder's adapter position and hands it to OnItemSelected. The adapter and its inner
 * ViewHolder share the item list and the listener. Each callback catches its own exceptions and
 * passes them to OnCustomPickerWidgetException with a TAG-qualified function name, or prints the
 * stack trace when no listener is set.
 */
package uk.co.ixnenex.sdk.widget.custompicker;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import uk.co.ixnenex.sdk.R;
import uk.co.ixnenex.sdk.api.DAO.cCustomPickerResult;

public class cCustomPickerRecyclerViewAdapter extends RecyclerView.Adapter<cCustomPickerRecyclerViewAdapter.ViewHolder>
{
    /**
     * Used as the prefix of the function name passed with each reported exception, e.g.
     * "cCustPickerRecycleVAdp.onBindViewHolder".
     */
    private static final String TAG = "cCustPickerRecycleVAdp";

    private static final int FADE_DURATION = 600;

    private List<cCustomPickerResult> marrResults;

    private iCustomPickerRecyclerViewListener moListener;

    public cCustomPickerRecyclerViewAdapter(List<cCustomPickerResult> arrItems, iCustomPickerRecyclerViewListener oListener)
    {
        this.marrResults        = arrItems;
        this.moListener         = oListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        try
        {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.custom_picker_item, parent, false);
            return new ViewHolder(view);
        }
        catch (Exception ex1)
        {
            // A null listener is allowed, so every catch block checks for it before reporting.
            if (moListener != null)
                moListener.OnCustomPickerWidgetException(TAG + ".onCreateViewHolder", ex1);
            else ex1.printStackTrace();
        }

        // Returning a bare View keeps RecyclerView supplied with a non-null holder; its label
        // lookup finds nothing, so lblName stays null and a later bind fails into the catch there.
        return new ViewHolder(new View(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position)
    {
        try
        {
            cCustomPickerResult oItem     = marrResults.get(position);

            // A null item or an empty or null name shows "--", so an item with name "" renders as
            // "--".
            if (oItem != null && !TextUtils.isEmpty(oItem.getName()))
                holder.lblName.setText(oItem.getName());
            else
                holder.lblName.setText("--");

        }
        catch (Exception ex1)
        {
            if (moListener != null)
                moListener.OnCustomPickerWidgetException(TAG + ".onBindViewHolder", ex1);
            else ex1.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        if (marrResults != null) return marrResults.size();
        else return 0;
    }

    /**
     * Only swaps the list reference; the adapter raises no change notification here.
     */
    public void UpdateList(ArrayList<cCustomPickerResult> ListUpdate)
    {
        marrResults = ListUpdate;
    }

    /**
     * Not static, so each holder reads the adapter's current marrResults and moListener directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private TextView lblName;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            try
            {
                // The holder itself handles taps on the whole row.
                itemView.setOnClickListener(this);

                lblName             = itemView.findViewById(R.id.wgt_custom_picker_item_lblTitle);
            }
            catch (Exception ex1)
            {
                if (moListener != null)
                    moListener.OnCustomPickerWidgetException(TAG + ".ViewHolder", ex1);
                else ex1.printStackTrace();
            }

        }

        @Override
        public void onClick(View view)
        {
            try
            {
                if (moListener != null)
                {
                    // getAdapterPosition can return NO_POSITION (-1) for a row that is being
                    // removed, in which case get throws and the catch below reports it.
                    cCustomPickerResult oItem     = marrResults.get(getAdapterPosition());

                    moListener.OnItemSelected(oItem);
                }

            }
            catch (Exception ex1)
            {
                if (moListener != null)
                    moListener.OnCustomPickerWidgetException(TAG + ".ViewHolder.onClick", ex1);
                else ex1.printStackTrace();
            }

        }
    }

    public interface iCustomPickerRecyclerViewListener
    {
        void OnItemSelected(cCustomPickerResult oItem);

        void OnCustomPickerWidgetException(String sFunction, Exception ex1);
    }
}
