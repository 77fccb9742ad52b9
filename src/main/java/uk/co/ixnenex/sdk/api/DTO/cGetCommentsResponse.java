/*
 * Comments response that joins each comment to its author by user ID when the comments are read.
 * The JSON gives comments and authors as two lists inside key comments. getComments walks them and
 * sets an author on each comment in place.
 */
package uk.co.ixnenex.sdk.api.DTO;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;

import uk.co.ixnenex.sdk.api.DAO.cComments;
import uk.co.ixnenex.sdk.widget.comment.cAuthor;
import uk.co.ixnenex.sdk.widget.comment.cComment;

public class cGetCommentsResponse extends cAPIResponse {

    private cComments comments;

    /**
     * Returns null when comments is absent, and otherwise the same items list it changed, so
     * calling it again re-links the same objects. Comments that are null or have a USID of 0 or
     * less are left as they are.
     */
    public ArrayList<cComment> getComments() {

        boolean blnAuthorSet;

        if (comments != null) {
            if (comments.getItems() != null) {
                for (cComment comment : comments.getItems()) {
                    if (comment != null && comment.getUSID() > 0) {
                        blnAuthorSet = false;
                        // Linear search per comment; the first author with a positive, equal USID
                        // wins, so any later duplicates are ignored.
                        for (cAuthor author : comments.getAuthors()) {
                            if (author != null && author.getUSID() > 0) {
                                if (author.getUSID() == comment.getUSID()) {
                                    comment.setAuthor(author);
                                    blnAuthorSet = true;
                                    break;
                                }
                            }
                        }
                        // No matching author: use a placeholder labelled with the user ID
                        if (blnAuthorSet == false) {
                            // For USID 42 with no matching author this gives "USID: 42", passed as
                            // the second and third arguments of the placeholder.
                            String strName = "USID: " + comment.getUSID();
                            comment.setAuthor(new cAuthor(comment.getUSID(), strName, strName, "", 0, ""));
                        }
                    }
                }
            }

            return comments.getItems();
        }

        return null;
    }

    public static cGetCommentsResponse fromJson(String jsonString) {
        Gson mobjGSON = new GsonBuilder()
                .create();

        return mobjGSON.fromJson(jsonString, cGetCommentsResponse.class);
    }
}
