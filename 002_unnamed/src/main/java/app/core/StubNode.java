package app.core;

import java.io.IOException;

import annotations.NonNull;
import unnamed.FileExtension;
import unnamed.Options;
import unnamed.UnsupportedException;

public class StubNode extends DataSource {

    StubNode(@NonNull final DataSource source, @NonNull final Options options) {
        super(source.context);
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
    public Bound getParent() {
        return null;
    }

    @Override
    protected StreamSource openStream() throws IOException {
        return null;
    }

    @Override
    public long size(final boolean load) {
        return -1L;
    }

    @Override
    protected <G> boolean matches(final Config<G> node) {
        return false;
    }

    @Override
    public String toString() {
        return null;
    }

    @Override
    public boolean isVisible(final boolean ignoreParent) {
        return false;
    }

    @Override
    public DockUi getRoot() {
        throw new UnsupportedException();
    }
}
