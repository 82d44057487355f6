/*
 * Deprecated base NotificationListener whose onChange ignores the RequestContext it receives.
 */
package unnamed;

@Deprecated public abstract class AbstractEventAdapter
        implements NotificationListener {

    @Override
    public void onChange(RequestContext context) {
        // intentionally empty
    }
}
