// Stand-in for the photo-filter library's Brannan filter: a GL shader filter (see InstaFilter).
package org.insta;

import android.content.Context;

public class IFBrannanFilter extends InstaFilter {
    public IFBrannanFilter(Context context) {
        super(context);
    }
}
