/*
 * Lets the user restyle the background behind a region outlined by SomeView.points, then saves the
 * combined picture. onCreate reads the arguments made by getBundle and builds a filter list whose
 * second entry is null, which stands for a blur. onViewCreated fits flMain to the image's aspect
 * ratio, builds a feathered foreground bitmap for ivMain and a full copy of the photo for the
 * GPUImageView ivBg, and wires the list so each pick changes only ivBg. On Done, ivMain is
 * snapshotted on the UI thread. A background task then captures ivBg, draws the snapshot over it
 * and writes the file, and either returns the path to the calling activity or updates the gallery.
 */
package com.BeldeRa.RetouchMe.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.BeldeRa.RetouchMe.R;
import com.BeldeRa.RetouchMe.adapter.BackgroundFilterAdapter;
import com.BeldeRa.RetouchMe.component.BlurBuilder;
import com.BeldeRa.RetouchMe.component.SomeView;
import com.BeldeRa.RetouchMe.instaFilterHelper.FilterHelper;
import com.BeldeRa.RetouchMe.utility.AppUtilityMethods;
import com.BeldeRa.RetouchMe.utility.ImageUtility;
import com.wang.avi.AVLoadingIndicatorView;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

import org.insta.InstaFilter;

public class BackgroundFrag extends Fragment {
    /**
     * The getFilterTypes() list plus one null entry at index 1, which the listener treats as the
     * blur option.
     */
    private FilterHelper.FilterType[]filters;
    @BindView(R.id.ivBg)
    GPUImageView ivBg;
    @BindView(R.id.ivMain)
    ImageView ivMain;
    @BindView(R.id.fabDone)
    ImageView fabDone;
    @BindView(R.id.fabBack)
    ImageView fabBack;
    @BindView(R.id.tvTitle)
    TextView tvTitle;
    @BindView(R.id.rvFilters)
    RecyclerView rvFilters;
    @BindView(R.id.progressBar)
    AVLoadingIndicatorView progressBar;
    @BindView(R.id.flMain)
    FrameLayout flMain;
    /**
     * True keeps the inside of the outline as the foreground; false keeps the outside.
     */
    private boolean crop;
    private String path;
    private ImageUtility imageUtility;
    private AppUtilityMethods appUtilityMethods;
    /**
     * Size of the working bitmaps, and the aspect ratio used to fit flMain. Read from the
     * arguments.
     */
    private int width, height;
    /**
     * flMain's size after its first layout. It is null until then, and it is kept so that a
     * recreated view can be sized at once.
     */
    private Point pointView;
    /**
     * The latest save task, which is cancelled if a new save starts.
     */
    private AsyncTask<Void, Void, String> asyncTaskSave;
    private String destinationPath;
    /**
     * Blurred copy of blurBitmapSrc, made on the first blur pick and reused after that.
     */
    private Bitmap blurredBitmap;
    /**
     * The whole photo scaled to width×height, which ivBg shows under the GPU filters.
     */
    private Bitmap blurBitmapSrc;
    private Bitmap resultingImage;
    private BackgroundFilterAdapter filterAdapter;
    private int blurRadius = 12;
    /**
     * Snapshot of ivMain taken on Done. It is recycled once it has been drawn onto the saved
     * image.
     */
    private Bitmap stickerViewBitmap;


    /**
     * The keys here must match the ones onCreate reads. destinationPath may be null; the saved
     * file is then added to the gallery instead of being returned as a result.
     */
    public static Bundle getBundle(String path, boolean crop, int width, int height, String destinationPath) {
        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putBoolean("crop", crop);
        bundle.putInt("width", width);
        bundle.putInt("height", height);
        bundle.putString("destinationPath", destinationPath);
        return bundle;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        path = getArguments().getString("path");
        crop=getArguments().getBoolean("crop");
        width = getArguments().getInt("width");
        height = getArguments().getInt("height");
        destinationPath = getArguments().getString("destinationPath");
        imageUtility = ImageUtility.getInstance();
        appUtilityMethods = AppUtilityMethods.getInstance();
        FilterHelper.FilterType[]filterTypes=FilterHelper.getFilterTypes();
        // One slot longer than the type list so that index 1 can hold null for the blur option.
        // With 18 types, filters has 19 entries: IFNormalFilter stays at 0, filterTypes[1]
        // (IFAmaroFilter) moves to index 2, and so on up to filterTypes[17] at index 18.
        filters=new FilterHelper.FilterType[filterTypes.length+1];
        filters[0]=filterTypes[0];
        filters[1]=null;
        for(int i=1;i<filterTypes.length;i++)
        {
            filters[i+1]=filterTypes[i];
        }
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_background, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle.setText(R.string.background);
        // The first time, flMain has no size yet, so this waits for layout. On a recreated view,
        // the size already measured is applied at once.
        if (pointView == null) {
            setWidthHeight(flMain);
        } else {
            updateLayout(flMain);
        }
        // The bitmaps are kept in fields, so a recreated view of the same fragment reuses them
        // instead of decoding the photo again.
        if(resultingImage==null) {
            Bitmap blurBitmap = imageUtility.checkExifAndManageRotation(path, 1500, 1500);
            // A blank, transparent bitmap of the argument size. The outline is drawn into it
            // first, and it then acts as the mask for the photo.
            resultingImage = Bitmap.createBitmap(width, height, blurBitmap.getConfig());
            Canvas canvas = new Canvas(resultingImage);
            //draw this bitmap on canvas that is used to crop selected part of image
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setDither(true);
            paint.setColor(Color.WHITE);
            paint.setMaskFilter(new BlurMaskFilter(30, BlurMaskFilter.Blur.NORMAL));
            Path path = new Path();
            // Points are drawn without scaling onto the width×height canvas, so they must be in
            // that coordinate space. An empty list leaves the mask transparent: SRC_IN then keeps
            // nothing, and SRC_OUT keeps the whole photo.
            for (int i = 0; i < SomeView.points.size(); i++) {
                if (i == 0)
                    path.moveTo(SomeView.points.get(i).x, SomeView.points.get(i).y);
                else
                    path.lineTo(SomeView.points.get(i).x, SomeView.points.get(i).y);
            }
            // The outline is filled white with a 30px normal blur, so the mask's alpha fades
            // across it and the cut edge comes out soft.
            canvas.drawPath(path, paint);
            // Only the outline is feathered: the photo's own borders stay as opaque as its middle.
            paint.setMaskFilter(null);
            // SRC_IN keeps photo pixels where the mask is opaque, inside the outline. SRC_OUT
            // keeps them where the mask is transparent, outside the outline. Both give partial
            // alpha along the feathered edge.
            if (crop)
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            else
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            // rect1 to rect2 stretches the decoded photo to width×height, so it matches the mask
            // and the coordinate space of the points.
            Rect rect1 = new Rect(0, 0, blurBitmap.getWidth(), blurBitmap.getHeight());
            Rect rect2 = new Rect(0, 0, width, height);
            canvas.drawBitmap(blurBitmap, rect1, rect2, paint);
            blurBitmapSrc = Bitmap.createBitmap(width, height, blurBitmap.getConfig());
            canvas.setBitmap(blurBitmapSrc);
            // The new bitmap is fully transparent, so SRC_OUT keeps every source pixel here.
            // blurBitmapSrc is therefore the whole photo, not a cut-out.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
            canvas.drawBitmap(blurBitmap, rect1, rect2, paint);
            // Recycled only after both draws, since both read from it; the pixels were copied into
            // the other two bitmaps.
            blurBitmap.recycle();
        }
        ivMain.setImageBitmap(resultingImage);
        ivBg.setImage(blurBitmapSrc);
        rvFilters.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        if (filterAdapter == null) {
            filterAdapter = new BackgroundFilterAdapter(getActivity(), progressBar, filters, new BackgroundFilterAdapter.onFilterChangeListener() {
                @Override
                public void onFilterChanged(FilterHelper.FilterType filterType, int positionfilter) {
                    // A null type is the blur entry. ivBg is reset to the filter of the first list
                    // entry and shown the blurred copy. That copy is built once, at blurRadius,
                    // from a mutable copy so that blurBitmapSrc stays unblurred for the other
                    // filters.
                    if (filterType == null) {
                        ivBg.setFilter(FilterHelper.getFilter(getActivity(), filters[0]));
                        if(blurredBitmap==null)
                        {
                            blurredBitmap=blurBitmapSrc.copy(blurBitmapSrc.getConfig(), true);
                            blurredBitmap = BlurBuilder.blur(getActivity(), blurredBitmap,blurRadius);
                        }
                        ivBg.setImage(blurredBitmap);
                    } else {
                        // Any other pick restores the unblurred source before setting the filter,
                        // which undoes an earlier blur. getFilter builds a new filter instance for
                        // every pick.
                        InstaFilter fil = FilterHelper.getFilter(getActivity(), filterType);
                        ivBg.setImage(blurBitmapSrc);
                        ivBg.setFilter(fil);
                    }
                }
            });
        }
        rvFilters.setAdapter(filterAdapter);
        OverScrollDecoratorHelper.setUpOverScroll(rvFilters, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
    }


    /**
     * Registers a one-shot layout listener. On its first call it removes itself, using the method
     * name the running API level provides, records flMain's measured size and resizes flMain. Does
     * nothing if the view is null or its observer is no longer alive.
     */
    private void setWidthHeight(final View view) {
        if (view != null) {
            ViewTreeObserver observer = view.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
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
     * Fits the image inside the view, keeping aspect ratio. Image 1000x500 (ratio 2) in view
     * 800x600 gives 800x400. In view 800x300, height 400 exceeds 300, so the result is 600x300.
     */
    public Point getWidthHeight(Point pointImage, Point pointView) {
        float imageW = pointImage.x;
        float imageH = pointImage.y;
        float imageRatio = imageW / imageH;
        float viewWidth = pointView.x;
        float height = viewWidth / imageRatio;
        float width = pointView.x;
        if (height > pointView.y) {
            height = pointView.y;
            width = (height * imageRatio);
        }
        // The casts truncate, so 533.3 becomes 533 and the result can be up to one pixel smaller
        // than the exact fit.
        return new Point((int) width, (int) height);
    }
    /**
     * Needs pointView set. Resizes the view to the largest box with the image's aspect ratio that
     * fits the measured size.
     */
    private void updateLayout(View view) {
        Point pointImage = new Point(width, height);
        Point size = getWidthHeight(pointImage, pointView);
        ViewGroup.LayoutParams param = view.getLayoutParams();
        param.width = size.x;
        param.height = size.y;
        view.setLayoutParams(param);
    }

    @OnClick({R.id.fabDone, R.id.fabBack})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.fabDone:
                onDoneClick();
                break;
            case R.id.fabBack:
                onBackPressed();
                break;
        }
    }

    /**
     * forInit true skips the busy check and the progress bar. Done passes false, so taps while the
     * bar is visible are ignored. Starting a new task cancels the previous one and interrupts it.
     */
    private void saveBitmap(final boolean forInit) {
        if (!forInit && (progressBar.getVisibility() == View.VISIBLE))
            return;
        if (asyncTaskSave != null) {
            asyncTaskSave.cancel(true);
        }
        asyncTaskSave = new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                if (!forInit)
                    progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            protected String doInBackground(Void... params) {
                return fetchBitmapFromInsta();
            }

            @Override
            protected void onPostExecute(final String path) {
                super.onPostExecute(path);
                // The fragment may have been detached during the save; if so, the activity and the
                // progress bar are left untouched.
                if (getActivity() == null)
                    return;
                progressBar.setVisibility(View.GONE);
                // A null path means the capture was interrupted or saving returned null; in that
                // case only the progress bar is hidden.
                if (path != null) {
                    // With a destination, the path goes back to the calling activity as the PATH
                    // extra with RESULT_OK, and the activity finishes. Without one, the file is
                    // added to the gallery and the screen stays open.
                    if (destinationPath != null) {
                        Intent intent = new Intent();
                        intent.putExtra("PATH", path);
                        getActivity().setResult(Activity.RESULT_OK, intent);
                        getActivity().supportFinishAfterTransition();
                    } else
                        imageUtility.updateGallery(getActivity(), path);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private String fetchBitmapFromInsta() {
        String path = null;
        try {
            System.out.println("start:" + System.currentTimeMillis());
            // Renders ivBg with its current filter into a new bitmap. If the thread is
            // interrupted, for example by cancel(true), the catch leaves path null.
            Bitmap bmp = ivBg.capture();
            System.out.println("complete: " + System.currentTimeMillis());
            // The foreground snapshot is stretched to the capture's size, drawn over it and then
            // recycled, so each save needs a fresh snapshot from onDoneClick.
            if (stickerViewBitmap != null && !stickerViewBitmap.isRecycled()) {
                Canvas canvas = new Canvas(bmp);
                Rect rect1 = new Rect(0, 0, stickerViewBitmap.getWidth(), stickerViewBitmap.getHeight());
                Rect rect2 = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
                canvas.drawBitmap(stickerViewBitmap, rect1, rect2, null);
                stickerViewBitmap.recycle();
            }
            path = imageUtility.saveBitmapToPath(bmp, destinationPath);
            bmp.recycle();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        return path;
    }

    public void onBackPressed() {
        // Finishes without setting a result.
        getActivity().supportFinishAfterTransition();
    }

    private void onDoneClick() {
        // The snapshot must be taken here, on the UI thread, before the background task starts,
        // because that task composites it.
        stickerViewBitmap = imageUtility.loadBitmapFromView(ivMain);
        saveBitmap(false);
    }


}
