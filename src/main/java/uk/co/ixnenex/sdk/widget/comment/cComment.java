/*
 * Represents one comment as exchanged with the server in JSON, plus the local author object used
 * for display. Comments compare by timestamp, so Collections.sort puts the oldest first. A comment
 * built locally starts with CMID 0 until a server reply assigns one.
 */
package uk.co.ixnenex.sdk.widget.comment;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class cComment implements Comparable<cComment> {
    @SerializedName("cmid")
    private int CMID;

    @SerializedName("body")
    private String Body;

    @SerializedName("fktype")
    private int fktype; //foreign key type - e.g. Job

    @SerializedName("when")
    private Date When;

    @SerializedName("usid")
    private int USID;

    @SerializedName("faid")
    private int FAID;

    @SerializedName("filename")
    private String FileName;

    @SerializedName("title")
    private String strOGTitle;

    @SerializedName("desc")
    private String strOGDesc;

    private cAuthor moAuthor;

    public cComment(){}

    /**
     * oAuthor must not be null because its USID is copied. The timestamp is the moment of
     * construction, and CMID stays 0.
     */
    public cComment(String mstrBody, cAuthor oAuthor, int intType){
        this.setAuthor(oAuthor);
        this.setUSID(oAuthor.getUSID());
        this.setBody(mstrBody);
        this.setWhen(new Date());
        this.setFktype(intType);
    }

    /**
     * Called after the server returns a new ID; cCommentList matches comments by this value when
     * it merges lists.
     */
    public void setCMID(int CMID) {
        this.CMID = CMID;
    }

    public int getCMID() {
        return CMID;
    }

    public String getBody() {
        return Body;
    }

    public int getFktype() {
        return fktype;
    }

    public Date getWhen() {
        return When;
    }

    public int getUSID() {
        return USID;
    }

    public cAuthor getAuthor() {
        return moAuthor;
    }
    public void setAuthor(cAuthor moAuthor) {
        this.moAuthor = moAuthor;
    }

    public void setBody(String body) {
        Body = body;
    }

    public void setFktype(int fktype) {
        this.fktype = fktype;
    }

    public void setWhen(Date when) {
        When = when;
    }

    public void setUSID(int USID) {
        this.USID = USID;
    }

    public int getFAID() {
        return FAID;
    }

    public void setFAID(int FAID) {
        this.FAID = FAID;
    }

    public String getFileName() {
        return FileName;
    }

    public void setFileName(String fileName) {
        FileName = fileName;
    }

    public String getOGTitle() {
        return strOGTitle;
    }

    public void setOGTitle(String strOGTitle) {
        this.strOGTitle = strOGTitle;
    }

    public String getOGDesc() {
        return strOGDesc;
    }

    public void setOGDesc(String strOGDesc) {
        this.strOGDesc = strOGDesc;
    }

    /**
     * A null other compares equal; a comment without a date sorts before dated ones.
     */
    @Override
    public int compareTo(cComment o) {
        if (o == null) {
            return 0;
        }
        if (this.getWhen() == null || o.getWhen() == null) {
            return this.getWhen() == null ? (o.getWhen() == null ? 0 : -1) : 1;
        }
        // Sorts in ascending date order, so earlier comments come first.
        return this.getWhen().compareTo(o.getWhen());
    }

    /**
     * No date format is set on the builder, so "when" is parsed with Gson's default date handling.
     */
    public static cComment fromJson(String jsonData) {
        Gson gson = new GsonBuilder().create();
        return gson.fromJson(jsonData, cComment.class);
    }

}
