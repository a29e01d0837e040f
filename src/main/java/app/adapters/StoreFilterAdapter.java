/*
 * Lists filter options as rows, each with a checkbox and a localized label built from the option's
 * label and count, and reports every change to the owning StoreFiltersActivity through
 * onFilterChanged. The filter type decides the selection rule. For "price" the options act as a
 * single choice: a tap clears every entry, then sets the tapped one to the opposite of its old
 * state. Any other type toggles only the tapped entry. Clicks on the checkbox and on the label run
 * the same steps, and updateFilters swaps the list and the type together before redrawing.
 */
package app.adapters;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.StoreFiltersActivity;
import com.galridex.reader.entities.FiltersEntity;

import java.util.ArrayList;

public class StoreFilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw list whose elements are cast to FiltersEntity. It may be null, which getItemCount treats
     * as empty.
     */
    private ArrayList items;
    private final StoreFiltersActivity activity;
    private final ApplicationLevel appLevel;

    public StoreFilterAdapter(StoreFiltersActivity activity, ArrayList items,String filterType) {
        this.items = items;
        this.filterType = filterType;
        this.activity = activity;
        appLevel = ApplicationLevel.getInstance();
    }

    /**
     * Compared with equals in both click handlers, so it must not be null once a row is clicked.
     */
    private String filterType;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.store_filter_list_adapter, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final FilterViewHolder holder = (FilterViewHolder) viewHolder;
        holder.label.setText(appLevel.getFormattedLocalizedString(StringRes.title_with_count2,"title_with_count2",((FiltersEntity)items.get(position)).getLabel(),((FiltersEntity)items.get(position)).getCount()));
        // The box is set from the entity on every bind, because a recycled row may still show
        // another option's state.
        holder.checkBox.setChecked((((FiltersEntity)items.get(position)).isChecked()));
        holder.checkBox.setOnClickListener(view -> onCheckBoxClick(position, holder, view));
        holder.label.setOnClickListener(view -> onLabelClick(position, holder, view));
    }

    private void onCheckBoxClick(int position, FilterViewHolder holder, View view) {

        if (filterType.equals("price")) {
            // This is read before clearChecked, which would reset it to false and make every tap a
            // selection. Example: with entry 2 checked, tapping entry 2 clears all, leaves none
            // checked and reports false; tapping entry 3 instead unchecks entry 2 and checks entry
            // 3.
            boolean isChecked
                    = ((FiltersEntity)items.get(position)).isChecked();
            // Uncheck all checkboxes in the group
            clearChecked();
            // Toggle the clicked entry
            ((FiltersEntity)items.get(position)).setChecked( !isChecked);
            activity.onFilterChanged("price",((FiltersEntity)items.get(position)).getLabel(), !isChecked,position);
            // A full redraw is needed because clearChecked changed rows other than the tapped one.
            notifyDataSetChanged();
        } else {
            ((FiltersEntity)items.get(position)).toggleChecked();
            // Only this row changed, so its checkbox is updated directly instead of redrawing the
            // whole list.
            holder.checkBox.setChecked( ((FiltersEntity)items.get(position)).isChecked());
            activity.onFilterChanged(filterType,((FiltersEntity)items.get(position)).getLabel(), ((FiltersEntity)items.get(position)).isChecked(),position);
        }
    }

    private void onLabelClick(int position, FilterViewHolder holder, View view) {

        // Same steps as onCheckBoxClick, so tapping the label changes the selection exactly as
        // tapping the box does.
        if (filterType.equals("price")) {
            boolean isChecked
                    = ((FiltersEntity)items.get(position)).isChecked();
            // Uncheck all checkboxes in the group
            clearChecked();
            // Toggle the clicked entry
            ((FiltersEntity)items.get(position)).setChecked( !isChecked);
            activity.onFilterChanged("price",((FiltersEntity)items.get(position)).getLabel(), !isChecked,position);
            notifyDataSetChanged();
        } else {
            ((FiltersEntity)items.get(position)).toggleChecked();
            holder.checkBox.setChecked( ((FiltersEntity)items.get(position)).isChecked());
            activity.onFilterChanged(filterType,((FiltersEntity)items.get(position)).getLabel(), ((FiltersEntity)items.get(position)).isChecked(),position);
        }

    }

    // Method to clear all checked states
    private void clearChecked() {
        // Casts the raw list; any element that is not a FiltersEntity throws ClassCastException
        // here.
        for (FiltersEntity item : (ArrayList<FiltersEntity>) items) {
            item.setChecked(false);
        }
    }
    public void updateFilters(ArrayList items, String filterType) {
        this.items = items;
        this.filterType = filterType;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return items != null ? items.size() : 0;
    }

    private class FilterViewHolder extends RecyclerView.ViewHolder {

        private final TextView label;
        private final CheckBox checkBox;

        public FilterViewHolder(View view) {
            super(view);
            label = (TextView) view.findViewById(IdRes.filter_textview);
            checkBox = (CheckBox) view.findViewById(IdRes.filter_checkbox);
        }
    }

}
