/*
 * Checks that KeyedSource.mapKeys wraps a source so every key is mapped before it reaches the
 * underlying source. Lookups, stream contents and key text come from the wrapped source, while the
 * key class and null checks belong to the wrapper. NamedEntries is a small remote source whose
 * entry content is its own name, so each result shows which key arrived.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;

class KeyMappedSourceTest {

    /** A remote source of named entries whose content is the entry's own name. */
    private static final class NamedEntries implements KeyedSource<String> {
        /**
         * Only these two names exist, so only the integer keys 3 and 8 map to entries.
         */
        private final Set<String> names = Set.of("tile-3", "tile-8");

        @Override public boolean isRemote() { return true; }
        @Override public boolean exists(String key) { return names.contains(key); }
        @Override public CompletableFuture<InputStream> openStream(String key) {
            // The stream holds the key's UTF-8 bytes, so reading it back shows the mapped key.
            return CompletableFuture.completedFuture(new ByteArrayInputStream(key.getBytes(StandardCharsets.UTF_8)));
        }
        @Override public Class<String> getKeyClass() { return String.class; }
        /**
         * The angle brackets show that the wrapper's keyToString went through this method.
         */
        @Override public String keyToString(String key) { return "<" + key + ">"; }
    }

    @Test
    void everyKeyIsMappedBeforeItReachesTheSource() throws Exception {
        NamedEntries names = new NamedEntries();
        // Integer keys become "tile-" names; the Integer class is given as the new key class.
        KeyedSource<Integer> tiles = names.mapKeys(i -> "tile-" + i, Integer.class);

        assertTrue(tiles.exists(3));
        // 4 maps to "tile-4", which is not in the set.
        assertFalse(tiles.exists(4));
        // The future is already complete, so get returns at once; try-with-resources closes the
        // stream.
        try (InputStream in = tiles.openStream(8).get()) {
            assertEquals("tile-8", new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        // 3 is mapped to "tile-3" first, then wrapped in brackets by the source.
        assertEquals("<tile-3>", tiles.keyToString(3));
        assertEquals(Integer.class, tiles.getKeyClass());
        assertTrue(tiles.isRemote(), "remoteness is the source's");
        // mapKeys returns a KeyMappedSource whose getSource is the same NamedEntries instance.
        assertSame(names, ((KeyMappedSource<Integer, String>) tiles).getSource());
    }

    @Test
    void nullKeysAndMissingPartsAreRefused() {
        NamedEntries names = new NamedEntries();
        KeyedSource<Integer> tiles = names.mapKeys(i -> "tile-" + i, Integer.class);
        // Concatenating null would give "tile-null", not throw, so the NullPointerException comes
        // from the wrapper refusing the key.
        assertThrows(NullPointerException.class, () -> tiles.exists(null));
        // Each constructor argument is refused when null: the mapping here, the key class and the
        // source in the next two lines.
        assertThrows(NullPointerException.class, () -> new KeyMappedSource<Integer, String>(null, Integer.class, names));
        assertThrows(NullPointerException.class, () -> new KeyMappedSource<Integer, String>(i -> "x", null, names));
        assertThrows(NullPointerException.class, () -> new KeyMappedSource<Integer, String>(i -> "x", Integer.class, null));
    }
}
