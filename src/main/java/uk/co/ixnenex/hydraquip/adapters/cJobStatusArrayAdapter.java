package uk.co.ixnenex.hydraquip.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import uk.co.ixnenex.hydraquip.R;

/**
 * Spinner adapter where position 0 holds a placeholder prompt that is shown in grey and cannot be
 * picked in the dropdown.
 */
public class cJobStatusArrayAdapter extends ArrayAdapter<String> {
    private static final String TAG = "cJobStatusArrAdptr";
    private LayoutInflater mInflator = null;
    private List<String> marrData;

    public cJobStatusArrayAdapter(Activity theContext, List<String> objects) {
        super(theContext, android.R.layout.simple_spinner_item, android.R.id.text1, objects);
        mInflator = theContext.getLayoutInflater();
        this.marrData = objects;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The closed spinner can be inflated with the stock layout, since it always has the
            // text1 field.
            convertView = mInflator.inflate(android.R.layout.simple_spinner_item, null);
        }

        // The placeholder item at position 0 is shown in grey, the others in black
        TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
        String oData = this.marrData.get(position);
        textView.setText(oData);
        if(position == 0) {
            textView.setTextColor(getContext().getResources().getColor(R.color.medium_grey));
        }else{
            textView.setTextColor(getContext().getResources().getColor(android.R.color.black));
        }

        return convertView;
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            /* If the view is null then we have to inflate and give it data */
            convertView = mInflator.inflate(R.layout.custom_spinner_dropdown, null);
            // Tag "200" marks a real dropdown row, and "100" marks the empty placeholder view, so
            // views can be told apart when they are recycled.
            convertView.setTag("200");
        } else if(convertView.getTag().equals("100")) {
            /* Re-inflate because the placeholder view has no text field to reuse */
            convertView = mInflator.inflate(R.layout.custom_spinner_dropdown, null);
            convertView.setTag("200");
        }
        // This runs for position 0 as well, but that text view is thrown away below.
        TextView textView = (TextView) convertView.findViewById(R.id.custom_spinner_text);
        String oData = this.marrData.get(position);
        textView.setText(oData);
        if(position == 0) {
            // Make sure the default item cannot be selected
            convertView = new View(getContext());
            convertView.setTag("100");
        }else {
            // Make sure that the correct text colour for items in the spinner
            textView.setTextColor(getContext().getResources().getColor(android.R.color.black));
        }

        return convertView;
    }

}
