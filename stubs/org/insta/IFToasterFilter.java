// Stand-in for the photo-filter library's Toaster filter: a GL shader filter (see InstaFilter).
package org.insta;

import android.content.Context;

public class IFToasterFilter extends InstaFilter {
    public IFToasterFilter(Context context) {
        super(context);
    }
}
