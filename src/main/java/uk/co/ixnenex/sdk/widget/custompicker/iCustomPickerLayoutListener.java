/*
 * Callbacks a custom picker layout uses to report a selection, a request for the next page, an
 * authentication failure and caught exceptions.
 */
package uk.co.ixnenex.sdk.widget.custompicker;

import uk.co.ixnenex.sdk.api.DAO.cCustomPickerResult;

public interface iCustomPickerLayoutListener
{
    void OnCustomPickerWidgetSelected(cCustomPickerResult oSelected);

    void OnCustomPickerWidgetNextPageLoad();

    void OnCustomPickerWidgetAuthFailure();

    void OnCustomPickerWidgetException(String sFunction, Exception ex1);

}
