// Stand-in for the BPS service server (bpsstub.ServiceServer and its RMI interface); see the class comment.
package bpsstub;

import com.ibm.sdwb.bps.subsystem.service390.AparClosingText;
import com.ibm.sdwb.bps.subsystem.service390.AparHoldData;
import com.ibm.sdwb.bps.subsystem.service390.PartData;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.HashSet;

/**
 * Stand-in for the remote interface of the BPS service server: what Service390's static calls
 * send over RMI to ServiceServer, bound as NAME in the registry at the BpsProperty host and port.
 * Every failure on the server comes back as a RemoteException with a readable message.
 */
public interface ServiceRemote extends Remote {
    /** Name the server is bound under in its RMI registry. */
    String NAME = "Service390";

    boolean isPDTProcessingEnabled(String apar) throws RemoteException;
    void cancelPTF(String ptf, String comment) throws RemoteException;
    String getAPARName(String family, String cmvcRelease, String defect) throws RemoteException;
    String[][] getAPARNames(String family, String defect) throws RemoteException;
    SubmitterText getAparSubmitterText(String apar) throws RemoteException;
    String getIntegrityFlag(String apar) throws RemoteException;
    AparHoldData[] getHOLDData(String apar) throws RemoteException;
    AparHoldData[] getPartHOLDsForCmvcRelease(String family, String cmvcRelease) throws RemoteException;
    AparClosingText getClosingText(String apar) throws RemoteException;
    String getTestComments(String apar) throws RemoteException;
    String getRealPTF(String apar, String retainRel, String builder, String family) throws RemoteException;
    void requestCOPYSENT(String apars, String retainRel, String ptf) throws RemoteException;
    void s2updateAPAR(String apar, String status) throws RemoteException;
    String getDefectNameForAPAR(String apar) throws RemoteException;
    String getAPARAbstract(String apar) throws RemoteException;
    String getLibraryReleaseForRetainRelease(String retainRel, String retainComp) throws RemoteException;
    String getRetainComponentForAPAR(String apar) throws RemoteException;
    HashSet getRetainComponentsForRelease(String cmvcRelease, String family) throws RemoteException;
    void setModMacs(String apar, String modMacs, String uniqueKey, String family) throws RemoteException;
    void setLogicallyDependentAparsFor(String apar, String[] dependentApars) throws RemoteException;
    void setPartListForRelease(PartData[] parts) throws RemoteException;
    void setPartListForApar(String apar, PartData[] parts, boolean validate) throws RemoteException;
    void pullSpecificApars(String[] apars, String target, boolean replace) throws RemoteException;
}
