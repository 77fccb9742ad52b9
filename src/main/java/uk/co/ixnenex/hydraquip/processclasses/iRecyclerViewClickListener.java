/*
 * Callback for a tapped list row, or for editing the item at a position.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import android.view.View;

public interface iRecyclerViewClickListener {
    void onClick(View v, int position);
    void EditItem(int position);
}
