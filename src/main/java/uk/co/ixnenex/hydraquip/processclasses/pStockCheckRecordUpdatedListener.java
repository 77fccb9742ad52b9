/*
 * Callback to record, and query, whether a stock check record with an external ID was updated.
 */
package uk.co.ixnenex.hydraquip.processclasses;

public interface pStockCheckRecordUpdatedListener {
    void StockCheckRecordUpdated(final int externalID);
    boolean IsRecordUpdated(final int externalID);
}
