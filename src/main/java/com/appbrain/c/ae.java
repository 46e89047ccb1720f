package com.appbrain.c;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.LinkedList;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One-shot async task. a() runs on a pool thread and a(Object) runs on the main thread. h_3 moves
 * from d.a to d.b to d.c.
 */
public abstract class ae {
  public static final class d {
    public static final int a = 1;
    public static final int b = 2;
    public static final int c = 3;
    private static final int[] d = {a, b, c};

    public static int[] a() {
      return (int[]) d.clone();
    }

    protected d() { }
  }

  private static final ThreadFactory a_4 = new ThreadFactory() {
    private final AtomicInteger a = new AtomicInteger(1);

    @Override
    public final Thread newThread(Runnable r) {
      return new Thread(r, "_AsyncTask #" + this.a.getAndIncrement());
    }
  };

  /**
   * The pool size is twice b.a().c(), clamped to 4..16. For example, 3 gives 6 and 10 gives 16.
   */
  public static final ExecutorService f_3 =
      Executors.newFixedThreadPool(Math.min(16,
          Math.max(4, com.appbrain.c.b.a().c() * 2)),
  a_4);

  /**
   * Serial executor: each task runs on b_3, and the next one starts only when the previous one
   * finishes.
   */
  public static final Executor g_3 =
      new c();

  private static volatile ExecutorService b_3 = f_3;

  private static a c_3;

  private volatile int h_3 = d.a;

  private final AtomicBoolean i_2 = new AtomicBoolean();
  private final AtomicBoolean j = new AtomicBoolean();

  public static void a(Runnable r) {
    b_3.execute(r);
  }

  private final e d_3 = new e() {
    @Override
    public final Object call() {
      // This marks that call() started, so done() won't post a second result after b() below has
      // posted one.
      j.set(true);

      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
      return ae.this.b(ae.this.a());
    }
  };

  private final FutureTask e = new FutureTask(d_3) {
    @Override
    protected final void done() {
      try {
        Object result = get();
        // Only reached when call() never ran, so the result is still delivered exactly once.
        if (!j.get()) {
          ae.this.b(result);
        }
      } catch (InterruptedException ex) {
      } catch (ExecutionException ex) {
        // An exception from a() is rethrown from done() on the worker thread.
        throw new RuntimeException(
            "An error occurred while executing doInBackground()", ex.getCause());
      } catch (CancellationException ex) {
        if (!j.get()) {
          ae.this.b(null);
        }
      }
    }
  };

  /**
   * Returns result so the FutureTask still stores it as its value.
   */
  private Object b(Object result) {
    d().obtainMessage(1,
        new b(this, result)).sendToTarget();
    return result;
  }

  protected abstract Object a();

  protected void a(Object result) {}

  protected static void b() { }

  private static Handler d() {
    synchronized (ae.class) {
      if (c_3 == null) {
        c_3 = new a();
      }
      return c_3;
    }
  }

  public final ae a(Object... params) {
    Executor exec = b_3;
    // The state moves to d.b before the task is queued, so a second call throws even while the
    // task waits in the pool.
    if (h_3 != d.a) {
      switch (h_3) {
        case d.b:
          throw new IllegalStateException("Cannot execute task:"
              + " the task is already running.");
        case d.c:
          throw new IllegalStateException("Cannot execute task:"
              + " the task has already been executed "
              + "(a task can be executed only once)");
        default:
          break;
      }
    }

    h_3 = d.b;

    // a() takes no arguments; params only land in the callable's b field.
    d_3.b = params;
    exec.execute(e);

    return this;
  }

  private static final class a extends Handler {
    public a() {
      super(Looper.getMainLooper());
    }

    @Override
    public final void handleMessage(Message msg) {
      b result = (b) msg.obj;
      switch (msg.what) {
        case 1:
          // There is only one result
          if (!result.a.i_2.get()) {
            result.a.a(result.b[0]);
          }
          result.a.h_3 = d.c;
          break;
        case 2:
          ae.b();
          break;
        default:
          break;
      }
    }
  }

  @SuppressWarnings("rawtypes")
  private abstract static class e implements Callable {
    Object[] b;
  }

  private static final class b {
    final ae a;
    final Object[] b;

    b(ae task, Object... data) {
      this.a = task;
      this.b = data;
    }
  }

  private static final class c implements Executor {
    final LinkedList a = new LinkedList();
    Runnable b;

    protected final synchronized void a() {
      if ((b = (Runnable) a.poll()) != null) {
        b_3.execute(b);
      }
    }

    @Override
    public final synchronized void execute(final Runnable command) {
      a.offer(new Runnable() {
        @Override
        public final void run() {
          try {
            command.run();
          } finally {
            c.this.a();
          }
        }
      });
      // Only start draining when nothing is running. Otherwise the finishing task's a() picks up
      // this one.
      if (b == null) {
        a();
      }
    }
  }
}
