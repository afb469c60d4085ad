// Stand-in for the RippleBackground library, written for this app.
package com.skyfishjy.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Rings of one colour, centred in the view, that grow from nothing to their radius while fading
 * out, started one after another. Sizes are in pixels; durationTime is in seconds: the whole
 * ripple lasts that long, the rings start durationTime / (2 * rippleAmount) apart. Type 1 draws
 * stroked rings, 0 filled discs.
 */
public class RippleBackground extends FrameLayout {
    private final List<View> rings = new ArrayList<>();
    private final long durationMs;
    private boolean running;

    public RippleBackground(Context context, int color, float strokeWidth, int radius, int durationTime,
                            int rippleAmount, int type) {
        super(context);
        durationMs = durationTime * 1000L;
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(type == 1 ? Paint.Style.STROKE : Paint.Style.FILL);
        final float ringRadius = type == 1 ? radius - strokeWidth / 2 : radius;
        for (int i = 0; i < rippleAmount; i++) {
            View ring = new View(context) {
                @Override
                protected void onDraw(Canvas canvas) {
                    canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, ringRadius, paint);
                }
            };
            ring.setAlpha(0f);
            addView(ring, new LayoutParams(2 * radius, 2 * radius, Gravity.CENTER));
            rings.add(ring);
        }
    }

    /** Grows and fades every ring, staggered; the ripple stops after durationTime. */
    public void startRippleAnimation() {
        long step = durationMs / (2 * rings.size());
        long ringDuration = durationMs - (rings.size() - 1) * step;
        List<Animator> animators = new ArrayList<>();
        for (int i = 0; i < rings.size(); i++) {
            View ring = rings.get(i);
            for (Animator animator : new Animator[] {
                    ObjectAnimator.ofFloat(ring, View.SCALE_X, 0f, 1f),
                    ObjectAnimator.ofFloat(ring, View.SCALE_Y, 0f, 1f),
                    ObjectAnimator.ofFloat(ring, View.ALPHA, 1f, 0f)}) {
                animator.setStartDelay(i * step);
                animator.setDuration(ringDuration);
                animators.add(animator);
            }
        }
        AnimatorSet ripple = new AnimatorSet();
        ripple.playTogether(animators);
        ripple.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                running = false;
            }
        });
        running = true;
        ripple.start();
    }

    public boolean isRippleAnimationRunning() {
        return running;
    }
}
