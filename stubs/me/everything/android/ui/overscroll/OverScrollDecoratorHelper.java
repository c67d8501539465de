// Stand-in for the over-scroll library, which is not served: a small replacement. A horizontal
// list or scroll view that is dragged past its start or end follows the finger at half speed and
// springs back when released.
package me.everything.android.ui.overscroll;

import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;

public class OverScrollDecoratorHelper {
    public static final int ORIENTATION_HORIZONTAL = 1;

    public static void setUpOverScroll(RecyclerView recyclerView, int orientation) {
        recyclerView.setOnTouchListener(new Bounce());
    }

    public static void setUpOverScroll(HorizontalScrollView scrollView) {
        scrollView.setOnTouchListener(new Bounce());
    }

    private static class Bounce implements View.OnTouchListener {
        private float lastX;
        private boolean tracking;

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getRawX();
                    tracking = true;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!tracking) {
                        lastX = event.getRawX();
                        tracking = true;
                    }
                    float dx = event.getRawX() - lastX;
                    lastX = event.getRawX();
                    float shift = view.getTranslationX();
                    // Past the start the finger moves right, past the end it moves left.
                    if (shift != 0f || (dx > 0 && !view.canScrollHorizontally(-1))
                            || (dx < 0 && !view.canScrollHorizontally(1))) {
                        float next = shift + dx / 2f;
                        // The shift never crosses zero: back at rest the view scrolls again.
                        view.setTranslationX(shift > 0 ? Math.max(0f, next) : shift < 0 ? Math.min(0f, next) : next);
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    tracking = false;
                    if (view.getTranslationX() != 0f) {
                        view.animate().translationX(0f).setDuration(200).start();
                        return true;
                    }
                    break;
            }
            return false;
        }
    }
}
