/*
 * Merges several child adapters into one list, with a header row in front of each. Section names
 * are kept in two places that must stay in step: the ordered `sections` map and the `headers`
 * adapter, which draws header rows by index. Every position-based method walks the map in
 * insertion order. It treats offset 0 of a section as that section's header and offsets 1..count
 * as the child's rows, and subtracts count+1 before moving to the next section. Header rows use
 * view type 0, and each child's own view types are shifted past those of earlier sections.
 */
package uk.co.ixnenex.hydraquip.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.LinkedHashMap;
import java.util.Map;

import uk.co.ixnenex.hydraquip.R;

public class SeparatedListAdapter extends BaseAdapter {

    /**
     * Insertion order of this LinkedHashMap is the display order; getView counts sections as it
     * walks, so the nth key must match the nth name in headers.
     */
    public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();

    /**
     * Draws the header rows; entry n is the title of the nth section in `sections`.
     */
    public final SeparatedListHeaderArrayAdapter headers;
    public static final int TYPE_SECTION_HEADER = 0;
    private LayoutInflater moInflater = null;
    private final int mintHeaderLayout;
    private final int mintSectionLayout;

    /**
     * The context must be an Activity or the casts throw ClassCastException; this constructor
     * builds its own header adapter from the header layout.
     */
    public SeparatedListAdapter(Context oContext, int intHeaderlayout, int intSectionLayout) {
        moInflater = ((Activity) oContext).getLayoutInflater();
        headers = new SeparatedListHeaderArrayAdapter((Activity) oContext, intHeaderlayout);
        mintHeaderLayout = intHeaderlayout;
        mintSectionLayout = intSectionLayout;
    }

    /**
     * Uses a header adapter supplied by the caller, whose entries must stay in the same order as
     * the sections added here.
     */
    public SeparatedListAdapter(Context oContext, int intHeaderlayout, int intSectionLayout, SeparatedListHeaderArrayAdapter oAdapter) {
        moInflater = ((Activity) oContext).getLayoutInflater();

        mintHeaderLayout = intHeaderlayout;
        mintSectionLayout = intSectionLayout;
        headers = oAdapter;
    }

    /**
     * Linear, case-insensitive scan of the header names, so "Pumps" matches an existing "pumps".
     */
    public boolean hasSection(String section) {

        int I;
        for (I = 0; I < headers.getCount(); I++) {
            if (headers.getItem(I).equalsIgnoreCase(section)) {
                return true;
            }

        }

        return false;
    }

    /**
     * A name already present, ignoring case, only swaps in the new adapter, so no second header
     * row is created for it.
     */
    public void addSection(String section, Adapter adapter) {
        if (hasSection(section)) {
            resetSection(section, adapter);
        } else {
            this.headers.add(section);
            this.sections.put(section, adapter);
        }
    }

    /**
     * Putting over the existing key, matched ignoring case, does not move it, and the section
     * keeps its original slot in the list.
     */
    public void resetSection(String section, Adapter adapter) {
        for (String key : this.sections.keySet()) {
            if (key.equalsIgnoreCase(section)) {
                this.sections.put(key, adapter);
                return;
            }
        }
        this.sections.put(section, adapter);
    }

    /**
     * Removes the name from both stores by exact string, keeping header indexes aligned with map
     * order for getView.
     */
    public void removeSection(String section, Adapter adapter) {
        this.headers.remove(section);
        this.sections.remove(section);
    }

    /**
     * Example with section A of 2 rows and B of 3 rows: position 0 is A's header, 1-2 are A's
     * rows, 3 is B's header, 4-6 are B's rows. For position 4, A's size is 3, so 4 becomes 1; in
     * B, 1 < 4 returns B's item 0. Positions past the end return null.
     */
    public Object getItem(int position) {
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;
            // check if position inside this section
            if (position == 0) {
                return section;
            }
            if (position < size) {
                return adapter.getItem(position - 1);
            }

            // otherwise jump into next section
            position -= size;
        }
        return null;
    }

    /**
     * With the example of 2 and 3 child rows this gives (2+1)+(3+1) = 7.
     */
    public int getCount() {
        // total together all sections, plus one for each section header
        int total = 0;
        for (Adapter adapter : this.sections.values()) {
            total += adapter.getCount() + 1;
        }
        return total;
    }

    /**
     * Header rows take one type slot; two single-type children give 1+1+1 = 3.
     */
    public int getViewTypeCount() {
        // assume that headers count as one, then total all sections
        int total = 1;
        for (Adapter adapter : this.sections.values()) {
            total += adapter.getViewTypeCount();
        }
        return total;
    }

    public int getItemViewType(int position) {
        // Starts at 1 so child types never collide with the header type 0. A row in the second of
        // two single-type sections gets 1 + 1 (first section's types) + 0 = 2. Out-of-range
        // positions return -1.
        int type = 1;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0) {
                return TYPE_SECTION_HEADER;
            }
            if (position < size) {
                return type + adapter.getItemViewType(position - 1);
            }

            position -= size;
            type += adapter.getViewTypeCount();
        }
        return -1;
    }

    public boolean areAllItemsSelectable() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Header rows cannot be clicked; a -1 from an out-of-range position counts as enabled.
        return (getItemViewType(position) != TYPE_SECTION_HEADER);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Counts the sections passed, so the header adapter is asked for the title at the same
        // index.
        int sectionnum = 0;
        for (Object section : this.sections.keySet()) {
            Adapter adapter = sections.get(section);
            int size = adapter.getCount() + 1;

            if (position == 0) {
                TextView oTextView;
                // A recycled view may be a child row; only header layouts contain
                // list_header_title, so any other view is replaced by a freshly inflated header
                // before headers.getView fills in the title.
                if (convertView != null) {
                    oTextView = (TextView) convertView.findViewById(R.id.list_header_title);
                    if (oTextView == null) {
                        convertView = moInflater.inflate(mintHeaderLayout, null);
                    }
                }
                return headers.getView(sectionnum, convertView, parent);
            }
            if (position < size) {
                TextView oTextView;
                // The reverse case: a recycled header view is swapped for a fresh section layout,
                // inflated with no parent, before the child adapter gets it.
                if (convertView != null) {
                    oTextView = (TextView) convertView.findViewById(R.id.list_header_title);
                    if (oTextView != null) {
                        convertView = moInflater.inflate(mintSectionLayout, null);
                    }
                }
                return adapter.getView(position - 1, convertView, parent);
            }

            position -= size;
            sectionnum++;
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the flattened position, so it changes when sections are added or
        // removed.
        return position;
    }

}
