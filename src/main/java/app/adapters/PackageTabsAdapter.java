/*
 * Maps each tab title to a fragment. getItem turns a title equal to one of the localized item-type
 * names into a package path, and any other title into a description tab. TabFragment builds a
 * ListView or a padded ScrollView to match. It then starts a LoadTask that calls ApiClient off the
 * main thread and fills the view in onPostExecute.
 */
package app.adapters;

import com.galridex.reader.R;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.StorePackageDetailActivity;
import com.galridex.reader.utility.AppUtils;

import api.ApiClient;
import api.ApiResponse;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The tabs of a store package: one list per item type the package holds (eBooks, assessments,
 * videos, courses, each under its localized title) and the package's description last.
 */
public class PackageTabsAdapter extends FragmentStatePagerAdapter {

    private final ArrayList<String> titles;
    private final Context context;
    private final String webUrlId;

    public PackageTabsAdapter(FragmentManager fm, ArrayList<String> titles, Context context, String webUrlId) {
        super(fm);
        this.titles = titles;
        this.context = context;
        this.webUrlId = webUrlId;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public Fragment getItem(int position) {
        ApplicationLevel appLevel = ApplicationLevel.getInstance();
        String title = titles.get(position);
        String items = null;
        // Titles are compared with the strings of the current locale, so they match only when made
        // by the same getLocalizedString calls; a title equal to none leaves items null.
        if (title.equals(appLevel.getLocalizedString(R.string.ebooks, "ebooks"))) {
            items = "books";
        } else if (title.equals(appLevel.getLocalizedString(R.string.STORE_ASSESSMENTS_TAB, "STORE_ASSESSMENTS_TAB"))) {
            items = "assessments";
        } else if (title.equals(appLevel.getLocalizedString(R.string.videos, "videos"))) {
            items = "videos";
        } else if (title.equals(appLevel.getLocalizedString(R.string.courses, "courses"))) {
            items = "courses";
        }
        Fragment fragment = new TabFragment();
        Bundle bundle = new Bundle();
        if (items != null) {
            // The package id is read from the activity's static field when the fragment is made.
            // For the videos tab this gives "/packages/<id>/videos", whose leading slash
            // ApiClient.url strips before adding the base.
            bundle.putString("PATH", "/packages/" + StorePackageDetailActivity.packageId + "/" + items);
        } else {
            bundle.putString("WEB_URL_ID", webUrlId);
        }
        fragment.setArguments(bundle);
        return fragment;
    }

    /** One tab: the titles of the package's items at PATH, or else the description of package WEB_URL_ID. */
    public static class TabFragment extends Fragment {

        private ListView listView;
        private TextView descriptionView;
        private LoadTask loadTask;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // A new task for each view, since an AsyncTask can run only once and the view may be
            // created again.
            loadTask = new LoadTask();
            if (requireArguments().containsKey("PATH")) {
                listView = new ListView(requireContext());
                loadTask.execute(requireArguments().getString("PATH"));
                return listView;
            }
            ScrollView scrollView = new ScrollView(requireContext());
            descriptionView = new TextView(requireContext());
            // 16 dp in pixels: at density 2.0 this is 32.
            int padding = (int) (16 * getResources().getDisplayMetrics().density);
            descriptionView.setPadding(padding, padding, padding, padding);
            scrollView.addView(descriptionView);
            // A null first argument steers doInBackground to the description branch, with the
            // package id second.
            loadTask.execute(null, requireArguments().getString("WEB_URL_ID"));
            return scrollView;
        }

        @Override
        public void onDestroyView() {
            // After cancel, AsyncTask calls onCancelled instead of onPostExecute, so a late result
            // does not touch the destroyed view.
            loadTask.cancel(true);
            super.onDestroyView();
        }

        private class LoadTask extends AsyncTask<String, Void, Object> {
            @Override
            protected Object doInBackground(String... args) {
                try {
                    if (args[0] != null) {
                        ApiResponse response = ApiClient.get(args[0], new HashMap<String, String>());
                        // Any status but 200, like any exception below, gives null, and
                        // onPostExecute then leaves the tab empty.
                        if (response.getStatusCode() != 200) return null;
                        JSONArray data = new JSONObject(response.getBody()).getJSONArray("data");
                        ArrayList<String> names = new ArrayList<>();
                        for (int i = 0; i < data.length(); i++) {
                            // optString gives "" for an item with no title, but an item without
                            // its resource object throws, and the whole tab stays empty.
                            names.add(data.getJSONObject(i).getJSONObject("galridex:resource").optString("galridex:title"));
                        }
                        return names;
                    }
                    // The id is URL-encoded because it becomes a path segment. Only the first
                    // element of the returned data is used.
                    ApiResponse response = ApiClient.post("packages/description/" + URLEncoder.encode(args[1], "UTF-8"), new HashMap<String, String>());
                    if (response.getStatusCode() != 200) return null;
                    JSONObject item = new JSONObject(response.getBody()).getJSONArray("data").getJSONObject(0);
                    return AppUtils.parseEntity(item, "packages", null).getDescription();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            @SuppressWarnings("unchecked")
            protected void onPostExecute(Object result) {
                // getContext() is null once the fragment is detached, so a result that arrives
                // then is dropped.
                if (result == null || getContext() == null) return;
                // The result's type tells the branch apart. A list comes only from a PATH tab,
                // whose listView is set. A string comes only from a description tab, whose
                // descriptionView is set.
                if (result instanceof ArrayList) {
                    listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, (ArrayList<String>) result));
                } else {
                    // The description is HTML and is shown as styled text in compact mode.
                    descriptionView.setText(Html.fromHtml((String) result, Html.FROM_HTML_MODE_COMPACT));
                }
            }
        }
    }
}
