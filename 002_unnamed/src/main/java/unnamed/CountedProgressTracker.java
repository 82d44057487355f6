package unnamed;

/**
 * A {@link ProgressTracker} maintaining a simple integer-based progression; supports 
 * {@link #validateProgress(int) on-runtime validation}
 *
 */
public class CountedProgressTracker extends ProgressTracker {

	private static final String invalidTotalMessage  = ""; //$NON-NLS-1$
	protected int total;
	
	public CountedProgressTracker( int total ){
		if( total < 1 ) throw new IllegalArgumentException(invalidTotalMessage);
		this.total = total;
	}

	@Override
	public int getTotal(){
		return this.total;
	}
	
	@Override
	public boolean validateProgress( int value ){
		if( value <= this.getProgress() ) return false;
		this.total = value;
		return true;
	}

	@Override
	public ProgressParent getParent(){
		return null;
	}
}
