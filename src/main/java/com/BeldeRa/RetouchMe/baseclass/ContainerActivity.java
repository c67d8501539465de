/*
 * Gives one fragment a screen of its own: a bare container carrying the id replaceFragment fills,
 * then the fragment the intent names, with the intent's args.
 */
package com.BeldeRa.RetouchMe.baseclass;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.BeldeRa.RetouchMe.R;

/**
 * A screen of its own for one fragment, started by BaseActivity.launchSubActivity.
 */
public class ContainerActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        // After recreation the fragment manager restores the fragment itself, so it is added only
        // on a first start.
        if (savedInstanceState == null) {
            replaceFragment(getIntent().getStringExtra(EXTRA_CLASS_NAME), null,
                    getIntent().getBundleExtra(EXTRA_ARGS));
        }
    }
}
