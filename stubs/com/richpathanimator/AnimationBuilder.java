// Stand-in for the RichPathAnimator library, written for this app.
package com.richpathanimator;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.view.animation.Interpolator;

import com.richpath.RichPath;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a chain of steps, one ValueAnimator each. Steps joined with andAnimate run together as
 * a group; thenAnimate starts a new group that runs when the one before it has ended. The
 * setters apply to the latest step.
 */
public class AnimationBuilder {
    private final List<List<Animator>> groups = new ArrayList<>();
    private ValueAnimator step;
    private RichPath[] stepPaths;
    private AnimationListener listener;

    AnimationBuilder(RichPath... paths) {
        thenAnimate(paths);
    }

    /** Animates the trim end of the step's paths through these values. */
    public AnimationBuilder trimPathEnd(float... values) {
        final RichPath[] paths = stepPaths;
        step.setFloatValues(values);
        step.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                for (RichPath path : paths) {
                    path.setTrimPathEnd((float) animation.getAnimatedValue());
                }
            }
        });
        return this;
    }

    public AnimationBuilder interpolator(Interpolator interpolator) {
        step.setInterpolator(interpolator);
        return this;
    }

    public AnimationBuilder startDelay(long delay) {
        step.setStartDelay(delay);
        return this;
    }

    public AnimationBuilder duration(long duration) {
        step.setDuration(duration);
        return this;
    }

    /** Adds a step that runs together with the step before it. */
    public AnimationBuilder andAnimate(RichPath... paths) {
        step = ValueAnimator.ofFloat(0f, 1f);
        stepPaths = paths;
        groups.get(groups.size() - 1).add(step);
        return this;
    }

    /** Adds a step that starts when the whole group before it has ended. */
    public AnimationBuilder thenAnimate(RichPath... paths) {
        groups.add(new ArrayList<Animator>());
        return andAnimate(paths);
    }

    public AnimationBuilder animationListener(AnimationListener listener) {
        this.listener = listener;
        return this;
    }

    /** Plays the groups one after another; the listener hears the start and the very end. */
    public void start() {
        List<Animator> sequence = new ArrayList<>();
        for (List<Animator> group : groups) {
            AnimatorSet together = new AnimatorSet();
            together.playTogether(group);
            sequence.add(together);
        }
        AnimatorSet all = new AnimatorSet();
        all.playSequentially(sequence);
        if (listener != null) {
            all.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    listener.onStart();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    listener.onStop();
                }
            });
        }
        all.start();
    }
}
