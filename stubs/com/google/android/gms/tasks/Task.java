package com.google.android.gms.tasks;

/**
 * Plain stand-in for Play services' Task: a finished call, successful when it holds a result.
 */
public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    /**
     * A null result counts as failure, unlike Play services' Task.
     */
    public boolean isSuccessful() {
        return result != null;
    }

    public TResult getResult() {
        return result;
    }
}
