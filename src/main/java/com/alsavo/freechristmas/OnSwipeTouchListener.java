/*
 * Feeds each touch on the view into a GestureDetector whose fling callback decides the direction;
 * subclasses override onSwipeLeft or onSwipeRight, which do nothing by default.
 */
package com.alsavo.freechristmas;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns horizontal flings on a view into onSwipeLeft and onSwipeRight.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_DISTANCE = 100;
    private static final int SWIPE_VELOCITY = 100;

    private final GestureDetector gestureDetector;

    public OnSwipeTouchListener(Context context) {
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes the detector's result true, so onTouch consumes it
                // and the view keeps sending the rest of the gesture; without that no fling is
                // seen.
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // The starting event can be null when the detector missed the gesture's down;
                // nothing is reported then.
                if (e1 == null) {
                    return false;
                }
                float diffX = e2.getX() - e1.getX();
                // Example: a move of 150 px right and 40 px down at 300 px/s is mostly horizontal,
                // longer than 100 and faster than 100, so onSwipeRight runs; a move of only 80 px
                // right fails the distance test.
                if (Math.abs(diffX) > Math.abs(e2.getY() - e1.getY())
                        && Math.abs(diffX) > SWIPE_DISTANCE && Math.abs(velocityX) > SWIPE_VELOCITY) {
                    if (diffX > 0) {
                        onSwipeRight();
                    } else {
                        onSwipeLeft();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void onSwipeLeft() {
    }

    public void onSwipeRight() {
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }
}
