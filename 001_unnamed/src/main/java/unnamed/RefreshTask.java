package unnamed;

class RefreshTask implements Runnable {
  final SceneManager owner;

  RefreshTask(SceneManager paramSceneManager) {
    owner = paramSceneManager;
  }

  @Override
  public void run() {
    owner.flushPendingEntries();
  }
}
