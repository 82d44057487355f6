package unnamed;

import annotations.NonNull;

import geometry.Point22;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Objects;
import java.util.Stack;
import java.util.concurrent.Future;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

/**
 * A dialog that allows annotating and saving a screenshot.
 */
public class CaptureDialog extends JDialog implements KeyFilter {
    
    private static final long serialVersionUID   = 1L;
    /** Decoded string table */
    private static final String[] strings        = unpackStrings();
    public static final Path  defaultDir         = Paths.get(strings[5]);
    private static final Color overlayColor      = new Color(1f, 1f, 1f, .5f);
    
    /** Default style settings for new annotations */
    private static StyleDefaults settings = new StyleDefaults();
    
    private final ButtonGroup   toolGroup      = new ButtonGroup();
    transient Annotation        currentTool    = null;
    
    /** The annotations being drawn on top of the image */
    Stack<Annotation> tools       = new Stack<>();
    boolean           toolPending = false;
    
    // Canvas
    private BufferedImage screenshot;
    AffineTransform       transform;
    transient ImagePanel  canvas;
    
    // Controls
    private JPanel        contentPanel;
    private JMenuBar      optionsMenuBar;
    private JPanel        optionsPanel;
    private JSpinner      strokeWidthSpinner;
    private JSpinner      fontSizeSpinner;
    private ColorPickerPanel color1Button;
    private ColorPickerPanel color2Button;
    private JLabel        sizeLabel;
    private JLabel        color1Label;
    private JLabel        color2Label;
    private JProgressBar  progressBar;
    private JButton       saveButton;
    
    /** The workspace this dialog registers with while visible */
    private AppContext4 host;
    /** The context being captured */
    private AppContext  source;
    /** Reusable Robot object used to capture screenshots */
    private final Robot robot = new Robot();
    
    // Variables used when saving
    private static Path lastSavePath = null;
    private Path savePath        = null; // The currently selected save path/filename
    private boolean inputEnabled = true;
    private double  progress;
    private boolean busy;
    private Future<?> task; // The currently running task
    public BufferedImage getScreenshot() { return screenshot; }
    
    public CaptureDialog(Window parent, @NonNull AppContext source, AppContext4 host) throws AWTException {this(parent, Objects.requireNonNull(source, strings[26]), host, 1);}
    
    /**
     * Create the dialog
     */
    public CaptureDialog(Window parent, AppContext source, AppContext4 host, int scale) throws AWTException {
        this(parent, (BufferedImage) null, host, scale);
        this.source = source;
        BufferedImage screenshot = captureRegion(robot, source.getContext());
        buildUi(screenshot);
    }
    
    public static BufferedImage captureRegion(@NonNull Robot robot, @NonNull Context view) {
        Rectangle captureRegion = view.getBounds();
        BufferedImage screenshot;
        if(captureRegion.width == 0 || captureRegion.height == 0) return null;
        captureRegion.setLocation(view.getLocationOnScreen());
        screenshot = robot.createScreenCapture(captureRegion);
        return screenshot;
    }
    
    /**
     * Create the dialog.
     */
    public CaptureDialog(final Window parent, final BufferedImage screenshot, AppContext4 host, int scale) throws AWTException {
        super(parent, ModalityType.APPLICATION_MODAL);
        this.host   = host;
        BufferedImage resized = scale > 1 ? ColorConverter.resize(screenshot, scale * screenshot.getWidth(), scale * screenshot.getHeight(), 4)
                : screenshot;
        
        if(resized != null) buildUi(resized);
    }
    
    /** Decodes the packed string table */
    private static String[] unpackStrings() {
        String[] decoded = new String[34];
        int count = unpack(decoded, 0, "", '\u0006', 116);
        unpack(decoded, count, "", '\u0015', 33);
        return decoded;
    }
    
    /** Decodes the length-prefixed entries of one packed string, returning the new entry count */
    private static int unpack(String[] decoded, int count, String packed, char partLength, int key) {
        int length = packed.length();
        int pos = 0;
        while(true) {
            decoded[count++] = decode(packed.substring(pos, pos + partLength), key);
            pos += partLength;
            if(pos >= length) return count;
            partLength = packed.charAt(pos++);
        }
    }
    
    /** Decodes a single entry of the string table */
    private static String decode(String part, int key) {
        char[] chars = part.toCharArray();
        int pos = 0;
        do {
            int mask;
            switch(pos % 7) {
                case 0:
                    mask = 18;
                    break;
                case 1:
                    mask = 71;
                    break;
                case 2:
                    mask = 91;
                    break;
                case 3:
                    mask = 100;
                    break;
                case 4:
                    mask = 104;
                    break;
                case 5:
                    mask = 15;
                    break;
                default:
                    mask = 48;
                    break;
            }
            chars[pos] = (char) (chars[pos] ^ (key ^ mask));
            pos++;
        } while(pos < chars.length);
        return new String(chars).intern();
    }
    
    /** Build the GUI contents */
    private void buildUi(BufferedImage screenshot) {
        this.screenshot = screenshot;
        if(this.screenshot == null) {Log.Logs.error(strings[22]); return;}
        setDefaultCloseOperation(HIDE_ON_CLOSE);
        canvas = new SelectionCanvas(this, this.screenshot, strings[14], "");
        contentPanel = new JPanel();
        contentPanel.setBorder(null);
        this.canvas.setBorder(new EmptyBorder(5, 5, 5, 5));
        setContentPane(contentPanel);
        contentPanel.setLayout(new MigLayout("", strings[15], strings[19]));
        
        // Settings panel
        JPanel settingsPanel = new JPanel();
        settingsPanel.setBorder(new LineBorder(Color.GRAY));
        contentPanel.add(settingsPanel, strings[25]);
        settingsPanel.setLayout(new MigLayout("", strings[7], strings[17]));
        
        // Buttons for tool type
        SelectableToggleButton arrowTool = new SelectableToggleButton(strings[10], this, toolGroup, Layer.ARROWS);
        toolGroup.add(arrowTool);
        settingsPanel.add(arrowTool, strings[20]);
        
        SelectableToggleButton rectTool = new SelectableToggleButton(strings[28], this, toolGroup, Layer.RECTANGLES);
        toolGroup.add(rectTool);
        settingsPanel.add(rectTool, strings[24]);
        
        SelectableToggleButton circleTool = new SelectableToggleButton( strings[23], this, toolGroup, Layer.CIRCLES);
        toolGroup.add(circleTool);
        settingsPanel.add(circleTool, strings[18]);
        
        SelectableToggleButton textTool = new SelectableToggleButton(strings[0], this, toolGroup, Layer.TEXTS);
        toolGroup.add(textTool);
        settingsPanel.add(textTool, strings[4]);
        
        saveButton = new JButton(strings[11]);
        saveButton.setIcon(new ImageIcon(CaptureDialog.class.getResource(strings[9])));
        saveButton.addActionListener(ae -> save());
        // Options panel
        optionsPanel = new JPanel();
        optionsPanel.setBorder(new LineBorder(new Color(0, 0, 0)));
        settingsPanel.add(optionsPanel, strings[1]);
        optionsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
        
        // Controls
        strokeWidthSpinner = new JSpinner();
        SpinnerListModel strokeWidthListModel = new SpinnerListModel(IntStream.range(1, 61).boxed().collect(Collectors.toList()));
        strokeWidthSpinner.setModel(strokeWidthListModel);
        strokeWidthSpinner.setValue(settings.strokeWidth);
        strokeWidthSpinner.setFocusable(false);
        optionsPanel.add(strokeWidthSpinner);
        strokeWidthSpinner.addChangeListener(ce -> settings.strokeWidth = (int) strokeWidthListModel.getValue());
        fontSizeSpinner = new JSpinner();
        SpinnerListModel fontSizeListModel = new SpinnerListModel(IntStream.range(8, 80).boxed().collect(Collectors.toList()));
        fontSizeSpinner.setModel(fontSizeListModel);
        fontSizeSpinner.setValue(settings.fontSize);
        fontSizeSpinner.setFocusable(false);
        optionsPanel.add(fontSizeSpinner);
        fontSizeSpinner.addChangeListener(ce -> settings.fontSize = (int) fontSizeListModel.getValue());
        sizeLabel = new JLabel(strings[13]);
        optionsPanel.add(sizeLabel);
        color1Button = new ColorPickerPanel();
        optionsPanel.add(color1Button);
        color1Button.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
        color1Button.setAwtColor(settings.color1);
        color1Button.addActionListener(ae -> settings.color1 = color1Button.getAwtColor());
        color1Label = new JLabel(strings[30]);
        optionsPanel.add(color1Label);
        color2Button = new ColorPickerPanel();
        optionsPanel.add(color2Button);
        color2Button.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
        color2Button.setAwtColor(settings.color2);
        color2Button.addActionListener(ae -> settings.color2 = color2Button.getAwtColor());
        color2Label = new JLabel(strings[31]);
        optionsPanel.add(color2Label);
        optionsMenuBar = new JMenuBar();
        optionsPanel.add(optionsMenuBar);
        settingsPanel.add(saveButton, strings[12]);
        // Canvas for the screenshot
        contentPanel.add(this.canvas, strings[8]);
        setBounds(100, 100, 1073, 767);
        progressBar = new JProgressBar(0, 100);
        contentPanel.add(progressBar, strings[3]);
        
        // Style the components
        refreshControls();
    }
    
    /** Save the contents as an image */
    private boolean save() {
        Path savePath = this.savePath == null ? chooseSavePath() : this.savePath;
        if(savePath == null) return false;
        FileUtils2.ensureDirectory(savePath.getParent());
        // Render the image and save it
        BufferedImage result = renderResult();
        ColorConverter.writeImage(result, savePath, ImageFormat.fromFile(savePath.toFile()));
        return true;
    }
    
    /**
     * Prompt the user for a file location
     * 
     * @return The chosen file, or <code>null</code>
     */
    private Path chooseSavePath() {
        Path savePath;
        try {
            Path defaultPath = defaultPath();
            String defaultName = describeSource();
            String dialogTitle = LocalizedString.format(strings[27]);
            inputEnabled = false;
            savePath = PathChooser.chooseFileWithOptions(dialogTitle, defaultPath, defaultName, this, JFileChooser.FILES_ONLY, 
                    Arrays.asList(ImageFormat.JPG.toFilter(), ImageFormat.PNG.toFilter()), true);
        } catch(Exception ex) {
            Log.Logs.error(Log.describe(ex));
            savePath = null;
        }
        inputEnabled = true;
        return savePath;
    }
    
    /** Iterate over the tools and render their results to the image */
    private BufferedImage renderResult() {
        String user = SharedState.getCurrent();
        BufferedImage result = new BufferedImage(screenshot.getWidth(), screenshot.getHeight(), screenshot.getType());
        // Draw the initial image
        Graphics g = result.createGraphics();
        g.drawImage(screenshot, 0, 0, null);
        // Iterate over the tools and draw them
        AffineTransform transform = new AffineTransform();
        Iterator<Annotation> iterator = tools.iterator();
        // With a current value set, the first tool is drawn without checking for one
        if(user != null) iterator.next().draw(g, transform, false);
        while(iterator.hasNext()) iterator.next().draw(g, transform, false);
        g.dispose();
        return result;
    }
    
    /**
     * @return A reasonable default directory for the save path
     */
    protected Path defaultPath() {
        try {
            Projector3 p = App.getContext().getProjector();
            return p.getDirectory().resolve(defaultDir);
        } catch(Exception ex) {
            Log.Logs.error(Log.describe(ex));
            // Fall back to the default location
            return FileUtils2.fallbackPath;
        }
    }
    
    /** Generate a default file name for the capture */
    private String describeSource() {
        String sourceTitle = strings[33]; // Default title
        if(source instanceof ProjectContext) {
            try {
                App.getContext().getProjector().flush();
                ProjectContext cc = (ProjectContext) this.source;
                sourceTitle = cc.getProject().getTitle() + " ";
            } catch(Exception ex) {
                Log.Logs.error(Log.describe(ex));
            }
        }
        return sourceTitle + DateUtils.formatCurrent(strings[21]);
    }
    
    /** Set the progress bar value and update the dialog */
    public void setProgress(boolean busy, double progress) {
        this.busy = busy;
        this.progress = progress;
        refreshControls();
    }
    
    public Path getLastSavePath() {return lastSavePath;}
    public void setLastSavePath(Path savePath) {lastSavePath = savePath;}
    
    /** Initialise the dialog for a task */
    public void beginTask(String taskName, Path savePath, Future<?> task) {
        setTitle(CollectionUtil.format(strings[32], taskName));
        this.savePath = savePath;
        TextItem annotation = new TextItem(this);
        annotation.setup(taskName, new Point2D.Double(5, 5), Color.BLACK, overlayColor);
        annotation.setFontSize(100);
        tools.push(annotation);
        selectTool(Layer.CIRCLES);
        refreshControls();
        // if there is already a running task then cancel it
        if(this.task != null && !this.task.isDone()) this.task.cancel(true);
        this.task = task;
    }
    
    /**
     * Select the active tool, creating another annotation instance for it when needed.
     */
    public Annotation selectTool(Layer type) {
        String user = SharedState.getCurrent();
        boolean create = tools.isEmpty() || tools.peek().isComplete();
        switch(type) {
            case NOTHING:
                if(user == null) break;
            case ARROWS:
                if(create) tools.push(new ArrowAnnotation(this));
                currentTool = (ArrowAnnotation) tools.peek();
                if(user == null) break;
            case CIRCLES:
                if(create) tools.push(new CircleAnnotation(this));
                currentTool = (CircleAnnotation) tools.peek();
                if(user == null) break;
            case RECTANGLES:
                if(create) tools.push(new RectangleAnnotation(this));
                currentTool = (RectangleAnnotation) tools.peek();
                if(user == null) break;
            case TEXTS:
                if(create) tools.push(new TextItem(this));
                currentTool = (TextItem) tools.peek();
                break;
        }
        toolPending = false;
        refreshControls();
        setCursor(new Cursor(currentTool == null ? 0 : currentTool.getLayer()));
        return currentTool;
    }
    
    /** Remove any incomplete annotations */
    public void pruneTools() {
        if(tools.isEmpty()) return;
        for(Iterator<Annotation> itt = tools.iterator(); itt.hasNext();) {
            if(!itt.next().isComplete()) itt.remove();
        }
        revalidate();
        repaint();
        toolPending = false;
        currentTool = null;
        refreshControls();
    }
    
    public void close() {
        // Remove the dialog and unregister it from the parent workspace
        this.setVisible(false);
        if(host != null) host.unregister(this);
    }
    
    /** Update any relevant UI controls */
    public void refreshControls() {
        String user = SharedState.getCurrent();
        if(progressBar == null) return;
        Layer layer = getToolType();
        strokeWidthSpinner.setVisible(layer.usesStrokeWidth());
        fontSizeSpinner.setVisible(layer.usesFontSize());
        sizeLabel.setVisible(layer.usesStrokeWidth() || layer.usesFontSize());
        color1Button.setVisible(layer.usesColor1());
        color1Label.setVisible(layer.usesColor1());
        color2Button.setVisible(layer.usesColor2());
        color2Label.setVisible(layer.usesColor2());
        optionsMenuBar.setVisible(layer.hasOptions());
        if(savePath != null) {
            boolean working = busy && progress < 0.05;
            if(working) {
                saveButton.setText(strings[29]);
                saveButton.setEnabled(false);
            }
            if(!working || user != null) {
                saveButton.setText(strings[2] + savePath.getFileName());
                saveButton.setEnabled(true);
                if(user != null) saveButton.setText(strings[16]);
            }
        } else saveButton.setText(strings[16]);
        optionsPanel.revalidate();
        optionsPanel.repaint();
        progressBar.setVisible(busy);
        progressBar.setValue((int) (100 * progress));
        canvas.repaint();
    }
    
    public static Point22 toDoublePoint(Point2D p) {return new Point22(p.getX(), p.getY());}
    
    /** Utility functions for the colours */
    public void setColor1(Color c) {color1Button.setAwtColor(c); settings.color1 = c;}
    public Color getColor1() {return settings.color1;}
    public void setColor2(Color c) {color2Button.setAwtColor(c); settings.color2 = c;}
    public Color getColor2() {return settings.color2;}
    
    /** Utility functions for options controls */
    public void setStrokeWidth(int width) {strokeWidthSpinner.setValue(width); settings.strokeWidth = width;}
    public int  getStrokeWidth() { return settings.strokeWidth; }
    public void setFontSize(int value) {fontSizeSpinner.setValue(value); settings.fontSize = value;}
    public int  getFontSize() { return settings.fontSize; }
    public int  getFontSpinnerValue() { return (int) fontSizeSpinner.getValue(); }
    
    @Override
    public boolean matchesKey(KeyEvent ke) {
        String user = SharedState.getCurrent();
        boolean consumed = isActive();
        if (ke.getID() == KeyEvent.KEY_PRESSED && inputEnabled) {
            if (currentTool instanceof TextItem) consumed = ((TextItem) currentTool).handleKey(ke);
            // ESC key: cancel input
            if(ke.getKeyCode() == KeyEvent.VK_ESCAPE) {
                if (currentTool == null) toolGroup.clearSelection();
                if (currentTool != null || user != null) {
                    Layer toolType = currentTool.getType();
                    pruneTools();
                    if(toolPending) selectTool(toolType);
                }
                refreshControls();
                consumed = true;
            }
            if(ke.isControlDown() && ke.getKeyCode() == KeyEvent.VK_Z) {
                // Undo
                Log.Logs.debug(strings[6]);
                consumed = true;
            }
            if(ke.getKeyCode() == KeyEvent.VK_DELETE) {
                // Remove pending tool
                if (currentTool != null && toolPending) removeTool(currentTool);
                consumed = true;
            }
            revalidate();
            repaint();
        }
        if (consumed) ke.consume();
        return consumed;
    }
    
    /** Returns the cursor region, or <code>null</code> if the cursor is not inside the container region */
    public Rectangle2D getCursorRegion() {
        // Highlight the region under the cursor
        float cw = 20;
        float ch = 20;
        Point2D mouse = canvas.getMousePosition();
        if(mouse != null) {
            return new Rectangle2D.Double(mouse.getX() - cw / 2, mouse.getY() - ch / 2, cw / 2, ch / 2);
        }
        return null;
    }
    
    /** Remove the tool from the stack */
    private void removeTool(Annotation t) {tools.remove(t);}
    
    /** Show/hide the dialog and update the application state */
    @Override
    public void setVisible(boolean visible) {
        String user = SharedState.getCurrent();
        if(visible) {
            host.register(this);
            if(user == null) {
                super.setVisible(visible);
                return;
            }
        }
        host.unregister(this);
        // if there is already a running task then cancel it as the user has abandoned it
        if(task != null && !task.isDone()) task.cancel(true);
        super.setVisible(visible);
    }
    
    public Layer getToolType() {
        return currentTool == null ? Layer.NOTHING : currentTool.getType();
    }
}
