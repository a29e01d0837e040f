package app.listeners;

import android.view.View;

/**
 * A click listener that a binding gives each clickable view: a click is handed back to the binding
 * with the source id it was created with, so one method serves every view.
 */
public class ClickHandler implements View.OnClickListener {

    /** Receives the clicks of the views that share one ClickHandler owner. */
    public interface ClickCallback {
        void handleClick(int sourceId, View callbackArg);
    }

    private final ClickCallback callback;
    private final int sourceId;

    public ClickHandler(ClickCallback callback, int sourceId) {
        this.callback = callback;
        this.sourceId = sourceId;
    }

    @Override
    public void onClick(View view) {
        callback.handleClick(sourceId, view);
    }
}
