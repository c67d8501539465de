/*
 * Tests the height / width tool on photos of coloured bands. Two handles are dragged over part of
 * the shown bitmap, and Next shows a slider. Releasing the slider renders a preview that stretches
 * or narrows only the rows or columns between the handles. Done keeps the preview as the new
 * picture, a Done with no preview returns it to the edit screen, and back first drops a preview,
 * then leaves with no result. handlesOver turns fractions of the photo into handle translations in
 * the frame, assuming the bitmap is fitted and centred there.
 */
package com.BeldeRa.RetouchMe;

import static com.BeldeRa.RetouchMe.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ExifInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.BeldeRa.RetouchMe.baseclass.ContainerActivity;
import com.BeldeRa.RetouchMe.ui.EditFrag;
import com.BeldeRa.RetouchMe.ui.HeightWidthFrag;
import com.BeldeRa.RetouchMe.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HeightWidthTest {
    /**
     * Set by tool, so that returnResult can hand the tool's result back to it.
     */
    private MainActivity activity;

    /** A photo of bands (across when horizontal; red, green and blue if none given) in the height / width tool. */
    private ContainerActivity tool(int width, int height, boolean horizontal, int... bands) throws Exception {
        activity = launchHome();
        File photo = photo(width, height, horizontal, ExifInterface.ORIENTATION_NORMAL,
                bands.length > 0 ? bands : new int[]{Color.RED, Color.GREEN, Color.BLUE});
        openPhoto(activity, photo);
        ContainerActivity screen = openTool(activity, R.id.tvHeightWidth);
        assertTrue(onScreen(screen) instanceof HeightWidthFrag);
        return screen;
    }

    /** Puts the two handles (their middle lines) where the photo's rows (or columns) at from and to, as parts of it, are drawn. */
    private static void handlesOver(ContainerActivity screen, int first, int second, boolean vertical, float from, float to) {
        View frame = screen.findViewById(R.id.flMain);
        Bitmap shown = shownBitmap(screen);
        // Fit-centre scale, the smaller of the two ratios. For a 1080 x 1200 frame and a 1125 x
        // 1500 bitmap, min(0.96, 0.8) = 0.8, so the drawn width is 900 with a 90 px margin on each
        // side.
        float scale = Math.min(frame.getWidth() / (float) shown.getWidth(), frame.getHeight() / (float) shown.getHeight());
        float drawn = scale * (vertical ? shown.getHeight() : shown.getWidth());
        float margin = ((vertical ? frame.getHeight() : frame.getWidth()) - drawn) / 2;
        for (int i = 0; i < 2; i++) {
            View handle = screen.findViewById(i == 0 ? first : second);
            // The handle's top goes paddingBottom above the target row or column, so that its
            // middle line falls on it.
            float target = margin + drawn * (i == 0 ? from : to) - handle.getPaddingBottom();
            float now = vertical ? handle.getTranslationY() : handle.getTranslationX();
            // The drag moves the handle by the difference from its current translation, so it
            // lands on target wherever it started.
            drag(handle, vertical ? 0 : target - now, vertical ? target - now : 0);
        }
    }

    @Test
    public void heightStretchesTheBandBetweenTheHandles() throws Exception {
        ContainerActivity screen = tool(900, 1200, true);
        Bitmap original = shownBitmap(screen);
        // 900 x 1200 fitted to the 1500 box is 1125 x 1500.
        assertEquals(1500, original.getHeight());
        View bottom = screen.findViewById(R.id.viewHeightBottom);
        View frame = screen.findViewById(R.id.flMain);
        // The bottom handle starts flush with the frame's bottom edge.
        assertEquals(frame.getHeight() - bottom.getHeight(), bottom.getTranslationY(), 1f);
        // the handles move only up and down
        drag(bottom, 30, -5);
        assertEquals(0f, bottom.getTranslationX(), 0f);
        handlesOver(screen, R.id.viewHeightTop, R.id.viewHeightBottom, true, 1 / 3f, 2 / 3f);
        tap(screen, R.id.ivNext);
        SeekBar seekBar = screen.findViewById(R.id.seekBar);
        assertEquals(View.VISIBLE, seekBar.getVisibility());
        // The slider starts at 33. Releasing at 83 makes the preview 50 rows taller, and only the
        // green band gains them: 500 becomes 550, while red and blue stay at 500, within 6.
        assertEquals(33, seekBar.getProgress());
        release(screen, 83);
        Bitmap preview = shownBitmap(screen);
        assertEquals(1550, preview.getHeight());
        assertEquals(500 + 50, count(preview, true, Color.GREEN), 6);
        assertEquals(500, count(preview, true, Color.RED), 6);
        assertEquals(500, count(preview, true, Color.BLUE), 6);
        View compare = screen.findViewById(R.id.ivCompare);
        // Holding compare shows the very original bitmap, and lifting the finger shows the very
        // preview again.
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertSame(original, shownBitmap(screen));
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 5, 5, 0));
        assertSame(preview, shownBitmap(screen));
    }

    @Test
    public void widthNarrowsTheColumnsBetweenTheHandlesEvenWhenCrossed() throws Exception {
        ContainerActivity screen = tool(1500, 1000, false);
        tap(screen, R.id.tvWidth);
        // The width mode swaps the title and hides the vertical handles.
        assertEquals(screen.getString(R.string.slimChubby), ((TextView) screen.findViewById(R.id.tvTitle)).getText());
        assertEquals(View.GONE, screen.findViewById(R.id.viewHeightTop).getVisibility());
        // right handle over the left edge of green, left handle over its right edge
        handlesOver(screen, R.id.viewHeightRight, R.id.viewHeightLeft, false, 1 / 3f, 2 / 3f);
        tap(screen, R.id.ivNext);
        // all the way left: 22 steps of 1000 / 15 / 66 px narrower
        release(screen, 0);
        Bitmap preview = shownBitmap(screen);
        // 1500 - 22 = 1478 columns, all 22 taken from the green band.
        assertEquals(1500 - 22, preview.getWidth());
        assertEquals(500 - 22, count(preview, false, Color.GREEN), 6);
        assertEquals(500, count(preview, false, Color.RED), 6);
    }

    @Test
    public void doneKeepsThePreviewAndReturnsItToTheEditScreen() throws Exception {
        ContainerActivity screen = tool(900, 1200, true);
        handlesOver(screen, R.id.viewHeightTop, R.id.viewHeightBottom, true, 1 / 3f, 2 / 3f);
        tap(screen, R.id.ivNext);
        release(screen, 83);
        tap(screen, R.id.fabDone);
        // Done on a preview keeps it and brings back the bottom tools, without finishing the
        // screen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottomTools).getVisibility());
        assertEquals(1550, shownBitmap(screen).getHeight());
        // a second preview, dropped with back, is not what Done saves
        tap(screen, R.id.ivNext);
        release(screen, 0);
        // Back drops the second preview, so the next Done returns the kept 1550-high picture with
        // RESULT_OK.
        tap(screen, R.id.fabBack);
        tap(screen, R.id.fabDone);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        returnResult(screen, activity);
        assertTrue(onScreen(activity) instanceof EditFrag);
        // 1125 x 1550, fitted into the 1500 x 1500 box
        assertEquals(1125 * 1500 / 1550, PhotoFlowTest.shown(activity).getWidth(), 1);
    }

    @Test
    public void aKeptStretchRefitsTheFrameSoTheNextChangeTakesTheBandBetweenTheHandles() throws Exception {
        // red, with a blue band from 80 to 90 % of the height
        int r = Color.RED;
        // Ten equal bands across a 1000-high photo, the ninth blue, so blue covers rows 800 to
        // 900.
        ContainerActivity screen = tool(1500, 1000, true, r, r, r, r, r, r, r, r, Color.BLUE, r);
        tap(screen, R.id.tvWidth);
        tap(screen, R.id.ivNext);
        // the bar ends at 1000 / 15 = 66, 44 steps of 1000 / 15 / 66 px past its start
        release(screen, 100);
        tap(screen, R.id.fabDone);
        // The full slider in width mode adds 44 columns: 1500 + 44.
        assertEquals(1544, shownBitmap(screen).getWidth());
        tap(screen, R.id.tvHeight);
        // The handles go over 80 to 90 % of the refitted bitmap, which is the blue band, so the
        // height change must stretch blue only.
        handlesOver(screen, R.id.viewHeightTop, R.id.viewHeightBottom, true, 0.8f, 0.9f);
        tap(screen, R.id.ivNext);
        release(screen, 100);
        tap(screen, R.id.fabDone);
        // The first Done keeps the height preview, and the second, with no preview open, finishes
        // with the result.
        tap(screen, R.id.fabDone);
        returnResult(screen, activity);
        // 1544 x 1044, fitted into the 1500 x 1500 box
        Bitmap result = PhotoFlowTest.shown(activity);
        // Blue has 100 rows plus 44 added, scaled by 1500 / 1544: 144 * 1500 / 1544 = 139. Red's
        // 900 rows give 874.
        assertEquals((100 + 44) * 1500 / 1544, count(result, true, Color.BLUE), 6);
        assertEquals(900 * 1500 / 1544, count(result, true, Color.RED), 6);
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void aHandlePastTheRefittedFrameIsPutAtItsEdgeAndCanBeDraggedFromThere() throws Exception {
        ContainerActivity screen = tool(600, 900, true);
        for (int i = 0; i < 2; i++) {
            tap(screen, R.id.ivNext);
            release(screen, 100);
            tap(screen, R.id.fabDone);
        }
        tap(screen, R.id.tvWidth);
        View frame = screen.findViewById(R.id.flMain);
        View right = screen.findViewById(R.id.viewHeightRight);
        float before = right.getTranslationX();
        // a finger on the frame's last column, where the handle shows, drags it 40 px inward
        drag(frame, frame.getWidth() - 2, frame.getHeight() / 2, -40, 0);
        assertEquals(before - 40, right.getTranslationX(), 1f);
        // After the drag the handle lies wholly inside the frame.
        assertTrue(right.getTranslationX() + right.getWidth() <= frame.getWidth());
    }

    @Test
    public void backDropsThePreviewThenLeavesWithoutAResult() throws Exception {
        ContainerActivity screen = tool(900, 1200, true);
        Bitmap original = shownBitmap(screen);
        tap(screen, R.id.ivNext);
        release(screen, 83);
        screen.onBackPressed();
        // The first back restores the original bitmap instance and the bottom tools; the second
        // finishes with RESULT_CANCELED.
        assertSame(original, shownBitmap(screen));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottomTools).getVisibility());
        screen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        returnResult(screen, activity);
        // The edit screen still shows the 900 x 1200 photo fitted as 1125 wide.
        assertEquals(1125, PhotoFlowTest.shown(activity).getWidth());
    }
}
