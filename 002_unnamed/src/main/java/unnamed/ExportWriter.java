package unnamed;

import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * Binary output of an export: a data stream that tells how many bytes were written so far, so
 * that writers can record offsets of the sections they write.
 */
public class ExportWriter extends DataOutputStream {

    public ExportWriter(OutputStream out) {
        super(out);
    }

    /** Number of bytes written so far. */
    public long position() {
        return size();
    }
}
