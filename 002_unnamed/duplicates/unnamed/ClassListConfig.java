/*
 * Holds a list of Event3 subclasses together with an owning LocalizedMessage and an optional
 * label; every constructor routes through configure, which stores the arguments by reference
 * without copying.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

class ClassListConfig
{
	protected List<Class<? extends Event3>> classes;

	protected LocalizedMessage owner;

	protected String label;

	ClassListConfig(List<Class<? extends Event3>> classes, LocalizedMessage owner, String label)
	{
		configure(classes, owner, label);
	}

	ClassListConfig(Class<? extends Event3> cls, LocalizedMessage owner, String label)
	{
		// Wraps the single class in a new mutable list, so later changes to that list affect only
		// this object.
		List<Class<? extends Event3>> list = new ArrayList<Class<? extends Event3>>();
		list.add(cls);
		configure(list, owner, label);
	}

	/**
	 * Leaves label null.
	 */
	ClassListConfig(List<Class<? extends Event3>> classes, LocalizedMessage owner)
	{
		configure(classes, owner, null);
	}

	/**
	 * Overwrites all three fields at once; any of them may be null.
	 */
	public void configure(List<Class<? extends Event3>> classes, LocalizedMessage owner, String label)
	{
		this.classes = classes;
		this.owner = owner;
		this.label = label;
	}

	public List<Class<? extends Event3>> getClasses()
	{
		return classes;
	}

	public void setClasses(List<Class<? extends Event3>> classes)
	{
		this.classes = classes;
	}

	public LocalizedMessage getOwner()
	{
		return owner;
	}

	public void setOwner(LocalizedMessage owner)
	{
		this.owner = owner;
	}
}
