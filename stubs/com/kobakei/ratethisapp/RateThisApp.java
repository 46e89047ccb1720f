/*
 * Small working replacement for the RateThisApp library, which no registry serves: counts launches
 * and keeps the install time in preferences, and shows a rate dialog once the configured days or
 * launches are reached, until the user rates or declines.
 */
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.util.concurrent.TimeUnit;

public class RateThisApp {
    private static final String PREF = "RateThisApp";
    private static Config config = new Config(7, 10);

    public static void onCreate(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        preferences.edit()
                .putLong("install_date", preferences.getLong("install_date", System.currentTimeMillis()))
                .putInt("launch_times", preferences.getInt("launch_times", 0) + 1)
                .commit();
    }

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    public static void showRateDialogIfNeeded(final Context context) {
        final SharedPreferences preferences = context.getSharedPreferences(PREF, Context.MODE_PRIVATE);
        long installed = System.currentTimeMillis() - preferences.getLong("install_date", 0);
        if (preferences.getBoolean("opt_out", false)
                || (installed < TimeUnit.DAYS.toMillis(config.days) && preferences.getInt("launch_times", 0) < config.launches)) {
            return;
        }
        // Later only closes the dialog and changes nothing here, so the dialog shows again on the
        // next call, while the library's Later clears the launch count and install time.
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it.")
                .setPositiveButton("Rate now", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean("opt_out", true).commit();
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNeutralButton("Later", null)
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        preferences.edit().putBoolean("opt_out", true).commit();
                    }
                })
                .show();
    }

    public static class Config {
        private final int days;
        private final int launches;

        public Config(int days, int launches) {
            this.days = days;
            this.launches = launches;
        }
    }
}
