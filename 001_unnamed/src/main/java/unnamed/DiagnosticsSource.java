package unnamed;

/**
 * Diagnostics shared by the panels that draw grids; null until set.
 */
public final class DiagnosticsSource {

    private static Diagnostics[] diagnostics;

    private DiagnosticsSource() {
    }

    public static Diagnostics[] getDiagnostics() {
        return diagnostics;
    }

    /**
     * Keeps the caller's array itself, so later changes to its elements are seen by every reader.
     */
    public static void setDiagnostics(Diagnostics[] values) {
        diagnostics = values;
    }
}
