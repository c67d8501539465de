package com.BeldeRa.RetouchMe.component;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.BeldeRa.RetouchMe.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the bitmap at the view's size; the user traces an outline over it with a finger. When the
 * finger lifts after a trace, a dialog asks which part to keep and answers through the listener.
 * points holds the outline in the view's coordinates; width and height the view's size.
 */
public class SomeView extends View {
    /** Fewer points than this make a tap, not an outline. */
    private static final int MIN_POINTS = 3;
    public static List<Point> points = new ArrayList<>();
    public int width, height;
    private final Bitmap bitmap;
    private final DialogInterface.OnClickListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public SomeView(Context context, Bitmap bitmap, DialogInterface.OnClickListener listener) {
        super(context);
        this.bitmap = bitmap;
        this.listener = listener;
        points.clear();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5f);
        paint.setColor(Color.YELLOW);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        width = w;
        height = h;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawBitmap(bitmap, null, new Rect(0, 0, getWidth(), getHeight()), bitmapPaint);
        Path path = new Path();
        for (int i = 0; i < points.size(); i++) {
            if (i == 0) {
                path.moveTo(points.get(i).x, points.get(i).y);
            } else {
                path.lineTo(points.get(i).x, points.get(i).y);
            }
        }
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Point point = new Point((int) event.getX(), (int) event.getY());
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                points.clear();
                points.add(point);
                break;
            case MotionEvent.ACTION_MOVE:
                points.add(point);
                break;
            case MotionEvent.ACTION_UP:
                points.add(point);
                if (points.size() < MIN_POINTS) {
                    resetView();
                } else {
                    fillinPartofPath();
                    askWhatToKeep();
                }
                break;
        }
        invalidate();
        return true;
    }

    private void askWhatToKeep() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.whatToKeep)
                .setCancelable(false)
                .setPositiveButton(R.string.keepInside, listener)
                .setNegativeButton(R.string.keepOutside, listener)
                .setNeutralButton(R.string.traceAgain, listener)
                .show();
    }

    /**
     * Closes the outline back to its first point.
     */
    public void fillinPartofPath() {
        if (!points.isEmpty() && !points.get(0).equals(points.get(points.size() - 1))) {
            points.add(new Point(points.get(0)));
        }
        invalidate();
    }

    /**
     * Clears the outline.
     */
    public void resetView() {
        points.clear();
        invalidate();
    }
}
