/*
 * Wraps an already inflated home screen hierarchy. bind finds the drawer by its id and stores it,
 * and getRoot returns that same drawer, so the binding's root and its only field are one object.
 */
package app.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.galridex.reader.R;

/**
 * Binding for activity_home_screen: the drawer that is its root.
 */
public final class ActivityHomeScreenBinding implements ViewBinding {

    @NonNull
    public final DrawerLayout drawerLayout;

    private ActivityHomeScreenBinding(@NonNull DrawerLayout drawerLayout) {
        this.drawerLayout = drawerLayout;
    }

    @NonNull
    @Override
    public DrawerLayout getRoot() {
        return drawerLayout;
    }

    @NonNull
    public static ActivityHomeScreenBinding bind(@NonNull View rootView) {
        return new ActivityHomeScreenBinding((DrawerLayout) rootView.findViewById(R.id.drawer_layout));
    }
}
