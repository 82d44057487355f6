package unnamed;

import java.util.Observable;
import java.util.Observer;

/**
 * Tells its observers how far a render pass got: the cost drawn so far, each time it grows.
 */
@SuppressWarnings("deprecation")
public class Listener3 extends Observable {

    private long progress;

    public Listener3(Observer observer) {
        if (observer != null) {
            addObserver(observer);
        }
    }

    /** Records the cost drawn so far and tells the observers (with the cost as a Long). */
    public void onProgress(long cost) {
        // Only the store is locked; observers are called after the lock is released, so
        // getProgress is not held up by a slow observer.
        synchronized (this) {
            progress = cost;
        }
        // notifyObservers reaches nobody unless setChanged ran just before it.
        setChanged();
        notifyObservers(Long.valueOf(cost));
    }

    public synchronized long getProgress() {
        return progress;
    }
}
