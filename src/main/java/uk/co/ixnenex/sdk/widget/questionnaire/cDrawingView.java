/*
 * A custom View that records finger strokes into an offscreen bitmap. Each touch gesture builds a
 * smoothed Path. On finger up, that path is painted into mBitmap through mCanvas, and onDraw shows
 * the bitmap with the live path on top. The bitmap is created at the view size in onSizeChanged,
 * can be replaced with SetBitmap or wiped with Clear, and a listener is told whenever a stroke is
 * finished.
 */
package uk.co.ixnenex.sdk.widget.questionnaire;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import uk.co.ixnenex.sdk.R;

public class cDrawingView extends View {

    //region Interface and Delegates
    public interface iDrawingViewListener {
        void DrawingView_Filled(boolean blnHasSomething);
    }

    //endregion

    //region Variables
    private static final float TOUCH_TOLERANCE = 4;

    private iDrawingViewListener moListener;
    private int mintWidth;
    private int mintHeight;
    /**
     * Holds every finished stroke, and mCanvas draws into it.
     */
    private Bitmap mBitmap;
    private Canvas mCanvas;
    /**
     * The stroke in progress. It is reset at the start of each gesture, not at its end, so the
     * last stroke is still drawn on top until the next touch.
     */
    private Path mPath;
    private Paint mBitmapPaint;
    private Paint mPaint;
    /**
     * True after a finished stroke or SetBitmap, and false after Clear.
     */
    private boolean mHasDrawing;
    private Boolean mblnStateChanged = false;
    private Boolean mblnClearCanvas = false;
    private float mX, mY;
    //endregion

    //region Constructors
    public cDrawingView(@NonNull Context oContext) {
        super(oContext);
        init();
    }

    public cDrawingView(@NonNull Context oContext, @Nullable AttributeSet oAttrs) {
        super(oContext, oAttrs);
        init();
    }

    public cDrawingView(@NonNull Context oContext, @Nullable AttributeSet oAttrs, int mintDefStyle) {
        super(oContext, oAttrs, mintDefStyle);
        init();
    }
    //endregion

    //region Override Methods
    @Override
    protected void onSizeChanged(int intW, int intH, int intOldW, int intOldH) {
        super.onSizeChanged(intW, intH, intOldW, intOldH);

        // Zero sizes are skipped so no 0x0 bitmap is made. Each valid resize builds a new blank
        // bitmap, so earlier strokes are lost.
        if (intW > 0)
            if (intH > 0) {
                mintWidth = intW;
                mintHeight = intH;
                initBitmap();
            }
    }

    @Override
    protected void onDraw(Canvas oCanvas) {
        super.onDraw(oCanvas);

        if (mblnClearCanvas) {
            mCanvas.drawColor(getContext().getColor(R.color.LightBkg));
            mblnClearCanvas = false;
            mHasDrawing = false;
        }

        // Committed strokes are drawn first, then the live path over them, so the current stroke
        // shows while the finger moves.
        oCanvas.drawBitmap(mBitmap, 0, 0, mBitmapPaint);
        oCanvas.drawPath(mPath, mPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent oEvent) {

        float fX = oEvent.getX();
        float fY = oEvent.getY();

        switch (oEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touch_start(fX, fY);
                // Stops a scrolling parent from taking over the gesture mid-stroke; the hold is
                // released again on ACTION_UP.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                touch_move(fX, fY);
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                touch_up();
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                break;

            default:
                break;
        }

        // Returning true claims ACTION_DOWN, which is what makes the view receive the following
        // MOVE and UP events.
        return true;
    }
    //endregion

    //region Public Methods
    public Bitmap GetBitmap() {
        return mBitmap;
    }

    /**
     * The bitmap is scaled to the current view size, falling back to 1x1 before layout. mCanvas
     * is pointed at the new bitmap, so later strokes are committed there.
     */
    public void SetBitmap(Bitmap oBitmap) {
        if (mintWidth <= 0)
            mintWidth = 1;
        if (mintHeight <= 0)
            mintHeight = 1;

        // The copy gives a mutable ARGB_8888 bitmap, which Canvas needs to draw into. A size of 1
        // substituted above stays in the fields, so a later Clear also builds a 1x1 bitmap until
        // the next size change.
        mBitmap = Bitmap.createScaledBitmap(
                oBitmap,
                mintWidth,
                mintHeight,
                false).copy(Bitmap.Config.ARGB_8888, true);
        mCanvas = new Canvas(mBitmap);

        mHasDrawing = true;
        invalidate();
    }

    /**
     * Wipes both the live path and the committed strokes, and the listener is not told about it.
     */
    public void Clear() {
        mPath.reset();
        mHasDrawing = false;
        initBitmap();
        invalidate();
    }

    public boolean HasDrawing() {
        return mHasDrawing;
    }

    public void setDrawingViewListener(iDrawingViewListener oDrawingViewListener) {
        moListener = oDrawingViewListener;
    }
    //endregion

    //region Private Methods
    private void init() {
        mPath = new Path();
        mBitmapPaint = new Paint(Paint.DITHER_FLAG);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setColor(Color.parseColor("#FF000000"));
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        // Stroke width is in pixels, and round joins and caps give soft line ends.
        mPaint.setStrokeWidth(12);

        moListener = null;
    }

    private void initBitmap() {
        // Before the first layout the view has no size; onSizeChanged makes the bitmap then.
        if (mintWidth <= 0 || mintHeight <= 0) {
            return;
        }
        mBitmap = Bitmap.createBitmap(mintWidth, mintHeight, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
        mCanvas.drawColor(getContext().getColor(R.color.LightBkg));
    }

    /**
     * touch_up sets mblnStateChanged just before calling here, and it is never reset, so the
     * listener fires after every finished stroke, always with true.
     */
    private void mCallListener(boolean blnFilled) {
        if (mblnStateChanged) {
            if (moListener != null) {
                moListener.DrawingView_Filled(blnFilled);
            }
        }
    }

    private void touch_start(float fX, float fY) {
        mPath.reset();
        mPath.moveTo(fX, fY);
        mX = fX;
        mY = fY;
    }

    private void touch_move(float fX, float fY) {

        float fDx = Math.abs(fX - mX);
        float fDy = Math.abs(fY - mY);

        if (fDx >= TOUCH_TOLERANCE || fDy >= TOUCH_TOLERANCE) {
            // The last point is the control point and the midpoint is the end point, so each
            // segment curves smoothly into the next. Example: moving from (0,0) to (10,0) adds a
            // curve ending at (5,0), while a move from there to (3,2) is under the 4 pixel
            // tolerance and is ignored.
            mPath.quadTo(mX, mY, (fX + mX) / 2, (fY + mY) / 2);
            mX = fX;
            mY = fY;
        }

    }

    private void touch_up() {
        // Closes the gap from the last midpoint to the last accepted point before the stroke is
        // committed.
        mPath.lineTo(mX, mY);
        // commit the path to our offscreen
        mCanvas.drawPath(mPath, mPaint);
        mHasDrawing = true;
        mblnStateChanged = true;
        mCallListener(true);
    }
    //endregion

}
