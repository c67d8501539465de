// Stand-in for the photo-filter library's Earlybird filter: a GL shader filter (see InstaFilter).
package org.insta;

import android.content.Context;

public class IFEarlybirdFilter extends InstaFilter {
    public IFEarlybirdFilter(Context context) {
        super(context);
    }
}
