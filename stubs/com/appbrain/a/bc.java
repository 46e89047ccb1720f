/*
 * Stand-in for the AppBrain ad server (an ad service, not rebuilt): answers a mediation config request
 * with a config of its own, valid for a week, whose id follows the id of the config it replaces. It
 * fails as a server would when the device has no network. No network is reached.
 */
package com.appbrain.a;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.appbrain.c.k;
import com.appbrain.d.a.i;

import java.io.IOException;

public final class bc {
    private static final bc INSTANCE = new bc();

    public static bc a() {
        return INSTANCE;
    }

    public com.appbrain.d.a.k a(i request) throws IOException, com.appbrain.f.a {
        NetworkInfo network = ((ConnectivityManager) k.a().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            throw new IOException("No network");
        }
        return new com.appbrain.d.a.k(request.b + 1, 7 * 24 * 3600,
                new com.appbrain.d.a.k.a_2[] {com.appbrain.d.a.k.a_2.APPBRAIN}, new int[] {100});
    }
}
