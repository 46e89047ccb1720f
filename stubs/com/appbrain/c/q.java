/* Stand-in for the AppBrain SDK's callback of one result. */
package com.appbrain.c;

public interface q {
    void a(Object result);
}
