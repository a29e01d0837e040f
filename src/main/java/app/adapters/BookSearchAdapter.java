/*
 * Shows book or course search results as list items and asks the owning BookListFragment2 for the
 * next page when the last item is bound. bind fills the title, the publisher or package course
 * count, optional ratings, user and discussion counts, and a price block whose case depends on the
 * tax-free price, zero prices and the parsed discount. Paging goes through the static loadingMore
 * flag, the fragment's skip offset, its fetchTask and a new FetchBooksTask, and addBooks appends
 * the fetched page. Row clicks go to BookClickListener with the bound entity, while the overflow
 * menu looks the book up again by the position stored in its tag.
 */
package app.adapters;

import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.l_2;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.fragments.BookListFragment2;
import com.galridex.reader.utility.BookActionHelper;
import com.galridex.reader.utility.SessionUtility;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

public class BookSearchAdapter extends RecyclerView.Adapter {

    private final l_2 glide;
    private final Context context;
    /**
     * Static, so it is shared by every instance of this adapter; bind starts paging only while it
     * is false, and loadNextPage sets it to true.
     */
    public static boolean loadingMore;
    private final BookListFragment2 fragment;
    /**
     * Drawn at the left of the publisher line for package courses in the courses content type.
     */
    private final Drawable placeholder;
    private ArrayList books;
    private final BookClickListener listener;
    private final ApplicationLevel app;
    /**
     * Read once in the constructor from the "courseRatings" feature flag, so changing that flag
     * needs a new adapter.
     */
    private final boolean showRatings;
    private String currencySymbol;
    private final NumberFormat numberFormat;

    public BookSearchAdapter(Context context, ArrayList books, BookListFragment2 fragment,
                                     BookClickListener listener) {
        this.books = books;
        this.context = context;
        glide = c_2.u(context);
        this.fragment = fragment;
        this.listener = listener;
        app = ApplicationLevel.getInstance();
        placeholder = context.getResources().getDrawable(DrawableRes.ic_package_gray);

        SessionUtility sessionUtility = SessionUtility.getInstance(context);
        showRatings = sessionUtility.isFeatureEnabled("courseRatings");

        numberFormat = NumberFormat.getInstance();
        // An empty symbol from the session falls back to the currency_symbol string resource.
        currencySymbol = sessionUtility.getCurrencySymbol();
        if (currencySymbol.isEmpty()) {
            currencySymbol = context.getResources().getString(StringRes.currency_symbol);
        }
    }

    public interface BookClickListener {
        void onBookClick(BookEntity book);
    }

    // Loads the next page once a full page beyond the current offset is shown
    private void loadNextPage() {
        // The next fetch starts only when the list holds at least skip + 12 items: with skip 12,
        // 20 books return here, while 24 books go on.
        if (books.size() < fragment.getSkip() + 12) {
            return;
        }
        loadingMore = true;
        // A fetch that is still running is cancelled, allowing interruption, before a new
        // FetchBooksTask is created from the fragment.
        if (fragment.fetchTask != null) {
            fragment.fetchTask.cancel(true);
        }
        fragment.new FetchBooksTask().execute();
    }

    private boolean isLastPosition(int position) {
        // True only for the final index, for example position 23 of 24 books, which is the bind
        // that can start paging.
        return books.size() - 1 == position;
    }

    /**
     * Creates the list if it is null, then appends the page and redraws all rows; the rows already
     * shown are kept.
     */
    public void addBooks(ArrayList entities) {
        if (books == null) {
            books = new ArrayList();
        }
        books.addAll(entities);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids follow the position, not the book.
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

        BookViewHolder viewHolder = (BookViewHolder) holder;
        BookEntity book = (BookEntity) books.get(position);
        viewHolder.bind(book, position, listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.item_search, parent, false);
        return new BookViewHolder(itemView);
    }

    private class BookViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;
        private final TextView publisherView;
        private final TextView userCountView;
        private final TextView discussionCountView;
        private final ImageView thumbnailView;
        private final LinearLayoutCompat userCountContainer;
        private final LinearLayoutCompat ratingsContainer;
        private final RatingBar ratingBar;
        private final TextView ratingLabel;
        private final TextView packageLabel;
        private final View bottomGradient;

        private final ImageView overflowMenu;

        private final AppCompatTextView priceView, discountView, discountPercentView, excludingTaxesView;

        public BookViewHolder(View itemView) {
            super(itemView);
            publisherView = (TextView) itemView.findViewById(IdRes.course_item_publisher);
            bottomGradient = itemView.findViewById(IdRes.bottom_gradiant);
            userCountView = (TextView) itemView.findViewById(IdRes.user_count);
            packageLabel = (TextView) itemView.findViewById(IdRes.package_label);
            titleView = (TextView) itemView.findViewById(IdRes.store_item_title);
            discussionCountView = (TextView) itemView.findViewById(IdRes.discussion_count);
            thumbnailView = (ImageView) itemView.findViewById(IdRes.course_item_thumnail);
            overflowMenu = (ImageView) itemView.findViewById(IdRes.store_item_overflow_menu);
            userCountContainer = (LinearLayoutCompat) itemView.findViewById(IdRes.user_count_container);
            ratingsContainer = (LinearLayoutCompat) itemView.findViewById(IdRes.ratings_container);
            ratingBar = (RatingBar) itemView.findViewById(IdRes.avg_rating_bar);
            ratingLabel = (TextView) itemView.findViewById(IdRes.rating_label);
            discountView = (AppCompatTextView) itemView.findViewById(IdRes.discount);
            discountPercentView = (AppCompatTextView) itemView.findViewById(IdRes.discount_percent);
            excludingTaxesView = (AppCompatTextView) itemView.findViewById(IdRes.excluding_taxes);
            priceView = (AppCompatTextView) itemView.findViewById(IdRes.price);

        }

        /**
         * Reads the position from the tag that bind set, so it uses the latest bind of this
         * holder.
         */
        private void onOverflowClick(View v) {
            int position = (Integer) v.getTag();
            BookEntity item = (BookEntity) books.get(position);
            BookActionHelper.showOverflowMenu(item, context, false, v, currencySymbol);
        }

        public void bind(BookEntity entity, int position, BookClickListener listener) {

            // Binding the last row while no page is loading starts the next fetch.
            if (isLastPosition(position) && !loadingMore) {
                loadNextPage();
            }

            // The overflow icon may be absent from the inflated layout, so it is tagged and wired
            // only when it was found.
            if (overflowMenu != null) {
                overflowMenu.setTag(position);
                overflowMenu.setOnClickListener(v -> onOverflowClick(v));
            }

            titleView.setText(entity.getTitle());

            // In the courses content type, a "package" course shows its course count with the
            // placeholder icon and 5 padding, and its ribbon unless isHidePackageRibbon; any other
            // course shows the publisher with the icon removed and padding 0.
            if (fragment.contentType.equalsIgnoreCase("courses")) {
                if (entity.getCourseType().equalsIgnoreCase("package")) {
                    if (entity.isHidePackageRibbon())
                        packageLabel.setVisibility(View.GONE);
                    else
                        packageLabel.setVisibility(View.VISIBLE);
                    publisherView.setText(app.getFormattedLocalizedString(StringRes.course_count, "course_count",
                            entity.getCoursesCountPackage()));
                    publisherView.setCompoundDrawablesWithIntrinsicBounds(
                            placeholder, null,
                            null, null);
                    publisherView.setCompoundDrawablePadding((int) 5);
                } else {
                    packageLabel.setVisibility(View.GONE);
                    publisherView.setText(entity.getPublisher());
                    publisherView.setCompoundDrawablesWithIntrinsicBounds(
                            null, null,
                            null, null);
                    publisherView.setCompoundDrawablePadding((int) 0);
                }
            } else {
                publisherView.setText(entity.getPublisher());
                packageLabel.setVisibility(View.GONE);
            }

            // Ratings appear only when the feature is on, the entity allows reviews and it has at
            // least one rating; the rating string is parsed with Float.parseFloat for the bar.
            if (showRatings && entity.isAllowReview() && entity.getTotalRatings() > 0) {
                ratingLabel.setText(app.getFormattedLocalizedString(StringRes.rating_lable, "rating_lable",
                        entity.getRating(), entity.getTotalRatings()));
                ratingBar.setRating(Float.parseFloat(entity.getRating()));
                ratingsContainer.setVisibility(View.VISIBLE);
            } else {
                ratingsContainer.setVisibility(View.GONE);
            }

            // The thumbnail URL, the bg_course_cover drawable and thumbnailView go through the
            // glide chain.
            glide.p(entity.getThumbnailUrl())
                    .l(DrawableRes.bg_course_cover)
                    .S0(a4.c_2.i())
                    .D0(thumbnailView);

            // User and discussion counts and the bottom gradient show only for courses with a user
            // count above 0, and are hidden in every other case.
            if (fragment.contentType.equalsIgnoreCase("courses")) {
                if (entity.getUserCount() > 0) {
                    userCountView.setText(String.valueOf(entity.getUserCount()));
                    discussionCountView.setText(String.valueOf(entity.getDiscussionCount()));
                    userCountContainer.setVisibility(View.VISIBLE);
                    bottomGradient.setVisibility(View.VISIBLE);
                } else {
                    userCountContainer.setVisibility(View.GONE);
                    bottomGradient.setVisibility(View.GONE);
                }
            } else {
                userCountContainer.setVisibility(View.GONE);
                bottomGradient.setVisibility(View.GONE);
            }
            // The discount is parsed with the US locale. A missing or unparsable value stays
            // 0 and counts as no discount. Example: "15" gives 15.0.
            double dis = 0;
            try {
                if (entity.getDiscount() != null) {
                    dis = NumberFormat.getInstance(Locale.US).parse(entity.getDiscount()).doubleValue();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }


            // Clears the discount texts, the strike-through and the tax note before a price case
            // is chosen, because the holder may still hold another book's price.
            discountView.setText("");
            discountPercentView.setText("");
            // Masking with the complement of STRIKE_THRU_TEXT_FLAG clears only that bit and keeps
            // the other paint flags.
            discountView.setPaintFlags(discountView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            excludingTaxesView.setVisibility(View.GONE);
            // When a tax-free price exists, a price or MRP of "0" shows the localized "free";
            // otherwise the tax-free price is shown, with the MRP struck through when the discount
            // is above 0.
            if (entity.getPriceWithoutTax() != null) {
                if (entity.getPrice().equals("0") || entity.getMrp().equals("0")) {
                    priceView.setText(app.getLocalizedString(StringRes.free, "free"));
                } else if (dis > 0) {
                    priceView.setText(currencySymbol + entity.getPriceWithoutTax() + entity.getPriceEndingLabel());
                    discountView.setText(currencySymbol + entity.getMrp() + entity.getPriceEndingLabel());
                    discountView.setPaintFlags(
                            priceView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    discountPercentView.setText("");
                } else {
                    priceView.setText(currencySymbol + entity.getPriceWithoutTax() + entity.getPriceEndingLabel());
                    discountView.setText("");
                    discountPercentView.setText("");
                }
            } else if ((entity.getPrice() != null && entity.getPrice().equals("0")) ||
                    (entity.getMrp() != null && entity.getMrp().equals("0"))
            ) {
                priceView.setText(app.getLocalizedString(StringRes.free, "free"));
            } else if (dis > 0) {
                // With a discount the price is shown, with the MRP struck through beside it
                // without the ending label.
                priceView.setText(currencySymbol + entity.getPrice() + entity.getPriceEndingLabel());
                discountView.setText(currencySymbol + entity.getMrp());
                discountView.setPaintFlags(
                        discountView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                // The percentage text appears only from 1 up and prints the double as is, for
                // example 15.0 gives "15.0" followed by the percent_off_post string; 0.5 shows no
                // percentage.
                if (dis >= 1) {
                    discountPercentView.setText(dis + app.getLocalizedString(StringRes.percent_off_post, "percent_off_post"));
                }
            } else {
                // With no discount and no zero price, the MRP is shown as the price.
                priceView.setText(currencySymbol + entity.getMrp() + entity.getPriceEndingLabel());
            }
            // When the session hides prices, all four price views are set to GONE after the texts
            // were filled.
            if (!SessionUtility.getInstance(context).isPriceVisible()) {
                priceView.setVisibility(View.GONE);
                discountView.setVisibility(View.GONE);
                discountPercentView.setVisibility(View.GONE);
                excludingTaxesView.setVisibility(View.GONE);
            }

            // Both the thumbnail and the whole row send the entity captured in this bind to the
            // listener.
            thumbnailView.setOnClickListener(v -> listener.onBookClick(entity));
            itemView.setOnClickListener(v -> listener.onBookClick(entity));
        }
    }
}
