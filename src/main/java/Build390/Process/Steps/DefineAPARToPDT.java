/*
 * Defines the build's APAR to the PDT by building a DEFAPAR host command and running it through
 * the inherited mainframe call methods. execute first reads the library info and service client
 * from the build's setup. It then appends one CREL keyword per release and gathers the distinct
 * prereq and coreq tracks that the library reports for the defect. Each track is turned into an
 * APAR name through the service client and appended as PRE or REQ keywords. A return code above 4,
 * or any "*ERROR*" entry in the print file, ends the step with a HostError. setFrame only has an
 * effect if it is called before execute.
 */
package Build390.Process.Steps;

import Build390.HostError;
import Build390.MBABuild;
import Build390.MBAnimationStatusWindow;
import Build390.MBBuildException;
import Build390.MBChkFileParser;
import Build390.MBLibrary;
import Build390.MBLibraryInfo;
import Build390.MBServiceClient;
import Build390.Process.AbstractProcess;
import Build390.ServiceError;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

public class DefineAPARToPDT extends MainframeCommunication
{
   static final long serialVersionUID = 1111111111111111L;
   private MBABuild build = null;

   /**
    * Iteration order of this set fixes the CREL numbering and the order of release suffixes in the
    * output header name.
    */
   private Set releasesToDefineAPAROn = null;

   /**
    * When this is non-null, execute skips the defect lookup and the empty-defect check, so the
    * defect can stay whatever the build holds, including null.
    */
   private MBAnimationStatusWindow thisFrame = null;

   /**
    * Base name of the output header; execute prefixes it with the build path and appends
    * "-release" for each release.
    */
   private static final String DEFAPAR = new String(
         "defapar");

   public DefineAPARToPDT(MBABuild tempBuild, Set tempReleases,
         AbstractProcess tempProc)
   {

      // The output location is passed as null here and is supplied later by
      // setOutputHeaderLocation in execute, once all releases are known.
      super(null, "Check Apar", tempProc);

      setVisibleToUser(false);
      setUndoBeforeRerun(false);

      build = tempBuild;
      releasesToDefineAPAROn = tempReleases;

   }

   public void setFrame(MBAnimationStatusWindow temp)
   {
      thisFrame = temp;

   }

   public void execute() throws MBBuildException
   {
      getLEP().LogSecondaryInfo(getFullName(), "Entry");

      String apar = build.getAparName();

      String release;
      MBLibrary lib = build.getSetup().GetLibrary(getLEP());
      MBLibraryInfo libInfo = build.getSetup().getCurrentLibraryInfo();
      libInfo.getLibraryAddressFullFormat();

      // This single build release, not each release in the set, is what every prereq and coreq
      // APAR lookup below uses.
      release = build.get_release();
      getStatusHandler().updateStatus("Lookup Service390 RMI server", false);
      MBServiceClient msc = build.getSetup().getServiceClient();

      // Family and address are quoted while the APAR is not, e.g. DEFAPAR FAMILY='F', FAMADR='A',
      // APAR=X, INTEGRTY=flag.
      String cmd = new String(
            "DEFAPAR FAMILY='" + libInfo.getLibraryName()
            + "', FAMADR='"
            + libInfo.getLibraryAddressMVSFormat() + "', APAR="
            + build.getAparName());
      cmd += ", INTEGRTY=" + build.getIntegrityFlag();

      String defect = build.getDefect();
      // A defect already on the build wins; the service client is asked only when it is null, and
      // an empty result means the APAR has no defect and is rejected.
      if (thisFrame == null)
      {
         if (defect == null)
         {
			defect = msc.getDefectNameForApar(apar);
         }

         if (defect.length() <= 0)
         {
            throw new ServiceError("The  APAR ="
                  + apar
                  + " is Not VALID.Because a Defect doesnt Exist in BPS  for the apar "
                  + apar);
         }
      }

      // An empty release set stops the step before any track lookup or host call.
      if (releasesToDefineAPAROn.isEmpty())
      {
         throw new ServiceError(
               "There is no applicable release found for " + defect);
      }
      else
      {

          Vector prereqVec = new Vector();
    	  getStatusHandler().updateStatus("Checking prereq tracks", false);
    	  Vector relPreVec = new Vector(); 
    	  Vector tempVec = new Vector();
    	  Vector relCoVec  = new Vector();
    	  Vector tempCoreqVec = new Vector();      
          String tempOutputHeader = build.getBuildPath() + DEFAPAR;
          // Releases r1 then r2 give ", CREL1='r1', CREL2='r2'" and an output header of buildPath
          // + "defapar-r1-r2".
          int index = 1;
          // collect the distinct prereq and coreq tracks of all releases
          Iterator releaseIterator = releasesToDefineAPAROn.iterator();
          while (releaseIterator.hasNext())
          {
             String oneRelease = (String) releaseIterator.next();
             cmd += ", CREL" + index + "='" + oneRelease + "'";
             tempOutputHeader += "-" + oneRelease;
           	 // Prereq tracks are merged across releases using contains, so duplicates are dropped
           	 // and the first-seen order is kept.
           	 relPreVec = lib.getPrereq( defect, oneRelease );

       		 for( int preIndex = 0; preIndex < relPreVec.size(); preIndex ++ )
       		 {
       			Object test = relPreVec.elementAt(preIndex);
       			if( !tempVec.contains(test) ){
       				tempVec.addElement(test);
       			}      
       		 }
        	 // Coreq tracks are merged the same way into their own list, independent of the
        	 // prereqs.
        	 relCoVec = lib.getCoreq( defect, oneRelease );
     		 for( int coIndex = 0; coIndex < relCoVec.size(); coIndex ++ )
     		 {
     			Object test = relCoVec.elementAt(coIndex);
     			if( !tempCoreqVec.contains(test) ){
     				tempCoreqVec.addElement(test);
     			}      
     		 }

             index++;
          }

    	  getStatusHandler().updateStatus("Checking coreq tracks", false);
    	  // apar is reused as the lookup result from here on; the status message at the end reads
    	  // the name from the build again.
    	  apar = null;
    	  String prereq = null;
          // num counts only the APAR names actually appended, so PRE numbering stays contiguous:
          // tracks t1→"" and t2→"A1" yield just PRE1=A1.
          int num = 1;
          for( int i=0;i<tempVec.size(); i++ )
          {
    	   getStatusHandler().updateStatus("Getting APAR Name for PREREQ from Service390 RMI server", false);     
    	   prereq = tempVec.elementAt(i).toString();
    	   try {
			  getLEP().LogPrimaryInfo(
						"Debug:",
						"BPS: getAparName(" + libInfo.getLibraryName()
						+ ", " + release + ", " + prereq + ")", true);
			  // Any exception from the lookup is replaced by a ServiceError that names the track.
			  apar = msc.getAparName(libInfo.getLibraryName(), release, prereq);
			  getLEP().LogPrimaryInfo(
						"Debug:",
						"BPS: AparName = " + apar, true);
    	   } catch (Exception e ) {
			  throw new ServiceError("There was an error getting the APAR name for prereq, " + prereq );
		   }

		   // A null name aborts the whole step, while an empty name is only skipped by the next
		   // test.
		   if (apar == null) throw new ServiceError("Prereq apar " + prereq + " was not found");
           if( apar != null && apar.length() > 0)
           {
              prereqVec.addElement(apar);
              cmd += ", PRE" + num + "=" + apar;
              num ++;
           }
          }

          Vector coreqVec = new Vector();
          apar = null;
          String coreq = null;
          int num1 = 1;
          for( int i=0; i<tempCoreqVec.size(); i++ )
          {
    		  getStatusHandler().updateStatus("Getting APAR name for COREQ from Service390 RMI server", false);     
			  coreq = tempCoreqVec.elementAt(i).toString();
    		  try {
				  getLEP().LogPrimaryInfo(
							"Debug:",
							"BPS: getAparName(" + libInfo.getLibraryName()
							+ ", " + release + ", " + coreq + ")", true);
    			  apar = msc.getAparName(libInfo.getLibraryName(), release, coreq);
				  getLEP().LogPrimaryInfo(
							"Debug:",
							"BPS: AparName = " + apar, true);
    		   } catch (Exception e ) {
				  throw new ServiceError("There was an error getting the APAR name for coreq, " + coreq );
			  }

    		  // As in the prereq loop, an empty coreq name is skipped and not added as a REQ keyword.
    		  if (apar == null) throw new ServiceError("Coreq Apar " + coreq + " not found");
	          if( apar != null && apar.length() > 0)
	          {
	             coreqVec.addElement(apar);
	             cmd += ", REQ" + num1 + "=" + apar;
	             num1 ++;
	          }

          }
          // Set only after every release suffix has been appended to the header name.
          setOutputHeaderLocation(tempOutputHeader);

      }

      createMainframeCall(cmd, "Defining APAR", true, build.getSetup());

      runMainframeCall();
      // A return code of 4 or less still goes on to the print-file scan below.
      if (getReturnCode() > 4)
      {
         throw new HostError("Error in defining APAR, see the file for detail, "
               + getPrintFile().getAbsolutePath());
      }

      // The print file is scanned even on a low return code, and a single "*ERROR*" entry is
      // enough to fail.
      MBChkFileParser parsedChk = new MBChkFileParser(getPrintFile(), getLEP());
      Set errorHash = parsedChk.getTableEntriesContaining("*ERROR*");
      if (!errorHash.isEmpty())
      {
         throw new HostError("There were errors in the output file "
               + getPrintFile().getAbsolutePath());
      }
      else
      {
         getStatusHandler().updateStatus(
               "successfully defined Apar, " + build.getAparName() + " to PDT ",
               false);

      }

   }
}
