/*
 * Loads the image at path, rotated by its EXIF data and bounded to 1500 by 1500. After the root
 * frame's first layout it shrinks the frame to the image's proportions and fills it with a
 * SomeView built from that bitmap. pointView keeps the measured size, so a recreated view reuses
 * it at once. The dialog listener given to SomeView picks the next step: positive and negative
 * open BackgroundFrag with opposite boolean flags, and neutral resets SomeView.
 */
package com.BeldeRa.RetouchMe.ui;

import android.content.DialogInterface;
import android.graphics.Bitmap;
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.BeldeRa.RetouchMe.R;
import com.BeldeRa.RetouchMe.baseclass.BaseActivity;
import com.BeldeRa.RetouchMe.component.SomeView;
import com.BeldeRa.RetouchMe.utility.ImageUtility;

public class CropFrag extends Fragment {

    @BindView(R.id.root)
    FrameLayout root;

    private String path;
    private String destinationPath;

    private Bitmap originalBitmap;
    private SomeView someView;

    private ImageUtility imageUtility;

    private Point pointView;

    /**
     * onCreate reads the arguments back under these same two keys, so the keys here and there must
     * stay in step.
     */
    public static Bundle getBundle(String path, String destinationPath) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putString("destinationPath", destinationPath);
        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be set, normally from getBundle, or this line throws a
        // NullPointerException.
        path = getArguments().getString("path");
        destinationPath = getArguments().getString("destinationPath");
        imageUtility = ImageUtility.getInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_crop, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        originalBitmap = imageUtility.checkExifAndManageRotation(path, 1500, 1500);
        // On the first view the root has not been measured yet, so sizing waits for layout; when
        // the fragment comes back with a new view, the size found earlier is reused at once.
        if (pointView == null) {
            setWidthHeight(root);
        } else {
            updateLayout(root);
        }
    }

    private void setWidthHeight(View view) {
        if (view != null) {
            final ViewTreeObserver vto = view.getViewTreeObserver();
            if (vto.isAlive()) {
                // The listener removes itself on its first call, so the frame is measured and
                // resized only once; the removal method was renamed at Jelly Bean, hence the
                // version check.
                vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        pointView = new Point(view.getWidth(), view.getHeight());
                        updateLayout(view);
                    }
                });
            }
        }
    }

    /**
     * Fits the image's aspect ratio in the box: use the full box width, and if the height then
     * overflows, use the full box height instead. A 1000x1500 image in a 1080x1200 box gives ratio
     * 0.667 and height 1620, so the result is 800x1200, truncated to whole pixels.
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

    private void updateLayout(View view) {
        Point size = new Point(originalBitmap.getWidth(), originalBitmap.getHeight());
        Point pointWidthHeight = getWidthHeight(size, pointView);
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = pointWidthHeight.x;
        lp.height = pointWidthHeight.y;
        view.setLayoutParams(lp);
        someView = new SomeView(getActivity(), originalBitmap, dialogClickListener);
        root.addView(someView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The width and height passed on are SomeView's values at the moment a button is pressed.
     */
    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                ((BaseActivity) getActivity()).replaceFragment(BackgroundFrag.class.getName(), null, BackgroundFrag.getBundle(path, true, someView.width, someView.height, destinationPath));
                break;

            case DialogInterface.BUTTON_NEGATIVE:
                ((BaseActivity) getActivity()).replaceFragment(BackgroundFrag.class.getName(), null, BackgroundFrag.getBundle(path, false, someView.width, someView.height, destinationPath));
                break;
            // Neutral closes the dialog, calls fillinPartofPath and then resetView on SomeView,
            // and stays on this screen.
            case DialogInterface.BUTTON_NEUTRAL:
                dialog.cancel();
                someView.fillinPartofPath();
                someView.resetView();
                break;
            }
        }
    };

}
