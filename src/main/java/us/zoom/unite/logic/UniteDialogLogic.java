/*
 * Adapts the logic base for DialogFragment hosts. It adds the toast handling from UniteToastLogic,
 * and by default its UI callbacks are a UniteDefaultFragment built with a default builder.
 */
package us.zoom.unite.logic;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import java.util.List;

import us.zoom.proguard.IUniteUiCallbacks;

/**
 * A logic adapter to easy use in {@link DialogFragment}.
 *
 * @param <K>
 */
public abstract class UniteDialogLogic<K extends DialogFragment> extends UniteToastLogic<K> {


    public UniteDialogLogic(@NonNull K fragment) {
        this(fragment, new UniteDefaultFragment<>(fragment, new UniteBaseUi.UniteBaseUiBuilder<>(fragment)));
    }

    public UniteDialogLogic(@NonNull K fragment, IUniteUiCallbacks callbacks) {
        super(fragment, callbacks);
    }

    /**
     * Allowed URLs, home URL and title are all null here, and subclasses override these methods to
     * supply real values.
     */
    @Override
    public List<String> getAllowedUrls() {
        return null;
    }

    @Override
    public String getHomeUrl() {
        return null;
    }

    @Override
    public String getTitle() {
        return null;
    }
}
