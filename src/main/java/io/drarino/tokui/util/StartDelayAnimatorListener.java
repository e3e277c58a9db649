/*
 * Restarts a held animator after a fixed delay, in milliseconds, each time an animation it listens
 * to ends; attached to that same animator, it replays it over and over with a pause between runs.
 */
package io.drarino.tokui.util;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class StartDelayAnimatorListener extends AnimatorListenerAdapter {
    private Animator animator;
    private int startDelay;

    public StartDelayAnimatorListener(Animator animator, int startDelay) {
        this.animator = animator;
        this.startDelay = startDelay;
    }

    // Animator Listener
    @Override
    public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);

        animator.setStartDelay(startDelay);
        animator.start();
    }
}
