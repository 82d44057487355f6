/*
 * Keeps a list of file records in step with a Swing table, its row sorter and its row filters, and
 * works out and acts on each record's status. Records come in through setItems or addItem, or are
 * read by loadItems from a saved file. refreshAll runs the usual cycle: it fills in missing path
 * properties, optionally applies statuses, scans the subscriptions directory through resolveItem
 * and mergeStatus, and recounts statuses. applyStatus and applyAction can hand files to ItemUtils
 * and start asynchronous processing. Weak references to event records are kept per record so
 * notifyWatchers can enable them later, and all message and file-format text comes from a string
 * table built once in the static initializer.
 */
package unnamed;

import annotations.NonNull;
import annotations.Nullable2;
import annotations.ReturnsArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import javax.swing.RowFilter;
import javax.swing.table.TableRowSorter;

import org.jdesktop.swingx.JXTable;

public class Catalog {
  
  static ResourceLocator2 coordinator;
  /**
   * Filled by the static block below. Static initializers run in textual order, so that block must
   * stay above `label`, which reads strings[12].
   */
  private static final String[] strings;
  
  static {
    // Holds 43 entries and count advances once per chunk, so a 44th chunk would throw
    // ArrayIndexOutOfBoundsException.
    final String[] decoded = new String[43];
    int count = 0;
    // two encoded blocks of length-prefixed chunks, each block with its own key
    String encoded = "";
    int encodedLength = "".length();
    // The first chunk length comes from this constant. Each later length is read from the
    // character that follows a chunk.
    char chunkLength = 'D';
    int key = 107;
    // Starts at -1 because the loop increments before reading. After each chunk the increment also
    // steps over the length character.
    int offset = -1;
    while (true) {
      offset++;
      final char[] chars = encoded.substring(offset, offset + chunkLength).toCharArray();
      for (int i = 0; i < chars.length; i++) {
        int mask;
        // The mask cycles with period 7 over the position in the chunk and is XORed with the block
        // key. XOR undoes itself, so the same step both encodes and decodes.
        switch (i % 7) {
        case 0:
          mask = 107;
          break;
        case 1:
          mask = 91;
          break;
        case 2:
          mask = 101;
          break;
        case 3:
          mask = 14;
          break;
        case 4:
          mask = 122;
          break;
        case 5:
          mask = 96;
          break;
        default:
          mask = 17;
          break;
        }
        chars[i] = (char) (chars[i] ^ (key ^ mask));
      }
      decoded[count++] = new String(chars).intern();
      offset += chunkLength;
      // While data remains, the character at offset gives the next chunk's length. The first block
      // is recognised by key 107, and the loop switches to the second block once, then stops when
      // that block runs out.
      if (offset < encodedLength) {
        chunkLength = encoded.charAt(offset);
      } else if (key == 107) {
        encoded = "";
        encodedLength = "".length();
        chunkLength = '%';
        key = 32;
        offset = -1;
      } else {
        break;
      }
    }
    strings = decoded;
    coordinator = new ResourceLocator2();
  }
  
  /**
   * A copy-on-write list, so every for-each loop here iterates a snapshot and is not disturbed by
   * adds or removes made meanwhile. Each write copies the array.
   */
  List<FileRecord> items = new CopyOnWriteArrayList<>();
  /**
   * The model wraps this same list, so model row indexes are list indexes. Every change to items
   * needs a matching fire* call.
   */
  private final SubscriptionTableModel tableModel = new SubscriptionTableModel(items);
  public JXTable table = new JXTable(tableModel);
  public FileStatus defaultStatus;
  /**
   * Maps model rows to view rows. convertRowIndexToView returns -1 for a row that the current
   * filter hides.
   */
  public TableRowSorter<SubscriptionTableModel> rowSorter = new TableRowSorter<>(tableModel);
  public final static String label = strings[12];
  /**
   * A plain HashMap keyed by FileRecord equality, with no synchronization.
   */
  private final Map<FileRecord, List<WeakReference<EventRecord>>> watchers = new HashMap<>();
  /**
   * Set only by setItems. While it is null, promptPending offers no pending items.
   */
  ValidationActionHandler predicate;
  @NonNull private final AppContext3 context;
  @NonNull
  private final Settings settings;
  
  @NonNull
  public Settings getSettings() {
    return settings;
  }
  
  /**
   * Always the last filter in the conjunction that applyFilter builds.
   */
  final RowFilter<SubscriptionTableModel, Object> rowFilter = new VisibleRowFilter(this);
  
  /**
   * Shared by all instances. removeDeleted passes it to writeReport.
   */
  public static final FileOptions exportOptions = new FileOptions();
  
  /**
   * requireNonNull fails fast on a null argument. Renderers are attached by ColumnKind index, so
   * the model's column order must match those indexes.
   */
  public Catalog(@NonNull AppContext3 context, @NonNull Settings settings) {
    super();
    this.context = Objects.requireNonNull(context);
    this.settings = Objects.requireNonNull(settings);
    this.table.addMouseListener(new TableMouseListener2(this));
    this.table.setRowSorter(this.rowSorter);
    var columnModel = this.table.getColumnModel();
    columnModel.getColumn(ColumnKind.selectionColumn.getIndex()).setCellRenderer(new CheckBoxCellRenderer());
    columnModel.getColumn(ColumnKind.stateColumn.getIndex()).setCellRenderer(new StateCellRenderer());
    columnModel.getColumn(ColumnKind.fileNameColumn.getIndex()).setCellRenderer(new FileNameCellRenderer());
    columnModel.getColumn(ColumnKind.dateColumn.getIndex()).setCellRenderer(new DateCellRenderer());
  }
	
  /**
   * A failed delete is only logged, and only when a logger exists. The record stays in the list.
   */
  public void deleteFile(final FileRecord item) {
		try {
			Files.delete(Paths.get(item.getPathText()));
		}
		catch (final IOException e) {
			if (Log.logger != null) Log.logger.error((new StringBuilder(strings[25])).append(item.getPathText()).append("\n").append(e.toString()).toString());
		}
	}

	/**
	 * Does nothing unless the record has a state whose node has both a ref and a sync. A
	 * replacement node is built from the ref before the file is deleted, and its state is applied
	 * to the active document's state only when its status is not empty.
	 */
	public void purgeItem(final FileRecord item) {
		final AppState state = SelectionManager.getActiveDocument().getAppState();
		final AppState record = item.getState(true);
		if (record == null) return;
		final FileNode fNode = record.getFileNode();
		if (fNode == null) return;
		if (fNode.getRef() != null && fNode.getSync() != null) {
			fNode.setBusy(true);
			final DownloadState ds = item.getDownloadState();
			final CellRef ref = fNode.getRef();
			// A record without a download state is looked up as coming from Subscriptions. Any
			// other record is looked up as coming from ValidationProcess.
			final ChangeSource changeSource = ds == null ? ChangeSource.Subscriptions: ChangeSource.ValidationProcess;
			final FileNode newNode = FileNode.create(ref.lookup(changeSource), item.getPath());
			item.setPending(false);
			try {
				Files.delete(item.getPath());
			} catch (final IOException e2) {
				if (Log.logger != null) Log.logger.error((new StringBuilder(strings[32])).append(item.getPathText()).append("\n").append(e2.toString()).toString());
			}
			newNode.setBusy(true);
			if (!newNode.getStatus().isEmpty()) {
				fNode.getSync().apply(newNode.getState(), state, true);
			}
		}
	}

	/**
	 * Reloads the validator on every call. Each record goes through addItem, so duplicate paths
	 * and invisible records are handled there. The clear itself fires no table event.
	 */
	public void setItems(@NonNull final List<FileRecord> items2) {
	  predicate = AppContext3.current().getSettingsWatcher().getValidator();
		var items = this.items;
		items.clear();
		items2.forEach(this::addItem);
	}

	public void promptPending() {
	  int disabledCount = 0;
	  var toPrompt = new ArrayList<FileRecord>();
	  // Runs first so the subscription scan and the path properties are up to date before the
	  // records are sorted into groups.
	  refreshAll(false);
	  var handler = predicate;
	  // Records that need a refresh are skipped. A record with no download state is counted as
	  // disabled. A PENDING record is collected only when the validator exists, allows it and is
	  // in validation mode.
	  for (var item: items) {
	    if (item.needsRefresh(false)) {
	      continue;
	    }
	    else {
	      if (item.getDownloadState() == null) {
	        disabledCount++;
	      }          
	      else if (item.getDownloadState() == DownloadState.PENDING) {
	        if (handler == null 
	            || !handler.isAllowed(item)
	            || !handler.isValidationMode()) 
	        {
	          // not eligible for prompting
	        }
	        else {
	          toPrompt.add(item);
	        }
	      }
	    }
	  }
	  // Captured now and used later, when the user triggers the action.
	  var watcher = AppContext3.current().getSettingsWatcher();
	  // Up to two actions are offered. For example, with 2 disabled and 3 eligible records, the
	  // first action is formatted with 2 and the second with 3.
	  if (disabledCount > 0) {
	    var factory = context.getComponentFactory();
	    var itm = factory.createAction(
	        LocalizedString.format(strings[41], disabledCount), 
	        LocalizedString.format(strings[1]),
	        LocalizedString.format(strings[30]),
	        (e) -> { context.runPending(); });
	    factory.wrap(itm);
	  }
	  if (!toPrompt.isEmpty()) {
	    var factory = context.getComponentFactory();
	    var itm = factory.createAction(
	        LocalizedString.format(strings[36], toPrompt.size()), 
	        LocalizedString.format(strings[24]), 
	        LocalizedString.format(strings[18]),
	        (e) -> {
	          for (var item: toPrompt) {
	            // Checked again when the action runs, because the state may have changed since the
	            // prompt. Records that are no longer PENDING are skipped.
	            if (item.getDownloadState() == DownloadState.PENDING) {
	              watcher.processEvent(item, false);
	            }
	          }
	        });
	    factory.wrap(itm);
	  }
	}

	/**
	 * For each record that has a state whose string value is null, stores the record's path in the
	 * node properties. Records without a state or node are skipped. validateAll is started but not
	 * awaited, and the count passes false, so pending flags are left unchanged.
	 */
	public void refreshAll(final boolean showWarnings) {
		OUTER:
			for (final FileRecord toRefresh: items) {
				final AppState state = toRefresh.getState(false);
				if (state == null) continue OUTER;
				if (ItemUtils.getStringValue(state) == null) {
					final FileNode fn = state.getFileNode();
					if (fn == null) continue OUTER;
					fn.getProps().setProperty(strings[23], (Object) toRefresh.getPath().toString());
				}
			}
		if (showWarnings) validateAll();
		scanSubscriptions();
		countByStatus(false);
	}
	/**
	 * Applies the current status of every item that is visible in the table.
	 */
	public CompletableFuture<Boolean> validateAll() {
	  final var all = new LinkedList<CompletableFuture<Void>>();
	  final var allSucceeded = new AtomicBoolean(true);

		// Walks backwards because applyStatus removes DELETED records from the list. Going down
		// from the end keeps the indexes still to be visited valid.
		for (int i = getCount() - 1; i >= 0; i--) {
			final FileRecord item = getItem(i);
			if (rowSorter.convertRowIndexToView(i) > -1) {
				Log.logger.debug(strings[7]);
				// Each result is reduced to Void. Any false result clears the shared flag, which
				// is atomic because callbacks may run on other threads.
				all.add(applyStatus(item, item.getStatus()).thenAccept(succeded -> {if (! succeded) allSucceeded.set(false); }));
			}
		}
		// Runs as soon as the work has been started, not when the futures complete.
		clearModel();
		// Completes with true only if no item reported false. With no visible rows it completes
		// with true at once. An exceptional item future makes allOf complete exceptionally.
		return CompletableFuture.allOf(all.toArray(new CompletableFuture[] {})).thenApply(e -> allSucceeded.get());
	}

	public void removeDeleted() {
		// Walks backwards so that removeAt does not shift the rows still to be visited.
		for (int i = getCount() - 1; i >= 0; i--) {
			final FileRecord item = getItem(i);
			if (item.getStatus() == FileStatus.DELETED)  removeAt(i);
		}
		final Projector3 current2 = App.getInstance().getProjector();
		// The report goes into the default directory under a file name taken from the string
		// table.
		final Path path = getSettings().getDefaultDirectory(current2, false).resolve(strings[11]);
		writeReport(path, exportOptions);
	}
	
  /**
   * Writes header lines of the form key, prefix, value, then one line per record through
   * formatLine(prefix), then a closing line. try-with-resources closes the writer, and an
   * IOException is only logged.
   */
  private void writeReport(@NonNull final Path path, @NonNull final FileOptions options) {
    final boolean isHidden = options.hidden;
    final boolean isRecursive = options.recursive;
    final Path targetPath = options.path;
    try (PrintWriter writer = new PrintWriter(new FileWriter(path.toFile()))) {
      final String prefix = strings[19];
      writer.println(strings[39]);
      writer.println((new StringBuilder(strings[38])).append(prefix).append(getSettings().getVersion()).toString());
      final Calendar c = Calendar.getInstance();
      // The timestamp is written as epoch milliseconds.
      writer.println((new StringBuilder(strings[8])).append(prefix).append(c.getTimeInMillis()).toString());
      writer.println((new StringBuilder(strings[33])).append(prefix).append(targetPath).toString());
      writer.println((new StringBuilder(strings[13])).append(prefix).append(isRecursive).toString());
      writer.println((new StringBuilder(strings[15])).append(prefix).append(isHidden).toString());
      writer.println(strings[42]);
      writer.println(strings[14]);
      for (int i = 0, count = getCount(); i < count; i++) {
        FileRecord item = getItem(i);
        // Only records that are not DELETED and whose source is Subscriptions are written.
        if (item.getStatus() != FileStatus.DELETED && item.getSource().getChangeSource() == ChangeSource.Subscriptions) writer.println(item.formatLine(prefix));
      }
      writer.println(strings[6]);
    }
    catch (final IOException e) {
      Log.logger.error((new StringBuilder(strings[37])).append(Log.describe(e)).toString());
    }
  }

	/**
	 * Setting preferred, minimum and maximum width to zero keeps the column from being dragged
	 * open again. It stays in the model.
	 */
	public void hideColumn(final int idx) {
		if (tableModel == null) return;
		table.getColumnModel().getColumn(idx).setPreferredWidth(0);
		table.getColumnModel().getColumn(idx).setMinWidth(0);
		table.getColumnModel().getColumn(idx).setMaxWidth(0);
	}

	public void clearModel() {
		if (tableModel == null) return;
		tableModel.refresh();
	}

	/**
	 * A record with the same path is replaced: the new record is marked OUTDATED and the old one
	 * is removed. The new record is appended only when it is visible.
	 */
	public void addItem(final FileRecord item) {
		Log.logger.info(strings[0], item.getName(), item.getDate(false), item.getPath());
		// Taken before any removal. Without a duplicate it is the index the appended record gets.
		final int row = items.size();
		int actual = row;
		boolean updated = false;
		final FileRecord current = findItem(item.getPath());
		if (current != null) {
			item.updateStatus(FileStatus.OUTDATED);
			actual = items.indexOf(current);
			items.remove(current);
			updated = true;
		}
		if (item.isVisible()) {
			items.add(item);
			if (! updated) tableModel.fireTableRowsInserted(row, row);
			else tableModel.fireTableRowsUpdated(actual, actual);
		}
	}
	@Nullable2
	public FileRecord findItem(@Nullable2 final Path search) {
		if (search == null) return null;
		for (FileRecord test: items) {
			if (test.getPath().equals(search)) {
				return test;
			}
		}
		return null;
	}
	@Deprecated
  public FileRecord findItemByPath(final String search) {
	  // Made absolute before the search, so it matches only records stored with absolute paths.
	  // Paths.get throws InvalidPathException for malformed text.
	  final Path searchPath = Paths.get(search).toAbsolutePath();
	  return findItem(searchPath);
	}
	
	/**
	 * Takes a model index, not a view index, and throws for an index out of range.
	 */
	public FileRecord getItem(final int row) {
		return items.get(row);
	}
	
	public int getCount() {
		return items.size();
	}

	public void clearItems() {
		final int size = items.size();
		items.clear();
		tableModel.fireTableRowsDeleted(0, size);
	}
	/**
	 * ANDs an origin filter, a name filter and rowFilter. An empty string leaves out that filter,
	 * and null arguments throw. The user's text is used as a regular expression, so its
	 * metacharacters take effect and invalid syntax throws PatternSyntaxException.
	 */
	public void applyFilter(String orig, String filename, boolean exact) {
		final List<RowFilter<SubscriptionTableModel, Object>> filters = new ArrayList<>(3);
		final String origin = (orig.isEmpty() ? null : orig);
		final RowFilter<SubscriptionTableModel, Object> originFilter = origin == null ? null: (exact ? 
				RowFilter.regexFilter(Pattern.compile(strings[17] + origin + strings[5] + origin + strings[4], Pattern.CASE_INSENSITIVE).toString(), ColumnKind.originColumn.getIndex()): RowFilter.regexFilter(Pattern.compile(origin, Pattern.CASE_INSENSITIVE).toString(), ColumnKind.originColumn.getIndex()));
				final String fin = (filename.isEmpty() ? null : filename);
				final RowFilter<SubscriptionTableModel, Object> inputFilter = fin == null ? null : 
					(exact ? RowFilter.regexFilter(fin, 	ColumnKind.nameColumn.getIndex()) : 
						RowFilter.regexFilter(strings[35] + fin + strings[21], 
								ColumnKind.nameColumn.getIndex())); if (originFilter != null) filters.add(originFilter);
		if (inputFilter != null) {
			filters.add(inputFilter);
		}
		filters.add(rowFilter);
		RowFilter<SubscriptionTableModel, Object> filter = RowFilter.andFilter(filters);
		// The sorter filters again immediately.
		rowSorter.setRowFilter(filter);
	}

	/**
	 * Copies the sorter's current filtering into each record's hidden flag, so it must run after
	 * the filter changes.
	 */
	public void updateFilterVisibility() {
		for (int i = 0; i < items.size(); i++) {
			final FileRecord item = items.get(i);
			final int view = rowSorter.convertRowIndexToView(i);
			boolean visible = view != -1;
			item.setHidden(!visible);
		}
	}

	/**
	 * Indexes at or past the end are ignored. A negative index throws from the list.
	 */
	public void removeAt(final int row) {
		if (row < items.size()) {
			items.remove(row);
			tableModel.fireTableRowsDeleted(row, row);
		}
	}
	public void removeItem(final FileRecord item) {
	  // Uses equals, and removes only the first matching record.
	  if (items.contains(item)) removeAt(items.indexOf(item));
	}
	@ReturnsArray
	public int[] countByStatus(final boolean showWarnings) {
		final var listSize = FileStatus.values().length;
		final var statusCounts = new int[listSize];
		for (final var item: items.toArray(new FileRecord[] {})) {
		  if (item.isIgnored()) continue;
			final var status = item.getStatus();
			statusCounts[status.index()]++;
			if (! showWarnings) continue;
			switch (status) {
			case DELETED:
      case ERROR:
      case UNDEFINED:
			case UP_TO_DATE:
			  item.setPending(false);
			  break;
			case NEW:
			case OUTDATED:
        item.setPending(true);
			  break;
			default:
			}
		}
		return statusCounts;
	}

	@NonNull
	public static List<FileRecord> loadItems(@NonNull final File itemFile, @Nullable2 Projector3 target) {
		final List<FileRecord> items = new ArrayList<>();

		if (!itemFile.exists()) {
			return items;
		}
		try(
				final BufferedReader reader = new BufferedReader(new FileReader(itemFile));
		) {
			String line = "";
			String data = strings[34];
			while (line != null) {
				String[] d2 = line.split(data);
				String c = d2[0];
				if (c.equals(strings[9])) {
					while ((line = reader.readLine()) != null) {
						if (c.equals(strings[2])) break;
						final FileRecord item = FileRecord.parse(line, target);
						if (item != null) {
							items.add(item);
						}
					}
				} else if (c.equals(strings[22])) {
					while ((line = reader.readLine()) != null) {
						if (c.equals(strings[26])) break;
						c = line.split(data)[0];
					}
				} else {
					line = reader.readLine();
				}
			}
		} catch (final Exception e) {
			Log.logger.error((new StringBuilder(strings[29])).append(Log.describe(e)).toString());
		}
		return items;
	}
	/**
	 * Returns null for a record that never had a watcher, otherwise the live list itself.
	 */
	public List<WeakReference<EventRecord>> getWatchers(final FileRecord item) {
		return watchers.get(item);
	}
	public void addWatcher(final FileRecord item, final EventRecord e) {
	  List<WeakReference<EventRecord>> refs = watchers.get(item);
	  if (refs == null) {
	    refs = new ArrayList<>();
	    watchers.put(item, refs);
	  }
		// Weak references, so registering does not keep an event record alive.
		refs.add(new WeakReference<>(e));
	}

	public void notifyWatchers(final FileRecord item) {
		if (getWatchers(item) == null) return;
		// Cleared references are skipped but stay in the list.
		for (final WeakReference<EventRecord> ref : getWatchers(item)) {
			final EventRecord c = ref.get();
			if (c != null) {
				AppContext3.current().getComponentFactory().setEnabled(c, true);
			}
		}
	}

	public void logItems() {
		System.out.println(strings[20]);
		for (final FileRecord item: items) {
			Log.logger.debug(item.getPath() + strings[40] + item.getDownloadState() + strings[3] + item.getStatus() + strings[3] + item.getDetails());
		}
	}
	/**
	 * If the file is gone, the existing record is marked DELETED and returned, or null if there
	 * was none. Otherwise a fresh record is built: with no existing record it becomes NEW with the
	 * app's projector, and it is not added to the list here. An existing record either takes the
	 * fresh one's status via mergeStatus or copies it and becomes NEW.
	 */
	@Nullable2
  FileRecord resolveItem(
      @NonNull final Path path, 
      @Nullable2 final ChangeSource origin) 
  {
    final var existing = findItem(path);
    if (!path.toFile().exists()) {
      if (existing != null) existing.markStatus(FileStatus.DELETED);
      return existing;
    }
    final var effectiveOrigin = 
        origin == null 
        ? detectOrigin(path)
        :  origin;
    final var itm = FileRecord.create(path, effectiveOrigin);
    if (existing == null) {
      itm.updateStatus(FileStatus.NEW);
      itm.setProjector(App.getInstance().getProjector());
      return itm;
    } else {
      if (existing.needsRefresh(false)) {
        mergeStatus(itm, existing);
      } else {
        existing.copyFrom(itm);
        existing.updateStatus(FileStatus.NEW);
        return existing;
      }
      return existing;
    }
  }

  /**
   * Determines the change source of a path from the directory it lies in.
   * 
   * @param path Path for which to detect origin
   * @return the matching change source, or NULL if none applies
   */
  @NonNull
  private ChangeSource detectOrigin(@Nullable2 Path path) {
    if (path == null) {
      return ChangeSource.NULL;
    }
    // The subscriptions directory is checked first, so it wins when an autoload source also
    // contains the path.
    if (isSubscriptionPath(path)) {
      return ChangeSource.Subscriptions;
    }
    
    if (isAutoloadPath(path)) {
      return ChangeSource.AutoloadFiles;
    }

    return ChangeSource.NULL;
  }
  private boolean isSubscriptionPath(Path path) {
    // Path.startsWith compares whole name elements, so /a/bc does not start with /a/b.
    if (path.startsWith(Settings.getInstance().getSubscriptionsDir())) {
      Log.logger.info(strings[16], path);
      return true;
    }
    return false;
  }

  private boolean isAutoloadPath(Path path) {
    final var app = App.getInstance();
    if (app == null) {
      return false;
    }
    // Returns on the first autoload path of any projector that contains the path.
    for (var proj: app.getProjectors()) {
      for (var sub: proj.getAutoloadSources().getPaths()) {
        if (path.startsWith(sub)) {
          Log.logger.info(strings[27], path);
          return true;
        }
      }
    }
    return false;
  }

	/**
	 * Both dates must be non-null, or compareTo throws. Equal dates with equal download states,
	 * and the source having a state, give UP_TO_DATE. A newer source, or a source state differing
	 * from the target's, makes the target copy the source and become OUTDATED. For example, a
	 * source one second newer gives OUTDATED. Anything else is UP_TO_DATE.
	 */
	public void mergeStatus(final FileRecord source, final FileRecord target) {
	  
    final Date sourceDate = source.getDate(false);
    final Date targetDate = target.getDate(false);
    // True when both records have the same download state, including when both are null.
    final boolean timesNull = target.getDownloadState() == source.getDownloadState();
    final int result = sourceDate.compareTo(targetDate);

    if (result == 0 && source.getDownloadState() != null && timesNull) {
      target.updateStatus(FileStatus.UP_TO_DATE);
      return;
    }

    if (result > 0 || source.getDownloadState() != null && !timesNull) {
      target.copyFrom(source);
      target.updateStatus(FileStatus.OUTDATED);
      return;
    }

    target.updateStatus(FileStatus.UP_TO_DATE);
    return;
  }
	/**
	 * Stops without scanning when the directory is unset or missing. Paths matched before a walk
	 * error are still resolved.
	 */
	void scanSubscriptions() {
		final FileExtension cache = Settings.CACHE_INFO;
		final Path base = Settings.getInstance().getSubscriptionsDir();
		if (base == null) return;
		if (! base.toFile().exists()) return;

		final GlobFileLogCollector collector = new GlobFileLogCollector(strings[28] + cache.getPrefix());
		try {
			Files.walkFileTree(base, collector);
		} catch (final IOException e) {
			Log.logger.error(Log.describe(e));
		}
		for (final String s: collector.matchedPaths) {
		  var targetPath = Paths.get(s);
			resolveItem(targetPath, ChangeSource.Subscriptions);
		}
	}

	public FileRecord findItemByHandle(@Nullable2 final FileNode node) {
		if (node == null) return null;
		for (final FileRecord rec: items) {
			// Compares nodes by identity, not equals.
			if (rec.getNode(true) == node) {
				return rec;
			}
		}
		return null;
	}
	/**
	 * Filter items by projector and state
	 *
	 * @return List of items of the given projector that are not disabled, optionally leaving out items that are not ready or need a refresh
	 */
	@NonNull
	public List<FileRecord> filterItems(@Nullable2 Projector3 scope, boolean isDeleting, boolean currentOnly) {
		final List<FileRecord> result = new ArrayList<>();
		for (final FileRecord item: items) {
			if (item.isDisabled()) continue;
			if (item.getProjector() != scope) continue;
			if (currentOnly && ! item.isReady()) continue;
			if (isDeleting && item.needsRefresh(true)) continue;
			result.add(item);
		}
		return result;
	}
	/**
	 * Applies the chosen action to an item
	 *
	 * @param entry item to act on
	 * @param choice option selected in the action
	 *@return true if the choice was applied to the item**/
  public boolean applyAction(FileRecord entry, ConflictChoice choice) {
  	boolean refresh = false;
  	if (! isActionable(entry, choice)) return refresh;
  	switch (choice) {
  	case IGNORE: {
  		entry.setIgnored(true);
  		entry.setPending(false);
  		ItemUtils.deleteItem(entry, entry.getPath(), true);
  		refresh = true;
  		break;
  		}
  	case SUBSCRIBE:
  	case UPDATE: {
  		entry.setPending(true);
  		entry.setIgnored(false);
  		if (!entry.isTracked()) entry.updateStatus(FileStatus.NEW);
  		applyStatus(entry, FileStatus.NEW);
  		refresh = true;
  		break;
  	}
  	default:
  	}
    return refresh;
  }
  /**
   * Refuses only when there is no source, or when an autoload record is to be ignored while it is
   * not DELETED.
   */
  public static boolean isActionable(FileRecord entry, ConflictChoice choice) {
    final var source = entry.getSource();
    if (source == null) return false;
    if (source.getChangeSource() == ChangeSource.AutoloadFiles &&
      choice == ConflictChoice.IGNORE &&
      entry.getStatus() != FileStatus.DELETED) return false;
    return true;
  }
  /**
   * NEW and OUTDATED set save and update, DELETED sets save and reregister, and a disabled record
   * always sets save. For example, a disabled UP_TO_DATE record is passed to deleteItem and yields
   * false. ItemUtils.deleteItem runs before the removal or refresh.
   */
  public CompletableFuture<Boolean> applyStatus(FileRecord item, FileStatus status) {
    var reregister = false;
    var save = false;
    var update = false;
    switch (status) {
    case NEW:
    case OUTDATED:
      save = true;
      update = true;
      break;
    case DELETED: {
      save = true;
      reregister = true;
      break;
    }
    default:
      Log.logger.debug(strings[31] + status);
    }
    if (item.isDisabled()) save = true;
    
    if (save) {
      ItemUtils.deleteItem(item, item.getPath(), true);
    }
    if (reregister) {
      removeItem(item);
      return CompletableFuture.completedFuture(true);
    }
    else if (update) {
      item.refresh();
      final Date date = item.getDate(false);
      // Processing starts only when the date is non-null and CollectionUtil.differs reports no
      // difference from new Date(0). Otherwise a warning is logged and the result is false.
      if (date != null && !CollectionUtil.differs(date, new Date(0l))) {
        return ItemUtils.processItemAsync(ItemUtils.getGroupForItem(item), item, context);
      }
      else {
        Log.logger.warn(strings[10], item.getPath());
        return CompletableFuture.completedFuture(false);
      }
    }
    return CompletableFuture.completedFuture(false);
  }

  public void markShared(@Nullable2 FileNode source, @NonNull Context2 copyFirst) {
		// When a record is found, source is non-null, because findItemByHandle returns null for
		// null.
		final FileRecord item = findItemByHandle(source);
		if (item == null) return;
		item.setStatus(FileStatus.OUTDATED);
		// The context is applied only when the share key is not empty. The SHARE property is
		// cleared either way.
		if (!"".equals(source.getShareKey())) source.applyContext(copyFirst, true);
		source.setProperty((PropertyKey) ListKey.SHARE, (Object) null);
	}
	
  public void forEachItem(@NonNull Consumer<FileRecord> execute) {
    // Iterates a snapshot, so the consumer may add or remove records.
    for (final FileRecord item : items) {
      execute.accept(item);
    }
  }

  /** Reads the items' states again, without warnings. */
  public void refresh() {
    refreshAll(false);
  }

  /** Tells which items with a pending action the table still shows. */
  public interface PendingFilter {
    boolean accepts(FileRecord item);
  }

  /** The check of the items with a pending action that stay in the table; null hides all of them. */
  PendingFilter filter;

  /** Sets the check of the items with a pending action that stay in the table, and filters the table again. */
  public void setFilter(@Nullable2 PendingFilter filter) {
    this.filter = filter;
    // sort() makes the sorter filter and sort all rows again, so the new check takes effect at
    // once.
    rowSorter.sort();
  }

  /**
   * Static, so it is shared by all instances. The getter and setter pass the same array reference
   * without copying it.
   */
  private static Diagnostics[] guard;

  public static Diagnostics[] getGuard() {
    return guard;
  }

  public static void setGuard(Diagnostics[] value) {
    guard = value;
  }
}
