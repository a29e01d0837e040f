/*
 * Shows a store home screen as a vertical list: a header row of tappable category tags, then one
 * row per store section, each with its own horizontally scrolling course list. Sections come from
 * the session config's androidOptions.storeFilters when the item type is "courses". Tag categories
 * and course pages are fetched off the main thread by AsyncTasks that post to the organisation's
 * categories and subFilters endpoints, and the results are handed back to the adapters through
 * listener interfaces. The fragment fields set in onActivityCreated (item type, country, currency
 * symbol, Glide manager, rating flag) are read by the nested adapters and tasks. Each
 * StoreHomeEntity carries its section's paging offset and loading flag.
 */
package com.galridex.reader.fragments;

import AppResources.DrawableRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import api.ApiClient;
import api.ApiResponse;

import com.galridex.reader.R;

import imageoptions.ImageOptions;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.activity.StoreCategoryActivity;
import com.galridex.reader.customviews.WrapContentLinearLayoutManager;
import com.galridex.reader.entities.BookEntity;
import com.galridex.reader.entities.ProductVariantOld;
import com.galridex.reader.entities.StoreCategoryEntity;
import com.galridex.reader.entities.StoreHomeEntity;
import com.galridex.reader.entities.ValidityVariantOld;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.BookActionHelper;
import com.galridex.reader.utility.CheckoutDialogs;
import com.galridex.reader.utility.SessionUtility;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreFragment2 extends Fragment {

	ApplicationLevel applicationLevel;

	private RecyclerView recyclerView;
	private ProgressBar progressBar;

	private SessionUtility sessionUtility;

	/**
	 * Read from the "ITEM_TYPE" argument and sent as the "type" parameter in both kinds of
	 * request. It is also the type put on the intent when a tag is tapped.
	 */
	private String itemType;
	/**
	 * Set only when the session reports a country. While it is null, requests leave out the
	 * "country" parameter.
	 */
	private String country;
	/**
	 * Prefixed to the struck-through MRP text and passed into the buy-button label.
	 */
	private String currencySymbol;
	private RequestManager glideRequest;
	private Drawable packageIcon;
	private Activity activity;

	/**
	 * Final and filled only while empty, so it survives view recreation and sections are not added
	 * twice when onActivityCreated runs again.
	 */
	private final ArrayList<StoreHomeEntity> storeHomeEntities = new ArrayList<>();

	/**
	 * Starts true and is replaced by the session's "courseRatings" feature flag. It gates the
	 * ratings row in course cards.
	 */
	private boolean courseRatings = true;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// The singleton supplies the localized strings used by this fragment and all its adapters.
		applicationLevel = ApplicationLevel.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(LayoutRes.store_fragment, container, false);

		progressBar = (ProgressBar) view.findViewById(IdRes.store_progress_bar);
		recyclerView = (RecyclerView) view.findViewById(IdRes.store_home_vertical_list);
		// Row size does not depend on adapter contents; each row scrolls its own content
		// horizontally.
		recyclerView.setHasFixedSize(true);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		if (getActivity() != null) {
			getActivity().setTitle(applicationLevel.getLocalizedString(StringRes.store, "store"));
		}

		glideRequest = Glide.with(activity);
		sessionUtility = SessionUtility.getInstance(getActivity());
		courseRatings = sessionUtility.isFeatureEnabled("courseRatings");

		// Drawn to the left of the publisher text on cards whose course type is "package".
		packageIcon = getResources().getDrawable(DrawableRes.ic_package_gray);

		if (sessionUtility.isCountryAvailable()) {
			country = sessionUtility.getCountryCode();
		}

		currencySymbol = sessionUtility.getCurrencySymbol();
		// An empty session symbol falls back to the string resource, so prices always have a
		// prefix.
		if (currencySymbol.isEmpty()) {
			currencySymbol = getResources().getString(StringRes.currency_symbol);
		}

		Bundle bundle = getArguments();
		if (bundle != null && bundle.containsKey("ITEM_TYPE")) {
			itemType = bundle.getString("ITEM_TYPE");
		}

		if (storeHomeEntities.size() == 0) {
			JSONArray jsonArray = new JSONArray();
			try{
				// Only the "courses" type reads sections from config. For any other type jsonArray
				// stays empty and the list shows only the header row. A missing key or a bad entry
				// is logged, and the sections parsed before it are kept.
				if(itemType.equals("courses")){
					jsonArray = sessionUtility.getConfigObject().getJSONObject("androidOptions").getJSONArray("storeFilters");
				}
				for(byte i = 0; i < jsonArray.length(); i++){
					storeHomeEntities.add(AppUtils.parseStoreHomeEntity(jsonArray.getJSONObject(i),itemType));
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}

		// The adapter is attached only after every field it reads during binding has been set
		// above.
		StoreHomeAdapter storeHomeAdapter = new StoreHomeAdapter();
		recyclerView.setAdapter(storeHomeAdapter);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	/**
	 * Position 0 is the tag header, and position n shows section n-1. The count is the number of
	 * sections plus one, so an empty section list still shows the header.
	 */
	private class StoreHomeAdapter extends RecyclerView.Adapter {

		@Override
		public int getItemCount() {
			return storeHomeEntities.size() + 1;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			if (isHeader(position)) {
				return 0;
			}
			return 1;
		}

		private boolean isHeader(int position) {
			return position == 0;
		}

		/**
		 * Takes an index into storeHomeEntities, not an adapter position. It opens the category
		 * screen for that section with FROM_VIEW_ALL set and an empty breadcrumb.
		 */
		private void openCategory(int position, View v) {
			Intent intent = new Intent(getActivity(), StoreCategoryActivity.class);
			intent.putExtra("ITEM_TYPE", storeHomeEntities.get(position).getType());
			intent.putExtra("ITEM_LEVEL", storeHomeEntities.get(position).getLevel());
			intent.putExtra("ITEM_TITLE", storeHomeEntities.get(position).getTitle());
			intent.putExtra("QUERY_DATA", storeHomeEntities.get(position).getQueryData());
			intent.putExtra("FROM_VIEW_ALL", true);
			intent.putStringArrayListExtra("BREAD_CRUM", new ArrayList<String>());
			startActivity(intent);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			Context context = parent.getContext();

			// getItemViewType yields only 0 or 1, so one of these two branches always handles
			// creation.
			if (viewType == 0) {
				View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.store_header, parent,
						false);
				return new HeaderViewHolder(view);
			}

			if (viewType == 1) {
				View view = LayoutInflater.from(context).inflate(LayoutRes.store_home_gridview_item, parent,
						false);
				return new CategoryViewHolder(view);
			}

			return null;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			if (holder instanceof CategoryViewHolder) {
				// Converts the adapter position to a section index, for example adapter position 3
				// binds section 2.
				int idx = position-1;
				CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
				categoryViewHolder.titleView.setText(storeHomeEntities.get(idx).getTitle());
				// adapter
				CourseListAdapter courseListAdapter = new CourseListAdapter();
				categoryViewHolder.itemList.setAdapter(courseListAdapter);
				courseListAdapter.bind(storeHomeEntities.get(idx), categoryViewHolder.progressBar);
				// events
				categoryViewHolder.viewMoreButton.setOnClickListener(v -> openCategory(idx, v));
			} else if (holder instanceof HeaderViewHolder) {
				HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
				// Requests categories only while the tag list is empty, so scrolling the header
				// back into view does not fetch again once tags exist.
				headerViewHolder.tagsAdapter.ensureLoaded();
			}
		}

		private class CategoryViewHolder extends RecyclerView.ViewHolder {
			private final AppCompatImageView viewMoreButton;
			private final TextView titleView;
			private final RecyclerView itemList;
			private final ProgressBar progressBar;

			private CategoryViewHolder(View itemView) {
				super(itemView);

				Context context = itemView.getContext();
				titleView = (TextView) itemView.findViewById(IdRes.store_category_title);
				viewMoreButton = (AppCompatImageView) itemView.findViewById(IdRes.store_category_view_more_btn);
				progressBar = (ProgressBar) itemView.findViewById(IdRes.secondary_progress_bar);
				itemList = (RecyclerView) itemView.findViewById(IdRes.item_horizontal_list);
				// Each section row scrolls horizontally inside the vertical list. Nested scrolling
				// is turned off so this inner list does not take part in the parent's scrolling.
				itemList.setLayoutManager(new WrapContentLinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
				itemList.setNestedScrollingEnabled(false);
			}
		}

		private class HeaderViewHolder extends RecyclerView.ViewHolder {
			private final CategoryTagsAdapter tagsAdapter;

			private HeaderViewHolder(View itemView) {
				super(itemView);

				Context context = itemView.getContext();
				RecyclerView tagsList = (RecyclerView) itemView.findViewById(IdRes.tags_horizontal_list);
				tagsList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
				tagsList.setNestedScrollingEnabled(false);

				// The tag adapter belongs to the header holder, so loaded tags stay with that
				// holder across rebinds.
				tagsAdapter = new CategoryTagsAdapter();
				tagsList.setAdapter(tagsAdapter);
			}
		}
	}

	/**
	 * Lists categories as tags. LoadCategoriesTask fetches them and reports back through
	 * onCategoriesLoaded on the main thread.
	 */
	private class CategoryTagsAdapter extends RecyclerView.Adapter implements CategoriesListener {

		private final ArrayList<StoreCategoryEntity> categories = new ArrayList<>();
		private LoadCategoriesTask loadTask;

		@Override
		public int getItemCount() {
			return categories.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(LayoutRes.store_category_tags_view,
					parent, false);
			return new TagViewHolder(view);
		}


		private void loadCategories() {
			if (loadTask != null) {
				// AsyncTask does not run onPostExecute for a cancelled task, so only the newest
				// task's result reaches the adapter. The "" argument is ignored by doInBackground.
				loadTask.cancel(true);
			}
			loadTask = new LoadCategoriesTask();
			loadTask.setListener(this);
			loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		}


		/**
		 * Passes the fragment's item type with the category's level, title, query data and
		 * breadcrumb to the category screen.
		 */
		private void onCategoryClick(StoreCategoryEntity category, View v) {
			Intent intent = new Intent(getActivity(), StoreCategoryActivity.class);
			intent.putExtra("ITEM_TYPE", itemType);
			intent.putExtra("ITEM_LEVEL", category.getLevel());
			intent.putExtra("ITEM_TITLE", category.getTitle());
			intent.putExtra("QUERY_DATA", category.getQueryData());
			intent.putStringArrayListExtra("BREAD_CRUM", category.getBreadCrum());
			getActivity().startActivity(intent);
		}

		public void ensureLoaded() {
			// An empty result leaves the list empty, so the next header bind sends another
			// request.
			if (categories.size() == 0) {
				loadCategories();
			}
		}

		@Override
		public void onCategoriesLoaded(ArrayList<StoreCategoryEntity> categories) {
			addCategories(categories);
		}

		/**
		 * Appends rather than replaces. A null result adds nothing but still refreshes the list.
		 */
		public void addCategories(ArrayList<StoreCategoryEntity> categoryEntities) {
			if (categoryEntities != null) {
				categories.addAll(categoryEntities);
			}
			notifyDataSetChanged();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			TagViewHolder holder = (TagViewHolder) viewHolder;
			StoreCategoryEntity category = categories.get(position);
			holder.textView.setText(category.getTitle());
			holder.textView.setOnClickListener(v -> onCategoryClick(category,v));
		}

		private class TagViewHolder extends RecyclerView.ViewHolder {
			private final TextView textView;

			public TagViewHolder(View itemView) {
				super(itemView);
				textView = (TextView) itemView.findViewById(IdRes.store_category_tag_text);
			}

		}

		private class LoadCategoriesTask extends AsyncTask<String, Integer, ArrayList<StoreCategoryEntity>> {
			CategoriesListener listener;

			void setListener(CategoriesListener listener) {
				this.listener = listener;
			}

			/**
			 * Runs on the main thread, where the listener changes the adapter's list.
			 */
			@Override
			protected void onPostExecute(ArrayList<StoreCategoryEntity> result) {
				notifyListener(result);
			}

			protected void notifyListener(ArrayList<StoreCategoryEntity> result) {
				if (listener != null) {
					listener.onCategoriesLoaded(result);
				}
			}

			@Override
			protected ArrayList<StoreCategoryEntity> doInBackground(String... arg0) {
				// If the post below throws, this placeholder is the response the status check
				// sees.
				ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
				Map<String, String> params = new HashMap<>();
				// Empty for the level-0 request. The same object is then filled and reused for the
				// level-1 request and for every level-2 tag.
				JSONObject queryData = new JSONObject();
				params.put("type", itemType);
				params.put("queryData", queryData.toString());
				params.put("level", "0");
				if (country != null) {
					params.put("country", country);
				}
				try {
					response = ApiClient.post("bs/organizations/" + ApplicationLevel.getInstance().getOrganisationId() + "/categories/level/v2", params);
				} catch (IllegalStateException | IOException e) {
					e.printStackTrace();
				}
				ArrayList<StoreCategoryEntity> storeCategoryHomeEntities = new ArrayList<>();
				if (response.getStatusCode() == 200) {
					try {
						String str = response.getBody();
						JSONArray json = new JSONArray(str);
						// a single top-level category is expanded into its second-level categories
						if (json.length() == 1) {
							ArrayList<String> breadCrum = new ArrayList<>();
							breadCrum.add(json.getJSONObject(0).getJSONObject("_id").getString("galridex:resource.galridex:filter1"));
							queryData.put("galridex:resource.galridex:filter1", json.getJSONObject(0).getJSONObject("_id").getString("galridex:resource.galridex:filter1"));
							params.put("queryData", queryData.toString());
							params.put("level", "1");

							response = ApiClient.post("bs/organizations/" + ApplicationLevel.getInstance().getOrganisationId() + "/categories/level/v2", params);
							// If this second call is not 200, json still holds the single level-0
							// entry, and the loop below turns it into one level-1 tag. If the call
							// throws, the catch below returns an empty list.
							if (response.getStatusCode() == 200) {
								str = response.getBody();
								json = new JSONArray(str);
								// A 200 response with an empty array skips this block. json is
								// then empty, so the loop below adds no tags.
								if (json.length() >= 1) {
									for (int i = 0; i < json.length(); i++) {
										String title = json.getJSONObject(i).getJSONObject("_id").getString("galridex:resource.galridex:filter2");
										// Titles that are empty or read as "{}" or "null" produce
										// no tag.
										if (title.isEmpty() || title.equals("{}") || title.equals("null")) {
											continue;
										}
										StoreCategoryEntity entity = new StoreCategoryEntity();
										entity.setTitle(title);
										entity.setBreadCrum(breadCrum);
										entity.setQueryData(queryData.toString());
										entity.setLevel(2);
										entity.setCount(json.getJSONObject(i).getInt("count"));
										storeCategoryHomeEntities.add(entity);
									}
									return storeCategoryHomeEntities;
								}
							}
						}
						// Normal path: each level-0 entry becomes a level-1 tag with an empty
						// breadcrumb and empty query data.
						for (int i = 0; i < json.length(); i++) {
							String title = json.getJSONObject(i).getJSONObject("_id").getString("galridex:resource.galridex:filter1");
							if (title.isEmpty() || title.equals("{}") || title.equals("null")) {
								continue;
							}
							StoreCategoryEntity entity = new StoreCategoryEntity();
							entity.setTitle(title);
							entity.setBreadCrum(new ArrayList<String>());
							entity.setQueryData("");
							entity.setLevel(1);
							entity.setCount(json.getJSONObject(i).getInt("count"));
							storeCategoryHomeEntities.add(entity);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return storeCategoryHomeEntities;
			}
		}
	}

	/**
	 * Callback from LoadMoreTask to CourseListAdapter with a loaded page, or null when the request
	 * threw.
	 */
	private interface ItemsListener {
		void onItemsLoaded(ArrayList<BookEntity> items);
	}

	/**
	 * Callback from LoadCategoriesTask to CategoryTagsAdapter, called on the main thread.
	 */
	private interface CategoriesListener {
		void onCategoriesLoaded(ArrayList<StoreCategoryEntity> categories);
	}


	/**
	 * Shows one section's courses and fetches the next page of 12 when the last card is bound.
	 * Paging state (skip and loading) lives on the bound StoreHomeEntity and is shared with
	 * LoadMoreTask.
	 */
	private class CourseListAdapter extends RecyclerView.Adapter implements ItemsListener {

		/**
		 * Null until bind runs, so bind must follow setAdapter before the list is laid out.
		 */
		private ArrayList<BookEntity> items;
		/**
		 * Uses the default locale to parse each book's discount text into a number.
		 */
		private final NumberFormat priceFormat = NumberFormat.getInstance();
		private LoadMoreTask loadTask;
		private ProgressBar progressBar;
		private StoreHomeEntity storeHomeEntity;

		@Override
		public int getItemCount() {
			return items.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			Context context = parent.getContext();
			View view;
			// The string resource, compared case-insensitively with "true", picks the ebook-style
			// card layout for every card.
			if (getString(StringRes.show_ebooks_card_in_course_platform).equalsIgnoreCase("true")) {
				view = LayoutInflater.from(context).inflate(LayoutRes.store_course_ebook_grid_view_item, parent, false);
			} else {
				view = LayoutInflater.from(context).inflate(LayoutRes.store_course_grid_view_item, parent, false);
			}
			return new CourseViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			CourseViewHolder holder = (CourseViewHolder) viewHolder;

			// check last position
			if (isLastPosition(position) && !storeHomeEntity.isLoading()) {
				loadMore(); // load more
				if (storeHomeEntity.isLoading()) {
					holder.progressBar.setVisibility(View.VISIBLE);
				} else {
					holder.progressBar.setVisibility(View.GONE);
				}
			} else {
				holder.progressBar.setVisibility(View.GONE);
			}

			BookEntity book = items.get(position);
			holder.titleView.setText(book.getTitle());
			double discount = 0d;
			try {
				// Text that cannot be parsed leaves the discount at 0, which shows the card
				// without a strike-through.
				Number number = priceFormat.parse(book.getDiscount());
				Objects.requireNonNull(number);
				discount = number.doubleValue();
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// When a price without tax exists, the button shows that price and no percentage is
			// shown. Otherwise the button shows the price, and a positive discount adds a
			// percentage label. Example: MRP "500", price "400", discount "20", no tax-free price:
			// struck MRP symbol+500, "20" off label, button with symbol and 400. A price or MRP of
			// "0" shows the "add" label instead.
			if (book.getPriceWithoutTax() != null) {
				if (!book.getPrice().equals("0") && !book.getMrp().equals("0")) {
					if (discount > 0) {
						holder.mrpView.setText(currencySymbol + book.getMrp());
						holder.mrpView.setPaintFlags(holder.mrpView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						holder.discountView.setText("");
						holder.buyButton.setText(applicationLevel.getFormattedLocalizedString(StringRes.buy_button_lable, "buy_button_lable", currencySymbol, book.getPriceWithoutTax()));
					} else {
						holder.mrpView.setText("");
						holder.discountView.setText("");
						holder.buyButton.setText(applicationLevel.getFormattedLocalizedString(StringRes.buy_button_lable, "buy_button_lable", currencySymbol, book.getPriceWithoutTax()));
					}
				} else {
					holder.mrpView.setText("");
					// Recycled holders may still carry the strike-through flag from an earlier
					// book, so it is cleared explicitly here.
					holder.mrpView.setPaintFlags(holder.mrpView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
					holder.discountView.setText("");
					holder.buyButton.setText(applicationLevel.getLocalizedString(StringRes.add, "add"));
				}
			} else {
				if (!book.getPrice().equals("0") && !book.getMrp().equals("0")) {
					if (discount > 0) {
						holder.mrpView.setText(currencySymbol + book.getMrp());
						holder.mrpView.setPaintFlags(holder.mrpView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
						holder.discountView.setText(applicationLevel.getFormattedLocalizedString(StringRes.percentage_off, "percentage_off", Math.round(discount)));
						holder.buyButton.setText(applicationLevel.getFormattedLocalizedString(StringRes.buy_button_lable, "buy_button_lable", currencySymbol, book.getPrice()));
					} else {
						holder.mrpView.setText(currencySymbol + book.getMrp());
						holder.mrpView.setPaintFlags(holder.mrpView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
						holder.discountView.setText("");
						holder.buyButton.setText(applicationLevel.getFormattedLocalizedString(StringRes.buy_button_lable, "buy_button_lable", currencySymbol, book.getPrice()));
					}
				} else {
					holder.mrpView.setText("");
					holder.mrpView.setPaintFlags(holder.mrpView.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
					holder.discountView.setText("");
					holder.buyButton.setText(applicationLevel.getLocalizedString(StringRes.add, "add"));
				}
			}

			// The user and discussion counts appear only when the user count is positive. The
			// container is hidden otherwise, so recycled cards do not keep stale numbers.
			if (book.getUserCount() > 0) {
				holder.userCountView.setText(String.valueOf(book.getUserCount()));
				holder.discussionCountView.setText(String.valueOf(book.getDiscussionCount()));
				holder.userCountContainer.setVisibility(View.VISIBLE);
			} else {
				holder.userCountContainer.setVisibility(View.GONE);
			}

			// Needs both the feature flag and the book's review setting. The rating text is parsed
			// as a float, for example "4.5" fills four and a half stars.
			if (courseRatings && book.isAllowReview()) {
				if (book.getTotalRatings() > 0) {
					holder.ratingLabel.setText(applicationLevel.getFormattedLocalizedString(StringRes.rating_lable, "rating_lable", book.getRating(), book.getTotalRatings()));
					holder.ratingBar.setRating(Float.parseFloat(book.getRating()));
				} else {
					holder.ratingLabel.setText("");
					holder.ratingBar.setRating(0f);
				}
				holder.ratingsContainer.setVisibility(View.VISIBLE);
			} else {
				holder.ratingsContainer.setVisibility(View.GONE);
			}

			// The placeholder shows until the thumbnail arrives, so recycled cards do not briefly
			// show the previous book's image.
			glideRequest
					.load(book.getThumbnailUrl())
					.placeholder(R.drawable.bg_course_cover)
					.transition(ImageOptions.defaultTransition())
					.into(holder.thumbnailView);

			// set package indicator
			if (book.getCourseType().equalsIgnoreCase("package")) {
				if (book.isHidePackageRibbon()) {
					holder.packageLabel.setVisibility(View.GONE);
				} else {
					holder.packageLabel.setVisibility(View.VISIBLE);
				}
				holder.publisherView.setText(applicationLevel.getFormattedLocalizedString(StringRes.course_count, "course_count", book.getCoursesCountPackage()));
				holder.publisherView.setCompoundDrawablesWithIntrinsicBounds(packageIcon, null, null, null);
				holder.publisherView.setCompoundDrawablePadding(5);
			} else {
				holder.packageLabel.setVisibility(View.GONE);
				holder.publisherView.setText(book.getPublisher());
				holder.publisherView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				holder.publisherView.setCompoundDrawablePadding(0);
			}

			// The position stored here is what onItemClick reads back to pick the tapped book.
			holder.itemView.setTag(Integer.valueOf(position));
			holder.buyButton.setOnClickListener(v-> onBuyClicked(book,v));
		}

		private void loadMore() {
			// Loads only when idle and the list holds at least skip+12 items. Example: skip 12
			// with 24 items passes, and onPreExecute moves skip to 24 for the request. Skip 12
			// with 20 items (a short page) fails, so paging stops.
			if (!storeHomeEntity.isLoading() && (items.size() >= storeHomeEntity.getSkip() + 12)) {
				// Set before the task starts so that binds arriving before onPreExecute do not
				// start a second load.
				storeHomeEntity.setIsLoading(true);
				if (loadTask != null) {
					loadTask.cancel(true);
				}
				loadTask = new LoadMoreTask();
				loadTask.setListener(this);
				loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			}
		}

		private boolean isLastPosition(int position) {
			return items.size() - 1 == position;
		}

		/**
		 * progressBar is the section row's spinner, hidden in onItemsLoaded. Binding an entity
		 * with no items starts loading at once; otherwise the existing items are redrawn.
		 */
		public void bind(StoreHomeEntity entity, ProgressBar progressBar) {
			this.progressBar = progressBar;
			this.items = entity.getItemList();
			this.storeHomeEntity = entity;
			if (items.size() == 0) {
				loadMore();
			} else {
				notifyDataSetChanged();
			}
		}

		private void onBuyClicked(BookEntity book, View v) {
			// Product-variant books open their web page. Without single-click checkout, a
			// recurring first validity variant shows recurring plans and anything else opens the
			// book. With single-click checkout, a zero price or MRP opens the book and anything
			// else shows the checkout dialog.
			if (book.isProductVariant()) {
				Intent intent = AppUtils.getCourseWebIntent(activity);
				intent.putExtra("COURSE_WEB_URL", book.getWebUrlId());
				activity.startActivity(intent);
			}  else if (!book.isSingleClickCheckout()) {
				// Reads the first validity variant of the first product variant, so a book with a
				// v2 pricing plan is expected to have at least one of each.
				if (book.isHasPricingPlanV2() && ((ValidityVariantOld) ((ProductVariantOld) book.getProductVariants().get(0)).getValidityVariants().get(0)).getPricingPlanType().equals("RECURRING")) {
					BookActionHelper.showRecurringPlans(activity, book);
				} else {
					BookActionHelper.openBook(book, activity, true);
				}
			} else {
				if (book.getPrice().equals("0") || book.getMrp().equals("0")) {
					BookActionHelper.openBook(book, activity, true);
				} else {
					CheckoutDialogs.showSingleClickCheckout(book, activity, true);
				}
			}
		}

		@Override
		public void onItemsLoaded(ArrayList<BookEntity> entities) {
			// A null page (the request threw) adds nothing and skips the refresh. An empty page
			// still refreshes. Either way the row spinner is hidden.
			if (entities != null) {
				if (entities.size() > 0) {
					storeHomeEntity.addItemList(entities);
				}
				notifyDataSetChanged();
			}
			if (progressBar != null) {
				progressBar.setVisibility(View.GONE);
			}
		}

		/**
		 * Fetches one page of 12 courses for the bound section. The skip and loading state it
		 * changes on storeHomeEntity is the same state loadMore checks.
		 */
		private class LoadMoreTask extends AsyncTask<String, Integer, ArrayList<BookEntity>> {
			ItemsListener listener;

			void setListener(ItemsListener listener) {
				this.listener = listener;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Runs on the main thread before doInBackground, so the request below already
				// reads the advanced skip.
				storeHomeEntity.setIsLoading(true);
				storeHomeEntity.setSkip(storeHomeEntity.getSkip() + 12);
			}

			@Override
			protected void onPostExecute(ArrayList<BookEntity> result) {
				showResult(result);
			}

			/**
			 * On null the skip is moved back by 12, so the next attempt asks for the same page.
			 * Loading is cleared before the listener runs, so its refresh can trigger the next
			 * page.
			 */
			protected void showResult(ArrayList<BookEntity> result) {
				recyclerView.setVisibility(View.VISIBLE);
				StoreFragment2.this.progressBar.setVisibility(View.GONE);
				if (result == null) {
					Toast.makeText(activity, applicationLevel.getLocalizedString(StringRes.somethingwentwrong, "somethingwentwrong"), Toast.LENGTH_SHORT).show();
					storeHomeEntity.setSkip(storeHomeEntity.getSkip() - 12);
				}
				if (storeHomeEntity.isLoading()) {
					storeHomeEntity.setIsLoading(false);
				}
				if (listener != null) {
					listener.onItemsLoaded(result);
				}
			}

			@Override
			protected ArrayList<BookEntity> doInBackground(String... arg0) {
				return loadSubFilters(arg0);
			}

			/**
			 * Returns null only when the post throws. A non-200 status or bad JSON returns an
			 * empty or partial list and keeps skip advanced, which stops further paging through
			 * the size check in loadMore.
			 */
			protected ArrayList<BookEntity> loadSubFilters(String... params) {
				ApiResponse response = new ApiResponse("", AppUtils.DEFAULT_RESPONSE_CODE);
				Map<String, String> parameters = new HashMap<>();
				parameters.put("type", itemType);
				parameters.put("limit", "12");
				parameters.put("skip", "" + storeHomeEntity.getSkip());
				parameters.put("isVerticalFilters", "false");
				parameters.put("queryData", storeHomeEntity.getQueryData());
				parameters.put("categoryLevel", "" + storeHomeEntity.getLevel());
				parameters.put("apiVersion", "6");
				if (country != null) {
					parameters.put("country", country);
				}
				try {
					response = ApiClient.post("bs/organizations/" + ApplicationLevel.getInstance().getOrganisationId() + "/subFilters/v3", parameters);
				} catch (IllegalStateException | IOException e) {
					e.printStackTrace();
					return null;
				}
				ArrayList<BookEntity> bookEntities = new ArrayList<>();
				if (response.getStatusCode() == 200) {
					try {
						String str = response.getBody();
						JSONObject json = new JSONObject(str);
						// Expects an object whose "sub-home" object holds a "data" array. Each
						// entry is parsed into a BookEntity with the session's course settings and
						// the country.
						JSONArray books = json.getJSONObject("sub-home").getJSONArray("data");
						for (byte i = 0; i < books.length(); i++) {
							bookEntities.add(AppUtils.parseCourseItem(sessionUtility, books.getJSONObject(i), country, sessionUtility.getCourseSettings()));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return bookEntities;
			}
		}

		private class CourseViewHolder extends RecyclerView.ViewHolder {
			private final TextView mrpView;
			private final TextView discountView;
			private final TextView titleView;
			private final TextView publisherView;
			private final ImageView thumbnailView;
			private final TextView buyButton;
			private final ProgressBar progressBar;
			private final TextView packageLabel;

			private final TextView userCountView;
			private final TextView discussionCountView;
			private final LinearLayout userCountContainer;

			private final LinearLayout ratingsContainer;
			private final RatingBar ratingBar;
			private final TextView ratingLabel;

			private CourseViewHolder(View itemView) {
				super(itemView);

				mrpView = (TextView) itemView.findViewById(IdRes.item_mrp);
				discountView = (TextView) itemView.findViewById(IdRes.item_discount);
				titleView = (TextView) itemView.findViewById(IdRes.course_item_title);
				publisherView = (TextView) itemView.findViewById(IdRes.course_item_publisher);
				thumbnailView = (ImageView) itemView.findViewById(IdRes.course_item_thumnail);
				buyButton = (TextView) itemView.findViewById(IdRes.buy_button);
				progressBar = (ProgressBar) itemView.findViewById(IdRes.small_progress_bar);
				packageLabel = (TextView) itemView.findViewById(IdRes.package_label);

				userCountView = (TextView) itemView.findViewById(IdRes.user_count);
				discussionCountView = (TextView) itemView.findViewById(IdRes.discussion_count);
				userCountContainer = (LinearLayout) itemView.findViewById(IdRes.user_count_container);
				ratingsContainer = (LinearLayout) itemView.findViewById(IdRes.ratings_container);
				ratingBar = (RatingBar) itemView.findViewById(IdRes.avg_rating_bar);
				ratingLabel = (TextView) itemView.findViewById(IdRes.rating_label);

				// Tapping anywhere on the card opens the course page. The buy button has its own
				// listener set in onBindViewHolder.
				itemView.setOnClickListener(CourseViewHolder.this::onItemClick);
			}

			void onItemClick(View v) {
				// The tag set during binding gives the position. The bounds check skips clicks
				// whose stored position no longer fits the current list.
				int position = (Integer) v.getTag();
				if (position >= 0 && position < items.size()) {
					BookEntity entity = items.get(position);
					Intent intent = AppUtils.getCourseWebIntent(activity);
					intent.putExtra("COURSE_WEB_URL", entity.getWebUrlId());
					activity.startActivity(intent);
				}
			}
		}
	}
}
