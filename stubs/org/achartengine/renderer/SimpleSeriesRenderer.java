// Stand-in for achartengine (not served by any registry): how one series is drawn, with only the members the app calls.
package org.achartengine.renderer;

/** The colour a series (a pie slice) is drawn in, and whether its value is written on it. */
public class SimpleSeriesRenderer {
    private int color;
    private boolean displayChartValues;
    private float chartValuesTextSize = 10;

    public void setColor(int color) { this.color = color; }
    public int getColor() { return color; }
    public void setDisplayBoundingPoints(boolean display) { }
    public void setDisplayChartValues(boolean display) { displayChartValues = display; }
    public boolean isDisplayChartValues() { return displayChartValues; }
    public void setChartValuesTextSize(float size) { chartValuesTextSize = size; }
    public float getChartValuesTextSize() { return chartValuesTextSize; }
    public void setStroke(BasicStroke stroke) { }
}
