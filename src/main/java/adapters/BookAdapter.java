/*
 * Shows BookEntity items as a RecyclerView grid. The list comes from the constructor or setItems.
 * onCreateViewHolder inflates one grid cell, and BookHolder looks up its three views once.
 * onBindViewHolder then fills those views from the item at that position and loads the cover
 * through Glide.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.galridex.reader.R;
import com.galridex.reader.entities.BookEntity;

import java.util.ArrayList;

/**
 * The eBooks or courses of a store package (BookListFragment), as a grid of covers with their
 * title, and the publisher or, for eBooks, the authors.
 */
public class BookAdapter extends RecyclerView.Adapter<BookAdapter.BookHolder> {

    private final Activity activity;
    /**
     * Compared with "eBooks", ignoring case, in onBindViewHolder to choose between showing the
     * author and showing the publisher.
     */
    private final String itemType;
    /**
     * A raw list whose elements are cast to BookEntity when bound; a null list counts as empty in
     * getItemCount.
     */
    private ArrayList items;

    public BookAdapter(Activity activity, ArrayList items, String itemType) {
        this.activity = activity;
        this.items = items;
        this.itemType = itemType;
    }

    /**
     * Replaces the list reference and redraws every row, since no finer change notice is given.
     */
    public void setItems(ArrayList items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public BookHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BookHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.store_end_level_video_grid_view_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BookHolder holder, int position) {
        BookEntity book = (BookEntity) items.get(position);
        holder.titleView.setText(book.getTitle());
        // The author shows only for eBooks with a non-empty author; for itemType "EBOOKS" and
        // author "", the publisher shows instead.
        holder.publisherView.setText("eBooks".equalsIgnoreCase(itemType) && !book.getAuthor().isEmpty() ? book.getAuthor() : book.getPublisher());
        // Glide.with(activity) ties the image request to the activity's lifecycle.
        Glide.with(activity).load(book.getThumbnailUrl()).into(holder.coverView);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    static class BookHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView publisherView;
        final ImageView coverView;

        BookHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.store_item_title);
            publisherView = view.findViewById(R.id.thumbnail_publisher);
            coverView = view.findViewById(R.id.img_store_item);
        }
    }
}
