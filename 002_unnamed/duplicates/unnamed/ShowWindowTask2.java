package unnamed;

class ShowWindowTask2 implements Runnable {
  
  final MainFrame2 frame;
  
  /**
   * Text displayed by the progress dialog.
   */
  private static final String windowTitle;
  static { 
    char[] chars = "".toCharArray();
    int index = 0;
    do {
      int mask;
      switch (index % 7) {
        case 0:
          mask = 17;
          break;
        case 1:
          mask = 53;
          break;
        case 2:
          mask = 125;
          break;
        case 3:
          mask = 69;
          break;
        case 4:
          mask = 65;
          break;
        case 5:
          mask = 24;
          break;
        default:
          mask = 34;
          break;
      }
      chars[index] = (char) (chars[index] ^ (85 ^ mask));
      index++;
    } while (index < chars.length);
    windowTitle = new String(chars).intern();
  }
  
  ShowWindowTask2(MainFrame2 frame) {
    this.frame = frame;
  }
  
  @Override
  public void run() {
    // Only act when the dialog is hidden
    if (!frame.progressDialog.isVisible()) {
      frame.progressDialog.setVisible(true);
      frame.progressDialog.setTitle(windowTitle);
      frame.progressDialog.setIndeterminate(true);
    }
  }
  
}
