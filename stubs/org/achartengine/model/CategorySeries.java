// Stand-in for achartengine (not served by any registry): the pie chart data, with only the members the app calls.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** Named values of one series, in the order they are added. */
public class CategorySeries {
    private final String title;
    private final List<String> categories = new ArrayList<>();
    private final List<Double> values = new ArrayList<>();

    public CategorySeries(String title) {
        this.title = title;
    }

    public void add(String category, double value) {
        categories.add(category);
        values.add(value);
    }

    public int getItemCount() {
        return values.size();
    }

    public String getCategory(int index) {
        return categories.get(index);
    }

    public double getValue(int index) {
        return values.get(index);
    }

    public String getTitle() {
        return title;
    }
}
