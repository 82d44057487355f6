/*
 * Checks how Item5's top-view flag decides which attachment kinds it matches.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class Item5Test {

    @Test
    void aShownTopViewItemMatchesEveryKindOfViewButOthersNotTheTopView() {
        Item5 item = new Item5();
        item.setTopView(true);
        // With the flag set, both the top view and the 3D view match.
        assertTrue(item.matchesAttachment(Attachment2.TOP_VIEW));
        assertTrue(item.matchesAttachment(Attachment2.VIEW3D));
        item.setTopView(false);
        // With the flag cleared only the top view stops matching; the 3D view still matches.
        assertFalse(item.matchesAttachment(Attachment2.TOP_VIEW));
        assertTrue(item.matchesAttachment(Attachment2.VIEW3D));
    }
}
