/*
 * Runs the context-menu actions for the bonds, items and tasks of a session, each as a static
 * method that takes the main frame and the object acted on. Most bond and item actions first check
 * whether the bond is locked and show an information message instead of acting. Some also read a
 * global flag from BaseItem, which decides whether a message follows the action or whether control
 * carries on. Every user-visible string comes from the labels array, which is built once in the
 * static initializer and indexed by fixed positions.
 */
package unnamed;

import java.awt.Dimension;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import org.jdesktop.swingx.JXTreeTable;

// Actions that can be performed on the bonds, items and tasks of a session.
public class TreeActions {
    // Shows the tasks and their events in a checkable tree, marking the events that contain the bond.
    public static void showEventTree(MainFrame mainFrame, Bond bond) {
        // Read once at entry, so the event loop below uses a single value of the flag for the
        // whole tree.
        int valueA = BaseItem.getFlagA();
        Project project = mainFrame.getSession();
        if (bond.isLocked()) {
            new JOptionPane();
            JOptionPane.showMessageDialog(mainFrame, labels[9], labels[6], JOptionPane.INFORMATION_MESSAGE);
            return;
        } else {
            // The root wraps a fresh RootNode2 that stands for no task; task nodes hang under it
            // and event nodes under those, which gives two levels below the root.
            CheckableTreeTableModel model = new CheckableTreeTableModel(new TreeNode(new RootNode2(), false, false));
            TreeNode root = model.getRootNode();
            ChartOrderItem event = null;
            for (int i = 0; i < project.getTasks().size(); i++) {
                TimelineTask task = project.getTasks().get(i);
                if (task.isActive()) {
                    TreeNode taskNode = new TreeNode(task, false, false);
                    // When the flag is zero the first event is taken without a bounds check.
                    for (int j = 0; (j == 0 && valueA == 0) || (j < task.getElements().size()); j++) {
                        RootNode2 evt = task.getElements().get(j);
                        if (evt.isActive()) {
                            // An event node starts with its second flag set exactly when the
                            // event's bonds include this bond, so the tree opens with those events
                            // marked.
                            boolean contained = evt.getBonds().contains(bond);
                            if (contained) {
                                // Each match overwrites the previous one, so after the loops this
                                // holds the last active event that contains the bond, or null if
                                // there is none.
                                event = evt;
                            }
                            TreeNode eventNode = new TreeNode(evt, contained, true);
                            taskNode.getChildren().add(eventNode);
                        }
                    }
                    root.getChildren().add(taskNode);
                }
            }
            final ChartOrderItem evt = event;
            String title = labels[2];
            JFrame p;
            // With no current context the dialog gets a null owner instead of failing.
            if (AppContext3.getCurrent() != null) {
                p = AppContext3.getCurrent().getFrame();
            } else {
                p = null;
            }
            TreeTableDialog dialog = new TreeTableDialog(p, model, title);
            JXTreeTable treeTable = dialog.getTreeTable();
            // The mouse handler gets the bond, project, found event and dialog, so clicks in the
            // table can act on them after this method returns.
            treeTable.addMouseListener(new TreeMouseHandler(treeTable, bond, project, evt, dialog));
            dialog.setAlwaysOnTop(true);
            dialog.setVisible(true);
        }
    }

    // Opens the editor for the bond unless it is locked.
    public static void openEditor(MainFrame mainFrame, Bond bond) {
        Project project = mainFrame.getSession();
        if (bond.isLocked()) {
            new JOptionPane();
            JOptionPane.showMessageDialog(mainFrame, labels[1], labels[18], JOptionPane.INFORMATION_MESSAGE);
            return;
        } else {
            new EditorFrame(project, bond);
        }
    }

    /**
     * Attaches the item's component to the node selected in the ModelController, handling Entity2
     * and FileNode components separately.
     */
    public static void attachComponent(MainFrame mainFrame, Item item) {
        int valueB = BaseItem.getFlagB();
        Project project = mainFrame.getSession();
        Component2 component = item.getComponent();
        if (component instanceof Entity2) {
            // An Entity2 is removed from its model first; if no node is selected it returns here
            // and stays removed without being attached anywhere.
            ModelController.getInstance().removeModel((ActiveModel) component);
            if (ModelController.getInstance().getSelectedNode() == null) {
                return;
            }
            ModelController.getInstance().attachTo((Entity2) component,
                    ModelController.getInstance().getSelectedNode(), null);
            // When the flag is nonzero, control goes on to the FileNode check below instead of
            // stopping after the entity branch.
            if (valueB == 0) return;
        }
        if (component instanceof FileNode && ModelController.getInstance().getSelectedNode() != null) {
            ModelController.getInstance().attachTo((FileNode) component,
                    ModelController.getInstance().getSelectedNode());
        }
    }

    // Opens the camera editor for the bond; the message is shown when the bond is locked
    // or when the flag is zero.
    public static void openCameraEditor(MainFrame mainFrame, Bond bond) {
        int valueA = BaseItem.getFlagA();
        if (!bond.isLocked()) {
            CameraEditorPanel p = new CameraEditorPanel(labels[13], mainFrame, bond);
            mainFrame.getSession().attach(p);
            p.setVisible(true);
            p.pack();
            if (valueA != 0) {
                return;
            }
        }
        new JOptionPane();
        JOptionPane.showMessageDialog(mainFrame, labels[25], labels[6], JOptionPane.INFORMATION_MESSAGE);
    }

    // Opens the dialog for adding to the item; the message is shown when its bond is locked
    // or when the flag is not zero.
    public static void openAddItemDialog(MainFrame mainFrame, Item item) {
        // Read before the lock check, so the flag's value at entry decides whether the message
        // follows an opened dialog.
        int valueB = BaseItem.getFlagB();
        PlanningSession subject = mainFrame.getSession();
        if (!((Bond) item.getBond()).isLocked()) {
            ItemPickerFrame dialog = new ItemPickerFrame(labels[21], subject, item);
            mainFrame.getSession().attach(dialog);
            subject.attach(dialog);
            dialog.setVisible(true);
            dialog.pack();
            if (valueB == 0) {
                return;
            }
        }
        new JOptionPane();
        JOptionPane.showMessageDialog(mainFrame, labels[23], labels[6], JOptionPane.INFORMATION_MESSAGE);
    }

    // Removes the item after confirmation unless its bond is locked.
    public static void removeItem(MainFrame mainFrame, Item item) {
        Project project = mainFrame.getSession();
        if (((Bond) item.getBond()).isLocked()) {
            new JOptionPane();
            JOptionPane.showMessageDialog(mainFrame, labels[19], labels[6], JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        // Any answer other than Yes, including closing the dialog, leaves the item in place.
        if (JOptionPane.showConfirmDialog(mainFrame, labels[12], labels[28], JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;
        else
            project.removeItem(item);
    }

    // Deletes the item after confirmation.
    public static void deleteItem(MainFrame mainFrame, Item item) {
        // Unlike removeItem there is no lock check here, so a locked bond's item can still be
        // removed once the user confirms.
        Project project = mainFrame.getSession();
        if (JOptionPane.showConfirmDialog(mainFrame, labels[7], labels[27], JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION)
            return;
        else
            project.removeItem(item);
    }

    /**
     * The bond read here is not passed on; the panel receives only the frame and the item.
     */
    public static void openDataEditor(MainFrame mainFrame, Item item) {
        Bond bond = (Bond) item.getBond();
        DataEditorPanel dialog = new DataEditorPanel(labels[3], mainFrame, item);
        dialog.setVisible(true);
        dialog.pack();
    }

    public static void openReservation(MainFrame mainFrame, Item item) {
        ReservationFrame reservation = new ReservationFrame(labels[26], mainFrame, item);
        reservation.buildUi();
        reservation.setVisible(true);
        reservation.pack();
    }

    public static void openHistory(MainFrame mainFrame, Item item) {
        HistoryPanel history = new HistoryPanel(labels[4], mainFrame, item);
        history.setVisible(true);
        history.pack();
    }

    // Resolves the bond in the project, reorders it and notifies about the change.
    public static void reorderBond(Project project, Bond bond) {
        // The passed bond is replaced by the project's own resolved instance, so the reorder and
        // the change notice act on the object the project holds.
        Bond b = (Bond) project.resolve((BaseItem) bond);
        project.reorder(b, false);
        project.notifyChanged(b);
    }

    // Exports the bond to a file chosen by the user.
    public static void exportBond(MainFrame mainFrame, Bond bond) {
        PathChooser chooser = new PathChooser();

        int valueA = BaseItem.getFlagA();

        chooser.setDialogTitle(LocalizedString.format(labels[5]));

        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        chooser.setAcceptAllFileFilterUsed(false);

        chooser.addChoosableFileFilter(MainFrame.audioFilter);
        chooser.setFileFilter(MainFrame.audioFilter);

        // Made absolute so the chooser starts in the bond's directory with its current name
        // preselected.
        File file = new File(bond.getPath());
        file = file.getAbsoluteFile();

        chooser.setSelectedFile(file);

        if (chooser.showDialog(mainFrame, LocalizedString.format(labels[0])) == JFileChooser.APPROVE_OPTION) {
            // A fixed suffix from the labels is always appended to the chosen path, even when the
            // user already typed it.
            String path = chooser.getSelectedFile().getAbsolutePath() + labels[14];
            // Try-with-resources closes the stream on success and on failure; any exception while
            // writing is logged with its trace and not passed to the caller.
            try (FileOutputStream ff = new FileOutputStream(path)) {
                bond.writeTo(new CountingDataOutput(ff), labels[22], labels[8],
                        null, false, null);
                System.out.println(labels[24]);
            } catch (Exception ex) {
                Log.logger.error(labels[29] + Log.formatTrace(ex));
            }

            chooser.setVisible(true);
        }
    }

    // Deletes the bond after confirmation unless it is locked.
    public static void deleteBond(MainFrame mainFrame, Bond bond) {
        Project p = mainFrame.getSession();
        if (bond.isLocked()) {
            new JOptionPane();
            JOptionPane.showMessageDialog(mainFrame, labels[10], labels[6], JOptionPane.INFORMATION_MESSAGE);
            return;
        }
        if (JOptionPane.showConfirmDialog(
                mainFrame, labels[17], labels[15], JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
            // Deletion goes through the project, which holds the session state.
            p.deleteBond(bond);
        }
    }

    /**
     * Checks the bond's sequence against the session's range items and start and end through the
     * status bar, and reports any problem in a message.
     */
    public static void validateBond(MainFrame mainFrame, Bond bond, boolean flag) {
        PlaybackTimer statusBar = mainFrame.getStatusBar();
        String str = statusBar.checkSequence(bond, flag, mainFrame.getSession().getRangeItems(),
                mainFrame.getSession().getRangeStart(), mainFrame.getSession().getRangeEnd());

        // The repaint comes before the message, so the frame already shows the result of the check
        // while the modal dialog is open.
        mainFrame.repaint();

        // An empty or null result means the check found nothing to report, so no dialog is shown.
        if (!CollectionUtil.isEmpty(str)) {
            new JOptionPane();
            JOptionPane.showMessageDialog(
                    mainFrame,
                    str,
                    labels[6],
                    JOptionPane.INFORMATION_MESSAGE);
        }
    }

    // Scrolls the summary timeline to the given item and selects it.
    public static void scrollToItem(MainFrame mainFrame, BaseItem item) {
        TimelinePanel sp = mainFrame.getSummaryPanel();
        Calendar cal = sp.getCurrentDate();
        DrawContext context = sp.getViewModel();
        TrackState selection = (TrackState) sp.getSelection();

        // A null item changes nothing, not even the tab.
        if (item != null) {
            // The scroll value puts the item's row at mid-height: for example, row 500, a gridTop
            // of 20 and a frame height of 600 give 500 - 20 - 300 = 180.
            int i = item.getRow() - CalendarView.gridTop;
            int y = mainFrame.getHeight() / 2;
            i -= y;
            mainFrame.getScrollPane().getVerticalScrollBar().setValue(i);

            DateStamp event = item.getStartDate();
            cal.setTime(event.getTime());

            // The unit comes from the item's duration, and the calendar moves to a period start
            // offset by minus half a column width, which sets the shown range so it begins just
            // before the item's start.
            context.unit = DateUtil.fromDelta(item.getDuration());
            cal.setTime(sp.nextPeriodStart(cal, context.unit, -(context.columnWidth) / 2).getTime());

            // Switch to the tab registered under the label key.
            Integer ii = mainFrame.getTabIndexes().get(labels[20]);
            int index = ii.intValue();
            mainFrame.getTabs().setSelectedIndex(index);

            // Setting the clip marks the item as the selected one in the summary panel's track
            // state.
            selection.clip = item;
        }
    }

    // Opens the timeline of the bond in its own window.
    public static void openTimeline(MainFrame mainFrame, Bond bond) {
        Project p = mainFrame.getSession();

        // The bond is selected in the project before the panel is built, so the new timeline is
        // created while it is the current selection.
        p.selectBond(bond);
        TimelinePanel timeline = new TimelinePanel(mainFrame, bond);
        final JScrollPane scrollPane = new JScrollPane(timeline);
        scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        timeline.setScrollPane(scrollPane);
        // The preferred size uses the main frame's width and the timeline's full content height;
        // with horizontal scrolling turned off, only the vertical bar moves through the content.
        int preferredHeight = timeline.getContentHeight();
        Dimension preferredMax = new Dimension(mainFrame.getWidth(), preferredHeight);
        scrollPane.getVerticalScrollBar().setUnitIncrement(MainFrame.scrollIncrement);
        timeline.setPreferredSize(preferredMax);

        JFrame frame = new JFrame(labels[16] + bond.getPath());
        JFrame x = frame;
        // Dispose on close releases only this window and leaves the application running.
        x.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        // The label string is the layout constraint for the content pane.
        x.getContentPane().add(scrollPane, labels[11]);
        x.setPreferredSize(preferredMax);
        x.pack();
        x.setVisible(true);
    }

    /**
     * Set once by the static initializer and read by index everywhere above, so each index used
     * must be below the 30 slots it fills.
     */
    private static final String[] labels;

    // Decodes the labels from two length-prefixed, XOR-encoded blocks.
    static {
        // Thirty slots hold the labels from both blocks in order.
        String[] decoded = new String[30];
        int count = 0;
        String data = "";
        int length = ""
                .length();
        // The first part's length in each block is given here; every later length is read from the
        // character that follows the previous part.
        char partLength = '\u001b';
        int key = 28;
        int pos = -1;
        boolean secondBlock = false;
        while (true) {
            pos++;
            // pos is moved past the length character before each part is cut out, which is why it
            // starts at -1 for the first part.
            char[] chars = data.substring(pos, pos + partLength).toCharArray();
            int j = 0;
            do {
                // Each char is XORed with the block key combined with a mask that cycles every
                // seven positions; for example, position 8 uses mask 109, and with key 28 that
                // gives 28 ^ 109 = 113.
                chars[j] = (char) (chars[j] ^ (key ^ mask(j)));
                j++;
            } while (j < chars.length);
            // Interned so that equal labels share one String instance.
            decoded[count++] = new String(chars).intern();
            pos += partLength;
            // Reaching the block's length ends the block; otherwise the next character holds the
            // next part's length.
            if (pos < length) {
                partLength = data.charAt(pos);
                continue;
            }
            if (secondBlock) {
                break;
            }
            // After the first block the same loop runs on the second block with its own data,
            // first length and key, and the second pass ends the loop.
            secondBlock = true;
            data = "";
            length = ""
                    .length();
            partLength = '\u001c';
            key = 6;
            pos = -1;
        }
        labels = decoded;
    }

    /**
     * Gives one of seven fixed values by index modulo seven, so the XOR pattern repeats every
     * seven characters.
     */
    private static int mask(int index) {
        switch (index % 7) {
            case 0:
                return 79;
            case 1:
                return 109;
            case 2:
                return 29;
            case 3:
                return 85;
            case 4:
                return 4;
            case 5:
                return 65;
            default:
                return 71;
        }
    }
}
