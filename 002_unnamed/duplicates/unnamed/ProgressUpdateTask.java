package unnamed;

class ProgressUpdateTask implements Runnable {
  
  final MainFrame2 frame;
  
  private final int value;
  
  ProgressUpdateTask(MainFrame2 frame, int value) {
    this.frame = frame;
    this.value = value;
  }
  
  @Override
  public void run() {
    frame.progressDialog.getProgressBar().setValue(value);
  }

}
