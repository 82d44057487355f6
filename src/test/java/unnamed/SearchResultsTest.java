/*
 * Checks that SearchResults joins the primary and secondary hit lists into one list, and that a
 * result with no hits set gives an empty list.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class SearchResultsTest {

    @Test
    void allResultsJoinThePrimaryAndSecondaryHits() {
        SearchResults results = new SearchResults(ResultStatus.SELECTION_CHANGED);
        // placeholders for hits; the list sizes are what counts
        results.setPrimaryResults(Arrays.asList((Entity2) null, (Entity2) null));
        results.setSecondaryResults(Collections.singletonList((Entity2) null));
        // Two primary entries plus one secondary entry make 3; null entries still count.
        assertEquals(3, results.getAllResults().size());
    }

    @Test
    void noHitsGiveAnEmptyList() {
        SearchResults results = new SearchResults(ResultStatus.HOVER_CHANGED);
        // Neither setter is called, so both lists stay unset.
        assertTrue(results.getAllResults().isEmpty());
    }
}
