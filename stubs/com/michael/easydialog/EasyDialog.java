// Stand-in for the EasyDialog library, written for this app.
package com.michael.easydialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A full-screen transparent dialog painted in the outside colour, holding an inflated layout on
 * a panel of the background colour, placed above (or below) a view of the activity. The layout
 * is inflated from the activity, so android:onClick handlers reach it. Margins are in pixels.
 */
public class EasyDialog {
    public static final int GRAVITY_TOP = 0;
    public static final int GRAVITY_BOTTOM = 1;
    public static final int DIRECTION_X = 0;
    public static final int DIRECTION_Y = 1;

    private final Context context;
    private final Dialog dialog;
    private final FrameLayout root;
    private final FrameLayout panel;
    private final FrameLayout.LayoutParams panelParams = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    private int gravity = GRAVITY_TOP;
    private View anchor;
    private boolean touchOutsideDismiss;
    private Animator showAnimator;
    private Animator dismissTranslation;
    private Animator dismissAlpha;
    private AnimatorSet dismissing;

    public EasyDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        panel = new FrameLayout(context);
        panel.setClickable(true);
        root = new FrameLayout(context) {
            @Override
            protected void onLayout(boolean changed, int l, int t, int r, int b) {
                super.onLayout(changed, l, t, r, b);
                place(this);
            }
        };
        root.addView(panel, panelParams);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (touchOutsideDismiss) {
                    dismiss();
                }
            }
        });
        dialog.setContentView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /** Puts the panel above or below the anchor, centred on it and kept inside the margins. */
    private void place(View root) {
        int[] rootAt = new int[2];
        int[] anchorAt = new int[2];
        root.getLocationOnScreen(rootAt);
        int w = panel.getMeasuredWidth();
        int h = panel.getMeasuredHeight();
        int x = panelParams.leftMargin;
        int y = 0;
        if (anchor != null) {
            anchor.getLocationOnScreen(anchorAt);
            x = anchorAt[0] - rootAt[0] + (anchor.getWidth() - w) / 2;
            x = Math.max(panelParams.leftMargin, Math.min(x, root.getWidth() - panelParams.rightMargin - w));
            y = anchorAt[1] - rootAt[1] + (gravity == GRAVITY_TOP ? -h : anchor.getHeight());
            y = Math.max(0, Math.min(y, root.getHeight() - h));
        }
        panel.layout(x, y, x + w, y + h);
    }

    public EasyDialog setLayoutResourceId(int layoutId) {
        panel.removeAllViews();
        LayoutInflater.from(context).inflate(layoutId, panel, true);
        return this;
    }

    public EasyDialog setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    public EasyDialog setBackgroundColor(int color) {
        panel.setBackgroundColor(color);
        return this;
    }

    public EasyDialog setLocationByAttachedView(View view) {
        anchor = view;
        return this;
    }

    public EasyDialog setAnimationTranslationShow(int direction, int duration, float... values) {
        showAnimator = translation(direction, duration, values);
        return this;
    }

    public EasyDialog setAnimationTranslationDismiss(int direction, int duration, float... values) {
        dismissTranslation = translation(direction, duration, values);
        return this;
    }

    public EasyDialog setAnimationAlphaDismiss(int duration, float... values) {
        dismissAlpha = ObjectAnimator.ofFloat(panel, View.ALPHA, values).setDuration(duration);
        return this;
    }

    private Animator translation(int direction, int duration, float... values) {
        return ObjectAnimator.ofFloat(panel, direction == DIRECTION_X ? View.TRANSLATION_X : View.TRANSLATION_Y,
                values).setDuration(duration);
    }

    public EasyDialog setTouchOutsideDismiss(boolean dismiss) {
        touchOutsideDismiss = dismiss;
        return this;
    }

    public EasyDialog setMatchParent(boolean matchParent) {
        panelParams.width = matchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        return this;
    }

    public EasyDialog setMarginLeftAndRight(int left, int right) {
        panelParams.leftMargin = left;
        panelParams.rightMargin = right;
        return this;
    }

    public EasyDialog setOutsideColor(int color) {
        root.setBackgroundColor(color);
        return this;
    }

    /** Shows the dialog (again), stopping a running dismiss, and plays the show animation. */
    public EasyDialog show() {
        if (dismissing != null) {
            dismissing.removeAllListeners();
            dismissing.cancel();
            dismissing = null;
        }
        panel.setAlpha(1f);
        panel.setTranslationX(0f);
        panel.setTranslationY(0f);
        dialog.show();
        if (showAnimator != null) {
            showAnimator.start();
        }
        return this;
    }

    /** Plays the dismiss animations, then closes the dialog; does nothing when it is not shown. */
    public void dismiss() {
        if (!dialog.isShowing() || dismissing != null) {
            return;
        }
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        List<Animator> animators = new ArrayList<>();
        if (dismissTranslation != null) {
            animators.add(dismissTranslation);
        }
        if (dismissAlpha != null) {
            animators.add(dismissAlpha);
        }
        dismissing = new AnimatorSet();
        dismissing.playTogether(animators);
        dismissing.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                dismissing = null;
                dialog.dismiss();
            }
        });
        dismissing.start();
    }
}
