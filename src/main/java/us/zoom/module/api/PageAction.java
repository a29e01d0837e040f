package us.zoom.module.api;

/** What a navigation request does with its fragment page. */
public enum PageAction {
    ADD,
    REPLACE,
    REMOVE
}
