/*
 * Tests ExtensionFilter2 as a name filter that matches the last extension without regard to case.
 * Names with a leading or trailing dot, empty names and null names are refused. A null extension
 * list accepts every name.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

class ExtensionFilter2Test {

    /**
     * The same directory is passed to every check, so only the name varies between the cases.
     */
    private static final File DIR = new File(".");

    @Test
    void acceptsNamesWhoseLastExtensionIsListedInAnyCase() {
        ExtensionFilter2 filter = new ExtensionFilter2("jpg", "png");
        assertTrue(filter.accept(DIR, "photo.jpg"));
        assertTrue(filter.accept(DIR, "Photo.JPG"));
        // Only the extension after the last dot counts, so "tar" is ignored and "png" decides.
        assertTrue(filter.accept(DIR, "archive.tar.png"));
        assertFalse(filter.accept(DIR, "photo.jpg.txt"));
        // No dot means no extension, even when the whole name equals a listed one.
        assertFalse(filter.accept(DIR, "jpg"));
    }

    @Test
    void aDotFirstOrLastOrAnEmptyNameIsRefusedAndNoExtensionsAcceptAll() {
        ExtensionFilter2 filter = new ExtensionFilter2("jpg");
        // A leading dot refuses the name even though "jpg" follows it.
        assertFalse(filter.accept(DIR, ".jpg"));
        assertFalse(filter.accept(DIR, "photo."));
        assertFalse(filter.accept(DIR, ""));
        assertFalse(filter.accept(DIR, null));

        // With no extensions the filter lets everything through, including a dot-first name and a
        // null name.
        ExtensionFilter2 all = new ExtensionFilter2((String[]) null);
        assertTrue(all.accept(DIR, ".hidden"));
        assertTrue(all.accept(DIR, null));
    }
}
