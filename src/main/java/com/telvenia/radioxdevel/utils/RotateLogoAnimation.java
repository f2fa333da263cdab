/*
 * Spins the view a full turn about its vertical centre line by turning a Camera rotation, driven
 * by the eased time, into each frame's matrix. The size captured in initialize sets the pivot.
 */
package com.telvenia.radioxdevel.utils;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * One full turn of the logo around its vertical axis. The logo is edge-on at about 70% of the
 * duration, when LogoAnimationListener swaps its image, and the animation then ends so the
 * listener can refresh the title.
 */
public class RotateLogoAnimation extends Animation {

    private static final long DURATION_MS = 1000;

    private final Camera camera = new Camera();
    private float centerX;
    private float centerY;

    public RotateLogoAnimation() {
        setDuration(DURATION_MS);
        setInterpolator(new AccelerateDecelerateInterpolator());
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        Matrix matrix = t.getMatrix();
        // save and restore keep each frame's rotation from adding to the previous one.
        camera.save();
        // The logo is edge-on when the eased time is 0.25 (90°, about 333 ms in) and again at 0.75
        // (270°, about 667 ms in).
        camera.rotateY(360f * interpolatedTime);
        camera.getMatrix(matrix);
        camera.restore();
        // Moving the centre to the origin before the rotation and back after it makes the view
        // turn about its middle rather than its left edge.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
