/*
 * Tests the body-reshaping tool opened from the edit screen. It covers the waist and hip outlines,
 * the two ovals, an outline dragged to the edge, the compare button, and how Done and back hand a
 * result to MainActivity. Each test builds a photo of vertical colour bands, 1500 x 1000 once
 * shown. The width of black along a row then measures how far the tool slimmed, widened or
 * magnified it. black and run measure rows; shownBitmap, release, drag and returnResult come from
 * AppDriver.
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
import com.BeldeRa.RetouchMe.component.OvalView;
import com.BeldeRa.RetouchMe.component.WaistView;
import com.BeldeRa.RetouchMe.ui.MainActivity;
import com.BeldeRa.RetouchMe.ui.TemplateFrag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplateTest {
    /**
     * Set by tool so a test can return the tool's result to the same MainActivity and read its
     * edit screen.
     */
    private MainActivity activity;

    /** A 1500 x 1000 photo of the given bands down it, in the body tool. */
    private ContainerActivity tool(int... bands) throws Exception {
        activity = launchHome();
        openPhoto(activity, photo(1200, 800, false, ExifInterface.ORIENTATION_NORMAL, bands));
        ContainerActivity screen = openTool(activity, R.id.tvTemplate);
        assertTrue(onScreen(screen) instanceof TemplateFrag);
        return screen;
    }

    /** Black columns in row y. */
    private static int black(Bitmap bitmap, int y) {
        // Row y is cut into its own one-pixel-high bitmap so the count covers only that row.
        return count(Bitmap.createBitmap(bitmap, 0, y, bitmap.getWidth(), 1), false, Color.BLACK);
    }

    /** The width of the run of one colour through (x, y) along the row. */
    private static int run(Bitmap bitmap, int x, int y) {
        // Grows from x while neighbours match the exact colour; a band spanning 300 to 449 gives
        // 449 - 300 + 1 = 150.
        int color = bitmap.getPixel(x, y), left = x, right = x;
        while (left > 0 && bitmap.getPixel(left - 1, y) == color) left--;
        while (right < bitmap.getWidth() - 1 && bitmap.getPixel(right + 1, y) == color) right++;
        return right - left + 1;
    }

    @Test
    public void waistOutlineMakesTheBodyInsideSlimmer() throws Exception {
        // Three bands over 1500 columns: the black one spans 500 to 999.
        ContainerActivity screen = tool(Color.WHITE, Color.BLACK, Color.WHITE);
        WaistView waist = screen.findViewById(R.id.waistView);
        assertEquals(View.VISIBLE, waist.getVisibility());
        // The outline starts at half scale, and the ovals stay hidden in this mode.
        assertEquals(0.5f, waist.getScaleX(), 0f);
        assertEquals(View.GONE, screen.findViewById(R.id.ovalView1).getVisibility());
        tap(screen, R.id.ivNext);
        // Next moves on to the strength step, where the outline's seek bar tops out at 15.
        assertEquals(15, ((SeekBar) screen.findViewById(R.id.seekBar)).getMax());
        // the outline's box on the bitmap: the middle half
        assertEquals(375, waist.x, 3);
        assertEquals(750, waist.w, 6);
        Bitmap original = shownBitmap(screen);
        // At full strength row 500 narrows below 400 while row 100 keeps its 500, showing the
        // change is local.
        release(screen, 15);
        Bitmap slim = shownBitmap(screen);
        assertEquals(500, black(original, 500), 4);
        assertTrue(black(slim, 500) < 400);
        assertEquals(500, black(slim, 100), 4);
    }

    @Test
    public void hipOutlineMakesTheBodyInsideWider() throws Exception {
        ContainerActivity screen = tool(Color.WHITE, Color.BLACK, Color.WHITE);
        tap(screen, R.id.tvLowerWide);
        assertEquals(screen.getString(R.string.lowerWide), ((TextView) screen.findViewById(R.id.tvTitle)).getText());
        tap(screen, R.id.ivNext);
        release(screen, 15);
        Bitmap wide = shownBitmap(screen);
        // The hip mode pushes outward: the same bar grows past 600 at row 500, while row 100 stays
        // at 500.
        assertTrue(black(wide, 500) > 600);
        assertEquals(500, black(wide, 100), 4);
    }

    @Test
    public void ovalsEnlargeWhatLiesInsideEach() throws Exception {
        // Ten bands 150 wide; the band at 300 to 449 is centred on 375 and the one at 1050 to 1199
        // on 1125.
        ContainerActivity screen = tool(Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK, Color.WHITE,
                Color.BLACK, Color.WHITE, Color.BLACK, Color.WHITE, Color.BLACK);
        tap(screen, R.id.tvBreast);
        assertEquals(screen.getString(R.string.eyes), ((TextView) screen.findViewById(R.id.tvTitle)).getText());
        OvalView left = screen.findViewById(R.id.ovalView1);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.waistView).getVisibility());
        // The left oval sits a quarter of the frame's width left of centre.
        assertEquals(-screen.findViewById(R.id.flMain).getWidth() / 4f, left.getTranslationX(), 1f);
        tap(screen, R.id.ivNext);
        // Ovals have a shorter strength range, topping out at 8.
        assertEquals(8, ((SeekBar) screen.findViewById(R.id.seekBar)).getMax());
        release(screen, 8);
        Bitmap bulged = shownBitmap(screen);
        // bands 150 wide; at each oval's centre (375 and 1125, 500) the band is magnified
        assertTrue(run(bulged, 375, 500) > 200);
        assertTrue(run(bulged, 1125, 500) > 200);
        // Away from the ovals a band stays 150 wide, within 2.
        assertEquals(150, run(bulged, 375, 100), 2);
    }

    @Test
    public void outlineDraggedToTheEdgeStaysOnThePhoto() throws Exception {
        ContainerActivity screen = tool(Color.WHITE, Color.BLACK, Color.WHITE);
        WaistView waist = screen.findViewById(R.id.waistView);
        View frame = screen.findViewById(R.id.flMain);
        // Dragging far past the edge has to be clamped.
        drag(waist, 5000, 0);
        // The view scales about its centre, so its drawn right edge is getX() + width/2 + width *
        // scaleX/2; width 400, scale 0.5 and x 600 give 900.
        float right = waist.getX() + waist.getWidth() * (1 + waist.getScaleX()) / 2;
        assertEquals(frame.getWidth(), right, 1f);
        tap(screen, R.id.ivNext);
        // The clamp carries through to the bitmap: the box ends at column 1500.
        assertEquals(1500, waist.x + waist.w, 4);
        release(screen, 15);
        Bitmap slim = shownBitmap(screen);
        // The bitmap keeps its width even with the box at the edge.
        assertEquals(1500, slim.getWidth());
        // left of the box the bar's edge stays; inside it the bar is pulled toward the box's middle
        assertEquals(Color.WHITE, slim.getPixel(495, 500) | 0x0f0f0f);
        // More than 520 black columns against 500 before.
        assertTrue(black(slim, 500) > 520);
    }

    @Test
    public void compareKeepAndReturnTheResult() throws Exception {
        ContainerActivity screen = tool(Color.WHITE, Color.BLACK, Color.WHITE);
        Bitmap original = shownBitmap(screen);
        tap(screen, R.id.ivNext);
        release(screen, 15);
        Bitmap preview = shownBitmap(screen);
        View compare = screen.findViewById(R.id.ivCompare);
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        // assertSame: pressing swaps in the very original bitmap object, and lifting restores the
        // preview object itself.
        assertSame(original, shownBitmap(screen));
        compare.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 5, 5, 0));
        assertSame(preview, shownBitmap(screen));
        tap(screen, R.id.fabDone);
        // Done keeps the preview and returns to the bottom tools without leaving the screen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.bottomTools).getVisibility());
        int kept = black(shownBitmap(screen), 500);
        assertTrue(kept < 400);
        // a second preview, dropped with back, is not what Done saves
        tap(screen, R.id.ivNext);
        release(screen, 15);
        tap(screen, R.id.fabBack);
        // The preview dropped with back is discarded; Done then sets RESULT_OK, and returnResult
        // hands the kept result to MainActivity.
        tap(screen, R.id.fabDone);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        returnResult(screen, activity);
        // The home screen's image has the kept bar width, within 4.
        assertEquals(kept, black(PhotoFlowTest.shown(activity), 500), 4);
    }

    @Test
    public void backDropsThePreviewThenLeavesWithoutAResult() throws Exception {
        ContainerActivity screen = tool(Color.WHITE, Color.BLACK, Color.WHITE);
        Bitmap original = shownBitmap(screen);
        tap(screen, R.id.ivNext);
        release(screen, 15);
        // The first back drops the preview and brings back the original object.
        screen.onBackPressed();
        assertSame(original, shownBitmap(screen));
        screen.onBackPressed();
        // The second back leaves with RESULT_CANCELED, and the home image keeps its 500 black
        // columns.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        returnResult(screen, activity);
        assertEquals(500, black(PhotoFlowTest.shown(activity), 500), 4);
    }
}
