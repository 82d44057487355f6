package unnamed;

import geometry.Transform;

/** One more copy of the items a voxel job fills, placed by the given transform. */
public record Repeat(Transform placement) {
}
