/*
 * STAND-IN for the mainframe build server (Build/390 server on MVS): the PDT (PTF definition
 * table) verbs and PTF packaging verbs, answered from the PDT records in the store. Not the
 * real product; nothing is really packaged or shipped.
 */
package mainframe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * A PDT is a key=value dataset named as INITDB's CPDT. Records: VER.&lt;fmid&gt;.&lt;keyword&gt; (from
 * DEFVER), APAR.&lt;apar&gt;.* and PTF.&lt;ptf&gt;.* (lists are blank-separated), HOLD.&lt;name&gt;.*.
 * Every record has a NAME key. A CMVC release is in service when the control dataset binds
 * it to a PDT (PDT.&lt;CMVCREL&gt;): by CRTREL's PDT keyword, or on the release's first DEFVER
 * to the PDT last made by INITDB.
 *
 * Report formats (.prt, and .out for PDTRPT):
 * RPT=UNPTFED: " PDT NAME: &lt;pdt&gt;", then per APAR without a PTF " UNPTFED APAR: &lt;apar&gt;" followed
 * by "    PREDECESSOR: &lt;apar&gt;" (unPTFed APARs it requires) and "    SUCCESSOR: &lt;apar&gt;"
 * (unPTFed APARs requiring it); RC 4 when there are none. FMIDRPT: " FMID &lt;fmid&gt; CMVCREL &lt;rel&gt;
 * COMPID &lt;c&gt; RETREL &lt;r&gt; [PROXY]" per version. XMITPTF: "scheduled JOB=&lt;id&gt;"; JOBSTAT JOB=&lt;id&gt;:
 * " JOB &lt;id&gt; NAME=&lt;name&gt; STATUS=ENDED RC=&lt;nnnn&gt;".
 */
public class PdtVerbs
{
    private final HostStore store;

    public PdtVerbs(HostStore store)
    {
        this.store = store;
    }

    // ---- record helpers ----

    static List<String> list(Properties p, String key)
    {
        List<String> l = new ArrayList<String>();
        String v = p.getProperty(key);
        if (v != null)
            for (String s : v.trim().split("\\s+"))
                if (s.length() > 0) l.add(s);
        return l;
    }

    static void setList(Properties p, String key, List<String> l)
    {
        if (l.isEmpty()) p.remove(key);
        else p.setProperty(key, String.join(" ", l));
    }

    static void addTo(Properties p, String key, String v)
    {
        List<String> l = list(p, key);
        if (!l.contains(v)) {
            l.add(v);
            setList(p, key, l);
        }
    }

    /** Names of the records of one type (keys TYPE.name.NAME). */
    static TreeSet<String> names(Properties p, String type)
    {
        TreeSet<String> s = new TreeSet<String>();
        for (Enumeration e = p.propertyNames(); e.hasMoreElements();) {
            String k = (String) e.nextElement();
            if (k.startsWith(type + ".") && k.endsWith(".NAME")) s.add(p.getProperty(k));
        }
        return s;
    }

    static boolean has(Properties p, String type, String name)
    {
        return p.getProperty(type + "." + name + ".NAME") != null;
    }

    static String pad(String s, int n)
    {
        StringBuilder b = new StringBuilder(s == null ? "" : s);
        while (b.length() < n) b.append(' ');
        return b.toString();
    }

    static String now()
    {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** The PDT named by PDT=, else the one CMVCREL is bound to; null and RC 8 if none. */
    String pdtFor(HostCommand c, HostAnswer a)
    {
        String pdt = c.get("PDT");
        if (pdt != null) {
            if (!store.exists(pdt)) {
                a.error("PDT " + pdt + " does not exist");
                return null;
            }
            return pdt.toUpperCase();
        }
        String rel = c.get("CMVCREL");
        if (rel == null) {
            a.error("CMVCREL or PDT is required");
            return null;
        }
        String bound = store.load(HostStore.CONTROL).getProperty("PDT." + rel.toUpperCase());
        if (bound == null || !store.exists(bound)) {
            a.error("Release " + rel + " is not in service - no PDT defined");
            return null;
        }
        return bound;
    }

    /** The versions (FMIDs) of the PDT that belong to CMVC release rel. */
    static List<String> versionsOf(Properties p, String rel)
    {
        List<String> l = new ArrayList<String>();
        for (String f : names(p, "VER"))
            if (rel.equalsIgnoreCase(p.getProperty("VER." + f + ".CMVCREL"))) l.add(f);
        return l;
    }

    /** The PTF name a report shows: the real name once DEFREAL gave one. */
    static String shown(Properties p, String ptf)
    {
        return p.getProperty("PTF." + ptf + ".NAME", ptf);
    }

    // ---- PDT database and definitions ----

    /** INITDB PDTDB NO CPDT=x CSTGCLS=y CMGTCLS=z CUBKP=n */
    public void initdb(HostCommand c, HostAnswer a)
    {
        String pdt = c.get("CPDT");
        if (pdt == null || pdt.length() == 0) {
            a.error("CPDT is required");
            return;
        }
        pdt = pdt.toUpperCase();
        if (store.exists(pdt)) {
            a.error("PDT " + pdt + " already exists");
            return;
        }
        Properties p = new Properties();
        p.setProperty("PDT", pdt);
        p.setProperty("CREATED", now());
        p.setProperty("STGCLS", c.get("CSTGCLS", ""));
        p.setProperty("MGTCLS", c.get("CMGTCLS", ""));
        p.setProperty("UBKP", c.get("CUBKP", ""));
        store.save(pdt, p);
        Properties ctl = store.load(HostStore.CONTROL);
        ctl.setProperty("LASTPDT", pdt);
        store.save(HostStore.CONTROL, ctl);
        a.info("PDT " + pdt + " allocated, STORCLAS=" + c.get("CSTGCLS", "") + " MGMTCLAS="
            + c.get("CMGTCLS", "") + " unibank " + c.get("CUBKP", "") + " cylinders");
        a.info("PDTDB created successfully");
    }

    /** DEFVER CMVCREL=, VERSION=<FMID>, COMPID=, RETREL=, ... numbered lists VFB, FPI, ... */
    public void defver(HostCommand c, HostAnswer a)
    {
        String rel = c.get("CMVCREL");
        String fmid = c.get("VERSION");
        if (rel == null || fmid == null) {
            a.error("CMVCREL and VERSION are required");
            return;
        }
        fmid = fmid.toUpperCase();
        Properties ctl = store.load(HostStore.CONTROL);
        String pdt = ctl.getProperty("PDT." + rel.toUpperCase());
        if (pdt == null && ctl.getProperty("LASTPDT") != null) {
            pdt = ctl.getProperty("LASTPDT");
            ctl.setProperty("PDT." + rel.toUpperCase(), pdt);
            store.save(HostStore.CONTROL, ctl);
            a.info("Release " + rel + " is now in service with PDT " + pdt);
        }
        if (pdt == null || !store.exists(pdt)) {
            a.error("Release " + rel + " is not in service - no PDT defined");
            return;
        }
        Properties p = store.load(pdt);
        if (has(p, "VER", fmid)) {
            a.severe("Version record for FMID " + fmid + " Already Exists in PDT " + pdt);
            return;
        }
        String base = c.get("BASE");
        if (base != null && !has(p, "VER", base.toUpperCase()))
            a.warn("Base FMID " + base.toUpperCase() + " is not defined in PDT " + pdt);
        p.setProperty("VER." + fmid + ".NAME", fmid);
        for (Map.Entry<String, String> e : c.getKeys().entrySet())
            if (!e.getKey().equals("FAMILY") && !e.getKey().equals("FAMADR"))
                p.setProperty("VER." + fmid + "." + e.getKey(), e.getValue());
        store.save(pdt, p);
        a.info("Version " + fmid + " definition is complete.");
    }

    /** DEFREQ FAMILY, FAMADR, CMVCREL, PTF, REQn, PREn, IFRn: sets the requisites of a defined PTF. */
    public void defreq(HostCommand c, HostAnswer a)
    {
        String pdt = pdtFor(c, a);
        if (pdt == null) return;
        String ptf = c.get("PTF");
        if (ptf == null) {
            a.error("PTF is required");
            return;
        }
        ptf = ptf.toUpperCase();
        Properties p = store.load(pdt);
        String key = findPtf(p, ptf);
        if (key == null) {
            a.error("PTF " + ptf + " is not defined in PDT " + pdt);
            return;
        }
        List<String> req = c.numbered("REQ"), pre = c.numbered("PRE"), ifr = c.numbered("IFR");
        setList(p, "PTF." + key + ".REQ", req);
        setList(p, "PTF." + key + ".PRE", pre);
        setList(p, "PTF." + key + ".IFR", ifr);
        for (String x : pre) {
            String k = findPtf(p, x);
            if (k != null && list(p, "PTF." + k + ".PRE").contains(ptf))
                a.warn("PTF " + x + " and PTF " + ptf + " are prerequisites of each other");
        }
        store.save(pdt, p);
        a.info("Requisites of PTF " + ptf + " defined: " + req.size() + " REQ, " + pre.size() + " PRE, "
            + ifr.size() + " IFR");
    }

    /** The record key of a PTF, null if unknown. */
    static String findPtf(Properties p, String name)
    {
        return has(p, "PTF", name) ? name : null;
    }

    /** DEFAPAR FAMILY, FAMADR, APAR, INTEGRTY, CRELn, PREn, REQn */
    public void defapar(HostCommand c, HostAnswer a)
    {
        String apar = c.get("APAR");
        if (apar == null) {
            a.error("APAR is required");
            return;
        }
        apar = apar.toUpperCase();
        List<String> crels = c.numbered("CREL");
        if (c.get("CMVCREL") != null) crels.add(0, c.get("CMVCREL").toUpperCase());
        if (crels.isEmpty()) {
            a.error("No CMVC release given for APAR " + apar);
            return;
        }
        Properties ctl = store.load(HostStore.CONTROL);
        List<String> pdts = new ArrayList<String>();
        for (String rel : crels) {
            String pdt = ctl.getProperty("PDT." + rel);
            if (pdt == null || !store.exists(pdt)) {
                a.error("Release " + rel + " is not in service - no PDT defined");
                return;
            }
            if (!pdts.contains(pdt)) pdts.add(pdt);
        }
        for (String pdt : pdts) {
            Properties p = store.load(pdt);
            String k = "APAR." + apar + ".";
            boolean isNew = !has(p, "APAR", apar);
            p.setProperty(k + "NAME", apar);
            if (c.get("INTEGRTY") != null) p.setProperty(k + "INTEGRTY", c.get("INTEGRTY"));
            for (String rel : crels)
                if (pdt.equals(ctl.getProperty("PDT." + rel))) addTo(p, k + "CREL", rel);
            setList(p, k + "PRE", c.numbered("PRE"));
            setList(p, k + "REQ", c.numbered("REQ"));
            for (String x : c.numbered("PRE"))
                if (!has(p, "APAR", x)) a.warn("Prerequisite APAR " + x + " is not defined in PDT " + pdt);
            for (String x : c.numbered("REQ"))
                if (!has(p, "APAR", x)) a.warn("Requisite APAR " + x + " is not defined in PDT " + pdt);
            store.save(pdt, p);
            a.info("APAR " + apar + (isNew ? " defined to PDT " : " updated in PDT ") + pdt);
        }
    }

    /** DEFPTF FAMILY, FAMADR, CMVCREL, APRn, FSCn: one temporary PTF per version of the release. */
    public void defptf(HostCommand c, HostAnswer a)
    {
        String pdt = pdtFor(c, a);
        if (pdt == null) return;
        String rel = c.get("CMVCREL");
        Properties p = store.load(pdt);
        List<String> apars = c.numbered("APR");
        if (apars.isEmpty()) {
            a.error("APR1 is required");
            return;
        }
        for (String x : apars)
            if (!has(p, "APAR", x)) a.error("APAR " + x + " is not defined in PDT " + pdt);
        List<String> vers = versionsOf(p, rel);
        if (vers.isEmpty()) a.error("No version is defined for release " + rel + " in PDT " + pdt);
        if (a.getRc() >= 8) return;
        int group = store.next("PTFGROUP");
        a.prtLine(" APAR    Component REL Temp PTF Group");
        a.prtLine(" ------- --------- --- -------- -----");
        for (String fmid : vers) {
            String ptf = "T" + String.format("%06d", store.next("TEMPPTF"));
            String k = "PTF." + ptf + ".";
            p.setProperty(k + "NAME", ptf);
            p.setProperty(k + "TEMP", ptf);
            p.setProperty(k + "FMID", fmid);
            p.setProperty(k + "CMVCREL", rel);
            p.setProperty(k + "COMP", p.getProperty("VER." + fmid + ".COMPID", ""));
            p.setProperty(k + "REL", p.getProperty("VER." + fmid + ".RETREL", ""));
            p.setProperty(k + "GROUP", String.valueOf(group));
            setList(p, k + "APARS", apars);
            setList(p, k + "SUPS", c.numbered("FSC"));
            for (String x : apars) addTo(p, "APAR." + x + ".PTFS", ptf);
            a.prtLine(" " + pad(apars.get(0), 7) + " " + pad(p.getProperty(k + "COMP"), 9) + " "
                + pad(p.getProperty(k + "REL"), 3) + " " + pad(ptf, 8) + " " + group);
            for (int i = 1; i < apars.size(); i++) a.prtLine(" *       " + apars.get(i));
        }
        a.prtLine(" READY");
        store.save(pdt, p);
        a.info(vers.size() + " PTF(s) defined in group " + group + " for APAR " + apars.get(0));
    }

    /** DEFREAL FAMILY, FAMADR, TMPn=temp/real, CMVCREL: gives temporary PTFs their real names. */
    public void defreal(HostCommand c, HostAnswer a)
    {
        String pdt = pdtFor(c, a);
        if (pdt == null) return;
        Properties p = store.load(pdt);
        for (String pair : c.numbered("TMP")) {
            int slash = pair.indexOf('/');
            if (slash < 0) {
                a.error("TMP value " + pair + " is not temp/real");
                continue;
            }
            String temp = pair.substring(0, slash), real = pair.substring(slash + 1);
            if (!has(p, "PTF", temp)) {
                a.error("PTF " + temp + " is not defined in PDT " + pdt);
                continue;
            }
            if (has(p, "PTF", real)) {
                a.error("PTF " + real + " already exists in PDT " + pdt);
                continue;
            }
            rename(p, temp, real);
            a.info("Temporary PTF " + temp + " is now PTF " + real);
        }
        store.save(pdt, p);
    }

    /** Moves a PTF record to a new name and updates the lists naming it. */
    static void rename(Properties p, String from, String to)
    {
        for (String k : new ArrayList<String>(p.stringPropertyNames())) {
            if (k.startsWith("PTF." + from + ".")) {
                p.setProperty("PTF." + to + k.substring(4 + from.length()), p.getProperty(k));
                p.remove(k);
            } else {
                List<String> l = list(p, k);
                int i = l.indexOf(from);
                if (i >= 0 && (k.endsWith(".PTFS") || k.endsWith(".PRE") || k.endsWith(".REQ"))) {
                    l.set(i, to);
                    setList(p, k, l);
                }
            }
        }
        p.setProperty("PTF." + to + ".NAME", to);
    }

    /** DEFDESC ... APAR, DELDSN=YES, REPLACE=YES, INDSN: the APAR's closing text. */
    public void defdesc(HostCommand c, HostAnswer a)
    {
        String pdt = pdtFor(c, a);
        if (pdt == null) return;
        String apar = c.get("APAR", "").toUpperCase();
        Properties p = definedOrError(a, pdt, "APAR", apar);
        if (p == null) return;
        String in = c.get("INDSN", "");
        String text = store.read(in);
        if (text == null) {
            a.error("Dataset " + in + " not found");
            return;
        }
        String desc = pdt + ".DESC." + apar;
        if (store.exists(desc) && !"YES".equals(c.get("REPLACE"))) {
            a.error("Closing text of APAR " + apar + " exists and REPLACE=YES was not given");
            return;
        }
        store.write(desc, text);
        p.setProperty("APAR." + apar + ".DESC", desc);
        store.save(pdt, p);
        if ("YES".equals(c.get("DELDSN"))) store.delete(in);
        a.info("Closing text of APAR " + apar + " defined, " + text.split("\n").length + " lines");
    }

    /** DEFHOLD ... APAR, TYPE, PARTNAME, HCOD, FMID, DELDSN, REPLACE, INDSN: a ++HOLD. */
    public void defhold(HostCommand c, HostAnswer a)
    {
        String pdt = pdtFor(c, a);
        if (pdt == null) return;
        String apar = c.get("APAR", "").toUpperCase();
        Properties p = definedOrError(a, pdt, "APAR", apar);
        if (p == null) return;
        String in = c.get("INDSN", "");
        String text = store.read(in);
        if (text == null) {
            a.error("Dataset " + in + " not found");
            return;
        }
        String name = "HD" + String.format("%06d", store.next("HOLD"));
        String k = "HOLD." + name + ".";
        p.setProperty(k + "NAME", name);
        p.setProperty(k + "APAR", apar);
        p.setProperty(k + "TYPE", c.get("TYPE", "APAR"));
        p.setProperty(k + "HCOD", c.get("HCOD", ""));
        p.setProperty(k + "FMID", c.get("FMID", ""));
        if (c.get("PARTNAME") != null) p.setProperty(k + "PARTNAME", c.get("PARTNAME"));
        store.write(pdt + ".HOLD." + name, text);
        addTo(p, "APAR." + apar + ".HOLDS", name);
        store.save(pdt, p);
        if ("YES".equals(c.get("DELDSN"))) store.delete(in);
        a.info("Hold " + name + " defined for APAR " + apar + " REASON(" + c.get("HCOD", "") + ") FMID("
            + c.get("FMID", "") + ")");
    }

    /** PDTUPD OP=op, PTF=p: RIPPTF removes the PTF, other operations are recorded on it. */
    public void pdtupd(HostCommand c, HostAnswer a)
    {
        String pdt = pdtFor(c, a);
        if (pdt == null) return;
        String ptf = c.get("PTF", "").toUpperCase();
        String op = c.get("OP", "").toUpperCase();
        Properties p = definedOrError(a, pdt, "PTF", ptf);
        if (p == null) return;
        if (op.equals("RIPPTF")) {
            for (String k : new ArrayList<String>(p.stringPropertyNames())) {
                if (k.startsWith("PTF." + ptf + ".")) p.remove(k);
                else if (k.endsWith(".PTFS")) {
                    List<String> l = list(p, k);
                    l.remove(ptf);
                    setList(p, k, l);
                }
            }
            a.info("PTF " + ptf + " removed from PDT " + pdt);
        } else {
            p.setProperty("PTF." + ptf + ".STATUS", op);
            a.info("PTF " + ptf + " updated, OP=" + op);
        }
        store.save(pdt, p);
    }

    /** PDTSYNC ... APAR, TYPE, An=hold type, FMID: records the APAR's hold types per FMID. */
    public void pdtsync(HostCommand c, HostAnswer a)
    {
        String pdt = pdtFor(c, a);
        if (pdt == null) return;
        String apar = c.get("APAR", "").toUpperCase();
        Properties p = definedOrError(a, pdt, "APAR", apar);
        if (p == null) return;
        String fmid = c.get("FMID", "").toUpperCase();
        setList(p, "APAR." + apar + ".SYNC." + fmid, c.numbered("A"));
        store.save(pdt, p);
        a.info("APAR " + apar + " synchronized for FMID " + fmid + ", TYPE=" + c.get("TYPE", "")
            + ", holds " + c.numbered("A"));
    }

    /** The PDT's records when it defines the PTF or APAR name; else an error and null. */
    private Properties definedOrError(HostAnswer a, String pdt, String type, String name)
    {
        Properties p = store.load(pdt);
        if (!has(p, type, name)) {
            a.error(type + " " + name + " is not defined in PDT " + pdt);
            return null;
        }
        return p;
    }

    /** FRZPTF ... PTF, MERGDRVR=YES|FRZONLY=YES */
    public void frzptf(HostCommand c, HostAnswer a)
    {
        String pdt = pdtFor(c, a);
        if (pdt == null) return;
        String ptf = c.get("PTF", "").toUpperCase();
        Properties p = definedOrError(a, pdt, "PTF", ptf);
        if (p == null) return;
        p.setProperty("PTF." + ptf + ".FROZEN", "YES");
        store.save(pdt, p);
        a.info("PTF " + ptf + " frozen" + ("YES".equals(c.get("MERGDRVR")) ? ", driver " + ptf
            + " merged into its base" : ""));
    }

    /** XBLDPTF ... PTF: builds the PTF's SMP/E MCS from its PDT record. */
    public void xbldptf(HostCommand c, HostAnswer a)
    {
        String pdt = pdtFor(c, a);
        if (pdt == null) return;
        String ptf = c.get("PTF", "").toUpperCase();
        Properties p = definedOrError(a, pdt, "PTF", ptf);
        if (p == null) return;
        String k = "PTF." + ptf + ".";
        String fmid = p.getProperty(k + "FMID", "");
        StringBuilder mcs = new StringBuilder();
        mcs.append("++PTF(").append(ptf).append(") /* ").append(String.join(" ", list(p, k + "APARS")))
            .append(" */.\n");
        mcs.append("++VER(").append(p.getProperty("VER." + fmid + ".SREL", "Z038")).append(") FMID(")
            .append(fmid).append(")");
        if (!list(p, k + "PRE").isEmpty()) mcs.append("\n  PRE(").append(String.join(" ", list(p, k + "PRE"))).append(")");
        if (!list(p, k + "APARS").isEmpty()) mcs.append("\n  SUP(").append(String.join(" ", list(p, k + "APARS")))
            .append(list(p, k + "SUPS").isEmpty() ? "" : " " + String.join(" ", list(p, k + "SUPS"))).append(")");
        if (!list(p, k + "REQ").isEmpty()) mcs.append("\n  REQ(").append(String.join(" ", list(p, k + "REQ"))).append(")");
        mcs.append(".\n");
        for (String ifr : list(p, k + "IFR")) {
            int dot = ifr.indexOf('.');
            if (dot > 0) mcs.append("++IF FMID(").append(ifr.substring(dot + 1)).append(") THEN REQ(")
                .append(ifr.substring(0, dot)).append(").\n");
        }
        store.write(pdt + ".PTFOBJ." + ptf, mcs.toString());
        p.setProperty(k + "BUILT", now());
        store.save(pdt, p);
        for (String l : mcs.toString().split("\n")) a.prtLine(" " + l);
        a.info("PTF " + ptf + " object built in " + pdt + ".PTFOBJ." + ptf);
    }

    /** XSHIPPTF ... PTF, SHIPCODE, REPLACE=YES */
    public void xshipptf(HostCommand c, HostAnswer a)
    {
        String pdt = pdtFor(c, a);
        if (pdt == null) return;
        String ptf = c.get("PTF", "").toUpperCase();
        Properties p = definedOrError(a, pdt, "PTF", ptf);
        if (p == null) return;
        String obj = store.read(pdt + ".PTFOBJ." + ptf);
        if (obj == null) {
            a.error("PTF " + ptf + " has not been built");
            return;
        }
        if (p.getProperty("PTF." + ptf + ".SHIPPED") != null && !"YES".equals(c.get("REPLACE"))) {
            a.error("SHIPPTF of PTF " + ptf + " exists and REPLACE=YES was not given");
            return;
        }
        store.write(pdt + ".SHIPPTF." + ptf, obj);
        // the PTF's driver (DRVRPTF) now holds shipped parts
        String rel = store.load(DriverVerbs.relDsn(c.get("CMVCREL", ""))).getProperty("MVSREL");
        if (rel != null && store.exists(DriverVerbs.drvDsn(rel, ptf))) {
            Properties d = store.load(DriverVerbs.drvDsn(rel, ptf));
            d.setProperty("SHIPPED", now());
            store.save(DriverVerbs.drvDsn(rel, ptf), d);
        }
        p.setProperty("PTF." + ptf + ".SHIPPED", now());
        p.setProperty("PTF." + ptf + ".SHIPCODE", c.get("SHIPCODE", ""));
        store.save(pdt, p);
        a.info("SHIPPTF " + pdt + ".SHIPPTF." + ptf + " constructed, SHIPCODE=" + c.get("SHIPCODE", ""));
    }

    /**
     * XMITPTF ... PTF[, SKIPFTP=]: schedules a job sending the SHIPPTF to PTF control. The job
     * ends RC 0008 when it has no SHIPPTF to send (none built, and no SKIPFTP), else RC 0000.
     */
    public void xmitptf(HostCommand c, HostAnswer a, String user)
    {
        String pdt = pdtFor(c, a);
        if (pdt == null) return;
        String ptf = c.get("PTF", "").toUpperCase();
        Properties p = definedOrError(a, pdt, "PTF", ptf);
        if (p == null) return;
        boolean sent = c.get("SKIPFTP") != null || store.exists(pdt + ".SHIPPTF." + ptf);
        String job = "JOB" + String.format("%05d", store.next("JOB"));
        Properties ctl = store.load(HostStore.CONTROL);
        ctl.setProperty("JOB." + job + ".NAME", user.length() > 7 ? user.substring(0, 7) + "X" : user + "X");
        // No job runs in this stub. The return code is fixed here, when the job is scheduled, so
        // JOBSTAT reports the job as ENDED with this RC at once. On a real MVS host, a submitted
        // job is queued and run by the job entry subsystem, so asking about it right away can find
        // it still waiting or executing.
        ctl.setProperty("JOB." + job + ".RC", sent ? "0000" : "0008");
        ctl.setProperty("JOB." + job + ".PTF", ptf);
        store.save(HostStore.CONTROL, ctl);
        a.info("XMIT of PTF " + ptf + (c.get("SKIPFTP") != null ? " (SKIPFTP=" + c.get("SKIPFTP") + ")" : "")
            + " scheduled JOB=" + job);
    }

    /** JOBSTAT JOB=id: the state of a job scheduled by XMITPTF. */
    public void jobstat(HostCommand c, HostAnswer a)
    {
        String job = c.get("JOB", "").toUpperCase();
        Properties ctl = store.load(HostStore.CONTROL);
        if (ctl.getProperty("JOB." + job + ".RC") == null) {
            a.error("Job " + job + " is not known");
            return;
        }
        a.line(" JOB " + job + " NAME=" + ctl.getProperty("JOB." + job + ".NAME") + " STATUS=ENDED RC="
            + ctl.getProperty("JOB." + job + ".RC"));
    }

    /**
     * FMIDRPT CMVCREL[, DRIVER][, PROXY=YES][, RETREL, COMPID]: the versions defined for a release,
     * or with RETREL and COMPID those of any release of the PDT that have them.
     */
    public void fmidrpt(HostCommand c, HostAnswer a)
    {
        String pdt = pdtFor(c, a);
        if (pdt == null) return;
        Properties p = store.load(pdt);
        String rel = c.get("CMVCREL"), retrel = c.get("RETREL"), compid = c.get("COMPID");
        int n = 0;
        for (String f : retrel != null ? new ArrayList<String>(names(p, "VER")) : versionsOf(p, rel)) {
            String k = "VER." + f + ".";
            boolean proxy = "COPYSENT".equals(p.getProperty(k + "DRIVER"));
            if ("YES".equals(c.get("PROXY")) && !proxy) continue;
            if (retrel != null && !(retrel.equalsIgnoreCase(p.getProperty(k + "RETREL"))
                && String.valueOf(compid).equalsIgnoreCase(p.getProperty(k + "COMPID")))) continue;
            a.line(" FMID " + f + " CMVCREL " + p.getProperty(k + "CMVCREL", "") + " COMPID " + p.getProperty(k + "COMPID", "")
                + " RETREL " + p.getProperty(k + "RETREL", "") + (proxy ? " PROXY" : ""));
            n++;
        }
        if (n == 0) a.warn("No versions are defined for release " + rel + " in PDT " + pdt);
    }

    // ---- PDTRPT ----

    /** PDTRPT FAMILY, FAMADR, CMVCREL, DELTSO=YES, RPT=APAR|PTF|PART|UNPTFED, ... */
    public void pdtrpt(HostCommand c, HostAnswer a)
    {
        String pdt = pdtFor(c, a);
        if (pdt == null) return;
        Properties p = store.load(pdt);
        String rpt = c.get("RPT", "").toUpperCase();
        String op = c.get("OP", "").toUpperCase();
        a.line("1PDT REPORT  RPT=" + rpt + (op.length() > 0 ? "  OP=" + op : "") + "  PDT=" + pdt
            + "  CMVCREL=" + c.get("CMVCREL", "") + "  " + now());
        if (rpt.equals("APAR")) aparReport(c, a, p, pdt, op);
        else if (rpt.equals("PTF") && op.equals("UF")) unfrozenReport(c, a, p);
        else if (rpt.equals("PTF")) ptfReport(c, a, p, pdt, op);
        else if (rpt.equals("PART")) partReport(c, a, p, pdt, op);
        else if (rpt.equals("UNPTFED")) unptfedReport(c, a, p, pdt);
        else a.error("RPT=" + rpt + " is not a PDT report type");
        a.line(" READY");
    }

    private void aparReport(HostCommand c, HostAnswer a, Properties p, String pdt, String op)
    {
        String apar = c.get("APAR", "").toUpperCase();
        if (!has(p, "APAR", apar)) {
            a.error("APAR " + apar + " is not defined in PDT " + pdt);
            return;
        }
        String k = "APAR." + apar + ".";
        a.line(" APAR      " + apar);
        a.line(" INTEGRTY  " + p.getProperty(k + "INTEGRTY", ""));
        a.line(" RELEASES  " + String.join(" ", list(p, k + "CREL")));
        a.line(" PRE APARS " + String.join(" ", list(p, k + "PRE")));
        a.line(" REQ APARS " + String.join(" ", list(p, k + "REQ")));
        a.line(" HOLDS     " + String.join(" ", list(p, k + "HOLDS")));
        a.line(" CLOSING TEXT " + (p.getProperty(k + "DESC") != null ? p.getProperty(k + "DESC") : "NONE"));
        a.line(" PTF      FMID     STATUS");
        for (String ptf : list(p, k + "PTFS")) {
            if (!op.equals("DAP") && !lastOfFmid(p, ptf, list(p, k + "PTFS"))) continue;
            a.line(" " + pad(ptf, 8) + " " + pad(p.getProperty("PTF." + ptf + ".FMID", ""), 8) + " " + ptfState(p, ptf));
        }
    }

    /**
     * OP=DLP (LASTPTF) keeps, of the PTFs given, only the one defined last for each FMID: the
     * highest temporary PTF number, which DEFREAL keeps as the PTF's TEMP.
     */
    static boolean lastOfFmid(Properties p, String ptf, List<String> ptfs)
    {
        String fmid = p.getProperty("PTF." + ptf + ".FMID", ""), temp = p.getProperty("PTF." + ptf + ".TEMP", ptf);
        for (String other : ptfs)
            if (fmid.equals(p.getProperty("PTF." + other + ".FMID", ""))
                && p.getProperty("PTF." + other + ".TEMP", other).compareTo(temp) > 0) return false;
        return true;
    }

    static String ptfState(Properties p, String ptf)
    {
        String k = "PTF." + ptf + ".";
        if (p.getProperty(k + "STATUS") != null) return p.getProperty(k + "STATUS");
        if (p.getProperty(k + "SHIPPED") != null) return "SHIPPED";
        if (p.getProperty(k + "BUILT") != null) return "BUILT";
        if (p.getProperty(k + "FROZEN") != null) return "FROZEN";
        return "DEFINED";
    }

    private void unfrozenReport(HostCommand c, HostAnswer a, Properties p)
    {
        String rel = c.get("CMVCREL", "");
        a.line(" APAR    REL FMID    REAL");
        for (String ptf : names(p, "PTF")) {
            String k = "PTF." + ptf + ".";
            if (!rel.equalsIgnoreCase(p.getProperty(k + "CMVCREL")) || p.getProperty(k + "FROZEN") != null) continue;
            for (String apar : list(p, k + "APARS"))
                a.line(" " + pad(apar, 7) + " " + pad(p.getProperty(k + "REL", "-"), 3) + " "
                    + pad(p.getProperty(k + "FMID", "-"), 7) + " " + ptf);
        }
    }

    private void ptfReport(HostCommand c, HostAnswer a, Properties p, String pdt, String op)
    {
        String ptf = c.get("PTF", "").toUpperCase();
        if (!has(p, "PTF", ptf)) {
            a.error("PTF " + ptf + " is not defined in PDT " + pdt);
            return;
        }
        String k = "PTF." + ptf + ".";
        if (op.equals("DP")) {
            a.line(" PTF " + ptf + "  FMID " + p.getProperty(k + "FMID", "") + "  " + ptfState(p, ptf));
            a.line("Part     Class    Version  Apars   Apars   PREs    SUPs    REQs    COREQs");
            List<String> apars = list(p, k + "APARS"), pre = list(p, k + "PRE"), sup = list(p, k + "SUPS"),
                req = list(p, k + "REQ");
            int rows = Math.max(1, Math.max(Math.max(apars.size(), pre.size()), Math.max(sup.size(), req.size())));
            for (int i = 0; i < rows; i++) {
                String row = pad(i == 0 ? ptf : "", 9) + pad(i == 0 ? "PTF" : "", 9)
                    + pad(i == 0 ? p.getProperty(k + "FMID", "") : "", 9) + pad(at(apars, i), 8) + pad("", 8)
                    + pad(at(pre, i), 8) + pad(at(sup, i), 8) + pad(at(req, i), 8) + pad("", 8);
                a.line(row);
            }
            a.line("------------------------- End of Current Record -------------------------");
            TreeSet<String> fmids = new TreeSet<String>();
            for (String ifr : list(p, k + "IFR"))
                if (ifr.indexOf('.') > 0) fmids.add(ifr.substring(ifr.indexOf('.') + 1));
            for (String f : fmids) {
                StringBuilder l = new StringBuilder("FMID " + f + " Req ");
                for (String ifr : list(p, k + "IFR"))
                    if (ifr.endsWith("." + f)) l.append(" ").append(ifr.substring(0, ifr.indexOf('.')));
                a.line(l.toString());
            }
            a.line("------------------------- End of Current Record -------------------------");
        } else if (op.equals("DD")) {
            a.line(" PTF " + ptf + " requisite chain");
            a.line("        PREs    SUPs    REQs");
            for (String x : list(p, k + "PRE")) {
                boolean cyclic = has(p, "PTF", x) && list(p, "PTF." + x + ".PRE").contains(ptf);
                a.line(cyclic ? "        " + x + " C" : "        " + x);
            }
            for (String x : list(p, k + "SUPS")) a.line(pad("", 16) + x);
            for (String x : list(p, k + "REQ")) a.line(pad("", 24) + x);
        } else if (op.equals("RIP")) {
            // every PTF that requires this one, directly or through others, by PTF set
            TreeSet<String> dep = new TreeSet<String>();
            List<String> todo = new ArrayList<String>();
            todo.add(ptf);
            while (!todo.isEmpty()) {
                String x = todo.remove(0);
                for (String y : names(p, "PTF"))
                    if (!dep.contains(y) && !y.equals(ptf)
                        && (list(p, "PTF." + y + ".PRE").contains(x) || list(p, "PTF." + y + ".REQ").contains(x))) {
                        dep.add(y);
                        todo.add(y);
                    }
            }
            TreeSet<String> groups = new TreeSet<String>();
            for (String y : dep) groups.add(p.getProperty("PTF." + y + ".GROUP", "0"));
            for (String g : groups) {
                a.line(" SUBSEQUENT SET " + g);
                a.line(" PTF     FMID     APARS");
                for (String y : dep)
                    if (g.equals(p.getProperty("PTF." + y + ".GROUP", "0")))
                        a.line(" " + y + " " + pad(p.getProperty("PTF." + y + ".FMID", ""), 8) + " "
                            + String.join(" ", list(p, "PTF." + y + ".APARS")));
            }
            if (dep.isEmpty()) a.info("No PTF depends on PTF " + ptf);
        } else {
            // DS and the rest: the PTFs of this PTF's set
            String g = p.getProperty(k + "GROUP");
            a.line(" PTF      FMID     COMP      REL STATUS   APARS");
            for (String y : names(p, "PTF"))
                if (y.equals(ptf) || (g != null && g.equals(p.getProperty("PTF." + y + ".GROUP"))))
                    a.line(" " + pad(y, 8) + " " + pad(p.getProperty("PTF." + y + ".FMID", ""), 8) + " "
                        + pad(p.getProperty("PTF." + y + ".COMP", ""), 9) + " " + pad(p.getProperty("PTF." + y + ".REL", ""), 3)
                        + " " + pad(ptfState(p, y), 8) + " " + String.join(" ", list(p, "PTF." + y + ".APARS")));
        }
    }

    static String at(List<String> l, int i)
    {
        return i < l.size() ? l.get(i) : "";
    }

    private void partReport(HostCommand c, HostAnswer a, Properties p, String pdt, String op)
    {
        String mod = c.get("MOD", "").toUpperCase();
        String cls = c.get("CLASS", "*").toUpperCase();
        String fmid = c.get("FMID", "*").toUpperCase();
        String rel = c.get("CMVCREL", "");
        List<String> vers = new ArrayList<String>();
        for (String f : versionsOf(p, rel))
            if (fmid.equals("*") || fmid.equals(f)) vers.add(f);
        if (vers.isEmpty()) {
            a.error("FMID " + fmid + " is not defined for release " + rel + " in PDT " + pdt);
            return;
        }
        a.line(" PART " + mod + "  CLASS " + cls);
        a.line(" FMID     COMPID    RETREL");
        for (String f : vers)
            a.line(" " + pad(f, 8) + " " + pad(p.getProperty("VER." + f + ".COMPID", ""), 9) + " "
                + p.getProperty("VER." + f + ".RETREL", ""));
        a.line(" APAR     PTF      FMID     STATUS");
        List<String> apars = new ArrayList<String>(), including = new ArrayList<String>();
        for (String apar : names(p, "APAR")) {
            boolean touches = false;
            for (String part : list(p, "APAR." + apar + ".PARTS")) {
                int dot = part.indexOf('.');
                String pc = dot > 0 ? part.substring(0, dot) : "", pm = part.substring(dot + 1);
                if (pm.equals(mod) && (cls.equals("*") || cls.equals(pc))) touches = true;
            }
            if (!touches) continue;
            apars.add(apar);
            including.addAll(list(p, "APAR." + apar + ".PTFS"));
        }
        for (String apar : apars) {
            List<String> ptfs = list(p, "APAR." + apar + ".PTFS");
            if (ptfs.isEmpty()) a.line(" " + pad(apar, 8) + " " + pad("-", 8) + " " + pad("-", 8) + " UNPTFED");
            for (String ptf : ptfs)
                if (vers.contains(p.getProperty("PTF." + ptf + ".FMID")) && (op.equals("DAP") || lastOfFmid(p, ptf, including)))
                    a.line(" " + pad(apar, 8) + " " + pad(ptf, 8) + " " + pad(p.getProperty("PTF." + ptf + ".FMID"), 8)
                        + " " + ptfState(p, ptf));
        }
        if (apars.isEmpty()) a.info("No APAR in PDT " + pdt + " changes part " + mod);
    }

    private void unptfedReport(HostCommand c, HostAnswer a, Properties p, String pdt)
    {
        String rel = c.get("CMVCREL", "").toUpperCase();
        a.line(" PDT NAME: " + pdt);
        List<String> open = new ArrayList<String>();
        for (String apar : names(p, "APAR"))
            if (list(p, "APAR." + apar + ".PTFS").isEmpty() && list(p, "APAR." + apar + ".CREL").contains(rel))
                open.add(apar);
        for (String apar : open) {
            a.line(" UNPTFED APAR: " + apar);
            List<String> needs = list(p, "APAR." + apar + ".PRE");
            needs.addAll(list(p, "APAR." + apar + ".REQ"));
            for (String x : needs)
                if (open.contains(x)) a.line("    PREDECESSOR: " + x);
            for (String y : open)
                if (list(p, "APAR." + y + ".PRE").contains(apar) || list(p, "APAR." + y + ".REQ").contains(apar))
                    a.line("    SUCCESSOR: " + y);
        }
        if (open.isEmpty()) a.warn("There are no unPTFed APARs for release " + rel);
    }
}
