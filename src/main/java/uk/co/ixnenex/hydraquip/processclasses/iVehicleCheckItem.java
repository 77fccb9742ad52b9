/*
 * One row of a vehicle check, identified by index and title, possibly a header row.
 */
package uk.co.ixnenex.hydraquip.processclasses;

public interface iVehicleCheckItem {
    int getIndex();
    String getTitle();
    boolean isHeaderItem();
}
