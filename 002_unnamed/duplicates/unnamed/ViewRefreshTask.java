package unnamed;

class ViewRefreshTask implements Runnable {
  
  final MainFrame2 frame;
  
  ViewRefreshTask(MainFrame2 frame) {
    this.frame = frame;
  }
  
  @Override
  public void run() {
    frame.resultsPanel.refresh();
  }
  
}
