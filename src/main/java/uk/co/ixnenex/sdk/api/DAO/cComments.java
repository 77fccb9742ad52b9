/*
 * Holds the comments list and the list of their authors as two separate lists; the comments
 * response joins the two by user ID.
 */
package uk.co.ixnenex.sdk.api.DAO;

import java.util.ArrayList;

import uk.co.ixnenex.sdk.widget.comment.cAuthor;
import uk.co.ixnenex.sdk.widget.comment.cComment;

public class cComments {

    private ArrayList<cComment> items;
    private ArrayList<cAuthor> authors;

    public ArrayList<cComment> getItems() {
        return items;
    }

    public ArrayList<cAuthor> getAuthors() {
        return authors;
    }

}
