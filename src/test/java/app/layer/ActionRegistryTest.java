/*
 * Checks that a queued action which throws during ActionRegistry.build makes the returned future
 * fail with an ExecutionException. The actions after the failing one stay in the registry's queue.
 */
package app.layer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import unnamed.DataSource2;

class ActionRegistryTest {

    /** A reporter that ignores everything (the program's own reporters decode hidden strings when loaded). */
    private static DataSource2 quiet() {
        // The proxy answers each call with the zero value of a primitive return type, read from a
        // new one-element array, and null for object and void results.
        return (DataSource2) Proxy.newProxyInstance(DataSource2.class.getClassLoader(),
                new Class<?>[] {DataSource2.class}, (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    return type.isPrimitive() && type != void.class ? Array.get(Array.newInstance(type, 1), 0) : null;
                });
    }

    @Test
    void actionsLeftUnrunByAFailedBuildStayQueued() {
        ActionRegistry registry = ActionRegistry.getInstance();
        // The registry is a shared singleton, so it is reset before and after the test to keep
        // queued actions from crossing between tests.
        registry.reset();
        Object target = new Object();
        Runnable second = () -> { };
        registry.submit(target, () -> {
            throw new IllegalStateException("fails");
        });
        registry.submit(target, second);
        try {
            // The ten-second limit keeps a build that never finishes from hanging the test.
            assertThrows(ExecutionException.class, () -> registry.build(quiet()).get(10, TimeUnit.SECONDS));
            assertEquals(List.of(second), registry.getActions());
        } finally {
            registry.reset();
        }
    }
}
