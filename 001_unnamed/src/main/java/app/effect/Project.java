/*
 * Holds a named, dated project: a description, a design mode, an effect kind, a cache policy and a
 * list of scene elements kept as ModeNode entries, each with its own policy. Edits through setKind
 * or markDirty set a dirty flag, and deactivate clears it, telling the shared AppState when this
 * is the current project. writeTo and readFrom share one binary layout: header text, name,
 * description, time, three enum ordinals, item count, then per item a reference followed by the
 * node's own state. It also caches one ImageContext per Entity.
 */
package app.effect;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import annotations.NonNull;
import app.graphics.CachePolicy;
import unnamed.App;
import unnamed.ItemIndex;
import unnamed.ChangeType;
import unnamed.Entity;
import unnamed.Entity2;
import unnamed.Geometry2;
import unnamed.ImageContext;
import unnamed.Log;
import unnamed.Projector3;
import unnamed.SceneElement;
import unnamed.SceneTarget;

public class Project {
	
	/**
	 * Header text that writeTo writes first; assigned in the static initializer from the string
	 * table.
	 */
	public static final String HEADER;

	private String name;
	private String description = "";
	private Date date = new Date();
	private ClassNames mode = ClassNames.DESIGN;
	private EffectMode kind = EffectMode.DEMO_PATCH;
	/**
	 * Set by markDirty, including through setKind; cleared by deactivate or clearDirty.
	 */
	private boolean dirty;

	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	
	
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		// A null description becomes empty, so writeTo never passes null to writeUTF.
		if (description == null) 
			description = "";

		this.description = description;
	}
	public boolean isDirty() 
		{ return dirty; }
	public EffectMode getKind() 
		{ return kind; }
	public void setKind(EffectMode type) { 
		// An unchanged kind leaves the dirty flag and the mode as they are.
		if (kind == type)
			return;
		
		markDirty();
		kind = type; 
	}

	/**
	 * Besides flagging unsaved changes, this puts the project back into DESIGN mode.
	 */
	public void markDirty() {
		dirty = true;
		setMode(ClassNames.DESIGN);
	}
	
	public void deactivate() {
		// Only a dirty project notifies AppState, so repeated calls report the cleaning once.
		if ( !dirty )
			return;

		AppState glob = AppState.getInstance();
		if ( this == glob.getCurrentProject() )
			glob.currentProjectCleaned();

		dirty = false;
	}
	/**
	 * Unlike deactivate, this clears the flag without notifying AppState.
	 */
	public void clearDirty() 
		{ dirty = false; }
	
	public ClassNames getMode() {
		return mode;
	}

	public void setMode(ClassNames mode) {
		this.mode = mode;
	}

	/**
	 * Policy pushed onto member nodes by setTransformMode; a node set to NONE keeps NONE and
	 * counts as inactive.
	 */
	protected CachePolicy transformMode = CachePolicy.AS_IS;
	
	private List<SceneElement> items = new ArrayList<SceneElement>();
	private Path path = null;
	
	public List<SceneElement> getItems() { 
		return items; 
	}

	/**
	 * Returns a new list of the ModeNode items whose policy is not NONE; other element types are
	 * left out, and edits to the returned list do not change the project.
	 */
	public List<SceneElement> getActiveItems() { 
		List<SceneElement> list = new ArrayList<SceneElement>();
		for ( SceneElement item : items )
			if ( item instanceof ModeNode) {
				if ( ((ModeNode)item).getMode() == CachePolicy.NONE)
					continue;
				list.add(item);
			}
			
		return list; 
	}

	/**
	 * Builds the project directly from a stream; see readFrom for the layout and for what list
	 * means.
	 */
	public Project( DataInputStream in, List<Entity2> list) throws Exception {
		
		readFrom(in, list);
	}
	
	public Project(String name) {
		
		initialize( name, 
			"", 
			new Date(), 
			CachePolicy.AS_IS, 
			ClassNames.DESIGN, 
			EffectMode.DEMO_PATCH, 
			new ArrayList<SceneElement>(), 
			false );
	}
	
	public Project(Project other) {
		
		copyFrom( other );
	}
	
	public void copyFrom(Project other) {
		
		// Only ModeNode entries are copied, each through the ModeNode copy constructor, and the
		// date is cloned, so neither the nodes nor the date are shared with other.
		List<SceneElement> eys = other.getItems();
		List<SceneElement> items = new ArrayList<SceneElement>(eys.size());
		for( SceneElement n : eys ) {
			if (!(n instanceof ModeNode)) continue;
		
				items.add(new ModeNode((ModeNode)n));
		}
		
		// Passing true for resetDirty clears the dirty flag that setKind may set during
		// initialization.
		initialize( 
			other.getName(), 
			other.getDescription(), 
			(Date)other.getDate().clone(), 
			other.getTransformMode(), 
			other.getMode(), 
			other.getKind(), 
			items, 
			true );
	}
	
	public Project( String name, 
					String description, 
					Date date,
					CachePolicy mode,
					ClassNames baseMode,
					EffectMode type,
					List<SceneElement> items) {

		initialize( name, description, date, mode, baseMode, type, items, false );
	}
	
	public void initialize( String name, 
							String description, 
							Date date,
							CachePolicy mode,
							ClassNames baseMode,
							EffectMode type,
							List<SceneElement> items, 
							boolean resetDirty ) {

		setName(name);
		setDescription(description);
		setDate(date);
		// The given list is stored as is, so the caller's list and the project's items are the
		// same object.
		this.items = items;
		setTransformMode(mode);
		setMode(baseMode);
		// When type differs from the current kind, this marks the project dirty and so sets the
		// mode to DESIGN.
		setKind(type);
		
		if ( resetDirty )
			deactivate();
	}

	/**
	 * Writes the project in the layout readFrom expects. With a null items argument each element
	 * is written as its entity id plus its projector index. Otherwise it is written as its
	 * position in that list, which is logged when absent and written as -1. Returns false at the
	 * first element that has no context view or is not a ModeNode, leaving what was already
	 * written in the stream.
	 */
	boolean writeTo(DataOutputStream out, List<SceneTarget> items) throws IOException {

		out.writeUTF(HEADER);
		out.writeUTF( name );
		out.writeUTF( description ); 
		out.writeLong(date.getTime());
		
		// Enums are written as single-byte ordinals, so reading them back depends on the enum
		// constant order staying the same.
		out.write((byte)mode.ordinal());
		out.write((byte)kind.ordinal());
		out.write((byte)transformMode.ordinal());
		
		out.writeInt(this.items.size());
		
		for( SceneElement n : this.items ) {
			
			Entity2 item = n.asContextView();
			if ( item==null) {
				Log.Logs.error(s(9) + item + s(6) + n);
				return false;
			}
			
			if (!(n instanceof ModeNode)) {
				Log.Logs.error(s(9) + item + s(6) + n);
				return false;
			}
			
			if ( items == null ) {
				int type = App.getInstance().getProjectorIndex(item.getProjector());
				out.writeLong(item.getId());
				out.writeInt(type);
			}
			else {
				int ind = items.indexOf(item);
				if (ind < 0) 
					Log.Logs.error(s(10) + item);
				
				out.writeLong(ind);
			}

			((ModeNode)n).writeState(out);
		}		
		
		return true;
	}

	private void readFrom(DataInputStream in, List<Entity2> list) throws Exception {
		
		String header = in.readUTF();
		if (!s(5).equals(header))
			throw new IOException(s(3)+header);
		
		name = in.readUTF();
		description = in.readUTF();
		date = new Date(in.readLong());
		
		mode = ClassNames.values()[in.read()];
		kind = EffectMode.values()[in.read()];
		// This local int hides the mode field, which is assigned on the line before.
		int mode = in.readByte();
		
		// A policy ordinal past the last CachePolicy constant stops the load with an IOException.
		if (mode >= CachePolicy.values().length){
			throw new IOException(s(8));
		}				
		
		// items is still empty here, so this only sets the field; nodes read below keep the policy
		// stored with them.
		setTransformMode(CachePolicy.values()[mode]);
		
		int nitems = in.readInt();
		
		Geometry2 gs = App.getInstance().getService(Geometry2.class);			
		if (!gs.isLoaded())
			Log.Logs.error(s(4));
		
		for( int k=0; k<nitems; k++) {
			
			Entity2 item = null;
			// A null list means references were written as an id plus a projector index; an item
			// that cannot be found through that projector's index is logged and skipped.
			if (list == null) {
				int num = (int)in.readLong();
				int type = in.readInt();
				Projector3 eye = App.getInstance().getProjector(type);
				ItemIndex ref = eye != null ? eye.getItemIndex() : null;
				item = ref != null ? ref.getEntity(num) : null;
				if (item == null) {
					Log.Logs.error(String.format(s(2), num, type));
					continue;
				}
			}
			else {
		
				// Otherwise the stored value is an index into list, matching how writeTo writes
				// positions in its own list argument.
				int val = (int)in.readLong(); 
				item = list.get(val);
			}
			
			if (item == null)
				continue;
			
			// The ModeNode constructor reads the node's own state from the stream, which follows
			// its reference.
			ModeNode p = new ModeNode(item, item.getProjector(), in);
			this.items.add(p);
			
			if (p.getMode() == CachePolicy.NONE)
				continue;
			
			// Active nodes whose policy differs from the project's policy are kept but logged.
			if (p.getMode() != getTransformMode())
				Log.Logs.error(s(0)+p.getMode()+s(7)+getTransformMode());
		}
	}

	@Override
	public String toString() {
		
		return name + "\t" + description + "\t" + date + "\t"+ items.size();
	}

	/**
	 * Adds or updates the node for item through updateOrAdd. Returns false when nothing changed,
	 * and also when this is not AppState's current project, although the change is still applied
	 * in that case. Only for the current project is the matching node passed to notifyChange
	 * together with the change type. When changeState is set, any real change also calls
	 * stateChanged.
	 */
	public boolean applyChange(SceneTarget item, Projector3 context, CachePolicy mode, boolean changeState) {

		ChangeType status = updateOrAdd( item, context, mode );
		
		AppState glob = AppState.getInstance();
		
		if ( status == ChangeType.NONE )
			return false;
		
		if ( changeState ) {
			glob.stateChanged();
		}
		
		if ( glob.getCurrentProject() != this)
			return false;
		
		ModeNode holder = findItem(item);
		glob.notifyChange(holder, status);
		
		return true;
	}
			
	public void setTransformMode(CachePolicy mode) { 
		
		// Every member node takes the new policy except those set to NONE, which stay inactive.
		this.transformMode = mode; 
		
		for( SceneElement n : items )
			if (n instanceof ModeNode) {
				ModeNode item = (ModeNode)n; 
				if (item.getMode() != mode  &&  item.getMode() != CachePolicy.NONE) 
					item.setMode(mode); 
			}
	}

	public CachePolicy getTransformMode() { 
		return transformMode; 
	}

	/**
	 * Finds the node whose target equals item, casting every element to ModeNode. Example: a node
	 * at AS_IS asked for AS_IS gives NONE, while asked for NONE it gives MODIFY and stays in the
	 * list with NONE. An unknown item asked for NONE gives NONE and adds nothing; for any other
	 * policy it gives ADD.
	 */
	protected ChangeType updateOrAdd(SceneTarget item, Projector3 context, CachePolicy mode) {
		
		for( SceneElement n : items ) {
			ModeNode val = (ModeNode)n;
			if (n.getTarget().equals( item )) {
				if (val.getMode() == mode)
					return ChangeType.NONE;
				
				val.setMode(mode);
				return ChangeType.MODIFY;
			}
		}
		
		if (mode == CachePolicy.NONE)
			return ChangeType.NONE;

		ModeNode val = new ModeNode( item, context, mode );
		items.add(val);
		return ChangeType.ADD;
	}

	/**
	 * Compares context views by identity, not with equals.
	 */
	public boolean contains( Entity2 node ) {
		
		for( SceneElement n : items )
			if (n.asContextView() == node)
				return true;
		
		return false;
	}

	/**
	 * Matches nodes with identical context views, and answers NONE when this project has no such
	 * node.
	 */
	public CachePolicy getStateOf( ModeNode node ) {
		
		for( SceneElement n : items )
			if (n instanceof ModeNode) {
				ModeNode holder = (ModeNode)n;
				if (holder.asContextView() == node.asContextView())
					return holder.getMode();
			}
		
		return CachePolicy.NONE;
	}

	/**
	 * Matches targets with equals, and returns null when none matches.
	 */
	public ModeNode findItem( SceneTarget item) {
		
		for( SceneElement n : items )
			if (n.getTarget().equals( item ))
				return (ModeNode)n;
		
		return null;
	}

	public void setPath( Path path ) {

		this.path = path;
	}

	private final Map<Entity, ImageContext> cache = new HashMap<>();

	/**
	 * Creates the ImageContext for an entity once and returns the same one afterwards; nothing in
	 * this class removes entries.
	 */
	public ImageContext getOrCreate( Entity e) {

		return cache.computeIfAbsent( e, this::createEntry );
	}

	private ImageContext createEntry( Entity e ) {

		ImageContext bin = new ImageContext( e, this );
		return bin;
	}

	public boolean isKind( @NonNull EffectMode target ) {

		// A null target throws NullPointerException instead of returning false.
		return this.kind == Objects.requireNonNull( target );
	}



	/**
	 * Message texts and the header, filled once when the class loads and read through s.
	 */
	private final static String[] strings;

	static {
		String[] decoded = new String[11];
		int count = decodeBlock( "", (char)17, 97, decoded, 0 );
		decodeBlock( "", (char)23, 36, decoded, count );
		strings = decoded;
		HEADER = strings[1];
	}

	// splits the data into chunks (the length of each later chunk is the char before it) and unmasks each chunk
	private static int decodeBlock( String data, char firstLength, int key, String[] out, int count ) {
		int[] mask = { 96, 38, 43, 29, 23, 17, 30 };
		int length = data.length();
		int chunkLength = firstLength;
		int pos = 0;
		while ( true ) {
			char[] chars = data.substring( pos, pos + chunkLength ).toCharArray();
			int n = 0;
			do {
				chars[n] = (char)(chars[n] ^ (key ^ mask[n % 7]));
				n++;
			} while ( n < chars.length );
			out[count++] = new String( chars ).intern();
			pos += chunkLength;
			if ( pos >= length )
				return count;
			chunkLength = data.charAt( pos );
			pos++;
		}
	}

	private static String s( int index ) {
		return strings[index];
	}
}
