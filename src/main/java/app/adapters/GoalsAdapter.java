/*
 * Shows assessment goals in a RecyclerView, one cell per goal with its title, a circular progress
 * indicator and a remark. GoalViewHolder.bind parses and rounds the goal's completion percentage,
 * then chooses one of three colour bands and remarks by threshold. A percentage equal to "nan"
 * selects instead a grey, zero-percent look with a localized unattempted remark. updateItems swaps
 * the list reference and refreshes every cell.
 */
package app.adapters;

import AppResources.ColorRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.customviews.CircleProgressView;
import com.galridex.reader.entities.AssessmentGoalsEntity;

import java.util.ArrayList;

public class GoalsAdapter extends RecyclerView.Adapter {


    private Context context;


    /**
     * Package-private and held by reference. Count and binding both read it directly.
     */
    ArrayList<AssessmentGoalsEntity> items;

    public GoalsAdapter(Context context, ArrayList<AssessmentGoalsEntity> items) {
        this.items = items;
        this.context = context;
    }

    public void updateItems(ArrayList<AssessmentGoalsEntity> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // Binding is delegated to the holder, which owns all per-cell styling.
        GoalViewHolder holder = (GoalViewHolder) viewHolder;
        holder.bind(items.get(position), position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.goals_gridview_collumn_item, parent, false);

        return new GoalViewHolder(itemView);
    }

    private class GoalViewHolder extends RecyclerView.ViewHolder {
        CircleProgressView progressCircle;
        TextView goalTitle;
        TextView remarkText;

        public GoalViewHolder(View itemView) {
            super(itemView);

            progressCircle = itemView.findViewById(IdRes.circleView);
            goalTitle = itemView.findViewById(IdRes.asmt_goals_textview);
            remarkText = itemView.findViewById(IdRes.asmt_remark_textview);
        }

        /**
         * Every branch sets the circle's bar and rim colours and its text, so a recycled cell does
         * not keep the previous goal's values for these.
         */
        public void bind(AssessmentGoalsEntity item, int position) {
            goalTitle.setText(item.getGoalTitle());

            // "nan" marks a goal that has not been attempted
            if (!item.getCompletePercentage().equals("nan")) {
                // The percentage arrives as a string. For example, "66.4" parses to 66.4 and
                // Math.round gives 66 as a long, then cast to int. A string other than "nan" that
                // is not a valid double throws NumberFormatException here.
                int complectPercetangeInt = (int) Math.round(Double.parseDouble(item.getCompletePercentage()));

                progressCircle.setMaxValue(100f);
                progressCircle.setValue(0);

                // The bands are 66 and above, 35 to 65, and below 35. For example, 65.5 rounds to
                // 66 and lands in the top band, while 34.4 rounds to 34 and lands in the lowest.
                if (complectPercetangeInt >= 66) {
                    progressCircle.setBarColor(0xFF009688);
                    progressCircle.setRimColor(0xAA83D0C9);
                    progressCircle.setUnitColor(0xFF009688);
                    progressCircle.setValueAnimated(complectPercetangeInt);
                    progressCircle.setText(complectPercetangeInt + "%");
                    progressCircle.setupPaints();
                    remarkText.setTextColor(0xFF009688);

                    String remark = context.getResources().getString(StringRes.remark_outstanding);
                    remarkText.setText(remark);

                } else if (complectPercetangeInt >= 35) {
                    progressCircle.setBarColor(0xFFFFCF75);
                    progressCircle.setRimColor(0xAAFFEA96);
                    progressCircle.setUnitColor(0xFFFFCF75);
                    progressCircle.setValueAnimated(complectPercetangeInt);
                    progressCircle.setText(complectPercetangeInt + "%");
                    progressCircle.setupPaints();
                    remarkText.setTextColor(0xFFFFCF75);

                    String remark = context.getResources().getString(StringRes.remark_good_performance);
                    remarkText.setText(remark);


                } else {
                    progressCircle.setBarColor(0xFFFA5C6C);
                    progressCircle.setRimColor(0xAAFF99A7);
                    progressCircle.setUnitColor(0xFFFA5C6C);
                    progressCircle.setValueAnimated(complectPercetangeInt);
                    progressCircle.setText(complectPercetangeInt + "%");
                    progressCircle.setupPaints();
                    remarkText.setTextColor(0xFFFA5C6C);

                    String remark = context.getResources().getString(StringRes.remark_bad_performance);
                    remarkText.setText(remark);


                }

            } else {

                // The unattempted look sets the value to 0 directly rather than animating it, and
                // shows "0%". Its remark comes from ApplicationLevel's lookup by id and key,
                // whereas the banded remarks come straight from resources.
                progressCircle.setMaxValue(100f);
                progressCircle.setBarColor(0xFFD6D6D6);
                progressCircle.setRimColor(0xFFD6D6D6);
                progressCircle.setText("0%");
                progressCircle.setValue(0f);

                String remarkTextstr = ApplicationLevel.getInstance().getLocalizedString(StringRes.remark_un_attempted, "remark_un_attempted");
                remarkText.setText(remarkTextstr);
                remarkText.setTextColor(context.getResources().getColor(ColorRes.text_color_normal));
            }
        }
    }
}
