/*
 * Fills a list of job detail rows, each pairing a title from a fixed array with a value from a
 * list at the same index, and reuses inflated rows through a holder stored in the view's tag. The
 * row count comes from the titles array, so the values list must hold at least as many entries as
 * there are titles.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.ixnenex.hydraquip.R;

public class cJobDetailsArrayAdapter extends ArrayAdapter<String> {
    private static final String TAG = "cJobdetailArrAdptr";

    private final ArrayList<String> marrValues;
    private final String[] marrTitles;

    public cJobDetailsArrayAdapter(Activity context, ArrayList<String> arrValues, String[] arrTitles) {
        super(context, R.layout.list_job_details, arrValues);
        this.marrValues = arrValues;
        this.marrTitles = arrTitles;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            LayoutInflater inflater = ((Activity) getContext()).getLayoutInflater();
            // Inflated with no parent, so the list view applies its own layout parameters; the
            // holder is kept as the tag so recycled rows skip findViewById.
            view = inflater.inflate(R.layout.list_job_details, null);
            holder = new ViewHolder();
            holder.Detail = (TextView) view.findViewById(R.id.list_job_details_value);
            holder.Title = (TextView) view.findViewById(R.id.list_job_details_title);
            view.setTag(holder);
        }
        else {
            holder = (ViewHolder) view.getTag();
        }
        // The same position indexes both sources; for example, with 5 titles and 4 values,
        // position 4 throws from get.
        String s = this.marrValues.get(position);
        holder.Detail.setText(s);
        s = this.marrTitles[position];
        holder.Title.setText(s);
        return view;
    }

    @Override
    public int getCount() {
        // The number of rows follows the titles array rather than the values list
        return this.marrTitles.length;
    }

    static class ViewHolder {
        public TextView Detail;
        public TextView Title;
    }
}
