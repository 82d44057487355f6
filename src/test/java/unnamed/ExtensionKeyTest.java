/*
 * Checks that ExtensionKey.DEFAULT matches files of any extension, whether given as a File or a
 * Path.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class ExtensionKeyTest {

    @Test
    void theDefaultKeyMatchesAnyExtension() {
        assertTrue(ExtensionKey.DEFAULT.matches(new File("scan.txt")));
        // accepts takes a Path where matches takes a File; both succeed for an unrelated
        // extension.
        assertTrue(ExtensionKey.DEFAULT.accepts(Path.of("scan.png")));
    }
}
