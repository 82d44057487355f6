/*
 * Gives access to a non-null BoundingBox2 style object.
 */
package unnamed;

import annotations.NonNull;

public interface PayloadHolder {
	@NonNull BoundingBox2 getStyle();
}
