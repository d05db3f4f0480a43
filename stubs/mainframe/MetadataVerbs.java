/*
 * STAND-IN for the mainframe build server (Build/390 server on MVS): the part metadata verbs,
 * answered from the metadata kept with the release and driver records in the store. Not the
 * real product.
 */
package mainframe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The metadata fields of a release are its record's MDFIELDS ("KEYWORD:LIBKEYWORD:description"
 * separated by "|", LIBKEYWORD "-" for a host-only field; a default set when absent). The metadata
 * of a driver part is the driver record's MD.&lt;class&gt;.&lt;name&gt; ("KEYWORD=value" separated by ";").
 *
 * MDRPT CMVCREL=, DRIVER=, FIELDS=YES - .out "FIELD &lt;keyword&gt; &lt;libkeyword or -&gt; &lt;description&gt;";
 * MDRPT CMVCREL=, DRIVER=, PART='class.name'[, BUILDLEVEL=] - .out "KEYWORD=value" lines of the part;
 * MDFILTER CMVCREL=, DRIVER=, CRITERIA='KEY EQ|NE value, KEY EQ value| ...' - the driver's own parts
 * whose metadata meets the criteria (each entry ended by "," for AND or "|" for OR, taken left to
 * right; a part without the keyword has the value ""), listed as DRVRRPT SUMMARY=LOCAL lists them.
 */
public class MetadataVerbs
{
    static final String DEFAULT_FIELDS = "DESC:DSC:Description|DISTNAME:DNM:Distribution name|LKED:LKD:Link-edit parameters|BUILDTYPE:-:Build type";
    private final HostStore store;
    private final DriverVerbs drivers;

    public MetadataVerbs(HostStore store, DriverVerbs drivers)
    {
        this.store = store;
        this.drivers = drivers;
    }

    static Map<String, String> metadata(Properties d, String cls, String name)
    {
        Map<String, String> md = new LinkedHashMap<String, String>();
        for (String kv : d.getProperty("MD." + cls + "." + name, "").split(";")) {
            int eq = kv.indexOf('=');
            if (eq > 0) md.put(kv.substring(0, eq).trim().toUpperCase(), kv.substring(eq + 1).trim());
        }
        return md;
    }

    public void mdrpt(HostCommand c, HostAnswer a)
    {
        Properties r = drivers.release(c, a);
        if (r == null) return;
        Properties d = drivers.driver(c, a, r);
        if (d == null) return;
        if ("YES".equals(c.get("FIELDS"))) {
            for (String f : r.getProperty("MDFIELDS", DEFAULT_FIELDS).split("\\|")) {
                String[] v = f.split(":", 3);
                a.outLine("FIELD " + v[0] + " " + v[1] + " " + (v.length > 2 ? v[2] : ""));
            }
            return;
        }
        String[] part = c.get("PART", "").split("\\.", 2);
        if (part.length < 2 || !d.containsKey("PART." + part[0] + "." + part[1])) {
            a.error("Part " + c.get("PART") + " is not in driver " + d.getProperty("NAME"));
            return;
        }
        for (Map.Entry<String, String> e : metadata(d, part[0], part[1]).entrySet())
            a.outLine(e.getKey() + "=" + e.getValue());
    }

    public void mdfilter(HostCommand c, HostAnswer a)
    {
        Properties r = drivers.release(c, a);
        if (r == null) return;
        Properties d = drivers.driver(c, a, r);
        if (d == null) return;
        Matcher m = Pattern.compile("\\s*(\\S+)\\s+(EQ|NE)\\s+([^,|]*?)\\s*([,|]|$)").matcher(c.get("CRITERIA", ""));
        List<String[]> entries = new ArrayList<String[]>();
        while (m.find() && m.group().trim().length() > 0)
            entries.add(new String[] {m.group(1).toUpperCase(), m.group(2), m.group(3), m.group(4)});
        if (entries.isEmpty()) {
            a.error("No criteria KEYWORD EQ|NE value in " + c.get("CRITERIA"));
            return;
        }
        a.outLine("DRIVER: " + d.getProperty("NAME"));
        a.outLine("Parts:");
        for (String[] p : drivers.parts(r, d, "L")) {
            Map<String, String> md = metadata(d, p[0], p[2]);
            boolean pass = false;
            String join = ",";
            for (int i = 0; i < entries.size(); i++) {
                String[] e = entries.get(i);
                boolean one = e[2].equals(md.containsKey(e[0]) ? md.get(e[0]) : "") == e[1].equals("EQ");
                pass = i == 0 ? one : join.equals("|") ? pass || one : pass && one;
                join = e[3];
            }
            if (!pass) continue;
            if (!md.isEmpty() && p[5].indexOf('M') < 0) p[5] = p[5] + "M";
            a.outLine(" " + String.join(" ", p));
        }
    }
}
