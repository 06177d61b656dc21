package com.google.android.gms.b;

import java.util.concurrent.Executor;

/**
 * One listener queued in g, with the executor that it runs on.
 */
final class d<TResult>
{
    private final Executor a;
    private final a<TResult> b;
    
    d(final Executor executor, final a<TResult> listener) {
        this.a = executor;
        this.b = listener;
    }
    
    public final void a(final b<TResult> task) {
        this.a.execute(new Runnable() {
            @Override
            public void run() {
                d.this.b.a(task);
            }
        });
    }
}
