/*
 * Holds a set of display flags, a colour and a label list, which stay null until assigned, plus a
 * last-update time.
 */
package unnamed;

import java.awt.Color;
import java.util.List;

/**
 * Mutable display options state
 */
public class DisplayOptions {
    public boolean enabled;
    public boolean visible;
    public Color color = null;
    public boolean selected;
    public long lastUpdate;
    public List<LabelInfo> labels = null;
}
