/*
 * Main screen: a fragment container whose content the bottom navigation swaps, plus a banner and
 * an exit interstitial gated by an ads flag. load() applies the flag cached in the DataReff.PREF
 * preferences at once. It then reads remote config documents whose success callbacks refresh that
 * flag and other cached values. The "my" document can open a promo dialog that getMyApps() builds
 * from those cached values, and a "No Thanks" there is stored so later launches skip it. Back
 * presses try the interstitial first.
 */
package com.solmefen.sneakers.shoes.styles.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appbrain.AdId;
import com.appbrain.InterstitialBuilder;
import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.kobakei.ratethisapp.RateThisApp;
import com.solmefen.sneakers.shoes.styles.R;
import com.solmefen.sneakers.shoes.styles.fragment.BoardFragment;
import com.solmefen.sneakers.shoes.styles.fragment.FavFragment;
import com.solmefen.sneakers.shoes.styles.fragment.FeedFragment;
import com.solmefen.sneakers.shoes.styles.fragment.NewFragment;
import com.solmefen.sneakers.shoes.styles.fragment.TrendFragment;
import com.solmefen.sneakers.shoes.styles.helper.DataReff;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class HomeActivity extends AppCompatActivity {

    private FragmentManager fragmentManager;
    /**
     * Holds the fragment now in the container. The navigation listener reuses it when a menu id
     * matches no case.
     */
    private Fragment fragment;
    private MaterialDialog materialDialog;
    public BottomNavigationView bottomNavigationView;
    /**
     * Set only while ads are on. Both load() and the ads callback assign or clear it.
     */
    private InterstitialBuilder interstitialBuilder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first, since load() looks up the banner view.
        setContentView(R.layout.activity_home);
        load();
        //rate
        RateThisApp.onCreate(this);
        RateThisApp.Config config = new RateThisApp.Config(3,4);
        // init comes before showRateDialogIfNeeded, so the check uses the 3 and 4 passed here.
        RateThisApp.init(config);
        //Check if it's time to show the Dialog
        RateThisApp.showRateDialogIfNeeded(this);

        fragmentManager = getSupportFragmentManager();
        fragment = new FeedFragment();
        // The feed fragment is added here and matches the dashboard item selected below.
        fragmentManager.beginTransaction().add(R.id.fragmentContainer, fragment).commit();
        bottomNavigationView = findViewById(R.id.navigation);
        // The selection is set before the listener is attached, so it neither replaces the feed
        // added above nor logs a tab event.
        bottomNavigationView.setSelectedItemId(R.id.navigation_dashboard);
        bottomNavigationView.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                Bundle bundle = new Bundle();
                // An id not listed leaves fragment as it was and logs with an empty bundle. The
                // replace below then recommits that same fragment.
                switch (item.getItemId()) {
                    case R.id.navigation_new:
                        fragment = new NewFragment();
                        bundle.putString("image_name",  "navigation_new");

                        break;

                    case R.id.navigation_trend:
                        fragment = new TrendFragment();
                        bundle.putString("image_name",  "navigation_trend");

                        break;

                    case R.id.navigation_dashboard:
                        fragment = new FeedFragment();
                        bundle.putString("image_name",  "navigation_dashboard");

                        break;

                    case R.id.navigation_board:
                        fragment = new BoardFragment();
                        bundle.putString("image_name",  "navigation_board");

                        break;

                    case R.id.navigation_more:
                        fragment = new FavFragment();
                        bundle.putString("image_name",  "navigation_more");

                        break;
                }
                // Each tab logs tab_clicked with image_name set to its menu name.
                FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("tab_clicked", bundle);
                // No back stack entry is added, so back never returns to an earlier tab and goes
                // straight to onBackPressed().
                fragmentManager.beginTransaction().replace(R.id.fragmentContainer, fragment).commit();
                // Returning true lets the view show the item as selected.
                return true;

            }
        });
    }

    /**
     * Builds the promo dialog from the values the "my" callback cached. Install opens url_my, No
     * Thanks stores no_thanks so load() won't show the dialog again, and Later only dismisses it.
     */
    private void getMyApps() {
        materialDialog = new MaterialDialog.Builder(this)
                .customView(R.layout.custom_view, true)
                .positiveText("INSTALL")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The url is read when tapped, so a newer cached value wins over the one
                        // present when the dialog opened.
                        intent.setData(Uri.parse(getSharedPreferences(DataReff.PREF, MODE_PRIVATE).getString("url_my", "")));
                        startActivity(intent);
                        Bundle bundle_my = new Bundle();
                        bundle_my.putString("type", "url");
                        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("my_url", bundle_my);

                    }
                })
                .negativeText("No Thanks")
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        SharedPreferences.Editor editor = getSharedPreferences(DataReff.PREF, MODE_PRIVATE).edit();
                        editor.putBoolean("no_thanks", true);
                        // commit writes at once, so a "my" callback that follows already sees the
                        // flag.
                        editor.commit();
                        Bundle bundle_my = new Bundle();
                        bundle_my.putString("type", "no");
                        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("my_no", bundle_my);
                    }
                })
                .neutralText("Later")
                .show();
        // customView put the layout into the dialog, so its views are found through
        // getCustomView().
        ImageView imageView = materialDialog.getCustomView().findViewById(R.id.image);
        TextView appName = materialDialog.getCustomView().findViewById(R.id.title);
        TextView info = materialDialog.getCustomView().findViewById(R.id.info);
        // Keys not yet stored show as empty text.
        appName.setText(getSharedPreferences(DataReff.PREF, MODE_PRIVATE).getString("title_my",""));
        info.setText(getSharedPreferences(DataReff.PREF, MODE_PRIVATE).getString("info_my",""));

        // Glide runs only for a non-empty img_my; otherwise the layout's own image stays.
        if(!getSharedPreferences(DataReff.PREF, MODE_PRIVATE).getString("img_my","").isEmpty()) {
            Glide.with(getApplicationContext())
                    .load(getSharedPreferences(DataReff.PREF, MODE_PRIVATE).getString("img_my", "")).into(imageView);
        }


    }

    /**
     * When show() returns false, no ad appeared and back behaves as usual.
     */
    @Override
    public void onBackPressed() {
        // No interstitial is prepared while ads are disabled.
        if (interstitialBuilder == null || !interstitialBuilder.show(this)) {
            super.onBackPressed();
        }
    }

    /**
     * The remote reads finish later and act only on success. A failed read changes nothing, so the
     * cached values stay in use.
     */
    private void load() {
        // The cached flag from an earlier run, defaulting to off, lets the banner and interstitial
        // start before the remote answer arrives.
        if (getSharedPreferences(DataReff.PREF, MODE_PRIVATE).getBoolean("ads", false)) {
            findViewById(R.id.banner).setVisibility(View.VISIBLE);
            interstitialBuilder = com.appbrain
                    .InterstitialBuilder
                    .create()
                    .setAdId(AdId.EXIT)
                    .setFinishOnExit(this)
                    .preload(this);

        } else {
            findViewById(R.id.banner).setVisibility(View.GONE);
        }

        DataReff.getuser_fav(getApplicationContext()).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
            }
        });

        DataReff.getuser_like(getApplicationContext()).get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot queryDocumentSnapshots) {

            }
        });

        DataReff.config.document("ads").get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                // The remote flag overrides the cached one. When true, it builds a fresh
                // interstitial that replaces any built from the cache; when false, it drops that one.
                if (documentSnapshot.getBoolean("ads")) {
                    findViewById(R.id.banner).setVisibility(View.VISIBLE);
                    interstitialBuilder = com.appbrain
                            .InterstitialBuilder
                            .create()
                            .setAdId(AdId.EXIT)
                            .setFinishOnExit(HomeActivity.this)
                            .preload(HomeActivity.this);

                } else {
                    findViewById(R.id.banner).setVisibility(View.GONE);
                    // Clearing it makes onBackPressed() skip the ad.
                    interstitialBuilder = null;
                }

                // Stored so the next onCreate starts from this value.
                SharedPreferences.Editor editor = getSharedPreferences(DataReff.PREF, MODE_PRIVATE).edit();
                editor.putBoolean("ads", documentSnapshot.getBoolean("ads"));
                // cf arrives as a Long, and intValue() keeps only its low 32 bits, so values above
                // Integer.MAX_VALUE wrap.
                editor.putInt("cf_count", documentSnapshot.getLong("cf").intValue());
                editor.commit();

            }
        });

        //update apps
        DataReff.config.document("apps").get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {
                // An empty list leaves the stored apps string as it was.
                if (!documentSnapshot.getString("list").isEmpty()) {
                    SharedPreferences.Editor editor = getSharedPreferences(DataReff.PREF, MODE_PRIVATE).edit();
                    editor.putString("apps", documentSnapshot.getString("list"));
                    editor.commit();
                }
            }
        });

        //config
        DataReff.config.document("my").get().addOnSuccessListener(new OnSuccessListener<DocumentSnapshot>() {
            @Override
            public void onSuccess(DocumentSnapshot documentSnapshot) {

                // The fields are committed before the show check, so getMyApps() finds them
                // already in preferences.
                SharedPreferences.Editor editor = getSharedPreferences(DataReff.PREF, MODE_PRIVATE).edit();
                editor.putBoolean("my", documentSnapshot.getBoolean("show"));
                editor.putString("title_my", documentSnapshot.getString("title"));
                editor.putString("url_my", documentSnapshot.getString("url"));
                editor.putString("img_my", documentSnapshot.getString("img"));
                editor.putString("info_my", documentSnapshot.getString("info"));
                editor.commit();

                if (documentSnapshot.getBoolean("show")) {
                    // A "No Thanks" choice outlasts any later remote "show". A screen already
                    // left or rotated away shows none; a new one fetches its own.
                    if (!isFinishing() && !getSupportFragmentManager().isDestroyed() && !getSharedPreferences(DataReff.PREF, MODE_PRIVATE).getBoolean("no_thanks", false)) {
                        getMyApps();
                    }
                }
            }
        });
    }

    /**
     * Wrapping the base context makes the Calligraphy wrapper apply to the views this activity
     * inflates.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }
}
