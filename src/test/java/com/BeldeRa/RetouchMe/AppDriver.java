package com.BeldeRa.RetouchMe;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.BeldeRa.RetouchMe.baseclass.BaseActivity;
import com.BeldeRa.RetouchMe.baseclass.ContainerActivity;
import com.BeldeRa.RetouchMe.ui.EditFrag;
import com.BeldeRa.RetouchMe.ui.MainActivity;
import com.BeldeRa.RetouchMe.utility.SharedPrefUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Drives the app as a user would: launches, taps, photos in and results back.
 */
public final class AppDriver {
    private AppDriver() {
    }

    public static MainActivity launch() {
        // as on a device: the shared Pictures folder lies in external storage
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // FileProvider keeps the roots of the first test's storage in a static cache
        ((java.util.Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A launch after the privacy policy was accepted. */
    public static MainActivity launchHome() {
        SharedPrefUtils.getInstance().setFirstLaunch(RuntimeEnvironment.getApplication(), false);
        return launch();
    }

    public static Fragment onScreen(FragmentActivity activity) {
        idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps a view and lets its pulse animation and posted work run. */
    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view to tap", view);
        assertTrue("tap not taken", view.performClick());
        idleFor(600);
    }

    /** Waits (real time: background threads) until the condition holds. */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * A JPEG photo: bands of `stripes` colours across (horizontal) or down, stored with the given
     * EXIF orientation.
     */
    public static File photo(int width, int height, boolean horizontal, int exifOrientation, int... stripes) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int n = stripes.length;
        for (int i = 0; i < n; i++) {
            paint.setColor(stripes[i]);
            if (horizontal) {
                canvas.drawRect(0, height * i / (float) n, width, height * (i + 1) / (float) n, paint);
            } else {
                canvas.drawRect(width * i / (float) n, 0, width * (i + 1) / (float) n, height, paint);
            }
        }
        File file = File.createTempFile("photo", ".jpg", RuntimeEnvironment.getApplication().getCacheDir());
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        if (exifOrientation != ExifInterface.ORIENTATION_NORMAL) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(exifOrientation));
            exif.saveAttributes();
        }
        return file;
    }

    public static File photo(int width, int height) throws Exception {
        return photo(width, height, true, ExifInterface.ORIENTATION_NORMAL, Color.RED, Color.GREEN, Color.BLUE);
    }

    public static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
    }

    /** From Home: Edit, the picker answers with the photo, and the edit screen shows it. */
    public static EditFrag openPhoto(MainActivity activity, File photo) {
        grantStorage();
        tap(activity, R.id.btnEdit);
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        idleFor(600);
        return (EditFrag) onScreen(activity);
    }

    /** The screen that the activity started last, built and shown. */
    public static ContainerActivity startedScreen(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        ContainerActivity screen = Robolectric.buildActivity(ContainerActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    /** From the edit screen: taps a tool and shows the screen it opens. */
    public static ContainerActivity openTool(MainActivity activity, int tool) {
        tap(activity, tool);
        return startedScreen(activity);
    }

    /** Drags the view by (dx, dy) with one finger. */
    public static void drag(View view, float dx, float dy) {
        drag(view, 10, 10, dx, dy);
    }

    /** One finger down at (x, y) in the view, moved by (dx, dy), then up. */
    public static void drag(View view, float x, float y, float dx, float dy) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    /** Lets the slider go at progress and waits for the preview. */
    public static void release(Activity screen, int progress) throws Exception {
        SeekBar seekBar = screen.findViewById(R.id.seekBar);
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        waitUntil(() -> seekBar.isEnabled());
    }

    public static Bitmap shownBitmap(Activity screen) {
        return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.ivMain)).getDrawable()).getBitmap();
    }

    /** Rows (or columns) down the middle of the bitmap whose colour is mostly that channel's. */
    public static int count(Bitmap bitmap, boolean rows, int color) {
        int n = 0;
        for (int i = 0; i < (rows ? bitmap.getHeight() : bitmap.getWidth()); i++) {
            int pixel = rows ? bitmap.getPixel(bitmap.getWidth() / 2, i) : bitmap.getPixel(i, bitmap.getHeight() / 2);
            int r = Color.red(pixel), g = Color.green(pixel), b = Color.blue(pixel);
            int[] mine = {Color.red(color), Color.green(color), Color.blue(color)};
            if (Math.abs(r - mine[0]) < 60 && Math.abs(g - mine[1]) < 60 && Math.abs(b - mine[2]) < 60) {
                n++;
            }
        }
        return n;
    }

    /** An opaque pixel of about that colour. */
    public static boolean near(int pixel, int color) {
        return Color.alpha(pixel) > 240 && Math.abs(Color.red(pixel) - Color.red(color)) < 40
                && Math.abs(Color.green(pixel) - Color.green(color)) < 40 && Math.abs(Color.blue(pixel) - Color.blue(color)) < 40;
    }

    /** The first view of that type under root, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Hands the finished screen's result back to the activity that asked for it. */
    public static void returnResult(Activity finished, BaseActivity to) {
        assertTrue("screen did not finish", finished.isFinishing());
        Intent request = shadowOf(to).peekNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(request, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        idleFor(600);
    }
}
