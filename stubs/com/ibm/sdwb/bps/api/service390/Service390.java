// Stand-in for the BPS service client API (bpsService390.jar); see the class comment.
package com.ibm.sdwb.bps.api.service390;

import bpsstub.ServiceRemote;
import bpsstub.SubmitterText;
import com.ibm.sdwb.bps.subsystem.service390.AparClosingText;
import com.ibm.sdwb.bps.subsystem.service390.AparHoldData;
import com.ibm.sdwb.bps.subsystem.service390.PartData;
import com.ibm.sdwb.bps.util.BpsProperty;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.rmi.ConnectException;
import java.rmi.NoSuchObjectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.util.HashSet;

/**
 * Stand-in for the BPS service client API (bpsService390.jar). lookupInRegistry finds the service
 * stand-in server (bpsstub.ServiceServer) in the RMI registry at the "bps.hostName" and
 * "bps.portNo" BpsProperty values; every other static call is answered by that server from its
 * tables. When the server is lost (restarted), a call looks it up once more and is retried; a
 * failed new lookup goes to the ReconnectHandler and the call fails.
 */
public class Service390 {
    private static ServiceRemote server = null;
    private static ReconnectHandler handler = null;

    /**
     * Looks up the service server. Throws NotBoundException when nothing is bound there, or when
     * nothing listens at the host and port.
     */
    public static void lookupInRegistry(ReconnectHandler reconnectHandler)
            throws RemoteException, NotBoundException {
        handler = reconnectHandler;
        final ServiceRemote[] target = {lookup()};
        server = (ServiceRemote) Proxy.newProxyInstance(ServiceRemote.class.getClassLoader(),
                new Class[] {ServiceRemote.class}, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                try {
                    return method.invoke(target[0], args);
                } catch (InvocationTargetException ite) {
                    Throwable lost = ite.getCause();
                    if (!(lost instanceof ConnectException || lost instanceof NoSuchObjectException)) {
                        throw lost;
                    }
                    try {
                        target[0] = lookup();
                    } catch (Exception e) {
                        if (handler != null) {
                            handler.exceptionInReconnect(e);
                        }
                        throw lost;
                    }
                }
                try {
                    return method.invoke(target[0], args);
                } catch (InvocationTargetException ite) {
                    throw ite.getCause();
                }
            }
        });
    }

    private static ServiceRemote lookup() throws RemoteException, NotBoundException {
        String host = BpsProperty.getValue("bps.hostName");
        String port = BpsProperty.getValue("bps.portNo");
        try {
            return (ServiceRemote) LocateRegistry.getRegistry(host, Integer.parseInt(port.trim()))
                .lookup(ServiceRemote.NAME);
        } catch (ConnectException e) {
            NotBoundException nbe = new NotBoundException("No BPS service server at " + host + ":" + port);
            nbe.initCause(e);
            throw nbe;
        }
    }

    private static ServiceRemote server() throws NotBoundException {
        if (server == null) {
            throw new NotBoundException("Not connected to the BPS service server; call lookupInRegistry first");
        }
        return server;
    }

    /** Forgets the connection to the service server. */
    public static void resetToNull() {
        server = null;
        handler = null;
    }

    public static boolean isPDTProcessingEnabled(String apar) throws RemoteException, NotBoundException {
        return server().isPDTProcessingEnabled(apar);
    }

    public static void cancelPTF(String ptf, String comment) throws RemoteException, NotBoundException {
        server().cancelPTF(ptf, comment);
    }

    /** The APAR of a defect in a family and CMVC release, "" when there is none. */
    public static String getAPARName(String family, String cmvcRelease, String defect)
            throws RemoteException, NotBoundException {
        return server().getAPARName(family, cmvcRelease, defect);
    }

    /** The APARs of a defect in a family: rows of {APAR, CMVC release}. */
    public static String[][] getAPARNames(String family, String defect) throws RemoteException, NotBoundException {
        return server().getAPARNames(family, defect);
    }

    public static SubmitterText getAparSubmitterText(String apar) throws RemoteException, NotBoundException {
        return server().getAparSubmitterText(apar);
    }

    public static String getIntegrityFlag(String apar) throws RemoteException, NotBoundException {
        return server().getIntegrityFlag(apar);
    }

    public static AparHoldData[] getHOLDData(String apar) throws RemoteException, NotBoundException {
        return server().getHOLDData(apar);
    }

    public static AparHoldData[] getPartHOLDsForCmvcRelease(String family, String cmvcRelease)
            throws RemoteException, NotBoundException {
        return server().getPartHOLDsForCmvcRelease(family, cmvcRelease);
    }

    /** The closing text of an APAR, null when it has none yet. */
    public static AparClosingText getClosingText(String apar) throws RemoteException, NotBoundException {
        return server().getClosingText(apar);
    }

    public static String getTestComments(String apar) throws RemoteException, NotBoundException {
        return server().getTestComments(apar);
    }

    /** The PTF of an APAR in a RETAIN release; a new one is handed out the first time. */
    public static String getRealPTF(String apar, String retainRel, String builder, String family)
            throws RemoteException, NotBoundException {
        return server().getRealPTF(apar, retainRel, builder, family);
    }

    /** Requests COPYSENT for the blank-separated APARs on a PTF. */
    public static void requestCOPYSENT(String apars, String retainRel, String ptf)
            throws RemoteException, NotBoundException {
        server().requestCOPYSENT(apars, retainRel, ptf);
    }

    public static void s2updateAPAR(String apar, String status) throws RemoteException, NotBoundException {
        server().s2updateAPAR(apar, status);
    }

    /** The defect of an APAR, "" when the APAR is not known. */
    public static String getDefectNameForAPAR(String apar) throws RemoteException, NotBoundException {
        return server().getDefectNameForAPAR(apar);
    }

    /** The abstract of an APAR, null when there is none. */
    public static String getAPARAbstract(String apar) throws RemoteException, NotBoundException {
        return server().getAPARAbstract(apar);
    }

    /** The CMVC release served by a RETAIN release and component, null when none is. */
    public static String getLibraryReleaseForRetainRelease(String retainRel, String retainComp)
            throws RemoteException, NotBoundException {
        return server().getLibraryReleaseForRetainRelease(retainRel, retainComp);
    }

    /** The RETAIN component of an APAR (or of a defect's APAR), "" when there is none. */
    public static String getRetainComponentForAPAR(String apar) throws RemoteException, NotBoundException {
        return server().getRetainComponentForAPAR(apar);
    }

    /** The RETAIN components of a CMVC release of the family pid. */
    public static HashSet getRetainComponentsForRelease(String cmvcRelease, String pid)
            throws RemoteException, NotBoundException {
        return server().getRetainComponentsForRelease(cmvcRelease, pid);
    }

    public static void setModMacs(String apar, String modMacs, String uniqueKey, String family)
            throws RemoteException, NotBoundException {
        server().setModMacs(apar, modMacs, uniqueKey, family);
    }

    public static void setLogicallyDependentAparsFor(String apar, String[] dependentApars)
            throws RemoteException, NotBoundException {
        server().setLogicallyDependentAparsFor(apar, dependentApars);
    }

    /** Replaces the shipped part list of each family and CMVC release named in parts. */
    public static void setPartListForRelease(PartData[] parts) throws RemoteException, NotBoundException {
        server().setPartListForRelease(parts);
    }

    /** Replaces the shipped part list of an APAR; validate requires each part in its release list. */
    public static void setPartListForApar(String apar, PartData[] parts, boolean validate)
            throws RemoteException, NotBoundException {
        server().setPartListForApar(apar, parts, validate);
    }

    /** Pulls the named APARs into target; blank names are skipped, unknown ones reported. */
    public static void pullSpecificApars(String[] apars, String target, boolean replace)
            throws RemoteException, NotBoundException {
        server().pullSpecificApars(apars, target, replace);
    }
}
