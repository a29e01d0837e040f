package com.galridex.reader.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.galridex.reader.R;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.fragments.PageFragment;
import com.galridex.reader.fragments.ReflowReaderTocFragment;

import java.util.ArrayList;

/**
 * The reader of a reflowable book (BOOK_ID_EXIST, BOOK_TITLE; DOWNLOADED when it is read from the
 * device): a chapter's text, with the book's contents (ReflowReaderTocFragment) in the drawer. It
 * opens at the first chapter once the contents are loaded; a chapter chosen in the contents opens,
 * a second tap on an entry of the open chapter goes to its paragraph.
 */
public class ReflowReaderActivity extends AppCompatActivity {

    /** Whether the book is read from the device rather than the server. */
    public static boolean downloadedBook;
    /** Whether only the sample sections may be read. */
    public static boolean sampleMode;
    /** The chapter that shows. */
    public static String currentSectionId = "";

    private String bookId;
    private BookEntity book;
    private DrawerLayout drawer;
    private ScrollView scroll;
    private LinearLayout text;
    private ArrayList tocEntries = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        downloadedBook = getIntent().getBooleanExtra("DOWNLOADED", false);
        currentSectionId = "";
        bookId = getIntent().getStringExtra("BOOK_ID_EXIST");
        book = (BookEntity) getIntent().getSerializableExtra("BOOK");
        setContentView(R.layout.activity_reflow_reader);
        drawer = findViewById(R.id.reader_drawer);
        scroll = findViewById(R.id.reader_scroll);
        text = findViewById(R.id.reader_text);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("BOOK_TITLE"));
        toolbar.setNavigationIcon(new DrawerArrowDrawable(this));
        toolbar.setNavigationOnClickListener(v -> drawer.openDrawer(GravityCompat.START));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.reader_toc, new ReflowReaderTocFragment()).commit();
        }
    }

    /** The contents file of the downloaded book (a JSON array of entries), or null. */
    public String readDownloadedToc() {
        return PageFragment.readPart(this, bookId, "toc", true);
    }

    /** The top-level entries of the contents, as "id#label". */
    public void setTocEntries(ArrayList entries) {
        tocEntries = entries;
    }

    /** Opens the first chapter of the contents. */
    public void beginLoading() {
        if (!tocEntries.isEmpty()) {
            navigateToSection(((String) tocEntries.get(0)).split("#")[0]);
        }
    }

    /** Whether a section is among the book's sample sections. */
    public boolean isSampleSection(String path) {
        return book != null && book.getSampleSectionJsonArray().contains("\"" + path + "\"");
    }

    public void closeDrawer() {
        drawer.closeDrawers();
    }

    /** Opens a chapter at its start. */
    public void navigateToSection(String path) {
        currentSectionId = path;
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... v) {
                return PageFragment.readPart(ReflowReaderActivity.this, bookId, path, downloadedBook);
            }

            @Override
            protected void onPostExecute(String chapter) {
                if (isFinishing()) return;
                if (chapter == null) {
                    Toast.makeText(ReflowReaderActivity.this, getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
                    return;
                }
                PageFragment.showParagraphs(text, chapter);
                scroll.scrollTo(0, 0);
            }
        }.execute();
    }

    /** Goes to a paragraph of the open chapter ("no": its start). */
    public void jumpToParagraph(String id) {
        closeDrawer();
        View paragraph = text.findViewWithTag(id);
        scroll.scrollTo(0, paragraph == null ? 0 : paragraph.getTop());
    }
}
