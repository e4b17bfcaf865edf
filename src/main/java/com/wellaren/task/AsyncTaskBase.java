/*
 * Runs a task in three steps. The caller's thread runs onPreExecute, then the shared single-thread
 * EXECUTOR runs doInBackground, and then a Handler on the main looper runs onPostExecute and marks
 * the task FINISHED. status records each step.
 */
package com.wellaren.task;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Like AsyncTask: onPreExecute and onPostExecute run on the main thread, doInBackground on one worker
 * thread, so tasks run one at a time in the order they were executed.
 */
public abstract class AsyncTaskBase<Params, Progress, Result> {
    public enum Status {
        PENDING, RUNNING, FINISHED
    }

    /**
     * One core thread with an unbounded queue, shared by every task, so a long task delays all the
     * tasks queued after it.
     */
    public static final ThreadPoolExecutor EXECUTOR = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());

    public volatile Status status = Status.PENDING;

    protected abstract void onPreExecute();

    protected abstract Result doInBackground();

    protected abstract void onPostExecute(Result result);

    protected abstract void onCancelled();

    /**
     * The params are ignored. onPreExecute runs synchronously on the calling thread, so execute
     * belongs on the main thread when onPreExecute touches views.
     */
    @SafeVarargs
    public final AsyncTaskBase<Params, Progress, Result> execute(Params... params) {
        status = Status.RUNNING;
        onPreExecute();
        final Handler handler = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // An exception thrown here is not caught, so onPostExecute never runs and status
                // stays RUNNING.
                final Result result = doInBackground();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onPostExecute(result);
                        // FINISHED is set only after onPostExecute returns.
                        status = Status.FINISHED;
                    }
                });
            }
        });
        return this;
    }
}
