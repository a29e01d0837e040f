package listeners;

/** The screen that a course item's status request (CourseStatusTask) reports back to. */
public interface DownloadListener {

    void showProgress();

    void onError(String message);

    void onItemCompleted(String message, String itemId);

    default void onNoInternet() {
    }

    /** Screens that name it so override this; the others get onNoInternet. */
    default void showNoInternetError() {
        onNoInternet();
    }
}
