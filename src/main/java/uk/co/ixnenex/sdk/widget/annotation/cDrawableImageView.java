/*
 * Lets the user draw freehand strokes over a bitmap, with undo and redo stacks of strokes. Touch
 * points are mapped from view to bitmap pixels through the inverted image matrix. They are drawn
 * live onto a canvas backed by the altered bitmap and recorded as cStroke objects when the finger
 * lifts. Undo and redo copy the original picture back onto the altered bitmap and replay the
 * remaining strokes. setNewImage must run first, since touches are ignored while the canvas is
 * null, and the listener hears about annotation state, redo availability, rotation and exceptions.
 */
package uk.co.ixnenex.sdk.widget.annotation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import java.util.ArrayList;
import java.util.concurrent.Executors;

public class cDrawableImageView extends AppCompatImageView implements View.OnTouchListener {

    /**
     * Minimum movement in bitmap pixels along either axis before a move adds a curve segment.
     */
    private static final float TOUCH_TOLERANCE = 4;
    /**
     * downx/downy hold the last point added to the path, which is where the next segment starts;
     * upx/upy hold the latest pointer position.
     */
    private float downx = 0;
    private float downy = 0;
    private float upx = 0;
    private float upy = 0;

    /**
     * Draws onto mAlteredBitmap and stays null until setNewImage runs.
     */
    private Canvas canvas;
    private Paint paint;
    private Path mPath;
    /**
     * mBitmap is the unannotated picture, painted back onto mAlteredBitmap whenever the strokes
     * are replayed.
     */
    private Bitmap mBitmap;
    private Bitmap mAlteredBitmap;
    /**
     * Strokes currently shown, in drawing order; the redo list keeps undone strokes with the most
     * recently undone at the end.
     */
    private ArrayList<cStroke> mlstUndoPath;
    private ArrayList<cStroke> mlstRedoPath;
    private Matrix matrix;
    private iDrawableImageViewListener moListener;

    //class constructors
    public cDrawableImageView(Context context) {
        super(context);
        mInit();
    }

    public cDrawableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mInit();
    }

    public cDrawableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mInit();
    }

    //overriden methods
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // Returning false leaves the gesture unconsumed until an image has been set.
        if (canvas == null) {
            return false;
        }

        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downx = (mGetPointerCoords(motionEvent))[0];
                downy = (mGetPointerCoords(motionEvent))[1];
                mTouchDown();
                // Keeps a scrolling parent from taking the gesture mid-stroke; this is released on
                // ACTION_UP.
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                break;

            case MotionEvent.ACTION_MOVE:
                upx = (mGetPointerCoords(motionEvent))[0];
                upy = (mGetPointerCoords(motionEvent))[1];
                mTouchMove();
                invalidate();
                break;

            case MotionEvent.ACTION_UP:
                upx = (mGetPointerCoords(motionEvent))[0];
                upy = (mGetPointerCoords(motionEvent))[1];
                mTouchUp();
                getParent().requestDisallowInterceptTouchEvent(false);
                invalidate();
                break;
        }

        return true;
    }

    //public methods
    public void RegisterForListener(iDrawableImageViewListener oListener) {
        moListener = oListener;
    }

    public void UnregisterFromListener() {
        moListener = null;
    }

    /**
     * Paints oBitmap at the origin of oAlteredBitmap and shows the result, then reports the image
     * as unannotated; Undo and Redo rely on this to clear the drawn strokes before replaying them.
     */
    public void setNewImage(Bitmap oAlteredBitmap, Bitmap oBitmap) {

        mBitmap = oBitmap;
        mAlteredBitmap = oAlteredBitmap;
        canvas = new Canvas(oAlteredBitmap);
        matrix = new Matrix();
        canvas.drawBitmap(oBitmap, matrix, null);
        setImageBitmap(oAlteredBitmap);
        if (moListener != null) {
            moListener.ImageAnnotated(false);
        }
    }

    /**
     * Only clears the displayed drawable; the canvas and both stroke lists stay as they were.
     */
    public void ResetImage() {
        setImageBitmap(null);
    }

    public Bitmap getAlteredBitmap() {
        return mAlteredBitmap;
    }

    /**
     * For example, with strokes A, B, C, the list becomes A, B and redo becomes [C], and A and B
     * are redrawn. When no stroke remains, the listener hears only the ImageAnnotated(false) sent
     * by setNewImage.
     */
    public void Undo() {
        if (mlstUndoPath.size() > 0) {

            cStroke oStroke = mlstUndoPath.get(mlstUndoPath.size() - 1);
            mlstRedoPath.add(oStroke);
            mlstUndoPath.remove(oStroke);
            setNewImage(mAlteredBitmap, mBitmap);

            for (cStroke os : mlstUndoPath) {
                canvas.drawPath(os.getPath(), os.getPaint());
            }

            invalidate();

            if (moListener != null && mlstUndoPath.size() > 0) {
                moListener.ImageAnnotated(true);
            }
            if (moListener != null) {
                moListener.CanRedo(mlstRedoPath.size() > 0);
            }
        }
    }

    /**
     * Moves the newest undone stroke back onto the undo list, resets the image and replays the
     * list, so the listener sees the same sequence as in Undo.
     */
    public void Redo() {


        if (mlstRedoPath.size() > 0) {

            cStroke oStroke = mlstRedoPath.get(mlstRedoPath.size() - 1);
            mlstRedoPath.remove(oStroke);
            mlstUndoPath.add(oStroke);
            setNewImage(mAlteredBitmap, mBitmap);

            for (cStroke os : mlstUndoPath) {
                canvas.drawPath(os.getPath(), os.getPaint());
            }

            canvas.drawPath(oStroke.getPath(), oStroke.getPaint());

            invalidate();

            if (moListener != null && mlstUndoPath.size() > 0) {
                moListener.ImageAnnotated(true);
            }
            if (moListener != null) {
                moListener.CanRedo(mlstRedoPath.size() > 0);
            }
        }
    }

    /**
     * The rotation runs on a new single-thread executor. Every redraw step is posted to the main
     * looper, which runs posts in order. So setNewImage runs before any stroke is drawn, and the
     * listener update comes last.
     */
    public void AsyncRotate() {

        Executors.newSingleThreadExecutor().execute(() -> {

            try {
                Matrix oMatrix = new Matrix();
                oMatrix.postRotate(90);
                mBitmap = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), oMatrix, true);
                // The new altered bitmap starts blank; the posted setNewImage paints the rotated
                // picture onto it.
                mAlteredBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), mBitmap.getConfig());

                msetNewImageOnUIThread(mAlteredBitmap, mBitmap);

                // The picture's point (x, y) moves to (H - y, x), H being its old height and so
                // the new width: a quarter turn about (H / 2, H / 2), which each stroke follows.
                float fltPivot = mBitmap.getWidth() / 2f;
                // For a 400 × 300 picture the pivot is 150, and its top-right corner (400, 0)
                // lands at (300, 400), the bottom-right of the new 300 × 400 bitmap. Redo strokes
                // are rotated but not drawn.
                if (mlstUndoPath.size() > 0) {
                    for (cStroke oStroke : mlstUndoPath) {
                        oStroke.RotatePath(90, fltPivot, fltPivot);
                        mDrawStrokeOnUIThread(oStroke);
                    }
                }
                if (mlstRedoPath.size() > 0) {
                    for (cStroke oStroke : mlstRedoPath) {
                        oStroke.RotatePath(90, fltPivot, fltPivot);
                    }
                }

                mUpdateListenerOnUIThread();
            } catch (Exception oException) {
                // The one label covers a failure anywhere in the rotation, and nothing is reported
                // without a listener.
                if (moListener != null) {
                    mLogExceptionOnUIThread("setNewImageOnUIThread", oException);
                }
            }
        });
    }

    /**
     * Color.parseColor throws IllegalArgumentException for a string it cannot parse. Changes reach
     * the live paint, and each stroke keeps the colour and width current when it finished.
     */
    public void setStrokeColor(String obnjColor) {
        paint.setColor(Color.parseColor(obnjColor));
    }

    public void setStrokeColor(int objColor) {
        paint.setColor(objColor);
    }

    public void setStrokeWidth(float objStrokeWidth) {
        paint.setStrokeWidth(objStrokeWidth);
    }

    //private methods
    private void mTouchUp() {
        // Curve segments end at midpoints, so this line joins the last midpoint to the lift point.
        mPath.lineTo(upx, upy);
        canvas.drawPath(mPath, paint);
        Paint oPaint = minitPaint();
        oPaint.setColor(paint.getColor());
        oPaint.setStrokeWidth(paint.getStrokeWidth());
        mlstUndoPath.add(new cStroke(mPath, oPaint));

        if (moListener != null) {
            moListener.ImageAnnotated(true);
        }
    }

    /**
     * Smooths the line with a quadratic segment whose control point is the previous point and
     * whose end is the midpoint. From (10, 10) to (20, 14), dx is 10, so a curve ends at (15, 12)
     * and the start moves to (20, 14). A move to (12, 12) adds nothing.
     */
    private void mTouchMove() {
        float dx = Math.abs(upx - downx);
        float dy = Math.abs(upy - downy);
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            mPath.quadTo(downx, downy, (upx + downx) / 2, (upy + downy) / 2);
            downx = upx;
            downy = upy;
        }
        canvas.drawPath(mPath, paint);
    }

    /**
     * A new Path is needed because the previous one now belongs to its cStroke.
     */
    private void mTouchDown() {
        mPath = new Path();
        mPath.moveTo(downx, downy);
    }

    /**
     * The listener is checked again inside the post, because it may be unregistered before the
     * post runs.
     */
    private void mLogExceptionOnUIThread(String objOperation, Exception objException) {

        Handler oHandler = new Handler(Looper.getMainLooper());
        oHandler.post(() -> {

            try {
                //update the UI on the main thread
                if (moListener != null) {
                    moListener.LogException(objOperation, objException);
                }
            } catch (Exception oException) {
                if (moListener != null) {
                    moListener.LogException("mLogExceptionOnUIThread", oException);
                }
            }
        });
    }

    //Posts the work to the UI thread
    private void msetNewImageOnUIThread(Bitmap oAlteredBitmap, Bitmap oBitmap) {

        Handler oHandler = new Handler(Looper.getMainLooper());
        oHandler.post(() -> {

            try {
                //update the UI on the main thread
                setNewImage(oAlteredBitmap, oBitmap);
            } catch (Exception oException) {
                if (moListener != null) {
                    moListener.LogException("setNewImageOnUIThread", oException);
                }
            }
        });
    }

    //Posts the work to the UI thread
    private void mUpdateListenerOnUIThread() {

        Handler oHandler = new Handler(Looper.getMainLooper());
        oHandler.post(() -> {

            try {

                invalidate();

                if (moListener != null && mlstUndoPath.size() > 0) {
                    moListener.ImageAnnotated(true);
                }

                if (moListener != null) {
                    moListener.CanRedo(mlstRedoPath.size() > 0);
                    moListener.RotateOperationCompleted();
                }
            } catch (Exception oException) {
                if (moListener != null) {
                    moListener.LogException("mUpdateListenerOnUIThread", oException);
                }
            }
        });
    }

    //Posts the work to the UI thread
    private void mDrawStrokeOnUIThread(cStroke oStroke) {

        Handler oHandler = new Handler(Looper.getMainLooper());
        oHandler.post(() -> {

            try {
                canvas.drawPath(oStroke.getPath(), oStroke.getPaint());
            } catch (Exception oException) {
                if (moListener != null) {
                    moListener.LogException("mDrawStrokeOnUIThread", oException);
                }
            }
        });
    }

    /**
     * Maps the touch point to bitmap pixels. A 2000 × 1000 bitmap in a 1000 × 1000 view is scaled
     * by 0.5 and shifted down 250, so a touch at (500, 500) maps to (1000, 500). The scroll offset
     * is added afterwards.
     */
    final float[] mGetPointerCoords(MotionEvent e) {
        final int index = e.getActionIndex();
        final float[] coords = new float[]{e.getX(index), e.getY(index)};
        Matrix matrix = new Matrix();
        getImageMatrix().invert(matrix);
        matrix.postTranslate(getScrollX(), getScrollY());
        matrix.mapPoints(coords);
        return coords;
    }

    /**
     * Shared by all three constructors. The view is its own touch listener, so replacing it
     * through setOnTouchListener stops drawing. CENTER_INSIDE sets the image matrix that
     * mGetPointerCoords inverts.
     */
    private void mInit() {

        mPath = new Path();
        mlstUndoPath = new ArrayList<>();
        mlstRedoPath = new ArrayList<>();
        paint = minitPaint();

        setOnTouchListener(this);

        setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    /**
     * Round joins and caps let the short curve segments meet without gaps; width starts at 16
     * pixels.
     */
    private Paint minitPaint() {

        Paint oPaint = new Paint();
        oPaint.setAntiAlias(true);
        oPaint.setDither(true);
        oPaint.setStyle(Paint.Style.STROKE);
        oPaint.setStrokeJoin(Paint.Join.ROUND);
        oPaint.setStrokeCap(Paint.Cap.ROUND);
        oPaint.setColor(0xFFFF00FF);
        oPaint.setStrokeWidth(16f);
        return oPaint;
    }

    //interface definition
    public interface iDrawableImageViewListener {

        void LogException(String objOperation, Exception oException);

        void ImageAnnotated(boolean objTF);

        void CanRedo(boolean objTF);

        void RotateOperationCompleted();
    }
}
