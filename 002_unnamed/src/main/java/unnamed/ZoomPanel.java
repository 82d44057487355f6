/*
 * Builds a panel that wraps a ContentController canvas showing one selected node, with a toolbar
 * of four buttons above it, and forwards most getters and setters to that canvas. The constructor
 * wires the canvas into the AppContext2, sets its caption and subtitle from the editor's name and
 * description, and makes this panel the action listener of every button. actionPerformed picks a
 * branch from the action command: refresh the layout, step the site's zoom between bounds, reset
 * the view, or log and mark the site modified. A static Counter2 array serves as a shared flag
 * that decides whether branches stop early. Text comes from a static 40-entry table filled by the
 * static initializer.
 */
package unnamed;

import annotations.NonNull;
import geometry.Point3dExt;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JPanel;

public class ZoomPanel extends JPanel implements ActionListener {

  private static final long serialVersionUID = 1L;
  private Listenable editor;
  private JPanel parentPanel;
  protected final ContentController canvas;

  /**
   * Pixel size passed to ButtonFactory for each toolbar icon.
   */
  private int iconSize = 32;
  /**
   * zoomLevel moves by zoomDelta on each step and reverses at minZoom and maxZoom. With these
   * defaults, successive steps give 300, 400, 300, 200, 300.
   */
  private int minZoom = 200;
  private int maxZoom = 400;
  private int zoomLevel = 200;
  private int zoomStep = 100;
  private int zoomDelta = 100;
  /**
   * Static, so it is shared by every ZoomPanel. The shown code only tests it for null, and null
   * makes several branches return early.
   */
  private static Counter2[] sharedState = null;
  /**
   * Indexes are fixed positions in the order the static initializer decodes the segments.
   */
  private static final String[] stringTable;

  @NonNull
  public ContentController getCanvas() {
    return canvas;
  }

  public void setCanvasFlag(boolean flag) {
    this.canvas.setFlag(flag);
  }

  public void setCanvasLocked(boolean locked) {
    this.canvas.setLocked(locked);
  }

  /**
   * Offsets are multiplied by the canvas scale before rendering, e.g. an xOffset of 10 at scale
   * 1.5 becomes 15. Nothing is drawn when there is no canvas.
   */
  public void drawScaled(Point3dExt arrow, AppConfig nodeColor, float xOffset, float yOffset) {
    if(this.canvas == null) {
      return;
    }
    float scale = (float) this.canvas.getScale();
    this.canvas.render(arrow, nodeColor, xOffset * scale, yOffset * scale);
  }

  public void setSite(Listenable mb) {
    this.canvas.setSite(mb);
  }

  public Listenable getSite() {
    return this.canvas.getSite();
  }

  public ChangeNotice getSelection() {
    return this.canvas.getSelection();
  }

  public double getScale() {
    return this.canvas.getScale();
  }

  public void setSelection(ChangeNotice du) {
    this.canvas.setSelection(du);
  }

  /**
   * First asks the editor's context to fire the apply-node action. When fire returns the
   * Boolean.FALSE instance, the dispatch is submitted to a new single-thread executor, and the
   * method returns there if the shared state is null; otherwise it also dispatches synchronously.
   */
  public void applyNodeToSite(ChangeNotice selection) {
    final Counter2[] state = getSharedState();
    if(this.canvas != null) {
      Object queryResult = this.editor.getContext().fire(ActionType.APPLY_NODE_IN_SITE_LEVEL_COMPONENT, selection);
      // The map carries both the canvas and the selection, under two table keys, to the dispatched
      // action.
      final PropertyMap properties = new PropertyMap();
      properties.put(stringTable[24], this.canvas);
      properties.put(stringTable[20], selection);
      if(queryResult == Boolean.valueOf(false)) {
        Executors.newSingleThreadExecutor().submit(() -> editor.getContext().dispatch(ActionType.APPLY_NODE_IN_SITE_LEVEL_COMPONENT, properties));
        if(state == null) {
          return;
        }
      }

      this.editor.getContext().dispatch(ActionType.APPLY_NODE_IN_SITE_LEVEL_COMPONENT, properties);
    }
  }

  /**
   * Any exception during setup is caught and logged, so a failure leaves a partly built panel
   * rather than propagating. The shared-state check at the end runs either way.
   */
  public ZoomPanel(AppContext2 context, ChangeNotice selection, final Listenable editor) {
    final Counter2[] state = getSharedState();
    this.canvas = new ContentController(context, LayoutMode.AUTOMATIC, "");

    try {
      // A second, separate ContentController is created only to be added as a context listener; it
      // is not the canvas shown in this panel.
      context.addListener(new ContentController(context, LayoutMode.AUTOMATIC, ""));
      this.canvas.resetView();
      this.canvas.showNode(selection, null, null);
      // Without an editor, the name and description fall back to fixed table entries.
      String name;
      if(editor != null) {
        name = editor.getName();
      } else {
        name = stringTable[5];
      }

      String description;
      resolveDescription: {
        try {
          if(editor != null) {
            description = editor.getDescription();
            break resolveDescription;
          }
        } catch (Exception e) {
          // The rethrown exception reaches the outer handler, which logs it and skips the rest of
          // the layout setup, including the editor assignment.
          throw checkedException(e);
        }

        description = stringTable[14];
      }

      this.canvas.setCaption(stringTable[9] + name);
      this.canvas.setSubtitle(stringTable[30] + description);
      this.canvas.setShowGrid(true);
      context.register(this.canvas);
      this.editor = editor;
      this.parentPanel = this;
      new Font(stringTable[15], Font.PLAIN, 3);
      this.setLayout(new BorderLayout());
      // Zoom-in and zoom-out go into a left-aligned FlowLayout panel and reset and help into a
      // right-aligned one, each with a 5px horizontal and 2px vertical gap.
      JPanel toolbar = new JPanel();
      toolbar.setLayout(new BorderLayout(0, 0));
      JPanel leftButtons = new JPanel();
      leftButtons.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 2));
      toolbar.add(leftButtons, stringTable[33]);
      JPanel rightButtons = new JPanel();
      rightButtons.setLayout(new FlowLayout(FlowLayout.RIGHT, 5, 2));
      toolbar.add(rightButtons, stringTable[6]);
      // Each button gets two icons from the resource loader, combined into one list for
      // ButtonFactory, plus a mouse listener built with this panel and this panel as its
      // ActionListener.
      List zoomInIcons = ButtonFactory.toList(context.getResourceLoader().getIcon((Object)stringTable[12], stringTable[17]), context.getResourceLoader().getIcon((Object)stringTable[16], stringTable[8]));
      JButton zoomInButton = ButtonFactory.createButton(LocalizedMessage.EMPTY, zoomInIcons, "", stringTable[26], null, new LocalizedMessage(stringTable[22]), this.iconSize);
      zoomInButton.addMouseListener(new ZoomInHoverListener(this));
      zoomInButton.addActionListener(this);
      leftButtons.add(zoomInButton);
      List zoomOutIcons = ButtonFactory.toList(context.getResourceLoader().getIcon((Object)stringTable[11], stringTable[23]), context.getResourceLoader().getIcon((Object)stringTable[25], stringTable[32]));
      JButton zoomOutButton = ButtonFactory.createButton(LocalizedMessage.EMPTY, zoomOutIcons, "", stringTable[34], null, new LocalizedMessage(stringTable[27]), this.iconSize);
      zoomOutButton.addMouseListener(new ZoomOutHoverListener(this));
      zoomOutButton.addActionListener(this);
      leftButtons.add(zoomOutButton);
      List resetIcons = ButtonFactory.toList(context.getResourceLoader().getIcon((Object)stringTable[13], stringTable[2]), context.getResourceLoader().getIcon((Object)stringTable[29], stringTable[37]));
      JButton resetButton = ButtonFactory.createButton(LocalizedMessage.EMPTY, resetIcons, "", stringTable[28], null, new LocalizedMessage(stringTable[0]), this.iconSize);
      resetButton.addMouseListener(new ResetHoverListener(this));
      resetButton.addActionListener(this);
      rightButtons.add(resetButton);
      List helpIcons = ButtonFactory.toList(context.getResourceLoader().getIcon((Object)stringTable[36], stringTable[4]), context.getResourceLoader().getIcon((Object)stringTable[18], stringTable[35]));
      JButton helpButton = ButtonFactory.createButton(LocalizedMessage.EMPTY, helpIcons, "", stringTable[39], null, new LocalizedMessage(stringTable[1]), this.iconSize);
      helpButton.addMouseListener(new HelpHoverListener(this));
      helpButton.addActionListener(this);
      rightButtons.add(helpButton);
      this.add(toolbar, stringTable[31]);
      this.add(this.canvas, stringTable[7]);
    } catch (Exception e) {
      Log.logger.error(stringTable[38]);
      Log.logger.debug(Log.stackTraceOf(e));
    }

    // The shared state is replaced with a one-slot array only when the global Counter2 count is
    // non-zero; otherwise it keeps its current value.
    if(Counter2.getCount() != 0) {
      setSharedState(new Counter2[1]);
    }

  }

  /**
   * Requires editor to be set, which happens only if the constructor received one and reached its
   * assignment.
   */
  final void setHandCursor() {
    this.editor.setCursor(new Cursor(Cursor.HAND_CURSOR));
  }

  final void restoreDefaultCursor() {
    this.editor.setCursorName(CursorRegistry.defaultCursorName);
  }

  /**
   * Switches on the command's hash, then confirms with equals, and returns for any unmatched
   * command. The labeled blocks chain the branches: with a non-null shared state a branch
   * continues into the ones after it, while with null state each branch stops after its own work.
   */
  @Override
  public void actionPerformed(ActionEvent event) {
    Listenable site = this.canvas.getSite();
    Counter2[] state = getSharedState();
    String command = event.getActionCommand();
    logCommand: {
      stepZoom: {
        switch(command.hashCode()) {
          case -1112098810:
            if(!command.equals(stringTable[10])) {
              return;
            }
            break stepZoom;
          case -226246349:
            if(!command.equals(stringTable[21])) {
              return;
            }
            break logCommand;
          case 591859729:
            if(!command.equals(stringTable[19])) {
              return;
            }

            // Reset bumps the global Counter2 count and continues into the refresh branch only
            // when the shared state is non-null; otherwise it returns right after resetting the
            // view.
            this.canvas.resetView();
            if(state != null) {
              int count = Counter2.getCount();
              count++;
              Counter2.setCount(count);
              break;
            }
            return;
          case 1360003169:
            if(!command.equals(stringTable[3])) {
              return;
            }
            break;
          default:
            return;
        }

        if(site == null) {
          return;
        }

        // Refresh happens only when the site's picker has a migration context whose result
        // position lies inside the canvas at its current scale. Any missing link makes the method
        // return quietly.
        MigrationContext editContext = site.getPicker() == null ? null : site.getPicker().getMigrationContext();
        if(editContext == null || editContext.getResult() == null || !this.canvas.containsPoint(editContext.getResult().getPosition().x, editContext.getResult().getPosition().y, this.canvas.getScale())) {
          return;
        }

        this.revalidate();
        this.canvas.refreshLayout();
        if(state == null) {
          return;
        }
      }

      if(site == null) {
        return;
      }

      // Bounce the zoom level between the minimum and maximum.
      chooseDelta: {
        // zoomDelta persists between calls, so a level strictly between the bounds keeps the last
        // direction. For example, at 300 after reversing at 400, the next step goes to 200.
        if(this.zoomLevel >= this.maxZoom) {
          this.zoomDelta = -this.zoomStep;
          if(state == null) {
            break chooseDelta;
          }
        }
        if(this.zoomLevel <= this.minZoom) {
          this.zoomDelta = this.zoomStep;
        }
      }

      this.zoomLevel += this.zoomDelta;
      site.setZoom(this.zoomLevel, this.zoomLevel);
      this.revalidate();
      if(state == null) {
        return;
      }
    }

    // Logs the raw command, flags the site as modified when one is attached, and revalidates.
    Log.logger.debug(command);
    if(site != null) {
      site.setModified(true);
    }

    this.revalidate();
  }

  public static void setSharedState(Counter2[] state) {
    sharedState = state;
  }

  public static Counter2[] getSharedState() {
    return sharedState;
  }

  /**
   * Returns its argument unchanged, which lets the constructor write a throw statement with the
   * exception it caught.
   */
  private static Exception checkedException(Exception e) {
    return e;
  }

  // Decodes the string table from two encoded blocks of length-prefixed segments.
  static {
    setSharedState(null);
    String[] table = new String[40];
    int count = 0;
    String data = "";
    int dataLength = "".length();
    // The first segment's length comes from this constant. Every later segment is preceded by one
    // character holding its length, which is read at the position just past the previous segment.
    int segmentLength = '\u001f';
    int key = 5;
    int position = -1;
    boolean secondBlock = false;

    while(true) {
      position++;
      char[] chars = data.substring(position, position + segmentLength).toCharArray();
      int index = 0;
      do {
        int mask;
        switch(index % 7) {
          case 0:
            mask = 98;
            break;
          case 1:
            mask = 30;
            break;
          case 2:
            mask = 41;
            break;
          case 3:
            mask = 90;
            break;
          case 4:
            mask = 45;
            break;
          case 5:
            mask = 22;
            break;
          default:
            mask = 98;
        }
        // Each character is XORed with key ^ mask, where the mask cycles with index mod 7. In the
        // first block, index 4 uses 5 ^ 45 = 40.
        chars[index] = (char)(chars[index] ^ (key ^ mask));
        index++;
      } while(index < chars.length);

      table[count++] = new String(chars).intern();
      position += segmentLength;
      if(position < dataLength) {
        segmentLength = data.charAt(position);
        continue;
      }

      // When the first block runs out, the loop restarts on the second block with its own first
      // length and key. After the second block it stops, with count equal to the number of
      // segments decoded.
      if(secondBlock) {
        break;
      }

      secondBlock = true;
      data = "";
      dataLength = "".length();
      segmentLength = '$';
      key = 28;
      position = -1;
    }

    // Assigned only after both blocks are done, so the final field is set exactly once.
    stringTable = table;
  }
}
