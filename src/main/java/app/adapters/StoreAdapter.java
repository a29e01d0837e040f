/*
 * Binds BookEntity objects to RecyclerView rows, choosing the row layout from the owning
 * CourseFragment's item type and filling in title, publisher or package details, price and
 * discount, ratings, cover image and counters. Binding the last row may ask the fragment to run
 * another LoadItemsTask, guarded by the static loadingMore flag, and fetched pages come back
 * through addBooks. Overflow and buy taps find their book through the row position stored in the
 * view tag, while taps on the cover or row go to the supplied OnBookClickListener. Session
 * settings read in the constructor control ratings, currency and pricing display.
 */
package app.adapters;

import res.DrawableRes;
import res.IdRes;
import res.LayoutRes;
import res.StringRes;
import com.galridex.reader.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.fragments.CourseFragment;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;

import imageoptions.ImageOptions;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

public class StoreAdapter extends RecyclerView.Adapter {

    public interface OnBookClickListener {

        void onBookClick(BookEntity book);
    }

    /**
     * Static, so all StoreAdapter instances share it; it is set when a page load starts, and while
     * it is true, binding the last row starts no further load.
     */
    public static boolean loadingMore = false;
    private ArrayList books;
    private final Context context;
    private final RequestManager requestManager;

    private final CourseFragment fragment;
    private final StoreAdapter.OnBookClickListener listener;
    private final ApplicationLevel app;

    private final boolean showRatings;
    /**
     * US-locale format, so discount strings are parsed with a dot as the decimal separator
     * whatever the device locale.
     */
    private final NumberFormat priceFormat;
    private String currencySymbol;

    /**
     * Loaded once and reused on every package row's publisher line instead of on each bind.
     */
    private final Drawable packageIcon;

    public StoreAdapter(Context context, ArrayList books, CourseFragment fragment, StoreAdapter.OnBookClickListener listener) {
        this.books = books;
        this.context = context;
        this.requestManager = Glide.with(this.context);
        this.fragment = fragment;
        this.listener = listener;
        app = ApplicationLevel.getInstance();
        packageIcon = context.getResources().getDrawable(DrawableRes.ic_package_gray);

        SessionUtility sessionUtility = SessionUtility.getInstance(context);
        showRatings = sessionUtility.isFeatureEnabled("courseRatings");
        priceFormat = NumberFormat.getInstance(Locale.US);
        currencySymbol = sessionUtility.getCurrencySymbol();
        // When the session holds no currency symbol, the app's string resource supplies one.
        if (currencySymbol.isEmpty()) {
            currencySymbol = context.getResources().getString(StringRes.currency_symbol);
        }
    }

    /**
     * Starts the next page only when the list holds at least offset plus 12 items. Example: offset
     * 12 with 20 books gives 20 < 24 and returns; with 24 books a load starts. A running load task
     * is cancelled before the new one is executed.
     */
    private void loadMoreIfNeeded() {
        if (books.size() < fragment.getOffset() + 12) {
            return;
        }
        loadingMore = true;
        if (fragment.loadTask != null) {
            fragment.loadTask.cancel(true);
        }
        fragment.new LoadItemsTask().execute();
    }

    private boolean isLastPosition(int position) {
        return books.size() - 1 == position;
    }

    /**
     * Appends a fetched page, creating the list if none was supplied, and redraws all rows because
     * no changed range is reported.
     */
    public void addBooks(ArrayList moreBooks) {
        if (books == null) {
            books = new ArrayList();
        }
        this.books.addAll(moreBooks);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return books.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are the positions themselves, so an id names a slot rather than a particular book.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StoreViewHolder storeViewHolder = (StoreViewHolder) holder;
        BookEntity book = (BookEntity) books.get(position);
        storeViewHolder.bind(book, position, this.listener);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view;

        // Picks one of four layouts: one for videos, two for courses chosen by a string resource
        // compared case-insensitively with "true", and a default for every other item type.
        if (fragment.itemType.equals("videos"))
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.store_end_level_video_list_item, parent, false);
        else if (fragment.itemType.equals("courses")) {
            if (context.getString(StringRes.show_ebooks_card_in_course_platform).equalsIgnoreCase("true")) {
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.store_end_level_course_list_item_ebookview, parent, false);
            } else {
                view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.store_end_level_course_list_item, parent, false);
            }
        } else
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.store_end_level_list_view_item, parent, false);

        return new StoreViewHolder(view);
    }

    /**
     * Holds one row's views. findViewById returns null when the inflated layout lacks an id, which
     * is why the overflow button and user-count container are null-checked before use.
     */
    private class StoreViewHolder extends RecyclerView.ViewHolder {

        private final TextView mrpView;
        private final TextView publisherView;
        private final TextView discountView;
        private final Button buyButton;
        private final TextView thumbnailTitleView;
        private final TextView packageLabelView;
        private final TextView titleView;
        private final TextView thumbnailPublisherView;
        private final ImageView coverImage;
        private final ImageView overflowButton;
        private final LinearLayout userCountContainer;
        private final LinearLayout ratingsContainer;
        private final RatingBar ratingBar;
        private final TextView ratingLabelView;

        public StoreViewHolder(View itemView) {
            super(itemView);
            mrpView = itemView.findViewById(IdRes.mrp_store_item);
            publisherView = itemView.findViewById(IdRes.store_item_publisher);
            discountView = itemView.findViewById(IdRes.discount_store_item);
            buyButton = itemView.findViewById(IdRes.price_store_item);
            thumbnailTitleView = itemView.findViewById(IdRes.thumbnail_title);
            packageLabelView = itemView.findViewById(IdRes.package_label);
            titleView = itemView.findViewById(IdRes.store_item_title);
            thumbnailPublisherView = itemView.findViewById(IdRes.thumbnail_publisher);
            coverImage = itemView.findViewById(IdRes.img_store_item);
            overflowButton = itemView.findViewById(IdRes.store_item_overflow_menu);
            userCountContainer = itemView.findViewById(IdRes.user_count_container);
            ratingsContainer = itemView.findViewById(IdRes.ratings_container);
            ratingBar = itemView.findViewById(IdRes.avg_rating_bar);
            ratingLabelView = itemView.findViewById(IdRes.rating_label);
        }

        private void onOverflowClick(View v) {
            // The position comes from the tag set in bind, so it is the row's position at its last
            // bind.
            int position = ((int) v.getTag());
            BookEntity book = ((BookEntity) books.get(position));
            com.galridex.reader.utility.BookActionHelper.showOverflowMenu(book, context, false, v, currencySymbol);

        }

        /**
         * For courses, product variants open the course web page. Without single-click checkout, a
         * v2 pricing plan whose first variant's first validity is RECURRING shows recurring plans,
         * and anything else opens the book. With single-click checkout, a price or MRP of "0"
         * opens the book and any other value starts the checkout dialog. Other item types open the
         * book and refresh the activity's options menu.
         */
        private void onBuyClick(View view) {
            int position = ((int) view.getTag());
            if (fragment.itemType.equalsIgnoreCase("courses")) {
                final BookEntity book = (BookEntity) books.get(position);

                if (book.isProductVariant()) {
                    Intent intent = AppUtils.getCourseWebIntent(context);
                    intent.putExtra("COURSE_WEB_URL", book.getWebUrlId());
                    context.startActivity(intent);
                } else {
                    if (!book.isSingleClickCheckout()) {
                        // Reads index 0 of both nested lists, so a v2-priced book needs at least
                        // one product variant that has at least one validity variant.
                        if (book.isHasPricingPlanV2() && book.getProductVariants().get(0).getValidityVariants().get(0).getPricingPlanType().equals("RECURRING"))
                            com.galridex.reader.utility.BookActionHelper.showRecurringPlans(context, book);
                        else
                            com.galridex.reader.utility.BookActionHelper.openBook(book, context, true);
                    } else {
                        if (book.getPrice().equals("0") || book.getMrp().equals("0"))
                            com.galridex.reader.utility.BookActionHelper.openBook(book, context, true);
                        else
                            com.galridex.reader.utility.CheckoutDialogs.showSingleClickCheckout(book, context, true);
                    }
                }

            } else {
                com.galridex.reader.utility.BookActionHelper.openBook((BookEntity) books.get(position), context, false);
                fragment.getActivity().invalidateOptionsMenu();
            }
        }

        public void bind(final BookEntity book, int position, final StoreAdapter.OnBookClickListener listener) {
          Log.d("dklsandlkndlkasn", "bind: ");
            // Runs whenever the final row is bound, before any of its views are filled.
            if (isLastPosition(position) && !loadingMore) {
                loadMoreIfNeeded();
            }
            if (overflowButton != null) {
                overflowButton.setTag(position);
                overflowButton.setOnClickListener(this::onOverflowClick);
            }
            titleView.setText(book.getTitle());


            // Each branch sets both the ribbon visibility and the publisher drawable, because
            // holders are recycled and would otherwise keep the state of a package row bound
            // earlier.
            if (fragment.itemType.equalsIgnoreCase("courses")) {
                if (book.getCourseType().equalsIgnoreCase("package")) {

                    if (book.isHidePackageRibbon()) {
                        packageLabelView.setVisibility(View.GONE);
                    } else {
                        packageLabelView.setVisibility(View.VISIBLE);
                    }

                    // Package rows show the number of included courses, with the package icon to
                    // the left of the text.
                    publisherView.setText(app.getFormattedLocalizedString(StringRes.course_count, "course_count", book.getCoursesCountPackage()));
                    publisherView.setCompoundDrawablesWithIntrinsicBounds(packageIcon, null, null, null);
                    publisherView.setCompoundDrawablePadding(5);
                } else {
                    packageLabelView.setVisibility(View.GONE);
                    publisherView.setText(book.getPublisher());
                    publisherView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    publisherView.setCompoundDrawablePadding(0);
                }
            } else {
                publisherView.setText(book.getPublisher());
                packageLabelView.setVisibility(View.GONE);
            }

            double discount = 0.0;
            try {
                // Parsed with the US locale's NumberFormat; on ParseException the discount
                // stays 0, so no struck-through MRP is shown. A discount of "33.6" gives "(34%
                // off)".
                discount = priceFormat.parse(book.getDiscount()).doubleValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // With a tax-exclusive price the button is shown with that price, or with the add
            // label when price or MRP is "0". Without one, free items read free, discounted ones
            // show a struck MRP, a percentage and the price, others show the MRP, and the button
            // stays visible only if a pricing plan is added.
            if (book.getPriceWithoutTax() != null) {
                buyButton.setVisibility(View.VISIBLE);
                if (book.getPrice().equals("0") || book.getMrp().equals("0")) {
                    mrpView.setText("");
                    // Clearing the strike-through flag removes any strike left on a recycled row
                    // by an earlier discounted bind.
                    mrpView.setPaintFlags(mrpView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    discountView.setText("");
                    buyButton.setText(app.getLocalizedString(StringRes.add, "add"));
                } else if (discount > 0) {
                    mrpView.setText(currencySymbol + book.getMrp());
                    mrpView.setPaintFlags(mrpView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    discountView.setText("");
                    buyButton.setText(app.getFormattedLocalizedString(StringRes.buy_button_lable, "buy_button_lable", currencySymbol, book.getPriceWithoutTax()));
                } else {
                    mrpView.setText("");
                    discountView.setText("");
                    buyButton.setText(app.getFormattedLocalizedString(StringRes.buy_button_lable, "buy_button_lable", currencySymbol, book.getPriceWithoutTax()));
                }
            } else {
                if (book.getPrice().equals("0") || book.getMrp().equals("0")) {
                    mrpView.setText("");
                    mrpView.setPaintFlags(mrpView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    discountView.setText("");
                    buyButton.setText(app.getLocalizedString(StringRes.free, "free"));
                } else if (discount > 0) {
                    mrpView.setText(currencySymbol + book.getMrp());
                    mrpView.setPaintFlags(mrpView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    discountView.setText("(" + Math.round(discount) + "% off)");
                    buyButton.setText(app.getFormattedLocalizedString(StringRes.buy_button_lable, "buy_button_lable", currencySymbol, book.getPrice()));
                } else {
                    mrpView.setText("");
                    mrpView.setPaintFlags(mrpView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    discountView.setText("");
                    buyButton.setText(app.getFormattedLocalizedString(StringRes.buy_button_lable, "buy_button_lable", currencySymbol, book.getMrp()));
                }

                if (!book.isPricingPlanAdded()) {
                    // INVISIBLE, unlike GONE, keeps the button's space in the layout.
                    buyButton.setVisibility(View.INVISIBLE);
                } else {
                    buyButton.setVisibility(View.VISIBLE);
                }
            }

            // Ratings appear only when the feature flag read at construction is on, the book
            // allows reviews and it has at least one rating; the rating string must parse as a
            // float, or parseFloat throws.
            if (showRatings && book.isAllowReview() && book.getTotalRatings() > 0) {
                ratingLabelView.setText(app.getFormattedLocalizedString(StringRes.rating_lable,
                        "rating_lable", book.getRating(), book.getTotalRatings()));
                ratingBar.setRating(Float.parseFloat(book.getRating()));
                ratingsContainer.setVisibility(View.VISIBLE);
            } else {
                ratingsContainer.setVisibility(View.GONE);
            }
            // Glide loads the thumbnail asynchronously and shows the course cover background until
            // it arrives; loading into the same ImageView replaces any earlier request for that
            // recycled view.
            requestManager
                    .load(book.getThumbnailUrl())
                    .placeholder(R.drawable.bg_course_cover)
                    .transition(ImageOptions.defaultTransition())
                    .into(coverImage);
            // Course rows with enrolled users reuse the thumbnail title and publisher views for
            // the user and discussion counts; otherwise those views show the title and then the
            // question count, or the publisher when no count is given.
            if (fragment.itemType.equalsIgnoreCase("courses") &&
                    book.getUserCount() > 0) {
                thumbnailTitleView.setText(String.valueOf(book.getUserCount()));
                thumbnailPublisherView.setText(String.valueOf(book.getDiscussionCount()));
                userCountContainer.setVisibility(View.VISIBLE);
            } else {
                if (userCountContainer != null) {
                    userCountContainer.setVisibility(View.GONE);
                }
                thumbnailTitleView.setText(book.getTitle());
                if (book.getTotalQuestionCount() != null && book.getTotalQuestionCount().length() > 0) {
                    thumbnailPublisherView.setText(app.getFormattedLocalizedString(StringRes.questionscount, "questionscount", book.getTotalQuestionCount()));
                } else {
                    thumbnailPublisherView.setText(book.getPublisher());
                }
            }

            // The tag lets the shared onBuyClick handler find this row's book.
            buyButton.setTag(position);

            // Checked after all price branches, so when pricing is disabled it overrides any
            // visibility they set.
            if (!SessionUtility.getInstance(context).isPricingEnabled()) {
                buyButton.setVisibility(View.GONE);
                mrpView.setVisibility(View.GONE);
                discountView.setVisibility(View.GONE);
            }
            buyButton.setOnClickListener(this::onBuyClick);

            // The cover and the whole row both report the same book to the listener passed from
            // onBindViewHolder.
            coverImage.setOnClickListener(v -> listener.onBookClick(book));
            itemView.setOnClickListener(v -> listener.onBookClick(book));

        }
    }


}
