package app.core;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import unnamed.FileExtension;

/**
 * The descriptor of a source that has no data: its stream is empty.
 */
public class EmptyDescriptor implements Descriptor {

    @Override
    public FileExtension getContext() {
        return FileExtension.EMPTY;
    }

    @Override
    public InputStream openData() {
        // A fresh stream on each call, so every caller reads from the start.
        return new ByteArrayInputStream(new byte[0]);
    }
}
