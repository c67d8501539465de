// Stand-in for the photo-filter library's Inkwell filter: a GL shader filter (see InstaFilter).
package org.insta;

import android.content.Context;

public class IFInkwellFilter extends InstaFilter {
    public IFInkwellFilter(Context context) {
        super(context);
    }
}
