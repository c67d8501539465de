/*
 * Lets the user stretch or shrink one horizontal or vertical band of a picture and then save the
 * result. The picture is decoded into originalBitmap, and the frame flMain is fitted to its
 * aspect; two draggable handles mark the band, and on entering adjust mode calculateViewsPosition
 * converts their offsets into bitmap pixel bounds. Each release of the seek bar runs
 * SetPixelsAsync through loader 0 with the slider's distance from its neutral value, scaled to
 * pixels, and the result becomes previewBitmap. Done commits the preview as the new originalBitmap
 * and returns to tools mode, and Done in tools mode writes the picture to destinationPath and
 * finishes the activity. Back leaves adjust mode without committing.
 */
package com.BeldeRa.RetouchMe.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.BeldeRa.RetouchMe.R;
import com.BeldeRa.RetouchMe.asyncTask.SetPixelsAsync;
import com.BeldeRa.RetouchMe.asyncTask.SetPixelsAsync.Task;
import com.BeldeRa.RetouchMe.component.MultiTouchListenerForHorizontalMoveOnly;
import com.BeldeRa.RetouchMe.component.MultiTouchListenerForVerticalMoveOnly;
import com.BeldeRa.RetouchMe.utility.AppUtilityMethods;
import com.BeldeRa.RetouchMe.utility.ImageUtility;
import com.wang.avi.AVLoadingIndicatorView;

public class HeightWidthFrag extends Fragment {
    @BindView(R.id.fabBack)
    ImageView fabBack;
    @BindView(R.id.fabDone)
    ImageView fabDone;
    @BindView(R.id.viewHeightTop)
    View viewHeightTop;
    @BindView(R.id.viewHeightBottom)
    View viewHeightBottom;
    @BindView(R.id.viewHeightLeft)
    View viewHeightLeft;
    @BindView(R.id.viewHeightRight)
    View viewHeightRight;
    @BindView(R.id.ivMain)
    ImageView ivMain;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.bottomTools)
    View bottomTools;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.progressBar)
    AVLoadingIndicatorView progressBar;
    @BindView(R.id.flMain)
    View flMain;
    @BindView(R.id.dragToolsCont)
    View dragToolsCont;
    @BindView(R.id.ivCompare)
    ImageView ivCompare;
    private String path;
    private String destinationPath;
    /**
     * originalBitmap is the committed picture that each adjustment is given; previewBitmap holds
     * the latest loader result, or null when there is none or Back has dropped it.
     */
    private Bitmap previewBitmap, originalBitmap;
    /**
     * Chooses which handle pair is read and which axis the adjustment uses; it starts as HEIGHT
     * and only the height and width buttons change it.
     */
    private Task selectedTask;
    private ImageUtility imageUtility;
    private AppUtilityMethods appUtilityMethods;
    private int seekbarMaxValue = 20;//when picture is very large then this value shoukd b increase and multiply with the ratio
    private int seekbarInitValue = 4;//min is should b 1
    private Handler handler;
    /**
     * Set once the first fit of flMain has placed the bottom and right handles; cleared in
     * onViewCreated so a new view gets that first placement again.
     */
    private boolean init;
    /**
     * Band bounds in bitmap pixels, set by calculateViewsPosition: startPoint counts from the top
     * or left edge, and endPoint counts from the bottom or right edge.
     */
    private float startPoint, endPoint;
    /**
     * Size flMain had at its first layout, before it was fitted. It is kept as the space every
     * later fit works within, because flMain's own size shrinks once it is fitted.
     */
    private Point pointView;

    public HeightWidthFrag() {
    }

    /**
     * Builds the arguments that onCreate reads back; the keys "url" and "destinationPath" must
     * stay in step with those reads.
     */
    public static Bundle getBundle(final String path, String destinationPath) {
        Bundle bundle = new Bundle();
        bundle.putString("url", path);
        bundle.putString("destinationPath", destinationPath);
        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must return the bundle from getBundle; without arguments these reads throw.
        path = getArguments().getString("url");
        destinationPath = getArguments().getString("destinationPath");
        appUtilityMethods = AppUtilityMethods.getInstance();
        imageUtility = ImageUtility.getInstance();
        handler = new Handler();
        // Matches the width handles being hidden at the first fit.
        selectedTask = Task.HEIGHT;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_height_width,
                container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new view needs updateLayout's first-fit handle placement again.
        init = false;
        manageTitleBar(true, R.string.longShort);
        // setImage decodes originalBitmap at once, so the size checks below can read it; only the
        // frame fit waits for layout.
        setImage(path);

        //check if the picture is very large
        if (seekbarMaxValue < originalBitmap.getHeight() / 15f) {
            seekbarMaxValue = (int) (originalBitmap.getHeight() / 15f);
        }
        // The neutral position sits at about a third of the range, so the slider can move both
        // ways. With a maximum of 100 it is 33, leaving 33 steps down and 67 up; with the default
        // 20 it becomes 6.
        if (seekbarInitValue < seekbarMaxValue / 3f) {
            seekbarInitValue = (int) (seekbarMaxValue / 3f);
        }

        seekBar.setMax(seekbarMaxValue);
        seekBar.setProgress(seekbarInitValue);

        // Only the release of the slider starts work; see seekBarChangeListener.
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        // Drag listeners for the four handles are built around flMain; calculateViewsPosition
        // later reads the handles' translations.
        viewHeightTop.setOnTouchListener(new MultiTouchListenerForVerticalMoveOnly(flMain));
        viewHeightBottom.setOnTouchListener(new MultiTouchListenerForVerticalMoveOnly(flMain));
        viewHeightLeft.setOnTouchListener(new MultiTouchListenerForHorizontalMoveOnly(flMain));
        viewHeightRight.setOnTouchListener(new MultiTouchListenerForHorizontalMoveOnly(flMain));
        // Holding the compare button shows originalBitmap, and releasing it shows previewBitmap
        // again.
        ivCompare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (originalBitmap != null && ! originalBitmap.isRecycled()) {
                        ivMain.setImageBitmap(originalBitmap);
                    }
                    ivCompare.setActivated(false);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (previewBitmap != null && ! previewBitmap.isRecycled()) {
                        ivMain.setImageBitmap(previewBitmap);
                    }
                    ivCompare.setActivated(true);
                }
                // Returning true consumes ACTION_DOWN, which the matching ACTION_UP needs in order
                // to reach this listener.
                return true;
            }
        });
    }

    /**
     * Progress changes and touch start are ignored, so one adjustment runs per release rather than
     * per slider step.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int i, boolean b) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            // The offset from the neutral value is passed, not the raw progress. With a neutral
            // value of 33, releasing at 50 passes 17 and releasing at 20 passes -13.
            setPixels(progress - seekbarInitValue);
        }
    };

    /**
     * restartLoader with fresh callbacks replaces any earlier loader with id 0, and forceLoad
     * starts the new one at once.
     */
    private void setPixels(final int diff) {
        getActivity().getSupportLoaderManager().restartLoader(
                0, new Bundle(),
                new LoaderManager.LoaderCallbacks<Bitmap>() {
                    @Override
                    public Loader<Bitmap> onCreateLoader(int id, Bundle args) {
                        // The slider stays locked until onLoadFinished or onLoaderReset unlocks
                        // it.
                        progressBar.setVisibility(View.VISIBLE);
                        seekBar.setEnabled(false);
                        SetPixelsAsync setPixelsAsync = null;
                        if (selectedTask == Task.HEIGHT) {//check heigh or width
                            // ratio turns slider steps into pixels. At height 1500 the maximum is
                            // 100 and ratio is 100 / 100 = 1, so diff 17 gives 17 pixels. At
                            // height 240 the maximum stays 20 and ratio is 16 / 20 = 0.8, so diff
                            // 14 gives 11 pixels after the int cast.
                            float ratio = originalBitmap.getHeight() / 15f / seekbarMaxValue;//check with largest picture
                            setPixelsAsync = new SetPixelsAsync(getActivity(), selectedTask, originalBitmap, previewBitmap, (int) (diff * ratio), (int) startPoint, (int) endPoint);
                        } else if (selectedTask == Task.WIDTH) {
                            float ratio = originalBitmap.getHeight() / 15f / seekbarMaxValue;//check with largest picture
                            setPixelsAsync = new SetPixelsAsync(getActivity(), selectedTask, originalBitmap, previewBitmap, (int) (diff * ratio), (int) startPoint, (int) endPoint);
                        }
                        return setPixelsAsync;
                    }

                    @Override
                    public void onLoadFinished(Loader<Bitmap> loader, Bitmap bitmap) {
                        // A result can arrive after the fragment has left its activity; in that
                        // case nothing is touched.
                        if (getActivity() != null) {
                            progressBar.setVisibility(View.GONE);
                            seekBar.setEnabled(true);
                            // Only the preview changes here. originalBitmap changes only when Done
                            // commits it.
                            if (bitmap != null && ! bitmap.isRecycled()) {
                                previewBitmap = bitmap;
                                ivMain.setImageBitmap(previewBitmap);
                                ivMain.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            }
                            // Loader 0 is removed once its result is used, so it does not linger
                            // holding a finished result.
                            getActivity().getSupportLoaderManager().destroyLoader(0);
                        }
                    }

                    @Override
                    public void onLoaderReset(Loader<Bitmap> loader) {
                        if (getActivity() != null) {
                            progressBar.setVisibility(View.GONE);
                            seekBar.setEnabled(true);
                            getActivity().getSupportLoaderManager().destroyLoader(0);
                        }
                    }
                }).forceLoad();
    }

    @OnClick({R.id.tvHeight, R.id.tvWidth, R.id.ivNext, R.id.fabDone, R.id.fabBack})
    void onClick(View view) {
        // Height and width pick the task and show its handle pair, ivNext enters adjust mode, and
        // the Done and Back buttons run onDoneClick and onBackPressed.
        switch (view.getId()) {
            case R.id.tvHeight:
                selectedTask = Task.HEIGHT;
                showView(viewHeightTop);
                break;
            case R.id.tvWidth:
                selectedTask = Task.WIDTH;
                showView(viewHeightLeft);
                break;
            case R.id.ivNext:
                showView(seekBar);
                break;
            case R.id.fabDone:
                onDoneClick();
                break;
            case R.id.fabBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Switches between four states: the height pair shown, the width pair shown, adjust mode with
     * the slider, or tools mode. Any other view is ignored. Later code tells tools mode from the
     * others by the visibility of bottomTools.
     */
    private void showView(View viewToShow) {
        if (viewToShow == viewHeightTop) {
            viewHeightTop.setVisibility(View.VISIBLE);
            viewHeightBottom.setVisibility(View.VISIBLE);
            viewHeightLeft.setVisibility(View.GONE);
            viewHeightRight.setVisibility(View.GONE);
            // false leaves the back icon as it is; only the title changes.
            manageTitleBar(false, R.string.longShort);
        } else if (viewToShow == viewHeightLeft) {
            viewHeightTop.setVisibility(View.GONE);
            viewHeightBottom.setVisibility(View.GONE);
            viewHeightLeft.setVisibility(View.VISIBLE);
            viewHeightRight.setVisibility(View.VISIBLE);
            manageTitleBar(false, R.string.slimChubby);
        } else if (viewToShow == seekBar) {
            bottomTools.setVisibility(View.GONE);
            seekBar.setVisibility(View.VISIBLE);
            // Each entry into adjust mode resets the slider to neutral, so the first release
            // measures from a zero offset.
            seekBar.setProgress(seekbarInitValue);
            dragToolsCont.setVisibility(View.GONE);
            ivCompare.setVisibility(View.VISIBLE);
            // Bounds are taken once on entering adjust mode and reused by every release until
            // adjust mode is entered again.
            calculateViewsPosition();
        } else if (viewToShow == bottomTools) {
            bottomTools.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.GONE);
            dragToolsCont.setVisibility(View.VISIBLE);
            ivCompare.setVisibility(View.GONE);
        }
    }

    /**
     * Example for HEIGHT: handle translations 100 and 400 with padding 10 give 110 and 410 in view
     * pixels. A 500-pixel-tall frame over a 1500-pixel picture gives a ratio of 3, so the values
     * become 330 and 1230, and endPoint becomes 1500 - 1230 = 270.
     */
    private void calculateViewsPosition() {
        if (selectedTask == Task.HEIGHT) {//check heigh or width
            float offsetView = viewHeightTop.getPaddingBottom();
            // min and max make the result independent of which handle the user dragged higher.
            startPoint = Math.min(viewHeightTop.getTranslationY(), viewHeightBottom.getTranslationY()) + offsetView;
            endPoint = Math.max(viewHeightTop.getTranslationY(), viewHeightBottom.getTranslationY()) + offsetView;

            // One ratio maps view pixels to bitmap pixels because the frame has been fitted to the
            // picture's aspect.
            float viewH = flMain.getHeight();//updated value
            float bmpH = originalBitmap.getHeight();
            float ratio = bmpH / viewH;
            startPoint *= ratio;
            endPoint *= ratio;
            // end point is measured from the bottom edge
            endPoint = bmpH - endPoint;
        } else if (selectedTask == Task.WIDTH) {//check heigh or width
            // Same conversion on the x axis, using the left and right handles.
            float offsetView = viewHeightLeft.getPaddingBottom();
            startPoint = Math.min(viewHeightLeft.getTranslationX(), viewHeightRight.getTranslationX()) + offsetView;
            endPoint = Math.max(viewHeightLeft.getTranslationX(), viewHeightRight.getTranslationX()) + offsetView;

            float viewW = flMain.getWidth();//updated value
            float bmpW = originalBitmap.getWidth();
            float ratio = bmpW / viewW;
            startPoint *= ratio;
            endPoint *= ratio;
            // end point is measured from the right edge
            endPoint = bmpW - endPoint;
        }
    }

    /**
     * Resolves the string resource and delegates.
     */
    private void manageTitleBar(boolean showBackButton, @StringRes int title) {
        manageTitleBar(showBackButton, getString(title));
    }

    /**
     * Update actionbar title
     *
     * @param showBackButton whether to show back button or not
     * @param title          title in string
     */
    private void manageTitleBar(boolean showBackButton, String title) {
        // set the title name
        tvTitle.setText(title);
        // Only true sets the back icon; false never clears it.
        if (showBackButton) {
            fabBack.setImageResource(R.mipmap.back);
        }
    }

    /**
     * Get resized width height or Policy of fitCenter
     */
    public Point getWidthHeight(Point bmpWH, Point sizeReqWH) {
        // Fits the bitmap inside the requested box while keeping its aspect. The width fills the
        // box first, and if the height then overflows, the height is fixed instead. Example: a
        // 1000 x 2000 bitmap in a 600 x 800 box has aspect 0.5, so a height of 1200 overflows 800
        // and the result is 400 x 800.
        float bmpWidth = bmpWH.x;
        float bmpHeight = bmpWH.y;

        float aspectRatio = bmpWidth / bmpHeight;

        float reqHeight = sizeReqWH.x / aspectRatio;
        float reqWidth = sizeReqWH.x;//required width is fixed

        if (reqHeight > sizeReqWH.y) {//if Height exceding then make height fix and adjust width
            reqHeight = sizeReqWH.y;
            reqWidth = reqHeight * aspectRatio;
        }
        // Both sides are truncated to whole pixels.
        return new Point((int) reqWidth, (int) reqHeight);
    }

    /**
     * Defers the first fit until the view has been laid out, because its width and height are zero
     * before that.
     */
    private void setWidthHeight(final View view) {
        if (view != null) {
            final ViewTreeObserver observer = view.getViewTreeObserver();

            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // The listener is removed on its first call so the fit runs once;
                            // below Jelly Bean the older method name is used, since the newer one
                            // is absent there.
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }

                        // calculate exact width / height of the view once it is laid out
                        pointView = new Point(view.getWidth(), view.getHeight());
                        updateLayout(view);
                    }
                });
            }
        }
    }

    /**
     * Sets the view's size to the bitmap fitted inside pointView, which must already be set.
     */
    private void updateLayout(final View view) {
        Point bmpWH = new Point(originalBitmap.getWidth(), originalBitmap.getHeight());
        Point fittedSize = getWidthHeight(bmpWH, pointView);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = fittedSize.x;
        layoutParams.height = fittedSize.y;
        view.setLayoutParams(layoutParams);
        // The first fit moves bottom and right to the far edges of the fitted image. The width
        // handles start hidden because HEIGHT is the default task. A later fit leaves the handles
        // where the user dragged them, but one that lies past the new far edge is put at that edge.
        if (!init) {
            // Example: a fitted height of 800 with a 40-pixel handle puts the bottom handle at
            // 760, so its lower edge meets the image's lower edge.
            viewHeightBottom.setTranslationY(fittedSize.y - viewHeightBottom.getHeight());
            viewHeightRight.setTranslationX(fittedSize.x - viewHeightRight.getWidth());
            viewHeightLeft.setVisibility(View.GONE);
            viewHeightRight.setVisibility(View.GONE);
            init = true;
        } else {
            viewHeightTop.setTranslationY(Math.min(viewHeightTop.getTranslationY(), fittedSize.y - viewHeightTop.getHeight()));
            viewHeightBottom.setTranslationY(Math.min(viewHeightBottom.getTranslationY(), fittedSize.y - viewHeightBottom.getHeight()));
            viewHeightLeft.setTranslationX(Math.min(viewHeightLeft.getTranslationX(), fittedSize.x - viewHeightLeft.getWidth()));
            viewHeightRight.setTranslationX(Math.min(viewHeightRight.getTranslationX(), fittedSize.x - viewHeightRight.getWidth()));
        }
    }

    /**
     * The old originalBitmap is recycled before the new one is decoded with bounds of 1500 x 1500;
     * then the frame is refitted.
     */
    public void setImage(String path) {
        this.path = path;
        if (originalBitmap != null && ! originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        originalBitmap = imageUtility.getExactSizeBitmap(path, 1500, 1500);
        // Before the first layout the fit waits for it; once pointView is known the fit runs
        // immediately.
        if (pointView == null) {
            setWidthHeight(flMain);
        } else {
            updateLayout(flMain);
        }
        ivMain.setImageBitmap(originalBitmap);
    }

    private void onDoneClick() {
        // In adjust mode, Done keeps the preview as the new originalBitmap so later adjustments
        // build on it, fits the frame to it, then returns to tools mode. In tools mode it saves
        // the image and finishes.
        if (bottomTools.getVisibility() != View.VISIBLE) {
            // In adjust mode, a running load's progress is hidden and the slider is unlocked
            // before committing.
            if (seekBar.getVisibility() == View.VISIBLE) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                seekBar.setEnabled(true);
                // Loader 0 is stopped so no adjustment is still running once the preview is
                // committed.
                getActivity().getSupportLoaderManager().destroyLoader(0);
                if (previewBitmap != null && ! previewBitmap.isRecycled()) {
                    // copy with true gives a separate mutable bitmap, so originalBitmap and
                    // previewBitmap are distinct objects.
                    originalBitmap = previewBitmap.copy(previewBitmap.getConfig(), true);
                    // The frame is refitted to the committed picture's size, which keeps the
                    // handles inside its far edges.
                    updateLayout(flMain);
                    ivMain.setImageBitmap(originalBitmap);
                }
            }
            showView(bottomTools);
        } else {
            // Saving is skipped while an adjustment is still in progress.
            if (originalBitmap != null && progressBar.getVisibility() != View.VISIBLE) {
                Bitmap bmp = originalBitmap;
                // A preview kept after a commit is what gets saved; once Back has dropped it,
                // originalBitmap is saved.
                if (previewBitmap != null && ! previewBitmap.isRecycled()) {
                    bmp = previewBitmap;
                }
                String path = imageUtility.saveBitmapToPath(bmp, destinationPath);
                // Without a destinationPath nothing finishes. With one, the activity finishes
                // whether or not saving returned a path, and RESULT_OK with the "PATH" extra is
                // set only when it did.
                if (destinationPath != null) {
                    if (path != null) {
                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("PATH", path);
                        getActivity().setResult(Activity.RESULT_OK, returnIntent);
                    }
                    getActivity().supportFinishAfterTransition();
                }
            }
        }
    }

    public void onBackPressed() {
        // Back leaves adjust mode first, dropping the preview and showing originalBitmap again,
        // and finishes only from tools mode.
        if (bottomTools.getVisibility() != View.VISIBLE) {
            if (seekBar.getVisibility() == View.VISIBLE) {
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                seekBar.setEnabled(true);
                // Loader 0 is stopped, and clearing previewBitmap makes a later save in tools mode
                // fall back to originalBitmap.
                getActivity().getSupportLoaderManager().destroyLoader(0);
                ivMain.setImageBitmap(originalBitmap);
                previewBitmap = null;
            }
            showView(bottomTools);
        } else {
            // In tools mode the activity finishes without saving.
            getActivity().supportFinishAfterTransition();
        }
    }
}
