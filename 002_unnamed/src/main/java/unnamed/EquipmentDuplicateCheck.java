package unnamed;

import java.util.EventListener;
import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.util.Strings;

/**
 * Duplicate check between keys registered with an {@linkplain EquipmentCheckRegistry}.<br>
 * See {@linkplain Category#EQUIPMENTCHECK_DUPLICATED}.
 */
class EquipmentDuplicateCheck implements Finding {
	private Category kind;
	private int position;
	private int slot = -1;
	final EquipmentCheckRegistry registry;

	/** Value previously registered under the same key. */
	Integer previous = null;

	/**
	 * Registers the given keys for one resource.
	 * 
	 * @param registry
	 *            Shared search buckets.
	 * @param line
	 *            ordinal
	 * @param resource
	 *            file
	 * @param identifier
	 *            search key
	 * @param deviceClass
	 *            search key
	 */
	public EquipmentDuplicateCheck(EquipmentCheckRegistry registry, int line, String resource, String identifier, String deviceClass) {
		this.registry = registry;
		kind = Category.EQUIPMENTCHECK_DUPLICATED;

		position = line;
		int state = Category.defaultFlags();

		Map<String, Integer> deviceLines = registry.counts.computeIfAbsent(resource, k -> new HashMap<String, Integer>());

		if (Strings.isNotEmpty(identifier)) {
			previous = deviceLines.put(identifier, position);
			if (state != 0) {
				return;
			}
		}
		if (Strings.isNotEmpty(deviceClass)) {
			previous = deviceLines.put(deviceClass, position);
		}
	}

	@Override
	public Category getCategory() {
		return kind;
	}

	@Override
	public boolean isSuppressed() {
		return (previous == null);
	}

	@Override
	public Map<String, EventListener> getProperties() {
		return new HashMap<String, EventListener>();
	}

	@Override
	public String getSource() {
		return registry.name;
	}

	@Override
	public int getLine() {
		return position;
	}
}
