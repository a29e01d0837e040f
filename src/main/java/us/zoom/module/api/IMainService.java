package us.zoom.module.api;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import us.zoom.proguard.NavigationRequest;

/**
 * The host app's main service, as the events pages call it: its status bar, its fragment
 * navigation and its QR scanner. The program that loads these pages registers it with
 * ZmServiceLoader; without it the pages leave those parts alone.
 */
public interface IMainService {
    boolean isUserLogin();

    boolean queryIsLaunchFromSettingsByKey(String key);

    void sinkRenderStatusBar(boolean visible);

    void sinkNavigateFragmentPage(NavigationRequest request);

    void sinkShowQRCode(Fragment fragment, int requestCode, boolean fromSettings, int permissionRequestCode);

    void sinkHandleZoomEventQRCodeResult(Fragment fragment, Intent data);
}
