// Stand-in for the license4j licence library (com.license4j), which is not on Maven Central; it always refuses.
package com.license4j;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

/**
 * Identifies this computer for node-locked licences.
 */
public final class HardwareID {

    private HardwareID() {
    }

    /** @return an identifier derived from the computer's host name, or null when the name can't be read */
    public static String getHardwareIDFromHostName() {
        try {
            String host = InetAddress.getLocalHost().getHostName();
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(host.getBytes(StandardCharsets.UTF_8));
            return HexFormat.of().withUpperCase().formatHex(digest, 0, 16);
        } catch (UnknownHostException | NoSuchAlgorithmException e) {
            return null;
        }
    }
}
