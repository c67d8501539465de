// Stand-in for the photo-filter library's base filter: a GL shader filter, which needs OpenGL ES
// that Robolectric lacks; it is kept by GPUImageView and changes no pixels.
package org.insta;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class InstaFilter extends GPUImageFilter {
    protected final Context context;

    public InstaFilter(Context context) {
        this.context = context;
    }
}
