/* Stand-in for the AppBrain SDK's ad request factory: a request for an ad id and type, none without an ad id. */
package com.appbrain.b;

import com.appbrain.AdId;

public final class a {

    public static com.appbrain.i.c.a a(AdId adId, com.appbrain.i.c.a.a_2 type) {
        return adId == null ? null : new com.appbrain.i.c.a();
    }
}
