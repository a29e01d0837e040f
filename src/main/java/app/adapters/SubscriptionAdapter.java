/*
 * Shows the user's subscriptions as rows with a title, start date, plan, next billing date, status
 * badge and cover image. Each row can open a popup menu whose single action depends on the
 * subscription version and its status. The popup turns the status into an action code: "0" for
 * cancel, "1" for renew, "2" for revoking a cancellation. Renew on a v1 entry with membership
 * enabled opens a membership bottom sheet here, while other codes go to the SubscriptionListener.
 * Binding the last row may ask the listener to load more, guarded by the static loadMoreRequested
 * flag that all instances share.
 */
package app.adapters;

import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.MenuRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.SubscriptionEntity;
import com.galridex.reader.utility.SessionUtility;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;

import imageoptions.ImageOptions;
import app.store.MembershipBottomSheet;

public class SubscriptionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ApplicationLevel appLevel;
    /**
     * Static, so one flag is shared by every SubscriptionAdapter. Once maybeLoadMore sets it, bind
     * stops requesting more; this class only ever sets it to true.
     */
    public static boolean loadMoreRequested = false;

    /**
     * Callbacks to the host. onSubscriptionAction receives a menu action code, getTotalCount feeds
     * the load-more check, and setLoading is told when more items are wanted.
     */
    public interface SubscriptionListener {
        void onSubscriptionAction(SubscriptionEntity entity, String action);
        int getTotalCount();
        void setLoading(boolean isLoadingEnable);
    }

    /**
     * Held by reference, so clear also empties the list the caller passed in.
     */
    private ArrayList items;
    private final SubscriptionListener listener;
    private final AppCompatActivity activity;
    private RequestManager requestManager;

    public SubscriptionAdapter(AppCompatActivity activity, SubscriptionListener listener, ArrayList items) {
        this.activity = activity;
        this.listener = listener;
        this.items = items;
        appLevel = ApplicationLevel.getInstance();
        // Glide requests are tied to the activity, so image loads follow its lifecycle.
        requestManager = Glide.with(activity);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ((SubscriptionViewHolder) viewHolder).bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutRes.subscription_item, parent, false);
        return new SubscriptionViewHolder(view);
    }

    private class SubscriptionViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView titleView;
        private final AppCompatTextView startDateView;
        private final AppCompatTextView planView;
        private final AppCompatTextView nextBillingView;
        private final AppCompatTextView statusView;
        private final AppCompatImageView stopIcon;
        private final AppCompatImageView coverView;

        public SubscriptionViewHolder(View view) {
            super(view);
            titleView = (AppCompatTextView) view.findViewById(IdRes.course_title);
            startDateView = (AppCompatTextView) view.findViewById(IdRes.subscription_start_date);
            nextBillingView = (AppCompatTextView) view.findViewById(IdRes.next_billing_date);
            planView = (AppCompatTextView) view.findViewById(IdRes.subscription_plan);
            statusView = (AppCompatTextView) view.findViewById(IdRes.status);
            stopIcon = (AppCompatImageView) view.findViewById(IdRes.stop_subscription_icon);
            coverView = (AppCompatImageView) view.findViewById(IdRes.cover);
        }

        public void bind(int position) {
            // The load-more check runs only when the final position is bound, and before that row
            // is filled.
            if (isLastItem(position) && !loadMoreRequested) {
                maybeLoadMore();
            }

            SubscriptionEntity entity = (SubscriptionEntity) items.get(position);

            titleView.setText(entity.getTitle());
            startDateView.setText(entity.getDate());
            planView.setText(appLevel.getFormattedLocalizedString(StringRes.plan, "plan",entity.getPlan()));
            nextBillingView.setText(appLevel.getFormattedLocalizedString(StringRes.next_billin_date, "next_billin_date",entity.getNextBillingDate()));

            // Status text is compared ignoring case. Anything other than Running or Schedule for
            // cancellation, Stopped included, is shown as inactive with the expired background.
            if(entity.getStatus().equalsIgnoreCase("Running")) {
                statusView.setText(appLevel.getLocalizedString(StringRes.active, "active"));
                statusView.setBackgroundResource(DrawableRes.bg_rounded_end_light_green);
            } else if(entity.getStatus().equalsIgnoreCase("Schedule for cancellation")) {
                statusView.setText(appLevel.getLocalizedString(StringRes.schedule_for_cancellation, "schedule_for_cancellation"));
                statusView.setBackgroundResource(DrawableRes.bg_rounded_end_gray);
            } else {
                statusView.setText(appLevel.getLocalizedString(StringRes.inactive, "inactive"));
                statusView.setBackgroundResource(DrawableRes.bg_expired);
            }

            ((RequestBuilder) requestManager
                    .load(entity.getThumbnailUrl())
                    .placeholder(R.drawable.membership_cover))
                    .transition(ImageOptions.defaultTransition())
                    .into(coverView);

            // The click listener is replaced on every bind, so a recycled row opens the menu for
            // the entity it now shows.
            stopIcon.setOnClickListener(view -> {
                showPopupMenu(entity, view);
            });

        }
        private boolean onMenuItemClick(String itemId, SubscriptionEntity entity,MenuItem item) {
            // Only code "1" is handled here. It opens the membership sheet for a v1 entry when
            // membership is enabled and otherwise does nothing. Every other code, including the
            // empty one, is passed to the listener.
            if(itemId.equalsIgnoreCase("1")) {
                // v1 Subscription -> renew Membership
                if(entity.isMemv1() && SessionUtility.getInstance(appLevel).isMembershipEnabled()) {
                    MembershipBottomSheet sheet = MembershipBottomSheet.Companion.newInstance(
                            "home_screen",
                            null,
                            Boolean.FALSE
                    );
                    sheet.show(activity.getSupportFragmentManager(), sheet.getTag());
                }
            } else {
                listener.onSubscriptionAction(entity, itemId);
            }
            // Returning false reports the click as not consumed by this handler.
            return false;
        }

        private void showPopupMenu(SubscriptionEntity entity,View view) {
            PopupMenu popup = new PopupMenu(activity, view);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(MenuRes.my_subscription_menu, popup.getMenu());
            MenuItem actionSubscriptionItem = popup.getMenu().findItem(IdRes.action_subscription);
            // Stays empty when the status matches none of the three cases; the menu item then
            // keeps the title it was inflated with.
            String itemId = "";
            // v1 entries get membership wording and other entries get subscription wording, but
            // both map statuses to the same codes. Example: a non-v1 entry in status Stopped shows
            // the renew subscription title with code "1".
            if(entity.isMemv1()) {
                if(entity.getStatus().equalsIgnoreCase("Running")) {
                    actionSubscriptionItem.setTitle(appLevel.getLocalizedString(StringRes.cancel_membership, "cancel_membership"));
                    itemId = "0";
                } else if(entity.getStatus().equalsIgnoreCase("Stopped")) {
                    actionSubscriptionItem.setTitle(appLevel.getLocalizedString(StringRes.renew_membership, "renew_membership"));
                    itemId = "1";

                } else if(entity.getStatus().equalsIgnoreCase("Schedule for cancellation")) {
                    actionSubscriptionItem.setTitle(appLevel.getLocalizedString(StringRes.revoke_cancellation, "revoke_cancellation"));
                    itemId = "2";
                }
            } else {
                if(entity.getStatus().equalsIgnoreCase("Running")) {
                    actionSubscriptionItem.setTitle(appLevel.getLocalizedString(StringRes.cancel_subscription, "cancel_subscription"));
                    itemId = "0";
                } else if(entity.getStatus().equalsIgnoreCase("Stopped")) {
                    actionSubscriptionItem.setTitle(appLevel.getLocalizedString(StringRes.renew_subscription, "renew_subscription"));
                    itemId = "1";
                } else if(entity.getStatus().equalsIgnoreCase("Schedule for cancellation")) {
                    actionSubscriptionItem.setTitle(appLevel.getLocalizedString(StringRes.revoke_cancellation, "revoke_cancellation"));
                    itemId = "2";
                }

            }
            // Copied into an effectively final variable so the lambda below can capture it.
            String finalItemId = itemId;
            popup.setOnMenuItemClickListener(item -> onMenuItemClick(finalItemId,entity,item));

            // Force the popup to show menu icons through its internal helper
            try {
                // Reads the popup's private field "d" by reflection and calls
                // setForceShowIcon(true) on the object it holds. Any exception, such as the field
                // or method not existing, is swallowed, and the popup is shown without forced
                // icons.
                Field mPopup = PopupMenu.class.getDeclaredField("d");
                mPopup.setAccessible(true);
                Object menuPopupHelper = mPopup.get(popup);
                Class<?> classPopupHelper = menuPopupHelper.getClass();
                Method setForceIcons = classPopupHelper.getDeclaredMethod(
                        "setForceShowIcon", boolean.class);
                setForceIcons.invoke(menuPopupHelper, true);
            } catch (Exception e) {
            }
            popup.show();
        }
    }

    private boolean isLastItem(int position) {
        // True only for the final index; with an empty list no valid position matches.
        return items.size() - 1 == position;
    }

    private void maybeLoadMore() {
        if(items.size() < listener.getTotalCount() + 12)
            return;
        // The flag is set before setLoading so that later binds of the last row do not request
        // again.
        loadMoreRequested = true;
        listener.setLoading(true);
    }

}
