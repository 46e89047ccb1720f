/*
 * Checks how ae runs its two overridden a methods: the no-argument one on a thread whose name
 * starts with _AsyncTask #, then a(Object) with its return value on the main looper. Starting the
 * same object a second time must throw IllegalStateException. A second test checks that
 * ae.SERIAL_EXECUTOR never runs two submitted runnables at once and keeps their submission order.
 */
package com.appbrain.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class aeTest {

    @Test
    public void runsTheWorkOnAPoolThreadAndTheResultOnTheMainThreadOnlyOnce() throws Exception {
        // Synchronized because entries are added from the pool thread and from the main thread.
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        ae task = new ae() {
            @Override
            protected Object a() {
                seen.add("work on " + Thread.currentThread().getName());
                return "result";
            }

            @Override
            protected void a(Object result) {
                seen.add(result + " on main " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        }.a(new Void[0]);
        // The sleeps let the pool thread run, and idling the main looper delivers the posted
        // result; the loop gives up after 500 rounds of 10 ms.
        for (int i = 0; i < 500 && seen.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, seen.size());
        assertTrue(seen.get(0).startsWith("work on _AsyncTask #"));
        assertEquals("result on main true", seen.get(1));

        try {
            task.a(new Void[0]);
            fail("a task runs only once");
        } catch (IllegalStateException expected) {
        }
    }

    @Test
    public void serialExecutorRunsOneTaskAfterAnother() throws Exception {
        final AtomicInteger running = new AtomicInteger();
        final List<Integer> order = Collections.synchronizedList(new ArrayList<Integer>());
        final CountDownLatch done = new CountDownLatch(3);
        for (int n = 0; n < 3; n++) {
            final int task = n;
            ae.SERIAL_EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    // A runnable records its own number only if it is the only one running; any
                    // overlap would record -1 and fail the order check.
                    order.add(running.incrementAndGet() == 1 ? task : -1);
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        throw new RuntimeException(e);
                    }
                    running.decrementAndGet();
                    // Counting down after the decrement means the await below returns only once
                    // all three runnables have finished.
                    done.countDown();
                }
            });
        }
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertEquals(List.of(0, 1, 2), order);
    }
}
