/*
 * Lists the user's bookmarks, each row showing the item title, notes, creation date, a localized
 * page-number line and a Glide thumbnail. Tapping a row passes its entity to
 * BookmarkListener.onItemClicked. The drop-down icon opens a popup menu, and clicking a menu item
 * passes the entity to onItemDeleted, leaving removal from the list to the listener. Binding the
 * last row while the static autoLoadTriggered flag is false calls loadMoreIfNeeded, which asks the
 * listener for more only once the list reaches the page size plus twelve.
 */
package app.adapters;

import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.MenuRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import imageoptions.ImageOptions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookmarkEntity;

import java.util.ArrayList;

public class BookmarkAdapter extends RecyclerView.Adapter {

    /**
     * Static, so one flag serves every BookmarkAdapter instance and stops repeat load requests
     * once it is set.
     */
    public static boolean autoLoadTriggered = false;
    private final BookmarkListener listener;
    /**
     * Singleton used in bind to build the localized page-number text.
     */
    private final ApplicationLevel appLevel;
    private final RequestManager imageLoader;

    public interface BookmarkListener {
        void setLoadMore(boolean status);
        int getPageSize();
        void onItemClicked(BookmarkEntity entity);
        void onItemDeleted(BookmarkEntity entity);
    }

    private Context context;
    /**
     * Raw list whose elements onBindViewHolder casts to BookmarkEntity, so an element of any other
     * type fails there.
     */
    private ArrayList items;

    public BookmarkAdapter(Context context, ArrayList items, BookmarkListener listener) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.appLevel = ApplicationLevel.getInstance();
        this.imageLoader = Glide.with(context);
    }

    // Asks the listener to load more once the list has reached the page size plus a margin.
    private void loadMoreIfNeeded() {
        int currentSize = items.size();
        // For a page size of 10 the threshold is 22: a list of 21 returns early, while 22 or more
        // sets the flag and calls setLoadMore(true).
        int threshold = listener.getPageSize() + 12;
        if (currentSize < threshold) return;
        autoLoadTriggered = true;
        listener.setLoadMore(true);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id stays tied to a bookmark only while the list
        // order is unchanged.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        BookmarkEntity entity = (BookmarkEntity)items.get(pos);
        ((BookmarkViewHolder)holder).bind(entity, pos);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates through the parent's context rather than the stored one.
        View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.pdf_bookmark_item, parent, false);
        return new BookmarkViewHolder(v);
    }

    private class BookmarkViewHolder extends RecyclerView.ViewHolder {

        private final TextView itemTitle;
        private final TextView pageNumberView;
        private final TextView notesView;
        private final ImageView thumbnailView;
        private final ImageView dropDownIcon;
        private final TextView dateView;

        public BookmarkViewHolder(View v) {
            super(v);
            this.itemTitle = v.findViewById(IdRes.course_item_title);
            this.notesView = v.findViewById(IdRes.note);
            this.dateView = v.findViewById(IdRes.note_date);
            this.pageNumberView = v.findViewById(IdRes.page_number);
            this.thumbnailView = v.findViewById(IdRes.course_item_thumnail);
            this.dropDownIcon = v.findViewById(IdRes.drop_down_icon);
        }

        private void showPopupMenu(BookmarkEntity item, View itemView) {

            // Anchored to the tapped icon, so the menu opens beside that row.
            PopupMenu popupMenu = new PopupMenu(context, itemView);
            popupMenu.getMenuInflater().inflate(MenuRes.delete_bookmark_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // Which menu item was chosen is not checked, so any selection in this menu is
                    // treated as delete.
                    return onDeleteMenuItem(item, menuItem);
                }
            });

            popupMenu.show();
        }

        private void onItemClicked(BookmarkEntity entity, View clickedLayout) {
            listener.onItemClicked(entity);
        }

        private boolean onDeleteMenuItem(BookmarkEntity item, MenuItem menuItem) {
            listener.onItemDeleted(item);
            // Returns false, which tells PopupMenu the click was not consumed; the delete has
            // already gone to the listener by then.
            return false;
        }

        public void bind(BookmarkEntity entity, int index) {
            if (isLastPosition(index) && !autoLoadTriggered){
                loadMoreIfNeeded();
            }
            this.itemTitle.setText(entity.getItemTitle());
            this.notesView.setText(entity.getNotes());
            // The page number is the only format argument for the bookmarked_page text.
            this.pageNumberView.setText(appLevel.getFormattedLocalizedString(StringRes.bookmarked_page, "bookmarked_page", new Object[]{entity.getPageNumber()}));
            String date = entity.getCreatedDate();
            this.dateView.setText(date);
            BookmarkAdapter.this.imageLoader
                    .load(entity.getThumbnailUrl())
                    .placeholder(R.drawable.bg_course_cover)
                    .transition(ImageOptions.defaultTransition())
                    .into(this.thumbnailView);
            // Both click listeners are reset on every bind, so a reused holder acts on its current
            // bookmark.
            this.dropDownIcon.setOnClickListener(view -> showPopupMenu(entity, view));
            this.itemView.setOnClickListener(view -> onItemClicked(entity, view));
        }

    }

    private boolean isLastPosition(int position) {
        // Matches only the final index; for five items that is position 4.
        return items.size() - 1 == position;
    }

}
