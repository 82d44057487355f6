/*
 * A DataSource whose constructor always throws UnsupportedException right after super has run with
 * the source's cache, so new never yields an instance. Its overrides return null, -1 or false, and
 * getLocator throws again.
 */
package app.core;

import java.io.IOException;

import annotations.NonNull;
import unnamed.FileExtension;
import unnamed.Options;
import unnamed.UnsupportedException;

public class StubNode extends DataSource {

    StubNode(@NonNull final DataSource source, @NonNull final Options options) {
        super(source.cache);
        throw new UnsupportedException();
    }

    @Override
    public FileExtension metadata() {
        return null;
    }


    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public Bound getType() {
        return null;
    }

    @Override
    protected Descriptor newDescriptor() throws IOException {
        return null;
    }

    @Override
    public long getLength(final boolean load) {
        return -1L;
    }

    @Override
    protected <G> boolean sameSource(final Config<G> node) {
        return false;
    }

    @Override
    public String toString() {
        return null;
    }

    @Override
    public boolean checkExists(final boolean ignoreParent) {
        return false;
    }

    @Override
    public DockUi getLocator() {
        throw new UnsupportedException();
    }
}
