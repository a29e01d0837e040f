/*
 * Shows one discussion post with its comments and lets a logged-in user add a comment, optionally
 * with one picked image, @-mentioned users and hashtags. onCreate either takes the post from the
 * launching intent or fetches it by id through LoadDiscussionTask and parseDiscussion. Either way,
 * the comments adapter is built again once the blocked-user fetch calls back. Posting starts in
 * onPostCommentClick, which checks the text, collects hashtags, turns the styled text into HTML
 * and links its URLs. PostCommentTask then uploads the comment and appends a locally built copy on
 * success. The UI thread and the tasks share state through fields: the progress dialog, the picked
 * image, hashTags, taggedUsers and the suggestion list.
 */
package com.galridex.reader.activity;

import AppResources.ColorRes;
import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.galridex.reader.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CommentsAdapter;
import api.ApiClient;
import api.ApiResponse;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.CommentsEntity;
import com.galridex.reader.entities.DiscussionEntity;
import com.galridex.reader.fragments.FeedFragment;
import com.galridex.reader.models.BlockedUsersList;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.FetchBlockedUsersTask;
import com.galridex.reader.utility.ApiUrls;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentDetailActivity extends AppCompatActivity {

    /**
     * The post on screen. It is set from the intent extra or by parseDiscussion, and stays null
     * until a load by id succeeds, which is why setupCommentsAdapter checks it.
     */
    private DiscussionEntity discussion;
    private RecyclerView commentsList;
    private CommentsAdapter commentsAdapter;
    /**
     * Raw HTML of the comment being posted. PostCommentTask writes it in the background and reads
     * it back in onPostExecute to build the local comment.
     */
    private String commentHtml;
    /**
     * One dialog shared by the load and post tasks. Each onPostExecute dismisses it and sets it to
     * null, so the next task creates a fresh one with its own message. If a dialog is still
     * showing, onPreExecute reuses it and its old message.
     */
    private ProgressDialog pd;
    private PostCommentTask pct;
    private Button addCommentBtn;
    private LoadDiscussionTask ltask;
    private String currentUserProfileUrl;
    private TextView noComments;
    private MultiAutoCompleteTextView editText;
    private ApplicationLevel applicationLevel;
    private String courseId;
    private String itemId;
    private String currentUserName;
    private String userRole;
    /**
     * Set from the intent's course extras. After a post, a downloaded course discussion also syncs
     * the course report and marks the item completed.
     */
    private boolean isCourseDownloaded = false;
    private boolean isCourseDiscussion = false;
    private SessionUtility sessionUtility;

    /**
     * A tag is '#' plus two or more lowercase letters or digits. \B rejects a '#' right after a
     * word character, so "x#ab" has no tag, and (?<!&) one right after '&', so a character
     * reference such as "&#1234;" has none. The lookahead rejects a tag followed by one of the
     * listed symbols, or by optional ?., and then a word character. Uppercase never matches, so
     * "#AB" is not a tag.
     */
    private static final String HASH_TAG_PATTERN = "\\B(?<!&)#([a-z0-9]{2,})(?![~!@#$%^&*()=+_`\\-\\|\\/'\\[\\]\\{\\}]|[?.,]*\\w)";
    /**
     * Non-null only while an image is attached. PostCommentTask and its onPostExecute use it to
     * choose between the multipart and plain endpoints, and clear it after a successful post.
     */
    private String imageMimeType;
    /**
     * Content URI of the picked image; PostCommentTask reads the whole file from it when it posts.
     */
    private Uri imageUri;
    private ImageView imgView;

    /**
     * Dropdown adapter for @-mention names, built over the suggestions list in onCreate.
     */
    private ArrayAdapter adapter;
    private final List suggestions = new ArrayList<String>();
    private LoadSuggestionsTask suggestionsTask;
    /**
     * Hashtags of the comment being posted. extractHashTags rebuilds it on each valid post click,
     * and it is sent only when it holds at least one tag.
     */
    JSONArray hashTags;
     /**
      * Maps a user id to a first name for every user in every suggestion response.
      * onSuggestionClick looks up the id of a picked name here.
      */
     Map taggedUsersMap = new HashMap();
     /**
      * Ids of users picked from the dropdown. They are sent with the comment and reset to an empty
      * array after a successful post.
      */
     JSONArray taggedUsers = new JSONArray();
    /**
     * Staff users query the v1 suggestions endpoint; everyone else uses the plain one.
     */
    private boolean isStaffUser = false;
    /**
     * When set from the IS_SAMPLE extra, posting only shows an enroll prompt.
     */
    private boolean isSampleCourse = false;

    /**
     * Uses the decor view's window token, so the keyboard closes whichever view holds focus. It is
     * called after every post result.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getApplicationContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getWindow().getDecorView()
                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }


    private void setupCommentsAdapter(BlockedUsersList blockedUsers) {
        // The blocked-user fetch can call back after the activity has started finishing; building
        // an adapter then would touch a closing screen. A post opened by id may not have loaded
        // yet; its load fetches the blocked users again once it has.
        if (isFinishing() || discussion == null) {
            return;
        }
        commentsAdapter = new CommentsAdapter(CommentDetailActivity.this, discussion);
        // With no blocked list, the adapter is still set, with nobody marked.
        if (blockedUsers != null) {
            commentsAdapter.markBlockedUsers(blockedUsers);
        }
        commentsList.setAdapter(commentsAdapter);
    }

    /**
     * Posts one comment. doInBackground returns a status word ("no_internet", "true", "false" or
     * the exact auth-mismatch text), and onPostExecute switches on it. commentId, imageUrl and the
     * image size are filled in the background and read in onPostExecute.
     */
    public class PostCommentTask extends AsyncTask<String, Void, String> {

        private String commentId;

        int imageHeight;
        int imageWidth;
        private String imageUrl;

        @Override
        protected String doInBackground(String... args) {

            // Checked before anything is built, so when offline the only effect is a toast.
            if (!AppUtils.isNetworkAvailable(CommentDetailActivity.this)) {
                return "no_internet";
            }

            Map coursePostMap = new HashMap();
            ApiResponse res;
            JSONObject mObj = new JSONObject();
            commentHtml = args[0];
            // If a put throws, the exception is logged and the post goes ahead with whatever mObj
            // already holds.
            try {
                mObj.put("commentHtml", commentHtml);

                // hashTags stays null until the first extractHashTags call, and an empty array is
                // left out of the request.
                if (hashTags != null && hashTags.length() > 0)
                    mObj.put("hashTags", hashTags);

                if (taggedUsers != null && taggedUsers.length() > 0)
                    mObj.put("taggedUsers", taggedUsers);

            } catch (JSONException ex) {
                ex.printStackTrace();
            }


            // The whole comment goes as one JSON string under commentData. courseId is added only
            // for a course discussion.
            coursePostMap.put("commentData", mObj.toString());
            if (isCourseDiscussion) {
                coursePostMap.put("courseId", courseId);
            }

            try {

                byte[] imageBytes = null;
                // The image bytes are read fully into memory in 8 KB chunks before the request
                // starts; the try-with-resources closes the stream even when a read throws.
                if (imageMimeType != null) {
                    // The picked file itself is uploaded, whole and as it is, not the cropped
                    // preview in imgView (which may not have loaded yet).
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                    try (InputStream picked = getContentResolver().openInputStream(imageUri)) {
                        byte[] chunk = new byte[8192];
                        for (int n; (n = picked.read(chunk)) != -1; )
                            byteArrayOutputStream.write(chunk, 0, n);
                    }
                    imageBytes = byteArrayOutputStream.toByteArray();
                }

                // The name comes from the current time in milliseconds, giving post_ plus the
                // millisecond count plus .png. The actual type travels separately as
                // imageMimeType.
                final String filename = String.format("post_%d.png", new Date().getTime());
                // With an image the comment goes to the v2 multipart endpoint; without one it goes
                // to the v1 form endpoint. Both paths use the post's feed id.
                if (imageMimeType != null) {
                    res = ApiClient.postMultipart("v2/activities/" + discussion.getFeedId() + "/addComment", coursePostMap, imageBytes, filename, imageMimeType);
                } else {
                    res = ApiClient.post("activities/" + discussion.getFeedId() + "/addComment/v1", coursePostMap);
                }
                if (res.getStatusCode() == 200) {
                    if (imageMimeType != null) {
                        // With an image, the body is JSON holding the new comment's id and an
                        // images array. The first image's name builds its URL, and its height and
                        // width size the local comment. Without an image, the whole body is the
                        // new comment id.
                        JSONObject jobj = new JSONObject(res.getBody());
                        commentId = jobj.getString("id");
                        JSONObject imageData = jobj.getJSONArray("images").getJSONObject(0);
                        imageUrl = ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "activities/" + discussion.getFeedId() + "/comments/" + commentId + "/images/" + imageData.getString("name");
                        imageHeight = imageData.getInt("height");
                        imageWidth = imageData.getInt("width");
                    } else {
                        commentId = res.getBody();
                    }
                    // For a downloaded course discussion, the locally stored report fields are
                    // pushed to the server. The server report is then fetched and saved wrapped
                    // with course_id and IS_REPORT_UPDATED set to false. Only a 200 fetch yields
                    // "true"; otherwise the result is "false" and onPostExecute takes its error
                    // branch.
                    if (isCourseDiscussion && isCourseDownloaded) {
                        JSONObject report = sessionUtility.getCourseReport(courseId);
                        JSONObject mReportObj = new JSONObject();
                        mReportObj.put("totalTime", report.getLong("totalTime"));
                        mReportObj.put("progress", report.getInt("progress"));
                        mReportObj.put("completed", report.getBoolean("completed"));
                        mReportObj.put("courseItems", report.getJSONArray("courseItems"));
                        Map coursePostMap1 = new HashMap();
                        coursePostMap1.put("data", mReportObj.toString());
                        ApiResponse res1 = ApiClient.post("courses/" + courseId + "/report/update", coursePostMap1);
                        Map map = new HashMap();
                        res1 = ApiClient.get("courses/" + courseId + "/report/get", map);
                        if (res1.getStatusCode() == 200) {
                            JSONObject mAllReportObj = new JSONObject();
                            mAllReportObj.put("course_id", courseId);
                            mAllReportObj.put("IS_REPORT_UPDATED", false);
                            mAllReportObj.put("report", new JSONObject(res1.getBody()));
                            sessionUtility.saveCourseReport(courseId, mAllReportObj);
                            return "true";
                        }
                        return "false";
                    }
                    return "true";
                } else if (res.getBody().equals("Auth token do not match")) {
                    return "Auth token do not match";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                return "false";
            }
            return "false";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Builds the spinner only if none exists. It cannot be cancelled by back or outside
            // taps, so the user waits for the result.
            if (pd == null) {
                pd = new ProgressDialog(CommentDetailActivity.this);
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setMessage(applicationLevel.getLocalizedString(StringRes.posting_comment, "posting_comment"));
            }
            if (!pd.isShowing()) {
                pd.show();
            }

        }

        @Override
        protected void onPostExecute(String val) {
            super.onPostExecute(val);
            // The dialog is nulled so a later load task builds its own dialog with the loading
            // message.
            if (pd != null
                    && pd.isShowing()) {
                pd.dismiss();
                pd = null;
            }
            hideKeyboard();
            switch (val) {
                case "no_internet":
                    Toast.makeText(CommentDetailActivity.this, applicationLevel.getLocalizedString(StringRes.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                    break;
                case "true":
                    // The new comment is built locally instead of reloading the post. Its time
                    // shows the localized few-seconds-ago text, and its picture comes from
                    // currentUserProfileUrl.
                    CommentsEntity entity = new CommentsEntity();
                    entity.setUserId(applicationLevel.getUserId());
                    entity.setCommentId(commentId);
                    entity.setCommentHtml(commentHtml);
                    entity.setProfileUrl(currentUserProfileUrl);
                    entity.setTime(applicationLevel.getLocalizedString(StringRes.few_seconds_ago, "few_seconds_ago"));
                    entity.setName(currentUserName);
                    // Any role other than "student", ignoring case, marks the comment as an
                    // admin's. onCreate always sets userRole to a non-null value.
                    if (!userRole.equalsIgnoreCase("student"))
                        entity.setIsAdmin(true);
                    else
                        entity.setIsAdmin(false);

                    // The preview is cleared, and the uploaded image's URL and size are attached.
                    // imageMimeType is then cleared, so the next post is text-only unless another
                    // image is picked.
                    if (imageMimeType != null) {
                        imgView.setImageBitmap(null);
                        imgView.setVisibility(View.GONE);
                        entity.setImgUrl(imageUrl);
                        entity.setImgHeight(imageHeight);
                        entity.setImgWidth(imageWidth);
                        imageMimeType = null;
                    }

                    noComments.setVisibility(View.GONE);
                    commentsAdapter.addComment(entity);
                    // Clearing the text also disables the Post button through the first text
                    // watcher.
                    editText.setText("");
                    taggedUsers = new JSONArray();
                    // These static fields tell FeedFragment which feed item changed and give it
                    // the new comment list.
                    FeedFragment.updatedComments = commentsAdapter.getComments();
                    FeedFragment.updatedFeedId = discussion.getFeedId();
                    FeedFragment.commentsUpdated = true;
                    if (isCourseDiscussion) {
                        // A static flag for the course contents screen. A downloaded course also
                        // records the item as completed in the local session data.
                        CourseTocActivity2.discussionUpdated = true;
                        if (isCourseDownloaded) {
                            sessionUtility.markItemCompleted(courseId, itemId);
                        }
                    }
                    break;

                case "Auth token do not match":
                    // After the mismatch is handled, the screen closes.
                    cancel(true);
                    AppUtils.handleAuthTokenMismatch(CommentDetailActivity.this);
                    finish();
                    break;
                default:
                    Toast.makeText(CommentDetailActivity.this, applicationLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Reads the data array of a feed response. Each entry replaces discussion, so the last entry
     * is kept, and an empty array leaves discussion as it was. Dates are read from each
     * createdDate's "$date" with a UTC pattern that has milliseconds and a literal Z. A missing
     * required key throws JSONException to the caller.
     */
    private void parseDiscussion(String s) throws JSONException {
        SimpleDateFormat myDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        myDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        JSONObject jObj = new JSONObject(s);
        JSONArray jArr = jObj.getJSONArray("data");
        for (int i = 0; i < jArr.length(); i++) {
            discussion = new DiscussionEntity();
            JSONObject mObj = jArr.getJSONObject(i);
            discussion.setFeedId(mObj.getString("_id"));
            discussion.setPinned(mObj.optBoolean("isPinned", false));
            String htmlText = linkifyHashtags(mObj.getString("post-html-text"));
            discussion.setPostHtml(htmlText);
            discussion.setOwnerId(mObj.getString("ownerId"));
            // Picture URL: base URL, then "profile/", the owner id, "/thumb", and the current
            // user's id as the userId query. Comment pictures use the same form with the
            // commenter's id.
            discussion.setProfileImageUrl(ApiUrls.instance
                    .getEndpointUrl(ApiEnvironment.BASE_URL.name())
                    + "profile/" + mObj.getString("ownerId") + "/thumb?userId=" + applicationLevel.getUserId());
            // A missing first name becomes "User" for the post owner; comment owners get an empty
            // string instead.
            discussion
                    .setName(mObj.getJSONObject("owner-info").optString("fname", "User"));
            // A missing role counts as "student", so the owner is not marked as admin.
            String role = mObj.getJSONObject("owner-info").optString("role", "student");
            discussion.setIsAdmin(!role.equalsIgnoreCase("student"));
            discussion.setCreatedDate(AppUtils.parseDate(mObj.getJSONObject("createdDate").getString(
                    "$date"), myDateFormat));

            // A post without a comments key gets an empty list, not null.
            ArrayList<CommentsEntity> commentsList = new ArrayList<CommentsEntity>();
            if (mObj.has("comments")) {
                JSONArray commentsArr = mObj.getJSONArray("comments");
                for (int j = 0; j < commentsArr.length(); j++) {
                    CommentsEntity entity = new CommentsEntity();
                    JSONObject commentObject = commentsArr.getJSONObject(j);
                    entity.setName(commentObject.getJSONObject(
                            "comment-owner-info").optString("fname", ""));
                    String commentAdminRole = commentObject.getJSONObject("comment-owner-info").optString("role", "student");
                    entity.setIsAdmin(!commentAdminRole.equalsIgnoreCase("student"));
                    entity.setCommentId(commentObject.getString("_id"));
                    String commentHtmlText = linkifyHashtags(commentObject.getString("comment-html-text"));
                    entity.setCommentHtml(commentHtmlText);
                    entity.setTime(AppUtils
                            .parseDate(commentObject.getJSONObject("createdDate")
                                    .getString("$date"), myDateFormat));
                    entity.setUserId(commentObject.getString("userId"));
                    entity.setProfileUrl(ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "profile/" + commentObject.getString("userId") + "/thumb?userId=" + applicationLevel.getUserId());
                    commentsList.add(entity);
                }
            }
            discussion.setComments(commentsList);
        }
    }


    /**
     * Turns each tag matched by HASH_TAG_PATTERN into an anchor. The href is hrefStart plus the
     * tag without '#' plus a closing slash, and the link text keeps the '#'. For example, "go
     * #ab&nbsp;now" becomes "go #ab now", and then "#ab" becomes an anchor whose href ends in
     * "/ab/" and whose text is "#ab". The &nbsp; replacement stays in the returned HTML.
     */
    private String linkifyHashtags(String commentText) {
        String commentHtml = commentText;

        // Without this step, "#ab&nbsp;" would not match, because the '&' that follows the tag is
        // in the excluded list. Once it reads "#ab " the tag matches.
        commentHtml = commentHtml.replace("&nbsp;", " ");
        // Checks a string for matches
        Pattern pattern = Pattern.compile(HASH_TAG_PATTERN);
        // The matcher keeps scanning the text as it was before any links were added. Only the tag
        // at each match is swapped for its link, so a repeated tag, or one that begins a longer
        // tag, is linked once and to itself.
        Matcher matcher = pattern.matcher(commentHtml);
        StringBuffer linked = new StringBuffer();
        String strMatch;
        String hrefStart = "<a href='sphashtag://com.galridex.reader.activity/";
        String hrefEnd = "</a>";
        while (matcher.find()) {
            strMatch = matcher.group();
            strMatch = strMatch.replace(" ", "");
            String matchHref = hrefStart + strMatch.replace("#", "") + "/'>";
            matchHref = matchHref + strMatch + hrefEnd;
            // quoteReplacement makes the built anchor go in as literal text rather than being read
            // as group references.
            matcher.appendReplacement(linked, Matcher.quoteReplacement(matchHref));
        }
        // Copies everything after the last match. With no tags, the input comes back unchanged
        // apart from the &nbsp; replacement.
        matcher.appendTail(linked);
        return linked.toString();
    }

    /**
     * Runs on the plain editor text, not on HTML. For example, "see #ab and #cd" yields
     * ["ab","cd"], and a tag that appears twice is added twice.
     */
    private void extractHashTags(String htmlText) {
        // Checks a string for matches
        Pattern pattern = Pattern.compile(HASH_TAG_PATTERN);
        Matcher matcher = pattern.matcher(htmlText);
        String strMatch;
        hashTags = new JSONArray();
        while (matcher.find()) {
            strMatch = matcher.group();
            strMatch = strMatch.trim().replace("#", "");
            hashTags.put(strMatch);
        }
    }


    /**
     * Fetches one post by the id given as args[0] and fills discussion through parseDiscussion.
     */
    public class LoadDiscussionTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {

            if (!AppUtils.isNetworkAvailable(CommentDetailActivity.this)) {
                return "no_internet";
            }
            ApiResponse res;
            Map reqParams = new HashMap();
            try {
                // An I/O or state error from the request gives "false".
                res = ApiClient.get("/userfeed/" + args[0] + "/get", reqParams);

            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
                return "false";
            }

            // The auth-mismatch body is checked before the status code, so it is caught whatever
            // status comes with it.
            if (res.getBody().equals("Auth token do not match")) {
                return "Auth token do not match";
            }
            // Success needs a 200 status and a non-null discussion after parsing. A JSON error is
            // only logged, so whether discussion is set decides the result.
            if (res.getStatusCode() == 200) {
                try {
                    parseDiscussion(res.getBody());
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                if (discussion != null) {
                    return "true";
                }
            }
            return "false";
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (pd == null) {
                pd = new ProgressDialog(CommentDetailActivity.this);
                pd.setCancelable(false);
                pd.setCanceledOnTouchOutside(false);
                pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pd.setMessage(applicationLevel.getLocalizedString(StringRes.loading, "loading"));
            }
            if (!pd.isShowing()) {
                pd.show();
            }

        }

        @Override
        protected void onPostExecute(String val) {
            super.onPostExecute(val);
            if (pd != null
                    && pd.isShowing()) {
                pd.dismiss();
                pd = null;
            }
            switch (val) {
                case "no_internet":
                    Toast.makeText(CommentDetailActivity.this, applicationLevel.getLocalizedString(StringRes.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                    break;
                case "true":
                    // The adapter is built at once with no blocked marks. loadBlockedUsers then
                    // rebuilds it through setupCommentsAdapter when the fetch calls back.
                    commentsAdapter = new CommentsAdapter(CommentDetailActivity.this, discussion);
                    commentsList.setAdapter(commentsAdapter);
                    if (discussion.getComments() == null || discussion.getComments().size() == 0)
                        noComments.setVisibility(View.VISIBLE);
                    loadBlockedUsers();
                    break;

                case "Auth token do not match":
                    cancel(true);
                    AppUtils.handleAuthTokenMismatch(CommentDetailActivity.this);
                    finish();
                    break;
                default:
                    Toast.makeText(CommentDetailActivity.this, applicationLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;

            }
        }
    }

    private void onBackClick(View view) {
        onBackPressed();
    }

    private void onAddImageClick(View view) {
        pickImage();
    }

    /**
     * Checks run in order: sample course, then login, then non-empty text, then minimum length.
     * The minimum comes from the config object and defaults to 1. Only spaces are removed before
     * counting: with a limit of 3, "a b" counts 2 and gets the formatted toast, while "ab c"
     * counts 3 and is posted.
     */
    private void onPostCommentClick(View view) {
        if (isSampleCourse) {
            Toast.makeText(CommentDetailActivity.this, applicationLevel.getLocalizedString(StringRes.enroll_in_course_alert, "enroll_in_course_alert"), Toast.LENGTH_SHORT).show();
            return;
        }
        if (sessionUtility
                .isLoggedIn()) {
            int minLimit = sessionUtility.getConfigObject().optInt("minCharLimitDiscussion", 1);
            // The copy keeps spans such as the bold that terminateToken adds, so Html.toHtml
            // writes picked names inside bold tags.
            SpannableString text = new SpannableString(editText.getText());
            if (text.length() > 0) {
                if (text.toString().replace(" ", "").length() >= minLimit) {
                    // Hashtags are taken from the plain text before conversion, and URLs are
                    // linked after toHtml, because toHtml would escape any anchors added earlier.
                    extractHashTags(text.toString());
                    String spannedInHtml = Html.toHtml(text);
                    String htmlWithWebLinks = linkifyUrls(spannedInHtml);
                    postComment(htmlWithWebLinks);
                } else {
                    Toast.makeText(CommentDetailActivity.this, applicationLevel.getFormattedLocalizedString(StringRes.comments_minimum_character_msg, "comments_minimum_character_msg", minLimit), Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(CommentDetailActivity.this, applicationLevel.getLocalizedString(StringRes.please_write_something, "please_write_something"), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(CommentDetailActivity.this, applicationLevel.getLocalizedString(StringRes.post_comment_login_alert, "post_comment_login_alert"), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Finds a map entry whose name equals the picked name, ignoring case, and adds that entry's id
     * to taggedUsers unless the array's JSON text already contains it. Only the name goes into the
     * editor; the id travels through taggedUsers.
     */
    private void onSuggestionClick(final AdapterView av, View v, int arg2, long arg3) {
        String selectedUser = adapter.getItem(arg2).toString();
            Iterator it = taggedUsersMap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                if(pair.getValue().toString().equalsIgnoreCase(selectedUser)){
                    if(!taggedUsers.toString().contains(pair.getKey().toString()))
                        taggedUsers.put(pair.getKey());
                    break;
                }else
                    it.remove();
            }
    }

    /**
     * Queries user names for the text after '@', lowercased, and fills suggestions and
     * taggedUsersMap for the dropdown.
     */
    private class LoadSuggestionsTask extends AsyncTask<String, Void, Boolean> {

        @Override
        protected Boolean doInBackground(String... args) {
            // The default response lets a request that throws fall through to the status check
            // below.
            ApiResponse res = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            Map reqParams = new HashMap();

            reqParams.clear();
            reqParams.put("name", args[0].toLowerCase());

            String path = isStaffUser ? "activities/users/suggestions/v1" : "activities/users/suggestions";
            try {
                res = ApiClient.get(path, reqParams);

            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            if (res.getStatusCode() == 200) {
                try {
                    JSONObject jobj = new JSONObject(res.getBody());

                    JSONArray jsonArray = jobj.getJSONArray("data");

                    // suggestions is refilled with first names in response order. taggedUsersMap
                    // keeps growing across queries, keyed by trimmed id, and a later response
                    // overwrites that id's name.
                    suggestions.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        suggestions.add(jsonArray.getJSONObject(i).getString("fname"));
                        taggedUsersMap.put(jsonArray.getJSONObject(i).getString("_id").trim(), jsonArray.getJSONObject(i).getString("fname"));
                    }

                } catch (Exception e) {
                    // A malformed body returns false, so onPostExecute leaves the adapter
                    // untouched.
                    return false;
                }
                return true;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // A result arriving while the activity is finishing is dropped before the dropdown is
            // touched.
            if (isFinishing())
                return;
            // Refills the adapter from suggestions and opens the dropdown under the editor.
            if (success && adapter != null) {
                adapter.clear();
                adapter.addAll(suggestions);
                adapter.notifyDataSetChanged();
                editText.showDropDown();
            }
        }
    }

    /**
     * Request code 1 is the code onActivityResult checks for.
     */
    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, 1);
    }

    /**
     * The previous query is cancelled first. A cancelled AsyncTask does not run onPostExecute, so
     * a stale query does not reopen the dropdown.
     */
    private void loadAutoSuggestData(String data) {
        if (suggestionsTask != null)
            suggestionsTask.cancel(true);
        suggestionsTask = new LoadSuggestionsTask();
        suggestionsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
    }

    /**
     * Cancels any running load so only the newest post id's result reaches onPostExecute.
     */
    public void loadDiscussion(String postId) {
        if (ltask != null)
            ltask.cancel(true);
        ltask = new LoadDiscussionTask();
        ltask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, postId);
    }

    /**
     * setupCommentsAdapter is the callback, and the task gets an empty argument array.
     */
    void loadBlockedUsers() {
        new FetchBlockedUsersTask(this, this::setupCommentsAdapter).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    public int findTokenEnd(CharSequence text, int cursor) {
        int i = cursor;
        int len = text.length();

        while (i < len) {
            if (text.charAt(i) == ' ') {
                return i;
            } else {
                i++;
            }
        }

        return len;
    }

    public int findTokenStart(CharSequence text, int cursor, char suffix) {
        int i = cursor;

        while (i > 0 && text.charAt(i - 1) != suffix) {
            i--;
        }
        if (i < 1 || text.charAt(i - 1) != suffix) {
            return cursor;
        }

        return i;
    }

    /**
     * Cancels any running post task and starts a new one with the HTML as args[0].
     */
    public void postComment(String html) {
        if (pct != null)
            pct.cancel(true);
        pct = new PostCommentTask();
        pct.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, html);
    }

    /**
     * Wraps each match that starts with an http, https or ftp scheme in an anchor whose
     * single-quoted href and text are both the matched URL.
     */
    public String linkifyUrls(String text) {
        // A URL ends at a space or at the '<' of the markup that Html.toHtml put around it.
        String URL_REGEX = "(https?|ftp)://(www\\d?|[a-zA-Z0-9]+)?.[a-zA-Z0-9-]+(\\:|[^\\s<])([a-zA-Z0-9.]+|(\\d+)?)([/?:][^\\s<]*)?";

        Pattern p = Pattern.compile(URL_REGEX);
        Matcher m = p.matcher(text);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            String matchedUrl = m.group(0);
            String href = matchedUrl;
            matchedUrl = "<a href='" + href + "'>" + href + "</a>";
            m.appendReplacement(sb, matchedUrl);
        }
        m.appendTail(sb);

        return sb.toString();

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts only on request code 1 with RESULT_OK. A null data URI is ignored.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                Uri selectedImageUri = data.getData();
                if (selectedImageUri != null) {
                    // ContentResolver.getType returns null for an unknown type, and a null
                    // imageMimeType makes PostCommentTask send the comment as text only.
                    imageMimeType = getContentResolver().getType(selectedImageUri);
                    imageUri = selectedImageUri;

                    // The preview is center-cropped and skips both disk and memory caches, so each
                    // pick loads fresh.
                    Glide.with(this)
                            .asBitmap()
                            .load(selectedImageUri)
                            .centerCrop()
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .skipMemoryCache(true)
                            .into(imgView);
                    imgView.setVisibility(View.VISIBLE);
                    // Clearing focus lets the preview show clearly after the picker returns.
                    editText.clearFocus();
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Finds the views first, then reads session data. It then builds the suggestion adapter and
     * starts the blocked-user fetch, loads the user's picture, reads the intent, and finally wires
     * the listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_comment_detail);
        EdgeToEdgeKt.enableEdgeToEdge(this, (RelativeLayout) findViewById(IdRes.cl_main), false);
        applicationLevel = ApplicationLevel.getInstance();
        if (applicationLevel.isNotificationsEnabled()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        getWindow().setStatusBarColor(getResources().getColor(ColorRes.dark_grey));
        commentsList = (RecyclerView) findViewById(IdRes.comment_vertical_list);
        ImageView profilePicImgView = (ImageView) findViewById(IdRes.profile_pic_add_comment);
        addCommentBtn = (Button) findViewById(IdRes.add_comment_btn);
        editText = (MultiAutoCompleteTextView) findViewById(IdRes.add_comment_edit_text);
        noComments = (TextView) findViewById(IdRes.no_comment_view);
        ImageView uploadImgView = (ImageView) findViewById(IdRes.add_image_btn);
        imgView = (ImageView) findViewById(IdRes.comment_image);
        TextView title = (TextView) findViewById(IdRes.page_title);
        commentsList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        ImageView backBtn = (ImageView) findViewById(IdRes.back_button);
        backBtn.setOnClickListener(view -> onBackClick(view));

        uploadImgView.setOnClickListener(view -> onAddImageClick(view));

        sessionUtility = SessionUtility
                .getInstance(CommentDetailActivity.this);
        addCommentBtn.setText(applicationLevel.getLocalizedString(StringRes.post, "post"));
        title.setText(applicationLevel.getLocalizedString(StringRes.comments, "comments"));
        noComments.setText(applicationLevel.getLocalizedString(StringRes.no_comment_msg, "no_comment_msg"));
        editText.setHint(applicationLevel.getLocalizedString(StringRes.add_comment, "add_comment"));

        // Selects which suggestions endpoint LoadSuggestionsTask calls.
        if(sessionUtility.isStaffUser())
            isStaffUser = true;
        if (sessionUtility
                .isLoggedIn()) {

            currentUserName = sessionUtility.getUserField("fname");
            userRole = sessionUtility.getUserField("role");
            // An empty role defaults to "student", so comments posted locally are not marked as
            // admin.
            if (userRole.isEmpty())
                userRole = "student";
        } else {
            // Logged-out users get an empty name and the student role; onPostCommentClick still
            // stops them from posting.
            currentUserName = "";
            userRole = "student";
        }
        // Built over the suggestions list itself; MultiAutoCompleteTextView shows it as the
        // @-mention dropdown.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_dropdown_item_1line, suggestions);
        // The adapter is built when this fetch calls back, if discussion is there by then.
        loadBlockedUsers();
        editText.setAdapter(adapter);


        // Used as the picture URL of comments built locally after a post.
        currentUserProfileUrl = ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL
                .name()) + "profile/" + applicationLevel.getUserId() + "/thumb";
        // The user's own picture is circle-cropped and cross-faded, and falls back to the avatar
        // drawable on error.
        Glide.with(this)
                .load(ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL
                        .name()) + "profile/" + applicationLevel.getUserId() + "/thumb")
                .apply(RequestOptions.circleCropTransform())
                .error(R.drawable.avatar)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(profilePicImgView);
        Intent i = getIntent();
        // The comments_data extra carries a serialized post. Course extras switch on the course
        // behaviour, and IS_SAMPLE blocks posting. Without comments_data, the post is fetched by
        // its post_id extra.
        if (i.hasExtra("comments_data")) {
            discussion = (DiscussionEntity) i.getSerializableExtra("comments_data");
            if (i.hasExtra("COURSE_ID")) {
                courseId = i.getStringExtra("COURSE_ID");
                itemId = i.getStringExtra("ITEM_ID");
                isCourseDownloaded = i.getBooleanExtra("IS_COURSE_DOWNLOADED", false);
                isCourseDiscussion = true;
            }
            if (i.hasExtra("IS_SAMPLE")) {
                isSampleCourse = i.getBooleanExtra("IS_SAMPLE", false);
            }
            // The empty-state text is shown when the passed post has no comments.
            if (discussion.getComments() == null
                    || discussion.getComments().size() == 0)
                noComments.setVisibility(View.VISIBLE);
        } else {
            loadDiscussion(i.getStringExtra("post_id"));
        }


        addCommentBtn.setOnClickListener(view -> onPostCommentClick(view));

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i,
                                          int i2, int i3) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2,
                                      int i3) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // The Post button is blue and enabled while there is text, and grey and disabled
                // when the field is empty.
                if (editText.length() > 0) {
                    addCommentBtn
                            .setTextColor(getResources().getColor(ColorRes.galridex_blue));
                    addCommentBtn.setEnabled(true);
                } else {
                    addCommentBtn.setEnabled(false);
                    addCommentBtn
                            .setTextColor(getResources().getColor(ColorRes.imgColorGray));
                }
            }
        });

        editText.setOnItemClickListener((av, v, arg2, arg3) -> onSuggestionClick(av, v, arg2, arg3));
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The query is the text after the last '@' up to the next space, and it needs at
                // least two characters. "hi @jo" queries "jo", while "hi @j" does not. With no
                // '@', the start equals the length and the query is empty.
                int tokenStart = findTokenStart(s.toString(), s.length(), '@');
                int tokenEnd = findTokenEnd(s.toString(), tokenStart);
                CharSequence queryText = s.subSequence(tokenStart, tokenEnd);
                if (!TextUtils.isEmpty(queryText) && queryText.length() > 1) {
                    // Old names are cleared before the new query starts.
                    suggestions.clear();
                    loadAutoSuggestData(queryText.toString());
                }
            }
        });

        // Tells the view which part of the text to replace when a name is picked. It scans for '@'
        // and spaces the same way as the public helper methods.
        editText.setTokenizer(new MultiAutoCompleteTextView.Tokenizer() {

            @Override
            public int findTokenStart(CharSequence text, int cursor) {
                int i = cursor;

                while (i > 0 && text.charAt(i - 1) != '@') {
                    i--;
                }

                if (i < 1 || text.charAt(i - 1) != '@') {
                    return cursor;
                }

                return i;
            }

            @Override
            public int findTokenEnd(CharSequence text, int cursor) {
                int i = cursor;
                int len = text.length();

                while (i < len) {
                    if (text.charAt(i) == ' ') {
                        return i;
                    } else {
                        i++;
                    }
                }

                return len;
            }

            @Override
            public CharSequence terminateToken(CharSequence text) {
                // Appends one space after the picked name so typing continues past it. Spanned
                // input keeps its spans; plain input gets bold over the name and the added space,
                // which toHtml later writes as bold markup.
                int i = text.length();

                while (i > 0 && text.charAt(i - 1) == ' ') {
                    i--;
                }

                if (i > 0 && text.charAt(i - 1) == ' ') {
                    return text;
                } else {
                    if (text instanceof Spanned) {
                        SpannableString sp = new SpannableString(text + " ");
                        TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);
                        return sp;
                    } else {
                        SpannableString sp = new SpannableString(text + " ");
                        sp.setSpan(new StyleSpan(Typeface.BOLD), 0, text.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        return sp;
                    }
                }
            }
        });

    }

    /**
     * Cancels the post and load tasks so their onPostExecute does not touch the dialog, adapter or
     * toasts after the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        if (pct != null)
            pct.cancel(true);
        if (ltask != null)
            ltask.cancel(true);
        super.onDestroy();
    }

}
