// Stand-in for the Cryptlex LexActivator licence library (com.cryptlex.lexactivator), which is not on Maven Central; it always refuses.
package com.cryptlex.lexactivator;

/**
 * Error of a LexActivator call, with its status code.
 */
public class LexActivatorException extends Exception {

    private final int code;

    public LexActivatorException(int code) {
        super("LexActivator error " + code);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
