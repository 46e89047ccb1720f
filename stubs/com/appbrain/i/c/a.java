/* Stand-in for AppBrain's ad request: an ad id's index and the ad's type (a_2). */
package com.appbrain.i.c;

public final class a {
    public enum a_2 { INTERSTITIAL }

    public final int a;
    public final a_2 b;

    public a(int index, a_2 type) {
        this.a = index;
        this.b = type;
    }
}
