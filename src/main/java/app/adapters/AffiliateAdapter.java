/*
 * Shows a list of affiliate entries in a RecyclerView, each row with a title, link text and a
 * Glide thumbnail, plus copy and share buttons that pass the entry's link to the listener. The
 * constructor picks one of two row layouts through showLinks, and every row uses that layout. When
 * the last row is bound and the static autoLoadTriggered flag is still false, loadMoreIfNeeded
 * asks the listener for another page, but only once the list holds at least the page size plus
 * twelve entries.
 */
package app.adapters;

import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import com.galridex.reader.R;

import imageoptions.ImageOptions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.reader.entities.AffiliateLinksEntity;

import java.util.ArrayList;

public class AffiliateAdapter extends RecyclerView.Adapter {

    /**
     * Static, so one flag is shared by every AffiliateAdapter instance; once loadMoreIfNeeded sets
     * it, later binds of the last row stop asking for more until other code sets it back to false.
     */
    public static boolean autoLoadTriggered = false;
    private final AffiliateListener listener;
    private boolean showLinks;

    public interface AffiliateListener  {
        void setLoadMore(boolean status);
        int getPageSize();
        void onShareLink(String link);
        void onCopyLink(String link);
    }

    /**
     * The caller's list is kept by reference, so entries the caller adds show up after refresh is
     * called.
     */
    private ArrayList<AffiliateLinksEntity> items;
    private RequestManager imageLoader;
    private LayoutInflater inflater;
    private Context context;

    public AffiliateAdapter(Context context, ArrayList items, AffiliateListener listener, boolean showLinks) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.imageLoader = Glide.with(context);
        this.items = items;
        this.listener = listener;
        this.showLinks = showLinks;
    }

    // Asks the listener to load more once the list has reached the page size plus a margin.
    private void loadMoreIfNeeded() {
        int currentSize = items.size();
        // With a page size of 20 the threshold is 32: a list of 31 items returns early, while a
        // list of 32 or more sets the flag and calls setLoadMore(true).
        int threshold = listener.getPageSize() + 12;
        if (currentSize < threshold) return;
        autoLoadTriggered = true;
        listener.setLoadMore(true);
    }

    public void refresh() {
        // Rebinds every row after the shared list has changed, since the adapter holds no copy of
        // its own.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AffiliateLinksEntity entity = items.get(position);
        ((AffiliateViewHolder)holder).bind(entity, position, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // showLinks fixes the layout for the whole adapter, so viewType is ignored; both layouts
        // must contain the ids looked up in AffiliateViewHolder.
        View v = showLinks ? this.inflater.inflate(LayoutRes.affiliate_links_item, parent, false) : this.inflater.inflate(LayoutRes.affiliate_codes_item, parent, false);
        return new AffiliateViewHolder(v);
    }

    private class AffiliateViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView;
        private TextView linkView;
        private ImageView thumbnailView;
        private ImageView shareView;
        private ImageView copyView;

        public AffiliateViewHolder(View v) {
            super(v);
            this.titleView = v.findViewById(IdRes.course_item_title);
            this.linkView = v.findViewById(IdRes.course_item_link);
            this.thumbnailView = v.findViewById(IdRes.course_item_thumnail);
            this.copyView = v.findViewById(IdRes.link_copy);
            this.shareView = v.findViewById(IdRes.link_share);

        }

        public void bind(AffiliateLinksEntity entity, int pos, AffiliateListener listener) {
            // Only the row at the final index can start loading, and only while the shared flag is
            // false, so scrolling back over the end does not ask again.
            if (isLastPosition(pos) && !autoLoadTriggered){
                loadMoreIfNeeded();
            }
            this.titleView.setText(entity.getTitle());
            this.linkView.setText(entity.getLink());
            AffiliateAdapter.this.imageLoader
                    .load(entity.getThumbnailUrl())
                    .placeholder(R.drawable.bg_course_cover)
                    .transition(ImageOptions.defaultTransition())
                    .into(this.thumbnailView);

            // Listeners are set again on every bind because holders are reused; each lambda
            // captures this bind's entity, so a recycled row reports its current link.
            this.copyView.setOnClickListener(view -> listener.onCopyLink(entity.getLink()));
            this.shareView.setOnClickListener(view -> listener.onShareLink(entity.getLink()));
        }

    }

    private boolean isLastPosition(int position) {
        // Matches only index size minus one; with an empty list that is -1, which no bound
        // position equals.
        return items.size() - 1 == position;
    }
}
