package unnamed;

import annotations.Nullable2;

import java.nio.file.Path;
import java.util.Iterator;
import java.util.Map;

/**
 * Contains properties of a workspace object.
 */
public class ObjectProperty {

	/** The scaling factor */
	private double scale;

	/** The sort order of the object */
	private int sortOrder;

	/** Whether the object is enabled */
	private boolean enabled;

	/** The path of the object */
	private Path path;

	/** The object the properties apply to */
	private ActiveTarget target;

	/** Needed to query attachments */
	private final AppConfig workspace;

	/**
	 * The clash mode of the object.
	 */
	private NodeState clashMode;

	/**
	 * Create a Properties object for an Object using default parameters.
	 *
	 * @param target The object to create the Properties for.
	 */
	public ObjectProperty(@Nullable2 ActiveTarget target)
	{
		sortOrder = (int)target.getOrder();
		enabled = target instanceof Item5 ? true : false;
		path = null;
		this.target = target;
		workspace = target.getWorkspace();
		clashMode = NodeState.CLASH;

		scale = Application.getInstance().getDefaultScale();
	}

	/**
	 *
	 * @param map The attributes for the properties object.
	 * @param workspace The workspace that the properties object belongs to.
	 */
	public ObjectProperty(Map<String, Object> map, @Nullable2 AppConfig workspace)
	{
		this.workspace = workspace;
		loadFromMap(map);
	}

	/**
	 * Load properties from a map object.
	 *
	 * @param map A map of loaded key-value pairs
	 */
	protected void loadFromMap(Map<String,Object> map) {
		String[] __stringsArray = getStrings();
		Iterator<Map.Entry<String, Object>> iter = map.entrySet().iterator();
		// without the string table the first entry is read without checking
		boolean skipCheck = __stringsArray == null;
		while ( skipCheck

				|| iter.hasNext() ) {
			skipCheck = false;
			Map.Entry<String, Object> entry = iter.next();
			Object value = entry.getValue();
			String key = entry.getKey();
			int field;
			switch (key.hashCode()) {
				case 853619891:
					field = key.equals(keys[6]) ? 0 : -1;
					break;
				case 3355:
					field = key.equals(keys[2]) ? 1 : -1;
					break;
				case 1963210064:
					field = key.equals(keys[14]) ? 2 : -1;
					break;
				case -1545477013:
					field = key.equals(keys[16]) ? 3 : -1;
					break;
				case -1111864265:
					field = key.equals(keys[0]) ? 4 : -1;
					break;
				default:
					field = -1;
					break;
			}
			// without the string table each setter falls through to the next
			switch (field) {
				case 0:
					setEnabled(value != null);
					if (__stringsArray!=null) break;
				case 1:
					setSortOrder( (Integer)value);
					if (__stringsArray!=null) break;
				case 2:
					setClashMode(((Boolean) value).booleanValue() ? NodeState.CLASH : NodeState.NONE);
					if (__stringsArray!=null) break;
				case 3:
					setScale( (Double)value );
					if (__stringsArray!=null) break;
				case 4:
					setPath( value );
					break;
			}
		}
		updatePath();
	}

	/**
	 * Update the path of this object based on
	 * enabled status and sort order
	 */
	private void updatePath() {
		String[] __stringsArray = getStrings();
		Attachment attachment = workspace.getAttachmentStore().getAttachment();
		if ( isEnabled() ) {
			setPath( attachment.getEnabledPath( getSortOrder() ) );
			if (__stringsArray !=null ) return;
		}
		setPath( attachment.getPath( (long) getSortOrder() ) );
	}

	/**
	 * Get the target object.
	 *
	 * @return The object that the properties are applied to.
	 */
	public ActiveTarget getTarget()
	{
		return target;
	}

	/**
	 * Set the target object.
	 *
	 * @param target The new target object.
	 */
	private void setTarget(ActiveTarget target)
	{
		this.target = target;
	}

	/**
	 * Get the scaling factor of the object.
	 *
	 * @return The scaling factor of the object.
	 */
	public double getScale()
	{
		return scale;
	}

	/**
	 * Set the scaling factor of the object.
	 *
	 * @param scale The new scaling factor of the object.
	 */
	private void setScale(double scale)
	{
		this.scale = scale;
	}

	/**
	 * Whether or not the clash mode is set.
	 *
	 * @return Whether or not the clash mode is set.
	 */
	public boolean isClash()
	{
		return clashMode == NodeState.CLASH ? true : false;
	}

	/**
	 * Returns whether the object is enabled or not.
	 *
	 * @return The enabled status of the object.
	 */
	public boolean isEnabled()
	{
		return enabled;
	}

	/**
	 * Set the enabled status of the object
	 *
	 * @param enabled The new enabled status of the object.
	 */
	private void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * Get the sort order of the object.
	 *
	 * @return The sort order of the object.
	 */
	private int getSortOrder()
	{
		return sortOrder;
	}

	/**
	 * Sets the sort order of the object.
	 *
	 * @param sortOrder The new sort order.
	 */
	private void setSortOrder(int sortOrder)
	{
		this.sortOrder = sortOrder;
	}

	/**
	 * Gets the path of the object.
	 * @return the path of the object
	 */
	private Path getPath() {
		return path;
	}

	private void setPath(Object pathObject) { path = NumberChecker.toPath(pathObject); }

	/**
	 * Get the clash mode of the object.
	 *
	 * @return The clash mode of the object.
	 */
	public NodeState getClashMode()
	{
		return clashMode;
	}

	/**
	 * Sets the clash mode of the object.
	 *
	 * @param mode The new clash mode of the object.
	 */
	private void setClashMode(NodeState mode)
	{
		clashMode = mode;
	}

	/**
	 * Get the object label.
	 *
	 * @return The displayable label of the object.
	 */
	public String getLabel()
	{
		return target != null ? target.getLabel() : "";
	}

	/**
	 * Get a property of the displayable object.
	 *
	 * @param key The key of the property to get.
	 * @param propertyNames Further arguments passed to the target.
	 *
	 * @return The property value.
	 */
	public Object getProperty(String key, String... propertyNames)
	{
		switch (key.hashCode()) {
			case -892481550:
				if (!key.equals(keys[9])) break;
				return getClashMode() == NodeState.CLASH ? Boolean.TRUE : Boolean.FALSE;

			case 3373707:
				if (!key.equals(keys[8])) break;
				return getLabel();

			case 3575610:
				if (!key.equals(keys[10])) break;
				return getTarget().getKind();

			case 224519530:
				if (!key.equals(keys[15])) break;
				return getTargetName();

			case 1706859993:
				if (!key.equals(keys[3])) break;
				return getClashModeName();

		}

		return target != null ? target.lookup(key, propertyNames) : null;
	}

	/**
	 * Gets the name of the current clash mode of the object.
	 *
	 * @return The name of the current clash mode of the object.
	 */
	private Object getClashModeName()
	{
		return getClashMode() != null ? getClashMode().toString() : "";
	}

	/**
	 * Gets the name of the target object.
	 *
	 * @return The name of the target object.
	 */
	private String getTargetName()
	{
		if (target == null)
		{
			return null;
		}
		else if (target instanceof Analysis2)
		{
			((Analysis2)target).getName();
		}

		return target.getName();
	}

	/**
	 * Toggle the clash mode of the object.
	 */
	public void toggleClash()
	{
		String[] __stringsArray = getStrings();
		if (getClashMode() == NodeState.CLASH)
		{
			setClashMode(NodeState.NONE);
			if ( __stringsArray ==null
				)setClashMode(NodeState.CLASH);
		}
		else
		{
			setClashMode(NodeState.CLASH);
		}
		Application.getInstance().refresh();
		Application.getInstance().propertiesChanged(this);
	}
	static {
		// decodes the string table in two parts
		String[] __stringsArray = new String[18];
		int __stringsCount = 0;
		String __stringsValue="";
		int __stringsValueLength=__stringsValue.length();
		setStrings(new String[1]);
		char __stringsChar1='\n';
		int __stringsPos=-1;
		int __stringsXorKey=54;
		boolean __stringsSecondPart=false;
		while (true) {
			__stringsPos++;
			char[] __stringsKey_1=__stringsValue.substring(__stringsPos,__stringsPos+__stringsChar1).toCharArray();
			int __stringsKey_1Off=0;
			do {
				char __stringsTmpChar=__stringsKey_1[__stringsKey_1Off];
				int __stringsKey_1XorVal;
				switch(__stringsKey_1Off%7) {
					case 0: __stringsKey_1XorVal='"'; break;
					case 1: __stringsKey_1XorVal='\t'; break;
					case 2: __stringsKey_1XorVal='&'; break;
					case 3: __stringsKey_1XorVal='('; break;
					case 4: __stringsKey_1XorVal='O'; break;
					case 5: __stringsKey_1XorVal='\006'; break;
					default: __stringsKey_1XorVal='0'; break;
				}
				__stringsKey_1[__stringsKey_1Off]=(char)(__stringsTmpChar^(__stringsXorKey^__stringsKey_1XorVal));
				__stringsKey_1Off++;
			} while (__stringsKey_1Off < __stringsKey_1.length);
			String __stringsStr= new String(__stringsKey_1).intern();
			__stringsArray[__stringsCount++]=__stringsStr;
			__stringsPos+=__stringsChar1;
			if (__stringsPos<__stringsValueLength) {
				__stringsChar1=__stringsValue.charAt(__stringsPos);
				continue;
			}
			if (__stringsSecondPart) break;
			__stringsSecondPart=true;
			__stringsValue="";
			__stringsValueLength=__stringsValue.length();
			__stringsChar1='\t';
			__stringsPos=-1;
			__stringsXorKey=17;
		}
		keys = __stringsArray;
		keySix = __stringsArray[1];
		keySeven = __stringsArray[13];
		keyFour = __stringsArray[11];
		keyTwo = __stringsArray[4];
		keyEight = __stringsArray[12];
		keyOne = __stringsArray[17];
		keyThree = __stringsArray[5];
		keyFive = __stringsArray[7];
	}
	private static final String keyOne;
	private static final String keyTwo;
	private static final String keyThree;
	private static final String keyFour;
	private static final String keyFive;
	private static final String keySix;
	private static final String keySeven;
	private static final String keyEight;
	private static String[] strings;
	private static final String[] keys;

	public static void setStrings(String[] s) { strings = s; }
	public static String[] getStrings() { return strings; }

}
