package us.zoom.proguard;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

/** What hosts a tree of compose pages: the activity they are attached to, if any. */
public interface PageHost {
    @Nullable
    FragmentActivity getAttachedActivity();
}
