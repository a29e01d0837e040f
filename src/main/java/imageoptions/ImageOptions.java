package imageoptions;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

/** The image-loading options the screens share. */
public class ImageOptions {

    /** Images fade in as they arrive. */
    public static DrawableTransitionOptions defaultTransition() {
        return DrawableTransitionOptions.withCrossFade();
    }
}
