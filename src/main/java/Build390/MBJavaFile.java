package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Copies and moves files; the target's folder is made when missing. A failure is logged, not
 * thrown.
 */
public class MBJavaFile
{
    private LogEventProcessor lep;

    public MBJavaFile(LogEventProcessor tempLep)
    {
        lep = tempLep;
    }

    /** Copies a text file line by line, ending the lines the local way. */
    public void copy(String source, String target, boolean replace)
    {
        if (!prepareTarget(source, target, replace)) return;
        // The default charset is used. println writes the local line ending, so a last line
        // without an ending gets one.
        try (BufferedReader in = new BufferedReader(new FileReader(source));
             PrintWriter out = new PrintWriter(new FileWriter(target)))
        {
            String line;
            while ((line = in.readLine()) != null) out.println(line);
        }
        catch (IOException ioe)
        {
            // Failures are only logged, so the caller cannot tell from the call whether the copy
            // happened.
            lep.LogException("The file " + source + " could not be copied to " + target, ioe);
        }
    }

    /** Copies a file byte for byte. */
    public void copyBinary(String source, String target, boolean replace)
    {
        if (!prepareTarget(source, target, replace)) return;
        try
        {
            // Replacing is fine here: prepareTarget has already returned false when the target
            // exists and replace is false.
            Files.copy(new File(source).toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException ioe)
        {
            lep.LogException("The file " + source + " could not be copied to " + target, ioe);
        }
    }

    /** Moves a file, replacing the target. */
    public void move(String source, String target)
    {
        if (!prepareTarget(source, target, true)) return;
        try
        {
            // The target is always replaced; move never checks for an existing file.
            Files.move(new File(source).toPath(), new File(target).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        catch (IOException ioe)
        {
            lep.LogException("The file " + source + " could not be moved to " + target, ioe);
        }
    }

    /** Makes the target's folder; false (logged) when the target exists and is not to be replaced. */
    private boolean prepareTarget(String source, String target, boolean replace)
    {
        File targetFile = new File(target);
        if (!replace && targetFile.exists())
        {
            lep.LogPrimaryInfo("Copy", "The file " + target + " exists, so " + source + " was not copied to it", false);
            return false;
        }
        // getAbsoluteFile gives a bare file name a parent folder. The mkdirs result is not
        // checked; a folder that could not be made shows up as the IOException of the copy or
        // move.
        if (targetFile.getAbsoluteFile().getParentFile() != null) targetFile.getAbsoluteFile().getParentFile().mkdirs();
        return true;
    }
}
