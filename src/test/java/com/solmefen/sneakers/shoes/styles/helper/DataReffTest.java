/*
 * Tests DataReff under Robolectric: one test gives Start.data a JSON map of document paths and
 * checks, through urls, which documents each DataReff collection holds; the other checks which
 * calls of the ad counters answer true. Each test sets the Android ID or the preferences of the
 * shared application context before the calls that read them.
 */
package com.solmefen.sneakers.shoes.styles.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.solmefen.sneakers.shoes.styles.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataReffTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private static List<String> urls(CollectionReference collection) {
        List<String> urls = new ArrayList<>();
        // getResult() is read at once, which works only because FirebaseFirestore.read hands back
        // a task that has already finished.
        for (DocumentSnapshot d : collection.get().getResult()) {
            urls.add(d.getString("url"));
        }
        return urls;
    }

    @Test
    public void userCollectionsLieUnderTheAndroidIdElseUnderTheSignedInUser() throws Exception {
        // The uid is fetched first so that the JSON can hold documents under both the Android ID
        // and this user.
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        Start.data("{\"Users/dev1/like/a\": {\"url\": \"dev like\"}, \"Users/dev1/favs/a\": {\"url\": \"dev fav\"},"
                + " \"Users/" + uid + "/like/a\": {\"url\": \"uid like\"}, \"Users/" + uid + "/favs/a\": {\"url\": \"uid fav\"},"
                + " \"Users/u9/collection/c\": {\"url\": \"u9 board\"}}");

        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "dev1");
        assertEquals(Arrays.asList("dev like"), urls(DataReff.getuser_like(context)));
        assertEquals(Arrays.asList("dev fav"), urls(DataReff.getuser_fav(context)));

        // With an empty Android ID, DataReff must fall back to the signed-in user's collections,
        // so only the uid documents match.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "");
        assertEquals(Arrays.asList("uid like"), urls(DataReff.getuser_like(context)));
        assertEquals(Arrays.asList("uid fav"), urls(DataReff.getuser_fav(context)));

        assertEquals(Arrays.asList("u9 board"), urls(DataReff.getCollection("u9")));
    }

    @Test
    public void adCountersAnswerTrueEveryCfCountCallsEachOnItsOwnCount() {
        boolean[] full = new boolean[7];
        for (int i = 0; i < full.length; i++) {
            full[i] = DataReff.showAddFull(context);
        }
        // True comes on calls one, four and seven: a period of three that starts with the first
        // call.
        assertArrayEquals(new boolean[] {true, false, false, true, false, false, true}, full);

        assertEquals(true, DataReff.showAddurl(context));
        // With cf_count set to 2 in DataReff.PREF, showAddurl has already made one call, so it
        // must answer false and then true; showAddFull's calls don't count toward this.
        context.getSharedPreferences(DataReff.PREF, Context.MODE_PRIVATE).edit().putInt("cf_count", 2).commit();
        assertArrayEquals(new boolean[] {false, true},
                new boolean[] {DataReff.showAddurl(context), DataReff.showAddurl(context)});
    }
}
