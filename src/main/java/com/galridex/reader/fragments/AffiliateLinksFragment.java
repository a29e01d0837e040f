/*
 * Shows a paged grid of the user's affiliate links or affiliate codes, chosen by the IS_LINK
 * argument and optionally filtered by a title search. LoadAffiliateTask does the loading in three
 * steps. onPreExecute sets the page offset. The background step fetches 12 items and turns each
 * JSON object into an AffiliateLinksEntity. onPostExecute appends them to the shared links list
 * and refreshes the adapter. The adapter calls back through setLoadMore for further pages,
 * getPageSize for the current offset, and onShareLink or onCopyLink for item actions. onCreateView
 * must run before onActivityCreated, which attaches the adapter and starts the first load.
 */
package com.galridex.reader.fragments;

import AppResources.IdRes;
import AppResources.IntegerRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import api.ApiResponse;

import app.adapters.AffiliateAdapter;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.AffiliateLinksEntity;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.ApiUrls;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AffiliateLinksFragment extends Fragment implements AffiliateAdapter.AffiliateListener {

    private ProgressBar progressBar;
    private RecyclerView courseList;
    private TextView noDataText;

    /**
     * The adapter holds this same list. Each task appends its page to it on the main thread, and
     * adapter.refresh() runs after a successful load.
     */
    private ArrayList links = new ArrayList<>();
    /**
     * True when the next task fetches the following page; onPostExecute clears it after every
     * completed load.
     */
    private boolean isRefreshing = false;
    private String searchQuery = "";
    /**
     * The skip value sent to the server, always a multiple of 12: 0, 12, 24 and so on.
     */
    private int pageOffset = 0;
    private boolean isAffiliateLinks = true;
    private boolean isSearching = false;

    private AffiliateAdapter adapter;

    private LoadAffiliateTask loadTask;

    private ProgressBar footerProgressBar;
    private ApplicationLevel applicationLevel;

    private Context context;

    private SessionUtility sessionUtility;

    @Override
    public void onShareLink(String link) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, link);
        sendIntent.setType("text/plain");

        startActivity(Intent.createChooser(sendIntent, applicationLevel.getLocalizedString(StringRes.share, "share")));
    }

    @Override
    public void onCopyLink(String link) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Copied", link);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(getActivity(), applicationLevel.getLocalizedString(StringRes.copied_to_clipboard, "copied_to_clipboard"), Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getPageSize() {
        return pageOffset;
    }

    @Override
    public void setLoadMore(boolean refresh) {
        isRefreshing = refresh;

        if (loadTask != null) {
            loadTask.cancel(true);
        }
        loadTask = new LoadAffiliateTask();
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    @SuppressLint("NotifyDataSetChanged")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no arguments the fragment keeps its link mode. With arguments that lack IS_LINK,
        // getBoolean returns false and the fragment shows codes.
        Bundle b = getArguments();
        if (b != null) {
            isAffiliateLinks = b.getBoolean("IS_LINK");
            if (b.containsKey("SEARCH_QUERY")) {
                isSearching = true;
                searchQuery = b.getString("SEARCH_QUERY");
                // A search starts from an empty list, so only filtered results are shown.
                links.clear();
            }
        }

        applicationLevel = ApplicationLevel.getInstance();

        if (getActivity() != null) {
            if (isAffiliateLinks)
                getActivity().setTitle(applicationLevel.getLocalizedString(StringRes.affiliatelinks, "affiliatelinks"));
            else
                getActivity().setTitle(applicationLevel.getLocalizedString(StringRes.affiliatecodes, "affiliatecodes"));
        }

        sessionUtility = SessionUtility.getInstance(getActivity());

        adapter = new AffiliateAdapter(getActivity(), links, this, isAffiliateLinks);

        courseList.setAdapter(adapter);

        // Loads only when the list is empty, so a fragment instance that still holds items is not
        // reloaded.
        if (links.size() == 0)
            setLoadMore(false);
    }

    @Override
    public void onAttach(@NonNull Context ctx) {
        super.onAttach(ctx);
        // Kept so the auth-mismatch handler in onPostExecute has a Context.
        this.context = ctx;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.store_courses_fragment, container, false);

        courseList = view.findViewById(IdRes.course_items_list);
        progressBar = view.findViewById(IdRes.course_progress_bar);
        footerProgressBar = view.findViewById(IdRes.course_footer_progress_bar);
        noDataText = view.findViewById(IdRes.no_data_text);
        courseList.setLayoutManager(new GridLayoutManager(getActivity(), getResources().getInteger(IntegerRes.store_courses_columns_count_list)));

        return view;
    }

    public class LoadAffiliateTask extends AsyncTask<Void, Integer, String> {
        /**
         * Filled on the background thread and merged into links only in onPostExecute on the main
         * thread. The list the adapter reads is therefore changed only on the main thread.
         */
        private final ArrayList pageItems = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            noDataText.setVisibility(View.GONE);
            if (isRefreshing) {
                // Load-more advances by one page, for example 12 to 24; a fresh load resets to 0.
                pageOffset += 12;
                progressBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            } else {
                pageOffset = 0;
                progressBar.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            }
        }

        protected String fetchAffiliateData(Void... params) {
            // If the request throws, this placeholder with an empty body is what the checks below
            // see.
            ApiResponse resp = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

            Map<String, String> requestData = new HashMap<>();
            requestData.put("limit", "12");
            requestData.put("skip", pageOffset + "");
            requestData.put("sortBy", "createdDate");
            requestData.put("sortDir", "-1");
            if (isSearching) {
                try {
                    JSONObject queriesObj = new JSONObject();
                    // The search text is matched against the nested title key and sent as a JSON
                    // string in the "queries" parameter.
                    queriesObj.put("galridex:resource.galridex:title", searchQuery);
                    requestData.put("queries", queriesObj.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            String apiUrlEndPoint;
            if (isAffiliateLinks)
                apiUrlEndPoint = "users/affiliatelinks/get";
            else
                apiUrlEndPoint = "users/affiliatecodes/get";

            try {
                resp = ApiClient.get(apiUrlEndPoint, requestData);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            // A token mismatch is recognised by exact body text and checked before the status
            // code.
            if (resp.getBody().equals("Auth token do not match"))
                return "Auth token do not match";

            // The user's refer code becomes the affCode parameter in each built link.
            String siteName = sessionUtility.getUserField("referCode");
            if (resp.getStatusCode() == 200) {
                try {
                    JSONObject respObj = new JSONObject(resp.getBody());
                    JSONArray rawObjects = respObj.getJSONArray("data");

                    for (byte i = 0; i < rawObjects.length(); i++) {
                        if (isAffiliateLinks)
                            pageItems.add(buildAffiliateLinkEntity(rawObjects.getJSONObject(i), sessionUtility.getOrgDomainName(), siteName));
                        else
                            pageItems.add(buildAffiliateCodeEntity(rawObjects.getJSONObject(i)));
                    }

                    return "true";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            return "false";
        }

        @SuppressLint("NotifyDataSetChanged")
        @Override
        protected void onPostExecute(String result) {

            // Skips all view work if the fragment has been detached while the request ran.
            if (!isAdded()) return;
            if (getActivity() == null) {
                return;
            }

            footerProgressBar.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            isRefreshing = false;

            // On a token mismatch the shared handler runs with the stored context and the hosting
            // activity is closed.
            if (result.equals("Auth token do not match")) {
                cancel(true);
                AppUtils.handleAuthTokenMismatch(context);
                getActivity().finish();
            } else if (result.equalsIgnoreCase("true")) {
                links.addAll(pageItems);
                adapter.refresh();

                // The no-data message appears only when the adapter reports no items at all, not
                // when a later page comes back empty.
                if (adapter.getItemCount() == 0) {
                    noDataText.setText(applicationLevel.getLocalizedString(StringRes.no_data_found, "no_data_found"));
                    noDataText.setVisibility(View.VISIBLE);
                }
            } else {
                Toast.makeText(getActivity(), applicationLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
            // The adapter's shared autoLoadTriggered flag is reset after every completed load,
            // whatever the result.
            if (AffiliateAdapter.autoLoadTriggered)
                AffiliateAdapter.autoLoadTriggered = false;
        }

        @Override
        protected String doInBackground(Void... voids) {
            return fetchAffiliateData(voids);
        }
    }

    /**
     * Builds a code entry. The code itself becomes the link. The course id comes from contentId,
     * then _id, then an empty string. With no id, the title becomes "All courses".
     */
    private AffiliateLinksEntity buildAffiliateCodeEntity(JSONObject codeObj) throws JSONException {
        AffiliateLinksEntity entity = new AffiliateLinksEntity();
        entity.setLink(codeObj.getString("code"));

        String courseID;
        if (codeObj.has("contentId")) {
            courseID = codeObj.getString("contentId");
        } else {
            courseID = codeObj.optString("_id", "");
        }
        entity.setCourseId(courseID);
        // Only the first course of a comma-separated list is used for the cover and title check
        if (courseID.contains(",")) {
            // The full id list is kept on the entity; for example, "a1,b2" stores "a1,b2", but the
            // cover URL uses only "a1".
            courseID = courseID.split(",")[0];
        }

        // Getting the course cover image
        entity.setThumbnailUrl(ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "courses/" + courseID + "/cover?v=99");

        // Getting the course title
        if (courseID.isEmpty()) {
            // Global Affiliate Code - 'All Courses'
            entity.setTitle("All courses");
        } else {
            // Course Specific Affiliate Code - 'Courses'
            if (codeObj.has("course") && codeObj.get("course") instanceof JSONArray) {
                JSONArray courseObjects = codeObj.getJSONArray("course");
                if (courseObjects.length() > 1) {
                    String courseNames = "";
                    for (byte k = 0; k < courseObjects.length(); k++) {
                        courseNames += ", " + courseObjects.getJSONObject(k).getJSONObject("galridex:resource").getString("galridex:title");
                    }
                    // Each name is prefixed with ", " and only the first character is removed, so
                    // titles A and B give " A, B" with a leading space.
                    entity.setTitle(courseNames.substring(1));
                } else {
                    // An empty course array throws JSONException here, which makes the whole page
                    // fail in fetchAffiliateData.
                    entity.setTitle(courseObjects.getJSONObject(0).getJSONObject("galridex:resource").getString("galridex:title"));
                }
            }
        }

        return entity;
    }

    private AffiliateLinksEntity buildAffiliateLinkEntity(JSONObject linkObj, String siteURL, String siteName) throws JSONException {
        AffiliateLinksEntity entity = new AffiliateLinksEntity();
        entity.setCourseId(linkObj.getString("_id"));
        entity.setTitle(linkObj.getJSONObject("galridex:resource").getString("galridex:title"));
        entity.setLink(siteURL.startsWith("http") ?
                siteURL + "/s/store/courses/description/" + entity.getCourseId() + "--" + linkObj.getJSONObject("galridex:resource").getString("galridex:courseUrl") + "?affCode=" + siteName :
                "https://" + siteURL + "/s/store/courses/description/" + entity.getCourseId() + "--" + linkObj.getJSONObject("galridex:resource").getString("galridex:courseUrl") + "?affCode=" + siteName);

        // Getting the course cover image
        entity.setThumbnailUrl(ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "courses/" + linkObj.getString("_id") + "/cover?v=99");

        return entity;
    }
}
