// Stand-in for the license4j licence library (com.license4j), which is not on Maven Central; it always refuses.
package com.license4j;

/**
 * Default {@link FloatingLicenseInvalidHandler}: writes its message to the error stream and, when asked to, ends the program.
 */
public class DefaultFloatingLicenseInvalidHandlerImpl implements FloatingLicenseInvalidHandler {

    private final String message;
    private final boolean exit;

    public DefaultFloatingLicenseInvalidHandlerImpl(String message, boolean exit) {
        this.message = message;
        this.exit = exit;
    }

    @Override
    public void floatingLicenseInvalid(License license) {
        System.err.println(message);
        if (exit)
            System.exit(1);
    }
}
