package com.galridex.reader.activity;

import android.os.Bundle;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.fragments.MainPdfReaderTocFragment;
import com.galridex.reader.utility.SessionUtility;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONObject;

import storage.BookStorage;

/**
 * The reader of a downloaded PDF book (BOOK_ID_EXIST, BOOK_TITLE): the file kept at download
 * (<download dir>/<user id>/<book id>.spk) in the PDF viewer, with the book's contents
 * (MainPdfReaderTocFragment, from the book kept offline) in the drawer. An entry of the contents
 * names its page; choosing it shows that page.
 */
public class MainPdfReaderActivity extends PdfReaderActivity {

    private DrawerLayout drawer;
    private Toolbar toolbar;
    private PDFView pdfView;
    private String bookId;
    /** The page that shows (from 0), kept across a restart of the screen. */
    int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookId = getIntent().getStringExtra("BOOK_ID_EXIST");
        page = savedInstanceState == null ? 0 : savedInstanceState.getInt("page");
        setContentView(R.layout.activity_main_pdf_reader);
        drawer = findViewById(R.id.reader_drawer);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getIntent().getStringExtra("BOOK_TITLE"));
        pdfView = findViewById(R.id.pdfView);
        String dir = SessionUtility.getInstance(this).getDownloadDirectory("");
        pdfView.fromFile(new File(dir + "/" + ApplicationLevel.getInstance().getUserId() + "/" + bookId + ".spk"))
                .defaultPage(page).onPageChange((shown, count) -> page = shown).load();
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.reader_toc, new MainPdfReaderTocFragment()).commit();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("page", page);
    }

    /** The book's contents (a JSON array of entries) from the book kept offline, or null. */
    public String getTocJson() {
        try {
            JSONArray books = new JSONObject(BookStorage.readBookData(ApplicationLevel.getInstance().getUserId(), this)).getJSONArray("data");
            for (int i = 0; i < books.length(); i++) {
                JSONObject book = books.getJSONObject(i);
                if (book.getJSONObject("galridex:resource").getString("id").equals(bookId)) return book.getJSONArray("toc").toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /** The contents are ready: the toolbar's button opens them. */
    public void onTocLoaded() {
        toolbar.setNavigationIcon(new DrawerArrowDrawable(this));
        toolbar.setNavigationOnClickListener(v -> drawer.openDrawer(GravityCompat.START));
    }

    public void onTocPageRequested() {
        drawer.closeDrawers();
    }

    /** Shows the page an entry names (its number, from 1). */
    public void onTocPageSelected(String pageId) {
        page = Integer.parseInt(pageId) - 1;
        pdfView.jumpTo(page);
    }
}
