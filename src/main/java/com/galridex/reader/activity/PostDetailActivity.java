/*
 * Shows one discussion post (author avatar and name, optional image, HTML body with linked
 * hashtags, timestamp, comment count) and lets the user open its comments, delete their own post,
 * or report someone else's post or its author. The post either arrives as a serialized
 * DiscussionEntity in the launching intent or is fetched by id through LoadPostTask, which uses
 * parseDiscussionJson to fill the shared discussion field before bindPost fills the views. The
 * load, delete and report-post tasks run on the thread pool and share one progressDialog. Each
 * returns "true", "false", "no_internet" or the auth-mismatch text, and its onPostExecute maps
 * that result to binding, finishing, a toast or the auth handler. onDestroy cancels every task and
 * dismisses the dialog.
 */
package com.galridex.reader.activity;

import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.CommentsEntity;
import com.galridex.reader.entities.DiscussionEntity;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.ApiUrls;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.ReportUserTask;
import com.galridex.reader.utility.SessionUtility;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import api.ApiClient;
import api.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailActivity extends AppCompatActivity {

    private ConstraintLayout rootLayout;
    private ImageView profilePicView;
    private ImageView feedImageView;
    private ImageView dropDownIcon;
    private ImageView pinIconView;
    private TextView profileNameView;
    private TextView timestampView;
    private TextView questionTextView;
    private TextView answerButton;
    private TextView commentsCountView;
    /**
     * Reused by bindPost, which copies the layout's current constraints into it before changing
     * only the feed image's aspect ratio.
     */
    private final ConstraintSet constraintSet = new ConstraintSet();

    private LoadPostTask loadPostTask;
    /**
     * Shared by all three inner tasks: onPreExecute creates it only when null, and onPostExecute
     * dismisses it and sets it back to null.
     */
    private ProgressDialog progressDialog;
    private ApplicationLevel appLevel;
    /**
     * The post on screen. It is set from the intent extra in onCreate or by parseDiscussionJson
     * inside LoadPostTask, and read by bindPost, the overflow menu and openComments.
     */
    private DiscussionEntity discussion;
    private SessionUtility session;
    private ReportUserTask reportUserTask;
    private ReportPostTask reportPostTask;
    private PostDetailActivity.DeletePostTask deletePostTask;
    /**
     * Stays empty until onCreate copies appLevel's user id. showOverflowMenu compares it, ignoring
     * case, with the post owner to choose which menu items to show.
     */
    private String currentUserId = "";
    private RequestManager requestManager;
    /**
     * Set only when the intent carries COURSE_ID, and forwarded to CommentDetailActivity only in
     * that case.
     */
    private String courseId, itemId;
    private boolean isSample = false;
    /**
     * Becomes true only in onCreate when COURSE_ID is present, and decides whether openComments
     * adds the course extras.
     */
    private boolean isCourseItem = false;
    private boolean isCourseDownloaded = false;

    /**
     * This handler and onAnswerClick both open the comment screen for the current discussion;
     * bindPost attaches them as method references.
     */
    private void onCommentsCountClick(View v) {
        openComments(discussion);
    }

    private void onAnswerClick(View v) {
        openComments(discussion);
    }

    /**
     * Builds a DiscussionEntity, including its comment list, from each entry of the response's
     * "data" array. getString/getJSONObject throw JSONException on missing keys, while
     * optString/optBoolean fall back to defaults.
     */
    private void parseDiscussionJson(String responseJson) throws JSONException {
        // Timestamps are read with millisecond precision and a literal 'Z', and the zone is forced
        // to UTC so the device zone does not shift the parsed instant.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject response = new JSONObject(responseJson);
        JSONArray jArray = response.getJSONArray("data");
        for (int i = 0; i < jArray.length(); i++) {
            // Each entry replaces the field, so after the loop discussion holds the last entry of
            // "data"; an empty array leaves the earlier value untouched.
            discussion = new DiscussionEntity();
            JSONObject object = jArray.getJSONObject(i);
            discussion.setFeedId(object.getString("_id"));
            discussion.setPinned(object.optBoolean("isPinned", false));
            discussion.setPostHtml(linkifyHashtags(object.getString("post-html-text")));
            discussion.setOwnerId(object.getString("ownerId"));
            // The avatar URL joins the base endpoint, the owner id and the viewer's id; owner "a1"
            // viewed by "u9" gives base + "profile/a1/thumb?userId=u9".
            discussion.setProfileImageUrl(ApiUrls.Companion.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "profile/" + object.getString("ownerId") + "/thumb?userId=" + appLevel.getUserId());

            discussion.setName(object.getJSONObject("owner-info").optString("fname", "User"));
            // A missing role defaults to "student" and counts as non-admin; any other value in any
            // case, such as "Teacher", marks the author as admin, while "STUDENT" does not.
            if (object.getJSONObject("owner-info").optString("role", "student").equalsIgnoreCase("student"))
                discussion.setIsAdmin(false);
            else
                discussion.setIsAdmin(true);

            // The date is nested as createdDate.$date and is reformatted by AppUtils.formatDate
            // using the UTC parser above.
            discussion.setCreatedDate(AppUtils.formatDate(object.getJSONObject("createdDate").getString("$date"), dateFormat));
            ArrayList<CommentsEntity> comments = new ArrayList<>();

            // Without a "comments" key the entity still gets an empty list, so bindPost sees size
            // 0 rather than null.
            if (object.has("comments")) {
                JSONArray j = object.getJSONArray("comments");
                for (int k = 0; k < j.length(); k++) {
                    CommentsEntity comment = new CommentsEntity();
                    JSONObject jj = j.getJSONObject(k);
                    comment.setName(jj.getJSONObject("comment-owner-info").optString("fname", ""));
                    if (jj.getJSONObject("comment-owner-info").optString("role", "student").equalsIgnoreCase("student"))
                        comment.setIsAdmin(false);
                    else
                        comment.setIsAdmin(true);
                    comment.setCommentId(jj.getString("_id"));
                    comment.setCommentHtml(linkifyHashtags(jj.getString("comment-html-text")));
                    comment.setTime(AppUtils.formatDate(jj.getJSONObject("createdDate").getString("$date"), dateFormat));
                    comment.setUserId(jj.getString("userId"));
                    // Built the same way as the post's avatar URL, using the commenter's userId.
                    comment.setProfileUrl(ApiUrls.Companion.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "profile/" + jj.getString("userId") + "/thumb?userId=" + appLevel.getUserId());
                    comments.add(comment);
                }
            }
            discussion.setComments(comments);
        }
    }

    // Wraps each hashtag in a link using the sphashtag scheme
    private String linkifyHashtags(String text) {

        String formattedText = text;
        // &nbsp; becomes a plain space before matching. That way a tag right after an &nbsp;
        // follows a non-word character and can still match.
        formattedText = formattedText.replace("&nbsp;", " ");
        // Tags are two or more lowercase letters or digits after a '#' that does not follow a word
        // character or a '&' (so the digits of a character reference such as "&#233;" are no tag).
        // The lookahead rejects a tag that is followed by a listed symbol, or by a word
        // character after optional '?', '.' or ','. Backtracking cannot shorten a tag until it
        // passes, so "#abC" and "#ab.cd" are not linked, while "#ab." and "#exam" are.
        Pattern MY_PATTERN = Pattern.compile("\\B(?<!&)#([a-z0-9]{2,})(?![~!@#$%^&*()=+_`\\-\\|\\/'\\[\\]\\{\\}]|[?.,]*\\w)");
        Matcher mat = MY_PATTERN.matcher(formattedText);

        // appendReplacement and appendTail write the result into this buffer piece by piece.
        StringBuffer linked = new StringBuffer();
        while (mat.find()) {
            // The whole match includes the '#', so for "#exam" the link path uses "exam" and the
            // visible text stays "#exam".
            String hashTag = mat.group();
            hashTag = hashTag.replace(" ", "");
            String link = "<a href='sphashtag://com.galridex.reader.activity/" + hashTag.replace("#", "") + "/'>" + hashTag + "</a>";
            // Only the tag at this match is swapped for its link.
            mat.appendReplacement(linked, Matcher.quoteReplacement(link));
        }
        // Copies the text after the last match, or the whole text when nothing matched; without it
        // the tail of the post would be dropped.
        mat.appendTail(linked);
        return linked.toString();
    }

    /**
     * Cancels any report still in flight before starting a new one, so the field tracks only the
     * latest task and onDestroy can cancel it.
     */
    private void startReportPost(String feedId) {
        if (reportPostTask != null) {
            reportPostTask.cancel(true);
        }

        reportPostTask = new PostDetailActivity.ReportPostTask();
        // The thread-pool executor lets this run alongside a load or delete instead of queueing
        // behind them on AsyncTask's default serial executor.
        reportPostTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, feedId);
    }

    private void startReportUser(String userId) {
        if (reportUserTask != null) {
            reportUserTask.cancel(true);
        }

        // The standalone ReportUserTask gets the activity as its context, and the same
        // cancel-then-restart pattern applies.
        reportUserTask = new ReportUserTask(this);
        reportUserTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, userId);
    }

    /**
     * Needs discussion to be non-null and the views looked up in onCreate; it runs either straight
     * from onCreate or after a successful load.
     */
    private void bindPost() {

        dropDownIcon.setOnClickListener(view -> showOverflowMenu(view));

        if (discussion.isPinned())
            pinIconView.setVisibility(View.VISIBLE);
        else
            pinIconView.setVisibility(View.GONE);

        // Glide crops the avatar to a circle and shows the bundled avatar drawable if the load
        // fails.
        requestManager
                .load(discussion.getProfileImageUrl())
                .apply(RequestOptions.circleCropTransform())
                .error(R.drawable.avatar)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(profilePicView);

        if (discussion.getImgUrl() != null) {
            // Cloning first keeps every other constraint in rootLayout; applyTo then writes back
            // the set with only the new ratio changed.
            constraintSet.clone(rootLayout);
            // The ratio string is "width:height", so a 1080×720 image gives "1080:720", and the
            // view keeps that shape whatever width the layout gives it.
            constraintSet.setDimensionRatio(feedImageView.getId(), String.format(Locale.US, "%d:%d", discussion.getImgWidth(), discussion.getImgHeight()));
            constraintSet.applyTo(rootLayout);
            requestManager.load(discussion.getImgUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(feedImageView);
            feedImageView.setVisibility(View.VISIBLE);
        } else {
            feedImageView.setVisibility(View.GONE);
        }

        profileNameView.setText(discussion.getName());
        // Admin authors get the verified badge on the end side of the name; others get no badge.
        // This is reset each time because the view may already carry one.
        if (discussion.isAdmin())
            profileNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes.ic_verified_account, 0);
        else
            profileNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);


        // The movement method is what makes the anchors from linkifyHashtags respond to taps; a
        // tapped URL span opens its sphashtag link through an ACTION_VIEW intent.
        questionTextView.setMovementMethod(LinkMovementMethod.getInstance());
        questionTextView.setText(Html.fromHtml(discussion.getPostHtml()));
        timestampView.setText(discussion.getCreatedDate());

        // With no comments the count view becomes INVISIBLE, not GONE, so it keeps its space in
        // the layout.
        if (discussion.getComments() != null && discussion.getComments().size() > 0) {
            // The localized view_comment template is filled with the list size, for example 3 for
            // three parsed comments.
            commentsCountView.setText(appLevel.getFormattedLocalizedString(StringRes.view_comment, "view_comment", discussion.getComments().size()));
            commentsCountView.setVisibility(View.VISIBLE);
        } else {
            commentsCountView.setVisibility(View.INVISIBLE);
        }

        commentsCountView.setOnClickListener(this::onCommentsCountClick);

        answerButton.setOnClickListener(this::onAnswerClick);
    }

    /**
     * Passes the whole entity as the Serializable "comments_data" extra, the same key onCreate
     * reads, so CommentDetailActivity gets the post and its comments without another request.
     */
    private void openComments(DiscussionEntity discussion) {
        Intent intent = new Intent(PostDetailActivity.this, CommentDetailActivity.class);
        intent.putExtra("comments_data", discussion);
        // IS_SAMPLE is forwarded only together with the course extras, even if it was read on its
        // own in onCreate.
        if (isCourseItem) {
            intent.putExtra("IS_COURSE_DOWNLOADED", isCourseDownloaded);
            intent.putExtra("COURSE_ID", courseId);
            intent.putExtra("ITEM_ID", itemId);
            intent.putExtra("IS_SAMPLE", isSample);
        }
        startActivity(intent);
    }

    /**
     * Same pattern as the report starters: cancel the previous delete, then start a fresh task on
     * the thread pool.
     */
    private void startDeletePost(String feedId) {
        if (deletePostTask != null) {
            deletePostTask.cancel(true);
        }

        deletePostTask = new PostDetailActivity.DeletePostTask();
        deletePostTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, feedId);
    }


    /**
     * Every branch returns false, so the click is reported as not consumed once the task has
     * started or the early exit has been taken.
     */
    private boolean onOverflowItemSelected(MenuItem item) {
        if (item.getItemId() == IdRes.delete_post) {
            startDeletePost(discussion.getFeedId());
        } else if (item.getItemId() == IdRes.report_user) {
            // Reporting an admin author is ignored without any message.
            if (discussion.isAdmin()) {
                return false;
            }
            startReportUser(discussion.getOwnerId());

        } else if (item.getItemId() == IdRes.report_post) {
            // Reporting a post requires a logged-in session, otherwise a login toast is shown;
            // reporting a user has no such check here.
            if (session.isLoggedIn()) {
                startReportPost(discussion.getFeedId());
            } else {
                Toast.makeText(this, appLevel.getLocalizedString(StringRes.default_login_alert, "default_login_alert"), Toast.LENGTH_SHORT).show();
            }
        }
        return false;
    }

    /**
     * Menu titles come from appLevel's localized strings rather than the inflated menu, and they
     * are set before visibility is decided.
     */
    private void showOverflowMenu(View anchorView) {
        PopupMenu popup = new PopupMenu(this, anchorView);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.discussion_overflow_menu, popup.getMenu());
        MenuItem reportPostItem = popup.getMenu().findItem(IdRes.report_post);
        MenuItem deletePostItem = popup.getMenu().findItem(IdRes.delete_post);
        MenuItem reportUserItem = popup.getMenu().findItem(IdRes.report_user);
        reportPostItem.setTitle(appLevel.getLocalizedString(StringRes.reportabuse, "reportabuse"));
        deletePostItem.setTitle(appLevel.getLocalizedString(StringRes.delete_post, "delete_post"));
        reportUserItem.setTitle(appLevel.getLocalizedString(StringRes.reportuser, "reportuser"));

        // When the viewer does not own the post, delete is hidden and both report items are shown.
        // When they own it, both report items are hidden and delete keeps the visibility it was
        // inflated with.
        if (!discussion.getOwnerId().equalsIgnoreCase(currentUserId)) {
            deletePostItem.setVisible(false);
            reportUserItem.setVisible(true);
            reportPostItem.setVisible(true);
        } else {
            reportPostItem.setVisible(false);
            reportUserItem.setVisible(false);
        }
        popup.setOnMenuItemClickListener(item -> onOverflowItemSelected(item));
        popup.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appLevel = ApplicationLevel.getInstance();
        if (appLevel.isNotificationsEnabled())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        setContentView(LayoutRes.activity_post_detail);
        EdgeToEdgeKt.enableEdgeToEdge(this, (ScrollView) findViewById(IdRes.scrollview), false);
        setSupportActionBar((Toolbar) findViewById(IdRes.toolbar));
        // The action bar shows no title, only an up arrow, which onOptionsItemSelected handles.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        rootLayout = (ConstraintLayout) findViewById(IdRes.linearLayout);
        profilePicView = (ImageView) findViewById(IdRes.profile_pic);
        feedImageView = (ImageView) findViewById(IdRes.feed_image);
        dropDownIcon = (ImageView) findViewById(IdRes.drop_down_icon);
        pinIconView = (ImageView) findViewById(IdRes.pin_icon);
        profileNameView = (TextView) findViewById(IdRes.profile_name);
        timestampView = (TextView) findViewById(IdRes.timestamp);
        questionTextView = (TextView) findViewById(IdRes.txt_question);
        answerButton = (TextView) findViewById(IdRes.btn_answer);
        commentsCountView = (TextView) findViewById(IdRes.txt_comments_count);
        answerButton.setText(appLevel.getLocalizedString(StringRes.comment, "comment"));
        currentUserId = appLevel.getUserId();

        // Glide.with(this) ties image requests to this activity's lifecycle, so they stop when it
        // is destroyed.
        requestManager = Glide.with(this);
        session = SessionUtility.getInstance(this);

        Intent intent = getIntent();

        // There are two ways in: a full entity in "comments_data" is bound at once, while anything
        // else is treated as a post id and loaded from the server.
        if (intent.hasExtra("comments_data")) {
            discussion = (DiscussionEntity) intent.getSerializableExtra("comments_data");
            // Course context counts as present only when COURSE_ID is there; ITEM_ID and
            // IS_COURSE_DOWNLOADED are read without their own checks.
            if (intent.hasExtra("COURSE_ID")) {
                courseId = intent.getStringExtra("COURSE_ID");
                itemId = intent.getStringExtra("ITEM_ID");
                isCourseDownloaded = intent.getBooleanExtra("IS_COURSE_DOWNLOADED", false);
                isCourseItem = true;
            }

            if (intent.hasExtra("IS_SAMPLE")) {
                isSample = intent.getBooleanExtra("IS_SAMPLE", false);
            }
            bindPost();
        } else {
            // Only this path needs the network; bindPost then runs from
            // LoadPostTask.onPostExecute.
            String postId = intent.getStringExtra("post_id");
            loadPost(postId);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back button, and every other item goes to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (loadPostTask != null) loadPostTask.cancel(true);
        if (deletePostTask != null) deletePostTask.cancel(true);
        if (reportPostTask != null) reportPostTask.cancel(true);
        if (reportUserTask != null) reportUserTask.cancel(true);
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
        progressDialog = null;
        super.onDestroy();
    }

    /**
     * Public so the post can be reloaded by id; any earlier load is cancelled first so only one
     * result reaches bindPost.
     */
    public void loadPost(String postId) {
        if (loadPostTask != null) {
            loadPostTask.cancel(true);
        }

        this.loadPostTask = new PostDetailActivity.LoadPostTask();
        loadPostTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postId);
    }

    /**
     * Fetches one post by id off the main thread and reports the outcome as a string that
     * onPostExecute switches on.
     */
    public class LoadPostTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // If another task already created the dialog, it is reused with that task's message; a
            // new dialog says "loading".
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(PostDetailActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(appLevel.getLocalizedString(StringRes.loading, "loading"));
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... args) {

            // Returns before any request, so offline use produces the no-internet toast rather
            // than the generic error.
            if (!AppUtils.isNetworkAvailable(PostDetailActivity.this))
                return "no_internet";

            HashMap<String, String> requestParams = new HashMap<>();
            ApiResponse apiResponse;
            try {
                // The id becomes a path segment, so id "p42" requests "/userfeed/p42/get" with no
                // query parameters.
                apiResponse = ApiClient.get("/userfeed/" + args[0] + "/get", requestParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
                return "false";
            }
            // The body is checked before the status code, so a mismatch message is recognised
            // whatever code comes with it.
            if (apiResponse.getBody().equals("Auth token do not match")) {
                return "Auth token do not match";
            }
            // A JSONException here is only logged; the result then depends on whether the
            // discussion null check below passes.
            if (apiResponse.getStatusCode() == 200) {
                try {
                    parseDiscussionJson(apiResponse.getBody());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (discussion != null) {
                    return "true";
                }
            }
            return "false";
        }

        @Override
        protected void onPostExecute(String value) {
            super.onPostExecute(value);

            // A finishing activity gets no UI updates; onDestroy dismisses its dialog.
            if (isFinishing())
                return;

            // Setting the field back to null lets the next task build a dialog with its own
            // message.
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            switch (value) {
                case "Auth token do not match":
                    // After the shared auth handler runs, the screen closes.
                    cancel(true);
                    AppUtils.handleAuthTokenMismatch(PostDetailActivity.this);
                    finish();
                    break;

                case "true":
                    bindPost();
                    break;

                case "no_internet":
                    Toast.makeText(PostDetailActivity.this, appLevel.getLocalizedString(StringRes.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                    break;

                default:
                    Toast.makeText(PostDetailActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;

            }
        }

    }

    /**
     * Posts a delete request for the given id and closes the screen on success.
     */
    public class DeletePostTask extends AsyncTask<String, Integer, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(PostDetailActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // This message appears only if no dialog exists yet; an existing one keeps its
                // earlier text.
                progressDialog.setMessage(appLevel.getLocalizedString(StringRes.deleting_post, "deleting_post"));
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... args) {
            if (!AppUtils.isNetworkAvailable(PostDetailActivity.this))
                return "no_internet";

            HashMap<String, String> requestParams = new HashMap<>();
            ApiResponse apiResponse;
            try {
                // Uses POST with an empty parameter map to "/activities/<id>/delete", for example
                // "/activities/p42/delete".
                apiResponse = ApiClient.post("/activities/" + args[0] + "/delete", requestParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
                return "false";
            }
            if (apiResponse.getBody().equals("Auth token do not match")) {
                return "Auth token do not match";
            }
            if (apiResponse.getStatusCode() == 200) {
                return "true";
            }

            return "false";
        }

        @Override
        protected void onPostExecute(String value) {
            super.onPostExecute(value);

            // Nothing is shown once the activity is finishing, because onDestroy dismisses the
            // dialog then.
            if (PostDetailActivity.this.isFinishing())
                return;

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            switch (value) {
                case "Auth token do not match":
                    cancel(true);
                    AppUtils.handleAuthTokenMismatch(PostDetailActivity.this);
                    finish();
                    break;

                case "true":
                    // A successful delete closes the screen, since the post no longer exists.
                    PostDetailActivity.this.finish();
                    break;

                case "no_internet":
                    Toast.makeText(PostDetailActivity.this, appLevel.getLocalizedString(StringRes.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                    break;

                default:
                    Toast.makeText(PostDetailActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    }

    /**
     * Posts an abuse report for the given post id and shows a confirmation toast on success.
     */
    public class ReportPostTask extends AsyncTask<String, Integer, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(PostDetailActivity.this);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(appLevel.getLocalizedString(StringRes.reporting_post, "reporting_post"));
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        @Override
        protected String doInBackground(String... args) {

            if (!AppUtils.isNetworkAvailable(PostDetailActivity.this))
                return "no_internet";

            HashMap<String, String> requestParams = new HashMap<>();
            ApiResponse apiResponse;
            try {
                // For id "p42" the request goes to "/feeds/p42/reportabuse" with no parameters.
                apiResponse = ApiClient.post("/feeds/" + args[0] + "/reportabuse", requestParams);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
                return "false";
            }
            if (apiResponse.getBody().equals("Auth token do not match")) {
                return "Auth token do not match";
            }
            if (apiResponse.getStatusCode() == 200) {
                return "true";
            }

            return "false";
        }

        @Override
        protected void onPostExecute(String value) {
            super.onPostExecute(value);

            if (isFinishing())
                return;

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            switch (value) {
                case "Auth token do not match":
                    cancel(true);
                    AppUtils.handleAuthTokenMismatch(PostDetailActivity.this);
                    finish();
                    break;

                case "true":
                    // Success only shows a toast; the post stays on screen and the menu is
                    // unchanged.
                    Toast.makeText(PostDetailActivity.this, appLevel.getLocalizedString(StringRes.post_reported, "post_reported"), Toast.LENGTH_SHORT).show();
                    break;

                case "no_internet":
                    Toast.makeText(PostDetailActivity.this, appLevel.getLocalizedString(StringRes.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                    break;

                default:
                    Toast.makeText(PostDetailActivity.this, appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    }

}
