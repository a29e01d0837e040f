/*
 * Relays the ZAK manager's callbacks into two one-shot events that EntryUiLogic observes: a
 * failure publishes its error code, and a refresh publishes the new ZAK string. EntryUiLogic
 * registers it with the manager and removes it in release.
 */
package us.zoom.zapp.onzoom.entrance;

import androidx.lifecycle.ViewModel;

import us.zoom.proguard.DigitalSignageZakManager;
import us.zoom.proguard.LiveEvent;

public class EntryViewModel extends ViewModel implements DigitalSignageZakManager.Listener {
    private final LiveEvent<Integer> errorCode = new LiveEvent<>();
    private final LiveEvent<String> refreshResult = new LiveEvent<>();

    LiveEvent<Integer> getErrorCode() {
        return errorCode;
    }

    LiveEvent<String> getRefreshResult() {
        return refreshResult;
    }

    @Override
    public void onFailed(int errorCode) {
        this.errorCode.setValue(errorCode);
    }

    @Override
    public void onRefreshed(String zak) {
        refreshResult.setValue(zak);
    }
}
