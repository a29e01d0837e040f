/*
 * Shows order items with a tracking action in a RecyclerView, with a fixed header row ahead of the
 * data. The item count is therefore the list size plus one, and each data row reads items at its
 * position minus one. Tapping a row's status label opens a tracking page built from the item's
 * tracking id. The page opens in a Custom Tab when AppUtils supplies a launcher and otherwise in
 * WebviewActivity at the same address.
 */
package app.adapters;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.ColorRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.WebviewActivity;
import com.galridex.reader.entities.TrackItem;
import com.galridex.reader.utility.AppUtils;

import java.util.ArrayList;

import androidx.browser.customtabs.CustomTabsIntent;

public class TrackAdapter extends RecyclerView.Adapter {

    ArrayList items;
    Activity activity;

    ApplicationLevel appLevel;

    public TrackAdapter(Activity activity, ArrayList items) {
        this.items = items;
        this.activity = activity;
        this.appLevel = ApplicationLevel.getInstance();
    }

    @Override
    public int getItemCount() {
        // For four items there are five rows, with the header at 0 and items 0 to 3 at positions 1
        // to 4; an empty list still shows the header.
        return items.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, header included.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TrackViewHolder viewHolder = (TrackViewHolder) holder;
        viewHolder.bind(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_track_items, parent, false);
        return new TrackViewHolder(v);
    }

    public class TrackViewHolder extends RecyclerView.ViewHolder {

        TextView itemNameView, trackView;

        TrackViewHolder(View itemView) {
            super(itemView);
            itemNameView = itemView.findViewById(IdRes.txt_item_name);
            trackView = itemView.findViewById(IdRes.txt_track);
        }

        public void bind(int position) {
                // Position 0 is the header row.
                if (position == 0) {
                    itemNameView.setText("Item Name");
                    trackView.setText("Status");
                    // The header clears the click listener and colour an earlier data bind may
                    // have left, since the same holder can be reused for any row.
                    trackView.setOnClickListener(null);
                    trackView.setTextColor(activity.getResources().getColor(ColorRes.black));
                } else {
                    // Shifts by one to skip past the header row.
                    TrackItem item = (TrackItem) items.get(position - 1);
                    trackView.setTextColor(activity.getResources().getColor(ColorRes.track_color));

                    itemNameView.setText(item.getItemName());
                    trackView.setText(appLevel.getLocalizedString(StringRes.track, "track"));
                    // The lambda captures this row's item, so a recycled holder opens the right
                    // tracking id.
                    trackView.setOnClickListener(view -> openTrackingPage(item, view));
                }
        }

        private void openTrackingPage(TrackItem item, View view) {
            CustomTabsIntent tabLauncher=AppUtils.getCustomTabLauncher(activity);
            // When AppUtils returns no launcher, the page opens in WebviewActivity instead, with
            // an empty title and the same tracking address.
            if(tabLauncher!=null){
                tabLauncher.launchUrl(activity, Uri.parse("https://www.pickrr.com/tracking/#/?tracking_id="+item.getPickrrTrackingId()));
            }
           else {
                Intent i = new Intent(activity, WebviewActivity.class);
                i.putExtra("TITLE", "");
                i.putExtra("URL", "https://www.pickrr.com/tracking/#/?tracking_id=" + item.getPickrrTrackingId());
                activity.startActivity(i);
            }

        }
    }
}
