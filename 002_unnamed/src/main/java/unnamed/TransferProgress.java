package unnamed;

import java.util.Observable;
import java.util.Observer;

/**
 * {@code TransferProgress} carries mutable transfer metrics between the worker
 * thread and any {@link Observer} registered to observe updates. This object
 * encapsulates the current data transfer progress in terms of:
 * <ul>
 * <li>Total bytes expected to transfer (may be dynamically set)</li>
 * <li>Bytes actually read from source</li>
 * <li>Bytes written to destination</li>
 * <li>Throughput rate</li>
 * <li>Error and retry counts</li>
 * <li>Behavioral transfer flags</li>
 * </ul>
 * <p>
 * This object uses the {@link Observable} pattern to deliver status
 * updates to any listeners. Calls to {@link #fire()} notify all registered
 * {@link Observer}s.
 * </p>
 */
public class TransferProgress extends Observable {
	
	/**
	 * Default threshold for progress reporting granularity in bytes.
	 */
	private static final long DEFAULT_THRESHOLD = (long)(5 * (1000 * 1000)); // 5 MB

	/** The total number of errors encountered during the transfer attempts. */
	private int errors = 0;

	/**
	 * Constructs the progress tracker and assigns an optional {@link Observer}.
	 *
	 * @param listener An observer that will receive progress update callbacks.
	 *                 Can be null for silent transfers.
	 */
	public TransferProgress(Observer listener) { 
		if (listener != null) addObserver(listener); 
	}
	
	/** Execution flags (defaults to {@code BaseTask.FLAG_B}). */
	private int flags = BaseTask.FLAG_B;
	/** 
	 * @param i new flags value */
	public void setFlags(int i) { flags = i; }
	/** @return current transfer options / configuration flags */
	public int getFlags() { return flags; }
	
	/**
	 * Get the number of transfer attempts that failed.
	 *
	 * @return Error count
	 */
	public int getErrors() { return errors; }
	
	/** Total number of bytes currently expected to transfer. */
	private long total = 0;
	/** @return Total bytes expected */
	public long getTotal() { return total; }
	/** @param l Sets the total byte count to transfer */
	public void setTotal(long l) { total = l; }
	
	/** Number of retry attempts performed. */
	private int retryCount = 0;
	/** @return Retry attempt count */
	public int getRetryCount() { return retryCount; }
	
	/** Total bytes read so far. */
	private long bytesRead = 0;
	/** @return Bytes currently read */
	public long getBytesRead() { return bytesRead; }
	
	/** Total bytes written so far. */
	private long bytesWritten = 0;
	/** @return Bytes currently written */
	public long getBytesWritten() { return bytesWritten; }
	
	/**
	 * Reporting threshold in bytes.
	 */
	private long threshold = DEFAULT_THRESHOLD;
	
	/** @return Byte threshold setting. */
	public long getThreshold() { return threshold; }
	/** @param threshold Updates the reporting threshold. */
	public void setThreshold(final long threshold) { this.threshold = threshold; }
	
	/** Current transfer rate. */
	private double rate;
	
	/**
	 * Marks this object as changed and signals a progress update to all
	 * registered observers.
	 */
	public void fire() {
		setChanged();
		notifyObservers();
	}
	
	/**
	 * Adds byte counters to running totals after a transfer operation completes.
	 *
	 * @param b_read    bytes successfully read
	 * @param b_written bytes successfully written
	 */
	public void addTransfer(final long b_read, final long b_written) { 
		bytesRead += b_read;
		bytesWritten += b_written;
	}
	
	/**
	 * @param d Current transfer rate.
	 */
	public void setRate(final double d) { rate = d; }
	
	/** @return Current transfer rate. */
	public double getRate() { return rate; }
	
	/** @return true if flag C is set. */
	public boolean isFlagC() { return (0 != (getFlags() & BaseTask.FLAG_C)); }
	/** @return true if flag B is set. */
	public boolean isFlagB() { return (0 != (getFlags() & BaseTask.FLAG_B)); }
	
	/**
	 * Sets or clears flag C.
	 * 
	 * @param b If true, set flag C
	 */
	public void setFlagC(final boolean b) { if (b) flags |= BaseTask.FLAG_C; else flags &= ~BaseTask.FLAG_C; }
	
	/**
	 * Sets or clears flag B.
	 * 
	 * @param b If true, set flag B
	 */
	public void setFlagB(final boolean b) { if (b) flags |= BaseTask.FLAG_B; else flags &= ~BaseTask.FLAG_B; }
}
