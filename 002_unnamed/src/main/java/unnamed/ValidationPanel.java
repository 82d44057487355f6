package unnamed;

/**
 * The panel that validates the projects of a change notice in the background (see {@link BatchValidateWorker}).
 * It keeps the process-wide flags the validation reads: set (non-null) by default, the value under which a
 * validation without errors reports its closing message once; a finished run with no counted work resets them.
 */
class ValidationPanel {

	/**
	 * Volatile covers only the array reference. Publish new values by setting a new array, not by
	 * changing the elements of the one already shared. It starts empty.
	 */
	private static volatile int[] flags = new int[0];

	static int[] getFlags() {
		return flags;
	}

	static void setFlags(int[] values) {
		flags = values;
	}
}
