package com.galridex.reader.fragments;

import com.galridex.reader.R;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.galridex.reader.activity.StoreBookDetailActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;

import api.ApiClient;
import api.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One tab of the learner's e-book library (TAB_TITLE "Recent", "Downloaded" or "All eBooks", with
 * an optional SEARCH_QUERY): the books of users/library/{type} for that tab, by title and
 * publisher. A tap opens the book's store page.
 */
public class LibraryFragment2 extends Fragment {

    /** The tab this page shows, as the library pager names it. */
    public String currentTabName = "";

    private final ArrayList<BookEntity> items = new ArrayList<>();
    private ArrayAdapter<BookEntity> adapter;
    private TextView emptyView;
    private ProgressBar progressBar;
    private LoadTask loadTask;

    /** The library's item type in the request path and in the parsed entities. */
    protected String itemType() {
        return "books";
    }

    /** Opens an item's own page. */
    protected void open(BookEntity item) {
        Intent intent = new Intent(getActivity(), StoreBookDetailActivity.class);
        intent.putExtra("BOOK_WEB_URL", item.getWebUrlId());
        startActivity(intent);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library_list, container, false);
        currentTabName = requireArguments().getString("TAB_TITLE", "");
        emptyView = view.findViewById(R.id.library_empty);
        progressBar = view.findViewById(R.id.library_progress);
        ListView listView = view.findViewById(R.id.library_list);
        adapter = new ArrayAdapter<BookEntity>(requireContext(), android.R.layout.simple_list_item_2, android.R.id.text1, items) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(android.R.id.text1)).setText(items.get(position).getTitle());
                ((TextView) row.findViewById(android.R.id.text2)).setText(items.get(position).getPublisher());
                return row;
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, row, position, id) -> open(items.get(position)));
        loadTask = new LoadTask();
        loadTask.execute();
        return view;
    }

    @Override
    public void onDestroyView() {
        loadTask.cancel(true);
        super.onDestroyView();
    }

    private class LoadTask extends AsyncTask<Void, Void, ArrayList<BookEntity>> {
        private final String country = SessionUtility.getInstance(requireContext()).getCountry();
        private final String query = requireArguments().getString("SEARCH_QUERY");

        @Override
        protected ArrayList<BookEntity> doInBackground(Void... v) {
            Map<String, String> params = new HashMap<>();
            params.put("tab", currentTabName);
            if (query != null && !query.isEmpty()) params.put("searchQuery", query);
            try {
                ApiResponse response = ApiClient.get("users/library/" + itemType(), params);
                if (response.getStatusCode() != 200) return null;
                JSONArray data = new JSONObject(response.getBody()).getJSONArray("data");
                ArrayList<BookEntity> list = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    list.add(AppUtils.parseEntity(data.getJSONObject(i), itemType(), country));
                }
                return list;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<BookEntity> result) {
            progressBar.setVisibility(View.GONE);
            if (result != null) {
                items.clear();
                items.addAll(result);
                adapter.notifyDataSetChanged();
            }
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
