package com.google.android.gms.b;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executor;

/**
 * Task state guarded by lock. Once complete is true it is never cleared, so either result or
 * exception is fixed for good.
 */
final class h<TResult> extends b<TResult>
{
    private final Object lock = new Object();
    private final g<TResult> listeners = new g<>();
    private boolean complete;
    private TResult result;
    private Exception exception;
    
    private final void checkNotComplete() {
        Preconditions.checkState(!this.complete, "Task is already complete");
    }
    
    /**
     * Passes this to listeners only if complete, with the flag read under the lock. The call itself
     * runs after the lock is released.
     */
    private final void notifyIfComplete() {
        synchronized (this.lock) {
            if (!this.complete) {
                return;
            }
        }
        this.listeners.a(this);
    }
    
    @Override
    public final b<TResult> a(final Executor executor, final a<TResult> listener) {
        this.listeners.a(new d<>(executor, listener));
        this.notifyIfComplete();
        return this;
    }
    
    public final void a(final Exception ex) {
        Preconditions.checkNotNull(ex, "Exception must not be null");
        synchronized (this.lock) {
            this.checkNotComplete();
            this.complete = true;
            this.exception = ex;
        }
        // Runs outside the lock, so listeners is never entered while lock is held.
        this.listeners.a(this);
    }
    
    public final void a(final TResult result) {
        synchronized (this.lock) {
            this.checkNotComplete();
            this.complete = true;
            this.result = result;
        }
        this.listeners.a(this);
    }
    
    @Override
    public final boolean a() {
        synchronized (this.lock) {
            // Success means complete with no exception stored. A completed task whose result is
            // null still counts.
            return this.complete && this.exception == null;
        }
    }
    
    @Override
    public final Exception b() {
        synchronized (this.lock) {
            return this.exception;
        }
    }
    
    /**
     * Unlike a(Exception), a second completion is not passed to Preconditions here. It returns
     * false and keeps the first outcome.
     */
    public final boolean b(final Exception ex) {
        Preconditions.checkNotNull(ex, "Exception must not be null");
        synchronized (this.lock) {
            if (this.complete) {
                return false;
            }
            this.complete = true;
            this.exception = ex;
        }
        this.listeners.a(this);
        return true;
    }
}
