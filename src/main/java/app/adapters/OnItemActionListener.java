/*
 * Callbacks for a list row being tapped or having its selection toggled.
 */
package app.adapters;

import com.galridex.reader.utility.ListItem;

public interface OnItemActionListener {
    void onItemClick(ListItem item, int position);

    void onItemToggle(ListItem item, int position, boolean selected);
}
