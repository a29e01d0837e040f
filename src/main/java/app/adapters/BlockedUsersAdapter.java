/*
 * Lists blocked users, each with a name, a round avatar loaded by Glide and an unblock action.
 * Binding builds each avatar URL from the configured base endpoint, the user id and the session's
 * stored profile picture version. Tapping unblock opens a ReportBlockDialogFragment whose
 * arguments mark it as an unblock for that user. The context must be an AppCompatActivity, because
 * the Glide call and the dialog's fragment manager both cast it.
 */
package app.adapters;

import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import com.galridex.reader.R;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.fragments.ReportBlockDialogFragment;
import com.galridex.reader.models.BlockedUser;
import com.galridex.reader.utility.ApiEnvironment;
import com.galridex.reader.utility.ApiUrls;
import com.galridex.reader.utility.SessionUtility;

import java.util.ArrayList;

public class BlockedUsersAdapter extends RecyclerView.Adapter {

    /**
     * Every element must be a BlockedUser, because onBindViewHolder casts each one.
     */
    private ArrayList users;
    private Context context;

    public BlockedUsersAdapter(Context context, ArrayList users) {
        this.users = users;
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Passes the id, the name and an unblock flag as fragment arguments under these exact keys;
     * the dialog cannot be closed by back presses or outside taps.
     */
    private void showUnblockDialog(BlockedUser user, View view) {

        ReportBlockDialogFragment unBlockDialogFragment = new ReportBlockDialogFragment();
        unBlockDialogFragment.setCancelable(false);


        Bundle b = new Bundle();
        b.putString("userID", user.getUserId());
        b.putString("NAME", user.getName());
        b.putBoolean("IS_UNBLOCK_USER", true);


        unBlockDialogFragment.setArguments(b);
        // Throws ClassCastException if the adapter was built with a context that is not an
        // AppCompatActivity.
        unBlockDialogFragment.show(((AppCompatActivity) context).getSupportFragmentManager(), "");
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BlockedUserViewHolder viewHolder = (BlockedUserViewHolder) holder;
        final BlockedUser user = (BlockedUser) users.get(position);
        viewHolder.nameText.setText(user.getName());
        // An id "42" with version "3" gives base + "profile/42/thumb?&v=3"; a new picture version
        // gives a new URL, so Glide's URL-keyed cache does not serve the old image.
        String profileUrl = ApiUrls.instance.getEndpointUrl(ApiEnvironment.BASE_URL.name()) + "profile/" + user.getUserId() + "/thumb?&v=" + SessionUtility.getInstance(ApplicationLevel.getInstance()).getString("profilePicVersion");
        // Applies a circle crop and full disk caching, fades the image in, and shows the avatar
        // drawable until loading finishes.
        Glide.with((Activity) context).load(profileUrl)
                .apply(RequestOptions.circleCropTransform().diskCacheStrategy(DiskCacheStrategy.ALL))
                .transition(DrawableTransitionOptions.withCrossFade())
                .placeholder(R.drawable.avatar).into(viewHolder.avatarImage);
        // Uses the final user captured for this row, so the dialog names the row that was tapped.
        viewHolder.unblockText.setOnClickListener(view -> showUnblockDialog(user, view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.item_blocked_user, parent, false);
        return new BlockedUserViewHolder(itemView);
    }

    private class BlockedUserViewHolder extends RecyclerView.ViewHolder {

        private AppCompatTextView nameText;
        private AppCompatTextView unblockText;
        private AppCompatImageView avatarImage;

        public BlockedUserViewHolder(View itemView) {
            super(itemView);
            nameText = (AppCompatTextView) itemView.findViewById(IdRes.txt_name);
            unblockText = (AppCompatTextView) itemView.findViewById(IdRes.txt_unblock);
            avatarImage = (AppCompatImageView) itemView.findViewById(IdRes.iv_user);
        }

    }
}
