/*
 * The tab title from the arguments drives every step: it picks the grid's column count, goes to
 * the server as the tab query parameter, chooses the entity class each JSON item is parsed into,
 * and picks the adapter. onCreateView starts a LoadTask at once; its background step fetches and
 * parses, and onPostExecute hides the progress bar and then installs the adapter or shows an error
 * toast. onDestroyView cancels the task, and subject and upcoming taps come back through the two
 * listener interfaces.
 */
package com.galridex.reader.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.activity.AssessmentDetailActivity;
import com.galridex.reader.entities.AssessmentCategoryEntity;
import com.galridex.reader.entities.AssessmentEntity;
import com.galridex.reader.entities.AssessmentRecentEntity;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import api.ApiClient;
import api.ApiResponse;
import app.adapters.AssessmentCategoryAdapter;
import app.adapters.AssessmentRecentAdapter;
import app.adapters.UpcomingAssessmentAdapter;

/**
 * One tab of the learner's assessment library (TAB_TITLE "Recent", "All Assessments" or
 * "Upcoming"), from users/library/assessments: the recent attempts with their scores, the subjects
 * (a tap opens the subject's chapters and tests), or the live tests to come.
 */
public class AssessmentLibraryFragment extends Fragment
        implements AssessmentCategoryAdapter.OnCategoryClickListener, UpcomingAssessmentAdapter.AssessmentClickListener {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    /**
     * Set in onCreateView before the task starts, then read by both LoadTask steps; the parsed
     * class and the chosen adapter agree only because both read this same value.
     */
    private String tab;
    private LoadTask loadTask;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bookstore_books_fragment, container, false);
        // A missing TAB_TITLE gives "", which falls through to the subject (category) path
        // everywhere below.
        tab = requireArguments().getString("TAB_TITLE", "");
        recyclerView = view.findViewById(R.id.bs_books_gridview);
        progressBar = view.findViewById(R.id.bookstore_progress_bar);
        // Only the "All Assessments" tab uses a multi-column grid, with the count taken from
        // resources; every other tab gets one column.
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(),
                tab.equals("All Assessments") ? getResources().getInteger(R.integer.assessment_catagory_columns) : 1));
        loadTask = new LoadTask();
        loadTask.execute();
        return view;
    }

    @Override
    public void onDestroyView() {
        // cancel(true) interrupts the request and makes AsyncTask skip onPostExecute, which would
        // otherwise touch progressBar and recyclerView after their view is gone.
        loadTask.cancel(true);
        super.onDestroyView();
    }

    @Override
    public void onCategoryClick(AssessmentCategoryEntity category) {
        Intent intent = new Intent(getActivity(), AssessmentDetailActivity.class);
        intent.putExtra("PACKAGE_ID", category.getId());
        intent.putExtra("TITLE", category.getSubjectName());
        // The chapters go as a Gson JSON string, so the receiving screen has to parse the same
        // structure back.
        intent.putExtra("CHAPTERS", new Gson().toJson(category.getChapters()));
        startActivity(intent);
    }

    @Override
    public void onAssessmentClick(AssessmentEntity item) {
        // A tap on an upcoming test only shows its title and start time in a toast.
        Toast.makeText(getActivity(), item.getTitle() + ": " + item.getStartTime(), Toast.LENGTH_SHORT).show();
    }

    private class LoadTask extends AsyncTask<Void, Void, ArrayList<Object>> {
        @Override
        protected ArrayList<Object> doInBackground(Void... v) {
            Map<String, String> params = new HashMap<>();
            params.put("tab", tab);
            // For example, "Recent" parses into AssessmentRecentEntity, "Upcoming" into
            // AssessmentEntity, and "All Assessments" or any other value into
            // AssessmentCategoryEntity; onPostExecute must make the same three-way choice.
            Class<?> type = tab.equals("Recent") ? AssessmentRecentEntity.class
                    : tab.equals("Upcoming") ? AssessmentEntity.class : AssessmentCategoryEntity.class;
            try {
                ApiResponse response = ApiClient.get("users/library/assessments", params);
                // A status other than 200, or any exception below (network failure, missing data
                // array, bad item), returns null, which onPostExecute turns into the error toast.
                // An empty data array is not an error and gives an empty list.
                if (response.getStatusCode() != 200) return null;
                JSONArray data = new JSONObject(response.getBody()).getJSONArray("data");
                ArrayList<Object> list = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    list.add(new Gson().fromJson(data.getJSONObject(i).toString(), type));
                }
                return list;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(ArrayList<Object> result) {
            // Hidden on both outcomes, so the spinner does not stay up after a failure.
            progressBar.setVisibility(View.GONE);
            if (result == null) {
                Toast.makeText(getActivity(), R.string.somethingwentwrong, Toast.LENGTH_SHORT).show();
                return;
            }
            if (tab.equals("Recent")) {
                recyclerView.setAdapter(new AssessmentRecentAdapter(getActivity(), result));
            } else if (tab.equals("Upcoming")) {
                // The compiler rejects a direct cast from ArrayList<Object> to
                // ArrayList<AssessmentEntity>, hence the step through ArrayList<?>. The list holds
                // only AssessmentEntity items because doInBackground chose that class for the same
                // tab.
                ArrayList<AssessmentEntity> upcoming = (ArrayList<AssessmentEntity>) (ArrayList<?>) result;
                recyclerView.setAdapter(new UpcomingAssessmentAdapter(getActivity(), upcoming, AssessmentLibraryFragment.this));
            } else {
                recyclerView.setAdapter(new AssessmentCategoryAdapter(getActivity(), result, AssessmentLibraryFragment.this));
            }
        }
    }
}
