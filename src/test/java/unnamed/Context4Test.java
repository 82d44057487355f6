/*
 * Checks that a Context4 record persisted to a temporary properties file is reported unsaved both
 * after its transform is set and after it is cleared.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Path;

import org.jogamp.vecmath.Matrix4d;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class Context4Test {

    @Test
    void settingOrClearingTheTransformMarksTheRecordUnsaved(@TempDir Path dir) {
        Context4 document = new Context4(dir.resolve("doc.properties"));
        document.persist();
        document.setTransform(new Matrix4d(1, 0, 0, 2, 0, 1, 0, 3, 0, 0, 1, 4, 0, 0, 0, 1));
        assertFalse(document.isSaved());
        // Persisting again in between means the second check depends only on clearing the
        // transform with null.
        document.persist();
        document.setTransform(null);
        assertFalse(document.isSaved());
    }
}
