package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The task that brings the overlays matched against a target up to date: each overlay (whose settings were applied
 * by the caller, its match settings kept alongside) is recalculated, and the overlays done are written to the output
 * list under the target's name.
 */
public class JobTask extends ProgressTask {

    private final List<BaseOverlay> overlays;
    private final List<ConfigMap> configs;
    private final String titlePattern;
    private final StringListStore output;

    public JobTask(ProgressPanel panel, String name, List<BaseOverlay> overlays, List<ConfigMap> configs,
                   String titlePattern, ConfigMap config, StringListStore output) {
        // A null config becomes an empty map.
        super(config != null ? config : new ConfigMap(), panel);
        if (name != null) {
            // A null name keeps the name the superclass set.
            this.name = name;
        }
        // Copied, so the caller's later changes do not reach the task. The configs are kept for
        // getConfigs but not read by doWork.
        this.overlays = overlays != null ? new ArrayList<>(overlays) : new ArrayList<>();
        this.configs = configs != null ? new ArrayList<>(configs) : new ArrayList<>();
        this.titlePattern = titlePattern;
        if (titlePattern != null) {
            setTitle(titlePattern);
        }
        this.output = output;
    }

    public List<BaseOverlay> getOverlays() {
        return overlays;
    }

    public List<ConfigMap> getConfigs() {
        return configs;
    }

    @Override
    protected void doWork() {
        int count = overlays.size();
        for (int i = 0; i < count; ++i) {
            // Checked before each overlay, so a cancel stops between overlays; earlier ones stay
            // recalculated and their entries written.
            if (isCancelled()) {
                return;
            }
            BaseOverlay overlay = overlays.get(i);
            boolean changed = overlay.recalculate();
            // The display is refreshed only when recalculate reports a change.
            if (changed) {
                overlay.refreshDisplay();
            }
            if (output != null) {
                // Keyed by the title pattern when there is one, else by the task name.
                output.addEntry(titlePattern != null ? titlePattern : name, overlay.getLabel());
            }
            // Progress after each overlay, in percent: with 4 overlays it reports 25, 50, 75, 100.
            isValid(100f * (i + 1) / count);
        }
        // With no overlays the loop reports nothing, so completion is reported here.
        if (count == 0) {
            isValid(100f);
        }
    }
}
