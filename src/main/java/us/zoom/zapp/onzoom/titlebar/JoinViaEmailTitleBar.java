/*
 * Virtual title bar for joining by email: after the base refresh it hides the resize button and
 * sets a fixed title, and its FinishHandler closes by finishing the host activity.
 */
package us.zoom.zapp.onzoom.titlebar;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import us.zoom.videomeetings.R;

public class JoinViaEmailTitleBar extends VirtualTitleBar {

    private void applyEmailJoinLayout() {
        if (resizeButton != null) {
            resizeButton.setVisibility(View.GONE);
        }
        if (titleView != null) {
            titleView.setText(R.string.zm_ze_join_via_email_title_523701);
        }
    }

    @Override
    public void refreshView() {
        // Must follow super.refreshView, whose updateResizeButton may make the resize button
        // visible; applying the layout afterwards keeps it hidden.
        super.refreshView();
        applyEmailJoinLayout();
    }

    @Override
    protected FinishHandler getHandler(Fragment fragment) {
        return getViewModel(fragment, FinishHandler.class);
    }

    public static class FinishHandler extends VirtualHandler {

        @Override
        public void onClose(Fragment fragment) {
            Activity activity = fragment.getActivity();
            if (activity != null) {
                activity.finish();
            }
        }
    }
}
