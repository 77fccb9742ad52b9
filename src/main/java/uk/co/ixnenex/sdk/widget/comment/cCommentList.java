/*
 * Vertical list that shows one cCommentView per comment and keeps the backing list sorted by date.
 * SetupComments does a full fill, and AddNewComment appends one entry. UpdateCommentList compares
 * a fresh server list by CMID and then either appends comments or rebuilds everything.
 */
package uk.co.ixnenex.sdk.widget.comment;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;

import uk.co.ixnenex.sdk.R;

public class cCommentList extends LinearLayout {
    private final LayoutInflater mInflater;
    /**
     * Holds the same list object that was passed to SetupComments, which sorts it in place.
     */
    private ArrayList<cComment> marrComments;

    public cCommentList(Context context) {
        this(context, null);
    }

    public cCommentList(Context context, AttributeSet attrs) {
        super(context, attrs);

        final TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.cCommentList, 0, 0);
        a.recycle();

        this.setOrientation(VERTICAL);
        this.setGravity(Gravity.CENTER_VERTICAL);
        this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Appends views without removing the existing ones, so a caller must clear the layout before
     * refilling it.
     */
    public void SetupComments(ArrayList<cComment> arrComments, int intUSID) throws UnsupportedEncodingException {
        this.marrComments = arrComments;
        Collections.sort(arrComments);

        for (cComment oComment : marrComments) {
            cCommentView view = new cCommentView(mInflater, oComment, intUSID);
            this.addView(view.getView());
        }
    }

    public void AddNewComment(cComment oComment, int intUSID) throws UnsupportedEncodingException {
        if (oComment != null) {
            if (this.marrComments == null) {
                this.marrComments = new ArrayList<>();
            }

            // The list is re-sorted, but the view is always added at the bottom wherever the
            // comment sorts.
            this.marrComments.add(oComment);
            Collections.sort(this.marrComments);

            cCommentView view = new cCommentView(mInflater, oComment, intUSID);
            this.addView(view.getView());
        }
    }

    /**
     * Old comments are matched only by CMID. Example: shown CMIDs are 1,2,3 and the new list is
     * 1,2,3,4. CMID 4 is missing at index 3, and 3 <= 3, so every view is removed and the whole
     * new list is drawn again.
     */
    public void UpdateCommentList(ArrayList<cComment> arrNewComments, int intUSID) throws UnsupportedEncodingException {
        if (arrNewComments != null) {
            Collections.sort(arrNewComments);
            if (this.marrComments == null) {
                this.marrComments = new ArrayList<>();
            }

            // The snapshot is taken before any additions, so matching runs against the comments
            // shown at entry.
            ArrayList<cComment> arrTmpComments = new ArrayList<>(this.marrComments);

            for (int i = 0; i < arrNewComments.size(); i++) {
                boolean blnFound = false;
                cComment oNew = arrNewComments.get(i);
                for (cComment oOld : arrTmpComments) {
                    if (oNew.getCMID() == oOld.getCMID()) {
                        blnFound = true;
                        break;
                    }
                }

                if (!blnFound) {
                    if (i <= arrTmpComments.size()) {
                        //refresh view required
                        this.removeAllViews();
                        SetupComments(arrNewComments, intUSID);
                        return;
                    }
                    AddNewComment(oNew, intUSID);
                }
            }

        }
    }


}
