// Stand-in for the license4j licence library (com.license4j), which is not on Maven Central; it always refuses.
package com.license4j;

/**
 * Told when the periodic online check of a licence key finds it no longer valid.
 */
public interface OnlineLicenseKeyCheckTimerHandler {

    void onlineLicenseKeyCheckFailed(License license);
}
