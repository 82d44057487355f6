/*
 * Keeps a single running instance reachable over RMI on a fixed loopback port. start looks up the
 * registry, and if the service name is already bound it links to that stub, so later call
 * invocations are forwarded to the instance that owns it. Otherwise it creates the registry,
 * exports this object on the same port and binds it, so calls reach the local handler. A port
 * already held by something else shows a dialog and ends the process. stop unbinds a registry
 * entry only when this instance hosts the service.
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

public class ServiceLauncher implements MySurveyViewerRemote {

	/**
	 * Both the registry and the exported object use this port, through the same loopback socket
	 * factory.
	 */
	private static final int registryPort = 63987;
	/**
	 * Assigned from the decoded table in the static initializer.
	 */
	private static final String serviceName;
	
	/**
	 * Null before start, this when this instance hosts the service, or the stub of the hosting
	 * instance after link.
	 */
	private MySurveyViewerRemote remote;
	private RemoteCallHandler handler;
	
	@Override
	public boolean call (Map<String,String> arg) throws RemoteException {
		// Calls are handled locally when nothing is linked or this instance hosts; with no handler
		// set they return false.
		if (remote==null || remote==this) {
			if (handler != null) {
				Logs.logger.info(strings[1]);

				return handler.handle(arg);
			}
			return false;
		} else {
			// Forwards to the hosting instance, so a RemoteException from that side reaches the
			// caller.
			return remote.call(arg);
		}
	}
	
	public void setHandler (RemoteCallHandler handler) { this.handler = handler; }
	
	@Override
	public boolean link (MySurveyViewerRemote remote) throws RemoteException {
		this.remote = remote;	
		return true;
	}
	
	public boolean start () {
		Registry registry;
		boolean found = false;
		
		try {
			// getRegistry only builds a stub without connecting, so a missing registry shows up as
			// a failure of list below, which leaves the list empty and found false.
			registry = LocateRegistry.getRegistry(strings[3],registryPort);
			System.out.println(strings[12]);
			if (registry != null) {
				String[] list = new String[0];
				System.out.println(strings[4]);
			
				try {
					list = registry.list();
				} catch (RemoteException e) {
				}

				for (String u:list) {
					if (u.equals(serviceName)) { found = true; break; }
				}
			}
			
			if (found) {
				MySurveyViewerRemote stub = (MySurveyViewerRemote)registry.lookup(serviceName);
				if (stub != null) {
					System.out.println(new StringBuilder(strings[8]).append(stub).toString());
					
					link(stub);
				}
				
				return true;
			} else {
				registry = LocateRegistry.createRegistry(registryPort, LoopbackSocketFactory.INSTANCE, LoopbackSocketFactory.INSTANCE);
				// Sharing the registry's port works because both exports pass the same socket
				// factory instance.
				MySurveyViewerRemote stub = (MySurveyViewerRemote)UnicastRemoteObject.exportObject(this,registryPort, LoopbackSocketFactory.INSTANCE, LoopbackSocketFactory.INSTANCE);
				registry.bind(serviceName, stub);
				
				// From here on, call uses the local handler and stop may unbind.
				remote = this;
			}
		} catch (AccessException e) {
			System.err.println(strings[14]);
			System.err.println(Logs.trace(e));
		} catch (ExportException e) {
			// A BindException cause means the port is held by another process, so the user is told
			// and the process exits with status 1.
			if (e.getCause() instanceof BindException) {
				System.err.println(new StringBuilder(strings[6]).append(e.getMessage()).toString());
				
				CommandFrame parent = (handler != null)? handler.openWindow():null;
				JOptionPane.showMessageDialog(parent,strings[7]);
				System.exit(1);
			} else {
				System.err.println(new StringBuilder(strings[10]).append(e.getMessage()).toString());
				System.err.println(Logs.trace(e));
			}
		} catch (RemoteException e) {
			System.err.println(new StringBuilder(strings[11]).append(e.getMessage()).toString());
			System.err.println(Logs.trace(e));
		} catch (NotBoundException e) {
			System.err.println(strings[13]);
			System.err.println(Logs.trace(e));
		} catch (Exception e) {
			System.err.println(strings[5]);
			System.err.println(Logs.trace(e));
		}
		
		// Reached after hosting as well as after any failure, so true only means an existing
		// instance was found and linked.
		return false;
	}
	
	public void stop () {
		if (remote == this) try {
			LocateRegistry.getRegistry(strings[0],registryPort).unbind(strings[2]);
		} catch (RemoteException|NotBoundException e) {
			Logs.logger.debug(Logs.trace(e));
		}
	}
	
	static {
		// decodes the packed string table: two packed parts, each chunk XORed with the part's key and a 7-step mask
		String[] decoded = new String[15];
		int count = 0;
		String packed = "";
		int packedLength = packed.length();
		// The first chunk of each part has a fixed length; each later chunk's length is the
		// character just before it.
		int chunkLength = 9;
		int offset = -1;
		int key = 84;
		boolean lastPart = false;

		for (;;) {
			offset++;
			char[] chars = packed.substring(offset, offset + chunkLength).toCharArray();
			int ui = 0;
			do {
				int mask;
				switch (ui % 7) {
				case 0: mask = 89; break;
				case 1: mask = 108; break;
				case 2: mask = 45; break;
				case 3: mask = 9; break;
				case 4: mask = 81; break;
				case 5: mask = 92; break;
				default: mask = 58; break;
				}
				// The mask index restarts at zero for each chunk.
				chars[ui] = (char) (chars[ui] ^ (key ^ mask));
				ui++;
			} while (ui < chars.length);
			decoded[count++] = new String(chars).intern();

			offset += chunkLength;
			if (offset < packedLength) {
				chunkLength = packed.charAt(offset);
				continue;
			}
			// The loop ends once the second part is consumed.
			if (lastPart) break;

			lastPart = true;
			packed = "";
			packedLength = packed.length();
			chunkLength = 28;
			offset = -1;
			key = 19;
		}
		strings = decoded;
		serviceName = decoded[9];
	}

	private static final String[] strings;
}
