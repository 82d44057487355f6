package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * What a canvas applies to the shapes of one material: the clip rules that cut them and the rules that
 * highlight some of them. Clearing rules takes their clips off the targets they were attached to.
 */
public class Controller {

    private final Material3 material;
    /**
     * The lists are copy-on-write, so the loops below can remove entries while iterating; each
     * loop runs over a snapshot.
     */
    private final List<ClipRule> clipRules = new CopyOnWriteArrayList<>();
    private final List<ClipRule> highlights = new CopyOnWriteArrayList<>();

    public Controller(Material3 material) {
        this.material = material;
    }

    public Material3 getMaterial() {
        return material;
    }

    /**
     * Adds a clip rule. With replace, the rules of the same name are taken off first, so that a view that clips
     * again by its own rule does not pile them up.
     */
    public void addClipRule(ClipRule rule, boolean replace) {
        if (rule == null) {
            return;
        }
        if (replace) {
            for (ClipRule old : clipRules) {
                // Rules with a null name are never replaced. The rule itself is skipped, so adding
                // it again keeps its clips.
                if (old != rule && old.getName() != null && old.getName().equals(rule.getName())) {
                    detach(old);
                    clipRules.remove(old);
                }
            }
        }
        // Adding the same rule twice keeps a single entry.
        if (!clipRules.contains(rule)) {
            clipRules.add(rule);
        }
    }

    public List<ClipRule> getClipRules() {
        // This returns a copy, so callers cannot change the rules without going through this
        // class.
        return new ArrayList<>(clipRules);
    }

    /** Takes every clip rule off, with its clips. */
    public void clearClipRules() {
        for (ClipRule rule : clipRules) {
            detach(rule);
        }
        clipRules.clear();
    }

    public void addHighlight(ClipRule rule) {
        if (rule != null && !highlights.contains(rule)) {
            highlights.add(rule);
        }
    }

    public List<ClipRule> getHighlights() {
        return new ArrayList<>(highlights);
    }

    /** Takes every highlight off, with its clips. */
    public void clearHighlights() {
        for (ClipRule rule : highlights) {
            detach(rule);
        }
        highlights.clear();
    }

    private static void detach(ClipRule rule) {
        // Takes this rule's clip off each target it was attached to.
        for (Object target : rule.getTargets().keySet()) {
            rule.removeClip(target);
        }
    }
}
