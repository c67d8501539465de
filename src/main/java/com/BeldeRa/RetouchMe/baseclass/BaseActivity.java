package com.BeldeRa.RetouchMe.baseclass;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.BeldeRa.RetouchMe.R;
import com.BeldeRa.RetouchMe.ui.EditFrag;
import com.BeldeRa.RetouchMe.utility.AppUtilityMethods;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;

/**
 * Shows the app's screens (fragments) in its container, starts the sub screens and the photo
 * sources, and hands their results to the edit screen.
 */
public class BaseActivity extends AppCompatActivity {
    /** A tool of the edit screen returned its result ("PATH"). */
    public static final int EDIT_FRAG_CHANGES = 1001;
    public static final int REQUEST_GALLERY = 1002;
    public static final int REQUEST_CAMERA = 1003;
    static final String EXTRA_CLASS_NAME = "className";
    static final String EXTRA_ARGS = "args";

    public AppUtilityMethods appUtilityMethods;
    /** The action that waits for a permission, rerun once it is granted. */
    public String action;
    /** The file the camera writes to. */
    public Uri uriCamera;
    private InterstitialAd interstitialAd;

    /**
     * Shows the fragment of that class in the container; with a backStackName the screen it
     * replaces comes back on back.
     */
    public void replaceFragment(String className, String backStackName, Bundle args) {
        Fragment fragment = Fragment.instantiate(this, className, args);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, className);
        if (backStackName != null) {
            transaction.addToBackStack(backStackName);
        }
        transaction.commit();
    }

    /**
     * Opens the fragment of that class in a new screen of its own.
     */
    public void launchSubActivity(String className, Bundle args) {
        startActivity(subActivityIntent(className, args));
    }

    public void launchSubActivityForResult(String className, Bundle args, int requestCode) {
        startActivityForResult(subActivityIntent(className, args), requestCode);
    }

    private Intent subActivityIntent(String className, Bundle args) {
        return new Intent(this, ContainerActivity.class)
                .putExtra(EXTRA_CLASS_NAME, className)
                .putExtra(EXTRA_ARGS, args);
    }

    public void cropImage(Activity activity, Uri source, Uri destination) {
        UCrop.of(source, destination).start(activity);
    }

    /**
     * Shows a full-screen ad once one has loaded; the first call starts loading it.
     */
    public void showInterstitialAd() {
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.loadAd(new AdRequest.Builder().build());
        }
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case REQUEST_GALLERY:
                if (data != null && data.getData() != null) {
                    openEditor(pathOf(data.getData()));
                }
                break;
            case REQUEST_CAMERA:
                if (uriCamera != null) {
                    openEditor(uriCamera.getPath());
                }
                break;
            case UCrop.REQUEST_CROP:
                Uri output = UCrop.getOutput(data);
                showOnEditor(output == null ? null : output.getPath());
                break;
            case EDIT_FRAG_CHANGES:
                showOnEditor(data == null ? null : data.getStringExtra("PATH"));
                break;
        }
    }

    private void openEditor(String path) {
        if (path != null) {
            replaceFragment(EditFrag.class.getName(), EditFrag.class.getName(), EditFrag.getBundle(path));
        }
    }

    private void showOnEditor(String path) {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (path != null && fragment instanceof EditFrag) {
            ((EditFrag) fragment).setImage(path);
        }
    }

    /**
     * The file path of a picked photo: a file Uri's own path, or else a copy of its content in the
     * app's cache.
     */
    private String pathOf(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            File file = File.createTempFile("picked", ".jpg", getCacheDir());
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
            return file.getPath();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The screen on show takes the back press when it has an onBackPressed of its own.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment != null) {
            try {
                Method method = fragment.getClass().getMethod("onBackPressed");
                method.invoke(fragment);
                return;
            } catch (ReflectiveOperationException e) {
                // no onBackPressed of its own
            }
        }
        super.onBackPressed();
    }
}
