package com.github.florent37.viewanimator;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Stand-in for com.github.florent37:viewanimator, which no registry here serves; holds only what
 * the app calls: ViewAnimator.animate(view).swing().duration(ms).start() rotates the view to and
 * fro around its centre, the swing dying down, and leaves it upright.
 */
public class ViewAnimator {
    private final View view;
    private float[] rotation = {0f};
    private long duration = 300;

    private ViewAnimator(View view) {
        this.view = view;
    }

    public static ViewAnimator animate(View view) {
        return new ViewAnimator(view);
    }

    public ViewAnimator swing() {
        rotation = new float[]{0f, 12f, -12f, 7f, -7f, 3f, -3f, 0f};
        return this;
    }

    public ViewAnimator duration(long ms) {
        duration = ms;
        return this;
    }

    public ViewAnimator start() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, rotation);
        animator.setDuration(duration);
        animator.start();
        return this;
    }
}
