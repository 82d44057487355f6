/*
 * Runnable that, each time it runs, asks its SceneManager to flush pending entries.
 */
package unnamed;

class RefreshTask implements Runnable {
  final SceneManager owner;

  RefreshTask(SceneManager sceneManager) {
    owner = sceneManager;
  }

  @Override
  public void run() {
    owner.flushPendingEntries();
  }
}
