package com.google.android.gms.b;

import com.google.android.gms.common.internal.Preconditions;

import java.util.concurrent.Executor;

/**
 * Task state guarded by lock a. Once c is true it is never cleared, so either d or e is fixed for
 * good.
 */
final class h<TResult> extends b<TResult>
{
    private final Object a = new Object();
    private final g<TResult> b = new g<>();
    private boolean c;
    private TResult d;
    private Exception e;
    
    private final void c() {
        Preconditions.checkState(!this.c, "Task is already complete");
    }
    
    /**
     * Passes this to b only if complete, with the flag read under the lock. The call itself runs
     * after the lock is released.
     */
    private final void d() {
        synchronized (this.a) {
            if (!this.c) {
                return;
            }
        }
        this.b.a(this);
    }
    
    @Override
    public final b<TResult> a(final Executor executor, final a<TResult> listener) {
        this.b.a(new d(executor, listener));
        this.d();
        return this;
    }
    
    public final void a(final Exception ex) {
        Preconditions.checkNotNull(ex, "Exception must not be null");
        synchronized (this.a) {
            this.c();
            this.c = true;
            this.e = ex;
        }
        // Runs outside the lock, so b is never entered while a is held.
        this.b.a(this);
    }
    
    public final void a(final TResult result) {
        synchronized (this.a) {
            this.c();
            this.c = true;
            this.d = result;
        }
        this.b.a(this);
    }
    
    @Override
    public final boolean a() {
        synchronized (this.a) {
            // Success means complete with no exception stored. A completed task whose result is
            // null still counts.
            return this.c && this.e == null;
        }
    }
    
    @Override
    public final Exception b() {
        synchronized (this.a) {
            return this.e;
        }
    }
    
    /**
     * Unlike a(Exception), a second completion is not passed to Preconditions here. It returns
     * false and keeps the first outcome.
     */
    public final boolean b(final Exception ex) {
        Preconditions.checkNotNull(ex, "Exception must not be null");
        synchronized (this.a) {
            if (this.c) {
                return false;
            }
            this.c = true;
            this.e = ex;
        }
        this.b.a(this);
        return true;
    }
}
