/*
 * Lets processes share one command receiver through an RMI registry on a fixed port. The first
 * process creates the registry, exports itself and binds under registryName; later processes find
 * the listed name and link to the exported object as their peer. call() then forwards command
 * arguments to that peer, or passes them to the local AppContext5 handler when this object is the
 * host. unbind2() removes the binding again, but only in the host.
 */
package unnamed;

import com.mysurvey.rv3d.main.launch.MySurveyViewerRemote;

import java.net.BindException;
import java.rmi.AccessException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Map;

import javax.swing.JOptionPane;

public class ViewerRemoteBridge implements MySurveyViewerRemote {

	/**
	 * Filled by the static block from two length-prefixed blocks. Each char is XORed with base ^
	 * key, where base is 120 for the first block and 76 for the second, and key cycles by pos % 7.
	 */
	private static final String[] lookupStrings;
	static {
		String[] decoded = new String[15];
		int count = 0;
		String encoded = "";
		int length = "".length();
		char partLength = '\u0011';
		int offset = -1;
		int base = 120;
		boolean secondPart = false;
		while (true) {
			offset++;
			char[] chars = encoded.substring(offset, offset + partLength).toCharArray();
			int pos = 0;
			do {
				int key;
				switch (pos % 7) {
				case 0:
					key = 69;
					break;
				case 1:
					key = 20;
					break;
				case 2:
					key = 52;
					break;
				case 3:
					key = 10;
					break;
				case 4:
					key = 127;
					break;
				case 5:
					key = 44;
					break;
				default:
					key = 84;
					break;
				}
				chars[pos] = (char) (chars[pos] ^ (base ^ key));
				pos++;
			} while (pos < chars.length);
			decoded[count++] = new String(chars).intern();
			// each further part is prefixed by its length; a second block uses another base key
			if ((offset += partLength) < length) {
				partLength = encoded.charAt(offset);
			} else if (!secondPart) {
				secondPart = true;
				encoded = "";
				length = "".length();
				partLength = '\u001c';
				offset = -1;
				base = 76;
			} else {
				break;
			}
		}
		lookupStrings = decoded;
		// Assigned here even though the field is declared below; a static initializer may assign a
		// blank final field declared later.
		registryName = lookupStrings[1];
	}
	
	private static final String registryName;
	
	/**
	 * The same port is used to look up the registry, to create it and to export this object, so
	 * every process meets at one place.
	 */
	private static final int PORT = 63987;
	/**
	 * The object that call() forwards to. It is set to this once this process hosts the registry,
	 * and it stays null until startOrConnect or link sets it.
	 */
	private MySurveyViewerRemote peer;
	private AppContext5 handler;
	
	public boolean call(Map<String, String> cmdArgs) throws RemoteException {
		try {
			// The peer != this test stops the host from forwarding to itself in an endless loop;
			// the host falls through to the handler instead.
			if (peer != null && peer != this) {
				return peer.call(cmdArgs);
			} else if (handler != null) {
				Log.logger.info(lookupStrings[2]);
				return handler.handle(cmdArgs);
			}
		} catch (RemoteException e) {
			throw e;
		}
		// handler == null
		// can not do anything yet...
		return false;
	}
	
	public void setHandler(AppContext5 handler) {
		this.handler = handler;
	}

	/**
	 * Replaces any earlier peer and always reports success.
	 */
	public boolean link(MySurveyViewerRemote peer) throws RemoteException {
		this.peer = peer;
		return true;
	}

	/**
	 * Returns true only when an existing registration was found and looked up. After becoming the
	 * host, or after any caught failure, it returns false.
	 */
	public boolean startOrConnect() {
		try {
			Registry registry = null;
			boolean registryFound = false;
			boolean isRetry = Flags4.isRetryEnabled();
			try {
				registry = LocateRegistry.getRegistry(lookupStrings[6], PORT);
				System.out.println(lookupStrings[7]);
				String[] regList = new String[0];
				if (registry != null) {
					System.out.println(lookupStrings[3]);
					try {
						regList = registry.list();
					} catch (RemoteException e) {
						// registry not reachable, treat as empty
					}
					// with isRetry set, the first entry is checked unconditionally and every entry is scanned
					if (isRetry || regList.length > 0) {
						int index = 0;
						do {
							if (regList[index].equals(lookupStrings[8])) {
								registryFound = true;
								if (!isRetry) {
									break;
								}
							}
							index++;
						} while (index < regList.length);
					}
				}
				if (registryFound) {
					MySurveyViewerRemote viewer = (MySurveyViewerRemote) registry.lookup(registryName);
					if (viewer != null) {
						System.out.println(lookupStrings[4] + viewer);
						link(viewer);
					}
					return true;
				} else {
					Registry r2 = LocateRegistry.createRegistry(PORT, LoopbackSocketFactory.INSTANCE, LoopbackSocketFactory.INSTANCE);
					MySurveyViewerRemote obj = (MySurveyViewerRemote) UnicastRemoteObject.exportObject(this, PORT, LoopbackSocketFactory.INSTANCE, LoopbackSocketFactory.INSTANCE);
					r2.bind(registryName, obj);
					// Marks this process as host; both call() and unbind2() test for this.
					peer = this;
				}
			} catch (AccessException e) {
				// AccessException and ExportException are caught before RemoteException because
				// both extend it, and the order decides which message is printed.
				System.err.println(lookupStrings[14]);
				System.err.println(Log.stackTraceOf(e));
			} catch (ExportException e) {
				// A BindException cause means the port is already in use. The dialog is parented
				// to the handler's frame when a handler is set, and then the JVM exits with status
				// 1.
				if (e.getCause() instanceof BindException) {
					System.err.println(lookupStrings[5] + e.getMessage());
					final java.awt.Frame frame = (handler != null ? handler.getFrame() : null);
					JOptionPane.showMessageDialog(frame, lookupStrings[11]);
					System.exit(1);
					if (!isRetry) {
						return false;
					}
				}
				System.err.println(lookupStrings[9] + e.getMessage());
				System.err.println(Log.stackTraceOf(e));
			} catch (RemoteException e) {
				System.err.println(lookupStrings[10] + e.getMessage());
				System.err.println(Log.stackTraceOf(e));
			} catch (NotBoundException e) {
				// registry.lookup throws this when registryName is not bound in the registry that
				// was found.
				System.err.println(lookupStrings[13]);
				System.err.println(Log.stackTraceOf(e));
			} catch (Exception e) {
				System.err.println(lookupStrings[0]);
				System.err.println(Log.stackTraceOf(e));
			}
		} catch (Throwable e) {
			throw e;
		}
		return false;
	}
	
	public void unbind2() {
		// Only the host unbinds, since a linked process bound nothing. A missing registry or
		// binding is only logged at debug level.
		if (peer == this) {
			try {
				Registry registry = LocateRegistry.getRegistry(lookupStrings[12], 
						PORT);
				// lookupStrings[1] is the string held in registryName, so this removes the binding
				// made in startOrConnect.
				registry.unbind(lookupStrings[1]);
			} catch (RemoteException | NotBoundException e) {
				Log.logger.debug(Log.stackTraceOf(e));
			}
		}
	}
	
}
