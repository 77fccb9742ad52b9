/*
 * Callbacks for an annotation widget's host: exceptions with a mode label, the saved bitmap, a
 * save error message, and closing.
 */
package uk.co.ixnenex.sdk.widget.annotation;

import android.graphics.Bitmap;

public interface iAnnotationLayoutListener {

    void OnAnnotationWidgetException(String objMode, Exception oException);
    void OnAnnotationWidgetSaveSuccessful(Bitmap oBitmap);
    void OnAnnotationWidgetSaveError(String objMessage);
    void OnAnnotationWidgetClose();
}
