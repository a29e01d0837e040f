/*
 * The same adapter as the dialog variant, but for any Fragment. It also exposes the base
 * constructor that takes failIfNoInitParams.
 */
package us.zoom.unite.logic;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.List;

import us.zoom.proguard.IUniteUiCallbacks;

/**
 * A logic adapter to easy use in {@link Fragment}.
 *
 * @param <K>
 */
public abstract class UniteFragmentLogic<K extends Fragment> extends UniteToastLogic<K> {

    public UniteFragmentLogic(@NonNull K fragment) {
        // Builds default callbacks: a UniteDefaultFragment around a UniteBaseUiBuilder for the
        // same fragment.
        super(fragment, new UniteDefaultFragment<>(fragment, new UniteBaseUi.UniteBaseUiBuilder<>(fragment)));
    }

    public UniteFragmentLogic(@NonNull K fragment, @Nullable IUniteUiCallbacks callbacks) {
        super(fragment, callbacks);
    }

    public UniteFragmentLogic(K fragment, IUniteUiCallbacks callbacks, boolean failIfNoInitParams) {
        super(fragment, callbacks, failIfNoInitParams);
    }

    /**
     * Allowed URLs, home URL and title stay null until a subclass overrides them.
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
