/*
 * Join-by-email bar used for verification: after its parent's refresh it restyles the back button
 * and replaces the title. Its handler does not finish the activity on close; it raises an event on
 * a live event that observers take from the handler.
 */
package us.zoom.zapp.onzoom.titlebar;

import androidx.fragment.app.Fragment;

import us.zoom.proguard.MutableLiveEvent;
import us.zoom.videomeetings.R;

public class VerificationTitleBar extends JoinViaEmailTitleBar {

    private void applyVerificationLayout() {
        if (backButton != null) {
            backButton.setBackgroundResource(R.drawable.zm_v2_bg_small_text_btn_dark);
            backButton.setImageResource(R.drawable.zm_ic_btn_back_white);
        }
        if (titleView != null) {
            titleView.setText(R.string.zm_ze_verification_title_523701);
        }
    }

    @Override
    public void refreshView() {
        // Must follow super.refreshView so the verification title replaces the email join title
        // that the parent sets.
        super.refreshView();
        applyVerificationLayout();
    }

    @Override
    protected VerificationHandler getHandler(Fragment fragment) {
        return getViewModel(fragment, VerificationHandler.class);
    }

    public static class VerificationHandler extends FinishHandler {
        /**
         * Kept in the fragment-scoped handler, so code that gets VerificationHandler from the same
         * added fragment sees the same event.
         */
        private final MutableLiveEvent<Object> verifiedEvent = new MutableLiveEvent<>();

        @Override
        public void onClose(Fragment fragment) {
            // Emits a fresh Object as a signal instead of finishing the activity.
            verifiedEvent.setValue(new Object());
        }

        public MutableLiveEvent<Object> getVerifiedEvent() {
            return verifiedEvent;
        }
    }
}
