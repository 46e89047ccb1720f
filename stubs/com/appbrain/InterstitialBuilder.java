/*
 * Stand-in for AppBrain's interstitial (an ad service, not rebuilt): preload asks the SDK's mediation
 * config cache (com.appbrain.b.g) for its ad id's config; show reports whether one has arrived and,
 * when it has, ends as a shown ad would: the done callback runs and the finish-on-exit activity
 * finishes. No ad network is reached and nothing is drawn: the shown ad is logged.
 */
package com.appbrain;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.appbrain.b.g;
import com.appbrain.c.k;
import com.appbrain.c.q;

public class InterstitialBuilder {
    private AdId adId;
    private Activity finishOnExit;
    private Runnable onDone;
    private Object config;

    public static InterstitialBuilder create() {
        return new InterstitialBuilder();
    }

    public InterstitialBuilder setAdId(AdId adId) {
        this.adId = adId;
        return this;
    }

    public InterstitialBuilder setFinishOnExit(Activity activity) {
        finishOnExit = activity;
        return this;
    }

    public InterstitialBuilder setOnDoneCallback(Runnable onDone) {
        this.onDone = onDone;
        return this;
    }

    public InterstitialBuilder preload(Context context) {
        k.a(context);
        g.a().a(adId, com.appbrain.i.c.a.a_2.INTERSTITIAL, new q() {
            @Override
            public void a(Object result) {
                config = result;
            }
        });
        return this;
    }

    /** True when a preloaded ad was shown; it is used up then. */
    public boolean show(Context context) {
        if (config == null) {
            return false;
        }
        config = null;
        Log.i("AppBrain", "Interstitial shown: " + adId.getIndex());
        if (onDone != null) {
            onDone.run();
        }
        if (finishOnExit != null) {
            finishOnExit.finish();
        }
        return true;
    }
}
