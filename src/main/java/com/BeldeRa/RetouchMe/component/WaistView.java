package com.BeldeRa.RetouchMe.component;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An outline over the photo that the user drags with one finger and resizes with two, kept within
 * imageView. x, y, w and h hold its box in the bitmap's pixels, as the screen using it works them
 * out.
 */
public class WaistView extends AppCompatImageView {
    public View imageView;
    public int x, y, w, h;
    private float lastX, lastY, lastSpan;

    public WaistView(Context context) {
        super(context);
    }

    public WaistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Scales the view both ways about its centre and moves it offsetX from where it is laid out.
     */
    public void setScale(float scale, float offsetX) {
        setScaleX(scale);
        setScaleY(scale);
        setTranslationX(offsetX);
        setTranslationY(0f);
        keepInside();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                remember(event, event.getActionMasked() == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1);
                break;
            case MotionEvent.ACTION_MOVE:
                float previousX = lastX, previousY = lastY, previousSpan = lastSpan;
                remember(event, -1);
                if (previousSpan > 0f && lastSpan > 0f) {
                    setScaleX(getScaleX() * lastSpan / previousSpan);
                    setScaleY(getScaleX());
                }
                setTranslationX(getTranslationX() + lastX - previousX);
                setTranslationY(getTranslationY() + lastY - previousY);
                keepInside();
                break;
        }
        return true;
    }

    /** Keeps the visible box, the view scaled about its centre, within imageView. */
    private void keepInside() {
        if (imageView == null || imageView.getWidth() == 0 || getWidth() == 0) {
            return;
        }
        float scale = Math.max(0.1f, Math.min(getScaleX(),
                Math.min((float) imageView.getWidth() / getWidth(), (float) imageView.getHeight() / getHeight())));
        setScaleX(scale);
        setScaleY(scale);
        float insetX = getWidth() * (1f - scale) / 2f, insetY = getHeight() * (1f - scale) / 2f;
        setTranslationX(clamp(getTranslationX(), -getLeft() - insetX, imageView.getWidth() - getRight() + insetX));
        setTranslationY(clamp(getTranslationY(), -getTop() - insetY, imageView.getHeight() - getBottom() + insetY));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }

    /**
     * Keeps the centre of the fingers and their mean distance from it, in the parent's
     * coordinates, so that moving the view does not move them. A lifting pointer (skip) no longer
     * counts.
     */
    private void remember(MotionEvent event, int skip) {
        float[] points = new float[event.getPointerCount() * 2];
        for (int i = 0; i < event.getPointerCount(); i++) {
            points[2 * i] = event.getX(i);
            points[2 * i + 1] = event.getY(i);
        }
        getMatrix().mapPoints(points);
        int count = 0;
        float sumX = 0f, sumY = 0f;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                sumX += points[2 * i];
                sumY += points[2 * i + 1];
                count++;
            }
        }
        lastX = sumX / count + getLeft();
        lastY = sumY / count + getTop();
        float span = 0f;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                span += (float) Math.hypot(points[2 * i] + getLeft() - lastX, points[2 * i + 1] + getTop() - lastY);
            }
        }
        lastSpan = count < 2 ? 0f : span / count;
    }
}
