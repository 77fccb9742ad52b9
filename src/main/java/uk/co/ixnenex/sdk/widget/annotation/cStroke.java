package uk.co.ixnenex.sdk.widget.annotation;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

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
     * Rotates the path in place about the centre of its own bounding box.
     */
    public void RotatePath(float objDegrees) {
        Matrix oMatrix = new Matrix();
        RectF oRectF = new RectF();

        // Passing true asks for exact bounds rather than the faster control-point bounds.
        moPath.computeBounds(oRectF, true);
        oMatrix.postRotate(objDegrees, oRectF.centerX(), oRectF.centerY());
        moPath.transform(oMatrix);
    }
}
