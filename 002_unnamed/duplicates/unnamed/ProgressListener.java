/*
 * Callback taking a Float progress value and a String status message.
 */
package unnamed;

import java.util.function.BiConsumer;

@FunctionalInterface
public interface ProgressListener extends BiConsumer<Float, String> {
}
