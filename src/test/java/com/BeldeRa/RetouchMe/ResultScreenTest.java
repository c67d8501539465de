/*
 * Tests the result screen, a ContainerActivity reached by pressing Done on a freshly opened photo.
 * It covers saving the single image or a before-and-after pair, sharing, sending to a social app,
 * and the home and delete buttons. resultScreen builds that state from a cold start and waits
 * until the saved image is drawn, so each test begins with a file on disk and its path in tvPath.
 * snackbar is how the tests see refusals such as a repeated save.
 */
package com.BeldeRa.RetouchMe;

import static com.BeldeRa.RetouchMe.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.BeldeRa.RetouchMe.baseclass.ContainerActivity;
import com.BeldeRa.RetouchMe.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    /** From the app's start: a photo of red above blue, Done, and the result screen. */
    static ContainerActivity resultScreen() throws Exception {
        MainActivity activity = launchHome();
        // Two colour bands, red on the left half and blue on the right, as the pair check below
        // expects of each half.
        openPhoto(activity, photo(800, 1200, false, ExifInterface.ORIENTATION_NORMAL, Color.RED, Color.BLUE));
        tap(activity, R.id.fabDone);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        ContainerActivity screen = startedScreen(activity);
        // The screen loads its image after it starts; waiting for a drawable keeps tests from
        // reading a half-built screen.
        waitUntil(() -> ((ImageView) screen.findViewById(R.id.imageView)).getDrawable() != null);
        return screen;
    }

    static String snackbar(ContainerActivity screen) {
        // Idling first lets a pending Snackbar appear before its text view is looked up.
        idle();
        return ((TextView) screen.findViewById(android.support.design.R.id.snackbar_text)).getText().toString();
    }

    @Test
    public void pairIsShownSavedSideBySideOnce() throws Exception {
        ContainerActivity screen = resultScreen();
        TextView tvPath = screen.findViewById(R.id.tvPath);
        String newUrl = tvPath.getText().toString();
        assertTrue(new File(newUrl).isFile());
        tap(screen, R.id.save);
        // Done already wrote this file, so saving the single view again is refused with
        // alreadySaved.
        assertEquals(screen.getString(R.string.alreadySaved), snackbar(screen));
        tap(screen, R.id.viewSwitcher);
        ViewSwitcher switcher = screen.findViewById(R.id.viewSwitcher);
        // The switcher now shows contFrame, the before/after pair, which has no file yet; hence
        // the pushToSave prompt in tvPath.
        assertSame(screen.findViewById(R.id.contFrame), switcher.getCurrentView());
        assertEquals(screen.getString(R.string.pushToSave), tvPath.getText().toString());
        // Both halves load after the switch, so the test waits for both before saving.
        waitUntil(() -> ((ImageView) screen.findViewById(R.id.imgAfter)).getDrawable() != null
                && ((ImageView) screen.findViewById(R.id.imgBefore)).getDrawable() != null);
        tap(screen, R.id.save);
        // The pair is written to a new file whose path replaces the prompt.
        String pair = tvPath.getText().toString();
        assertNotEquals(newUrl, pair);
        Bitmap saved = BitmapFactory.decodeFile(pair);

        // two 2:3 photos side by side: 4:3
        assertEquals(4 / 3f, saved.getWidth() / (float) saved.getHeight(), 0.05f);
        // each half is the photo: red on its left, blue on its right
        for (int eighth = 1; eighth < 8; eighth += 2) {
            // Eighths 1 and 5 fall in the left quarter of each half (red), 3 and 7 in the right
            // quarter (blue); at width 2000, eighth 5 samples x 1250, a quarter into the right
            // half.
            int pixel = saved.getPixel(saved.getWidth() * eighth / 8, saved.getHeight() / 2);
            assertTrue(eighth % 4 == 1 ? Color.red(pixel) > 200 : Color.blue(pixel) > 200);
        }
        tap(screen, R.id.save);
        // A second save of the same pair is refused like the single image.
        assertEquals(screen.getString(R.string.alreadySaved), snackbar(screen));
        tap(screen, R.id.viewSwitcher);
        // Switching back restores the single image's path.
        assertEquals(newUrl, tvPath.getText().toString());
    }

    @Test
    public void shareSendsTheShownImage() throws Exception {
        ContainerActivity screen = resultScreen();
        tap(screen, R.id.share);
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        // The share tap starts a chooser whose EXTRA_INTENT holds the actual ACTION_SEND.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        String name = new File(((TextView) screen.findViewById(R.id.tvPath)).getText().toString()).getName();
        // Only the last path segment is compared, so the check holds whatever authority the stream
        // URI uses.
        assertEquals(name, stream.getLastPathSegment());
        // the pair is saved first, then sent
        tap(screen, R.id.viewSwitcher);
        tap(screen, R.id.share);
        send = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String pair = ((TextView) screen.findViewById(R.id.tvPath)).getText().toString();
        // Sharing from the pair view writes the pair first, so the file exists and its name is the
        // streamed one.
        assertTrue(new File(pair).isFile());
        assertEquals(new File(pair).getName(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void socialAppsGetTheImageOrANotInstalledMessage() throws Exception {
        ContainerActivity screen = resultScreen();
        tap(screen, R.id.instagram);
        assertNull(shadowOf(screen).getNextStartedActivity());
        // No Instagram package is installed in the shadow, so nothing starts and the snackbar
        // names the app.
        assertEquals("Instagram is not installed", snackbar(screen));
        PackageInfo whatsapp = new PackageInfo();
        whatsapp.packageName = "com.whatsapp";
        // Registering a package named com.whatsapp in the shadow is enough for the screen to
        // target its SEND intent at it.
        shadowOf(screen.getPackageManager()).installPackage(whatsapp);
        tap(screen, R.id.whatsapp);
        Intent sent = shadowOf(screen).getNextStartedActivity();
        assertEquals("com.whatsapp", sent.getPackage());
        assertEquals(Intent.ACTION_SEND, sent.getAction());
    }

    @Test
    public void homeClearsTheScreensAndDeleteRemovesTheFile() throws Exception {
        ContainerActivity screen = resultScreen();
        tap(screen, R.id.ivHome);
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TOP brings back the existing MainActivity and drops the activities
        // above it.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // The path is read before deleting, since the shown file is the one removed.
        File file = new File(((TextView) screen.findViewById(R.id.tvPath)).getText().toString());
        tap(screen, R.id.delete);
        assertFalse(file.exists());
        // Delete also finishes the screen.
        assertTrue(screen.isFinishing());
    }
}
