/*
 * Pairs two points with a name. The constructors pass each non-null point to new Point3fExt, and
 * the copy constructor reuses the other object's fields. select returns the first point when the
 * key equals a string built once in the static initializer, and the second point otherwise.
 * applyTo runs a Transform over whichever points are not null.
 */
package unnamed;

import geometry.Point3fExt;
import geometry.Transform;

class KeyedTransform 
{
	public Point3fExt first, second;
	public String name;
	private static final String selectKey;

	static
	{
		char[] chars = "".toCharArray();
		int i = 0;

		do
		{
			int mask;

			switch (i % 7)
			{
			case 0:
				mask = 10;
				break;
			case 1:
				mask = 17;
				break;
			case 2:
				mask = 111;
				break;
			case 3:
				mask = 3;
				break;
			case 4:
				mask = 100;
				break;
			case 5:
				mask = 24;
				break;
			default:
				mask = 117;
				break;
			}

			chars[i] = (char) (chars[i] ^ (100 ^ mask));
			i++;
		}
		while (i < chars.length);

		selectKey = new String(chars).intern();
	}
	
	KeyedTransform()
	{	
	}
	
	KeyedTransform(KeyedTransform trans)
	{
		this(trans.first, trans.name, trans.second);
	}
	
	KeyedTransform(Point3fExt first, String name, Point3fExt second)
	{
		this.first = (first == null) ? null : new Point3fExt(first);
		this.name = name;
		this.second = (second == null) ? null : new Point3fExt(second);
	}

	public Point3fExt select(String key)
	{
		// Calling equals on the stored string means a null key returns second instead of throwing.
		return selectKey.equals(key)? first: second;
	}
	
	public void applyTo(Transform trans)
	{
		if (trans == null) 
		{
			// A null transform leaves both points untouched.
			return;
		}
		if (first != null) trans.transform(first);
		if (second != null) trans.transform(second);
	}
}
