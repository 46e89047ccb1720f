/* Stand-in for AppBrain's ad request, with the ad types (a_2). */
package com.appbrain.i.c;

public final class a {
    public enum a_2 { INTERSTITIAL }
}
