/*
 * Callback contract: implementers supply a Context and receive a request ID, a success flag, a
 * description and the response text, optionally with okhttp headers.
 */
package uk.co.ixnenex.sdk.api;

import android.content.Context;

import okhttp3.Headers;

public interface iAPIResponseListener {

    public Context getContext();

    public void HandleResponse(int intRequestID, boolean blnSuccess, String strDescription, String strResponse);

    public void HandleResponse(int intRequestID, boolean blnSuccess, String strDescription, String strResponse, Headers headers);

}
