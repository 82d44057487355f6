/*
 * Deprecated contract for starting event sessions and checking whether they are enabled.
 */
package unnamed;

@Deprecated
public interface SessionHandler {

    @Deprecated
    EventRecord newSession(ComponentFactory2 item, Object... args);

    @Deprecated
    boolean isEnabled(Object... args);

}
