/*
 * Holds the quiz summary sheet's views: a heading, a remaining-time group with its text, a
 * submit-threshold text, five count texts and the submit button. The private constructor looks
 * each one up by id from the inflated root. ViewsOnlyBinding supplies a data-binding base with
 * nothing to bind, so callers set texts and visibility themselves.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.galridex.reader.R;

/** Binds the quiz summary sheet (quiz_summary): heading, time texts, section counts and submit. */
public class QuizSummaryBinding extends ViewsOnlyBinding {

    public final TextView tvHeading;
    public final Button btnSubmit;
    /**
     * Typed as a plain View, so any view or group may carry this id, and callers can use only View
     * members, such as visibility, on it.
     */
    public final View remainingTimeGroup;
    public final TextView tvRemainingTime;
    public final TextView tvSubmitThreshold;
    public final TextView tvAnsweredCount;
    public final TextView tvNotVisitedCount;
    public final TextView tvUnansweredCount;
    public final TextView tvMarkedForReviewCount;
    public final TextView tvAnsweredMarkedCount;

    private QuizSummaryBinding(View root) {
        super(null, root, 0);
        tvHeading = root.findViewById(R.id.tv_heading);
        btnSubmit = root.findViewById(R.id.btn_submit);
        remainingTimeGroup = root.findViewById(R.id.remaining_time_group);
        tvRemainingTime = root.findViewById(R.id.tv_remaining_time);
        tvSubmitThreshold = root.findViewById(R.id.tv_submit_threshold);
        tvAnsweredCount = root.findViewById(R.id.tv_answered_count);
        tvNotVisitedCount = root.findViewById(R.id.tv_not_visited_count);
        tvUnansweredCount = root.findViewById(R.id.tv_unanswered_count);
        tvMarkedForReviewCount = root.findViewById(R.id.tv_marked_for_review_count);
        tvAnsweredMarkedCount = root.findViewById(R.id.tv_answered_marked_count);
    }

    /**
     * A true attachToRoot makes the inflater return the parent, and every lookup then runs from
     * there.
     */
    public static QuizSummaryBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return new QuizSummaryBinding(inflater.inflate(R.layout.quiz_summary, root, attachToRoot));
    }
}
