// Stand-in for the CAD exchange SDK (package cadex), which Maven Central does not serve: only the members the project calls.
package cadex;

/**
 * Licence of the SDK. This stand-in has no SDK behind it, so no key activates it: Activate always
 * returns false.
 */
public final class LicenseManager {
    private LicenseManager() {
    }

    public static boolean Activate(String key) {
        return false;
    }
}
