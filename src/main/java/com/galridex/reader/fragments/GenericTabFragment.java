/*
 * Inflates generic_tab_fragment and fills its two text views: the title comes from the TAB_TITLE
 * argument, or is empty when that key is absent, and the message is the localized
 * no_internet_connection2 string.
 */
package com.galridex.reader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.galridex.applicationlevel.ApplicationLevel;
import com.galridex.reader.R;

/**
 * What a home tab shows while the device is offline: the tab's title and the no-connection message.
 */
public class GenericTabFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requireArguments throws IllegalStateException if the fragment was created without an
        // arguments bundle.
        View view = inflater.inflate(R.layout.generic_tab_fragment, container, false);
        ((TextView) view.findViewById(R.id.tab_title)).setText(requireArguments().getString("TAB_TITLE", ""));
        ((TextView) view.findViewById(R.id.tab_message)).setText(ApplicationLevel.getInstance()
                .getLocalizedString(R.string.no_internet_connection2, "no_internet_connection2"));
        return view;
    }
}
