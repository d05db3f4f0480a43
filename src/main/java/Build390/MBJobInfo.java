package Build390;

/**
 * A host job, named by jobName, whose end a job status check fills in.
 */
public class MBJobInfo
{
	public String jobName = null;

	/** the job's return code as the host gives it, e.g. 0000; null while not known */
	private String jobReturnCode = null;

	public void setJobReturnCode(String tempReturnCode)
	{
		jobReturnCode = tempReturnCode;
	}

	public String getJobReturnCode()
	{
		return jobReturnCode;
	}

	/** true when the job ended with a return code of 4 or less */
	public boolean isSuccessful()
	{
		try {
			// Blanks are trimmed, so " 0004" gives 4 and is a success, while "0008" is not. A null
			// or non-numeric code gives false.
			return jobReturnCode != null && Integer.parseInt(jobReturnCode.trim()) <= 4;
		} catch (NumberFormatException nfe) {
			return false;
		}
	}
}
