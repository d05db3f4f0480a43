package Build390;

import Build390.LogProcess.LogEventProcessor;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Shows or edits a file (build logs, reports, comments) with the editor the setup names: the
 * user's editor program (DEFAULTEDITOR=NO and EDITOR set; the caller waits until it ends), else
 * the built-in editor (MBEditPanel). Without the main window the file is printed.
 */
public class MBEdit
{
    public MBEdit(String file, LogEventProcessor lep)
    {
        this(file, false, lep);
    }

    /**
     * @param editable whether the built-in editor lets the user change and save the file
     */
    public MBEdit(String file, boolean editable, LogEventProcessor lep)
    {
        MBSetup setup = MBClient.setup;
        // The external editor is used only when a setup exists, the default editor is not selected
        // and EDITOR is not blank.
        if (setup != null && !setup.IsDefaultEditorSelected() && setup.GetEditor().trim().length() > 0)
        {
            Vector command = new Vector();
            // EDITOR is split at white space into program and arguments, and the file is passed as
            // the last argument.
            StringTokenizer words = new StringTokenizer(setup.GetEditor());
            while (words.hasMoreTokens()) command.addElement(words.nextToken());
            command.addElement(file);
            try
            {
                Process editor = Runtime.getRuntime().exec((String[]) command.toArray(new String[0]));
                // This blocks the calling thread until the editor program ends.
                editor.waitFor();
            }
            catch (Exception e)
            {
                lep.LogException("The editor " + setup.GetEditor() + " could not be run on " + file, e);
            }
        }
        else if (MBClient.mbgui != null)
        {
            new MBEditPanel(file, editable, lep);
        }
        else
        {
            try
            {
                BufferedReader in = new BufferedReader(new FileReader(file));
                String line;
                while ((line = in.readLine()) != null) System.out.println(line);
                in.close();
            }
            catch (IOException ioe)
            {
                lep.LogException("The file " + file + " could not be read", ioe);
            }
        }
    }
}
