package com.mysurvey.rv3d.main.launch;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Map;

/**
 * Remote interface of a running viewer, bound in the local RMI registry: a second start of the
 * program hands its arguments to the first one through it.
 */
public interface MySurveyViewerRemote extends Remote {

    /** Passes a call's arguments to the viewer; true if it was handled. */
    boolean call(Map<String, String> args) throws RemoteException;

    /** Links this end to the remote viewer that further calls go to; true once linked. */
    boolean link(MySurveyViewerRemote remote) throws RemoteException;
}
