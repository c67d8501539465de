// Stand-in for the ad service's banner view: an empty view, since no ad network is reached here.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Asks for a banner; without an ad network none ever arrives, so the view stays empty. */
    public void loadAd(AdRequest request) {
    }
}
