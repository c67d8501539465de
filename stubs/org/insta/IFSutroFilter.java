// Stand-in for the photo-filter library's Sutro filter: a GL shader filter (see InstaFilter).
package org.insta;

import android.content.Context;

public class IFSutroFilter extends InstaFilter {
    public IFSutroFilter(Context context) {
        super(context);
    }
}
