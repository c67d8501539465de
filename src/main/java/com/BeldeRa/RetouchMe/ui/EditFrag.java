/*
 * Shows one photo in a GPU-rendered image view and lets the user apply filters from a horizontal
 * list. The same screen can hand the photo to crop, size, template or background screens, or save
 * the filtered result. onCreate reads the path from the arguments and onViewCreated binds the
 * views and builds the filter adapter. setImage then loads the bitmap, fits flMain to the image's
 * aspect ratio once the layout has been measured, and posts the bitmap to ivMain. Done captures
 * the filtered view on a background thread, writes it to a file, updates the gallery and opens
 * DoneFragment. The exit flag, handler and runnable together require two back presses to leave.
 */
package com.BeldeRa.RetouchMe.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.BeldeRa.RetouchMe.R;
import com.BeldeRa.RetouchMe.adapter.FilterAdapter;
import com.BeldeRa.RetouchMe.baseclass.BaseActivity;
import com.BeldeRa.RetouchMe.instaFilterHelper.FilterHelper;
import com.BeldeRa.RetouchMe.utility.AppUtilityMethods;
import com.BeldeRa.RetouchMe.utility.ImageUtility;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.io.IOException;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.insta.InstaFilter;

public class EditFrag extends Fragment {

     @BindView(R.id.bottomTools)
    HorizontalScrollView bottomTools;

    /* Task */
    private enum Task {CROP, HEIGHT_WIDTH, TEMPLATE, BACKGROUND}
    /* Variables */
    private boolean exit;
    /**
     * Created lazily on the first back press and reused, so repeated presses show the same toast
     * instead of stacking new ones.
     */
    private Toast exitToast;
    /**
     * Path of the image currently shown; setImage replaces it and the edit tools receive it as
     * their source.
     */
    private String path;
    /**
     * Path taken from the arguments, assigned only in onCreate, and passed to DoneFragment next to
     * the newly saved file.
     */
    private String realPath;
    /**
     * Size of flMain measured on its first layout pass; it stays null until then, and setImage
     * uses that null to decide whether to wait for layout.
     */
    private Point pointView;
    /**
     * Bitmap shown in ivMain and used for sizing; setImage recycles it before loading a
     * replacement.
     */
    private Bitmap originalBitmap;
    /**
     * Clears the exit flag; onBackPressed posts it 2000 ms after each press, so a second press has
     * to arrive within that window to leave.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            exit = false;
        }
    };
    /* Variables */
    private ImageUtility imageUtility;
    /**
     * Most recent save task; saveBitmap cancels it before starting another one.
     */
    private AsyncTask<Void, Void, String> asyncTaskSave;
    private AppUtilityMethods appUtilityMethods;
    private Handler handler;
    /* Views */
    @BindView(R.id.flMain)
    View flMain;
    @BindView(R.id.rvFilters)
    RecyclerView rvFilters;
    @BindView(R.id.ivMain)
    GPUImageView ivMain;
    @BindView(R.id.progressBar)
    AVLoadingIndicatorView progressBar;
    /* Header */
    @BindView(R.id.fabBack)
    ImageView fabBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.fabDone)
    ImageView fabDone;
    /* Constructed once and reused when the view is recreated */
    private FilterAdapter filterAdapter;

    /**
     * Get Bundle method
     *
     * @param path
     */
    public static Bundle getBundle(String path) {
        // The path is stored under "url", the key onCreate reads back.
        Bundle bundle = new Bundle();
        bundle.putString("url", path);
        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /* Getting image */
        path = getArguments().getString("url");
        // Kept apart from path, which setImage may change later.
        realPath = path;

        /* Initial variables */
        appUtilityMethods = AppUtilityMethods.getInstance();
        imageUtility = ImageUtility.getInstance();
        // Created here, on the main thread, so the delayed image load and the exit reset both run
        // on the UI thread.
        handler = new Handler();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_edit, container, false);
        // Binds the annotated fields and the onClick handler to this freshly inflated view;
        // everything after this in the view lifecycle depends on it.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        /* Intial work if needed */
        manageTitleBar(true, R.string.app_name);

        /* Setup for filter */
        rvFilters.setLayoutManager(new LinearLayoutManager(getActivity(),
                LinearLayoutManager.HORIZONTAL, false));
        // The adapter survives view recreation, and its listener reads the ivMain field when
        // called, so it reaches the newly bound view.
        if (filterAdapter == null) {
            filterAdapter = new FilterAdapter(getActivity(), progressBar, FilterHelper.getFilterTypes(), new FilterAdapter.onFilterChangeListener() {
                @Override
                public void onFilterChanged(FilterHelper.FilterType filterType, int positionfilter) {
                    /* Setting GPU Image */
                    InstaFilter filter = FilterHelper.getFilter(getActivity(), filterType);
                    // Only the displayed filter changes here; originalBitmap is untouched, and the
                    // filter is baked in only when saving captures ivMain.
                    ivMain.setFilter(filter);
                }
            });
        }
        rvFilters.setAdapter(filterAdapter);

        /* Enabling over scroll attached with recycler view */
        OverScrollDecoratorHelper.setUpOverScroll(rvFilters, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
        // Applies bounce overscroll to both bottom strips; only the RecyclerView call passes an
        // explicit horizontal orientation.
        OverScrollDecoratorHelper.setUpOverScroll(bottomTools);

        /* Updating values from arguments */
        setImage(path);
    }

    /**
     * Tool buttons create a temp destination and open a sub-screen. Filter swaps in the filter
     * list, and Done and Back follow the same toggle rule.
     */
    @OnClick({R.id.tvHeightWidth, R.id.tvTemplate, R.id.tvBg,R.id.tvFilter ,R.id.crop, R.id.fabBack, R.id.fabDone})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvHeightWidth:
                goForChanges(getActivity(), path, Task.HEIGHT_WIDTH);
                break;
            case R.id.tvTemplate:
                goForChanges(getActivity(), path, Task.TEMPLATE);
                break;
            case R.id.tvBg:
                goForChanges(getActivity(), path, Task.BACKGROUND);
                break;
            case R.id.tvFilter:
                showView(rvFilters);
                break;
            case R.id.crop:
                goForChanges(getActivity(), path, Task.CROP);
                break;
            case R.id.fabDone:
                onDoneClick();
                break;
            case R.id.fabBack:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    /* Switches between the main tools and the filter list */
    private void showView(View view) {
        // Only the filter list and the tool strip are handled; any other view leaves the screen
        // unchanged.
        if (view == rvFilters) {
            bottomTools.setVisibility(View.GONE);
            rvFilters.setVisibility(View.VISIBLE);
            manageTitleBar(false, R.string.filter);
        } else if (view == bottomTools) {
            manageTitleBar(true, R.string.app_name);
            bottomTools.setVisibility(View.VISIBLE);
            rvFilters.setVisibility(View.GONE);
        }
    }

    /**
     * This method manages the title bar according to the current status.
     *
     * @param isVisible
     * @param title
     */
    private void manageTitleBar(boolean isVisible, @StringRes int title) {
        // Resolves the string resource and delegates to the String overload.
        manageTitleBar(isVisible, getString(title));
    }

    private void manageTitleBar(boolean isVisible, String title) {
        tvTitle.setText(title);
        // Passing false sets only the title and leaves the back icon as it was.
        if (isVisible) {
            fabBack.setImageResource(R.mipmap.back);
        }
    }

    /**
     * Creates an empty temp .jpg in the external cache for the sub-screen to write into. If
     * creating it throws an IOException, the trace is printed and no screen opens.
     */
    public void goForChanges(Activity activity, String path, Task task) {
        File file;
        try {
            file = File.createTempFile("temp", ".jpg", activity.getExternalCacheDir());
            switch (task) {
                case CROP:
                    Uri source = imageUtility.getUri(path);
                    Uri destination = Uri.fromFile(file);
                    ((BaseActivity) getActivity()).cropImage(activity, source, destination);
                    break;
                case HEIGHT_WIDTH:
                    heightWidth(activity, path, file.getPath());
                    break;
                case TEMPLATE:
                    templates(activity, path, file.getPath());
                    break;
                case BACKGROUND:
                    background(activity, path, file.getPath());
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Open Height Width Edit Tab
     *
     * @param activity
     * @param source
     * @param destination
     */
    private void heightWidth(Activity activity, String source, String destination) {
        ((BaseActivity) activity).launchSubActivityForResult(HeightWidthFrag.class.getName(), HeightWidthFrag.getBundle(source, destination), MainActivity.EDIT_FRAG_CHANGES);
    }

    /**
     * Open Template tab
     *
     * @param activity
     * @param source
     * @param destination
     */
    private void templates(Activity activity, String source, String destination) {
        ((BaseActivity) activity).launchSubActivityForResult(TemplateFrag.class.getName(), TemplateFrag.getBundle(source, destination), MainActivity.EDIT_FRAG_CHANGES);
    }

    /**
     * Launches CropFrag with the same source, destination and request code as the other tools.
     */
    private void background(Activity activity, String source, String destination) {
        ((BaseActivity) activity).launchSubActivityForResult(CropFrag.class.getName(), CropFrag.getBundle(source, destination), MainActivity.EDIT_FRAG_CHANGES);
    }

    /**
     * This method gives a point which is perfect width height for display by giving the image and views height and width.
     *
     * @param pointBitmap
     * @param pointView
     * @return returns a point with updated width and height
     */
    public Point getWidthHeight(Point pointBitmap, Point pointView) {

        // Float division keeps the ratio exact. For example, a 3000x2000 bitmap gives a ratio of
        // 1.5.
        float bitmapWidth = pointBitmap.x;
        float bitmapHeight = pointBitmap.y;
        float ratio = bitmapWidth / bitmapHeight;

        // Fits to the view width first. A 1080x1920 view with ratio 1.5 gives a height of 720,
        // which fits, so the result is 1080x720.
        float newWidth = pointView.x;
        float newHeight = newWidth / ratio;

        // If width-fitting overflows, fit to height instead. Ratio 0.5 in a 1080x1500 view gives a
        // height of 2160, so the height becomes 1500 and the width 750.
        if (newHeight > pointView.y) {
            newHeight = pointView.y;
            newWidth = newHeight * ratio;
        }
        // The int casts truncate fractional pixels.
        return new Point((int) newWidth, (int) newHeight);
    }

    /**
     * @param view- getWidth and getHeight of this view
     */
    private void setWidthHeight(final View view) {
        if (view != null) {
            ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
            // A dead observer cannot take listeners, so nothing is registered and pointView stays
            // null.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener is removed on its first call, so the measurement and resize
                        // happen only once; the method was renamed at API 16.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            view.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                        // The size is read after layout, when getWidth and getHeight are no longer
                        // zero.
                        pointView = new Point(view.getWidth(), view.getHeight());
                        // First time setting view height width
                        updateLayout(view);
                    }
                });
            }
        }
    }

    /**
     * Needs originalBitmap and pointView to be set. It resizes the view to the largest box that
     * keeps the bitmap's aspect ratio inside the measured area.
     */
    private void updateLayout(View view) {
                /* Updating the height and width accrding to the size of the image */
        Point pointBitmap = new Point(originalBitmap.getWidth(), originalBitmap.getHeight());
        Point point = getWidthHeight(pointBitmap, pointView);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = point.x;
        layoutParams.height = point.y;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Setting Image in the Image View
     *
     * @param path
     */
    public void setImage(String path) {
        this.path = path;

        /* Recycle old bitmap if already present */
        if (originalBitmap != null && !originalBitmap.isRecycled()) {
            originalBitmap.recycle();
        }
        // Requests a decode at 1500x1500 from the given path.
        originalBitmap = imageUtility.getExactSizeBitmap(path, 1500, 1500);

        // On the first load the size is unknown, so resizing waits for layout; later loads reuse
        // the stored size.
        if (pointView == null) {
            setWidthHeight(flMain);
        } else {
            updateLayout(flMain);
        }

        // The delayed task reads originalBitmap when it runs, so it shows whichever bitmap is
        // current after 500 ms.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ivMain.setScaleType(GPUImage.ScaleType.CENTER_INSIDE);
                ivMain.setImage(originalBitmap);
            }
        }, 500);
    }

    /**
     * Save bitmaps
     *
     * @param forInit for initiating
     */
    private void saveBitmap(final boolean forInit) {
        // An initial save skips the busy check, while a user save runs only when the progress bar
        // is hidden.
        if (forInit || progressBar.getVisibility() != View.VISIBLE) {
            if (asyncTaskSave != null) {
                // Only one save task is kept at a time; an earlier one is cancelled first.
                asyncTaskSave.cancel(true);
            }
            asyncTaskSave = new AsyncTask<Void, Void, String>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    // The spinner is shown only for user-started saves.
                    if (!forInit) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                protected String doInBackground(Void... voids) {
                    return fetchBitmapFromInsta();
                }

                @Override
                protected void onPostExecute(String newFileName) {
                    super.onPostExecute(newFileName);
                    // The fragment may have detached during the save, and then no UI work is done.
                    if (getActivity() != null) {
                        progressBar.setVisibility(View.GONE);
                        // The name is null when capture was interrupted, so nothing is opened.
                        if (newFileName != null) {
                            /* Image saved */
                            imageUtility.updateGallery(getActivity(), newFileName);
                            ((BaseActivity) getActivity()).launchSubActivity(DoneFragment.class.getName(),
                                    DoneFragment.getBundle(realPath, newFileName));
                            ((BaseActivity) getActivity()).showInterstitialAd();
                        }
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Fetch Bitmap from ivMain
     */

    private String fetchBitmapFromInsta() {
        // Runs on a pool thread from saveBitmap and returns the saved file's path, or null on
        // interruption.
        String newFileName = null;
        try {
            System.out.println("start:" + System.currentTimeMillis());
            // Renders the view with its current filter into a bitmap; it can throw
            // InterruptedException.
            Bitmap bmp = ivMain.capture();
            System.out.println("complete: " + System.currentTimeMillis());
            newFileName = imageUtility.saveBitmapToPath(bmp,
                    imageUtility.getOutputMediaFile(getActivity(), ".jpg").getPath());
            // The captured bitmap is recycled once it has been written.
            bmp.recycle();
        } catch (InterruptedException e) {
            e.printStackTrace();  }
        return newFileName;}


    private void onDoneClick() {
        // While the filter list is open, Done only closes it; saving needs the tool strip to be
        // visible.
        if (bottomTools.getVisibility() != View.VISIBLE) {
            showView(bottomTools);
        } else {
            if (originalBitmap != null) {
                // A visible spinner means a save is already running, so further taps are ignored.
                if (progressBar.getVisibility() != View.VISIBLE) {
                    /* save image */
                    saveBitmap(false);
                }
            }
        }
    }

    public void onBackPressed() {
        if (bottomTools.getVisibility() != View.VISIBLE) {
            showView(bottomTools);
        } else {
            if (exitToast == null) {
                exitToast = Toast.makeText(getActivity(), R.string.pressBackAgainToLeaveThisPage, Toast.LENGTH_SHORT);
            }
            exitToast.show();
            // The first press only arms the flag. For example, pressing again within 2000 ms pops
            // the back stack, but after the runnable clears the flag the next press arms it again.
            if (exit) {
                getActivity().getSupportFragmentManager().popBackStack();
            } else {
                exit = true;
            }
            // A reset is posted on every press in this branch, including the one that pops.
            handler.postDelayed(runnable, 2000);
        }
    }

}
