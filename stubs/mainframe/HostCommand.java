/*
 * STAND-IN for the mainframe build server (Build/390 server on MVS): parses one verb command
 * as the client builds it. Not the real product.
 */
package mainframe;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One host command: the verb, then keywords separated by commas ("KEY='v'", "KEY=v", bare
 * "KEY", numbered keys such as PRE1..n), or by blanks for INITDB.
 */
public class HostCommand
{
    private final String verb;
    private final Map<String, String> keys = new LinkedHashMap<String, String>();

    public HostCommand(String text)
    {
        text = text.trim();
        int sp = 0;
        while (sp < text.length() && !Character.isWhitespace(text.charAt(sp))) sp++;
        verb = text.substring(0, sp).toUpperCase();
        String rest = text.substring(sp).trim();
        List<String> parts = new ArrayList<String>();
        if (verb.equals("INITDB")) {
            for (String p : rest.split("\\s+")) parts.add(p);
        } else {
            StringBuilder cur = new StringBuilder();
            boolean quoted = false;
            for (int i = 0; i < rest.length(); i++) {
                char c = rest.charAt(i);
                if (c == '\'') quoted = !quoted;
                if (c == ',' && !quoted) {
                    parts.add(cur.toString());
                    cur.setLength(0);
                } else cur.append(c);
            }
            parts.add(cur.toString());
        }
        for (String p : parts) {
            p = p.trim();
            if (p.length() == 0) continue;
            int eq = p.indexOf('=');
            if (eq < 0) {
                keys.put(p.toUpperCase(), "");
            } else {
                keys.put(p.substring(0, eq).trim().toUpperCase(), unquote(p.substring(eq + 1).trim()));
            }
        }
    }

    static String unquote(String v)
    {
        if (v.length() >= 2 && v.startsWith("'") && v.endsWith("'")) return v.substring(1, v.length() - 1);
        return v;
    }

    public String getVerb()
    {
        return verb;
    }

    /** The keyword's value, null when absent ("" for a bare keyword). */
    public String get(String key)
    {
        return keys.get(key);
    }

    public String get(String key, String dflt)
    {
        String v = keys.get(key);
        return v == null ? dflt : v;
    }

    public boolean has(String key)
    {
        return keys.containsKey(key);
    }

    /** Values of KEY1, KEY2, ... in number order, up to the first gap. */
    public List<String> numbered(String key)
    {
        List<String> l = new ArrayList<String>();
        for (int i = 1; keys.containsKey(key + i); i++) l.add(keys.get(key + i).toUpperCase());
        return l;
    }

    public Map<String, String> getKeys()
    {
        return keys;
    }
}
