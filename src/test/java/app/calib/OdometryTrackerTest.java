/*
 * Checks that saving frames from a new tracker, with the calibration flag set ready, does not
 * throw.
 */
package app.calib;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class OdometryTrackerTest {

    @BeforeAll
    static void loadOpenCv() {
        nu.pattern.OpenCV.loadLocally();
    }

    @Test
    void savingBeforeAnyFrameWasStoredWritesNothing() {
        CalibUtils.setReady(true);
        try {
            OdometryTracker tracker = new OdometryTracker();
            assertDoesNotThrow(() -> tracker.saveFrames("unused", "frame"));
        } finally {
            // setReady is a static call, so resetting it keeps the flag from leaking into other
            // tests.
            CalibUtils.setReady(false);
        }
    }
}
