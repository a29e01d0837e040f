/*
 * Title bar for virtual events: createView inflates the layout and caches the back, title and
 * resize views, and refreshView binds the back button and recomputes the resize button. Clicks
 * resolve their handler through getHandler, so subclasses swap in their own onClose by overriding
 * that method. The resize button is shown only when the lobby user matches the logged-in user and
 * the host activity is not SimpleActivity.
 */
package us.zoom.zapp.onzoom.titlebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belrozo.videobox.SimpleActivity;

import us.zoom.proguard.MeetingSession;
import us.zoom.proguard.SessionManager;
import us.zoom.proguard.TitleBarHandler;
import us.zoom.proguard.ViewUtils;
import us.zoom.proguard.ZoomMeetingSession;
import us.zoom.videomeetings.R;

public class VirtualTitleBar extends AbsOnZoomTitleBar {

    /**
     * Protected so JoinViaEmailTitleBar and VerificationTitleBar can restyle them after
     * refreshView.
     */
    protected TextView titleView;
    protected ImageButton backButton;
    protected View resizeButton;

    @Override
    public View createView() {
        if (fragment == null) {
            return null;
        }
        final Context context = fragment.getContext();
        View view = null;
        if (context != null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.zm_zoom_event_title_layout, null);
        }
        if (view != null) {
            backButton = view.findViewById(R.id.ze_btn_back);
            titleView = view.findViewById(R.id.ze_txt_title);
            resizeButton = view.findViewById(R.id.ze_btn_resize);
        }
        return view;
    }

    @Override
    void sendAction(Action action) {
        // The base routes close, resize and scan to the handler first; UPDATE_RESIZE_UI is then
        // handled here only.
        super.sendAction(action);
        switch (action) {
            case UPDATE_RESIZE_UI:
                updateResizeButton();
                break;
            default:
                break;
        }
    }

    // Determine if the current UI is in SimpleActivity.
    private boolean isInSimpleActivity() {
        return fragment != null && fragment.getActivity() instanceof SimpleActivity;
    }
    private boolean isLobbyUserSameAsLogin() {
        // False when there is no current session or it is not a ZoomMeetingSession.
        MeetingSession currentSession = SessionManager.getCurrentSession();
        if (currentSession instanceof ZoomMeetingSession) {
            return ((ZoomMeetingSession) currentSession).getMeetingController().isLobbyUserIdSameAsLoginUserId();
        }
        return false;
    }

    private void updateResizeButton() {
        if (resizeButton != null) {
            // For example, a matching lobby user inside a SimpleActivity host gives GONE.
            resizeButton.setVisibility(isLobbyUserSameAsLogin() && !isInSimpleActivity()? View.VISIBLE : View.GONE);
            // The listener is set even when the button is hidden.
            resizeButton.setOnClickListener(this);
        }
    }

    @Override
    public void refreshView() {
        bindClickListeners();
        updateResizeButton();
    }

    @Override
    protected VirtualHandler getHandler(Fragment fragment) {
        return getViewModel(fragment, VirtualHandler.class);
    }

    @Override
    public void adjustForTablet() {
        // Hides back on tablets but bindClickListeners still binds it.
        if (backButton != null && fragment != null) {
            final FragmentActivity activity = fragment.getActivity();
            if (activity != null && ViewUtils.isTablet(activity)) {
                ViewUtils.setVisibility(backButton, View.GONE);
            }
        }
    }

    @Override
    void bindClickListeners() {
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null || fragment == null) {
            return;
        }

        // Dynamic dispatch picks the subclass handler, so in JoinViaEmailTitleBar back finishes
        // the activity.
        TitleBarHandler handler = getHandler(fragment);
        final int id = view.getId();
        if (id == R.id.ze_btn_back) {
            handler.onClose(fragment);
        } else if (id == R.id.ze_btn_resize) {
            handler.onResize(fragment);
        }
    }

    /**
     * An empty subclass so getViewModel has a distinct class to key the instance on.
     */
    public static class VirtualHandler extends TitleBarHandler {

    }
}
