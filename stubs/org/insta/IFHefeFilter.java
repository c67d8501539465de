// Stand-in for the photo-filter library's Hefe filter: a GL shader filter (see InstaFilter).
package org.insta;

import android.content.Context;

public class IFHefeFilter extends InstaFilter {
    public IFHefeFilter(Context context) {
        super(context);
    }
}
