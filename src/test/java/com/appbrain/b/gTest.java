/*
 * Checks how g.a().a answers interstitial config requests through a q callback, and what it stores
 * in the ab_mediation_cfg preferences. Before each test, k.a is called and g's static instance
 * field is set to null by reflection, so the next g.a() builds a new object, as after a restart.
 * Within a test, the preferences written earlier remain. The ask helper collects the answers in a
 * list and can pump the main looper. The left helper reads an entry stored as an expiry time, an
 * underscore, and the Base64 of the config's bytes.
 */
package com.appbrain.b;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.util.Base64;

import com.appbrain.AdId;
import com.appbrain.c.k;
import com.appbrain.c.q;
import com.appbrain.i.c.a.a_2;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class gTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences stored = context.getSharedPreferences("ab_mediation_cfg", Context.MODE_PRIVATE);
    private final List<Object> answers = new ArrayList<>();

    /** A new g, as after a restart. */
    @Before
    public void restart() throws Exception {
        k.a(context);
        Field instance = g.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing this static field is what makes the next g.a() create a new object, while
        // anything already stored in preferences stays.
        instance.set(null, null);
    }

    @After
    public void testModeOff() {
        // Clears the property that one test sets, so later tests run without appbrain.testMode.
        System.clearProperty("appbrain.testMode");
    }

    /** Asks for the ad id's interstitial config; with wait, runs the main looper until the answer arrives. */
    private com.appbrain.d.a.k ask(AdId adId, boolean wait) throws Exception {
        int before = answers.size();
        g.a().a(adId, a_2.INTERSTITIAL, new q() {
            @Override
            public void a(Object result) {
                answers.add(result);
            }
        });
        // Runs at most 500 rounds of 10 ms (about five seconds) and stops as soon as one answer
        // arrives. Without wait, the assertion below runs at once, so the answer must already have
        // been given synchronously.
        for (int i = 0; wait && i < 500 && answers.size() == before; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(before + 1, answers.size());
        return (com.appbrain.d.a.k) answers.get(before);
    }

    /** The stored config of the ad id and the milliseconds it has left. */
    private long left(AdId adId, com.appbrain.d.a.k config) {
        // The key is the ad type's name, a slash and the ad id's index; a split limit of 2 divides
        // only at the first underscore.
        String[] entry = stored.getString("INTERSTITIAL/" + adId.getIndex(), null).split("_", 2);
        assertArrayEquals(config.k(), Base64.decode(entry[1], Base64.DEFAULT));
        // The first part is an absolute time in milliseconds, so subtracting now gives the time
        // left; an entry set to now plus one day and read one second later gives about 86,399,000.
        return Long.parseLong(entry[0]) - System.currentTimeMillis();
    }

    @Test
    public void fetchesOffTheMainThreadWithCappedExpiryAndReusesWhileValid() throws Exception {
        com.appbrain.d.a.k fetched = ask(AdId.EXIT, true);
        assertEquals(1, fetched.c());
        long left = left(AdId.EXIT, fetched);
        // The time left must lie between one day minus 60,000 ms and one day, so the expiry was
        // set about one day ahead of the fetch.
        assertTrue(left <= TimeUnit.DAYS.toMillis(1) && left > TimeUnit.DAYS.toMillis(1) - 60000);

        // Without waiting, the second request must be answered synchronously with an equal config.
        assertEquals(fetched, ask(AdId.EXIT, false));
    }

    @Test
    public void restoresAfterRestartAndRefetchesWithTheOldIdOutsideTheWindow() throws Exception {
        com.appbrain.d.a.k fetched = ask(AdId.EXIT, true);
        ask(AdId.LEVEL_COMPLETE, true);
        restart();
        // After the simulated restart, the EXIT config comes back synchronously with the same
        // bytes, so it came from the stored entry.
        assertArrayEquals(fetched.k(), ask(AdId.EXIT, false).k());

        System.setProperty("appbrain.testMode", "true");
        // With the test-mode property set, EXIT is fetched again. The new config reports 2 from
        // c() and is stored with at most 30 seconds left. Only one entry remains in preferences,
        // although LEVEL_COMPLETE had been stored too.
        com.appbrain.d.a.k refetched = ask(AdId.EXIT, true);
        assertEquals(2, refetched.c());
        assertTrue(left(AdId.EXIT, refetched) <= TimeUnit.SECONDS.toMillis(30));
        assertEquals(1, stored.getAll().size());
    }

    @Test
    public void answersNullWithoutARequestOrWhenTheFetchFails() throws Exception {
        // A null ad id gets a null answer synchronously.
        assertNull(ask(null, false));

        // With no active network the answer is null. After more looper time the answer count stays
        // at two, so the failed request was answered only once, and nothing was stored.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNull(ask(AdId.EXIT, true));
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, answers.size());
        assertTrue(stored.getAll().isEmpty());
    }
}
