// Stand-in for gms Tasks (sign-in service support, not rebuilt): call runs the callable at once
// on the calling thread and returns the finished task.
package com.google.android.gms.tasks;

import java.util.concurrent.Callable;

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
}
