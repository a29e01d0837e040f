/*
 * Title bar for in-person events: createView inflates the layout and caches six child views,
 * refreshView sets the QR button's visibility from login state and the chevron's from a settings
 * query, then binds listeners. Clicks go through dispatchClick to the InPersonHandler given by
 * createHandler, which getHandler also returns, so subclasses change both paths with one override.
 * sendAction adds title and subtitle changes after the base routing. Until createView has run, the
 * view fields are null and refreshView, sendAction title changes and bindClickListeners do nothing
 * to views.
 */
package us.zoom.zapp.onzoom.titlebar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import us.zoom.module.api.IMainService;
import us.zoom.proguard.MeetingSession;
import us.zoom.proguard.SessionManager;
import us.zoom.proguard.StringUtils;
import us.zoom.proguard.TitleBarHandler;
import us.zoom.proguard.ZmServiceLoader;
import us.zoom.proguard.ViewUtils;
import us.zoom.proguard.ZoomMeetingSession;
import us.zoom.videomeetings.R;
import us.zoom.zapp.onzoom.EntryZakViewModel;

public class InPersonTitleBar extends AbsOnZoomTitleBar {

    /**
     * The view fields are null before createView, or if the context was null and nothing was
     * inflated.
     */
    private View chevronButton;
    private View qrCodeButton;
    private TextView titleView;

    private TextView subtitleView;


    @Override
    protected TitleBarHandler getHandler(Fragment fragment) {
        return createHandler(fragment);
    }

    /**
     * Protected so EventsEntryTitleBar can change its visibility.
     */
    protected ImageView refreshButton;

    protected View infoButton;

    @Override
    public void refreshView() {
        IMainService iMainService =
                (IMainService) ZmServiceLoader.getService(IMainService.class);
        if (qrCodeButton != null) {
            // Hidden when the main service is missing or reports no logged-in user.
            qrCodeButton.setVisibility(iMainService != null && iMainService.isUserLogin() ? View.VISIBLE : View.GONE);
        }
        if (chevronButton != null) {
            // Shown only when the service exists and reports a launch from settings for the key
            // "Evetns"; this resets any hiding done by adjustForTablet, so that should run after
            // this method.
            chevronButton.setVisibility(iMainService != null && iMainService.queryIsLaunchFromSettingsByKey("Evetns") ? View.VISIBLE : View.GONE);
        }
        // Runs after the visibility updates because it checks VISIBLE before binding the QR and
        // info buttons.
        bindClickListeners();
    }

    @Override
    public View createView() {
        if (fragment == null) {
            return null;
        }
        final Context context = fragment.getContext();
        View view = null;
        if (context != null) {
            // Inflated without a parent, so the caller attaches the view and applies layout
            // params.
            view = LayoutInflater.from(context).inflate(
                    R.layout.zm_zoom_event_inperson_title_layout, null);
        }
        if (view != null) {
            chevronButton = view.findViewById(R.id.ze_btn_chevron);
            qrCodeButton = view.findViewById(R.id.ze_btn_qrcode);
            titleView = view.findViewById(R.id.ze_txt_title);
            subtitleView = view.findViewById(R.id.ze_txt_subtitle);
            infoButton = view.findViewById(R.id.ze_btn_info);
            refreshButton = view.findViewById(R.id.ze_btn_refresh);
        }
        return view;
    }

    private void setTitle(String title) {
        if (titleView != null) {
            // sendAction passes only String arguments, so a null title does not arrive here
            // through that path.
            titleView.setText(String.valueOf(title));
        }
    }

    @Override
    <T> void sendAction(Action action, T actionArgs) {
        // The base routing runs first, so chevron, resize and scan actions reach the handler
        // before the title and subtitle cases.
        super.sendAction(action, actionArgs);
        switch (action) {
            case MODIFY_TITLE:
                // A non-String argument, including null, leaves the title unchanged.
                if (actionArgs instanceof String) {
                    this.setTitle((String) actionArgs);
                }
                break;
            case MODIFY_SUBTITLE:
                if (actionArgs instanceof String) {
                    this.setSubtitle((String) actionArgs);
                } else {
                    this.setSubtitle(null);
                }
                break;
            default:
                break;
        }
    }

    private void setSubtitle(String subtitle) {
        if (subtitleView != null) {
            // Null or empty text hides the view but leaves its old text in place.
            if (!StringUtils.isEmpty(subtitle)) {
                if (subtitleView.getVisibility() != View.VISIBLE) {
                    subtitleView.setVisibility(View.VISIBLE);
                }
                subtitleView.setText(subtitle);
            } else {
                if (subtitleView.getVisibility() == View.VISIBLE) {
                    subtitleView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void dispatchClick(
            Fragment fragment, InPersonHandler handler, int id) {
        // Ids that match none of the four buttons are ignored.
        if (id == R.id.ze_btn_chevron) {
            handler.onClose(fragment);
        } else if (id == R.id.ze_btn_qrcode) {
            handler.onScan(fragment);
        } else if (id == R.id.ze_btn_info) {
            handler.showHybridInfo();
        } else if (id == R.id.ze_btn_refresh) {
            handler.refreshEvents(fragment);
        }
    }

    protected InPersonHandler createHandler(Fragment fragment) {
        return getViewModel(fragment, InPersonHandler.class);
    }

    @Override
    void adjustForTablet() {
        // Hides the chevron on tablets only if createView and setFragment have both run.
        if (chevronButton != null && fragment != null) {
            final FragmentActivity activity = fragment.getActivity();
            if (activity != null && ViewUtils.isTablet(activity)) {
                ViewUtils.setVisibility(chevronButton, View.GONE);
            }
        }
    }

    @Override
    void bindClickListeners() {
        // The chevron and refresh buttons are bound whatever their visibility; the QR and info
        // buttons only if visible now, so a button hidden at every bind gets no listener.
        if (chevronButton != null) {
            chevronButton.setOnClickListener(this);
        }
        if (qrCodeButton != null && qrCodeButton.getVisibility() == View.VISIBLE) {
            qrCodeButton.setOnClickListener(this);
        }
        if (infoButton != null && infoButton.getVisibility() == View.VISIBLE) {
            infoButton.setOnClickListener(this);
        }
        if (refreshButton != null) {
            refreshButton.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == null || fragment == null) {
            return;
        }

        // The handler is looked up per click, scoped to the fragment if it is added.
        dispatchClick(fragment, createHandler(fragment), view.getId());

    }

    public static class InPersonHandler extends TitleBarHandler {

        /**
         * Does nothing unless the current session is a ZoomMeetingSession.
         */
        public void showHybridInfo() {
            MeetingSession currentSession = SessionManager.getCurrentSession();
            if (currentSession instanceof ZoomMeetingSession) {
                ((ZoomMeetingSession) currentSession).getMeetingController().
                        onHybridInfoEvent("");
            }
        }

        public void refreshEvents(Fragment fragment) {
            // Uses the fragment's own ViewModel scope, so the signal reaches the same
            // EntryZakViewModel instance any other code gets from that fragment.
            ViewModelProvider provider = new ViewModelProvider(fragment);
            EntryZakViewModel zakViewModel = provider.get(EntryZakViewModel.class);
            // The new Object serves only as a signal value.
            zakViewModel.sendAction(new Object());
        }


    }
}
