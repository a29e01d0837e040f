package imagerequest;

import com.bumptech.glide.request.RequestOptions;

/** The Glide request options the lists share. */
public class ImageRequestOptions {

    /** Plain loading: the image as it is. */
    public static RequestOptions defaults() {
        return new RequestOptions();
    }

    /** Avatars are cropped to a circle. */
    public static RequestOptions avatarOptions() {
        return RequestOptions.circleCropTransform();
    }
}
