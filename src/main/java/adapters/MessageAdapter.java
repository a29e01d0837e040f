/*
 * Lists RSSItem posts in a RecyclerView. setItems replaces the list and redraws it, and
 * onCreateViewHolder inflates blog_item with PostHolder caching its three text views.
 * onBindViewHolder fills those views and attaches the click handler. The same context serves both
 * for inflation and for the session lookup that decides whether a post is blocked.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galridex.reader.R;
import com.galridex.reader.entities.RSSItem;
import com.galridex.reader.utility.SessionUtility;

import java.util.ArrayList;

/**
 * Blog posts: title, author and date, and the start of the text. A tap hands the post to the
 * listener, marked blocked when it belongs to membership circles and the user's membership is not
 * active.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.PostHolder> {

    public interface OnItemClickListener {
        void onItemClick(RSSItem piece, boolean isBlockedItem);
    }

    private final Context context;
    private ArrayList<RSSItem> items;
    private final OnItemClickListener listener;

    public MessageAdapter(Context context, ArrayList<RSSItem> items, OnItemClickListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
    }

    public void setItems(ArrayList<RSSItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    static class PostHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView byline;
        final TextView text;

        PostHolder(View view) {
            super(view);
            title = view.findViewById(R.id.blog_title);
            byline = view.findViewById(R.id.blog_byline);
            text = view.findViewById(R.id.blog_text);
        }
    }

    @Override
    public PostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PostHolder(LayoutInflater.from(context).inflate(R.layout.blog_item, parent, false));
    }

    @Override
    public void onBindViewHolder(PostHolder holder, int position) {
        RSSItem item = items.get(position);
        holder.title.setText(item.getTitle());
        // With an empty author only the publication date shows; otherwise the line is the author,
        // a middle dot, then the date.
        holder.byline.setText(item.getAuthor().isEmpty() ? item.getPubdate() : item.getAuthor() + " · " + item.getPubdate());
        holder.text.setText(item.getCleanRegex());
        // Decided when the row is bound: a post with any circle articles is blocked unless the
        // membership is active, and a post with none is not blocked.
        boolean blocked = !item.getCircleArticles().isEmpty() && !SessionUtility.getInstance(context).isMembershipActive();
        // The lambda captures this binding's item and flag, so a recycled holder gets a new
        // listener on every bind.
        holder.itemView.setOnClickListener(v -> listener.onItemClick(item, blocked));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
