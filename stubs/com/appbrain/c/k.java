/* Stand-in for the AppBrain SDK's holder of the application context, set when an ad is preloaded. */
package com.appbrain.c;

import android.content.Context;

public final class k {
    private static Context a;

    public static Context a() {
        return a;
    }

    public static void a(Context context) {
        a = context.getApplicationContext();
    }
}
