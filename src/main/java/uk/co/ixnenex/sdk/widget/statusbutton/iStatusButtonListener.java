/*
 * Callbacks for a chosen status item and for errors caught during setup.
 */
package uk.co.ixnenex.sdk.widget.statusbutton;

public interface iStatusButtonListener {
    void OnStatusButtonClick(cStatusButtonItem objItem);

    void OnStatusButtonException(String strMethod, Exception ex);
}
