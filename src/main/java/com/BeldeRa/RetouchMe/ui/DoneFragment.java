/*
 * Shows an edited image saved at newUrl, and through a ViewSwitcher shows either that image alone
 * or a frame holding it beside the image from realUrl. After the switcher's first layout,
 * contFrame is resized to twice the edited image's width-to-height ratio, fitted to the switcher's
 * space. The composite in that frame is captured to a file at most once: beforeAfterUrl caches its
 * path, and both saving and sharing from the comparison view reuse it. Other buttons share to
 * several apps, delete the edited file or return to MainActivity.
 */
package com.BeldeRa.RetouchMe.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.BeldeRa.RetouchMe.R;
import com.BeldeRa.RetouchMe.baseclass.BaseActivity;
import com.BeldeRa.RetouchMe.utility.AppUtilityMethods;
import com.BeldeRa.RetouchMe.utility.ImageUtility;
import com.bumptech.glide.Glide;

public class DoneFragment extends Fragment {

    @BindView(R.id.viewSwitcher)
    ViewSwitcher viewSwitcher;

    @BindView(R.id.imageView)
    ImageView imageView;

    @BindView(R.id.tvPath)
    TextView tvPath;

    @BindView(R.id.imgBefore)
    ImageView imgBefore;

    @BindView(R.id.imgAfter)
    ImageView imgAfter;

    @BindView(R.id.contFrame)
    FrameLayout contFrame;

    @BindView(R.id.ivHome)
    ImageView ivHome;
    private String newUrl, realUrl, beforeAfterUrl;
    private Point pointView;

    private AppUtilityMethods appUtilityMethods;

    /**
     * onCreate reads these back under real_url and new_url; realUrl feeds the before image, newUrl
     * the result and the after image.
     */
    public static Bundle getBundle(String realUrl, String newUrl) {
        Bundle bundle = new Bundle();
        bundle.putString("real_url", realUrl);
        bundle.putString("new_url", newUrl);
        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        newUrl = getArguments().getString("new_url");
        realUrl = getArguments().getString("real_url");
        appUtilityMethods = AppUtilityMethods.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((BaseActivity) getActivity()).getSupportActionBar().hide();
        View view = inflater.inflate(R.layout.frag_done, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Same fitting as in CropFrag: full box width first, box height if that overflows. With a
     * doubled size of 200x100 and a 1080x1700 box, the ratio 2 gives 1080x540.
     */
    public Point getWidthHeight(Point imageWidthHeight, Point defaultWidthHeight) {
        float originalWidth, originalHeight;
        float picWidth = 0, picHeight = 0;
        originalWidth = imageWidthHeight.x;
        originalHeight = imageWidthHeight.y;
        float widthHeightRatio = originalWidth / originalHeight;
        picHeight = defaultWidthHeight.x / widthHeightRatio;
        picWidth = defaultWidthHeight.x;
        if (picHeight > defaultWidthHeight.y) {
            picHeight = defaultWidthHeight.y;
            picWidth = picHeight * widthHeightRatio;
        }
        return new Point((int) picWidth, (int) picHeight);
    }

    private void setWidthHeight(View view) {
        if (view != null) {
            final ViewTreeObserver vto = view.getViewTreeObserver();
            if (vto.isAlive()) {
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Runs once because the listener removes itself; it records the switcher's
                    // measured size, then resizes contFrame rather than the switcher it measured.
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        pointView = new Point(view.getWidth(), view.getHeight());
                        updateLayout(contFrame);
                    }
                });
            }
        }
    }

    private void updateLayout(View view) {
        // Only this bitmap's width and height are used, to get the image's proportions.
        Bitmap originalBitmap = ImageUtility.getInstance().getExactSizeBitmap(newUrl, 100, 100, false);
        // The width is doubled, so the frame gets twice the image's own ratio; a 100x75 bitmap
        // becomes 200x75.
        Point size = new Point(originalBitmap.getWidth() * 2, originalBitmap.getHeight());
        Point pointWidthHeight = getWidthHeight(size, pointView);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = pointWidthHeight.x;
        lp.height = pointWidthHeight.y;
        view.setLayoutParams(lp);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ivHome.setColorFilter(Color.WHITE);
        // The switcher is only measured after layout, so contFrame's size is set later in the
        // listener, not here.
        setWidthHeight(viewSwitcher);
        tvPath.setText(newUrl);
        Glide.with(getActivity()).load(newUrl).into(imageView);
        Glide.with(getActivity()).load(realUrl).into(imgBefore);
        Glide.with(getActivity()).load(newUrl).into(imgAfter);
    }

    @OnClick({ R.id.share, R.id.save, R.id.facebook, R.id.whatsapp, R.id.instagram, R.id.viewSwitcher, R.id.ivHome, R.id.delete })
    void onClick(View view) {
        switch (view.getId()) {
        case R.id.save:
            // The single edited image already exists as a file at newUrl, so only the comparison
            // view can produce a new save, and only while beforeAfterUrl is still null.
            if (viewSwitcher.getCurrentView() == imageView) {
                appUtilityMethods.showSnakeBar(imageView, getString(R.string.alreadySaved));
            } else {
                if (beforeAfterUrl == null) {
                    saveBeforeAfterImage();
                } else {
                    appUtilityMethods.showSnakeBar(imageView, getString(R.string.alreadySaved));
                }
            }
            break;
        case R.id.ivHome:
            Intent intent = new Intent(getActivity(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            getActivity().startActivity(intent);
            break;
        case R.id.viewSwitcher:

            // The caption is set for the view about to be shown: leaving the single image means
            // the comparison comes next, so it shows the saved composite's path or a prompt to
            // save.
            if (viewSwitcher.getCurrentView() == imageView) {
                if (beforeAfterUrl != null) {
                    tvPath.setText(beforeAfterUrl);
                } else {
                    tvPath.setText(R.string.pushToSave);
                }

            } else {
                tvPath.setText(newUrl);
            }
            viewSwitcher.showNext();
            break;
        case R.id.instagram:
            // Every share target gets the file chosen by getSelectedUrlToShare, which may save the
            // composite first.
            appUtilityMethods.shareImageOnInstagram(getActivity(), getSelectedUrlToShare(), viewSwitcher);
            break;
        case R.id.whatsapp:
            appUtilityMethods.shareImageOnWhatsApp(getActivity(), getSelectedUrlToShare(), viewSwitcher);
            break;
        case R.id.facebook:
            appUtilityMethods.shareImageOnFacebook(getActivity(), getSelectedUrlToShare(), viewSwitcher);
            break;
        case R.id.share:
            appUtilityMethods.shareImage(getActivity(), getSelectedUrlToShare(), null);
            break;
        case R.id.delete:
            delete();
            break;

        }
    }

    /**
     * Draws contFrame into a bitmap and saves it. If saveBitmap returns null, beforeAfterUrl stays
     * null, no message appears, and the next save or share tries again.
     */
    private void saveBeforeAfterImage() {
        Bitmap bitmap = ImageUtility.getInstance().loadBitmapFromView(contFrame);
        beforeAfterUrl = ImageUtility.getInstance().saveBitmap(bitmap, null);
        viewSwitcher.setVisibility(View.GONE);
        viewSwitcher.setVisibility(View.VISIBLE);
        if (beforeAfterUrl != null) {
            tvPath.setText(beforeAfterUrl);
            appUtilityMethods.showSnakeBar(imageView, getString(R.string.savedSuccessfully));
        }
    }

    /**
     * Returns newUrl for the single view; otherwise it returns the composite's path, saving it
     * first if needed, and that path is null if the save returned null.
     */
    private String getSelectedUrlToShare() {
        String filePath = "";
        if (viewSwitcher.getCurrentView() == imageView) {
            filePath = newUrl;
        } else {
            if (beforeAfterUrl == null) {
                saveBeforeAfterImage();
            }
            filePath = beforeAfterUrl;
        }
        return filePath;
    }

    /**
     * Removes the edited file, then leaves this screen through the activity's back handling.
     */
    public void delete() {
        ImageUtility.getInstance().deleteFile(newUrl);
        getActivity().onBackPressed();
    }

}
