/*
 * Tests the crop tool. From the edit screen it starts uCrop's activity for a result, with the
 * shown photo as input and a destination file that already exists. The file uCrop writes there
 * replaces the photo on the edit screen, while a cancelled crop keeps the photo and the back
 * stack. crop checks the request's target class, request code and input URI before a test answers
 * it.
 */
package com.BeldeRa.RetouchMe;

import static com.BeldeRa.RetouchMe.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.BeldeRa.RetouchMe.ui.MainActivity;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class CropToolTest {

    /** From the app's start: a photo, then the crop tool; returns uCrop's request. */
    private static ShadowActivity.IntentForResult crop(MainActivity activity, File photo) {
        openPhoto(activity, photo);
        tap(activity, R.id.crop);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(UCropActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(UCrop.REQUEST_CROP, request.requestCode);
        assertEquals(Uri.fromFile(photo), request.intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI));
        return request;
    }

    @Test
    public void croppedPhotoReplacesTheOneOnTheEditScreen() throws Exception {
        MainActivity activity = launchHome();
        ShadowActivity.IntentForResult request = crop(activity, photo(800, 1600));
        // the manifest gives uCrop a theme it takes: its screen starts
        UCropActivity uCrop = org.robolectric.Robolectric.buildActivity(UCropActivity.class, request.intent).setup().get();
        assertFalse(uCrop.isFinishing());
        Uri destination = request.intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The destination must already be a file before uCrop writes to it.
        assertTrue(new File(destination.getPath()).isFile());
        // uCrop writes a 600 x 400 part of the photo
        Files.copy(photo(600, 400).toPath(), new File(destination.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, destination));
        idleFor(600);
        Bitmap shown = PhotoFlowTest.shown(activity);
        // 600 x 400 fitted to the 1500 box is 1500 x 1000. The 800 x 1600 input would have shown
        // as 750 x 1500, so these sizes prove the crop replaced it.
        assertEquals(1500, shown.getWidth());
        assertEquals(1000, shown.getHeight());
    }

    @Test
    public void cancelledCropKeepsThePhoto() throws Exception {
        MainActivity activity = launchHome();
        ShadowActivity.IntentForResult request = crop(activity, photo(1200, 800));
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, new Intent());
        idleFor(600);
        Bitmap shown = PhotoFlowTest.shown(activity);
        // The original 1200 x 800 photo, fitted, is still 1500 x 1000.
        assertEquals(1500, shown.getWidth());
        assertEquals(1000, shown.getHeight());
        // Cancelling pops nothing: the single back-stack entry of the edit screen remains.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }
}
