/*
 * Pairs a stroke's path with the paint it was drawn with, so the view can replay it after
 * resetting the picture and rotate it in place when the picture turns.
 */
package uk.co.ixnenex.sdk.widget.annotation;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

public class cStroke {

    final private Path moPath;
    final private Paint moPaint;

    public cStroke(Path objPath, Paint objPaint) {
        moPath = objPath;
        moPaint = objPaint;
    }

    public Path getPath() {
        return moPath;
    }

    public Paint getPaint() {
        return moPaint;
    }

    /**
     * Rotates the path about the given point.
     */
    public void RotatePath(float objDegrees, float fltPivotX, float fltPivotY) {
        // Transforms the stored Path object itself, so every holder of that reference sees the
        // rotation.
        Matrix oMatrix = new Matrix();
        oMatrix.postRotate(objDegrees, fltPivotX, fltPivotY);
        moPath.transform(oMatrix);
    }
}
