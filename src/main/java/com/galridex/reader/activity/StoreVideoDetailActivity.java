/*
 * Shows one store video's details, fetched by an id taken from the launching intent, plus a
 * horizontal list of related videos loaded in pages of twelve. Each intent, whether on create or
 * later, yields an id that DetailsLoadTask sends to the description endpoint off the main thread.
 * On success it stores the parsed entity in the shared book field, binds title, price, thumbnail
 * and plain-text description, and only then starts RelatedLoadTask, whose request path needs that
 * entity's id. Related results go into RelatedVideosAdapter, which asks for the next page when its
 * last row is bound. The relatedSkip offset is shared by the task and the adapter.
 */
package com.galridex.reader.activity;

import AppResources.StringRes;
import org.jsoup.nodes.Document;

import org.jsoup.Jsoup;

import com.galridex.reader.R;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import api.ApiClient;
import api.ApiResponse;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.fragments.CartDialogFragment;
import com.galridex.reader.home.activities.HomeActivity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.ShareHelper;
import com.galridex.reader.utility.BookActionHelper;

import listeners.OverflowMenuListener;

import imageoptions.ImageOptions;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreVideoDetailActivity extends AppCompatActivity {

    private SessionUtility session;
    private String country;
    /**
     * Set from a string resource in onCreate and put before every price shown on this screen and
     * in the related rows.
     */
    private String currencySymbol = "";
    /**
     * Raw description from the server, which may be HTML; it is handed unchanged to the read-more
     * screen.
     */
    private String description = "";
    private String title = "";

    /**
     * Written by the background fetch and read on the main thread once onPostExecute runs; it is
     * null until the first successful load.
     */
    private BookEntity book;

    private RelatedVideosAdapter relatedAdapter;

    private RelativeLayout descriptionProgressBar;

    private LinearLayout descriptionContainer;
    private TextView descriptionView;
    private DetailsLoadTask detailsTask;
    private RelatedLoadTask relatedTask;
    private TextView titleView;
    private TextView priceView;
    private TextView discountView;
    private Button buyBtn;
    private TextView publisherView;
    private ImageView thumbnail;

    /**
     * Page offset for related videos. It starts one page below zero because
     * RelatedLoadTask.onPreExecute adds 12 before each request, so the first request asks for skip
     * 0.
     */
    private int relatedSkip = -12;
    private ApplicationLevel app;

    private RequestManager glide;

    /**
     * Taps that arrive before the details have loaded are ignored, since book is still null then.
     */
    private void onBuyButtonClicked(View view) {
        if (this.book == null)
            return;
        BookActionHelper.openBook(this.book, this, true);
    }

    /**
     * Title and description are empty strings until the details load, so an early tap opens the
     * description screen with no content.
     */
    private void onReadMoreClicked(View view) {
        Intent intent = new Intent(this, StoreBookDescriptionDetailActivity.class);
        intent.putExtra("BOOK_TITLE", this.title);
        intent.putExtra("BOOK_DESCRIPTION", this.description);
        startActivity(intent);
    }

    /**
     * Same behaviour as the cart item in onOptionsItemSelected: a toast if the cart is empty,
     * otherwise the cart dialog.
     */
    private void onCartClicked(View view) {
        CartDialogFragment cartDialogFragment = CartDialogFragment.newInstance();
        if (cartDialogFragment.isCartEmpty()) {
            Toast.makeText(StoreVideoDetailActivity.this, ApplicationLevel.getInstance().getLocalizedString(StringRes.cartnoitems, "cartnoitems"), Toast.LENGTH_SHORT).show();
        } else {
            cartDialogFragment.show(getSupportFragmentManager(), "Order Dialog Fragment");
        }
    }

    /**
     * Needs a non-null book, so it is called only after a successful details load. The discount
     * must be numeric text, because Double.parseDouble throws on anything else.
     */
    private void bindVideoDetails() {
        this.title = this.book.getTitle();
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(this.title);
        }
        this.buyBtn.setVisibility(View.VISIBLE);
        this.glide.load(this.book.getThumbnailUrl()).transition(ImageOptions.defaultTransition()).into(this.thumbnail);
        this.publisherView.setText(this.book.getPublisher());
        this.titleView.setText(this.book.getTitle());
        String strDiscount = this.book.getDiscount();
        String strMrp = this.book.getMrp();
        // Example: discount "12.6" and MRP "500" show the symbol plus 500 struck through, with
        // "(13% OFF)", since Math.round(12.6) is 13.
        if (Double.parseDouble(strDiscount) > 0.0d) {
            this.priceView.setText(this.currencySymbol + strMrp);
            // ORs in Paint's strike-through flag (16). The else branch clears it with its
            // complement (-17), so a view bound earlier does not keep the strike.
            this.priceView.setPaintFlags(this.priceView.getPaintFlags() | 16);
            this.discountView.setText("(" + Math.round(Double.parseDouble(strDiscount)) + "% OFF)");
        } else {
            this.priceView.setText(this.currencySymbol + strMrp);
            this.priceView.setPaintFlags(this.priceView.getPaintFlags() & -17);
            this.discountView.setText("");
        }
        this.buyBtn.setText("BUY " + this.currencySymbol + this.book.getPrice());
        // Compares against the exact string "0" and overrides the texts set above, so a free item
        // shows "FREE" and an "ADD" button.
        if (this.book.getPrice().equals("0") || strMrp.equals("0")) {
            this.priceView.setText("");
            this.discountView.setText("FREE");
            this.buyBtn.setText("ADD");
        }
    }

    @Override
    public void onBackPressed() {
        // Logged-in users get the home screen started before super finishes this activity; other
        // users just go back.
        if (SessionUtility.getInstance(this).isLoggedIn()) {
            Intent intent = new Intent(this, HomeActivity.class);
            startActivity(intent);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store_video_detail);

        EdgeToEdgeKt.enableEdgeToEdge(this, (CoordinatorLayout) findViewById(R.id.root_layout), false);

        this.glide = Glide.with(this);

        this.currencySymbol = getResources().getString(StringRes.currency_symbol);
        this.app = ApplicationLevel.getInstance();

        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
        this.session = SessionUtility.getInstance(this);

        // Country stays null for guests, and both fetches then leave the country parameter out.
        if (this.session.isLoggedIn()) {
            this.country = this.session.getCountry();
        }
        this.descriptionProgressBar = (RelativeLayout) findViewById(R.id.video_description_progress_bar);

        this.descriptionContainer = (LinearLayout) findViewById(R.id.description_container);
        this.descriptionView = (TextView) findViewById(R.id.description_text);
        TextView readMore = (TextView) findViewById(R.id.read_more_description);
        this.titleView = (TextView) findViewById(R.id.video_title);
        this.publisherView = (TextView) findViewById(R.id.video_publisher);
        this.priceView = (TextView) findViewById(R.id.item_price);
        this.discountView = (TextView) findViewById(R.id.item_discount);
        this.buyBtn = (Button) findViewById(R.id.video_buy_btn);
        this.thumbnail = (ImageView) findViewById(R.id.video_thumbnail);

        // The read-more label comes from the app's localized strings, using the key name as the
        // second argument.
        readMore.setText(this.app.getLocalizedString(StringRes.read_more, "read_more"));

        RecyclerView relatedVideosList = (RecyclerView) findViewById(R.id.related_videos_horizontal_list);
        // translucent status bar
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        relatedVideosList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.relatedAdapter = new RelatedVideosAdapter();
        relatedVideosList.setAdapter(this.relatedAdapter);


        // Buy and read-more handlers are set once here; later intents reuse the same views.
        this.buyBtn.setOnClickListener(view -> onBuyButtonClicked(view));

        readMore.setOnClickListener(view -> onReadMoreClicked(view));

        // Sends the launch intent through the same path as intents delivered later, so both start
        // a details load.
        onNewIntent(getIntent());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.store_actionbar_menu2, menu);
        // Hidden here, so the share branch in onOptionsItemSelected is reached only if this item
        // is made visible elsewhere.
        menu.findItem(R.id.share).setVisible(false);

        menu.findItem(R.id.store_cart_item).setTitle(app.getLocalizedString(R.string.view_cart, "view_cart"));
        View view = menu.findItem(R.id.store_cart_item).getActionView();
        TextView txtCount = (TextView) view.findViewById(R.id.txtCount);
        // The badge shows the cart item count from CartDialogFragment and is hidden when the cart
        // is empty. It is set only when the menu is created.
        if (CartDialogFragment.newInstance().getCartItems().size() > 0) {
            txtCount.setVisibility(View.VISIBLE);
            txtCount.setText(String.valueOf(CartDialogFragment.newInstance().getCartItems().size()));
        } else {
            txtCount.setVisibility(View.GONE);
        }

        view.setOnClickListener(view1 -> onCartClicked(view1));

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        // Cancelling both tasks means AsyncTask calls onCancelled instead of onPostExecute, so
        // their results never touch this activity's views after it is destroyed.
        if (this.detailsTask != null) {
            this.detailsTask.cancel(true);
        }
        if (this.relatedTask != null) {
            this.relatedTask.cancel(true);
        }

        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        String videoId;
        // The id comes from the extra used by related-video taps, or else from the last path
        // segment of the data URI. For example, ".../videos/description/abc" gives "abc", and a
        // missing URI gives "".
        if (intent.hasExtra("VIDEO_WEB_URL")) {
            videoId = intent.getStringExtra("VIDEO_WEB_URL");
        } else {
            String url = intent.getDataString();
            videoId = url != null && url.length() > 0 ? url.substring(url.lastIndexOf("/") + 1) : "";
        }
        // Cancels any earlier details request so that a slower, older response cannot replace book
        // after a newer one.
        if (this.detailsTask != null) {
            this.detailsTask.cancel(true);
        }
        this.detailsTask = new DetailsLoadTask();
        this.detailsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,   videoId);
        super.onNewIntent(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.store_cart_item) {
            CartDialogFragment cartDialogFragment = CartDialogFragment.newInstance();
            if (cartDialogFragment.isCartEmpty()) {
                Toast.makeText(StoreVideoDetailActivity.this, ApplicationLevel.getInstance().getLocalizedString(StringRes.cartnoitems, "cartnoitems"), Toast.LENGTH_SHORT).show();
            } else {
                cartDialogFragment.show(getSupportFragmentManager(), "Order Dialog Fragment");
            }
            return true;
        } else if (item.getItemId() == R.id.share) {
            // Builds a public store link from the session host and the video's web URL id, and
            // shows an error toast when that id is empty.
            if (!this.book.getWebUrlId().isEmpty()) {
                String shareUrl = "https://" + this.session.getHost() + "/store/videos/description/" + this.book.getWebUrlId();
                ShareHelper shareHelper = new ShareHelper();
                shareHelper.share(this, shareUrl);
            } else {
                Toast.makeText(this, getString(StringRes.somethingwentwrong), Toast.LENGTH_SHORT).show();
            }

            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Loads one video's details in the background and binds them on the main thread. The id is its
     * single parameter, and it reports success as the string "true" or "false".
     */
    private class DetailsLoadTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            return fetchDetails(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            descriptionProgressBar.setVisibility(View.VISIBLE);
        }

         String fetchDetails(String... params) {
            // If ApiClient.get throws, apiResp keeps this initial value, and the status check
            // below decides the result.
            ApiResponse apiResp = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

            ApplicationLevel.getInstance().getOrganisationId();
            Map<String, String> params1 = new HashMap<>();
            if (country != null) {
                params1.put("country", country);
            }
             try {
                // The id is URL-encoded so that characters such as "/" or spaces stay inside one
                // path segment.
                apiResp = ApiClient.get("videos/description/" + URLEncoder.encode(params[0], "UTF-8"), params1);
            } catch (IllegalStateException |IOException e) {
                e.printStackTrace();
            } 

            if (apiResp.getStatusCode() == 200) {
                try {
                    // Expects a body shaped like {"data":[{...}]} and uses only the first element.
                    // A missing key or an empty array raises JSONException, which yields "false".
                    JSONObject bookJson = new JSONObject(apiResp.getBody()).getJSONArray("data").getJSONObject(0);
                    book = AppUtils.parseEntity(bookJson, "videos", country);
                    return "true";
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "false";
                }
            } else {
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            onDetailsLoaded(result);
        }

         /**
          * Runs on the main thread. It hides the spinner whether or not the load succeeded.
          */
         void onDetailsLoaded(String result) {
            super.onPostExecute(result);
            descriptionProgressBar.setVisibility(View.GONE);
            if (result.equals("true")) {
                description = book.getDescription();
                // A null, empty or "{}" description hides the whole description block. Otherwise
                // Jsoup strips the HTML down to the body's plain text.
                if (description == null || description.length() <= 0 || description.equals("{}")) {
                    descriptionContainer.setVisibility(View.GONE);
                } else {
                            Document document = Jsoup.parse(description);
                            descriptionView.setText(document.body().text());
                }
                // The related load starts only here, because its request path uses
                // book.getBookId() and book has just been set.
                relatedTask = new RelatedLoadTask();
                relatedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                bindVideoDetails();
            } else {
                Toast.makeText(StoreVideoDetailActivity.this, StoreVideoDetailActivity.this.getResources().getString(StringRes.somethingwentwrong), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches one page of related videos. Each instance has its own result list, which is handed
     * to the adapter only on success.
     */
    private class RelatedLoadTask extends AsyncTask<Void, Void, String> {
        ArrayList<BookEntity> relatedBooks = new ArrayList();

        @Override
        protected String doInBackground(Void... params) {
            return fetchRelated(params);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the main thread before the background fetch, so fetchRelated reads the new
            // offset: 0 first, then 12, 24 and so on.
            relatedSkip += 12;
        }

         String fetchRelated(Void... params) {
            ApiResponse apiResp = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
            Map<String, String> params1 = new HashMap<>();
            // Fixed query for videos with an empty filter, one page of 12 items from the current
            // offset.
            params1.put("queryData", "{}");
            params1.put("type", "videos");
            params1.put("skip", relatedSkip + "");
            params1.put("limit", "12");
            if (country != null) {
                params1.put("country", country);
            }
             try {
                // The path uses the application's organisation id and the current video's book id.
                apiResp = ApiClient.get("bs/organizations/" + ApplicationLevel.getInstance().getOrganisationId() + "/content/" + book.getBookId() + "/related/get", params1);
            } catch (IllegalStateException|IOException e) {
                e.printStackTrace();
            } 

            if (apiResp.getStatusCode() == 200) {
                try {
                    // Each related entry is parsed with the same "videos" type and country as the
                    // main video.
                    JSONArray relatedBooksArr = new JSONObject(apiResp.getBody()).getJSONArray("data");

                    for (int i = 0; i < relatedBooksArr.length(); i = (byte) (i + 1)) {
                        JSONObject book = relatedBooksArr.getJSONObject(i);
                        relatedBooks.add(AppUtils.parseEntity(book, "videos", country));
                    }
                    return "true";
                } catch (JSONException e) {
                    e.printStackTrace();
                    return "false";
                }
            } else {
                return "false";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            onRelatedLoaded(result);
        }

        /**
         * A failed page adds nothing to the adapter.
         */
        void onRelatedLoaded(String result) {
            super.onPostExecute(result);
            if (result.equals("true")) {
                relatedAdapter.addItems(relatedBooks);
            }
        }
    }

    /**
     * Holds the related videos in load order. Binding the last row triggers the next page, and
     * each row's position is stored as a view tag for click handling.
     */
    private class RelatedVideosAdapter extends RecyclerView.Adapter {
        private ArrayList<BookEntity> items;
        /**
         * True from the moment a next-page request starts until addItems runs, so rebinding the
         * last row meanwhile sends no second request.
         */
        private boolean loading;

        private class VideoItemViewHolder extends RecyclerView.ViewHolder {
            private TextView mrpView;
            private TextView priceView;
            private TextView titleView;
            private ImageView thumbnailView;
            private ImageView overflowView;
            private ProgressBar progressBar;

            public VideoItemViewHolder(View itemView) {
                super(itemView);
                this.mrpView = (TextView) itemView.findViewById(R.id.mrp_store_item);
                this.priceView = (TextView) itemView.findViewById(R.id.price_store_item);
                this.titleView = (TextView) itemView.findViewById(R.id.store_item_title);
                this.thumbnailView = (ImageView) itemView.findViewById(R.id.img_store_item);
                this.overflowView = (ImageView) itemView.findViewById(R.id.store_item_overflow_menu);
                this.progressBar = (ProgressBar) itemView.findViewById(R.id.small_progress_bar);

                // Overflow and thumbnail listeners are set once per holder. Which item they act on
                // comes from the tags set in onBindViewHolder.
                overflowView.setOnClickListener(new OverflowMenuListener(StoreVideoDetailActivity.this));
                thumbnailView.setOnClickListener(view -> onThumbnailClicked(view));
            }

            /**
             * The tag holds the row position set at bind time. The current screen finishes and a
             * new instance opens for the chosen video's web URL id.
             */
            private void onThumbnailClicked(View v) {
                int pos = (int) v.getTag();
                BookEntity videoToOpen = (BookEntity) items.get(pos);
                Intent videoDetailsIntent = new Intent(StoreVideoDetailActivity.this, StoreVideoDetailActivity.class);
                videoDetailsIntent.putExtra("VIDEO_WEB_URL", videoToOpen.getWebUrlId());
                StoreVideoDetailActivity.this.finish();
                StoreVideoDetailActivity.this.startActivity(videoDetailsIntent);
            }
        }

        private RelatedVideosAdapter() {
            this.items = new ArrayList();
            this.loading = false;
        }

        /**
         * On an empty list this compares against -1, so no position matches.
         */
        private boolean isLastPosition(int position) {
            return this.items.size() - 1 == position;
        }

        private void loadMoreIfNeeded() {
            // A next page is requested only if the last page came back full. Example: 12 items
            // with relatedSkip 0 gives 12 >= 12, so a request is made. If that page returns 5, the
            // list holds 17 items with relatedSkip 12, and 17 < 24 stops further requests.
            if (this.items.size() >= StoreVideoDetailActivity.this.relatedSkip + 12) {
                this.loading = true;
                if (StoreVideoDetailActivity.this.relatedTask != null) {
                    // Any related task still running is cancelled before the next page starts.
                    StoreVideoDetailActivity.this.relatedTask.cancel(true);
                }
                StoreVideoDetailActivity.this.relatedTask = new RelatedLoadTask();
                StoreVideoDetailActivity.this.relatedTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }

        /**
         * A null list is ignored, but loading is still reset and every row is rebound.
         */
        public void addItems(ArrayList<BookEntity> moreItems) {
            if (moreItems != null) {
                this.items.addAll(moreItems);
            }
            this.loading = false;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            VideoItemViewHolder vh = (VideoItemViewHolder) holder;
            // The spinner shows only on the last row, and only during the bind that started a
            // request. Other rows, and the last row while a request is pending, hide it.
            if (!isLastPosition(position) || this.loading) {
                vh.progressBar.setVisibility(View.GONE);
            } else {
                loadMoreIfNeeded();
                if (this.loading) {
                    vh.progressBar.setVisibility(View.VISIBLE);
                }
            }
            vh.titleView.setText(((BookEntity) this.items.get(position)).getTitle());
            // The same exact "0" test as the main price decides free rows. A free row clears the
            // strike-through and shows "Free".
            if (((BookEntity) this.items.get(position)).getPrice().equals("0") || ((BookEntity) this.items.get(position)).getMrp().equals("0")) {
                vh.mrpView.setText("");
                vh.mrpView.setPaintFlags(vh.mrpView.getPaintFlags() & -17);
                vh.priceView.setText("Free");
            } else {
                // A discounted row shows the struck-through MRP and the selling price. Without a
                // discount, only the MRP is shown.
                if (Double.parseDouble(((BookEntity) this.items.get(position)).getDiscount()) > 0.0d) {
                    vh.mrpView.setText(currencySymbol + ((BookEntity) this.items.get(position)).getMrp());
                    vh.mrpView.setPaintFlags(vh.mrpView.getPaintFlags() | 16);
                    vh.priceView.setText(currencySymbol + ((BookEntity) this.items.get(position)).getPrice());
                } else {
                    vh.mrpView.setText(currencySymbol + ((BookEntity) this.items.get(position)).getMrp());
                    vh.mrpView.setPaintFlags(vh.mrpView.getPaintFlags() & -17);
                    vh.priceView.setText("");
                }
            }
            glide.load(((BookEntity) this.items.get(position)).getThumbnailUrl()).transition(ImageOptions.defaultTransition()).into(vh.thumbnailView);
            // The position tag is used by onThumbnailClicked. The overflow view gets the entity
            // itself, for OverflowMenuListener.
            vh.thumbnailView.setTag(Integer.valueOf(position));
            vh.overflowView.setTag(this.items.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View postView = LayoutInflater.from(parent.getContext()).inflate(R.layout.store_end_level_video_grid_view_item, parent, false);
            return new VideoItemViewHolder(postView);
        }
    }

}
