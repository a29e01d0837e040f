/*
 * Hosts the events entry page as a lazily loaded fragment. It owns one EntryUiLogic and forwards
 * its lifecycle, permission, activity-result, visibility and back-press callbacks to it. The view
 * comes entirely from the logic's createView, and page loading begins in lazyLoadData through the
 * ZAK check. onDestroyView releases the logic before the base class tears the view down.
 */
package us.zoom.zapp.onzoom.entrance;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import us.zoom.proguard.EntryPage;
import us.zoom.proguard.FragmentLifecycleCallback;
import us.zoom.uicommon.fragment.ZMILazyLoadFragment;

public final class ZMEventsEntryFragment extends ZMILazyLoadFragment implements FragmentLifecycleCallback, EntryPage {

    /**
     * Created together with this fragment, so the logic can reach the fragment's arguments,
     * activity and view-model store.
     */
    private final EntryUiLogic mLogic = new EntryUiLogic(this);

    /**
     * The bundle becomes the fragment arguments that loadUrl reads: url, plus the version, device,
     * time_zone and lang keys. Without a url, nothing is loaded.
     */
    public static ZMEventsEntryFragment newInstance(Bundle bundle) {
        ZMEventsEntryFragment fragment = new ZMEventsEntryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void lazyLoadData() {
        mLogic.checkZakAndLoad();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mLogic.onActivityResult(requestCode, resultCode, data);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return mLogic.createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Release runs before the base teardown, clearing the timeout, the ZAK listener and the
        // web view.
        mLogic.release();
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        mLogic.onHiddenChanged(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        mLogic.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        mLogic.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        mLogic.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Returns true whenever the logic has a title bar, so the press is consumed; it returns false
     * only when no title bar exists.
     */
    @Override
    public boolean onbackpressed() {
        return mLogic.onbackpressed();
    }
}
