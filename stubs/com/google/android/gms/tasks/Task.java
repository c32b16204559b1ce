// Stand-in for Google Play services' Task (not served): a task that is already complete, its
// listeners called on the main looper. Shared by the Firebase and Play services stand-ins.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

public class Task<TResult> {
    private final TResult mResult;
    private final Exception mException;

    Task(TResult result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    public boolean isSuccessful() {
        return mException == null;
    }

    public TResult getResult() {
        if (mException != null) {
            throw new IllegalStateException(mException);
        }
        return mResult;
    }

    public Exception getException() {
        return mException;
    }

    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (isSuccessful()) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(mResult));
        }
        return this;
    }
}
