package listeners;

/** The screen that a course item's status request (CourseStatusTask) reports back to. */
public interface DownloadListener {

    void showProgress();

    void onError(String message);

    /** The item is recorded as done; screens that fetch the item's file name it onItemDownloaded. */
    default void onItemCompleted(String message, String itemId) {
        onItemDownloaded(message, itemId);
    }

    default void onItemDownloaded(String courseId, String itemId) {
    }

    default void onDataReady() {
    }

    default void onNoInternet() {
    }

    /** Screens that name it so override this; the others get onNoInternet. */
    default void showNoInternetError() {
        onNoInternet();
    }
}
