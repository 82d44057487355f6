/*
 * Exports one entity of a document to a file as a background progress task. doInBackground checks
 * that the projector's document model is a PathRegistry, then exports through a single isolation
 * filter on model.sourceEntity. The exported count and bounds come back in a ConfigMap and are
 * stored on the shared DocumentNode. Outcome messages are then added to the ImportResult log, and
 * progress is driven to 100. Every user-visible string is read from stringTable, which the static
 * initializer fills when the class loads.
 */
package unnamed;

import app.effect.IsolationMode;

import app.effect.IsolationNode;

import app.graphics.FilterMode;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

class ExportTask2 extends ProgressTask {

  final DocumentNode model;
  private final Projector3 document2;
  private final Path file;
  private final FileFormat2 options4;
  private final ImportResult log;

  ExportTask2(DocumentNode fileNode, ProgressPanel panel, Projector3 document, Path file, FileFormat2 options, ImportResult job2) {
    super(panel);
    this.model = fileNode;
    document2 = document;
    this.file = file;
    options4 = options;
    log = job2;
  }

  @Override
  public Integer doInBackground() {
    // Captured before super.doInBackground() runs; a null result here decides whether the
    // zero-count branch below adds a second message.
    Diagnostics[] flags = Polyline.getFlags();
    super.doInBackground();

    publish(0);
    if (listener != null) {
      listener.show(true, true, true, LocalizedString.format(stringTable[4]), 0);
      ExportTaskAction action = new ExportTaskAction(this, "");
      listener.setAction(action);
    }

    // When the projector has no document, tree stays null and the guard below ends the task.
    AbstractStore tree = null;
    ModelDocument doc = document2.getDocument();
    if (doc != null) {
      tree = doc.getModel();
    }
    // Ending here skips the progress, log and listener updates at the end of the method, so the
    // panel is not marked inactive on this path.
    if (tree == null || !(tree instanceof PathRegistry)) {
      Log.Logs.error(stringTable[2]);
      return null;
    }
    PathRegistry tree2 = (PathRegistry) tree;
    List filters = new ArrayList<>();
    // One ISOLATE filter limits the export to model.sourceEntity alone.
    filters.add(new IsolationNode(model.sourceEntity, IsolationMode.ISOLATE));
    AppContext3 ac = model.getAppContext();
    // Filter quality comes from the model's app context, or falls back to
    // FilterMode.pickableFilterPointQuality when there is none; this task is passed so export can
    // report progress through it.
    ConfigMap result = tree2.export(filters, false, 0, file, this, document2, (ac != null) ? ac.getFilterQuality() : FilterMode.pickableFilterPointQuality, options4);
    // Both fields are reset before the result is read, so a null result leaves a count of 0 and
    // null bounds and falls into the zero-count branch.
    model.exportBounds = null;
    model.exportedCount = 0;
    if (result != null) {
      model.exportedCount = (Integer) result.get(stringTable[1]);
      model.exportBounds = (BoundingBox2) result.get(stringTable[5]);
    }

    // With nothing exported, stringTable[0] is logged, plus stringTable[3] only when flags was
    // null; otherwise only stringTable[3] is logged. In each case the path is shortened to 40
    // characters.
    if (model.exportedCount == 0) {
      log.addMessage(LocalizedString.format(stringTable[0], FileUtils2.abbreviate(file, 40)));
      if (flags == null) log.addMessage(LocalizedString.format(stringTable[3], FileUtils2.abbreviate(file, 40)));
    } else {
      log.addMessage(LocalizedString.format(stringTable[3], FileUtils2.abbreviate(file, 40)));
    }

    reportProgress(Math.min(100, 100));
    publish(Math.min(100, 100));
    log.setProgressValue(Float.valueOf(100));
    if (listener != null) {
      listener.setActive(false);
    }
    return null;
  }

  /**
   * Six entries, filled in order by the static initializer below.
   */
  private final static String stringTable[];
  // Decodes the string table.
  static {
    // Each chunk in data is preceded by a character holding its length. Every character of a chunk
    // is XORed with key ^ salt, where salt cycles through seven values by index % 7, and the
    // interned result goes into the next table slot.
    String[] table = new String[6];
    int count = 0;
    String data = "";
    int length = ""
        .length();
    char chunkLength = '\u001c';
    int pos = -1;
    outer:
    while (true) {
      int key = 22;
      pos++;
      String chunk = data.substring(pos, pos + chunkLength);
      int mode = -1;
      while (true) {
        int state = mode;
        int stateCopy = mode;
        char[] chars = chunk.toCharArray();
        int charCount = chars.length;
        int index = 0;
        int limit = charCount;
        char[] buffer = chars;
        int keyCopy = key;
        int pending;
        if (charCount <= 1) {
          pending = 0;
        } else {
          pending = 1;
        }
        while (true) {
          if (pending != 0) {
            int limitCopy = limit;
            char[] bufferCopy = buffer;
            int keyAlias = keyCopy;
            limit = limitCopy;
            if (limitCopy <= index) {
              String decoded = new String(buffer).intern();
              int limitAlias = limit;
              // A state of -1 marks the first data pass, which uses key 22; when its chunks run
              // out, the decoder switches to a second data string with key 10 and state 0.
              // stringTable is assigned only after that second pass is used up.
              switch (state) {
                case 0:
                  table[count++] = decoded;
                  if ((pos += chunkLength) < length) {
                    chunkLength = data.charAt(pos);
                    break;
                  }
                  stringTable = table;
                  break outer;
                default:
                  table[count++] = decoded;
                  if ((pos += chunkLength) < length) {
                    chunkLength = data.charAt(pos);
                    continue outer;
                  }
                  data = "";
                  length = ""
                      .length();
                  chunkLength = '\u001e';
                  pos = -1;
                  break;
              }
              key = 10;
              pos++;
              chunk = data.substring(pos, pos + chunkLength);
              mode = 0;
              break;
            }
            pending = 0;
            continue;
          }
          int xorKey = keyCopy;
          char[] work = buffer;
          int position = index;
          while (true) {
            char[] target = work;
            int targetIndex = position;
            int currentKey = xorKey;
            char original = work[position];
            int salt;
            switch (index % 7) {
              case 0:
                salt = 16;
                break;
              case 1:
                salt = 87;
                break;
              case 2:
                salt = 46;
                break;
              case 3:
                salt = 10;
                break;
              case 4:
                salt = 93;
                break;
              case 5:
                salt = 8;
                break;
              default:
                salt = 59;
                break;
            }
            target[targetIndex] = (char) (original ^ (currentKey ^ salt));
            index++;
            if (keyCopy != 0) {
              pending = 1;
              break;
            }
            xorKey = keyCopy;
            work = buffer;
            position = keyCopy;
          }
        }
      }
    }
  }
}
