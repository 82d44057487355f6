package app.calib;

import java.util.Collections;
import java.util.Set;

/**
 * The poses chosen as agreeing with each other: their tags, and the score of their spread (the mean distance of
 * the chosen poses from the one they gather around; lower is better).
 */
public class MatchResult {
    public final double score;
    public final Set<Integer> tags;

    public MatchResult(double score, Set<Integer> tags) {
        this.score = score;
        // The set is wrapped, not copied, so later changes to the caller's set still show through
        // tags.
        this.tags = Collections.unmodifiableSet(tags);
    }
}
