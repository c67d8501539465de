// Stand-in for the photo-filter library's LordKelvin filter: a GL shader filter (see InstaFilter).
package org.insta;

import android.content.Context;

public class IFLordKelvinFilter extends InstaFilter {
    public IFLordKelvinFilter(Context context) {
        super(context);
    }
}
