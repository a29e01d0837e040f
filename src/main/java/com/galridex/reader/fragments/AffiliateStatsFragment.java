package com.galridex.reader.fragments;

import androidx.fragment.app.Fragment;

/**
 * The affiliate sales tab of the home screen, for the period in its DAYS argument; the figures are shown inside this host.
 */
public class AffiliateStatsFragment extends Fragment {
}
