/*
 * Makes one host call for each job in the set and reads that call's output right after it, before
 * the next job's call. The output path is built from the build path and the job type. Each job's
 * return code is set on the MBJobInfo in place, so the caller reads the results from the same set
 * it passed in.
 */
package Build390.Process.Steps;

import Build390.GeneralError;
import Build390.MBBuildException;
import Build390.MBJobInfo;
import Build390.MBSetup;
import Build390.Process.AbstractProcess;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.Set;

/**
 * Asks the host (JOBSTAT JOB=id) for the end of each job of the set and fills in its return code.
 */
public class CheckJobStatus extends MainframeCommunication
{
    static final long serialVersionUID = 1111111111111111L;

    private Set jobs = null;
    private MBSetup setup = null;

    public CheckJobStatus(Set tempJobs, MBSetup tempSetup, String buildPath, String jobType, AbstractProcess tempProc)
    {
        super(buildPath + "JOBSTAT-" + jobType, "Check the status of " + jobType + " jobs", tempProc);
        jobs = tempJobs;
        setup = tempSetup;
    }

    public void execute() throws MBBuildException
    {
        for (Iterator jobIterator = jobs.iterator(); jobIterator.hasNext();)
        {
            MBJobInfo job = (MBJobInfo) jobIterator.next();
            createMainframeCall("JOBSTAT JOB=" + job.jobName, "Checking the status of job " + job.jobName, setup);
            runMainframeCall();
            // the answer line is " JOB id NAME=name STATUS=ENDED RC=nnnn"
            try
            {
                BufferedReader reader = new BufferedReader(new FileReader(getOutputFile()));
                String line;
                while ((line = reader.readLine()) != null)
                {
                    // Everything after " RC=" to the end of the line is taken, so "RC=0004" gives
                    // "0004". If several lines match, the last one wins.
                    int rc = line.indexOf(" RC=");
                    // The trim drops the leading blank, so the JOB prefix can match.
                    if (line.trim().startsWith("JOB " + job.jobName) && rc >= 0)
                        job.setJobReturnCode(line.substring(rc + 4).trim());
                }
                reader.close();
            }
            catch (IOException ioe)
            {
                // A read failure stops the loop, so the remaining jobs keep their earlier return
                // codes.
                throw new GeneralError("The status of job " + job.jobName + " could not be read from " + getOutputFile(), ioe);
            }
        }
    }
}
