package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Export validation result
 */
public class ValidationResult
{
	public final boolean valid;
	public final List<Entity2> items;
	public final List<String> names;
	public final List<String> paths;

	public final List<String> messages;

	final DuplicateReport context;

	private static final String[] strings;

	static
	{
		String[] decoded = new String[4];
		int count = decode("", '\u0003', 26, decoded, 0);
		decode("", '\u001c', 65, decoded, count);
		strings = decoded;
	}

	/**
	 * Decodes length-prefixed chunks of the given data into the target array
	 * @return index after the last decoded entry
	 */
	private static int decode(String data, int length, int key, String[] target, int index)
	{
		int pos = 0;
		while (true)
		{
			char[] chars = data.substring(pos, pos + length).toCharArray();
			int i = 0;
			do
			{
				chars[i] ^= key ^ mask(i);
				i++;
			}
			while (i < chars.length);
			target[index++] = new String(chars).intern();
			pos += length;
			if (pos >= data.length())
				return index;
			length = data.charAt(pos);
			pos++;
		}
	}

	private static int mask(int index)
	{
		switch (index % 7)
		{
			case 0:
				return 83;
			case 1:
				return 36;
			case 2:
				return 120;
			case 3:
				return 6;
			case 4:
				return 51;
			case 5:
				return 49;
			default:
				return 108;
		}
	}

    public String getFirstPath()
    {
        return paths.get(0);
    }

    public ValidationResult(DuplicateReport context, ExportUtil exp)
	{
		this.context = context;

		items = new ArrayList<Entity2>();
		names = new ArrayList<String>();
		paths = new ArrayList<String>();

		messages = new ArrayList<String>();

		boolean valid = validate(exp);

		List<String> mf = exp.getPaths();
		paths.addAll(mf);

		this.valid = valid && paths.size() >= 2;
	}

	/**
	 * Validates the export selection and reports the outcome
	 * @param expUtil export instance
	 * @return {@code true} if valid file selection
	 */
	private boolean validate(ExportUtil expUtil)
	{
	    String[] guard = Geometry2.getGuard();
		boolean error = false;
		
		context.output.log
		(
			Key.INFO.getLevel(),
			new LocalizedString(strings[2]).toString() +
            strings[0] + expUtil.getSource().toString()
		);

        List<String> missing = expUtil.getPaths();
        if (missing.isEmpty()) {
            context.output.log(Key.ERROR.getLevel(), new LocalizedString(strings[3]).toString());
            error = true;
        }
        else {
            if (missing.contains(null)) {
                context.output.log(Key.ERROR.getLevel(), new LocalizedString(strings[3]).toString());
                error = true;
            }
        }

        if (error && guard == null)
            return !error;

		int selected = expUtil.getCount();
        int exported = missing.size();

        if (exported != selected)
		{
			context.output.log
			(
				Key.ERROR.getLevel(),
				new LocalizedString(strings[1]).toString()
			);

	    	error = true;
		}

		return !error;
	}

}
