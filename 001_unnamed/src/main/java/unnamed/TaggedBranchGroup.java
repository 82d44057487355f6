/*
 * A Java 3D branch group with a fixed numeric id, set at construction, and a replaceable untyped
 * payload.
 */
package unnamed;

import org.jogamp.java3d.BranchGroup;

public class TaggedBranchGroup extends BranchGroup
{
	public long getId()
	{
		return id;
	}

	public void setPayload(Object payload)
	{
		this.payload = payload;
	}

	public Object getPayload()
	{
		return payload;
	}

	public TaggedBranchGroup(long id)
	{
		this.id = id;
	}

	private Object payload;

	private final long id;
}
