package unnamed;

class ReportTask implements Runnable {
  
  final MainFrame2 frame;
  
  private static final String[] labels;
  static { 
    String[] table = new String[8];
    int count = 0;
    String raw = "";
    int extent = raw.length();
    int size = 4;
    int ptr = -1;
    int key = 120;
    boolean lastBlock = false;
    // Each segment is preceded by its length; two encoded blocks are read
    while (true) {
      ptr++;
      char[] chars = raw.substring(ptr, ptr + size).toCharArray();
      int index = 0;
      do {
        int mask;
        switch (index % 7) {
          case 0:
            mask = 67;
            break;
          case 1:
            mask = 78;
            break;
          case 2:
            mask = 22;
            break;
          case 3:
            mask = 34;
            break;
          case 4:
            mask = 54;
            break;
          case 5:
            mask = 38;
            break;
          default:
            mask = 84;
            break;
        }
        chars[index] = (char) (chars[index] ^ (key ^ mask));
        index++;
      } while (index < chars.length);
      table[count++] = new String(chars).intern();
      if ((ptr += size) < extent) {
        size = raw.charAt(ptr);
        continue;
      }
      if (lastBlock) {
        break;
      }
      raw = "";
      extent = raw.length();
      size = 20;
      ptr = -1;
      key = 92;
      lastBlock = true;
    }
    labels = table;
  }
  
  ReportTask(MainFrame2 frame) {
    this.frame = frame;
  }

  @Override
  public void run() {
    frame.progressDialog.setVisible(false);
    
    LocalizedMessage msg = new LocalizedMessage(labels[1]);
    frame.project.getStatusBar().show(msg, 3, null);
    String duration = DateUtil.formatDuration(DateUtil.roundMillis(frame.startTime));
    frame.statusLog.setStatus(labels[2], labels[7] + duration);
    Log.logger.info(labels[4] + duration);
    frame.statusLog.setStatus(labels[0], labels[5]);
    
    // Show results to user
    String part = frame.statusLog.getText();
    DetailDialog pop = new DetailDialog(LocalizedMessage.format(labels[3], new Object[0]), msg.toString(),
        part, frame);
    pop.saveToFile(labels[6]);
    pop.setVisible(true);
    
    if (frame.viewPane != null) {
      frame.viewPane.commitChanges();
    }
  }

}
