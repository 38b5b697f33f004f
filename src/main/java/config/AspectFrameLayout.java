/*
 * A layout that keeps a fixed width-to-height ratio. setAspectRatio stores the ratio and requests
 * a new layout only when it changes. onMeasure then shrinks the offered width or height so the
 * area inside the padding matches the ratio, and passes exact sizes to FrameLayout.
 */
package config;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout that keeps the given width/height ratio inside the space it is offered.
 */
public class AspectFrameLayout extends FrameLayout {

    /**
     * -1 means no ratio has been set. Any value not above 0, including an allowed 0, makes the
     * view measure like a plain FrameLayout.
     */
    private double targetAspect = -1.0;

    public AspectFrameLayout(Context context) {
        super(context);
    }

    public AspectFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAspectRatio(double aspectRatio) {
        if (aspectRatio < 0) {
            throw new IllegalArgumentException("ratio < 0");
        }
        if (targetAspect != aspectRatio) {
            targetAspect = aspectRatio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (targetAspect > 0) {
            int horizPadding = getPaddingLeft() + getPaddingRight();
            int vertPadding = getPaddingTop() + getPaddingBottom();
            int width = MeasureSpec.getSize(widthMeasureSpec) - horizPadding;
            int height = MeasureSpec.getSize(heightMeasureSpec) - vertPadding;
            // When no space is offered inside the padding, the specs are left unchanged.
            if (width > 0 && height > 0) {
                // Example: offered 1080x1920 at a ratio of 16/9 (about 1.778). 1080/1920 is
                // 0.5625, not wider than the ratio, so height becomes (int)(1080/1.778) = 607,
                // giving 1080x607.
                if ((double) width / height > targetAspect) {
                    width = (int) (height * targetAspect);
                } else {
                    height = (int) (width / targetAspect);
                }
                // The padding is added back because the specs measure the whole view, and EXACTLY
                // makes the children get this size.
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(width + horizPadding, MeasureSpec.EXACTLY);
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + vertPadding, MeasureSpec.EXACTLY);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
