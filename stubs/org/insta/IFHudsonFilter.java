// Stand-in for the photo-filter library's Hudson filter: a GL shader filter (see InstaFilter).
package org.insta;

import android.content.Context;

public class IFHudsonFilter extends InstaFilter {
    public IFHudsonFilter(Context context) {
        super(context);
    }
}
