/*
 * Shows store categories as a list in which each row reads the category title followed by its
 * count in parentheses, and a tap on a row hands that category to the listener given at
 * construction. RecyclerView takes the size from getItemCount, inflates rows in
 * onCreateViewHolder, and onBindViewHolder casts the element at each position to
 * StoreCategoryEntity before binding it.
 */
package app.adapters;

import AppResources.IdRes;
import AppResources.LayoutRes;
import com.galridex.reader.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.StoreCategoryEntity;

import java.util.ArrayList;

public class StoreCategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Raw list held by reference; every element must be a StoreCategoryEntity, or the cast in
     * onBindViewHolder throws ClassCastException.
     */
    private ArrayList categories;
    private final OnCategoryClickListener listener;
    private ApplicationLevel appLevel;

    public StoreCategoryAdapter(ArrayList categories, OnCategoryClickListener listener) {
        this.categories = categories;
        this.listener = listener;
        appLevel = ApplicationLevel.getInstance();
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so an id belongs to a slot in the list rather than to the
        // category shown in it.
        return position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.category_item_list_row, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StoreCategoryEntity category = (StoreCategoryEntity) categories.get(position);
        ((CategoryViewHolder)holder).bind(category, listener);
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(StoreCategoryEntity category);
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView titleView;

        public CategoryViewHolder(@NonNull View itemView) {
            super(itemView);
            titleView = (AppCompatTextView) itemView.findViewById(IdRes.txt_title);
        }

        public void bind(StoreCategoryEntity category, OnCategoryClickListener listener) {
            // Example: a category titled Science with count 12 is shown as Science (12).
            titleView.setText(category.getTitle() + " (" + category.getCount() + ")");
            // The listener is set again on every bind, so a recycled row reports the category it
            // now shows rather than an earlier one.
            itemView.setOnClickListener(v -> listener.onCategoryClick(category));
        }
    }

}
