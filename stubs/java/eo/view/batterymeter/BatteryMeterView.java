/**
 * Stand-in for the battery meter view library: called members only, written from the app's callers.
 * Draws a battery outline filled to the charge level (0-100), in red at or below the critical level
 * and in green above it.
 */
package eo.view.batterymeter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class BatteryMeterView extends View {

    private int chargeLevel;
    private int criticalChargeLevel;
    private final Paint outline = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public BatteryMeterView(Context context) {
        this(context, null);
    }

    /**
     * This stub passes the attributes only to View and reads none of the meter's own XML
     * attributes. The library's view takes its charge level, critical level and colours from those
     * attributes.
     */
    public BatteryMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        outline.setStyle(Paint.Style.STROKE);
        outline.setColor(Color.WHITE);
        fill.setStyle(Paint.Style.FILL);
    }

    public void setChargeLevel(int level) {
        chargeLevel = Math.max(0, Math.min(100, level));
        invalidate();
    }

    public void setCriticalChargeLevel(int level) {
        criticalChargeLevel = level;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        if (w <= 0 || h <= 0) {
            return;
        }
        float stroke = Math.max(1, Math.min(w, h) / 12);
        float terminal = w / 10;
        float left = getPaddingLeft();
        float top = getPaddingTop();
        outline.setStrokeWidth(stroke);
        rect.set(left + stroke / 2, top + stroke / 2, left + w - terminal - stroke / 2, top + h - stroke / 2);
        canvas.drawRect(rect, outline);
        fill.setColor(Color.WHITE);
        canvas.drawRect(left + w - terminal, top + h / 3, left + w, top + h * 2 / 3, fill);
        float inner = rect.width() - stroke * 2;
        fill.setColor(chargeLevel <= criticalChargeLevel ? Color.RED : Color.GREEN);
        canvas.drawRect(rect.left + stroke, rect.top + stroke, rect.left + stroke + inner * chargeLevel / 100f,
                rect.bottom - stroke, fill);
    }
}
