/*
 * Runs submitted tasks one at a time, in queue order, on a single dedicated thread. The
 * constructor starts the thread on the main TaskRunner; submit enqueues a task, and execute
 * enqueues one and waits for its result. enterNestedLoop creates further TaskRunners that drain
 * the same queue, letting a task run its own loop until exitNestedLoop closes that runner and the
 * outer loop resumes. close stops nested runners first, then the main one.
 */
package com.teamdev.jxbrowser.internal;

import com.teamdev.jxbrowser.deps.com.google.common.base.Preconditions;
import com.teamdev.jxbrowser.internal.rpc.transport.RpcThread;
import com.teamdev.jxbrowser.logging.Logger;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;

public final class BrowserThread extends CloseableImpl implements RpcThread {

    /**
     * The queue that stores tasks that need to be performed on the Browser
     * Thread. The {@link #mainTaskRunner} takes tasks from this queue in
     * order to execute them.
     */
    private final BlockingQueue<Runnable> queue;

    /**
     * The thread that receives and executes the submitted tasks.
     */
    private final Thread thread;

    /**
     * Nested-loop runners keyed by the caller's object; all of them take from the same queue as
     * mainTaskRunner.
     */
    private final Map<Object, TaskRunner> taskRunners;
    private final TaskRunner mainTaskRunner;

    /**
     * Creates a new instance with the specified {@code threadName} for the
     * specified {@code threadId}.
     */
    public BrowserThread(String threadName, String threadId) {
        queue = new LinkedBlockingQueue<>();
        taskRunners = new ConcurrentHashMap<>();
        mainTaskRunner = new TaskRunner();
        // The thread is named from both arguments, e.g. "Browser" and "7" give "Browser: 7".
        thread = new Thread(mainTaskRunner::processTasks, String.format("%s: %s", threadName, threadId));
        thread.start();
        Logger.debug("RPC thread started: id = {0}", thread.getId());
    }

    @Override
    public void close() {
        Logger.debug("Closing RPC thread...");
        taskRunners.values().forEach(CloseableImpl::close);
        // The main runner is closed before the thread itself, because its wake-up task goes
        // through submit, which throws once this object is closed.
        mainTaskRunner.close();
        super.close();
        Logger.debug("Closing RPC thread... [OK]");
    }

    @Override
    public boolean isCurrentlyOn() {
        return Thread.currentThread() == thread;
    }

    @Override
    public void submit(Runnable task) {
        // Submitting after close throws IllegalStateException; a null task throws
        // NullPointerException.
        Preconditions.checkState(!isClosed());
        Preconditions.checkNotNull(task);
        if (!queue.add(task)) {
            Logger.error("Submitting task to RPC thread queue... [FAIL]");
            throw new IllegalStateException("Failed to submit a task to RPC thread queue");
        }
    }

    @Override
    public <T> T execute(Supplier<T> task) throws Exception {
        // The caller waits by polling, so the task can complete only while the browser thread is
        // free to take it from the queue.
        AtomicBoolean done = new AtomicBoolean();
        AtomicReference<Exception> exception = new AtomicReference<>();
        AtomicReference<T> result = new AtomicReference<>();

        submit(() -> {
            try {
                result.set(task.get());
            } catch (Exception e) {
                exception.set(e);
            } finally {
                done.set(true);
            }
        });
        // Waiting also ends on close, in which case null is returned if the task never ran; an
        // interrupt is restored and polling goes on.
        while (!(done.get() || isClosed())) {
            try {
                TimeUnit.MILLISECONDS.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        // Only Exceptions are captured; an Error still sets done, so null is returned here while
        // the Error goes to the thread's uncaught-exception handler.
        if (exception.get() != null) {
            throw exception.get();
        }
        return result.get();
    }

    @Override
    public RpcThread.TaskRunner enterNestedLoop(Object key) {
        Logger.debug("Entering nested loop...");
        Preconditions.checkState(!isClosed());
        // The caller must then run processTasks on this thread; the new runner shares the queue,
        // so it picks up tasks submitted from now on.
        TaskRunner taskRunner = new TaskRunner();
        taskRunners.put(key, taskRunner);
        return taskRunner;
    }

    @Override
    public void exitNestedLoop(Object key) {
        Logger.debug("Exiting nested loop...");
        Preconditions.checkState(!isClosed());
        // Exiting a key that was never entered, or was already exited, throws
        // IllegalStateException.
        Preconditions.checkState(taskRunners.containsKey(key));
        TaskRunner taskRunner = taskRunners.remove(key);
        taskRunner.close();
    }

    private final class TaskRunner extends CloseableImpl implements RpcThread.TaskRunner {

        @Override
        public void close() {
            super.close();
            // With an empty queue the loop may be blocked in take(), so a no-op task wakes it to
            // see isClosed; a non-empty queue wakes it anyway.
            if (queue.isEmpty()) {
                // Make sure the loop will stop immediately, wakeup polling thread
                submit(() -> {});
            }
        }

        @Override
        public void processTasks() {
            Preconditions.checkState(isCurrentlyOn(),
                    "The task runner must only be be run on the Browser Thread.");
            while (!isClosed()) {
                try {
                    // Blocks until a task is available.
                    queue.take().run();
                } catch (InterruptedException e) {
                    Logger.error("The current thread has been interrupted.", e);
                    // Interruption ends this runner's loop by closing it.
                    close();
                } catch (Throwable e) {
                    Thread currentThread = Thread.currentThread();
                    Thread.UncaughtExceptionHandler uncaughtExceptionHandler =
                            currentThread.getUncaughtExceptionHandler();
                    // When no handler is set, getUncaughtExceptionHandler returns the thread
                    // group, which reports the error; the loop then continues with the next task.
                    uncaughtExceptionHandler.uncaughtException(currentThread, e);
                    Logger.error("Failed to process task.", e);
                }
            }
        }
    }
}
