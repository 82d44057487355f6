package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Typed views of raw lists.
 */
public final class TypedLists {

	private TypedLists() {
	}

	/** A new list of the elements of list, each checked to be of the given type. */
	public static <T> List<T> cast(List<?> list, Class<T> type) {
		List<T> out = new ArrayList<>(list.size());
		for (Object o : list) {
			// Throws ClassCastException at the first element not of the type; null elements pass.
			out.add(type.cast(o));
		}
		return out;
	}
}
