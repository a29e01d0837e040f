/*
 * Builds its list view in code, with no layout file: a vertical RecyclerView over the category
 * list from the arguments, where a tap starts BlogsCategoryListActivity with the category's title
 * as the category extra.
 */
package com.galridex.reader.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.BlogsCategoryListActivity;

import app.adapters.StoreCategoryAdapter;

/** The blog's categories with their post counts (argument BLOG_CATEGORIES_LIST); one opens its posts. */
public class BlogCategoriesFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // The list is read back as an unchecked ArrayList<?> and handed to the adapter as it is,
        // so its items must be of the type StoreCategoryAdapter expects.
        java.util.ArrayList<?> categories = (java.util.ArrayList<?>) requireArguments().getSerializable("BLOG_CATEGORIES_LIST");
        // Only the title travels to the next screen; the receiving activity finds the category's
        // posts by that text alone.
        list.setAdapter(new StoreCategoryAdapter(categories, category ->
                startActivity(new Intent(requireContext(), BlogsCategoryListActivity.class).putExtra("category", category.getTitle()))));
        return list;
    }
}
