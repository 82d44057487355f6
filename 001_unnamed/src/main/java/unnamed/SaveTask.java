/*
 * Saves a DocumentNode to a path on the background thread, passing this task to save so progress
 * can be reported. Once save returns, it reports and publishes 100 and marks the panel listener
 * inactive.
 */
package unnamed;

import java.nio.file.Path;

class SaveTask extends ProgressTask {
  final SaveController listener3;
  private final DocumentNode writer;
  private final Path target;

  SaveTask(final SaveController listener, ProgressPanel panel, DocumentNode dest, Path file) {
    super(panel);
    listener3 = listener;
    writer = dest;
    target = file;
  }

  @Override
  public Integer doInBackground() {
    super.doInBackground();
    publish(0);
    writer.save(target, this, true);
    reportProgress(Math.min(100, 100));
    publish(Math.min(100, 100));
    if (listener != null) {
      listener.setActive(false);
    }

    return null;
  }
}
