// Stand-in for the GL image library's GPUImage: only its ScaleType, which GPUImageView takes.
package jp.co.cyberagent.android.gpuimage;

public class GPUImage {
    public enum ScaleType { CENTER_INSIDE, CENTER_CROP }
}
