/*
 * Lists one tab of the user's library from users/library/{itemType()}, fetched off the main thread
 * by LoadTask. Book tabs (itemType() "books") show a RecyclerView backed by MyBookListAdapter and
 * load pages of BATCH_SIZE, sending skip, limit and the device id. Other item types fill a plain
 * ListView of title and publisher from one unpaged request. Whether bookAdapter is null selects
 * the path throughout: the views shown, the request parameters, the parser and how results are
 * merged. MyBookListAdapter receives this fragment, and the public open*Book, setNextPageRequested
 * and showEmptyView methods are what outside callers can use.
 */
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.FixedFormatReaderActivity;
import com.galridex.reader.activity.MainPdfReaderActivity;
import com.galridex.reader.activity.ReflowReaderActivity;
import com.galridex.reader.activity.StoreBookDetailActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.ApiUrls;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;

import api.ApiClient;
import api.ApiResponse;
import app.adapters.MyBookListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One tab of the learner's e-book library (TAB_TITLE "Recent", "Downloaded" or "All eBooks", with
 * an optional SEARCH_QUERY): the books of users/library/{type} for that tab (on this device for
 * "Downloaded"), BATCH_SIZE at a time, in MyBookListAdapter's rows, which read, download and
 * remove them. A tap on a row opens the book's store page. Its subclasses list other item types
 * by title and publisher.
 */
public class LibraryFragment2 extends Fragment {

    /** The tab this page shows, as the library pager names it. */
    public String currentTabName = "";

    /**
     * This is the backing list of the ListView path. It is also passed to MyBookListAdapter's
     * constructor, but book results reach that adapter through setBookList and appendBooks
     * instead.
     */
    private final ArrayList<BookEntity> items = new ArrayList<>();
    private ArrayAdapter<BookEntity> adapter;
    private MyBookListAdapter bookAdapter;
    /**
     * This value is sent as limit. The next page's skip is the book adapter's row count, so with
     * 40 rows the next request asks for skip 40, limit 20.
     */
    private static final int BATCH_SIZE = 20;
    private TextView emptyView;
    private ProgressBar progressBar;
    /**
     * Holds the most recently started load; onDestroyView cancels only this one.
     */
    private LoadTask loadTask;

    /** The library's item type in the request path and in the parsed entities. */
    protected String itemType() {
        // Subclasses override this. Any value but "books" switches onCreateView to the ListView
        // path and LoadTask to AppUtils.parseEntity, without paging.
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
        // Book tabs swap which list is visible. The receivers registered here are unregistered in
        // onDestroyView.
        if (itemType().equals("books")) {
            RecyclerView books = view.findViewById(R.id.library_books);
            books.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            books.setLayoutManager(new LinearLayoutManager(requireContext()));
            bookAdapter = new MyBookListAdapter(requireContext(), items, this, this::open);
            bookAdapter.registerReceivers();
            books.setAdapter(bookAdapter);
        }
        // This adapter is built on both paths, even when its ListView is hidden. super.getView
        // fills text1 from the entity's toString, which the title then overwrites; text2 gets the
        // publisher.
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
        // The first load starts as soon as the view exists. Its skip is 0, so it replaces the book
        // list rather than appending to it.
        loadTask = new LoadTask();
        loadTask.execute();
        return view;
    }

    @Override
    public void onDestroyView() {
        // cancel(true) keeps AsyncTask from calling onPostExecute, so a load that ends after the
        // view is gone leaves progressBar and emptyView alone.
        loadTask.cancel(true);
        if (bookAdapter != null) bookAdapter.unregisterReceivers();
        super.onDestroyView();
    }

    public int getBatchSize() {
        return BATCH_SIZE;
    }

    /** Loads the books after those listed, when asked to. */
    public void setNextPageRequested(boolean requested) {
        // A false value is ignored. Each true starts a new LoadTask whose skip is fixed at that
        // moment. On the ListView path no skip is sent, so the request reloads and replaces the
        // whole list.
        if (requested) {
            loadTask = new LoadTask();
            loadTask.execute();
        }
    }

    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
    }

    public void openFixedBook(BookEntity book, boolean downloaded) {
        startActivity(readerIntent(FixedFormatReaderActivity.class, book).putExtra("DOWNLOADED", downloaded));
    }

    public void openPdfBook(BookEntity book) {
        startActivity(readerIntent(MainPdfReaderActivity.class, book));
    }

    public void openReflowBook(BookEntity book, boolean downloaded) {
        startActivity(readerIntent(ReflowReaderActivity.class, book).putExtra("DOWNLOADED", downloaded));
    }

    /**
     * These extras are shared by all three readers. The fixed-format and reflow readers also get
     * DOWNLOADED; the PDF reader does not.
     */
    private Intent readerIntent(Class<?> reader, BookEntity book) {
        return new Intent(getActivity(), reader).putExtra("BOOK_ID_EXIST", book.getBookIdExist())
                .putExtra("BOOK_TITLE", book.getTitle()).putExtra("BOOK", book);
    }

    /** A book of the library (its galridex:resource), its row showing whether this device holds it. */
    private BookEntity parseBook(JSONObject json) throws org.json.JSONException {
        // getString throws on a missing _id, id, title or bookType, and doInBackground then
        // returns null for the whole batch. optString gives an empty string for a missing author,
        // publisher or webUrl.
        JSONObject resource = json.getJSONObject("galridex:resource");
        BookEntity book = new BookEntity();
        book.setBookId(json.getString("_id"));
        book.setBookIdExist(resource.getString("id"));
        book.setTitle(resource.getString("galridex:title"));
        book.setAuthor(resource.optString("galridex:authors"));
        book.setPublisher(resource.optString("galridex:publisher"));
        book.setBookType(resource.getString("galridex:bookType"));
        book.setWebUrlId(json.optString("webUrl"));
        // The cover URL is built rather than read from the JSON: the BASE_URL endpoint followed by
        // books/{id}/cover.
        book.setThumbnailUrl(ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "books/" + book.getBookIdExist() + "/cover");
        // This runs on the background thread and asks bookAdapter whether the book is on this
        // device. parseBook is reached only when bookAdapter is non-null.
        book.setDonloadStatus(bookAdapter.isBookDownloaded(book.getBookIdExist()) ? "Remove" : "Download");
        book.setBookJsonObject(json.toString());
        return book;
    }

    private class LoadTask extends AsyncTask<Void, Void, ArrayList<BookEntity>> {
        /**
         * These initializers run when the task is constructed, before execute, so requireContext
         * and requireArguments are read there rather than in doInBackground. skip captures the row
         * count at that instant.
         */
        private final String country = SessionUtility.getInstance(requireContext()).getCountry();
        private final String query = requireArguments().getString("SEARCH_QUERY");
        private final String deviceId = AppUtils.getDeviceId(requireContext());
        private final int skip = bookAdapter == null ? 0 : bookAdapter.getItemCount();

        @Override
        protected ArrayList<BookEntity> doInBackground(Void... v) {
            Map<String, String> params = new HashMap<>();
            params.put("tab", currentTabName);
            if (bookAdapter != null) {
                params.put("deviceId", deviceId);
                params.put("skip", String.valueOf(skip));
                params.put("limit", String.valueOf(BATCH_SIZE));
            }
            if (query != null && !query.isEmpty()) params.put("searchQuery", query);
            try {
                ApiResponse response = ApiClient.get("users/library/" + itemType(), params);
                // A non-200 status returns null, as a network or parse exception below does;
                // onPostExecute takes null to mean that the rows already shown are kept.
                if (response.getStatusCode() != 200) return null;
                JSONArray data = new JSONObject(response.getBody()).getJSONArray("data");
                ArrayList<BookEntity> list = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    list.add(bookAdapter != null ? parseBook(data.getJSONObject(i)) : AppUtils.parseEntity(data.getJSONObject(i), itemType(), country));
                }
                return list;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(ArrayList<BookEntity> result) {
            // The spinner is hidden after every load that completes, including a failed one.
            progressBar.setVisibility(View.GONE);
            if (bookAdapter != null) {
                // A later page (skip above 0) is appended and the first page replaces the list. A
                // null result leaves the rows as they are, and emptyView then reflects whatever
                // rows remain.
                if (result != null && skip > 0) bookAdapter.appendBooks(result);
                else if (result != null) bookAdapter.setBookList(result);
                emptyView.setVisibility(bookAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                return;
            }
            // On the ListView path, a successful result replaces items completely; on null, the
            // old rows stay.
            if (result != null) {
                items.clear();
                items.addAll(result);
                adapter.notifyDataSetChanged();
            }
            emptyView.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
