/*
 * An Animation that rotates its target about the Y axis through a Camera on each frame, and
 * switches which of two views is visible at the midpoint. reverse() swaps the two views and
 * negates the angle, so the same instance turns the card back.
 */
package animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a card over about its vertical axis: the face shows until half way, then the back.
 * reverse() turns it from the back to the face.
 */
public class FlipAnimation extends Animation {

    private final Camera camera = new Camera();
    private View fromView;
    private View toView;
    private boolean forward = true;

    public FlipAnimation(View fromView, View toView) {
        this.fromView = fromView;
        this.toView = toView;
        // With fill-after off, the rotation is not kept once the run ends.
        setFillAfter(false);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    public void reverse() {
        forward = false;
        View face = toView;
        toView = fromView;
        fromView = face;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The angle runs from 0 to 180 over the animation, and past the midpoint 180 is taken off.
        // So 0.25 gives 45 and 0.75 gives -45, and the newly shown view ends flat rather than
        // mirrored.
        float degrees = (float) (180.0 * interpolatedTime);
        if (interpolatedTime >= 0.5f) {
            degrees -= 180.f;
            fromView.setVisibility(View.GONE);
            toView.setVisibility(View.VISIBLE);
        }
        if (!forward) degrees = -degrees;
        Matrix matrix = t.getMatrix();
        // The Camera is a field reused on every frame; save and restore stop one frame's rotation
        // from adding to the next.
        camera.save();
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();
    }
}
