/*
 * Stands in for an image source over a range that cannot be served. The constructor passes the
 * parent source's cache to the base class and then throws, so construction never completes. The
 * overrides return null, -1 or false, or throw, only to satisfy the abstract base.
 */
package app.graphics;

import java.io.IOException;

import annotations.NonNull;
import unnamed.FileExtension;
import unnamed.IntRange;
import unnamed.UnsupportedFeatureException;

/**
 * Stub source whose construction always fails
 * with {@link UnsupportedFeatureException}.
 */
public class DisabledStub extends ImageSourceBase {

	DisabledStub(@NonNull ImageSourceBase source, @NonNull IntRange range) {
		super(source.getCache());

		// The range argument is never read, and the throw comes after the super call, which Java
		// requires to run first.
		throw new UnsupportedFeatureException();
	}

	@Override public FileExtension getFormat() {
		return null;
	}

	@Override public String getName() {
		return null;
	}

	@Override public Meta getType() {
		return null;
	}

	@Override protected Source createDelegate() throws IOException {
		return null;
	}

	@Override public long getSize(boolean approximation) {
		return -1;
	}

	@Override protected <G> boolean isSameSource(Loader2<G> loader) {
		return false;
	}

	@Override public String toString() {
		return null;
	}

	@Override public boolean exists(boolean b) {
		return false;
	}

	@Override public Handle getKey() {
		throw new UnsupportedFeatureException();
	}
}
