/*
 * Animation that moves a view linearly between two offsets and, unless rotation is disabled, turns
 * it about the Y axis with a Camera around a configured centre. initialize resolves the offsets as
 * absolute values and creates the Camera only when disableRotate is false. applyTransformation
 * interpolates the offset and angle for each frame and places the pivot at centerX and centerY.
 */
package ru.belnotra.atlas.android.widget.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.os.Build;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Translate3dAnimation extends Animation
{
    private float mFromXDelta;
    private float mToXDelta;
    private float mFromYDelta;
    private float mToYDelta;

    /**
     * Held by reference, not copied, so initialize and every frame read the caller's object.
     */
    private Configuration mConfig;

    private Camera mCamera;

    public static final class Configuration
    {
        public float fromXDelta;
        public float fromYDelta;

        public float toXDelta;
        public float toYDelta;

        //Для вращения через камеру
        public float fromDegrees;
        public float toDegrees;

        public float centerX;
        public float centerY;

        public boolean disableRotate;
    }

    public Translate3dAnimation(Configuration config)
    {
        mConfig = config;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t)
    {
        float fromX = mFromXDelta;
        float fromY = mFromYDelta;

        // Example: from 100 to 200 at interpolatedTime 0.25 gives 125.
        if (mFromXDelta != mToXDelta)
            fromX = mFromXDelta + ((mToXDelta - mFromXDelta) * interpolatedTime);

        if (mFromYDelta != mToYDelta)
            fromY = mFromYDelta + ((mToYDelta - mFromYDelta) * interpolatedTime);

        final Matrix matrix = t.getMatrix();

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT)
            t.setAlpha(.999f);

        // A null camera means rotation is disabled, so the matrix carries only translation.
        if (null != mCamera)
        {
            float fromDegrees = mConfig.fromDegrees;

            // Example: 0 to -90 at interpolatedTime 0.5 gives -45 degrees.
            final float degrees = fromDegrees + ((mConfig.toDegrees - fromDegrees) * interpolatedTime);

            final Camera camera = mCamera;

            camera.save();
            camera.translate(0.0f, 0.0f, 0.0f);

            camera.rotateY(degrees);

            // Overwrites the transformation matrix with the camera's rotation.
            camera.getMatrix(matrix);
            camera.restore();
        }

        final float centerX = mConfig.centerX;
        final float centerY = mConfig.centerY;

        // Moves the pivot to the origin before the rotation and back after it, plus the current
        // offset, so the card turns about its centre while travelling.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(fromX + centerX, fromY + centerY);
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight)
    {
        super.initialize(width, height, parentWidth, parentHeight);

        // Type 0 is Animation.ABSOLUTE, so resolveSize returns the configured pixel values
        // unchanged.
        mFromXDelta = resolveSize(0, mConfig.fromXDelta, width, parentWidth);
        mToXDelta = resolveSize(0, mConfig.toXDelta, width, parentWidth);

        mFromYDelta = resolveSize(0, mConfig.fromYDelta, height, parentHeight);
        mToYDelta = resolveSize(0, mConfig.toYDelta, height, parentHeight);

        if(!mConfig.disableRotate)
            mCamera = new Camera();
    }
}
