/*
 * Remote RMI interface for a lookup server: callers can ask it to quit, or pass it a file name or
 * a build or setup object together with a remote name string.
 */
package Build390;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface MBLookup extends Remote
{
    public void quitServer() throws RemoteException;

    public void copyObject( String remote, MBABuild  object ) throws RemoteException; 
    public void copyObject( String remote, MBPBuild  object ) throws RemoteException; 
    public void copyFile( String remote, String  file ) throws RemoteException;
    public void copyObject( String remote, MBSetup object ) throws RemoteException;
}
