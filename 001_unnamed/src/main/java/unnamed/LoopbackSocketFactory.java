package unnamed;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.rmi.server.RMIClientSocketFactory;
import java.rmi.server.RMIServerSocketFactory;

/**
 * The sockets of the RMI registry through which a later start of the program hands its options to
 * the running one ({@link ServiceLauncher}, {@link ViewerRemoteBridge}): they listen and connect on
 * this machine's loopback address only, so the registry is not reached from other machines.
 */
public final class LoopbackSocketFactory implements RMIServerSocketFactory, RMIClientSocketFactory, Serializable {

    /**
     * Serializable because the client factory travels inside the RMI stubs handed to the other
     * process.
     */
    private static final long serialVersionUID = 1L;

    public static final LoopbackSocketFactory INSTANCE = new LoopbackSocketFactory();

    @Override
    public ServerSocket createServerSocket(int port) throws IOException {
        // A backlog of 0 means the platform default. Binding to loopback keeps the port closed to
        // other machines.
        return new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        // The host argument is ignored, so a stub that names another host still connects to this
        // machine.
        return new Socket(InetAddress.getLoopbackAddress(), port);
    }

    /** All instances make the same sockets, so the registry and the exported objects share the port. */
    @Override
    public boolean equals(Object obj) {
        return obj != null && obj.getClass() == getClass();
    }

    @Override
    public int hashCode() {
        // Matches equals: every instance has the same hash.
        return getClass().hashCode();
    }
}
