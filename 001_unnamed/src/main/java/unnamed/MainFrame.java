/*
 * Builds the application's main window around one planning session. The public constructor creates
 * the session from the model and registers it and this frame with the application. It then builds
 * one filterable tree-table tab per session sub-model, each configured from one configuration
 * section, plus a calendar view, a timeline panel, an action toolbar and a playback timer that
 * drives both views. Tabs are recorded in a key-to-index map so the selection help text can tell
 * which tab is showing. Session callbacks return through the listener methods, and the labels,
 * keys and resource names come from a static table filled once at class load.
 */
package unnamed;

import annotation.NonNull;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;
import javax.swing.ScrollPaneConstants;
import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

/**
 * Acts as the session's SequenceListener: of its callbacks, only onEvent1, onEvent2 and onRemoved
 * do anything. The public constructor allows one instance per process and publishes it through
 * getInstance; the protected constructor only sets up the model and session.
 */
public class MainFrame extends JFrame  implements SequenceListener, ProgressListener2  {

    public static final boolean enabled = true;

	/**
	 * Window label taken from entry 27 of the string table when the class loads.
	 */
	public static final String label;

	/**
	 * Unit increment for the vertical scroll bars of the calendar and timeline panes. The
	 * constructor applies it once, and onEvent1 and onEvent2 apply it again, so a new value takes
	 * effect at the next calendar resync.
	 */
	public static int scrollIncrement;

	/**
	 * Read by the selection tables after they make a module the current one: non-zero has them refresh the
	 * registry once more; zero (the default) leaves it as the change left it.
	 */
	private static int startupCode;

	public static int getStartupCode() {
		return startupCode;
	}

	/**
	 * Stores any int without checking it; the selection tables see the new value the next time
	 * they read it.
	 */
	public static void setStartupCode(int code) {
		startupCode = code;
	}

	/**
	 * File-type filters, each built in the static block from a description entry followed by one
	 * or two accepted-extension entries. The archive filter accepts two extensions; every other
	 * filter accepts one.
	 */
	public static final FileFilter primaryFilter;
	public static final FileFilter archiveFilter;
	public static final FileFilter imageFilter;
	public static final FileFilter audioFilter;
	public static final FileFilter videoFilter;
	public static final FileFilter textFilter;

	/**
	 * Fallback column names for the search panels, used when the configuration has no column list
	 * for a tab. The tree list has two names and serves the document tab; the one-name list serves
	 * every other tab.
	 */
	protected static final String[] defaultTreeColumns;
	protected static final String[] defaultListColumns;

	/**
	 * Fixed table of 206 entries filled once by the static block; every lookup elsewhere in this
	 * class uses a fixed index into it.
	 */
	private static final String[] strings;

	static {
		// Decode the string table: each chunk is XOR-masked and followed by the length of the next chunk
		final String[] tmpStrings = new String[206];
		// Next free slot in tmpStrings. Each chunk fills one slot, so both passes together may
		// yield at most 206 chunks before the array store throws ArrayIndexOutOfBoundsException.
		int count = 0;
		String data = "";
		// Bound on the walk through the current data block; once pos reaches it, the current pass
		// is over.
		int length = data.length();
		// Length of the first chunk only. Each later chunk's length is read from the character
		// that follows the chunk before it.
		int chunkSize = 36;
		// Combined by XOR with each cycle constant to form the key for one character; the second
		// pass switches to its own seed.
		int seed = 55;
		// Starts one before the block because the loop increments pos before it reads, so the
		// first chunk begins at index 0. The same holds after the reset for the second pass.
		int pos = -1;
		// False while the first block is read and true during the second; running out of the
		// second block ends the loop.
		boolean secondPart = false;
		while (true) {
			pos++;
			// Copies the next chunkSize characters, so each chunk must lie wholly inside data, or
			// substring throws StringIndexOutOfBoundsException.
			char[] chars = data.substring(pos, pos + chunkSize).toCharArray();
			int k = 0;
			do {
				int mask;
				// The key constant cycles with the character's position in the chunk. For example,
				// position 9 gives 9 % 7 = 2, so mask is 111, and with seed 55 the character is
				// XORed with 55 ^ 111 = 88.
				switch (k % 7) {
					case 0: mask = 1; break;
					case 1: mask = 89; break;
					case 2: mask = 111; break;
					case 3: mask = 31; break;
					case 4: mask = 88; break;
					case 5: mask = 5; break;
					default: mask = 55; break;
				}
				chars[k] = (char) (chars[k] ^ (seed ^ mask));
				k++;
			} while (k < chars.length);
			// Interning makes equal entries share one String instance, so they also compare equal
			// by reference with interned literals.
			tmpStrings[count++] = new String(chars).intern();
			// Moves past the chunk, so pos now points at the character that holds the next chunk's
			// length.
			pos += chunkSize;
			if (pos < length) {
				// The length character's numeric value becomes the next chunk size. The pos++ at
				// the top of the loop then steps past that character, so it never becomes part of
				// a chunk.
				chunkSize = data.charAt(pos);
				continue;
			}
			// Running out of data ends the loop on the second block; on the first it only switches
			// over to the second block.
			if (secondPart) {
				break;
			}
			secondPart = true;
			// Resets the walk for the second block, with its own first-chunk length of 70 and seed
			// 38.
			data = "";
			length = data.length();
			chunkSize = 70;
			seed = 38;
			pos = -1;
		}

		// The table is published only after both passes finish, so the filters and labels below
		// read the complete set.
		strings = tmpStrings;

		label = strings[27];
		// Default unit increment for the vertical scroll bars.
		scrollIncrement = 30;
		// FileNameExtensionFilter takes the description first and the accepted extensions after
		// it.
		primaryFilter = new FileNameExtensionFilter(strings[14], strings[31]);

		archiveFilter = new FileNameExtensionFilter(strings[199], strings[19], strings[190]);

		imageFilter = new FileNameExtensionFilter(strings[147], strings[9]);

		audioFilter = new FileNameExtensionFilter(strings[95], strings[180]);

		videoFilter = new FileNameExtensionFilter(strings[91], strings[188]);

		textFilter = new FileNameExtensionFilter(strings[36], strings[19]);

		defaultTreeColumns = new String[] { strings[130], strings[15] };

		defaultListColumns = new String[] { strings[1] };
	}

	/**
	 * Created by the public constructor after the tables are built; the protected constructor
	 * never sets it. onEvent1, onEvent2 and the toggle button use it without checking it, while
	 * loadDocument and applyTextFilter treat null as "no calendar yet".
	 */
	CalendarView contentView = null;
	private AppContext4 model = null;
	PlanningSession session = null;
	/**
	 * Created in createToolBar, where it is set to match the frame's always-on-top state at that
	 * moment.
	 */
	JRadioButton alwaysOnTopToggle = null;
    /**
     * Replaced by the public constructor's argument. getLastToken and stripLastToken read icon and
     * tooltip values from it, and both return an empty result when it is null.
     */
    private ConfigMap properties = new ConfigMap();
    /**
     * Holds the result of the last session.load in loadDocument. It is not touched when
     * loadDocument skips loading because there is no calendar view.
     */
    boolean loaded = false;
    private JScrollPane scrollPane;
    private JTabbedPane tabs;
    /**
     * Maps a tab key to the position at which that tab was added. Tabs left out by feature flags
     * are absent, so positions shift with the flags, and callers must check containsKey before
     * they unbox a value.
     */
    private HashMap<String, Integer> tabIndexes = new HashMap<>();
    private TreeTablePanel firstTable;
    private ProjectTree secondTable;
    private ContextTree thirdTable;
    private ScheduleTreeTable fourthTable;
    private TreeNodeMenuPanel fifthTable;
    TimelinePanel summaryPanel = null;
    PlaybackTimer statusBar;
    /**
     * Reused by two tabs during construction; after construction it holds the model given to
     * secondTable, the last one assigned.
     */
    private FilteredTreeTableModel treeModel;
    private TreeNodePanel sixthTable;
    private SelectionTreeHandler seventhTable;
    private DialogTree eighthTable;
    JButton toggleButton;
    /**
     * Frame period in nanoseconds, about 1/60 s by default. The public constructor sets it for 30
     * fps, and the playback timer receives it in milliseconds.
     */
    private long frameIntervalNanos = 16_666_667L;
    /**
     * Set under the class lock by the public constructor and read through getInstance; it stays
     * null if only the protected constructor has run.
     */
    private static MainFrame instance;
    
    public CalendarView getContentView() {
		return contentView;
	}

	public AppContext4 getModel() {
		return model;
	}

	public PlanningSession getSession() {
		return session;
	}

	
	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	
	public HashMap<String, Integer> getTabIndexes() {
		return tabIndexes;
	}

	
	public TreeTablePanel getFirstTable() {
		return firstTable;
	}

	
	public ProjectTree getSecondTable() {
		return secondTable;
	}

	public ContextTree getThirdTable() {
		return thirdTable;
	}

	
	
	public ScheduleTreeTable getFourthTable() {
		return fourthTable;
	}

	
	public TreeNodeMenuPanel getFifthTable() {
		return fifthTable;
	}

	
	public TimelinePanel getSummaryPanel() {
		return summaryPanel;
	}

	
	public PlaybackTimer getStatusBar() {
		return statusBar;
	}

	
	
	
	public SelectionTreeHandler getSeventhTable() {
		return seventhTable;
	}

	
	public DialogTree getEighthTable() {
		return eighthTable;
	}



	public JTabbedPane getTabs() {
		return tabs;
	}

	
	public boolean isLoaded() {
		return loaded;
	}

	/**
	 * Clamps fps to between 0.1 and 60 and converts it to a period: 30 gives about 33,333,333 ns,
	 * and 0.1 gives 10,000,000,000 ns, which still fits in a long. A value above 60 is treated as
	 * 60.
	 */
	private void setFrameRate(float fps) {
        frameIntervalNanos = (long) (1.0F / CollectionUtil.clamp(fps, 0.1F, 60.0F) * 1E09F);
    }

    /**
     * Splits the property's value on a separator from the string table and returns the last piece;
     * a value without that separator is returned whole. The property must be present, because its
     * value is cast and used directly. String.split drops trailing empty pieces, so a value that
     * ends in the separator yields the piece before it.
     */
    public String getLastToken(String property) {
		if( properties==null) return "";
		String[] tokens = ((String) properties.get( property )).replace("","").split( strings[172] );
		return tokens[tokens.length-1];
	}

	/**
	 * Rebuilds the value from every piece except the last, starting with the first. For pieces A,
	 * B and C the loop runs for B only, so the result is built from A and B. A single-piece value
	 * skips the loop and returns that piece. The separator here comes from a different table entry
	 * than the one getLastToken uses.
	 */
	public String stripLastToken(String property) {
		if (properties == null) return "";
		String foo = ((String) properties.get(property)).replace("", "");
		String[] tokens = foo.split(strings[158]);
		String stripped = tokens[0];
		for (int ii = 1; ii < tokens.length - 1; ii++) {
			stripped += "" + tokens[ii];
		}
		return stripped + "";
	}

    /**
     * Returns the frame built by the public constructor, or null before that constructor has run.
     */
    public static MainFrame getInstance() {
        return instance;
    }

    /**
     * For a frame that builds its own tabs and toolbar (the 4D planning frame): keeps the model and opens the
     * planning session that the calendar and timeline views draw, without building this frame's tables or
     * taking its single instance.
     */
    protected MainFrame(AppContext4 model) {
        this.model = model;
        // Unlike the public constructor, this one does not set the session on the model, register
        // it with the application or attach the frame as a listener.
        session = new PlanningSession(model);
    }

    /**
     * Creates the main window: sets its bounds, icon and title, and builds the tree table tabs,
     * the calendar and timeline views, the toolbar and the playback timer.
     * @param model
     * @param properties
     */
    public MainFrame(AppContext4 model, ConfigMap properties ) {

        // The class lock serializes the check and the assignment, so a second public construction
        // throws IllegalStateException. The instance is taken before the rest of the window is
        // built, so it refers to this frame even if a later step throws.
        synchronized( MainFrame.class ) {
            if (instance != null) {
                throw new IllegalStateException(strings[51]);
            }
            instance = this;
        }

        this.properties = properties;
        this.model = model;
        session = new PlanningSession(this.model);
        // The model, the application registry and this frame all share this one session.
        this.model.setProject( session );
        App.getInstance().register( session );
        App.getInstance().register( this );

        // After this call the frame receives the session's events, which drive onEvent1, onEvent2
        // and onRemoved. The cast makes the frame be passed as a SequenceListener.
        session.attach( (SequenceListener) this );

        // These bounds set the width and height that the calendar and timeline preferred sizes are
        // taken from later in the constructor.
        setBounds( 0, 0, 1000, 1000 );
		setTitle( strings[182] );
		final URL url = ResourceLocator2.getBasedResourceUrl( strings[39] );
		final Image image = Toolkit.getDefaultToolkit().getImage(url);
		this.setIconImage(image);
		// Closing disposes this window without ending the JVM.
		setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
		// Sets the frame period for 30 fps, which the playback timer later receives as 33 ms.
		setFrameRate(30f);

			// Document tab: the segment list's tree feeds a filtered tree-table model whose
			// columns, flags, options, settings and entries come from configuration section one.
			// Every later tab repeats this pattern with its own sub-model and section.
			SegmentList documentModel = session.getSegmentList();
			TreeNode2 rootNode = documentModel.toTree();
			String[] template = ConfigStore.getSectionOneChars();
			boolean active = ConfigStore.isSectionOneActive();
			int size = ConfigStore.getSectionOneSize();
			ConfigStore.getSectionOneName();
			ConfigMap options = ConfigParser.parseOptions(template);
			ConfigMap settings = ConfigParser.parseSettings(template);
			ArrayList<ConfigMap> entries = ConfigStore.getSectionOneEntries();
			ConfigMap parsed = ConfigStore.getSectionOneOptions();
			FilteredTreeTableModel documentTreeModel = new FilteredTreeTableModel(rootNode, template);
			documentTreeModel.addTreeModelListener(new TreeModelWatcher());
			ColumnTreeHandler documentTree = new ColumnTreeHandler(documentModel, documentTreeModel, template, ConfigStore.source, active, size, options, settings, entries, parsed);
			// A result of -1 means no column takes the page renderer. Otherwise the renderer is
			// installed, and any exception from the column model is logged at debug level so
			// construction still continues.
			int index = documentTree.getColumnIndex();
			if (index != -1) {
				PageCellRenderer renderer = new PageCellRenderer(documentTree);
				try {
					documentTree.getColumnModel().getColumn(index).setCellRenderer(renderer);
				} catch (Exception e) {
					Log.logger.debug(Log.format(e));
				}
			}
		// The document tree is held only in a local variable, so only the session and the search
		// panel keep references to it after construction.
		session.attach( documentTree );
		// The expanded and collapsed node icons come from resource paths kept in the model's
		// settings and are scaled to 20.
		documentTree.setExpandedIcon( GeometryUtil.scaleIcon(
				ResourceLocator2.getBasedResourceUrl(
						(String) this.model.getSettings().get(strings[162])), 20));
		documentTree.setCollapsedIcon( GeometryUtil.scaleIcon(
				ResourceLocator2.getBasedResourceUrl(
						(String) this.model.getSettings().get(strings[133])), 20));
		documentTree.setAutoCreateRowSorter(true);
		// A configured column list, if one exists, replaces the default names that the search
		// panel filters on.
		String[] colNames = defaultTreeColumns;
		String column = (String) ConfigStore.source.get(strings[43]);
		if (column != null) {
			colNames = column.split("");
		}
		// The search panel reports filter changes to the tree it sits above.
		SearchFilterPanel searchField = new SearchFilterPanel(this.model, colNames);
		searchField.addFilterListener(documentTree);
		JPanel treePanel = new JPanel(new BorderLayout());
		// The search field and the scroll pane go into two BorderLayout regions whose names come
		// from the string table.
		treePanel.add(searchField, strings[25]);
		treePanel.add(new JScrollPane(documentTree), strings[23]);

			// Schedule tab, built from section two and stored as thirdTable. It passes null for
			// entries and options, so the table gets only the template-derived configuration.
			Schedule contextHolder = session.getSchedule();
			TreeNode2 rootNode2 = contextHolder.buildTree();
			String[] template2 = ConfigStore.getSectionTwoChars();
			boolean active2 = ConfigStore.isSectionTwoActive();
			int size2 = ConfigStore.getSectionTwoSize();
			ConfigStore.getSectionTwoName();
			ConfigMap options2 = ConfigParser.parseOptions(template2);
			ConfigMap settings2 = ConfigParser.parseSettings(template2);
			ConfigStore.getSectionTwoEntries();
			ConfigStore.getSectionOneOptions();
			treeModel = new FilteredTreeTableModel(rootNode2, template2);
			treeModel.addTreeModelListener(new TreeModelWatcher());
			this.thirdTable = new ContextTree(contextHolder, treeModel, template2, ConfigStore.source, active2, size2, options2, settings2, null, null);
			index = thirdTable.getColumnIndex();
			if (index != -1) {
				PageCellRenderer renderer = new PageCellRenderer(thirdTable);
				try {
					thirdTable.getColumnModel().getColumn(index).setCellRenderer(renderer);
				} catch (Exception e) {
					Log.logger.debug(Log.format(e));
				}
			}
			session.attach(thirdTable);
			thirdTable.setExpandedIcon(GeometryUtil.scaleIcon(ResourceLocator2.getBasedResourceUrl((String) model.getSettings().get(strings[134])), 20));
			thirdTable.setCollapsedIcon(GeometryUtil.scaleIcon(ResourceLocator2.getBasedResourceUrl((String) model.getSettings().get(strings[117])), 20));
			thirdTable.setAutoCreateRowSorter(true);
			String[] columnNames = defaultListColumns;
			String string3 = (String) ConfigStore.source.get(strings[127]);
			if (string3 != null) {
				columnNames = string3.split("");
			}
			SearchFilterPanel searchPanel = new SearchFilterPanel(model, columnNames);
			searchPanel.addFilterListener(thirdTable);
			JPanel eventPanel = new JPanel(new BorderLayout());
			eventPanel.add(searchPanel, strings[99]);
			eventPanel.add(new JScrollPane( thirdTable ), strings[150]);

			// Document-model tab, built from section three and stored as secondTable; it too
			// passes null for entries and options.
			DocumentModel filesystemTree = session.getDocumentModel();
			TreeNode2 rootNode4 = filesystemTree.createSnapshot();
			String[] template4 = ConfigStore.getSectionThreeChars();
			boolean active4 = ConfigStore.isSectionThreeActive();
			int size4 = ConfigStore.getSectionThreeSize();
			ConfigStore.getSectionThreeName();
			ConfigMap options4 = ConfigParser.parseOptions(template4);
			ConfigMap settings4 = ConfigParser.parseSettings(template4);
			ConfigStore.getSectionTwoEntries();
			ConfigStore.getSectionOneOptions();
			treeModel = new FilteredTreeTableModel(rootNode4, template4);
			treeModel.addTreeModelListener(new TreeModelWatcher());
			this.secondTable = new ProjectTree(filesystemTree, treeModel, template4, ConfigStore.source, active4, size4, options4, settings4, null, null);
			index = secondTable.getColumnIndex();
			if (index != -1) {
				PageCellRenderer renderer = new PageCellRenderer(secondTable);
				try {
					secondTable.getColumnModel().getColumn(index).setCellRenderer(renderer);
				} catch (Exception e) {
					Log.logger.debug(Log.format(e));
				}
			}
			session.attach(secondTable);
			secondTable.setExpandedIcon(GeometryUtil.scaleIcon(ResourceLocator2.getBasedResourceUrl((String) model.getSettings().get(strings[134])), 20));
			secondTable.setCollapsedIcon(GeometryUtil.scaleIcon(ResourceLocator2.getBasedResourceUrl((String) model.getSettings().get(strings[117])), 20));
			secondTable.setAutoCreateRowSorter(true);
			String[] columnNames2 = defaultListColumns;
			String string2 = (String) ConfigStore.source.get(strings[200]);
			if (string2 != null) {
				columnNames2 = string2.split("");
			}
			SearchFilterPanel searchField2 = new SearchFilterPanel(model, columnNames2);
			searchField2.addFilterListener(secondTable);
			JPanel filesPanel = new JPanel(new BorderLayout());
			filesPanel.add(searchField2, strings[99]);
			filesPanel.add(new JScrollPane( secondTable ), strings[150]);


			// Element tree tab, built from section four. The tree source is attached to the
			// session, and firstTable listens to that source rather than to the session.
			ElementTree contextTree = session.getElementTree();
			session.attach(contextTree);
			final TreeNode2 rootNode8 = contextTree.snapshot();
			String[] template8 = ConfigStore.getSectionFourChars();
			boolean active8 = ConfigStore.isSectionFourActive();
			int size8 = ConfigStore.getSectionFourSize();
			ConfigStore.getSectionFourName();
			ConfigMap options8 = ConfigParser.parseOptions(template8);
			ConfigMap settings8 = ConfigParser.parseSettings(template8);
			ArrayList<ConfigMap> entries8 = ConfigStore.getSectionFourEntries();
			ConfigStore.getSectionOneOptions();
			FilteredTreeTableModel model8 = new FilteredTreeTableModel(rootNode8, template8);
			model8.addTreeModelListener(new TreeModelWatcher());
			this.firstTable = new TreeTablePanel(contextTree, model8, template8, ConfigStore.source, active8, size8, options8, settings8, entries8, null);
			index = firstTable.getColumnIndex();
			if (index != -1) {
				PageCellRenderer renderer = new PageCellRenderer(firstTable);
				try {
					firstTable.getColumnModel().getColumn(index).setCellRenderer(renderer);
				} catch (Exception e) {
					Log.logger.debug(Log.format(e));
				}
			}
			// firstTable is updated through the element tree's own listener list.
			contextTree.addListener(firstTable);
			firstTable.setExpandedIcon(GeometryUtil.scaleIcon(ResourceLocator2.getBasedResourceUrl((String) model.getSettings().get(strings[134])), 20));
			firstTable.setCollapsedIcon(GeometryUtil.scaleIcon(ResourceLocator2.getBasedResourceUrl((String) model.getSettings().get(strings[117])), 20));
			firstTable.setAutoCreateRowSorter(true);
			String[] columnNames4 = defaultListColumns;
			String string4 = (String) ConfigStore.source.get(strings[161]);
			if (string4 != null) {
				columnNames4 = string4.split("");
			}
			SearchFilterPanel searchField4 = new SearchFilterPanel(model, columnNames4);
			searchField4.addFilterListener(firstTable);
			JPanel table = new JPanel(new BorderLayout());
			table.add(searchField4, strings[99]);
			table.add(new JScrollPane(firstTable), strings[150]);



			// Tree-model tab, built from section five, whose options are also passed; fourthTable
			// listens to that tree source.
			TreeModelSupport versionTree = session.getTreeModelSupport();
			session.attach(versionTree);
			TreeNode2 rootNode9 = versionTree.createSnapshot();
			String[] template9 = ConfigStore.getSectionFiveChars();
			boolean active9 = ConfigStore.isSectionFiveActive();
			int size9 = ConfigStore.getSectionFiveSize();
			ConfigStore.getSectionFiveName();
			ConfigMap options9 = ConfigParser.parseOptions(template9);
			ConfigMap settings9 = ConfigParser.parseSettings(template9);
			ArrayList<ConfigMap> entries9 = ConfigStore.getSectionFiveEntries();
			ConfigMap parsed9 = ConfigStore.getSectionFiveOptions();
			FilteredTreeTableModel model9 = new FilteredTreeTableModel(rootNode9, template9);
			model9.addTreeModelListener(new TreeModelWatcher());
			this.fourthTable = new ScheduleTreeTable(versionTree, model9, template9, ConfigStore.source, active9, size9, options9, settings9, entries9, parsed9);
			index = fourthTable.getColumnIndex();
			if (index != -1) {
				PageCellRenderer renderer = new PageCellRenderer(fourthTable);
				try {
					fourthTable.getColumnModel().getColumn(index).setCellRenderer(renderer);
				} catch (Exception e) {
					Log.logger.debug(Log.format(e));
				}
			}
			versionTree.addListener(fourthTable);
			fourthTable.setExpandedIcon(GeometryUtil.scaleIcon(ResourceLocator2.getBasedResourceUrl((String) model.getSettings().get(strings[134])), 20));
			fourthTable.setCollapsedIcon(GeometryUtil.scaleIcon(ResourceLocator2.getBasedResourceUrl((String) model.getSettings().get(strings[117])), 20));
			fourthTable.setAutoCreateRowSorter(true);
			String[] columnNames3 = defaultListColumns;
			String string5 = (String) ConfigStore.source.get(strings[101]);
			if (string5 != null) {
				columnNames3 = string5.split("");
			}
			SearchFilterPanel searchField3 = new SearchFilterPanel(model, columnNames3);
			searchField3.addFilterListener(fourthTable);
			JPanel versionsPanel = new JPanel(new BorderLayout());
			versionsPanel.add(searchField3, strings[99]);
			versionsPanel.add(new JScrollPane( fourthTable ), strings[150]);


			// Project-model tab, built from section six; fifthTable listens to the project model,
			// which is itself attached to the session.
			ProjectModel snapshotSchedule2 = session.getProjectModel();
			session.attach(snapshotSchedule2);
			TreeNode2 rootNode5 = snapshotSchedule2.getView();
			String[] template5 = ConfigStore.getSectionSixChars();
			boolean active5 = ConfigStore.isSectionSixActive();
			int size5 = ConfigStore.getSectionSixSize();
			ConfigStore.getSectionSixName();
			ConfigMap options5 = ConfigParser.parseOptions(template5);
			ConfigMap settings5 = ConfigParser.parseSettings(template5);
			ArrayList<ConfigMap> entries5 = ConfigStore.getSectionSixEntries();
			ConfigStore.getSectionOneOptions();
			FilteredTreeTableModel model5 = new FilteredTreeTableModel(rootNode5, template5);
			model5.addTreeModelListener(new TreeModelWatcher());
			this.fifthTable = new TreeNodeMenuPanel(snapshotSchedule2, model5, template5, ConfigStore.source, active5, size5, options5, settings5, entries5, null);
			index = fifthTable.getColumnIndex();
			if (index != -1) {
				PageCellRenderer renderer = new PageCellRenderer(fifthTable);
				try {
					fifthTable.getColumnModel().getColumn(index).setCellRenderer(renderer);
				} catch (Exception e) {
					Log.logger.debug(Log.format(e));
				}
			}
			snapshotSchedule2.addListener(fifthTable);
			fifthTable.setExpandedIcon(GeometryUtil.scaleIcon(ResourceLocator2.getBasedResourceUrl((String) model.getSettings().get(strings[134])), 20));
			fifthTable.setCollapsedIcon(GeometryUtil.scaleIcon(ResourceLocator2.getBasedResourceUrl((String) model.getSettings().get(strings[117])), 20));
			fifthTable.setAutoCreateRowSorter(true);
			String[] columns = defaultListColumns;
			String s3 = (String) ConfigStore.source.get(strings[80]);
			if (s3 != null) {
				columns = s3.split("");
			}
			SearchFilterPanel searchField5 = new SearchFilterPanel(model, columns);
			searchField5.addFilterListener( fifthTable);
			JPanel snapshotPanel = new JPanel(new BorderLayout());
			snapshotPanel.add(searchField5, strings[99]);
			snapshotPanel.add(new JScrollPane( fifthTable ), strings[150]);

			// Record tab, built from section nine. Its active flag, recordActive, is also passed
			// to the selection and dialog tables below.
			NodeTree2 recordTree = session.getRecordTree();
			session.attach(recordTree);
			TreeNode2 recordRoot = recordTree.buildTree();
			String[] recordTemplate = ConfigStore.getSectionNineChars();
			boolean recordActive = ConfigStore.isSectionNineActive();
			int recordSize = ConfigStore.getSectionNineSize();
			ConfigStore.getSectionNineName();
			ConfigMap recordOptions = ConfigParser.parseOptions(recordTemplate);
			ConfigMap recordSettings = ConfigParser.parseSettings(recordTemplate);
			ArrayList<ConfigMap> recordEntries = ConfigStore.getSectionNineEntries();
			ConfigStore.getSectionOneOptions();
			FilteredTreeTableModel recordModel = new FilteredTreeTableModel(recordRoot, recordTemplate);
			recordModel.addTreeModelListener(new TreeModelWatcher());
			sixthTable = new TreeNodePanel(recordTree, recordModel, recordTemplate, ConfigStore.source, recordActive, recordSize, recordOptions, recordSettings, recordEntries, null);
			index = sixthTable.getColumnIndex();
			if (index != -1) {
				PageCellRenderer renderer = new PageCellRenderer(sixthTable);
				try {
					sixthTable.getColumnModel().getColumn(index).setCellRenderer(renderer);
				} catch (Exception e) {
					Log.logger.debug(Log.format(e));
				}
			}
			recordTree.attach(sixthTable);
			sixthTable.setExpandedIcon(GeometryUtil.scaleIcon(ResourceLocator2.getBasedResourceUrl((String) model.getSettings().get(strings[134])), 20));
			sixthTable.setCollapsedIcon(GeometryUtil.scaleIcon(ResourceLocator2.getBasedResourceUrl((String) model.getSettings().get(strings[117])), 20));
			sixthTable.setAutoCreateRowSorter(true);
			String[] recordColumns = defaultListColumns;
			String recordColumnConfig = (String) ConfigStore.source.get(strings[93]);
			if (recordColumnConfig != null) {
				recordColumns = recordColumnConfig.split("");
			}
			SearchFilterPanel recordSearchField = new SearchFilterPanel(model, recordColumns);
			recordSearchField.addFilterListener(sixthTable);
			JPanel recordPanel = new JPanel(new BorderLayout());
			recordPanel.add(recordSearchField, strings[99]);
			recordPanel.add(new JScrollPane( sixthTable ), strings[150]);

			// Selection tab, built from section seven's template, size, entries and options. It is
			// the only table given horizontal scrolling.
			FilterTree selectionManager = session.getFilterTree();
			session.attach(selectionManager);
			TreeNode2 snapshotSelections = selectionManager.buildResult();
			String[] template7 = ConfigStore.getSectionSevenChars();
			ConfigStore.isSectionSevenActive();
			int size7 = ConfigStore.getSectionSevenSize();
			ConfigStore.getSectionSevenName();
			ConfigMap options7 = ConfigParser.parseOptions(template7);
			ConfigMap settings7 = ConfigParser.parseSettings(template7);
			ArrayList<ConfigMap> entries7 = ConfigStore.getSectionSevenEntries();
			ConfigMap properties5 = ConfigStore.getSectionSevenOptions();
			FilteredTreeTableModel model7 = new FilteredTreeTableModel(snapshotSelections, template7);
			model7.addTreeModelListener(new TreeModelWatcher());
			seventhTable = new SelectionTreeHandler(selectionManager, model7, template7, ConfigStore.source, recordActive, size7, options7, settings7, entries7, properties5);
			index = seventhTable.getColumnIndex();
			if (index != -1) {
				PageCellRenderer renderer = new PageCellRenderer(seventhTable);
				try {
					seventhTable.getColumnModel().getColumn(index).setCellRenderer(renderer);
				} catch (Exception e) {
					Log.logger.debug(Log.format(e));
				}
			}
			selectionManager.addListener(seventhTable);
			seventhTable.setExpandedIcon(GeometryUtil.scaleIcon(ResourceLocator2.getBasedResourceUrl((String) model.getSettings().get(strings[134])), 20));
			seventhTable.setCollapsedIcon(GeometryUtil.scaleIcon(ResourceLocator2.getBasedResourceUrl((String) model.getSettings().get(strings[117])), 20));
			seventhTable.setAutoCreateRowSorter(true);
			seventhTable.setHorizontalScrollEnabled(true);
			String[] colNames5 = defaultListColumns;
			String string7 = (String) ConfigStore.source.get(strings[57]);
			if (string7 != null) {
				colNames5 = string7.split("");
			}
			SearchFilterPanel searchField5a = new SearchFilterPanel(model, colNames5);
			searchField5a.addFilterListener(seventhTable);
			JPanel selectionPanel = new JPanel(new BorderLayout());
			selectionPanel.add(searchField5a, strings[99]);
			selectionPanel.add(new JScrollPane( seventhTable ), strings[150]);



			// Stays null unless the extended flag is set. The tab list checks the same flag before
			// adding this panel, so a null panel never reaches addTab.
			JPanel namedObjectTreePanel = null;
			if (FeatureFlags.isExtended()) {
				ItemTreeController tabStateManager = session.getNodeTree();
				session.attach(tabStateManager);
				TreeNode2 rootTab = tabStateManager.buildTree();

				String[] template81 = ConfigStore.getSectionEightChars();
				ConfigStore.isSectionEightActive();
				int size81 = ConfigStore.getSectionEightSize();
				ConfigStore.getSectionEightName();
				ConfigMap options81 = ConfigParser.parseOptions(template81);
				ConfigMap settings81 = ConfigParser.parseSettings(template81);
				ArrayList<ConfigMap> entries81 = ConfigStore.getSectionSevenEntries();
				ConfigMap properties81 = ConfigStore.getSectionEightOptions();
				FilteredTreeTableModel model81 = new FilteredTreeTableModel(rootTab, template81);
				model81.addTreeModelListener(new TreeModelWatcher());
				this.eighthTable = new DialogTree(tabStateManager, model81, template81, ConfigStore.source, recordActive, size81, options81, settings81, entries81, properties81);
				index = eighthTable.getColumnIndex();
				if (index != -1) {
					PageCellRenderer renderer = new PageCellRenderer(eighthTable);
					try {
						eighthTable.getColumnModel().getColumn(index).setCellRenderer(renderer);
					} catch (Exception e) {
						Log.logger.debug(Log.format(e));
					}

				}
				tabStateManager.attach(eighthTable);
				eighthTable.setExpandedIcon(GeometryUtil.scaleIcon(ResourceLocator2.getBasedResourceUrl((String) model.getSettings().get(strings[134])), 20));
				eighthTable.setCollapsedIcon(GeometryUtil.scaleIcon(ResourceLocator2.getBasedResourceUrl((String) model.getSettings().get(strings[117])), 20));
				eighthTable.setAutoCreateRowSorter(true);
				String[] colNames81 = defaultListColumns;
				String s81 = (String) ConfigStore.source.get(strings[169]);
				if (s81 != null) {
					colNames81 = s81.split("");
				}
				SearchFilterPanel searchPanel81 = new SearchFilterPanel(model, colNames81);
				searchPanel81.addFilterListener(eighthTable);
				namedObjectTreePanel = new JPanel(new BorderLayout());
				namedObjectTreePanel.add(searchPanel81, strings[99]);
				namedObjectTreePanel.add(new JScrollPane(eighthTable), strings[150]);
			}


		// The calendar view gets the frame itself, and its pane scrolls only vertically, with the
		// vertical bar always shown.
		contentView = new CalendarView(this);
		JPanel calendarTab = new JPanel();
		calendarTab.setLayout(new MigLayout("", strings[195], strings[193]));

		scrollPane = new JScrollPane(contentView);

		scrollPane.setHorizontalScrollBarPolicy( ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setVerticalScrollBarPolicy( ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);

		// The calendar is told which pane holds it.
		contentView.setScrollPane(scrollPane);

		contentView.getContentHeight();
		// At this point the frame still has its initial 1000 by 1000 bounds, so d becomes the
		// calendar's first preferred size.
		Dimension d = new Dimension(this.getWidth(), this.getHeight());
		scrollPane.getVerticalScrollBar().setUnitIncrement(scrollIncrement);
		scrollPane.setSize(d);

		calendarTab.add(scrollPane, strings[203]);

		JToolBar toolBar2 = new JToolBar();
		toolBar2.setFloatable(false);
		JButton toggleSessionButton = new JButton(strings[104]);
		// Flips the session between running and stopped and shows the matching label; the first
		// label differs from both toggled ones. It then refreshes the session filters with the
		// calendar's layout metrics and sets the preferred height to the new content height, so
		// the scroll pane tracks the new layout.
		toggleSessionButton.addActionListener(e -> {
			if (getSession().isRunning()) {
				getSession().setRunning(false);
				toggleSessionButton.setText(strings[115]);
			} else {
				getSession().setRunning(true);
				toggleSessionButton.setText(strings[146]);
			}
			this.session.refreshFilters(CalendarView.headerHeight, CalendarView.gridTop, CalendarView.headerWidth, CalendarView.eventSpacing, CalendarView.eventHeight, CalendarView.eventFontSize);
			int h1 = contentView.getContentHeight();
			Dimension d1 = new Dimension(this.getWidth(), h1);
			contentView.setPreferredSize(d1);
			this.repaint();
		});
		toolBar2.add(toggleSessionButton);
		calendarTab.add(toolBar2, strings[164]);

		// Set preferred size initially
		contentView.setPreferredSize(d);
		summaryPanel = null;
		// The active bond is cleared before the timeline panel is created, and the panel is built
		// without one.
		session.setActiveBond(null);
		summaryPanel = new TimelinePanel(this, null);
		JScrollPane summaryScrollPane = new JScrollPane(summaryPanel);
		summaryScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		summaryScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		summaryPanel.setScrollPane(summaryScrollPane);
		// The timeline's preferred height is its computed content height, with the frame's width.
		int h2 = summaryPanel.getContentHeight();
		Dimension d2 = new Dimension(this.getWidth(), h2);
		summaryScrollPane.getVerticalScrollBar().setUnitIncrement(scrollIncrement);
		summaryPanel.setPreferredSize(d2);

		// The toolbar is created before the tab pane exists; createToolBar reads only feature
		// flags and properties, not the tabs.
		JToolBar toolBar = createToolBar();

		// The FlowLayout is replaced at once by MigLayout, whose constraints come from the string
		// table.
		JPanel contentPanel = new JPanel(new FlowLayout(FlowLayout.CENTER));
		contentPanel.setLayout(new MigLayout("", strings[176], strings[44]));
		tabs = new JTabbedPane();
		// Each addTab is followed by a put of tabCount, so the map value is the position the tab
		// was just added at. With the static flag on and the extended flag off, the positions run
		// 0 for the calendar, 1 to 4 for the document, files, element and snapshot tabs, 5 for
		// selection, 6 for records, 7 for versions and 8 for events.
		int tabCount = 0;

			if (FeatureFlags.isStatic()) {
				tabs.addTab(strings[56], null, calendarTab, strings[74]);
				tabIndexes.put(strings[29], tabCount++);
			}

			if (FeatureFlags.isStatic()) {
				tabs.addTab(strings[11], null, treePanel, strings[45]);
				tabIndexes.put( strings[118], tabCount++);
			}

			if (FeatureFlags.isStatic()) {
				tabs.addTab(strings[129], null, filesPanel, strings[137]);
				tabIndexes.put(strings[145], tabCount++);
				tabs.addTab(strings[116], null, table, strings[136]);
				tabIndexes.put(strings[153], tabCount++);
				tabs.addTab(strings[109], null, snapshotPanel, strings[4]);
				tabIndexes.put(strings[149], tabCount++);
			}

			// The selection, record, version and event tabs are added under every flag
			// combination, so these keys are always in tabIndexes.
			tabs.addTab(strings[97], null, selectionPanel, strings[184]);
			tabIndexes.put(strings[122], tabCount++);
			if( FeatureFlags.isExtended() ) {
				tabs.addTab(strings[60], null, namedObjectTreePanel, strings[152]);
				tabIndexes.put(strings[70], tabCount++);
			}

			tabs.addTab(strings[128], null, recordPanel, strings[16]);
			tabIndexes.put(strings[37], tabCount++);
			tabs.addTab(strings[156], null, versionsPanel, strings[5]);
			tabIndexes.put(strings[98], tabCount++);
			if( FeatureFlags.isExtended() ) {
				tabs.addTab(strings[140], null, summaryScrollPane, strings[111]);
				tabIndexes.put(strings[103], tabCount++);
			}
			tabs.addTab(strings[62], null, eventPanel, strings[21]);
			tabIndexes.put( strings[151], tabCount++);


		// The listener is given the frame, so it can reach the tabs and views when the selected
		// tab changes.
		tabs.addChangeListener(new ToolTipUpdater(this));

		contentPanel.add(tabs, strings[177]);

		// The state text is built once, after the tabs exist, so it reflects the tab selected at
		// construction, the first one added.
		LocalizedString selectionState = new LocalizedString(null, buildSelectionState());
		toggleButton = ButtonFactory.create(null, strings[17], strings[17], strings[17], strings[17], strings[79], null, new NoOpAction3(this, ""), selectionState, 32);
		toggleButton.setSelected(false);
		contentPanel.add(toggleButton, strings[18]);
		
		// Six key names map to the last token of six properties. The second map holds everything
		// except the last token of the same properties, keyed by property name, and both maps go
		// to the playback timer.
		Map<String, String> selectKeyMap = new HashMap<>();
		selectKeyMap.put( strings[185], getLastToken( strings[54]) );
		selectKeyMap.put( strings[41], getLastToken( strings[112]) );
		selectKeyMap.put( strings[82], getLastToken( strings[205]));
		selectKeyMap.put( strings[66], getLastToken( strings[159]) );
		selectKeyMap.put( strings[105], getLastToken( strings[96]) );
		selectKeyMap.put( strings[106], getLastToken( strings[102]) );
		
		Map<String, String> selectKeyDecoMap = new HashMap<>();
		selectKeyDecoMap.put( strings[54], stripLastToken( strings[54]) );
		selectKeyDecoMap.put( strings[112], stripLastToken( strings[112]) );
		selectKeyDecoMap.put( strings[205], stripLastToken( strings[205]) );
		selectKeyDecoMap.put( strings[159], stripLastToken( strings[159]) );
		selectKeyDecoMap.put( strings[96], stripLastToken( strings[96]) );
		selectKeyDecoMap.put( strings[102], stripLastToken( strings[102]) );

		// Converts to milliseconds with integer division: 33,333,333 ns gives 33.
		long timerInterval = frameIntervalNanos/1_000_000L;
		statusBar = new PlaybackTimer( timerInterval, selectKeyMap, selectKeyDecoMap );
		// The timer starts with the session's range items and bounds.
		statusBar.resetRange( getSession().getRangeItems(), getSession().getRangeStart(), getSession().getRangeEnd() );

		// The calendar, the timeline and the row editor dialog all follow the timer. The event
		// source is added only when the active document has a root.
		statusBar.addListener( this.getContentView() );
		statusBar.addListener( this.getSummaryPanel() );

		if( SelectionManager.getActiveDocument().getRoot() != null ) {
			Events events = Events.getDefault();
			statusBar.addEventSource( events );
		}
		statusBar.addListener( RowEditorDialog.getInstance());

		// Main panel setup
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		// The toolbar and the content panel are placed into two BorderLayout regions through the
		// add(String, Component) form.
		mainPanel.add(strings[99], toolBar);
		mainPanel.add(strings[150], contentPanel);

		setContentPane(mainPanel);

		this.tabs.getSelectedIndex();

		// The preferred height of 4000 keeps the frame's current width.
		Dimension s2 = new Dimension(this.getWidth(), 4000);

		setPreferredSize(s2);
		setFocusable(true);
		requestFocusInWindow();
	}

    /**
     * Builds the selection help text: a fixed header, a bracketed state, then the section for
     * whichever listed tab is selected, then the closing pieces. Tabs are checked in a fixed order
     * and the first match wins; any other tab adds no section. tabs must already exist when this
     * runs.
     */
    final String buildSelectionState() {
        final String state = strings[167];
        String str = strings[55] + strings[3];
        if (state != null) {
            str += strings[123] + state + strings[124];
        }

        // The containsKey test comes first because get returns null for a tab that was not added,
        // and comparing that null with the int index would throw NullPointerException on unboxing.
        if (tabIndexes.containsKey(strings[29]) && tabs.getSelectedIndex() == tabIndexes.get(strings[29])) {
            str += strings[77] + strings[34] + strings[46] + strings[89] + strings[48] + strings[165] + strings[168]
                    + strings[13] + strings[49] + strings[165] + strings[168]
                    + strings[26] + strings[0] + strings[58] + strings[168]
                    + strings[132] + strings[174] + strings[168]
                    + strings[42] + strings[85] + strings[67] + strings[168];
        }
        else if (tabIndexes.containsKey(strings[103]) && tabs.getSelectedIndex() == tabIndexes.get(strings[103])) {
            str += strings[88] + strings[165] + strings[168]
                    + strings[189] + strings[53] + strings[165] + strings[168]
                    + strings[110] + strings[175] + strings[143] + strings[168]
                    + strings[90] + strings[155] + strings[168];
        }
        else if (tabIndexes.containsKey(strings[118]) && tabs.getSelectedIndex() == tabIndexes.get(strings[118])) {
            str += strings[94] + strings[47] + strings[168]
                    + strings[183] + strings[121] + strings[168];
        }
        else if (tabIndexes.containsKey(strings[151]) && tabs.getSelectedIndex() == tabIndexes.get(strings[151])) {
            str += strings[6] + strings[81] + strings[168]
                    + strings[148] + strings[171] + strings[168];
        }
        else if (tabIndexes.containsKey(strings[145]) && tabs.getSelectedIndex() == tabIndexes.get(strings[145])) {
            str += strings[107] + strings[142] + strings[168];
        }
        else if (tabIndexes.containsKey(strings[153]) && tabs.getSelectedIndex() == tabIndexes.get(strings[153])) {
            str += strings[204] + strings[135] + strings[168]
                    + strings[10] + strings[187] + strings[168]
                    + strings[196] + strings[173] + strings[168];
        }
        else if (tabIndexes.containsKey(strings[149]) && tabs.getSelectedIndex() == tabIndexes.get(strings[149])) {
            str += strings[181] + strings[68] + strings[168]
                    + strings[125] + strings[24] + strings[168]
                    + strings[198] + strings[76] + strings[168];
        }
        else if (tabIndexes.containsKey(strings[98]) && tabs.getSelectedIndex() == tabIndexes.get(strings[98])) {
            str += strings[87] + strings[38] + strings[168]
                    + strings[71] + strings[35] + strings[168]
                    + strings[65] + strings[20] + strings[168]
                    + strings[163] + strings[40] + strings[168]
                    + strings[178] + strings[32] + strings[168];
        }
        else if (tabIndexes.containsKey(strings[37]) && tabs.getSelectedIndex() == tabIndexes.get(strings[37])) {
            str += strings[2] + strings[197] + strings[168];
        }
        else if (tabIndexes.containsKey(strings[122]) && tabs.getSelectedIndex() == tabIndexes.get(strings[122])) {
            str += strings[139] + strings[126] + strings[168];
        }

        str += strings[120];

        str += strings[61];
        return str;
    }
    
	/**
	 * Builds a fixed, horizontal toolbar of 32-size buttons. Each action button takes its icon
	 * from a property's last token, uses that icon for all four image states, and takes its
	 * tooltip from the rest of another property's value. Feature flags decide which buttons are
	 * present.
	 */
	private JToolBar createToolBar() {
		JToolBar toolBar = new JToolBar(JToolBar.HORIZONTAL);
		toolBar.setFloatable(false);
		MainFrame self = this;

		alwaysOnTopToggle = ButtonFactory.createToggleRadioButton(null, strings[108], strings[154], strings[63], strings[202], strings[28], null, new AlwaysOnTopAction2(this, "", self), new LocalizedString(strings[201]), 32);
		// The toggle starts out matching whether the frame is already always on top.
		alwaysOnTopToggle.setSelected( self.isAlwaysOnTop() );
     		toolBar.add(alwaysOnTopToggle);

     		// A disabled button with empty labels and no action, which holds a place in the
     		// toolbar.
     		JButton readOnlyToggle = ButtonFactory.create(LocalizedString.empty, "", "", "", "", "", "", null, null, 32);
		readOnlyToggle.setEnabled(false);
		toolBar.add( readOnlyToggle);

		if( FeatureFlags.isStatic() ) {
			String icon = getLastToken(strings[30]);
			String rollover = stripLastToken( strings[59]);
			toolBar.add(ButtonFactory.create(LocalizedString.empty, icon, icon, icon, icon, rollover, null, new ViewAction(this, "", self), new LocalizedString( strings[191]), 32));
		}
		// Open and report buttons are left out only in the simple mode, unlike the buttons shown
		// only under the static flag.
		if( !FeatureFlags.isSimple() ) {
			String icon = getLastToken(strings[64]);
			String rollover = stripLastToken(strings[160] );
			toolBar.add(ButtonFactory.create(LocalizedString.empty, icon, icon, icon, icon, rollover, null, new OpenFileAction(this, "", self), new LocalizedString(strings[8]), 32));
		}

		if( FeatureFlags.isStatic() ) {
			String icon = getLastToken(strings[131]);
			String rollover = stripLastToken( strings[22] );
			toolBar.add(ButtonFactory.create(LocalizedString.empty, icon, icon, icon, icon, rollover, null, new SaveFileAction2(this, "", self), new LocalizedString(strings[166]), 32));
		}

		if( FeatureFlags.isStatic() ) {
			String icon = getLastToken(strings[12]);
			String rollover = stripLastToken( strings[144]);
			toolBar.add(ButtonFactory.create(LocalizedString.empty, icon, icon, icon, icon, rollover, null, new ExportDataAction(this, "", self), new LocalizedString(strings[7]), 32));
		}

		if( !FeatureFlags.isSimple() ) {
			String icon = getLastToken(strings[84]);
			String rollover = stripLastToken( strings[100]);
			toolBar.add(ButtonFactory.create(LocalizedString.empty, icon, icon, icon, icon, rollover, null, new ExportReportAction2(this, "", self), new LocalizedString(strings[33]), 32));
		}

		if( FeatureFlags.isStatic() ) {
			// The refresh button takes both its icon and its tooltip text from the same property.
			String icon = getLastToken(strings[102]);
			String rollover = stripLastToken( strings[102]);
			toolBar.add(ButtonFactory.create(LocalizedString.empty, icon, icon, icon, icon, rollover, null, new RefreshViewsAction(this, ""), new LocalizedString(strings[141]), 32));

			icon = getLastToken(strings[186]);
			rollover = stripLastToken( strings[69]);
			toolBar.add(ButtonFactory.create(LocalizedString.empty, icon, icon, icon, icon, rollover, null, new AddFilesAction(this, "", self), new LocalizedString( strings[50]), 32));
		}

		if( FeatureFlags.isExtended() ) {
			// In extended mode both buttons read the same property, so they share an icon and a
			// tooltip and differ only in their action and label.
			String icon = getLastToken( strings[69]);
			String rollover = stripLastToken(strings[69]);
			toolBar.add(ButtonFactory.create(LocalizedString.empty, icon, icon, icon, icon, rollover, null, new OpenFileAction(this, "", self), new LocalizedString(strings[119]), 32));

			icon = getLastToken(strings[69]);
			rollover = stripLastToken(strings[69]);
			toolBar.add(ButtonFactory.create(LocalizedString.empty, icon, icon, icon, icon, rollover, null, new ImportFileAction(this, "", self), new LocalizedString( strings[73]), 32));
		}

		// The dialog and start buttons are added under every flag combination.
		String icon = getLastToken( strings[72]);
		String rollover = stripLastToken(strings[86] );
		toolBar.add(ButtonFactory.create(LocalizedString.empty, icon, icon, icon, icon, rollover, null, new OpenDialogAction(this, ""), new LocalizedString(strings[83]), 32));

		icon = getLastToken(strings[138]);
		rollover = stripLastToken( strings[52]);
		toolBar.add(ButtonFactory.create(LocalizedString.empty, icon, icon, icon, icon, rollover, null, new StartAction2(this, ""), new LocalizedString( strings[157]), 32));

		if( !FeatureFlags.isSimple() ) {
			icon = getLastToken(strings[170]);
			rollover = stripLastToken(strings[192]);
			toolBar.add(ButtonFactory.create(LocalizedString.empty, icon, icon, icon, icon, rollover, null, new ApplyAction2(this, "", self), new LocalizedString( strings[114]), 32));
		}
		
		// This property also supplies one of the playback timer's key and decoration entries in
		// the constructor.
		icon = getLastToken(strings[54]);
		rollover = stripLastToken( strings[54]);
		toolBar.add(ButtonFactory.create(LocalizedString.empty, icon, icon, icon, icon, rollover, null, new FrameRefreshAction(this, ""), new LocalizedString( strings[113]), 32));
		
		return toolBar;
	}

	/**
	 * The first argument becomes the button's text, not an image, and the second becomes its
	 * tooltip.
	 */
	private static JButton createButton(String icon, String rollover, ActionListener actionListener) {
		JButton button = new JButton(icon);
		button.setToolTipText(rollover);
		button.addActionListener(actionListener);
		return button;
	}
    
    
    /**
     * Returns the session's filter result as it is. The layout refresh runs only after the
     * calendar view exists.
     */
    private boolean applyTextFilter(String text) {
        boolean ok = session.applyFilter(text);
        if (this.contentView != null) {
                session.refreshFilters(CalendarView.headerHeight, CalendarView.gridTop, CalendarView.headerWidth, CalendarView.eventSpacing, CalendarView.eventHeight, CalendarView.eventFontSize);
        }
        return ok;
    }

/**
 * Loads the fixed-name case file from the project's directory. A missing file is logged at debug
 * level and gives false, and so does any exception, which is logged as an error. When there is no
 * calendar view yet, the file is opened and closed without loading and true is still returned. The
 * session's own result goes to loaded, not to the return value.
 */
public boolean loadDocument(@NonNull Projector3 selectedProject ) {
	Path path = Paths.get(selectedProject.getProjectPath(), strings[194]);
	File casefile = path.toFile();
	if (!casefile.exists()) {
		Log.logger.debug(strings[75] + casefile.getAbsolutePath());
		return false;
	}
	// try-with-resources closes the stream on every path, including when loading throws.
	try (FileInputStream in = new FileInputStream(path.toFile())) {
		CountingDataInput cin = new CountingDataInput( in );

        if (this.contentView != null ) {
        BlinkingFolderButton fileMenu = BlinkingFolderButton.getInstance();
        fileMenu.detach(fileMenu.build(strings[78]));

			// The project's options go to the session along with the counting input.
			loaded = session.load(cin, null, selectedProject.getProjectOptions() );
			
			this.session.refreshFilters(CalendarView.headerHeight, CalendarView.gridTop, CalendarView.headerWidth, CalendarView.eventSpacing, CalendarView.eventHeight, CalendarView.eventFontSize);
            
        }
	}catch (Exception ex) {
		Log.logger.error( strings[179] +Log.format(ex ));
		return false;
	}
	return true;
}
    @Override
    public void onEvent1(TreeEvent event) {
        // Update contentView with the latest calendar information from session
        Calendar currentCal = session.getCurrentCalendar();
        // Copies each field separately down to the second, so milliseconds are not carried over.
        // MONTH is zero-based both when read and when passed to set, so it needs no adjustment.
        // The session calendar must be non-null here, unlike in onEvent2.
        int hour = currentCal.get(Calendar.HOUR_OF_DAY);
        int minute = currentCal.get(Calendar.MINUTE);
        int second = currentCal.get(Calendar.SECOND);
        int year = currentCal.get(Calendar.YEAR);
        int month = currentCal.get(Calendar.MONTH);
        int day = currentCal.get(Calendar.DAY_OF_MONTH);
        this.contentView.getCurrentDate().set( year, month, day, hour, minute, second );

	    // The height is recomputed after the date changes, and the scroll increment is reapplied
	    // so any change to scrollIncrement takes effect.
	    int h = this.contentView.getContentHeight();
	    Dimension d = new Dimension(this.getWidth(), h);
        this.scrollPane.getVerticalScrollBar().setUnitIncrement(MainFrame.scrollIncrement);
        this.contentView.setPreferredSize(d);

            // revalidate makes the enclosing scroll pane lay out again with the new preferred
            // size.
            this.contentView.revalidate();
    }

    
    /**
     * No-op, like the other empty callbacks below.
     */
    @Override
    public void onEvent3(TreeEvent event) {
    }

    @Override
    public void onEvent4(TreeEvent event) {
    }

    

    @Override
    public void onEvent6(TreeEvent event) {
    }

    @Override
    public void onEvent7(TreeEvent event) {
    }

    @Override
    public void onEvent8(TreeEvent event) {
    }

    @Override
    public void onEvent22(TreeEvent event) {
    }

    @Override
    public void onEvent23(TreeEvent event) {

    }

    @Override
    public void onEvent2(TreeEvent event) {

        // Falls back to the current time when the session has no calendar, then resyncs the view
        // the same way onEvent1 does.
        Calendar currentCal = session.getCurrentCalendar();
        if (currentCal == null) {
            currentCal = Calendar.getInstance();
        }
        int hour = currentCal.get(Calendar.HOUR_OF_DAY);
        int minute = currentCal.get(Calendar.MINUTE);
        int second = currentCal.get(Calendar.SECOND);
        int year = currentCal.get(Calendar.YEAR);
        int month = currentCal.get(Calendar.MONTH);
        int day = currentCal.get(Calendar.DAY_OF_MONTH);
        this.contentView.getCurrentDate().set( year, month, day, hour, minute, second );

        int h = this.contentView.getContentHeight();
        Dimension d = new Dimension(this.getWidth(), h);
        this.scrollPane.getVerticalScrollBar().setUnitIncrement(MainFrame.scrollIncrement);
        this.contentView.setPreferredSize(d);

        // Without revalidate, the scroll pane would keep using the old preferred height.
        this.contentView.revalidate();

    }

    @Override
    public void onEvent9(TreeEvent event) {
    }

    @Override
    public void onEvent10(TreeEvent event) {

    }

    @Override
    public void onEvent12(TreeEvent event) {
    }

    @Override
    public void onEvent13(TreeEvent event) {

    }

    @Override
    public void onEvent14(TreeEvent event) {

    }

    @Override
    public void onEvent15(TreeEvent event) {

    }

    
    

    @Override
    public void onEvent11(TreeEvent event) {

    }

    @Override
    public void onEvent5(TreeEvent event) {
    }

    @Override
    public void onEvent16(TreeEvent event) {

    }

    @Override
    public void onEvent17(TreeEvent event) {

    }

    @Override
    public void onEvent18(TreeEvent event) {

    }

    @Override
    public void onEvent19(TreeEvent event) {

    }

    @Override
    public void onEvent20(TreeEvent event) {

    }

    @Override
    public void onEvent21(TreeEvent event) {

    }

    @Override
    public void onOpened(Change event) {
    }

    @Override
    public void onClosed(Change e) {
    }

    @Override
    public void onAdded(DocumentBase event) {

    }

    @Override
    public void onChanged( ContextHolder event) {
    }

    @Override
    public void onRemoved(DocumentBase e) {
        // Reads the project stored on the removed document; if there is none, the method returns,
        // otherwise it reloads that project and ignores loadDocument's result.
        Projector3 projector = (Projector3) e.getProperties().get( strings[92] );
        if( projector == null ) {
            return;
        }
        loadDocument( projector );
    }

    @Override
    public void onUpdated(DocumentBase e) {
    }

	/**
	 * Routes a picked component to the current application context and does nothing when there is
	 * no context. An Entity2 is made the active model, which requires it to also be an ActiveModel
	 * or the cast throws, and is shown only if that took effect. A FileNode is selected only if an
	 * active model already exists; any other type is ignored.
	 */
	public static void dispatchTarget(Component2 node) {
		AppContext3 context = AppContext3.current();
		if (context == null) return;
		if (node instanceof Entity2) {
			context.setActiveModel((ActiveModel )node);
			if (context.getActiveModel() == null) return;
			context.showItem( (Entity2) node, null, false, SettingsManager.UNSET);
		} else if (node instanceof FileNode) {
			if (context.getActiveModel() == null) return;
			SelectionManager.getInstance().selectItem((FileNode) node);
		}
	}
}
