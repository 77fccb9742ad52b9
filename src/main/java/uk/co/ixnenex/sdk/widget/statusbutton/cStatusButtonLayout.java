/*
 * Provides a toggle button that shows or hides a column of status buttons stacked above it in a
 * host ConstraintLayout. SetupView stores the host, the item list and the listener, styles the
 * toggle, and builds one hidden cStatusButton per item, each chained above the previous one. Every
 * click, on the toggle or on an item, goes through onClick. There an item's tag is matched to its
 * ID and reported to the listener, and then the visibility of the whole column is flipped. The
 * flag mblnVisible carries the shown or hidden state between clicks, and ReloadStatusButtons
 * rebinds existing buttons by ID.
 */
package uk.co.ixnenex.sdk.widget.statusbutton;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import uk.co.ixnenex.sdk.R;

public class cStatusButtonLayout extends LinearLayoutCompat implements View.OnClickListener {

    private static final String TAG = "cStatusButton";

    private final LayoutInflater mInflater;
    private LinearLayoutCompat mlytMain;

    private List<cStatusButton> marrStatusButtons;
    private List<cStatusButtonItem> marrStatusItems;

    private LinearLayoutCompat sts_lyt_content;
    private iStatusButtonListener mListener;

    private ConstraintLayout mlytConstraint;
    /**
     * True while the column is shown; every ShowStatusButtons call flips it.
     */
    private boolean mblnVisible;

    public cStatusButtonLayout(Context context) {
        this(context, null);
    }
    public cStatusButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray arrAttribs    = context.obtainStyledAttributes(attrs, R.styleable.cStatusButtonLayout, 0, 0);
        arrAttribs.recycle();

        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void SetupView(ConstraintLayout lytConstraint,
                          List<cStatusButtonItem> arrItems,
                          iStatusButtonListener listener) {

        try {
            View layout = mInflater.inflate(R.layout.button_status, null);
            addView(layout);
            Context context = layout.getContext();

            mlytConstraint = lytConstraint;
            marrStatusItems = arrItems;
            mListener = listener;

            marrStatusButtons = new ArrayList<>();

            mlytMain = (LinearLayoutCompat) layout;
            // Clicks on the toggle and on every item view all arrive at onClick below.
            mlytMain.setOnClickListener(this);

            sts_lyt_content = (LinearLayoutCompat) layout.findViewById(R.id.sts_lyt_content);
            GradientDrawable shape = new GradientDrawable();
            shape.setCornerRadius(convertDpToPixel(22, getContext()));
            shape.setColor(ContextCompat.getColor(getContext(), R.color.statusbuttonBkg));
            // Rounded background for the content layout
            sts_lyt_content.setBackground(shape);

            mLoadStatusButtons();

            // Starts hidden, matching the GONE visibility each button is given while loading.
            mblnVisible = false;

        } catch (Exception e) {
            e.printStackTrace();

            if (mListener != null) {
                // Failures go to the listener together with the method name, here "SetupView".
                mListener.OnStatusButtonException("SetupView", e);
            }
        }
    } //SetupView

    public float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * metrics.density;
        return px;
    }

    @Override
    public void onClick(View v) {
        try {
            try {
                if (v != null && v.getTag() != null) {
                    String strTag = v.getTag().toString();
                    // isDigitsOnly rejects a sign, so a tag such as "-3" is skipped; the item
                    // buttons' tags come from their item IDs.
                    if (!TextUtils.isEmpty(strTag)
                            && TextUtils.isDigitsOnly(strTag)) {

                        int intTag = Integer.parseInt(strTag);
                        for (cStatusButton statusBtn : marrStatusButtons) {
                            cStatusButtonItem objItem = statusBtn.getStatusButtonItem();
                            // IDs of zero or below are never reported, and buttons sharing an ID
                            // each fire a separate callback.
                            if (intTag > 0 && objItem.getID() == intTag) {
                                if (mListener != null) {
                                    mListener.OnStatusButtonClick(objItem);
                                }
                            }
                        }
                    }
                }
            } catch (NumberFormatException nbrex) {
                nbrex.printStackTrace();
            }

            // Runs after any click, so choosing an item also hides the column again.
            ShowStatusButtons(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void ShowStatusButtons(boolean blnAnimated) {

        if (marrStatusButtons != null && marrStatusButtons.size() > 0) {
            for (cStatusButton statusBtn : marrStatusButtons) {
                cStatusButtonItem objItem = statusBtn.getStatusButtonItem();
                // A button shows only when the column is currently hidden, its item is Enabled and
                // blnAnimated is true; with mblnVisible false and an enabled item it becomes
                // VISIBLE, and on the next call it becomes GONE.
                statusBtn.setVisibility(mblnVisible || !objItem.Enabled || !blnAnimated ? View.GONE : View.VISIBLE);
            }
        }

        // The flag flips even when there are no buttons or blnAnimated is false.
        mblnVisible = !mblnVisible;
    }

    public void ReloadStatusButtons(List<cStatusButtonItem> arrItems) {

        // Must follow SetupView, which creates marrStatusButtons. Each existing button takes the
        // first new item with the same ID. New items whose ID has no button are not added, and
        // buttons with no matching item keep their old item.
        for (cStatusButton statusBtn : marrStatusButtons) {
            for (cStatusButtonItem itemNew : arrItems) {
                cStatusButtonItem objItemCur = statusBtn.getStatusButtonItem();
                if (itemNew.getID() == objItemCur.getID()) {
                    statusBtn.setStatusButtonItem(itemNew);
                    break;
                }
            }
        }

        marrStatusItems = arrItems;
    }

    private void mLoadStatusButtons() {
        cStatusButton statusBtnPrev = null;

        for (cStatusButtonItem item : marrStatusItems) {
            cStatusButton statusBtn = new cStatusButton(getContext());

            statusBtn.SetupView(item);
            statusBtn.getView().setOnClickListener(this);
            statusBtn.setVisibility(View.GONE);

            marrStatusButtons.add(statusBtn);
            // Buttons go into the host ConstraintLayout, not into this layout, and are positioned
            // there by constraints.
            mlytConstraint.addView(statusBtn);

            // Stack each button above the previous one, the first above this layout
            int intLinkID;
            if (statusBtnPrev == null) {
                intLinkID = getId();
            } else {
                intLinkID = statusBtnPrev.getId();
            }

            // Cloning the host each time keeps earlier connections; items A, B, C give A above
            // this layout, B above A and C above B, all start-aligned.
            ConstraintSet c = new ConstraintSet();
            c.clone(mlytConstraint);

            c.connect(statusBtn.getId(), ConstraintSet.START, intLinkID, ConstraintSet.START);
            c.connect(statusBtn.getId(), ConstraintSet.BOTTOM, intLinkID, ConstraintSet.TOP);
            c.applyTo(mlytConstraint);

            statusBtnPrev = statusBtn;
        }
    }
}
