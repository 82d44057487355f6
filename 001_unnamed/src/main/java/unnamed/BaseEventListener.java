/*
 * Empty NodeListener2 base; subclasses override onEvent only to react to the events they care
 * about.
 */
package unnamed;

public abstract class BaseEventListener implements NodeListener2 {
  @Override
  public void onEvent(EventContext2 event) {
    // default no-op
  }
}
