// Stand-in for the photo-filter library's 1977 filter: a GL shader filter (see InstaFilter).
package org.insta;

import android.content.Context;

public class IF1977Filter extends InstaFilter {
    public IF1977Filter(Context context) {
        super(context);
    }
}
