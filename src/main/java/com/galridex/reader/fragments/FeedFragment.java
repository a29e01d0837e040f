/*
 * Loads discussion posts page by page into DiscussionFeedAdapter2, which shows them under one
 * header row. loadDiscussions builds the query on the UI thread and runs the request on a single
 * background thread. A main-thread Handler then passes the parsed result to onPostsLoaded, which
 * appends it and decides whether more pages exist. A short page sets noMorePosts, which stops
 * further loads until setStartIndex clears it. Public static flags, reset together in onResume,
 * make the feed clear and reload from the start.
 */
package com.galridex.reader.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import api.ApiClient;
import api.ApiResponse;
import app.adapters.DiscussionFeedAdapter2;

/**
 * A page of discussion posts: the organisation's, the user's own ("Mine"), a course item's
 * (FROM_COURSE_TAB) or those matching a search. Posts come twelve at a time from
 * activities/organization/{org}; the adapter asks for the next page as the list is scrolled, and
 * startIndex is where the last page requested began.
 */
public class FeedFragment extends Fragment {

    /** Set by the screens that change posts or comments, so the feed reloads when it shows again. */
    public static boolean allFeedChanged, groupFeedChanged, commentsUpdated, hasDeletedComment;
    public static List updatedComments;
    public static String updatedFeedId;

    /**
     * Both the limit sent and the test for a last page use this size.
     */
    private static final int PAGE_SIZE = 12;
    /**
     * A single thread, so requests run one after another in the order they were asked for.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DiscussionFeedAdapter2 adapter;
    private TextView emptyMessage;
    private int startIndex;
    private boolean noMorePosts;
    private String feedType = "All";
    private String courseId = "";
    private String itemId = "";
    private String searchQuery;

    public int getStartIndex() {
        return startIndex;
    }

    /**
     * Also clears noMorePosts, so setting a start allows loading again.
     */
    public void setStartIndex(int startIndex) {
        this.startIndex = startIndex;
        noMorePosts = false;
    }

    public void onNoMorePosts() {
        noMorePosts = true;
    }

    public void showEmptyMessage(String message) {
        emptyMessage.setText(message);
        emptyMessage.setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        feedType = args.getString("FEED_TYPE", "All");
        courseId = args.getString("COURSE_ID", "");
        itemId = args.getString("ITEM_ID", "");
        searchQuery = args.getBoolean("IS_SEARCH") ? args.getString("SEARCH_QUERY") : null;
        boolean isCourse = args.getBoolean("FROM_COURSE_TAB");
        adapter = new DiscussionFeedAdapter2(this, feedType, isCourse, args.getString("CIRCLE_ID", ""), courseId, itemId,
                args.getBoolean("IS_DOWNLOADED"), args.getBoolean("IS_SAMPLE"));

        FrameLayout root = new FrameLayout(inflater.getContext());
        RecyclerView list = new RecyclerView(inflater.getContext());
        list.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        list.setAdapter(adapter);
        root.addView(list, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        emptyMessage = new TextView(inflater.getContext());
        emptyMessage.setGravity(Gravity.CENTER);
        emptyMessage.setVisibility(View.GONE);
        root.addView(emptyMessage, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Reset before the first load, so a view created again on the same instance still loads.
        noMorePosts = false;
        loadDiscussions(feedType);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flags are static, so the first feed to resume clears them for all instances; it then
        // empties the adapter and loads from the beginning.
        if (allFeedChanged || groupFeedChanged || commentsUpdated || hasDeletedComment) {
            allFeedChanged = groupFeedChanged = commentsUpdated = hasDeletedComment = false;
            adapter.clear2();
            setStartIndex(0);
            loadDiscussions(feedType);
        }
    }

    /** Fetches the next page of posts: all of them, the user's own ("Mine") or one group's. */
    public void loadDiscussions(String group) {
        if (noMorePosts) return;
        ApplicationLevel app = ApplicationLevel.getInstance();
        Map<String, String> params = new HashMap<>();
        params.put("limit", String.valueOf(PAGE_SIZE));
        // The adapter keeps one header row above the posts.
        startIndex = adapter.getItemCount() - 1;
        params.put("skip", String.valueOf(startIndex));
        if (!courseId.isEmpty()) params.put("courseId", courseId);
        if (!itemId.isEmpty()) params.put("courseItemId", itemId);
        // Mine, in any letter case, filters by the user's id. A blank or All group sends no group,
        // and any other name is sent as the group.
        if ("Mine".equalsIgnoreCase(group)) {
            params.put("userId", app.getUserId());
        } else if (group != null && !group.trim().isEmpty() && !"All".equalsIgnoreCase(group.trim())) {
            params.put("group", group);
        }
        if (searchQuery != null) params.put("search", searchQuery);
        executor.execute(() -> {
            ArrayList posts = new ArrayList();
            boolean ok = false;
            try {
                ApiResponse response = ApiClient.get("activities/organization/" + app.getOrganisationId(), params, true);
                if (response.getStatusCode() == 200) {
                    // A missing data array counts as a successful, empty page.
                    JSONArray data = new JSONObject(response.getBody()).optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        posts.add(AppUtils.parseFeed(data.getJSONObject(i)));
                    }
                    ok = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final boolean loaded = ok;
            // Null tells onPostsLoaded that the request failed, as distinct from an empty page.
            mainHandler.post(() -> onPostsLoaded(loaded ? posts : null));
        });
    }

    private void onPostsLoaded(ArrayList posts) {
        // Results that arrive after the fragment has left are dropped.
        if (!isAdded()) return;
        // A failure shows a toast and leaves noMorePosts as it was, so a later call can retry the
        // same page.
        if (posts == null) {
            Toast.makeText(getActivity(), ApplicationLevel.getInstance().getLocalizedString(com.galridex.reader.R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
            return;
        }
        // Fewer than 12 posts means this was the last page; exactly 12 keeps loading allowed, and
        // the next request may then come back empty.
        if (posts.size() < PAGE_SIZE) onNoMorePosts();
        // The empty message shows only when the very first page is empty; an empty later page
        // leaves the message as it was.
        if (posts.isEmpty() && startIndex == 0) {
            showEmptyMessage(ApplicationLevel.getInstance().getLocalizedString(com.galridex.reader.R.string.no_discussions, "no_discussions"));
        } else if (!posts.isEmpty()) {
            emptyMessage.setVisibility(View.GONE);
        }
        adapter.addPosts(posts);
    }
}
