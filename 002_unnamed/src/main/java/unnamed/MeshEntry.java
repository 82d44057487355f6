/*
 * Holds a source material, a 3D position, width, height and clusters.
 */
package unnamed;

import annotations.NonNull;

import java.util.List;

import rv3D.NotNull;

public record MeshEntry(@NonNull @NotNull Material2 source, double posX, double posY, double posZ, int width, int height, List<Cluster> faces) {
}
