/*
 * Home screen with camera and edit buttons. While its view exists, the activity's own banner and
 * the action bar are hidden, and this screen loads its own banner only when the network is online.
 * Tapping a button plays a pulse animation and, when that completes, asks MainActivity to check
 * permission for "CAMERA" or "EDIT". Back must be pressed twice within two seconds to finish the
 * activity.
 */
package com.BeldeRa.RetouchMe.ui;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.BeldeRa.RetouchMe.R;
import com.BeldeRa.RetouchMe.baseclass.BaseActivity;
import com.BeldeRa.RetouchMe.utility.AnimUtils;
import com.BeldeRa.RetouchMe.utility.AppUtilityMethods;
import com.BeldeRa.RetouchMe.utility.ICallBack;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * A fragment containing Home screen
 */
public class HomeFrag extends Fragment {

    @BindView(R.id.adView)
    AdView adView;
    private AnimUtils animUtils;
    /**
     * Posted after each Back press; it clears exit, so the second press must come within 2000 ms
     * of the one before it.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            exit = false;
        }
    };
    private Toast exitToast;
    private boolean exit;
    private Handler handler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        animUtils = AnimUtils.getInstance();
        handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ((MainActivity) getActivity()).showAds(false);
        ((BaseActivity) getActivity()).getSupportActionBar().hide();
        ((BaseActivity) getActivity()).getSupportActionBar().setTitle(R.string.app_name);
        ((BaseActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        View rootView = inflater.inflate(R.layout.frag_home,
                container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onDestroyView() {
        ((MainActivity) getActivity()).showAds(true);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // When offline, the banner is hidden and no ad request is made.
        if (! AppUtilityMethods.getInstance().isNetworkOnline(getActivity())) {
            adView.setVisibility(View.GONE);
        } else {
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // animUtils is a shared instance; clearing its flag here keeps the buttons usable if a
        // pulse left it set when this screen was left.
        animUtils.animationRunning = false;
    }

    @OnClick({R.id.btnCamera, R.id.btnEdit})
    void onClick(View view) {
        // Taps during a running pulse are ignored, so one tap starts one action.
        if (! animUtils.animationRunning) {
            handleClick(view);
        }
    }

    private void handleClick(final View view) {
        animUtils.pulseAnimation(view, new ICallBack() {
            @Override
            public void onComplete(Object object) {
                switch (view.getId()) {
                    case R.id.btnCamera:
                        ((MainActivity) getActivity()).checkPermission("CAMERA");
                        break;
                    case R.id.btnEdit:
                        ((MainActivity) getActivity()).checkPermission("EDIT");
                        break;
                }
            }
        });
    }

    public void onBackPressed() {
        // One Toast is created on first use and reused for every press.
        if (exitToast == null)
            exitToast = Toast.makeText(getActivity(), R.string.pressBackAgainToExit, Toast.LENGTH_SHORT);
        exitToast.show();
        // Example: presses at 0 s and 1.5 s finish the activity, while presses at 0 s and 2.5 s
        // only show the toast twice, because the first runnable cleared exit at 2 s.
        if (exit)
            getActivity().supportFinishAfterTransition();
        else
            exit = true;
        handler.postDelayed(runnable, 2000);
    }
}
