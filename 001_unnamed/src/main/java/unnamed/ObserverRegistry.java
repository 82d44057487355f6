/*
 * Keeps one ValueNotifier per PropertyKey so observers can be registered, removed and notified per
 * key. Notifiers, and the map holding them, are created lazily, only when an observer is added.
 * Removal and notification look up without creating anything, so on keys that were never observed
 * they do nothing.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.Observer;
import java.util.Optional;

public class ObserverRegistry{
  private Map<PropertyKey, ValueNotifier> observers;

  public void addObserver3(PropertyKey key, Observer observer) {
    getObservable(key, true).addObserver(observer);
  }

  public void removeObserver(PropertyKey key, Observer observer) {
    Optional.ofNullable(getObservable(key, false)).ifPresent(observable -> {
      observable.deleteObserver(observer);
    });
  }

  public void notifyObservers(PropertyKey key, Object value) {
    Optional.ofNullable(getObservable(key, false)).ifPresent(observable -> {
      observable.notifyValue(value);
    });
  }

  /**
   * When hit is true, a missing map or notifier is created, so the result is never null; when
   * false, null comes back for an unknown key or a map not yet allocated.
   */
  private ValueNotifier getObservable(PropertyKey key, boolean hit) {
    Map<PropertyKey, ValueNotifier> map = this.getObserverMap(hit);
    if (hit) {
      return map.computeIfAbsent(key, ValueNotifier::new);
    } else {
      return map != null ? map.get(key) : null;
    }
  }

  private Map<PropertyKey, ValueNotifier> getObserverMap(boolean hit) {
    if (observers == null && hit) {
      observers = new HashMap<>(16);
    }
    return observers;
  }
}
