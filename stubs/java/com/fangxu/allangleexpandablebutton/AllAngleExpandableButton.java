/**
 * Stand-in for the expandable button library's view: called members only, written from the app's
 * callers. A round main button (child 0); a click on it expands or collapses the given buttons
 * (children 1..n) beside it. The listener gets 0 for the main button and 1..n for the given ones; a
 * given button's click also collapses them.
 */
package com.fangxu.allangleexpandablebutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class AllAngleExpandableButton extends LinearLayout {

    private ButtonEventListener listener;
    private boolean expanded;

    public AllAngleExpandableButton(Context context) {
        this(context, null);
    }

    public AllAngleExpandableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    public void setButtonEventListener(ButtonEventListener listener) {
        this.listener = listener;
    }

    public void setButtonDatas(List<ButtonData> buttonDatas) {
        removeAllViews();
        expanded = false;
        // The main button always reads MODE in dark grey here, instead of being drawn from a
        // ButtonData as the library's main button is.
        addView(button("MODE", Color.DKGRAY, 0));
        for (int i = 0; i < buttonDatas.size(); i++) {
            ButtonData data = buttonDatas.get(i);
            TextView button = button(data.text, data.backgroundColor, i + 1);
            button.setVisibility(GONE);
            addView(button);
        }
    }

    private TextView button(String text, int color, final int index) {
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        TextView button = new TextView(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(color);
        button.setBackground(background);
        LayoutParams params = new LayoutParams(size, size);
        params.setMargins(0, size / 8, 0, 0);
        button.setLayoutParams(params);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (index == 0) {
                    // The given buttons just appear or vanish in a vertical column, without the
                    // library's angled layout and expand animation.
                    setExpanded(!expanded);
                } else {
                    setExpanded(false);
                }
                if (listener != null) {
                    listener.onButtonClicked(index);
                }
            }
        });
        return button;
    }

    private void setExpanded(boolean expand) {
        if (expand == expanded) {
            return;
        }
        expanded = expand;
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(expand ? VISIBLE : GONE);
        }
        if (listener != null) {
            if (expand) {
                listener.onExpand();
            } else {
                listener.onCollapse();
            }
        }
    }
}
