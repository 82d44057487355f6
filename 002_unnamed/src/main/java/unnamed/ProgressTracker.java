package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.function.BiConsumer;

/**
 * Tracks a progress value against a total and notifies a listener on changes
 *
 */
public abstract class ProgressTracker {

	protected int progress;
	@Nullable2 protected BiConsumer<Float, LocalizedMessage> progressListener = null;
	private static final String progressFormat = ""; //$NON-NLS-1$
	
	public void reset(){
		this.setProgress( 0, PlainMessage.EMPTY2 );
	}
	
	/**
	 * Advances progress by one unit. If the update is handled also calls a progress change
	 * @param message
	 * @return <code>true</code> if the advance was handled
	 */
	public boolean advance( @Nullable2 LocalizedMessage message ){
		return this.setProgress( this.getProgress() + 1, message );
	}
	
	public int getProgress(){
		return this.progress;
	}
	
	/**
	 * @return The progress percent of the total
	 */
	public float getPercent(){
		return 100f * this.getProgress() / this.getTotal();
	}
	
	public abstract int getTotal();
	
	@Override
	public String toString(){
		return String.format( progressFormat, this.getProgress(), this.getTotal(), this.getPercent() );
	}
	
	/**
	 * Sets the listener for progress changes
	 * @param callback
	 */
	public void setProgressListener( @Nullable2 BiConsumer<Float, LocalizedMessage> callback ){
		this.progressListener = callback;
	}
	
	@Nullable2
	public BiConsumer<Float, LocalizedMessage> getProgressListener(){
		return this.progressListener;
	}
	
	public ProgressTracker(){
		this.progress = 0;
	}
	
	public boolean notifyProgress( @Nullable2 LocalizedMessage message ){
		if( this.getProgressListener() == null ) return false;
		this.getProgressListener().accept( null, message);
		return true;
	}
	
	/**
	 * Sets the progress to the given value and invokes an update to the listener
	 * @param value - The new progress value
	 * @param message - The progress message
	 * @return <code>true</code> if the update was handled, <code>false</code> if {@code value}
	 * exceeds the total
	 */
	public boolean setProgress( int value, @Nullable2 LocalizedMessage message ){
		if( value > this.getTotal() ) return false;
		this.progress = value;
		if( this.getProgressListener() != null )  this.getProgressListener().accept( this.getPercent(), message );
		return true;
	}
	
	/**
	 * Validates the given value against the current progress value
	 * @param value - The value to test
	 * @return <code>true</code> if the new value is valid
	 */
	public abstract boolean validateProgress( int value);
	
	/**
	 * Checks progress completion status. Progress is considered complete when its {@link #getProgress()
	 * progress} reaches {@link #getTotal() total}
	 * @return <code>true</code> if this progress is complete
	 */
	public boolean isComplete(){
		if( this.getProgress() >= this.getTotal() ) return true;
		return false;
	}
	
	/**
	 * Gets the parent progress, if any
	 * @return A parent that is itself a {@link ProgressParent progress holder}
	 * or null
	 */
	@Nullable2
	public abstract ProgressParent getParent();
	
	@Nullable2
	public ProgressTracker getParentProgress(){
		final ProgressParent parent = getParent();
		return parent == null ? null : parent.getOwner();
	}

	/**
	 * Sets the progress to the total with the given message
	 * @param message
	 */
	public void finish( @Nullable2 LocalizedMessage message ){
		this.setProgress( this.getTotal(), message );
	}

	/**
	 * @return This instance itself
	 */
	@NonNull
	public ProgressTracker getSelf(){
		return this;
	}
}
