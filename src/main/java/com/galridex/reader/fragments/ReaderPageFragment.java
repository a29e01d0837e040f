package com.galridex.reader.fragments;

import android.os.Bundle;

/** A page of the fixed-format reader: PageFragment for the page id, read from source ("online" or "offline"). */
public class ReaderPageFragment extends PageFragment {

    public static ReaderPageFragment newInstance(String pageId, String source, int startPage) {
        ReaderPageFragment fragment = new ReaderPageFragment();
        Bundle args = new Bundle();
        args.putString("PAGE_ID", pageId);
        args.putString("SOURCE", source);
        args.putInt("POSITION", startPage);
        fragment.setArguments(args);
        return fragment;
    }
}
