package unnamed;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * The plug-in loader (LoadOptions2) finds a plug-in's resource packages by reading its
 * ExtensionInfo annotation at run time.
 */
class ExtensionInfoTest {

    @ExtensionInfo(classNames = {"demo.Main"}, packageNames = {"demo/icons", "demo/texts"})
    static class AnnotatedPlugin {
    }

    static class PlainPlugin {
    }

    @Test
    void pluginPackagesAreReadableAtRunTime() {
        assertTrue(AnnotatedPlugin.class.isAnnotationPresent(ExtensionInfo.class));
        assertArrayEquals(new String[] {"demo/icons", "demo/texts"},
                AnnotatedPlugin.class.getAnnotation(ExtensionInfo.class).packageNames());
        assertFalse(PlainPlugin.class.isAnnotationPresent(ExtensionInfo.class));
    }
}
