/*
 * Collects duplicate checks for one file: each check made by createCheck registers its keys in the
 * shared counts map, so later checks see earlier keys.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

public class EquipmentCheckRegistry {
	String name;
	// resource, identifier
	Map<String, Map<String, Integer>> counts;

	public EquipmentCheckRegistry(String file) {
		name = file;
		counts = new HashMap<String, Map<String, Integer>>();
	}

	public Finding createCheck(int index, String key, String item1, String item2) {
		return new EquipmentDuplicateCheck(this, index, key, item1, item2);
	}
}
