/*
 * Path implementation that forwards each Path operation to a wrapped delegate. The delegate is
 * given directly, or obtained by resolving a URI or a string through Paths.get. Only toFile
 * changes the result, passing the delegate's File through PathUtil.plainFile. Derived paths such
 * as getParent, resolve or normalize come straight from the delegate, so they are not wrapped.
 * equals, hashCode and toString are not overridden, so they keep Object's identity-based
 * behaviour.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.file.FileSystem;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Iterator;

/**
 * A Path that wraps another Path.
 */
class PathWrapper implements Path {

	// what we wrap
	private Path delegate;

	PathWrapper(Path delegate) {
		this.delegate = delegate;
	}

	/**
	 * Paths.get(URI) throws IllegalArgumentException or FileSystemNotFoundException for URIs it
	 * cannot map, and that exception leaves this constructor.
	 */
	PathWrapper(URI uri) {
		this(Paths.get(uri));
	}
	/**
	 * Paths.get(String) throws InvalidPathException for strings the default file system rejects.
	 */
	PathWrapper(String path) {
		this(Paths.get(path));
	}

	@Override
	public FileSystem getFileSystem() { return delegate.getFileSystem(); }

	@Override
	public boolean isAbsolute() { return delegate.isAbsolute(); }

	@Override
	public Path getRoot() { return delegate.getRoot(); }

	@Override
	public Path getFileName() { return delegate.getFileName(); }

	@Override
	public Path getParent() { return delegate.getParent(); }

	@Override
	public int getNameCount() { return delegate.getNameCount(); }

	@Override
	public Path getName(int index) { return delegate.getName(index); }

	@Override
	public Path subpath(int beginIndex, int endIndex) {
		return delegate.subpath(beginIndex, endIndex);
	}

	@Override
	public boolean startsWith(Path other) { return delegate.startsWith(other); }

	@Override
	public boolean startsWith(String other) { return delegate.startsWith(other); }

	@Override
	public boolean endsWith(Path other) { return delegate.endsWith(other); }

	@Override
	public boolean endsWith(String other) { return delegate.endsWith(other); }

	@Override
	public Path normalize() { return delegate.normalize(); }

	@Override
	public Path resolve(Path other) { return delegate.resolve(other); }

	@Override
	public Path resolve(String other) { return delegate.resolve(other); }

	@Override
	public Path resolveSibling(Path other) { return delegate.resolveSibling(other); }

	@Override
	public Path resolveSibling(String other) { return delegate.resolveSibling(other); }

	@Override
	public Path relativize(Path other) { return delegate.relativize(other); }

	@Override
	public URI toUri() { return delegate.toUri(); }

	@Override
	public Path toAbsolutePath() { return delegate.toAbsolutePath(); }

	@Override
	public Path toRealPath(LinkOption... options) throws IOException { return delegate.toRealPath(options); }

	/**
	 * Because the result is a File, calling toFile().toPath() yields a path from the default file
	 * system, not this wrapper.
	 */
	@Override
	public File toFile() { return PathUtil.plainFile( delegate.toFile() ); }

	@Override
	public WatchKey register(WatchService watcher, WatchEvent.Kind<?>[] events, WatchEvent.Modifier... modifiers)
			throws IOException {
		return delegate.register(watcher, events, modifiers);
	}

	@Override
	public WatchKey register(WatchService watcher, WatchEvent.Kind<?>... events) throws IOException {
		return delegate.register(watcher, events);
	}

	/**
	 * Yields the delegate's own name elements, which are not wrapped.
	 */
	@Override
	public Iterator<Path> iterator() { return delegate.iterator(); }

	/**
	 * Ordering is whatever the wrapped path's provider defines.
	 */
	@Override
	public int compareTo(Path other) { return delegate.compareTo(other); }
}
