package Build390.LibraryRMI;

import Build390.MBABuild;
import Build390.MBBuildException;
import Build390.MBLibraryInfo;
import Build390.MBPBuild;
import Build390.MBPTFInfo;
import Build390.Service.FailedPTFSet;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

/**
 * Serializable state of service processing: PTF builds still in progress, APAR builds, finished
 * PTFs and sets, failed PTF sets, test accepts waiting on level commits and polling operations.
 * Only the list of currently processing requests is transient and is rebuilt empty on
 * deserialization.
 */
public class ServiceOperationsInfo implements Serializable {

    /**
     * Fixed so that instances serialized before fields were added still deserialize; readObject
     * fills in the fields that such older data leaves null.
     */
    static final long serialVersionUID = 7956207588096753186L;

    /**
     * Hashtable of PTFName->Build for PTFS
     */
    private Hashtable unfinishedPTFHash = new Hashtable();

    /**
     * Hashtable of "RELEASE||DEFECT"->Build for APARs
     */
    private Hashtable aparHash = new Hashtable();

    /**
     * Vector of PTFs that have been completed
     */
    private Vector finishedPTFs = new Vector();

    /**
     * Vector of Builds for PTF sets that have been finished.
     */
    private Vector finishedPTFSets = new Vector();

    /**
     * Vector containing a list of the service requests that are currently
     * being processed.
     */
    private transient Vector currentlyProcessingRequests = new Vector();

    /**
     * Hashtable containing a level that needs committing, along with
     * a list of TestAccept objects that are waiting on that level
     * to commit.
     */
    private Hashtable TestAcceptsPendingLevelCommit = new Hashtable();

    /**
     * A vector containing a list of the currently polling operations that
     * are being waited on.
     */
    private Vector currentPollingOperations = new Vector();

    /**
     * A HashTable that contains the PTFs that have failed and the corresponding
     * FailedPTFSet object. The PTF name is the key
     * and the value is the FailedPTFSet object.
     */
    private Hashtable failedPTFSets = new Hashtable();

    /**
     * Used during client part entry processing. Stores the metadata
     * for a part until it is applied. The key for the HashMap is a string
     * in the format Release||Defect||Path. The value is the HashSet of metadata.
     */
    private HashMap temporaryMetadataBuffer = new HashMap();

    /**
     * The set of tracks for which the track integrate exit is disabled.
     * The set of keys is formed as "$release|$track".
     */
    private Set trackIntegrateExitDisabled = new HashSet();


    // ---------- CONSTRUCTORS and INITIALIZATION ---------
    // ------------------------------------------------------------------------

    /**
     * Constructs an empty service operations info object.
     */
    public ServiceOperationsInfo() {
        // Nothing defined in this constructor
    }


    // --------------------------------------------
    // -------------- UTILITY METHODS -------------
    // --------------------------------------------

    void addUnfinishedPTF(Object ptfKey, MBPBuild thePTF) {

        // Use the library name as the "Library Username"
        // for the setup of the PTF
        MBLibraryInfo libInfo
                = thePTF.getSetup().getCurrentLibraryInfo();
        // The build's current library info is changed in place, so the library name becomes the
        // library username for every later use of this build's setup.
        libInfo.setLibraryUsername(libInfo.getLibraryName());

        // Add the PTF set to the hash table
        unfinishedPTFHash.put(ptfKey, thePTF);
    }


    /**
     * APARs are keyed as release + "||" + defect; getAPAR and clearAPAR must build the key the
     * same way or lookups miss.
     */
    void addAPAR(String release, String defect, MBABuild theAPAR) {

        // Use the library name as the "Library Username"
        // for the setup of the APAR
        MBLibraryInfo libInfo
                = theAPAR.getSetup().getCurrentLibraryInfo();
        libInfo.setLibraryUsername(libInfo.getLibraryName());

        // Add the APAR to the hash table
        aparHash.put((release + "||" + defect), theAPAR);
    }

    /**
     * Duplicates are detected with equals on the operation, so an operation already in the list is
     * not added twice and is not activated twice per pass.
     */
    void addPollingServiceOperation(PollingServiceOperation newOp) {

        // If the operation is not in the list already, add it.
        if (!currentPollingOperations.contains(newOp)) {
            currentPollingOperations.addElement(newOp);
        }
    }

    void removePollingServiceOperation(PollingServiceOperation deadOp) {

        currentPollingOperations.remove(deadOp);
    }

    /**
     * Each operation is activated in list order. The first MBBuildException stops the loop, and
     * later operations are not activated in this pass.
     */
    void activatePollingOperations(ServiceOperations serviceServer)
            throws MBBuildException {

        // Go through the list of polling operations and try to
        // activate each one in turn.
        for (int i = 0; i < currentPollingOperations.size(); i++) {

            PollingServiceOperation oneOp
                    = (PollingServiceOperation) currentPollingOperations.elementAt(i);

            oneOp.activateOperation(serviceServer);

        }
    }

    /**
     * The same test accept is added under every prereq level, so one accept can appear in several
     * vectors. It is never removed from them here.
     */
    void addAcceptPendingPreqLevelCommit(Vector prereqLevels, PendingTestAccept newAccept) {

        // For each prereq level in order
        for (int i = 0; i < prereqLevels.size(); i++) {

            // Find the vector of test accepts currently waiting on
            // that level to commit
            String onePrereq = (String) prereqLevels.elementAt(i);
            Vector dependentPTFs
                    = (Vector) TestAcceptsPendingLevelCommit.get(onePrereq);

            if (dependentPTFs == null) {

                // If nothing was waiting for that prereq level yet,
                // then create a new vector and add it to the hashtable
                dependentPTFs = new Vector();
                TestAcceptsPendingLevelCommit.put(onePrereq, dependentPTFs);
            }

            // Add the test accept to the list of test accepts
            // waiting on the arrival of the prereq level
            dependentPTFs.addElement(newAccept);
        }
    }

    /**
     * Returns null, not an empty vector, when nothing is waiting on the level. The live vector is
     * returned, so changes to it change this object's state.
     */
    public Vector getPendingAcceptsForLevel(String level) {
        return (Vector) TestAcceptsPendingLevelCommit.get(level);
    }

    public MBABuild getAPAR(String release, String defect) {
        return (MBABuild) aparHash.get(release + "||" + defect);
    }

    /**
     * Every PTF in the set maps to the same FailedPTFSet object, and each is dropped from the
     * unfinished builds, so getBuildForPTF returns null for it afterwards.
     */
    void addFailedPTFSet(FailedPTFSet newSet) {
        newSet.getPtfList();

        Iterator ptfInfoIterator = newSet.getPtfList().iterator();
        while (ptfInfoIterator.hasNext()) {
            MBPTFInfo oneInfo = (MBPTFInfo) ptfInfoIterator.next();
            failedPTFSets.put(oneInfo.getPTFName(), newSet);
            unfinishedPTFHash.remove(oneInfo.getPTFName());
        }
    }

    /**
     * Removes only the failed-set entries. PTFs that addFailedPTFSet dropped from the unfinished
     * builds are not restored.
     */
    void removeFailedPTFSet(FailedPTFSet deadSet) {
        Iterator ptfInfoIterator = deadSet.getPtfList().iterator();
        while (ptfInfoIterator.hasNext()) {
            MBPTFInfo oneInfo = (MBPTFInfo) ptfInfoIterator.next();
            failedPTFSets.remove(oneInfo.getPTFName());
        }
    }

    public FailedPTFSet getFailedPTFSet(String ptf) {
        return (FailedPTFSet) failedPTFSets.get(ptf);
    }

    /**
     * Returns the live table, so callers see and can change the stored failed sets.
     */
    public Hashtable getAllFailedPTFSets() {
        return failedPTFSets;
    }


    // --------------------------------------------
    // ---------------- ACCESSORS -----------------
    // --------------------------------------------

    /**
     * Remove the specified APAR from the list of APARs
     */
    void clearAPAR(String release, String defect) {
        aparHash.remove(release + "||" + defect);
    }

    /**
     * Returns null for a PTF that was never added or that was moved into a failed set.
     */
    public MBPBuild getBuildForPTF(String ptfName) {

        // Just return the build from the hashtable
        return (MBPBuild) unfinishedPTFHash.get(ptfName);
    }

    /**
     * A finished PTF is held in finishedPTFs until every PTF in its set has been recorded. The
     * set's build then moves to finishedPTFSets. The PTF must have a build in the unfinished
     * table, or ptfSet is null here.
     */
    void markPTFFinished(String ptfName) {

        // Get the PTF set from the hash,
        // check to see if all members are present already
        MBPBuild ptfSet = getBuildForPTF(ptfName);
        boolean wholeSetFinished = true;
        Iterator ptfIterator = ptfSet.getPtfSet().iterator();
        while (ptfIterator.hasNext()) {
            MBPTFInfo onePTF
                    = (MBPTFInfo) ptfIterator.next();
            // ptfName itself counts as finished here, so the call for the last member of a set
            // completes the set.
            wholeSetFinished &=
                    finishedPTFs.contains(onePTF.getPTFName())
                    || ptfName.equals(onePTF.getPTFName());
        }

        // If all the PTFS in a set are finished, then
        // remove them from the list and add the build to
        // the finished sets list
        if (wholeSetFinished) {

            Iterator ptfIterator1 = ptfSet.getPtfSet().iterator();
            while (ptfIterator1.hasNext()) {
                MBPTFInfo onePTF
                        = (MBPTFInfo) ptfIterator1.next();
                // Clears every member so finishedPTFs keeps only PTFs of sets that are still
                // incomplete. The build stays in the unfinished table.
                finishedPTFs.remove(onePTF.getPTFName());
            }

            finishedPTFSets.addElement(ptfSet);

        } else {

            // If not, then just add the PTF to the list of finished
            finishedPTFs.addElement(ptfName);
        }
    }

    /**
     * These three methods lock the vector itself so that the add, remove and contains calls do not
     * interleave across threads.
     */
    public void addCurrentlyProcessingRequest(String currentlyProcessing) {

        // Synchronize on the vector of currently processing requests
        // and then add the passed value
        synchronized (currentlyProcessingRequests) {
            currentlyProcessingRequests.addElement(currentlyProcessing);
        }
    }

    public void removeCurrentlyProcessingRequest(String currentlyProcessing) {

        // Synchronize on the vector of currently processing requests
        // and then remove the passed value
        synchronized (currentlyProcessingRequests) {
            currentlyProcessingRequests.remove(currentlyProcessing);
        }
    }

    /**
     * Compares with equals, so any string with the same text as a registered request counts as
     * being processed.
     */
    public boolean isRequestBeingProcessed(String testRequest) {

        // Check to see if this object is being processed. Do this
        // in a synchronized block
        boolean testResult = false;
        synchronized (currentlyProcessingRequests) {
            testResult = currentlyProcessingRequests.contains(testRequest);
        }
        return testResult;
    }


    /**
     * Key is release||defect||path. A second put for the same part replaces the earlier metadata
     * set.
     */
    void putMetadataInHash(String release, String defect, String path,
                           HashSet metadataForPart) {

        // Put the data into the buffer
        temporaryMetadataBuffer.put(release + "||" + defect + "||" + path,
                metadataForPart);
    }


    HashSet getMetadataFromHash(String release, String defect, String path) {

        // Get metadata and return
        return (HashSet) temporaryMetadataBuffer.get(release + "||" + defect + "||" + path);
    }

    void clearMetadataFromHash(String release, String defect, String path) {

        // Remove metadata from buffer
        temporaryMetadataBuffer.remove(release + "||" + defect + "||" + path);
    }


    /**
     * Uses a single "|" separator, unlike the "||" of the other keys. Adding a track twice or
     * removing an absent one leaves the set unchanged.
     */
    void setTrackIntegrateExitDisabled(String release, String track, boolean disabled) {

        if (disabled) {
            trackIntegrateExitDisabled.add(release + "|" + track);
        } else {
            trackIntegrateExitDisabled.remove(release + "|" + track);
        }
    }

    boolean isTrackIntegrateExitDisabled(String release, String track) {

        return trackIntegrateExitDisabled.contains(release + "|" + track);
    }

    /**
     * Read the object in. If any of the buffers read are null,
     * then create them again, and recreate the transient
     * list of currently processing requests.
     */

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {

        // Do the regular default read

        in.defaultReadObject();

        // If the vector of PollingServiceOperations isn't there,
        // then create it.
        if (currentPollingOperations == null) {
            // Fields that are null after the default read get empty collections, so later calls
            // never hit a null collection.
            currentPollingOperations = new Vector();
        }

        // If the temporary metadata buffer is null, initialize it.
        if (temporaryMetadataBuffer == null) {
            temporaryMetadataBuffer = new HashMap();
        }

        // If the disabled track integrate exit set is null, initialize it.
        if (trackIntegrateExitDisabled == null) {
            trackIntegrateExitDisabled = new HashSet();
        }

        // Recreate the currently processing requests field.
        currentlyProcessingRequests = new Vector();
    }

    /**
     * Debug dump of the held tables. Not synchronized, so it does not lock the processing-requests
     * vector.
     */
    public String toString() {

        String returnObject =
                "UnfinishedPTFS: " + unfinishedPTFHash + "\n\n";

        returnObject = returnObject +
                "apars: " + aparHash + "\n\n";

        returnObject = returnObject +
                "unfinshedPTFS: " + finishedPTFs + "\n\n";

        returnObject = returnObject +
                "finshedPTFS: " + finishedPTFs + "\n\n";

        returnObject = returnObject +
                "finishedSets: " + finishedPTFSets + "\n\n";

        returnObject = returnObject +
                "TestAcceptsPendingCommits: " + TestAcceptsPendingLevelCommit + "\n\n";

        returnObject = returnObject +
                "failedPTFSets: " + failedPTFSets + "\n\n";

        returnObject = returnObject +
                "currently: " + currentlyProcessingRequests + "\n\n";

        return returnObject;
    }


}
