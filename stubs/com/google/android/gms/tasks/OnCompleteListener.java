/* Stand-in for the Google Play services task listener, beside the Task stand-in. */
package com.google.android.gms.tasks;

public interface OnCompleteListener<T> {
    void onComplete(Task<T> task);
}
