package us.zoom.proguard;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

/** What hosts a tree of compose pages: the activity they are attached to, if any, and closing it. */
public interface PageHost {
    @Nullable
    FragmentActivity getAttachedActivity();

    /** Closes the page tree, as when its last alert is dismissed. */
    void close();

    /** Asks the host to close the page tree; a host that keeps no meeting window just closes. */
    default void requestClosePage(ClosePageRequest request) {
        close();
    }
}
