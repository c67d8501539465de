// Stand-in for the app-rating dialog library, which is not served: a small replacement written from
// its one caller. appLaunched() counts launches in SharedPreferences; at the default number it
// shows a star-rating dialog. At least minimumNumberOfStars opens the store page of the package,
// fewer opens an e-mail to the given address. "Later" starts the count again; after a rating the
// dialog is not shown again.
package com.kila.apprater_dialog.lars;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.RatingBar;

public class AppRater {
    public static final int DEFAULT_LAUNCHES = 5;
    private static final String PREFS = "apprater";
    private static final String LAUNCHES = "launches";
    private static final String DONE = "done";

    public static class StarBuilder {
        private final Context context;
        private final String packageName;
        private int launchesUntilPrompt = DEFAULT_LAUNCHES;
        private int minimumNumberOfStars = 4;
        private String email;

        public StarBuilder(Context context, String packageName) {
            this.context = context;
            this.packageName = packageName;
        }

        /** The default number of launches before the prompt. */
        public StarBuilder showDefault() {
            launchesUntilPrompt = DEFAULT_LAUNCHES;
            return this;
        }

        public StarBuilder minimumNumberOfStars(int stars) {
            minimumNumberOfStars = stars;
            return this;
        }

        public StarBuilder email(String email) {
            this.email = email;
            return this;
        }

        public void appLaunched() {
            final SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            if (prefs.getBoolean(DONE, false)) {
                return;
            }
            int launches = prefs.getInt(LAUNCHES, 0) + 1;
            prefs.edit().putInt(LAUNCHES, launches).apply();
            if (launches >= launchesUntilPrompt) {
                showDialog(prefs);
            }
        }

        private void showDialog(final SharedPreferences prefs) {
            final RatingBar ratingBar = new RatingBar(context);
            ratingBar.setNumStars(5);
            ratingBar.setStepSize(1f);
            new AlertDialog.Builder(context)
                    .setTitle("Rate this app")
                    .setView(ratingBar)
                    .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            prefs.edit().putBoolean(DONE, true).apply();
                            rated((int) ratingBar.getRating());
                        }
                    })
                    .setNegativeButton("Later", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            prefs.edit().putInt(LAUNCHES, 0).apply();
                        }
                    })
                    .show();
        }

        private void rated(int stars) {
            Intent intent;
            if (stars >= minimumNumberOfStars) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            } else {
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No store or mail app on this device: nothing to open.
            }
        }
    }
}
