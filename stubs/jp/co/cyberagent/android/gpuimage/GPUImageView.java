// Stand-in for the GL image library's GPUImageView: no GL renderer here, so it draws the image it
// is given (centred inside, or cropped to fill) and keeps the filter it is given without running
// its shader. capture() returns a copy of the image it holds.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class GPUImageView extends View {
    private Bitmap bitmap;
    private GPUImageFilter filter;
    private GPUImage.ScaleType scaleType = GPUImage.ScaleType.CENTER_INSIDE;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public GPUImageView(Context context) {
        super(context);
    }

    public GPUImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleType(GPUImage.ScaleType scaleType) {
        this.scaleType = scaleType;
        invalidate();
    }

    public void setImage(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidate();
    }

    public void setFilter(GPUImageFilter filter) {
        this.filter = filter;
        invalidate();
    }

    public GPUImageFilter getFilter() {
        return filter;
    }

    public Bitmap capture() throws InterruptedException {
        Bitmap held = bitmap;
        if (held == null || held.isRecycled()) {
            throw new InterruptedException("no image to capture");
        }
        return held.copy(Bitmap.Config.ARGB_8888, true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null || bitmap.isRecycled() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float fit = Math.min((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float fill = Math.max((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        float scale = scaleType == GPUImage.ScaleType.CENTER_CROP ? fill : fit;
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        canvas.drawBitmap(bitmap, null, new RectF(left, top, left + w, top + h), paint);
    }
}
