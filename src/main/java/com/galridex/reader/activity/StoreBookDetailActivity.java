/*
 * Loads a store book by its id from books/description/{id}, adding the user's country when known,
 * and fills the detail page from the parsed BookEntity. load cancels any running DetailsTask
 * before it starts a new one, so a book delivered through onNewIntent replaces the one being
 * loaded. onDestroy cancels the task too. bind reads the book's raw JSON to decide whether the
 * contents button and the sample pager show, and hands the sample page ids to
 * BookSamplePagerAdapter.
 */
package com.galridex.reader.activity;

import com.galridex.reader.R;
import com.galridex.reader.home.activities.BaseActivity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.adapters.BookSamplePagerAdapter;

import com.bumptech.glide.Glide;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;

import api.ApiClient;
import api.ApiResponse;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

/**
 * A store e-book's page: the book named by BOOK_WEB_URL (books/description/{id}, as the store's
 * video and assessment pages load theirs) with its cover, title, publisher, price and description,
 * a button to its contents (StoreBookTocDetailActivity) and its sample pages, which end in a buy page.
 */
public class StoreBookDetailActivity extends BaseActivity {

    private ProgressBar progressBar;
    private DetailsTask detailsTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_book_detail);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The toolbar title is blanked. bind puts the book's title in the page body instead.
            getSupportActionBar().setTitle("");
        }
        progressBar = findViewById(R.id.book_progress_bar);
        load(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        load(intent);
    }

    private void load(Intent intent) {
        // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so an earlier book is
        // never bound over the new one.
        if (detailsTask != null) detailsTask.cancel(true);
        detailsTask = new DetailsTask();
        detailsTask.execute(intent.getStringExtra("BOOK_WEB_URL"));
    }

    private void bind(BookEntity book) {
        ((TextView) findViewById(R.id.book_title)).setText(book.getTitle());
        ((TextView) findViewById(R.id.book_publisher)).setText(book.getPublisher());
        // A null or "0" price shows nothing. Any other value gets the currency symbol in front, so
        // "4.99" shows as that symbol followed by 4.99.
        String price = book.getPrice();
        ((TextView) findViewById(R.id.item_price)).setText(price == null || price.equals("0")
                ? "" : getString(R.string.currency_symbol) + price);
        String description = book.getDescription();
        ((TextView) findViewById(R.id.description_text)).setText(description == null ? "" : Jsoup.parse(description).body().text());
        Glide.with(this).load(book.getThumbnailUrl()).placeholder(R.drawable.bg_course_cover)
                .into((ImageView) findViewById(R.id.book_thumbnail));
        try {
            JSONObject json = new JSONObject(book.getBookJsonObject());
            View contents = findViewById(R.id.book_contents);
            // The contents button shows only when the book JSON has a "toc" key. Its click passes
            // the whole book JSON, not just the toc, to StoreBookTocDetailActivity.
            contents.setVisibility(json.has("toc") ? View.VISIBLE : View.GONE);
            contents.setOnClickListener(v -> startActivity(new Intent(this, StoreBookTocDetailActivity.class)
                    .putExtra("BOOK_TITLE", book.getTitle()).putExtra("BOOK_TOC", book.getBookJsonObject())));
            JSONArray samplePages = json.optJSONArray("samplePages");
            ArrayList<String> pageIds = new ArrayList<>();
            for (int i = 0; samplePages != null && i < samplePages.length(); i++) pageIds.add(samplePages.getString(i));
            ViewPager samplePager = findViewById(R.id.book_sample_pager);
            // An absent or empty samplePages array gives no ids, and then the pager is hidden and
            // no adapter is set.
            samplePager.setVisibility(pageIds.isEmpty() ? View.GONE : View.VISIBLE);
            if (!pageIds.isEmpty()) {
                samplePager.setAdapter(new BookSamplePagerAdapter(getSupportFragmentManager(), pageIds, book.getBookId(), book));
            }
        } catch (JSONException e) {
            // When the book JSON does not parse, the contents button and the pager keep their
            // layout state. The title, publisher, price, description and cover are already set by
            // this point.
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        if (detailsTask != null) detailsTask.cancel(true);
        super.onDestroy();
    }

    private class DetailsTask extends AsyncTask<String, Void, BookEntity> {
        /**
         * The country is read once, when the task is built on the main thread. It is used as a
         * request parameter and is passed to AppUtils.parseEntity.
         */
        private final String country = SessionUtility.getInstance(StoreBookDetailActivity.this).getCountry();

        @Override
        protected void onPreExecute() {
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected BookEntity doInBackground(String... ids) {
            Map<String, String> params = new HashMap<>();
            if (country != null) params.put("country", country);
            try {
                // The id is URL-encoded into one path segment. A null extra makes encode throw,
                // and the catch turns that into null.
                ApiResponse response = ApiClient.get("books/description/" + URLEncoder.encode(ids[0], "UTF-8"), params);
                // Any status other than 200, or any parse failure, yields null, which leads to the
                // error toast.
                if (response.getStatusCode() != 200) return null;
                // Only the first element of the "data" array is used.
                JSONObject json = new JSONObject(response.getBody()).getJSONArray("data").getJSONObject(0);
                return AppUtils.parseEntity(json, "eBooks", country);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(BookEntity book) {
            progressBar.setVisibility(View.GONE);
            if (book != null) {
                bind(book);
            } else {
                Toast.makeText(StoreBookDetailActivity.this, getString(R.string.somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
