/*
 * Shows purchase-history cards with items, order id, transaction id, amount, date and a cover
 * image loaded through Glide. Binding the last row may start a load of more rows. The static
 * loadingMore flag is set once the list passes the size threshold, and it then keeps later
 * last-row binds from asking again, since this class only ever sets it to true. The track button
 * appears only when there is something to track. A click either reports one tracking id to the
 * listener or opens a dialog listing several.
 */
package app.adapters;

import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.google.android.material.card.MaterialCardView;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.PurchaseHistoryEntity;
import com.galridex.reader.entities.TrackItem;
import com.galridex.reader.fragments.TrackItemsDialog;

import imageoptions.ImageOptions;

import java.util.ArrayList;

public class PurchaseHistoryAdapter extends RecyclerView.Adapter {
    ArrayList items;
    private final PurchaseActionListener listener;
    private final RequestManager glide;
    private final ApplicationLevel appLevel;
    private final AppCompatActivity activity;
    /**
     * Static, so the flag is shared by every adapter of this class and survives a new adapter;
     * another load is requested only after it is back at false.
     */
    public static boolean loadingMore = false;

    /**
     * Implemented by the host. onTrack receives a single tracking id, getPageSize feeds the
     * load-more threshold, and setLoading(true) is how a further page is requested.
     */
    public interface PurchaseActionListener {
        void onTrack(String trackingId);
        int getPageSize();
        void setLoading(boolean loading);
    }

    public PurchaseHistoryAdapter(AppCompatActivity activity, ArrayList items, PurchaseActionListener listener) {
        this.listener = listener;
        this.items = items;
        this.appLevel = ApplicationLevel.getInstance();
        this.activity = activity;
        // Glide is bound to the activity, so image loads follow its lifecycle.
        this.glide = Glide.with(activity);
    }

    public class PurchaseHistoryViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView itemsView;
        AppCompatTextView orderIdView;
        AppCompatTextView dateView;
        AppCompatTextView amountView;
        AppCompatTextView transactionIdView;
        AppCompatImageView coverView;
        Button trackButton;
        MaterialCardView cardView;

        PurchaseHistoryViewHolder(View itemView) {
            super(itemView);
            this.cardView = itemView.findViewById(IdRes.card_view);
            this.itemsView = itemView.findViewById(IdRes.items_view);
            this.orderIdView = itemView.findViewById(IdRes.order_id_view);
            this.transactionIdView = itemView.findViewById(IdRes.transaction_id_view);
            this.dateView = itemView.findViewById(IdRes.date_view);
            this.amountView = itemView.findViewById(IdRes.amount_view);
            this.coverView = itemView.findViewById(IdRes.cover);
            this.trackButton = itemView.findViewById(IdRes.track_button);
        }

        /**
         * There are three cases. A list with one entry sends that entry's id; a list with several
         * opens TrackItemsDialog with the list as a serialized argument; a null or empty list
         * falls back to the entity's own tracking id. The button is visible only when the list is
         * non-empty or that own id is non-empty, so the fallback id is non-empty whenever it can
         * be clicked.
         */
        private void onTrackClicked(PurchaseHistoryEntity propertyEntity, View v) {
            if(propertyEntity.getTrackItemList() != null && !propertyEntity.getTrackItemList().isEmpty()) {
                if(propertyEntity.getTrackItemList().size() == 1) {
                    listener.onTrack(((TrackItem) propertyEntity.getTrackItemList().get(0)).getPickrrTrackingId());
                } else {
                    TrackItemsDialog loadDialog = new TrackItemsDialog();
                    Bundle args = new Bundle();
                    args.putSerializable("TRACK_ITEMS_LIST", propertyEntity.getTrackItemList());
                    loadDialog.setArguments(args);
                    FragmentManager fManager = activity.getSupportFragmentManager();
                    loadDialog.show(fManager, loadDialog.getTag());
                }
            } else {
                listener.onTrack(propertyEntity.getPickrrTrackingId());
            }
        }

        public void bind(final PurchaseHistoryEntity propertyEntity, final int position) {
            // The load-more check runs before the fields are filled and does not depend on them.
            if(isLastItem(position) && !loadingMore) {
                checkLoadMore();
            }
            itemsView.setText(propertyEntity.getItems());
            orderIdView.setText(appLevel.getFormattedLocalizedString(StringRes.order_id,"order_id",propertyEntity.getOrderId()));
            transactionIdView.setText(appLevel.getFormattedLocalizedString(StringRes.transaction_id, "transaction_id", propertyEntity.getTransactionId()));
            amountView.setText(propertyEntity.getAmount());
            dateView.setText(propertyEntity.getDate());
            // This is the same condition onTrackClicked relies on: the button is visible when
            // either a tracking id or a non-empty track item list is present.
            if((propertyEntity.getPickrrTrackingId() != null && !propertyEntity.getPickrrTrackingId().isEmpty()) || (propertyEntity.getTrackItemList()!=null && !propertyEntity.getTrackItemList().isEmpty())) {
                trackButton.setVisibility(View.VISIBLE);
            } else {
                trackButton.setVisibility(View.GONE);
            }
            // The membership cover shows until the thumbnail has loaded.
            glide.load(propertyEntity.getThumbnailUrl())
                    .placeholder(R.drawable.membership_cover)
                    .transition(ImageOptions.defaultTransition())
                    .into(coverView);
            this.trackButton.setOnClickListener(view -> onTrackClicked(propertyEntity, view));
        }
    }

    // Asks the listener to load more once the list holds at least a page plus 12 items
    private void checkLoadMore() {
        // With a page size of 10, a list of 21 items returns here, while a list of 22 sets the
        // flag and calls setLoading(true).
        if(this.items.size() < this.listener.getPageSize()+12) return;
        loadingMore = true;
        this.listener.setLoading(true);
    }

    private boolean isLastItem(int positon) {
        // For example, with 20 items only position 19 counts as the last item.
        return (this.items.size() - 1) == positon;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an id follows the slot rather than the purchase.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((PurchaseHistoryViewHolder)holder).bind((PurchaseHistoryEntity)this.items.get(position),position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.purchase_history_card, parent, false);
        return new PurchaseHistoryViewHolder(v);
    }
}
