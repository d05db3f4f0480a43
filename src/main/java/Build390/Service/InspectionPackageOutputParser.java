/*
 * Reads a text report line by line, putting the text after each *EMAIL* marker into a set and
 * appending every other line to a message buffer. Call parseReport before the getters or toString;
 * repeated calls add to the same set and buffer rather than resetting them.
 */
package Build390.Service;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

public class  InspectionPackageOutputParser
{
    private File output = null;

    /**
     * Being a set, an address listed twice in the report is kept once.
     */
    private Set emailSet = new HashSet();

    private StringBuffer messages = new StringBuffer();

    private final static String EMAILHEADER = "*EMAIL*";

    /**
     * Constructor
     * Empty constructor is not permitted
     */
    public InspectionPackageOutputParser(File tempFile)
    {
        output = tempFile;
    }

    public void parseReport() throws IOException
    {
        BufferedReader outputParser = new BufferedReader(new FileReader(output));

        String currentLine = null;

        // process it
        while (((currentLine = outputParser.readLine()) != null))
        {
            // Trimming first lets an indented marker still match.
            currentLine = currentLine.trim();

            if (currentLine.startsWith(EMAILHEADER))
            {
                // Keeps only the trimmed text after the marker, so a marker alone on its line adds
                // an empty string.
                emailSet.add(currentLine.substring(EMAILHEADER.length()).trim());
            } else
            {
                // Every non-marker line is kept, blank ones included, each ended with CRLF.
                messages.append(currentLine).append("\r\n");
            }
        }
        outputParser.close();
    }

    public Set getEmailAddresses()
    {
        return emailSet;
    }

    public String getMessages()
    {
        return messages.toString();
    }

    public String toString()
    {
        return new StringBuffer().append("Emails:\n").append(emailSet.toString()).append("\nMessages:\n").append(
            messages.toString()).toString();
    }

    /**
     * Method main
     * Used for testing
     */
    public static void main(String args[]) throws Exception
    {
        InspectionPackageOutputParser temp = new InspectionPackageOutputParser(new File("e:\\ibm\\build40\\sampletest.out"));
        temp.parseReport();
        System.out.println(temp.toString());
    }

}
