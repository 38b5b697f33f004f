package view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The range seek bar that OnRangeSeekBarListener reports for; no screen shows one.
 */
public class RangeSeekBarView extends View {

    public RangeSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
