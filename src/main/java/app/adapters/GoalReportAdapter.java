/*
 * Shows one card per assessment goal with its title, marks, counts of correct, incorrect and
 * skipped questions, and a donut chart of the correct and incorrect shares. The constructor
 * fetches the four localized labels once, and onBindViewHolder reuses them on each row while the
 * holder only caches the row's views.
 */
package app.adapters;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.customviews.DonutChart;
import com.galridex.reader.entities.AssessmentGoalsEntity;

import java.util.ArrayList;

public class GoalReportAdapter extends RecyclerView.Adapter {

    private ArrayList<AssessmentGoalsEntity> items;
    /**
     * Localized once at construction, so a language change afterwards is not picked up by this
     * adapter.
     */
    private String marksText, correctText, incorrectText, skippedText;
    public GoalReportAdapter(ArrayList<AssessmentGoalsEntity> items){
        this.items = items;
        ApplicationLevel applicationLevel = ApplicationLevel.getInstance();
        marksText = applicationLevel.getLocalizedString(StringRes.marks,"marks");
        correctText = applicationLevel.getLocalizedString(StringRes.correct,"correct");
        incorrectText = applicationLevel.getLocalizedString(StringRes.incorrect,"incorrect");
        skippedText = applicationLevel.getLocalizedString(StringRes.skipped,"skipped");
    }

    @Override
    public int getItemCount() {
        // Calls size directly, so the list given to the constructor must not be null.
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates GoalViewHolder instances.
        GoalViewHolder goalViewHolder = (GoalViewHolder) holder;
        final AssessmentGoalsEntity goal = items.get(position);
        goalViewHolder.goalTitleView.setText(goal.getGoalTitle());
        goalViewHolder.marksLabel.setText(marksText);
        // The views named answered, unanswered and not visited receive the correct, incorrect and
        // skipped labels respectively.
        goalViewHolder.answeredText.setText(correctText);
        goalViewHolder.unansweredText.setText(incorrectText);
        goalViewHolder.notVisitedText.setText(skippedText);
        goalViewHolder.correctCountView.setText(String.valueOf(goal.getCorrectQuestions()));
        goalViewHolder.incorrectCountView.setText(String.valueOf(goal.getIncorrectQuestions()));
        goalViewHolder.skippedCountView.setText(String.valueOf(goal.getSkipped()));
        goalViewHolder.goalMarksView.setText(String.valueOf(goal.getMarksObtained()));

        // Shares of the full circle, in degrees
        int correctDonutIndex = goal.getTotalQuestions() == 0 ? 0 : (goal.getCorrectQuestions() * 360) / goal.getTotalQuestions();
        // Multiplying before dividing keeps precision: 7 of 20 correct gives 7*360/20 = 126
        // degrees, and 3 incorrect gives 54. Integer division truncates the result. A goal with
        // zero total questions gets zero-degree shares.
        int inCorrectDonutIndex = goal.getTotalQuestions() == 0 ? 0 : (goal.getIncorrectQuestions() * 360) / goal.getTotalQuestions();

        // Only the correct and incorrect angles are passed; how the chart fills the rest of the
        // circle is up to DonutChart.
        goalViewHolder.donutChart.setDonutChartIndexes(correctDonutIndex, inCorrectDonutIndex);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // A single layout serves every row, and viewType is ignored.
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.goal_wise_report_item, parent, false);

        return new GoalViewHolder(view);
    }

    /**
     * Holds the row's views, found once when the row is inflated, so binding only sets text and
     * chart values.
     */
    private class GoalViewHolder extends RecyclerView.ViewHolder{

        private TextView goalTitleView;
        private TextView goalMarksView;
        private TextView correctCountView;
        private TextView incorrectCountView;
        private TextView skippedCountView;
        private TextView marksLabel;
        private TextView answeredText;
        private TextView unansweredText;
        private TextView notVisitedText;

        private DonutChart donutChart;

        public GoalViewHolder(View view){
            super(view);
            goalTitleView = view.findViewById(IdRes.goal_title);
            goalMarksView = view.findViewById(IdRes.goal_marks);
            marksLabel = view.findViewById(IdRes.marks_label);
            correctCountView = view.findViewById(IdRes.correct_questions_count);
            incorrectCountView = view.findViewById(IdRes.incorrect_questions_count);
            skippedCountView = view.findViewById(IdRes.skipped_questions_count);
            answeredText = view.findViewById(IdRes.answered_text);
            unansweredText = view.findViewById(IdRes.unanswered_text);
            notVisitedText = view.findViewById(IdRes.not_visited_text);
            donutChart = view.findViewById(IdRes.donut_chart);
        }


    }

}
