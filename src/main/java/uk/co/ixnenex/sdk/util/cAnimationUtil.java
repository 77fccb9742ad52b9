/*
 * Static helpers that animate one View. Fade and scale run as tween animations started on the view
 * itself. Width, height and rotation build a ValueAnimator through a private factory whose update
 * listener writes each animated integer into the view's layout params or rotation. The public
 * Animate methods add a listener on top, then start the animator at once; for width and height it
 * shows the view when an expand starts and sets it GONE after a collapse ends.
 */
package uk.co.ixnenex.sdk.util;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

public class cAnimationUtil {

    /**
     * Fades in from fully transparent to opaque over duration milliseconds; a tween changes only
     * how the view is drawn, not its alpha property.
     */
    public static void setFadeAnimation(View view, int duration) {
        AlphaAnimation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    public static void setScaleAnimation(View view, int duration) {
        setScaleAnimation(view, duration, 0.5f, 0.5f);
    }

    /**
     * Grows the view from zero to full size; the pivots are fractions of the view's own width and
     * height, so 0.5, 0.5 scales from the centre and 0, 0 from the top-left corner.
     */
    public static void setScaleAnimation(View view, int duration, float fxPivotPoint, float fyPivotPoint) {
        ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, fxPivotPoint, Animation.RELATIVE_TO_SELF, fyPivotPoint);
        animation.setDuration(duration);
        view.startAnimation(animation);
    }

    /**
     * Expanding runs 0 to width and collapsing runs width to 0; for example, width 300 with
     * blnExpand false shrinks 300 to 0, then sets GONE. No duration is set, so the ValueAnimator
     * default applies.
     */
    public static void AnimateViewWidth(final boolean blnExpand,final View oView, int width) {
        int startWidth = blnExpand ? 0 : width;
        int endWidth = !blnExpand ? 0 : width;

        ValueAnimator slideAnimator = slideWidthAnimator(startWidth, endWidth,oView);

        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                // Visibility is set before the first frame, so a view that was GONE is visible
                // while its width grows.
                if (blnExpand){
                    if (oView!= null) {
                        oView.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                // The view is hidden only after the last frame so that the collapse can be seen.
                if (!blnExpand){
                    if (oView!= null) {
                        oView.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onAnimationCancel(Animator animator) {}
            @Override
            public void onAnimationRepeat(Animator animator) {}
        });

        slideAnimator.start();
    }

    /**
     * The animator works on ints, so the rotation steps through whole degrees; 0 to 180 passes 0,
     * 1 and so on up to 180.
     */
    public static void AnimateViewRotation(final View oView, int intDegreeStart,final int intDegreeEnd) {
        ValueAnimator rotateAnimator = RotateAnimator(intDegreeStart, intDegreeEnd,oView);

        rotateAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {}
            @Override
            public void onAnimationEnd(Animator animator) {
                if (oView!= null) {
                    oView.setRotation(intDegreeEnd);
                }
            }
            @Override
            public void onAnimationCancel(Animator animator) {}
            @Override
            public void onAnimationRepeat(Animator animator) {}
        });

        rotateAnimator.start();
    }

    /**
     * Same flow as AnimateViewWidth but on height through slideAnimator; an expand to 200 starts
     * at 0, shows the view, and ends at 200.
     */
    public static void AnimateViewHeight(final boolean blnExpand,final View lytView, int height) {
        int startHeight = blnExpand ? 0 : height;
        int endHeight = !blnExpand ? 0 : height;

        ValueAnimator slideAnimator = slideAnimator(startHeight, endHeight,lytView);

        slideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                if (blnExpand){
                    if (lytView!= null) {
                        lytView.setVisibility(View.VISIBLE);
                    }
                }
            }
            @Override
            public void onAnimationEnd(Animator animator) {
                if (!blnExpand){
                    if (lytView!= null) {
                        lytView.setVisibility(View.GONE);
                    }
                }
            }
            @Override
            public void onAnimationCancel(Animator animator) {}
            @Override
            public void onAnimationRepeat(Animator animator) {}
        });

        slideAnimator.start();
    }


    /**
     * Builds, but does not start, an animator that writes each value into layoutParams.height; a
     * null view makes every frame a no-op.
     */
    private static ValueAnimator slideAnimator(int start, int end, final View lytView) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Height
                int value = (Integer) valueAnimator.getAnimatedValue();

                if (lytView!= null) {
                    ViewGroup.LayoutParams layoutParams = lytView.getLayoutParams();
                    layoutParams.height = value;
                    // Reassigning the params requests a new layout, which changing the field alone
                    // would not do.
                    lytView.setLayoutParams(layoutParams);
                }
            }
        });
        return animator;
    }

    private static ValueAnimator slideWidthAnimator(int start, int end, final View lytView) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update Width
                int value = (Integer) valueAnimator.getAnimatedValue();

                if (lytView!= null) {
                    ViewGroup.LayoutParams layoutParams = lytView.getLayoutParams();
                    layoutParams.width = value;
                    lytView.setLayoutParams(layoutParams);
                }
            }
        });
        return animator;
    }

    /**
     * Builds an unstarted animator that sets the view's rotation in degrees to each animated int.
     */
    private static ValueAnimator RotateAnimator(int start, int end, final View oView) {

        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                //Update View Rotation
                int value = (Integer) valueAnimator.getAnimatedValue();

                if (oView!= null) {
                    oView.setRotation(value);
                }
            }
        });
        return animator;
    }
}
