/*
 * Lists video entries, held as BookEntity objects, with title, subject in the language slot,
 * duration in minutes and a Glide-loaded thumbnail. Tapping a row passes its entity straight to
 * the listener, with no position lookup at click time.
 */
package app.adapters;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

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
import com.galridex.reader.entities.BookEntity;

import imageoptions.ImageOptions;

import java.util.ArrayList;

public class VideoAdapter extends RecyclerView.Adapter {
    private ArrayList items;
    private final VideoAdapter.OnVideoClickListener listener;
    private final ApplicationLevel appLevel;
    private final RequestManager glide;

    public interface OnVideoClickListener {
        void onVideoClick(BookEntity book);
    }

    public VideoAdapter(Context context, ArrayList items, VideoAdapter.OnVideoClickListener listener) {
        this.items = items;
        this.listener = listener;
        this.appLevel = ApplicationLevel.getInstance();
        this.glide= Glide.with(context);
    }

    /**
     * Swaps the list and redraws all rows. A null list is allowed and shows nothing, since
     * getItemCount returns 0 for it.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    private class VideoViewHolder extends RecyclerView.ViewHolder {

        TextView titleView;
        TextView languageView;
        TextView durationView;
        ImageView thumbnailView;

        public VideoViewHolder(View itemView) {
            super(itemView);
            this.titleView = itemView.findViewById(IdRes.video_item_title);
            this.languageView = itemView.findViewById(IdRes.video_item_language);
            this.durationView = itemView.findViewById(IdRes.video_duration);
            this.thumbnailView = itemView.findViewById(IdRes.video_item_thumnail);
        }

        public void bind(BookEntity video, VideoAdapter.OnVideoClickListener listener) {
            titleView.setText(video.getTitle());
            languageView.setText(video.getSubject());
            // The duration is turned into a String before it goes into the minutes format string.
            durationView.setText(appLevel.getFormattedLocalizedString(StringRes.time_in_minutes,"time_in_minutes",String.valueOf(video.getVideoDuration())));
            glide.load(video.getThumbnailUrl() )
                    .transition(ImageOptions.defaultTransition())
                    .into(thumbnailView);

            // The whole row is the tap target, and the listener receives the entity bound here, so
            // a later setItems does not change what a bound row reports until it is rebound.
            this.itemView.setOnClickListener(view -> listener.onVideoClick(video));
        }
    }

    @Override
    public int getItemCount() {
        if(items!=null)
        return items.size();
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they identify slots rather than videos.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((VideoViewHolder)holder).bind((BookEntity)items.get(position),listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.store_package_detail_page_video_item, parent, false);
        return new VideoViewHolder(view);
    }
}
