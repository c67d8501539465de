// Stand-in for the photo-filter library's Walden filter: a GL shader filter (see InstaFilter).
package org.insta;

import android.content.Context;

public class IFWaldenFilter extends InstaFilter {
    public IFWaldenFilter(Context context) {
        super(context);
    }
}
