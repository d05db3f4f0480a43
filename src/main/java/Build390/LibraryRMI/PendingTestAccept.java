package Build390.LibraryRMI;

import java.io.Serializable;

/**
 * For managing pending committals for levels that have been failed by test
 */

public class PendingTestAccept implements Serializable {
   // The release the failure occured in.
   private String release = null;
   // The name of the defect that must be accepted.
   private String defect = null;
   // The name of the environment to be accepted.
   private String environment = null;
   // Name of the tester to be accepted for.
   private String tester = null;
   // Flag showing whether this is an accept as opposed to a return.
   private boolean wasAccept = true;

   /**
    * The serialized form is stored to disk with the service state, so changing this value or the
    * field layout stops older saved queues from being read back.
    */
   static final long serialVersionUID = 3684164957707521338L;

   /**
    * The first argument becomes the defect name through setName. The flag always starts as an
    * accept, because no constructor argument or setter changes it.
    */
   public PendingTestAccept(String tempName, String tempRel,
         String tempEnvironment, String tempTester) {
      setName(tempName);
      release = tempRel;
      environment = tempEnvironment;
      tester = tempTester;
   }

   /***************************************************************************
    * Set the name of the defect that needs to be accepted.
    **************************************************************************/
   public void setName(String tempName) {
      defect = tempName;
   }

   /***************************************************************************
    * Set the name of the environment that needs to be accepted.
    **************************************************************************/
   public void setEnvironment(String tempEnv) {
      environment = tempEnv;
   }

   /***************************************************************************
    * Set the name of the tester that needs to be accepted.
    **************************************************************************/
   public void setTester(String tempTest) {
      tester = tempTest;
   }

   /***************************************************************************
    * Get the name of the defect to be accepted.
    **************************************************************************/
   public String getName() {
      return defect;
   }

   /***************************************************************************
    * Get the release of the defect to be accepted.
    **************************************************************************/
   public String getRelease() {
      return release;
   }

   /***************************************************************************
    * Get the name of the environment to be accepted.
    **************************************************************************/
   public String getEnvironment() {
      return environment;
   }

   /***************************************************************************
    * Get the name of the tester to be accepted.
    **************************************************************************/
   public String getTester() {
      return tester;
   }

   /***************************************************************************
    * Find out if this this is an accept as opposed to a return.
    *
    * @return boolean whether it is an accept.
    **************************************************************************/
   public boolean isAccept() {
      return wasAccept;
   }

   /***************************************************************************
    * Are two objects of this class equal.
    *
    * @return boolean whether the two objects are equal.
    **************************************************************************/
   public boolean equals(Object testOb) {
      // Equality uses only defect, release and the accept flag. Two entries that differ only in
      // environment or tester count as the same pending accept.
      if (testOb instanceof PendingTestAccept) {
         PendingTestAccept castOb = (PendingTestAccept) testOb;
         // This throws a NullPointerException if this object's defect is null. Release is compared
         // null-safely, so two null releases match.
         return (defect.equals(castOb.getName())
               && (wasAccept == castOb.isAccept()) && (release == null ? castOb
               .getRelease() == null : release.equals(castOb.getRelease())));
      }
      return false;
   }

   /***************************************************************************
    * Convert to a printable string.
    **************************************************************************/
   public String toString() {
      // Null fields print as the text "null" rather than failing.
      return (new StringBuffer().append("(defect=").append(defect)
            .append(", release=").append(release).append(", environment=")
            .append(environment).append(", tester=").append(tester).append(
                  ")")
            .toString());
   }

}
