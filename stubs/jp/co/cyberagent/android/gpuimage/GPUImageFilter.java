// Stand-in for the GL image library's shader filter. OpenGL ES is not available under Robolectric,
// so a filter is only kept by the view it is set on; it changes no pixels.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
    public GPUImageFilter() {
    }

    public void destroy() {
    }
}
