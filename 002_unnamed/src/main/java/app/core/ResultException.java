/*
 * Wraps a failure together with the Config that owned it, and always keeps the failure as an
 * Exception: an Error goes inside a RuntimeErrorException and any other Throwable inside an
 * UnsupportedOperationException. wrap is the entry point and picks the wrapping by type. log and
 * printTo then write either a short cancelled note or a fuller error report, chosen by
 * isCancelled. All texts come from a strings table filled at class load from two packed blocks.
 */
package app.core;

import java.io.PrintWriter;
import java.util.concurrent.CancellationException;

import javax.management.RuntimeErrorException;

import org.apache.logging.log4j.Logger;

import annotations.NonNull;
import unnamed.CollectionUtil;
import unnamed.Log;

/**
 * Wrapper of a throwable.
 */
public class ResultException extends RuntimeException {

    /**
     * The cause is held in this field, not in Throwable's own cause. The superclass constructor is
     * called with no arguments, so getCause() on this object returns null.
     */
    @NonNull
    public final Throwable cause;

    @NonNull
    public final Exception exception;

    /**
     * The Config whose failure this reports; its toString is written into every log and print
     * output.
     */
    @NonNull private final Config<?> owner;

    private static final String[] strings;

    static {
        // Eleven entries, filled in order from two blocks. The first block is read with key 122
        // and a first segment of 37 chars, the second with key 79 and a first segment of 3 chars.
        final String[] decoded = new String[11];
        int count = 0;
        String data = "";
        int segmentLength = 37;
        int key = 122;
        boolean last = false;
        int offset = -1;
        while (true) {
            offset++;
            decoded[count++] = decode(data.substring(offset, offset + segmentLength), key);
            offset += segmentLength;
            // Within a block, the char after each segment gives the next segment's length. At the
            // end of a block, last decides whether to switch to the second block or stop, so each
            // block is read once.
            if (offset < data.length()) {
                segmentLength = data.charAt(offset);
            } else if (last) {
                break;
            } else {
                // continue with the second encoded block
                last = true;
                data = "";
                segmentLength = 3;
                key = 79;
                offset = -1;
            }
        }
        strings = decoded;
    }

    ResultException(@NonNull final Config<?> owner, @NonNull final Throwable cause, @NonNull final Exception exception) {
        this.owner = owner;
        this.exception = exception;
        this.cause = cause;
    }

    ResultException(@NonNull final Config<?> owner, @NonNull final Throwable cause, @NonNull final Error error) {
        // RuntimeErrorException keeps the Error and reuses its message.
        this(owner, cause, new RuntimeErrorException(error, error.getMessage()));
    }

    /**
     * There are only the subclassed throwables:
     * {@link Exception} and {@link Error}.
     * So a general throwable {@code original} is wrapped in an {@link UnsupportedOperationException}.
     */
    public static RuntimeException wrap(final Config<?> owner,
            final Throwable original, final Throwable cause) {

        // Error and Exception are tested first. Only a Throwable that is neither reaches the
        // UnsupportedOperationException, which carries original as its cause.
        if (original instanceof Error) {
            return new ResultException(owner, cause, (Error) original);
        }
        if (original instanceof Exception) {
            return new ResultException(owner, cause, (Exception) original);
        }
        return new ResultException(owner, cause, new UnsupportedOperationException(
                strings[10], original));
    }

    /**
     * A cancellation is logged as one info line naming the owner. Any other failure becomes four
     * error lines: a header, the owner, the exception and a description of cause.
     */
    public void log(Logger logger) {
        if (isCancelled()) {
            logger.info(strings[3] + owner.toString());
        } else {
            logger.error(strings[0]);
            logger.error(strings[9] + owner.toString());
            logger.error(CollectionUtil.format(strings[5], new Object[] {exception}));
            logger.error(Log.describe(cause, strings[1]));
        }
    }

    /**
     * Makes the same choice in the same order as log, but appends to writer and adds nothing
     * between the pieces.
     */
    public void printTo(PrintWriter writer) {
        if (isCancelled()) {
            writer.append(strings[4] + owner.toString());
        } else {
            writer.append(strings[2]);
            writer.append(strings[7] + owner.toString());
            writer.append(CollectionUtil.format(strings[8], new Object[] {exception}));
            writer.append(Log.describe(cause, strings[6]));
        }
    }

    /**
     * Looks only at the exception and one level of its cause; a CancellationException nested
     * deeper is not seen.
     */
    private boolean isCancelled() {
        if (exception instanceof CancellationException) {
            return true;
        }
        if (exception.getCause() instanceof CancellationException) {
            return true;
        }
        return false;
    }

    /** Decodes one obfuscated string segment. */
    private static String decode(final String encoded, final int key) {
        final char[] chars = encoded.toCharArray();
        int index = 0;
        do {
            final int mask;
            switch (index % 7) {
                case 0:
                    mask = 104;
                    break;
                case 1:
                    mask = 47;
                    break;
                case 2:
                    mask = 124;
                    break;
                case 3:
                    mask = 46;
                    break;
                case 4:
                    mask = 106;
                    break;
                case 5:
                    mask = 102;
                    break;
                default:
                    mask = 44;
                    break;
            }
            chars[index] = (char) (chars[index] ^ (key ^ mask));
            index++;
        } while (index < chars.length);
        return new String(chars).intern();
    }
}
