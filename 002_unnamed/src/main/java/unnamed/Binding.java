/*
 * Keeps an owner view, a listener and a LoadTask, and reads the task's table, active flag, count
 * and mode through getters.
 */
package unnamed;

class Binding
{

	public DraggableTreeTable getPayload()
	{
		return data.table;
	}

	public boolean isEnabled()
	{
		return data.active;
	}

	final TreeModelView owner;

	private final LoadTask data;

	public final TreeNode3 listener;

	Binding(TreeModelView owner, LoadTask data, TreeNode3 listener)
	{
		this.owner = owner;
		this.data = data;
		this.listener = listener;
	}

	public int getCount()
	{
		return data.count;
	}

	public ApplyMode getHandle()
	{
		return data.mode;
	}

}
