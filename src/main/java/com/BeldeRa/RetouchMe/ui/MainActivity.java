/*
 * Hosts the app's screens. On creation it tells the rating prompt about this launch, sets up a
 * hidden toolbar, loads the bottom banner only when online, and shows the privacy screen on the
 * first launch or the home screen otherwise. checkPermission remembers the requested action and
 * opens the gallery or camera when storage permission is held. When permission is granted later,
 * onRequestPermissionsResult runs the remembered action again.
 */
package com.BeldeRa.RetouchMe.ui;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.BeldeRa.RetouchMe.R;
import com.BeldeRa.RetouchMe.baseclass.BaseActivity;
import com.BeldeRa.RetouchMe.utility.AppUtilityMethods;
import com.BeldeRa.RetouchMe.utility.PermissionsUtility;
import com.BeldeRa.RetouchMe.utility.SharedPrefUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.kila.apprater_dialog.lars.AppRater;

public class MainActivity extends BaseActivity {
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.adView)
    AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AppRater.StarBuilder(this, this.getPackageName())
                .showDefault()
                .minimumNumberOfStars(3)
                .email(getString(R.string.emailSupport))
                .appLaunched();
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        getSupportActionBar().hide();
        appUtilityMethods = AppUtilityMethods.getInstance();
        if (! AppUtilityMethods.getInstance().isNetworkOnline(this)) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }
        // The first launch shows the privacy screen instead of home.
        if (SharedPrefUtils.getInstance().isFirstLaunch(this)) {
            replaceFragment(PrivacyFrag.class.getName(), null, null);
        } else {
            replaceFragment(HomeFrag.class.getName(), null, null);
        }
    }

    public void checkPermission(String action) {
        // Stored before the check so onRequestPermissionsResult can retry the same action.
        this.action = action;
        if (action.equals("EDIT")) {
            if (PermissionsUtility.getInstance().checkStoragePermission(this)) {
                appUtilityMethods.openGallery(this);
            }
        } else if (action.equals("CAMERA")) {
            if (PermissionsUtility.getInstance().checkStoragePermission(this)) {
                // The uri returned by openCamera is kept in uriCamera.
                uriCamera = appUtilityMethods.openCamera(this);
            }
        } else if (action.equals("ACTION_GALLERY_CREATIONS")) {
            if (PermissionsUtility.getInstance().checkStoragePermission(this)) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PermissionsUtility.REQUEST_STORAGE:
            case 102:
            case 103:
                // Only the first result is checked; a denied or empty result leaves the action
                // undone.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    checkPermission(action);
                }
                break;
        }
    }

    public void showAds(boolean isShow) {
        // The banner is shown only when it is asked for and the network is online; otherwise it is
        // hidden.
        if (isShow && AppUtilityMethods.getInstance().isNetworkOnline(this)) {
            adView.setVisibility(View.VISIBLE);
        } else {
            adView.setVisibility(View.GONE);
        }
    }
}
