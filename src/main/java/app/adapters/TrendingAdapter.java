/*
 * Shows trending hashtags, with each row reading the label and its count, for example "#books
 * (12)" for label books and count 12. Tapping a row starts TrendingFeedsActivity with the trend
 * label as the FEED_ID extra. setItems swaps in a new list and rebinds every row.
 */
package app.adapters;

import AppResources.IdRes;
import AppResources.LayoutRes;
import com.galridex.reader.R;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.activity.TrendingFeedsActivity;
import com.galridex.reader.entities.TrendsFeedItem;

import java.util.ArrayList;

public class TrendingAdapter extends RecyclerView.Adapter {

    private Context context;
    private ArrayList items;

    public TrendingAdapter(Context context, ArrayList items){
        this.context = context;
        this.items = items;
    }

    /**
     * Replaces the list reference instead of copying it, then notifies so every row rebinds.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }


    private void onFeedClicked(TrendsFeedItem item, View view) {
        Intent intent = new Intent(this.context, TrendingFeedsActivity.class);
        // The trend label itself is what is sent as FEED_ID.
        intent.putExtra("FEED_ID", item.getTrendLabel());
        this.context.startActivity(intent);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids follow list order rather than the trend.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TrendViewHolder viewHolder = (TrendViewHolder) holder;
        TrendsFeedItem item = (TrendsFeedItem) items.get(position);
        viewHolder.hashTagView.setText("#" + item.getTrendLabel() + " (" + item.getTrendCount() + ")");
        // The listener is set on every bind, so a reused row opens its current trend.
        viewHolder.itemView.setOnClickListener(view -> onFeedClicked(item,view));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.trending_feed_item, parent, false);
        return new TrendViewHolder(v);
    }

    private class TrendViewHolder extends RecyclerView.ViewHolder {

        private TextView hashTagView;

        public TrendViewHolder(View v) {
            super(v);
            hashTagView = (TextView) v.findViewById(IdRes.hash_tag);
        }
    }

}
