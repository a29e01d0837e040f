/*
 * Base for title bars that build a header view for a fragment and pass button presses and actions
 * to a TitleBarHandler looked up from that fragment. A fragment must be set with setFragment
 * before createView or sendAction do anything, and detach clears it so later actions are ignored.
 * Each action or click asks the subclass's getHandler for its handler, which comes from
 * getViewModel: a handler scoped to the fragment once it is added, or a fresh unshared instance
 * before that.
 */
package us.zoom.zapp.onzoom.titlebar;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import us.zoom.proguard.TitleBarHandler;

public abstract class AbsOnZoomTitleBar implements View.OnClickListener {
    /**
     * Null before setFragment and after detach; sendAction returns early while it is null.
     */
    protected Fragment fragment;

    /**
     * Returns this so a caller can chain createView straight after, as OnZoomTitleBarSwitch does.
     */
    public AbsOnZoomTitleBar setFragment(Fragment fragment) {
        this.fragment = fragment;
        return this;
    }


    void sendAction(Action action) {
        sendAction(action, null);
    }

    <T> void sendAction(Action action, T actionArgs) {
        // Only UPDATE_CHEVRON, RESIZE_EVENT and SCAN_QR reach the handler here; the other actions
        // fall to default and are handled only by subclass overrides that call this first.
        if (fragment == null) {
            return;
        }
        //push action to view model
        TitleBarHandler handler = getHandler(fragment);
        switch (action) {
            // UPDATE_CHEVRON closes through the handler rather than changing the chevron view.
            case UPDATE_CHEVRON:
                handler.onClose(fragment);
                break;
            case RESIZE_EVENT:
                handler.onResize(fragment);
                break;
            case SCAN_QR:
                handler.onScan(fragment);
                break;
            default:
                break;
        }
    }


    /**
     * Subclasses replace or extend this; the base version only rebinds the click listeners.
     */
    public void refreshView() {
        bindClickListeners();
    }

    public enum Action {
        UPDATE_CHEVRON,
        UPDATE_RESIZE_UI,
        RESIZE_EVENT,
        SCAN_QR,
        MODIFY_TITLE,
        MODIFY_SUBTITLE,
        MENU_STATUS
    }


    public abstract View createView();

    abstract <T extends TitleBarHandler> T getHandler(Fragment fragment);

    public void detach() {
        fragment = null;
    }

    /**
     * A fragment that is not added cannot be used with ViewModelProvider, so a new instance is
     * built; it is not shared and its state is lost after the call.
     */
    protected final <T extends TitleBarHandler> T getViewModel(Fragment fragment, Class<T> handlerClass) {
        if (!fragment.isAdded()) {
            try {
                // Needs an accessible no-argument constructor, which the public static handler
                // classes in this package have.
                return handlerClass.newInstance();
            } catch (IllegalAccessException | InstantiationException e) {
                // Falls back to a plain TitleBarHandler through an unchecked cast.
                return (T) new TitleBarHandler();
            }
        }
        // The same fragment and class give back the same instance on each call, so state held in a
        // handler lasts across clicks.
        return new ViewModelProvider(fragment).get(handlerClass);
    }

    abstract void adjustForTablet();

    abstract void bindClickListeners();
}
