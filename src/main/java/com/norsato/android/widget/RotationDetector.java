/*
 * Turns a stream of touch events into a rotation angle. When the second finger goes down, it
 * records the starting angle of the line from pointer 0 to pointer 1. Each move with two or more
 * fingers recomputes that angle and calls the listener, and any finger going up ends the gesture.
 * Callers pass every event of their view to onTouchEvent and read getAngle from inside the
 * listener.
 */
package com.norsato.android.widget;

import android.view.MotionEvent;

/**
 * Follows two fingers and reports, in degrees, how far the line between them has turned since the
 * second finger went down. Turning clockwise on screen gives a negative angle.
 */
public class RotationDetector {

    public interface RotationListener {
        void onRotation(RotationDetector detector);
    }

    private final RotationListener listener;
    private boolean rotating;
    private float startAngle;
    private float angle;

    public RotationDetector(RotationListener listener) {
        this.listener = listener;
    }

    public float getAngle() {
        return angle;
    }

    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a gesture, so a third finger does not reset the
                // start angle.
                if (event.getPointerCount() == 2) {
                    startAngle = lineAngle(event);
                    angle = 0;
                    rotating = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (rotating && event.getPointerCount() >= 2) {
                    // The result is start minus current. With y pointing down, a clockwise turn
                    // makes the current angle grow and the result negative. For example, start 170
                    // and current -170 give 340, which is folded to -20.
                    float turned = startAngle - lineAngle(event);
                    // Kept within -180..180 so that a turn across the atan2 seam stays small.
                    if (turned > 180) {
                        turned -= 360;
                    } else if (turned < -180) {
                        turned += 360;
                    }
                    angle = turned;
                    if (listener != null) {
                        listener.onRotation(this);
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                rotating = false;
                break;
            default:
                break;
        }
        return true;
    }

    private float lineAngle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
