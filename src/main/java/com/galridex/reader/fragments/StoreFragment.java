/*
 * Shows a store home screen as a vertical list: the first row is a horizontal strip of category
 * tags, and each further row is a store section with a horizontal, paged strip of priced items.
 * The section list is parsed from the session's config JSON. Tags and section items come from the
 * server through AsyncTasks on the thread pool and return through small callback interfaces. Each
 * section's StoreHomeEntity holds its own paging state (skip and a loading flag), so a recycled
 * row can be rebound to another section while a request for the old one is still running. Tapping
 * a tag, a section's view-more button or an item thumbnail starts another activity, with the
 * selection passed as intent extras.
 */
package com.galridex.reader.fragments;

import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import api.ApiClient;
import api.ApiResponse;

import com.galridex.reader.R;



import imageoptions.ImageOptions;

import listeners.OverflowMenuListener;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.StoreCategoryActivity;
import com.galridex.reader.activity.StoreEndLevelItemListActivity;
import com.galridex.reader.activity.StoreVideoDetailActivity;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.StoreCategoryEntity;
import com.galridex.reader.entities.StoreHomeEntity;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Raw ArrayList and HashMap are used throughout, with a cast to StoreHomeEntity, BookEntity or
 * StoreCategoryEntity at each read, and the annotation silences the unchecked warnings this
 * produces.
 */
@SuppressWarnings("unchecked")
public class StoreFragment extends Fragment {
    /**
     * Fragment-wide loading spinner; it is hidden by SubFilterTask.showResults each time a section
     * page comes back.
     */
    private ProgressBar progressBar;
    /**
     * Vertical list holding the header row and one row per section; it is made visible again
     * whenever a section page arrives.
     */
    private RecyclerView recyclerView;

    private HomeAdapter adapter;
    private String country;
    private Activity activity;
    private Bundle arguments;
    private SessionUtility sessionUtility;
    private RequestManager glide;
    /**
     * Prefix placed before MRP and price texts in BookAdapter; it is read from a string resource
     * in onActivityCreated.
     */
    private String currencySymbol = "";
    /**
     * Section entities in display order; HomeAdapter reads this same list object, so it is filled
     * before the adapter is created.
     */
    private ArrayList categories = new ArrayList<>();
    /**
     * Sent as "type" in every server request and checked by item clicks; no code in this class
     * assigns it anywhere else.
     */
    private String itemType = "videos";
    private int offset = 0;
    /**
     * Set in onAttach, which runs before onActivityCreated, so the title lookup there finds it.
     */
    ApplicationLevel applicationLevel;
    /**
     * Runs after onCreateView, so recyclerView already exists when the adapter is attached at the
     * end; first it gathers the session-dependent values the adapters and tasks read.
     */
    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if(getActivity() != null) {
            getActivity().setTitle(applicationLevel.getLocalizedString(StringRes.store, "store"));
        }
        this.glide = Glide.with(getActivity());
        this.currencySymbol = getResources().getString(StringRes.currency_symbol);
		sessionUtility = SessionUtility.getInstance(getActivity());
        // When the session has no country, the field stays null and SubFilterTask leaves the
        // "country" parameter out.
        if(sessionUtility.isCountryAvailable()){
            this.country = sessionUtility.getCountryCode();
        }



        this.arguments = getArguments();

        // Fields outlive the view, so when the view is recreated for the same fragment instance,
        // the sections are reused along with the items and paging state they already hold, instead
        // of being parsed again.
        if(this.categories.size() == 0){
            // Any failure here is swallowed; sections parsed before it are kept, and if there are
            // none the list shows only the tag header.
            try{
                JSONArray jCategories = sessionUtility.getConfigObject().getJSONArray("storeVideosCategories");
                for(byte i = 0; i < jCategories.length(); i++){
                    JSONObject object = jCategories.getJSONObject(i);
                    categories.add(AppUtils.parseStoreHomeEntity(object, "videos"));
                }
            }catch(Exception ignored){}
        }

        this.adapter = new HomeAdapter(this.categories);
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Keeps the host activity for intents, layout managers, toasts and the overflow listener.
     */
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        this.applicationLevel	=	ApplicationLevel.getInstance();
    }

    /**
     * Looks up the views and sets the vertical layout; the adapter is attached later, in
     * onActivityCreated.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        final View v = inflater.inflate(LayoutRes.store_fragment, container, false);
        this.progressBar = (ProgressBar) v.findViewById(IdRes.store_progress_bar);

        this.recyclerView = (RecyclerView) v.findViewById(IdRes.store_home_vertical_list);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false));


        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Position 0 is the tags header (view type 0), and position p of 1 or more shows items[p − 1]
     * (type 1). With 3 sections, getItemCount is 4: the header is at 0 and sections 0, 1 and 2 are
     * at positions 1, 2 and 3.
     */
    private class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private ArrayList items;

        public HomeAdapter(final ArrayList items){
            this.items = items;
        }

        @Override
        public int getItemCount() {
            // The extra row is the header, so an empty section list still shows the tag strip.
            return this.items.size() + 1;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public int getItemViewType(final int position) {
            return this.isHeaderPosition(position) ? 0 : 1;
        }

        private boolean isHeaderPosition(final int position){
            return position == 0;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position){
            // A recycled CategoryHolder is rebound to another section here: its BookAdapter
            // switches to that section's entity, and the view-more listener is replaced so that it
            // captures the new index.
            if(holder instanceof CategoryHolder){
                // position 0 is the tags header
                final int index = position - 1;
                final CategoryHolder categoryHolder	= (CategoryHolder)holder;
                categoryHolder.getTitleView().setText(((StoreHomeEntity) this.items.get(index)).getTitle());
                // bind starts a request when the section holds no items yet.
                categoryHolder.getBookAdapter().bind((StoreHomeEntity) this.items.get(index));
                categoryHolder.getViewMoreButton().setText(applicationLevel.getLocalizedString(StringRes.course_view_more, "course_view_more"));
                categoryHolder.getViewMoreButton().setOnClickListener((v) -> this.openItemList(index, v));
            } else if(holder instanceof TagsHolder){
                final TagsHolder tagsHolder	= (TagsHolder)holder;
                // Tags are fetched only while the strip is empty, so rebinding the header after
                // tags have arrived sends no new request.
                tagsHolder.getTagsAdapter().loadIfEmpty();
            }
        }

        /**
         * itemPosition is an index into items that is already shifted past the header; the
         * section's type, title, query data, level, sort and filter label go out under
         * AppConstants keys.
         */
        private void openItemList(final int itemPosition, final View view){
            final Intent intent	= new Intent(getActivity(), StoreEndLevelItemListActivity.class);
            intent.putExtra(StoreFragment.AppConstants.HOME_ITEMS_EXTRA, "");
            intent.putExtra(StoreFragment.AppConstants.ITEM_TYPE_EXTRA, ((StoreHomeEntity)this.items.get(itemPosition)).getType());
            intent.putExtra(StoreFragment.AppConstants.ITEM_TITLE_EXTRA, ((StoreHomeEntity)this.items.get(itemPosition)).getTitle());
            intent.putExtra(StoreFragment.AppConstants.QUERY_DATA_EXTRA, ((StoreHomeEntity)this.items.get(itemPosition)).getQueryData());
            intent.putExtra(StoreFragment.AppConstants.ITEM_LEVEL_EXTRA, ((StoreHomeEntity)this.items.get(itemPosition)).getLevel());
            intent.putExtra(StoreFragment.AppConstants.SORT_BY, ((StoreHomeEntity)this.items.get(itemPosition)).getSortBy());
            intent.putExtra(StoreFragment.AppConstants.SORT_DIR, ((StoreHomeEntity)this.items.get(itemPosition)).getSortDir());
            intent.putExtra(StoreFragment.AppConstants.FILTER_LABEL, ((StoreHomeEntity)this.items.get(itemPosition)).getFilterLabel());
            startActivity(intent);
        }

        /**
         * Type 0 inflates the header layout behind a TagsHolder, and type 1 inflates a section row
         * behind a CategoryHolder.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType){
            final Context context 	= parent.getContext();

            if(viewType == 0){
                final View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.store_header, parent, false);
                return new TagsHolder(v);
            } else if(viewType == 1) {
                final View v = LayoutInflater.from(context).inflate(LayoutRes.store_home_gridview_item, parent, false);
                return new CategoryHolder(v);
            }
            return null;
        }

        /**
         * Each header holder owns its CategoryAdapter, so loaded tags live as long as the holder
         * does; a newly created header holder starts empty and loads them again.
         */
        private class TagsHolder extends RecyclerView.ViewHolder{
            private RecyclerView tagsList;
            private CategoryAdapter tagsAdapter;

            public TagsHolder(final View view){
                super(view);
                final Context context	= view.getContext();
                this.tagsList	= (RecyclerView) view.findViewById(IdRes.tags_horizontal_list);
                this.tagsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                this.tagsAdapter	= new CategoryAdapter();
                this.tagsList.setAdapter(this.tagsAdapter);
            }

            public CategoryAdapter getTagsAdapter() {
                return tagsAdapter;
            }
        }

        /**
         * Passing itself to its BookAdapter as the Hideable lets the adapter hide this row's
         * progress bar once an item is bound, without reaching into the holder's views.
         */
        private class CategoryHolder extends RecyclerView.ViewHolder implements Hideable{
            private TextView titleView;
            private Button viewMoreButton;
            private ProgressBar progressBar;
            private RecyclerView itemsList;
            private BookAdapter bookAdapter;

            public CategoryHolder(final View view){
                super(view);
                final Context context	= view.getContext();

                this.titleView      = (TextView)view.findViewById(IdRes.store_category_title);
                this.viewMoreButton = (Button)view.findViewById(IdRes.store_category_view_more_btn);
                this.progressBar    = (ProgressBar)view.findViewById(IdRes.secondary_progress_bar);
                this.itemsList      = (RecyclerView)view.findViewById(IdRes.item_horizontal_list);
                    this.itemsList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
                    // Turns off the horizontal strip's part in nested scrolling with the outer
                    // vertical list.
                    this.itemsList.setNestedScrollingEnabled(false);
                    this.bookAdapter = new BookAdapter();
                    this.bookAdapter.setHideable(this);
                this.itemsList.setAdapter(this.bookAdapter);
            }

            public BookAdapter getBookAdapter() {
                return bookAdapter;
            }

            public Button getViewMoreButton() {
                return viewMoreButton;
            }

            public TextView getTitleView(){
                return this.titleView;
            }
            /**
             * Called by the BookAdapter whenever it binds an item that does not trigger a load.
             */
            @Override
            public void hide() {
                this.progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Shows one section at a time, bound to a StoreHomeEntity that carries its paging state. Pages
     * of 12 are requested through SubFilterTask, and onItemsLoaded appends each page and refreshes
     * the strip.
     */
    private class BookAdapter extends RecyclerView.Adapter implements LoadCallback {
        /**
         * Replaced by the section's item list on each bind.
         */
        private ArrayList books = new ArrayList();
        /**
         * The last task this adapter started, kept so that a newer request for the same section
         * can cancel it.
         */
        private SubFilterTask task;
        /**
         * The section shown right now; SubFilterTask compares its own section against this one to
         * decide where a page goes.
         */
        StoreHomeEntity category;

        private Hideable hideable;

        /**
         * A page is requested only when no request is pending and the number of items held has
         * reached skip + 12, meaning the previous page came back full. With skip 12 and 24 items,
         * 24 < 24 is false, so a request starts and onPreExecute moves skip to 24; if that page
         * brings 8 items, 32 < 36 stops any further requests.
         */
        private void loadNextPage(){
            if(this.category.isLoading() || this.books.size() < (this.category.getSkip() + 12)){
                return;
            }

            // Set before the task starts, so binding the last position again in the meantime
            // returns early above.
            this.category.setIsLoading(true);

            // Cancelling the running task keeps results from an older request of this category from
            // being delivered; a cancelled AsyncTask does not call onPostExecute. A task of another
            // category (the row was rebound) finishes for its own category.
            if(this.task != null && this.task.category == this.category){
                this.task.cancel(true);
            }
            this.task = new SubFilterTask();
            this.task.setCallback(this);
            // The thread pool lets section rows load in parallel instead of queuing on AsyncTask's
            // serial default executor.
            this.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
        }

        /**
         * No position matches when the list is empty.
         */
        private boolean isLastPosition(final int position){
            return this.books.size() - 1 == position;
        }

        /**
         * A section with no items triggers a load, while one that has items is redrawn at once.
         */
        public void bind(final StoreHomeEntity category){
            this.books = category.getItemList();
            this.category = category;

            if(this.books.size() == 0) {
                this.loadNextPage();
            }
            else {
                this.notifyDataSetChanged();
            }
        }

        void setHideable(Hideable hideable) {
            this.hideable = hideable;
        }

        /**
         * SubFilterTask calls this only when the adapter still shows the task's section.
         */
        @Override public void onItemsLoaded(ArrayList results) {
            this.addItems(results);
        }

        /**
         * A null page adds nothing, but the strip is still refreshed.
         */
        public void addItems(ArrayList categories){
            if(categories != null){
                this.books.addAll(categories);
            }
            this.notifyDataSetChanged();
        }

		public int getItemCount() {
			return this.books.size();
		}

        /**
         * Binding the last item is what triggers the next page, and the small spinner is shown on
         * that item only if loadNextPage actually started a request. Binding any other item hides
         * the row's progress bar through hideable, and hides this item's spinner.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder h, final int position){
            final BookHolder holder	= (BookHolder)h;

            if(this.isLastPosition(position) && !category.isLoading()) {
                this.loadNextPage();
                // Show The Progress if loading
                if(category.isLoading()) {
                    // Show The Progress
                    holder.getSmallProgressBar().setVisibility(View.VISIBLE);
                }

            } else {
                hideable.hide();
                holder.getSmallProgressBar().setVisibility(View.GONE);
            }

            holder.getItemTitleView().setText(((BookEntity) this.books.get(position)).getTitle());

            // A price or MRP of "0" shows the localized free label with no MRP. Otherwise, a
            // positive discount shows the MRP struck through next to the price, and no discount
            // shows the MRP alone. For example, MRP "100", price "80" and discount "20" give a
            // struck-through MRP and the price. The strike flag is set or cleared on every bind
            // because holders are recycled.
            if(((BookEntity) this.books.get(position)).getPrice().equals("0") || ((BookEntity) this.books.get(position)).getMrp().equals("0")){
                holder.getMrpView().setText("");
                holder.getMrpView().setPaintFlags(holder.getMrpView().getPaintFlags() & ~ Paint.STRIKE_THRU_TEXT_FLAG);
                holder.getPriceView().setText(applicationLevel.getLocalizedString(StringRes.free, "free"));
            } else {
                // The discount text must parse as a double; Double.parseDouble throws
                // NumberFormatException otherwise.
                if(Double.parseDouble(((BookEntity) this.books.get(position)).getDiscount()) > 0){
                    holder.getMrpView().setText(currencySymbol + ((BookEntity) this.books.get(position)).getMrp());
                    holder.getMrpView().setPaintFlags(holder.getMrpView().getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.getPriceView().setText(currencySymbol+((BookEntity) this.books.get(position)).getPrice());
                } else {
                    holder.getMrpView().setText(currencySymbol+((BookEntity) this.books.get(position)).getMrp());
                    holder.getMrpView().setPaintFlags(holder.getMrpView().getPaintFlags() & ~ Paint.STRIKE_THRU_TEXT_FLAG);
                    holder.getPriceView().setText("");
                }
            }

            // Glide.with(activity) ties these image requests to the activity's lifecycle.
            glide.load(((BookEntity) this.books.get(position)).getThumbnailUrl()).transition(ImageOptions.defaultTransition()).into(holder.getThumbnailView());

            holder.getThumbnailTitleView().setText(((BookEntity) this.books.get(position)).getTitle());
            // A non-empty question count replaces the publisher text with the formatted count
            // string.
            if(((BookEntity) this.books.get(position)).getTotalQuestionCount()!=null && ((BookEntity) this.books.get(position)).getTotalQuestionCount().length()>0) {

                holder.getPublisherView().setText(applicationLevel.getFormattedLocalizedString(StringRes.questionscount, "questionscount", ((BookEntity) this.books.get(position)).getTotalQuestionCount()));
            } else {
                holder.getPublisherView().setText(((BookEntity) this.books.get(position)).getPublisher());

            }

            // onItemClick reads this position tag to find the book; both tags are set on every
            // bind, so a recycled view points at its current item.
            holder.getThumbnailView().setTag(position);
            holder.getOverflowButton().setTag(this.books.get(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType){
            final View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.store_end_level_video_grid_view_item, parent, false);
            return new BookHolder(v);
        }

        /**
         * Click listeners are set once at creation; they find the current item through the view
         * tags set on each bind.
         */
        private class BookHolder extends RecyclerView.ViewHolder{
            private TextView mrpView;
            private TextView priceView;
            private TextView thumbnailTitleView;

            private TextView itemTitleView;
            private TextView publisherView;
            private ImageView thumbnailView;
            private ImageView overflowButton;
            private ProgressBar smallProgressBar;

            public BookHolder(final View v) {
                super(v);
                this.mrpView = (TextView)v.findViewById(IdRes.mrp_store_item);
                this.priceView = (TextView)v.findViewById(IdRes.price_store_item);
                this.thumbnailTitleView = (TextView)v.findViewById(IdRes.thumbnail_title);

                this.itemTitleView = (TextView)v.findViewById(IdRes.store_item_title);
                this.publisherView = (TextView)v.findViewById(IdRes.thumbnail_publisher);
                this.thumbnailView = (ImageView)v.findViewById(IdRes.img_store_item);
                this.overflowButton = (ImageView)v.findViewById(IdRes.store_item_overflow_menu);
                this.smallProgressBar = (ProgressBar) v.findViewById(IdRes.small_progress_bar);
                // Built once per holder with the host activity; each bind sets the current book as
                // this button's tag.
                this.overflowButton.setOnClickListener(new OverflowMenuListener(activity));

                this.thumbnailView.setOnClickListener((view) -> this.onItemClick(view));
            }

            /**
             * Only the "videos" item type opens the video detail screen, passing the book's web
             * URL id under "VIDEO_WEB_URL"; other types do nothing.
             */
            private void onItemClick(final View view){
                final int position = (Integer)view.getTag();
                if(itemType.equalsIgnoreCase("videos")){
                    final BookEntity bookEntity    = (BookEntity) books.get(position);
                    final Intent intent				= new Intent(activity, StoreVideoDetailActivity.class);
                    intent.putExtra("VIDEO_WEB_URL",bookEntity.getWebUrlId());
                    activity.startActivity(intent);
                }

            }

            public ImageView getOverflowButton() {
                return this.overflowButton;
            }

            public TextView getItemTitleView() {
                return this.itemTitleView;
            }

            public TextView getMrpView() {
                return this.mrpView;
            }

            public TextView getPriceView() {
                return priceView;
            }

            public TextView getPublisherView() {
                return this.publisherView;
            }

            public ImageView getThumbnailView() {
                return this.thumbnailView;
            }

            public TextView getThumbnailTitleView(){
                return this.thumbnailTitleView;
            }

            public ProgressBar getSmallProgressBar() {
                return smallProgressBar;
            }
        }

        /**
         * Fetches one page of a section's items. onPreExecute advances skip on the UI thread,
         * doInBackground posts the request and parses the response, and onPostExecute hands the
         * list back on the UI thread.
         */
        private class SubFilterTask extends AsyncTask {
            /**
             * Set to the adapter before the task runs; if it is null, the page is stored only on
             * the section.
             */
            LoadCallback callback;
            // The category this page is for. The row may be bound to another one before it comes.
            final StoreHomeEntity category = BookAdapter.this.category;

            void setCallback(LoadCallback callback) {
                this.callback = callback;
            }

            @Override protected Object doInBackground(final Object[] params) {
                return loadSubFilters((String[])params);
            }

            @Override protected void onPostExecute(Object result) {
                showResults((ArrayList) result);
            }

            /**
             * Runs on the UI thread before the request, so skip already names the page being asked
             * for when loadSubFilters reads it. Starting from skip 12, the request goes out with
             * skip 24 and limit 12.
             */
            @Override protected void onPreExecute() {
                super.onPreExecute();
                category.setSkip(category.getSkip() + 12);
            }

            /**
             * Runs on a worker thread. A network or state failure keeps the default response, and
             * any status other than 200 gives an empty list. A JSON error partway through the
             * array keeps the entries parsed so far.
             */
            protected ArrayList loadSubFilters(final String[] params){
                String responseStr = null;
                ApiResponse apiResponse	= new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);

                final HashMap map		= new HashMap();

                map.put("type", itemType);
                map.put("limit", "12");
                map.put("skip", ""+category.getSkip());
                map.put("isVerticalFilters", "false");
                map.put("queryData", category.getQueryData());
                map.put("categoryLevel", "" + category.getLevel());
                map.put("sortBy", category.getSortBy());
                map.put("sortDir", category.getSortDir());

                if(country != null){
                    map.put("country", country);
                }

                try{
                    apiResponse = ApiClient.post("/bs/organizations/" + ApplicationLevel.getInstance().getOrganisationId() + "/subFilters", map);
                }catch(IllegalStateException | IOException e ){
                    e.printStackTrace();
                }

                final ArrayList categories	= new ArrayList();
                // A 200 body is expected to be an object whose "sub-home" object has a "data"
                // array with one item per entry.
                if(apiResponse.getStatusCode() == 200){
                    try{
                        responseStr = apiResponse.getBody();
                        final JSONObject jObject = new JSONObject(responseStr).getJSONObject("sub-home");
                        final JSONArray jData = jObject.getJSONArray("data");
                        for (byte i = 0; i < jData.length(); i++) {
                            final BookEntity book = AppUtils.parseEntity(jData.getJSONObject(i), itemType, country);
                            categories.add(book);
                        }
                    }catch(JSONException e){
                        e.printStackTrace();
                    }

                }
                return categories;
            }

            /**
             * Runs on the UI thread. Each finished page shows the main list, hides the fragment
             * spinner and clears the section's loading flag, so a later scroll can ask for the
             * next page.
             */
            protected void showResults(final ArrayList result) {
                recyclerView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                if (result == null) {
                    Toast.makeText(activity, applicationLevel.getString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
                }

                if(category.isLoading()) {
                    category.setIsLoading(false);
                }
                // The sections are compared by reference. If the row was rebound to another
                // section, the page is appended to this task's own section entity, so it is there
                // when that section is bound again.
                if(this.callback != null && category == BookAdapter.this.category) {
                    callback.onItemsLoaded(result);
                } else if(result != null) {
                    category.addItemList(result);
                }
            }
        }
    }

    /**
     * Lets BookAdapter hide its row's progress bar without depending on CategoryHolder.
     */
    private interface Hideable {
        void hide();
    }

    /**
     * Receives one page of items for the section a BookAdapter is showing.
     */
    private interface LoadCallback {
        void onItemsLoaded(ArrayList categories);
    }

    /**
     * Backs the header's tag strip: tags are loaded through CategoryTask, and tapping one opens
     * StoreCategoryActivity.
     */
    private class CategoryAdapter extends RecyclerView.Adapter implements ResultCallback {
        private ArrayList categories	= new ArrayList();
        private CategoryTask task;

        /**
         * Passes the item type, level, title, query data and breadcrumb of the tapped tag.
         */
        private void onCategoryClick(final StoreCategoryEntity category, final View view){
            final Intent intent	= new Intent(getActivity(), StoreCategoryActivity.class);
            intent.putExtra("ITEM_TYPE", itemType);
            intent.putExtra(StoreFragment.AppConstants.ITEM_LEVEL_EXTRA, category.getLevel());
            intent.putExtra("ITEM_TITLE", category.getTitle());
            intent.putExtra(StoreFragment.AppConstants.QUERY_DATA_EXTRA, category.getQueryData());
            intent.putStringArrayListExtra(StoreFragment.AppConstants.BREAD_CRUMB_EXTRA, category.getBreadCrum());
            getActivity().startActivity(intent);
        }

        /**
         * Cancelling first means at most one task of this adapter delivers, since a cancelled
         * AsyncTask skips onPostExecute. A header rebound while its first load is still running,
         * with the list still empty, restarts the load.
         */
        private void startLoading(){
            if(this.task != null){
                this.task.cancel(true);
            }

            this.task	= new CategoryTask();
            this.task.setCallback(this);
            this.task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{""});
        }

        public void addItems(final ArrayList result) {
            if(result != null){
                this.categories.addAll(result);
            }

            this.notifyDataSetChanged();
        }

		public int getItemCount() {
			return this.categories.size();
		}

        /**
         * Tags are loaded only once, on the first bind of a header with an empty strip.
         */
        public void loadIfEmpty(){
            if(this.categories.size() == 0) {
                this.startLoading();
            }
        }

        @Override public void onItemsLoaded(ArrayList results) {
            this.addItems(results);
        }

        /**
         * The listener is replaced on every bind so it captures this position's entity.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder h, final int position){
            final CategoryTagHolder holder	= (CategoryTagHolder)h;
            final StoreCategoryEntity category	= (StoreCategoryEntity) this.categories.get(position);

            holder.getTitleView().setText(category.getTitle());
            holder.getTitleView().setOnClickListener((v) -> this.onCategoryClick(category, v));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType){
            final View v = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.store_category_tags_view, parent, false);
            return new CategoryTagHolder(v);
        }

        private class CategoryTagHolder extends RecyclerView.ViewHolder{
            private final TextView titleView;

            public CategoryTagHolder(final View view){
                super(view);
                this.titleView	= (TextView) view.findViewById(IdRes.store_category_tag_text);
            }

            public TextView getTitleView() {
                return titleView;
            }
        }

        /**
         * Loads the tag list on a worker thread and hands it to the callback on the UI thread.
         */
        private class CategoryTask extends AsyncTask {
            ResultCallback callback;

            private void setCallback(final ResultCallback callback){
                this.callback = callback;
            }

            @Override protected Object doInBackground(final Object[] params) {
                return loadCategories((String[])params);
            }

            @Override protected void onPostExecute(final Object result) {
                this.notifyResult((ArrayList) result);
            }

            /**
             * Asks for level-0 categories with an empty queryData object. If exactly one level-0
             * entry comes back, its filter1 value becomes the breadcrumb and is added to
             * queryData, and level 1 is requested; if more than one level-1 entry returns, their
             * filter2 values become level-2 tags. The level-1 loop then reads filter1 from
             * whichever array jArray holds last. Any exception ends parsing and keeps the tags
             * built so far.
             */
            protected ArrayList loadCategories(final String[] params){
                String responseStr = null;
                ApiResponse apiResponse	= new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
                final HashMap map		= new HashMap();
                final JSONObject queryData	= new JSONObject();
                map.put("type", itemType);
                map.put("queryData", queryData.toString());
                map.put("level", "0");
                try{
                    apiResponse = ApiClient.post("bs/organizations/" + ApplicationLevel.getInstance().getOrganisationId() + "/categories/level", map);
                }catch(IllegalStateException | IOException e ){
                    e.printStackTrace();
                }

                final ArrayList categories	= new ArrayList();
                if(apiResponse.getStatusCode()==200){
                    try{
                        responseStr 	= apiResponse.getBody();
                        JSONArray jArray = new JSONArray(responseStr);
                        int index = 0;
                        // Example: level 0 returns one entry with filter1 "A". queryData gains the
                        // filter1 key with the value "A", the breadcrumb becomes ["A"], and a
                        // level-1 request follows. If it returns filter2 values "x", "y" and "",
                        // tags x and y are added at level 2. Five level-0 entries would mean no
                        // second request.
                        if(jArray.length() == 1) {
                            final ArrayList<String> list = new ArrayList<>();
                            list.add(jArray.getJSONObject(0).getJSONObject("_id").getString("galridex:resource.galridex:filter1"));

                            // add filter 1 value to queryData
                            queryData.put("galridex:resource.galridex:filter1", jArray.getJSONObject(0).getJSONObject("_id").getString("galridex:resource.galridex:filter1"));

                            // level 1
                            map.put("queryData", queryData.toString());
                            map.put("level", "1");
                            final ApiResponse response = ApiClient.post("bs/organizations/" + ApplicationLevel.getInstance().getOrganisationId() + "/categories/level", map);
                            // If the level-1 request does not return 200, jArray still holds the
                            // level-0 array, and the loop below builds level-1 tags from it.
                            if (response.getStatusCode() == 200) {
                                responseStr = response.getBody();
                                jArray = new JSONArray(responseStr);

                                // Level-2 tags are added before the level-1 ones, so they come
                                // first in the strip.
                                if(jArray.length() > 1) {
                                    // apply categories of level 2
                                    for (int i = 0; i < jArray.length(); i++) {
                                        final String tagTitle = jArray.getJSONObject(i).getJSONObject("_id").getString("galridex:resource.galridex:filter2");
                                        // Blank titles and the literal texts "{}" and "null" are
                                        // dropped, so empty filter values that arrive as strings
                                        // make no tags.
                                        if (!tagTitle.isEmpty() && !tagTitle.equals("{}") && !tagTitle.equals("null")) {
                                            final StoreCategoryEntity category = new StoreCategoryEntity();
                                            category.setTitle(tagTitle);
                                            category.setBreadCrum(list);
                                            category.setQueryData(queryData.toString());
                                            category.setLevel(2);
                                            category.setCount(jArray.getJSONObject(i).getInt("count"));
                                            categories.add(category);
                                        }
                                    }
                                }
                            }
                        }

                        // apply categories of level 1
                        for(int  i = index; i < jArray.length(); i++){

                            final String tagTitle	= jArray.getJSONObject(i).getJSONObject("_id").getString("galridex:resource.galridex:filter1");

                            if(!tagTitle.isEmpty() && !tagTitle.equals("{}") && !tagTitle.equals("null")){
                                final StoreCategoryEntity category	= new StoreCategoryEntity();

                                category.setTitle(tagTitle);
                                category.setBreadCrum(new ArrayList<>());
                                // Unlike level-2 tags, level-1 tags carry an empty breadcrumb and
                                // empty query data.
                                category.setQueryData("");
                                category.setLevel(1);
                                category.setCount(jArray.getJSONObject(i).getInt("count"));

                                categories.add(category);
                            }
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                return categories;
            }

            /**
             * The list goes to the callback only if one was set before execution.
             */
            protected void notifyResult(final ArrayList categories){
                if(this.callback != null){
                    this.callback.onItemsLoaded(categories);
                }
            }
        }
    }

    /**
     * Receives the tag list built by CategoryTask.
     */
    private interface ResultCallback {
        void onItemsLoaded(ArrayList categories);
    }

    /**
     * Intent extra keys used by openItemList and onCategoryClick; the receiving activities must
     * read the same strings.
     */
    private class AppConstants {
        public static final String HOME_ITEMS_EXTRA    = "HOME_ITEMS_JSON";
        public static final String ITEM_TYPE_EXTRA     = "ITEMS_TYPE";
        public static final String ITEM_TITLE_EXTRA    = "ITEMS_TITLE";
        public static final String QUERY_DATA_EXTRA    = "QUERY_DATA";
        public static final String ITEM_LEVEL_EXTRA    = "ITEM_LEVEL";
        public static final String BREAD_CRUMB_EXTRA   = "BREAD_CRUM";
        public static final String SORT_BY             = "SORT_BY";
        public static final String SORT_DIR            = "SORT_DIR";
        public static final String FILTER_LABEL        = "FILTER_LABEL";
    }
}
