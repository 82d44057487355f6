/*
 * Keeps a tree of activity groups for one session and relays calendar events to registered
 * TreeListener3 objects as ChangeEvent3 values. The constructor and a rebuild event call
 * buildNodes, which makes a fresh root holding no group, with one child per group. Insert and
 * remove events change the tree before listeners hear of them; the other handled events only
 * notify. buildDocument turns the current tree into a TreeNode3 document through the root's
 * createMenu.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.EventListenerList;

public class TreeModel2 implements MeEventListener
{

	private PropertyStore settings = new PropertyStore();

	public PropertyStore getSettings()
	{
		return settings;
	}

	private final EventListenerList listeners = new EventListenerList();

	protected TreeNode12 root = null;

	protected AppContext2 environment;

	public TreeNode12 getRoot()
	{
		return root;
	}

	public AppContext2 getEnvironment()
	{
		return environment;
	}

	protected Session project = null;

	public Session getProject()
	{
		return project;
	}

	/**
	 * Builds the tree at once, so getRoot and buildDocument work right after construction.
	 */
	public TreeModel2(Session project,AppContext2 environment,List<ActivityGroup> activities)
	{
		this.project = project;
		this.environment = environment;
		buildNodes(activities);
	}

	// Registers the listener only if it is not registered yet
	public void addListener(TreeListener3 m)
	{
		// Matching is by identity: adding the same table twice leaves one entry, so it hears each
		// event once.
		TreeListener3[] listeners = this.listeners.getListeners(TreeListener3.class);
		for(int i=0;i<listeners.length;i++)
			if(listeners[i]==m)
				return;
		this.listeners.add(TreeListener3.class,m);
	}

	public void removeListener(TreeListener3 m)
	{
		this.listeners.remove(TreeListener3.class,m);
	}

	public TreeListener3[] getListeners()
	{
		return this.listeners.getListeners(TreeListener3.class);
	}

	/** The table that shows the model; null until one is set. */
	private DraggableTreeTable table = null;

	public DraggableTreeTable getTable()
	{
		return table;
	}

	/** Binds the table that shows the model; a table that listens to the model hears of its changes. */
	public void setTable(DraggableTreeTable table)
	{
		// The earlier table is not removed from the listeners, so after switching tables both may
		// hear events.
		this.table = table;
		if(table instanceof TreeListener3)
			addListener((TreeListener3)table);
	}

	public TreeNode3 buildDocument()
	{
		// Passing true expands the top node of the new document; the root must exist, which the
		// constructor ensures.
		return root.createMenu(true);
	}

	/** The tree of the activity groups, as the tables show it (see {@link #buildDocument()}). */
	public TreeNode3 createDocument()
	{
		return buildDocument();
	}

	public void buildNodes(List<ActivityGroup> items)
	{
		// Each call discards the old root and its nodes, so nodes looked up before a rebuild no
		// longer belong to the model.
		root = new TreeNode12(this);
		root.setValue((ActivityGroup)null);

		TreeNode12 p;
		ActivityGroup group;
		if(items!=null)
			for(Iterator i=items.iterator();i.hasNext();)
			{
				group = (ActivityGroup)i.next();
				p = new TreeNode12(this);
				p.setValue(group);
				root.addChild(p);
			}
	}

	@Override
	public void onEventA(CalendarEvent e)
	{
		Session project = (Session)e.get(lookupKeys[10]);
		// With no listeners, no ChangeEvent3 is built; every notifying handler below follows this
		// same pattern.
		if(getListeners()==null||getListeners().length<=0)
		{
		}
		else
		{
			ChangeEvent3 ev = new ChangeEvent3();
			ev.put(lookupKeys[6],this);
			ev.put(lookupKeys[10],project);
			TreeListener3[] l;
			for(int i=0,k=(l=getListeners()).length;i<k;i++)
				l[i].onUpdate(ev);
		}
	}

	@Override
	public void onEventC(CalendarEvent e)
	{
		Session project = (Session)e.get(lookupKeys[10]);
		if(getListeners()==null||getListeners().length<=0)
		{
		}
		else
		{
			ChangeEvent3 ev = new ChangeEvent3();
			ev.put(lookupKeys[6],this);
			ev.put(lookupKeys[10],project);
			// Besides model and session, copies the incoming value stored under lookupKeys[4] to
			// lookupKeys[8].
			ev.put(lookupKeys[8],e.get(lookupKeys[4]));
			TreeListener3[] l;
			for(int i=0,k=(l=getListeners()).length;i<k;i++)
				l[i].onUpdate(ev);
		}
	}

	@Override
	public void onEventD(CalendarEvent e)
	{
		Session project = (Session)e.get(lookupKeys[10]);
		if(getListeners()==null||getListeners().length<=0)
		{
		}
		else
		{
			ChangeEvent3 ev = new ChangeEvent3();
			ev.put(lookupKeys[6],this);
			ev.put(lookupKeys[10],project);
			ev.put(lookupKeys[1],e.get(lookupKeys[0]));
			TreeListener3[] l;
			for(int i=0,k=(l=getListeners()).length;i<k;i++)
				l[i].onUpdate(ev);
		}
	}

	@Override
	public void onEventF(CalendarEvent e)
	{
		Session project = (Session)e.get(lookupKeys[10]);
		ActivityGroup item = (ActivityGroup)e.get(lookupKeys[5]);
		// A missing group changes nothing and sends no event.
		if(item==null)
		{
		}
		else
		{
			// The tree is changed even when no one listens; the new node goes directly under the
			// root, after existing children.
			root.addChildValue(item);
			if(getListeners()==null||getListeners().length<=0)
			{
			}
			else
			{
				ChangeEvent3 ev = new ChangeEvent3();
				ev.put(lookupKeys[6],this);
				ev.put(lookupKeys[10],project);
				ev.put(lookupKeys[5],e.get(lookupKeys[5]));
				TreeListener3[] l;
				for(int i=0,k=(l=getListeners()).length;i<k;i++)
					l[i].onInsert(ev);
			}
		}
	}

	@Override
	public void onEventG(CalendarEvent e)
	{
		// Unlike the other handlers, reads the session from lookupKeys[2], stores the model under
		// lookupKeys[9], and calls onChange without touching the tree.
		Session project = (Session)e.get(lookupKeys[2]);
		if(getListeners()==null||getListeners().length<=0)
		{
		}
		else
		{
			ChangeEvent3 ev = new ChangeEvent3();
			ev.put(lookupKeys[9],this);
			ev.put(lookupKeys[10],project);
			ev.put(lookupKeys[3],e.get(lookupKeys[5]));
			TreeListener3[] l;
			for(int i=0,k=(l=getListeners()).length;i<k;i++)
				l[i].onChange(ev);
		}
	}

	@Override
	public void onEventH(CalendarEvent e)
	{
		Session project = (Session)e.get(lookupKeys[10]);
		ActivityGroup item = (ActivityGroup)e.get(lookupKeys[5]);
		if(item==null)
		{
		}
		else
		{
			// Searches the whole tree by identity and removes only the first node found holding
			// this group; nothing happens if it is absent.
			root.removeChild(item);
			if(getListeners()==null||getListeners().length<=0)
			{
			}
			else
			{
				ChangeEvent3 ev = new ChangeEvent3();
				ev.put(lookupKeys[6],this);
				ev.put(lookupKeys[10],project);
				ev.put(lookupKeys[5],e.get(lookupKeys[5]));
				TreeListener3[] l;
				for(int i=0,k=(l=getListeners()).length;i<k;i++)
					l[i].onRemove(ev);
			}
		}
	}

	@Override
	public void onEventV(CalendarEvent e)
	{
		Session project = (Session)e.get(lookupKeys[10]);
		if(getListeners()==null||getListeners().length<=0)
		{
		}
		else
		{
			ChangeEvent3 ev = new ChangeEvent3();
			ev.put(lookupKeys[6],this);
			ev.put(lookupKeys[10],project);
			TreeListener3[] l;
			for(int i=0,k=(l=getListeners()).length;i<k;i++)
				l[i].onUpdate(ev);
		}
	}

	@Override
	public void onEventW(CalendarEvent e)
	{
		Session project = (Session)e.get(lookupKeys[10]);
		if(getListeners()==null||getListeners().length<=0)
		{
		}
		else
		{
			ChangeEvent3 ev = new ChangeEvent3();
			ev.put(lookupKeys[6],this);
			ev.put(lookupKeys[10],project);
			TreeListener3[] l;
			for(int i=0,k=(l=getListeners()).length;i<k;i++)
				l[i].onMove(ev);
		}
	}

	@Override
	public void onEventB(CalendarEvent e)
	{
		Session project = (Session)e.get(lookupKeys[10]);
		// The value must be an ArrayList or null, else the cast throws ClassCastException; null
		// rebuilds a root with no children.
		ArrayList<ActivityGroup> activities = (ArrayList<ActivityGroup>)e.get(lookupKeys[7]);
		buildNodes(activities);
		if(getListeners()==null||getListeners().length<=0)
		{
		}
		else
		{
			ChangeEvent3 ev = new ChangeEvent3();
			ev.put(lookupKeys[6],this);
			ev.put(lookupKeys[10],project);
			TreeListener3[] l;
			for(int i=0,k=(l=getListeners()).length;i<k;i++)
				l[i].onUpdate(ev);
		}
	}

	/**
	 * This and the remaining handlers ignore their events, so they neither change the tree nor
	 * notify.
	 */
	@Override
	public void onEventE(CalendarEvent e)
	{
	}

	@Override
	public void onEventI(CalendarEvent e)
	{
	}

	@Override
	public void onEventJ(CalendarEvent e)
	{
	}

	@Override
	public void onEventK(CalendarEvent e)
	{
	}

	@Override
	public void onEventL(CalendarEvent e)
	{
	}

	@Override
	public void onEventM(CalendarEvent e)
	{
	}

	@Override
	public void onEventN(CalendarEvent e)
	{
	}

	@Override
	public void onEventO(CalendarEvent e)
	{
	}

	@Override
	public void onEventP(CalendarEvent e)
	{
	}

	@Override
	public void onEventQ(CalendarEvent e)
	{
	}

	@Override
	public void onEventR(CalendarEvent e)
	{
	}

	@Override
	public void onEventS(CalendarEvent e)
	{
	}

	@Override
	public void onEventT(CalendarEvent e)
	{
	}

	@Override
	public void onEventU(CalendarEvent e)
	{
	}

	/**
	 * Strings used as event keys, indexed 0 to 10, filled once by the static block below.
	 */
	private static final String[] lookupKeys;
	static
	{
		String[] keys = new String[11];
		int count = 0;

		// Two segments of length-prefixed chunks, each chunk xor-decoded with a segment key and a rotating mask
		int[] mask = {79,67,56,13,9,34,23};
		String data = "";
		int dataLength = "".length();
		// Length of the first chunk of a segment; later chunk lengths come from the char just
		// before each chunk.
		int chunkLength = '\n';
		int key = 52;
		boolean lastSegment = false;
		int pos = -1;
		while(true)
		{
			pos++;
			char[] chars = data.substring(pos,pos+chunkLength).toCharArray();
			int j = 0;
			do
			{
				// Each char is xored with the segment key combined with a mask entry that cycles
				// every seven chars, so char 8 uses mask[1].
				chars[j] = (char)(chars[j]^(key^mask[j%7]));
				j++;
			}
			while(j<chars.length);
			keys[count++] = new String(chars).intern();
			pos += chunkLength;
			if(pos<dataLength)
			{
				chunkLength = data.charAt(pos);
				continue;
			}
			// When the second segment ends the loop stops; after the first, it restarts on the
			// second segment with its own key and first length.
			if(lastSegment)
				break;
			data = "";
			dataLength = "".length();
			chunkLength = '\t';
			key = 106;
			lastSegment = true;
			pos = -1;
		}
		lookupKeys = keys;
	}
	}
