package view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the loudness of the captured audio as a bar: the peak of each delivered PCM buffer, on a
 * -60..0 dBFS scale, green up to -10 dB, then yellow, red above -3 dB.
 */
public class AudioLevelMeter extends View {

    private static final double MIN_DB = -60.0;

    private final Paint paint = new Paint();
    private volatile double levelDb = MIN_DB;

    public AudioLevelMeter(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Takes 8- or 16-bit little-endian PCM; may be called from the audio thread. */
    public void putBuffer(byte[] data, int bitsPerSample, int sampleRate) {
        int peak = 0;
        int full;
        if (bitsPerSample == 8) {
            full = 128;
            for (byte b : data) {
                peak = Math.max(peak, Math.abs((b & 0xff) - 128));
            }
        } else {
            full = 32768;
            for (int i = 0; i + 1 < data.length; i += 2) {
                int sample = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
                peak = Math.max(peak, Math.abs(sample));
            }
        }
        levelDb = peak == 0 ? MIN_DB : Math.max(MIN_DB, 20 * Math.log10(peak / (double) full));
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double db = levelDb;
        float fraction = (float) ((db - MIN_DB) / -MIN_DB);
        paint.setColor(db > -3 ? Color.RED : db > -10 ? Color.YELLOW : Color.GREEN);
        int w = getWidth();
        int h = getHeight();
        if (h >= w) {
            canvas.drawRect(0, h * (1 - fraction), w, h, paint);
        } else {
            canvas.drawRect(0, 0, w * fraction, h, paint);
        }
    }
}
