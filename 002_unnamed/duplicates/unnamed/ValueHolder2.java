/*
 * Holds one value of type T and serves it through Context3 without looking at the key: getValue
 * returns the stored value for every key, setValue replaces it, getState reports ENABLED and
 * children is empty. The label is built once, in the static initializer, and shared by all
 * instances.
 */
package unnamed;

import java.util.stream.Stream;

public class ValueHolder2<T> implements Context3
{
	protected T value;
	private static final String label;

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
				mask = 11;
				break;
			case 1:
				mask = 34;
				break;
			case 2:
				mask = 102;
				break;
			case 3:
				mask = 58;
				break;
			case 4:
				mask = 6;
				break;
			case 5:
				mask = 115;
				break;
			default:
				mask = 6;
				break;
			}

			// Each character is XOR-ed with 102 combined with a mask that repeats every seven
			// positions. For example, position 8 gives 8 % 7 = 1, so the mask is 34 and the
			// character is XOR-ed with 102 ^ 34 = 68.
			chars[i] = (char) (chars[i] ^ (102 ^ mask));
			i++;
		}
		while (i < chars.length);

		label = new String(chars).intern();
	}


	public ValueHolder2(T value)
	{
		super();
		this.value = value;
	}

	@Override
	public Object getValue(PropertyKey key)
	{
		return value;
	}

	@Override
	public String getLabel()
	{
		return label;
	}

	@Override
	public boolean setValue(PropertyKey key, Object value, boolean relative)
	{
		try
		{
			// T is erased, so this cast does no runtime check and stores any object; the key and
			// relative arguments are ignored.
			@SuppressWarnings("unchecked")
			T arg = (T) value;
			this.value = arg;
		}
		catch (Exception exc)
		{
			Log.logger.error(Log.getStackTrace(exc));
			return false;
		}
		
		return true;
	}

	@Override
	public ComponentState2 getState(PropertyKey key, Object value)
	{
		return ComponentState2.ENABLED;
	}

	@Override
	public Stream<PropertyKey> children()
	{
		return Stream.of();
	}
}
