package unnamed;

/**
 * Told of each change of a page tree node.
 */
public interface ChangeHandler2 {

	/**
	 * This is called once for each change notice.
	 */
	void onChange(ChangeNotice changes);
}
