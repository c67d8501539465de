/*
 * Drives MainActivity under Robolectric through the photo flow. A photo arrives from the gallery,
 * from a content URI or from the camera and opens on EditFrag. The file also covers the permission
 * request and a cancelled pick, the filter strip, Done leading to the result screen, and the
 * back-press sequence. Each test launches its own home screen through AppDriver's static helpers
 * and feeds it generated photo files. It checks the outcome on the rendered GPUImageView, the
 * fragment back stack and the Robolectric shadows. Every expected size here follows one rule: the
 * longer side of a shown or saved photo is 1500 pixels.
 */
package com.BeldeRa.RetouchMe;

import static com.BeldeRa.RetouchMe.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.BeldeRa.RetouchMe.baseclass.BaseActivity;
import com.BeldeRa.RetouchMe.ui.EditFrag;
import com.BeldeRa.RetouchMe.ui.HomeFrag;
import com.BeldeRa.RetouchMe.ui.MainActivity;

import org.insta.IFRiseFilter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

@RunWith(RobolectricTestRunner.class)
public class PhotoFlowTest {

    /**
     * Reads back what ivMain renders as a bitmap, so sizes and pixels are those of the displayed
     * image; TemplateTest also uses it to read the home screen after a tool returns.
     */
    static Bitmap shown(Activity activity) throws Exception {
        return ((GPUImageView) activity.findViewById(R.id.ivMain)).capture();
    }

    @Test
    public void galleryPhotoOpensOnTheEditScreenFitted() throws Exception {
        MainActivity activity = launchHome();
        // A 1200 x 800 file is scaled by 1.25 so its longer side reaches 1500, giving the 1500 x
        // 1000 checked below.
        EditFrag edit = openPhoto(activity, photo(1200, 800));
        assertNotNull(edit);
        Bitmap bitmap = shown(activity);
        assertEquals(1500, bitmap.getWidth());
        assertEquals(1000, bitmap.getHeight());
        // Exactly one back-stack entry; the back-press test below relies on it to return from
        // EditFrag to HomeFrag.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void contentUriPickIsReadIntoAFileAndOpened() throws Exception {
        MainActivity activity = launchHome();
        grantStorage();
        tap(activity, R.id.btnEdit);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // No file stands behind this content URI; the content resolver shadow serves the bytes of
        // an 800 x 1600 photo for it, so the app has to read the stream.
        shadowOf(activity.getContentResolver()).registerInputStream(picked, new FileInputStream(photo(800, 1600)));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The pick started by the Edit tap is answered with RESULT_OK and the URI as data, as a
        // gallery would answer.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // Opening is not finished when receiveResult returns, so 600 ms are let pass before
        // checking.
        idleFor(600);
        assertTrue(onScreen(activity) instanceof EditFrag);
        // 800 x 1600 scaled by 0.9375 gives 750 x 1500.
        assertEquals(1500, shown(activity).getHeight());
        assertEquals(750, shown(activity).getWidth());
    }

    @Test
    public void cameraPhotoOpensUprightInItsOwnFile() throws Exception {
        MainActivity activity = launchHome();
        grantStorage();
        tap(activity, R.id.btnCamera);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera intent carries EXTRA_OUTPUT, the place the camera writes to; the test plays
        // the camera by copying into the path of activity.uriCamera.
        assertNotNull(capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // the camera writes a 1600 x 800 picture taken sideways
        File taken = photo(1600, 800, true, ExifInterface.ORIENTATION_ROTATE_90, Color.RED, Color.BLUE);
        // Without REPLACE_EXISTING, Files.copy throws if the target file already exists.
        Files.copy(taken.toPath(), new File(activity.uriCamera.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        // The data intent is null, as from a camera that wrote to EXTRA_OUTPUT, so the picture can
        // be found only through uriCamera.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idleFor(600);
        assertTrue(onScreen(activity) instanceof EditFrag);
        Bitmap bitmap = shown(activity);
        // The ORIENTATION_ROTATE_90 tag turns the stored 1600 x 800 into an upright 800 x 1600,
        // scaled to 750 x 1500; a result of 1500 x 750 would mean the tag was ignored.
        assertEquals(750, bitmap.getWidth());
        assertEquals(1500, bitmap.getHeight());
    }

    @Test
    public void permissionAndCancelledPickLeaveHomeAsItWas() throws Exception {
        MainActivity activity = launchHome();
        // two quick taps during one pulse ask once
        activity.findViewById(R.id.btnEdit).performClick();
        activity.findViewById(R.id.btnEdit).performClick();
        idleFor(600);
        String[] asked = {Manifest.permission.READ_MEDIA_IMAGES};
        assertEquals(asked[0], shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The permission request is itself recorded as a started activity for result with code
        // 101; the null after it shows the second tap added neither a second request nor a pick.
        assertEquals(101, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // A denial starts nothing.
        activity.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Storage is granted in the shadow before the granted callback, so the app's permission
        // state agrees with the result handed to it.
        grantStorage();
        activity.onRequestPermissionsResult(101, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BaseActivity.REQUEST_GALLERY, pick.requestCode);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals("image/*", pick.intent.getType());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        // Cancelling the pick opens no editor and leaves HomeFrag on screen.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertTrue(onScreen(activity) instanceof HomeFrag);
    }

    @Test
    public void filterStripSetsTheTappedFilter() throws Exception {
        MainActivity activity = launchHome();
        openPhoto(activity, photo(800, 1600));
        tap(activity, R.id.tvFilter);
        RecyclerView strip = activity.findViewById(R.id.rvFilters);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottomTools).getVisibility());
        // 18 entries in the strip; the child at position 2 maps to IFRiseFilter.
        assertEquals(18, strip.getAdapter().getItemCount());
        GPUImageView ivMain = activity.findViewById(R.id.ivMain);
        // no tap while the progress bar shows
        activity.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
        strip.getChildAt(2).findViewById(R.id.filter_root).performClick();
        // With the bar shown the click is ignored, so ivMain still has no filter at all.
        assertNull(ivMain.getFilter());
        activity.findViewById(R.id.progressBar).setVisibility(View.GONE);
        strip.getChildAt(2).findViewById(R.id.filter_root).performClick();
        assertTrue(ivMain.getFilter() instanceof IFRiseFilter);
        // In filter mode Done closes the strip and brings the bottom tools back.
        tap(activity, R.id.fabDone);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottomTools).getVisibility());
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void doneSavesTheJpegAndOpensTheResultScreen() throws Exception {
        MainActivity activity = launchHome();
        File photo = photo(1200, 800);
        openPhoto(activity, photo);
        tap(activity, R.id.fabDone);
        // Saving is not finished when the tap returns, so the test polls until the result screen's
        // intent is recorded.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent result = shadowOf(activity).peekNextStartedActivity();
        // The result screen's arguments travel in a Bundle under "args": new_url is the saved
        // JPEG, real_url the source file's path.
        String saved = result.getBundleExtra("args").getString("new_url");
        assertEquals(photo.getPath(), result.getBundleExtra("args").getString("real_url"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // inJustDecodeBounds makes decodeFile read only the header, giving MIME type and size
        // without decoding pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved, bounds);
        assertEquals("image/jpeg", bounds.outMimeType);
        assertEquals(1500, bounds.outWidth);
        // The saved path is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(saved));
        assertTrue(onScreen(startedScreen(activity)) instanceof com.BeldeRa.RetouchMe.ui.DoneFragment);
    }

    @Test
    public void backTwiceLeavesTheEditScreenThenTheApp() throws Exception {
        MainActivity activity = launchHome();
        openPhoto(activity, photo(1200, 800));
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.pressBackAgainToLeaveThisPage), ShadowToast.getTextOfLatestToast());
        // too late: the first press has expired
        idleFor(2100);
        activity.onBackPressed();
        assertTrue(onScreen(activity) instanceof EditFrag);
        // A press inside the window leaves EditFrag; on HomeFrag the same rule holds, the first
        // press keeping the activity and the second finishing it.
        activity.onBackPressed();
        assertTrue(onScreen(activity) instanceof HomeFrag);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
