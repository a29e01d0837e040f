/*
 * Shows a course's reviews in a paged list and lets a logged-in user rate and post a review, with
 * loading and posting done by AsyncTasks on the thread pool. Paging state lives in skip and
 * reloadRequired. A reload starts from offset 0 with the full-screen spinner. Any other load moves
 * skip forward by the page size of 12 with the footer spinner, and a failed or cancelled page
 * moves it back. Each page is parsed into the reviews list given to the adapter, and the ratings
 * card is hidden once a response shows the user's own review. A successful post clears the list
 * and reloads from the start.
 */
package com.galridex.reader.activity;

import AppResources.ColorRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ReviewsAdapter;

import api.ApiClient;
import api.ApiResponse;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.idlestar.ratingstar.RatingStarView;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.home.activities.BaseActivity;
import com.galridex.reader.utility.ScreenUtils;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.ShareHelper;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReviewDetailActivity extends BaseActivity {

    private String courseId;
    /**
     * The same list instance is handed to the adapter. parseReviews appends to it, and a
     * successful post clears it.
     */
    private final ArrayList reviews = new ArrayList<>();
    private ReviewsAdapter reviewAdapter;
    private ProgressBar loadingBar;
    private ApplicationLevel applicationLevel;
    /**
     * Offset sent as the skip parameter of the page being requested. It always moves in steps of
     * 12, matching the limit parameter.
     */
    private int skip = 0;
    private ReviewsLoadTask reviewsTask;
    /**
     * When true, the next task starts over at offset 0. onCreate and a successful post set it, and
     * every finished load clears it.
     */
    private boolean reloadRequired = false;
    private ProgressBar footerProgressBar;
    private RatingStarView ratingBar;
    private MaterialButton postButton;
    private AppCompatEditText reviewEditText;
    private PostReviewTask postReviewTask;
    private MaterialCardView ratingsCard;
    /**
     * Set from the IS_MY_REVIEW extra, and later by parseReviews when the response includes
     * userReview. While it is true the ratings card stays hidden.
     */
    private Boolean isMyReview = false;
    private String deepLink = "";
    private String courseWebUrl = "";

    private void onBackClicked(View v) {
        onBackPressed();
    }
    /**
     * Share target precedence: the deep link; then the store description page built from
     * courseWebUrl; then the plain course page built from courseId, for example a path ending in
     * /courses/42 for course 42. Each URL uses the organisation domain from the session. The null
     * checks are there because getStringExtra returns null for missing extras.
     */
    private void onShareClicked(View v) {
        if(deepLink != null && !deepLink.isEmpty()) {
            new ShareHelper().share(this, deepLink);
        }else if(courseWebUrl != null && !courseWebUrl.isEmpty()) {
            String url = "https://" + mSessionUtility.getOrgDomainName() + "/s/store/courses/description/" + courseWebUrl;
            new ShareHelper().share(this, url);
        } else {
            String url = "https://" + mSessionUtility.getOrgDomainName() +"/courses/" + courseId;
            new ShareHelper().share(this, url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_review_details);
        final boolean isNewUi;
        com.galridex.reader.utility.EdgeToEdgeKt.enableEdgeToEdge(this, (android.widget.RelativeLayout) findViewById(IdRes.root), false);
        applicationLevel = ApplicationLevel.getInstance();
        Intent i = getIntent();
        courseId = i.getStringExtra("COURSE_ID");
        deepLink = i.getStringExtra("DEEP_LINK");
        courseWebUrl = i.getStringExtra("COURSE_WEB_URL");
        isNewUi = i.getBooleanExtra("IS_NEW_UI", false);
        isMyReview = i.getBooleanExtra("IS_MY_REVIEW", false);
        loadingBar = findViewById(IdRes.progress_bar);
        footerProgressBar = findViewById(IdRes.footer_progress_bar);
        AppCompatTextView ratinglabel = findViewById(IdRes.txt_ratings_label);
        AppCompatImageView back = findViewById(IdRes.back);
        back.setOnClickListener(v -> this.onBackClicked(v));

        AppCompatImageView shareIcon = (AppCompatImageView) findViewById(IdRes.share_icon);
        shareIcon.setOnClickListener(v -> {
            onShareClicked(v);
        });

        ratingBar = findViewById(IdRes.add_user_rating_bar);
        ratingsCard = findViewById(IdRes.ratings_card);
        reviewEditText = findViewById(IdRes.et_write_a_review);
        postButton = findViewById(IdRes.btn_post_review);

        if (isMyReview) {
            ratingsCard.setVisibility(View.GONE);
        }

        ratingBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The rating is read 200 ms after the click. The post button is enabled and
                // coloured primary only for a rating above zero; otherwise it is disabled and
                // greyed.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ratingBar.getRating() > 0) {
                            postButton.setEnabled(true);
                            postButton.setTextColor(getResources().getColor(ColorRes.colorPrimary));
                        } else {
                            postButton.setEnabled(false);
                            postButton.setTextColor(getResources().getColor(ColorRes.colorNeutral80));
                        }
                    }
                }, 200);

            }
        });


        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSessionUtility.isLoggedIn()) {
                    String reviewText = reviewEditText.getText().toString();
                    if (reviewText.isEmpty()) {
                        Toast.makeText(ReviewDetailActivity.this, "Please add a review", Toast.LENGTH_SHORT).show();
                    } else {
                        // The cast drops any fraction, so a rating of 3.5 is sent as 3.
                        postReview(reviewText, (int) ratingBar.getRating());
                    }
                } else {
                    Toast.makeText(ReviewDetailActivity.this, applicationLevel.getLocalizedString(StringRes.post_comment_login_alert, "post_comment_login_alert"), Toast.LENGTH_SHORT).show();
                }
            }
        });

        RecyclerView rv = findViewById(IdRes.rv_vertical_list);
        rv.setVisibility(View.VISIBLE);
        LinearLayoutManager llm = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        rv.setLayoutManager(llm);
        if (i.hasExtra("RATING_LABEL")) {
            ratinglabel.setText(i.getStringExtra("RATING_LABEL"));
            ratinglabel.setVisibility(View.VISIBLE);
        } else {
            ratinglabel.setVisibility(View.GONE);
        }
        reviewAdapter = new ReviewsAdapter(this, reviews, courseId, isNewUi);
        rv.setAdapter(reviewAdapter);
        // The list was just created, so this check always passes here. The first load therefore
        // runs with reloadRequired set and starts at skip 0.
        if (reviews.size() == 0) {
            reloadRequired = true;
            loadReviews();
        }
    }

    /**
     * Returns the offset of the most recently requested page.
     */
    public int getSkip() {
        return skip;
    }

    public void loadReviews() {
        // cancel returns true only if the task had not finished, and a cancelled task never
        // reaches onPostExecute. A page that had already advanced skip is therefore rolled back
        // here. For example, skip 24 drops to 12, and the new task's onPreExecute raises it again
        // to 24, so the same page is requested.
        if (reviewsTask != null) {
            if (reviewsTask.cancel(true) && reviewsTask.advanced) {
                skip -= 12;
            }
        }
        reviewsTask = new ReviewsLoadTask();
        reviewsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void parseReviews(JSONObject jsonObject) throws JSONException {
        // Parses UTC timestamps with milliseconds, such as 2020-01-02T03:04:05.678Z, and is shared
        // by every review parsed from this response.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The user's own review, when present, is added before the page's entries and marks
        // isMyReview, which onPostExecute uses to hide the ratings card.
        if (jsonObject.has("userReview")) {
            reviews.add(AppUtils.parseReview(jsonObject.getJSONObject("userReview"), sdf, true));
        }
        JSONArray reviewsArr = jsonObject.getJSONArray("data");
        for (byte i = 0; i < reviewsArr.length(); i++) {
            reviews.add(AppUtils.parseReview(reviewsArr.getJSONObject(i), sdf, false));
        }
        if (jsonObject.has("userReview")) {
            isMyReview = true;
        }
    }

    public void showRatingsCard() {
        ScreenUtils.refreshNeeded = true;
        ratingsCard.setVisibility(View.VISIBLE);
    }

    public void postReview(String text, int ratingValue) {
        if (postReviewTask != null) {
            postReviewTask.cancel(true);
        }
        postReviewTask = new PostReviewTask(ratingValue);
        postReviewTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, text);
    }

    /**
     * Loads one page of 12 reviews. Whether it reloads or advances is fixed in onPreExecute by
     * reloadRequired, and advanced records that skip was moved so that it can be undone.
     */
    private class ReviewsLoadTask extends AsyncTask<Void, Void, String> {
        private boolean advanced = false;
        private JSONObject response;

        @Override
        protected String doInBackground(Void... list) {
            ApiResponse webResponse = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            Map<String, String> params = new HashMap<>();
            String limit = "12";
            String skipReviews = String.valueOf(skip);
            String baseUrl = "/courses/" + courseId + "/description/reviews/get";
            params.put("limit", limit);
            params.put("skip", skipReviews);
            try {
                webResponse = ApiClient.get(baseUrl, params);
            } catch (IOException e) {

                e.printStackTrace();
            }
            // A 200 status counts as success even when the body does not parse. In that case
            // response stays null, and onPostExecute only refreshes the adapter.
            if (webResponse.getStatusCode() == 200) {
                try {
                    response = new JSONObject(webResponse.getBody());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "true";
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            footerProgressBar.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            reloadRequired = false;
            // Clears the adapter's static pagination flag after every load, whether it succeeded
            // or failed.
            ReviewsAdapter.paginationTriggered = false;
            if (result.equalsIgnoreCase("true")) {
                if (response != null) {
                    try {
                        parseReviews(response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                reviewAdapter.refresh();
            } else {
                // A failed page gives back its 12, so the next load asks for the same offset
                // again. For example, a failed request at skip 12 returns skip to 0, and the next
                // advance requests 12 again.
                if (advanced) {
                    skip -= 12;
                }
                Toast.makeText(ReviewDetailActivity.this, ApplicationLevel.getInstance().getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_LONG).show();
            }
            if (isMyReview) {
                ratingsCard.setVisibility(View.GONE);
            } else {
                ratingsCard.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A reload resets the offset to the first page and uses the full-screen spinner.
            // Otherwise the offset advances by one page, for example from 0 to 12, and the footer
            // spinner is shown.
            if (reloadRequired) {
                skip = 0;
                loadingBar.setVisibility(View.VISIBLE);
                footerProgressBar.setVisibility(View.GONE);
            } else {
                skip += 12;
                advanced = true;
                loadingBar.setVisibility(View.GONE);
                footerProgressBar.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Posts one review. The rating is fixed when the task is created, and the text is passed as
     * the first execute argument.
     */
    public class PostReviewTask extends AsyncTask<String, Void, String> {
        int rating;

        private PostReviewTask(int ratingValue) {
            rating = ratingValue;
        }

        @Override
        protected String doInBackground(String... params) {
            // The result is "no_internet" when offline, "true" on a 200 status, and otherwise
            // "false", including when any exception is thrown.
            String status = "false";

            try {
                if (!AppUtils.isNetworkAvailable(ReviewDetailActivity.this)) {
                    return "no_internet";
                }
                Map<String, String> map = new HashMap<>();
                map.put("rating", String.valueOf(rating));
                map.put("text", params[0]);
                String url = "/courses/" + courseId + "/review/add";
                ApiResponse webResponse = ApiClient.post(url, map);
                if (webResponse.getStatusCode() == 200) {
                    status = "true";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return status;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Flags a refresh through ScreenUtils after every post attempt, whatever the result.
            ScreenUtils.refreshNeeded = true;
            switch (result) {
                case "Auth token do not match":
                    cancel(true);
                    AppUtils.handleAuthTokenMismatch(ReviewDetailActivity.this);
                    ReviewDetailActivity.this.finish();
                    break;
                case "no_internet":
                    Toast.makeText(ReviewDetailActivity.this, applicationLevel.getLocalizedString(StringRes.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                    break;
                case "true":

                    // After a successful post, the adapter and the list are emptied and a reload
                    // from offset 0 is requested, which rebuilds the list from the server's first
                    // page and its userReview.
                    reviewAdapter.clear();
                    reviews.clear();
                    reloadRequired = true;
                    loadReviews();
                    break;
                default:
                    Toast.makeText(ReviewDetailActivity.this, applicationLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;

            }

        }
    }
}
