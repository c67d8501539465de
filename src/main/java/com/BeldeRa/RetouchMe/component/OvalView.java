/*
 * Fills a translucent cyan oval over the view's full bounds, on top of what WaistView draws, so
 * the box dragged and pinched through WaistView shows as an oval.
 */
package com.BeldeRa.RetouchMe.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * An oval outline over the photo, dragged and resized like WaistView.
 */
public class OvalView extends WaistView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OvalView(Context context) {
        this(context, null);
    }

    public OvalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.argb(110, 0, 188, 212));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Drawn in unscaled view coordinates; the scale and translation WaistView sets move and
        // size the oval along with the view.
        canvas.drawOval(new RectF(0, 0, getWidth(), getHeight()), paint);
    }
}
