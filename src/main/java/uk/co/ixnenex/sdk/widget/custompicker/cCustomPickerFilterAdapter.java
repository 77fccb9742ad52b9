/*
 * Backs the picker's autocomplete dropdown: shows each result's name in a platform spinner row and
 * filters results by name, case-insensitively. The adapter reads and rewrites the very list object
 * it is given, whether through the constructor or through UpdateList, so the caller's list changes
 * whenever a filter result is published. The filter searches a copy of that list taken at the same
 * moment, so each new search starts from the full set rather than the last filtered one. Binding
 * the last row tells the listener that the next page can be loaded, and every caught exception
 * goes to the listener or, when there is none, to the stack trace.
 */
package uk.co.ixnenex.sdk.widget.custompicker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;

import uk.co.ixnenex.sdk.api.DAO.cCustomPickerResult;

public class cCustomPickerFilterAdapter extends ArrayAdapter<cCustomPickerResult> {
    private static final String TAG = "CustPickFilterAdptr";

    private iCustomPickerLayoutListener moListener;
    /**
     * The list the dropdown shows, which is the same object the caller passed in; publishResults
     * clears and refills it in place.
     */
    private ArrayList<cCustomPickerResult> marrResultList;
    /**
     * Reused by every filtering pass; the published FilterResults.values points at this field
     * rather than at a copy.
     */
    private ArrayList<cCustomPickerResult> marrSuggestions;
    private ArrayList<cCustomPickerResult> marrTempItems;
    private int mintResId = android.R.layout.simple_spinner_dropdown_item;

    public cCustomPickerFilterAdapter(Context context,
                                      ArrayList<cCustomPickerResult> marrResult,
                                      iCustomPickerLayoutListener moListener) {
        // The same list goes to ArrayAdapter and to marrResultList, but getItem and getCount are
        // overridden to read only marrResultList.
        super(context, android.R.layout.simple_spinner_dropdown_item, marrResult);
        this.moListener = moListener;
        this.marrResultList = marrResult;
        // Snapshot of the current list; filtering searches these items, and UpdateList refreshes it.
        this.marrTempItems = new ArrayList<>(marrResult);
        this.marrSuggestions = new ArrayList<>();
    }

    @Override
    public View getView(int intPosition, View moConvertView, ViewGroup moParent) {
        View moRetView = moConvertView;
        try {
            if (moRetView == null) {
                LayoutInflater moInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Inflated without attaching, because the dropdown adds the returned row itself.
                moRetView = moInflater.inflate(mintResId, moParent, false);
            }

            if (moRetView != null) {
                TextView wgt_lbl_result = (TextView) moRetView.findViewById(android.R.id.text1);
                if (wgt_lbl_result != null) {
                    cCustomPickerResult moItem = getItem(intPosition);
                    // A missing item or an empty name shows "--", so no row is ever left blank.
                    if (moItem != null && !TextUtils.isEmpty(moItem.getName())) {
                        wgt_lbl_result.setText(moItem.getName());
                    } else {
                        wgt_lbl_result.setText("--");
                    }
                }

                // Reaching the last row asks for more data: with 50 rows, binding row 49 notifies
                // the listener, and this happens again each time that row is bound.
                if (intPosition == (marrResultList.size() - 1)) {
                    //on next page view
                    if (moListener != null) {
                        moListener.OnCustomPickerWidgetNextPageLoad();
                    }
                }
                return moRetView;
            }
        } catch (Exception ex) {
            if (moListener != null) {
                moListener.OnCustomPickerWidgetException(TAG + ".getView", ex);
            } else {
                ex.printStackTrace();
            }
        }
        // Reached after a caught exception, falling back to ArrayAdapter's own row for this
        // position.
        return super.getView(intPosition, moConvertView, moParent);
    }

    @Override
    public cCustomPickerResult getItem(int position) {
        // A position past the end returns a newly constructed result instead of throwing.
        if (marrResultList != null && marrResultList.size() > position) {
            return marrResultList.get(position);
        }
        return new cCustomPickerResult();
    }

    @Override
    public int getCount() {
        // UpdateList can set a null list, which counts as zero rows.
        return marrResultList != null ? marrResultList.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        return moResultFilter;
    }

    /**
     * Replaces the list reference and the filter snapshot; the caller must call notifyDataSetChanged
     * for the dropdown to redraw.
     */
    public void UpdateList(ArrayList<cCustomPickerResult> marrPickerResults) {
        this.marrResultList = marrPickerResults;
        // A null list gives an empty copy, so later filtering finds nothing instead of failing.
        this.marrTempItems = marrPickerResults != null ? new ArrayList<>(marrPickerResults) : new ArrayList<cCustomPickerResult>();
    }

    private Filter moResultFilter = new Filter() {
        @Override
        public CharSequence convertResultToString(Object resultValue) {
            // Text for a chosen row: the result's name, or "--" when the result or its name is
            // missing.
            String str = "--";
            cCustomPickerResult moRes = (cCustomPickerResult) resultValue;
            if (moRes != null) {
                String strName = moRes.getName();
                if (!TextUtils.isEmpty(strName)) {
                    str = strName;
                }
            }
            return str;
        }

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            try {
                marrSuggestions.clear();

                // A null constraint leaves suggestions empty, so zero results are published and
                // the shown list is cleared.
                if (constraint != null) {
                    for (cCustomPickerResult oCustomPickerResult : marrTempItems) {
                        // Matching is a lower-case substring test on the copy: "ab" matches a name
                        // like "Tab Alpha". If getName() returned null, the loop would throw and
                        // the catch below would handle it.
                        if (oCustomPickerResult.getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            marrSuggestions.add(oCustomPickerResult);
                        }
                    }
                }

                FilterResults oRes = new FilterResults();
                oRes.values = marrSuggestions;
                oRes.count = marrSuggestions.size();
                return oRes;
            } catch (Exception ex) {
                if (moListener != null) {
                    moListener.OnCustomPickerWidgetException(TAG + ".performFiltering", ex);
                } else {
                    ex.printStackTrace();
                }
            }
            // The empty FilterResults carries null values, so publishResults ignores it and the
            // shown list stays as it was.
            return new FilterResults();
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            try {
                if (results != null && results.values != null) {
                    ArrayList<cCustomPickerResult> marrResultsFiltered = (ArrayList<cCustomPickerResult>) results.values;
                    // A positive count replaces the shown rows with the matches; each add is
                    // followed by a refresh.
                    if (results.count > 0) {
                        // clear and add act on the list currently shown, the one passed to the
                        // constructor or set later by UpdateList.
                        marrResultList.clear();
                        for (cCustomPickerResult oItem : marrResultsFiltered) {
                            marrResultList.add(oItem);
                            notifyDataSetChanged();
                        }
                    } else {
                        // No matches leaves the dropdown with zero rows.
                        marrResultList.clear();
                        notifyDataSetChanged();
                    }
                }
            } catch (Exception ex) {
                if (moListener != null) {
                    moListener.OnCustomPickerWidgetException(TAG + ".publishResults", ex);
                } else {
                    ex.printStackTrace();
                }
            }
        }
    };
}
