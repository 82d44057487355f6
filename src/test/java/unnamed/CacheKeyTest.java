/*
 * Checks that cache keys compare equal, with equal hashes, only when station, name and image model
 * all match. A key made hidden never matches, not even itself, and a virtual copy of a station
 * never matches the original.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;

class CacheKeyTest {

    @Test
    void keysOfTheSameStationNameAndModelAreEqual() {
        Element2 station = new Element2(Path.of("scans", "s1"));
        station.setId(7);
        // A non-virtual copy of the station counts as the same station for the key.
        Element2 sameStation = Element2.copyWith(station, false);

        CacheKey key = new CacheKey(station, "preview", ImageModel.PRIMARY, false);
        assertEquals(key, new CacheKey(sameStation, "preview", ImageModel.PRIMARY, false));
        assertEquals(key.hashCode(), new CacheKey(station, "preview", ImageModel.PRIMARY, false).hashCode());
        assertNotEquals(key, new CacheKey(station, "preview", ImageModel.DEFAULT, false));
        assertNotEquals(key, new CacheKey(station, "thumb", ImageModel.PRIMARY, false));
    }

    @Test
    void hiddenKeysAndVirtualTwinsNeverMatch() {
        Element2 station = new Element2(Path.of("scans", "s1"));
        CacheKey hidden = new CacheKey(station, "preview", ImageModel.PRIMARY, true);
        // A hidden key is not equal even to itself.
        assertNotEquals(hidden, hidden);
        assertNotEquals(new CacheKey(station, "preview", ImageModel.PRIMARY, false), hidden);

        // The same station copied as virtual gives a key that differs.
        Element2 virtual = Element2.copyWith(station, true);
        assertNotEquals(new CacheKey(station, "preview", ImageModel.PRIMARY, false),
                new CacheKey(virtual, "preview", ImageModel.PRIMARY, false));
        // A station on another path gives a different key.
        Element2 other = new Element2(Path.of("scans", "s2"));
        assertNotEquals(new CacheKey(station, "preview", ImageModel.PRIMARY, false),
                new CacheKey(other, "preview", ImageModel.PRIMARY, false));
    }
}
