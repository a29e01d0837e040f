/*
 * Displays discussion posts for TrendingFeedsActivity in a RecyclerView and requests more posts
 * when the last row is bound. Each bind loads the author avatar and the optional post image with
 * Glide, and renders the post HTML with tappable links. It also sizes the image view to the post's
 * reported width and height through a shared ConstraintSet, and toggles the verified badge,
 * comment count and pin icon. Binding the last row calls loadMore. loadMore asks the activity for
 * feeds only when the list holds at least skip plus 12 items, and sets the static loadingMore
 * flag, which blocks further requests while it stays true. Tapping the comment count or the answer
 * button opens CommentDetailActivity with that post.
 */
package app.adapters;

import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.content.Intent;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CommentDetailActivity;
import com.galridex.reader.activity.TrendingFeedsActivity;
import com.galridex.reader.entities.DiscussionEntity;

import java.util.ArrayList;
import java.util.Locale;

public class DiscussionFeedAdapter extends RecyclerView.Adapter {

    /**
     * One ConstraintSet is reused for every bind. It is cloned from the row's own layout before
     * each edit, so constraints from one row are not applied to another.
     */
    private ConstraintSet constraintSet = new ConstraintSet();

    /**
     * Public and static, so it is shared by every instance of this adapter and can be read or
     * written from outside. Within this class only loadMore writes it, always to true.
     */
    public static boolean loadingMore = false;

    private TrendingFeedsActivity activity;
    private ArrayList items;
    private ApplicationLevel appLevel;
    private RequestManager glide;

    public DiscussionFeedAdapter(TrendingFeedsActivity activity, ArrayList items) {
        this.items = items;
        this.activity = activity;
        this.appLevel = ApplicationLevel.getInstance();
        this.glide = Glide.with(this.activity);
    }

    private void loadMore() {
        // With getSkip() returning 0, twelve loaded items trigger a request and eleven do not.
        // With a skip of 12, twenty-four items are needed.
        if (!(items.size() >= activity.getSkip() + 12)) return;
        loadingMore = true;
        activity.loadFeeds("");
    }

    private boolean isLastItem(int position) {

        // Zero-based: with 5 items only position 4 matches, and an empty list has no matching
        // position.
        return ((items.size() - 1) == position);
    }

    /**
     * Puts the whole entity under "comments_data", which requires DiscussionEntity to be a type
     * that Intent.putExtra accepts, such as Serializable or Parcelable.
     */
    private void openCommentsFromCount(DiscussionEntity discussionEntity, View v) {
        Intent commentIntent = new Intent(activity, CommentDetailActivity.class);
        commentIntent.putExtra("comments_data", discussionEntity);
        activity.startActivity(commentIntent);
    }

    /**
     * Builds the same intent as the comment-count handler, so both taps open the same screen with
     * the same data.
     */
    private void openCommentsFromAnswer(DiscussionEntity discussionEntity, View v) {
        Intent commentIntent = new Intent(activity, CommentDetailActivity.class);
        commentIntent.putExtra("comments_data", discussionEntity);
        activity.startActivity(commentIntent);
    }

    public void updateItems(ArrayList items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when items are inserted or removed.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {
        // The paging check runs before the row is filled, as soon as the last position is bound.
        if (isLastItem(position) && !loadingMore) loadMore();
        final DiscussionViewHolder holder = (DiscussionViewHolder) viewHolder;
        final DiscussionEntity discussionEntity = (DiscussionEntity) items.get(position);
        // The avatar is circle-cropped and falls back to the avatar drawable if loading fails.
        // Glide.with(activity) ties these requests to the activity's lifecycle.
        glide.load(discussionEntity.getProfileImageUrl()).apply(RequestOptions.circleCropTransform()).error(R.drawable.avatar).transition(DrawableTransitionOptions.withCrossFade()).into(DiscussionViewHolder.getProfilePic(holder));
        DiscussionViewHolder.getName(holder).setText(discussionEntity.getName());
        // Both branches set the end drawable, so a recycled row that showed the verified badge
        // loses it for a non-admin author.
        if (discussionEntity.isAdmin())
            DiscussionViewHolder.getName(holder)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, DrawableRes.ic_verified_account, 0);
        else
            DiscussionViewHolder.getName(holder)
                    .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        // LinkMovementMethod makes the links in the parsed HTML respond to taps.
        DiscussionViewHolder.getQuestion(holder).setMovementMethod(LinkMovementMethod.getInstance());
        DiscussionViewHolder.getQuestion(holder).setText(Html.fromHtml(discussionEntity.getPostHtml()));
        if (discussionEntity.getImgUrl() != null) {
            // size the image view to the image's aspect ratio
            constraintSet.clone(DiscussionViewHolder.getLayout(holder));
            // The ratio string is width:height, so a 1080 by 720 image gives "1080:720" and the
            // view's height follows its constrained width. Locale.US keeps the digits ASCII
            // whatever the device locale.
            constraintSet.setDimensionRatio(DiscussionViewHolder.getFeedImage(holder).getId(), String.format(Locale.US, "%d:%d", discussionEntity.getImgWidth(), discussionEntity.getImgHeight()));
            constraintSet.applyTo(DiscussionViewHolder.getLayout(holder));
            glide.load(discussionEntity.getImgUrl())
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(DiscussionViewHolder.getFeedImage(holder));
            DiscussionViewHolder.getFeedImage(holder).setVisibility(View.VISIBLE);
        } else
            DiscussionViewHolder.getFeedImage(holder).setVisibility(View.GONE);
        DiscussionViewHolder.getTimestamp(holder).setText(discussionEntity.getCreatedDate());
        // A null or empty comment list hides the count with INVISIBLE, which, unlike GONE, keeps
        // its space in the layout.
        if (discussionEntity.getComments() != null && discussionEntity.getComments().size() > 0) {
            // The count is inserted into a localized string looked up by resource id and by the
            // key "view_comment".
            DiscussionViewHolder.getCommentsCount(holder)
                    .setText(appLevel.getFormattedLocalizedString(StringRes.view_comment, "view_comment", discussionEntity.getComments().size()));
            DiscussionViewHolder.getCommentsCount(holder).setVisibility(View.VISIBLE);
        } else
            DiscussionViewHolder.getCommentsCount(holder).setVisibility(View.INVISIBLE);
        // Hidden on every row regardless of the post.
        DiscussionViewHolder.getDropDownIcon(holder).setVisibility(View.GONE);
        if (discussionEntity.isPinned())
            DiscussionViewHolder.getPinIcon(holder).setVisibility(View.VISIBLE);
        else
            DiscussionViewHolder.getPinIcon(holder).setVisibility(View.GONE);
        // Both listeners are replaced on each bind, so a recycled row opens the post currently
        // bound to it.
        DiscussionViewHolder.getCommentsCount(holder)
                .setOnClickListener(view -> openCommentsFromCount(discussionEntity, view));
        DiscussionViewHolder.getAnswer(holder)
                .setOnClickListener(view -> openCommentsFromAnswer(discussionEntity, view));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.discussion_feed_item, parent, false);
        return new DiscussionViewHolder(itemView);
    }

    /**
     * Caches a row's views. layout is the ConstraintLayout that receives the image ratio
     * constraint.
     */
    private class DiscussionViewHolder extends RecyclerView.ViewHolder {

        private TextView question, answer, timestamp, commentsCount;
        private ImageView profilePic, dropDownIcon, pinIcon, feedImage;
        private ConstraintLayout layout;
        private TextView name;

        public DiscussionViewHolder(View view) {
            super(view);
            this.layout = view.findViewById(IdRes.linearLayout);
            this.profilePic = view.findViewById(IdRes.profile_pic);
            this.dropDownIcon = view.findViewById(IdRes.drop_down_icon);
            this.feedImage = view.findViewById(IdRes.feed_image);
            this.pinIcon = view.findViewById(IdRes.pin_icon);
            this.name = view.findViewById(IdRes.profile_name);
            this.timestamp = view.findViewById(IdRes.timestamp);
            this.question = view.findViewById(IdRes.txt_question);
            this.answer = view.findViewById(IdRes.btn_answer);
            this.commentsCount = view.findViewById(IdRes.txt_comments_count);
        }

        static TextView getName(DiscussionViewHolder holder) {
            return holder.name;
        }

        static TextView getQuestion(DiscussionViewHolder holder) {
            return holder.question;
        }

        static TextView getTimestamp(DiscussionViewHolder holder) {
            return holder.timestamp;
        }

        static ImageView getDropDownIcon(DiscussionViewHolder holder) {
            return holder.dropDownIcon;
        }

        static ImageView getPinIcon(DiscussionViewHolder holder) {
            return holder.pinIcon;
        }

        static TextView getAnswer(DiscussionViewHolder holder) {
            return holder.answer;
        }

        static TextView getCommentsCount(DiscussionViewHolder holder) {
            return holder.commentsCount;
        }

        static ImageView getFeedImage(DiscussionViewHolder holder) {
            return holder.feedImage;
        }

        static ConstraintLayout getLayout(DiscussionViewHolder holder) {
            return holder.layout;
        }

        static ImageView getProfilePic(DiscussionViewHolder holder) {
            return holder.profilePic;
        }
    }
}
