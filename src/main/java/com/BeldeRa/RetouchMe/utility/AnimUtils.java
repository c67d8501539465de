package com.BeldeRa.RetouchMe.utility;

import android.view.View;

/**
 * Short view animations. animationRunning is set while one runs.
 */
public class AnimUtils {
    private static final long PULSE_HALF_MS = 150;
    private static AnimUtils instance;
    public boolean animationRunning;

    public static synchronized AnimUtils getInstance() {
        if (instance == null) {
            instance = new AnimUtils();
        }
        return instance;
    }

    /**
     * Grows the view by a tenth and back. The callback fires once the view is back at its size.
     */
    public void pulseAnimation(final View view, final ICallBack callBack) {
        animationRunning = true;
        view.animate().scaleX(1.1f).scaleY(1.1f).setDuration(PULSE_HALF_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                view.animate().scaleX(1f).scaleY(1f).setDuration(PULSE_HALF_MS).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        animationRunning = false;
                        callBack.onComplete(view);
                    }
                }).start();
            }
        }).start();
    }
}
