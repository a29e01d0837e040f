// Stand-in for achartengine (not served by any registry): makes chart views, with only the members the app calls.
package org.achartengine;

import android.content.Context;

import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;

/** Makes the view of a chart of the given data. */
public final class ChartFactory {
    private ChartFactory() {
    }

    public static GraphicalView getPieChartView(Context context, CategorySeries series, DefaultRenderer renderer) {
        return new GraphicalView(context, series, renderer);
    }
}
