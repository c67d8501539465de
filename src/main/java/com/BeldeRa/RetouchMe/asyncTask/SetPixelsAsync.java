/*
 * Runs one body-reshaping pixel operation from ImageUtility on a loader's background thread and
 * returns the reshaped bitmap. The constructor used sets the geometry: a start and end point for
 * HEIGHT and WIDTH, one rectangle for WAIST and HIPS, and two rectangles for BREAST. The previous
 * preview bitmap is recycled unless it is the source bitmap, so the source survives repeated runs.
 */
package com.BeldeRa.RetouchMe.asyncTask;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.content.AsyncTaskLoader;

import com.BeldeRa.RetouchMe.utility.ImageUtility;

public class SetPixelsAsync extends AsyncTaskLoader<Bitmap> {

    private Context context;
    private Task selectedTask;
    private ImageUtility imageUtility;
    private Bitmap bitmap;
    private int progress;
    private Bitmap previewBitmap;
    private int startPoint;
    private int endPoint;

    /**
     * First region for WAIST, HIPS and BREAST; it stays 0 when the start and end point constructor
     * is used.
     */
    private int x, y, w, h;
    /**
     * Second region, read only by BREAST.
     */
    private int x2, y2, w2, h2;

    public SetPixelsAsync(Context applicationContext, Task selectedTask, Bitmap mBitmap, Bitmap mThumbBitmap, int progress, int startPoint, int endPoint) {
        super(applicationContext);
        this.context = applicationContext;
        imageUtility = ImageUtility.getInstance();
        this.selectedTask = selectedTask;

        this.bitmap = mBitmap;
        this.previewBitmap = mThumbBitmap;
        this.progress = progress;

        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public SetPixelsAsync(Context applicationContext, Task selectedTask, Bitmap mBitmap, Bitmap mThumbBitmap, int progress, int x, int y, int w, int h) {
        // Start and end points are fixed at 0 here, so HEIGHT and WIDTH built through this
        // constructor stretch with both points at 0.
        this(applicationContext, selectedTask, mBitmap, mThumbBitmap, progress, 0, 0);

        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;

    }

    public SetPixelsAsync(Context applicationContext, Task selectedTask, Bitmap mBitmap, Bitmap mThumbBitmap, int progress, int x, int y, int w, int h, int x2, int y2, int w2, int h2) {
        // Chains through the one-region constructor, so x, y, w and h are set before the second
        // region is stored.
        this(applicationContext, selectedTask, mBitmap, mThumbBitmap, progress, x, y, w, h);

        this.x2 = x2;
        this.y2 = y2;
        this.w2 = w2;
        this.h2 = h2;

    }

    @Override
    public Bitmap loadInBackground() {
        return applyPixelsChange();

    }

    /**
     * Picks the ImageUtility operation from selectedTask and stores the result as the new
     * previewBitmap. HEIGHT and WIDTH recycle the old preview before computing, while the other
     * tasks compute first and recycle after. Null comes back only when selectedTask is null, since
     * each of the five tasks has a branch.
     */
    private Bitmap applyPixelsChange() {
        if (selectedTask == Task.HEIGHT) {
            // The check against bitmap keeps the source from being recycled when the caller passed
            // the same object as the preview.
            if (previewBitmap != null && !previewBitmap.isRecycled() && previewBitmap != bitmap) {
                previewBitmap.recycle();
            }
            previewBitmap = imageUtility.stretchBitmap(bitmap, progress, startPoint, endPoint);
            return previewBitmap;
        } else if (selectedTask == Task.WIDTH) {
            if (previewBitmap != null && !previewBitmap.isRecycled() && previewBitmap != bitmap) {
                previewBitmap.recycle();
            }
            previewBitmap = imageUtility.stretchWidthBitmap(bitmap, progress, startPoint, endPoint);
            return previewBitmap;
        } else if (selectedTask == Task.WAIST) {
            Bitmap mutableBitmap = imageUtility.shrinkBitmapPixels(bitmap, progress, x, y, w, h);
            if (previewBitmap != null && !previewBitmap.isRecycled() && previewBitmap != bitmap) {
                previewBitmap.recycle();
            }
            previewBitmap = mutableBitmap;
            return previewBitmap;
        } else if (selectedTask == Task.HIPS) {
            Bitmap mutableBitmap = imageUtility.extendBitmapPixels(bitmap, progress, x, y, w, h);
            if (previewBitmap != null && !previewBitmap.isRecycled() && previewBitmap != bitmap) {
                previewBitmap.recycle();
            }
            previewBitmap = mutableBitmap;
            return previewBitmap;
        } else if (selectedTask == Task.BREAST) {
            Bitmap mutableBitmap = imageUtility.extendXYBitmapPixels(bitmap, progress, x, y, w, h);
            // The second region is applied to the output of the first, so both areas show up in a
            // single result.
            mutableBitmap = imageUtility.extendXYBitmapPixels(mutableBitmap, progress, x2, y2, w2, h2);

            if (previewBitmap != null && !previewBitmap.isRecycled() && previewBitmap != bitmap) {
                previewBitmap.recycle();
            }
            previewBitmap = mutableBitmap;
            return previewBitmap;
        }

        return null;
    }

    public enum Task {
        HEIGHT, WIDTH, WAIST, HIPS, BREAST
    }
}
