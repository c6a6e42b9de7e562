// Stand-in for Google Play services Tasks (not served here): Task, the pending result of an
// asynchronous operation. Success listeners run on the main looper once it has succeeded; a failed
// task calls none of them.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class Task<TResult> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<Runnable> waiting = new ArrayList<>();
    private boolean complete;
    private TResult result;
    private Exception exception;

    Task() {
    }

    // Activity-scoped: the listener is not called once the activity is destroyed.
    public Task<TResult> addOnSuccessListener(Activity activity, OnSuccessListener<? super TResult> listener) {
        Runnable call = () -> {
            if (exception == null && !activity.isDestroyed()) {
                listener.onSuccess(result);
            }
        };
        synchronized (this) {
            if (!complete) {
                waiting.add(call);
                return this;
            }
        }
        mainHandler.post(call);
        return this;
    }

    synchronized void complete(TResult value, Exception e) {
        if (complete) {
            throw new IllegalStateException("Task is already complete");
        }
        complete = true;
        result = value;
        exception = e;
        for (Runnable call : waiting) {
            mainHandler.post(call);
        }
        waiting.clear();
    }
}
