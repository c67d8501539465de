/*
 * Blurs a bitmap with RenderScript's intrinsic blur on a copy scaled down to 60%, then scales the
 * result back to the original size. Example: a 1000x800 image is blurred at 600x480 and returned
 * at 1000x800. The caller's bitmap is recycled once the scaled copy exists, so it must not be used
 * after the call.
 */
package com.BeldeRa.RetouchMe.component;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.Element;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptIntrinsicBlur;

public class BlurBuilder {
    /**
     * This static field is overwritten on each call with the progress value, so it only ever holds
     * the last radius used.
     */
    private static float BLUR_RADIUS = 10.5f;
    private static final float BITMAP_SCALE = 0.6f;

    public static Bitmap blur(Context context, Bitmap image, int progress) {
        // ScriptIntrinsicBlur accepts radii above 0 and up to 25, so progress must stay in that
        // range or setRadius fails.
        BLUR_RADIUS = progress;
        int w = image.getWidth();
        int h = image.getHeight();

        int width = Math.round(image.getWidth() * BITMAP_SCALE);
        int height = Math.round(image.getHeight() * BITMAP_SCALE);

        Bitmap inputBitmap = Bitmap.createScaledBitmap(image, width, height, false);
        // The recycle is skipped when createScaledBitmap hands back the same object, which would
        // otherwise leave the input already recycled.
        if (inputBitmap != image && !image.isRecycled()) {
            image.recycle();
        }
        Bitmap outputBitmap = Bitmap.createBitmap(inputBitmap);


        RenderScript rs = RenderScript.create(context);
        ScriptIntrinsicBlur theIntrinsic = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
        Allocation tmpIn = Allocation.createFromBitmap(rs, inputBitmap);
        Allocation tmpOut = Allocation.createFromBitmap(rs, outputBitmap);
        theIntrinsic.setRadius(BLUR_RADIUS);
        theIntrinsic.setInput(tmpIn);
        theIntrinsic.forEach(tmpOut);
        // Copies the blurred pixels from the output allocation back into outputBitmap before the
        // RenderScript resources are destroyed.
        tmpOut.copyTo(outputBitmap);
        tmpIn.destroy();
        tmpOut.destroy();
        theIntrinsic.destroy();
        rs.destroy();


        if (!inputBitmap.isRecycled()) {
            inputBitmap.recycle();
        }
        // Restores the size read before the input was recycled, because the image cannot be
        // queried after that.
        Bitmap bmp = Bitmap.createScaledBitmap(outputBitmap, w, h, false);
        if (bmp != outputBitmap && !outputBitmap.isRecycled()) {
            outputBitmap.recycle();
        }

        return bmp;
    }
}
