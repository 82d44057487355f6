/*
 * Runs on the event thread and writes the path's string form into the owning dialog's path field.
 */
package unnamed;

import java.nio.file.Path;

class PathUpdateTask implements Runnable {

	final PathFieldListener owner;
	private final Path path;

	PathUpdateTask(PathFieldListener owner, Path path) {
		this.owner = owner;
		this.path = path;
	}

	@Override
	public void run() {
		PathFieldListener.getOwner(this.owner).pathField.setText(path.toString());
	}
}
