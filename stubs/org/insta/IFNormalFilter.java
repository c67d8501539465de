// Stand-in for the photo-filter library's Normal filter: a GL shader filter (see InstaFilter).
package org.insta;

import android.content.Context;

public class IFNormalFilter extends InstaFilter {
    public IFNormalFilter(Context context) {
        super(context);
    }
}
