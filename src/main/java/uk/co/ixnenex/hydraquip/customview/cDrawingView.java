package uk.co.ixnenex.hydraquip.customview;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The signature pad of the app's layouts. It is the sdk's drawing view (listener, Clear,
 * GetBitmap) under the app's package, so layouts and screens can name it here.
 */
public class cDrawingView extends uk.co.ixnenex.sdk.widget.questionnaire.cDrawingView {

    public cDrawingView(@NonNull Context oContext) {
        // Adds nothing to the sdk class, so all drawing and clearing behaviour comes from there.
        super(oContext);
    }

    public cDrawingView(@NonNull Context oContext, @Nullable AttributeSet oAttrs) {
        // Inflation from XML calls this constructor, so it must stay for the layouts that name
        // this class.
        super(oContext, oAttrs);
    }

    public cDrawingView(@NonNull Context oContext, @Nullable AttributeSet oAttrs, int intDefStyle) {
        super(oContext, oAttrs, intDefStyle);
    }
}
