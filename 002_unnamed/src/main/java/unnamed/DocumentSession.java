package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import geometry.Matrix4dExt;

import java.awt.Color;
import java.io.File;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.SwingUtilities;

public class DocumentSession
{
    @Nullable2
    private File file;

    @NonNull
    private FileEntry format;

    private int pageIndex = -1;

    private int scale = -2;

    private int lastScale = -100;

    @NonNull
    private BackgroundTask backend;

    private int pageCount = -1;

    private String description = "";

    private String label;

    private int index = -1;

    protected Color backgroundColor;

    protected AppContext2 viewer;

    protected Material3 controller;

    protected boolean loaded;

    private boolean modified;

    private String displayName;

    public String note;

    public boolean enabled;

    @Nullable2
    private Matrix4dExt listener;

    private boolean busy;

    private Object userData = null;

    @NonNull
    private ExportOptions2 settings = new ExportOptions2();

    private boolean suspended;

    private boolean locked;

    private boolean pending = false;

    private int width;

    private int height;

    private boolean smoothing = true;

    private boolean highlighting = true;

    private boolean wrapping = true;

    private Context renderer = null;

    private boolean scrollable = true;

    private boolean paused = false;

    private boolean drawing = true;

    private Layer2 selection = null;

    private Analysis2 content = null;

    private boolean readOnly = false;

    private final List<Consumer<Analysis2>> loadListeners = new java.util.concurrent.CopyOnWriteArrayList<>();

    private boolean persistent = true;

    public File getFile() {
        return file;
    }

    public FileEntry getFormat() {
        return format;
    }

    public ExportOptions2 getSettingsCopy() {
        return new ExportOptions2(settings);
    }

    public ExportOptions2 getSettings() {
        return settings;
    }

    public void setSettings(ExportOptions2 settings_) {
        settings = new ExportOptions2(settings_);
    }

    public void setPending(boolean pending) {
        this.pending = pending;
    }

    public boolean isPending() {
        return pending;
    }

    public void setRenderer(Context renderer_) {
        renderer = renderer_;
    }

    public Context getRenderer() {
        return renderer;
    }

    public void setDisplayName(String name) {
        this.displayName = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setBackgroundColor(Color color) {
        this.backgroundColor = color;
    }

    public Color getBackgroundColor() {
        return backgroundColor;
    }

    public AppContext2 getViewer() {
        return viewer;
    }

    public Material3 getController() {
        return this.controller;
    }

    public void setController(Material3 controller) {
        this.controller = controller;
    }

    /**
     * Returns whether the document is loaded.
     *
     * @return <code>true</code> if the document is loaded, otherwise
     * <code>false</code>
     */
    public boolean isLoaded() {
        return loaded;
    }

    public MultiValueStore getDocumentInfo() {
        return this.backend.getDocumentInfo();
    }

    /**
     * Gets the {@link DataSource2} associated with the document for the purpose of
     * reporting operations.
     *
     * @return the {@link DataSource2} associated with the document
     */
    public @NonNull
    DataSource2 getReporter() {
        return backend.getReporter();
    }

    final public boolean attachReporter(@NonNull DataSource2 handler) {
        return backend.attachReporter(handler);
    }

    public Layer2 getSelection() {
        return selection;
    }

    public void setSelection(Layer2 selection_) {
        selection = selection_;
    }

    public Analysis2 getContent() {
        return content;
    }

    public void setContent(Analysis2 content_) {
        content = content_;
    }

    public boolean isSmoothing() {
        return smoothing;
    }

    public void setSmoothing(boolean smoothing) {
        this.smoothing = smoothing;
    }

    public boolean isHighlighting() {
        return highlighting;
    }

    public boolean isWrapping() {
        return wrapping;
    }

    public boolean isScrollable() {
        return scrollable;
    }

    public void setWrapping(boolean wrapping) {
        this.wrapping = wrapping;
    }

    /**
     * @param scrollable the scrollable to set
     */
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    public void setHighlighting(boolean highlighting) {
        this.highlighting = highlighting;
    }

    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
    }

    public boolean isReadOnly() {
        return readOnly;
    }

    public boolean isDrawing() {
        return this.drawing;
    }

    public void setDrawing(boolean drawing) {
        this.drawing = drawing;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    @Nullable2
    public Matrix4dExt getListener() {
        return listener;
    }

    public boolean isBusy() {
        return busy;
    }

    /**
     * Sets arbitrary user data associated with this document.
     *
     * @param userData the user data to set
     */
    public void setUserData(Object userData) {
        this.userData = userData;
    }

    /**
     * Gets any arbitrary user data associated with this document.
     *
     * @return the user data associated with this document
     */
    public Object getUserData() {
        return userData;
    }

    /**
     * Creates a document without associated properties.
     */
    public DocumentSession() {
        this(null, null, null);
    }

    /**
     * Creates a document with the path to a file.
     *
     * @param file the file or folder path associated with the document
     */
    public DocumentSession(File file) {
        this(file, null);
    }

    /**
     * Creates a document with the path to a file and an associated
     * {@link DataSource2} for reporting.
     *
     * @param file    the file or folder path associated with the document
     * @param handler the {@link DataSource2} for the document
     */
    public DocumentSession(File file, @Nullable2 DataSource2 handler) {
        this(null, file, handler);
    }

    /**
     * Creates a document with the given viewer and the path to a file.
     *
     * @param viewer the viewer of the document
     * @param file   the file or folder path associated with the document
     */
    public DocumentSession(@Nullable2 AppContext2 viewer, File file) {
        this(viewer, file, null);
    }

    /**
     * Creates a document with the given viewer, the path to a file and an
     * associated {@link DataSource2} for reporting.
     *
     * @param viewer  the viewer of the document
     * @param file    the file or folder path associated with the document
     * @param handler the {@link DataSource2} for the document
     */
    public DocumentSession(@Nullable2 AppContext2 viewer, @Nullable2 File file, @Nullable2 DataSource2 handler) {
        this.viewer = viewer;
        setFile(file);
        backend = new BackgroundTask();

        if (handler != null) {
            attachReporter(handler);
        }
    }

    /**
     * Sets a document's format. If <code>format</code> is <code>null</code>, the
     * format is determined from the document's file, falling back to
     * {@link FileEntry#c} when none matches.
     *
     * @param format the document's {@link FileEntry}, or <code>null</code> to
     *               determine it from the file
     */
    public void setFormat(@Nullable2 FileEntry format) {
        if (format == null) {
            List<FileEntry> formats = FileEntry.formatsFor(getFile().toPath());
            if (formats.isEmpty()) {
                formats.add(FileEntry.UNKNOWN_FORMAT);
            } else {
                if (formats.size() > 1) {
                    getReporter().warn(strings[3] + getFile());
                }
            }
            format = formats.get(0);
        }
        this.format = format;
    }

    public void setSettingFlags(boolean ignoreSilence, boolean pollenEnabled, boolean changedOnly) {
        settings.setPollenEnabled(pollenEnabled);
        settings.setIgnoreSilence(ignoreSilence);
        settings.setChangedOnly(changedOnly);
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getScale() {
        return scale;
    }

    public ProgressPanel getOptions() {
        return backend.getProgressPanel();
    }

    /**
     * Gets the {@link BackgroundTask} associated with the document.
     *
     * @return the {@link BackgroundTask} associated with the document
     */
    @Nullable2
    public BackgroundTask getBackend() {
        return backend;
    }

    /**
     * Sets the {@link BackgroundTask} associated with the document.
     *
     * @param task the {@link BackgroundTask} to set
     * @return <code>true</code> if <code>task</code> is not <code>null</code>,
     * otherwise <code>false</code>
     */
    public boolean setBackend(@Nullable2 BackgroundTask task) {
        if (task != null) {
            backend = task;
            return true;
        }
        return false;
    }

    public String getDescription() {
        return description;
    }

    public int getPageCount() {
        return pageCount;
    }

    public String getLabel() {
        return label;
    }

    public int getIndex() {
        return index;
    }

    public void setPageIndex(int pageIndex_) {
        pageIndex = pageIndex_;
    }

    public void setScale(int scale_) {
        scale = scale_;
        if (scale != lastScale) {
            lastScale = scale;
        }
    }

    /**
     * Replaces the document's backend with a new one for the given
     * {@link ProgressPanel} and attaches a new reporter to it.
     *
     * @param info the {@link ProgressPanel} for the new backend
     */
    public void resetDocument(@Nullable2 ProgressPanel info) {
        DataSource2 handler = (DataSource2) ElementFactory.buildElement(LocalizedMessage.format(strings[0], new Object[0]),
                strings[2], 0f);
        backend = new BackendImpl(this, info);
        attachReporter(handler);
    }

    public void setDescription(String description_) {
        description = description_;
    }

    public void setPageCount(int pageCount_) {
        pageCount = pageCount_;
    }

    public void setLabel(String label_) {
        label = label_;
    }

    public void setIndex(int index_) {
        index = index_;
    }

    /**
     * Loads the document's content from its file using the document's format.
     *
     * @return the loaded content, or <code>null</code> if loading failed
     * @throws LoadException if the file is missing or its format is unknown
     */
    public Analysis2 load() throws LoadException {
        if (!CollectionUtil.isNullObject(file) && file.exists() && file.isFile()) {
            Analysis2 content = null;
            getReporter().info(
                    new LocalizedMessage(strings[8], file.getAbsolutePath()));

            FileEntry format = getFormat();
            if (format == FileEntry.UNKNOWN_FORMAT) {
                throw new NotFoundException(file);
            }
            // a failure already reported by the catch block uses its own message
            String missingMessage = strings[9];
            try {
                content = format.loadDocument(this);
                if (content == null) {
                    getReporter().error(new LocalizedMessage(strings[1],
                            file.getName()));
                } else {
                    content.setProgress(100);
                    getReporter().info(new LocalizedMessage(strings[12],
                            file.getName()));
                }
            } catch (Exception ex) {
                getReporter().error(
                        new LocalizedMessage(strings[7],
                                file.getName()));
                getReporter().error(ex);
                missingMessage = strings[6];
            } finally {
                if (content == null) {
                    getReporter().error(
                            new LocalizedMessage(missingMessage));
                } else {
                    for (final Consumer<Analysis2> listener : loadListeners) {
                        listener.accept(content);
                    }
                }
                SwingUtilities.invokeLater(() -> getReporter().finish());
            }
            return content;
        } else {
            throw new FileMissingException(file);
        }
    }

    /**
     * Exports the document.
     *
     * @param file_ the target file
     * @return the result of the export, or <code>true</code> if the export
     * failed with an exception
     * @throws LoadException if the file is missing or its format is unknown
     */
    public boolean saveTo(File file_) throws LoadException {
        if (!CollectionUtil.isNullObject(file) && file.exists() && file.isFile()) {
            getReporter().info(
                    new LocalizedMessage(strings[5], file.getAbsolutePath()));

            FileEntry format = getFormat();
            if (format == FileEntry.UNKNOWN_FORMAT) {
                throw new NotFoundException(file);
            }

            try {
                return ((GroupEntry) format).export(this, file_);
            } catch (Exception ex) {
                getReporter().error(
                        new LocalizedMessage(strings[10], file.getName()));
                getReporter().error(ex);
            } finally {
                SwingUtilities.invokeLater(() -> getReporter().finish());
            }
            return true;
        } else {
            throw new FileMissingException(file);
        }
    }

    public Analysis2 loadQuietly() {
        try {
            return load();
        } catch (LoadException ex) {
            getReporter().warn(Log.toErrorText(ex));
        }
        return null;
    }

    public void setListener(Matrix4dExt listener_) {
        listener = listener_;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    public void setLoaded(boolean loaded_) {
        loaded = loaded_;
    }

    public void addLoadListener(Consumer<Analysis2> listener) {
        loadListeners.add(listener);
    }

    public void setSuspended(boolean suspended) {
        this.suspended = suspended;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Returns the height of the document.
     *
     * @return the height of the document
     */
    public int getHeight() {
        return height;
    }

    /**
     * Sets the height and width of the document.
     *
     * @param height the height of the document
     * @param width  the width of the document
     */
    public void setSize(int height, int width) {
        this.height = height;
        this.width = width;
    }

    /**
     * Sets the file associated with the document.
     *
     * @param file the {@link File} associated with the document
     */
    final public void setFile(@Nullable2 File file) {
        this.file = file;
        setFormat((FileEntry) null);
    }

    /**
     * Gets an extended title for the document, beyond the mere path to the
     * associated file.
     *
     * @return an extended title for the document, or <code>null</code> if none
     * applies
     */
    public String getDisplayTitle() {
        return titleFor(getFile(), isPaused());
    }

    private static String titleFor(@NonNull File file, boolean paused) {
        String result = null;
        ExtensionKey ext = new ExtensionKey(file);
        FileType fixed = FileType.forExtension(ext);
        if (fixed == FileType.MSZ && paused &&
                !FeatureFlags2.PLATINE_DETECTION.isEnabled() && Archiver.isArchive(file)) {
            result = new StringBuilder(strings[4]).append(file).
                    append(strings[11]).toString();
        }
        return result;
    }

    /**
     * Checks whether no extended title applies to the given file.
     *
     * @param file the {@link File} to check
     * @return <code>true</code> if no extended title applies to the file,
     * otherwise <code>false</code>
     */
    public static boolean isUnrecognized(@NonNull File file) {
        return titleFor(file, true) == null;
    }

    public boolean isPersistent() {
        return persistent;
    }

    public void setPersistent(boolean persistent_) {
        persistent = persistent_;
    }

    private static final String strings[];

    public static final FileEntry[] defaultFormats;

    static {
        // decodes the string table from two encoded blocks, each with its own key
        String[] xorStrings = new String[13];
        int stringIndex = 0;
        String chunk = "";
        int chunkLength = "".length();
        char currentChar = '"';
        int chunkPos = -1;
        int constKey = 42;
        boolean lastChunk = false;

        while (true) {
            chunkPos++;
            String encodedChunk = chunk.substring(chunkPos, chunkPos + currentChar);
            char[] chars = encodedChunk.toCharArray();
            int arrayIndex = 0;
            do {
                char currentArrayChar = chars[arrayIndex];
                switch (arrayIndex % 7) {
                    case 0:
                        currentArrayChar = (char) (currentArrayChar ^ constKey ^ 'R');
                        break;
                    case 1:
                        currentArrayChar = (char) (currentArrayChar ^ constKey ^ ';');
                        break;
                    case 2:
                        currentArrayChar = (char) (currentArrayChar ^ constKey ^ 'Z');
                        break;
                    case 3:
                        currentArrayChar = (char) (currentArrayChar ^ constKey ^ 'W');
                        break;
                    case 4:
                        currentArrayChar = (char) (currentArrayChar ^ constKey ^ 's');
                        break;
                    case 5:
                        currentArrayChar = (char) (currentArrayChar ^ constKey ^ '`');
                        break;
                    default:
                        currentArrayChar = (char) (currentArrayChar ^ constKey ^ 'V');
                }
                chars[arrayIndex++] = currentArrayChar;
            } while (arrayIndex < chars.length);
            xorStrings[stringIndex++] = new String(chars).intern();

            if ((chunkPos += currentChar) < chunkLength) {
                currentChar = chunk.charAt(chunkPos);
                continue;
            }
            if (lastChunk) {
                break;
            }
            chunk = "";
            chunkLength = "".length();
            currentChar = '\u0016';
            chunkPos = -1;
            constKey = 7;
            lastChunk = true;
        }

        strings = xorStrings;
        defaultFormats = new FileEntry[]{FileEntry.UNKNOWN_FORMAT, FileType.ATT, FileType.DATAL, FileType.MSZ, FileType.OBJ, FileType.RVM};
    }
}
