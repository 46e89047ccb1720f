package com.solmefen.sneakers.shoes.styles.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.solmefen.sneakers.shoes.styles.R;
import com.solmefen.sneakers.shoes.styles.Start;
import com.solmefen.sneakers.shoes.styles.fragment.FeedFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Test
    public void startShowsTheFeedAndFiveTabsWithDashboardSelected() throws Exception {
        Start.data("""
                {"images/a": {"url": "a.png", "t": 1}, "images/b": {"url": "b.png", "t": 2},
                 "config/ads": {"ads": false, "cf": 3}, "config/apps": {"list": ""}, "config/my": {"show": false}}
                """);
        HomeActivity activity = (HomeActivity) Start.launch();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof FeedFragment);
        RecyclerView grid = (RecyclerView) ((ViewGroup) activity.findViewById(R.id.fragmentContainer)).getChildAt(0);
        assertEquals(2, grid.getAdapter().getItemCount());
        assertEquals(5, activity.bottomNavigationView.getMenu().size());
        assertEquals(R.id.navigation_dashboard, activity.bottomNavigationView.getSelectedItemId());
        assertTrue(activity.getBaseContext() instanceof CalligraphyContextWrapper);
    }
}
