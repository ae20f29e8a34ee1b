/*
 * Moves the button with the finger by keeping, from ACTION_DOWN on, the offset between the
 * button's position and the raw touch point. Each new position is clamped inside the parent, and a
 * release close to the starting touch counts as a click.
 */
package com.teltero.teltero.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

/**
 * A FloatingActionButton the user can drag inside its parent; a tap without a drag still clicks.
 */
public class MovableFloatingActionButton extends FloatingActionButton {
    private float downX, downY, dX, dY;

    public MovableFloatingActionButton(Context context) {
        super(context);
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovableFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX();
                downY = event.getRawY();
                // The stored offset keeps the finger on the same spot of the button, so the button
                // does not jump to the touch point.
                dX = getX() - downX;
                dY = getY() - downY;
                return true;
            case MotionEvent.ACTION_MOVE:
                View parent = (View) getParent();
                // Clamps x to [0, parent width − button width]. For example, with a parent 1000 px
                // wide, a button 100 px wide, rawX 980 and dX −20, x is min(900, 960) = 900.
                setX(Math.max(0, Math.min(parent.getWidth() - getWidth(), event.getRawX() + dX)));
                setY(Math.max(0, Math.min(parent.getHeight() - getHeight(), event.getRawY() + dY)));
                return true;
            case MotionEvent.ACTION_UP:
                int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                // The release counts as a tap only if the finger moved less than the touch slop on
                // both axes; otherwise the drag is consumed without a click.
                if (Math.abs(event.getRawX() - downX) < slop && Math.abs(event.getRawY() - downY) < slop) {
                    return performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
