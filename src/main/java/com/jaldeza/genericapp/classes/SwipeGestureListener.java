/*
 * Gesture listener that turns a mostly horizontal fling, long and fast enough, into a next or
 * previous call on the product navigation listener, and leaves every other fling unhandled.
 */
package com.jaldeza.genericapp.classes;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.jaldeza.genericapp.interfaces.ProductNavigationListener;

/**
 * Turns a horizontal fling into product navigation: right to left is the next product, left to
 * right the previous one.
 */
public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final int MIN_DISTANCE = 120;
    private static final int MIN_VELOCITY = 200;
    private final ProductNavigationListener listener;

    public SwipeGestureListener(ProductNavigationListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        // Without a start event no distance can be measured, so the fling is left unhandled.
        if (start == null) {
            return false;
        }
        float distanceX = end.getX() - start.getX();
        float distanceY = end.getY() - start.getY();
        // Example: dx=-150, dy=40, vx=-800 passes all three checks and calls onNextProduct; dx=100
        // fails the 120-pixel minimum.
        if (Math.abs(distanceX) < Math.abs(distanceY) || Math.abs(distanceX) < MIN_DISTANCE
                || Math.abs(velocityX) < MIN_VELOCITY) {
            return false;
        }
        if (distanceX < 0) {
            listener.onNextProduct();
        } else {
            listener.onPreviousProduct();
        }
        return true;
    }
}
