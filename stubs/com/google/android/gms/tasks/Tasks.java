// Stand-in for gms Tasks (sign-in service support, not rebuilt): call runs the callable, at once
// on the calling thread or on the given executor, and returns the finished task.
package com.google.android.gms.tasks;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.FutureTask;

/**
 * Both calls finish before returning; gms returns the task at once.
 */
public final class Tasks {
    private Tasks() {
    }

    public static <T> Task<T> call(Callable<T> callable) {
        try {
            return new Task<>(callable.call(), null);
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }

    public static <T> Task<T> call(Executor executor, Callable<T> callable) {
        FutureTask<Task<T>> task = new FutureTask<>(() -> call(callable));
        executor.execute(task);
        try {
            return task.get();
        } catch (Exception e) {
            return new Task<>(null, e);
        }
    }
}
