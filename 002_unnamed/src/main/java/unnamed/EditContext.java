/*
 * Holds the state for one edit: a source element, a result element built from it, the requested
 * conversion type, settings, and a registry of migration listeners. The constructor and initialize
 * fill the same fields in the same way, so initialize can point an existing context at a new
 * source. The source is replaced by its resolved element whenever one exists. getTransform returns
 * an identity matrix until a result exists.
 */
package unnamed;

import javax.swing.event.EventListenerList;

import geometry.Matrix4dExt;

public class EditContext {
	/**
	 * Entries are stored by listener class, so these methods add, remove and return only
	 * MigrationListener entries.
	 */
	private final EventListenerList listeners = new EventListenerList();
	
	public void addMigrationListener(final MigrationListener migrationListener) { listeners.add(MigrationListener.class, migrationListener); }
	
	public void removeMigrationListener(final MigrationListener migrationListener) { listeners.remove(MigrationListener.class, migrationListener); }
	
	/**
	 * Returns an array typed to MigrationListener, which is empty rather than null when none are
	 * registered.
	 */
	public MigrationListener[] getMigrationListeners() { return listeners.getListeners(MigrationListener.class); }

	private PropertyStore settings = new PropertyStore();

	public PropertyStore getSettings() { return settings; }

	private double scale = 1.0;
	
	private int[] offsets = null;
	
	private Element2 source = null;
	private Element2 result = null;
	private ConvertRequest mediaType;
	
	/**
	 * This identity matrix is returned only while there is no result.
	 */
	private Matrix4dExt transform = 
			new Matrix4dExt(
					new double [] {
							1.0,0.0,0.0,0.0,
							0.0,1.0,0.0,0.0,
							0.0,0.0,1.0,0.0,
							0.0,0.0,0.0,1.0
					}
					
					);
	
	public Element2 getSource() { return this.source ;}
	
	
	public Element2 getResult() { return result; }
	
	/**
	 * Yields an empty name instead of null when there is no result.
	 */
	public String getResultName() { return (result != null) ? result.getName() : ""; }
	
	/**
	 * Static, so the key is shared by every context.
	 */
	private static String key;

	public static void setKey(String apiKey){
		key = apiKey;
	}

	public static String getKey(){
		return key;
	}
	
	static {
		// Runs at class load, so getKey never returns null before setKey is called.
		if (getKey() == null) setKey("");
	}
	
	private static final String errorMessage = decode("");

	// Reverses the XOR scrambling of the string constant.
	private static String decode(final String encoded) {
		final char[] chars = encoded.toCharArray();
		int index = 0;
		do {
			chars[index] = (char) (chars[index] ^ (72 ^ keyAt(index)));
			index++;
		} while (index < chars.length);
		return new String(chars).intern();
	}

	private static int keyAt(final int index) {
		switch (index % 7) {
			case 0:
				return 91;
			case 1:
				return 83;
			case 2:
				return 48;
			case 3:
				return 38;
			case 4:
				return 32;
			case 5:
				return 86;
			default:
				return 25;
		}
	}
	
	public void reportError(final String message, final boolean logOnly) {
		Log.DEFAULT.error(errorMessage);
	}
	
	
	public double getScale() { return scale; }
	
	public int[] getOffsets() { return offsets; }
	
	/**
	 * The source is the resolved element of root when it has one, but the result is always built
	 * from root itself.
	 */
	public EditContext(final Element2 root, final ConvertRequest type, final String path, final boolean saveExisting) {
		this.mediaType = type;
		this.source = root;
		if (source != null && source.getResolved() != null)
			this.source = source.getResolved();
		result = Element2.createResult(root, saveExisting);
	}

	public void initialize(final Element2 aSource,final String folderLocatorUri, final boolean asNewLayer, final ConvertRequest aType) {
		this.mediaType = aType;
		this.source = aSource;
		if (source != null && source.getResolved() != null)
			this.source = source.getResolved();

		// As in the constructor, the result is built from the unresolved argument, and asNewLayer
		// is passed to createResult.
		result = Element2.createResult(aSource, asNewLayer);
	}
	
	/**
	 * Once a result exists, its own transform is returned and the local identity matrix is no
	 * longer seen.
	 */
	public Matrix4dExt getTransform() { return result == null ? transform : result.getTransform(); }
	
	
	public void refresh() {
		if (result == null) return;
	}
}
