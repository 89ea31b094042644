/*
 * Coroutine-style contract: runAsync takes a map, two callbacks and a continuation.
 */
package app.metrics;

import java.util.Map;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public interface AsyncMapRunner {
    Object runAsync(Map map, Function2 onRun, Function2 onDone, Continuation continuation);
}
