/*
 * Shows filter options as tinted checkboxes and writes each toggle straight back into that
 * VerticalFilter's selected flag. The list is public and its elements are changed in place, so
 * callers can read the selection from it afterwards.
 */
package app.adapters;

import AppResources.ColorRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import com.galridex.reader.R;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.checkbox.MaterialCheckBox;
import com.galridex.reader.models.VerticalFilter;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter {

    /**
     * Elements must be VerticalFilter; checkbox toggles change them in place.
     */
    public ArrayList filters;

    public FilterAdapter( Context context,ArrayList filters) {
        this.filters = filters;

    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        VerticalFilter filter = (VerticalFilter) filters.get(position);
        FilterViewHolder filterViewHolder = (FilterViewHolder) holder;
        filterViewHolder.bindFilter(filter);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.item_library_filter, parent, false);
        return new FilterViewHolder(itemView);
    }

    private class FilterViewHolder extends RecyclerView.ViewHolder {

        MaterialCheckBox checkBox;

        public FilterViewHolder(View itemView) {
            super(itemView);
            checkBox = (MaterialCheckBox) itemView.findViewById(IdRes.checkbox);

        }

        /**
         * Builds a two-state tint, colorNeutral95 when unchecked and colorPrimary when checked, on
         * every bind.
         */
        public void bindFilter(VerticalFilter verticalFilter) {

            int[][] states = new int[][] {
                    new int[] { -android.R.attr.state_checked }, // unchecked
                    new int[] { android.R.attr.state_checked }  // checked
            };
            int[] colors = new int[] {
                    ContextCompat.getColor(itemView.getContext(), ColorRes.colorNeutral95),
                    ContextCompat.getColor(itemView.getContext(), ColorRes.colorPrimary)
            };
            ColorStateList colorStateList = new ColorStateList(states, colors);
            checkBox.setSupportButtonTintList(colorStateList);

            // Clears the old listener before setChecked, so restoring a recycled row's state does
            // not fire the previous row's listener and overwrite another filter's flag.
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(verticalFilter.isSelected());
            checkBox.setText(verticalFilter.getId().getGalridexResourceGalridexFilter1());


            // Attached after setChecked, so only user toggles reach the model.
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {

           verticalFilter.setSelected(isChecked);
            });



        }
    }
}
