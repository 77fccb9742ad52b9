package uk.co.ixnenex.hydraquip.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

/**
 * The hour and minute wheels of the duration picker dialog, inflated from its layout.
 */
public class cCustomNumberPicker extends NumberPicker {

    public cCustomNumberPicker(Context oContext) {
        super(oContext);
    }

    /**
     * Layout inflation uses this two-argument constructor, so it must stay for the dialog layout.
     */
    public cCustomNumberPicker(Context oContext, AttributeSet oAttrs) {
        super(oContext, oAttrs);
    }

    public cCustomNumberPicker(Context oContext, AttributeSet oAttrs, int intDefStyle) {
        super(oContext, oAttrs, intDefStyle);
    }
}
