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
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings("serial")
public class ImageListDialog extends JDialog implements ListSelectionListener, ChangeEventListener, KeyFilter, SearchResultListener {
    private ImagePanel imagePanel;
    private JList<String> fileList;
    private JSplitPane splitPane;
    private boolean dropEnabled;
    private JScrollPane listScrollPane;
    ImageDocument imageSource;
    private String title = "";
    private JToolBar toolBar;
    private JButton openButton;
    private JButton toggleButton;
    private JButton refreshButton;
    private DefaultListModel<String> listModel;
    final static FileNameExtensionFilter imageFilter;

    public void updateTitle(String image) {
        if (image.equals("")) {
            title = LocalizedString.format(strings[9], "");
        } else {
            title = "" + LocalizedString.format(strings[27], "") + image;
        }
        setTitle(title);
    }

    public ImageListDialog(Window window) {
        super(window, Dialog.ModalityType.MODELESS);
        setIconImage(Toolkit.getDefaultToolkit().getImage(ResourceLocator2.getBasedResourceUrl(strings[22])));

        /* toolbar for actions */
        toolBar = new JToolBar(SwingConstants.HORIZONTAL);
        toolBar.setFloatable(false);
        openButton = createOpenButton();
        toggleButton = createToggleButton();
        refreshButton = createRefreshButton();
        if (openButton != null) {
            toolBar.add(openButton);
        }
        if (toggleButton != null) {
            toolBar.add(toggleButton);
        }
        if (refreshButton != null) {
            toolBar.add(refreshButton);
        }

        /* listbox with file names, and ImagePanel */
        listModel = new DefaultListModel<>();
        fileList = new JList<>(listModel);
        fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        fileList.setSelectedIndex(0);
        fileList.addListSelectionListener(this);

        listScrollPane = new JScrollPane(fileList);
        imagePanel = new ImagePanel(null, "", "");

        JPanel rightPanel = new JPanel();
        rightPanel.setLayout(new MigLayout(strings[19], strings[3], strings[2]));
        rightPanel.add(imagePanel, strings[6]);

        /* splitpane to provide slider between elements */
        splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, listScrollPane, rightPanel);
        splitPane.setOneTouchExpandable(true);
        splitPane.setDividerLocation(150);

        listScrollPane.setMinimumSize(new Dimension(100, 50));
        imagePanel.setMinimumSize(new Dimension(100, 200));

        statusLabel = new JLabel(strings[28]);
        rightPanel.add(statusLabel, strings[7]);

        /* add toolbar, listbox, and the ImagePanel to application window */
        splitPane.setPreferredSize(new Dimension(700, 500));
        updateTitle("");

        getContentPane().add(strings[24], toolBar);
        getContentPane().add(splitPane);

        pack();
        setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
    }

    private JButton createOpenButton() {
        JButton button = createButton(new LocalizedString(strings[20]), event -> {
			final String title = LocalizedString.format(strings[26]);
			final String ext = strings[10];
			final String root = strings[23];

			openFiles(title, ext, root);
		});

        return button;
    }

    private JButton createButton(LocalizedString tootip, ActionListener listener) {
        List<String> names = ButtonFactory.toList(strings[30]);

        JButton button = ButtonFactory.create(LocalizedString.empty, names, strings[17], "", null, tootip, 32);
        button.addActionListener(listener);
        return button;

    }

    private JButton createToggleButton() {
        List<String> names = ButtonFactory.toList(strings[13]);
        JButton button = ButtonFactory.create(LocalizedString.empty, names, strings[8], "", null, new LocalizedString(strings[12]), 32);
        button.addActionListener(event -> ImageListDialog.this.toggleCurrentImage());

        return button;
    }

    private void toggleCurrentImage() {
    	boolean breakVal = false;
        if (this.fileList == null || this.fileList.getSelectedIndex() == -1 || this.imageSource == null) {
            breakVal=true;
        }
        if (!breakVal) {
            int selected = this.fileList.getSelectedIndex();
            this.imageSource.setSelectedAt(selected, true);
            refreshList(selected);
        }
    }

    private JButton createRefreshButton() {
        List<String> names = ButtonFactory.toList(strings[16]);

        JButton button = ButtonFactory.create(LocalizedString.empty, names, strings[21], "", null, new LocalizedString(strings[14]), 32);
        button.addActionListener(e -> {
            // reload the selected image and show it again
            if (imageSource != null && fileList.getSelectedIndex() != -1) {
                imagePanel.setImage(imageSource.loadImage(imageSource.getImages().get(fileList.getSelectedIndex())));
            }
        });

        return button;
    }

    private void openFiles(String title, String directory, String exportOnly) {
        PathChooser fileChooser = new PathChooser();

        fileChooser.setCurrentDirectory(new File(directory));

        fileChooser.setDialogTitle(title);
        fileChooser.setMultiSelectionEnabled(true);
        fileChooser.setFileSelectionMode(JFileChooser.FILES_ONLY);

        fileChooser.setAcceptAllFileFilterUsed(false);
        fileChooser.addChoosableFileFilter(imageFilter);

        if (fileChooser.showDialog(ImageListDialog.this, LocalizedString.format(strings[25])) == JFileChooser.APPROVE_OPTION) {
            List<File> files = Arrays.asList(fileChooser.getSelectedFiles());

            if(imageSource != null && exportOnly.equals(strings[15])) {
                for(File file: files) {
                    imageSource.addImage(file.toPath(), false, true);
                    refreshList(imageSource.getImages().size() - 1);
                }
            }
        }
    }

    private void showImage(int index) {
    	boolean breakVal = false;
        if (imageSource == null || index == -1) {
            imagePanel.setImage((BufferedImage) null);

            // let's show nothing in case no image is selected
            statusLabel.setVisible(false);
            breakVal=true;
        }
        if (!breakVal) {
            final Path filePath = imageSource.getImages().get(index);
            boolean breakVal2 = false;
            if (CollectionUtil.isEmpty(filePath)) {
                final String info = strings[18];

                statusLabel.setText(info);
                statusLabel.setToolTipText(info);

                imagePanel.setImage((BufferedImage) null);
                breakVal2=true;
            }
            if (!breakVal2) {
                statusLabel.setVisible(true);
                BufferedImage image = imageSource.loadImage(filePath);
                boolean breakVal3 = false;
                if (image == null) {
                    Log.Logs.error(strings[4] + filePath);
                    final String loadFail = strings[5] + filePath;
                    statusLabel.setText(loadFail);
                    statusLabel.setToolTipText(loadFail);
                    breakVal3=true;
                }
                if (!breakVal3) {
                    final String loadPath = strings[1] + filePath;
                    statusLabel.setText(loadPath);
                    statusLabel.setToolTipText(loadPath);

                    imagePanel.setImage(image);
                }
            }
        }
    }

    private JLabel statusLabel;

    /**
     * called by the listBox to provide action on the changed selection
     * @param event the event
     */
    @Override
    public void valueChanged(ListSelectionEvent event) {
        int index = fileList.getSelectedIndex();
        showImage(index);
    }

    private final DropTarget dropTarget = new ImageListDropTarget(this);

    private void setDropEnabled(boolean enabled) {
        if (enabled != dropEnabled) {
            dropEnabled = enabled;
            if (enabled) {
                getContentPane().setDropTarget(dropTarget);
            } else {
                getContentPane().setDropTarget(null);
            }
        }
    }

    final void refreshList(int index) {
        listModel.removeAllElements();
        if (index == -1) {
            index = fileList.getSelectedIndex();
        }
        List<Path> images = null;
        if (imageSource != null) {
            images = imageSource.getImages();
        }
    	boolean breakVal = false;
        if (CollectionUtil.isEmpty(images)) {
            showImage(-1);
            breakVal=true;
        }
        boolean continueVal=false;
        if (!breakVal) {
            for (Path image : images) {
                String fileName = image.getFileName().toString();
                listModel.addElement(fileName);
            }
            continueVal=true;
        }
        if (continueVal) {
            // image selected is not valid anymore. Select first image in the list
            if (index >= images.size()) {
                index = 0;
            }
            fileList.setSelectedIndex(index);
            showImage(index);
        }
    }

    private void clear() {
        imageSource = null;
        refreshList(-1);
        updateTitle("");
    }

    public void onDocumentClosed(Entity2 entity) {
        if (imageSource == entity) {
            // current document has been closed - nothing to display anymore
            clear();
        }
    }

    @Override
    public boolean matchesKey(KeyEvent keyEvent) {
        switch (keyEvent.getKeyCode()) {
            case KeyEvent.VK_RIGHT:
            case KeyEvent.VK_LEFT:
            case KeyEvent.VK_UP:
            case KeyEvent.VK_DOWN:
                // those keys are not processed as shortcut...
                return true;
            case KeyEvent.VK_DELETE:
                if (keyEvent.getID() == KeyEvent.KEY_PRESSED) {
                    // toggle image selection
                    toggleCurrentImage();
                }
                /* fall through */
            default:
                return true;
        }
    }

    public void showDocument(ImageDocument imageDocument) {
        if (!isVisible()) {
            // make visible, if current dialog if not open
            setVisible(true);
        }
        clear();
        imageSource = imageDocument;
        refreshList(0);
        showImage(imageSource.getCurrentIndex());

        toFront();
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            AppContext3.getInstance().addKeyFilter((KeyFilter) this);
        } else {
            AppContext3.getInstance().removeKeyFilter((KeyFilter) this);
        }
        super.setVisible(visible);
    }

    @Override
    public void onModelChanged(ChangeEvent2 changeEvent) {
        switch (changeEvent.getType()) {
            case ITEM_DELETED:
                clear();
                break;

            default:
                break;
        }
    }


    /* (non-Javadoc)
     * @see unnamed.SearchResultListener#onSearchResult(unnamed.SearchResults)
     */
    @Override
    public void onSearchResult(SearchResults result) {
        switch (result.getStatus()) {
            case SELECTION_CHANGED:
                // selection of item(s) has been changed.
            	boolean breakVal = false;
                if (result.getFirstUniqueResult() instanceof ImageDocument) {
                    // enable current tool, if original item was an image
                    setDropEnabled(true);
                    openButton.setEnabled(true);
                    toggleButton.setEnabled(true);
                    breakVal=true;
                }
                boolean breakVal2 = false;
                if (!breakVal) {
                    breakVal2=true;
                }
                if (breakVal2) {
                    // disable current tool, if original item was not an image
                    setDropEnabled(false);
                    openButton.setEnabled(false);
                    toggleButton.setEnabled(false);

                    // use no title if no supported file is selected.
                    updateTitle("");

                    if (!isVisible()) {
                        // return, if dialog is not displayed...
                        return;
                    }
                    // remove existing files from list.
                    clear();
                }
                break;

            default:
                break;
        }
    }

    private static final String[] strings;
    static {
        String[] originalStrings = new String[34];
        int count = 0;
        String data = "";
        int length = data.length();
        char chunkLength = '\u0004';
        int position = -1;
        int key = 63;
        boolean lastPart = false;
        while (true) {
            position++;
            char[] chars = data.substring(position, position + chunkLength).toCharArray();
            int v = 0;
            // each chunk is XOR-decoded with the part key and a 7-step mask
            do {
                int res;
                switch (v % 7) {
                    case 0:
                        res = 1;
                        break;
                    case 1:
                        res = 79;
                        break;
                    case 2:
                        res = 8;
                        break;
                    case 3:
                        res = 15;
                        break;
                    case 4:
                        res = 107;
                        break;
                    case 5:
                        res = 87;
                        break;
                    default:
                        res = 126;
                }
                chars[v] = (char) (chars[v] ^ (key ^ res));
                v++;
            } while (v < chars.length);
            originalStrings[count++] = new String(chars).intern();
            position += chunkLength;
            if (position < length) {
                chunkLength = data.charAt(position);
                continue;
            }
            if (lastPart) {
                break;
            }
            data = "";
            length = data.length();
            chunkLength = '\u0003';
            position = -1;
            key = 101;
            lastPart = true;
        }
        String[] y = originalStrings;
        strings = y;
        imageFilter = new FileNameExtensionFilter(
                y[31],
                y[32],

                y[11],
                y[0],

                y[29],
                y[33]
        );
    }
}
