/*
 * Adds defaults to the logic base that the fragment and dialog adapters share: a long toast with a
 * generic error string when web view creation fails, no header controller, and the permission
 * provider from DefaultPermissionProvider.getInstance.
 */
package us.zoom.unite.logic;

import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import us.zoom.proguard.DefaultPermissionProvider;
import us.zoom.proguard.IUniteUiCallbacks;
import us.zoom.proguard.PermissionProvider;
import us.zoom.proguard.ToastUtils;
import us.zoom.proguard.UniteJsBridge;
import us.zoom.videomeetings.R;

/**
 * A logic adapter to default show toast.
 *
 * @param <F>
 */
public abstract class UniteToastLogic<F extends Fragment> extends UniteLogicBase<F> {

    public UniteToastLogic(@NonNull F fragment, @Nullable IUniteUiCallbacks callbacks) {
        super(fragment, callbacks);
    }

    public UniteToastLogic(F fragment, IUniteUiCallbacks callbacks, boolean failIfNoInitParams) {
        super(fragment, callbacks, failIfNoInitParams);
    }

    /**
     * The variant that takes an existing UniteJsBridge for the base.
     */
    public UniteToastLogic(F fragment, IUniteUiCallbacks callbacks, UniteJsBridge ubijs) {
        super(fragment, callbacks, ubijs);
    }

    @Override
    public void showToast(ToastType toastType) {
        // Any other toast type is ignored, and CREATE_WEBVIEW_ERROR is the only type that exists.
        if (toastType == ToastType.CREATE_WEBVIEW_ERROR) {
            ToastUtils.show(R.string.zm_alert_unknown_error, Toast.LENGTH_LONG);
        }
    }

    @Nullable
    @Override
    public UniteHeaderController createTitleConfig() {
        // Returns null, so this adapter provides no header controller.
        return null;
    }

    @NonNull
    @Override
    public PermissionProvider getPermission() {
        return DefaultPermissionProvider.getInstance();
    }

}
