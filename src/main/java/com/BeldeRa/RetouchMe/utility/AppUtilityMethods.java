package com.BeldeRa.RetouchMe.utility;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.BeldeRa.RetouchMe.R;
import com.BeldeRa.RetouchMe.baseclass.BaseActivity;

import java.io.File;

/**
 * Helpers the screens share: network state, the gallery and camera, messages and sharing.
 */
public class AppUtilityMethods {
    private static final String INSTAGRAM = "com.instagram.android";
    private static final String WHATSAPP = "com.whatsapp";
    private static final String FACEBOOK = "com.facebook.katana";
    private static AppUtilityMethods instance;

    public static synchronized AppUtilityMethods getInstance() {
        if (instance == null) {
            instance = new AppUtilityMethods();
        }
        return instance;
    }

    public boolean isNetworkOnline(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Lets the user pick a photo; the answer comes to the activity's onActivityResult.
     */
    public void openGallery(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, BaseActivity.REQUEST_GALLERY);
    }

    /**
     * Starts the camera writing to a new file of the app and returns that file's Uri.
     */
    public Uri openCamera(Activity activity) {
        File file = ImageUtility.getInstance().getOutputMediaFile(activity, ".jpg");
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, contentUri(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, BaseActivity.REQUEST_CAMERA);
        return Uri.fromFile(file);
    }

    public void showSnakeBar(View view, String message) {
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Offers the image to any app that takes one. view is not used: every device has a share target.
     */
    public void shareImage(Activity activity, String path, View view) {
        activity.startActivity(Intent.createChooser(shareIntent(activity, path), activity.getString(R.string.share)));
    }

    public void shareImageOnInstagram(Activity activity, String path, View view) {
        shareImageOn(activity, path, view, INSTAGRAM, R.string.instagram);
    }

    public void shareImageOnWhatsApp(Activity activity, String path, View view) {
        shareImageOn(activity, path, view, WHATSAPP, R.string.whatsapp);
    }

    public void shareImageOnFacebook(Activity activity, String path, View view) {
        shareImageOn(activity, path, view, FACEBOOK, R.string.facebook);
    }

    /**
     * Sends the image to one app, or says in a Snackbar on view that the app is not installed.
     */
    private void shareImageOn(Activity activity, String path, View view, String packageName, int appName) {
        try {
            activity.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            showSnakeBar(view, activity.getString(R.string.appNotInstalled, activity.getString(appName)));
            return;
        }
        Intent intent = shareIntent(activity, path);
        intent.setPackage(packageName);
        activity.startActivity(intent);
    }

    private Intent shareIntent(Context context, String path) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/jpeg");
        intent.putExtra(Intent.EXTRA_STREAM, contentUri(context, new File(path)));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return intent;
    }

    /**
     * A file handed to another app goes through the app's FileProvider.
     */
    private Uri contentUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }
}
