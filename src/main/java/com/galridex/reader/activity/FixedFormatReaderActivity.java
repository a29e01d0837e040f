/*
 * Opens a fixed-format book as a pager of pages. A background task reads the book's contents
 * through PageFragment.readPart, collects each entry's id in order, and hands the list to
 * BookPagerAdapter. DOWNLOADED selects both the source and the format of the contents; the adapter
 * is told "offline" or "online" to match. If reading or parsing fails, a toast appears and the
 * pager stays empty.
 */
package com.galridex.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import app.adapters.BookPagerAdapter;

import com.galridex.reader.R;
import com.galridex.reader.fragments.PageFragment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The reader of a fixed-format book (BOOK_ID_EXIST, BOOK_TITLE; DOWNLOADED when it is read from
 * the device): its pages, one after another in a pager, in the order of its contents.
 */
public class FixedFormatReaderActivity extends AppCompatActivity {

    /** Whether a book's sample is read rather than the book. */
    public static boolean isSample;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fixed_format_reader);
        ((Toolbar) findViewById(R.id.toolbar)).setTitle(getIntent().getStringExtra("BOOK_TITLE"));
        ViewPager pager = findViewById(R.id.reader_pager);
        String bookId = getIntent().getStringExtra("BOOK_ID_EXIST");
        boolean downloaded = getIntent().getBooleanExtra("DOWNLOADED", false);
        new AsyncTask<Void, Void, ArrayList>() {
            @Override
            protected ArrayList doInBackground(Void... v) {
                // Reads the "toc" part on the background thread, from the device or from the
                // server depending on downloaded.
                String toc = PageFragment.readPart(FixedFormatReaderActivity.this, bookId, "toc", downloaded);
                try {
                    // Downloaded contents are a bare JSON array; otherwise the array sits under
                    // "toc" in an object. An entry without an "id", or any other parse error,
                    // makes the whole list null.
                    JSONArray entries = downloaded ? new JSONArray(toc) : new JSONObject(toc).getJSONArray("toc");
                    ArrayList pageIds = new ArrayList();
                    for (int i = 0; i < entries.length(); i++) pageIds.add(entries.getJSONObject(i).getString("id"));
                    return pageIds;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList pageIds) {
                // Skipped when the activity is finishing, since a new adapter would need a live
                // fragment manager.
                if (isFinishing()) return;
                if (pageIds == null) {
                    Toast.makeText(FixedFormatReaderActivity.this, getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
                    return;
                }
                // The pager opens on page 0, with the pages in contents order.
                pager.setAdapter(new BookPagerAdapter(getSupportFragmentManager(), pageIds, downloaded ? "offline" : "online", 0));
            }
        }.execute();
    }
}
