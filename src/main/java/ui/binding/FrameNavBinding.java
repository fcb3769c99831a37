/*
 * Holds final references to a frame container and a bottom navigation view, both set only by the
 * constructor.
 */
package ui.binding;

import android.widget.FrameLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;

public final class FrameNavBinding {

    public final FrameLayout frameContainer;
    public final BottomNavigationView bottomNavigation;

    public FrameNavBinding(FrameLayout frameContainer, BottomNavigationView bottomNavigation) {
        this.frameContainer = frameContainer;
        this.bottomNavigation = bottomNavigation;
    }
}
