/*
 * Shows a privacy screen that hides the host's ads while its view exists and renders an HTML
 * string into a TextView. Tapping start clears the first-launch flag and swaps in HomeFrag.
 * Tapping the text opens the privacy policy URL in a WebviewFrag sub-activity. The host must be
 * both a MainActivity and a BaseActivity, or the casts throw.
 */
package com.BeldeRa.RetouchMe.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.BeldeRa.RetouchMe.R;
import com.BeldeRa.RetouchMe.baseclass.BaseActivity;
import com.BeldeRa.RetouchMe.utility.SharedPrefUtils;

public class PrivacyFrag extends Fragment {
    @BindView(R.id.privacyPolicy)
    TextView privacyPolicy;

    /**
     * Ads are hidden here and shown again in onDestroyView, so each created view pairs one hide
     * with one show.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ((MainActivity) getActivity()).showAds(false);
        View view = inflater.inflate(R.layout.frag_privacy, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        ((MainActivity) getActivity()).showAds(true);

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The two-argument Html.fromHtml exists only from API 24 (N); older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            privacyPolicy.setText(Html.fromHtml(getString(R.string.byPressingThe),Html.FROM_HTML_MODE_COMPACT));
        else
            privacyPolicy.setText(Html.fromHtml(getString(R.string.byPressingThe)));
    }

    @OnClick({R.id.start, R.id.privacyPolicy})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.start:
                // The flag is stored before the fragment is replaced, so it is written even though
                // this fragment goes away on the next line.
                SharedPrefUtils.getInstance().setFirstLaunch(getActivity(), false);
                ((BaseActivity) getActivity()).replaceFragment(HomeFrag.class.getName(), null, null);
                break;

            case R.id.privacyPolicy:
                ((BaseActivity) getActivity()).launchSubActivity(WebviewFrag.class.getName(), WebviewFrag.getBundle(getString(R.string.privacyPolicyUrl)));
                break;
        }
    }
}
