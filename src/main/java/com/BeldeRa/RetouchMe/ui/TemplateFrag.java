/*
 * Edits one image region by region. The user picks a tool (waist, hips, or a pair of ovals for the
 * BREAST task), positions the overlay, then picks a strength on the seek bar. Releasing the bar
 * converts the overlay bounds to bitmap pixels and runs SetPixelsAsync through loader 1. The
 * result becomes previewBitmap, while originalBitmap stays the base each run starts from. Done
 * first turns the preview into the new base, then saves it to destinationPath and returns the path
 * as the activity result. setImage must load originalBitmap before onViewCreated reads its height,
 * and flMain is sized to the bitmap's aspect before the overlays are placed.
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
import com.BeldeRa.RetouchMe.component.OvalView;
import com.BeldeRa.RetouchMe.component.WaistView;
import com.BeldeRa.RetouchMe.utility.AppUtilityMethods;
import com.BeldeRa.RetouchMe.utility.ImageUtility;
import com.wang.avi.AVLoadingIndicatorView;

public class TemplateFrag extends Fragment {

    @BindView(R.id.flMain)
    View flMain;
    @BindView(R.id.waistView)
    WaistView waistView;
    @BindView(R.id.ivCompare)
    ImageView ivCompare;
    @BindView(R.id.ivMain)
    ImageView ivMain;
    @BindView(R.id.progressBar)
    AVLoadingIndicatorView progressBar;
    @BindView(R.id.seekBar)
    SeekBar seekBar;
    @BindView(R.id.dragToolsCont)
    View dragToolsCont;

    @BindView(R.id.bottomTools)
    View bottomTools;

    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.fabBack)
    ImageView fabBack;
    @BindView(R.id.fabDone)
    ImageView fabDone;

    @BindView(R.id.ovalView1)
    OvalView breastView1;
    @BindView(R.id.ovalView2)
    OvalView breastView2;



    /**
     * seekbarInitValue is subtracted from the progress in setPixels, so with 0 the raw bar value
     * is passed on.
     */
    private int seekbarMaxValue = 20, seekbarInitValue = 0;
    private Handler handler;
    /**
     * A null previewBitmap means nothing has been edited since the last commit or back, and saving
     * then falls back to originalBitmap.
     */
    private Bitmap previewBitmap, originalBitmap;
    /**
     * Decides which overlay supplies the region and which SetPixelsAsync constructor setPixels
     * uses.
     */
    private SetPixelsAsync.Task selectedTask;

    private String destinationPath, path;
    private AppUtilityMethods appUtilityMethods;
    private ImageUtility imageUtility;



    /**
     * Only onStopTrackingTouch acts, so a drag starts one load when the finger lifts rather than
     * one per progress step.
     */
    private SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            int progress = seekBar.getProgress();
            setPixels(progress - seekbarInitValue);

        }
    };

    /**
     * The keys here must match the ones onCreate reads; callers build the arguments through this
     * method.
     */
    public static Bundle getBundle(String url, String destinationPath) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("destinationPath", destinationPath);

        return bundle;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required: a fragment created without them throws here.
        path = getArguments().getString("url");
        destinationPath = getArguments().getString("destinationPath");

        appUtilityMethods = AppUtilityMethods.getInstance();
        imageUtility = ImageUtility.getInstance();


        handler = new Handler();
        // Starts on the waist task, which matches the waist title set in onViewCreated.
        selectedTask = Task.WAIST;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_template, container, false);
        ButterKnife.bind(this, view);

        return view;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        manageTitleBar(true, R.string.waistSlim);
        // setImage loads originalBitmap synchronously, which the height check below depends on.
        setImage(path);

        // A bitmap 1500 pixels tall gives 100, which exceeds 20, so the value becomes 100.
        if (seekbarMaxValue < (originalBitmap.getHeight() / 15))
            seekbarMaxValue = originalBitmap.getHeight() / 15;
        seekBar.setProgress(seekbarInitValue);
        // The starting max of 15 is the same as the waist and hips tools; the breast tool uses 8.
        seekBar.setMax(15);
        seekBar.setOnSeekBarChangeListener(seekBarChangeListener);

        waistView.imageView = flMain;
        breastView1.imageView = flMain;
        breastView2.imageView = flMain;

        // Holding the compare button shows the original image, releasing it shows the edited one
        ivCompare.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (originalBitmap != null && !originalBitmap.isRecycled()) {
                        ivMain.setImageBitmap(originalBitmap);
                    }

                    ivCompare.setActivated(false);
                } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    if (previewBitmap != null && !previewBitmap.isRecycled()) {
                        ivMain.setImageBitmap(previewBitmap);
                    }
                    ivCompare.setActivated(true);
                }
                // Consuming ACTION_DOWN is what makes the matching ACTION_UP reach this listener,
                // so the edited image comes back on release.
                return true;
            }
        });

    }

    /**
     * Waits for the overlay's first layout, removes the listener so it runs once, then sets its
     * starting scale. The two ovals get a second argument of minus and plus a quarter of flMain's
     * width (800 wide gives -200 and 200), and they stay hidden until the breast tool is chosen.
     */
    private void placeSelectionView(final View view) {
        if (view != null) {
            ViewTreeObserver obs = view.getViewTreeObserver();
            if (obs.isAlive())
                obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // removeOnGlobalLayoutListener arrived in API 16; older devices use the
                        // deprecated name.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        else
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        if (view == waistView){
                            waistView.setScale(0.5f, 0);
                        }
                        else if (view == breastView1){
                            breastView1.setScale(0.2f, -(float)flMain.getWidth() / 4);
                            breastView1.setVisibility(View.GONE);
                        }
                        else if (view == breastView2){
                            breastView2.setScale(0.2f, (float)flMain.getWidth() / 4);
                            breastView2.setVisibility(View.GONE);
                        }

                    }
                });
        }
    }//end placeSelectionView

    /**
     * restartLoader with id 1 replaces any load still running under that id, so only the latest
     * strength is delivered. The progress bar shows and the seek bar stays disabled until the load
     * finishes or resets. forceLoad starts the new loader at once.
     */
    private void setPixels(final int progress) {
        getActivity().getSupportLoaderManager().restartLoader(1, new Bundle(), new LoaderManager.LoaderCallbacks<Bitmap>() {
            @Override
            public Loader<Bitmap> onCreateLoader(int i, Bundle bundle) {
                progressBar.setVisibility(View.VISIBLE);
                seekBar.setEnabled(false);
                // WAIST and HIPS both pass waistView's rectangle, BREAST passes both ovals, and
                // any other task returns null. The x, y, w and h fields hold bitmap pixels only
                // after calculateViewsPosition has run.
                return selectedTask == Task.WAIST ?
                        new SetPixelsAsync(getActivity(), selectedTask, originalBitmap, previewBitmap, progress, waistView.x, waistView.y, waistView.w, waistView.h) :
                        selectedTask == Task.HIPS ?
                                new SetPixelsAsync(getActivity(), selectedTask, originalBitmap, previewBitmap, progress, waistView.x, waistView.y, waistView.w, waistView.h) :
                                selectedTask == Task.BREAST ?
                                        new SetPixelsAsync(getActivity(), selectedTask, originalBitmap, previewBitmap, progress, breastView1.x, breastView1.y, breastView1.w, breastView1.h, breastView2.x, breastView2.y, breastView2.w, breastView2.h) :
                                        null;
            }

            @Override
            public void onLoadFinished(Loader<Bitmap> loader, Bitmap bitmap) {
                // The result can arrive after the fragment has left its activity; the views are
                // then left alone.
                if (getActivity() != null) {
                    progressBar.setVisibility(View.GONE);
                    seekBar.setEnabled(true);
                    if (bitmap != null && !bitmap.isRecycled()) {
                        // Only previewBitmap takes the result. originalBitmap is left alone and is
                        // replaced only in onDoneClick.
                        previewBitmap = bitmap;
                        ivMain.setImageBitmap(previewBitmap);
                        ivMain.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    }
                    // The finished loader is destroyed so its result is not held or delivered
                    // again, and the next run creates a new one.
                    getActivity().getSupportLoaderManager().destroyLoader(1);
                }
            }

            @Override
            public void onLoaderReset(Loader<Bitmap> loader) {
                if (getActivity() != null) {
                    progressBar.setVisibility(View.GONE);
                    seekBar.setEnabled(true);
                    getActivity().getSupportLoaderManager().destroyLoader(1);
                }
            }
        }).forceLoad();
    }//end setPixels

    /**
     * ivNext enters slider mode. Each tool button sets the bar's max, the task and the title, and
     * shows its overlay. Waist and hips share waistView and differ only in its drawable.
     */
    @OnClick({R.id.ivNext, R.id.tvWaist, R.id.tvLowerWide, R.id.tvBreast, R.id.fabDone, R.id.fabBack})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivNext:
                showView(seekBar);
                break;
            case R.id.tvWaist: {
                seekBar.setMax(15);
                selectedTask = Task.WAIST;
                waistView.setImageResource(R.drawable.waist);
                showView(waistView);
                manageTitleBar(false, R.string.waistSlim);
                break;
            }
            case R.id.tvLowerWide:
                seekBar.setMax(15);
                selectedTask = Task.HIPS;
                waistView.setImageResource(R.drawable.hip);
                showView(waistView);
                manageTitleBar(false, R.string.lowerWide);

                break;
            case R.id.tvBreast:
                seekBar.setMax(8);
                selectedTask = Task.BREAST;
                showView(breastView1);
                manageTitleBar(false, R.string.eyes);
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
     * Either switches which overlays are visible, or switches between tool mode (bottomTools
     * visible) and slider mode (seekBar visible). onDoneClick and onBackPressed detect the mode
     * from these visibilities.
     */
    private void showView(View view) {
        if (view == waistView) {
            waistView.setVisibility(View.VISIBLE);
            breastView1.setVisibility(View.GONE);
            breastView2.setVisibility(View.GONE);

        } else if (view == breastView1) {
            waistView.setVisibility(View.GONE);
            breastView1.setVisibility(View.VISIBLE);
            breastView2.setVisibility(View.VISIBLE);

        } else if (view == seekBar) {
            bottomTools.setVisibility(View.GONE);
            seekBar.setVisibility(View.VISIBLE);
            // Each slider session starts from zero strength.
            seekBar.setProgress(seekbarInitValue);
            dragToolsCont.setVisibility(View.GONE);
            ivCompare.setVisibility(View.VISIBLE);

            // Bounds are taken once, on entering slider mode, so setPixels uses the overlay
            // position at that moment.
            calculateViewsPosition();

        } else if (view == bottomTools) {
            bottomTools.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.GONE);
            dragToolsCont.setVisibility(View.VISIBLE);
            ivCompare.setVisibility(View.GONE);

        }
    }


    // Maps the on-screen bounds of the selection views to bitmap coordinates
    private void calculateViewsPosition() {
        
if (selectedTask == Task.WAIST || selectedTask == Task.HIPS) {
    // The inset below assumes the scale is centred on the view. Example: a width of 400 at scale
    // 0.5 gives w 200 and an inset of 100. With getX 50, viewX is 150. A flMain height of 1000 and
    // a bitmap height of 1500 give ratio 1.5, so x is 225 and w is 300.
    float w = waistView.getWidth() * waistView.getScaleX();
    float h = waistView.getHeight() * waistView.getScaleY();
    float x = (waistView.getWidth() - w) / 2;
    float y = (waistView.getHeight() - h) / 2;

    float viewX = waistView.getX() + x;
    float viewY = waistView.getY() + y;

    float heightView = flMain.getHeight();
    float heightBitmap = originalBitmap.getHeight();

    // One ratio serves both axes because updateLayout sized flMain to the bitmap's aspect ratio,
    // so width and height scale equally.
    float ratio = heightBitmap / heightView;
    waistView.w = (int) (w * ratio);
    waistView.h = (int) (h * ratio);
    waistView.x = (int) (viewX * ratio);
    waistView.y = (int) (viewY * ratio);

} else if (selectedTask == Task.BREAST) {
    float w = breastView1.getWidth() * breastView1.getScaleX();
    float h = breastView1.getHeight() * breastView1.getScaleY();
    float x = (breastView1.getWidth() - w) / 2;
    float y = (breastView1.getHeight() - h) / 2;

    float viewX = breastView1.getX() + x;
    float viewY = breastView1.getY() + y;

    float heightView = flMain.getHeight();
    float heightBitmap = originalBitmap.getHeight();

    float ratio = heightBitmap / heightView;
    breastView1.w = (int) (w * ratio);
    breastView1.h = (int) (h * ratio);
    breastView1.x = (int) (viewX * ratio);
    breastView1.y = (int) (viewY * ratio);

    // The second oval gets the same conversion as the first.
    w = breastView2.getWidth() * breastView2.getScaleX();
    h = breastView2.getHeight() * breastView2.getScaleY();
    x = (breastView2.getWidth() - w) / 2;
    y = (breastView2.getHeight() - h) / 2;

    viewX = breastView2.getX() + x;
    viewY = breastView2.getY() + y;

    heightView = flMain.getHeight();
    heightBitmap = originalBitmap.getHeight();

    ratio = heightBitmap / heightView;
    breastView2.w = (int) (w * ratio);
    breastView2.h = (int) (h * ratio);
    breastView2.x = (int) (viewX * ratio);
    breastView2.y = (int) (viewY * ratio);

}

    }
    
    private void manageTitleBar(boolean backEnabled, @StringRes int title) {
        manageTitleBar(backEnabled, getString(title));
    }

    private void manageTitleBar(boolean backEnabled, String title) {
        tvTitle.setText(title);
        // Passing false leaves the back icon as it is.
        if (backEnabled)
            fabBack.setImageResource(R.mipmap.back);
    }

    /**
     * Fits the bitmap's aspect ratio inside the view. A 1500x1000 bitmap in a 1080x1600 view gives
     * 1080x720. A 1000x1500 bitmap in a 1080x1200 view first gives a height of 1620, which is too
     * tall, so it becomes 800x1200.
     */
    public Point getWidthHeight(Point bitmap, Point view) {
        float w1 = bitmap.x, h1 = bitmap.y;
        float r = w1 / h1;
        float h2 = view.x / r;
        float w2 = view.x;

        if (h2 > view.y) {
            h2 = view.y;
            w2 = h2 * r;
        }

        return new Point((int) w2, (int) h2);
    }



    /**
     * flMain's available size is known only after its first layout, so the sizing and overlay
     * placement wait for it. The overlay listeners are added after the resize, so they fire on a
     * later layout pass.
     */
    private void setWidthHeight(final View imageView) {
        if (imageView != null) {
            ViewTreeObserver obs = imageView.getViewTreeObserver();
            if (obs.isAlive())
                obs.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                            imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        else
                            imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                        pointView = new Point(imageView.getWidth(), imageView.getHeight());
                        updateLayout(imageView);
                        placeSelectionView(waistView);
                        placeSelectionView(breastView1);
                        placeSelectionView(breastView2);
                    }
                });
        }
    }//end setWidthHeight




    /**
     * Holds flMain's size before resizing. It stays null until the first layout, and setImage
     * checks it to decide whether to wait or resize at once.
     */
    private Point pointView;

    /**
     * Shrinks the view to the bitmap's aspect ratio within pointView, so the view and bitmap
     * heights give the scale used in calculateViewsPosition.
     */
    private void updateLayout(View imageView) {
        Point pBitmap = new Point(originalBitmap.getWidth(), originalBitmap.getHeight());

        Point pActualView = getWidthHeight(pBitmap, pointView);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = pActualView.x;
        params.height = pActualView.y;
        imageView.setLayoutParams(params);
    }


    public void setImage(String imagePath) {
        path = imagePath;
        // The old base is recycled before loading the new one, so ivMain must not keep showing it.
        if (originalBitmap != null && !originalBitmap.isRecycled())
            originalBitmap.recycle();

        // Loads through ImageUtility with both limits set to 1500.
        originalBitmap = imageUtility.getExactSizeBitmap(path, 1500, 1500);
        if (pointView == null)
            setWidthHeight(flMain);
        else
            updateLayout(flMain);
        ivMain.setImageBitmap(originalBitmap);
    }

    /**
     * This works in two stages. In slider mode it cancels any load, makes a copy of the edited
     * image the new base, and returns to the tools. In tool mode it saves previewBitmap, or
     * originalBitmap if there is none, and only when no load is running.
     */
    private void onDoneClick() {
        // bottomTools hidden means slider or overlay mode. There, Done drops any running load so a
        // late result cannot overwrite the committed image.
        if (bottomTools.getVisibility() != View.VISIBLE) {
            if (seekBar.getVisibility() == View.VISIBLE) {
                if (progressBar.getVisibility() == View.VISIBLE)
                    progressBar.setVisibility(View.GONE);
                seekBar.setEnabled(true);
                getActivity().getSupportLoaderManager().destroyLoader(1);
                if (previewBitmap != null && !previewBitmap.isRecycled()) {
                    // The copy keeps originalBitmap and previewBitmap as separate objects, so
                    // later edits start from this result.
                    originalBitmap = previewBitmap.copy(previewBitmap.getConfig(), true);
                    ivMain.setImageBitmap(originalBitmap);

                }
            }
            showView(bottomTools);

        } else {
            // Saving is skipped while a load is running, so the tap does nothing until it ends.
            if (originalBitmap != null && progressBar.getVisibility() != View.VISIBLE) {

                Bitmap bmp = originalBitmap;
                if (previewBitmap != null && !previewBitmap.isRecycled())
                    bmp = previewBitmap;
                String tempPath = imageUtility.saveBitmapToPath(bmp, destinationPath);
                // A null destinationPath leaves the screen open. A failed save (null tempPath)
                // finishes the screen without setting a result.
                if (destinationPath != null) {
                    if (tempPath != null){
                        Intent intent = new Intent();
                        intent.putExtra("PATH", tempPath);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                    }
                    getActivity().supportFinishAfterTransition();
                }
            }
        }

    }

    /**
     * In slider mode this cancels the load, drops the preview and shows the base image again. In
     * tool mode it finishes the activity.
     */
    public void onBackPressed() {
        if (bottomTools.getVisibility() != View.VISIBLE) {
            if (seekBar.getVisibility() == View.VISIBLE) {
                if (progressBar.getVisibility() == View.VISIBLE)
                    progressBar.setVisibility(View.GONE);
                seekBar.setEnabled(true);
                // Destroying the loader stops a pending result from bringing back the preview that
                // is dropped below.
                getActivity().getSupportLoaderManager().destroyLoader(1);
                ivMain.setImageBitmap(originalBitmap);
                // Clearing the preview makes a later save fall back to originalBitmap.
                previewBitmap = null;
            }
            showView(bottomTools);
        } else
            getActivity().supportFinishAfterTransition();

    }
}
