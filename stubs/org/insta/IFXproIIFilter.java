// Stand-in for the photo-filter library's XproII filter: a GL shader filter (see InstaFilter).
package org.insta;

import android.content.Context;

public class IFXproIIFilter extends InstaFilter {
    public IFXproIIFilter(Context context) {
        super(context);
    }
}
