/*
 * Shows a paged list of store entries (BookEntity) as RecyclerView rows for
 * StoreEndLevelItemListActivity. Each row gets a title, a publisher or package course count,
 * price, MRP and discount text, ratings and a Glide thumbnail. Binding the last row starts the
 * activity's LoadItemsTask when no load is flagged, and later pages are added through addItems.
 * Each view holder sends clicks on the image, the row, the price button and the overflow menu,
 * with its layout position, to the single StoreItemListener built in onCreateViewHolder. That
 * listener routes each click by content type to a detail screen, a checkout flow or a menu.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.StoreAssessmentDetailActivity;
import com.galridex.reader.activity.StoreBookDetailActivity;
import com.galridex.reader.activity.StoreEndLevelItemListActivity;
import com.galridex.reader.activity.StorePackageDetailActivity;
import com.galridex.reader.activity.StoreVideoDetailActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.ProductVariantOld;
import com.galridex.reader.entities.ValidityVariantOld;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.BookActionHelper;
import com.galridex.reader.utility.CheckoutDialogs;
import com.galridex.reader.utility.SessionUtility;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The adapter is raw, so onBindViewHolder casts each holder to StoreItemViewHolder and every read
 * of items casts the element to BookEntity.
 */
public class StoreItemListAdapter extends RecyclerView.Adapter {

    /**
     * Static, so every instance shares it. This class only ever sets it to true, in loadNextPage,
     * and onBindViewHolder checks it so that binding the last row again while the flag is up does
     * not ask for another page.
     */
    public static boolean isLoadingMore = false;
    private LayoutInflater inflater;
    /**
     * Needed both to build LoadItemsTask, an inner class of the activity, and to read listType
     * when choosing a row layout.
     */
    private StoreEndLevelItemListActivity activity;
    private Context context;
    private RequestManager glideRequests;
    /**
     * The constructor stores the caller's list reference, and addItems appends to that same list.
     */
    private ArrayList items;
    private NumberFormat priceFormat;
    private String currencySymbol;
    /**
     * Binding and click routing compare this case-insensitively, while onCreateViewHolder picks
     * layouts from activity.listType with case-sensitive equals.
     */
    private String contentType;
    /**
     * Read once from the session at construction, so later changes to the feature flag do not
     * reach an existing adapter.
     */
    private boolean showRatings;
    /**
     * Loaded once and shared as the left icon of every package row.
     */
    private Drawable packageIcon;
    private ApplicationLevel appLevel;

    public StoreItemListAdapter(StoreEndLevelItemListActivity activity, ArrayList items, String type) {
        inflater = LayoutInflater.from(activity);
        this.context = activity;
        this.activity = activity;
        this.contentType = type;
        this.glideRequests = com.bumptech.glide.Glide.with(activity);
        this.items = items;
        this.appLevel = ApplicationLevel.getInstance();
        packageIcon = context.getResources().getDrawable(DrawableRes.ic_package_gray);
        SessionUtility sessionUtility = SessionUtility.getInstance(context);
        showRatings = sessionUtility.isFeatureEnabled("courseRatings");
        // Uses the US locale, so discount strings are parsed with the server's grouping and
        // decimal separators.
        priceFormat = NumberFormat.getInstance(Locale.US);
        currencySymbol = sessionUtility.getCurrencySymbol();
        // An empty symbol from the session falls back to the currency string resource.
        if (currencySymbol.isEmpty()) {
            currencySymbol = context.getResources().getString(StringRes.currency_symbol);
        }
    }

    // Asks the activity for the next page, cancelling a load that is still running.
    private void loadNextPage() {

        // A page is requested only when the list holds at least pageOffset + 12 entries. For
        // example, with pageOffset at 24 the list must already hold 36 entries. The running task
        // is cancelled before a new one starts, so two loads never append at the same time.
        if (activity != null && items.size() >= StoreEndLevelItemListActivity.pageOffset + 12) {
            isLoadingMore = true;
            if (activity.loadTask != null) {
                activity.loadTask.cancel(true);
            }
            activity.new LoadItemsTask(true)
                    .execute("");
        }
    }


    /**
     * On an empty list this compares against -1, so no position matches.
     */
    private boolean isLastItem(int position) {
        return items.size() - 1 == position;
    }

    public void addItems(ArrayList items) {

        // Creates the list on first use, then appends and refreshes every row.
        if (this.items == null)
            this.items = new ArrayList();
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        StoreItemViewHolder holder = (StoreItemViewHolder) viewHolder;

        // Binding the final row is the scroll-to-bottom signal for paging.
        if (isLastItem(position))
            if (!isLoadingMore)
                loadNextPage();

        BookEntity item = (BookEntity) items.get(position);
        holder.titleText.setText(item.getTitle());

        // Course rows that are packages show the ribbon unless the entry hides it, and replace the
        // publisher with a course count plus the package icon. Other rows reset the icon and
        // padding, because a recycled holder may still carry them from a package row.
        if (contentType.equalsIgnoreCase("courses")) {
            if (item.getCourseType().equalsIgnoreCase("package")) {
                if (item.isHidePackageRibbon()) {
                    holder.packageLabel.setVisibility(View.GONE);
                } else {
                    holder.packageLabel.setVisibility(View.VISIBLE);
                }
                holder.publisherText.setText(appLevel.getFormattedLocalizedString(StringRes.course_count, "course_count", item.getCoursesCountPackage()));
                holder.publisherText.setCompoundDrawablesWithIntrinsicBounds(packageIcon, null, null, null);
                holder.publisherText.setCompoundDrawablePadding(5);
            } else {
                holder.packageLabel.setVisibility(View.GONE);
                holder.publisherText.setText(item.getPublisher());
                holder.publisherText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                holder.publisherText.setCompoundDrawablePadding(0);
            }
        } else {
            holder.publisherText.setText(item.getPublisher());
            holder.packageLabel.setVisibility(View.GONE);
        }

        // A parse failure leaves the discount at 0, which later selects the no-discount branches.
        // Under the US locale, "12.5" parses to 12.5 and "1,200" parses to 1200.
        double discountPrice = 0;
        try {
            discountPrice = priceFormat.parse(item.getDiscount()).doubleValue();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Entries with a price-without-tax value show that figure on the button and never a
        // percentage label. The other branch shows price or MRP together with a "% off" label.
        if (item.getPriceWithoutTax() != null) {
            // A recycled holder may still hide the button for an item without a pricing plan.
            holder.priceButton.setVisibility(View.VISIBLE);
            // Only the exact string "0" counts as zero for price or MRP. In that case the button
            // reads "add" instead of a price.
            if (!item.getPrice().equals("0") && !item.getMrp().equals("0")) {
                if (discountPrice > 0.0d) {
                    holder.mrpText.setText(currencySymbol + item.getMrp());
                    // The flag is OR-ed in to strike through the MRP as the original price next to
                    // the discounted one.
                    holder.mrpText.setPaintFlags(holder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.discountText.setText("");
                    holder.priceButton.setText(appLevel.getFormattedLocalizedString(StringRes.buy_button_lable, "buy_button_lable", currencySymbol, item.getPriceWithoutTax()));
                } else {
                    holder.mrpText.setText("");
                    holder.discountText.setText("");
                    holder.priceButton.setText(appLevel.getFormattedLocalizedString(StringRes.buy_button_lable, "buy_button_lable", currencySymbol, item.getPriceWithoutTax()));
                }
            } else {
                holder.mrpText.setText("");
                // The strike-through is cleared with AND-NOT, because a recycled TextView keeps
                // its paint flags from the row it showed before.
                holder.mrpText.setPaintFlags(holder.mrpText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                holder.discountText.setText("");
                holder.priceButton.setText(appLevel.getLocalizedString(StringRes.add, "add"));
            }
        } else {
            if (!item.getPrice().equals("0") && !item.getMrp().equals("0")) {
                if (discountPrice > 0.0d) {
                    holder.mrpText.setText(currencySymbol + item.getMrp());
                    holder.mrpText.setPaintFlags(holder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    // The percentage is rounded to a whole number: a discount of 12.6 shows "(13%
                    // off)" and 12.4 shows "(12% off)".
                    holder.discountText.setText("(" + Math.round(discountPrice) + "% off)");
                    holder.priceButton.setText(appLevel.getFormattedLocalizedString(StringRes.buy_button_lable, "buy_button_lable", currencySymbol, item.getPrice()));
                } else {
                    holder.mrpText.setText("");
                    holder.mrpText.setPaintFlags(holder.mrpText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                    holder.discountText.setText("");
                    // With no discount the button shows the MRP rather than the price.
                    holder.priceButton.setText(appLevel.getFormattedLocalizedString(StringRes.buy_button_lable, "buy_button_lable", currencySymbol, item.getMrp()));
                }
            } else {
                holder.mrpText.setText("");
                holder.mrpText.setPaintFlags(holder.mrpText.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
                holder.discountText.setText("");
                holder.priceButton.setText(appLevel.getLocalizedString(StringRes.free, "free"));
            }
            // INVISIBLE keeps the button's space in the layout, so rows without a pricing plan
            // line up with priced rows.
            if (!item.isPricingPlanAdded()) {
                holder.priceButton.setVisibility(View.INVISIBLE);
            } else {
                holder.priceButton.setVisibility(View.VISIBLE);
            }
        }

        // Ratings need the feature flag, review permission and at least one rating. The rating
        // string is parsed for the bar, so "4.5" fills four and a half stars.
        if (showRatings && item.isAllowReview() && item.getTotalRatings() > 0) {
            holder.ratingLabel.setText(appLevel.getFormattedLocalizedString(StringRes.rating_lable, "rating_lable", item.getRating(), item.getTotalRatings()));
            holder.ratingBar.setRating(Float.parseFloat(item.getRating()));
            holder.ratingsContainer.setVisibility(View.VISIBLE);
        } else {
            holder.ratingsContainer.setVisibility(View.GONE);
        }
        // Glide.with(activity) ties the requests to the activity's lifecycle. A failed load shows
        // the course cover drawable.
        glideRequests
                .load(item.getThumbnailUrl())
                .error(R.drawable.bg_course_cover)
                .transition(imageoptions.ImageOptions.defaultTransition())
                .into(holder.thumbnailImage);

        // Course rows with users put the user and discussion counts on the thumbnail. Other rows
        // show the title, plus the question count when one is present, or else the publisher.
        if (contentType.equalsIgnoreCase("courses") && item.getUserCount() > 0) {
            holder.thumbnailTitle.setText(String.valueOf(item.getUserCount()));
            holder.thumbnailPublisher.setText(String.valueOf(item.getDiscussionCount()));
            holder.userCountContainer.setVisibility(View.VISIBLE);
        } else {
            holder.thumbnailTitle.setText(item.getTitle());
            if (item.getTotalQuestionCount() != null && item.getTotalQuestionCount().length() > 0) {
                holder.thumbnailPublisher.setText( appLevel.getFormattedLocalizedString(StringRes.questionscount, "questionscount", item.getTotalQuestionCount()));
            }
            else
                holder.thumbnailPublisher.setText(item.getPublisher());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = null;

        // For courses, a string resource equal to "true" in any case picks the ebook-style card.
        // Every list type other than courses and videos uses the generic row.
        if (activity.listType.equals("courses")) {

            if (context.getString(StringRes.show_ebooks_card_in_course_platform).equalsIgnoreCase("true"))
                view = inflater.inflate(LayoutRes.store_end_level_course_list_item_ebookview, parent, false);
            else
                view = inflater.inflate(LayoutRes.store_end_level_course_list_item, parent, false);
        } else if (activity.listType.equals("videos")) {
            view = inflater.inflate(LayoutRes.store_end_level_video_list_item, parent, false);
        } else {
            view = inflater.inflate(LayoutRes.store_end_level_list_view_item, parent, false);
        }
        // One listener object is created per holder. It reads the adapter's items and contentType
        // when clicked, so it always sees the current list.
        StoreItemViewHolder holder = new StoreItemViewHolder(view, new StoreItemListener() {
            @Override
            public void onItemOpen(int position) {
                BookEntity entity = (BookEntity) items.get(position);

                // Each content type opens its own detail screen with the entry's web URL id.
                // Assessments pass the whole entity as an extra instead, and an unmatched type
                // does nothing.
                if (contentType.equalsIgnoreCase("courses")) {
                    Intent intent = AppUtils.getCourseWebIntent(context);
                    intent.putExtra("COURSE_WEB_URL", entity.getWebUrlId());
                    context.startActivity(intent);
                } else if (contentType.equalsIgnoreCase("eBooks")) {
                    Intent intent = new Intent(context, StoreBookDetailActivity.class);
                    intent.putExtra("BOOK_WEB_URL", entity.getWebUrlId());
                    context.startActivity(intent);
                } else if (contentType.equalsIgnoreCase("packages")) {
                    Intent intent = new Intent(context, StorePackageDetailActivity.class);
                    intent.putExtra("PACKAGE_URL", entity.getWebUrlId());
                    context.startActivity(intent);
                } else if (contentType.equalsIgnoreCase("assessments")) {
                    Intent intent = new Intent(context, StoreAssessmentDetailActivity.class);
                    intent.putExtra("BOOK_Entity", entity);
                    context.startActivity(intent);
                } else if (contentType.equalsIgnoreCase("videos")) {
                    Intent intent = new Intent(context, StoreVideoDetailActivity.class);
                    intent.putExtra("VIDEO_WEB_URL", entity.getWebUrlId());
                    context.startActivity(intent);
                }
            }

            @Override
            public void onItemBuy(int position) {
                BookEntity entity = (BookEntity) items.get(position);

                if (contentType.equalsIgnoreCase("courses")) {

                    // Courses with product variants go to the course web page instead of a buy
                    // flow.
                    if (entity.isProductVariant()) {
                        Intent intent = AppUtils.getCourseWebIntent(context);
                        intent.putExtra("COURSE_WEB_URL", entity.getWebUrlId());
                        context.startActivity(intent);
                        return;
                    }
                    if (!entity.isSingleClickCheckout()) {
                        // Only the first validity variant of the first product variant decides
                        // whether the plan is recurring. Both lists must be non-empty whenever
                        // hasPricingPlanV2 is true.
                        if (entity.isHasPricingPlanV2() && ((ValidityVariantOld) ((ProductVariantOld) entity.getProductVariants().get(0)).getValidityVariants().get(0)).getPricingPlanType().equals("RECURRING")) {
                            BookActionHelper.showRecurringPlans(context, entity);
                        } else {
                            BookActionHelper.openBook(entity, context, true);
                        }
                    } else {
                        // For single-click checkout, free entries (price or MRP exactly "0") open
                        // directly and all others get the checkout dialog.
                        if (entity.getPrice().equals("0") || entity.getMrp().equals("0")) {
                            BookActionHelper.openBook(entity, context, true);
                        } else {
                            CheckoutDialogs.showSingleClickCheckout(entity, context, true);
                        }
                    }
                } else {
                    BookActionHelper.openBook(entity, context, false);
                    // Rebuilds the activity's options menu after the entry is opened.
                    activity.invalidateOptionsMenu();
                }
            }

            @Override
            public void onItemMenu(int position, View view) {
                BookEntity entity = (BookEntity) items.get(position);
                // The currency symbol is passed along so that the menu shows prices in the same
                // symbol as the row.
                BookActionHelper.showOverflowMenu(entity, context, false, view, currencySymbol);
            }
        });

        return holder;
    }


    /**
     * Positions come from the holder's layout position and index straight into the adapter's items
     * list.
     */
    public interface StoreItemListener {
        void onItemOpen(int position);

        void onItemBuy(int position);

        void onItemMenu(int position, View view);
    }

    /**
     * Looks up its views once at creation, so binding only sets their values.
     */
    private class StoreItemViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView mrpText;
        private TextView publisherText;
        private TextView discountText;
        private ImageView thumbnailImage;
        private TextView thumbnailTitle;
        private Button priceButton;
        private TextView ratingLabel;
        private RatingBar ratingBar;
        private LinearLayout ratingsContainer;
        private LinearLayout userCountContainer;
        private TextView packageLabel;
        private TextView thumbnailPublisher;
        public StoreItemListener clickListener;

        public StoreItemViewHolder(View itemView, StoreItemListener clickListener) {
            super(itemView);
            this.clickListener = clickListener;
            mrpText = (TextView) itemView.findViewById(IdRes.mrp_store_item);
            publisherText = (TextView) itemView.findViewById(IdRes.store_item_publisher);
            discountText = (TextView) itemView.findViewById(IdRes.discount_store_item);
            priceButton = (Button) itemView.findViewById(IdRes.price_store_item);
            thumbnailTitle = (TextView) itemView.findViewById(IdRes.thumbnail_title);
            titleText = (TextView) itemView.findViewById(IdRes.store_item_title);
            packageLabel = (TextView) itemView.findViewById(IdRes.package_label);
            thumbnailPublisher = (TextView) itemView.findViewById(IdRes.thumbnail_publisher);
            thumbnailImage = (ImageView) itemView.findViewById(IdRes.img_store_item);
            // The overflow menu is the only view looked up with a null check, so a row layout may
            // leave it out.
            ImageView overflowMenu = (ImageView) itemView.findViewById(IdRes.store_item_overflow_menu);
            userCountContainer = (LinearLayout) itemView.findViewById(IdRes.user_count_container);
            ratingsContainer = (LinearLayout) itemView.findViewById(IdRes.ratings_container);
            ratingBar = (RatingBar) itemView.findViewById(IdRes.avg_rating_bar);
            ratingLabel = (TextView) itemView.findViewById(IdRes.rating_label);
            // Clicks on the image and on the whole row both open the entry, while the price button
            // starts the buy flow.
            thumbnailImage.setOnClickListener(view -> StoreItemViewHolder.this.onImageClick(view));
            priceButton.setOnClickListener(view -> StoreItemViewHolder.this.onPriceClick(view));
            itemView.setOnClickListener(view -> StoreItemViewHolder.this.onItemClick(view));

            if (overflowMenu != null) {
                overflowMenu.setOnClickListener(view -> StoreItemViewHolder.this.onOverflowClick(view));
            }
        }

        private void onImageClick(View view) {
            // getLayoutPosition gives the position as currently drawn, which is then used to index
            // items.
            clickListener.onItemOpen(getLayoutPosition());
        }

        private void onPriceClick(View view) {
            clickListener.onItemBuy(getLayoutPosition());
        }

        private void onItemClick(View view) {
            clickListener.onItemOpen(getLayoutPosition());
        }

        private void onOverflowClick(View view) {
            clickListener.onItemMenu(getLayoutPosition(), view);
        }
    }
}
