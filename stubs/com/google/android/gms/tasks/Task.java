/* Stand-in for the Google Play services Task that the in-app review stand-in returns: one that has already succeeded. */
package com.google.android.gms.tasks;

public class Task<T> {
    private final T result;

    public Task(T result) { this.result = result; }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        listener.onComplete(this);
        return this;
    }

    public boolean isSuccessful() { return true; }

    public T getResult() { return result; }
}
