/*
 * Title bar for the DEFAULT type that builds no view and binds no listeners; its empty
 * DefaultHandler subclass gives getViewModel its own class to key the fragment-scoped instance on.
 */
package us.zoom.zapp.onzoom.titlebar;

import android.view.View;

import androidx.fragment.app.Fragment;

import us.zoom.proguard.TitleBarHandler;

public class DefaultTitleBar extends AbsOnZoomTitleBar{
    public static class DefaultHandler extends TitleBarHandler {}

    @Override
    public View createView() {
        // Returning null makes OnZoomTitleBarSwitch.createTitleBarView give null for the DEFAULT
        // type.
        return null;
    }

    @Override
    void adjustForTablet() {

    }

    @Override
    void bindClickListeners() {

    }

    @Override
    public DefaultHandler getHandler(Fragment fragment) {
        return getViewModel(fragment, DefaultHandler.class);
    }

    @Override
    public void onClick(View view) {

    }
}
