/*
 * Node of an activity-group tree: each node holds one group, or none at the root, a lazily made
 * list of children and a link to its parent, which addChild sets. Lookups and removal walk the
 * subtree comparing groups by identity. createMenu turns the node, its group's entries and its
 * children into a TreeNode3 document, logging and skipping any part that fails.
 */
package unnamed;

import annotations.Bindable;
import lombok.SneakyThrows;

import java.util.ArrayList;
import java.util.Iterator;

public class TreeNode12 implements ExpandableNode
{
	private ActivityGroup value = null;

	private TreeModel2 tree;

	private TreeNode12 parent;

	private ArrayList<TreeNode12> children;

	public TreeModel2 getTree()
	{
		return tree;
	}

	public ArrayList<ActivityEntry> getItems()
	{
		// Null for the root, which holds no group.
		return ((value!=null? value.getActivities():null));
	}

	@Bindable
	public Object resolve(String name)
	{
		if(value==null)
			return null;
		if(value instanceof Evaluator)
			return ((Evaluator)value).getProperty(names[0],name.split(""));
		else
			return Attributes2.evaluate(name,value);
	}

	@Bindable
	public Object resolveText(String name)
	{
		Object o = resolve(name);
		// A missing value yields an empty string rather than null.
		if(o==null)
			return new String("");
		else
			return o.toString();
	}

	public boolean isLeaf()
	{
		// A node whose list was never made or is now empty counts as a leaf.
		return ((children!=null&&children.size()>0)? false:true);
	}

	public TreeNode12 getParent()
	{
		return parent;
	}

	public ArrayList<TreeNode12> getChildren()
	{
		return children;
	}

	public TreeNode12(TreeModel2 t)
	{
		value = null;
		children = null; 
		parent = null;
		tree = t;
	}

	public void addChildValue(ActivityGroup a)
	{
		TreeNode12 p = new TreeNode12(tree);
		p.setValue(a);
		addChild(p);
	}

	public void addChild(TreeNode12 p)
	{
		if(children==null)
			children = new ArrayList<TreeNode12>();
		children.add(p);
		p.setParent(this);
	}

	public TreeNode12 findChild(ActivityGroup value)
	{
		// Only descendants are searched; the node's own value is never matched.
		if(children==null)
			return null;
		// Direct children are checked first, so a match one level down wins over a deeper one.
		for(Iterator<TreeNode12> i=children.iterator();i.hasNext();)
		{
			TreeNode12 c = i.next();
			if(c.getValue()==value)
				return c;
		}
		// Deeper matches yield the node holding the value
		for(Iterator<TreeNode12> i=children.iterator();i.hasNext();)
		{
			TreeNode12 c = i.next().findChild(value);
			if(c!=null)
				return c;
		}
		return null;
	}

	public void removeChild(ActivityGroup value)
	{
		if(children==null)
			return;
		// The match may lie deeper than this node's children, so it is removed from its own
		// parent's list; the removed node keeps its parent link.
		TreeNode12 node = findChild(value);
		if(node==null)
			return;
		TreeNode12 parent = node.getParent();
		if(parent==null)
			return;
		if(parent.getChildren()==null)
			return;
		parent.getChildren().remove(node);
	}

	public void setValue(ActivityGroup s)
	{
		value = s;
	}

	public void setParent(TreeNode12 tn)
	{
		parent = tn;
	}

	public ActivityGroup getValue()
	{
		return value;
	}

	@Override
	@SneakyThrows
	public TreeNode3 createMenu(final boolean r)
	{
		TreeNode3 menu = new TreeNode3();
		menu.setElement(new NodeTransferable(this));
		ArrayList<ActivityEntry> items = getItems();
		// Entry menus come before child-node menus, each in list order.
		if(items!=null)
			for(ActivityEntry task : items)
			{
				try
				{
					menu.addChild(task.createMenu(false));
				}
				catch(Exception ex)
				{
					// A failing entry is logged and skipped, so the rest of the document is still
					// built.
					LogUtil.logger.error(names[2]);
					LogUtil.logger.error(LogUtil.getStackTrace(ex));
				}
			}
		if(children!=null)
			for(ExpandableNode child : children)
			{
				try
				{
					// Children are always built with false, so only the node that createMenu is
					// first called on is expanded.
					menu.addChild(child.createMenu(false));
				}
				catch(Exception ex)
				{
					LogUtil.logger.error(names[1]);
					LogUtil.logger.error(LogUtil.getStackTrace(ex));
				}
			}
		if(r)
			menu.expand();
		return menu;
	}

	private static final String[] names;
	static
	{
		String[] keys = new String[3];
		int count = 0;

		// Length-prefixed chunks, each xor-decoded with a fixed key and a rotating mask
		int[] mask = {22,75,122,62,42,86,79};
		String data = "";
		int dataLength = "".length();
		int chunkLength = '\f';
		int key = 43;
		int pos = -1;
		while(true)
		{
			pos++;
			char[] chars = data.substring(pos,pos+chunkLength).toCharArray();
			int j = 0;
			do
			{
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
			break;
		}
		names = keys;
	}
	}
