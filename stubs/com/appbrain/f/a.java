/* Stand-in for the AppBrain SDK's error of a server answer that can't be read. */
package com.appbrain.f;

public class a extends Exception {
}
