/*
 * Binds a list of assessment entities into cards that show title, question count and total time,
 * with a take-test button and a show-report button. Each bind stores the row position in both
 * buttons' tags, and the click handlers read it back to find the assessment in the current list.
 * Take-test hands the assessment to the hosting detail activity. Show-report opens the analytics
 * screen with the assessment's id, trimmed title and type as extras. Attempt state and assessment
 * type decide which buttons and the separator are shown.
 */
package app.adapters;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.AssessmentAnalyticsActivity;
import com.galridex.reader.activity.AssessmentDetailActivity;
import com.galridex.reader.entities.AssessmentEntity;

import java.util.ArrayList;

public class AssessmentAdapter extends RecyclerView.Adapter {

    private ArrayList items;
    private Context context;
    private ApplicationLevel appLevel;
    private AssessmentDetailActivity activity;

    public static boolean showAttemptInfo = true;
    public static boolean pendingRefresh = false;
    public static String filterText = "";

    /**
     * The context must be an AssessmentDetailActivity, because it is cast to one here and the
     * take-test click calls startAssessment on it; any other context fails with a
     * ClassCastException at construction.
     */
    public AssessmentAdapter(Context context, ArrayList items) {
        this.items = items;
        this.context = context;
        this.appLevel = ApplicationLevel.getInstance();
        this.activity = (AssessmentDetailActivity) (context);
    }

    /**
     * Replaces the backing list and redraws every row, so the position tags set in bind point into
     * the new list once rows are rebound.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    private class AssessmentViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView totalTimeView;
        TextView questionCountView;
        TextView takeTestButton;
        TextView showReportButton;
        View separatorView;

        public AssessmentViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(IdRes.asmt_title);
            this.totalTimeView = itemView.findViewById(IdRes.asmt_total_time);
            this.questionCountView = itemView.findViewById(IdRes.asmt_question_count);
            this.takeTestButton = itemView.findViewById(IdRes.asmt_take_test_button);
            this.showReportButton = itemView.findViewById(IdRes.asmt_show_report_button);
            this.separatorView = itemView.findViewById(IdRes.asmt_seperator);
        }

        /**
         * The tag holds the position from the latest bind, so the lookup uses whatever list the
         * adapter holds at click time. The false and empty-string arguments go to startAssessment
         * as they stand.
         */
        private void onTakeTestClick(View v) {
            Integer clickedPosition = (Integer) v.getTag();
            AssessmentEntity assessment = (AssessmentEntity) items.get(clickedPosition);
            activity.startAssessment(assessment,false,"");
        }

        private void onShowReportClick(View v) {
            Integer clickedPosition = (Integer) v.getTag();
            AssessmentEntity assessment = (AssessmentEntity) items.get(clickedPosition);
            // Title and type are trimmed before going into the extras, so both must be non-null.
            // The id goes in unchanged, and the instant-report flag is fixed at false.
            Intent asmtIntent = new Intent(context, AssessmentAnalyticsActivity.class);
            asmtIntent.putExtra("ASSESSMENT_id", assessment.getAssessmentId());
            asmtIntent.putExtra("ASSESSMENT_TITLE",assessment.getTitle().trim());
            asmtIntent.putExtra("ASSESSMENT_TYPE",assessment.getType().trim());
            asmtIntent.putExtra("INSTANT_REPORT",false);
            asmtIntent.putExtra("POST_SUBMIT_MESSAGE","");
            context.startActivity(asmtIntent);
        }

        public void bind(final AssessmentEntity assessment, final int position) {
            this.titleView.setText(assessment.getTitle());
            takeTestButton.setTag(Integer.valueOf(position));
            showReportButton.setTag(Integer.valueOf(position));
            // Take-test is made visible first because a recycled view may still carry GONE from an
            // attempted live row.
            takeTestButton.setVisibility(View.VISIBLE);

            // Attempt state is a string compared with "true" exactly, so "TRUE" or "1" count as
            // not attempted. For example, an attempted "quiz" shows retake-test, report and
            // separator; an attempted "live" shows only the report; an unattempted one shows only
            // take-test.
            if(assessment.getIsAttempted().equals("true")) {
                showReportButton.setVisibility(View.VISIBLE);
                if(!assessment.getType().equals("live")){
                    takeTestButton.setText(appLevel.getLocalizedString(StringRes.retaketest,"retaketest"));
                    separatorView.setVisibility(View.VISIBLE);

                }else{
                    takeTestButton.setVisibility(View.GONE);
                    separatorView.setVisibility(View.GONE);
                }

            } else {
                takeTestButton.setText(appLevel.getLocalizedString(StringRes.taketest,"taketest"));
                showReportButton.setVisibility(View.GONE);
                separatorView.setVisibility(View.GONE);
            }

            // Count and time are passed unchanged as arguments to the localized format strings.
            this.questionCountView.setText(appLevel.getFormattedLocalizedString(StringRes.questionscount,"questionscount",assessment.getTotalQuestionCount()));
            this.totalTimeView.setText(appLevel.getFormattedLocalizedString(StringRes.time_in_minutes,"time_in_minutes",assessment.getTotalTime()));
            // Listeners are set again on each bind, and they read the position from the view tag
            // rather than capturing it.
            this.takeTestButton.setOnClickListener(view -> onTakeTestClick(view));
            this.showReportButton.setOnClickListener(view -> onShowReportClick(view));
        }
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        if(items!=null)
            return items.size();
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((AssessmentViewHolder)holder).bind((AssessmentEntity)this.items.get(position),position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.assessment_gridview_collumn_item, parent, false);
        return new AssessmentViewHolder(view);
    }

}
