// Stand-in for the photo-filter library's Valencia filter: a GL shader filter (see InstaFilter).
package org.insta;

import android.content.Context;

public class IFValenciaFilter extends InstaFilter {
    public IFValenciaFilter(Context context) {
        super(context);
    }
}
