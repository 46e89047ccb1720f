/* Stand-in for the AppBrain SDK's device facts: c() is the number of processors. */
package com.appbrain.c;

public final class b {
    private static final b INSTANCE = new b();

    public static b a() {
        return INSTANCE;
    }

    public int c() {
        return Runtime.getRuntime().availableProcessors();
    }
}
