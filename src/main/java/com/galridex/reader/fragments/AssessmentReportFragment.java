/*
 * onCreateView does all the work in one pass. It reads the report entity from the arguments and
 * picks the live or practice part of the entity's JSON. It then fills the score and count texts,
 * shows the message when allowed, binds the goals to two lists and wires the solution link to an
 * AssessmentSubmitTask. If the chosen JSON part cannot be read, the layout is returned unfilled.
 */
package com.galridex.reader.fragments;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;
import com.galridex.reader.entities.AssessmentGoalsEntity;
import com.galridex.reader.entities.AssessmentReportEntity;
import com.galridex.reader.utility.AssessmentSubmitTask;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.ArrayList;

import app.adapters.GoalReportAdapter;
import app.adapters.GoalsAdapter;

/**
 * One report page of an assessment (REPORT_ENTITY): the live or the practice report of the
 * learner's latest attempt, with its score, counts, rank and goals, the post-submit message of an
 * instant report, and the way to the attempt's solutions.
 */
public class AssessmentReportFragment extends Fragment {

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_assessment_report, container, false);
        Bundle args = requireArguments();
        AssessmentReportEntity entity = (AssessmentReportEntity) args.getSerializable("REPORT_ENTITY");
        ApplicationLevel app = ApplicationLevel.getInstance();
        // Live or practice is decided by matching the title against the localized live-report
        // string: a title equal to that text selects liveReport, and any other title selects
        // practiceReport.
        boolean live = entity.getReportTitle().equals(app.getLocalizedString(R.string.live_test_report, "live_test_report"));
        JSONObject report;
        try {
            report = new JSONObject(entity.getReportData()).getJSONObject(live ? "liveReport" : "practiceReport");
        } catch (org.json.JSONException e) {
            // On bad or missing JSON the layout comes back with its default texts and no adapters,
            // and the solution link has no listener.
            return view;
        }
        ((TextView) view.findViewById(R.id.report_title)).setText(entity.getReportTitle());
        ((TextView) view.findViewById(R.id.report_score)).setText(getString(R.string.report_score,
                report.optString("marksObtained"), report.optString("totalMarks")));
        ((TextView) view.findViewById(R.id.report_counts)).setText(getString(R.string.report_counts,
                report.optInt("correctQuestions"), report.optInt("incorrectQuestions"), report.optInt("skippedQuestions"),
                report.optString("accuracy"), report.optInt("rank"), report.optInt("attempts")));
        TextView message = view.findViewById(R.id.report_message);
        // The message shows only when all three conditions hold: the report is instant, the
        // SHOW_MESSAGE_FLAG argument is true (absent counts as false), and the message is not
        // empty. The text is set either way, so only its visibility changes.
        boolean showMessage = entity.isInstantReport() && args.getBoolean("SHOW_MESSAGE_FLAG") && !entity.getPostSubmitMessage().isEmpty();
        message.setVisibility(showMessage ? View.VISIBLE : View.GONE);
        message.setText(entity.getPostSubmitMessage());

        // A report with no goals array becomes "[]", so Gson yields an empty list and both
        // adapters get a list rather than null.
        String goalsJson = report.optJSONArray("goals") == null ? "[]" : report.optJSONArray("goals").toString();
        ArrayList<AssessmentGoalsEntity> goals = new Gson().fromJson(goalsJson,
                new TypeToken<ArrayList<AssessmentGoalsEntity>>() { }.getType());
        RecyclerView goalsView = view.findViewById(R.id.report_goals);
        goalsView.setLayoutManager(new GridLayoutManager(getContext(), 2));
        // The same goals list feeds the two-column summary grid and the goal-wise list below it.
        goalsView.setAdapter(new GoalsAdapter(getContext(), goals));
        RecyclerView goalReportView = view.findViewById(R.id.report_goal_wise);
        goalReportView.setLayoutManager(new LinearLayoutManager(getContext()));
        goalReportView.setAdapter(new GoalReportAdapter(goals));

        TextView solution = view.findViewById(R.id.report_view_solution);
        solution.setText(app.getLocalizedString(R.string.view_solution, "view_solution"));
        // The task runs on the thread pool rather than AsyncTask's default serial executor, so it
        // does not queue behind other serial tasks. A report without attemptId passes "" as the
        // attempt.
        solution.setOnClickListener(v -> new AssessmentSubmitTask(requireContext(), args.getString("ASSESSMENT_TITLE"),
                args.getString("ASSESSMENT_ID"), "", "normal", true, false, false, false, null, false, true, "",
                report.optString("attemptId")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR));
        return view;
    }
}
