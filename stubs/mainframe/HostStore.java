/*
 * STAND-IN for the mainframe build server (the datasets of the MVS host): one folder where
 * each dataset is a file named by its DSN, a PDS member is "DSN(MEMBER)". Not the real product.
 */
package mainframe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

/**
 * The host's datasets. The server's own records are datasets too, held as key=value text:
 * B390.HOST.CONTROL (release-to-PDT bindings, counters), B390.SITE.DEFAULTS, B390.REL.&lt;cmvcrel&gt;
 * (releases), B390.DRV.&lt;mvsrel&gt;.&lt;driver&gt; (drivers), and each PDT under its own name.
 * The FTP side shares the folder, so what is uploaded is what the verbs read.
 */
public class HostStore
{
    public static final String CONTROL = "B390.HOST.CONTROL";
    public static final String SITE = "B390.SITE.DEFAULTS";
    private final File folder;

    public HostStore(File folder)
    {
        this.folder = folder;
        folder.mkdirs();
        if (!exists(SITE)) {
            Properties p = new Properties();
            p.setProperty("BulkDatasetMaximumExtentsInCylinders", "16");
            p.setProperty("BulkDatasetMaximumSizeInCylinders", "500");
            p.setProperty("DASDVolumeIdentifier", "B390V1");
            p.setProperty("SMSStorageClass", "B390STG");
            p.setProperty("SMSManagementClass", "B390MGT");
            p.setProperty("ShadowBulkDatasetPrimarySpaceInCylinders", "10");
            p.setProperty("ShadowBulkDatasetSecondarySpaceInCylinders", "5");
            p.setProperty("ShadowUnibankDatasetPrimarySpaceInCylinders", "10");
            p.setProperty("DriverBulkDatasetPrimarySpaceInCylinders", "10");
            p.setProperty("DriverBulkDatasetSecondarySpaceInCylinders", "5");
            p.setProperty("DriverUnibankDatasetPrimarySpaceInCylinders", "10");
            p.setProperty("CTL.AUTOBUILD", "NO");
            p.setProperty("CTL.BUILDCC", "4");
            p.setProperty("CTL.FORCE", "NO");
            p.setProperty("CTL.LISTGEN", "NO");
            p.setProperty("CTL.PURGEJOBS", "YES");
            p.setProperty("BUILDTYPES", "COMPILE ODE USERMOD");
            p.setProperty("PHASES.COMPILE", "1 x ASSEMBLE|2/2 x LINK|3 x PACKAGE");
            p.setProperty("PHASES.ODE", "1 x GATHER|2/2 x BUILD|3 x PACKAGE");
            p.setProperty("PHASES.USERMOD", "1 x ASSEMBLE|2/2 x LINK|3 x SMODPKG");
            save(SITE, p);
        }
    }

    public File getFolder()
    {
        return folder;
    }

    /** The file name of a dataset: quotes dropped and upper case for a quoted name. */
    public static String fileName(String dsn)
    {
        // An unquoted name is used as given here, whereas TSO and z/OS FTP put the user's prefix
        // or working directory in front of it.
        if (dsn.length() >= 2 && dsn.startsWith("'") && dsn.endsWith("'"))
            return dsn.substring(1, dsn.length() - 1).toUpperCase();
        return dsn;
    }

    private File file(String dsn)
    {
        // MVS allows at most 44 characters in a dataset name and 8 in each qualifier; this stub
        // checks neither, so any name the file system accepts is stored.
        return new File(folder, fileName(dsn).toUpperCase());
    }

    public boolean exists(String dsn)
    {
        return file(dsn).isFile();
    }

    /** The dataset's text, null if it does not exist. */
    public String read(String dsn)
    {
        File f = file(dsn);
        if (!f.isFile()) return null;
        try {
            return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void write(String dsn, String text)
    {
        try {
            Files.write(file(dsn).toPath(), text.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void delete(String dsn)
    {
        file(dsn).delete();
    }

    /** Names of the datasets starting with prefix, sorted. */
    public List<String> list(String prefix)
    {
        List<String> l = new ArrayList<String>();
        String[] names = folder.list();
        if (names != null)
            for (String n : names)
                if (n.startsWith(prefix.toUpperCase())) l.add(n);
        Collections.sort(l);
        return l;
    }

    /** A key=value dataset; empty if it does not exist. */
    public Properties load(String dsn)
    {
        Properties p = new Properties();
        File f = file(dsn);
        if (f.isFile()) {
            try {
                InputStream in = new FileInputStream(f);
                try {
                    p.load(in);
                } finally {
                    in.close();
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return p;
    }

    public void save(String dsn, Properties p)
    {
        try {
            OutputStream out = new FileOutputStream(file(dsn));
            try {
                p.store(out, "Build/390 host stand-in record " + dsn);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Next value of a counter kept in the control dataset. */
    public int next(String counter)
    {
        Properties c = load(CONTROL);
        int n = Integer.parseInt(c.getProperty(counter, "0")) + 1;
        c.setProperty(counter, String.valueOf(n));
        save(CONTROL, c);
        return n;
    }
}
