/*
 * Binds a discussion's comments into RecyclerView rows, and lets the user delete, report and block
 * from each row. Each row shows the author's avatar, name, HTML comment text with tappable links,
 * timestamp and optional image. If the author is flagged as blocked, the row shows a hidden
 * message with an unblock link instead. Block and unblock dialogs send back a flag that
 * setBlockedForUser applies to every comment by that author before a full rebind. Deletion runs
 * DeleteCommentTask: onPreExecute shows a shared progress dialog, requestDelete calls the API off
 * the main thread and returns a status string, and handleDeleteResult removes the row and hands
 * the updated list to FeedFragment's static fields.
 */
package app.adapters;

import api.ApiClient;
import api.ApiResponse;

import AppResources.R;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CommentDetailActivity;
import com.galridex.reader.activity.ReportBlockActivity;
import com.galridex.reader.entities.CommentsEntity;
import com.galridex.reader.entities.DiscussionEntity;
import com.galridex.reader.fragments.FeedFragment;
import com.galridex.reader.fragments.ReportBlockDialogFragment;
import com.galridex.reader.models.BlockedUser;
import com.galridex.reader.models.BlockedUsersList;
import com.galridex.reader.utility.UrlMovementMethod;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;
import androidx.browser.customtabs.CustomTabsIntent;
import imagerequest.ImageRequestOptions;
import imageoptions.ImageOptions;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CommentsAdapter extends RecyclerView.Adapter {

    /**
     * Created from the activity through Glide.with and reused for both avatar and comment-image
     * loads.
     */
    private final RequestManager glideRequests;

    /**
     * Raw list of CommentsEntity taken from the discussion and indexed by adapter position.
     * addComment and getItemCount handle it being null; the other methods that walk it expect it
     * to be set.
     */
    private ArrayList comments;
    /**
     * Built lazily in onPreExecute and set back to null once dismissed, so at most one dialog
     * instance is kept.
     */
    private ProgressDialog progressDialog;

    private final CommentDetailActivity activity;
    /**
     * Holds the most recent delete task; starting another delete cancels this one first.
     */
    private DeleteCommentTask deleteTask;

    private final String feedId;
    private final ApplicationLevel applicationLevel;
    /**
     * Read once at construction and compared case-insensitively with each comment's author to
     * choose which menu items appear.
     */
    private final String currentUserId;

    public CommentsAdapter(CommentDetailActivity context, DiscussionEntity discussion) {
        this.activity = context;
        this.comments = discussion.getComments();
        this.feedId = discussion.getFeedId();
        applicationLevel = ApplicationLevel.getInstance();
        currentUserId = applicationLevel.getUserId();

        glideRequests = Glide.with(context);
    }

    /**
     * Creates the list on first use, appends at the end and rebinds every row.
     */
    public void addComment(CommentsEntity comment) {
        if (comments == null) {
            comments = new ArrayList();
        }
        comments.add(comment);

        notifyDataSetChanged();
    }

    /**
     * Matches authors by exact userId equality, so every comment by that author gets the same
     * flag. Callers must notify the adapter themselves.
     */
    private void setBlockedForUser(String userId, boolean isBlocked) {
        for (Object comment : comments) {
            if (userId.equals(((CommentsEntity) comment).getUserId())) {
                ((CommentsEntity) comment).setBlockedUser(isBlocked);
            }
        }
    }

    /**
     * Every branch returns false, so the click is not reported as consumed. The position is the
     * one captured when the row was bound.
     */
    private boolean onCommentMenuItemClick(int position, CommentsEntity entity, MenuItem item) {

        if (item.getItemId() == R.id.delete_comment) {
            deleteComment(position, entity.getCommentId());

        } else if (item.getItemId() == R.id.report_user) {

            // Admin authors cannot be reported; the click does nothing for them.
            if (entity.isAdmin()) {
                return false;
            }

            activity.startActivity(new Intent(activity, ReportBlockActivity.class)
                    .putExtra("IS_REPORT_USER", true)
                    .putExtra("FEED_ID", feedId)
                    .putExtra("userID", entity.getUserId()));

        } else if (item.getItemId() == R.id.report_comment) {
            // Only logged-in users reach the report screen; others get a localized login toast
            // instead.
            if (SessionUtility.getInstance(activity).isLoggedIn()) {
                activity.startActivity(new Intent(activity, ReportBlockActivity.class)
                        .putExtra("IS_REPORT_COMMENT", true)
                        .putExtra("COMMENT_ID", entity.getCommentId())
                        .putExtra("FEED_ID", feedId));
            } else {
                Toast.makeText(activity, applicationLevel.getLocalizedString(R.string.default_login_alert, "default_login_alert"), Toast.LENGTH_SHORT).show();
            }
        } else if (item.getItemId() == R.id.block_user) {
            // The dialog reports the new blocked state, which is applied to all of the author's comments.
            ReportBlockDialogFragment dialogFragment = ReportBlockDialogFragment.Factory.newInstance((userId, isBlocked) -> {
                setBlockedForUser(entity.getUserId(), isBlocked);
                notifyDataSetChanged();
            });
            // Made non-cancelable so the dialog closes only through its own buttons and its
            // callback result decides the new flag.
            dialogFragment.setCancelable(false);
            Bundle bundle = new Bundle();
            bundle.putString("userID", entity.getUserId());
            bundle.putString("NAME", entity.getName());
            bundle.putBoolean("IS_BLOCK_USER", true);
            dialogFragment.setArguments(bundle);
            dialogFragment.show(activity.getSupportFragmentManager(), "");
        }
        return false;

    }

    /**
     * Builds the overflow menu for one row and chooses its items by whether the signed-in user
     * wrote the comment.
     */
    private void showCommentMenu(CommentsEntity entity, int position, View view) {
        PopupMenu popup = new PopupMenu(activity, view);
        popup.getMenuInflater().inflate(R.menu.comments_overflow_menu, popup.getMenu());
        MenuItem delete = popup.getMenu().findItem(R.id.delete_comment);
        MenuItem reportcomment = popup.getMenu().findItem(R.id.report_comment);
        MenuItem reportuser = popup.getMenu().findItem(R.id.report_user);
        MenuItem blockuser = popup.getMenu().findItem(R.id.block_user);

        delete.setTitle(applicationLevel.getLocalizedString(R.string.delete_comment, "delete_comment"));
        reportcomment.setTitle(applicationLevel.getLocalizedString(R.string.reportcomment, "reportcomment"));
        reportuser.setTitle(applicationLevel.getLocalizedString(R.string.reportuser, "reportuser"));
        // For another user's comment, delete is hidden and the report and block items are shown.
        // For the user's own comment, only delete remains visible.
        if (!entity.getUserId().equalsIgnoreCase(currentUserId)) {
            delete.setVisible(false);
            reportuser.setVisible(true);
            reportcomment.setVisible(true);
            reportuser.setVisible(true);
            blockuser.setVisible(true);
        } else {
            reportuser.setVisible(false);
            reportcomment.setVisible(false);
            reportuser.setVisible(false);
            blockuser.setVisible(false);
        }

        // The bind-time position is passed through so a delete removes that index.
        popup.setOnMenuItemClickListener(item -> onCommentMenuItemClick(position, entity, item));

        // Force the popup to show the menu item icons.
        try {
            // Reads the popup's field named "d" through reflection and calls
            // setForceShowIcon(true) on its value. Any exception is swallowed, so the menu still
            // opens, just without icons.
            Field mFieldPopup = PopupMenu.class.getDeclaredField("d");
            mFieldPopup.setAccessible(true);
            Object mPopup = mFieldPopup.get(popup);
            mPopup.getClass()
                    .getDeclaredMethod("setForceShowIcon", new Class[]{boolean.class})
                    .invoke(mPopup, new Object[]{true});
        } catch (Exception e) {

        }

        popup.show();

    }

    /**
     * Cancelling the previous task means AsyncTask calls onCancelled instead of onPostExecute for
     * it, so only the newest delete's result is applied.
     */
    private void deleteComment(int position, String commentId) {
        if (deleteTask != null) {
            deleteTask.cancel(true);
        }

        deleteTask = new DeleteCommentTask(position);
        // THREAD_POOL_EXECUTOR lets the request run alongside other AsyncTasks rather than
        // queueing on the default serial executor. The comment id is the only parameter.
        deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{commentId});
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CommentViewHolder holder1 = (CommentViewHolder) holder;
        CommentsEntity commentsEntity = (CommentsEntity) comments.get(position);

        // A blocked author's row hides the whole comment layout and shows only the hidden message.
        // Tapping that message opens the unblock dialog.
        if (commentsEntity.isBlockedUser()) {
            holder1.layout.setVisibility(View.GONE);
            holder1.unblockText.setVisibility(View.VISIBLE);
            holder1.unblockText.setOnClickListener(v -> {
                // Unblocking flips the flag from the dialog result on all of the author's comments
                // and rebinds the list, which restores the normal layout.
                ReportBlockDialogFragment dialogFragment = ReportBlockDialogFragment.Factory.newInstance((userId, isBlocked) -> {
                    setBlockedForUser(commentsEntity.getUserId(), isBlocked);
                    notifyDataSetChanged();
                });
                dialogFragment.setCancelable(false);
                Bundle bundle = new Bundle();
                bundle.putString("userID", commentsEntity.getUserId());
                bundle.putString("NAME", commentsEntity.getName());
                bundle.putBoolean("IS_UNBLOCK_USER", true);
                dialogFragment.setArguments(bundle);
                dialogFragment.show(activity.getSupportFragmentManager(), "");
            });
        } else {
            // Visibility is reset on every bind because a recycled holder may have last shown a
            // blocked row.
            holder1.layout.setVisibility(View.VISIBLE);
            holder1.unblockText.setVisibility(View.GONE);
        }

        // The message is rebuilt on every bind, blocked or not. setText writes the grey hidden
        // text and append then adds the link text after it.
        String hiddenMsg = applicationLevel.getLocalizedString(R.string.comment_hidden_msg, "post_hidden_msg");
        SpannableString span = new SpannableString(hiddenMsg);
        span.setSpan(new ForegroundColorSpan(Color.parseColor("#49454F")), 0, span.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder1.unblockText.setText(span);

        String unblock_them = applicationLevel.getLocalizedString(R.string.unblock_them, "unblock_them");
        StyleSpan boldSpan = new StyleSpan(Typeface.BOLD);
        SpannableString unblockThemText = new SpannableString(" " + applicationLevel.getLocalizedString(R.string.unblock_them, "unblock_them"));
        unblockThemText.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.colorPrimary)), 0, unblockThemText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The bold span runs to unblock_them.length() + 1 to cover the leading space as well. For
        // example, a 7-character label gives a span of 0..8 over the 8-character " label".
        unblockThemText.setSpan(boldSpan, 0, unblock_them.length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        holder1.unblockText.append(unblockThemText);

        holder1.dropDownIcon.setVisibility(View.VISIBLE);
        // The click captures this bind's position. A later removal without rebinding would leave
        // it pointing at the old index, but notifyDataSetChanged after each change rebinds all
        // rows.
        holder1.dropDownIcon.setOnClickListener(v -> {
            showCommentMenu(commentsEntity, position, v);
        });

        // The placeholder avatar shows until the profile image loads.
        glideRequests
                .load(commentsEntity.getProfileUrl())
                .apply(ImageRequestOptions.defaults())
                .placeholder(R.drawable.avatar)
                .transition(ImageOptions.defaultTransition())
                .into(holder1.profilePic);
        holder1.nameText.setText(commentsEntity.getName());

        if (commentsEntity.isAdmin()) {
            holder1.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_verified_account, 0);
        } else {
            holder1.nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }

        // Link taps open in a custom tab when AppUtils supplies a launcher, otherwise through a
        // generic ACTION_VIEW intent.
        holder1.commentText.setMovementMethod(new UrlMovementMethod() {
            @Override
            public void onUrlClicked(String url) {

                CustomTabsIntent customTabLauncher = AppUtils.getCustomTabLauncher(holder1.commentText.getContext());

                if (customTabLauncher != null) {
                    customTabLauncher.launchUrl(holder1.commentText.getContext(), Uri.parse(url));
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    holder1.commentText.getContext().startActivity(intent);
                }
            }
        });

        // The stored comment HTML is rendered into spans, and the movement method set above
        // handles taps on its links.
        holder1.commentText.setText(Html.fromHtml(commentsEntity.getCommentHtml()));
        holder1.timeText.setText(commentsEntity.getTime());

        // A null image URL hides the image view. Otherwise the image is loaded and the view is
        // made visible, which also resets recycled rows.
        if(commentsEntity.getImgUrl()!=null){
            glideRequests.load(commentsEntity.getImgUrl()).transition(ImageOptions.defaultTransition()).into(holder1.commentImage);
            holder1.commentImage.setVisibility(View.VISIBLE);
        } else holder1.commentImage.setVisibility(View.GONE);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.comment_item_view, parent, false);
        return new CommentViewHolder(v);
    }

    public ArrayList getComments() {
        return this.comments;
    }

    public void markBlockedUsers(BlockedUsersList blockedUsersList) {
        for (BlockedUser user : blockedUsersList) {
            for (int i = 0; i < comments.size(); i++) {
                if ((user.getUserId().equals(((CommentsEntity) comments.get(i)).getUserId()))) {
                    ((CommentsEntity) comments.get(i)).setBlockedUser(true);
                }
            }
        }

    }

    @Override
    public int getItemCount() {
        // A null list and an empty list both give zero rows.
        if (comments != null && comments.size() > 0) {
            return comments.size();
        }

        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Item ids follow the position, so they shift when an earlier comment is removed.
        return position;
    }

    /**
     * An inner class, so it reads and changes the adapter's comments, feedId and progressDialog
     * directly.
     */
    public class DeleteCommentTask extends AsyncTask {

        /**
         * Index of the comment to remove, fixed when the menu item was chosen.
         */
        int position;

        DeleteCommentTask(int position) {
            this.position = position;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            // Runs off the main thread. The cast holds because deleteComment passes a String[] as
            // the whole params array.
            return requestDelete((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleDeleteResult((String) o);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Reuses a dialog left from an earlier task and shows it only if it isn't already
            // visible.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(applicationLevel.getLocalizedString(R.string.deleting_comment, "deleting_comment"));
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        /**
         * Always returns one of four non-null strings: "no_internet", "false", "true" or the
         * auth-mismatch text. handleDeleteResult switches on these.
         */
        protected String requestDelete(String... args) {
            ApiResponse apiResponse;

            // Without a network connection, no request is made.
            if (AppUtils.isNetworkAvailable(activity)) {
                Map<String, String> params = new HashMap<>();
                params.put("activityId", feedId);

                try {
                    // Posts to comments/<commentId>/delete with the feed id as activityId. An I/O
                    // or illegal-state failure maps to "false".
                    apiResponse = ApiClient.post("comments/" + args[0] + "/delete", params);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                    return "false";
                }
                // The body is checked before the status code, so an auth-mismatch body wins
                // whatever the status.
                if (apiResponse.getBody().equals("Auth token do not match")) {
                    return "Auth token do not match";
                }
                // Only status 200 counts as a successful delete.
                if (apiResponse.getStatusCode() == 200) {
                    return "true";
                } else {
                    return "false";
                }
            } else {
                return "no_internet";
            }
        }

        /**
         * Runs on the main thread after the request finishes.
         */
        protected void handleDeleteResult(String s) {
            super.onPostExecute(s);
            // The dialog is dismissed and cleared only when it is showing, so the next delete
            // builds a fresh one.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
            switch (s) {
                case "true":
                    // On success, the adapter removes the stored index and publishes the updated
                    // list with its feed id through FeedFragment's static fields, so the feed can
                    // refresh its copy.
                    FeedFragment.hasDeletedComment = true;
                    comments.remove(position);
                    FeedFragment.updatedComments = comments;
                    FeedFragment.updatedFeedId = feedId;
                    notifyDataSetChanged();
                    break;
                case "Auth token do not match":
                    // On auth mismatch, AppUtils handles the mismatch and then the comment
                    // activity is closed.
                    cancel(true);
                    AppUtils.handleAuthTokenMismatch(activity);
                    activity.finish();
                    break;
                case "no_internet":
                    Toast.makeText(activity, applicationLevel.getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"), Toast.LENGTH_SHORT).show();
                    break;
                // Covers "false" and any other unmatched result with a generic error toast.
                default:
                    Toast.makeText(activity, applicationLevel.getLocalizedString(R.string.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    }

    /**
     * Static, so holders keep no reference to the adapter. Each view is looked up once per
     * inflated row.
     */
    private static class CommentViewHolder extends RecyclerView.ViewHolder {

        private final ImageView profilePic;
        private final ImageView dropDownIcon;
        private final ImageView commentImage;
        private final TextView nameText;
        private final TextView timeText;
        private final TextView commentText;
        private final AppCompatTextView unblockText;
        private final LinearLayout layout;

        public CommentViewHolder(View itemView) {
            super(itemView);

            layout = (LinearLayout) itemView.findViewById(R.id.layout);
            unblockText = (AppCompatTextView) itemView.findViewById(R.id.txt_unblock);
            profilePic = (ImageView) itemView.findViewById(R.id.profile_pic);
            dropDownIcon = (ImageView) itemView.findViewById(R.id.drop_down_icon);
            commentImage = (ImageView) itemView.findViewById(R.id.comment_image);
            nameText = (TextView) itemView.findViewById(R.id.profile_name);
            timeText = (TextView) itemView.findViewById(R.id.timestamp);
            commentText = (TextView) itemView.findViewById(R.id.txt_comment);
        }
    }

}
