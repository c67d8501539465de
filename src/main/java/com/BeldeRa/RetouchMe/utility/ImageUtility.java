package com.BeldeRa.RetouchMe.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Decoding, saving and reshaping of the photos.
 */
public class ImageUtility {
    private static final String FOLDER = "RetouchMe";
    private static ImageUtility instance;

    public static synchronized ImageUtility getInstance() {
        if (instance == null) {
            instance = new ImageUtility();
        }
        return instance;
    }

    /* Decoding */

    public Bitmap getExactSizeBitmap(String path, int width, int height) {
        return getExactSizeBitmap(path, width, height, true);
    }

    public Bitmap checkExifAndManageRotation(String path, int width, int height) {
        return getExactSizeBitmap(path, width, height, true);
    }

    /**
     * Decodes the photo upright (its EXIF rotation applied), subsampled to no less than the
     * width x height box. With exact, it is then scaled to fit that box, keeping its ratio; without,
     * only the subsampled size is kept, which is enough for its proportions. Null when it can't be
     * read.
     */
    public Bitmap getExactSizeBitmap(String path, int width, int height, boolean exact) {
        int degrees = exifDegrees(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        boolean turned = degrees % 180 != 0;
        int uprightWidth = turned ? options.outHeight : options.outWidth;
        int uprightHeight = turned ? options.outWidth : options.outHeight;
        int sample = 1;
        while (uprightWidth / (sample * 2) >= width && uprightHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        Bitmap decoded = BitmapFactory.decodeFile(path, options);
        if (decoded == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        if (exact) {
            float scale = Math.min((float) width / (turned ? decoded.getHeight() : decoded.getWidth()),
                    (float) height / (turned ? decoded.getWidth() : decoded.getHeight()));
            matrix.postScale(scale, scale);
        }
        if (matrix.isIdentity()) {
            return decoded;
        }
        Bitmap result = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
        if (result != decoded) {
            decoded.recycle();
        }
        return result;
    }

    private int exifDegrees(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /* Saving */

    /**
     * Writes the bitmap as a JPEG to path. Returns path, or null when it can't be written.
     */
    public String saveBitmapToPath(Bitmap bitmap, String path) {
        File parent = new File(path).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (OutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out) ? path : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Saves to path, or to a new file in the app's picture folder when path is null.
     */
    public String saveBitmap(Bitmap bitmap, String path) {
        if (path == null) {
            File file = getOutputMediaFile(null, ".jpg");
            if (file == null) {
                return null;
            }
            path = file.getPath();
        }
        return saveBitmapToPath(bitmap, path);
    }

    /**
     * A new, empty file in the app's folder under the shared Pictures folder, or null when it
     * can't be made.
     */
    public File getOutputMediaFile(Context context, String extension) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), FOLDER);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        try {
            return File.createTempFile("IMG_" + stamp + "_", extension, folder);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Lets the gallery know of a new file.
     */
    public void updateGallery(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, new String[]{"image/jpeg"}, null);
    }

    public boolean deleteFile(String path) {
        return path != null && new File(path).delete();
    }

    public Uri getUri(String path) {
        return Uri.fromFile(new File(path));
    }

    /**
     * What the view shows now, at its size.
     */
    public Bitmap loadBitmapFromView(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /* Reshaping */

    /**
     * A bitmap px rows taller (shorter for px < 0): the rows above start and the end rows at the
     * bottom stay as they are, the band between them is resampled to its height + px.
     */
    public Bitmap stretchBitmap(Bitmap src, int px, int start, int end) {
        return stretch(src, px, start, end, true);
    }

    /**
     * The same across columns: start columns on the left and end columns on the right stay.
     */
    public Bitmap stretchWidthBitmap(Bitmap src, int px, int start, int end) {
        return stretch(src, px, start, end, false);
    }

    private Bitmap stretch(Bitmap src, int px, int start, int end, boolean rows) {
        int length = rows ? src.getHeight() : src.getWidth();
        int across = rows ? src.getWidth() : src.getHeight();
        start = Math.max(0, Math.min(start, length));
        end = Math.max(0, Math.min(end, length - start));
        int band = length - start - end;
        int newBand = band == 0 ? 0 : Math.max(1, band + px);
        int newLength = start + newBand + end;
        Bitmap out = rows ? Bitmap.createBitmap(across, newLength, Bitmap.Config.ARGB_8888)
                : Bitmap.createBitmap(newLength, across, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(src, span(rows, 0, start, across), span(rows, 0, start, across), paint);
        canvas.drawBitmap(src, span(rows, start, length - end, across), span(rows, start, start + newBand, across), paint);
        canvas.drawBitmap(src, span(rows, length - end, length, across), span(rows, start + newBand, newLength, across), paint);
        return out;
    }

    /** Rows (or columns) from..to, across pixels wide (or high). */
    private static Rect span(boolean rows, int from, int to, int across) {
        return rows ? new Rect(0, from, across, to) : new Rect(from, 0, to, across);
    }

    /**
     * Inside the box, pulls the content toward its vertical centre line, more with higher
     * progress, fading to no shift at the box's edges.
     */
    public Bitmap shrinkBitmapPixels(Bitmap src, int progress, int x, int y, int w, int h) {
        return warp(src, x, y, w, h, Math.min(0.03f * progress, 0.45f), false);
    }

    /**
     * Inside the box, pushes the content outward from its vertical centre line.
     */
    public Bitmap extendBitmapPixels(Bitmap src, int progress, int x, int y, int w, int h) {
        return warp(src, x, y, w, h, -Math.min(0.06f * progress, 0.9f), false);
    }

    /**
     * Inside the box, magnifies the content about its centre in both directions, fading to none at
     * its edge.
     */
    public Bitmap extendXYBitmapPixels(Bitmap src, int progress, int x, int y, int w, int h) {
        return warp(src, x, y, w, h, Math.min(0.1f * progress, 0.9f), true);
    }

    /**
     * Each pixel of the box takes the colour found further from the centre (strength > 0) or nearer
     * to it (strength < 0), by strength times a weight that is 1 at the centre and 0 at the edge.
     * Horizontal warps move along x only; radial ones toward or from the centre. The bitmap that
     * comes back is new and of src's size.
     */
    private Bitmap warp(Bitmap src, int x, int y, int w, int h, float strength, boolean radial) {
        int width = src.getWidth(), height = src.getHeight();
        int[] pixels = new int[width * height];
        src.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] out = pixels.clone();
        float cx = x + w / 2f, cy = y + h / 2f, rx = w / 2f, ry = h / 2f;
        if (strength != 0f && w > 0 && h > 0) {
            for (int py = Math.max(0, y); py < Math.min(height, y + h); py++) {
                for (int px = Math.max(0, x); px < Math.min(width, x + w); px++) {
                    float dx = px + 0.5f - cx, dy = py + 0.5f - cy;
                    float u = dx / rx, v = dy / ry;
                    float fade = radial ? 1f - u * u - v * v : (1f - u * u) * (1f - v * v);
                    if (fade <= 0f || u * u >= 1f || v * v >= 1f) {
                        continue;
                    }
                    // Strengths stay within (-1, 0.5) and [0, 1): the content keeps its order.
                    float factor = radial ? 1f - strength * fade : 1f + strength * fade;
                    float sx = cx + dx * factor;
                    float sy = radial ? cy + dy * factor : py + 0.5f;
                    out[py * width + px] = sample(pixels, width, height, sx - 0.5f, sy - 0.5f);
                }
            }
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * The colour at (x, y) between pixel centres, blended from the four nearest pixels.
     */
    private int sample(int[] pixels, int width, int height, float x, float y) {
        x = Math.max(0f, Math.min(x, width - 1));
        y = Math.max(0f, Math.min(y, height - 1));
        int x0 = (int) x, y0 = (int) y;
        int x1 = Math.min(x0 + 1, width - 1), y1 = Math.min(y0 + 1, height - 1);
        float fx = x - x0, fy = y - y0;
        int c00 = pixels[y0 * width + x0], c10 = pixels[y0 * width + x1];
        int c01 = pixels[y1 * width + x0], c11 = pixels[y1 * width + x1];
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            float top = ((c00 >>> shift) & 0xff) * (1 - fx) + ((c10 >>> shift) & 0xff) * fx;
            float bottom = ((c01 >>> shift) & 0xff) * (1 - fx) + ((c11 >>> shift) & 0xff) * fx;
            result |= Math.round(top * (1 - fy) + bottom * fy) << shift;
        }
        return result;
    }
}
