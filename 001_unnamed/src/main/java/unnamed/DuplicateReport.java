package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Applies values from a table file to the entities matched by name and reports missing, flagged and
 * duplicate names.
 */
public class DuplicateReport extends PathDialog {

	// Report output
	@NonNull StringListStore output;

	// Workspace whose entities are updated
	@Nullable2 private final Geometry2 workspace;

	// Report entry keys
	private static final String OTHER_PATH_KEY;
	private static final String FIRST_PATH_KEY;
	private static final String ITEM_COUNT_KEY;
	private static final String MESSAGE_COUNT_KEY;
	private static final String MESSAGE_KEY;
	private static final String ENTRY_KEY;
	private static final String ENTRY_FORMAT;
	private static final String FLAGGED_COUNT_KEY;
	private PropertyKey[] stages;
	@NonNull private PropertyKey stage;

	// Localized string storage
	private static final String[] KEYS;

	static {
		// Unpack the string table from its length-prefixed chunks
		String[] decoded = new String[19];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		char chunkLength = ' ';
		int position = -1;
		do {
			position++;
			decoded[count++] = decode(packed.substring(position, position + chunkLength), 59);
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
			}
		} while (position < packedLength);
		packed = "";
		packedLength = packed.length();
		chunkLength = '\u0003';
		position = -1;
		do {
			position++;
			decoded[count++] = decode(packed.substring(position, position + chunkLength), 26);
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
			}
		} while (position < packedLength);
		KEYS = decoded;
		OTHER_PATH_KEY = new LocalizedString(KEYS[0]).toString();
		FIRST_PATH_KEY = new LocalizedString(KEYS[3]).toString();
		ITEM_COUNT_KEY = new LocalizedString(KEYS[1]).toString();
		MESSAGE_COUNT_KEY = new LocalizedString(KEYS[6]).toString();
		MESSAGE_KEY = new LocalizedString(KEYS[9]).toString();
		ENTRY_KEY = new LocalizedString(KEYS[12]).toString();
		ENTRY_FORMAT = new LocalizedString(KEYS[7]).toString();
		FLAGGED_COUNT_KEY = new LocalizedString(KEYS[8]).toString();
	}

	private static String decode(String chunk, int key) {
		char[] chars = chunk.toCharArray();
		int index = 0;
		do {
			int mask;
			switch (index % 7) {
				case 0:
					mask = 11;
					break;
				case 1:
					mask = 103;
					break;
				case 2:
					mask = 60;
					break;
				case 3:
					mask = 31;
					break;
				case 4:
					mask = 121;
					break;
				case 5:
					mask = 37;
					break;
				default:
					mask = 43;
					break;
			}
			chars[index] = (char) (chars[index] ^ (key ^ mask));
		} while (++index < chars.length);
		return new String(chars).intern();
	}

	public DuplicateReport(@Nullable2 Geometry2 workspace, @Nullable2 StringListStore output) {
		// Add data dependencies
		stages = new PropertyKey[] {

				// Selected file path
				Bindable.create(PropertyType.PATH, KEYS[15], PathDialog::getPath, PathDialog::setPath,
						__ -> AccessLevel.ENABLED),

				// Storage for errors
				Bindable.create(PropertyType.STRING_LOG, KEYS[17], PathDialog::getName, DuplicateReport::setName,
						__ -> AccessLevel.ENABLED)
		};

		// Initialize fields with default values
		this.workspace = workspace;
		this.stage = stages[1];
		this.output = output == null ? new StringListStore() : output;
	}

	/**
	 * Creates a dialog without a workspace and with a new output store.
	 */
	public DuplicateReport() {
		this(null, null);
	}

	@Override
	public boolean setName(String newName) {
		String old = name;
		super.setName(newName);
		notify(stage, old);
		return true;
	}

	@Override
	protected boolean isValid() {

		// Apply the values of the selected file
		List<Entity2> entries = collectEntries(workspace == null ? null : workspace.getRoot());
		ExportUtil rows = ExportUtil.of(getPath());
		ValidationResult result = scan(entries, rows);
		if (result.valid) {

			// Mark updated entities and write the report
			for (Entity2 entry : result.items) {
				entry.notifyChange(ChangeType.METADATA_SET_MODIFIED, false);
			}
			writeReport(result.getFirstPath(), result);
			return true;
		} else {

			// Report any validation errors otherwise
			reportError();
			return false;
		}
	}

	/**
	 * Collects all entities of the context's model.
	 *
	 * @param context The current workspace to collect data from.
	 * @return The collected entities.
	 */
	private List<Entity2> collectEntries(FileNode context) {
		return FileNode.getEntities(context);
	}

	/**
	 * Applies the values of each row to the entities named in its first column.
	 *
	 * @param entries A list of all entities in the model.
	 * @param rows The data being processed.
	 * @return The result holding the updated entities, missing names and flagged names.
	 */
	public ValidationResult scan(List<Entity2> entries, ExportUtil rows) {
		var result = new ValidationResult(this, rows);
		if (result.valid) {
			List<String[]> values = rows.getRows();
			String[] keys = rows.getColumns().toArray(String[]::new);
			for (String[] line : values) {
				List<Entity2> candidates = filterByName(entries, result, line[0]);
				for (Entity2 entity : candidates) {
					for (int index = 1; index < line.length; index++) {
						PropertyKey.setValue(entity, keys[index], line[index]);
					}
				}
				result.items.addAll(candidates);
			}
		}
		return result;
	}

	/**
	 * Finds all unflagged entities with a specific name, recording the name if no entity has it.
	 *
	 * @param entries The set of entries to filter through.
	 * @param result The current validation state.
	 * @param name The name to filter by.
	 * @return A list of unflagged entries with a specified name.
	 */
	private List<Entity2> filterByName(List<Entity2> entries, ValidationResult result, String name) {
		var candidates = entries.stream()
				.filter(it -> it.getName().equals(name))
				.toList();
		if (candidates.isEmpty()) {
			result.messages.add(name);
		}
		return candidates.stream()
				.filter(it -> !collectNameIfFlagged(it, result.names))
				.toList();
	}

	/**
	 * Checks whether an entity has been flagged and collects its name if so.
	 *
	 * @param entry The entry to check.
	 * @param flaggedEntries The list of flagged entity names.
	 * @return Whether the entry has been flagged.
	 */
	private boolean collectNameIfFlagged(Entity2 entry, List<String> flaggedEntries) {
		if (entry.isFlagged()) {
			flaggedEntries.add(entry.getName());
			return true;
		}
		return false;
	}

	/**
	 * Writes the report to the output store and shows it.
	 *
	 * @param firstPath The first encountered path.
	 * @param result The current validation state.
	 */
	private void writeReport(String firstPath, ValidationResult result) {
		output.addEntry(FIRST_PATH_KEY, firstPath);
		result.paths.forEach(path -> {
			if (!path.equals(firstPath)) {
				output.addEntry(OTHER_PATH_KEY, path);
			}
		});
		output.addEntry(ITEM_COUNT_KEY, Integer.toString(result.items.size()));
		output.addEntry(MESSAGE_COUNT_KEY, Integer.toString(result.messages.size()));
		for (var message : result.messages) {
			output.addEntry(MESSAGE_KEY, message);
		}
		Map<String, Integer> entries = countDuplicates(result.items);
		for (var entry : entries.entrySet()) {
			output.addEntry(ENTRY_KEY, String.format(ENTRY_FORMAT, entry.getKey(), entry.getValue()));
		}
		output.addEntry(FLAGGED_COUNT_KEY, Integer.toString(result.names.size()));
		reportError();
	}

	/**
	 * Finds all the duplicates in a list of named values and tracks the number of entries with a
	 * specified name.
	 *
	 * @param entries The list of entries to check.
	 * @return A dictionary mapping names to non-unique copy counts.
	 */
	private Map<String, Integer> countDuplicates(List<Entity2> entries) {
		Map<String, Integer> counts = new HashMap<>();
		Set<String> uniqueEntries = new HashSet<>();
		for (var entry : entries) {
			if (!uniqueEntries.add(entry.getName())) {
				counts.put(entry.getName(), counts.getOrDefault(entry.getName(), 1) + 1);
			}
		}
		return counts;
	}

	/**
	 * Shows validation output.
	 */
	private void reportError() {
		LocalizedString title = new LocalizedString(KEYS[18]);
		LocalizedString message = new LocalizedString(KEYS[13]);
		DialogManager.getInstance().show(title.toString(), message.toString(), output.dump());
	}

	@Override
	protected void reloadFile() {
		Path path = getPath();
		List<LocalizedString> messages = new ArrayList<>();
		if (isOkEnabled()) {
			messages.add(new LocalizedString(KEYS[10]));
		} else {
			if (hasExistingFile()) {
				if (!FileFormat.TABLE.isSupported(path)) {
					messages.add(new LocalizedString(KEYS[2], path));
				}
			} else {
				messages.add(new LocalizedString(KEYS[5], path));
			}
			messages.add(new LocalizedString(KEYS[14]));
		}
		setName(messages.stream().map(LocalizedString::toString).collect(Collectors.joining("\n")));
	}

	@Override
	public Stream<PropertyKey> keys() {
		return Stream.of(stages);
	}

	@Override
	public String getDescription() {
		return KEYS[11];
	}

	@Override
	protected String getTitleKey() {
		return KEYS[16];
	}

	@Override
	protected String getStoreKey() {
		return KEYS[4];
	}
}
