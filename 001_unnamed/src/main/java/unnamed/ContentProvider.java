/*
 * Node that can report a bounding box, which may be null.
 */
package unnamed;

import annotations.Nullable2;

public interface ContentProvider extends Node3 {
	public @Nullable2 BoundingBox2 getBounds();
}
