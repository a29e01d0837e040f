/*
 * Shows the discussion forum feeds as pages of a ViewPager linked to a TabLayout. onAttach fetches
 * the ApplicationLevel instance that onCreateView and onActivityCreated use for localized text.
 * onCreateView builds the three tab titles only when the session enables forum tabs and leaves
 * them null otherwise. onActivityCreated passes them to the pager adapter and then decorates or
 * hides the tabs.
 */
package com.galridex.reader.fragments;

import resources.DrawableRes;
import resources.IdRes;
import resources.LayoutRes;
import resources.StringRes;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.adapters.FeedPagerAdapter;
import com.galridex.reader.R;

import com.community.activities.MessageActivity;
import com.google.android.material.tabs.TabLayout;
import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.customviews.UnScrollableViewPager;
import com.galridex.reader.utility.SessionUtility;

public class DiscussionsFeedFragment extends Fragment {

	private Activity activity;
	private UnScrollableViewPager viewPager;
	private TabLayout tabLayout;
	private String[] tabTitles;
	/**
	 * Indexed by tab position alongside tabTitles; both have three entries in the same order.
	 */
	private final int[] tabIcons = {
			DrawableRes.ic_all,
			DrawableRes.ic_my_feed,
			DrawableRes.ic_trending
	};

	ApplicationLevel applicationLevel;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (getActivity() != null) {
			getActivity().setTitle(applicationLevel.getLocalizedString(StringRes.publicforum, "publicforum"));
		}

		FeedPagerAdapter tabAdapter = new FeedPagerAdapter(getChildFragmentManager(), tabTitles);

		viewPager.setAdapter(tabAdapter);
		tabLayout.setupWithViewPager(viewPager);
		// Keeping as many offscreen pages as there are tabs retains every page once it has been
		// created.
		viewPager.setOffscreenPageLimit(tabLayout.getTabCount());
		if (tabLayout.getTabCount() > 1) { // Show icons in tabs when more than 1 tab is present
			for (byte i = 0; i < tabLayout.getTabCount(); i++) {
				// Each tab gets a custom view with its title and a left icon, so position 1 shows
				// the "mine" title with ic_my_feed.
				TextView tab = (TextView) LayoutInflater.from(getActivity()).inflate(LayoutRes.custom_tab, null);
				tab.setText(tabTitles[i]);
				tab.setCompoundDrawablesWithIntrinsicBounds(tabIcons[i], 0, 0, 0);
				tabLayout.getTabAt(i).setCustomView(tab);
			}
		} else { // Hide tabs when there is at most one
			tabLayout.setVisibility(View.GONE);
		}
		// Inside MessageActivity the tabs are hidden even when several exist.
		if (getActivity() instanceof MessageActivity) {
			tabLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		applicationLevel = ApplicationLevel.getInstance();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View discussionFrag = inflater.inflate(LayoutRes.fragment_discussions_feed, container, false);
		viewPager = (UnScrollableViewPager) discussionFrag.findViewById(IdRes.store_home_viewpager);
		tabLayout = (TabLayout) discussionFrag.findViewById(IdRes.tabs);
		if (SessionUtility.getInstance(activity)
				.isForumTabsEnabled()) {
			tabTitles = new String[]{
					applicationLevel.getLocalizedString(StringRes.all, "all"),
					applicationLevel.getLocalizedString(StringRes.mine, "mine"),
					applicationLevel.getLocalizedString(StringRes.trending, "trending")
			};
		}
		return discussionFrag;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
