/*
 * Bundles a projector, x, y, width, column and row counts, and blob entries.
 */
package unnamed;

import annotations.NonNull;

import java.util.List;

import rv3D.NotNull;

public record RenderSettings(@NotNull @NonNull Projector source, double x, double y, double width, int columns, int rows, List<Blob> entries) {
    @NonNull
    public Projector source() {
        return source;
    }
}
