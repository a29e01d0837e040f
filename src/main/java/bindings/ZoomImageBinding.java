/*
 * Abstract binding holding a single ZoomImageView, which ItemZoomImageBinding supplies from its
 * mapped slot 1.
 */
package bindings;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.community.activities.ZoomImageView;

public abstract class ZoomImageBinding extends ViewDataBinding {

    @NonNull
    public final ZoomImageView zoomImage;

    public ZoomImageBinding(Object component, View view, int variables,
                            ZoomImageView zoomImage) {
        super(component, view, variables);
        this.zoomImage = zoomImage;
    }
}
