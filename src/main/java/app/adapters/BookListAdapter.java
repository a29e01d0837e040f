/*
 * Feeds a RecyclerView with book or course cards, one per BookEntity, and routes taps on each
 * card. The adapter holds the list, the click callback, the currency symbol, a sample-mode flag
 * and resources loaded once in the constructor. Each BookViewHolder reads those shared fields in
 * bind to fill the title, the publisher or package line, price texts, ratings, user counts and
 * thumbnail. Binding the last row may flag a load-more through the callback, and addItems appends
 * the next page. A card tap goes to the callback, while the buy button picks a preview, web page,
 * plan list, open or checkout flow in onBuyClick.
 */
package app.adapters;

import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.CourseTocActivity2;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.ProductVariantOld;
import com.galridex.reader.entities.ValidityVariantOld;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.BookActionHelper;
import com.galridex.reader.utility.CheckoutDialogs;
import com.galridex.reader.utility.SessionUtility;

import imageoptions.ImageOptions;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Objects;

public class BookListAdapter extends RecyclerView.Adapter {
    /**
     * Raw list whose elements are cast to BookEntity when bound. It is null only if the
     * constructor got null; addItems then creates a list, and getItemCount reports 0 until it
     * does.
     */
    private ArrayList items;
    private final Context context;
    private final RequestManager requestManager;
    private final Drawable packageIcon;
    private final BookListCallback callback;
    /**
     * Fixed to the US locale, so the discount text is read with "." as the decimal separator
     * whatever the device locale is.
     */
    private final NumberFormat numberFormat;
    private final String currencySymbol;
    private final boolean sampleMode;
    private final boolean ratingsEnabled;
    private final ApplicationLevel applicationLevel;
    /**
     * Static, so every adapter instance shares it. loadMoreIfNeeded sets it to true and nothing
     * here resets it; while it stays true, bind makes no further load-more request. Being public,
     * code outside the class can read or set it.
     */
    public static boolean moreRequested = false;


    /**
     * The caller's list is stored by reference, so addItems later appends to that same list. The
     * feature flag, package icon and Glide manager are fetched once here, so a flag change after
     * construction is not seen by this adapter.
     */
    public BookListAdapter(Context context, ArrayList<BookEntity> products, String currencySymbol, boolean sampleMode, BookListCallback callback) {
        this.context = context;
        this.items = products;
        this.callback = callback;
        this.currencySymbol = currencySymbol;
        this.sampleMode = sampleMode;
        applicationLevel = ApplicationLevel.getInstance();
        ratingsEnabled = SessionUtility.getInstance(context).isFeatureEnabled("courseRatings");
        packageIcon = context.getResources().getDrawable(DrawableRes.ic_package_gray);
        requestManager = Glide.with(context);
        numberFormat = NumberFormat.getInstance(Locale.US);
    }

    // Asks the callback to load more once the list has grown past its threshold.
    private void loadMoreIfNeeded() {
        // The list must reach the callback's threshold plus 12. For a threshold of 20 that is 32:
        // with 31 items the method returns, and with 32 or more it flags a request.
        int threshold = callback.getLoadThreshold() + 12;
        if (items.size() < threshold)
            return;
        // Set before calling the callback, so a later bind of the last row does not ask again.
        moreRequested = true;
        callback.setLoadMoreEnabled(true);
    }

    /**
     * True only for the final index, for example position 9 in a 10-item list.
     */
    private boolean isLastPosition(int position) {
        return items.size() - 1 == position;
    }

    /**
     * Appends rather than replaces, then rebinds every row; a null argument makes ArrayList.addAll
     * throw NullPointerException.
     */
    public void addItems(ArrayList<BookEntity> products) {
        if (items != null)
            items.addAll(products);
        else {
            items = new ArrayList<>();
            items.addAll(products);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        } else {
            return 0;
        }
    }

    /**
     * The position serves as the id, so ids follow positions and shift when items move.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * onItemClick receives whole-card taps, getLoadThreshold supplies the base of the load-more
     * threshold, and setLoadMoreEnabled(true) is called once that threshold is reached.
     */
    public interface BookListCallback {
        void onItemClick(BookEntity orderedCourse);

        int getLoadThreshold();

        void setLoadMoreEnabled(boolean enabled);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates BookViewHolder instances.
        final BookViewHolder viewHolder = (BookViewHolder) holder;
        viewHolder.bind((BookEntity) items.get(position), position, callback);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // A string resource equal to "true", ignoring case, selects the ebook card layout;
        // viewType is ignored. Both layouts are searched for the same ids, so an id missing from
        // one leaves a null view that bind would then call.
        if (context.getString(StringRes.show_ebooks_card_in_course_platform).equalsIgnoreCase("true"))
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.store_course_list_item_ebookview, parent, false);
        else
            view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.store_course_list_item, parent, false);

        return new BookViewHolder(view);
    }

    /**
     * Looks up the card's views once per inflated row, so bind only sets values when the row is
     * reused.
     */
    private class BookViewHolder extends RecyclerView.ViewHolder {

        private final AppCompatTextView mrpView;
        private final AppCompatTextView discountView;
        private final LinearLayoutCompat userCountContainer;
        private final LinearLayoutCompat ratingsContainer;
        private final AppCompatTextView userCountView;
        private final AppCompatTextView discussionCountView;
        private final AppCompatTextView titleView;
        private final AppCompatImageView thumbnailView;
        private final AppCompatTextView buyButton;
        private final AppCompatTextView publisherView;
        private final RatingBar ratingBar;
        private final AppCompatTextView ratingLabel;
        private final AppCompatTextView packageLabel;
        private final View bottomGradient;

        public BookViewHolder(View itemView) {
            super(itemView);
            mrpView = itemView.findViewById(IdRes.item_mrp);
            publisherView = itemView.findViewById(IdRes.course_item_publisher);
            discountView = itemView.findViewById(IdRes.item_discount);
            buyButton = itemView.findViewById(IdRes.buy_course_button);
            titleView = itemView.findViewById(IdRes.course_item_title);
            packageLabel = itemView.findViewById(IdRes.package_label);
            userCountView = itemView.findViewById(IdRes.user_count);
            discussionCountView = itemView.findViewById(IdRes.discussion_count);
            userCountContainer = itemView.findViewById(IdRes.user_count_container);
            ratingsContainer = itemView.findViewById(IdRes.ratings_container);
            thumbnailView = itemView.findViewById(IdRes.course_item_thumnail);
            ratingBar = itemView.findViewById(IdRes.avg_rating_bar);
            ratingLabel = itemView.findViewById(IdRes.rating_label);
            bottomGradient = itemView.findViewById(IdRes.bottom_gradiant);
        }

        /**
         * The checks run in order and the first match wins: a sample in sample mode opens the
         * preview, a product variant opens its web page, a non-single-click book opens plans or
         * the book, and otherwise price decides between opening and checkout.
         */
        private void onBuyClick(BookEntity bookEntity, View view) {

            if(sampleMode && bookEntity.isSample()){

                // Opens the table of contents as a preview, passing the sample sections and TOC
                // items the entity supplies as JSON arrays.
                Intent intent = new Intent(context, CourseTocActivity2.class);
                intent.putExtra("IS_DOWNLOADED", false);
                intent.putExtra("TITLE", bookEntity.getTitle());
                intent.putExtra("COURSE_ID",bookEntity.getBookId());
                intent.putExtra("COURSE_TYPE",bookEntity.getCourseType());
                intent.putExtra("IS_SAMPLE",true);
                intent.putExtra("SAMPLE_SECTIONS",bookEntity.getSampleSectionJsonArray());
                intent.putExtra("COURSE_TOC_ITEMS",bookEntity.getCourseTocItemsJsonArray());
                context.startActivity(intent);

            }else if (bookEntity.isProductVariant()) {
                Intent intent = AppUtils.getCourseWebIntent(context);
                intent.putExtra("COURSE_WEB_URL", bookEntity.getWebUrlId());
                context.startActivity(intent);
                return;
            } else if (!bookEntity.isSingleClickCheckout()) {
                // Only the first product variant and its first validity variant are checked, so
                // both lists must be non-empty or get(0) throws. A "RECURRING" plan type shows the
                // recurring plans; anything else opens the book.
                if (bookEntity.isHasPricingPlanV2() && ((ValidityVariantOld) ((ProductVariantOld) bookEntity.getProductVariants().get(0)).getValidityVariants().get(0)).getPricingPlanType().equals("RECURRING")) {
                    BookActionHelper.showRecurringPlans(context, bookEntity);
                } else
                    BookActionHelper.openBook(bookEntity, context, true);
            } else {
                // A book counts as free when the price or MRP string is exactly "0"; it opens
                // directly, and any other book goes to the single-click checkout dialog.
                if (bookEntity.getPrice().equals("0") || bookEntity.getMrp().equals("0"))
                    BookActionHelper.openBook(bookEntity, context, true);
                else
                    CheckoutDialogs.showSingleClickCheckout(bookEntity, context, true);
            }
        }

        public void bind(BookEntity bookEntity, int pos, final BookListCallback callback) {

            // The load-more check runs only when the final row is bound and no request has been
            // made yet.
            if (isLastPosition(pos) && !moreRequested)
                loadMoreIfNeeded();

            titleView.setText(bookEntity.getTitle());
            // The course type is matched to "package" ignoring case. Packages show the ribbon
            // unless told to hide it, and show a course count with the package icon when the count
            // is positive.
            if(bookEntity.getCourseType().equalsIgnoreCase("package")){
                if (bookEntity.isHidePackageRibbon()){
                    packageLabel.setVisibility(View.GONE);
                }else {
                    packageLabel.setVisibility(View.VISIBLE);
                }

                if(bookEntity.getCoursesCountPackage() > 0) {
                    publisherView.setText(applicationLevel.getFormattedLocalizedString(StringRes.course_count,"course_count",bookEntity.getCoursesCountPackage()));
                    publisherView.setCompoundDrawablesWithIntrinsicBounds(packageIcon, null, null, null);
                    publisherView.setCompoundDrawablePadding(5);
                } else {
                    publisherView.setText("");
                    publisherView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    publisherView.setCompoundDrawablePadding(0);
                }
            }else {
                // Non-package rows show the publisher and clear the icon and padding a recycled
                // package row may have left.
                packageLabel.setVisibility(View.GONE);
                publisherView.setText(bookEntity.getPublisher());
                publisherView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                publisherView.setCompoundDrawablePadding(0);
            }
            double discount = 0;
            // NumberFormat uses the US locale, reads a leading number and ignores the rest,
            // so "15%" gives 15. A null discount leaves 0. Text with no leading number throws
            // ParseException, which is logged, and the discount also stays 0.
            try {
                if (bookEntity.getDiscount() != null)
                    discount = Objects.requireNonNull(numberFormat.parse(bookEntity.getDiscount())).doubleValue();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // In sample mode only the buy button changes: samples show a preview label and other
            // books hide it, while the price views keep whatever they held.
            if(sampleMode){
                if(bookEntity.isSample()){
                    buyButton.setText(applicationLevel.getLocalizedString(StringRes.preview,"preview"));
                    buyButton.setVisibility(View.VISIBLE);
                }else {
                    buyButton.setVisibility(View.GONE);
                }
            }else if (bookEntity.getPriceWithoutTax() != null) {
                if (!bookEntity.getPrice().equals("0") && !bookEntity.getMrp().equals("0")) {
                    if (discount > 0) {
                        mrpView.setText(currencySymbol + bookEntity.getMrp()+bookEntity.getPriceEndingLabel());
                        mrpView.setPaintFlags(mrpView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        discountView.setText("");
                        buyButton.setText(applicationLevel.getFormattedLocalizedString(StringRes.buy_button_lable, "buy_button_lable", currencySymbol,
                                bookEntity.getPriceWithoutTax()+bookEntity.getPriceEndingLabel()));
                    } else {
                        mrpView.setText("");
                        discountView.setText("");
                        buyButton.setText(applicationLevel.getFormattedLocalizedString(StringRes.buy_button_lable, "buy_button_lable", currencySymbol,
                                bookEntity.getPriceWithoutTax() + bookEntity.getPriceEndingLabel()));
                    }
                } else {
                    mrpView.setText("");
                    mrpView.setPaintFlags(mrpView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    discountView.setText("");
                    buyButton.setText(applicationLevel.getLocalizedString(StringRes.add, "add"));
                }
            } else if (!bookEntity.getPrice().equals("0") && !bookEntity.getMrp().equals("0")) {
                if (discount > 0) {
                    mrpView.setText(currencySymbol + bookEntity.getMrp()+bookEntity.getPriceEndingLabel());
                    mrpView.setPaintFlags(mrpView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    discountView.setText(applicationLevel.getFormattedLocalizedString(StringRes.percentage_off, "percentage_off", Math.round(discount)));
                    buyButton.setText(applicationLevel.getFormattedLocalizedString(StringRes.buy_button_lable, "buy_button_lable", currencySymbol,
                            bookEntity.getPrice()+bookEntity.getPriceEndingLabel()));
                } else {
                    // With no discount the MRP is shown without strike-through, and the button
                    // shows the MRP rather than the price.
                    mrpView.setText(currencySymbol + bookEntity.getMrp()+bookEntity.getPriceEndingLabel());
                    mrpView.setPaintFlags(mrpView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                    discountView.setText("");
                    buyButton.setText(applicationLevel.getFormattedLocalizedString(StringRes.buy_button_lable, "buy_button_lable", currencySymbol,
                            bookEntity.getMrp()+bookEntity.getPriceEndingLabel()));
                }
            } else {
                // Zero price or MRP with no tax-free price is labeled free.
                mrpView.setText("");
                mrpView.setPaintFlags(mrpView.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
                discountView.setText("");
                buyButton.setText(applicationLevel.getLocalizedString(StringRes.free, "free"));
            }

            // Ratings appear only when the feature is on, reviews are allowed and at least one
            // rating exists. The rating text goes through Float.parseFloat, so non-numeric text
            // throws NumberFormatException.
            if (ratingsEnabled && bookEntity.isAllowReview() && (bookEntity.getTotalRatings() > 0)) {
                ratingLabel.setText(applicationLevel.getFormattedLocalizedString(StringRes.rating_lable, "rating_lable", bookEntity.getRating(), bookEntity.getTotalRatings()));
                ratingBar.setRating(Float.parseFloat(bookEntity.getRating()));
                ratingsContainer.setVisibility(View.VISIBLE);
            } else {
                ratingsContainer.setVisibility(View.GONE);
            }

            // A positive user count shows both the user and discussion counts with the gradient;
            // the discussion count is shown even when it is zero.
            if (bookEntity.getUserCount() > 0) {
                userCountView.setText(String.valueOf(bookEntity.getUserCount()));
                discussionCountView.setText(String.valueOf(bookEntity.getDiscussionCount()));
                userCountContainer.setVisibility(View.VISIBLE);
                bottomGradient.setVisibility(View.VISIBLE);
            } else {
                bottomGradient.setVisibility(View.GONE);
                userCountContainer.setVisibility(View.GONE);
            }
            ((RequestBuilder) requestManager
                    .load(bookEntity.getThumbnailUrl())
                    .placeholder(R.drawable.membership_cover))
                    .transition(ImageOptions.defaultTransition())
                    .into(thumbnailView);
            // Both listeners are set again on every bind and capture this row's entity, so a
            // recycled row acts on the book it currently shows.
            buyButton.setOnClickListener(view -> onBuyClick(bookEntity, view));
            itemView.setOnClickListener(view -> callback.onItemClick(bookEntity));
        }


    }
}
