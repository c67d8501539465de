// Stand-in for the support RenderScript runtime, which is not served: a small replacement in plain
// Java for the calls BlurBuilder makes. The context holds nothing; work runs on the caller's thread.
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {
    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    /** Nothing native is held, so there is nothing to release. */
    public void destroy() {
    }
}
