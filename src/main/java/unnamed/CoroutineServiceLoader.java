/*
 * Supplies fixed one-element iterators of the Android coroutine services, an exception pre-handler
 * and a main dispatcher factory, without scanning the classpath. Each method builds its single
 * instance when called and reports any failure as ServiceConfigurationError, the error type that
 * ServiceLoader iteration raises.
 */
package unnamed;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import kotlinx.coroutines.CoroutineExceptionHandler;
import kotlinx.coroutines.android.AndroidDispatcherFactory;
import kotlinx.coroutines.android.AndroidExceptionPreHandler;
import kotlinx.coroutines.internal.MainDispatcherFactory;

// Fixed service lists returned in place of a ServiceLoader lookup.
public final class CoroutineServiceLoader {

    public static Iterator loadExceptionHandlers() {
        try {
            return Arrays.asList((new CoroutineExceptionHandler[]{new AndroidExceptionPreHandler()})).iterator();
        } catch (Throwable exception) {
            // Any Throwable thrown while building the instance, Errors included, is rethrown with
            // its message and kept as the cause.
            throw new ServiceConfigurationError(exception.getMessage(), exception);
        }
    }

    public static Iterator loadMainDispatcherFactories() {
        try {
            // Yields exactly one factory, so callers never see an empty iterator on success.
            return Arrays.asList((new MainDispatcherFactory[]{new AndroidDispatcherFactory()})).iterator();
        } catch (Throwable exception) {
            throw new ServiceConfigurationError(exception.getMessage(), exception);
        }
    }
}
