package listeners;

/** Told when a screen's item has run to its end; each screen overrides the call it handles. */
public interface CompletionListener {

    default void onComplete() {
    }

    default void onCompletion() {
    }

    default void onEmpty() {
    }

    default void onUnsupported() {
    }
}
