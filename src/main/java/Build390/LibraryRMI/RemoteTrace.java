package Build390.LibraryRMI;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A class to hold a stack trace which can be passed back by RMI.  
 */

public class RemoteTrace implements Serializable {
   /**
    * Changing this value breaks deserialization of traces sent by peers built against the current
    * class.
    */
   static final long serialVersionUID = 1111111111111111l;
      
   // A collection showing nested levels of the trace and the trace itself.
   private Collection output = null;
      
   // Create a trace with nothing in it.
   public RemoteTrace() {
      output = new LinkedList();
   }
      
   /***********************************************************************
    * Store another string in the trace.
   ***********************************************************************/
   public void store(String status, String value) {
      // Each store call adds two entries, the status with a trailing newline and then the value.
      output.add((new StringBuffer()).append(status).append("\n")
         .toString());
      output.add(value);
   }
      
   /************************************************************************
    * Retrieve the trace.
   ***********************************************************************/
   public Collection retrieve() {
      // This returns the live list, not a copy, so changes made by callers alter this trace.
      return output;
   }
   
   public void write(String fileName) throws IOException {
      File traceFile = new File(fileName);
      // The return value of delete is ignored. FileWriter truncates the file anyway.
      if (traceFile.exists())
         traceFile.delete();
      FileWriter traceWriter = new FileWriter(traceFile);
      String traceString = toString();
      traceWriter.write(traceString, 0, traceString.length());
      // The writer is not closed if the write throws.
      traceWriter.close();
   }
   
   /*************************************************************************
    * Give a printable form of the stack trace.
    * @return String containing a straight forward printout of the trace.
    ************************************************************************/
   public String toString() {
      StringBuffer buffer = new StringBuffer();
      buffer.append("=============== Trace starts =================");
      Iterator iter = output.iterator();
      // toString adds another newline after each entry, so a status shows up followed by a blank
      // line.
      while (iter.hasNext())
         buffer.append(
            (new StringBuffer()).append((String) iter.next())
                  .append("\n").toString());
      buffer.append("=============== Trace ends =================");
      return buffer.toString();
   }
   
}
