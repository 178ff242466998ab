/*
 * Stand-in for a view animation library: c.a(views) picks the views, one of f(), g(), g(float...),
 * h(), i(), j() picks the animation, a(long) sets its duration and c() starts it. Each animation is
 * one ObjectAnimator per view, built from the framework's property animators.
 */
package com.a.a.a;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.res.Resources;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class c {
    private final View[] views;
    private PropertyValuesHolder[] values;
    private long duration = 1000;

    private c(View[] views) {
        this.views = views;
    }

    public static c a(View... views) {
        return new c(views);
    }

    /** Fade in. */
    public c f() {
        values = new PropertyValuesHolder[]{
                PropertyValuesHolder.ofFloat(View.ALPHA, 0f, 1f)};
        return this;
    }

    /** Pop: the views grow a little and settle back. */
    public c g() {
        values = new PropertyValuesHolder[]{
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.25f, 0.95f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.25f, 0.95f, 1f)};
        return this;
    }

    /** Rotation through the given angles, in degrees. */
    public c g(float... degrees) {
        values = new PropertyValuesHolder[]{
                PropertyValuesHolder.ofFloat(View.ROTATION, degrees)};
        return this;
    }

    /** A small sideways shake. */
    public c h() {
        float d = density();
        values = new PropertyValuesHolder[]{
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X,
                        0f, -8 * d, 8 * d, -6 * d, 6 * d, -3 * d, 0f)};
        return this;
    }

    /** A press pulse: the views shrink a little and come back. */
    public c i() {
        values = new PropertyValuesHolder[]{
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 0.85f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 0.85f, 1f)};
        return this;
    }

    /** A bounce: the views jump up and land twice. */
    public c j() {
        float d = density();
        values = new PropertyValuesHolder[]{
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y,
                        0f, -16 * d, 0f, -6 * d, 0f)};
        return this;
    }

    /** Duration in milliseconds. */
    public c a(long durationMillis) {
        duration = durationMillis;
        return this;
    }

    /** Starts the chosen animation on every view. */
    public void c() {
        if (values == null) {
            return;
        }
        List<Animator> animators = new ArrayList<>();
        for (View view : views) {
            // A holder keeps the state of its animation, so every view gets its own copies
            PropertyValuesHolder[] own = new PropertyValuesHolder[values.length];
            for (int k = 0; k < values.length; k++) {
                own[k] = values[k].clone();
            }
            animators.add(ObjectAnimator.ofPropertyValuesHolder(view, own));
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        set.setDuration(duration);
        set.start();
    }

    private static float density() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
