/*
 * Holds one fault code, its description and a selected flag, all set by the constructor.
 */
package uk.co.ixnenex.hydraquip.processclasses;

public class cHoseFaultCode {

    public String Code;
    public String Desc;
    public boolean Selected;

    public cHoseFaultCode(String strCode, String strDesc, boolean blnSelected) {
        this.Code = strCode;
        this.Desc = strDesc;
        this.Selected = blnSelected;
    }

}
