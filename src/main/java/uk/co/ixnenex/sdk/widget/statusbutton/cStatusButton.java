/*
 * Represents a single status button row. SetupView inflates the shared button_status layout into
 * this view, finds its icon, title and content children, and then setStatusButtonItem binds an
 * item's image, title and colour to them. The root of the inflated layout carries the item ID as
 * its tag, which the owning layout reads on click to work out which item was pressed.
 * setStatusButtonItem can be called again later to rebind the row, but only after SetupView has
 * found the child views.
 */
package uk.co.ixnenex.sdk.widget.statusbutton;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;

import uk.co.ixnenex.sdk.R;

public class cStatusButton extends LinearLayoutCompat {

    private static final String TAG = "cStatusButton";

    private final LayoutInflater mInflater;
    private LinearLayoutCompat mlytMain;
    private AppCompatImageView mimgIcon;
    private AppCompatTextView mlblTitle;
    private LinearLayoutCompat sts_lyt_content;

    private cStatusButtonItem mItem;

    public cStatusButton(Context context) {
        this(context, null);
    }
    public cStatusButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray arrAttribs    = context.obtainStyledAttributes(attrs, R.styleable.cStatusButton, 0, 0);
        arrAttribs.recycle();

        // A generated ID lets a ConstraintSet anchor the next stacked button to this one.
        int intViewID = View.generateViewId();
        setId(intViewID);

        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void SetupView(cStatusButtonItem objItem) {

        try {
            View layout = mInflater.inflate(R.layout.button_status, null);
            addView(layout);
            Context context = layout.getContext();

            mlytMain = (LinearLayoutCompat) layout;
            mimgIcon = (AppCompatImageView) layout.findViewById(R.id.sts_btn_image);
            mlblTitle = (AppCompatTextView) layout.findViewById(R.id.sts_btn_title);
            sts_lyt_content = (LinearLayoutCompat) layout.findViewById(R.id.sts_lyt_content);

            // The item ID is used as tag to identify the clicked button
            mlytMain.setTag(objItem.getID());

            setStatusButtonItem(objItem);

        } catch (Exception e) {

        }
    } //SetupView

    public float convertDpToPixel(float dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // Multiplies by the screen density, so 22 dp on a density of 2.0 gives 44 px.
        float px = dp * metrics.density;
        return px;
    }

    public LinearLayoutCompat getView() {
        return mlytMain;
    }

    public cStatusButtonItem getStatusButtonItem() {
        return mItem;
    }

    public void setStatusButtonItem(cStatusButtonItem objItem) {
        mItem = objItem;

        // Needs the views found in SetupView; if this runs earlier, these fields are still null.
        mimgIcon.setImageResource(objItem.ImageResId);
        mlblTitle.setText(objItem.Title);

        // A fresh rounded drawable is made on every bind, with a 22 dp corner radius and the
        // item's colour resource as fill.
        GradientDrawable shape = new GradientDrawable();
        shape.setCornerRadius(convertDpToPixel(22, getContext()));
        shape.setColor(getResources().getColor(objItem.ColorResId));
        // Rounded background for the content layout
        sts_lyt_content.setBackground(shape);
    }
}
