/*
 * Accepts or rejects objects, and checks compatibility with another matcher.
 */
package unnamed;

import annotations.NonNull;

public interface Matcher2 {
	boolean matches(@NonNull Object obj);
		
		boolean isCompatible(@NonNull Matcher2 other);
}
