package unnamed;

import annotations.NonNull;

import java.nio.file.Path;
import java.nio.file.WatchKey;
import java.util.Objects;

import rv3D.NotNull;

/*
 *  this class contains the information about a directory that is being scanned for changes in files.
 */
public record WatchedDirectory(@NonNull @NotNull WatchKey key, @NonNull @NotNull Path directory) {
	public WatchedDirectory(@NonNull WatchKey key, @NonNull Path directory) {
		this.key = Objects.requireNonNull(key);
		this.directory = Objects.requireNonNull(directory);
	}

	@NonNull
	public WatchKey getKey() {
		return key;
	}

	@NonNull
	public Path getDirectory() {
		return directory;
	}

}
