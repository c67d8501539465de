// Stand-in for the photo-filter library's Nashville filter: a GL shader filter (see InstaFilter).
package org.insta;

import android.content.Context;

public class IFNashvilleFilter extends InstaFilter {
    public IFNashvilleFilter(Context context) {
        super(context);
    }
}
