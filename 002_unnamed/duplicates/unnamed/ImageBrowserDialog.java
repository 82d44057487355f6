/*
 * Shows the images of one ImageCollection in a modeless dialog, with a list of file names on the
 * left of a split pane and a preview with a status line on the right. open attaches a collection,
 * and refreshList rebuilds the list from its paths and passes the chosen index to showImage, which
 * loads and displays that image. Selection changes in the list take the same path through
 * valueChanged. Toolbar buttons add files through a chooser, remove the selected entry, or reload
 * it into the preview. View, change and removal events enable or disable controls and file
 * dropping, and reset the dialog when its collection goes away.
 */
package unnamed;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.dnd.DropTarget;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

/**
 * Closing only hides the dialog, so a single instance is reused across open calls and keeps its
 * listeners and drop target.
 */
public class ImageBrowserDialog extends JDialog implements ListSelectionListener, NotificationListener, KeyFilter, ChangeObserver {

    // Controls
    private ImagePanel imagePreview;
    private JList<String> fileList;
    private JSplitPane splitPane;
    private boolean dropEnabled;
    private JScrollPane listScroll;
    /**
     * The collection being browsed, or null when none is attached; actions check it before use and
     * reset sets it back to null.
     */
    ImageCollection imageSet;
    private String title;
    private JToolBar toolBar;
    private JButton addButton;
    private JButton toggleButton;
    private JButton exportButton;
    /**
     * Holds only the file name of each path, in the order of imageSet.getPaths(), so a list index
     * is also an index into those paths.
     */
    private DefaultListModel<String> listModel;
    static final FileNameExtensionFilter imageFilter;
    /**
     * Created once; setDropEnabled attaches it to or detaches it from the content pane.
     */
    private final DropTarget dropTarget;
    private JLabel statusLabel;
    /**
     * Filled by the static initializer; labels, layout constraints and messages are read from it
     * by index.
     */
    private static final String[] strings;

    public void setTitleSuffix(String suffix) {
        // An empty suffix formats strings[21] and returns when Listenable.getCounters() is null;
        // otherwise the title is the strings[33] text followed by the suffix.
        if (suffix.equals("")) {
            title = LocalizedMessage.format(strings[21], "");
            if (Listenable.getCounters() == null) {
                setTitle(title);
                return;
            }
        }
        title = LocalizedMessage.format(strings[33], "") + suffix;
        setTitle(title);
    }

    public ImageBrowserDialog(Window parent) {
        super(parent, Dialog.ModalityType.MODELESS);
        dropEnabled = false;
        title = "";
        dropTarget = new FileDropTarget(this);
        setIconImage(Toolkit.getDefaultToolkit().getImage(ResourceLocator.resolveResource(strings[10])));
        toolBar = new JToolBar(JToolBar.HORIZONTAL);
        toolBar.setFloatable(false);
        addButton = createAddButton();
        toggleButton = createToggleButton();
        exportButton = createExportButton();
        // Only buttons that were actually built are put on the toolbar.
        if (addButton != null) {
            toolBar.add(addButton);
        }
        if (toggleButton != null) {
            toolBar.add(toggleButton);
        }
        if (exportButton != null) {
            toolBar.add(exportButton);
        }
        listModel = new DefaultListModel<>();
        fileList = new JList<>(listModel);
        fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fileList.setSelectedIndex(0);
        fileList.addListSelectionListener(this);
        listScroll = new JScrollPane(fileList);
        imagePreview = new ImagePanel(null, "", "");
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new MigLayout(strings[5], strings[13], strings[16]));
        mainPanel.add(imagePreview, strings[26]);
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listScroll, mainPanel);
        splitPane.setOneTouchExpandable(true);
        // The divider starts 150 pixels from the left; the minimum sizes below limit how far each
        // side can be dragged smaller.
        splitPane.setDividerLocation(150);
        listScroll.setMinimumSize(new Dimension(100, 50));
        imagePreview.setMinimumSize(new Dimension(100, 200));
        statusLabel = new JLabel(strings[6]);
        mainPanel.add(statusLabel, strings[0]);
        splitPane.setPreferredSize(new Dimension(700, 500));
        setTitleSuffix("");
        getContentPane().add(strings[29], toolBar);
        getContentPane().add(splitPane);
        pack();
        setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);
    }

    private JButton createAddButton() {
        // openFileChooser adds files only when the mode argument, here strings[12], equals
        // strings[20].
        return createButton(new LocalizedMessage(strings[7]), e -> {
            String titleKey = strings[2];
            openFileChooser(LocalizedMessage.format(titleKey, new Object[0]), strings[18], strings[12]);
        });
    }

    private JButton createButton(LocalizedMessage message, ActionListener listener) {
        List keys = ButtonFactory.asList(new String[] {strings[3]});
        JButton result = ButtonFactory.buildButton(LocalizedMessage.EMPTY, keys, strings[17], "", null, message, 32);
        // The listener is added after the factory builds the button, so each button differs only
        // in message and action.
        result.addActionListener(listener);
        return result;
    }

    private JButton createToggleButton() {
        List keys = ButtonFactory.asList(new String[] {strings[19]});
        final LocalizedMessage message = new LocalizedMessage(strings[4]);
        JButton result = ButtonFactory.buildButton(LocalizedMessage.EMPTY, keys, strings[25], "", null, message, 32);
        // The action removes the selected entry through selectCurrent.
        result.addActionListener(e -> selectCurrent());
        return result;
    }

    /**
     * Removes the selected entry and rebuilds the list at the same index; refreshList falls back
     * to 0 past the end. Example: three paths with index 2 selected leave two, 2 >= 2, so the
     * first entry is selected. Nothing happens without a selection or a collection.
     */
    private void selectCurrent() {
        if (fileList != null && fileList.getSelectedIndex() != -1 && imageSet != null) {
            int selected = fileList.getSelectedIndex();
            imageSet.removeAt(selected, true);
            refreshList(selected);
        }
    }

    private JButton createExportButton() {
        List keys = ButtonFactory.asList(new String[] {strings[1]});
        final LocalizedMessage message = new LocalizedMessage(strings[9]);
        JButton result = ButtonFactory.buildButton(LocalizedMessage.EMPTY, keys, strings[24], "", null, message, 32);
        result.addActionListener(e -> {
            if (imageSet != null && fileList.getSelectedIndex() != -1) {
                // Loads the selected path straight into the preview, leaving the status label as
                // it was.
                imagePreview.setImage(imageSet.loadImage(imageSet.getPaths().get(fileList.getSelectedIndex())));
            }
        });
        return result;
    }

    private void openFileChooser(String title, String startDir, String mode) {
        FileChooserDialog2 chooser = new FileChooserDialog2();
        chooser.setCurrentDirectory(new File(startDir));
        chooser.setDialogTitle(title);
        chooser.setMultiSelectionEnabled(true);
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // With the accept-all filter off, only files matching imageFilter can be chosen, several
        // at once.
        chooser.setAcceptAllFileFilterUsed(false);
        chooser.addChoosableFileFilter(imageFilter);
        if (chooser.showDialog(this, LocalizedMessage.format(strings[23], new Object[0])) == JFileChooser.APPROVE_OPTION) {
            List<File> resultFiles = Arrays.asList(chooser.getSelectedFiles());
            if (imageSet != null && mode.equals(strings[20])) {
                for (int i = 0; i < resultFiles.size(); i++) {
                    imageSet.addImage(resultFiles.get(i).toPath(), false, true);
                    // Each refresh selects the collection's last path, so after the loop the last
                    // one added is shown.
                    refreshList(imageSet.getPaths().size() - 1);
                }
            }
        }
    }

    private void showImage(int index) {
        // Index -1 or no collection clears the preview and hides the status label.
        if (imageSet != null && index != -1) {
            Path selImage = imageSet.getPaths().get(index);
            // A path CollectionUtil reports as missing skips loading and ends with the strings[32]
            // message and an empty preview.
            if (!CollectionUtil.isMissing(selImage)) {
                statusLabel.setVisible(true);
                BufferedImage bi = imageSet.loadImage(selImage);
                // A failed load is logged and shown in the label and tooltip; with null counters
                // the method stops here and the previous preview image stays.
                if (bi == null) {
                    Log.logger.error(strings[27] + selImage);
                    String message = strings[11] + selImage;
                    statusLabel.setText(message);
                    statusLabel.setToolTipText(message);
                    if (Listenable.getCounters() == null) {
                        return;
                    }
                }
                String status = strings[15] + selImage;
                statusLabel.setText(status);
                statusLabel.setToolTipText(status);
                imagePreview.setImage(bi);
                // With non-null counters control falls through to the missing-file message and
                // clears the preview just set.
                if (Listenable.getCounters() == null) {
                    return;
                }
            }
            String message = strings[32];
            statusLabel.setText(message);
            statusLabel.setToolTipText(message);
            imagePreview.setImage((BufferedImage) null);
            return;
        }
        imagePreview.setImage((BufferedImage) null);
        statusLabel.setVisible(false);
    }

    @Override
    public void valueChanged(ListSelectionEvent e) {
        showImage(fileList.getSelectedIndex());
    }

    private void setDropEnabled(boolean toggle) {
        // Calls with the current state are ignored, so the drop target changes only on a real
        // toggle.
        if (toggle == dropEnabled) {
            return;
        }
        dropEnabled = toggle;
        if (toggle) {
            getContentPane().setDropTarget(dropTarget);
            // With non-null counters an enable call falls through and detaches the target right
            // after attaching it.
            if (Listenable.getCounters() == null) {
                return;
            }
        }
        getContentPane().setDropTarget(null);
    }

    /**
     * Index -1 means use whatever the list reports as selected, read after the model has already
     * been cleared.
     */
    final void refreshList(int index) {
        int updatedIndex = index;
        listModel.removeAllElements();
        List<Path> imageSetPaths = null;
        if (index == -1) {
            updatedIndex = fileList.getSelectedIndex();
        }
        if (this.imageSet != null) {
            imageSetPaths = this.imageSet.getPaths();
        }
        // No collection or no paths shows the empty state through showImage(-1).
        if (CollectionUtil.isEmpty((Collection<?>) imageSetPaths)) {
            showImage(-1);
            if (Listenable.getCounters() == null) {
                return;
            }
        }
        Iterator iterator = imageSetPaths.iterator();
        while (iterator.hasNext()) {
            Path path = (Path) iterator.next();
            // Only the last name element is kept, so two paths with the same file name appear as
            // identical entries.
            String filename = path.getFileName().toString();
            listModel.addElement(filename);
        }
        // An index past the end selects the first entry instead.
        if (updatedIndex >= imageSetPaths.size()) {
            updatedIndex = 0;
        }
        fileList.setSelectedIndex(updatedIndex);
        showImage(updatedIndex);
    }

    /**
     * Detaches the collection, empties the list and restores the base title.
     */
    private void reset() {
        imageSet = null;
        refreshList(-1);
        setTitleSuffix("");
    }

    public void onImageSetRemoved(ModelItem source) {
        // Compares references, so only the exact collection object shown triggers a reset.
        if (imageSet == source) {
            reset();
        }
    }

    @Override
    public boolean accepts(KeyEvent e) {
        // Every key code returns true; the only side effect is that a Delete press (ID 401,
        // KEY_PRESSED) removes the selected entry.
        int keyCode = e.getKeyCode();
        switch (keyCode) {
            case KeyEvent.VK_UP:
            case KeyEvent.VK_DOWN:
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_RIGHT:
                return true;
            case KeyEvent.VK_DELETE:
                if (e.getID() == 401) {
                    selectCurrent();
                }
                return true;
        }
        return true;
    }

    public void open(ImageCollection imageSet) {
        if (!isVisible()) {
            setVisible(true);
        }
        // reset runs before the new collection is assigned, so the old list and title are cleared
        // first; refreshList(0) then selects the first image.
        reset();
        this.imageSet = imageSet;
        refreshList(0);
        // imageSet must be non-null here, since getName is called on it.
        setTitleSuffix(this.imageSet.getName());
        toFront();
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // The dialog is a key filter only while shown; with non-null counters it is removed
            // again right after being added.
            AppContext2.getKeyFilters().add(this);
            if (Listenable.getCounters() != null) {
                AppContext2.getKeyFilters().remove(this);
            }
        } else {
            AppContext2.getKeyFilters().remove(this);
        }
        super.setVisible(visible);
    }

    @Override
    public void onChange(RequestContext changeEvent) {
        switch (changeEvent.getContext()) {
            // Any deletion detaches the collection, whichever item was deleted; other contexts are
            // ignored.
            case ITEM_DELETED:
                reset();
                return;
            default:
                break;
        }
    }

    @Override
    public void onViewEvent(ViewEvent evt) {
        switch (evt.getType()) {
            case SELECTION_CHANGED:
                // A selected ImageCollection enables dropping and the add and toggle buttons;
                // exportButton is left unchanged.
                if (evt.getSource() instanceof ImageCollection) {
                    setDropEnabled(true);
                    addButton.setEnabled(true);
                    toggleButton.setEnabled(true);
                    if (Listenable.getCounters() == null) {
                        break;
                    }
                }
                // Any other selection disables those controls and clears the title suffix; the
                // dialog resets only while visible.
                setDropEnabled(false);
                addButton.setEnabled(false);
                toggleButton.setEnabled(false);
                setTitleSuffix("");
                if (!isVisible()) {
                    return;
                }
                reset();
                break;
            default:
                break;
        }
    }

    static {
        // Fills 34 entries from two passes of the loop, the first with key 82 and first chunk
        // length 14, the second with key 3 and length 17; strings must be complete before
        // imageFilter reads six of them.
        String[] temp = new String[34];
        int temp_counter = 0;
        String constructor = "";
        int len = constructor.length();
        int num = 14;
        int index = -1;
        int key = 82;
        while (true) {
            index += 1;
            // Each chunk of num characters starts right after the length character just read.
            char[] ar = constructor.substring(index, index + num).toCharArray();
            int i = 0;
            // each chunk is XOR-decoded with the chunk key and a 7-value rolling mask
            do {
                int mask;
                switch (i % 7) {
                    case 0:
                        mask = 91;
                        break;
                    case 1:
                        mask = 99;
                        break;
                    case 2:
                        mask = 72;
                        break;
                    case 3:
                        mask = 108;
                        break;
                    case 4:
                        mask = 53;
                        break;
                    case 5:
                        mask = 109;
                        break;
                    default:
                        mask = 96;
                        break;
                }
                ar[i] = (char) (ar[i] ^ (key ^ mask));
                i++;
            } while (i < ar.length);
            temp[temp_counter++] = new String(ar).intern();
            index += num;
            if (index < len) {
                // The character after each chunk gives the length of the next chunk.
                num = constructor.charAt(index);
                continue;
            }
            // When the first source is used up the loop restarts once on a second source with key
            // 3; the key test ends it after that.
            if (key == 82) {
                constructor = "";
                len = constructor.length();
                num = 17;
                index = -1;
                key = 3;
                continue;
            }
            break;
        }
        strings = temp;
        // strings[22] is the filter description and the next five entries are its accepted
        // extensions.
        imageFilter = new FileNameExtensionFilter(strings[22],
                                                  strings[8],
                                                  strings[28],
                                                  strings[30],
                                                  strings[14],
                                                  strings[31]);
    }
}
