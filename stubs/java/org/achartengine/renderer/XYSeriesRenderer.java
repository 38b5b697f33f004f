/** Stand-in for the achartengine chart library: called members only (how one series is drawn). */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class XYSeriesRenderer {

    private int color = 0xFF0000FF;
    private float lineWidth = 1f;
    private boolean displayChartValues;
    private boolean showLegendItem = true;
    private final List<FillOutsideLine> fills = new ArrayList<>();

    public void setColor(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    /** Kept for the caller; the stand-in draws no values or legend. */
    public void setDisplayChartValues(boolean display) {
        this.displayChartValues = display;
    }

    public void setShowLegendItem(boolean show) {
        this.showLegendItem = show;
    }

    public void addFillOutsideLine(FillOutsideLine fill) {
        fills.add(fill);
    }

    public FillOutsideLine[] getFillOutsideLine() {
        return fills.toArray(new FillOutsideLine[0]);
    }

    /** A filled area between the series' line and the bottom of the chart. */
    public static class FillOutsideLine {

        public enum Type { BOUNDS_ALL }

        private final Type type;
        private int color = 0x7D0000FF;

        public FillOutsideLine(Type type) {
            this.type = type;
        }

        public Type getType() {
            return type;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public int getColor() {
            return color;
        }
    }
}
