/*
 * Drives one swipe gesture at a time from onTouch, keeping its state in fields shared across
 * events: ACTION_DOWN picks the row and opens a VelocityTracker, ACTION_MOVE decides whether the
 * drag is a swipe and moves and fades the row, and ACTION_UP or ACTION_CANCEL either slides the
 * row out or back and then calls reset. A non-null tracker marks a gesture in progress, and events
 * arriving without one are ignored. slideOut reports the dismissal through the callbacks only when
 * its animation ends. The scroll listener from makeScrollListener turns the enabled flag off while
 * the list is being dragged.
 */
package com.talledex.pedidos.utl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Touch listener that lets a ListView row be swiped sideways. A row dragged past a third of its
 * width, or flung fast enough, slides out and fades; then onDismiss is called with its position
 * and the row is put back as it was, so the caller decides whether the item really goes away.
 * A shorter swipe slides the row back into place.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {

    /**
     * Asked once, on the press; when it returns false, the row is left alone for the whole
     * gesture.
     */
    public interface DismissCallbacks {
        boolean canDismiss(int position);

        /**
         * This listener always passes an array holding exactly one position, the one read on
         * ACTION_DOWN.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    private final ListView listView;
    private final DismissCallbacks callbacks;
    /**
     * The horizontal distance, in pixels, a drag must exceed before it counts as a swipe.
     */
    private final int slop;
    /**
     * Fling limits in pixels per second, the same unit that computeCurrentVelocity(1000) gives the
     * tracker.
     */
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    /**
     * The platform's short animation time, used for both sliding out and sliding back.
     */
    private final long animationTime;

    /**
     * Checked only on ACTION_DOWN and ACTION_MOVE, so a gesture that has already started still
     * ends through UP or CANCEL after scrolling turns this off.
     */
    private boolean enabled = true;
    private float downX;
    private float downY;
    private View downView;
    private int downPosition;
    /**
     * Becomes true at most once per gesture, in ACTION_MOVE, and stays true until reset.
     */
    private boolean swiping;
    /**
     * Non-null only between a press on a row that can be dismissed and the reset that ends the
     * gesture.
     */
    private VelocityTracker tracker;

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        this.listView = listView;
        this.callbacks = callbacks;
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        slop = vc.getScaledTouchSlop();
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationTime = listView.getContext().getResources()
                .getInteger(android.R.integer.config_shortAnimTime);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** Scroll listener that turns swiping off while the user scrolls the list. */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Any other scroll state (idle or flinging) turns swiping back on.
                setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!enabled) {
                    return false;
                }
                // The event coordinates are relative to the view this listener is attached to, and
                // findRow compares them with child hit rects in the list's coordinates, so the
                // listener has to be set on listView itself.
                downView = findRow((int) event.getX(), (int) event.getY());
                if (downView != null) {
                    downPosition = listView.getPositionForView(downView);
                    // When the row has no position or the callbacks refuse it, downView is cleared
                    // and tracker stays null, so the rest of the gesture is ignored.
                    if (downPosition == ListView.INVALID_POSITION || !callbacks.canDismiss(downPosition)) {
                        downView = null;
                    } else {
                        downX = event.getX();
                        downY = event.getY();
                        tracker = VelocityTracker.obtain();
                        tracker.addMovement(event);
                    }
                }
                // Let the list handle the press too (selector, clicks).
                return false;

            case MotionEvent.ACTION_MOVE:
                if (tracker == null || !enabled) {
                    break;
                }
                tracker.addMovement(event);
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // A swipe starts only when the drag is mostly horizontal: with dx 20 and dy 9, and
                // slop below 20, 9 < 10 starts it, while dy 11 does not.
                if (!swiping && Math.abs(dx) > slop && Math.abs(dy) < Math.abs(dx) / 2) {
                    swiping = true;
                    // Stops the list and its parents from taking over the touch stream as a
                    // vertical scroll.
                    listView.requestDisallowInterceptTouchEvent(true);
                    // Cancel the list's own handling (pressed state, long click) of this touch.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    listView.onTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(dx);
                    // Fades in step with the distance: dx 150 on a row 300 wide gives alpha 0.5,
                    // and any drag of a full width or more clamps it to 0.
                    downView.setAlpha(Math.max(0f, 1f - Math.abs(dx) / downView.getWidth()));
                    // Consuming the move keeps the list from scrolling while the row follows the
                    // finger.
                    return true;
                }
                break;

            case MotionEvent.ACTION_UP:
                if (tracker == null) {
                    break;
                }
                tracker.addMovement(event);
                // 1000 ms as the unit makes getXVelocity and getYVelocity return pixels per
                // second.
                tracker.computeCurrentVelocity(1000);
                float deltaX = event.getX() - downX;
                float vx = tracker.getXVelocity();
                float vy = tracker.getYVelocity();
                // A fling also needs its direction to match the drag: vx -800 and vy 200 with
                // deltaX -30 counts if 800 lies within the limits, but vx 800 with deltaX -30 does
                // not.
                boolean fling = Math.abs(vx) >= minFlingVelocity && Math.abs(vx) <= maxFlingVelocity
                        && Math.abs(vy) < Math.abs(vx) && (vx < 0) == (deltaX < 0);
                // Distance alone decides for slower drags: on a row 300 wide, a drag over 100
                // pixels slides the row out, to the right when deltaX is positive.
                if (swiping && (Math.abs(deltaX) > downView.getWidth() / 3f || fling)) {
                    slideOut(downView, downPosition, deltaX > 0);
                } else if (swiping) {
                    slideBack(downView);
                }
                // Read before reset clears swiping; returning true for a swipe keeps the list from
                // treating the release as a click.
                boolean handled = swiping;
                reset();
                return handled;

            case MotionEvent.ACTION_CANCEL:
                if (tracker == null) {
                    break;
                }
                if (swiping) {
                    // A gesture cancelled mid-swipe puts the row back without calling onDismiss.
                    slideBack(downView);
                }
                reset();
                break;
        }
        return false;
    }

    /** The visible row under the given point (list coordinates), or null. */
    private View findRow(int x, int y) {
        // One Rect is reused for every child; only visible children are searched, so a point over
        // empty space returns null.
        Rect rect = new Rect();
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    private void slideOut(final View row, final int position, boolean toRight) {
        // A full row width in the swipe's direction, so the row ends fully off screen.
        float target = toRight ? row.getWidth() : -row.getWidth();
        row.animate().translationX(target).alpha(0f).setDuration(animationTime)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The animator belongs to the row and is reused by later slides, so the
                        // end listener is removed before anything else can fire it again.
                        row.animate().setListener(null);
                        // Uses the position captured on ACTION_DOWN, since the row view may have
                        // been rebound by the time the animation ends.
                        callbacks.onDismiss(listView, new int[]{position});
                        // Put the row back; the caller removes the item itself if it wants to.
                        row.setTranslationX(0f);
                        row.setAlpha(1f);
                    }
                });
    }

    private void slideBack(View row) {
        // Clearing the listener drops any end listener left by an earlier slideOut, so sliding
        // back never reports a dismissal.
        row.animate().translationX(0f).alpha(1f).setDuration(animationTime).setListener(null);
    }

    private void reset() {
        if (tracker != null) {
            // Recycling returns the tracker to the platform pool, and the field is cleared at once
            // so it is not touched again.
            tracker.recycle();
        }
        tracker = null;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
    }
}
