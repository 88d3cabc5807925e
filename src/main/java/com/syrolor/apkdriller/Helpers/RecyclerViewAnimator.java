package com.syrolor.apkdriller.Helpers;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

/**
 * Slides a row up into place from the bottom of the list the first time its position is shown;
 * rows shown again, scrolled back or reloaded, stay still.
 */
public class RecyclerViewAnimator {
    private static final int DURATION = 400;

    private RecyclerView recyclerView;
    private int lastAnimatedPosition = -1;

    public RecyclerViewAnimator(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    // A new row starts out below the list.
    public void onCreateViewHolder(View item) {
        item.setTranslationY(recyclerView.getHeight());
    }

    public void onBindViewHolder(View item, int position) {
        item.animate().cancel();
        if (position > lastAnimatedPosition) {
            lastAnimatedPosition = position;
            item.setTranslationY(recyclerView.getHeight());
            item.animate()
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator())
                    .setDuration(DURATION)
                    .start();
        } else {
            item.setTranslationY(0);
        }
    }
}
