package com.galridex.reader.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.Fragment;

import com.galridex.reader.utility.SessionUtility;

/**
 * The store's description page of an item in a web view: ITEM_TYPE names the store section
 * (assessments, packages ...) and ITEM_WEB_URL the item's web id, as the share links build it.
 */
public class AssessmentFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        WebView webView = new WebView(requireContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        Bundle args = requireArguments();
        webView.loadUrl("https://" + SessionUtility.getInstance(requireContext()).getOrgDomainName()
                + "/store/" + args.getString("ITEM_TYPE") + "/description/" + args.getString("ITEM_WEB_URL"));
        return webView;
    }
}
