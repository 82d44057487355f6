package unnamed;

import javax.swing.JComponent;
import javax.swing.RepaintManager;
import javax.swing.SwingUtilities;

public class ThreadCheckingRepaintManager extends RepaintManager {
	
	/**
	 * Stores if thread checking is currently enabled or not
	 */
	private boolean checkEnabled = true;
	
	/**
	 * Returns whether all thread checking is currently enabled or not
	 */
	public boolean getCheckEnabled() {
		return checkEnabled;
	}
	
	/**
	 * Enables or disables thread checking - enabling thread checking for 
	 * repaint cycles helps identify non EDT dispatched modifications 
	 * to your GUI objects  
	 */
	public void setCheckEnabled(boolean newCheckEnabled) {
		checkEnabled = newCheckEnabled;
	}
	
	
	@Override
	public synchronized void addInvalidComponent(JComponent component) {
		super.addInvalidComponent(component);
	}
	
	/**
	 * Use to check for invalidate, validate and repaint calls not originating on the EDT 
	 */
	@Override
	public void addDirtyRegion(JComponent component, int x, int y, int w, int h) {
		checkOffEdtRepaint(component);
		super.addDirtyRegion(component, x, y, w, h);		
	}
	
	
	/**
	 * Checks if a repaint event is not originating on the EDT
	 */
	private void checkOffEdtRepaint(JComponent c) {

		if (!SwingUtilities.isEventDispatchThread()) {

			if (checkEnabled || c.isShowing()) {
				Exception exception = new Exception();
				StackTraceElement[] elements = exception.getStackTrace();

				boolean uiClassFound = false;
				boolean badThreadFound = false;

				for(StackTraceElement element : elements){				
					String className = element.getClassName();
					
					if (badThreadFound && className.startsWith(strings[0])) {
						uiClassFound = true;
					}
					
					if (strings[1].equals(element
							.getMethodName())) {
						badThreadFound = true;
					
					}
				}
				
				if(!badThreadFound || uiClassFound) {
					exception.printStackTrace();
				}
			}
		}
	}

	private static final String[] strings;
	// Decodes the string table used by this class
	static {
		String[] decoded = new String[2];
		int count = 0;
		String encoded = "";
		int encodedLength = "".length();
		char chunkLength = '\f';
		int position = -1;
		for (;;) {
			position++;
			char[] chars = encoded.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 76;
						break;
					case 1:
						mask = 92;
						break;
					case 2:
						mask = 87;
						break;
					case 3:
						mask = 61;
						break;
					case 4:
						mask = 108;
						break;
					case 5:
						mask = 104;
						break;
					default:
						mask = 18;
						break;
				}
				chars[index] = (char) (chars[index] ^ (33 ^ mask));
				index++;
			} while (index < chars.length);

			decoded[count++] = new String(chars).intern();
			if ((position += chunkLength) < encodedLength) {
				chunkLength = encoded.charAt(position);
			} else {
				break;
			}
		}

		strings = decoded;
	}
}
