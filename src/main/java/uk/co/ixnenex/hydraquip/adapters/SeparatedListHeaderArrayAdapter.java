/*
 * Array adapter for the header rows of SeparatedListAdapter; each row is a layout whose
 * list_header_title view shows the header name. It keeps a private marrHeaders list next to
 * ArrayAdapter's own list: getView and getCount read only the private list, while add and remove
 * update both.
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
import uk.co.ixnenex.hydraquip.processclasses.cApplicationData;

public class SeparatedListHeaderArrayAdapter extends ArrayAdapter<String> {

    private static final String kDEBUG_TAG = "cSep.List.Head.Adptr";
    private int intLayout;
    private ArrayList<String> marrHeaders;

    public SeparatedListHeaderArrayAdapter(Activity oActivity, int intLayot) {
        super(oActivity,intLayot);        
        intLayout = intLayot;
        marrHeaders = new ArrayList<String>();
        
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null) {
                LayoutInflater oInflater = ((Activity) getContext()).getLayoutInflater();

                convertView = oInflater.inflate(intLayout, null);
            }
            TextView oTextView = (TextView) convertView.findViewById(R.id.list_header_title);

            // The position indexes marrHeaders; any failure, such as a layout without the title
            // view, is logged and the possibly unfilled view is still returned.
            oTextView.setText(marrHeaders.get(position));

        } catch (Exception ex) {
            cApplicationData.LogExceptionInGoogleAnalytics(getContext(),kDEBUG_TAG, "getView", ex);
        }
        return convertView;
    }

    @Override
    public int getCount() {
        return (marrHeaders !=null) ? marrHeaders.size() :0;
    }
    
    @Override
    public void add(String object) {
        super.add(object);
        // super.add keeps duplicates, but the private list gains each exact string only once, so
        // getCount counts distinct names.
        if (!marrHeaders.contains(object)) {
            marrHeaders.add(object);
        }
    }
    
    @Override
    public void remove(String object){
        super.remove(object);
        if (marrHeaders.contains(object)) {
            marrHeaders.remove(object);
        }
    }
}
