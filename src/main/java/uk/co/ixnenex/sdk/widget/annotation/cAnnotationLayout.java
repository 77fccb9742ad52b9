/*
 * Hosts a photo annotation editor. SetupView inflates the widget layout once, wires the toolbar
 * and pen picker, then loads a bitmap. The bitmap comes either from a content Uri, decoded on a
 * worker thread, downsampled, EXIF-rotated and handed to the main thread, or from a URL through
 * Glide. The loaded bitmap and a blank bitmap of the same size go to the drawing view, which
 * reports annotation, redo and rotate state back through a listener that switches the undo and
 * redo icons and hides the progress overlay. Pen colour and width come from picker clicks or
 * SetStrokeColor/SetStrokeWidth; save, close and caught exceptions go to the one registered
 * listener.
 */
package uk.co.ixnenex.sdk.widget.annotation;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.concurrent.Executors;

import uk.co.ixnenex.sdk.R;
import uk.co.ixnenex.sdk.util.cUtil;

@SuppressWarnings("unused")
public class cAnnotationLayout extends LinearLayoutCompat
{
    /**
     * Log tag string; the methods shown never read it, and exceptions are reported through the
     * listener instead.
     */
    private final static String TAG = "cAnnotationLyt";

    /**
     * Resources
     */
    private int mintSelectedStrokeColorResId;
    /**
     * View id of the stroke-size option clicked last, written only by btnStrokeSizePicker_OnClick;
     * the public SetStrokeWidth path does not update it.
     */
    private int mintSelectedStrokeSizeResId;
    /**
     * Loaded from resources in SetupView alongside the view lookups, but none of the shown methods
     * read it afterwards.
     */
    private Drawable annotation_pen_color_bkg;

    /**
     * View Objects
     */
    private cDrawableImageView imgAnnotation;
    /**
     * The toolbar buttons below all start null and are filled by the first SetupView call, so
     * every method touching them needs SetupView to have run first.
     */
    private AppCompatImageView btnClose;
    private AppCompatImageView btnSave;
    private AppCompatImageView btnUndo;
    private AppCompatImageView btnRedo;
    private AppCompatImageView btnRotate;
    /**
     * Full-area progress overlay: shown during setup, save and rotate, and hidden once a picture
     * is loaded, a URL load fails or the drawing view reports a finished rotation.
     */
    private FrameLayout pgProgress;
    /**
     * Toolbar row holding the action buttons; its measured height is subtracted when sizing the
     * image area, and it is made visible only once a picture has loaded.
     */
    private LinearLayoutCompat annotation_widget_btn_layout;
    /**
     * Paint icon that opens the picker panel; its image switches between the blue and white paint
     * drawables to mirror whether the panel is open.
     */
    private AppCompatImageView annotation_widget_lyt_picker;
    /**
     * Picker panel shown over the editor; touching it while visible, or pressing the dismiss
     * button, hides it again and restores the white paint icon.
     */
    private FrameLayout annotation_widget_layout_selection;
    private AppCompatImageView annotation_widget_picker_btn_dismiss;
    /**
     * The five stroke options mark the selected one by giving it the selection background and
     * clearing it from the other four.
     */
    private FrameLayout annotation_widget_picker_stroke_1pt;
    private FrameLayout annotation_widget_picker_stroke_2pt;
    private FrameLayout annotation_widget_picker_stroke_3pt;
    private FrameLayout annotation_widget_picker_stroke_6pt;
    private FrameLayout annotation_widget_picker_stroke_8pt;
    /**
     * Each colour swatch is paired with a check-mark view; exactly one check is meant to be
     * visible, and it follows whichever colour was last applied.
     */
    private View annotation_widget_picker_color_red;
    private AppCompatImageView annotation_widget_picker_color_red_check;
    private View annotation_widget_picker_color_orange;
    private AppCompatImageView annotation_widget_picker_color_orange_check;
    private View annotation_widget_picker_color_yellow;
    private AppCompatImageView annotation_widget_picker_color_yellow_check;
    private View annotation_widget_picker_color_green;
    private AppCompatImageView annotation_widget_picker_color_green_check;
    private View annotation_widget_picker_color_dark_grey;
    private AppCompatImageView annotation_widget_picker_color_dark_grey_check;
    private View annotation_widget_picker_color_dark_blue;
    private AppCompatImageView annotation_widget_picker_color_dark_blue_check;
    private View annotation_widget_picker_color_purple;
    private AppCompatImageView annotation_widget_picker_color_purple_check;
    private View annotation_widget_picker_color_light_grey;
    private AppCompatImageView annotation_widget_picker_color_light_grey_check;
    private View annotation_widget_picker_color_light_blue;
    private AppCompatImageView annotation_widget_picker_color_light_blue_check;
    private View annotation_widget_picker_color_teal;
    private AppCompatImageView annotation_widget_picker_color_teal_check;

    /**
     * Layout Inflater
     */
    private final LayoutInflater mInflater;

    /**
     * Structure Objects
     */
    private Bitmap mbmpImage;
    /**
     * Blank bitmap of the same width, height and config as the loaded picture, recreated on every
     * load and passed to the drawing view together with the source.
     */
    private Bitmap mbmpAlteredImage;

    /**
     * Listener
     */
    private iAnnotationLayoutListener moListener;

    /**
     * View
     */
    private View moView;

    /**
     * Misc
     */
    private Uri mImageUri;

    /**
     * Code-only constructor; delegates with null attributes, so init works from the default style
     * alone.
     */
    public cAnnotationLayout(Context context)
    {
        // Passing null lets the three-argument constructor run the same init and inflater setup as
        // an XML-inflated instance.
        this(context, null);
    }

    /**
     * Constructor used when the widget is inflated from XML; it forwards default style 0.
     */
    public cAnnotationLayout(Context context, AttributeSet attrs)
    {
        // Zero means no default style attribute is applied when the styled attributes are
        // obtained.
        this(context, attrs, 0);
    }

    /**
     * All constructors end here; init sets orientation before mInflater is assigned, and SetupView
     * depends on mInflater being non-null.
     */
    public cAnnotationLayout(Context context, AttributeSet attrs, int defStyle)
    {
        // The parent constructor must run first so getContext and getResources are usable in init
        // and when the inflater is fetched.
        super(context, attrs, defStyle);

        // Load attributes
        init(attrs, defStyle);

        // Get inflater
        mInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Must be called before any other public setter; it builds the UI on first use and then loads
     * an image, taking the URL when it is non-empty and the Uri otherwise.
     */
    public void SetupView(Uri imageUri, String strImageURL)
    {
        // Inflation and listener wiring happen once; later calls skip straight to loading a new
        // image into the existing views.
        if(moView == null) {
            // Create layout
            moView = mInflater.inflate(R.layout.annotation_widget, null);

            // Assign objects
            imgAnnotation = moView.findViewById(R.id.annotation_widget_image);
            // Every lookup below assumes the id exists in the annotation_widget layout; a missing
            // id leaves the field null and the later listener setup throws.
            btnClose = moView.findViewById(R.id.annotation_widget_btn_close);
            btnSave = moView.findViewById(R.id.annotation_widget_btn_save);
            btnUndo = moView.findViewById(R.id.annotation_widget_btn_undo);
            btnRedo = moView.findViewById(R.id.annotation_widget_btn_redo);
            btnRotate = moView.findViewById(R.id.annotation_widget_btn_rotate);
            pgProgress = moView.findViewById(R.id.annotation_widget_layout_progress);
            annotation_widget_btn_layout = moView.findViewById(R.id.annotation_widget_btn_layout);
            annotation_widget_lyt_picker = moView.findViewById(R.id.annotation_widget_lyt_picker);
            annotation_widget_layout_selection = moView.findViewById(R.id.annotation_widget_layout_selection);
            annotation_widget_picker_btn_dismiss = moView.findViewById(R.id.annotation_widget_picker_btn_dismiss);
            annotation_widget_picker_stroke_1pt = moView.findViewById(R.id.annotation_widget_picker_stroke_1pt);
            annotation_widget_picker_stroke_2pt = moView.findViewById(R.id.annotation_widget_picker_stroke_2pt);
            annotation_widget_picker_stroke_3pt = moView.findViewById(R.id.annotation_widget_picker_stroke_3pt);
            annotation_widget_picker_stroke_6pt = moView.findViewById(R.id.annotation_widget_picker_stroke_6pt);
            annotation_widget_picker_stroke_8pt = moView.findViewById(R.id.annotation_widget_picker_stroke_8pt);
            // Loaded with a null theme, so theme attributes inside the drawable are not resolved.
            annotation_pen_color_bkg = ResourcesCompat.getDrawable(getResources(), R.drawable.annotation_pen_color_bkg, null);
            annotation_widget_picker_color_red = moView.findViewById(R.id.annotation_widget_picker_color_red);
            annotation_widget_picker_color_red_check = moView.findViewById(R.id.annotation_widget_picker_color_red_check);
            annotation_widget_picker_color_orange = moView.findViewById(R.id.annotation_widget_picker_color_orange);
            annotation_widget_picker_color_orange_check = moView.findViewById(R.id.annotation_widget_picker_color_orange_check);
            annotation_widget_picker_color_yellow = moView.findViewById(R.id.annotation_widget_picker_color_yellow);
            annotation_widget_picker_color_yellow_check = moView.findViewById(R.id.annotation_widget_picker_color_yellow_check);
            annotation_widget_picker_color_green = moView.findViewById(R.id.annotation_widget_picker_color_green);
            annotation_widget_picker_color_green_check = moView.findViewById(R.id.annotation_widget_picker_color_green_check);
            annotation_widget_picker_color_dark_grey = moView.findViewById(R.id.annotation_widget_picker_color_dark_grey);
            annotation_widget_picker_color_dark_grey_check = moView.findViewById(R.id.annotation_widget_picker_color_dark_grey_check);
            annotation_widget_picker_color_dark_blue = moView.findViewById(R.id.annotation_widget_picker_color_dark_blue);
            annotation_widget_picker_color_dark_blue_check = moView.findViewById(R.id.annotation_widget_picker_color_dark_blue_check);
            annotation_widget_picker_color_purple = moView.findViewById(R.id.annotation_widget_picker_color_purple);
            annotation_widget_picker_color_purple_check = moView.findViewById(R.id.annotation_widget_picker_color_purple_check);
            annotation_widget_picker_color_light_grey = moView.findViewById(R.id.annotation_widget_picker_color_light_grey);
            annotation_widget_picker_color_light_grey_check = moView.findViewById(R.id.annotation_widget_picker_color_light_grey_check);
            annotation_widget_picker_color_light_blue = moView.findViewById(R.id.annotation_widget_picker_color_light_blue);
            annotation_widget_picker_color_light_blue_check = moView.findViewById(R.id.annotation_widget_picker_color_light_blue_check);
            annotation_widget_picker_color_teal = moView.findViewById(R.id.annotation_widget_picker_color_teal);
            annotation_widget_picker_color_teal_check = moView.findViewById(R.id.annotation_widget_picker_color_teal_check);

            // Add click listeners
            btnClose.setOnClickListener(btnClose_Click);

            // Save, undo, redo and rotate each get a click listener plus the shared touch listener
            // that swaps their icon between pressed and released states.
            btnSave.setOnClickListener(btnSave_Click);
            // The touch listener returns false, so the click listener on the same button still
            // receives the event.
            btnSave.setOnTouchListener(btnImageOnTouchListener);

            // Undo starts disabled further down and is enabled only when the drawing view reports
            // an annotation.
            btnUndo.setOnClickListener(btnUndo_Click);
            btnUndo.setOnTouchListener(btnImageOnTouchListener);

            btnRedo.setOnClickListener(btnRedo_Click);
            btnRedo.setOnTouchListener(btnImageOnTouchListener);

            btnRotate.setOnClickListener(btnRotate_Click);
            btnRotate.setOnTouchListener(btnImageOnTouchListener);

            // Pen Stroke Size selection click listeners
            annotation_widget_picker_stroke_1pt.setOnClickListener(btnStrokeSizePicker_OnClick);
            // All five stroke options share one click listener, which tells them apart by view id.
            annotation_widget_picker_stroke_2pt.setOnClickListener(btnStrokeSizePicker_OnClick);
            annotation_widget_picker_stroke_3pt.setOnClickListener(btnStrokeSizePicker_OnClick);
            annotation_widget_picker_stroke_6pt.setOnClickListener(btnStrokeSizePicker_OnClick);
            annotation_widget_picker_stroke_8pt.setOnClickListener(btnStrokeSizePicker_OnClick);

            // Pen color selection click listeners
            annotation_widget_picker_color_red.setOnClickListener(btnColorPicker_OnClick);
            // All ten swatches share one click listener, which maps the clicked view id to a
            // colour resource.
            annotation_widget_picker_color_orange.setOnClickListener(btnColorPicker_OnClick);
            annotation_widget_picker_color_yellow.setOnClickListener(btnColorPicker_OnClick);
            annotation_widget_picker_color_green.setOnClickListener(btnColorPicker_OnClick);
            annotation_widget_picker_color_dark_grey.setOnClickListener(btnColorPicker_OnClick);
            annotation_widget_picker_color_dark_blue.setOnClickListener(btnColorPicker_OnClick);
            annotation_widget_picker_color_purple.setOnClickListener(btnColorPicker_OnClick);
            annotation_widget_picker_color_light_grey.setOnClickListener(btnColorPicker_OnClick);
            annotation_widget_picker_color_light_blue.setOnClickListener(btnColorPicker_OnClick);
            annotation_widget_picker_color_teal.setOnClickListener(btnColorPicker_OnClick);

            // Selection layout on touch
            annotation_widget_layout_selection.setOnTouchListener((v, event) -> {
                // Consumes only an ACTION_DOWN that arrives while the panel is visible; every
                // other event returns false and passes through.
                try {
                    // Checking visibility prevents a touch on the hidden panel from resetting the
                    // paint icon.
                    if (event.getAction() == MotionEvent.ACTION_DOWN && annotation_widget_layout_selection.getVisibility() == View.VISIBLE) {
                        annotation_widget_layout_selection.setVisibility(View.GONE);
                        annotation_widget_lyt_picker.setImageResource(R.drawable.ic_paint_white_30px);
                        return true;
                    }
                } catch (Exception e) {
                    LogException("annotation_widget_layout_selection.ontouch", e);
                }
                return false;
            });

            // Picker selection on click
            annotation_widget_lyt_picker.setOnTouchListener(btnImageOnTouchListener);
            // Opening the panel and tinting the paint icon blue happen together, so the icon
            // reflects the panel state.
            annotation_widget_lyt_picker.setOnClickListener(v -> {
                try {
                    annotation_widget_layout_selection.setVisibility(View.VISIBLE);
                    annotation_widget_lyt_picker.setImageResource(R.drawable.ic_paint_blue_30px);
                } catch (Exception e) {
                    LogException("picker.onclick", e);
                }
            });

            // Picker dismiss on click
            annotation_widget_picker_btn_dismiss.setOnClickListener(v -> {
                // Dismiss reverses the open step, restoring the white icon and hiding the panel,
                // with the same result as touching the panel.
                try {
                    annotation_widget_lyt_picker.setImageResource(R.drawable.ic_paint_white_30px);
                    annotation_widget_layout_selection.setVisibility(View.GONE);
                } catch (Exception e) {
                    LogException("picker_done.onclick", e);
                }
            });

            // Set visibilities
            pgProgress.setVisibility(View.VISIBLE);

            // Setup color backgrounds
            mSetupColorBkg();

            // Reset selections
            mResetColorSelection();
            // Clearing all colour checks and stroke highlights first ensures only the defaults set
            // just below are marked.
            mResetStrokeSizeSelection();

            // Set default pen color
            imgAnnotation.setStrokeColor(ContextCompat.getColor(getContext(), R.color.annotation_red));
            // Red is the default pen colour, so its check is shown to match the colour applied to
            // the drawing view just above.
            annotation_widget_picker_color_red_check.setVisibility(View.VISIBLE);

            // Stroke size
            imgAnnotation.setStrokeWidth(eAnnotationStrokeWidthEnumerator.WIDTH_3PT.getEnumID());
            // The 3pt option is highlighted to match the WIDTH_3PT width just applied to the
            // drawing view.
            annotation_widget_picker_stroke_3pt.setBackgroundResource(R.drawable.annotation_pen_stroke_selection_bkg);

            // Set default state for Undo
            btnUndo.setEnabled(false);

            // Listener
            imgAnnotation.RegisterForListener(new cDrawableImageView.iDrawableImageViewListener() {
                // Called by the drawing view whenever it may have changed whether undoable
                // annotations exist.
                @Override
                public void ImageAnnotated(boolean blnAnnotated) {
                    try {
                        // true gives a white, enabled undo button; false gives a grey, disabled
                        // one, so the icon and the enabled state always change together.
                        if (blnAnnotated) {
                            btnUndo.setImageResource(R.drawable.ic_undo_undo_white_30px);
                            btnUndo.setEnabled(true);
                        } else {
                            btnUndo.setImageResource(R.drawable.ic_undo_undo_grey_30px);
                            btnUndo.setEnabled(false);
                        }
                    } catch (Exception e) {
                        LogException("iDrawableImageViewListener.ImageAnnotated", e);
                    }
                }

                // Mirrors ImageAnnotated for redo: the icon and enabled state follow the flag
                // reported by the drawing view.
                @Override
                public void CanRedo(boolean blnCanRedo) {
                    try {
                        if (blnCanRedo) {
                            btnRedo.setImageResource(R.drawable.ic_undo_redo_white_30px);
                            btnRedo.setEnabled(true);
                        } else {
                            btnRedo.setImageResource(R.drawable.ic_undo_redo_grey_30px);
                            btnRedo.setEnabled(false);
                        }
                    } catch (Exception e) {
                        LogException("iDrawableImageViewListener.CanRedo", e);
                    }
                }

                // The rotate click shows the progress overlay, and this callback is the only place
                // that hides it after a rotation.
                @Override
                public void RotateOperationCompleted() {
                    try {
                        pgProgress.setVisibility(View.GONE);
                    } catch (Exception e) {
                        LogException("iDrawableImageViewListener.RotateOperationCompleted", e);
                    }
                }

                // Routes drawing-view exceptions into this layout's own LogException, which
                // forwards them to the registered listener.
                @Override
                public void LogException(String methodName, Exception ex) {
                    try {
                        // The qualified call is needed because the inner class has its own
                        // LogException, and an unqualified call would recurse into itself.
                        cAnnotationLayout.this.LogException(methodName, ex);
                    } catch (Exception e) {
                        // If forwarding itself fails, a second report is tried under a different
                        // method name.
                        cAnnotationLayout.this.LogException("iDrawableImageViewListener.LogException", e);
                    }
                }
            });

            // Add layout
            addView(moView);
        }

        // Load image
        if(!TextUtils.isEmpty(strImageURL)){
            // The URL path goes through Glide and skips the sampling and EXIF rotation done on the
            // Uri path; mImageUri is left as it was.
            mDownloadImageToGallery(strImageURL);
        }else {
            // mImageUri is assigned before the background task starts because that task reads the
            // field, not the argument, to find the EXIF angle.
            mImageUri = imageUri;
            mLoadPicture(imageUri);
        }
    }

    /**
     * Register for listener
     *
     * @param val The listener
     */
    public void RegisterForAnnotationLayoutListener(iAnnotationLayoutListener val)
    {
        // Only one listener is kept; registering again replaces the previous one.
        moListener = val;
    }

    /**
     * UnRegister from listener
     */
    public void UnRegisterFromAnnotationLayoutListener()
    {
        // After this, save and close clicks do nothing and exceptions are silently dropped.
        moListener = null;
    }

    /**
     * LogException
     *
     * @param methodName The method name
     * @param ex         The exception
     */
    public void LogException(String methodName, Exception ex)
    {
        // With no listener registered, exceptions are discarded without any other logging.
        if (moListener != null) {
            // Called from UI listeners and also from the worker thread in mLoadPicture, so
            // implementations may be invoked off the main thread.
            moListener.OnAnnotationWidgetException(methodName, ex);
        }
    }

    /**
     * SetStrokeWidth
     *
     * @param val The stroke width
     */
    public void SetStrokeWidth(eAnnotationStrokeWidthEnumerator val)
    {
        // Set stroke size
        imgAnnotation.setStrokeWidth(val.getEnumID());

        // Reset selection
        mResetStrokeSizeSelection();

        // Selection
        switch(val){
            // Apart from the default branch, each case highlights only its own option, after the
            // reset above has cleared all five.
            case WIDTH_1PT:
                annotation_widget_picker_stroke_1pt.setBackgroundResource(R.drawable.annotation_pen_stroke_selection_bkg);
                break;

            case WIDTH_2PT:
                annotation_widget_picker_stroke_2pt.setBackgroundResource(R.drawable.annotation_pen_stroke_selection_bkg);
                break;

            case WIDTH_6PT:
                annotation_widget_picker_stroke_6pt.setBackgroundResource(R.drawable.annotation_pen_stroke_selection_bkg);
                break;

            case WIDTH_8PT:
                annotation_widget_picker_stroke_8pt.setBackgroundResource(R.drawable.annotation_pen_stroke_selection_bkg);
                break;

            // Covers WIDTH_3PT and any other enum value, so 3pt is highlighted whenever the value
            // is not one of the four listed cases.
            default:
                annotation_widget_picker_stroke_3pt.setBackgroundResource(R.drawable.annotation_pen_stroke_selection_bkg);
                break;
        }
    }

    /**
     * SetStrokeColor
     *
     * @param val The eAnnotationStrokeColorEnumerator
     */
    public void SetStrokeColor(eAnnotationStrokeColorEnumerator val)
    {
        // Reset selection
        mResetColorSelection();

        // Selected color
        int strokeColor = 0;
        // val must be non-null, since switching on a null enum throws; a value matching no case
        // leaves every check hidden and strokeColor at 0, and 0 is still applied.
        switch (val) {
            case RED:
                annotation_widget_picker_color_red_check.setVisibility(View.VISIBLE);
                strokeColor = ContextCompat.getColor(getContext(), R.color.annotation_red);
                break;

            case ORANGE:
                annotation_widget_picker_color_orange_check.setVisibility(View.VISIBLE);
                strokeColor = ContextCompat.getColor(getContext(), R.color.annotation_orange);
                break;

            case YELLOW:
                annotation_widget_picker_color_yellow_check.setVisibility(View.VISIBLE);
                strokeColor = ContextCompat.getColor(getContext(), R.color.annotation_yellow);
                break;

            case GREEN:
                annotation_widget_picker_color_green_check.setVisibility(View.VISIBLE);
                strokeColor = ContextCompat.getColor(getContext(), R.color.annotation_green);
                break;

            case DARK_GREY:
                annotation_widget_picker_color_dark_grey_check.setVisibility(View.VISIBLE);
                strokeColor = ContextCompat.getColor(getContext(), R.color.annotation_dark_grey);
                break;

            case DARK_BLUE:
                annotation_widget_picker_color_dark_blue_check.setVisibility(View.VISIBLE);
                strokeColor = ContextCompat.getColor(getContext(), R.color.annotation_dark_blue);
                break;

            case PURPLE:
                annotation_widget_picker_color_purple_check.setVisibility(View.VISIBLE);
                strokeColor = ContextCompat.getColor(getContext(), R.color.annotation_purple);
                break;

            case LIGHT_GREY:
                annotation_widget_picker_color_light_grey_check.setVisibility(View.VISIBLE);
                strokeColor = ContextCompat.getColor(getContext(), R.color.annotation_light_grey);
                break;

            case LIGHT_BLUE:
                annotation_widget_picker_color_light_blue_check.setVisibility(View.VISIBLE);
                strokeColor = ContextCompat.getColor(getContext(), R.color.annotation_light_blue);
                break;

            case TEAL:
                annotation_widget_picker_color_teal_check.setVisibility(View.VISIBLE);
                strokeColor = ContextCompat.getColor(getContext(), R.color.annotation_teal);
                break;
        }

        // Set color
        imgAnnotation.setStrokeColor(strokeColor);
    }

    //**********************************************************************************************
    // Private
    //**********************************************************************************************

    /**
     * init
     *
     * @param attrs    The attributes
     * @param defStyle The default style
     */
    private void init(AttributeSet attrs, int defStyle)
    {
        // Load attributes
        final TypedArray a = getContext().obtainStyledAttributes(
                attrs, R.styleable.cAnnotationLayout, defStyle, 0);

        // Recycle
        a.recycle();

        // Orientation
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    /**
     * mSetupColorBkg
     */
    private void mSetupColorBkg()
    {
        // Setup color backgrounds
        mSetColorForView(annotation_widget_picker_color_red, R.color.annotation_red);
        // Each swatch is tinted with the same colour resource that the colour click listener and
        // SetStrokeColor use for that swatch.
        mSetColorForView(annotation_widget_picker_color_orange, R.color.annotation_orange);
        mSetColorForView(annotation_widget_picker_color_yellow, R.color.annotation_yellow);
        mSetColorForView(annotation_widget_picker_color_green, R.color.annotation_green);
        mSetColorForView(annotation_widget_picker_color_dark_grey, R.color.annotation_dark_grey);
        mSetColorForView(annotation_widget_picker_color_dark_blue, R.color.annotation_dark_blue);
        mSetColorForView(annotation_widget_picker_color_purple, R.color.annotation_purple);
        mSetColorForView(annotation_widget_picker_color_light_grey, R.color.annotation_light_grey);
        mSetColorForView(annotation_widget_picker_color_light_blue, R.color.annotation_light_blue);
        mSetColorForView(annotation_widget_picker_color_teal, R.color.annotation_teal);
    }

    /**
     * mSetColorForView
     *
     * @param color_view The view to set the color for
     * @param resColorId The current color id
     */
    private void mSetColorForView(View color_view, int resColorId)
    {
        // The cast requires each swatch's background to be a GradientDrawable; any other drawable
        // type throws ClassCastException.
        GradientDrawable drawable = (GradientDrawable) color_view.getBackground();
        // The colour is read from resources at call time, so theme or configuration colour
        // overrides are picked up.
        drawable.setColor(ContextCompat.getColor(getContext(), resColorId));
        color_view.setBackground(drawable);
    }

    /**
     * mResetColorSelection
     */
    private void mResetColorSelection()
    {
        // Hides all ten check marks; callers then show exactly one, which keeps the single-check
        // rule.
        annotation_widget_picker_color_red_check.setVisibility(View.GONE);
        annotation_widget_picker_color_orange_check.setVisibility(View.GONE);
        annotation_widget_picker_color_yellow_check.setVisibility(View.GONE);
        annotation_widget_picker_color_green_check.setVisibility(View.GONE);
        annotation_widget_picker_color_dark_grey_check.setVisibility(View.GONE);
        annotation_widget_picker_color_dark_blue_check.setVisibility(View.GONE);
        annotation_widget_picker_color_purple_check.setVisibility(View.GONE);
        annotation_widget_picker_color_light_grey_check.setVisibility(View.GONE);
        annotation_widget_picker_color_light_blue_check.setVisibility(View.GONE);
        annotation_widget_picker_color_teal_check.setVisibility(View.GONE);
    }

    /**
     * mResetStrokeSizeSelection
     */
    private void mResetStrokeSizeSelection()
    {
        // Removing the background entirely is how an option is shown as unselected; selection is
        // shown by setting the selection drawable.
        annotation_widget_picker_stroke_1pt.setBackground(null);
        annotation_widget_picker_stroke_2pt.setBackground(null);
        annotation_widget_picker_stroke_3pt.setBackground(null);
        annotation_widget_picker_stroke_6pt.setBackground(null);
        annotation_widget_picker_stroke_8pt.setBackground(null);
    }

    /**
     * mUpdateImageResForMotionEvent
     *
     * @param img   The image view
     * @param event The motion event
     */
    private void mUpdateImageResForMotionEvent(AppCompatImageView img, MotionEvent event)
    {
        // Chosen by view id: ACTION_UP or ACTION_CANCEL sets the white icon, and any other action,
        // such as DOWN or MOVE, sets the blue icon. Example: press rotate gives blue, lift gives
        // white.
        if (img.getId() == R.id.annotation_widget_btn_rotate) {
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                img.setImageResource(R.drawable.ic_rotate_white_30px);
            } else {
                img.setImageResource(R.drawable.ic_rotate_blue_30px);
            }
        } else if (img.getId() == R.id.annotation_widget_btn_save) {
            // Same pressed and released rule as rotate, here using the save icons.
            if (event.getAction() == MotionEvent.ACTION_UP ||
                    event.getAction() == MotionEvent.ACTION_CANCEL) {
                img.setImageResource(R.drawable.ic_save_white_30px);
            } else {
                img.setImageResource(R.drawable.ic_save_blue_30px);
            }
        } else if (img.getId() == R.id.annotation_widget_btn_undo) {
            // On release the white undo icon is set whatever the enabled state, so the grey icon
            // appears again only when ImageAnnotated(false) runs.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                img.setImageResource(R.drawable.ic_undo_undo_white_30px);
            } else {
                img.setImageResource(R.drawable.ic_undo_undo_blue_30px);
            }
        } else if (img.getId() == R.id.annotation_widget_btn_redo) {
            // Same pressed and released rule, using the redo icons.
            if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                img.setImageResource(R.drawable.ic_undo_redo_white_30px);
            } else {
                img.setImageResource(R.drawable.ic_undo_redo_blue_30px);
            }
        }
    }

    /**
     * mRotateBitmap
     *
     * @param degrees The rotation degree
     * @param bmpFull The full size bitmap
     * @return The full size rotated bitmap
     */
    private Bitmap mRotateBitmap(float degrees, Bitmap bmpFull)
    {
        // Rotation is about the origin; createBitmap recomputes the bounds, so a 90-degree turn of
        // a 4000x3000 bitmap gives a 3000x4000 result.
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The final true enables bilinear filtering while the matrix is applied, smoothing
        // non-right-angle rotations.
        return Bitmap.createBitmap(bmpFull, 0, 0, bmpFull.getWidth(), bmpFull.getHeight(), matrix, true);
    }

    /**
     * mLoadPicture
     *
     * @param imageUri The image URI
     */
    private void mLoadPicture(Uri imageUri)
    {
        // Only failures in starting the task are caught here; errors inside the task are caught by
        // the inner try.
        try{
            // A new single-thread executor is created for every load, and each one runs just this
            // one task.
            Executors.newSingleThreadExecutor().execute(()->{
                try {

                    // Load bitmaps
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // With inJustDecodeBounds set, decodeStream returns null and only fills
                    // outWidth and outHeight, so mbmpImage is null after the next line.
                    options.inJustDecodeBounds = true;
                    mbmpImage = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(imageUri), null, options);

                    // Scale
                    int widthMax = cUtil.getScreenWidth() * 2;
                    // The limits are twice the screen size in each direction; for a 1080x2340
                    // screen an image over 2160 wide or 4680 tall is subsampled.
                    int heightMax = cUtil.getScreenHeight() * 2;
                    // When the image exceeds a limit, the sample size is worked out against the
                    // plain screen size rather than the doubled limit; otherwise inSampleSize
                    // stays at its default.
                    if(options.outWidth > widthMax || options.outHeight > heightMax){
                        options.inSampleSize = cUtil.calculateInSampleSize(options, cUtil.getScreenWidth(), cUtil.getScreenHeight());
                    }
                    // Must be cleared before the second decode, or it would again return null and
                    // no pixels would load.
                    options.inJustDecodeBounds = false;

                    // Decode the sampled image
                    mbmpImage = BitmapFactory.decodeStream(getContext().getContentResolver().openInputStream(imageUri), null, options);

                    // Check orientation
                    int angle = cUtil.getExifAngle(getContext(), mImageUri);
                    // Only a non-zero EXIF angle triggers rotation, which avoids copying the
                    // bitmap for upright images.
                    if (angle != 0) {
                        mbmpImage = mRotateBitmap(angle, mbmpImage);
                    }

                    // Load picture on UI thread
                    mLoadPictureOnUIThread(mbmpImage);
                } catch (Exception ex) {
                    // Decode, EXIF or rotation failures are reported here from the worker thread,
                    // and the progress overlay stays visible.
                    LogException("mAsyncLoadPicture", ex);
                }
            });
        }catch(Exception ex){
            LogException("mLoadPicture(uri)", ex);
        }
    }

    /**
     * mLoadPicture
     *
     * @param bmp The full size bitmap
     */
    private void mLoadPicture(Bitmap bmp)
    {
        // Runs on the main thread on both paths; callers null mbmpImage first so the passed bitmap
        // becomes the source.
        try {
            // Get modifiable bitmap
            if (mbmpImage == null)
                mbmpImage = bmp;
            // The blank overlay copies the source's width, height and config, so 3000x4000 in
            // gives a 3000x4000 empty bitmap.
            mbmpAlteredImage = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());

            // ImageView set size
            int imgHeight = cUtil.getScreenHeight() -
                    cUtil.getViewHeight(annotation_widget_btn_layout) -
                    ((int) cUtil.convertDpToPixel(64, getContext()));
            // Height is the screen height minus the toolbar height minus 64dp. Example: 2340
            // screen, 168px toolbar, 64dp at density 2.75 (176px) gives 1996px.
            imgAnnotation.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, imgHeight));

            // Set new image
            imgAnnotation.setNewImage(mbmpAlteredImage, mbmpImage);

            // Set visibility
            annotation_widget_btn_layout.setVisibility(View.VISIBLE);
            // The close button and toolbar are revealed only after a picture has loaded
            // successfully.
            btnClose.setVisibility(View.VISIBLE);
            // Hides the overlay that SetupView showed before the load began.
            pgProgress.setVisibility(View.GONE);

        } catch (Exception ex) {
            LogException("mLoadPicture(bitmap)", ex);
        }
    }

    /**
     * mLoadPictureOnUIThread
     *
     * @param bmp The bitmap
     */
    private void mLoadPictureOnUIThread(Bitmap bmp)
    {
        // Load picture on the UI thread
        final Handler handler = new Handler(Looper.getMainLooper());
        // Posting to the main looper moves the bitmap handoff off the worker thread before any
        // view is touched.
        handler.post(() -> {
            try {
                // Clearing the field makes mLoadPicture adopt bmp as the source through its null
                // check, instead of keeping a previous image.
                mbmpImage = null;
                mLoadPicture(bmp);
                pgProgress.setVisibility(View.GONE);
            } catch (Exception ex) {
                LogException("mLoadPictureOnUIThread", ex);
            }
        });
    }

    /**
     * mDownloadImageToGallery
     *
     * @param strImageURL The Image URL
     */
    private void mDownloadImageToGallery(String strImageURL)
    {
        // Load the bitmap from the URL
        Glide.with(getContext())
                .asBitmap()
                .load(strImageURL)
                .into(new CustomTarget<Bitmap>() {
                    // Glide delivers the bitmap on the main thread, so it is passed straight to
                    // mLoadPicture without a handler.
                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        try {
                            // Cleared for the same reason as in mLoadPictureOnUIThread: the
                            // downloaded bitmap must become the source image.
                            mbmpImage = null;
                            mLoadPicture(resource);
                        } catch (Exception ex) {
                            LogException("mDownloadImageToGallery.onResourceReady", ex);
                        }
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // Hides the progress overlay and reports a generic exception, because
                        // Glide passes only an optional error drawable and no cause.
                        super.onLoadFailed(errorDrawable);
                        pgProgress.setVisibility(View.GONE);
                        LogException("mDownloadImageToGallery.onLoadFailed", new Exception("Unable to load image"));
                    }

                    // Required by CustomTarget; nothing is released here, and mbmpImage keeps its
                    // reference to the loaded bitmap.
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }
                });
    }

    //**********************************************************************************************
    // Click listeners
    //**********************************************************************************************

    /**
     * btnImageOnTouchListener
     */
    private final View.OnTouchListener btnImageOnTouchListener = (v, event) -> {
        // The cast assumes the view is an AppCompatImageView; it is attached only to the toolbar
        // image buttons and the paint icon.
        try {
            mUpdateImageResForMotionEvent((AppCompatImageView) v, event);
        } catch (Exception e) {
            LogException("btnImageOnTouchListener", e);
        }
        // Returning false leaves the event unconsumed, so the view still performs its click and
        // the matching click listener runs.
        return false;
    };

    /**
     * btnSave_Click
     */
    private final OnClickListener btnSave_Click = v -> {
        // The progress overlay is shown only when a listener exists, and this listener never hides
        // it.
        try {
            if (moListener != null) {
                // Show progress
                pgProgress.setVisibility(View.VISIBLE);
                // Passes the drawing view's altered bitmap; what it contains depends on
                // cDrawableImageView.
                moListener.OnAnnotationWidgetSaveSuccessful(imgAnnotation.getAlteredBitmap());
            }
        } catch (Exception e) {
            LogException("btnSave_Click", e);
        }
    };

    /**
     * btnRotate_Click
     */
    private final OnClickListener btnRotate_Click = v -> {
        // The overlay stays visible until the drawing view calls RotateOperationCompleted.
        try {
            // Show progress
            pgProgress.setVisibility(View.VISIBLE);

            // Rotate image
            imgAnnotation.AsyncRotate();
        } catch (Exception e) {
            LogException("btnRotate_Click", e);
        }
    };

    /**
     * btnUndo_Click
     */
    private final OnClickListener btnUndo_Click = v -> {
        try {
            // Undo and redo state changes come back through ImageAnnotated and CanRedo, which
            // update the button icons.
            imgAnnotation.Undo();
        } catch (Exception e) {
            LogException("btnUndo_Click", e);
        }
    };

    /**
     * btnRedo_Click
     */
    private final OnClickListener btnRedo_Click = v -> {
        try {
            // Redo is enabled only while the last CanRedo callback reported true.
            imgAnnotation.Redo();
        } catch (Exception e) {
            LogException("btnRedo_Click", e);
        }
    };

    /**
     * btnClose_Click
     */
    private final OnClickListener btnClose_Click = v -> {
        try {
            // Closing is left entirely to the listener; this layout removes or hides nothing
            // itself.
            if (moListener != null) {
                moListener.OnAnnotationWidgetClose();
            }
        } catch (Exception e) {
            LogException("btnClose_Click", e);
        }
    };

    /**
     * btnColorPicker_OnClick
     */
    private final OnClickListener btnColorPicker_OnClick = v -> {
        // Performs the same steps as SetStrokeColor, but maps by clicked view id instead of by
        // enum value.
        try {
            // Reset selection
            mResetColorSelection();

            // Selected color
            int strokeColor = 0;
            // Stores the clicked swatch id; a view not matching any branch leaves strokeColor at
            // 0, which is still applied below.
            mintSelectedStrokeColorResId = v.getId();
            if (mintSelectedStrokeColorResId == R.id.annotation_widget_picker_color_red) {
                strokeColor = ContextCompat.getColor(getContext(), R.color.annotation_red);
                annotation_widget_picker_color_red_check.setVisibility(View.VISIBLE);
            } else if (mintSelectedStrokeColorResId == R.id.annotation_widget_picker_color_orange) {
                strokeColor = ContextCompat.getColor(getContext(), R.color.annotation_orange);
                annotation_widget_picker_color_orange_check.setVisibility(View.VISIBLE);
            } else if (mintSelectedStrokeColorResId == R.id.annotation_widget_picker_color_yellow) {
                strokeColor = ContextCompat.getColor(getContext(), R.color.annotation_yellow);
                annotation_widget_picker_color_yellow_check.setVisibility(View.VISIBLE);
            } else if (mintSelectedStrokeColorResId == R.id.annotation_widget_picker_color_green) {
                strokeColor = ContextCompat.getColor(getContext(), R.color.annotation_green);
                annotation_widget_picker_color_green_check.setVisibility(View.VISIBLE);
            } else if (mintSelectedStrokeColorResId == R.id.annotation_widget_picker_color_dark_grey) {
                strokeColor = ContextCompat.getColor(getContext(), R.color.annotation_dark_grey);
                annotation_widget_picker_color_dark_grey_check.setVisibility(View.VISIBLE);
            } else if (mintSelectedStrokeColorResId == R.id.annotation_widget_picker_color_dark_blue) {
                strokeColor = ContextCompat.getColor(getContext(), R.color.annotation_dark_blue);
                annotation_widget_picker_color_dark_blue_check.setVisibility(View.VISIBLE);
            } else if (mintSelectedStrokeColorResId == R.id.annotation_widget_picker_color_purple) {
                strokeColor = ContextCompat.getColor(getContext(), R.color.annotation_purple);
                annotation_widget_picker_color_purple_check.setVisibility(View.VISIBLE);
            } else if (mintSelectedStrokeColorResId == R.id.annotation_widget_picker_color_light_grey) {
                strokeColor = ContextCompat.getColor(getContext(), R.color.annotation_light_grey);
                annotation_widget_picker_color_light_grey_check.setVisibility(View.VISIBLE);
            } else if (mintSelectedStrokeColorResId == R.id.annotation_widget_picker_color_light_blue) {
                strokeColor = ContextCompat.getColor(getContext(), R.color.annotation_light_blue);
                annotation_widget_picker_color_light_blue_check.setVisibility(View.VISIBLE);
            } else if (mintSelectedStrokeColorResId == R.id.annotation_widget_picker_color_teal) {
                strokeColor = ContextCompat.getColor(getContext(), R.color.annotation_teal);
                annotation_widget_picker_color_teal_check.setVisibility(View.VISIBLE);
            }

            // Set color
            imgAnnotation.setStrokeColor(strokeColor);

        } catch (Exception e) {
            LogException("btnColorPicker_OnClick", e);
        }
    };

    /**
     * btnStrokeSizePicker_OnClick
     */
    private final View.OnClickListener btnStrokeSizePicker_OnClick = v-> {
        // Unlike the colour picker, an unrecognised id leaves the current width untouched, because
        // the width is applied only when intStroke is non-zero.
        try {
            // Reset selection
            mResetStrokeSizeSelection();

            // Selected stroke size
            int intStroke = 0;
            // Stores the clicked view id; the id comparisons below decide which enum width and
            // highlight apply.
            mintSelectedStrokeSizeResId = v.getId();
            if (mintSelectedStrokeSizeResId == R.id.annotation_widget_picker_stroke_1pt) {
                // The width passed to the drawing view is the enum's id value, the same convention
                // SetStrokeWidth and SetupView use.
                intStroke = eAnnotationStrokeWidthEnumerator.WIDTH_1PT.getEnumID();
                annotation_widget_picker_stroke_1pt.setBackgroundResource(R.drawable.annotation_pen_stroke_selection_bkg);
            } else if (mintSelectedStrokeSizeResId == R.id.annotation_widget_picker_stroke_2pt) {
                intStroke = eAnnotationStrokeWidthEnumerator.WIDTH_2PT.getEnumID();
                annotation_widget_picker_stroke_2pt.setBackgroundResource(R.drawable.annotation_pen_stroke_selection_bkg);
            } else if (mintSelectedStrokeSizeResId == R.id.annotation_widget_picker_stroke_3pt) {
                intStroke = eAnnotationStrokeWidthEnumerator.WIDTH_3PT.getEnumID();
                annotation_widget_picker_stroke_3pt.setBackgroundResource(R.drawable.annotation_pen_stroke_selection_bkg);
            } else if (mintSelectedStrokeSizeResId == R.id.annotation_widget_picker_stroke_6pt) {
                intStroke = eAnnotationStrokeWidthEnumerator.WIDTH_6PT.getEnumID();
                annotation_widget_picker_stroke_6pt.setBackgroundResource(R.drawable.annotation_pen_stroke_selection_bkg);
            } else if (mintSelectedStrokeSizeResId == R.id.annotation_widget_picker_stroke_8pt) {
                intStroke = eAnnotationStrokeWidthEnumerator.WIDTH_8PT.getEnumID();
                annotation_widget_picker_stroke_8pt.setBackgroundResource(R.drawable.annotation_pen_stroke_selection_bkg);
            }

            // Set stroke size
            if (intStroke != 0)
                imgAnnotation.setStrokeWidth(intStroke);

        } catch (Exception e) {
            LogException("btnStrokeSizePicker_OnClick", e);
        }
    };
}
