package unnamed;

import java.awt.Graphics2D;

public interface Painter {
	
	/**Paint to the given {@link Graphics2D} object*/
	boolean paintTo(Graphics2D g2d, ViewType type, AppContext c); 
	
	
	/**{@code true} if this handler delivers visuals for the given state*/
	boolean isVisibleFor(AppContext c);
	
	/**{@code true} if this handler handles the given event context; {@code false} by default*/
	default boolean handles(EventContext c) {
		return false;
	}
}
