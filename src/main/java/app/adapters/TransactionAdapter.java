/*
 * Lists payment transactions, each row showing the user's circle-cropped profile picture, name and
 * phone, the items, order id with channel, date, amount and one status label. The three status
 * captions are looked up once in the constructor through ApplicationLevel and reused for every
 * row. bind hides all three labels and then shows just one: success for TXN_SUCCESS, failure for
 * TXN_FAILURE and initiated for any other status. Binding the last row while the static
 * autoLoadTriggered flag is false calls loadMoreIfNeeded, which asks the listener for more once
 * the list reaches the page size plus twelve.
 */
package app.adapters;

import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import imageoptions.ImageOptions;
import com.bumptech.glide.request.RequestOptions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.TransactionEntity;

import java.util.ArrayList;

public class TransactionAdapter extends RecyclerView.Adapter {

    /**
     * Static, so one flag is shared by all instances; once it is set, binding the last row stops
     * asking for more.
     */
    public static boolean autoLoadTriggered = false;
    private final LayoutInflater inflater;
    private final RequestManager imageLoader;
    private final TransactionListener listener;
    /**
     * Captions are fetched once at construction, so every row shows the text as it was then.
     */
    private final String successLabel, failedLabel, initiatedLabel;

    public interface TransactionListener {
        void setLoadMore(boolean status);
        int getPageSize();
    }

    /**
     * Kept by reference; after the caller appends a page, refresh rebinds all rows.
     */
    private ArrayList items;

    public TransactionAdapter(Context context, ArrayList items, TransactionListener listener) {
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = Glide.with(context);
        ApplicationLevel level = ApplicationLevel.getInstance();
        this.successLabel = level.getLocalizedString(StringRes.success, "success");
        this.failedLabel = level.getLocalizedString(StringRes.failed, "failed");
        this.initiatedLabel = level.getLocalizedString(StringRes.initiated, "initiated");
        this.items = items;
        this.listener = listener;
    }

    // Asks the listener to load more once the list has reached the page size plus a margin.
    private void loadMoreIfNeeded() {
        int currentSize = items.size();
        // With a page size of 25 the threshold is 37: a list of 36 returns early, and 37 or more
        // triggers setLoadMore(true).
        int threshold = listener.getPageSize() + 12;
        if (currentSize < threshold) return;
        autoLoadTriggered = true;
        listener.setLoadMore(true);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TransactionEntity entity = (TransactionEntity)this.items.get(position);
        ((TransactionViewHolder)holder).bind(entity, position, this.listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = this.inflater.inflate(LayoutRes.transaction_list_item, parent, false);
        return new TransactionViewHolder(v);
    }

    private class TransactionViewHolder extends RecyclerView.ViewHolder {

        private final TextView itemsView;
        private final TextView orderIdView;
        private final TextView amountView;
        private final TextView dateView;
        private final TextView profileNameView;
        private final TextView successLabelView;
        private final TextView failedLabelView;
        private final TextView initiatedLabelView;
        private final ImageView profilePicView;

        private TransactionViewHolder(View v) {
            super(v);
            this.itemsView = v.findViewById(IdRes.transaction_items);
            this.orderIdView = v.findViewById(IdRes.order_id_label);
            this.dateView = v.findViewById(IdRes.date_view);
            this.amountView = v.findViewById(IdRes.amount_view);
            this.profileNameView = v.findViewById(IdRes.profile_name);
            this.successLabelView = v.findViewById(IdRes.success_label);
            this.failedLabelView = v.findViewById(IdRes.failed_label);
            this.initiatedLabelView = v.findViewById(IdRes.initiated_label);
            this.profilePicView = v.findViewById(IdRes.profile_pic);
        }


        public void bind(TransactionEntity entity, int position, TransactionListener listener) {
            if (isLastPosition(position) && !autoLoadTriggered){
                loadMoreIfNeeded();
            }
            if(imageLoader != null) {
                // Crops the profile picture to a circle and shows the avatar drawable until the
                // image arrives.
                imageLoader
                        .load(entity.getProfilePicUrl())
                        .apply(RequestOptions.circleCropTransform())
                        .placeholder(R.drawable.avatar)
                        .transition(ImageOptions.defaultTransition())
                        .into(this.profilePicView);
            }

            this.profileNameView.setText(entity.getUserName() + " | " + entity.getUserPhone());

            this.itemsView.setText(entity.getItems());
            // For order 1042 on channel WEB this reads "Order Id : 1042(WEB)", with no space
            // before the bracket.
            this.orderIdView.setText("Order Id : " + entity.getOrderId() +"("+entity.getChannel()+")");
            String date = entity.getDate();
            this.dateView.setText(date);
            this.amountView.setText(entity.getAmount());

            // All three labels are hidden first, so a reused holder never keeps a label from its
            // previous transaction visible.
            successLabelView.setVisibility(View.GONE);
            failedLabelView.setVisibility(View.GONE);
            initiatedLabelView.setVisibility(View.GONE);

            // Only the exact strings TXN_SUCCESS and TXN_FAILURE are matched, and anything else,
            // including an empty status, counts as initiated. A null status throws
            // NullPointerException at this call.
            if(entity.getStatus().equals("TXN_SUCCESS")) {
                successLabelView.setText(successLabel);
                successLabelView.setVisibility(View.VISIBLE);
            } else if(entity.getStatus().equals("TXN_FAILURE")) {
                failedLabelView.setText(failedLabel);
                failedLabelView.setVisibility(View.VISIBLE);
            } else {
                initiatedLabelView.setText(initiatedLabel);
                initiatedLabelView.setVisibility(View.VISIBLE);
            }

        }

    }

    private boolean isLastPosition(int position) {
        // True only at the final index, so a list of 25 loads more from position 24.
        return items.size() - 1 == position;
    }
}
