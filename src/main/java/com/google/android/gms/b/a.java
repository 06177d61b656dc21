package com.google.android.gms.b;

/**
 * Told once that a task has completed.
 */
public interface a<TResult>
{
    void a(final b<TResult> task);
}
