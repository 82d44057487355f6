package unnamed;

import annotations.NonNull;
import annotations.Nullable2;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.stream.Stream;

/**
 * representation of an entity which has a path<br>
 */
@Deprecated
public abstract class PathNode extends Diagnostics implements Bindable {

	@Nullable2
	protected Geometry2 context;

	protected PathNode()
	{
		context = null;
	}

	protected PathNode(@Nullable2 Geometry2 c)
	{
		context = c;
	}
	protected void copyFrom(PathNode node)
	{
		super.copyValuesFrom(node);
		context=node.context;

	}


	@Override
	public Stream<PropertyKey> propertyKeys() {
		return Stream.concat(super.propertyKeys(), Stream.of(NodeProperty.values()));
	}

	/**
	 * Eigenschaft setzen<br>
	 * <br>
	 * @param p - Property
	 * @param q - Objekt der Veränderung
	 * @param toWatch - Level der Anfrage
	 *
	 * @return Antwort ob erfolgreich auf Anfrage
	 */
	@Override
	public boolean setProperty(PropertyKey p, Object q, boolean toWatch) {
		// ### Eigenschaften der Klasse ### //
		String[] errors = getStrings();

		NodeProperty m = p.asType(NodeProperty.class);
		// Eigenschaften dieser Klasse bearbeiten
		if (m == null)
			return super.setProperty(p, q, toWatch);

		Object old = getProperty(p);

		switch (m) {
			case PATH_NAME:
				return true;

			case PATH_TYPE:
				return true;

			case PARENT:
				return true;

			case SHOWNAME:
				if (q instanceof Boolean) {
					setNameShown((boolean)q, toWatch);

					if (errors != null)
						return false;

					firePropertyChanged(p, old);
					return true;
				}

				return false;

			case LOCALIZE:
				return false;

			case REMOVE:
				removeItem();

				if (errors != null)
					break;

				firePropertyChanged(p, old);
				return true;

			case FOLLOW_LINK:
				return false;
			default:
				break;
		}

		Log.Logs.error(stringTable[2]
				+ this.getClass().getSimpleName() + stringTable[6] + p
				+ "");
		return false;

	}

	/**
	 * returns the value of a property<br>
	 * <br>
	 * @param p - Property
	 *
	 * @return Wert der Eigenschaft
	 */
	@Override
	public Object getProperty(PropertyKey p) {
		// ### Eigenschaften der Klasse ### //
		NodeProperty o = p.asType(NodeProperty.class);

		// Eigenschaften dieser Klasse bearbeiten
		if (o == null)
			return super.getProperty(p);

		switch (o) {
			case PATH_NAME:
				// Aufzählung der Namen vom obersten Knoten bis zum aktuellen
				return this.getPathNames(ItemProperty.NAME);

			case PATH_TYPE:
				return getPathParts();

			case PARENT:
				return getParent();

			case SHOWNAME:
				return isNameShown();

			case LOCALIZE:
			case FOLLOW_LINK:
			case REMOVE:
				return null;
			default:
				Log.Logs.error(stringTable[11]
						+ this.getClass().getSimpleName() + stringTable[0] + p
						+ "");
				return null;
		}

	}

	@Override
	public String getPropertyText(PropertyKey p) {
		// ### Eigenschaften der Klasse ### //

		NodeProperty o = p.asType(NodeProperty.class);

		// Eigenschaften dieser Klasse bearbeiten
		if (o == null)
			return super.getPropertyText(p);

		switch (o) {

			case SHOWNAME:
				return Objects.toString(isNameShown());

			default:
				Log.Logs.error(stringTable[2]
						+ this.getClass().getSimpleName() + stringTable[3] + p
						+ "");
				return null;
		}
	}

	@Override
	public AccessLevel getAccessLevel(PropertyKey p, Object q) {
		// ### Eigenschaften der Klasse ### //

		NodeProperty m = p.asType(NodeProperty.class);

		// Eigenschaften dieser Klasse bearbeiten
		if (m == null)
			return super.getAccessLevel(p, q);

		switch (m) {
			case SHOWNAME:
			case LOCALIZE:
			case FOLLOW_LINK:
				return AccessLevel.ENABLED;
			default:
				return getDefaultAccessLevel();
		}
	}

	/**
	 * returns the topmost container reached by climbing up from this node
	 * returns null if this node itself isn't a container
	 */
	public PathNode findRootItem() {
		String[] errors = getStrings();
		PathNode ref = this;
		boolean isDownward = errors == null;

		while (true) {
			if (isDownward && ref==null)
				return null;

			// item is no container
			if (!ref.isContainer())
				return null;

			PathNode parent = ref.getParent();
			if (parent!=null && parent.isContainer())
				ref=parent;
			else
				return ref;

			isDownward=true;
		}
	}

	/**
	 * ascends while the parent is a container and returns the last node reached;
	 * returns null if a node without parent is reached
	 */
	public PathNode findTopmostNode() {
		PathNode node = this;

		while (true) {
			PathNode parent = node.getParent();

			if (parent==null)
				return null;

			if (!parent.isContainer())
				return node;

			if (FileNode.isBoundary(node))
				return node;

			node = parent;

		}
	}
	/**
	 * parent node of this node
	 * @return parent node or null
	 */
	public abstract PathNode getParent();
	/**
	 * check if specific container accepts specific type of children
	 */
	public abstract boolean allowsChild(PathNode container);
	public boolean isContainer()
	{
		return false;
	}
	/**
	 * search for Root-PathNode.<br>
	 *
	 * @return <code>true</code> if searching would be successful
	 */
	public boolean hasRoot() {
		if (findRootItem() != null)
			return true;

		return false;
	}

	public Locator2 getSettings() {
		return context != null ? context.getSettings() : null;
	}

	public FileIndex getPathResource() {
		return context != null ? context.getPathResource() : null;
	}

	public CellRef getOptions()
	{
		return context!=null?context.getOptions():null;
	}
	public Geometry2 getContext() {
		return context;
	}
	public String getDisplayName() {
		return isMarked() ? stringTable[8]
				: stringTable[12];
	}
	public abstract boolean isNameShown() ;

	public abstract void setNameShown(boolean flag, boolean toWatch) ;

	/**
	 * remove this item.<br>
	 *
	 * @return <code>true</code> if item could be removed
	 */
	protected abstract boolean removeItem();

	/**
	 * attach this item to a new parent
	 * @param snapshot node which should be used as new parent
	 *
	 * @return <code>true</code> if item was attached
	 */
	public boolean attach(PathNode snapshot) {

		if (snapshot==null)
			return false;

		PathNode before = getParent();
		if (!before.canHaveChild(this))
			Log.Logs
			.error(stringTable[9]
					+ getLabel() + stringTable[1]
					+ before.getLabel());

		if (!snapshot.canBeParentOf(this))
		{
			Log.Logs
			.error(stringTable[7]
					+ getLabel() + stringTable[5]
					+ snapshot.getLabel());
			before.canBeParentOf(this);
			return false;
		}

		markChanged(true);
		Locator2 cfg = getSettings();
		if (cfg!=null)
			cfg.setDirty(true);

		return true;
	}
	protected abstract boolean canBeParentOf(PathNode node);
	protected abstract boolean canHaveChild(PathNode node);
	/**
	 * lists the values of the given property from the root node down to this node
	 * @param s property used for every element of the path
	 *
	 * @return aufgezählten Pfad ab Root-Punkt bis zum Bearbeiteten
	 */
	@NonNull
	public List<String> getPathNames(PropertyKey s) {
		if (s == null) {
			Log.Logs.error(stringTable[10]);
			return new ArrayList<String>();
		}

		String temp = getPropertyText(s);

		List<String> er = null;
		if (this.getParent() != null)
			er = this.getParent().getPathNames(s);
		else
			er = new ArrayList<String>();

		er.add(temp);
		return er;
	}

	private List<String> getPathParts() {

		PropertyKey s = RuleManager.getInstance().findElement(
				stringTable[4], this);
		if (s == null) {
			Log.Logs.error(stringTable[13]);
			return new ArrayList<String>();
		}

		return getPathNames(s);
	}

	/**
	 * delegates to the check against the given group with this node
	 */
	@Override
	public boolean matches(ItemGroup parameter) {
		return matchesNode(parameter, this);
	}
	private static String[] strings;
	private static final String[] stringTable;

static{
	String[] table=new String[14];
	int idx=0;
	String input="";
	int length="".length();
	int constant=10;
	int i=-1;
	int secret=79;
	int type=-1;
	strings=null;
	label:
	for (;;){
		i++;
		char[] block=input.substring(i,i+constant).toCharArray();
		int offset=0;
		// decode the part in place; a part of one char is decoded without a length check
		do{
			int mask;
			switch(offset%7){
			case 0:
				mask=39;
				break;
			case 1:
				mask=44;
				break;
			case 2:
				mask=38;
				break;
			case 3:
				mask=68;
				break;
			case 4:
				mask=75;
				break;
			case 5:
				mask=126;
				break;
			default:
				mask=102;
				break;
			}
			block[offset]=(char)(block[offset]^(secret^mask));
			offset++;
		}while(offset<block.length);
		String code=new String(block);
		code=code.intern();
		table[idx++]=code;
		if((i+=constant)<length){
			constant=input.charAt(i);
			continue label;
		}
		if(type==0){
			stringTable=table;
			break label;
		}
		// continue with the second encoded part
		input="";
		length="".length();
		constant=5;
		i=-1;
		secret=96;
		type=0;
	}
}
public static void setStrings(String[] strings) {
		PathNode.strings = strings;
	}
	public static String[] getStrings() {
		return strings;
	}
}
