/*
 * Holds the display values of one KPI tile as strings (value, background colour, text colour and
 * target) and maps them to JSON keys through Gson annotations. Instances are built by a
 * constructor or by fromJson, and no shown member changes them afterwards.
 */
package uk.co.ixnenex.hydraquip.processclasses.DTO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

public class cKpiInfographic {

    @SerializedName("value")
    private String Value;

    @SerializedName("background-color")
    private String Color;

    @SerializedName("color")
    private String TextColor = "#000000";

    @SerializedName("target")
    private String Target = "0";

    /**
     * Gson uses this no-argument constructor when it is present, so any key missing from the JSON
     * keeps these defaults, the "0" target and the black text colour.
     */
    public cKpiInfographic() {
        Value = "0";
        Color = "#BCBCBC";

    }

    /**
     * Target stays at its "0" default.
     */
    public cKpiInfographic(String strValue, String strColour) {
        Value = strValue;
        Color = strColour;
    }

    public cKpiInfographic(String strValue, String strTarget, String strColour) {
        Value = strValue;
        Target = strTarget;
        Color = strColour;
    }

    public String getValue() {
        return Value;
    }

    public String getColor() {
        return Color;
    }

    public String getTextColor() {
        return TextColor;
    }

    public String getTarget() {
        return Target;
    }

    public static cKpiInfographic fromJson(String json) {
        Gson oBuilder = new GsonBuilder().create();
        cKpiInfographic oKpi = oBuilder.fromJson(json, cKpiInfographic.class);
        return oKpi;
    }
}
