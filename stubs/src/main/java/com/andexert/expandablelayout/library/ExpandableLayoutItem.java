// Stand-in for com.andexert.expandablelayout.library.ExpandableLayoutItem (the app's copy, with hideByUser): a
// vertical LinearLayout whose children are the content that opens and closes; it starts closed, as the library's.
package com.andexert.expandablelayout.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class ExpandableLayoutItem extends LinearLayout {
    private boolean opened;
    private ValueAnimator animator;

    public ExpandableLayoutItem(Context context) {
        this(context, null);
    }

    public ExpandableLayoutItem(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpandableLayoutItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setVisibility(GONE);
    }

    public Boolean isOpened() {
        return opened;
    }

    /** Opens with an animation. */
    public void show() {
        if (opened) return;
        opened = true;
        View parent = (View) getParent();
        int w = parent == null ? 0 : parent.getWidth();
        measure(w > 0 ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY) : MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
        setVisibility(VISIBLE);
        animate(0, getMeasuredHeight());
    }

    /** Closes with an animation, as when the user closes it. */
    public void hideByUser() {
        if (!opened) return;
        opened = false;
        animate(getHeight(), 0);
    }

    public void showNow() {
        stop();
        opened = true;
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setVisibility(VISIBLE);
    }

    public void hideNow() {
        stop();
        opened = false;
        setVisibility(GONE);
    }

    private void animate(int from, int to) {
        stop();
        animator = ValueAnimator.ofInt(from, to).setDuration(200);
        animator.addUpdateListener(a -> setHeight((Integer) a.getAnimatedValue()));
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator a) {
                if (opened) setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
                else setVisibility(GONE);
            }
        });
        animator.start();
    }

    private void stop() {
        if (animator != null) animator.cancel();
        animator = null;
    }

    private void setHeight(int h) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp == null) return;
        lp.height = h;
        setLayoutParams(lp);
    }
}
