/*
 * Shows recent assessment results as list items, each with the title, the score out of a total, a
 * percentage coloured by a 60 percent threshold, a report button and, for non-live assessments, a
 * take-test button. onCreateViewHolder inflates the item layout, and onBindViewHolder hands the
 * entity at that position to AssessmentViewHolder.bind. The click handlers look the entity up
 * again in the shared entities list, using the position stored in each button's tag. The report
 * button opens AssessmentAnalyticsActivity, while the take-test button goes through startLoadTask;
 * updateEntities swaps the list that all of these read.
 */
package app.adapters;

import AppResources.IdRes;
import AppResources.LayoutRes;
import com.galridex.reader.R;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.AssessmentAnalyticsActivity;
import com.galridex.reader.entities.AssessmentRecentEntity;
import com.galridex.reader.utility.AssessmentSubmitTask;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class AssessmentRecentAdapter extends RecyclerView.Adapter {

    /**
     * Raw list whose elements are cast to AssessmentRecentEntity on every read, in
     * onBindViewHolder and in both click handlers.
     */
    private ArrayList entities;
    private Context context;
    /**
     * Holds only the most recently started submit task; each startLoadTask call replaces it.
     */
    private AssessmentSubmitTask loadTask;


    public AssessmentRecentAdapter(Context context, ArrayList entities) {
        this.context = context;
        this.entities = entities;
    }

    /**
     * Builds the task from the entity's title and id plus the two caller flags and starts it at
     * once, so each call starts a new task.
     */
    public void startLoadTask(AssessmentRecentEntity entity, boolean isInstantReport, String postSubmitMessage) {
        loadTask = new AssessmentSubmitTask(context, entity.assessmentTitle, entity.assessmentId, isInstantReport, postSubmitMessage);
        // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of waiting
        // behind them on the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Replaces the list reference rather than copying into it, then redraws every row, because the
     * click handlers read entities at click time.
     */
    public void updateEntities(ArrayList entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the row position, not the entity, so an id moves with the position when the
        // list changes.
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        AssessmentViewHolder viewHolder = (AssessmentViewHolder) holder;
        AssessmentRecentEntity entity = (AssessmentRecentEntity) entities.get(position);
        viewHolder.bind(entity, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.assessment_recent_gridview_item, parent, false);
        return new AssessmentViewHolder(itemView);
    }

    private class AssessmentViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        TextView score;
        TextView percent;
        TextView showReportButton;
        TextView takeTestButton;
        View seperator;

        public AssessmentViewHolder(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(IdRes.asmt_title);
            score = (TextView) itemView.findViewById(IdRes.asmt_score);
            percent = (TextView) itemView.findViewById(IdRes.asmt_percent);
            seperator = (View) itemView.findViewById(IdRes.asmt_seperator);
            takeTestButton = (TextView) itemView.findViewById(IdRes.asmt_take_test_button);
            showReportButton = (TextView) itemView.findViewById(IdRes.asmt_show_report_button);
        }

        /**
         * Rebinds a possibly recycled holder, so every view whose state depends on the entity is
         * set explicitly in each call, including both visibility branches.
         */
        public void bind(AssessmentRecentEntity entity, int position) {

            title.setText(entity.getAssessmentTitle());

            String total;
            Double perc;

            // With no total the total is derived: for example, 4 questions give a displayed total
            // of "12", and the percentage is taken against that same 12.
            if (entity.getAssessmentTotalMarks() == null) {

                // Without a total, every question counts for 3 marks
                total = String.valueOf(entity.getTotalQuestions() * 3);

                perc  = ((entity.getMarksObtained() / (entity.getTotalQuestions() * 3)) * 100.0);

            } else {

                // With a total present, the displayed total and the percentage base are both that
                // stored value.
                total = String.valueOf(entity.getAssessmentTotalMarks());

                perc  = ((entity.getMarksObtained()/entity.getAssessmentTotalMarks()) * 100.0);

            }

            // The pattern always prints two decimals, and a value below 1 gets no leading digit,
            // for example 7.5 gives "7.50" and 0.5 gives ".50".
            DecimalFormat decimalFormat = new DecimalFormat("#.00");

            String obtainedText, percentText;

            // Below 60 both the marks and the percentage use the first colour, and 60 or more uses
            // the second, so 59.99 and 60 fall on opposite sides.
            if (perc < 60) {
                obtainedText = "<font color='#EB5054'>" + decimalFormat.format(entity.getMarksObtained()) + "</font>";
                // A zero or negative percentage is written as a plain "0%" instead of going
                // through the decimal format.
                percentText = perc <= 0 ? "<font color='#EB5054'>0%</font>" : "<font color='#EB5054'>"
                        + decimalFormat.format(perc)  + "%" + "</font>";
            } else {
                obtainedText = "<font color='#4CAF79'>" + decimalFormat.format(entity.getMarksObtained()) + "</font>";
                percentText = "<font color='#4CAF79'>" + decimalFormat.format(perc)  + "%" + "</font>";
            }


            // The pieces are HTML so that Html.fromHtml applies the font colours inside a single
            // TextView.
            score.setText(Html.fromHtml("Your Score : " + obtainedText +"/"+ total));
            percent.setText(Html.fromHtml("Percentage : " + percentText));

            // Live assessments hide the take-test button and its separator; every other type shows
            // them again, which matters when a recycled holder last showed a live one.
            if(entity.getAssessmentType().equalsIgnoreCase("live"))
            {
                seperator.setVisibility(View.GONE);
                takeTestButton.setVisibility(View.GONE);
            }
            else
            {
                seperator.setVisibility(View.VISIBLE);
                takeTestButton.setVisibility(View.VISIBLE);
            }


            // The position goes into each button's tag so that the listeners read the position of
            // the latest bind, not of the first one.
            showReportButton.setTag(position);
            takeTestButton.setTag(position);

            showReportButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Integer position = (Integer) v.getTag();
                    AssessmentRecentEntity asmEntity = (AssessmentRecentEntity) entities.get(position);

                    Intent assessmentAnIntent = new Intent(context, AssessmentAnalyticsActivity.class);
                    assessmentAnIntent.putExtra("ASSESSMENT_id", asmEntity.getAssessmentId());
                    // Title and type are trimmed before they are passed, and this path always
                    // sends a non-instant report with an empty post-submit message.
                    assessmentAnIntent.putExtra("ASSESSMENT_TITLE", asmEntity.getAssessmentTitle().trim());
                    assessmentAnIntent.putExtra("ASSESSMENT_TYPE", asmEntity.getAssessmentType().trim());
                    assessmentAnIntent.putExtra("INSTANT_REPORT", false);
                    assessmentAnIntent.putExtra("POST_SUBMIT_MESSAGE", "");
                    context.startActivity(assessmentAnIntent);

                }
            });

            takeTestButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer position = (Integer) v.getTag();
                    AssessmentRecentEntity asmEntity = (AssessmentRecentEntity) entities.get(position);
                    // Takes the same path as an external startLoadTask call, as a non-instant
                    // submit with an empty message.
                    startLoadTask(asmEntity, false, "");
                }
            });
        }
    }

}
