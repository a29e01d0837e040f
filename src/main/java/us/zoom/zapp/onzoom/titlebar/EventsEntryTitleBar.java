/*
 * In-person title bar for the events entry page: it hides the info button, shows the refresh
 * button, and closes the page by asking the main service to remove ZMEventsEntryFragment.
 * attachAndCreateView sets the fragment and inflates the view in one step. Both handler hooks
 * return EventsEntryHandler, so actions and clicks reach the same onClose.
 */
package us.zoom.zapp.onzoom.titlebar;

import android.view.View;

import androidx.fragment.app.Fragment;

import us.zoom.module.api.IMainService;
import us.zoom.module.api.PageAction;
import us.zoom.proguard.NavigationRequest;
import us.zoom.proguard.TitleBarHandler;
import us.zoom.proguard.ZmServiceLoader;
import us.zoom.zapp.onzoom.entrance.ZMEventsEntryFragment;

public final class EventsEntryTitleBar extends InPersonTitleBar {

    /**
     * Public entry point that goes through InPersonTitleBar's two-argument version with null
     * arguments, so MODIFY_SUBTITLE sent this way hides the subtitle.
     */
    @Override
    public void sendAction(Action action) {
        sendAction(action, null);
    }

    @Override
    public void detach() {
        fragment = null;
    }

    @Override
    protected TitleBarHandler getHandler(Fragment fragment) {
        return getEventsEntryHandler(fragment);
    }

    @Override
    protected InPersonHandler createHandler(Fragment fragment) {
        return getEventsEntryHandler(fragment);
    }

    /**
     * Runs before super.refreshView because bindClickListeners there binds the info button only
     * while it is visible; hiding it first leaves it unbound.
     */
    private void updateButtonVisibility() {
        if (infoButton != null) {
            infoButton.setVisibility(View.GONE);
        }
        if (refreshButton != null) {
            refreshButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void refreshView() {
        updateButtonVisibility();
        super.refreshView();
    }

    /**
     * Needs a fragment with a context, or createView returns null.
     */
    public View attachAndCreateView(Fragment fragment) {
        this.fragment = fragment;
        return createView();
    }

    protected EventsEntryHandler getEventsEntryHandler(Fragment fragment) {
        return getViewModel(fragment, EventsEntryHandler.class);
    }

    public static class EventsEntryHandler extends InPersonHandler {

        @Override
        public void onClose(Fragment fragment) {
            // If the service is not registered, closing does nothing.
            IMainService mainService =
                    (IMainService) ZmServiceLoader.getService(IMainService.class);
            if(mainService != null){
                NavigationRequest request = new NavigationRequest(PageAction.REMOVE, ZMEventsEntryFragment.class, ZMEventsEntryFragment.class.getName());
                // The remove request is marked as not added to the back stack.
                request.setAddToBackStack(false);
                mainService.sinkNavigateFragmentPage(request);
            }
        }
    }
}
