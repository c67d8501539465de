/*
 * Drags a view up and down with one finger and keeps its vertical translation inside the bounds of
 * a reference view. A down event records the grab point and the pointer to follow; each move
 * converts the finger's offset from that point into a translation change; lifting the followed
 * finger hands tracking to another finger. Every event is consumed, even while translation is
 * turned off.
 */
package com.BeldeRa.RetouchMe.component;

import android.view.MotionEvent;
import android.view.View;

public class MultiTouchListenerForVerticalMoveOnly implements View.OnTouchListener {

    /**
     * While false, events are swallowed without moving the view.
     */
    public boolean isTranslateEnabled = true;


    public MultiTouchListenerForVerticalMoveOnly(View imageView) {
        this.imageView = imageView;
    }

    /**
     * Reference view whose height sets the lower limit for the dragged view.
     */
    public View imageView;
   private static final int INVALID_POINTER_ID = -1;

    private float mPrevX;
    private float mPrevY;

    private int mActivePointerId = INVALID_POINTER_ID;


    private void adjustTranslation(View view, float deltaX, float deltaY) {
        // mapVectors applies the view's own rotation and scale, so a delta in the view's local
        // coordinates becomes a change in translation.
        float[] deltaVector = {deltaX, deltaY};
        view.getMatrix().mapVectors(deltaVector);
        // Allowed range is from minus the top padding up to, but not including, the reference
        // height minus the view height plus the bottom padding. Example: an 800-high reference, a
        // 50-high view and no padding allow 0 to below 750. A step that would leave this range is
        // dropped whole rather than clamped.
        if (view.getTranslationY() + deltaVector[1] >= -view.getPaddingTop() && view.getTranslationY() + deltaVector[1] < (imageView.getHeight() - view.getHeight() +view.getPaddingBottom() ) )
            view.setTranslationY(view.getTranslationY() + deltaVector[1]);
    }


    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (isTranslateEnabled) {
            int action = event.getAction();
            switch (action & event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN: {
                    mPrevX = event.getX();
                    mPrevY = event.getY();
                    mActivePointerId = event.getPointerId(0);

                    break;
                }

                case MotionEvent.ACTION_MOVE: {
                    // Previous coordinates are not updated during a move: touch coordinates are
                    // local to the view, which itself moves, so the offset from the grab point
                    // shrinks back toward zero as the view catches up with the finger.
                    final int pointerIndex = event.findPointerIndex(mActivePointerId);
                    // findPointerIndex returns -1 once the followed pointer is gone, so the move
                    // is skipped.
                    if (pointerIndex != -1) {
                        final float currX = event.getX(pointerIndex);
                        final float currY = event.getY(pointerIndex);

                        adjustTranslation(view, currX - mPrevX, currY - mPrevY);

                    }
                    break;
                }

                case MotionEvent.ACTION_CANCEL: {
                    mActivePointerId = INVALID_POINTER_ID;
                    break;
                }

                case MotionEvent.ACTION_UP: {
                    mActivePointerId = INVALID_POINTER_ID;
                    break;
                }

                case MotionEvent.ACTION_POINTER_UP: {
                    // Reads the index of the lifting pointer from the action bits.
                    final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                    final int pointerId = event.getPointerId(pointerIndex);

                    if (pointerId == mActivePointerId) {
                        // When the followed finger lifts, tracking passes to the other of the
                        // first two pointers and the grab point is reset, so the view does not
                        // jump.
                        final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                        mPrevX = event.getX(newPointerIndex);
                        mPrevY = event.getY(newPointerIndex);
                        mActivePointerId = event.getPointerId(newPointerIndex);
                    }
                    break;
                }



            }
        }
        return true;

    }
}
