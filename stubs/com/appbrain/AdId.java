/* Stand-in for AppBrain's ad id (an ad service, not rebuilt): the index of an ad placement. */
package com.appbrain;

public final class AdId {
    public static final AdId EXIT = new AdId(1);
    public static final AdId LEVEL_COMPLETE = new AdId(2);

    private final int index;

    private AdId(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
