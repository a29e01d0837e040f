/*
 * Abstract binding for the video layout that holds a card, a progress bar, the root and a
 * VideoView; ActivityVideoBindingImpl finds these views and passes them to the constructor.
 */
package bindings;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.google.android.material.card.MaterialCardView;

public abstract class VideoCardBinding extends ViewDataBinding {

    @NonNull
    public final MaterialCardView card;
    @NonNull
    public final ProgressBar progress;
    @NonNull
    public final RelativeLayout rlRoot;
    @NonNull
    public final VideoView videoView;

    /**
     * Stores each view as given; the order card, progress, root, video does not follow the slot
     * numbers the subclass uses.
     */
    public VideoCardBinding(Object component, View view, int variables, MaterialCardView card,
                            ProgressBar progress,
                            RelativeLayout rlRoot, VideoView videoView) {
        super(component, view, variables);
        this.card = card;
        this.progress = progress;
        this.rlRoot = rlRoot;
        this.videoView = videoView;
    }
}
