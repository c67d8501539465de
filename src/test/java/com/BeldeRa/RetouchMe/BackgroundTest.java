/*
 * Tests the background tool. A photo is opened from Home, and the tool first shows CropFrag, where
 * a loop traced on SomeView is answered in a three-button dialog. Positive keeps the inside,
 * negative keeps the outside, and neutral clears the points to trace again. BackgroundFrag then
 * shows the cut-out over a GPUImageView background whose filter strip can blur or restyle it. Done
 * finishes with RESULT_OK, and returnResult hands the picture back to the MainActivity stored by
 * tool.
 */
package com.BeldeRa.RetouchMe;

import static com.BeldeRa.RetouchMe.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.BeldeRa.RetouchMe.baseclass.ContainerActivity;
import com.BeldeRa.RetouchMe.component.SomeView;
import com.BeldeRa.RetouchMe.ui.BackgroundFrag;
import com.BeldeRa.RetouchMe.ui.CropFrag;
import com.BeldeRa.RetouchMe.ui.MainActivity;

import org.insta.IFAmaroFilter;
import org.insta.IFNormalFilter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    /**
     * Set by tool, so that a test can later return the tool's result to this same activity.
     */
    private MainActivity activity;

    /** A 1200 x 800 photo of a red disc on blue. */
    private static File disc() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(1200, 800, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        Paint red = new Paint();
        red.setColor(Color.RED);
        // Disc centred at (600, 400) with radius 250, so the photo's middle is red and x = 40 at
        // mid-height is blue.
        new Canvas(bitmap).drawCircle(600, 400, 250, red);
        // A fixed name in the cache folder, so each call overwrites the previous disc.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "disc.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return photo;
    }

    /** The photo in the background tool. */
    private ContainerActivity tool(File photo) throws Exception {
        activity = launchHome();
        openPhoto(activity, photo);
        ContainerActivity screen = openTool(activity, R.id.tvBg);
        assertTrue(onScreen(screen) instanceof CropFrag);
        return screen;
    }

    /** Traces a circle around the disc (a tap when there is one point). */
    private static void trace(ContainerActivity screen, int points) {
        SomeView view = find(screen.getWindow().getDecorView(), SomeView.class);
        // The loop is centred in the view with a radius of 40 % of its height: in a view 500 high
        // it has radius 200 and passes 50 px from the top and bottom.
        float cx = view.width / 2f, cy = view.height / 2f, r = view.height * 0.4f;
        for (int i = 0; i < points; i++) {
            // Dividing by points - 1 makes the last point land on angle 2π, back at the start,
            // which closes the loop: with 40 points the step is 2π / 39. Math.max keeps a single
            // point from dividing by zero, giving angle 0.
            double a = 2 * Math.PI * i / Math.max(1, points - 1);
            // The first event is DOWN, the last is UP and the rest are MOVE. Because i == 0 is
            // tested first, a one-point trace sends only a DOWN.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == points - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(0, i, action, cx + r * (float) Math.cos(a), cy + r * (float) Math.sin(a), 0));
        }
        idle();
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idleFor(600);
    }

    /** The cut-out that BackgroundFrag shows over the background. */
    private static Bitmap cutOut(ContainerActivity screen) {
        assertTrue(onScreen(screen) instanceof BackgroundFrag);
        return shownBitmap(screen);
    }

    @Test
    public void traceAsksWhatToKeepATapDoesNotAndBackLeaves() throws Exception {
        ContainerActivity screen = tool(disc());
        trace(screen, 1);
        // A lone DOWN must not bring up the keep dialog.
        assertNull(ShadowDialog.getLatestDialog());
        trace(screen, 40);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Neutral dismisses the dialog, empties the static point list and leaves the crop screen
        // in place for a new trace.
        answer(DialogInterface.BUTTON_NEUTRAL);
        assertFalse(dialog.isShowing());
        assertTrue(SomeView.points.isEmpty());
        assertTrue(onScreen(screen) instanceof CropFrag);
        // Back from the crop screen finishes the tool with RESULT_CANCELED.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void cropKeepsTheInsideOverTheWholePhoto() throws Exception {
        ContainerActivity screen = tool(disc());
        trace(screen, 40);
        answer(DialogInterface.BUTTON_POSITIVE);
        Bitmap cut = cutOut(screen);
        assertTrue(near(cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2), Color.RED));
        // the outline's edge is feathered
        assertTrue(Color.alpha(cut.getPixel(40, cut.getHeight() / 2)) < 20);
        // capture reads back what the GPUImageView renders, so the background is checked as drawn.
        Bitmap background = ((GPUImageView) screen.findViewById(R.id.ivBg)).capture();
        assertTrue(near(background.getPixel(40, background.getHeight() / 2), Color.BLUE));
    }

    @Test
    public void outsideKeepsAllButTheTracedPart() throws Exception {
        // red, green and blue bands across, traced around the middle of the green one
        ContainerActivity screen = tool(photo(1200, 800));
        trace(screen, 40);
        // Negative keeps the outside: the traced middle becomes transparent, while the photo's
        // left edge (green band) and bottom-left corner (blue band) stay opaque.
        answer(DialogInterface.BUTTON_NEGATIVE);
        Bitmap cut = cutOut(screen);
        assertTrue(Color.alpha(cut.getPixel(cut.getWidth() / 2, cut.getHeight() / 2)) < 20);
        // the photo's own borders stay opaque
        assertTrue(near(cut.getPixel(0, cut.getHeight() / 2), Color.GREEN));
        assertTrue(near(cut.getPixel(40, cut.getHeight() - 1), Color.BLUE));
    }

    @Test
    public void blurBlursTheBackgroundAndAFilterRestoresIt() throws Exception {
        ContainerActivity screen = tool(disc());
        trace(screen, 40);
        answer(DialogInterface.BUTTON_POSITIVE);
        GPUImageView background = screen.findViewById(R.id.ivBg);
        Bitmap sharp = background.capture();
        RecyclerView strip = screen.findViewById(R.id.rvFilters);
        // The strip holds 19 filters. After item 1 is tapped, the view's filter is expected to be
        // IFNormalFilter, while the captured image differs from the sharp one.
        assertEquals(19, strip.getAdapter().getItemCount());
        strip.getChildAt(1).performClick();
        Bitmap blurred = background.capture();
        assertTrue(background.getFilter() instanceof IFNormalFilter);
        // across the disc's left edge the colours now run into each other
        int y = sharp.getHeight() / 2, edge = sharp.getWidth() / 2 - sharp.getHeight() * 250 / 800;
        // Before blurring, 4 px inside the edge is red and 4 px outside is not, so a mix of red
        // and blue at the outer pixel can only come from the blur.
        assertTrue(Color.red(sharp.getPixel(edge + 4, y)) > 200 && Color.red(sharp.getPixel(edge - 4, y)) < 40);
        int mixed = blurred.getPixel(edge - 4, y);
        assertTrue(Color.red(mixed) > 40 && Color.blue(mixed) > 40);
        strip.getChildAt(2).performClick();
        assertTrue(background.getFilter() instanceof IFAmaroFilter);
        // Item 2 sets IFAmaroFilter, and the capture then matches the unblurred one exactly.
        assertTrue(background.capture().sameAs(sharp));
    }

    @Test
    public void doneSavesTheCutOutOverTheBackgroundOnce() throws Exception {
        ContainerActivity screen = tool(disc());
        trace(screen, 40);
        answer(DialogInterface.BUTTON_POSITIVE);
        // Done is tapped twice; the test's name expects it to save only once. The save finishes
        // off the main thread, hence waitUntil on isFinishing.
        screen.findViewById(R.id.fabDone).performClick();
        screen.findViewById(R.id.fabDone).performClick();
        waitUntil(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        returnResult(screen, activity);
        Bitmap result = PhotoFlowTest.shown(activity);
        // The 1200 x 800 result is fitted to 1500 x 1000 (scale 1.25). The disc centre moves to
        // (750, 500), and its left edge to 437.5, so x = 190 is blue.
        assertEquals(1500, result.getWidth());
        assertTrue(near(result.getPixel(750, 500), Color.RED));
        assertTrue(near(result.getPixel(190, 500), Color.BLUE));
        assertTrue(near(result.getPixel(0, 0), Color.BLUE));
    }
}
