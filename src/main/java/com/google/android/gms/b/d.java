package com.google.android.gms.b;

import java.util.concurrent.Executor;

/**
 * One listener queued in g, with the executor that it runs on.
 */
final class d<TResult>
{
    private final Executor executor;
    private final a<TResult> listener;
    
    d(final Executor executor, final a<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }
    
    public final void a(final b<TResult> task) {
        this.executor.execute(new Runnable() {
            @Override
            public void run() {
                d.this.listener.a(task);
            }
        });
    }
}
