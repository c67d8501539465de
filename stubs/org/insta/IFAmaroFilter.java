// Stand-in for the photo-filter library's Amaro filter: a GL shader filter (see InstaFilter).
package org.insta;

import android.content.Context;

public class IFAmaroFilter extends InstaFilter {
    public IFAmaroFilter(Context context) {
        super(context);
    }
}
