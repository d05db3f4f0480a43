package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * Parses the output of an XMITPTF job, looking for the number
 * of the scheduled job.
 */
public class XMITPTFParser
{

	private static final String SCHEDULEDKEY = "scheduled JOB=";
	
	private String jobNumber = null;
	
	private LogEventProcessor lep = null;
	
    public static void main(String[] args)
    {XMITPTFParser temp;        try {
            temp = new XMITPTFParser(new File("E:\\Acme\\temp\\xmitptf.prt"),null);
            System.out.println(temp.getJobNumber());
        	
        } catch (GeneralError ge) {
            ge.printStackTrace();
        }
    }
	
	/**
	 * Constructs a new XMITPTFParser and parses the given file line by line.
	 * @param fileToParse - The file holding the XMITPTF output.
	 * @param lep - The log event processor.
	 */
	
	public XMITPTFParser(File fileToParse, LogEventProcessor lep) throws GeneralError
	{
		
		
		this.lep = lep;
		if(fileToParse.exists())
		{
			int lineCount = 0;
			
			try
			{
				BufferedReader xmitFileReader = new BufferedReader(new FileReader(fileToParse));
				String currentLine = null;
				// Every line is checked, and the last line holding the key wins. If the key never
				// appears, jobNumber stays null.
				while((currentLine = xmitFileReader.readLine())!= null)
				{
					lineCount++;
					parseLine(currentLine);
				}
				xmitFileReader.close();
			}
			catch(IOException ioe)
			{
				// lineCount is the number of lines read successfully before the failure.
				throw new GeneralError("An error occurred while parsing " + 
					fileToParse + " on line " + lineCount,ioe);
			}
		}
		else
		{
			throw new GeneralError("File " + fileToParse + " does not exist");
		}
	}
	
	private void parseLine(String line) throws IOException
	{
		int jobIndex = line.indexOf(SCHEDULEDKEY);
		if(jobIndex >=0)
		{
			// Everything after the key up to the end of the line is taken, trimmed. For "...
			// scheduled JOB= 01234 " the result is "01234".
			jobNumber = line.substring(jobIndex+ SCHEDULEDKEY.length()).trim();
		}
		
	}
	
	/**
	 * @return - The job number parsed from the file.
	 */
	
	public String getJobNumber()
	{
		return jobNumber;
	}
	
	
}
