package unnamed;

import java.nio.file.Path;

import cadex.Base_UTF16String;
import cadex.Base_Writer;
import cadex.ModelData_Model;

/**
 * Writes a CAD model to a file with a writer of the CAD exchange library; subclasses create the writer of their
 * format.
 */
public abstract class ExporterBase {

    /**
     * Only the array reference is volatile; writes into its elements are not covered.
     */
    private static volatile int[] flags;

    public static int[] getFlags() {
        return flags;
    }

    public static void setFlags(int[] values) {
        flags = values;
    }

    /** a writer of the format, set up with its parameters */
    protected abstract Base_Writer createWriter() throws InstantiationException, IllegalAccessException;

    /**
     * Writes the model.
     * @return true if the writer took the model and wrote the file
     */
    public boolean export(ModelData_Model model, Path file) {
        try {
            Base_Writer writer = createWriter();
            // A model the writer rejects leaves no file written.
            if (!writer.Transfer(model)) {
                Log.logger.error("the writer did not take the model for " + file);
                return false;
            }
            boolean written = writer.WriteFile(new Base_UTF16String(file.toString()));
            if (!written) {
                Log.logger.error("cannot write " + file);
            }
            return written;
        } catch (InstantiationException | IllegalAccessException e) {
            Log.logger.error("no writer for " + file, e);
            return false;
        }
    }
}
