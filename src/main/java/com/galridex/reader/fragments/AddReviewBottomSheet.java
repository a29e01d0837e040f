/*
 * A bottom sheet that collects a star rating and review text for one course and posts them in the
 * background. Submit becomes usable once the rating bar reports a rating above zero. Pressing it
 * starts a SubmitReviewTask, which posts to the course's review path. Its result either switches
 * the sheet into a submitted state or dismisses it with a toast. Whether ratingSubmittedLayout is
 * visible is the only record of that state: submit, cancel and onDismiss all test it. In the
 * submitted state, submit just closes the sheet, cancel calls onDone and then the dismissal calls
 * onDismissed.
 */
package com.galridex.reader.fragments;

import AppResources.ColorRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import AppResources.StyleRes;
import com.galridex.reader.R;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.button.MaterialButton;
import com.idlestar.ratingstar.RatingStarView;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.ScreenUtils;

import api.ApiClient;
import api.ApiResponse;

import java.util.HashMap;
import java.util.Map;

public class AddReviewBottomSheet extends BottomSheetDialogFragment {
    private RatingStarView ratingBar;
    private AppCompatEditText reviewEditText;
    private MaterialButton submitButton;
    private MaterialButton cancelButton;
    private LinearLayoutCompat ratingLayout;
    private LinearLayoutCompat ratingSubmittedLayout;
    private ReviewSheetListener listener;
    private String courseId;

    /**
     * Only the latest task is kept; starting a new submission cancels the previous one first.
     */
    private SubmitReviewTask submitTask;
    private ProgressBar progressBar;
    private ApplicationLevel applicationLevel;

    /**
     * The course id is used only to build the review endpoint path, for example
     * "/courses/abc/review/add" for id "abc". It goes in the arguments, so a rebuilt sheet still
     * has it.
     */
    public static AddReviewBottomSheet newInstance(String courseId) {
        Bundle args = new Bundle();
        args.putString("courseId", courseId);
        AddReviewBottomSheet fragment = new AddReviewBottomSheet();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getTheme() {
        return StyleRes.CustomBottomSheetDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read back from the arguments on every creation, so it survives the system recreating the
        // sheet.
        courseId = requireArguments().getString("courseId");
        setStyle(STYLE_NORMAL, StyleRes.DialogStyle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.add_review_bottom_sheet, container, false);

        ratingBar = view.findViewById(IdRes.add_user_rating_bar);
        reviewEditText = view.findViewById(IdRes.add_review_edit_text);
        submitButton = view.findViewById(IdRes.post_review_button);
        ratingLayout = view.findViewById(IdRes.ll_rating);
        ratingSubmittedLayout = view.findViewById(IdRes.ll_rating_submitted);
        cancelButton = view.findViewById(IdRes.btn_cancel);

        progressBar = view.findViewById(IdRes.progress_bar);
        // Stays hidden until a submission is in flight, and is hidden again when the task's result
        // arrives.
        progressBar.setVisibility(View.GONE);
        applicationLevel = ApplicationLevel.getInstance();
        submitButton.setText(applicationLevel.getLocalizedString(StringRes.submit, "submit"));
        // All-caps styling applies only when the package-name string resource contains this text.
        if (getString(StringRes.packageName).contains("stucor"))
            submitButton.setAllCaps(true);
        reviewEditText.setHint(applicationLevel.getLocalizedString(StringRes.write_a_review_hint, "write_a_review_hint"));

        // Wait briefly so the rating bar has applied the new rating before it is read
        ratingBar.setOnClickListener(v -> new Handler().postDelayed(this::updateSubmitState, 200));

        submitButton.setOnClickListener(this::onSubmitClicked);
        cancelButton.setOnClickListener(this::onCancelClicked);

        return view;
    }

    /**
     * Enables submit for any positive rating, for example 3 stars, and disables it again when the
     * rating reads 0.
     */
    private void updateSubmitState() {
        if (ratingBar.getRating() > 0)
            enableSubmitButton();
        else
            disableSubmitButton();
    }

    /**
     * Does nothing until setListener has been called. Once the review is submitted, this button
     * reads "done" and only closes the sheet. Otherwise it locks the button and shows progress
     * before starting the task.
     */
    private void onSubmitClicked(View v) {
        if (listener == null) return;
        if (ratingSubmittedLayout.getVisibility() == View.VISIBLE) {
            dismiss();
            return;
        }
        submitButton.setTextColor(getResources().getColor(ColorRes.colorPrimary));
        submitButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        if (submitTask != null)
            submitTask.cancel(true);
        // The float rating is truncated, so a rating of 3.5 is sent as 3.
        submitTask = new SubmitReviewTask((int) ratingBar.getRating());
        // Runs on the thread pool rather than the default serial executor, so this post does not
        // queue behind other AsyncTasks. The review text becomes messages[0] in submitReview.
        submitTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, reviewEditText.getText().toString());
    }

    /**
     * After a submission this button reads "view review". The listener gets onDone first, then
     * dismiss() triggers onDismiss, which also sends onDismissed.
     */
    private void onCancelClicked(View v) {
        if (ratingSubmittedLayout.getVisibility() == View.VISIBLE)
            listener.onDone();
        dismiss();
    }

    /**
     * Greys the button out and resets its label, so it cannot be pressed until a rating is chosen.
     */
    public void disableSubmitButton() {
        submitButton.setTextColor(getResources().getColor(ColorRes.gray2));
        submitButton.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), ColorRes.gray));
        submitButton.setEnabled(false);
        submitButton.setText(applicationLevel.getLocalizedString(StringRes.submit, "submit"));

    }

    /**
     * Restores the primary styling and the submit label; showReviewSubmitted may later replace the
     * label with "done".
     */
    public void enableSubmitButton() {
        submitButton.setTextColor(getResources().getColor(ColorRes.white));
        submitButton.setBackgroundTintList(ContextCompat.getColorStateList(getActivity(), ColorRes.colorPrimary));
        submitButton.setEnabled(true);
        submitButton.setText(applicationLevel.getLocalizedString(StringRes.submit, "submit"));
    }

    /**
     * Swapping these two layouts is what moves the sheet into the submitted state that the click
     * handlers and onDismiss check.
     */
    public void showReviewSubmitted() {
        ratingLayout.setVisibility(View.GONE);
        ratingSubmittedLayout.setVisibility(View.VISIBLE);
        cancelButton.setText(applicationLevel.getLocalizedString(StringRes.view_review, "view_review"));
        submitButton.setText(applicationLevel.getLocalizedString(StringRes.done, "done"));
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (ratingSubmittedLayout.getVisibility() == View.VISIBLE)
            listener.onDismissed();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void setListener(ReviewSheetListener listener) {
        this.listener = listener;
    }

    public interface ReviewSheetListener {
        void onDone();
        void onDismissed();
    }

    /**
     * An inner class, so it reads the sheet's courseId and views directly; the rating is captured
     * when the task is built.
     */
    public class SubmitReviewTask extends AsyncTask<String, Integer, String> {
        int rating;

        private SubmitReviewTask(int rating) {
            this.rating = rating;
        }

        /**
         * Runs on the background thread. It returns "no_internet" when there is no network and
         * "true" only on HTTP 200. Any other status or a thrown exception gives "false".
         */
        protected String submitReview(String... messages) {
            String message = "false";
            try {
                if (!AppUtils.isNetworkAvailable(getActivity()))
                    return "no_internet";
                Map<String, String> submitReviewParams = new HashMap<>();
                submitReviewParams.put("rating", String.valueOf(rating));
                submitReviewParams.put("text", messages[0]);

                ApiResponse response = ApiClient.post("/courses/" + courseId + "/review/add", submitReviewParams);
                if (response.getStatusCode() == 200)
                    message = "true";
            } catch (Exception e) {
                e.printStackTrace();
            }
            return message;
        }

        /**
         * Runs on the main thread after the post completes. It returns early if the fragment is
         * detached or the activity is finishing, because getResources and dismiss need an attached
         * fragment.
         */
        protected void handleResult(String result) {
            super.onPostExecute(result);

            if (!isAdded()) return;
            if (requireActivity().isFinishing()) {
                return;
            }

            progressBar.setVisibility(View.GONE);

            // The shared static flag is set whatever the outcome of the request.
            ScreenUtils.isCourseRequestSent = true;

            // Re-enabled before the switch; in the "true" case showReviewSubmitted then relabels
            // the button as "done".
            enableSubmitButton();

            switch (result) {
                case "no_internet":
                    dismiss();
                    Toast.makeText(getActivity(), applicationLevel.getLocalizedString(StringRes.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                    break;
                case "true":
                    showReviewSubmitted();
                    break;
                case "Auth token do not match":
                    cancel(true);
                    Toast.makeText(getActivity(), applicationLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    dismiss();
                    break;
                // Covers "false", meaning a non-200 response or an exception during the request.
                default:
                    dismiss();
                    Toast.makeText(getActivity(), applicationLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        @Override
        protected String doInBackground(String... strings) {
            return submitReview(strings);
        }

        @Override
        protected void onPostExecute(String result) {
            handleResult(result);
        }
    }
}
