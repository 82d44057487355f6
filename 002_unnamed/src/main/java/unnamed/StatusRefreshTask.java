package unnamed;

class StatusRefreshTask implements Runnable {

  final ModelViewPanel panel;
  
  StatusRefreshTask(final ModelViewPanel panel) {
    this.panel = panel;
  }
  
  @Override
  public void run() {
    panel.changeListener.refresh();
  }
  
}
