/*
 * Runs a subclass's doInBackground() on a shared thread pool and hands the result to
 * onPostExecute() on the thread behind a static Handler. A FutureTask wraps a Callable worker. The
 * worker posts its own result, and done() posts one only when the worker never ran, so each run
 * sends at most one result message. Status, cancel and invoked flags belong to each instance. The
 * pool, its queue and the handler are shared by all instances.
 */
package com.calbevex.easytouch.pink.helper;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.calbevex.simpletools.common.log.Logger;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs doInBackground() on a shared pool and delivers onPostExecute() through one static handler.
 * Each instance can be executed only once.
 */
public abstract class BackgroundTask<Params, Progress, Result>
{

    /**
     * Status values are plain int constants. values() returns a clone, so callers cannot change
     * the shared array.
     */
    public static final class Status
    {

        public static final int FINISHED = 3;
        public static final int PENDING = 1;
        public static final int RUNNING = 2;
        private static final int VALUES[] = {PENDING, RUNNING, FINISHED};

        public static int[] values()
        {
            return (int[])VALUES.clone();
        }

        protected Status()
        {
        }
    }

    private static abstract class WorkerCallable<Params, Result>
        implements Callable<Result>
    {

        Params params[];

        private WorkerCallable()
        {
        }
    }

    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that first
     * initializes this class. That thread must have one, and onPostExecute() runs there. Message 1
     * delivers a result, and message 2 calls onProgressUpdate().
     */
    private static final class InternalHandler extends Handler
    {

        @Override
        public final void handleMessage(Message message)
        {
            ResultMessage resultmessage = (ResultMessage)message.obj;
            switch(message.what)
            {
            case 1:
                // A stopped task skips onPostExecute() but is still marked FINISHED.
                if(!resultmessage.task.cancelled.get())
                {
                    resultmessage.task.onPostExecute(resultmessage.data[0]);
                }
                resultmessage.task.status = Status.FINISHED;
                break;

            case 2:
                BackgroundTask.onProgressUpdate();
                break;

            default:
                break;
            }
        }

        private InternalHandler()
        {
        }
    }

    private static final class ResultMessage
    {

        final Object data[];
        final BackgroundTask task;

        ResultMessage(BackgroundTask backgroundtask, Object aobj[])
        {
            task = backgroundtask;
            data = aobj;
        }
    }

    public BackgroundTask()
    {
    }

    private Result postResult(Result obj)
    {
        // The result goes into a one-element array together with this task and is sent to the
        // shared handler as message 1.
        handler.obtainMessage(1, new ResultMessage(this, new Object[] {obj})).sendToTarget();
        return obj;
    }

    protected abstract Result doInBackground();

    /**
     * Sets the cancel flag first, so the handler drops any result, then interrupts the thread if
     * the task is running. Returns false when the future has already completed or been cancelled.
     */
    public final boolean stop()
    {
        cancelled.set(true);
        return future.cancel(true);
    }

    /**
     * Only a PENDING task runs; RUNNING or FINISHED throws IllegalStateException. The params are
     * stored on the worker before the future is queued.
     */
    public final BackgroundTask<Params, Progress, Result> execute(Params... aobj)
    {
        Executor executor = defaultExecutor;
        if(status != Status.PENDING)
        {
            switch(status)
            {
            case Status.RUNNING:
                throw new IllegalStateException("Cannot execute task: the task is already running.");

            case Status.FINISHED:
                throw new IllegalStateException("Cannot execute task: the task has already been executed (a task can be executed only once)");

            default:
                break;
            }
        }
        status = Status.RUNNING;
        worker.params = aobj;
        executor.execute(future);
        return this;
    }

    protected void onPostExecute(Result obj)
    {
    }

    protected static void onProgressUpdate()
    {
    }

    /**
     * Pool threads are named AsyncTask #1, #2 and so on, from a counter shared by all tasks.
     */
    private static final ThreadFactory threadFactory = new ThreadFactory() {

        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public final Thread newThread(Runnable runnable)
        {
            return new Thread(runnable, (new StringBuilder("AsyncTask #")).append(count.getAndIncrement()).toString());
        }

    };

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE;
    private static final int MAXIMUM_POOL_SIZE;

    /**
     * The queue is bounded at 128 tasks, and the pool grows past its core size only when the queue
     * is full.
     */
    private static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(128);
    public static final Executor THREAD_POOL_EXECUTOR;
    private static final InternalHandler handler;
    private static volatile Executor defaultExecutor;
    private volatile int status = Status.PENDING;
    private final AtomicBoolean cancelled = new AtomicBoolean();
    private final AtomicBoolean taskInvoked = new AtomicBoolean();
    private final WorkerCallable<Params, Result> worker = new WorkerCallable<Params, Result>() {

        @Override
        public final Result call()
            throws Exception
        {
            // Marks the run as started, so done() does not post a second result.
            taskInvoked.set(true);
            android.os.Process.setThreadPriority(5);
            return postResult(doInBackground());
        }
    };
    private final FutureTask<Result> future = new FutureTask<Result>(worker) {

        @Override
        protected final void done()
        {
            try
            {
                // On normal completion get() returns the result the worker already posted, and
                // because taskInvoked is true nothing more is sent.
                Result result = get();
                if(!taskInvoked.get())
                {
                    postResult(result);
                }
            }
            catch(InterruptedException interruptedexception)
            {
                Logger.error("EasyTouchAsyncTask", interruptedexception);
                Log.w("EasyTouchAsyncTask", interruptedexception);
            }
            catch(ExecutionException executionexception)
            {
                Logger.error("EasyTouchAsyncTask", executionexception);
                // A failure in doInBackground() is rethrown on the pool thread. onPostExecute()
                // is not called.
                throw new RuntimeException("An error occured while executing doInBackground()", executionexception.getCause());
            }
            catch(CancellationException cancellationexception)
            {
                Logger.error("EasyTouchAsyncTask", cancellationexception);
                // Cancelled before call() ran: a null result is posted so the handler still marks
                // the task FINISHED. onPostExecute() is skipped because the cancel flag is set.
                if(!taskInvoked.get())
                {
                    postResult(null);
                }
            }
        }
    };

    static
    {
        handler = new InternalHandler();
        // With 4 processors there are 5 core threads and at most 9, and extra threads end after 1
        // idle second. Once 9 threads are busy and 128 tasks wait, execute() throws the pool's
        // default RejectedExecutionException.
        CORE_POOL_SIZE = CPU_COUNT + 1;
        MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
        THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 1L, TimeUnit.SECONDS, workQueue, threadFactory);
        defaultExecutor = THREAD_POOL_EXECUTOR;
    }
}
