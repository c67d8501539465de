// Stand-in for the photo-filter library's Rise filter: a GL shader filter (see InstaFilter).
package org.insta;

import android.content.Context;

public class IFRiseFilter extends InstaFilter {
    public IFRiseFilter(Context context) {
        super(context);
    }
}
