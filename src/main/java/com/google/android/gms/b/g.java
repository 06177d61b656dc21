package com.google.android.gms.b;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Listeners waiting for a task. Each is handed the completed task once, then leaves the queue.
 */
final class g<TResult>
{
    private final Object lock = new Object();
    private final Queue<d<TResult>> queue = new ArrayDeque<>();
    
    public final void a(final d<TResult> listener) {
        synchronized (this.lock) {
            this.queue.add(listener);
        }
    }
    
    public final void a(final b<TResult> task) {
        while (true) {
            final d<TResult> next;
            // Taken under the lock, so a listener is handed on by one caller only.
            synchronized (this.lock) {
                next = this.queue.poll();
            }
            if (next == null) {
                return;
            }
            next.a(task);
        }
    }
}
