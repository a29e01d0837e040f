/*
 * Shows a leaderboard in which row 0 is a header and each entry sits one row below its index in
 * the list. One constructor makes a label-only header with no activity; the other takes a
 * LeaderBoardActivity and the current user's name, rank, marks and picture, shows those in the
 * header, and enables paging. In paging mode, binding the last row asks the activity for more
 * entries once at least skip + 12 are loaded, using the static loadingMore flag. refresh redraws
 * all rows after the list contents change.
 */
package app.adapters;

import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.LeaderBoardActivity;
import com.galridex.reader.entities.LeaderBoardEntity;

import java.util.ArrayList;

public class LeaderBoardAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList entries;
    private ApplicationLevel app;
    private LeaderBoardActivity activity;
    private RequestManager glide;

    /**
     * Static, so it is shared by all instances; paging runs only while it is false, and
     * loadNextPage sets it to true.
     */
    public static boolean loadingMore;
    /**
     * True only through the constructor that takes the activity, which is the only one that sets
     * activity, so paging is also limited to that mode.
     */
    private boolean showingUser;
    private String userName, marks, rank, profileImageUrl;

    public LeaderBoardAdapter(Context context, ArrayList entries) {
        this.entries = entries;
        this.context = context;
        showingUser = false;
        app = ApplicationLevel.getInstance();
        glide = Glide.with(context);
    }

    public LeaderBoardAdapter(LeaderBoardActivity activity, ArrayList entries, String userName, String rank, String marks, String profileImageUrl) {
        this.entries = entries;
        this.activity = activity;
        showingUser = true;
        this.userName = userName;
        this.marks = marks;
        this.rank = rank;
        this.profileImageUrl = profileImageUrl;
        context = activity;
        app = ApplicationLevel.getInstance();
        glide = Glide.with(context);
    }

    private void loadNextPage() {
        // Needs activity, so it is reached only from the showingUser path; with skip 12, fewer
        // than 24 entries return here.
        if (entries.size() < activity.getSkip() + 12) {
            return;
        }
        loadingMore = true;
        activity.loadEntries();
    }

    private boolean isLastPosition(int position) {
        // Compares with size rather than size - 1 because of the header row: 12 entries give 13
        // rows, and the last one is at position 12.
        return entries.size() == position;
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // The extra row is the header at position 0.
        return entries.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        LeaderBoardViewHolder viewHolder = (LeaderBoardViewHolder) holder;

        // When the user reaches the end of the list, load more entries.
        if (showingUser) {
            if (isLastPosition(position) && !loadingMore) {
                loadNextPage();
            }
        }


        // The header is bold and returns early; in user mode it shows the user's own values and
        // picture, and otherwise it shows localized column labels with the picture hidden.
        if (position == 0) {
            viewHolder.nameView.setTypeface(viewHolder.nameView.getTypeface(), Typeface.BOLD);
            viewHolder.rankView.setTypeface(viewHolder.rankView.getTypeface(), Typeface.BOLD);
            viewHolder.marksView.setTypeface(viewHolder.marksView.getTypeface(), Typeface.BOLD);
            if (showingUser) {
                viewHolder.nameView.setText(userName);
                viewHolder.marksView.setText(marks);
                viewHolder.rankView.setText(rank);
                glide.load(profileImageUrl)
                        .apply(RequestOptions.circleCropTransform())
                        .error(R.drawable.avatar)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(viewHolder.profilePicView);
            } else {
                viewHolder.nameView.setText(app.getLocalizedString(StringRes.name, "name"));
                viewHolder.marksView.setText(app.getLocalizedString(StringRes.marks, "marks"));
                viewHolder.rankView.setText(app.getLocalizedString(StringRes.rank, "rank"));
                viewHolder.profilePicView.setVisibility(View.INVISIBLE);
            }
            return;
        }


        // Entry rows are offset by one for the header, so position 1 reads index 0.
        LeaderBoardEntity entity = (LeaderBoardEntity) entries.get(position - 1);

        // A recycled holder may have been the bold header, so entry rows set the typefaces back to
        // NORMAL, and the picture, hidden in label mode, is made visible again.
        viewHolder.nameView.setTypeface(Typeface.create(viewHolder.nameView.getTypeface(), Typeface.NORMAL));
        viewHolder.rankView.setTypeface(Typeface.create(viewHolder.rankView.getTypeface(), Typeface.NORMAL));
        viewHolder.marksView.setTypeface(Typeface.create(viewHolder.marksView.getTypeface(), Typeface.NORMAL));

        viewHolder.nameView.setText(entity.getName());
        viewHolder.marksView.setText(entity.getMarksObtainer());
        // The rank goes through String.valueOf before it is set as text.
        viewHolder.rankView.setText(String.valueOf(entity.getRank()));

        viewHolder.profilePicView.setVisibility(View.VISIBLE);
        // The entry's picture is circle-cropped and faded in, and R.drawable.avatar is shown if
        // loading fails.
        glide.load(entity.getProfileImageUrl())
                .apply(RequestOptions.circleCropTransform())
                .error(R.drawable.avatar)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(viewHolder.profilePicView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.leaderboard_list_item, parent, false);
        return new LeaderBoardViewHolder(itemView);
    }

    private class LeaderBoardViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView rankView;
        private TextView marksView;
        private ImageView profilePicView;

        public LeaderBoardViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(IdRes.profile_name);
            rankView = (TextView) view.findViewById(IdRes.rank_text_view);
            marksView = (TextView) view.findViewById(IdRes.marks_text_view);
            profilePicView = (ImageView) view.findViewById(IdRes.profile_pic);
        }
    }
}
