package us.zoom.unite.logic;

import androidx.fragment.app.Fragment;

import com.belrozo.videobox.SimpleActivity;

/**
 * An UI that can be used in SimpleActivity.
 *
 * @param <F> {@link Fragment} Fragment
 */
public abstract class SimpleActivityUi<F extends Fragment> extends UniteBaseUi<F> {

    public SimpleActivityUi(F fragment) {
        super(fragment);
    }

    public SimpleActivityUi(F fragment, UniteBaseUiBuilder<F> builder) {
        super(fragment, builder);
    }

    @Override
    public void dismiss() {
        // Finishes the activity only when the host is a SimpleActivity. A null activity fails the
        // check, so other hosts only get a showing dialog dismissed.
        new FragmentDismisser<>(fragment.getActivity() instanceof SimpleActivity)
                .dismissFragment(fragment);
    }
}
