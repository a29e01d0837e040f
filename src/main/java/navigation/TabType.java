package navigation;

/** The home screen's tabs, as the screens that open home name them (GO_TO_TAB). */
public enum TabType {
    STORE, LIBRARY, COMMUNITY, AFFILIATE, BOOKMARKS, REFERRERS, ACCOUNT, LIVE_SESSIONS
}
