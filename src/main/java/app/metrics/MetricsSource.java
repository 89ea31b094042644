/*
 * Describes a metrics source with a suspendable readiness wait, an interval, a ratio and an
 * enabled flag. Defaults.awaitReadyDefault completes at once with Unit.
 */
package app.metrics;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface MetricsSource {
    Object awaitReady(Continuation continuation);

    kotlin.time.b_2 getInterval();

    Double getRatio();

    Boolean isEnabled();

    public abstract class Defaults {
        public static Object awaitReadyDefault(MetricsSource metricsSource, Continuation continuation) {
            return Unit.INSTANCE;
        }
    }
}
