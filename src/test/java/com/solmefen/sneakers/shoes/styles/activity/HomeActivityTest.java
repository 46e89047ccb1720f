/*
 * Launches HomeActivity through Start on documents given as JSON and checks startup, the tabs, the
 * remote config and the dialogs. The data helper writes two images plus the config/ads,
 * config/apps and config/my documents. The launch helper returns the started activity after the
 * main looper has settled. Assertions read the shared preferences named DataReff.PREF, the
 * messages logged under the FirebaseAnalytics and AppBrain tags, and the dialogs recorded by
 * Robolectric's shadows. Preferences written by one launch remain for later launches in the same
 * test, and several tests rely on that.
 */
package com.solmefen.sneakers.shoes.styles.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.appbrain.AdId;
import com.solmefen.sneakers.shoes.styles.R;
import com.solmefen.sneakers.shoes.styles.Start;
import com.solmefen.sneakers.shoes.styles.fragment.BoardFragment;
import com.solmefen.sneakers.shoes.styles.fragment.FavFragment;
import com.solmefen.sneakers.shoes.styles.fragment.FeedFragment;
import com.solmefen.sneakers.shoes.styles.fragment.NewFragment;
import com.solmefen.sneakers.shoes.styles.fragment.TrendFragment;
import com.solmefen.sneakers.shoes.styles.helper.DataReff;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * The ads value decides whether the banner and the exit interstitial show; cf's value ends up
     * in preferences as cf_count, as remoteAdsFlagOverridesTheCachedOne checks.
     */
    private static final String ADS_ON = "{\"ads\": true, \"cf\": 3}";
    private static final String ADS_OFF = "{\"ads\": false, \"cf\": 3}";
    /**
     * An empty list string, which must not overwrite an apps value already stored.
     */
    private static final String NO_APPS = "{\"list\": \"\"}";
    private static final String NO_PROMOTION = "{\"show\": false}";
    /**
     * img is empty here, and the dialog's image then holds a GradientDrawable. One test puts a
     * real picture path in its place.
     */
    private static final String PROMOTION = "{\"show\": true, \"title\": \"Kicks\", \"url\": \"market://details?id=kicks\","
            + " \"img\": \"\", \"info\": \"More kicks\"}";

    private static void data(String ads, String apps, String my) throws Exception {
        // Keys are collection/document paths; images a and b give the dashboard feed its two
        // cells.
        Start.data("{\"images/a\": {\"url\": \"a.png\", \"t\": 1}, \"images/b\": {\"url\": \"b.png\", \"t\": 2},"
                + " \"config/ads\": " + ads + ", \"config/apps\": " + apps + ", \"config/my\": " + my + "}");
    }

    /**
     * The data is written before the launch, because Start.launch starts the app on whatever file
     * the property names at that moment.
     */
    private static HomeActivity launch(String ads, String apps, String my) throws Exception {
        data(ads, apps, my);
        return (HomeActivity) Start.launch();
    }

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(DataReff.PREF, Context.MODE_PRIVATE);
    }

    @Test
    public void startShowsTheFeedAndFiveTabsWithDashboardSelected() throws Exception {
        HomeActivity activity = launch(ADS_OFF, NO_APPS, NO_PROMOTION);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof FeedFragment);
        // FeedFragment's view is the RecyclerView itself, so it is the container's first child,
        // holding images a and b.
        RecyclerView grid = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.fragmentContainer)).getChildAt(0);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(5, activity.bottomNavigationView.getMenu().size());
        assertEquals(R.id.navigation_dashboard, activity.bottomNavigationView.getSelectedItemId());
        assertTrue(activity.getBaseContext() instanceof CalligraphyContextWrapper);
    }

    @Test
    public void eachTabPutsItsFragmentInTheContainerAndLogsTheClick() throws Exception {
        HomeActivity activity = launch(ADS_OFF, NO_APPS, NO_PROMOTION);
        // Tab ids are looked up by name, so each can be paired with its expected fragment and with
        // the image_name logged for its click. The i-th tab_clicked message must come from the
        // i-th click.
        String[] tabs = {"navigation_new", "navigation_trend", "navigation_dashboard", "navigation_board", "navigation_more"};
        Class<?>[] fragments = {NewFragment.class, TrendFragment.class, FeedFragment.class, BoardFragment.class, FavFragment.class};

        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(activity.getResources().getIdentifier(tabs[i], "id", activity.getPackageName())).performClick();
            Start.settle();
            assertEquals(fragments[i], activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getClass());
            assertEquals("tab_clicked Bundle[{image_name=" + tabs[i] + "}]", Start.logged("FirebaseAnalytics", "tab_clicked").get(i));
        }
    }

    @Test
    public void remoteAdsFlagOverridesTheCachedOne() throws Exception {
        // The remote document says ads off while the cached preference says on. Right after create
        // the banner follows the cached value; after settling it follows the remote one, which is
        // written back together with cf as cf_count.
        data("{\"ads\": false, \"cf\": 5}", NO_APPS, NO_PROMOTION);
        preferences().edit().putBoolean("ads", true).commit();
        // Built with create only, so the checks before settle see the state before the remote
        // config has arrived.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class).create().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner).getVisibility());
        Start.settle();
        assertEquals(View.GONE, activity.findViewById(R.id.banner).getVisibility());
        assertFalse(preferences().getBoolean("ads", true));
        assertEquals(5, preferences().getInt("cf_count", 0));

        // The reverse case: preferences now hold false from the first half, and remote true makes
        // the banner visible and stores cf_count 2.
        data("{\"ads\": true, \"cf\": 2}", NO_APPS, NO_PROMOTION);
        activity = Robolectric.buildActivity(HomeActivity.class).create().get();
        assertEquals(View.GONE, activity.findViewById(R.id.banner).getVisibility());
        Start.settle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.banner).getVisibility());
        assertTrue(preferences().getBoolean("ads", false));
        assertEquals(2, preferences().getInt("cf_count", 0));
    }

    @Test
    public void nonEmptyAppsListIsStoredAndAnEmptyOneKeepsIt() throws Exception {
        launch(ADS_OFF, "{\"list\": \"one,two\"}", NO_PROMOTION);
        assertEquals("one,two", preferences().getString("apps", null));
        // A later launch with an empty list must leave the earlier value in place.
        launch(ADS_OFF, NO_APPS, NO_PROMOTION);
        assertEquals("one,two", preferences().getString("apps", null));
    }

    @Test
    public void promotionShowsTheStoredAppAndInstallOpensItsUrl() throws Exception {
        // With a real image path, the dialog's image view must hold something other than the
        // GradientDrawable seen when img is empty.
        HomeActivity activity = launch(ADS_OFF, NO_APPS, PROMOTION.replace("\"img\": \"\"", "\"img\": \"stubs/seed/red.png\""));
        View view = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        assertEquals("Kicks", ((TextView) view.findViewById(R.id.title)).getText().toString());
        assertEquals("More kicks", ((TextView) view.findViewById(R.id.info)).getText().toString());
        assertFalse(((ImageView) view.findViewById(R.id.image)).getDrawable() instanceof GradientDrawable);

        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The positive button must start an ACTION_VIEW for the promotion url and log my_url.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("market://details?id=kicks"), opened.getData());
        assertTrue(Start.logged("FirebaseAnalytics", "my_").contains("my_url Bundle[{type=url}]"));
    }

    @Test
    public void promotionIsOfferedUntilNoThanksAndNeverWhenNotShown() throws Exception {
        launch(ADS_OFF, NO_APPS, NO_PROMOTION);
        assertNull(ShadowDialog.getLatestDialog());

        // Left (finished) or rotated away (destroyed) before the promotion arrives: no dialog.
        data(ADS_OFF, NO_APPS, PROMOTION);
        // Both the finish right after create and the destroy happen before settle lets the
        // config/my read complete.
        Robolectric.buildActivity(HomeActivity.class).create().get().finish();
        Robolectric.buildActivity(HomeActivity.class).create().destroy();
        Start.settle();
        assertNull(ShadowDialog.getLatestDialog());

        launch(ADS_OFF, NO_APPS, PROMOTION);
        MaterialDialog later = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertTrue(((ImageView) later.getCustomView().findViewById(R.id.image)).getDrawable() instanceof GradientDrawable);
        // The neutral button closes the dialog without storing no_thanks, so the next launch
        // offers the promotion again.
        later.getActionButton(DialogAction.NEUTRAL).performClick();
        assertFalse(preferences().contains("no_thanks"));

        launch(ADS_OFF, NO_APPS, PROMOTION);
        MaterialDialog noThanks = (MaterialDialog) ShadowDialog.getLatestDialog();
        // A different dialog object shows the promotion was shown again on this launch, not left
        // over from the previous one.
        assertTrue(noThanks != later);
        noThanks.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(preferences().getBoolean("no_thanks", false));
        assertTrue(Start.logged("FirebaseAnalytics", "my_").contains("my_no Bundle[{type=no}]"));

        launch(ADS_OFF, NO_APPS, PROMOTION);
        int promotions = 0;
        // After no_thanks, the last launch must add no MaterialDialog, so the two counted are
        // later and noThanks.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            promotions += dialog instanceof MaterialDialog ? 1 : 0;
        }
        assertEquals(2, promotions);
    }

    @Test
    public void rateDialogShowsFromTheFourthLaunch() throws Exception {
        // All launches in one test share preferences. An AlertDialog must exist after the fourth
        // launch and after none of the first three.
        for (int launch = 1; launch <= 4; launch++) {
            launch(ADS_OFF, NO_APPS, NO_PROMOTION);
            assertEquals(launch == 4, ShadowAlertDialog.getLatestAlertDialog() != null);
        }
    }

    @Test
    public void backShowsTheExitInterstitialOnlyWhileAdsAreOn() throws Exception {
        // With ads on, back must finish the activity and log exactly one message under the
        // AppBrain tag, naming the EXIT ad id's index.
        HomeActivity activity = launch(ADS_ON, NO_APPS, NO_PROMOTION);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(1, Start.logged("AppBrain", "").size());
        assertEquals("Interstitial shown: " + AdId.EXIT.getIndex(), Start.logged("AppBrain", "").get(0));

        // Cached on, then turned off by the remote flag: an ordinary back.
        activity = launch(ADS_OFF, NO_APPS, NO_PROMOTION);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Logs accumulate within a test, so a count still at one means the second back logged
        // nothing under the tag.
        assertEquals(1, Start.logged("AppBrain", "").size());
    }
}
