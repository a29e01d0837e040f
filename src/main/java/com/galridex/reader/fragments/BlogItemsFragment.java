/*
 * Shows a list of blog posts handed in through the fragment's arguments, one RecyclerView row each
 * via MessageAdapter, with this fragment as the row click listener. A tap first checks that the
 * session may open content. A post the adapter flags as blocked then opens the membership sheet
 * and logs that it was shown, and any other post starts NewsDetailActivity with the post attached.
 * The public static refreshNeeded flag makes the next onResume redraw the rows and clears it.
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

import com.galridex.reader.activity.NewsDetailActivity;
import com.galridex.reader.entities.RSSItem;
import com.galridex.reader.utility.AnalyticsTracker;
import com.galridex.reader.utility.SessionUtility;

import java.util.ArrayList;

import adapters.MessageAdapter;
import app.store.MembershipBottomSheet;

/**
 * The blog's posts (argument BLOG_ITEM_LIST). A post opens in NewsDetailActivity; a post of the
 * membership's circles offers the membership instead while the user has none.
 */
public class BlogItemsFragment extends Fragment implements MessageAdapter.OnItemClickListener {

    /** Set when a post was saved or removed, so the list is drawn again on return. */
    public static boolean refreshNeeded = false;

    private MessageAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // requireArguments throws IllegalStateException when no arguments were set; the list
        // stored under BLOG_ITEM_LIST becomes the adapter's data.
        @SuppressWarnings("unchecked")
        ArrayList<RSSItem> items = (ArrayList<RSSItem>) requireArguments().getSerializable("BLOG_ITEM_LIST");
        adapter = new MessageAdapter(requireContext(), items, this);
        list.setAdapter(adapter);
        return list;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is static, so every instance shares it: whichever instance resumes first clears
        // it and redraws its rows.
        if (refreshNeeded) {
            refreshNeeded = false;
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(RSSItem piece, boolean isBlockedItem) {
        // When the session refuses content, the tap is dropped without any message.
        if (!SessionUtility.getInstance(requireContext()).canOpenContent()) return;
        if (isBlockedItem) {
            MembershipBottomSheet.Companion.newInstance("blog", null, Boolean.FALSE).show(getParentFragmentManager(), "membership_sheet_tag");
            AnalyticsTracker.INSTANCE.trackMembershipSheet("blog");
            return;
        }
        startActivity(new Intent(requireContext(), NewsDetailActivity.class).putExtra("ITEM", piece).putExtra("IS_FROM_BLOG", true));
    }
}
