/*
 * Holds one status button's fixed ID and its editable title, icon, colour and enabled flag.
 */
package uk.co.ixnenex.sdk.widget.statusbutton;

public class cStatusButtonItem {

    private final int ID;
    public String Title;
    public int ImageResId;
    public int ColorResId;
    public boolean Enabled;

    public cStatusButtonItem(int intID) {
        ID = intID;
        Enabled = true;
    }

    public int getID() {
        return ID;
    }

}
