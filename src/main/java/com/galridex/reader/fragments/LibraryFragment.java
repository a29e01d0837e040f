/*
 * Hosts the library tab pager. It builds a LibraryPagerAdapter from the TAB_TITLE and SEARCH_QUERY
 * arguments, links it to the host activity's TabLayout and sets the activity title. When storage
 * access is missing, an alert first offers to request it. Three public static flags are shared
 * with other code, kept across instance-state saves, and two are reset when the view is destroyed.
 * The call order matters: onAttach stores the activity, onCreateView finds the pager and tabs, and
 * onActivityCreated wires them up.
 */
package com.galridex.reader.fragments;

import resources.IdRes;
import resources.LayoutRes;
import api.ApiClient;
import api.ApiResponse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.adapters.LibraryPagerAdapter;
import com.galridex.reader.R;
import navigation.TabType;

import com.google.android.material.tabs.TabLayout;
import com.galridex.reader.utility.AppUtils;
import com.galridex.reader.utility.SessionUtility;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LibraryFragment extends Fragment {

    /**
     * Static, so one value is shared by every instance and any code that reads these flags.
     */
    public static boolean downloadBookFlag = false;
    public static boolean allBookFlag = false;
    public static boolean downloadingFlag = false;
    private Activity hostActivity;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Defaults used when no arguments are given: the LIBRARY tab name and no sub tab.
     */
    private String tabTitle = TabType.LIBRARY.name(), subTabTitle = "";

    /**
     * Dismisses the alert first, then asks the activity for the permissions with request code 1;
     * the unused index matches the button callback shape.
     */
    private void requestStoragePermissions(final String[] permissions, final DialogInterface dialogInterface, final int i) {
        dialogInterface.dismiss();
        ActivityCompat.requestPermissions(getActivity(), permissions, 1);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores the shared flags saved by onSaveInstanceState.
        if (savedInstanceState != null) {
            downloadingFlag = savedInstanceState.getBoolean("downloading_flag");
            allBookFlag = savedInstanceState.getBoolean("all_book_flag");
            downloadBookFlag = savedInstanceState.getBoolean("download_book_flag");

        }
        // From API 33 storage is not granted (the manifest keeps it to older SDKs): the media permission stands in.
        final String[] permissions = {Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                ? "android.permission.READ_MEDIA_IMAGES" : "android.permission.WRITE_EXTERNAL_STORAGE"};
        // The alert cannot be cancelled by tapping outside, so the user must pick Allow or Cancel;
        // the setup below runs either way, since show() does not block.
        if (hostActivity != null && !AppUtils.hasPermissions(getActivity(), permissions)) {
            new AlertDialog.Builder(hostActivity).setMessage("You don't have storage permission. Please allow these permissions to view book images, download eBooks and have a seamless experience.")
                    .setCancelable(false)
                    .setPositiveButton("Allow", (dialog1, which) -> requestStoragePermissions(permissions, dialog1, which))
                    .setNegativeButton("Cancel", (dialog1, which) -> dialog1.dismiss())
                    .show();
        }
        Bundle bundle = getArguments();
        String searchQuery = "";

        if (bundle != null) {
            tabTitle = bundle.getString("TAB_TITLE");
            subTabTitle = bundle.getString("SUB_TAB_TITLE");
            searchQuery = bundle.getString("SEARCH_QUERY");
        }

        hostActivity.setTitle(tabTitle);

        LibraryPagerAdapter adapter = new LibraryPagerAdapter(
                getChildFragmentManager(), tabTitle, searchQuery);
        viewPager.setAdapter(adapter);
        // "My eBooks" keeps 3 offscreen pages and opens the third page (index 2) for sub tab "All
        // eBooks" or any non-empty search; other tabs keep 2 and open the first page.
        if (tabTitle.equals("My eBooks")) {
            viewPager.setOffscreenPageLimit(3);
            if (subTabTitle.equals("All eBooks") || searchQuery.length() > 0) {
                viewPager.setCurrentItem(2);
            }
        } else {
            viewPager.setOffscreenPageLimit(2);
        }

        // Called after the adapter is set, so the tabs are built from the adapter's pages.
        tabLayout.setupWithViewPager(viewPager);

        // Syncing happens only when online and saved offline data exists.
        if (AppUtils.isNetworkAvailable(hostActivity)) {
            String offlineSessionData = SessionUtility.getInstance(hostActivity).getOfflineSessionData();
            if (!offlineSessionData.isEmpty()) {
                syncOfflineSession(offlineSessionData);
            }
        }

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.hostActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(LayoutRes.library_fragment, container, false);
        viewPager = view.findViewById(IdRes.organizationLibraryViewPager);
        // The TabLayout lives in the activity's layout, not this fragment's view, so hostActivity
        // must already be set by onAttach.
        tabLayout = hostActivity.findViewById(IdRes.tabs);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // downloadingFlag is left as is here; only the two book flags are cleared.
        downloadBookFlag = false;
        allBookFlag = false;

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("downloading_flag", downloadingFlag);
        outState.putBoolean("all_book_flag", allBookFlag);
        outState.putBoolean("download_book_flag", downloadBookFlag);
    }

    private void syncOfflineSession(final String offlineSessionData) {
        // The post runs off the main thread; the response is used only to decide whether to clear
        // the saved data.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {

                Map<String, Object> params = new HashMap<>();
                params.put("data", offlineSessionData);

                try {
                    // keeps the checked IOException handler below valid
                    if (false) {
                        throw (IOException) null;
                    }
                    ApiResponse response = ApiClient.post("users/readSession/offline/sync", params);

                    // Only HTTP 200 clears the offline data; a null response, another status, or a
                    // logged exception keeps it for the next sync.
                    if (response != null && response.getStatusCode() == 200) {
                        SessionUtility.getInstance(hostActivity).clearOfflineSession();
                    }
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
        }.execute();
    }
}
