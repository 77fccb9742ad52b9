package uk.co.ixnenex.hydraquip.processclasses;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Brand record mapped from JSON by Gson through its field names xbid, faid, name and filename.
 */
public class cBrand {
    private int xbid;
    private int faid;
    private String name;
    private String filename;

    /**
     * Creates a cBrand Object from a json string
     *
     * @param json The json String
     * @return a cBrand Object
     */
    public static cBrand fromJson(String json){
        // Fields absent from the JSON stay 0 or null; a null or empty json string makes Gson
        // return null.
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(json, cBrand.class);
    }

    public int getXBID() {
        return xbid;
    }

    public int getFAID() {
        return faid;
    }

    public String getName() {
        return name;
    }

    public String getFilename() {
        return filename;
    }

    @Override
    public String toString()
    {
        // Returns the name so the brand shows by name where toString is used, e.g. in list
        // adapters.
        return name;
    }

    /**
     * Serialize the cBrand Object to Json
     *
     * @return a Json String representation of the cBrand Object
     */
    public String toJson() {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(this);
    }
}
