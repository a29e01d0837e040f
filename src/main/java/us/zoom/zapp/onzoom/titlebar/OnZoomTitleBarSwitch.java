/*
 * Keeps one title bar per Type, builds each the first time its type is selected, and forwards
 * view, action and layout calls to the bar of the current type. The constructor seeds DEFAULT with
 * a DefaultTitleBar and makes it current. Bars are kept after switching types, so detachFragments
 * clears the fragment on every cached bar.
 */
package us.zoom.zapp.onzoom.titlebar;

import android.view.View;

import androidx.fragment.app.Fragment;

import java.util.HashMap;
import java.util.Map;

public class OnZoomTitleBarSwitch {
    private Type currentType;
    private final Map<Type, AbsOnZoomTitleBar> titleBars;

    /**
     * Maps a name or a URL type number to a title bar type; anything unknown gives DEFAULT.
     */
    public enum Type {
        VIRTUAL("Virtual", 1),
        IN_PERSON("InPerson", 2),
        DEFAULT("default", -1);
        private final String mUniqueName;
        private final int mUrlType;

        Type(String uniqueName, int urlType) {
            this.mUniqueName = uniqueName;
            this.mUrlType = urlType;
        }

        /**
         * Matching is case-sensitive and null gives DEFAULT; for example "InPerson" gives
         * IN_PERSON but "inperson" gives DEFAULT.
         */
        public static Type get(String uniqueName) {
            if (VIRTUAL.mUniqueName.equals(uniqueName)) {
                return VIRTUAL;
            } else if (IN_PERSON.mUniqueName.equals(uniqueName)) {
                return IN_PERSON;
            }
            return Type.DEFAULT;
        }

        /**
         * For example 1 gives VIRTUAL, 2 gives IN_PERSON, and 0 or -1 give DEFAULT.
         */
        public static Type get(int urlType) {

            if (VIRTUAL.mUrlType == urlType) {
                return VIRTUAL;
            } else if (IN_PERSON.mUrlType == urlType) {
                return IN_PERSON;
            }
            return Type.DEFAULT;
        }
    }

    private AbsOnZoomTitleBar createTitleBar(Type type) {
        // DEFAULT is already in the map from the constructor, so setCurrentType does not reach
        // here for it; the default branch builds a VirtualTitleBar.
        switch (type) {
            case IN_PERSON:
                return new InPersonTitleBar();
            case VIRTUAL:
            default:
                return new VirtualTitleBar();
        }
    }

    public void setCurrentType(Type type) {
        this.currentType = type;
        // An existing bar is reused with its cached views and fragment. A null type fails, because
        // the switch in createTitleBar throws NullPointerException on null.
        if (!titleBars.containsKey(currentType)) {
            titleBars.put(type, createTitleBar(currentType));
        }
    }

    public OnZoomTitleBarSwitch() {
        this.currentType = Type.DEFAULT;
        titleBars = new HashMap<Type, AbsOnZoomTitleBar>();
        titleBars.put(currentType, new DefaultTitleBar());
    }

    public void attachDefaultFragment(Fragment fragment) {
        this.attachFragment(Type.DEFAULT, fragment);
    }

    public Type getCurrentType() {
        return currentType;
    }

    /**
     * Switches type if needed, sets the fragment and inflates; for DEFAULT the result is null
     * because DefaultTitleBar builds no view.
     */
    public View createTitleBarView(Type type, Fragment fragment) {
        if (!currentType.equals(type)) {
            setCurrentType(type);
        }
        AbsOnZoomTitleBar titleBar = titleBars.get(currentType);
        if (titleBar == null) return null;
        return titleBar.setFragment(fragment).createView();
    }

    /**
     * Does not change the current type, and does nothing if no bar exists yet for that type.
     */
    public void attachFragment(Type type, Fragment fragment) {
        AbsOnZoomTitleBar titleBar = titleBars.get(type);
        if (titleBar == null) return;
        titleBar.setFragment(fragment);
    }


    /**
     * VirtualTitleBar overrides this one-argument form, so UPDATE_RESIZE_UI updates the resize
     * button only when sent through here.
     */
    public void sendAction(AbsOnZoomTitleBar.Action action) {
        AbsOnZoomTitleBar titleBar = titleBars.get(currentType);
        if (titleBar == null) return;
        titleBar.sendAction(action);
    }

    /**
     * Goes to the two-argument form, which handles MODIFY_TITLE and MODIFY_SUBTITLE for in-person
     * bars.
     */
    public void sendAction(AbsOnZoomTitleBar.Action action, Object actionArgs) {
        AbsOnZoomTitleBar titleBar = titleBars.get(currentType);
        if (titleBar == null) return;
        titleBar.sendAction(action, actionArgs);
    }


    /**
     * Covers every cached bar, not only the current one.
     */
    public void detachFragments() {
        for (AbsOnZoomTitleBar titleBar : titleBars.values()) {
            titleBar.detach();
        }
    }

    public void refreshView() {
        AbsOnZoomTitleBar titleBar = titleBars.get(currentType);
        if (titleBar == null) return;
        titleBar.refreshView();
    }

    /**
     * Hides back or chevron buttons on tablets, so call it after refreshView, which can make the
     * chevron visible again.
     */
    public void adjustLayout() {
        AbsOnZoomTitleBar titleBar = titleBars.get(currentType);
        if (titleBar == null) return;
        titleBar.adjustForTablet();
    }
}
