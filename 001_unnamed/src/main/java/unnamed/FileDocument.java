package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import geometry.Matrix4dExt;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

/**
 * Represents a {@link File} -based document.
 */
public class FileDocument {

	/** Source file of this document */
	private @Nullable2 File sourceFile;
	/** Format of the source file */
	private @NonNull FilterItem format;
	/** Page index of this document */
	private int pageIndex = -1;
	/** Current page this resource is showing */
	private int pageNumber = -2;
	/** Last page number that was set */
	private int lastPageNumber = -100;
	/** Provider that is generating this document */
	private @NonNull ProgressTask provider;
	/** Pending or current flags */
	private int flags = -1;
	/** Optional label for this resource */
	private String label = "";
	/** Optional name of this document */
	private String name;
	/** Revision number for the target resource */
	private int revision = -1;
	/** Background color of this document */
	protected Color backgroundColor;
	/** {@link AppContext3} managing the current operation */
	protected AppContext3 owner;
	/** Associated {@link Geometry2} */
	protected Geometry2 handler;
	/** Whether or not the underlying document is ready for viewing */
	protected boolean ready;
	/** Whether or not this document is locked */
	private boolean locked;
	/** High-level document description */
	private String description;
	/** Extra string information for this document */
	public String tag;
	/** Extra boolean information for this document */
	public boolean flagged;
	/** Attached reporter */
	private @Nullable2 Matrix4dExt reporter;
	/** Whether or not this operation was cancelled */
	private boolean cancelled;
	/** Generic user object to store extra document information */
	private Object userData = null;
	/** Layout options of this document */
	private @NonNull Layout options = new Layout();
	/** Whether or not regeneration of this document is forced */
	private boolean forced;
	/** Whether or not this document has changed */
	private boolean dirty;
	/** Whether this element should start active */
	private boolean autoStart = false;
	/** Cached offset of this document on the x-axis */
	private int xOffset;
	/** Cached offset of this document on the y-axis */
	private int yOffset;
	/** Whether or not the underlying document should be viewable */
	private boolean visible = true;
	/** Whether or not the underlying document should be editable */
	private boolean editable = true;
	/** Whether or not the underlying document should be resizable */
	private boolean resizable = true;
	/** Selected {@link FileSource} */
	private FileSource selection = null;
	/** Whether or not wrapping is enabled */
	private boolean wrapping = true;
	/** Whether or not the underlying document is hidden */
	private boolean hidden = false;
	/** Whether or not the underlying document should be rendered interactively */
	private boolean interactive = true;
	/** Application context for runtime metadata */
	private Context3 context = null;
	/** Root node of the handled file */
	private FileNode node = null;
	/** Whether or not this document was aborted */
	private boolean aborted = false;
	/** Listeners notified with each successfully loaded {@link FileNode} */
	private final List<Consumer<FileNode>> completionListeners = new CopyOnWriteArrayList<>();
	/** Whether saving is enabled */
	private boolean saveEnabled = true;

	/** Default {@link FilterItem} formats */
	public static final FilterItem[] formats;

	/** Decoded message table */
	private static final String[] messages;

	/**
	 * Method for accessing the field {@link #sourceFile}
	 *
	 * @return value of the field {@link #sourceFile}
	 */
	public File getSourceFile() {
		return this.sourceFile;
	}

	/**
	 * Method for accessing the field {@link #format}
	 *
	 * @return value of the field {@link #format}
	 */
	public FilterItem getFormat() {
		return this.format;
	}

	/**
	 * Copies the currently-active {@link Layout}.
	 *
	 * @return Current {@link Layout}.
	 */
	public Layout copyOptions() {
		return new Layout(this.options);
	}

	/**
	 * Returns the document's current options.
	 *
	 * @return The {@link Layout} instance of this document.
	 */
	public Layout getOptions() {
		return this.options;
	}

	/**
	 * Stores a copy of the given {@link Layout} instance.
	 *
	 * @param layout {@link Layout} instance to set.
	 */
	public void setOptions(Layout layout) {
		this.options = new Layout(layout);
	}

	/**
	 * Setter for {@link #autoStart}.
	 *
	 * @param autoStart Whether this element should start active.
	 */
	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	/**
	 * Getter for {@link #autoStart}.
	 *
	 * @return Whether this element should start active.
	 */
	public boolean isAutoStart() {
		return this.autoStart;
	}

	/**
	 * See {@link #selection}.
	 *
	 * @param selection Source to select.
	 */

	public void setSelection(FileSource selection) {
		this.selection = selection;
	}

	/**
	 * See {@link #selection}.
	 *
	 * @return {@link FileSource} for {@link #selection}
	 */
	public FileSource getSelection() {
		return this.selection;
	}

	/**
	 * Sets the description of this document.
	 *
	 * @param description Arbitrary {@link String} to be associated with the current instance.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the current description of this document.
	 *
	 * @return Whatever {@link String} description is presently associated with this file.
	 */
	public String getDescription() {
		return this.description;
	}

	/**
	 * Updates the document's intended background color.
	 *
	 * @param backgroundColor Background {@link Color} to set.
	 */
	public void setBackgroundColor(Color backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	/**
	 * Returns the document's intended background color.
	 *
	 * @return Background {@link Color}.
	 */
	public Color getBackgroundColor() {
		return this.backgroundColor;
	}

	/**
	 * Returns the owning {@link AppContext3}.
	 *
	 * @return Returns The {@link AppContext3} instance bound to this document.
	 */
	public AppContext3 getOwner() {
		return this.owner;
	}

	/** Same as {@link #getOwner()}. */
	public AppContext3 getAppContext() {
		return this.owner;
	}

	/** Same as {@link #getHandler()}. */
	public Geometry2 getGeometry() {
		return this.handler;
	}

	/** Same as {@link #getOptions()}. */
	public Layout getLayout() {
		return this.options;
	}

	/** Same as {@link #getContext()}: the context the document is viewed and imported in. */
	public Context3 getViewer() {
		return this.context;
	}

	/** Same as {@link #getContext()}. */
	public Context3 getRootContext() {
		return this.context;
	}

	/** Same as {@link #getNode()}: the root node of the handled file. */
	public FileNode getRoot() {
		return this.node;
	}

	/** Same as {@link #getProvider()}. */
	public ProgressTask getProgressTask() {
		return this.provider;
	}

	/**
	 * Returns the attached {@link Geometry2} handler for this {@link FileDocument} instance.
	 *
	 * @return Associated {@link Geometry2}.
	 */
	public Geometry2 getHandler() {
		return this.handler;
	}

	/**
	 * Sets the {@link Geometry2} handler for this {@link FileDocument}.
	 */
	public void setHandler(Geometry2 handler) {
		this.handler = handler;
	}

	/**
	 * Whether or not this document is ready for display.
	 *
	 * @return Whether or not this document is ready for display.
	 */
	public boolean isReady() {
		return this.ready;
	}

	/**
	 * Returns the {@link StringListStore} being used to record the current
	 * progress of the current document generation operation.
	 *
	 * @return Returns The {@link StringListStore} used to record the current progress of the
	 * current document generation operation.
	 */
	public StringListStore getProviderInfo() {
		return this.provider.getSettingsStore();
	}

	/**
	 * Returns the non-null {@link ImportResult} being used to set the current
	 * progress of the current document generation operation.
	 *
	 * @return Returns The {@link ImportResult} used to set the current
	 * progress of the current document generation operation.
	 */
	public @NonNull ImportResult getProviderSettings() {
		return this.provider.getDelegate();
	}

	/**
	 * Sets the {@link ImportResult} being used to record the current
	 * progress of the current document generation operation.
	 *
	 * @param settings {@link ImportResult} to set.
	 */
	public final boolean applyProviderSettings(@NonNull ImportResult settings) {
		return provider.setDelegate(settings);
	}

	/**
	 * If set, returns the {@link Context3} instance in which this document was created.
	 *
	 * @return Application context document was created in, if applicable.
	 */
	public Context3 getContext() {
		return this.context;
	}

	/**
	 * Method for setting the field {@link #context}
	 *
	 * @param context New value for the field {@link #context}
	 */
	public void setContext(Context3 context) {
		this.context = context;
	}

	/**
	 * Method for accessing the field {@link #node}
	 *
	 * @return value of the field {@link #node}
	 */
	public FileNode getNode() {
		return this.node;
	}

	/**
	 * Method for setting the field {@link #node}
	 *
	 * @param node New value for the field {@link #node}
	 */
	public void setNode(FileNode node) {
		this.node = node;
	}

	/**
	 * Method for accessing the field {@link #visible}
	 *
	 * @return value of the field {@link #visible}
	 */
	public boolean isVisible() {
		return this.visible;
	}

	/**
	 * Method for setting the field {@link #visible}
	 *
	 * @param visible New value for the field {@link #visible}
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Method for accessing the field {@link #editable}
	 *
	 * @return value of the field {@link #editable}
	 */
	public boolean isEditable() {
		return this.editable;
	}

	/**
	 * Method for accessing the field {@link #resizable}
	 *
	 * @return value of the field {@link #resizable}
	 */
	public boolean isResizable() {
		return this.resizable;
	}

	/**
	 * Method for accessing the field {@link #wrapping}
	 *
	 * @return value of the field {@link #wrapping}
	 */
	public boolean isWrapping() {
		return this.wrapping;
	}

	/**
	 * Method for setting the field {@link #resizable}
	 *
	 * @param resizable New value for the field {@link #resizable}
	 */
	public void setResizable(boolean resizable) {
		this.resizable = resizable;
	}

	/**
	 * Method for setting the field {@link #wrapping}
	 *
	 * @param wrapping New value for the field {@link #wrapping}
	 */
	public void setWrapping(boolean wrapping) {
		this.wrapping = wrapping;
	}

	/**
	 * Method for setting the field {@link #editable}
	 *
	 * @param editable New value for the field {@link #editable}
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Method for setting the field {@link #aborted}
	 *
	 * @param aborted New value for the field {@link #aborted}
	 */
	public void setAborted(boolean aborted) {
		this.aborted = aborted;
	}

	/**
	 * Method for accessing the field {@link #aborted}
	 *
	 * @return value of the field {@link #aborted}
	 */
	public boolean isAborted() {
		return this.aborted;
	}

	/**
	 * Method for accessing the field {@link #interactive}
	 *
	 * @return value of the field {@link #interactive}
	 */
	public boolean isInteractive() {
		return this.interactive;
	}

	/**
	 * Method for setting the field {@link #interactive}
	 *
	 * @param interactive New value for the field {@link #interactive}
	 */
	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	/**
	 * Method for accessing the field {@link #hidden}
	 *
	 * @return value of the field {@link #hidden}
	 */
	public boolean isHidden() {
		return this.hidden;
	}

	/**
	 * Method for setting the field {@link #hidden}
	 *
	 * @param hidden New value for the field {@link #hidden}
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * @return Whether or not this document is locked.
	 */
	public boolean isLocked() {
		return locked;
	}

	/**
	 * Sets whether or not this document is locked.
	 *
	 * @param locked New value.
	 */
	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Returns the attached reporter.
	 *
	 * @return Reporter associated with the current instance.
	 */
	public @Nullable2 Matrix4dExt getReporter() {
		return this.reporter;
	}

	/**
	 * @return Whether or not the handled operation was cancelled
	 */
	public boolean isCancelled() {
		return this.cancelled;
	}

	/**
	 * Binds a general purpose user object to this document, for evaluation/other use.
	 *
	 * @param userData User object to associate.
	 */
	public void setUserData(Object userData) {
		this.userData = userData;
	}

	/**
	 * Retrieves the associated user object, if applicable
	 *
	 * @return Associated user object, or <code>null</code>.
	 */
	public Object getUserData() {
		return this.userData;
	}

	/**
	 * Creates a new instance without a source file.
	 */
	public FileDocument() {
		this(null, null, null);
	}

	/**
	 * Creates a new instance for the given source file.
	 */
	public FileDocument(final File sourceFile) {
		this(sourceFile, null);
	}

	/**
	 * Creates a new instance for the given source file.
	 *
	 * @param sourceFile File to read.
	 * @param settings   {@link ImportResult} for providing information.
	 */
	public FileDocument(final File sourceFile, final @Nullable2 ImportResult settings) {
		this(null, sourceFile, settings);
	}

	/**
	 * Creates a new instance
	 */
	public FileDocument(final @Nullable2 AppContext3 owner, final File sourceFile) {
		this(owner, sourceFile, null);
	}

	/**
	 * Creates a new instance
	 */
	public FileDocument(final @Nullable2 AppContext3 owner, final @Nullable2 File sourceFile,
	                    final @Nullable2 ImportResult settings) {
		super();
		this.owner = owner;
		setSourceFile(sourceFile);
		this.provider = new ProgressTask();
		if (settings != null) {
			this.applyProviderSettings(settings);
		}
	}

	/**
	 * Sets the format of this document. If <code>null</code>, the format is detected from the source file,
	 * falling back to {@link FilterItem#UNDEFINED}.
	 *
	 * @param format Optional {@link FilterItem} to set.
	 */
	public void setFormat(@Nullable2 FilterItem format) {
		if (format == null) {
			final List<FilterItem> sourceFormats = this.getSourceFile() != null
					? FilterItem.detect(this.getSourceFile().toPath()) : new ArrayList<>();
			if (sourceFormats.isEmpty()) {
				sourceFormats.add(FilterItem.UNDEFINED);
			}
			if (sourceFormats.size() > 1) {
				this.getProviderSettings()
						.warning(messages[8] + this.getSourceFile());
			}
			format = sourceFormats.get(0);
		}
		this.format = format;
	}

	/**
	 * Updates the current {@link Layout} structure.
	 *
	 * @param visible   Updated <b>visible</b> value.
	 * @param resizable Updated <b>resizable</b> value.
	 * @param editable  Updated <b>editable</b> value.
	 */
	public void setVisibility(final boolean visible, final boolean resizable, final boolean editable) {
		this.options.setResizable(resizable);
		this.options.setVisible(visible);
		this.options.setEditable(editable);
	}

	/**
	 * Returns the page index of the document being handled.
	 *
	 * @return The associated page index
	 */
	public int getPageIndex() {
		return this.pageIndex;
	}

	/**
	 * Returns the current page number.
	 *
	 * @return Current page.
	 */
	public int getPageNumber() {
		return this.pageNumber;
	}

	/**
	 * Retrieves the {@link ProgressPanel} that is set on the current {@link ProgressTask} used to generate the current {@link FileDocument}.
	 *
	 * @return {@link ProgressPanel} instance that was associated with {@link ProgressTask}, if applicable
	 */
	public ProgressPanel getProgressPanel() {
		return provider.getHandler();
	}

	/**
	 * Returns the {@link ProgressTask} provider of this document.
	 *
	 * @return Current {@link ProgressTask} provider.
	 */
	public @Nullable2 ProgressTask getProvider() {
		return this.provider;
	}

	/**
	 * Attempts to associate this document with a {@link ProgressTask} provider.
	 *
	 * @param provider Optional {@link ProgressTask} provider.
	 * @return Whether or not the provider was set successfully.
	 */
	public boolean setProvider(final @Nullable2 ProgressTask provider) {
		if (provider != null) {
			this.provider = provider;
			return true;
		}
		return false;
	}

	/**
	 * Returns the label text for this document (if available).
	 *
	 * @return Label of this document.
	 */
	public String getLabel() {
		return this.label;
	}

	/**
	 * Returns the pending/current flags for this document.
	 *
	 * @return Associated flags.
	 */
	public int getFlags() {
		return this.flags;
	}

	/**
	 * Returns the name of this document.
	 *
	 * @return Name associated with the targeted document.
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Returns the targeted document's expected revision number.
	 *
	 * @return Expected revision number.
	 */
	public int getRevision() {
		return this.revision;
	}

	/**
	 * Sets the page index of the document being handled.
	 */
	public void setPageIndex(final int pageIndex) {
		this.pageIndex = pageIndex;
	}

	/**
	 * Sets the current page number.
	 *
	 * @param pageNumber Page number to set.
	 */
	public void setPageNumber(final int pageNumber) {
		this.pageNumber = pageNumber;
		if (this.pageNumber != this.lastPageNumber) {
			this.lastPageNumber = this.pageNumber;
		}
	}

	/**
	 * Replaces the {@link #provider} with a new {@link ProgressMessageTask} bound to the given panel.
	 *
	 * @param progressPanel {@link ProgressPanel} instance to bind to the new {@link ProgressMessageTask}
	 */
	public void setProgressPanel(final @Nullable2 ProgressPanel progressPanel) {
		final ImportResult settings =
				(ImportResult) ComponentFactory2.createElement(LocalizedString.format(messages[3], new Object[0]), messages[4], 0f);
		this.provider = new ProgressMessageTask(this, progressPanel);
		this.applyProviderSettings(settings);
	}

	/**
	 * Assigns a label to this document.
	 *
	 * @param label Label to set.
	 */
	public void setLabel(final String label) {
		this.label = label;
	}

	/**
	 * Sets the pending/current flags for this document.
	 *
	 * @param flags Flags to set.
	 */
	public void setFlags(final int flags) {
		this.flags = flags;
	}

	/**
	 * Sets the name of this document.
	 *
	 * @param name Name to set.
	 */
	public void setName(final String name) {
		this.name = name;
	}

	/**
	 * Sets the current revision number of this document.
	 *
	 * @param revision Revision number to set.
	 */
	public void setRevision(final int revision) {
		this.revision = revision;
	}

	/**
	 * Loads a {@link FileNode} from the configured {@link File} using the current format.
	 * Listeners are notified only when a node was loaded.
	 *
	 * @return Generated {@link FileNode}, or <code>null</code>.
	 * @throws ProcessingException If the file is unreadable or its format is undefined.
	 */

	public FileNode loadFile() throws ProcessingException {
		if (CollectionUtil.isNull(this.sourceFile) || !this.sourceFile.exists() || !this.sourceFile.isFile()) {
			throw new UnreadableFileException(this.sourceFile);
		}

		FileNode result = null;
		this.getProviderSettings()
				.info(new LocalizedString(messages[9], this.sourceFile.getAbsolutePath()));

		final FilterItem format = this.getFormat();
		if (format == FilterItem.UNDEFINED) {
			throw new MissingFormatException(this.sourceFile);
		}

		boolean failed = false;
		try {
			result = format.toNode(this);
			if (result == null) {
				this.getProviderSettings()
						.error(new LocalizedString(messages[0],
								this.sourceFile.getName()));
			} else {
				result.commitChanges();
				this.getProviderSettings()
						.info(new LocalizedString(messages[11],
								this.sourceFile.getName()));
			}
		} catch (final Exception ex) {
			this.getProviderSettings()
					.error(new LocalizedString(messages[10], this.sourceFile.getName()));

			this.getProviderSettings()
					.exception(ex);
			failed = true;
		} finally {
			if (result == null) {
				// A caught loading failure reports a different message
				this.getProviderSettings().error(new LocalizedString(failed ? messages[2] : messages[1]));
			} else {
				for (final Consumer<FileNode> listener : this.completionListeners) {
					listener.accept(result);
				}
			}
			SwingUtilities.invokeLater(() -> this.getProviderSettings().finish());
		}
		return result;
	}

	/**
	 * Writes this document to the given {@link File} location using the current format.
	 *
	 * @param targetFile Target location to write.
	 * @return Result of the format's processing, or <code>true</code> if processing failed with an exception.
	 */
	public boolean writeTo(final File targetFile) throws ProcessingException {
		if (CollectionUtil.isNull(this.sourceFile) || !this.sourceFile.exists() || !this.sourceFile.isFile()) {
			throw new UnreadableFileException(this.sourceFile);
		}

		this.getProviderSettings()
				.info(new LocalizedString(messages[5], this.sourceFile.getAbsolutePath()));

		final FilterItem filter = this.getFormat();
		if (filter == FilterItem.UNDEFINED) {
			throw new MissingFormatException(this.sourceFile);
		}

		try {
			return ((GroupFilter) filter).processFile(this, targetFile);
		} catch (final Exception ex) {
			this.getProviderSettings()
					.error(new LocalizedString(messages[12], this.sourceFile.getName()));
			this.getProviderSettings().exception(ex);
			return true;
		} finally {
			SwingUtilities.invokeLater(() -> this.getProviderSettings().finish());
		}
	}

	/**
	 * Safely loads a {@link FileNode} from the configured {@link File}, reporting failures as a warning.
	 *
	 * @return Generated {@link FileNode}, or <code>null</code> on failure.
	 */
	public FileNode loadQuietly() {
		try {
			return this.loadFile();
		} catch (final ProcessingException ex) {
			this.getProviderSettings().warning(Log.describe(ex));
			return null;
		}
	}

	/**
	 * Updates {@link #reporter}.
	 *
	 * @param reporter {@link Matrix4dExt} instance to set.
	 */
	public void setReporter(final Matrix4dExt reporter) {
		this.reporter = reporter;
	}

	/**
	 * Cancels this target.
	 *
	 * @param cancelled Whether this operation should be cancelled.
	 */
	public void setCancelled(final boolean cancelled) {
		this.cancelled = cancelled;
	}

	/**
	 * Updates {@link #ready}.
	 *
	 * @param ready Value to set.
	 */
	public void setReady(final boolean ready) {
		this.ready = ready;
	}

	/***
	 * Adds a listener that is called with each successfully loaded {@link FileNode}.
	 * @param listener File handler to add.
	 */
	public void addCompletionListener(final Consumer<FileNode> listener) {
		this.completionListeners.add(listener);
	}

	/**
	 * Updates {@link #dirty}.
	 *
	 * @param dirty Whether or not this document has changed
	 */
	public void setDirty(final boolean dirty) {
		this.dirty = dirty;
	}

	/**
	 * Updates {@link #forced}.
	 *
	 * @param forced Whether or not regeneration of this document is forced
	 */
	public void setForced(final boolean forced) {
		this.forced = forced;
	}

	/** Forces (or stops forcing) the document to start active: sets {@link #autoStart} and {@link #forced}; null changes nothing. */
	public void setForcedAutoStart(final Boolean forced) {
		if (forced != null) {
			this.autoStart = forced;
			setForced(forced);
		}
	}

	/**
	 * Method for accessing the field {@link #xOffset}
	 *
	 * @return value of the field {@link #xOffset}
	 */
	public int getXOffset() {
		return this.xOffset;
	}

	/**
	 * Method for accessing the field {@link #yOffset}
	 *
	 * @return value of the field {@link #yOffset}
	 */
	public int getYOffset() {
		return this.yOffset;
	}

	/**
	 * Sets the current offsets.
	 *
	 * @param yOffset Updated y-offset.
	 * @param xOffset Updated x-offset.
	 */
	public void setOffsets(final int yOffset, final int xOffset) {
		this.yOffset = yOffset;
		this.xOffset = xOffset;
	}

	/**
	 * Method for setting the field {@link #sourceFile}; also re-detects the format.
	 *
	 * @param sourceFile New value for the field {@link #sourceFile}
	 */
	public final void setSourceFile(final @Nullable2 File sourceFile) {
		this.sourceFile = sourceFile;
		this.setFormat(null);
	}

	public String getDisplayName() {
		return buildDisplayName(this.getSourceFile(), this.isHidden());
	}

	/**
	 * Builds a message for detected MSZ group files, or returns <code>null</code> when none applies.
	 */
	private static String buildDisplayName(@NonNull final File sourceFile, final boolean hidden) {
		final FileExtension extension = new FileExtension(sourceFile);
		if (FilterKind.GROUP.accepts(extension) == FileFormat.MSZ) {
			if (hidden && !FeatureFlags2.PLATINE_DETECTION.isEnabled() && FileDetector.matches(sourceFile)) {
				return messages[6] + sourceFile + messages[7];
			}
		}
		return null;
	}

	/**
	 * @return Whether no message applies to the given file.
	 */
	public static boolean isUnrecognized(@NonNull final File sourceFile) {
		return (buildDisplayName(sourceFile, true) == null);
	}

	/**
	 * @return {@link #saveEnabled}.
	 */
	public boolean isSaveEnabled() {
		return saveEnabled;
	}

	/**
	 * @param saveEnabled Whether saving is enabled.
	 */
	public void setSaveEnabled(final boolean saveEnabled) {
		this.saveEnabled = saveEnabled;
	}

	// Decodes the message table from two chunked, XOR-encoded data strings
	static {
		final String[] decoded = new String[13];
		int count = 0;
		String data = "";
		int dataLength = "".length();
		char chunkLength = '\u001f';
		int position = -1;
		int key = 50;
		boolean lastPart = false;
		while (true) {
			position++;
			final char[] chars = data.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				final int mask;
				switch (index % 7) {
					case 0:
						mask = 101;
						break;
					case 1:
						mask = 78;
						break;
					case 2:
						mask = 43;
						break;
					case 3:
						mask = 112;
						break;
					case 4:
						mask = 78;
						break;
					case 5:
						mask = 56;
						break;
					default:
						mask = 23;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < dataLength) {
				chunkLength = data.charAt(position);
			} else if (lastPart) {
				break;
			} else {
				data = "";
				dataLength = "".length();
				chunkLength = '"';
				position = -1;
				key = 57;
				lastPart = true;
			}
		}

		messages = decoded;

		formats = new FilterItem[]{FilterItem.UNDEFINED, FileFormat.MSZ, FileFormat.VSZ, FileFormat.DATAL, FileFormat.OBJ,
				FileFormat.RVM, FileFormat.ATT};
	}
}
