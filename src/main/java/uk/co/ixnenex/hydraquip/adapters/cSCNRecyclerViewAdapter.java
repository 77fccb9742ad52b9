/*
 * Lists sales call notes in a RecyclerView, filling each row with four fixed captions, a summary
 * and four values. The values are the contact name, position, author name, and either the date of
 * the call or its scheduled date. A click on the row or on its action button goes to the supplied
 * iRecyclerViewClickListener with the clicked view and the adapter position. The adapter keeps the
 * list the caller passed, and a null list counts as empty.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.text.DateFormat;
import java.util.ArrayList;

import uk.co.ixnenex.hydraquip.R;
import uk.co.ixnenex.hydraquip.database.extended.cSalesCallNote;
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;
import uk.co.ixnenex.hydraquip.processclasses.iRecyclerViewClickListener;

public class cSCNRecyclerViewAdapter extends RecyclerView.Adapter<cSCNRecyclerViewAdapter.ViewHolder>
{
    private static final String TAG = "cSCNAdapter";
    private final ArrayList<cSalesCallNote> mlstArrayList;
    private final iRecyclerViewClickListener moListener;

    public cSCNRecyclerViewAdapter(ArrayList<cSalesCallNote> lstDataSource, iRecyclerViewClickListener oListener)
    {
        mlstArrayList = lstDataSource;
        moListener = oListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        try
        {
            // The parent is given so its layout params apply, but with false the view is not
            // attached, because RecyclerView attaches it itself.
            final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_sales_call_note_or_contact, parent, false);
            return new ViewHolder(view);
        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onCreateViewHolder", parent.getContext(), e);
            // The fallback blank view has none of the row's children, so every findViewById
            // returns null; this is why each bind step checks for null.
            return new ViewHolder(new View(parent.getContext()));
        }
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        try
        {
            // A null entry binds nothing, so that row keeps whatever text it showed last.
            cSalesCallNote oSCN = mlstArrayList.get(position);
            if (oSCN != null)
            {
                if (holder.btn_action != null)
                    holder.btn_action.setText(R.string.btn_view_visit);
                if (holder.txt_name_0 != null)
                    holder.txt_name_0.setText(R.string.scn_call_contact);
                if (holder.txt_name_1 != null)
                    holder.txt_name_1.setText(R.string.scn_position);
                if (holder.txt_name_2 != null)
                    holder.txt_name_2.setText(R.string.scn_created_by);
                // The date caption is reset on every bind, so a recycled row does not keep the
                // scheduled caption from an earlier note.
                if (holder.txt_name_3 != null)
                    holder.txt_name_3.setText(R.string.scn_created_on);
                if (holder.txt_name != null)
                    holder.txt_name.setText(oSCN.Summary);
                if (holder.txt_value_0 != null)
                {
                    String strValue = "";
                    // A first name of "Ann" and a last name of "Lee" give "Ann Lee". A last name
                    // alone gives " Lee" with a leading space, and neither gives an empty string.
                    if (!TextUtils.isEmpty(oSCN.ContactFirstName))
                        strValue = oSCN.ContactFirstName;
                    if (!TextUtils.isEmpty(oSCN.ContactLastName))
                        strValue += " " + oSCN.ContactLastName;
                    holder.txt_value_0.setText(strValue);
                }
                if (holder.txt_value_1 != null)
                    holder.txt_value_1.setText(oSCN.Posistion);
                if (holder.txt_value_2 != null)
                {
                    String strValue = "";
                    // The author's name is built the same way as the contact's name above.
                    if (!TextUtils.isEmpty(oSCN.AuthorFirstName))
                        strValue = oSCN.AuthorFirstName;
                    if (!TextUtils.isEmpty(oSCN.AuthorLastName))
                        strValue += " " + oSCN.AuthorLastName;
                    holder.txt_value_2.setText(strValue);
                }
                if (holder.txt_value_3 != null)
                {
                    String strValue = "";
                    // When takes precedence. Failing that, Scheduled is shown and the caption
                    // switches to scheduled_on, and with neither set the value is empty. Both are
                    // formatted in the device's default locale.
                    if (oSCN.When != null)
                        strValue = DateFormat.getDateTimeInstance().format(oSCN.When);
                    else
                    {
                        if (oSCN.Scheduled != null)
                        {
                            if (holder.txt_name_3 != null)
                                holder.txt_name_3.setText(R.string.scn_scheduled_on);
                            strValue = DateFormat.getDateTimeInstance().format(oSCN.Scheduled);
                        }
                    }
                    holder.txt_value_3.setText(strValue);
                }
            }
        }
        catch (Exception e)
        {
            cApplicationData.LogExceptionInGoogleAnalytics(TAG, "onBindViewHolder", holder.itemView.getContext(), e);
        }
    }

    @Override
    public int getItemCount()
    {
        // A null list reports zero rows, so onBindViewHolder is never called for it.
        if (mlstArrayList != null)
            return mlstArrayList.size();
        else
            return 0;
    }

    /**
     * This is a non-static inner class so it can reach the adapter's moListener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        private final TextView txt_name;
        private final TextView txt_name_0;
        private final TextView txt_name_1;
        private final TextView txt_name_2;
        private final TextView txt_name_3;
        private final TextView txt_value_0;
        private final TextView txt_value_1;
        private final TextView txt_value_2;
        private final TextView txt_value_3;
        private final TextView btn_action;

        public ViewHolder(View itemView)
        {
            super(itemView);
            // The whole row and the action button share this onClick. The listener receives the
            // clicked view, so it can tell the two apart.
            itemView.setOnClickListener(this);
            txt_name = (TextView) itemView.findViewById(R.id.txt_name);
            txt_name_0 = (TextView) itemView.findViewById(R.id.txt_name_0);
            txt_name_1 = (TextView) itemView.findViewById(R.id.txt_name_1);
            txt_name_2 = (TextView) itemView.findViewById(R.id.txt_name_2);
            txt_name_3 = (TextView) itemView.findViewById(R.id.txt_name_3);
            txt_value_0 = (TextView) itemView.findViewById(R.id.txt_value_0);
            txt_value_1 = (TextView) itemView.findViewById(R.id.txt_value_1);
            txt_value_2 = (TextView) itemView.findViewById(R.id.txt_value_2);
            txt_value_3 = (TextView) itemView.findViewById(R.id.txt_value_3);
            btn_action = (TextView) itemView.findViewById(R.id.btn_action);
            //  The fallback view built after an inflate failure has no button
            if (btn_action != null)
                btn_action.setOnClickListener(this);
        }

        @Override
        public void onClick(View v)
        {
            try
            {
                if (moListener != null)
                    moListener.onClick(v, getAdapterPosition());
            }
            catch (Exception E)
            {
                cApplicationData.LogExceptionInGoogleAnalytics(TAG, "btnAction_onClick", v.getContext(), E);
            }
        }
    }
}
