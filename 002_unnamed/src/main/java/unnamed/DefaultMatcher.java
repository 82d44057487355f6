/*
 * Matcher that accepts only AbstractFileNode objects with a null locator, and treats any non-null
 * matcher as compatible.
 */
package unnamed;

import annotations.NonNull;

public class DefaultMatcher implements Matcher2 {
	
	@Override
	public boolean matches(@NonNull Object obj) {
		Object o = obj;
		
		if (o instanceof AbstractFileNode) {
			AbstractFileNode n = (AbstractFileNode) o;
			return n.getLocator() == null;
		}
		
		return false;
	}

	
	@Override
	public boolean isCompatible(@NonNull Matcher2 other) {
		return other != null;	}
}
