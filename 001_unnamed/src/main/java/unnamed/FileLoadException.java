/*
 * Unchecked exception that records the LineSource, file and index where loading failed, carrying
 * either a message or a wrapped exception as its cause.
 */
package unnamed;

import java.io.File;

class FileLoadException extends RuntimeException
{

    private File file;
    private int index;
    final LineSource owner;

    public FileLoadException(LineSource source, String s, File file, int index)
    {
        super(s);
        owner = source;
        this.file = file;
        this.index = index;
    }

    public FileLoadException(LineSource source, Exception exception, File file, int index)
    {
        super(exception);
        owner = source;
        this.file = file;
        this.index = index;
    }
}
