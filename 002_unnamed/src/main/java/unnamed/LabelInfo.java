/*
 * Holds one label: its texts, which start null, a priority that starts at -1, display and lock
 * flags, and a last-update time.
 */
package unnamed;

public class LabelInfo {
    public String label = null;
    public String description = null;
    public String tooltip = null;
    public int priority = -1;
    public String title;
    public boolean pinned;
    public boolean visible;
    public boolean enabled;
    public boolean highlighted;
    public long lastUpdate;
    public boolean locked;
}
