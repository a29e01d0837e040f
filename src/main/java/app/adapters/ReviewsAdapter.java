/*
 * Lists course reviews in one of two row layouts fixed at construction, and lets users delete
 * their own reviews. A delete removes the row at once and posts the request on a background
 * DeleteReviewTask; any result other than success puts the review back at its old index and shows
 * a toast. On the detail screen, binding the last row can ask the ReviewDetailActivity for the
 * next page; the static paginationTriggered flag, shared by all instances and set before the
 * request, blocks further requests until other code resets it.
 */
package app.adapters;

import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import api.ApiClient;
import api.ApiResponse;

import com.galridex.reader.R;

import imageoptions.ImageOptions;

import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.idlestar.ratingstar.RatingStarView;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CourseLandingPageActivity;
import com.galridex.reader.activity.ReviewDetailActivity;
import com.galridex.reader.entities.ReviewsEntity;
import com.galridex.reader.utility.AppUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ReviewsAdapter extends RecyclerView.Adapter {

    /**
     * The caller's list is used directly, so clear() and deletes change the caller's data too.
     */
    private final ArrayList<ReviewsEntity> reviews;
    private final Context context;
    private final boolean isDetailScreen;
    private final String courseId;
    /**
     * Set only by the second constructor; loadMoreIfNeeded and the new-layout success path after a
     * delete call it.
     */
    private ReviewDetailActivity detailActivity;
    private final RequestManager requestManager;
    private final ApplicationLevel applicationLevel;
    /**
     * Only the newest delete task is kept; starting another one cancels this one first.
     */
    private DeleteReviewTask deleteTask;
    public static boolean paginationTriggered;
    private boolean useNewLayout;

    /**
     * Leaves detailActivity unset; the screen mode comes from isDetailScreen.
     */
    public ReviewsAdapter(Context context, final ArrayList<ReviewsEntity> reviews, String courseId, boolean isDetailScreen, boolean useNewLayout) {
        this.reviews = reviews;
        this.context = context;
        this.isDetailScreen = isDetailScreen;
        this.courseId = courseId;
        this.useNewLayout = useNewLayout;
        this.applicationLevel = ApplicationLevel.getInstance();
        this.requestManager = Glide.with(context);
    }

    /**
     * Always treats the list as the detail screen and keeps the activity for pagination and the
     * ratings card.
     */
    public ReviewsAdapter(ReviewDetailActivity context, ArrayList<ReviewsEntity> reviews, String courseId, boolean useNewLayout) {
        this.reviews = reviews;
        this.context = context;
        this.detailActivity = context;
        this.isDetailScreen = true;
        this.courseId = courseId;
        this.useNewLayout = useNewLayout;
        this.applicationLevel = ApplicationLevel.getInstance();
        this.requestManager = Glide.with(context);
    }

    private static class ReviewViewHolder extends RecyclerView.ViewHolder {

        private final TextView profileName;
        private final TextView timestamp;
        private final TextView userReviewText;
        private final RatingStarView ratingBar;
        private final TextView myReviewTag;
        private final TextView featuredTag;
        private final TextView verifiedTag;
        private final ImageView deleteButton;
        private final ImageView profilePic;
        private final ImageView verifiedIcon;

        public ReviewViewHolder(View itemView) {
            super(itemView);
            userReviewText = itemView.findViewById(IdRes.user_review_text_view);
            myReviewTag = itemView.findViewById(IdRes.my_review_tag_text_view);
            featuredTag = itemView.findViewById(IdRes.featured_tag_text_view);
            verifiedTag = itemView.findViewById(IdRes.verified_tag_text_view);
            profileName = itemView.findViewById(IdRes.profile_name);
            timestamp = itemView.findViewById(IdRes.timestamp);
            deleteButton = itemView.findViewById(IdRes.delete_btn);
            ratingBar = itemView.findViewById(IdRes.user_rating_bar);
            profilePic = itemView.findViewById(IdRes.profile_pic);
            verifiedIcon = itemView.findViewById(IdRes.iv_verified);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // bind touches all ten views in either mode, so both layouts must provide every id the
        // holder looks up.
        if (useNewLayout) {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(LayoutRes.course_reviews_list_item_new, parent, false);
        }
        else {
            view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(LayoutRes.course_reviews_list_item, parent, false);
        }
        ReviewViewHolder viewHolder = new ReviewViewHolder(view);
        return viewHolder;
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        final ReviewViewHolder holder = (ReviewViewHolder) viewHolder;
        // Checked before the row is filled: only on the detail screen, only at the last row, and
        // only when no page request is pending.
        if (isDetailScreen && isLastPosition(position) && !paginationTriggered) {
            loadMoreIfNeeded();
        }
        ReviewsEntity review = reviews.get(position);
        holder.profileName.setText(review.getOwnerName());
        holder.userReviewText.setText(review.getReviewTextm());
        holder.ratingBar.setRating(review.getRating());
        holder.timestamp.setText(review.getCreatedDate());
        // The new layout hides all three text tags and shows only the delete button and verified
        // icon; the old layout shows localized featured, my-review and verified tags instead.
        if (useNewLayout) {
            holder.featuredTag.setVisibility(View.GONE);
            holder.myReviewTag.setVisibility(View.GONE);
            holder.verifiedTag.setVisibility(View.GONE);
            if (review.isMyReview()) {
                holder.deleteButton.setVisibility(View.VISIBLE);
            }
            else {
                holder.deleteButton.setVisibility(View.GONE);
            }
            if (review.isVerifiedPurchase()) {
                holder.verifiedIcon.setVisibility(View.VISIBLE);
            }
            else {
                holder.verifiedIcon.setVisibility(View.GONE);
            }
        }
        else {
            if (review.isFeatured()) {
                holder.featuredTag.setText(applicationLevel.getLocalizedString(StringRes.featured, "featured"));
                holder.featuredTag.setVisibility(View.VISIBLE);
            } else {
                holder.featuredTag.setVisibility(View.GONE);
            }

            if (review.isMyReview()) {
                holder.myReviewTag.setText(applicationLevel.getLocalizedString(StringRes.my_review, "my_review"));
                holder.myReviewTag.setVisibility(View.VISIBLE);
                holder.deleteButton.setVisibility(View.VISIBLE);
            } else {
                holder.myReviewTag.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
            }

            if (review.isVerifiedPurchase()) {
                holder.verifiedTag.setText(applicationLevel.getLocalizedString(StringRes.verified, "verified"));
                holder.verifiedTag.setVisibility(View.VISIBLE);
            } else {
                holder.verifiedTag.setVisibility(View.GONE);
            }
        }
        // Profile photos are cropped to a circle, with the avatar drawable shown until the image
        // loads.
        requestManager.load(review.getProfileImageUrl()).apply(RequestOptions.circleCropTransform()).placeholder(R.drawable.avatar).transition(ImageOptions.defaultTransition()).into(holder.profilePic);
        // The holder is passed instead of the bound position so the click reads the row's current
        // position.
        holder.deleteButton.setOnClickListener(view -> onDeleteClicked(holder, view));
    }


    private boolean isLastPosition(int position) {
        // With 12 reviews only position 11 counts as last.
        return (reviews.size() - 1 == position);
    }

    private void onDeleteClicked(ReviewViewHolder holder, View v) {
        // After earlier removals the bound position can be stale; NO_POSITION means the row is no
        // longer laid out in the adapter, so the click is ignored.
        int position = holder.getAdapterPosition();
        if (position == RecyclerView.NO_POSITION) return;
        String reviewId = reviews.get(position).getId();
        // Removed from the list before the server call; a failed delete puts it back.
        ReviewsEntity review = reviews.remove(position);
        notifyItemRemoved(position);
        startDeleteTask(reviewId, review, position);
    }

    @Override
    public int getItemCount() {
        return reviews.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever a row is removed or reinserted.
        return position;
    }

    public void clear() {
        // Empties the caller's list as well, since the adapter holds it directly.
        reviews.clear();
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Keeps the removed review and its former index so a failed delete can reinsert it.
     */
    public class DeleteReviewTask extends AsyncTask {
        private final ReviewsEntity review;
        private final int position;

        DeleteReviewTask(ReviewsEntity review, int position) {
            this.review = review;
            this.position = position;
        }

        /**
         * Returns "true", "false", "no_internet" or the auth-mismatch text. onDeleteResult
         * refreshes the screen on "true"; otherwise the review's row comes back and the user is told.
         */
        protected String deleteReview(String... args) {

            // Without a network the request is not attempted and "no_internet" goes straight to
            // onDeleteResult.
            if (AppUtils.isNetworkAvailable(context)) {

                ApiResponse responseObject = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                Map<String, String> params = new HashMap<>();
                try {
                    String reviewId = args[0];
                    // For course "c1" and review "r9" the path is "/courses/c1/review/r9/delete",
                    // posted with empty params.
                    String url = "/courses/" + courseId + "/review" + "/" + reviewId + "/" + "delete";
                    responseObject = ApiClient.post(url, params);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                    return "false";
                }
                // The body is checked before the status, so this text is returned whatever the
                // status code is.
                if(responseObject.getBody().equals("Auth token do not match")){
                    return "Auth token do not match";
                }
                // Any status other than 200 counts as a failure.
                if (responseObject.getStatusCode() == 200) return "true";
                else return "false";

            } else return "no_internet";

        }

        protected void onDeleteResult(String result) {
            super.onPostExecute(result);
            if (!"true".equals(result)) {
                // Rows may have been removed since the delete started, so the index is clamped:
                // old index 5 with 3 reviews left reinserts at 3, the end of the list.
                int at = Math.min(position, reviews.size());
                reviews.add(at, review);
                notifyItemInserted(at);
                // The toast says no connection for "no_internet" and a generic error for "false"
                // or the auth-mismatch text.
                Toast.makeText(context, "no_internet".equals(result) ? applicationLevel.getLocalizedString(StringRes.no_internet_connection2, "no_internet_connection2")
                        : applicationLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                return;
            }
            // On success, outside the detail screen the host activity is updated through an
            // instanceof check; on the detail screen only the new layout refreshes the ratings
            // card.
            if (!isDetailScreen) {
                if (context instanceof CourseLandingPageActivity) {
                    ((CourseLandingPageActivity) context).showNoReviews();
                }
                if (context instanceof ReviewDetailActivity) {
                    ((ReviewDetailActivity) context).showRatingsCard();
                }
            } else if (useNewLayout) {
                detailActivity.showRatingsCard();
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // The String[] given to executeOnExecutor arrives as this varargs array itself, so the
            // cast holds and the review id is at index 0.
            return deleteReview((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onDeleteResult((String) result);
        }
    }


    private void startDeleteTask(String reviewId, ReviewsEntity review, int position) {
        // cancel(false) lets a running request finish, but AsyncTask then calls onCancelled
        // instead of onPostExecute for that task.
        if (deleteTask != null) deleteTask.cancel(false);
        deleteTask = new DeleteReviewTask(review, position);
        // The thread pool executor runs the request in parallel with other AsyncTasks instead of
        // queueing it on the serial executor.
        deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{reviewId});
    }

    private void loadMoreIfNeeded() {
        // Request the next page only once the list holds a full page past the current offset
        int loadCount = detailActivity.getSkip() + 12;
        if (reviews.size() < loadCount) {
            return;
        }
        // Set before the request so binds that happen while it is pending do not ask again.
        paginationTriggered = true;
        detailActivity.loadReviews();
    }
}
