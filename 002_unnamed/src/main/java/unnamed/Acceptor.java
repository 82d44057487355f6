package unnamed;

/**
 * Accepts or filters an object.
 *
 */
public interface Acceptor {
	
	abstract boolean accept(Phase column);
	
	default void handle(RenderContext bag) {
		
	}
}
