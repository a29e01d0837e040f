/*
 * Shows the assessments of one store package in a grid. onCreateView builds the grid, and
 * onActivityCreated binds an adapter to the static assessments list. It starts a background load
 * only when that list is empty. The load task fetches "packages/{id}/assessments" and parses its
 * "data" array into entities on a worker thread, then appends them to the shared list on the UI
 * thread and refreshes the adapter. onDestroyView clears the list and cancels the task, so the
 * next view loads again.
 */
package com.galridex.reader.fragments;

import resources.IdRes;
import resources.IntegerRes;
import resources.LayoutRes;
import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import api.ApiResponse;

import app.adapters.AssessmentAdapter;
import com.galridex.reader.R;

import com.galridex.reader.activity.StorePackageDetailActivity;
import com.galridex.reader.entities.AssessmentEntity;
import com.galridex.reader.utility.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * This Fragment shows List of Assessment for a particular package.
 * 
 */

public class AssessmentListFragment extends Fragment {

    /**
     * Read once when the fragment object is constructed, so later changes to the activity's static
     * packageId do not reach this instance.
     */
    String packageId = StorePackageDetailActivity.packageId;
    public Activity activity;
    public RecyclerView recyclerView;
    public ProgressBar progressBar;
    /**
     * Static, so the list is shared by every instance and outlives a single view. It is filled on
     * the UI thread when a load completes and cleared in onDestroyView.
     */
    public static ArrayList assessments = new ArrayList();
    private AssessmentAdapter adapter;
    private AssessmentLoadTask loadTask;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter receives the shared static list itself, which the load task later appends
        // to.
        adapter = new AssessmentAdapter(activity, assessments);
        recyclerView.setAdapter(adapter);
        // A non-empty list means an earlier load already filled it, so no request is made and only
        // the spinner is hidden.
        if (assessments.size() == 0) {
            loadTask = new AssessmentLoadTask();
            loadTask.execute(packageId);
        } else {
            progressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.bookstore_books_fragment, container, false);
        recyclerView = (RecyclerView) view
                .findViewById(IdRes.bs_books_gridview);
        progressBar = (ProgressBar) view
                .findViewById(IdRes.bookstore_progress_bar);
        recyclerView.setLayoutManager(new GridLayoutManager(
                this.getActivity(),
                this.getResources().getInteger(
                        IntegerRes.assessment_catagory_columns)));
        return view;
    }

    @Override
    public void onDestroyView() {
        recyclerView = null;
        // Emptying the shared list is what makes the next onActivityCreated start a new request.
        assessments.clear();
        if (loadTask != null) {
            // A cancelled AsyncTask does not run onPostExecute, so results of an unfinished
            // request never reach the cleared list.
            loadTask.cancel(true);
        }
        super.onDestroyView();
    }

    private class AssessmentLoadTask extends AsyncTask<String, Object, String> {

        /**
         * Filled only on the worker thread and read in onPostExecute on the UI thread, so the
         * shared list is only touched on the UI thread.
         */
        private final ArrayList loaded = new ArrayList();

        protected String doInBackground(String... parms) {
            String response = null;
            String statusCode = "";
            // If the request throws, this default response stays in place, and its status code
            // decides below whether anything is parsed.
            ApiResponse apiResponse = new ApiResponse("",
                    AppUtils.DEFAULT_RESPONSE_CODE);
            HashMap<String, String> params = new HashMap<String, String>();
            try {
                apiResponse = ApiClient.get(
                        "packages/" + parms[0] + "/assessments", params);

            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            statusCode = Integer.toString(apiResponse.getStatusCode());
            // Only status 200 leads to parsing; any other code leaves loaded empty and the grid
            // stays blank.
            if (statusCode != null && statusCode.equals("200")) {
                try {
                    response = apiResponse.getBody();
                    JSONObject responseObject = new JSONObject(response);
                    JSONArray array = responseObject.getJSONArray("data");

                    for (int i = 0; i < array.length(); i++) {
                        AssessmentEntity entity = new AssessmentEntity();
                        JSONObject object = array.getJSONObject(i);
                        // The resource object and its title are required. A missing one throws
                        // JSONException, which ends the loop while entities added for earlier
                        // items stay in loaded.
                        JSONObject resource = object
                                .getJSONObject("galridex:resource");
                        // For example, {"_id":"a1","galridex:resource":{"galridex:title":"Quiz"}}
                        // yields id a1, title Quiz, an empty publisher and question count, and "0"
                        // for discount and mrp.
                        entity.setAssessmentId(object.optString("_id", ""));
                        entity.setAuthor("");
                        entity.setPublisher(resource
                                .optString("galridex:publisher", ""));
                        entity.setTitle(resource.getString("galridex:title"));
                        entity.setThumbnailUrl("");
                        entity.setTotalQuestionCount(resource.optString(
                                "galridex:totalQuestions", ""));
                        entity.setDiscount("0");
                        entity.setMrp("0");
                        loaded.add(entity);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // The result is always null; the outcome lives in loaded until posted to assessments.
            return null;
        }

        protected void onPostExecute(String result) {
            // Appending before showAssessments lets the size check there see the new items.
            assessments.addAll(loaded);
            showAssessments(result);
        }

        protected void showAssessments(String result) {
            super.onPostExecute(result);
            // The spinner is hidden whether or not anything was loaded.
            progressBar.setVisibility(View.GONE);
            if (assessments != null && assessments.size() > 0) {
                adapter.setItems(assessments);
            }
        }
    }

}
