/*
 * Holds a webservice reply listing several matching accounts, read from the JSON key "matches" and
 * converted to and from JSON with a default Gson instance.
 */
package uk.co.ixnenex.hydraquip.processclasses;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import uk.co.ixnenex.sdk.api.DTO.cAPIResponse;

/**
 * class to use when checking and returning multiple account search from webservice
 */
public class cMultipleAccountResponse extends cAPIResponse {

	/**
	 * Stays null when the reply has no "matches" key.
	 */
	private ArrayList<cAccount> matches;

	public ArrayList<cAccount> getAccounts () {
		return matches;
	}

	public String toJson () {

		Gson oGson = new GsonBuilder().create();

		return oGson.toJson(this);

	}

	public static cMultipleAccountResponse fromJson (String stmJSON) {

		Gson oGson = new GsonBuilder().create();

		return oGson.fromJson(stmJSON, cMultipleAccountResponse.class);

	}

}
