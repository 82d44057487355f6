/*
 * Captures an on-screen component's area with a Robot, or takes a given image, and shows it in an
 * editable canvas where arrows, rectangles, circles and text labels are stacked on top as
 * annotation items. Toolbar widgets read and write one static TextStyle2, so line width, size and
 * colours carry over between dialogs. Saving draws the base image and then every stacked item, in
 * push order, into a new image and writes it to a preset output file or to one picked in a
 * chooser. An optional Future task can be attached, and its progress is reflected in a progress
 * bar and the save button. Key presses reach the dialog through accepts, which edits text items,
 * clears unfinished items on Escape and removes the pending item on Delete.
 */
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
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSpinner;
import javax.swing.SpinnerListModel;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

public class CaptureDialog extends JDialog implements KeyFilter {

	private static final long serialVersionUID = 1L;
	/**
	 * Filled once by the static block below; every later lookup indexes into this 34-slot table.
	 */
	private static final String[] strings;

	// Decodes the string table.
	static {
		String[] decoded = new String[34];
		int count = 0;
		String blob = "";
		int blobLength = "".length();
		int chunkLength = 28;
		int key = 121;
		int pos = -1;
		boolean lastBlob = false;

		while( true ) {
			pos++;
			// Each pass takes one chunk of the current blob; pos is first advanced past the length
			// character that precedes the chunk.
			char[] chars = blob.substring(pos, pos + chunkLength).toCharArray();
			int index = 0;

			do {
				int mask;

				// The mask cycles with period seven over the chunk index, so characters 0, 7, 14
				// and so on share one mask.
				switch( index % 7 ) {
					case 0:
						mask = 111;
						break;
					case 1:
						mask = 123;
						break;
					case 2:
						mask = 61;
						break;
					case 3:
						mask = 76;
						break;
					case 4:
						mask = 108;
						break;
					case 5:
						mask = 124;
						break;
					default:
						mask = 74;
						break;
				}
				// Each character is XORed with key XOR mask, so the effective mask depends on both
				// the blob's key and the character's position within its chunk.
				chars[index] = (char)(chars[index] ^ (key ^ mask));
				index++;
			}
			while( index < chars.length );

			decoded[count++] = new String(chars).intern();

			// The character right after a chunk gives the next chunk's length; once the first blob
			// runs out, the second blob is read with its own key and starting length, and the
			// lastBlob flag stops the loop after it.
			if( (pos += chunkLength) < blobLength ) {
				chunkLength = blob.charAt(pos);
				continue;
			}
			if( lastBlob )
				break;
			blob = "";
			blobLength = "".length();
			chunkLength = 19;
			pos = -1;
			key = 126;
			lastBlob = true;
		}
		strings = decoded;
	}

	/**
	 * A relative path, resolved against the active project's directory in getDefaultSaveDir.
	 */
	public static final Path SAVE_DIR = Paths.get(strings[20]);

	private static final Color OVERLAY_COLOR = new Color(1f, 1f, 1f, 0.5f);

	/**
	 * Bottom-to-top order is the drawing order in renderImage, so later items paint over earlier
	 * ones.
	 */
	Stack<DiagramItem> toolStack = new Stack<>();
	/**
	 * The item currently being edited, normally the top of toolStack; null means the mode is
	 * NOTHING.
	 */
	transient DiagramItem currentTool = null;
	transient ImagePanel canvas;
	private JPanel contentPanel;
	private JSpinner widthSpinner;
	private JSpinner fontSizeSpinner;
	private BufferedImage image;
	private JLabel widthLabel;
	private ColorPickerPanel primaryColorButton;
	private JLabel fontSizeLabel;
	private ColorPickerPanel secondaryColorButton;
	private JLabel colorLabel;
	private JMenuBar menuBar;
	private JPanel toolOptionsPanel;
	private JProgressBar progressBar;

	/**
	 * Static, so every dialog shares the same style and a change in one shows up in the next
	 * dialog that is opened.
	 */
	private static TextStyle2 settings = new TextStyle2();

	boolean pending = false;
	AffineTransform transform;
	private AppContext3 listener;
	private final ButtonGroup toolGroup = new ButtonGroup();

	private Path outputFile;
	private Future<?> task;
	private double progress;
	private boolean busy;
	private JButton saveButton;
	/**
	 * Static, so the remembered directory is shared by all instances.
	 */
	private static Path lastDir;

	public BufferedImage getImage() {
		return image;
	}

	public CaptureDialog(Window owner, @NonNull Listenable source, AppContext3 listener)
			throws AWTException {
		// Passes magnification 1, so the delegated constructor never scales the null image.
		this(owner, Objects.requireNonNull(source, strings[30]), listener, 1);
	}

	public CaptureDialog(Window owner, Listenable source, AppContext3 listener, int magnification)
			throws AWTException {
		this(owner, (BufferedImage)null, listener, magnification);
		this.source = source;
		// The robot field is initialised by the delegated constructor after its super call, so it
		// is ready here.
		buildUi(captureScreen(robot, source.getRenderContext()));
	}

	/**
	 * Converts the context's bounds to screen coordinates before grabbing pixels; returns null for
	 * a zero-width or zero-height area, which buildUi then logs and treats as nothing to show.
	 */
	public static BufferedImage captureScreen(@NonNull Robot robot, @NonNull RenderContext qs) {
		Rectangle bounds = qs.getBounds();

		if( bounds.width == 0 || bounds.height == 0 ) {
			return null;
		}
		bounds.setLocation(qs.getLocationOnScreen());

		BufferedImage capture = robot.createScreenCapture(bounds);
		return capture;
	}

	public CaptureDialog(Window owner, BufferedImage image, AppContext3 listener, int magnification)
			throws AWTException {
		super(owner, ModalityType.APPLICATION_MODAL);
		this.listener = listener;
		// For example, a 300x200 image with magnification 2 becomes 600x400.
		if( magnification > 1 )
			image = ImageUtil.scale(image, image.getWidth() * magnification, image.getHeight() * magnification,
                    4);
		if( image != null )
			buildUi(image);
	}

	private void buildUi(BufferedImage image) {
		// Stored before the null check, so getImage returns null when the capture failed.
		this.image = image;

		if( this.image == null ) {
			Log.LOGGER.error(strings[18]);
			return;
		}

		setDefaultCloseOperation(JDialog.HIDE_ON_CLOSE);

		canvas = new DiagramCanvas(this, this.image, strings[7], "");
		contentPanel = new JPanel();

		contentPanel.setBorder(null);

		canvas.setBorder(new EmptyBorder(5, 5, 5, 5));
		setContentPane(contentPanel);
		contentPanel.setLayout(new MigLayout("", strings[2], strings[33]));
		{
			JPanel toolPanel = new JPanel();

			toolPanel.setBorder(new LineBorder(Color.GRAY));
			contentPanel.add(toolPanel, strings[23]);
			toolPanel.setLayout(new MigLayout("", strings[8], strings[11]));
			{
				SelectableToggleButton selectableToggleButton = new SelectableToggleButton(
						strings[10],
						this, toolGroup, Mode.ARROWS);

				toolGroup.add(selectableToggleButton);
				toolPanel.add(selectableToggleButton, strings[27]);
			}
			{
				SelectableToggleButton selectableToggleButton = new SelectableToggleButton(
						strings[24], this, toolGroup, Mode.RECTANGLES);

				toolGroup.add(selectableToggleButton);
				toolPanel.add(selectableToggleButton, strings[6]);
			}
			{
				SelectableToggleButton selectableToggleButton = new SelectableToggleButton(
						strings[14], this,
						toolGroup, Mode.CIRCLES);

				toolGroup.add(selectableToggleButton);
				toolPanel.add(selectableToggleButton, strings[1]);
			}
			{
				SelectableToggleButton selectableToggleButton = new SelectableToggleButton(
						strings[4], this,
						toolGroup, Mode.TEXTS);

				toolGroup.add(selectableToggleButton);
				toolPanel.add(selectableToggleButton, strings[28]);
			}

			saveButton = new JButton(strings[29]);

			saveButton.setIcon(new ImageIcon(CaptureDialog.class.getResource(strings[19])));
			saveButton.addActionListener(e -> saveImage());

			toolOptionsPanel = new JPanel();

			toolOptionsPanel.setBorder(new LineBorder(new Color(0, 0, 0)));
			toolPanel.add(toolOptionsPanel, strings[0]);
			toolOptionsPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 5, 0));
			{
				widthSpinner = new JSpinner();
				{
					// Range end is exclusive, so the list holds widths 1 to 60; setValue on a
					// SpinnerListModel throws IllegalArgumentException for a value not in its
					// list.
					SpinnerListModel model = new SpinnerListModel(
							IntStream.range(1, 61).boxed().collect(Collectors.toList()));

					widthSpinner.setModel(model);
					widthSpinner.setValue(settings.borderWidth);
					widthSpinner.setFocusable(false);
					toolOptionsPanel.add(widthSpinner);
					widthSpinner.addChangeListener(e -> settings.borderWidth = (Integer)model.getValue());
				}
				{
					fontSizeSpinner = new JSpinner();

					// Sizes 8 to 79; the stored size must lie in this range or setValue throws.
					SpinnerListModel model = new SpinnerListModel(
							IntStream.range(8, 80).boxed().collect(Collectors.toList()));

					fontSizeSpinner.setModel(model);
					fontSizeSpinner.setValue(settings.cornerRadius);
					fontSizeSpinner.setFocusable(false);
					toolOptionsPanel.add(fontSizeSpinner);
					fontSizeSpinner.addChangeListener(e -> settings.cornerRadius = (Integer)model.getValue());
				}
				widthLabel = new JLabel(strings[5]);
				toolOptionsPanel.add(widthLabel);
				primaryColorButton = new ColorPickerPanel();
				toolOptionsPanel.add(primaryColorButton);
				primaryColorButton.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
				primaryColorButton.setAwtColor(settings.borderColor);
				primaryColorButton.addActionListener(e -> settings.borderColor = primaryColorButton.getAwtColor());
				fontSizeLabel = new JLabel(strings[25]);
				toolOptionsPanel.add(fontSizeLabel);
				secondaryColorButton = new ColorPickerPanel();
				toolOptionsPanel.add(secondaryColorButton);

				secondaryColorButton.setLayout(new FlowLayout(FlowLayout.CENTER, 5, 0));
				secondaryColorButton.setAwtColor(settings.fillColor);
				secondaryColorButton.addActionListener(e -> settings.fillColor = secondaryColorButton.getAwtColor());
				colorLabel = new JLabel(strings[15]);
				toolOptionsPanel.add(colorLabel);
				menuBar = new JMenuBar();
				toolOptionsPanel.add(menuBar);
			}
			toolPanel.add(saveButton, strings[12]);
		}
		contentPanel.add(canvas, strings[22]);
		setBounds(100, 100, 1073, 767);
		// Created last, so updateControls, which returns early while this is null, does nothing
		// until every widget it touches exists.
		progressBar = new JProgressBar(0, 100);
		contentPanel.add(progressBar, strings[9]);
		updateControls();
	}

	private boolean saveImage() {
		// A file preset by startTask wins; otherwise the chooser is shown, and a cancelled or
		// failed choice returns false without writing.
		Path x = outputFile;

		if( x == null ) {
			x = chooseSaveFile();
		}
		if( x == null )
			return false;

		FileUtils2.ensureDirectory(x.getParent());
		ImageUtil.write(renderImage(), x, ImageFormat.fromFile(x.toFile()));
		return true;
	}

	private Path chooseSaveFile() {
		Path attempt = null;

		try {
			Path saveDir = getDefaultSaveDir();
			String defaultName = buildFileName();

			String title = LocalizedMessage.format(strings[16]);

			// Blocks key handling in accepts while the chooser is open; the reset after the try
			// runs on both the normal and the exception path.
			enabled = false;
			attempt = FileChoosers.showFileChooser(title, saveDir, defaultName, this,
					0, Arrays.asList(ImageFormat.JPG.getFilter(), ImageFormat.PNG.getFilter()), true);
		}
		catch( Exception e ) {
			Log.LOGGER.error(Log.describe(e));
		}
		enabled = true;
		return attempt;
	}

	/**
	 * Draws onto a copy, so the original capture stays free of annotations and can be re-rendered
	 * after items change.
	 */
	private BufferedImage renderImage() {
		BufferedImage renderedImage = new BufferedImage(image.getWidth(), image.getHeight(),
														image.getType());
		Graphics g = renderedImage.createGraphics();

		g.drawImage(image, 0, 0, null);
        AffineTransform at = new AffineTransform();

        // Each item is drawn with an identity transform, that is, in image pixel coordinates.
        for( DiagramItem tool : toolStack )
			tool.draw(g, at, false);
		g.dispose();
		return renderedImage;
	}

	protected Path getDefaultSaveDir() {
		Path saveDir;

		try {
			Project project = Workspace.getInstance().getActiveProject();
			Path base = listener.getConfig().getDirectories().getDirectory(project)
					.resolve(SAVE_DIR);

			saveDir = base;
		}
		catch( Exception e ) {
			Log.LOGGER.error(Log.describe(e));
			saveDir = FileUtils2.DEFAULT_DIR;
		}
		return saveDir;
	}

	private String buildFileName() {

		String obj = strings[17];
		// obj is replaced only once both the project validation and the name lookup succeed; any
		// exception keeps the default prefix.
		if( source instanceof ContentController ) {
			try {
				Workspace.getInstance().getActiveProject().validate();

				ContentController cc = (ContentController)source;
				obj = cc.getContent().getName() + " ";
			}
			catch( Exception e ) {
				Log.LOGGER.error(Log.describe(e));
			}
		}
		// The name ends in a timestamp formatted from a pattern, so repeated saves produce
		// different default names.
		String suffix = TimeFormat.formatNowWith(strings[32]);
		return obj + suffix;
	}

	public void setProgress(boolean busy, double progress) {
		this.busy = busy;
		this.progress = progress;
		updateControls();
	}

	public Path getLastDir() {
		return lastDir;
	}

	public void setLastDir(Path captureDir) {
		CaptureDialog.lastDir = captureDir;
	}

	public void startTask(String label, Path outputFile2, Future<?> task2) {
		setTitle(MessageFormatter.format(strings[31], label));
		outputFile = outputFile2;
		TextAnnotation label2 = new TextAnnotation(this);

		label2.configure(label, new Point2D.Double(5, 5), Color.BLACK, OVERLAY_COLOR);
		label2.setFontSize(100);
		toolStack.push(label2);
		// Pushed first, so selectMode sees the label on top of the stack when deciding whether to
		// push a new tool.
		selectMode(Mode.CIRCLES);
		updateControls();

		// A running task is cancelled with interruption before being replaced.
		if( task != null && !task.isDone() )
			task.cancel(true);
		task = task2;
	}

	public DiagramItem selectMode(Mode mode) {
        // An unfinished top item is reused as the current tool; a new item is pushed only on an
        // empty stack or after the top one is complete.
        boolean emptyStackOrClosed = toolStack.isEmpty() || toolStack.peek().isComplete();

        switch( mode ) {
			case ARROWS:
				if( emptyStackOrClosed )
					toolStack.push(new ArrowTool(this));
				currentTool = (ArrowTool)toolStack.peek();
				break;
			case CIRCLES:
				if( emptyStackOrClosed )
					toolStack.push(new CircleTool(this));
				currentTool = (CircleTool)toolStack.peek();
				break;
			// Leaves currentTool unchanged.
			case NOTHING:
				break;
			case RECTANGLES:
				if( emptyStackOrClosed )
					toolStack.push(new RectangleTool(this));
				currentTool = (RectangleTool)toolStack.peek();
				break;
			case TEXTS:
				if( emptyStackOrClosed )
					toolStack.push(new TextAnnotation(this));
				currentTool = (TextAnnotation)toolStack.peek();
				break;
			default:
				break;
		}
        pending = false;
        updateControls();
        // 0 is Cursor.DEFAULT_CURSOR, used when no tool is active.
        int c = 0;
		if( currentTool != null )
			c = currentTool.getCursorType();
		setCursor(new Cursor(c));
		return currentTool;
    }

	public void clearTools() {
		if( toolStack.isEmpty() ) {
			return;
		}
		// Removing through the iterator avoids a ConcurrentModificationException; completed items
		// stay, unfinished ones are dropped.
		for( Iterator<DiagramItem> it = toolStack.iterator(); it.hasNext(); ) {
            DiagramItem dialog = it.next();

            if( !dialog.isComplete() )
				it.remove();
		}
		revalidate();
		repaint();
		pending = false;
		currentTool = null;
		updateControls();
	}

	public void closeDialog() {
		setVisible(false);

		if( listener != null )
			listener.dialogHidden(this);
	}

	public void updateControls() {
		if( progressBar == null )
			return;
		Mode mode = getMode();
		widthSpinner.setVisible(mode.usesWidth());
		fontSizeSpinner.setVisible(mode.usesFontSize());
		// One label serves both spinners, so it shows when either is visible.
		widthLabel.setVisible(mode.usesWidth() || mode.usesFontSize());
		primaryColorButton.setVisible(mode.usesPrimaryColor());
		fontSizeLabel.setVisible(mode.usesPrimaryColor());
		secondaryColorButton.setVisible(mode.usesSecondaryColor());
		colorLabel.setVisible(mode.usesSecondaryColor());
		menuBar.setVisible(mode.usesMenu());

		if( outputFile != null ) {
            // With busy true and progress 0.03, the button is disabled; at 0.05 or above it is
            // re-enabled and names the output file.
            if( busy && progress < .05 ) {
				saveButton.setText(strings[21]);
				saveButton.setEnabled(false);
			}
			else {
				saveButton.setText(strings[13] + outputFile.getFileName());
				saveButton.setEnabled(true);
			}
		}
		else {
			// The enabled state is left as it was in this branch.
			saveButton.setText(strings[3]);
		}
		toolOptionsPanel.revalidate();
		toolOptionsPanel.repaint();

		progressBar.setVisible(busy);
		// Progress is a fraction scaled to percent and truncated, so 0.425 shows as 42.
		progressBar.setValue((int)(progress * 100));
		canvas.repaint();
	}

	public static Point22 toPoint(Point2D d1) {
		return new Point22(d1.getX(), d1.getY());
	}

	public void setPrimaryColor(Color color) {
		primaryColorButton.setAwtColor(color);
		settings.borderColor = color;
	}

	public Color getPrimaryColor() {
		return settings.borderColor;
	}

	public void setSecondaryColor(Color color) {
		secondaryColorButton.setAwtColor(color);
		settings.fillColor = color;
	}

	public Color getSecondaryColor() {
		return settings.fillColor;
	}

	public void setLineWidth(int width2) {
		// The spinner's change listener also writes settings; a width outside 1 to 60 throws here
		// before settings is touched.
		widthSpinner.setValue(width2);
		settings.borderWidth = width2;
	}

	public int getLineWidth() {
		return settings.borderWidth;
	}

	public void setFontSize(int fontSize) {
		fontSizeSpinner.setValue(fontSize);
		settings.cornerRadius = fontSize;
	}

	public int getFontSize() {
		return settings.cornerRadius;
	}

	/**
	 * Reads the widget itself, which can differ from getFontSize only if settings was changed
	 * without going through the spinner.
	 */
	public int getFontSizeSpinner() {
		return (int)fontSizeSpinner.getValue();
	}

	@Override
	public boolean accepts(KeyEvent e) {
		// By default, events are consumed whenever the dialog is the active window.
		boolean consume = isActive();

        if( e.getID() == KeyEvent.KEY_PRESSED && enabled ) {

            if( currentTool instanceof TextAnnotation ) {
				// A text item decides first, but Escape, Ctrl+Z and Delete below force consumption
				// regardless of its answer.
				consume = ((TextAnnotation)currentTool).handleKey(e);
			}

            if( e.getKeyCode() == KeyEvent.VK_ESCAPE ) {
				if( currentTool == null ) {
					toolGroup.clearSelection();
				}
				else {
					// The mode is read before clearTools sets currentTool to null.
					Mode mode = currentTool.getMode();

					clearTools();
					if( pending )
						selectMode(mode);
				}
				updateControls();
				consume = true;
			}

            if( e.getKeyCode() == KeyEvent.VK_Z && e.isControlDown() ) {
				Log.LOGGER.debug(strings[26]);
				consume = true;
			}
            if( e.getKeyCode() == KeyEvent.VK_DELETE ) {
				// Only a pending current item is removed; otherwise Delete is just swallowed.
				if( currentTool != null && pending )
					removeTool(currentTool);
				consume = true;
			}

			revalidate();
			repaint();
		}
		if( consume )
			e.consume();
		return consume;
	}

	public Rectangle2D getCursorRect() {
		// For a mouse at (100, 50) the result is the rectangle at (90, 40) with width and height
		// 10.
		float w = 20;
		float h = 20;

		Rectangle2D bounds = null;
		Point2D loc = canvas.getMousePosition();

		// getMousePosition returns null when the pointer is not over the canvas, and then so does
		// this method.
		if( loc != null )
			bounds = new Rectangle2D.Double(loc.getX() - w / 2f, loc.getY() - h / 2f, w / 2f, h / 2f);
		return bounds;
	}

	private void removeTool(DiagramItem tool) {
		// Stack.remove(Object) drops only the first matching element.
		toolStack.remove(tool);
	}

	@Override
	public void setVisible(boolean visible) {
		if( visible ) {
			listener.dialogShown(this);
		}
		else {
			listener.dialogHidden(this);
			// Hiding the dialog also interrupts an unfinished attached task.
			if( task != null && !task.isDone() )
				task.cancel(true);
		}
		super.setVisible(visible);
	}

	/**
	 * Cleared while the save chooser is open so that accepts ignores key presses.
	 */
	private boolean enabled = true;
	private Listenable source;
	/**
	 * Created per instance during construction, which is why every constructor declares
	 * AWTException.
	 */
	private final Robot robot = new Robot();

	public Mode getMode() {
		return currentTool == null ? Mode.NOTHING : currentTool.getMode();
	}
}
