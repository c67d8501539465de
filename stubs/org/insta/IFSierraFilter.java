// Stand-in for the photo-filter library's Sierra filter: a GL shader filter (see InstaFilter).
package org.insta;

import android.content.Context;

public class IFSierraFilter extends InstaFilter {
    public IFSierraFilter(Context context) {
        super(context);
    }
}
