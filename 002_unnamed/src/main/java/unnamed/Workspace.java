package unnamed;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The workspace the user exports from: the exporters chosen for it, and the settings that panel shapes use when they
 * are written out. The workspace made last is the current one.
 */
public class Workspace {

    /** Weight per unit of depth of a panel, and the most it may weigh. */
    public static double minWeight = 0.01;
    public static double maxWeight = 1.0;
    /** Added around a rectangle's outline when it is traced. */
    public static double bottomWeight = 0.0;
    /** Step of the outline trace, in pixels. */
    public static double traceStep = 1.0;
    /** Whether meshes are written with the shapes. */
    public static boolean showMeshes = true;
    /** Clipping of exported views, in the view's units from its bounds. */
    public static double frontLimit = 0.0;
    public static double backLimit = 0.0;
    public static double leftLimit = 0.0;
    public static double rightLimit = 0.0;
    /** Whether exported views carry a legend. */
    public static boolean showLegend = true;
    /** Grid lines across an exported view. */
    public static int gridCountW = 10;
    /** Distance over which exported views fade out, and between their samples. */
    public static double fadeD = 0.0;
    public static double sampleD = 0.0;

    /**
     * Volatile so every thread sees the workspace made last.
     */
    private static volatile Workspace current = null;

    private final List<Exporter> entries = new ArrayList<>();

    public Workspace() {
        // Each new workspace replaces the current one when it is built; nothing restores the one
        // before.
        current = this;
    }

    /**
     * Same as getCurrent; null until a workspace has been made.
     */
    public static Workspace current() {
        return current;
    }

    public static Workspace getCurrent() {
        return current;
    }

    /** The chosen exporters, in the order they were chosen. */
    public synchronized List<Exporter> getEntries() {
        // A copy made under the lock, so callers can iterate while entries change, and it cannot
        // be modified.
        return Collections.unmodifiableList(new ArrayList<>(entries));
    }

    public synchronized void addEntry(Exporter entry) {
        // Null and an exporter already chosen are ignored, so each appears at most once, in choice
        // order.
        if (entry != null && !entries.contains(entry)) {
            entries.add(entry);
        }
    }

    public synchronized void removeEntry(Exporter entry) {
        entries.remove(entry);
    }

    /** Adds the exporter when it is not chosen yet, else removes it. */
    public synchronized void toggleEntry(Exporter entry) {
        if (entries.contains(entry)) {
            entries.remove(entry);
        } else {
            // Goes through addEntry, so a null entry is never added; the lock is reentrant, so the
            // nested call does not block.
            addEntry(entry);
        }
    }
}
