/*
 * Starts the application from the console. It prints a startup message, loads native libraries
 * through ModelConverter and System.loadLibrary, then loads one more library, constructs
 * MainApplication and prints closing messages. Every message is read by index from a table that
 * the static initializer builds before main runs, so each index must match that table's order.
 * Link errors and other errors at either loading step stop startup.
 */
package unnamed;

import java.io.IOException;
import java.io.PrintStream;

public class Launcher {
	/**
	 * Set to null while the class initializes. At the end of main it becomes a new three-element
	 * zero array when Counter2.count() is 0. It is read and replaced through getState and
	 * setState.
	 */
	private static int[] state;

	public static void main(String[] arguments) {
		PrintStream out = System.out;
		out.println(Launcher.messages[9]);

		try {
			UnsatisfiedLinkError ex;
			if (!ModelConverter.loadNativeLibraries()) {
				ex = new UnsatisfiedLinkError(Launcher.messages[4]);
				throw ex;
			}
			System.loadLibrary(Launcher.messages[5]);
		} catch (UnsatisfiedLinkError nle) {
			// Each failure path prints an error and its stack trace, then waits for Enter so the
			// console can still be read. It exits with status 1 for link errors and 2 for any
			// other Error.
			System.err.println(Launcher.messages[10]);
			nle.printStackTrace(System.err);
			Launcher.waitForEnter();

			System.exit(1);
		} catch (Error ex) {
			System.err.println(Launcher.messages[3]);
			ex.printStackTrace(System.err);
			Launcher.waitForEnter();

			System.exit(2);
		}

		System.out.println(messages[11]);

		try {
			System.loadLibrary(Launcher.messages[0]);
		} catch (UnsatisfiedLinkError jle) {
			System.err.println(new StringBuilder(Launcher.messages[8]).append(jle).toString());
			jle.printStackTrace(System.err);
			Launcher.waitForEnter();

					System.exit(1);

			} catch (Error err) {
						System.err.println(Launcher.messages[1]);
						err.printStackTrace(System.err);
						Launcher.waitForEnter();

						System.exit(2);
			}

			new MainApplication();
			System.out.println(messages[2]);
			System.out.println();
			System.out.println(messages[6]);

			// Outside debug mode the console stays open until Enter is pressed.
			if (!DebugMode.isEnabled()) {
					Launcher.waitForEnter();
			}

			if (Counter2.count() == 0) {
					int[] initialState = new int[3];
					setState(initialState);
				}
	}

	/**
	 * An IOException while reading standard input is only logged at debug level, so callers go on
	 * to exit or finish normally.
	 */
	private static void waitForEnter() {
		try {
			System.out.println(Launcher.messages[7]);
			System.in.read();
		} catch (IOException e) {
			Log.logger.debug(Log.stackTrace(e));
		}
	}

	public static void setState(int[] state) {
		Launcher.state = state;
	}

	public static int[] getState() {
		return state;
	}

	/**
	 * Filled once by the static initializer below. main and waitForEnter read fixed indices 0 to
	 * 11.
	 */
	private static final String[] messages;

	static {
		String[] decoded = new String[12];
		int count = 0;
		String packed = "";
		int packedLength = "".length();
		setState(null);
		char chunkLength = '\t';
		int key = 75;
		boolean lastPart = false;
		int position = -1;
		// Messages are stored as length-prefixed chunks in two parts; every character is
		// XOR-masked with the part key and a rotating seven-entry table.
		while (true) {
			position++;
			char[] chars = packed.substring(position, position + chunkLength).toCharArray();
			int index = 0;
			do {
				int mask;
				switch (index % 7) {
					case 0:
						mask = 125;
						break;
					case 1:
						mask = 91;
						break;
					case 2:
						mask = 97;
						break;
					case 3:
						mask = 23;
						break;
					case 4:
						mask = 93;
						break;
					case 5:
						mask = 47;
						break;
					default:
						mask = 57;
						break;
				}
				chars[index] = (char) (chars[index] ^ (key ^ mask));
				index++;
			} while (index < chars.length);
			decoded[count++] = new String(chars).intern();
			position += chunkLength;
			if (position < packedLength) {
				chunkLength = packed.charAt(position);
			} else if (lastPart) {
				break;
			} else {
				packed = "";
				packedLength = "".length();
				chunkLength = 'D';
				key = 27;
				position = -1;
				lastPart = true;
			}
		}
		messages = decoded;
	}

	private static UnsatisfiedLinkError passThrough(UnsatisfiedLinkError  e) { return e;   }

}
