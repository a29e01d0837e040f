/*
 * Runs a search screen made of a text field, a list of recent searches and a tabbed pager of
 * result fragments. In full mode there are four tabs, and queries go through the shared
 * CatalogViewModel, which reports back the tab to select and whether the search found nothing. In
 * live-sessions mode there is one tab, and queries go straight to that page's fragment. Recent
 * searches are read from and written to SessionUtility. The screen switches between the
 * suggestions list, the tabbed results and an empty-state panel, and onCreate must fix the mode
 * first because titles, listeners and tabs all read showAllTabs.
 */
package com.galridex.reader.activity;

import AppResources.ColorRes;
import AppResources.IdRes;
import AppResources.LayoutRes;
import AppResources.StringRes;
import app.catalog.CatalogViewModel;

import com.galridex.reader.R;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapters.SearchSuggestionAdapter;

import com.google.android.material.tabs.TabLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.fragments.PackageListFragment;
import com.galridex.reader.fragments.PackageListFragment2;
import com.galridex.reader.fragments.WebinarSearchFragment;
import com.galridex.reader.fragments.LibrarySearchFragment;
import com.galridex.reader.fragments.LibrarySearchFragment2;
import com.galridex.reader.home.activities.BaseActivity;
import com.galridex.reader.utility.CommonUtility;
import com.galridex.reader.utility.ScreenUtils;
import com.galridex.reader.utility.SessionUtility;
import com.galridex.reader.utility.EdgeToEdgeKt;
import com.galridex.reader.utility.BundleKeys;
import androidx.core.content.res.ResourcesCompat;
import models.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

public class LibrarySearchActivity extends BaseActivity {

    private AppCompatEditText searchInput;
    private ViewPager viewPager;
    private TabLayout tabLayout;


    private LibrarySearchFragment allFragment;
    private LibrarySearchFragment2 chaptersFragment;
    private PackageListFragment coursesFragment;
    private PackageListFragment2 packagesFragment;
    private WebinarSearchFragment liveSessionsFragment;

    private ApplicationLevel appLevel;
    private String[] tabTitles;
    private CatalogViewModel searchViewModel;
    private ConstraintLayout emptyView;
    private LinearLayoutCompat mainLayout;
    private AppCompatTextView recentSearchesText;
    private RecyclerView suggestionsRecycler;
    private AppCompatImageButton clearButton;
    private AppCompatImageButton backButton;
    private View divider;
    private SessionUtility sessionUtility;

    // False when the screen is opened with search type 1: only the live sessions page is shown
    private Boolean showAllTabs;

    /**
     * Starts in full mode; onCreate may switch it off before any view or tab is built.
     */
    public LibrarySearchActivity() {
        this.showAllTabs = Boolean.TRUE;
    }

    // ─── Lifecycle ────────────────────────────────────────────────────────────

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutRes.activity_library_search);
        EdgeToEdgeKt.enableEdgeToEdge(this, findViewById(IdRes.rootLayout), false);
        appLevel = ApplicationLevel.getInstance();
        sessionUtility = SessionUtility.getInstance(appLevel);
        // A missing extra yields 0, which keeps full mode; only the value 1 selects live-sessions
        // mode.
        int searchType = getIntent().getIntExtra(BundleKeys.KEY_SEARCH_TYPE, 0);
        if(searchType == 1){
            this.showAllTabs = Boolean.FALSE;
        }

        // setupTabs indexes tabTitles by tab position, so its length must match
        // SearchPagerAdapter.getCount: 4 in full mode, 1 otherwise.
        if (this.showAllTabs) {
            tabTitles = new String[]{
                    appLevel.getLocalizedString(StringRes.all_tab, "all_tab"),
                    appLevel.getLocalizedString(StringRes.chapter_tab, "chapters_tab"),
                    appLevel.getLocalizedString(StringRes.courses, "courses"),
                    appLevel.getLocalizedString(StringRes.packages_tab, "packages_tab")
            };
        } else {
            tabTitles = new String[]{
                    appLevel.getLocalizedString(StringRes.live_sessions, "live_sessions"),
            };
        }

        tabLayout = findViewById(IdRes.tabs);
        searchViewModel = new ViewModelProvider(this).get(CatalogViewModel.class);
        searchInput = findViewById(IdRes.edt_search);
        viewPager = findViewById(IdRes.view_pager);
        emptyView = findViewById(IdRes.clEmptyView);
        mainLayout = findViewById(IdRes.llMain);
        recentSearchesText = findViewById(IdRes.txt_recent_searches);
        suggestionsRecycler = findViewById(IdRes.rv_suggestions);
        clearButton = findViewById(IdRes.ib_clear_search);
        backButton = findViewById(IdRes.ib_back);
        divider = findViewById(IdRes.viewDivider);
        recentSearchesText.setText(appLevel.getLocalizedString(StringRes.your_recent_searches, "your_recent_searches"));
        // setupTabs must run before loadRecentSearches, because in full mode loadRecentSearches
        // reaches setResultsVisible, which calls resetToAllTab and needs tab 0 to exist.
        setupListeners();
        setupTabs();

        searchInput.requestFocus();
        ScreenUtils.INSTANCE.showKeyboard(searchInput, this);
        loadRecentSearches();
        // Observers are registered last, after every view they touch has been looked up and the
        // pager has an adapter.
        observeViewModel();
    }

    @Override
    public void onBackPressed() {
        // Hides the soft keyboard before the default back handling finishes the screen.
        CommonUtility.hideKeyboard(this, searchInput);
        super.onBackPressed();
    }

    // ─── Tab handling ─────────────────────────────────────────────────────────

    private void selectTab(String tabName) {
        // The bounds check matters in live-sessions mode: "Courses" maps to 2, which is not below
        // the tab count of 1, so the request is ignored.
        int index = tabIndexFor(tabName);
        if (index >= 0 && index < tabLayout.getTabCount()) {
            TabLayout.Tab tab = tabLayout.getTabAt(index);
            if (tab != null) {
                tab.select();
                viewPager.setCurrentItem(index, true);
            }
        }
    }

    // Maps a tab name to its pager position; unknown names go to the first tab
    private int tabIndexFor(String tabName) {
        // tabName must not be null, because a switch on a null String throws NullPointerException.
        switch (tabName) {
            case "Chapters":
                return 1;
            case "Courses":
                return 2;
            case "Packages":
                return 3;
            default:
                return 0;
        }
    }

    private void resetToAllTab() {
        // Tab 0 exists in both modes, so this lookup has a tab to select whenever the tabs have
        // been set up.
        viewPager.setCurrentItem(0, true);
        tabLayout.getTabAt(0).select();
    }

    // ─── ViewModel ────────────────────────────────────────────────────────────

    private void observeViewModel() {
        // The view model publishes a tab name such as "Chapters", and selectTab turns it into a
        // pager position.
        searchViewModel.getSelectedTabLiveData().observe(this, this::selectTab);

        searchViewModel.getSelectedTabLiveData().observe(this, tab -> {
            selectTab(tab);
        });

        // A no-results signal swaps the pager, tabs, divider and suggestions for the empty-state
        // panel; false restores them.
        searchViewModel.getNoResults().observe(this, visible -> {
            setEmptyStateVisible(visible);
        });
    }

    // ─── Search logic ─────────────────────────────────────────────────────────

    private void performSearch() {
        String query = searchInput.getText().toString();
        // Only queries of three or more characters are searched: "ab" does nothing, "abc" runs a
        // search.
        if (query.length() > 2) {
            // GONE here hides the suggestions and heading; in full mode it also shows the pager
            // and tabs so results can appear.
            setResultsVisible(View.GONE);
            CommonUtility.hideKeyboard(this, searchInput);
            // Full mode records the query with addRecentSearch and hands it to the view model.
            // Live-sessions mode searches the single fragment directly and records the query with
            // saveSearch, which is the history that loadRecentSearches later reads through
            // getSearchHistory.
            if (this.showAllTabs) {
                sessionUtility.addRecentSearch(query);
                searchViewModel.search(query);
            } else {
                // liveSessionsFragment is assigned by the adapter when page 0 is created or
                // restored, so this path relies on the pager having built that page.
                liveSessionsFragment.search(query);
                sessionUtility.saveSearch(query);
            }
        }
    }

    private void resetToFirstPage() {
        // Jumps to page 0 with no scroll animation; it runs once, shortly after setupTabs.
        viewPager.setCurrentItem(0);
    }

    // ─── Listeners setup ─────────────────────────────────────────────────────

    private void setupListeners() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // In full mode any edit first hides the empty state. Non-empty text then switches
                // back to suggestions, which hides the pager and tabs, so typing after a search
                // hides the old results until the next search. Empty text only hides the clear
                // button. Live-sessions mode only toggles the clear button.
                if (showAllTabs) {
                    setEmptyStateVisible(false);
                    if (editable.toString().isEmpty()) {
                        clearButton.setVisibility(View.GONE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                        setResultsVisible(View.VISIBLE);
                    }
                } else {
                    if (editable.toString().isEmpty()) {
                        clearButton.setVisibility(View.GONE);
                    } else {
                        clearButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        searchInput.setOnEditorActionListener((v, actionId, event) -> {
            // The soft keyboard's search action arrives with a null event; for a hardware key only
            // ACTION_DOWN is accepted, so the key-up does not run a second search. Returning true
            // consumes the action.
            if (actionId == EditorInfo.IME_ACTION_SEARCH
                    && (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
                performSearch();
                return true;
            }
            return false;
        });

        clearButton.setOnClickListener(this::onClearClicked);
        backButton.setOnClickListener(this::onBackClicked);
    }

    // ─── Click handlers ───────────────────────────────────────────────────────

    private void onClearClicked(View v) {
        clearSearch();
    }

    private void clearSearch() {
        setEmptyStateVisible(false);
        // Setting empty text fires afterTextChanged, which hides the clear button before the
        // suggestions are reloaded.
        searchInput.setText("");
        searchInput.requestFocus();
        ScreenUtils.INSTANCE.showKeyboard(searchInput, this);
        // Reloading picks up any searches saved since the list was last built.
        loadRecentSearches();
    }

    private void onBackClicked(View v) {
        CommonUtility.hideKeyboard(this, searchInput);
        // Closing is posted 100 ms later on the main looper, after the request to hide the
        // keyboard.
        new Handler(Looper.getMainLooper()).postDelayed(() -> closeScreen(), 100);
    }

    private void closeScreen() {
        finish();
    }

    // ─── Recent searches ──────────────────────────────────────────────────────

    private void loadRecentSearches() {
        ArrayList<SearchResult> suggestions = new ArrayList<>();
        // LinkedHashSet keeps insertion order, and reversing it puts the last-inserted entry
        // first: a set of [a, b, c] is shown as c, b, a.
        if (this.showAllTabs) {
            LinkedHashSet<String> recentSearches = sessionUtility.getRecentSearches();
            List<String> reversed = new ArrayList<>(recentSearches);
            Collections.reverse(reversed);
            for (String search : reversed) {
                // Entries whose title equals one already added are skipped, so each title appears
                // once.
                if (!containsSuggestion(suggestions, search)) {
                    suggestions.add(new SearchResult(search));
                }
            }
            if (!suggestions.isEmpty()) {
                setResultsVisible(View.VISIBLE);
                SearchSuggestionAdapter suggestionAdapter = new SearchSuggestionAdapter(this, suggestions, true);
                suggestionsRecycler.setAdapter(suggestionAdapter);
            } else {
                // In full mode the suggestions area is shown even when it is empty, so the pager
                // and tabs stay hidden until a search runs.
                setResultsVisible(View.VISIBLE);
            }
        } else {
            // Live-sessions history is shown in stored order without removing duplicates; an empty
            // history hides the list and its heading.
            List<String> recentSearches = sessionUtility.getSearchHistory();
            for (String search : recentSearches) {
                suggestions.add(new SearchResult(search));
            }
            if (suggestions.size() > 0) {
                setResultsVisible(View.VISIBLE);
                SearchSuggestionAdapter suggestionAdapter = new SearchSuggestionAdapter(this, suggestions, true);
                suggestionsRecycler.setAdapter(suggestionAdapter);
            } else {
                setResultsVisible(View.GONE);
            }
        }

    }

    /**
     * Linear scan with case-sensitive String.equals; "Java" and "java" count as different entries.
     */
    private boolean containsSuggestion(List<SearchResult> suggestions, String query) {
        for (SearchResult item : suggestions) {
            if (item.getTitle().equals(query)) {
                return true;
            }
        }
        return false;
    }

    // ─── Suggestion item click ────────────────────────────────────────────────

    public void onSuggestionsClick(SearchResult searchResult) {
        CommonUtility.hideKeyboard(this, searchInput);
        // Setting the text fires afterTextChanged, which brings back the suggestions view before
        // performSearch switches to results.
        searchInput.setText(searchResult.getTitle());
        // Puts the cursor at the end of the inserted title. A title shorter than three characters
        // is not searched.
        searchInput.setSelection(searchResult.getTitle().length());
        performSearch();
    }

    // ─── ViewPager + Tabs setup ───────────────────────────────────────────────

    private void setupTabs() {
        SearchPagerAdapter adapter = new SearchPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        // setupWithViewPager creates one tab per adapter page, titled by getPageTitle; the loop
        // below then replaces each tab with a custom view showing tabTitles.
        tabLayout.setupWithViewPager(viewPager);
        for (byte i = 0; i < tabLayout.getTabCount(); i++) {
            TextView tabText = (TextView) LayoutInflater.from(this).inflate(LayoutRes.custom_tab, null);
            tabText.setText(tabTitles[i]);
            Typeface custom_font = ResourcesCompat.getFont(this, R.font.manrope_bold);
            tabText.setTypeface(custom_font);
            // Tab 0 starts selected, so only it gets the primary colour; the listener below keeps
            // the colours in step after that.
            if (i == 0) {
                tabText.setTextColor(ContextCompat.getColor(this, ColorRes.colorPrimary));
            } else {
                tabText.setTextColor(ContextCompat.getColor(this, ColorRes.colorNeutral10));
            }
            tabLayout.getTabAt(i).setCustomView(tabText);
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

            public void onTabSelected(TabLayout.Tab tab) {
                // Looks up the custom view's text through the IdRes.tab id, so the custom_tab
                // layout's TextView must carry that id.
                TextView tabText = tab.view.findViewById(IdRes.tab);
                tabText.setTextColor(ContextCompat.getColor(LibrarySearchActivity.this, ColorRes.colorPrimary));
            }

            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tabText = tab.view.findViewById(IdRes.tab);
                tabText.setTextColor(ContextCompat.getColor(LibrarySearchActivity.this, ColorRes.colorNeutral10));
            }

            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        // The Handler has no looper argument, so it posts to the looper of the calling thread,
        // which is the main thread in onCreate. After 100 ms the pager moves back to page 0.
        new Handler().postDelayed(this::resetToFirstPage, 100);
    }

    // ─── View state helpers ───────────────────────────────────────────────────

    private void setEmptyStateVisible(Boolean visible) {
        // Hiding a panel that is already gone returns early, so ordinary typing does not force the
        // pager, tabs and suggestions visible on every keystroke.
        if (!visible && emptyView.getVisibility() == View.GONE) {
            return;
        }
        if (visible) {
            emptyView.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
            suggestionsRecycler.setVisibility(View.GONE);
            recentSearchesText.setVisibility(View.GONE);
            tabLayout.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
            suggestionsRecycler.setVisibility(View.VISIBLE);
            recentSearchesText.setVisibility(View.VISIBLE);
            tabLayout.setVisibility(View.VISIBLE);
            divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The argument is the visibility of the suggestions list. In full mode VISIBLE shows the
     * suggestions, jumps back to the first tab and hides the pager and tabs; any other value shows
     * the pager and tabs. Live-sessions mode changes only the suggestions and heading.
     */
    private void setResultsVisible(int visibility) {
        if (this.showAllTabs) {
            if (visibility == View.VISIBLE) {
                resetToAllTab();
                viewPager.setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
            } else {
                viewPager.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.VISIBLE);
            }
            suggestionsRecycler.setVisibility(visibility);
            recentSearchesText.setVisibility(visibility);
        } else {
            suggestionsRecycler.setVisibility(visibility);
            recentSearchesText.setVisibility(visibility);

        }

    }

    // ─── ViewPager adapter ────────────────────────────────────────────────────

    class SearchPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        public SearchPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Must match the length of tabTitles built in onCreate.
            return showAllTabs?4:1;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // When a fragment is restored, FragmentPagerAdapter finds the existing instance by tag
            // and does not call getItem. Capturing it here keeps liveSessionsFragment pointing at
            // the live instance that performSearch uses.
            Object item = super.instantiateItem(container, position);
            if (!showAllTabs && position == 0 && item instanceof WebinarSearchFragment) {
                liveSessionsFragment = (WebinarSearchFragment) item;
            }
            return item;
        }

        @Override
        public Fragment getItem(int position) {

            // Each fragment is created once and cached in a field, with KEY_FROM_SEARCH set to
            // true. In live-sessions mode every position returns the same fragment; getCount
            // limits the positions to 0.
            if (!showAllTabs) {
                if (position == 0) {
                    if (liveSessionsFragment == null) {
                        liveSessionsFragment = new WebinarSearchFragment();
                        Bundle arguments = new Bundle();
                        arguments.putBoolean(BundleKeys.KEY_FROM_SEARCH, true);
                        liveSessionsFragment.setArguments(arguments);
                    }
                    return liveSessionsFragment;
                } else {
                    if (liveSessionsFragment == null) {
                        liveSessionsFragment = new WebinarSearchFragment();
                        Bundle arguments = new Bundle();
                        arguments.putBoolean(BundleKeys.KEY_FROM_SEARCH, true);
                        liveSessionsFragment.setArguments(arguments);
                    }
                    return liveSessionsFragment;
                }
            } else {
                // Positions 0 to 3 are the all, chapters, courses and packages pages, in the same
                // order that tabIndexFor uses.
                switch (position) {
                    case 0:
                        if (allFragment == null) {
                            allFragment = new LibrarySearchFragment();
                            Bundle arguments = new Bundle();
                            arguments.putBoolean(BundleKeys.KEY_FROM_SEARCH, true);
                            allFragment.setArguments(arguments);
                        }
                        return allFragment;
                    case 1:
                        if (chaptersFragment == null) {
                            chaptersFragment = new LibrarySearchFragment2();
                            Bundle arguments = new Bundle();
                            arguments.putBoolean(BundleKeys.KEY_FROM_SEARCH, true);
                            chaptersFragment.setArguments(arguments);
                        }
                        return chaptersFragment;
                    case 2:
                        if (coursesFragment == null) {
                            coursesFragment = new PackageListFragment();
                            Bundle arguments = new Bundle();
                            arguments.putBoolean(BundleKeys.KEY_FROM_SEARCH, true);
                            coursesFragment.setArguments(arguments);
                        }
                        return coursesFragment;
                    case 3:
                        if (packagesFragment == null) {
                            packagesFragment = new PackageListFragment2();
                            Bundle arguments = new Bundle();
                            arguments.putBoolean(BundleKeys.KEY_FROM_SEARCH, true);
                            packagesFragment.setArguments(arguments);
                        }
                        return packagesFragment;
                    default:
                        if (allFragment == null) {
                            allFragment = new LibrarySearchFragment();
                            Bundle arguments = new Bundle();
                            arguments.putBoolean(BundleKeys.KEY_FROM_SEARCH, true);
                            allFragment.setArguments(arguments);
                        }
                        return allFragment;
                }
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {


            // These titles feed setupWithViewPager; the visible text then comes from the custom
            // tab views filled from tabTitles.
            if (!showAllTabs) {
                switch (position) {
                    case 0:
                        return appLevel.getLocalizedString(StringRes.live_sessions, "live_sessions");
                    default:
                        return appLevel.getLocalizedString(StringRes.courses, "courses");
                }
            } else {

                switch (position) {

                    case 0:
                        return appLevel.getLocalizedString(StringRes.all_tab, "all_tab");
                    case 1:
                        return appLevel.getLocalizedString(StringRes.chapter_tab, "chapter_tab");
                    case 2:
                        return appLevel.getLocalizedString(StringRes.courses, "courses");
                    case 3:
                        return appLevel.getLocalizedString(StringRes.packages_tab, "packages_tab");
                    default:
                        return appLevel.getLocalizedString(StringRes.all_tab, "all_tab");
                }

            }
        }
    }
}
