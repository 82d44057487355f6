package unnamed;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * The remote interface a running viewer offers to other programs over RMI.
 */
public interface MySurveyViewerRemote extends Remote {

    /**
     * Asks the viewer to run a command.
     *
     * @param arguments the command's parameters by name
     * @return whether the command was run
     */
    boolean call(Map<String, String> arguments) throws RemoteException;

    /**
     * Links the viewer to another one, that the calls are passed on to.
     *
     * @return whether the link was made
     */
    boolean link(MySurveyViewerRemote remote) throws RemoteException;
}
