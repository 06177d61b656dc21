/*
 * Tests the expected behaviour of h and its listener type a by asserting on them. Listeners
 * registered before or after completion should each be queued exactly once on their own executor.
 * A task should accept only the first completion, whether by value or by exception.
 */
package com.google.android.gms.b;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class TaskTest {
    @Test
    public void listenersAddedBeforeAndAfterCompletionRunOnceOnTheirExecutor() {
        h<String> task = new h<>();
        // each executor only queues what it is given, so the test sees where and when listeners run
        List<Runnable> before = new ArrayList<>();
        List<Runnable> after = new ArrayList<>();
        List<Object> outcomes = new ArrayList<>();
        // Records "success" when done.a() is true, otherwise the value of done.b(), so outcomes
        // shows what each listener saw.
        a<String> listener = done -> outcomes.add(done.a() ? "success" : done.b());

        // Registration is expected to return the same task, and nothing is queued while the task
        // is incomplete.
        assertSame(task, task.a(before::add, listener));
        assertTrue(before.isEmpty());
        // Completing the task should queue the listener registered earlier right away.
        task.a("done");
        assertEquals(1, before.size());
        task.a(after::add, listener);
        assertEquals(1, after.size());
        // a later listener does not hand the task to the earlier ones again
        assertEquals(1, before.size());

        before.get(0).run();
        after.get(0).run();
        assertEquals(List.of("success", "success"), outcomes);
    }

    @Test
    public void aTaskCompletesOnlyOnce() {
        h<String> task = new h<>();
        Exception first = new Exception("first");
        task.a(first);
        assertFalse(task.a());
        assertSame(first, task.b());

        // After the first completion, both a overloads should throw, while b(exception) should
        // return false and keep the first failure.
        assertEquals("Task is already complete", assertThrows(IllegalStateException.class, () -> task.a("late")).getMessage());
        assertEquals("Task is already complete",
                assertThrows(IllegalStateException.class, () -> task.a(new Exception("late"))).getMessage());
        assertFalse(task.b(new Exception("late")));
        assertSame(first, task.b());

        h<String> fresh = new h<>();
        assertFalse(fresh.a());
        assertEquals("Exception must not be null",
                assertThrows(NullPointerException.class, () -> fresh.a((Exception) null)).getMessage());
        Exception failure = new Exception("failed");
        assertTrue(fresh.b(failure));
        assertSame(failure, fresh.b());

        h<String> succeeded = new h<>();
        succeeded.a((String) null);
        assertTrue(succeeded.a());
        assertNull(succeeded.b());
    }
}
