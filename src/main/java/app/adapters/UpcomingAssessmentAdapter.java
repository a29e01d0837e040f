/*
 * Lists upcoming assessments in a RecyclerView, each row showing title, subject, total time and a
 * button labelled with the start time. Tapping a row reports the assessment to the
 * AssessmentClickListener. Tapping the button runs an AssessmentSubmitTask on the thread pool with
 * that assessment's title and id. When the button text matches the localized "taketest" string,
 * the button text is aligned to the end; otherwise it returns to the gravity the layout gave it.
 */
package app.adapters;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.entities.AssessmentEntity;
import com.galridex.reader.utility.AssessmentSubmitTask;

import java.util.ArrayList;

public class UpcomingAssessmentAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held by reference and read on every count and bind; updateItems replaces it and refreshes
     * all rows.
     */
    private ArrayList<AssessmentEntity> items;
    private final AssessmentClickListener listener;


    public interface AssessmentClickListener {
        void onAssessmentClick(AssessmentEntity item);
    }


    public UpcomingAssessmentAdapter(Context context,
                                     ArrayList<AssessmentEntity> items,
                                     AssessmentClickListener listener) {
        this.items = items;
        this.context = context;
        this.listener = listener;
    }


    public void updateItems(ArrayList<AssessmentEntity> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        AssessmentViewHolder holder = (AssessmentViewHolder) viewHolder;
        holder.bind(items.get(position), position, listener);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.upcoming_assessment_list_item, parent, false);

        return new AssessmentViewHolder(itemView);
    }

    private class AssessmentViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView subtitle;
        TextView totalTime;
        Button takeTestButton;
        /**
         * Captured once from the freshly inflated layout, before any bind changes it, so bind can
         * restore it on recycled rows.
         */
        int defaultGravity;

        public AssessmentViewHolder(View itemView) {
            super(itemView);

            title = itemView.findViewById(IdRes.title);
            subtitle = itemView.findViewById(IdRes.sub_title);
            totalTime = itemView.findViewById(IdRes.total_time);
            takeTestButton = itemView.findViewById(IdRes.take_test_button);
            defaultGravity = takeTestButton.getGravity();
        }


        private void startAssessment(AssessmentEntity assessmentEntity, View view) {
            // The task receives false and an empty string as its last two arguments, and an empty
            // Void array as its execute parameters.
            new AssessmentSubmitTask(context, assessmentEntity.getTitle(),
                    assessmentEntity.getAssessmentId(), false, "")
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

        public void bind(AssessmentEntity item,
                         int position,
                         AssessmentClickListener listener) {

            title.setText(item.getTitle());
            subtitle.setText(item.getSubject());
            totalTime.setText(item.getTotalTime());
            // The button shows getStartTime. The check below therefore aligns it by whether that
            // value equals the taketest string, ignoring case.
            takeTestButton.setText(item.getStartTime());
            if (takeTestButton.getText().toString()
                    .equalsIgnoreCase(context.getString(StringRes.taketest))) {
                takeTestButton.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            } else {
                takeTestButton.setGravity(defaultGravity);
            }

            // Both listeners are replaced on every bind, so a recycled row acts on the item bound
            // last.
            itemView.setOnClickListener(view -> listener.onAssessmentClick(item));
            takeTestButton.setOnClickListener(view -> startAssessment(item, view));
        }
    }
}
