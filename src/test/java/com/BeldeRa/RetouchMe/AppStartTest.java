/*
 * Robolectric tests of the app's opening. A first launch shows the privacy screen, and Start
 * stores the accepted flag and moves to Home. A later launch skips the policy, the policy link
 * opens a web page at the configured URL, and the rating prompt appears after enough launches and
 * leads to the store. Each test builds MainActivity through AppDriver.launch or launchHome, and
 * launchHome marks the policy as accepted beforehand.
 */
package com.BeldeRa.RetouchMe;

import static com.BeldeRa.RetouchMe.AppDriver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.BeldeRa.RetouchMe.baseclass.ContainerActivity;
import com.BeldeRa.RetouchMe.ui.HomeFrag;
import com.BeldeRa.RetouchMe.ui.MainActivity;
import com.BeldeRa.RetouchMe.ui.PrivacyFrag;
import com.BeldeRa.RetouchMe.ui.WebviewFrag;
import com.BeldeRa.RetouchMe.utility.SharedPrefUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void firstLaunchShowsPrivacyScreen() {
        MainActivity activity = launch();
        assertTrue(onScreen(activity) instanceof PrivacyFrag);
        TextView policy = activity.findViewById(R.id.privacyPolicy);
        assertTrue(policy.getText().toString().contains("Privacy Policy"));
    }

    @Test
    public void startStoresTheFlagAndShowsHome() {
        MainActivity activity = launch();
        tap(activity, R.id.start);
        assertTrue(onScreen(activity) instanceof HomeFrag);
        assertFalse(SharedPrefUtils.getInstance().isFirstLaunch(activity));
    }

    @Test
    public void secondLaunchGoesStraightHome() {
        tap(launch(), R.id.start);
        // The second launch reads the flag that the first one's Start stored in the shared
        // preferences, so it skips the privacy screen.
        assertTrue(onScreen(launch()) instanceof HomeFrag);
    }

    @Test
    public void policyLinkOpensThePolicyPage() {
        MainActivity activity = launch();
        tap(activity, R.id.privacyPolicy);
        ContainerActivity screen = startedScreen(activity);
        assertTrue(onScreen(screen) instanceof WebviewFrag);
        WebView webView = (WebView) onScreen(screen).getView();
        // The page counts as opened when the last URL loaded into the fragment's web view equals
        // the privacy policy URL string resource.
        assertEquals(activity.getString(R.string.privacyPolicyUrl), ((ShadowWebView) shadowOf(webView)).getLastLoadedUrl());
    }

    @Test
    public void ratingPromptAfterTheDefaultNumberOfLaunches() {
        // Runs DEFAULT_LAUNCHES minus one launches and expects no dialog after each, so the launch
        // that follows is the first to reach the count.
        for (int i = 1; i < com.kila.apprater_dialog.lars.AppRater.DEFAULT_LAUNCHES; i++) {
            launchHome();
            assertNull("prompt at launch " + i, ShadowDialog.getLatestDialog());
        }
        MainActivity activity = launchHome();
        android.app.AlertDialog prompt = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        // three stars are enough for the store page
        find(prompt.getWindow().getDecorView(), RatingBar.class).setRating(3);
        // With a three-star rating, the positive button must start an activity whose data is the
        // store's market URI for this package.
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=" + activity.getPackageName(), store.getDataString());
    }
}
