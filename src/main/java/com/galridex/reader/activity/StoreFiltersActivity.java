/*
 * Lets the user pick store filters in four categories (price, language, author and publisher) and
 * returns them to the calling activity as a JSON query together with the updated lists. The four
 * lists arrive as serializable extras. Their checked flags are the selection state that the tab
 * list adapter, the removable tag chips and the submit step all read or write. Tapping a tab
 * changes which list the adapter shows. onFilterChanged adds or removes chips as items are
 * checked, and a chip's close icon unchecks its entity. Applying, or going back after a reset,
 * merges the checked values into the incoming query JSON and finishes with result code 1.
 */
package com.galridex.reader.activity;

import AppResources.ColorRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.MenuRes;
import AppResources.StringRes;
import com.galridex.reader.R;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.StoreFilterAdapter;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.entities.FiltersEntity;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.SessionUtility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreFiltersActivity extends AppCompatActivity {

    /**
     * Each list is null when its extra was absent, and rebuildTags, clearFilters and submitFilters
     * each check for that before touching it.
     */
    private ArrayList<FiltersEntity> priceFilters;
    private ArrayList<FiltersEntity> languageFilters;
    private ArrayList<FiltersEntity> authorFilters;
    private ArrayList<FiltersEntity> publisherFilters;
    /**
     * The incoming query as a JSON object string; when it is empty, submitFilters starts from a
     * new object instead.
     */
    private String queryData = "";
    private ApplicationLevel applicationLevel;
    private TextView priceLabel;
    private TextView languageLabel;
    private TextView authorLabel;
    private TextView publisherLabel;
    private LinearLayout filterTagsLayout;

    /**
     * Set by clearFilters and never reset here; once true, back and Up submit a result instead of
     * just closing.
     */
    public boolean filtersCleared = false;

    @Override
    public void onBackPressed() {
        // After a reset, going back still delivers the cleared filters as the result
        if (filtersCleared) {
            // Unchecks everything again, so selections made after the reset are dropped and the
            // result carries no filters.
            clearFilters();
            try {
                // On success this sets result 1 and finishes; if queryData is not valid JSON, the
                // exception is only printed and the activity stays open.
                submitFilters();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            super.onBackPressed();
        }
    }

    StoreFilterAdapter filterAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.applicationLevel = ApplicationLevel.getInstance();
        if (applicationLevel.isSyncInProgress()) {
            // While a sync runs, the window is marked secure, which blocks screenshots and hides
            // the content in the recent-apps view.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        }
        setContentView(LayoutRes.activity_store_filters);
        RelativeLayout main = findViewById(IdRes.rl_main);
        EdgeToEdgeKt.enableEdgeToEdge( this, main, false );
        Toolbar toolbar = findViewById(IdRes.toolbar);
        setSupportActionBar(toolbar);
        filterTagsLayout = findViewById(IdRes.filter_tags);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(applicationLevel.getLocalizedString(R.string.filters, "filters"));
        }
        Bundle data = this.getIntent().getExtras();
        queryData = data.getString("QUERY_DATA");
        // Each list extra is cast to an ArrayList of FiltersEntity; a missing key gives null,
        // which later code treats as an absent category.
        authorFilters = (ArrayList<FiltersEntity>) data.getSerializable("AUTHOR_FILTER");
        priceFilters = (ArrayList<FiltersEntity>) data.getSerializable("PRICE_FILTER");
        languageFilters = (ArrayList<FiltersEntity>) data.getSerializable("LANGUAGE_FILTER");
        publisherFilters = (ArrayList<FiltersEntity>) data.getSerializable("PUBLISHER_FILTER");
        // Must run after the lists are read, since it builds the adapter and the chips from them.
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(MenuRes.store_filters_menu, menu);
        menu.findItem(IdRes.clear_filter).setTitle(applicationLevel.getLocalizedString(StringRes.reset, "reset"));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The Up button takes the same path as back, so a prior reset is still delivered as a
            // result.
            onBackPressed();
            return true;
        } else if (item.getItemId() == IdRes.clear_filter) {
            // Reset only unchecks everything and sets filtersCleared; nothing is submitted until
            // Apply, back or Up.
            clearFilters();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * This is called when an item is checked or unchecked. Price is single-select: only the first
     * checked price is ever submitted, so adding a price tag first drops any existing price tag.
     * Removal matches the tag's type and index, not its shown text.
     */
    public void onFilterChanged(String filterType, String filterLabel, boolean isAdd, int position) {
        if (isAdd) {
            if (filterType.equals("price")) {
                removePriceTag();
                addTagView(filterLabel, filterType, position);
            } else {
                addTagView(filterLabel, filterType, position);
            }
        } else {
            removeTagByTypeAndIndex(filterType, position);
        }
    }

    /**
     * Returns the first checked label with all whitespace removed, so "Under 100" becomes
     * "Under100". It returns an empty string when nothing is checked, and submitFilters reads that
     * as no price filter.
     */
    private String getFirstCheckedLabel(ArrayList<FiltersEntity> filters) {
        for (FiltersEntity filter : filters) {
            if (filter.isChecked()) {
                return filter.getLabel().replaceAll("\\s+", "");
            }
        }
        return "";
    }

    /**
     * singleTag is the clicked close icon, and the chip is taken to be its parent in
     * filterTagsLayout. The text view's tag gives the category and the icon's tag gives the index
     * into that category's list, so the matching entity is unchecked. An unknown category leaves
     * every list unchanged.
     */
    private void removeFilterTag(TextView filterTag, ImageView tagRemoveIcon, View singleTag) {
        View tagView = (View) singleTag.getParent();
        filterTagsLayout.removeView(tagView);
        String tag = (String) filterTag.getTag();
        int itemCheckIndex = (Integer) tagRemoveIcon.getTag();

        switch (tag) {
            case "price":
                priceFilters.get(itemCheckIndex).setChecked(false);
                break;
            case "language":
                languageFilters.get(itemCheckIndex).setChecked(false);
                break;
            case "author":
                authorFilters.get(itemCheckIndex).setChecked(false);
                break;
            case "publisher":
                publisherFilters.get(itemCheckIndex).setChecked(false);
                break;
        }
        // Refreshes whichever list the adapter currently shows, even when the chip belonged to a
        // different tab.
        filterAdapter.notifyDataSetChanged();
    }

    private void applyFilters(View view) {
        try {
            submitFilters();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tab handler points the adapter at its category's list and highlights that tab's label.
     * highlightTab takes 0 for price, 1 for language, 2 for author and 3 for publisher.
     */
    private void showPriceTab(View view) {
        filterAdapter.updateFilters(priceFilters, "price");
        highlightTab(0);
    }

    private void showLanguageTab(View view) {
        filterAdapter.updateFilters(languageFilters, "language");
        highlightTab(1);
    }

    private void showAuthorTab(View view) {
        filterAdapter.updateFilters(authorFilters, "author");
        highlightTab(2);
    }

    private void showPublisherTab(View view) {
        filterAdapter.updateFilters(publisherFilters, "publisher");
        highlightTab(3);
    }

    /**
     * Removes only the first chip tagged price, which is enough while price stays single-select.
     */
    private void removePriceTag() {
        if (filterTagsLayout.getChildCount() > 0) {
            for (int i = 0; i < filterTagsLayout.getChildCount(); i++) {
                View childView = filterTagsLayout.getChildAt(i);
                TextView filterTag = childView.findViewById(IdRes.tag_text);
                if (filterTag.getTag().equals("price")) {
                    filterTagsLayout.removeView(childView);
                    break;
                }
            }
        }
    }

    private void removeTagByText(String filterLabel) {
        if (filterTagsLayout.getChildCount() > 0) {
            for (int i = 0; i < filterTagsLayout.getChildCount(); i++) {
                View childView = filterTagsLayout.getChildAt(i);
                TextView filterTag = childView.findViewById(IdRes.tag_text);
                if (filterTag.getText().equals(filterLabel)) {
                    filterTagsLayout.removeView(childView);
                    break;
                }
            }
        }
    }

    private void removeTagByTypeAndIndex(String filterType, int position) {
        for (int i = 0; i < filterTagsLayout.getChildCount(); i++) {
            View childView = filterTagsLayout.getChildAt(i);
            TextView filterTag = childView.findViewById(IdRes.tag_text);
            ImageView tagIcon = childView.findViewById(IdRes.tag_icon);
            // The icon tag holds a boxed Integer, so the position is boxed too and compared with
            // equals; == would compare object identity instead of value.
            if (filterType.equals(filterTag.getTag()) && Integer.valueOf(position).equals(tagIcon.getTag())) {
                filterTagsLayout.removeView(childView);
                break;
            }
        }
    }

    /**
     * Clears and recreates every chip from the checked flags, in the order price, author,
     * language, publisher. A category whose list is null or empty also has its tab label hidden,
     * so that tab cannot be opened.
     */
    private void rebuildTags() {
        filterTagsLayout.removeAllViews();
        if (priceFilters != null && priceFilters.size() > 0) {
            for (int i = 0; i < priceFilters.size(); i++) {
                FiltersEntity price = priceFilters.get(i);
                if (price.isChecked()) {
                    addTagView(price.getLabel(), "price", i);
                }
            }
        } else {
            priceLabel.setVisibility(View.GONE);
        }
        if (authorFilters != null && authorFilters.size() > 0) {
            for (int i = 0; i < authorFilters.size(); i++) {
                FiltersEntity author = authorFilters.get(i);
                if (author.isChecked()) {
                    addTagView(author.getLabel(), "author", i);
                }
            }
        } else {
            authorLabel.setVisibility(View.GONE);
        }
        if (languageFilters != null && languageFilters.size() > 0) {
            for (int i = 0; i < languageFilters.size(); i++) {
                FiltersEntity lang = languageFilters.get(i);
                if (lang.isChecked()) {
                    addTagView(lang.getLabel(), "language", i);
                }
            }
        } else {
            languageLabel.setVisibility(View.GONE);
        }

        if (publisherFilters != null && publisherFilters.size() > 0) {
            for (int i = 0; i < publisherFilters.size(); i++) {
                FiltersEntity publisher = publisherFilters.get(i);
                if (publisher.isChecked()) {
                    addTagView(publisher.getLabel(), "publisher", i);
                }
            }
        } else {
            publisherLabel.setVisibility(View.GONE);
        }

    }

    /**
     * The selected tab gets a white background and the other three get gray; a position outside 0
     * to 3 changes nothing.
     */
    private void highlightTab(int position) {
        switch (position) {
            case 0:
                languageLabel.setBackgroundColor(getResources().getColor(ColorRes.gray));
                authorLabel.setBackgroundColor(getResources().getColor(ColorRes.gray));
                publisherLabel.setBackgroundColor(getResources().getColor(ColorRes.gray));
                priceLabel.setBackgroundColor(getResources().getColor(ColorRes.white));
                break;
            case 1:
                priceLabel.setBackgroundColor(getResources().getColor(ColorRes.gray));
                authorLabel.setBackgroundColor(getResources().getColor(ColorRes.gray));
                publisherLabel.setBackgroundColor(getResources().getColor(ColorRes.gray));
                languageLabel.setBackgroundColor(getResources().getColor(ColorRes.white));
                break;
            case 2:
                priceLabel.setBackgroundColor(getResources().getColor(ColorRes.gray));
                languageLabel.setBackgroundColor(getResources().getColor(ColorRes.gray));
                publisherLabel.setBackgroundColor(getResources().getColor(ColorRes.gray));
                authorLabel.setBackgroundColor(getResources().getColor(ColorRes.white));
                break;
            case 3:
                priceLabel.setBackgroundColor(getResources().getColor(ColorRes.gray));
                languageLabel.setBackgroundColor(getResources().getColor(ColorRes.gray));
                authorLabel.setBackgroundColor(getResources().getColor(ColorRes.gray));
                publisherLabel.setBackgroundColor(getResources().getColor(ColorRes.white));
                break;
        }
    }

    private void initViews() {
        RecyclerView recyclerView = findViewById(IdRes.filter_item_list);
        priceLabel = findViewById(IdRes.price_label);
        languageLabel = findViewById(IdRes.language_label);
        authorLabel = findViewById(IdRes.author_label);
        publisherLabel = findViewById(IdRes.publisher_label);
        Button submitFilters = findViewById(IdRes.apply_filter_button);
        submitFilters.setText(applicationLevel.getLocalizedString(StringRes.apply, "apply"));
        // The publisher tab shows the localized "instructor" string, not a publisher string.
        publisherLabel.setText(applicationLevel.getLocalizedString(StringRes.instructor, "instructor"));
        priceLabel.setText(applicationLevel.getLocalizedString(StringRes.price, "price"));
        authorLabel.setText(applicationLevel.getLocalizedString(StringRes.author, "author"));
        languageLabel.setText(applicationLevel.getLocalizedString(StringRes.language, "language"));

        // INVISIBLE keeps the author tab's space in the layout; rebuildTags may later switch it to
        // GONE if the author list is null or empty.
        if(SessionUtility.getInstance(this).isAuthorFilterHidden()) {
            authorLabel.setVisibility(View.INVISIBLE);
        }

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        // Price is the first list shown, which matches highlightTab(0) below.
        filterAdapter = new StoreFilterAdapter(this, priceFilters, "price");
        recyclerView.setAdapter(filterAdapter);
        highlightTab(0);

        submitFilters.setOnClickListener(view -> applyFilters(view));
        priceLabel.setOnClickListener(view -> showPriceTab(view));
        languageLabel.setOnClickListener(view -> showLanguageTab(view));
        authorLabel.setOnClickListener(view -> showAuthorTab(view));
        publisherLabel.setOnClickListener(view -> showPublisherTab(view));

        // Runs last because it may hide the labels found above, and it adds chips to
        // filterTagsLayout, which was set in onCreate.
        rebuildTags();
    }

    /**
     * The chip is inflated with no parent, so its layout params are set by hand, and the margins
     * are raw pixels. The text view's tag stores the category and the icon's tag stores the list
     * index; removeFilterTag and removeTagByTypeAndIndex read back that pair.
     */
    private void addTagView(String tagText, String selected, int selectedItemIndex) {
        LayoutInflater vi = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = vi.inflate(LayoutRes.removable_tags, null);
        ViewGroup.MarginLayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 10, 5, 10);
        v.setLayoutParams(params);
        TextView filter = v.findViewById(IdRes.tag_text);
        filter.setText(tagText.trim());
        filter.setTag(selected);
        ImageView clearFilter = v.findViewById(IdRes.tag_icon);
        clearFilter.setTag(selectedItemIndex);
        clearFilter.setOnClickListener(view -> removeFilterTag(filter, clearFilter, view));
        filterTagsLayout.addView(v);
    }

    /**
     * Starts from the incoming query so that keys for other fields are kept. For each non-null
     * category it puts the checked values, or removes that category's key when nothing is checked;
     * a null category leaves any existing key as it was. Price is stored as one string and the
     * others as arrays, and language sends language keys rather than labels.
     */
    private void submitFilters() throws JSONException {
        JSONObject filterObject = null;
        if (queryData.length() > 0) {
            filterObject = new JSONObject(queryData);
        } else {
            filterObject = new JSONObject();
        }
        String filterLabel = "";

        if (priceFilters != null) {
            final String price = getFirstCheckedLabel(priceFilters);
            if (price.length() > 0) {
                filterObject.put("galridex:resource.galridex:price", price);
                filterLabel = filterLabel + ", Price";
            } else {
                if (filterObject.has("galridex:resource.galridex:price")) {
                    filterObject.remove("galridex:resource.galridex:price");
                }
            }
        }

        if (languageFilters != null) {
            JSONArray languageArray = getCheckedLanguageKeys(languageFilters);
            if (languageArray.length() > 0) {
                filterObject.put("galridex:resource.galridex:language", languageArray);
                filterLabel = filterLabel + ", Lang";
            } else {
                if (filterObject.has("galridex:resource.galridex:language")) {
                    filterObject.remove("galridex:resource.galridex:language");
                }
            }
        }

        if (authorFilters != null) {
            JSONArray authorArray = getCheckedLabels(authorFilters);
            if (authorArray.length() > 0) {
                filterObject.put("galridex:resource.galridex:authors.galridex:author", authorArray);
                filterLabel = filterLabel + ", Author";
            } else {
                if (filterObject.has("galridex:resource.galridex:authors.galridex:author")) {
                    filterObject.remove("galridex:resource.galridex:authors.galridex:author");
                }
            }
        }

        if (publisherFilters != null) {
            JSONArray instructorArray = getCheckedLabels(publisherFilters);
            if (instructorArray.length() > 0) {
                filterObject.put("galridex:resource.galridex:publisher", instructorArray);
                filterLabel = filterLabel + ", Publisher";
            } else {
                if (filterObject.has("galridex:resource.galridex:publisher")) {
                    filterObject.remove("galridex:resource.galridex:publisher");
                }
            }
        }

        // Drops only the leading comma and keeps the space after it. With price and author
        // checked, ", Price, Author" becomes " Price, Author".
        if (filterLabel.length() > 0) {
            filterLabel = filterLabel.substring(1);
        }

        Intent data = new Intent();
        data.putExtra("FILTER_QUERY_DATA", filterObject.toString());
        data.putExtra("FILTER_LABEL", filterLabel);
        // The lists go back with their current checked flags, under the same keys that onCreate
        // reads.
        data.putExtra("PRICE_FILTER", priceFilters);
        data.putExtra("LANGUAGE_FILTER", languageFilters);
        data.putExtra("AUTHOR_FILTER", authorFilters);
        data.putExtra("PUBLISHER_FILTER", publisherFilters);

        // The caller receives 1 as the result code; it is neither RESULT_OK (-1) nor
        // RESULT_CANCELED (0).
        setResult(1, data);
        finish();
    }

    /**
     * Drops all chips and unchecks every entity but keeps every list's items, then returns the
     * adapter to the price tab.
     */
    private void clearFilters() {
        filterTagsLayout.removeAllViews();
        filtersCleared = true;
        if (priceFilters != null && priceFilters.size() > 0) {
            for (FiltersEntity filter : priceFilters) {
                filter.setChecked(false);
            }
        }
        if (authorFilters != null && authorFilters.size() > 0) {
            for (FiltersEntity filter : authorFilters) {
                filter.setChecked(false);
            }
        }
        if (languageFilters != null && languageFilters.size() > 0) {
            for (FiltersEntity filter : languageFilters) {
                filter.setChecked(false);
            }
        }
        if (publisherFilters != null && publisherFilters.size() > 0) {
            for (FiltersEntity filter : publisherFilters) {
                filter.setChecked(false);
            }
        }
        filterAdapter.updateFilters(priceFilters, "price");
        highlightTab(0);
    }

    /**
     * Collects the trimmed labels of checked entries in list order; an empty array makes
     * submitFilters remove that category's key.
     */
    private JSONArray getCheckedLabels(ArrayList<FiltersEntity> filters) {
        final JSONArray selectedLabels = new JSONArray();
        for (FiltersEntity filter : filters) {
            if (filter.isChecked()) {
                selectedLabels.put(filter.getLabel().trim());
            }
        }
        return selectedLabels;
    }

    /**
     * Like getCheckedLabels, but collects each checked entry's trimmed language key instead of its
     * label, so the query carries keys rather than display text.
     */
    private JSONArray getCheckedLanguageKeys(ArrayList<FiltersEntity> languageFilters) {
        final JSONArray selectedKeys = new JSONArray();
        for (FiltersEntity filter : languageFilters) {
            if (filter.isChecked()) {
                selectedKeys.put(filter.getLanguageKey().trim());
            }
        }
        return selectedKeys;
    }
}
