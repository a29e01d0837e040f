/*
 * Shows the store categories from the ITEM_VRT_LIST argument as two-line rows of title and item
 * count, and opens StoreCategoryActivity for a tapped row. The RecyclerView and its adapter are
 * built in code with no layout file. The ITEM_TYPE argument passes unchanged from this fragment's
 * arguments into each screen it opens.
 */
package com.galridex.reader.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.StoreCategoryActivity;
import com.galridex.reader.entities.StoreCategoryEntity;

import java.util.ArrayList;

/**
 * The sub-categories of a store category (ITEM_VRT_LIST) with their item counts. A tap opens the
 * sub-category's own page, as the store's category list does.
 */
public class ItemListFragment extends Fragment {

    @Override
    @SuppressWarnings("unchecked")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = requireArguments();
        // This is an unchecked cast of the serialized list. If the argument is absent, the list is
        // null and getItemCount reports 0, so no row is ever bound.
        ArrayList<StoreCategoryEntity> categories = (ArrayList<StoreCategoryEntity>) args.getSerializable("ITEM_VRT_LIST");
        String itemType = args.getString("ITEM_TYPE");
        RecyclerView list = new RecyclerView(requireContext());
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // ViewHolder is abstract, hence the empty anonymous subclass; the platform's
                // two-line row supplies the text1 and text2 views.
                return new RecyclerView.ViewHolder(inflater.inflate(android.R.layout.simple_list_item_2, parent, false)) {};
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                StoreCategoryEntity category = categories.get(position);
                ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(category.getTitle());
                ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(String.valueOf(category.getCount()));
                // The listener is set again on every bind because a recycled row can now hold a
                // different category; the lambda captures this row's entity.
                holder.itemView.setOnClickListener(v -> openCategory(category, itemType));
            }

            @Override
            public int getItemCount() {
                return categories == null ? 0 : categories.size();
            }
        });
        return list;
    }

    private void openCategory(StoreCategoryEntity category, String itemType) {
        // Hands over the tapped category's level, title, query data and breadcrumb list as extras,
        // together with the item type this fragment received.
        Intent intent = new Intent(requireActivity(), StoreCategoryActivity.class);
        intent.putExtra("ITEM_TYPE", itemType);
        intent.putExtra("ITEM_LEVEL", category.getLevel());
        intent.putExtra("ITEM_TITLE", category.getTitle());
        intent.putExtra("QUERY_DATA", category.getQueryData());
        intent.putStringArrayListExtra("BREAD_CRUM", category.getBreadCrum());
        startActivity(intent);
    }
}
