/*
 * Narrows the logMessage inherited from EventRecord to accept a nullable message.
 */
package unnamed;

import annotations.Nullable2;

public interface LogSink extends EventRecord
{
    @Override
    void logMessage(@Nullable2 String s );
}
