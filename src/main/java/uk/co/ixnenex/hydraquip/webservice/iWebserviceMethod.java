/*
 * Single-method contract for reading a web method's JSON reply with the app context.
 */
package uk.co.ixnenex.hydraquip.webservice;

import android.content.Context;

import org.json.JSONObject;

public interface iWebserviceMethod {
    boolean ParseResponse(JSONObject oJSON, Context oContext) throws Exception;
}
