package unnamed;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

/**
 * Debugging repaint manager that will print a stack trace when repaints are requested from off the
 * event dispatch thread.
 */
public class DebugRepaintManager extends RepaintManager
{
	/**
	 * If true, print stack traces even when not visible otherwise print only when visible.
	 */
	private boolean enabled = true;

	/**
	 * Method name and class name prefix looked for in the caller stack.
	 */
	private static final String[] debugNames;

	static
	{
		String[] decoded = new String[2];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		int chunkLength = 7;
		int position = -1;

		while (true)
		{
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;

			do
			{
				int mask;

				switch (index % 7)
				{
					case 0:
						mask = 87;
						break;
					case 1:
						mask = 100;
						break;
					case 2:
						mask = 48;
						break;
					case 3:
						mask = 50;
						break;
					case 4:
						mask = 87;
						break;
					case 5:
						mask = 96;
						break;
					default:
						mask = 94;
						break;
				}

				chars[index] = (char) (chars[index] ^ (18 ^ mask));
				index++;
			}
			while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			position += chunkLength;

			if (position >= packedLength)
			{
				break;
			}

			chunkLength = packed.charAt(position);
		}

		debugNames = decoded;
	}

	/**
	 * Gets if checks are also done for components that are not showing.
	 *
	 * @return true to check any component, false to check only showing components.
	 */
	public boolean getEnabled()
	{
		return enabled;
	}

	/**
	 * Sets if checks are also done for components that are not showing.
	 *
	 * @param b if true check any component otherwise only
	 *          showing components.
	 */
	public void setEnabled(boolean b)
	{
		enabled = b;
	}

	@Override public synchronized void addInvalidComponent(JComponent component)
	{
		super.addInvalidComponent(component);
	}

	@Override public void addDirtyRegion(JComponent component, int x, int y, int w, int h)
	{
		checkCallerOffEdt(component);

		super.addDirtyRegion(component, x, y, w, h);
	}

	private void checkCallerOffEdt(JComponent component)
	{
		int debugState = Diagnostics.getDebugState();

		if (!SwingUtilities.isEventDispatchThread() && (enabled || component.isShowing())) 
		{
			boolean isFound = false;
			boolean programDone = false;
			Exception exception = new Exception();
			StackTraceElement[] elements = exception.getStackTrace();

			// With a debug state of 0 the first element is read before the length is checked.
			for (int index = 0; (index == 0 && debugState == 0) || index < elements.length; index++)
			{
				StackTraceElement stackTraceElement = elements[index];

				if (isFound && stackTraceElement.getClassName().startsWith(debugNames[1])) 
				{
					programDone = true;
				}

				if (debugNames[0].equals(stackTraceElement.getMethodName())) 
				{
					isFound = true;
				}
			}

			if (!isFound || programDone)
				exception.printStackTrace();
		}
	}
}
