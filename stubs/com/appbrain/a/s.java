/* Stand-in for the AppBrain SDK's settings: e() is its test mode, on while the system property appbrain.testMode is true. */
package com.appbrain.a;

public final class s {
    private static final s INSTANCE = new s();

    public static s a() {
        return INSTANCE;
    }

    public boolean e() {
        return Boolean.getBoolean("appbrain.testMode");
    }
}
