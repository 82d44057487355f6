/*
 * Holds counters and flag bits for an observed operation, with getters and setters. Observers hear
 * of changes only when notifyChanged is called. Setters and addBytes change state without
 * notifying anyone.
 */
package unnamed;

import java.util.Observable;
import java.util.Observer;

public class StatusObservable extends Observable {
    /**
     * Holds the same 5000000 that the constructor assigns to limit.
     */
    private static final long defaultLimit = 5000000L;
    private int retries;

    public int getRetries() {
        return this.retries;
    }

    public StatusObservable(Observer observer) {
        // Every counter starts at zero, flags start with only the basic bit set, and limit starts
        // at 5000000. A null observer leaves the observer list empty.
        this.retries = 0;
        this.flags = Palette2.BASIC_FLAG;
        this.totalBytes = 0L;
        this.count = 0;
        this.readBytes = 0L;
        this.writtenBytes = 0L;
        this.limit = 5000000L;
        if (observer != null) {
            this.addObserver(observer);
        }

    }

    private int flags;

    public void setFlags(int value) {
        this.flags = value;
    }

    public int getFlags() {
        return this.flags;
    }

    private long totalBytes;

    public long getTotalBytes() {
        return this.totalBytes;
    }

    public void setTotalBytes(long value) {
        this.totalBytes = value;
    }

    private int count;

    public int getCount() {
        return this.count;
    }

    private long readBytes;

    public long getReadBytes() {
        return this.readBytes;
    }

    private long writtenBytes;

    public long getWrittenBytes() {
        return this.writtenBytes;
    }

    private long limit;

    public long getLimit() {
        return this.limit;
    }

    public void setLimit(long value) {
        this.limit = value;
    }

    public void notifyChanged() {
        this.setChanged();
        // setChanged must come first, or notifyObservers sends nothing.
        this.notifyObservers();
    }

    /**
     * Running totals that only grow for positive arguments: reading 1024 and writing 512 twice
     * leaves 2048 and 1024. Observers are not told.
     */
    public void addBytes(long read, long written) {
        this.readBytes += read;
        this.writtenBytes += written;
    }

    private double ratio;

    public void setRatio(double value) {
        this.ratio = value;
    }

    public double getRatio() {
        return this.ratio;
    }

    /** The index of the item shown. */
    private int index;

    public int getIndex() {
        return this.index;
    }

    public void setIndex(int value) {
        this.index = value;
    }

    public boolean hasExtendedFlag() {
        // Reads the bits through getFlags, so an override of getFlags changes what these checks
        // see.
        return (this.getFlags() & Palette2.EXTENDED_FLAG) != 0;
    }

    public boolean hasBasicFlag() {
        return (this.getFlags() & Palette2.BASIC_FLAG) != 0;
    }

    public void setExtendedFlag(boolean value) {
        String tag = BaseNode2.currentTag();
        // Passing true keeps the bit only while BaseNode2.currentTag() is non-null. With a null
        // tag the bit is set and then cleared at the end, the same result as passing false.
        if (value) {
            this.flags |= Palette2.EXTENDED_FLAG;
            if (tag != null) {
                return;
            }
        }

        this.flags &= ~Palette2.EXTENDED_FLAG;
    }

    public void setBasicFlag(boolean value) {
        String tag = BaseNode2.currentTag();
        // Same rule as the extended flag: true keeps the basic bit only when a current tag exists,
        // and otherwise it ends up cleared.
        if (value) {
            this.flags |= Palette2.BASIC_FLAG;
            if (tag != null) {
                return;
            }
        }

        this.flags &= ~Palette2.BASIC_FLAG;
    }
}
