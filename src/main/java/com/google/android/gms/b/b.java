package com.google.android.gms.b;

import java.util.concurrent.Executor;

/**
 * A task that completes once, with a result or an exception.
 */
public abstract class b<TResult>
{
    /**
     * Adds a listener that runs on executor once the task completes, at once if it already has.
     */
    public abstract b<TResult> a(final Executor executor, final a<TResult> listener);
    
    /** True when complete with no exception. */
    public abstract boolean a();
    
    /** The exception that the task failed with, or null. */
    public abstract Exception b();
}
