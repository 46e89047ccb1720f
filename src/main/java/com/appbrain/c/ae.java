/*
 * Runs one background job per instance. a(Object...) marks the task running and hands a FutureTask
 * to the shared pool. The worker calls a() there and posts the value to a main-looper Handler,
 * which calls a(Object) unless the cancelled flag is set and then marks the task finished. done()
 * covers a future that completed without the worker body running by posting null itself. The pool,
 * handler and serial executor are static and shared by every instance.
 */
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
 * One-shot async task. a() runs on a pool thread and a(Object) runs on the main thread. Its status
 * moves from d.a to d.b to d.c.
 */
public abstract class ae {
  /**
   * Status codes are plain ints: the task starts at 1, a(Object...) moves it to 2, and the handler
   * sets 3. a() hands out a copy, so callers can't alter the shared array.
   */
  public static final class d {
    public static final int a = 1;
    public static final int b = 2;
    public static final int c = 3;
    private static final int[] values = {a, b, c};

    public static int[] a() {
      return values.clone();
    }

    protected d() { }
  }

  private static final ThreadFactory THREAD_FACTORY = new ThreadFactory() {
    private final AtomicInteger count = new AtomicInteger(1);

    @Override
    public final Thread newThread(Runnable r) {
      return new Thread(r, "_AsyncTask #" + this.count.getAndIncrement());
    }
  };

  /**
   * The pool is sized at twice the count from com.appbrain.c.b.a().c(), clamped to 4..16. For
   * example, a count of 1 gives 4, 3 gives 6 and 10 gives 16.
   */
  public static final ExecutorService THREAD_POOL_EXECUTOR =
      Executors.newFixedThreadPool(Math.min(16,
          Math.max(4, com.appbrain.c.b.a().c() * 2)),
  THREAD_FACTORY);

  /**
   * Serial executor: each task runs on defaultExecutor, and the next one starts only when the
   * previous one finishes.
   */
  public static final Executor SERIAL_EXECUTOR =
      new SerialExecutor();

  private static volatile ExecutorService defaultExecutor = THREAD_POOL_EXECUTOR;

  private static InternalHandler handler;

  /**
   * Volatile because the main thread writes d.c when delivery ends, while a(Object...) reads it
   * from the calling thread.
   */
  private volatile int status = d.a;

  private final AtomicBoolean cancelled = new AtomicBoolean();
  private final AtomicBoolean taskInvoked = new AtomicBoolean();

  public static void a(Runnable r) {
    defaultExecutor.execute(r);
  }

  private final Worker worker = new Worker() {
    @Override
    public final Object call() {
      // This marks that call() started, so done() won't post a second result after postResult()
      // below has posted one.
      taskInvoked.set(true);

      android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
      return ae.this.postResult(ae.this.a());
    }
  };

  /**
   * done() runs whenever the future completes: normally, by exception or by cancel.
   */
  private final FutureTask future = new FutureTask(worker) {
    @Override
    protected final void done() {
      try {
        Object result = get();
        if (!taskInvoked.get()) {
          ae.this.postResult(result);
        }
      } catch (InterruptedException ex) {
      } catch (ExecutionException ex) {
        // The worker's exception is rethrown from done() and no result is posted, so a(Object) is
        // not called for that run and status stays at d.b.
        throw new RuntimeException(
            "An error occurred while executing doInBackground()", ex.getCause());
      } catch (CancellationException ex) {
        // A cancel before call() began still posts null, so the handler still marks the task
        // finished.
        if (!taskInvoked.get()) {
          ae.this.postResult(null);
        }
      }
    }
  };

  /**
   * Returns its argument, so call() can post the value and also yield it as the future's result.
   */
  private Object postResult(Object result) {
    getHandler().obtainMessage(1,
        new Result(this, result)).sendToTarget();
    return result;
  }

  /**
   * Background body. Its return value becomes the single element of Result.data that is handed to
   * a(Object).
   */
  protected abstract Object a();

  protected void a(Object result) {}

  protected static void b() { }

  /**
   * The class lock makes concurrent first calls share one handler, and that handler is bound to
   * the main looper whichever thread calls.
   */
  private static Handler getHandler() {
    synchronized (ae.class) {
      if (handler == null) {
        handler = new InternalHandler();
      }
      return handler;
    }
  }

  public final ae a(Object... params) {
    Executor exec = defaultExecutor;
    // A task is single-use: a second call throws while the task is running or after it has
    // finished.
    if (status != d.a) {
      switch (status) {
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

    status = d.b;

    // a() takes no arguments; params only land in the worker's params field.
    worker.params = params;
    // The FutureTask is submitted rather than the bare worker, so done() runs after call().
    exec.execute(future);

    return this;
  }

  private static final class InternalHandler extends Handler {
    public InternalHandler() {
      super(Looper.getMainLooper());
    }

    @Override
    public final void handleMessage(Message msg) {
      Result result = (Result) msg.obj;
      switch (msg.what) {
        // Code 1 carries a task result. data[0] is read because postResult wraps exactly one
        // value.
        case 1:
          // There is only one result
          if (!result.task.cancelled.get()) {
            result.task.a(result.data[0]);
          }
          // The task is marked finished even when the callback was skipped, so a(Object...)
          // rejects reuse either way.
          result.task.status = d.c;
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
  private abstract static class Worker implements Callable {
    Object[] params;
  }

  private static final class Result {
    final ae task;
    final Object[] data;

    Result(ae task, Object... data) {
      this.task = task;
      this.data = data;
    }
  }

  /**
   * Tasks run in FIFO order. Each wrapper calls scheduleNext() in finally, so a task that throws
   * still lets the next one start.
   */
  private static final class SerialExecutor implements Executor {
    final LinkedList<Runnable> tasks = new LinkedList<>();
    Runnable active;

    /**
     * Sets active to the next task, or to null when the queue is empty, which lets the next
     * execute() start draining again.
     */
    protected final synchronized void scheduleNext() {
      if ((active = tasks.poll()) != null) {
        defaultExecutor.execute(active);
      }
    }

    @Override
    public final synchronized void execute(final Runnable command) {
      tasks.offer(new Runnable() {
        @Override
        public final void run() {
          try {
            command.run();
          } finally {
            SerialExecutor.this.scheduleNext();
          }
        }
      });
      // Only start draining when nothing is running. Otherwise the finishing task's scheduleNext()
      // picks up this one.
      if (active == null) {
        scheduleNext();
      }
    }
  }
}
