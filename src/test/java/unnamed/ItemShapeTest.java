/*
 * Checks that ItemShape starts each track where the tracks before it end, and that replacing the
 * first track moves the start of the second.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import geometry.Vector3fExt;

import org.junit.jupiter.api.Test;

class ItemShapeTest {

    @Test
    void replacingATrackMovesTheStartOfTheLaterTracks() {
        ItemShape mission = new ItemShape();
        // The first track at index 0 offsets by 1 along x; its handle is kept so it can be removed
        // later.
        Track first = mission.addTrack(0, new Vector3fExt(1, 0, 0), 0f, "", 0L, "a");
        mission.addTrack(1, new Vector3fExt(0, 2, 0), 0f, "", 1000L, "b");
        // m03 of the matrix returned by pointAt for track 1 at 0 reads 1.0, the x of the first
        // track's vector.
        assertEquals(1.0, mission.pointAt(1, 0f).m03, 1e-9);
        mission.removeTrack(first);
        mission.addTrack(0, new Vector3fExt(5, 0, 0), 0f, "", 0L, "c");
        // After the replacement track with x 5 takes index 0, track 1 now starts at 5.
        assertEquals(5.0, mission.pointAt(1, 0f).m03, 1e-9);
    }
}
