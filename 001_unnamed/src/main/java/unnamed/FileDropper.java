/*
 * Lets files be dropped onto AWT/Swing components, optionally on a whole component tree. Every
 * convenience constructor funnels into the five-argument one. Those that take no border use a
 * 2-pixel translucent blue matte border. Debug text goes to an optional PrintStream, and null
 * means silent. The main constructor builds one FileDropListener around this instance and then
 * walks the components, adding a HierarchyWatcher and a DropTarget. The listener can use
 * isDragAcceptable to vet flavors and readFileList to parse text URI lists. Support is checked
 * once per class load and cached in a static field.
 */
package unnamed;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.TooManyListenersException;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class FileDropper {
	transient Border border;
	transient DropTargetListener listener;
	/**
	 * Null until isSupported() first runs, then holds the cached result for the life of the class.
	 */
	private static Boolean supported;
	private static Color highlightColor;
	/**
	 * Compared against each whole line with equals, so only lines exactly equal to it are skipped.
	 */
	private static String commentPrefix;
	private static final String[] strings;

	public FileDropper(Component component, FileDropListener2 bc) {
		this(null, component, BorderFactory.createMatteBorder(2, 2, 2, 2, highlightColor), true, bc);
	}

	public FileDropper(Component component, boolean flag, FileDropListener2 bc) {
		this(null, component, BorderFactory.createMatteBorder(2, 2, 2, 2, highlightColor), flag, bc);
	}

	public FileDropper(PrintStream printLn, Component component, FileDropListener2 bc) {
		this(printLn, component, BorderFactory.createMatteBorder(2, 2, 2, 2, highlightColor), false, bc);
	}

	public FileDropper(PrintStream printLn, Component component, boolean flag, FileDropListener2 bc) {
		this(printLn, component, BorderFactory.createMatteBorder(2, 2, 2, 2, highlightColor), flag, bc);
	}

	public FileDropper(Component component, Border border, FileDropListener2 bc) {
		this(null, component, border, false, bc);
	}

	public FileDropper(Component component, Border border, boolean flag, FileDropListener2 bc) {
		this(null, component, border, flag, bc);
	}

	public FileDropper(PrintStream printStream, Component component, Border border, FileDropListener2 bc) {
		this(printStream, component, border, false, bc);
	}

	public FileDropper(PrintStream printLn, Component component, Border border, boolean flag, FileDropListener2 bc) {
		// When unsupported, only a message is logged: listener stays null and nothing is
		// installed.
		if(isSupported()) {
			listener = new FileDropListener(this, printLn, component, border, bc);
			installListeners(printLn, component, flag);
		} else {
			 log(printLn, strings[2]);
		}
	}

	private static boolean isSupported() {
		if(supported == null) {
			boolean flag;
			try {
				// Support means the named class can be loaded. Any exception, including a missing
				// class, counts as unsupported.
				Class.forName(strings[0]);
				flag = true;
			}
			catch(Exception e) {
				flag = false;
			}
			supported = new Boolean(flag);
		}
		return supported.booleanValue();
	}

	/**
	 * Reads lines until EOF and turns each one into a File through a URI. Example: the lines
	 * "file:/tmp/a.txt" and "not a uri" yield one File, and the second line is logged because its
	 * spaces make the URI invalid. An IOException mid-read returns an empty array and drops
	 * entries already parsed.
	 */
	static File[] readFileList(BufferedReader reader, PrintStream printStream) {
		try {
			List list = new ArrayList();
			for (String s ; (s = reader.readLine()) != null;) {
				try {
					if (commentPrefix.equals(s)) continue;
					// new File(URI) also rejects relative or non-file URIs. That lands in the same
					// catch, so one bad line never stops the rest.
					list.add(new File(new URI(s)));
				}
				catch (Exception e) {
					log(printStream, strings[5] + s + strings[7] + e.getMessage());
				}
			}

			return (File[])list.toArray(new File[list.size()]);
		}
		catch (IOException e) {
			log(printStream, strings[4]);
			return new File[0];
		}
	}

	private void installListeners(PrintStream printLn, Component component, boolean flag) {
		DropTarget dropTarget = new DropTarget();
		try {
			// A failure here is logged and installation goes on.
			dropTarget.addDropTargetListener(listener);
		}
		catch (TooManyListenersException e) {
			Log.Logs.debug(Log.describe(e));
			log(printLn, strings[1]);
		}
		// Every visited component gets a hierarchy listener, whether or not it has a parent yet.
		component.addHierarchyListener(new HierarchyWatcher(this, printLn, component));
		// A DropTarget is attached right away only when the component already has a parent.
		// Otherwise none is created at this point.
		if (component.getParent() != null)
			new DropTarget(component, listener);
		// Recursion covers only the children present now, each with the same flag.
		if ((flag) && ((component instanceof Container))) {
			Component[] components = ((Container)component).getComponents();
			for (int i = 0; i < components.length; i++)
				installListeners(printLn, components[i], flag);
		}
	}

	boolean isDragAcceptable(PrintStream printLn, DropTargetDragEvent event) {
		boolean flag = false;
		DataFlavor[] dataFlavors = event.getCurrentDataFlavors();
		// The loop stops at the first match. It accepts when any flavor is the Java file-list
		// flavor or has a Reader representation class, which is the path to text URI lists.
		for (int i = 0; (!flag) && (i < dataFlavors.length); i++) {
			DataFlavor dataFlavor = dataFlavors[i];
			if ((dataFlavor.equals(DataFlavor.javaFileListFlavor)) || (dataFlavor.isRepresentationClassReader())) {
				flag = true;
			}
		}
		// When logging, all flavors are printed, not just those up to the match. If the drag
		// carries none, a note is printed instead.
		if (printLn != null) {
			if (dataFlavors.length == 0) {
				log(printLn, strings[6]);
			}
			for (int i = 0; i < dataFlavors.length; i++) {
				log(printLn, dataFlavors[i].toString());
			}
		}
		return flag;
	}

	static void log(PrintStream printLn, String s) {
		if (printLn != null) {
			printLn.println(s);
		}
	}

	public static boolean uninstall(Component component) {
		return uninstallRecursive(null, component, true);
	}

	/**
	 * Clears the drop target on this component and, with flag set, on every descendant. It returns
	 * true only when it recursed into a Container. A leaf, flag false or no support returns false.
	 */
	public static boolean uninstallRecursive(PrintStream printLn, Component component, boolean flag) {
		if(isSupported()) {
			log(printLn, strings[3]);
			component.setDropTarget(null);
			if ((flag) && ((component instanceof Container))) {
				Component[] components = ((Container)component).getComponents();
				for (int i = 0; i < components.length; i++)
					uninstallRecursive(printLn, components[i], flag);
				return true;
			}
			return false;
		}
		return false;
	}

	private static  TooManyListenersException listenerError(TooManyListenersException tooManyListenersException) {
		return tooManyListenersException;
	}

	static {
		//
		//	Decryption of constant strings
		//
		String[] s = new String[8];
		int si = 0;
		String encoded = "";
		int v  = encoded.length();
		char k = (char)25;
		int i = -1;
		int key = 30;
		int mode = -1;

		for (; ;) {
			String segment = encoded.substring(++i, i+k);
			char[] c = segment.toCharArray();
			int z = 0;
			do {
				int mask;
				switch (z % 7) {
					case 0: mask = 11; break;
					case 1: mask = 27; break;
					case 2: mask = 76; break;
					case 3: mask = 109; break;
					case 4: mask = 57; break;
					case 5: mask = 38; break;
					default: mask = 12; break;
				}
				c[z] ^= key ^ mask;
				z++;
			} while (z < c.length);

			s[si++] = new String(c).intern();
			i += k;
			if (i < v) {
				k = encoded.charAt(i);
				continue;
			}
			if (mode != 0) {
				//  Подготовка к дальнейшей расшифровке
				encoded = "";
				v  = encoded.length();
				k = (char)26;
				i = -1;
				key = 53;
				mode = 0;
				continue;
			}
			break;
		}
		strings = s;

		// Pure blue at 25% alpha, used by the default matte borders.
		highlightColor   = new Color(0.0f, 0.0f, 1.0f, 0.25f);
		commentPrefix    = "";
	}
} // FileDropper
