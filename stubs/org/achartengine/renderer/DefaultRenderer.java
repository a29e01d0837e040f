// Stand-in for achartengine (not served by any registry): how a chart is drawn, with only the members the app calls.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

/** The chart's series renderers, title, legend, colours, margins and start angle. */
public class DefaultRenderer {
    private final List<SimpleSeriesRenderer> renderers = new ArrayList<>();
    private String chartTitle = "";
    private float chartTitleTextSize = 15;
    private float legendTextSize = 12;
    private float labelsTextSize = 10;
    private int labelsColor = 0xFF000000;
    private int backgroundColor;
    private boolean applyBackgroundColor;
    private boolean showLabels = true;
    private boolean displayValues;
    private int[] margins = {20, 30, 10, 20};
    private float startAngle;

    public void addSeriesRenderer(SimpleSeriesRenderer renderer) { renderers.add(renderer); }
    public SimpleSeriesRenderer getSeriesRendererAt(int index) { return renderers.get(index); }
    public int getSeriesRendererCount() { return renderers.size(); }
    /**
     * Zoom, pan and zoom-button settings are ignored in this stub, which keeps no flag for them,
     * unlike achartengine, whose DefaultRenderer stores each one so the chart view can be zoomed
     * or panned and can show zoom buttons.
     */
    public void setZoomEnabled(boolean enabled) { }
    public void setPanEnabled(boolean enabled) { }
    public void setZoomButtonsVisible(boolean visible) { }
    public void setApplyBackgroundColor(boolean apply) { applyBackgroundColor = apply; }
    public boolean isApplyBackgroundColor() { return applyBackgroundColor; }
    public void setBackgroundColor(int color) { backgroundColor = color; }
    public int getBackgroundColor() { return backgroundColor; }
    public void setChartTitle(String title) { chartTitle = title; }
    public String getChartTitle() { return chartTitle; }
    public void setLabelsColor(int color) { labelsColor = color; }
    public int getLabelsColor() { return labelsColor; }
    public void setMargins(int[] margins) { this.margins = margins; }
    public int[] getMargins() { return margins; }
    public void setLabelsTextSize(float size) { labelsTextSize = size; }
    public float getLabelsTextSize() { return labelsTextSize; }
    public void setChartTitleTextSize(float size) { chartTitleTextSize = size; }
    public float getChartTitleTextSize() { return chartTitleTextSize; }
    public void setShowLabels(boolean show) { showLabels = show; }
    public boolean isShowLabels() { return showLabels; }
    public void setLegendTextSize(float size) { legendTextSize = size; }
    public float getLegendTextSize() { return legendTextSize; }
    public void setDisplayValues(boolean display) { displayValues = display; }
    public boolean isDisplayValues() { return displayValues; }
    public void setStartAngle(float angle) { startAngle = angle; }
    public float getStartAngle() { return startAngle; }
}
