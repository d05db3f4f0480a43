/*
 * Serves one client connection per thread by reading a single command line, choosing a handler
 * from its leading keyword, and passing the KEY=value tokens on that line to a Build390 process
 * object. Each process object also gets the shared service server and a log event processor.
 * Replies go back through one socket writer field, which run sets up before any handler runs and
 * flushes or closes at the end. When a process fails, most handlers query the database for an
 * owner's or tester's email address, mail the stack trace there, and rethrow. The rethrown failure
 * reaches run's catch, which writes an "ExitError:" report to both the server log and the socket.
 */
package Build390.LibraryRMI;

import Build390.HostError;
import Build390.LogProcess.LogEventFileListener;
import Build390.LogProcess.LogEventProcessor;
import Build390.MBABuild;
import Build390.MBBuildException;
import Build390.MBConstants;
import Build390.MBGlobals;
import Build390.MBPBuild;
import Build390.MBUtilities;
import Build390.Process.FileCheckinPre;
import Build390.Process.FixCompletePost;
import Build390.Process.FixCompletePre;
import Build390.Process.LevelCommit;
import Build390.Process.PrimeClosingText;
import Build390.Process.TestRecordAccept;
import Build390.Process.TestRecordReject;
import Build390.Process.TrackCreatePre;
import Build390.Process.TrackFix;
import Build390.Process.TrackIntegrate;
import Build390.Process.TrackIntegratePre;
import Build390.Process.TrackReview;
import Build390.ServiceError;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.Socket;
import java.rmi.RemoteException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Handles exactly one request: run reads only the first line of the socket, dispatches it, then
 * closes the socket on both the normal and the error path.
 */
public class ServiceRequestHandlerThread extends Thread {

    /**
     * The accepted connection; run closes it after the handler returns or after reporting a
     * failure.
     */
    private Socket requestSocket = null;

    /**
     * Source of every lookup the handlers need: database queries, service-op build info, CMVC
     * config settings, PDT checks and the server log.
     */
    private ServiceOperations serviceServer = null;

    /**
     * Assigned in run before dispatch and written to by the handlers (QUEUED: or ERROR: replies)
     * and by sendAndLog (ExitError: text); nothing reaches the client until run flushes or closes
     * it.
     */
    private PrintWriter sockWriter = null;
    
    /**
     * Passed into every process object so the events they raise go to the file listener added in
     * the constructor.
     */
    private LogEventProcessor lep = null;

    /**
     * Only wires up logging; the log file is Build390_path followed by LOGFILEPATH, and no socket
     * I/O happens until run.
     */
    public ServiceRequestHandlerThread(Socket tempSock, ServiceOperations tempLib) {
        requestSocket = tempSock;
        serviceServer = tempLib;
        lep = new LogEventProcessor();
        lep.addEventListener(new LogEventFileListener(MBGlobals.Build390_path +  MBConstants.LOGFILEPATH));
    }

    /**
     * A null first line, meaning the client closed without sending anything, skips dispatch and
     * goes straight to flush and close with an empty reply.
     */
    public void run() {
        BufferedReader sockReader;
        String firstLine = null;
        try {
            sockReader = new BufferedReader(new InputStreamReader(requestSocket.getInputStream()));
            sockWriter = new PrintWriter(new OutputStreamWriter(requestSocket.getOutputStream()));
            firstLine = sockReader.readLine();
            if (firstLine != null) {
                // Trimming lets leading blanks before the keyword still match; matching is
                // case-insensitive through toUpperCase, but each handler tokenises the untouched
                // trimmed line.
                firstLine = firstLine.trim();
                // Matching is by prefix, so any line that starts with a keyword is accepted, e.g.
                // "testaccept DEFECT=123 RELEASE=r1" goes to handleTestAccept.
                if (firstLine.toUpperCase().startsWith("TESTACCEPT")) {
                    // true marks an accept; TESTABSTAIN below goes through the same handler with
                    // false.
                    handleTestAccept(firstLine,true);
                } else if (firstLine.toUpperCase().startsWith("TESTABSTAIN")) {
                	handleTestAccept(firstLine,false);
                } else if (firstLine.toUpperCase().startsWith("TESTREJECT")) {
                    handleTestReject(firstLine);
                } else if (firstLine.toUpperCase().startsWith("LEVELCOMMIT")) {
                    handleLevelCommit(firstLine);
                } else if (firstLine.toUpperCase().startsWith("TRACKREVIEW")) {
                    handleTrackReview(firstLine);
                } else if (firstLine.toUpperCase().startsWith("TRACKFIX")) {
                    handleTrackFix(firstLine);
                } else if (firstLine.toUpperCase().startsWith("TRACKINTEGRATEPRE")) {
                    handleTrackIntegratePre(firstLine);
                } else if (firstLine.toUpperCase().startsWith("TRACKINTEGRATE")) {
                    handleTrackIntegrate(firstLine);
                } else if (firstLine.toUpperCase().startsWith("FIXCOMPLETEPRE")) {
                    handleFixCompletePre(firstLine);
                } else if (firstLine.toUpperCase().startsWith("FIXCOMPLETEPOST")) {
                	handleFixCompletePost(firstLine);
                } else if (firstLine.toUpperCase().startsWith("TRACKCREATEPRE")) {
                    handleTrackCreatePre(firstLine);
                } else if (firstLine.toUpperCase().startsWith("FILECHECKIN")) {
                	handleFileCheckinPre(firstLine);
                } else if (firstLine.toUpperCase().startsWith("PREPCLOSINGTEXT")) {
                	handlePrepClosingText(firstLine);
                }
            }
            // Also reached for lines matching no keyword, which get an empty reply; a handler that
            // returns normally has its replies sent by this flush.
            sockWriter.flush();
            requestSocket.close();
        } catch (Exception ioe) {
            // Any failure ends here, including the exceptions processException always throws after
            // mailing, so the client gets an ExitError block as well as any mail.
            sendAndLog(ioe);
            try {
                // Closing the writer flushes the ExitError text written just above before the
                // socket is closed.
                sockWriter.close();
                requestSocket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    
    /**
     * Reads LEVEL= and RELEASE= and runs a LevelCommit for that level. On failure the level
     * owner's address is looked up. The finally block means processException runs even if that
     * lookup throws; in that case emailAddress stays null, nothing is mailed, and
     * processException's exception replaces the lookup's.
     */
    private void handleLevelCommit(String firstLine) throws MBBuildException, RemoteException {
    	String level = null;
        String release = null;
        String emailAddress = null;
        try {
	        String levelKeyword = "LEVEL=";
	        String releaseKeyword = "RELEASE=";
	        StringTokenizer lineToke = new StringTokenizer(firstLine);
	        String testToke = null;
	        while (lineToke.hasMoreElements()) {
	            testToke = lineToke.nextToken();
	            // Keywords are compared upper-cased, but values keep their original case:
	            // "level=Abc1" yields level "Abc1". A repeated keyword overwrites the earlier
	            // value, and a missing one leaves the value null, which is passed on as is.
	            if (testToke.toUpperCase().startsWith(levelKeyword)) {
	                level = testToke.substring(levelKeyword.length(), testToke.length());
	            } else if (testToke.toUpperCase().startsWith(releaseKeyword)) {
	               // substring starts right after the keyword, e.g. "RELEASE=r1" with the
	               // 8-character keyword gives "r1".
	               release = testToke.substring(releaseKeyword.length(),	testToke.length());
	            } 
	        }
	        LevelCommit commitOp = new LevelCommit(release,level,serviceServer, lep);
	        commitOp.performActions();
        } catch (Exception e) {
        	try {
                emailAddress = getLevelOwnerEmail(release,level);
        	} finally {
                processException(emailAddress,e,release);        		
        	}
        }
    }
    
    /**
     * Resolves the defect to the level (ptf) holding it in the release, then to the build recorded
     * for that ptf. With a build, TestRecordAccept runs with isAccept telling accept from abstain,
     * and any pending level commits are reported as QUEUED:. Without a build, an ERROR: reply is
     * sent only when isPDTApar holds for the defect; otherwise the request ends silently.
     */
    private void handleTestAccept(String firstLine, boolean isAccept) throws MBBuildException, RemoteException {
        String defectKeyword = "DEFECT=";
        String releaseKeyword = "RELEASE=";
        String environmentKeyword = "ENVIRONMENT=";
        String testerKeyword = "TESTER=";
        String defect = null;
        String release = null;
        String tester = null;
        String environment = null;
        String emailAddress = null;
        try {
        StringTokenizer lineToke = new StringTokenizer(firstLine);
        String testToke = null;
        while (lineToke.hasMoreElements()) {
            testToke = lineToke.nextToken();
            if (testToke.toUpperCase().startsWith(defectKeyword)) {
                defect = testToke.substring(defectKeyword.length(), testToke.length());
            } else if (testToke.toUpperCase().startsWith(releaseKeyword)) {
                release = testToke.substring(releaseKeyword.length(),testToke.length());
            } else if (testToke.toUpperCase().startsWith(environmentKeyword)) {
                environment = testToke.substring(environmentKeyword.length(), testToke.length());          
            } else if (testToke.toUpperCase().startsWith(testerKeyword)) {
                tester = testToke.substring(testerKeyword.length(), testToke.length());
            }
        }
        // Uses only the first matching level; if the defect is in no level of the release, the
        // query result is empty, elementAt(0) throws, and the catch below handles it.
        String ptf = getLevelForTrackAndRelease(release,defect);
        MBPBuild build = serviceServer.getServiceOpInfo().getBuildForPTF(ptf);
        if (build != null) {
	        TestRecordAccept acceptProcess = new TestRecordAccept(release,defect,tester,environment,isAccept,build,serviceServer, lep);
	        acceptProcess.handleAccept();
	        // A null from getPendingLevelCommits means nothing was queued, so the client gets no
	        // QUEUED: line.
	        if (acceptProcess.getPendingLevelCommits() != null) {
	        	sockWriter.write("QUEUED:"+acceptProcess.getPendingLevelCommits());
	        }
        } else {       
        	if (serviceServer.isPDTApar(defect)) {
        		sockWriter.write("ERROR:The ptf "+ptf+" was not found on the server.  Please reload it from the client on which it was built.");
        	}
        }
        }catch (Exception e) {
        	try {
                // Failure mail goes to the tester, whose address is looked up by login name.
                emailAddress = getLoginAddress(tester);
        	} finally {
                processException(emailAddress,e,release);        		
        	}
        }
    }
    
    /**
     * Same lookup path as handleTestAccept. The tester value is used only to choose the mail
     * recipient, since TestRecordReject is not given it, and a successful reject sends no reply.
     */
    private void handleTestReject(String firstLine) throws MBBuildException, RemoteException {
        String defectKeyword = "DEFECT=";
        String releaseKeyword = "RELEASE=";
        String environmentKeyword = "ENVIRONMENT=";
        String testerKeyword = "TESTER=";
        String defect = null;
        String release = null;
        String environment = null;
        String tester = null;
        String emailAddress = null;
        try {
	        StringTokenizer lineToke = new StringTokenizer(firstLine);
	        String testToke = null;
	        while (lineToke.hasMoreElements()) {
	            testToke = lineToke.nextToken();
	            if (testToke.toUpperCase().startsWith(defectKeyword)) {
	                defect = testToke.substring(defectKeyword.length(), testToke.length());
	            } else if (testToke.toUpperCase().startsWith(environmentKeyword)) {
	                environment = testToke.substring(environmentKeyword.length(), testToke.length());
	            } else if (testToke.toUpperCase().startsWith(releaseKeyword)) {
	                release = testToke.substring(releaseKeyword.length(), testToke.length());
	            }  else if (testToke.toUpperCase().startsWith(testerKeyword)) {
	                tester = testToke.substring(testerKeyword.length(), testToke.length());
	            }
	        }
	        // An empty level lookup throws here and is reported through the catch below, like any
	        // other failure.
	        String ptf = getLevelForTrackAndRelease(release,defect);
	        MBPBuild build = serviceServer.getServiceOpInfo().getBuildForPTF(ptf);
	        if (build != null) {
	        	TestRecordReject rejectProcess = new TestRecordReject(release,defect,environment,build,serviceServer, lep);
	        	rejectProcess.handleReject();
	        } else {       
	        	if (serviceServer.isPDTApar(defect)) {
	        		sockWriter.write("ERROR:The ptf "+ptf+" was not found on the server.  Please reload it from the client on which it was built.");
	        	}
	        }	        	
	        }catch (Exception e) {
	        	try {
                    emailAddress = getLoginAddress(tester);
	        	} finally {
	                processException(emailAddress,e,release);        		
	        	}
        }
    }
    
    /**
     * Finds the APAR build by release and defect and runs TrackReview on it. A missing build
     * produces an ERROR: reply naming the apar and release, but only for PDT apars.
     */
    private void handleTrackReview(String firstLine) throws MBBuildException, RemoteException {
        String defectKeyword = "DEFECT=";
        String releaseKeyword = "RELEASE=";
        String defect = null;
        String release = null;
        try {
	        StringTokenizer lineToke = new StringTokenizer(firstLine);
	        String testToke = null;
	        while (lineToke.hasMoreElements()) {
	            testToke = lineToke.nextToken();
	            if (testToke.toUpperCase().startsWith(defectKeyword)) {
	                defect = testToke.substring(defectKeyword.length(), testToke.length());
	            } else if (testToke.toUpperCase().startsWith(releaseKeyword)) {
	               release = testToke.substring(releaseKeyword.length(),testToke.length());
	            }
	        }
	        MBABuild build = serviceServer.getServiceOpInfo().getAPAR(release,defect);
            if (build != null) {
                TrackReview reviewProcess = new TrackReview(build,serviceServer,lep);
                reviewProcess.handleReview();
            } else {       
            	if (serviceServer.isPDTApar(defect)) {
            		sockWriter.write("ERROR:The apar "+defect+" for release "+release+" was not found on the server.  Please reload it from the client on which it was built.");
                }
            }
        } catch (Exception e) {
        	String emailAddress = null;
        	try {
                // Here a failing address lookup is caught and printed to stderr, so
                // processException still reports the original failure, just without sending mail.
                emailAddress = getDefectOwnerEmail(release,defect);
        	} catch (Exception e2) {
        		e2.printStackTrace();
        	} finally {
                processException(emailAddress,e,release);        		
        	}
        }
    }

    
    /**
     * Runs TrackFix on the APAR build for the release and defect. Unlike review, a missing build
     * ends the request with no reply at all, PDT apar or not.
     */
    private void handleTrackFix(String firstLine) throws MBBuildException, RemoteException {
        String defectKeyword = "DEFECT=";
        String releaseKeyword = "RELEASE=";
        String defect = null;
        String release = null;
        try {
	        StringTokenizer lineToke = new StringTokenizer(firstLine);
	        String testToke = null;
	        while (lineToke.hasMoreElements()) {
	            testToke = lineToke.nextToken();
	            if (testToke.toUpperCase().startsWith(defectKeyword)) {
	                defect = testToke.substring(defectKeyword.length(), testToke.length());
	            } else if (testToke.toUpperCase().startsWith(releaseKeyword)) {
	                release = testToke.substring(releaseKeyword.length(),testToke.length());
	            }
	        }	        
	        MBABuild build = serviceServer.getServiceOpInfo().getAPAR(release,defect);
            if (build != null) {
                TrackFix fixProcess = new TrackFix(build,serviceServer,lep);
                fixProcess.handleFix();
    	    }
        } catch (Exception e) {
        	String emailAddress = null;
        	try {
                emailAddress = getDefectOwnerEmail(release,defect);
        	} finally {
                processException(emailAddress,e,release);        		
        	}
        }
    }
    
    /**
     * Hands the raw defect and release straight to TrackIntegratePre, with no build lookup first;
     * on failure the defect owner is mailed and the exception rethrown.
     */
    private void handleTrackIntegratePre(String firstLine) throws MBBuildException, RemoteException {
        String defectKeyword = "DEFECT=";
        String releaseKeyword = "RELEASE=";
        String defect = null;
        String release = null;
        try {
	        StringTokenizer lineToke = new StringTokenizer(firstLine);
	        String testToke = null;
	        while (lineToke.hasMoreElements()) {
	            testToke = lineToke.nextToken();
	            if (testToke.toUpperCase().startsWith(defectKeyword)) {
	                defect = testToke.substring(defectKeyword.length(),	testToke.length());
	            } else if (testToke.toUpperCase().startsWith(releaseKeyword)) {
	                release = testToke.substring(releaseKeyword.length(), testToke.length());
	            }
	        }
	        TrackIntegratePre integratePre = new TrackIntegratePre(defect,release,serviceServer, lep);
	        integratePre.checkIntegrate();
        } catch (Exception e) {
        	String emailAddress = null;
        	try {
                emailAddress = getDefectOwnerEmail(release,defect);
        	} finally {
                processException(emailAddress,e,release);        		
        	}
        }
    }
    
    /**
     * Same shape as the pre-check: TrackIntegrate gets defect and release directly, and failures
     * go to the defect owner's address through processException.
     */
    private void handleTrackIntegrate(String firstLine) throws MBBuildException, RemoteException {
        String defectKeyword = "DEFECT=";
        String releaseKeyword = "RELEASE=";
        String defect = null;
        String release = null;
        try {
	        StringTokenizer lineToke = new StringTokenizer(firstLine);
	        String testToke = null;
	        while (lineToke.hasMoreElements()) {
	            testToke = lineToke.nextToken();
	            if (testToke.toUpperCase().startsWith(defectKeyword)) {
	                defect = testToke.substring(defectKeyword.length(),	testToke.length());
	            } else if (testToke.toUpperCase().startsWith(releaseKeyword)) {
	                release = testToke.substring(releaseKeyword.length(), testToke.length());
	            }
	        }
	        TrackIntegrate integrateProcess = new TrackIntegrate(defect,release,serviceServer, lep);
	        integrateProcess.handleIntegrate();
        } catch (Exception e) {
        	String emailAddress = null;
        	try {
                emailAddress = getDefectOwnerEmail(release,defect);
        	} finally {
                processException(emailAddress,e,release);        		
        	}
        }
    }
    
    /**
     * Runs the FixCompletePre check on defect and release; failures are mailed to the defect owner
     * and rethrown to run.
     */
    private void handleFixCompletePre(String firstLine) throws MBBuildException, RemoteException {
        String defectKeyword = "DEFECT=";
        String releaseKeyword = "RELEASE=";
        String defect = null;
        String release = null;
        try {
	        StringTokenizer lineToke = new StringTokenizer(firstLine);
	        String testToke = null;
	        while (lineToke.hasMoreElements()) {
	            testToke = lineToke.nextToken();
	            if (testToke.toUpperCase().startsWith(defectKeyword)) {
	                defect = testToke.substring(defectKeyword.length(),	testToke.length());
	            } else if (testToke.toUpperCase().startsWith(releaseKeyword)) {
	                release = testToke.substring(releaseKeyword.length(), testToke.length());
	            }
	        }
	        FixCompletePre completePre = new FixCompletePre(defect, release, serviceServer, lep);
	        completePre.runCheck();
        } catch (Exception e) {
        	String emailAddress = null;
        	try {
                emailAddress = getDefectOwnerEmail(release,defect);
        	} finally {
                processException(emailAddress,e,release);        		
        	}
        }
    	
    }
    
    /**
     * Runs the TrackCreatePre check on defect and release; failures are mailed to the defect owner
     * and rethrown to run.
     */
    private void handleTrackCreatePre(String firstLine) throws MBBuildException, RemoteException {
        String defectKeyword = "DEFECT=";
        String releaseKeyword = "RELEASE=";
        String defect = null;
        String release = null;
        try {
	        StringTokenizer lineToke = new StringTokenizer(firstLine);
	        String testToke = null;
	        while (lineToke.hasMoreElements()) {
	            testToke = lineToke.nextToken();
	            if (testToke.toUpperCase().startsWith(defectKeyword)) {
	                defect = testToke.substring(defectKeyword.length(),	testToke.length());
	            } else if (testToke.toUpperCase().startsWith(releaseKeyword)) {
	                release = testToke.substring(releaseKeyword.length(), testToke.length());
	            }
	        }
	        TrackCreatePre trackCreatePre = new TrackCreatePre(defect,release,serviceServer, lep);
	        trackCreatePre.runCheck();
        } catch (Exception e) {
        	String emailAddress = null;
        	try {
                emailAddress = getDefectOwnerEmail(release,defect);
        	} finally {
                processException(emailAddress,e,release);        		
        	}
        }
	        
    }
    
    /**
     * The check runs only when the release's RESTRICTCHECKINBYDEFECTCOMPONENT setting is true.
     * Only RemoteException is caught here and reported at once with no mail; any other exception
     * propagates to run, which reports it the same way.
     */
    private void handleFileCheckinPre(String firstLine) throws MBBuildException, RemoteException {
    	try {
	    	String pathnameKeyword = "PATHNAME=";
	        String releaseKeyword = "RELEASE=";
	        String defectKeyword = "DEFECT=";
	        String pathname = null;
	        String release = null;
	        String defect = null;
	        StringTokenizer lineToke = new StringTokenizer(firstLine);
	        String testToke = null;
	        while (lineToke.hasMoreElements()) {
	            testToke = lineToke.nextToken();
	            if (testToke.toUpperCase().startsWith(pathnameKeyword)) {
	                pathname = testToke.substring(pathnameKeyword.length(), testToke.length());
	            } else if (testToke.toUpperCase().startsWith(releaseKeyword)) {
	                release = testToke.substring(releaseKeyword.length(), testToke.length());
	            } else if (testToke.toUpperCase().startsWith(defectKeyword)) {
	                defect = testToke.substring(defectKeyword.length(), testToke.length());
	            }
	        }
	        // The setting is keyed by release, the SERVICE section, the family name from the CMVC
	        // server and the JVM's user.name property.
	        String configSetting = serviceServer.getCmvcOperationsServer().getConfigInformation("RELEASE",release,"SERVICE","RESTRICTCHECKINBYDEFECTCOMPONENT",
					serviceServer.getCmvcOperationsServer().getFamilyName(),System.getProperty("user.name"));
	        // Boolean.valueOf ignores case and returns false for null or any text other than
	        // "true", so an unset value skips the check.
	        if (Boolean.valueOf(configSetting).booleanValue()) {       	
		        FileCheckinPre completePre = new FileCheckinPre(pathname,release,defect,serviceServer, lep);
		        completePre.runCheck();
	        }
        } catch(RemoteException re) {
        	sendAndLog(re);
        }
    }
    
    /**
     * Runs FixCompletePost after defect and release are parsed; failures are mailed to the defect
     * owner and rethrown to run.
     */
    private void handleFixCompletePost(String firstLine) throws MBBuildException, RemoteException {
        String defectKeyword = "DEFECT=";
        String releaseKeyword = "RELEASE=";
        String defect = null;
        String release = null;
        try {
	        StringTokenizer lineToke = new StringTokenizer(firstLine);
	        String testToke = null;
	        while (lineToke.hasMoreElements()) {
	            testToke = lineToke.nextToken();
	            if (testToke.toUpperCase().startsWith(defectKeyword)) {
	                defect = testToke.substring(defectKeyword.length(),	testToke.length());
	            } else if (testToke.toUpperCase().startsWith(releaseKeyword)) {
	                release = testToke.substring(releaseKeyword.length(), testToke.length());
	            }
	        }
	        FixCompletePost completePost = new FixCompletePost(defect, release, serviceServer, lep);
	        completePost.runPost();
        } catch (Exception e) {
        	String emailAddress = null;
        	try {
                emailAddress = getDefectOwnerEmail(release,defect);
        	} finally {
                processException(emailAddress,e,release);        		
        	}
        }
    }
  
     
    /**
     * Runs PrimeClosingText on the APAR build, giving it the service-op info object instead of the
     * server. Only MBBuildException is caught and reported here without mail. A RemoteException
     * propagates, and run reports it in the same ExitError form.
     */
    private void handlePrepClosingText(String firstLine) throws MBBuildException, RemoteException {
    	try {
    		String defectKeyword = "DEFECT=";
    		String releaseKeyword = "RELEASE=";
    		String defect = null;
    		String release = null;
    		StringTokenizer lineToke = new StringTokenizer(firstLine);
    		String testToke = null;
    		while (lineToke.hasMoreElements()) {
    			testToke = lineToke.nextToken();
    			if (testToke.toUpperCase().startsWith(defectKeyword)) {
    				defect = testToke.substring(defectKeyword.length(),	testToke.length());
    			} else if (testToke.toUpperCase().startsWith(releaseKeyword)) {
    				release = testToke.substring(releaseKeyword.length(), testToke.length());
    			}
    		}
    		MBABuild build = serviceServer.getServiceOpInfo().getAPAR(release,defect);
    		if (build != null) {
    			PrimeClosingText prepClosing = new PrimeClosingText(build,serviceServer.getServiceOpInfo(),lep);
    			prepClosing.handlePrep();
    		}  else {
    			if (serviceServer.isPDTApar(defect)) {
    				sockWriter.write("ERROR:The apar "+defect+" for release "+release+" was not found on the server.  Please reload it from the client on which it was built.");
    			}
    		}
    	} catch (MBBuildException mbe) {
    		sendAndLog(mbe);
    	}
        	    	
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal.
    private String quoteSql(String value) {
        if (value == null) {
            return null;
        }
        // Example: O'Neil becomes O''Neil, so the value cannot end the literal early; null is
        // returned unchanged and concatenates as the text "null".
        return value.replace("'", "''");
    }

    /**
     * The query result is a Vector of row Vectors, and [0][0] is the levelName of the first row.
     * With no rows, elementAt(0) throws ArrayIndexOutOfBoundsException, which callers' catch
     * blocks handle.
     */
    private String getLevelForTrackAndRelease(String release, String track) throws RemoteException {
        String levelMemberQuery = "SELECT levelName FROM LevelMemberView WHERE " + "defectName='" + quoteSql(track)
                + "' and releaseName='" + quoteSql(release) + "'";
        Vector resultVector = serviceServer.executeQuery(levelMemberQuery);
        String levelName = (String) ((Vector) resultVector.elementAt(0)).elementAt(0);
        return levelName;
    }

    /**
     * Joins the defect to its owner's user row by ownerid and returns the first address found; an
     * empty result throws as in the level lookup.
     */
    private String getDefectOwnerEmail(String release, String defect) throws RemoteException {
        String defectEmailQuery = "SELECT u.address FROM defects d, Users u WHERE d.Name='" + quoteSql(defect)
                + "' and d.ownerid=u.id";
        Vector resultVector = serviceServer.executeQuery(defectEmailQuery);
        String ownerEmail = (String) ((Vector) resultVector.elementAt(0)).elementAt(0);
        return ownerEmail;
    }
    
    /**
     * Joins the level in the given release to its user by userid and returns that user's address.
     */
    private String getLevelOwnerEmail(String release, String level) throws RemoteException {
        String levelOwnerQuery = "SELECT u.address FROM Levelview l, Users u WHERE l.name='" + quoteSql(level)
        + "' and l.releaseName='" + quoteSql(release) + "' and l.userid=u.id";
		Vector resultVector = serviceServer.executeQuery(levelOwnerQuery);
		String levelOwner = (String) ((Vector) resultVector.elementAt(0)).elementAt(0);
		return levelOwner;

    	
    }
    
    /**
     * Looks the user up by login name; a tester with no Users row makes elementAt(0) throw.
     */
    private String getLoginAddress(String username) throws RemoteException {
        String loginQuery = "SELECT address FROM Users WHERE login='" + quoteSql(username) + "'";
        Vector resultVector = serviceServer.executeQuery(loginQuery);
        String loginAddress = (String) ((Vector) resultVector.elementAt(0)).elementAt(0);
        return loginAddress;

    }
    
    
    /**
     * Always ends by throwing. A RemoteException is first replaced by its detail so the real cause
     * is mailed and rethrown. Mail is sent only when an address is known. An MBBuildException is
     * rethrown as is, and anything else is wrapped in ServiceError. A failure while mailing is
     * dropped, and the same throw follows.
     */
    private void processException(String emailAddress, Throwable e, String release) throws MBBuildException {
        if(e instanceof RemoteException) {
            RemoteException re = (RemoteException) e;
            if (re.detail != null) {
                e = re.detail;
            }
        }
        
        try {
            if (emailAddress != null) {
                mailException(emailAddress, e, release);
            }
        } catch (Throwable e1) {
            if (e instanceof MBBuildException) {
                throw (MBBuildException) e;
            } else {
                throw new ServiceError(e.getMessage(), (Exception) e);
            }
        }
        if (e instanceof MBBuildException) {
            throw (MBBuildException) e;
        } else {
            throw new ServiceError(e.getMessage(), (Exception) e);
        }
    }
    
    /**
     * Mails the message and full stack trace of the failure, replacing an MBBuildException with
     * its original exception when it has one. A HostError's print file is attached only when the
     * release's MVSOUTPUTINERRORMAIL setting is true. An IOException from sending is reported to
     * the log and socket rather than thrown.
     */
    private void mailException(String address, Throwable error, String release) {
    	if (error instanceof MBBuildException) {
    		MBBuildException tempError = (MBBuildException) error;
    		if (tempError.getOriginalException() != null) {
    			error = tempError.getOriginalException();
    		}
    	}
        StringWriter exceptionString = new StringWriter();
        PrintWriter exceptionHolder = new PrintWriter(exceptionString);
        error.printStackTrace(exceptionHolder);
        exceptionHolder.flush();
        exceptionHolder.close();
        Vector recipientVector = new Vector();
        recipientVector.add(address);
        try {
        File associatedFile = null;
        if (error instanceof HostError) { 
        	HostError tempHost = (HostError) error;
        	if (tempHost.getPrintFile() != null) {
        		associatedFile = tempHost.getPrintFile();
                String configSetting = serviceServer.getCmvcOperationsServer().getConfigInformation("RELEASE",release,"SERVICE","MVSOUTPUTINERRORMAIL",
    					serviceServer.getCmvcOperationsServer().getFamilyName(),System.getProperty("user.name"));
                if(!Boolean.valueOf(configSetting).booleanValue()) {
                	// Clearing the file sends the mail without an attachment, so the failure is
                	// still mailed when the setting is off.
                	associatedFile = null;
                }
        	}
        }
        MBUtilities.SendExceptionMail("Service failure", error.getMessage() + "\r\n" + exceptionString.toString(), recipientVector,associatedFile); 
        } catch (IOException ioe) {
            sendAndLog(ioe);
        }
    }
    
    
    
    

    /**
     * Formats a failure for both the log and the client inside Build/390 banners. It uses the user
     * message of an MBBuildException, or getMessage when that is null or the error is another
     * type, and adds a HostError's file paths. Below that come the stack trace for developers and
     * a closing banner.
     */
    private void sendAndLog(Throwable e) {
    	if(e instanceof RemoteException) {
            RemoteException re = (RemoteException) e;
            if (re.detail != null) {
                e = re.detail;
            }
        }
        StringWriter exceptionString = new StringWriter();
        PrintWriter exceptionHolder = new PrintWriter(exceptionString);
        String returnString = null;
        if (e instanceof MBBuildException) {
            MBBuildException mbe = (MBBuildException) e;
            returnString = mbe.getUserMessage();
            if (mbe instanceof HostError){
            	HostError hE = (HostError) mbe;
            	if (hE.getPrintFile() != null) {
            		// The paths are added only when a print file exists; the output file path is
            		// added alongside it.
            		returnString += "\nThe associated files are \n"+hE.getPrintFile().getAbsolutePath() + "  and \n" + hE.getOutputFile().getAbsolutePath(); 
            	}
            }
        }        
        if (returnString == null) {
        	returnString = e.getMessage();
        }
        returnString = "\n********************\n*                  *\n*     Build/390    *\n*                  *\n********************\n\n" + returnString;
        e.printStackTrace(exceptionHolder);
        exceptionHolder.flush();
        returnString += "\n\n*******************************************\n*                                         *\n*  Information for Build/390 development  *\n*                                         *\n*******************************************\n\n" + exceptionString.toString();
        returnString += "\n********************\n*                  *\n*  End Build/390   *\n*   Information    *\n*                  *\n********************\n\n"; 
        sendAndLog(returnString);
        exceptionHolder.close();
    }

    /**
     * The same text goes to the server log and to the socket with the "ExitError:" prefix; the
     * client sees it only after the writer is flushed or closed.
     */
    private void sendAndLog(String stringToSend) {
        serviceServer.writeToLog(stringToSend);
        sockWriter.write("ExitError:"+stringToSend);
    }

}
