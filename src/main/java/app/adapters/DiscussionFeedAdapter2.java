/*
 * Drives a discussion feed list whose first row is a header and whose remaining rows are posts
 * held in an in-memory list. The header row offers the start-a-discussion entry and a horizontal
 * strip of group tags, each backed by the shared groups list. Binding the last post row asks the
 * owning FeedFragment for the next page, and clicks open detail, report or compose screens through
 * the fragment's activity. Deleting a post and fetching group tags each run as an AsyncTask whose
 * result comes back on the main thread and updates the same lists this adapter shows. The filter
 * string decides many branches: "All" shows server-fetched groups and report/block actions, and
 * any other value shows fixed tags.
 */
package app.adapters;

import AppResources.ColorRes;
import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.MenuRes;
import AppResources.StringRes;
import api.ApiClient;
import api.ApiResponse;

import com.galridex.reader.R;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CommentDetailActivity;
import com.galridex.reader.activity.PostDetailActivity;
import com.galridex.reader.activity.ReportBlockActivity;
import com.galridex.reader.activity.StartDiscussionActivity;
import com.galridex.reader.entities.DiscussionEntity;
import com.galridex.reader.entities.GroupEntity;
import com.galridex.reader.fragments.FeedFragment;
import com.galridex.reader.fragments.ReportBlockDialogFragment;
import com.galridex.reader.models.BlockedUser;
import com.galridex.reader.models.BlockedUsersList;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.ApiUrls;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.UrlMovementMethod;
import com.galridex.reader.utility.SessionUtility;

import androidx.browser.customtabs.CustomTabsIntent;
import imageoptions.ImageOptions;
import imagerequest.ImageRequestOptions;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class DiscussionFeedAdapter2 extends RecyclerView.Adapter {

    /**
     * Static, so its value is shared by every instance of this adapter; loadMore sets it true, and
     * binding skips further page requests while it stays true.
     */
    public static boolean                              loadingMore;
    private final String                               circleId;
    /**
     * Compared case-insensitively with "All" throughout; "All" enables fetched groups,
     * report/block menu items and the header's compose row, and any other value hides them.
     */
    private final String                               groupFilter;
    private final String                               courseId;
    private final String                               itemId;
    private final String                               userId;
    private final FeedFragment                         fragment;
    private final boolean                              isCourse;
    private final ArrayList<DiscussionEntity>          posts        = new ArrayList<>();
    private final ArrayList<GroupEntity>               groups       = new ArrayList<>();
    /**
     * Holds the list given to setBlockedUsers, read as BlockedUser items; null until that call,
     * which makes applyBlockedUsers do nothing.
     */
    private ArrayList                                  blockedUsers;
    /**
     * Copied from the session once in the constructor and not read from the session again, so
     * later subscription changes are not seen by this instance.
     */
    private boolean                                    isSubscribed = false;
    /**
     * May stay null if the fragment has neither context nor activity at construction, so every
     * image load below checks it first.
     */
    private RequestManager                             glide;
    /**
     * Holds the most recent delete request so a new one can cancel it before starting.
     */
    private DeletePostTask                             deleteTask;
    /**
     * Created lazily by DeletePostTask.onPreExecute and set back to null after dismissal, so each
     * delete can build a fresh dialog.
     */
    private ProgressDialog                             progressDialog;
    private final boolean                              isCourseDownloaded;
    private final boolean                              isSample;
    private final ApplicationLevel                     appLevel;
    private final SessionUtility                       session;
    /**
     * One ConstraintSet reused for every post row; each bind clones the row's own container into
     * it before changing the image ratio, so values from a previous row are overwritten.
     */
    private final ConstraintSet                        constraintSet=new ConstraintSet();

    /**
     * Stores the feed settings as given and reads the user id and session singletons; the course
     * id, item id, circle id and the two course flags are only forwarded as intent extras when
     * isCourse is true.
     */
    public DiscussionFeedAdapter2(FeedFragment fragment, String filter, boolean isCourse, String circleId, String courseId, String itemId, boolean isCourseDownloaded, boolean isSample) {

        this.circleId = circleId;
        this.groupFilter = filter;
        this.courseId = courseId;
        this.itemId = itemId;
        this.fragment = fragment;
        this.isCourse = isCourse;
        this.isCourseDownloaded = isCourseDownloaded;
        this.isSample = isSample;
        this.appLevel = ApplicationLevel.getInstance();
        this.session = SessionUtility.getInstance(fragment.getActivity());
        this.userId = appLevel.getUserId();

        // Prefers the fragment's context for Glide and falls back to its activity; if both are
        // null, images are skipped.
        if (fragment.getContext() != null) {
            glide = Glide.with(fragment.getContext());
        } else if (fragment.getActivity() != null) {
            glide = Glide.with(fragment.getActivity());
        }

        if (session.isSubscribed()) {
            isSubscribed = true;
        }
    }

    /**
     * Takes an index into posts, not an adapter position; with 5 posts only index 4 is last.
     */
    private boolean isLastItem(int position) {
        return (posts.size() - 1) == position;
    }

    /**
     * Cancels any delete still in flight, so only the latest request shows its result; AsyncTask
     * skips onPostExecute for a cancelled task.
     */
    private void deletePost(int index, String postId) {
        if (deleteTask != null) {
            deleteTask.cancel(true);
        }

        deleteTask = new DeletePostTask(index);
        deleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{postId});
    }

    /**
     * Returns the adapter position itself, so an id follows the row slot rather than a particular
     * post.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Type 0 is the header at position 0 and type 1 is every post row; onCreateViewHolder inflates
     * the matching layout for each.
     */
    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            return 0;
        }

        return 1;
    }

    private boolean isHeaderPosition(int position) {
        if (position == 0) {
            return true;
        }

        return false;
    }

    /**
     * Page size here is 12. Fewer than 12 posts means the first page was short and nothing more is
     * requested. For example, with getStartIndex() returning 12 and 20 posts held, 20 < 24 so the
     * fragment is told there are no more posts; with 24 posts it sets loadingMore and asks for the
     * next page.
     */
    private void loadMore() {
        if (posts.size() < 12) {
            return;
        } else if (posts.size() < fragment.getStartIndex() + 12) {
            fragment.onNoMorePosts();
        } else {
            loadingMore = true;
            fragment.loadDiscussions(groupFilter);
        }
    }

    /**
     * The header row is always counted, so an empty feed still has one row.
     */
    @Override
    public int getItemCount() {
        // One extra row for the header
        return posts.size() + 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        final Context context = parent.getContext();
        RecyclerView.ViewHolder holder = null;

        // Any view type other than 0 or 1 returns null, which RecyclerView does not accept;
        // getItemViewType only produces these two values.
        if (viewType == 0) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.discussion_feed_item_header, parent, false);
            holder = new HeaderViewHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(context)
                    .inflate(LayoutRes.discussion_feed_item, parent, false);
            holder = new PostViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Post rows are bound by their posts index, which is the adapter position minus one;
        // adapter position 1 shows posts.get(0).
        if (holder instanceof PostViewHolder) {
            // Posts start after the header row
            int pos = position - 1;

            // Reaching the last post while no page is loading triggers loadMore, so scrolling to
            // the end pulls the next page.
            if (isLastItem(pos) && (!loadingMore)) {
                loadMore();
            }

            PostViewHolder viewHolder = (PostViewHolder) holder;
            final DiscussionEntity entity = posts.get(pos);
            // Posts by blocked users collapse to the hidden-post line with an unblock action;
            // other posts show their full content and hide that line.
            if (entity.isBlockedUser()) {
                viewHolder.getContainer().setVisibility(View.GONE);
                viewHolder.getUnblockText().setVisibility(View.VISIBLE);
                viewHolder.getUnblockText()
                        .setOnClickListener(v -> onUnblockClicked(entity, position, v));
            } else {
                viewHolder.getContainer().setVisibility(View.VISIBLE);
                viewHolder.getUnblockText().setVisibility(View.GONE);
            }
            // The hidden-post message is rebuilt on every bind; setText replaces the text left by
            // a recycled row, so the append below does not pile up across binds.
            SpannableString resultHiddenText = new SpannableString(
                    appLevel.getLocalizedString(StringRes.post_hidden_msg, "post_hidden_msg"));
            resultHiddenText.setSpan(
                    new ForegroundColorSpan(Color.parseColor("#49454F")),
                    0,
                    resultHiddenText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            viewHolder.getUnblockText().setText(resultHiddenText);

            final String unblockText = appLevel.getLocalizedString(StringRes.unblock_them, "unblock_them");
            final StyleSpan iSpan = new StyleSpan(Typeface.BOLD);

            // The unblock label gets a leading space so it reads as a separate phrase after the
            // message, and it is coloured with the theme's primary colour.
            final SpannableString boldString =
                    new SpannableString(" " + appLevel.getLocalizedString(StringRes.unblock_them, "unblock_them"));
            boldString.setSpan(
                    new ForegroundColorSpan(ContextCompat.getColor(fragment.getActivity(), ColorRes.colorPrimary)),
                    0,
                    boldString.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The bold span runs from 0 to the label length plus one, which covers the leading
            // space and the whole label, the full length of boldString.
            boldString.setSpan(iSpan, 0, unblockText.length() + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            viewHolder.getUnblockText().append(boldString);
            // The menu gets both indexes: pos addresses the posts list for deletion and position
            // addresses the adapter row for notifyItemChanged after block or unblock.
            viewHolder.getDropDown()
                    .setOnClickListener(v -> showOverflowMenu(entity, pos, position, v));
            if (entity.isPinned()) {
                viewHolder.getPinIcon().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getPinIcon().setVisibility(View.GONE);
            }
            // The course tag and its separator dot show only for a non-empty item title;
            // getCourseItemTitle must not return null here.
            if (!entity.getCourseItemTitle().isEmpty()) {
                viewHolder.getCourseTag().setText(entity.getCourseItemTitle());
                viewHolder.getDot().setVisibility(View.VISIBLE);
                viewHolder.getCourseTag().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getDot().setVisibility(View.GONE);
                viewHolder.getCourseTag().setVisibility(View.GONE);
            }

            // Avatar loads use the shared avatar options and fall back to the bundled avatar
            // drawable on failure.
            if (glide != null) {
                glide.load(entity.getProfileImageUrl())
                        .apply(ImageRequestOptions.avatarOptions())
                        .error(R.drawable.avatar)
                        .transition(ImageOptions.defaultTransition())
                        .into(viewHolder.getProfilePic());
            }

            // With an image URL, the image view's ratio is set from the post's pixel size before
            // loading, so the row gets its final height before the bitmap arrives.
            if (entity.getImgUrl() != null) {
                constraintSet.clone(viewHolder.getContainer());
                // Locale.US keeps ASCII digits in the ratio string; a 1200 by 800 image gives
                // "1200:800".
                constraintSet.setDimensionRatio(viewHolder.getFeedImage().getId(), String.format(Locale.US, "%d:%d", entity.getImgWidth(), entity.getImgHeight()));
                constraintSet.applyTo(viewHolder.getContainer());

                if (glide != null) {
                    // Integer.MIN_VALUE is Glide's original-size value, so the bitmap is not
                    // reduced to the view's measured size.
                    glide.load(entity.getImgUrl())
                            .transition(ImageOptions.defaultTransition())
                            .override(Integer.MIN_VALUE)
                            .into(viewHolder.getFeedImage());
                }
                viewHolder.getFeedImage().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getFeedImage().setVisibility(View.GONE);
            }

            viewHolder.getProfileName().setText(entity.getName());
            if (entity.isAdmin()) {
                viewHolder.getProfileName()
                        .setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes.ic_verified_account, 0);
            } else {
                viewHolder.getProfileName().setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // Link taps in the post body are routed by URL shape, and any exception while opening
            // is printed and ignored so a bad link does not crash the feed.
            viewHolder.getQuestionText()
                    .setMovementMethod(new UrlMovementMethod() {
                        @Override
                        public void onUrlClicked(String url) {
                            try {
                                // Links that start with the session's domain open through a plain
                                // VIEW intent, so any app registered for that domain can handle
                                // them.
                                if ((url.startsWith(session.getDomainUrl()))) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    viewHolder.getQuestionText().getContext().startActivity(intent);
                                } else if (url.startsWith("/s/")) {
                                    final String apiURL = "https://academy.example/readerapi/";
                                    String base = apiURL.replace("/readerapi/", "");
                                    base = base + url;
                                    AppUtils.openLink(
                                            viewHolder.getQuestionText().getContext(),
                                            base,
                                            false,
                                            false);
                                } else {
                                    // Any other URL opens in a Custom Tab when AppUtils provides a
                                    // launcher, and otherwise falls back to a VIEW intent.
                                    CustomTabsIntent customTabsIntentBuilder = AppUtils
                                            .getCustomTabLauncher(
                                                    viewHolder.getQuestionText().getContext());
                                    if (customTabsIntentBuilder != null) {
                                        customTabsIntentBuilder
                                                .launchUrl(
                                                        viewHolder.getQuestionText().getContext(),
                                                        Uri.parse(url));
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(url));
                                        viewHolder.getQuestionText().getContext().startActivity(intent);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
            // The post body is stored as HTML and rendered to styled text; the movement method set
            // just above makes its links clickable.
            viewHolder.getQuestionText().setText(Html.fromHtml(entity.getPostHtml()));
            viewHolder.getAnswerButton()
                    .setText(appLevel.getLocalizedString(StringRes.comment, "comment"));
            viewHolder.getTimestamp().setText(entity.getCreatedDate());
            // A null or empty comment list hides the count; a list of 3 fills the localized
            // view-comment pattern with 3.
            if (entity.getComments() != null && entity.getComments().size() > 0) {
                final String viewComment = appLevel.getFormattedLocalizedString(
                        StringRes.view_comment,
                        "view_comment",
                        entity.getComments().size());
                viewHolder.getCommentsCount().setText(viewComment);
                viewHolder.getCommentsCount().setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the count's space in the layout, so rows with
                // and without comments have the same height.
                viewHolder.getCommentsCount().setVisibility(View.INVISIBLE);
            }

            // Both the comment count and the comment button open the same comment screen; tapping
            // the image opens the post screen instead.
            viewHolder.getCommentsCount().setOnClickListener(v -> onViewCommentsClicked(entity, v));
            viewHolder.getAnswerButton().setOnClickListener(v -> onCommentClicked(entity, v));
            viewHolder.getFeedImage().setOnClickListener(v -> openPostDetail(entity, v));
        } else if (holder instanceof HeaderViewHolder) {
            HeaderViewHolder viewHolder = (HeaderViewHolder) holder;

            // Group tags are hidden only for a subscribed user on the non-course "All" feed; every
            // other combination shows them and fills in the default groups.
            final boolean isGroupTagsShown = isCourse || (!isSubscribed) || !groupFilter.equalsIgnoreCase("All");
            if (isGroupTagsShown) {
                viewHolder.getGroupsAdapter().populateDefaultGroups();
                viewHolder.getGroupsRecycler().setVisibility(View.VISIBLE);
            } else {
                viewHolder.getGroupsRecycler().setVisibility(View.GONE);
            }

            if (isCourse) {
                viewHolder.getNameText().setText(appLevel.getLocalizedString(StringRes.enter_chat_hint, "enter_chat_hint"));
            } else {
                viewHolder.getNameText().setText(appLevel.getLocalizedString(StringRes.start_discussion_label, "start_discussion_label"));
            }

            // The header avatar is the current user's thumbnail, built from the base endpoint plus
            // "profile/", the user id and "/thumb".
            if (glide != null) {
                final String profileURL = ApiUrls.Companion.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "profile/" + appLevel.getUserId() + "/thumb";

                glide.load(profileURL)
                        .apply(ImageRequestOptions.avatarOptions())
                        .error(R.drawable.avatar)
                        .transition(ImageOptions.defaultTransition())
                        .into(viewHolder.getProfileImage());
            }

            viewHolder.getQuestionContainer()
                    .setOnClickListener(v -> onStartDiscussionClicked(v));

            // Feeds filtered to anything but "All" drop the compose row and both dividers; nothing
            // here sets them back to visible.
            if (!groupFilter.equalsIgnoreCase("All")) {
                viewHolder.getQuestionContainer().setVisibility(View.GONE);
                viewHolder.getDivider1().setVisibility(View.GONE);
                viewHolder.getDivider2().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes the flag the unblock dialog reports back, stores it on the post and rebinds that
     * adapter row so it switches between full and hidden form.
     */
    private void applyUnblock(DiscussionEntity entity, int position, String id, boolean isUnblock) {
        entity.setBlockedUser(isUnblock);
        notifyItemChanged(position);
    }

    /**
     * Opens the report/block dialog in unblock mode for the post's owner; the dialog cannot be
     * dismissed by tapping outside or back, so it ends through its own result callback.
     */
    private void onUnblockClicked(DiscussionEntity entity, int position, View view) {
        ReportBlockDialogFragment dialogFragment = ReportBlockDialogFragment.Factory.newInstance(
                (id, isUnblock) -> applyUnblock(entity, position, id, isUnblock));
        dialogFragment.setCancelable(false);
        final Bundle param = new Bundle();
        param.putString("userID", entity.getOwnerId());
        param.putString("NAME", entity.getName());
        param.putBoolean("IS_UNBLOCK_USER", true);
        dialogFragment.setArguments(param);
        dialogFragment.show(fragment.getActivity().getSupportFragmentManager(), "");
    }

    /**
     * Same as applyUnblock but fed by the block dialog; the position is the adapter position,
     * header included.
     */
    private void applyBlock(DiscussionEntity entity, int position, String id, boolean res) {
        entity.setBlockedUser(res);
        notifyItemChanged(position);
    }

    /**
     * Handles one overflow choice and returns false in every branch. Delete uses the posts index,
     * report user is refused for admin posts, report post needs a logged-in session and otherwise
     * shows a login toast, and block opens the dialog in block mode.
     */
    private boolean onOverflowItemClicked(int index, DiscussionEntity entity, int position,
            MenuItem menuItem) {
        if (menuItem.getItemId() == IdRes.delete_post) {
            deletePost(index, entity.getFeedId());
        } else if (menuItem.getItemId() == IdRes.report_user) {
            // Admin posts cannot be reported through this path; the item is also hidden for admins
            // in showOverflowMenu.
            if (entity.isAdmin()) {
                return false;
            } else {
                fragment.getActivity()
                        .startActivity(
                                new Intent(fragment.getActivity(), ReportBlockActivity.class)
                                        .putExtra("IS_REPORT_USER", true)
                                        .putExtra("FEED_ID", entity.getFeedId())
                                        .putExtra("COURSE_ID", entity.getCourseId())
                                        .putExtra("userID", entity.getOwnerId()));
            }
        } else if (menuItem.getItemId() == IdRes.report_post) {
            // Reporting a post requires a logged-in session; otherwise only a short login alert is
            // shown.
            if (session.isLoggedIn()) {
                fragment.getActivity()
                        .startActivity(
                                new Intent(fragment.getActivity(), ReportBlockActivity.class)
                                        .putExtra("IS_REPORT_POST", true)
                                        .putExtra("FEED_ID", entity.getFeedId())
                                        .putExtra("COURSE_ID", entity.getCourseId()));
            } else {
                Toast.makeText(
                        fragment.getActivity(),
                        appLevel.getLocalizedString(StringRes.default_login_alert, "default_login_alert"),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (menuItem.getItemId() == IdRes.block_user) {
            // The block dialog's callback writes the result onto this post and rebinds its row
            // through applyBlock.
            ReportBlockDialogFragment dialogFragment = ReportBlockDialogFragment.Factory.newInstance(
                    (id, isUnblock) -> applyBlock(entity, position, id, isUnblock));
            dialogFragment.setCancelable(false);
            final Bundle param = new Bundle();
            param.putString("userID", entity.getOwnerId());
            param.putString("NAME", entity.getName());
            param.putBoolean("IS_BLOCK_USER", true);
            dialogFragment.setArguments(param);
            dialogFragment.show(fragment.getActivity().getSupportFragmentManager(), "");
        }
        return false;
    }

    /**
     * Builds the post's popup menu with localized titles and sets which items show for this post.
     * The adapter and posts indexes are passed through to the click handler unchanged.
     */
    private void showOverflowMenu(DiscussionEntity entity, int index, int position, View view) {
        PopupMenu popup = new PopupMenu(fragment.getActivity(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(MenuRes.discussion_overflow_menu, popup.getMenu());

        MenuItem reportPost = popup.getMenu().findItem(IdRes.report_post);
        MenuItem deletePost = popup.getMenu().findItem(IdRes.delete_post);
        MenuItem reportUser = popup.getMenu().findItem(IdRes.report_user);
        MenuItem blockUser = popup.getMenu().findItem(IdRes.block_user);

        reportPost.setTitle(
                appLevel.getLocalizedString(StringRes.reportabuse, "reportabuse"));
        deletePost.setTitle(
                appLevel.getLocalizedString(StringRes.delete_post, "delete_post"));
        reportUser.setTitle(appLevel.getLocalizedString(StringRes.reportuser, "reportuser"));
        blockUser.setTitle(appLevel.getLocalizedString(StringRes.block_user, "block_user"));

        // Report and block items appear only on the "All" feed and only for posts by someone other
        // than the current user who is not an admin.
        if (groupFilter.equalsIgnoreCase("All")) {
            if (!entity.getOwnerId().equalsIgnoreCase(userId) && !entity.isAdmin()) {
                reportUser.setVisible(true);
                reportPost.setVisible(true);
                blockUser.setVisible(true);
            } else {
                reportPost.setVisible(false);
                reportUser.setVisible(false);
                blockUser.setVisible(false);
            }
        } else {
            reportPost.setVisible(false);
            reportUser.setVisible(false);
            blockUser.setVisible(false);
        }

        // Delete is offered only on the current user's own posts, compared case-insensitively on
        // owner id.
        deletePost.setVisible(entity.getOwnerId().equalsIgnoreCase(userId));

        popup.setOnMenuItemClickListener(
                item -> onOverflowItemClicked(index, entity, position, item));

        // Force the popup to show menu icons through its internal helper
        try {
            // Reads the popup's private field named "d" by reflection and calls
            // setForceShowIcon(true) on the object it holds; any failure is ignored and the menu
            // still shows, without forced icons.
            Field field = PopupMenu.class.getDeclaredField("d");
            field.setAccessible(true);
            Object menuPopupHelper = field.get(popup);
            Method setForceIcons = menuPopupHelper.getClass().getDeclaredMethod("setForceShowIcon", boolean.class);
            setForceIcons.invoke(menuPopupHelper, true);
        } catch (Exception e) {
        }

        popup.show();
    }

    private void onViewCommentsClicked(DiscussionEntity entity, View view) {
        openCommentDetail(entity);
    }

    private void onCommentClicked(DiscussionEntity entity, View view) {
        openCommentDetail(entity);
    }

    /**
     * Sends the whole post entity in the intent; the course extras are added only for course
     * feeds.
     */
    private void openPostDetail(DiscussionEntity entity, View view) {
        Intent discussionIntent = new Intent(fragment.getActivity(), PostDetailActivity.class);
        discussionIntent.putExtra("comments_data", entity);
        if (isCourse) {
            discussionIntent.putExtra("IS_COURSE_DOWNLOADED", isCourseDownloaded);
            discussionIntent.putExtra("COURSE_ID", courseId);
            discussionIntent.putExtra("ITEM_ID", itemId);
            discussionIntent.putExtra("IS_SAMPLE", isSample);
        }
        fragment.getActivity().startActivity(discussionIntent);
    }

    /**
     * Mirrors openPostDetail but opens the comment screen, with the same entity extra and course
     * extras.
     */
    private void openCommentDetail(DiscussionEntity entity) {
        Intent commentIntent = new Intent(fragment.getActivity(), CommentDetailActivity.class);
        commentIntent.putExtra("comments_data", entity);
        if (isCourse) {
            commentIntent.putExtra("IS_COURSE_DOWNLOADED", isCourseDownloaded);
            commentIntent.putExtra("COURSE_ID", courseId);
            commentIntent.putExtra("ITEM_ID", itemId);
            commentIntent.putExtra("IS_SAMPLE", isSample);
        }
        fragment.getActivity().startActivity(commentIntent);
    }

    /**
     * Checks whether the user may start a discussion, then opens the compose screen with the
     * context it needs.
     */
    private void onStartDiscussionClicked(View view) {
        // A non-course, unsubscribed user with at most one group gets an alert and stops here; a
        // fetched list holding only the synthetic "All" entry counts as one group.
        if (!isCourse && !isSubscribed && (groups == null || (groups.size() <= 1))) {
            Toast.makeText(
                    fragment.getActivity(),
                    appLevel.getLocalizedString(
                            StringRes.user_not_part_of_any_group_alert,
                            "user_not_part_of_any_group_alert"),
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Sample course content only shows an enrol alert and never opens the compose screen.
        if (isSample) {
            Toast.makeText(
                    fragment.getActivity(),
                    appLevel.getLocalizedString(StringRes.enroll_in_course_alert, "enroll_in_course_alert"),
                    Toast.LENGTH_SHORT).show();
        } else {
            Intent discussionStartIntent = new Intent(
                    fragment.getActivity(),
                    StartDiscussionActivity.class);
            discussionStartIntent
                    .putExtra(
                            "profile_url",
                            ApiUrls.Companion.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "profile/" + appLevel.getUserId()
                                    + "/thumb");
            if (isCourse) {
                discussionStartIntent.putExtra("IS_COURSE_DOWNLOADED", isCourseDownloaded);
                discussionStartIntent.putExtra("IS_FROM_COURSE", true);
                discussionStartIntent.putExtra("CIRCLE_ID", circleId);
                discussionStartIntent.putExtra("COURSE_ID", courseId);
                discussionStartIntent.putExtra("ITEM_ID", itemId);
            }
            // Subscribed users get the IS_COURSE flag; other users receive the current group list
            // so the compose screen can offer it.
            if (isSubscribed) {
                discussionStartIntent.putExtra("IS_COURSE", true);
            } else {
                discussionStartIntent.putExtra("groups_data", groups);
            }

            fragment.getActivity().startActivity(discussionStartIntent);
        }
    }

    /**
     * Empties posts and refreshes; the header row stays, so the item count becomes one.
     */
    public void clear2() {
        posts.clear();
        notifyDataSetChanged();
    }

    public ArrayList getGroups() {
        return groups;
    }

    /**
     * Makes the first group the only active one; it does not notify either adapter, so tag
     * backgrounds change on their next bind.
     */
    public void selectFirstGroup() {
        if (groups != null && groups.size() > 0) {
            for (GroupEntity group : groups) {
                group.setIsActive(false);
            }

            groups.get(0).setIsActive(true);
        }
    }

    /**
     * Stores the blocked list and marks matching posts already loaded; posts added later are
     * marked by addPosts.
     */
    public void setBlockedUsers(BlockedUsersList data) {
        blockedUsers = data;
        applyBlockedUsers();
    }

    /**
     * Marks each post whose owner id equals a blocked user's id; it only sets the flag and never
     * clears it. The cost grows with blocked users times posts.
     */
    void applyBlockedUsers() {
        if (blockedUsers != null) {
            for (BlockedUser user : (ArrayList<BlockedUser>) blockedUsers) {
                for (int j = 0; j < posts.size(); j++) {
                    if (user.getUserId().equals(posts.get(j).getOwnerId()))
                        posts.get(j).setBlockedUser(true);
                }
            }
        }
    }

    /**
     * Appends a page, marks posts from blocked owners, then refreshes everything, header included.
     */
    public void addPosts(ArrayList list) {
        posts.addAll(list);
        applyBlockedUsers();
        notifyDataSetChanged();
    }

    /**
     * Rebinds only the header row, which rereads the filter, subscription and group state.
     */
    public void refreshHeader() {
        notifyItemChanged(0);
    }

    /**
     * Deletes one post on a background thread, with a spinner dialog shown while it runs. The
     * result string chooses the outcome in onPostExecute, which runs on the main thread.
     */
    public class DeletePostTask extends AsyncTask {

        /**
         * Index into posts captured when the task is created; on success the post at this index is
         * removed.
         */
        int position;

        DeletePostTask(int position) {
            this.position = position;
        }

        /**
         * Posts to the delete endpoint for the id in values[0] and reduces the reply to one of
         * "no_internet", "Auth token do not match", "true" or "false". IO or state errors also
         * give "false".
         */
        protected String doDeletePost(String... values) {
            final boolean isConnected = AppUtils.isNetworkAvailable(fragment.getActivity());
            if (isConnected) {
                HashMap<String, String> request = new HashMap<>();
                ApiResponse res;
                try {
                    res = ApiClient.post("/activities/" + values[0] + "/delete", request);
                } catch (IllegalStateException | IOException e) {
                    e.printStackTrace();
                    return "false";
                }

                // The auth-mismatch text is checked before the status code, so it takes precedence
                // over any status.
                if (res.getBody().equals("Auth token do not match")) {
                    return "Auth token do not match";
                }

                // Only HTTP 200 counts as deleted; any other status gives "false".
                if (res.getStatusCode() == 200) {
                    return "true";
                } else {
                    return "false";
                }
            } else {
                return "no_internet";
            }
        }

        /**
         * Dismisses the spinner first so it closes on every outcome, then acts on the result
         * string.
         */
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }

            switch (result) {
                case "no_internet":
                    Toast.makeText(
                            fragment.getActivity(),
                            appLevel.getLocalizedString(StringRes.no_internet_connection2, "no_internet_connection2"),
                            Toast.LENGTH_SHORT).show();
                    break;
                case "Auth token do not match":
                    // On an auth mismatch, the session handling in AppUtils runs and the hosting
                    // activity is finished.
                    cancel(true);
                    AppUtils.handleAuthTokenMismatch(fragment.getActivity());
                    fragment.getActivity().finish();
                    break;
                case "true":
                    // Marks whichever feed type this adapter shows as changed, so the fragment can
                    // tell the data differs from what it loaded.
                    if (groupFilter.equalsIgnoreCase("All")) {
                        FeedFragment.allFeedChanged = true;
                    } else {
                        FeedFragment.groupFeedChanged = true;
                    }

                    // Removes by the captured posts index and then refreshes all rows, since every
                    // later adapter position shifts down by one.
                    posts.remove(position);

                    notifyDataSetChanged();

                    // Removing the last post shows the fragment's empty message.
                    if (posts.size() == 0) {
                        fragment.showEmptyMessage("No content available.");
                    }
                    break;
                default:
                    Toast.makeText(
                            fragment.getActivity(),
                            appLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"),
                            Toast.LENGTH_SHORT).show();
                    break;
            }

        }

        /**
         * The raw AsyncTask hands its varargs over as Object[]; deletePost always passes a
         * String[], so the cast holds.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            return doDeletePost((String[]) objects);
        }

        /**
         * Forwards to the String overload above, which does the real work.
         */
        @Override
        protected void onPostExecute(Object s) {
            onPostExecute((String) s);
        }

        /**
         * Runs on the main thread before the request; it builds the non-cancelable spinner once
         * and shows it if not already showing.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (progressDialog == null) {
                progressDialog = new ProgressDialog(fragment.getActivity());
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setMessage(
                        appLevel.getLocalizedString(StringRes.deleting_post, "deleting_post"));
            }

            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    /**
     * Looks up each view of a post row once when the row is created, so binding only reads stored
     * references.
     */
    private static class PostViewHolder extends RecyclerView.ViewHolder {

        private final ConstraintLayout container;
        private final ImageView profilePic;
        private final ImageView feedImage;
        private final ImageView dropDownIcon;
        private final ImageView pinIcon;
        private final TextView profileName;
        private final TextView timestamp;
        private final TextView questionText;
        private final TextView answerButton;
        private final TextView commentsCount;
        private final TextView courseItemTag;
        private final AppCompatTextView unblockText;
        private final View dot;

        public PostViewHolder(View itemView) {
            super(itemView);
            this.container = itemView.findViewById(IdRes.linearLayout);
            this.profilePic = itemView.findViewById(IdRes.profile_pic);
            this.feedImage = itemView.findViewById(IdRes.feed_image);
            this.dropDownIcon = itemView.findViewById(IdRes.drop_down_icon);
            this.pinIcon = itemView.findViewById(IdRes.pin_icon);
            this.profileName = itemView.findViewById(IdRes.profile_name);
            this.courseItemTag = itemView.findViewById(IdRes.course_item_tag);
            this.timestamp = itemView.findViewById(IdRes.timestamp);
            this.questionText = itemView.findViewById(IdRes.txt_question);
            this.answerButton = itemView.findViewById(IdRes.btn_answer);
            this.commentsCount = itemView.findViewById(IdRes.txt_comments_count);
            this.unblockText = itemView.findViewById(IdRes.txt_unblock);
            this.dot = itemView.findViewById(IdRes.dot);
        }

        public ConstraintLayout getContainer() {
            return container;
        }

        public ImageView getProfilePic() {
            return profilePic;
        }

        public TextView getProfileName() {
            return profileName;
        }

        public TextView getQuestionText() {
            return questionText;
        }

        public TextView getTimestamp() {
            return timestamp;
        }

        public ImageView getDropDown() {
            return dropDownIcon;
        }

        public ImageView getPinIcon() {
            return pinIcon;
        }

        public AppCompatTextView getUnblockText() {
            return this.unblockText;
        }

        public View getDot() {
            return this.dot;
        }

        public TextView getAnswerButton() {
            return this.answerButton;
        }

        public TextView getCommentsCount() {
            return commentsCount;
        }

        public TextView getCourseTag() {
            return this.courseItemTag;
        }

        public ImageView getFeedImage() {
            return feedImage;
        }
    }

    /**
     * Holds the header views and gives each header its own horizontal GroupFilterAdapter, which
     * reads and writes the outer groups list.
     */
    private class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final RecyclerView groupsRecycler;
        private final ImageView    profileImage;
        private final TextView     profileName;
        private final LinearLayout questionContainer;
        private final View         divider1;
        private final View         divider2;
        private final GroupFilterAdapter groupsAdapter;

        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);

            Context context = itemView.getContext();

            this.groupsRecycler = itemView.findViewById(IdRes.discussion_groups_recycler_view);
            this.profileImage = itemView.findViewById(IdRes.profile_pic);
            this.profileName = itemView.findViewById(IdRes.profile_name);
            this.questionContainer = itemView.findViewById(IdRes.post_question_container);
            this.divider1 = itemView.findViewById(IdRes.devider1);
            this.divider2 = itemView.findViewById(IdRes.devider2);

            // Tags scroll sideways, left to right, and nested scrolling is off so the strip does
            // not pass scroll gestures on to the outer feed list.
            LinearLayoutManager groupsManager = new LinearLayoutManager(
                    context,
                    RecyclerView.HORIZONTAL,
                    false);
            groupsRecycler.setLayoutManager(groupsManager);
            groupsRecycler.setNestedScrollingEnabled(false);

            this.groupsAdapter = new GroupFilterAdapter();

            groupsRecycler.setAdapter(groupsAdapter);
        }

        public GroupFilterAdapter getGroupsAdapter() {
            return groupsAdapter;
        }

        public RecyclerView getGroupsRecycler() {
            return groupsRecycler;
        }

        public View getDivider1() {
            return divider1;
        }

        public View getDivider2() {
            return divider2;
        }

        public TextView getNameText() {
            return profileName;
        }

        public LinearLayout getQuestionContainer() {
            return questionContainer;
        }

        public ImageView getProfileImage() {
            return profileImage;
        }
    }

    /**
     * Shows the shared groups list as tappable tags. It fills the list from fixed defaults or from
     * the server, and a tap switches the feed to that group.
     */
    private class GroupFilterAdapter extends RecyclerView.Adapter<GroupFilterAdapter.GroupTagViewHolder> implements GroupsLoadedListener {
        private FetchGroupsTask fetchTask;

        /**
         * Cancels any fetch still running and starts a new one; a second call before results
         * arrive replaces the first fetch's delivery.
         */
        private void loadGroups() {
            if (fetchTask != null) {
                fetchTask.cancel(true);
            }

            fetchTask = new FetchGroupsTask();
            fetchTask.setListener(this);
            fetchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
        }

        /**
         * Ignores taps on the already active tag. Otherwise it makes the tapped tag the only
         * active one, clears posts, resets the fragment's start index to 0 and loads the matching
         * feed.
         */
        private void onGroupClicked(GroupEntity group, int position, View view) {
            if (!group.isActive()) {
                for (GroupEntity t : groups) {
                    t.setIsActive(false);
                }
                groups.get(position).setIsActive(true);
                posts.clear();
                DiscussionFeedAdapter2.this.notifyDataSetChanged();
                fragment.setStartIndex(0);
                // The load key depends on the feed: course feeds and filtered feeds pass the group
                // name, the "All" feed passes the group id, and an "All" tag passes the current
                // filter. The fetched "  All  " tag matches after trimming.
                if (isCourse) {
                    if (group.getGroupName().trim().equalsIgnoreCase("All")) {
                        fragment.loadDiscussions(groupFilter);
                    } else {
                        fragment.loadDiscussions(group.getGroupName());
                    }
                } else if (groupFilter.equalsIgnoreCase("All")) {
                    if (group.getGroupName().trim().equalsIgnoreCase("All")) {
                        fragment.loadDiscussions(groupFilter);
                    } else {
                        fragment.loadDiscussions(group.getGroupId());
                    }
                } else {
                    if (group.getGroupName().trim().equalsIgnoreCase("All")) {
                        fragment.loadDiscussions(groupFilter);
                    } else {
                        fragment.loadDiscussions(group.getGroupName());
                    }
                }
            }
        }

        /**
         * Fills groups only when empty. Course feeds get four fixed tags with "All" active, the
         * non-course "All" feed fetches from the server, and other feeds get three fixed tags with
         * "Started" active. A non-empty list is only redrawn.
         */
        public void populateDefaultGroups() {
            if (groups.size() == 0) {
                if (isCourse) {
                    GroupEntity allGroup = new GroupEntity();
                    allGroup.setGroupName("All");
                    allGroup.setGroupId("");
                    allGroup.setIsActive(true);
                    groups.add(allGroup);

                    GroupEntity startedGroup = new GroupEntity();
                    startedGroup.setGroupName("Started");
                    startedGroup.setGroupId("");
                    startedGroup.setIsActive(false);
                    groups.add(startedGroup);

                    GroupEntity commentedGroup = new GroupEntity();
                    commentedGroup.setGroupName("Commented");
                    commentedGroup.setGroupId("");
                    commentedGroup.setIsActive(false);
                    groups.add(commentedGroup);

                    GroupEntity taggedGroup = new GroupEntity();
                    taggedGroup.setGroupName("Tagged");
                    taggedGroup.setGroupId("");
                    taggedGroup.setIsActive(false);
                    groups.add(taggedGroup);
                    notifyDataSetChanged();
                } else {
                    // Fetched groups arrive later through onGroupsLoaded, so the strip stays empty
                    // until the request finishes.
                    if (groupFilter.equalsIgnoreCase("All")) {
                        loadGroups();
                    } else {
                        GroupEntity startedGroup = new GroupEntity();
                        startedGroup.setGroupName("Started");
                        startedGroup.setGroupId("");
                        startedGroup.setIsActive(true);
                        groups.add(startedGroup);

                        GroupEntity commentedGroup = new GroupEntity();
                        commentedGroup.setGroupName("Commented");
                        commentedGroup.setGroupId("");
                        commentedGroup.setIsActive(false);
                        groups.add(commentedGroup);

                        GroupEntity taggedGroup = new GroupEntity();
                        taggedGroup.setGroupName("Tagged");
                        taggedGroup.setGroupId("");
                        taggedGroup.setIsActive(false);
                        groups.add(taggedGroup);
                        notifyDataSetChanged();
                    }
                }
            } else {
                notifyDataSetChanged();
            }
        }

        @Override
        public void onGroupsLoaded(ArrayList<GroupEntity> result) {
            addGroups(result);
        }

        /**
         * Appends server groups to the shared list, ignoring null, and redraws this tag strip; the
         * outer adapter is not notified.
         */
        public void addGroups(ArrayList<GroupEntity> list) {
            if (list != null) {
                groups.addAll(list);
            }

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }

        /**
         * The active tag uses the rounded-ends background and inactive tags use the gray one; the
         * listener keeps the bound position for onGroupClicked.
         */
        @Override
        public void onBindViewHolder(@NonNull GroupTagViewHolder holder, int position) {
            GroupEntity group = groups.get(position);
            holder.getTagText().setText(group.getGroupName());
            if (!group.isActive()) {
                holder.getTagText().setBackgroundResource(DrawableRes.bg_rounded_end_gray);
            } else {
                holder.getTagText().setBackgroundResource(DrawableRes.bg_rounded_left_right);
            }

            holder.getTagText()
                    .setOnClickListener(v -> onGroupClicked(group, position, v));
        }

        @NonNull
        @Override
        public GroupTagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(LayoutRes.textview_with_rounded_end_gray, parent, false);
            return new GroupTagViewHolder(view);
        }

        /**
         * Wraps the single text view of a group tag.
         */
        private class GroupTagViewHolder extends RecyclerView.ViewHolder {

            private final TextView tagText;

            public GroupTagViewHolder(@NonNull View itemView) {
                super(itemView);

                this.tagText = itemView.findViewById(IdRes.tag_textview);
            }

            public TextView getTagText() {
                return tagText;
            }
        }
    }

    /**
     * Receives fetched groups on the main thread, because FetchGroupsTask calls it from
     * onPostExecute.
     */
    private interface GroupsLoadedListener {

        void onGroupsLoaded(ArrayList<GroupEntity> groups);
    }

    /**
     * Fetches the groups that have discussions enabled, builds GroupEntity items off the main
     * thread and hands them to its listener.
     */
    private class FetchGroupsTask extends AsyncTask {

        GroupsLoadedListener listener;

        private void setListener(GroupsLoadedListener listener) {
            this.listener = listener;
        }

        /**
         * Always returns a list, never null. It is empty when the request fails or the status is
         * not 200, and otherwise holds an "All" entry followed by one entry per item in the
         * response's "data" array.
         */
        protected ArrayList doFetchGroups(String... values) {
            // Starts from a default response so a thrown request leaves a non-200 status, which
            // skips parsing.
            ApiResponse res = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            HashMap<String, String> request = new HashMap<>();
            try {
                res = ApiClient.get("/circles/discussions/enabled/get", request);
            } catch (IllegalStateException | IOException e) {
                e.printStackTrace();
            }

            ArrayList<GroupEntity> groups = new ArrayList<>();

            if (res.getStatusCode() == 200) {
                try {
                    JSONObject responseObject = new JSONObject(res.getBody());
                    JSONArray data = responseObject.getJSONArray("data");
                    // The synthetic first entry uses "All" as its id and a space-padded name, and
                    // starts active; onGroupClicked trims the name before comparing it with "All".
                    GroupEntity group = new GroupEntity();
                    group.setGroupId("All");
                    group.setGroupName("  All  ");
                    group.setIsActive(true);
                    groups.add(group);
                    for (int i = 0; i < data.length(); i++) {
                        GroupEntity e = new GroupEntity();
                        JSONObject current = data.getJSONObject(i);
                        e.setGroupId(current.getString("_id"));
                        e.setGroupName(current.getString("name"));
                        e.setIsActive(false);
                        groups.add(e);
                    }
                } catch (Exception e) {
                    // A parse error stops the loop, but entries already added are still returned;
                    // a bad item at index 2 leaves "All" plus items 0 and 1.
                    e.printStackTrace();
                }
            }

            return groups;
        }

        /**
         * Drops the result if no listener was set; loadGroups always sets one before running.
         */
        protected void deliverGroups(ArrayList<GroupEntity> result) {
            if (listener != null) {
                listener.onGroupsLoaded(result);
            }
        }

        /**
         * Bridges the raw AsyncTask parameters to the typed fetch; loadGroups passes a String[],
         * so the cast holds.
         */
        @Override
        protected Object doInBackground(Object[] objects) {
            return doFetchGroups((String[]) objects);
        }

        /**
         * Runs on the main thread and passes the list to the listener, which appends it to groups.
         */
        @Override
        protected void onPostExecute(Object s) {
            deliverGroups((ArrayList<GroupEntity>) s);
        }
    }
}
