/*
 * An Observable that carries progress and byte counters for a transfer. Observers are told each
 * time progress is set, while byte counts build up without notice until notifyChange is called.
 */
package unnamed;

import java.util.Observable;
import java.util.Observer;

public class TransferStatsObservable extends Observable {
    public TransferStatsObservable(Observer observer) {
        if (observer != null) {
            this.addObserver(observer);
        }

    }

    /**
     * Counters start at zero. A null observer simply leaves the observer list empty.
     */
    private long progress = 0L;

    public long getProgress() {
        return this.progress;
    }

    public void setProgress(long value) {
        this.progress = value;
        // Each call notifies, even if the value has not changed, because notifyChange always marks
        // the state changed.
        this.notifyChange();
    }

    private int state = 0;

    public int getState() {
        return this.state;
    }

    private long readBytes = 0L;

    public long getReadBytes() {
        return this.readBytes;
    }

    private long writtenBytes = 0L;

    public long getWrittenBytes() {
        return this.writtenBytes;
    }

    public void notifyChange() {
        this.setChanged();
        // Without setChanged first, notifyObservers would send nothing.
        this.notifyObservers();
    }

    /**
     * Accumulates without notifying, so callers call notifyChange after a batch to publish the new
     * totals.
     */
    public void addBytes(long read, long written) {
        this.readBytes += read;
        this.writtenBytes += written;
    }
}
