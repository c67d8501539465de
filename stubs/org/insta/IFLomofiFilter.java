// Stand-in for the photo-filter library's Lomofi filter: a GL shader filter (see InstaFilter).
package org.insta;

import android.content.Context;

public class IFLomofiFilter extends InstaFilter {
    public IFLomofiFilter(Context context) {
        super(context);
    }
}
