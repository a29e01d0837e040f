package com.galridex.reader.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.utility.SessionUtility;

import java.io.File;
import java.util.HashMap;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import api.ApiClient;
import api.ApiResponse;

/**
 * One page of a book (PAGE_ID of the book BOOK_ID_EXIST): its paragraphs as plain text. The page
 * comes from the server (books/{id}/chapters/{page}), or from the downloaded book's folder when
 * SOURCE is "offline".
 */
public class PageFragment extends Fragment {

    private LinearLayout text;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scroll = new ScrollView(inflater.getContext());
        text = new LinearLayout(inflater.getContext());
        text.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        scroll.addView(text);
        Bundle args = requireArguments();
        String bookId = args.getString("BOOK_ID_EXIST", requireActivity().getIntent().getStringExtra("BOOK_ID_EXIST"));
        boolean offline = "offline".equals(args.getString("SOURCE"));
        Context context = requireContext().getApplicationContext();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... v) {
                return readPart(context, bookId, args.getString("PAGE_ID"), offline);
            }

            @Override
            protected void onPostExecute(String page) {
                if (!isAdded()) return;
                if (page == null) {
                    Toast.makeText(context, getString(R.string.somethingwentwrong), Toast.LENGTH_LONG).show();
                } else {
                    showParagraphs(text, page);
                }
            }
        }.execute();
        return scroll;
    }

    /**
     * A part of a book ("toc" or a chapter or page id) as JSON: from the downloaded book's folder
     * (<download dir>/<user id>/<book id>/<part>.json), else from the server; null when it can't be had.
     */
    public static String readPart(Context context, String bookId, String part, boolean downloaded) {
        try {
            if (downloaded) {
                String dir = SessionUtility.getInstance(context).getDownloadDirectory("");
                return FileUtils.readFileToString(new File(dir + "/" + ApplicationLevel.getInstance().getUserId() + "/" + bookId, part + ".json"), "UTF-8");
            }
            ApiResponse response = ApiClient.get("books/" + bookId + (part.equals("toc") ? "/toc" : "/chapters/" + part), new HashMap<String, String>());
            return response.getStatusCode() == 200 ? response.getBody() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /** Shows a part's paragraphs ({"paragraphs":[{"id","text"}]}) in text, one view each, tagged with its id. */
    public static void showParagraphs(LinearLayout text, String part) {
        text.removeAllViews();
        try {
            JSONArray paragraphs = new JSONObject(part).getJSONArray("paragraphs");
            for (int i = 0; i < paragraphs.length(); i++) {
                TextView paragraph = new TextView(text.getContext());
                paragraph.setText(paragraphs.getJSONObject(i).getString("text"));
                paragraph.setTag(paragraphs.getJSONObject(i).getString("id"));
                paragraph.setPadding(0, 0, 0, Math.round(12 * text.getResources().getDisplayMetrics().density));
                text.addView(paragraph);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
