/*
 * Launches the app on generated image documents and checks the Trend tab's loading, paging,
 * sorting and scroll behaviour, the interstitial during paging, and the documents the other feed
 * tabs show. The trend helper builds count images with t equal to n and like equal to count minus
 * n, so newest-first and most-liked orders are exact opposites. It then clicks the Trend tab and
 * runs the pending transaction, so the loading dialog can be seen before settle. The urls helper
 * reads the public images list of a grid's ImageListAdapter.
 */
package com.solmefen.sneakers.shoes.styles.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.appbrain.AdId;
import com.solmefen.sneakers.shoes.styles.R;
import com.solmefen.sneakers.shoes.styles.Start;
import com.solmefen.sneakers.shoes.styles.activity.HomeActivity;
import com.solmefen.sneakers.shoes.styles.adapter.ImageListAdapter;
import com.solmefen.sneakers.shoes.styles.model.GetImages;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabsTest {
    /**
     * An empty apps list and no promotion, so no promotion dialog competes with Trend's dialogs
     * for ShadowDialog.getLatestDialog.
     */
    private static final String CONFIG = "\"config/apps\": {\"list\": \"\"}, \"config/my\": {\"show\": false}";

    /** Launches the app on images 1..count (t = n, like = count - n) and opens the Trend tab, its first page not yet loaded. */
    private static HomeActivity trend(int count, boolean ads) throws Exception {
        StringBuilder json = new StringBuilder("{\"config/ads\": {\"ads\": " + ads + ", \"cf\": 3}, " + CONFIG);
        for (int n = 1; n <= count; n++) {
            json.append(", \"images/").append(n).append("\": {\"url\": \"").append(n)
                    .append("\", \"t\": ").append(n).append(", \"like\": ").append(count - n).append("}");
        }
        Start.data(json + "}");
        HomeActivity activity = (HomeActivity) Start.launch();
        activity.findViewById(R.id.navigation_trend).performClick();
        // Runs the tab's transaction now, so the fragment's view exists while its first read has
        // not yet been delivered.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity;
    }

    private static List<String> urls(View grid) {
        List<String> urls = new ArrayList<>();
        for (GetImages image : ((ImageListAdapter) ((RecyclerView) grid).getAdapter()).images) {
            urls.add(image.url);
        }
        return urls;
    }

    private static String title(HomeActivity activity) {
        return ((TextView) activity.findViewById(R.id.title)).getText().toString();
    }

    /** Scrolls up a little, then down as far as the grid goes. */
    private static void scrollToEnd(RecyclerView grid) {
        // Scrolling up first means each call ends with a downward move to the last item, even when
        // the grid already sits at its end.
        grid.scrollBy(0, -200);
        grid.scrollBy(0, 100000);
    }

    @Test
    public void trendShowsLoadingThenTheNewestFortyAndThePositionOnScroll() throws Exception {
        HomeActivity activity = trend(50, false);
        MaterialDialog loading = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The leading spaces are part of the text the dialog shows.
        assertEquals("          Loading...", loading.getContentView().getText().toString());
        Start.settle();
        assertFalse(loading.isShowing());
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        assertEquals(40, urls(grid).size());
        // Fifty images, newest first: the first page of forty runs from t 50 down to t 11.
        assertEquals("50", urls(grid).get(0));
        assertEquals("11", urls(grid).get(39));

        grid.scrollBy(0, 400);
        int first = ((StaggeredGridLayoutManager) grid.getLayoutManager()).findFirstVisibleItemPositions(null)[0];
        assertTrue(first > 0);
        // The title shows the first visible position over the number loaded.
        assertEquals(" (" + first + "/40)", title(activity));
    }

    @Test
    public void pagingLoadsFortyMoreUntilAnEmptyPageWithTheAdOnEveryThirdPage() throws Exception {
        HomeActivity activity = trend(90, true);
        Start.settle();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        // Expected sizes with 90 images after each scroll to the end: 40 more, then the last 10,
        // then pages that add nothing. Only the first three scrolls log get_more, so scrolling
        // after the empty third page loads nothing. Exactly one interstitial, LEVEL_COMPLETE, is
        // logged across those loads.
        int[] loaded = {80, 90, 90, 90};
        for (int page = 0; page < loaded.length; page++) {
            scrollToEnd(grid);
            if (page == 0) {
                assertEquals("Loading More", title(activity));
            }
            Start.settle();
            assertEquals(loaded[page], urls(grid).size());
        }
        // The first page holds t 90 to 51, so the second page starts with 50 at position 40, and
        // image 1 ends up at position 89.
        assertEquals("50", urls(grid).get(40));
        assertEquals("1", urls(grid).get(89));
        assertEquals(Arrays.asList("get_more Bundle[{count=1}]", "get_more Bundle[{count=2}]", "get_more Bundle[{count=3}]"),
                Start.logged("FirebaseAnalytics", "get_more"));
        assertEquals(Arrays.asList("Interstitial shown: " + AdId.LEVEL_COMPLETE.getIndex()), Start.logged("AppBrain", ""));
    }

    @Test
    public void anEmptyFirstPageDismissesLoadingAndAThirdPageWithAdsOffShowsNoAd() throws Exception {
        // With no images the first read is empty, and it must still dismiss the loading dialog.
        HomeActivity activity = trend(0, false);
        Start.settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, urls(activity.findViewById(R.id.recycler_view)).size());

        activity = trend(90, false);
        Start.settle();
        // Three scrolls to the end with ads off: three get_more logs, but nothing under the
        // AppBrain tag.
        for (int page = 0; page < 3; page++) {
            scrollToEnd((RecyclerView) activity.findViewById(R.id.recycler_view));
            Start.settle();
        }
        assertEquals(3, Start.logged("FirebaseAnalytics", "get_more").size());
        assertTrue(Start.logged("AppBrain", "").isEmpty());
    }

    @Test
    public void sortReloadsByTheChosenFieldAndLogsIt() throws Exception {
        HomeActivity activity = trend(50, false);
        Start.settle();
        // The same fragment's view is made again, as when it is detached and attached.
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
        activity.getSupportFragmentManager().beginTransaction().detach(fragment).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(fragment).commitNow();
        Start.settle();
        activity.findViewById(R.id.action_button).performClick();
        MaterialDialog sort = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Sort By", sort.getTitleView().getText().toString());
        assertEquals(Arrays.asList("Most Popular", "Most Liked", "Most Favourite", "Most Viewed"), sort.getItems());
        // The first item, Most Popular, is preselected as the current sort.
        assertEquals(0, sort.getSelectedIndex());
        Start.settle();

        // Choosing Most Liked must relabel the button, reload a first page of forty and log the
        // choice once.
        sort.getRecyclerView().findViewHolderForAdapterPosition(1).itemView.performClick();
        Start.settle();
        assertEquals("Most Liked", ((TextView) activity.findViewById(R.id.action_button)).getText().toString());
        List<String> urls = urls(activity.findViewById(R.id.recycler_view));
        assertEquals(40, urls.size());
        // Most liked first puts image 1 at the top, since its like is 50 minus 1, which is 49.
        assertEquals("1", urls.get(0));
        assertEquals(Arrays.asList("sort Bundle[{sort=Most Liked}]"), Start.logged("FirebaseAnalytics", "sort"));
    }

    @Test
    public void scrollingDownHidesTheBottomNavigationAndUpShowsIt() throws Exception {
        HomeActivity activity = trend(50, false);
        Start.settle();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        grid.scrollBy(0, 100);
        assertEquals(View.GONE, activity.bottomNavigationView.getVisibility());
        grid.scrollBy(0, -50);
        assertEquals(View.VISIBLE, activity.bottomNavigationView.getVisibility());
    }

    @Test
    public void feedNewBoardAndMoreShowTheirCollections() throws Exception {
        // Images b, c and a carry t 3, 2 and 1. One favourite belongs to this device's ANDROID_ID
        // and one to another user, whose z must not appear.
        Start.data("{\"config/ads\": {\"ads\": false, \"cf\": 3}, " + CONFIG + ", \"images/a\": {\"url\": \"a\", \"t\": 1},"
                + " \"images/b\": {\"url\": \"b\", \"t\": 3}, \"images/c\": {\"url\": \"c\", \"t\": 2},"
                + " \"collection/x\": {\"url\": \"x\"}, \"Users/" + Start.ANDROID_ID + "/favs/y\": {\"url\": \"y\"},"
                + " \"Users/another/favs/z\": {\"url\": \"z\"}}");
        HomeActivity activity = (HomeActivity) Start.launch();
        ViewGroup container = activity.findViewById(R.id.fragmentContainer);
        // The dashboard shows the images query without an ordering of its own, here a, b, c.
        assertEquals(Arrays.asList("a", "b", "c"), urls(container.getChildAt(0)));
        int[] tabs = {R.id.navigation_new, R.id.navigation_board, R.id.navigation_more};
        // New orders by t descending, giving b, c, a; Board shows only the collection document;
        // More shows only this device's favourite.
        List<List<String>> shown = Arrays.asList(Arrays.asList("b", "c", "a"), Arrays.asList("x"), Arrays.asList("y"));
        for (int i = 0; i < tabs.length; i++) {
            activity.findViewById(tabs[i]).performClick();
            Start.settle();
            assertEquals(shown.get(i), urls(container.getChildAt(0)));
        }
    }
}
