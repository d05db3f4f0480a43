/*
 * STAND-IN for the mainframe build server (Build/390 server on MVS): release, driver, APAR
 * build and server verbs, answered from the release and driver records and datasets in the
 * store. Not the real product; nothing is really compiled or packaged.
 */
package mainframe;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Releases are datasets B390.REL.&lt;CMVCREL&gt; (NAME, MVSREL, HLQ, FAMILY and the other CRTREL
 * keywords); drivers are B390.DRV.&lt;MVSREL&gt;.&lt;DRIVER&gt; (NAME, CMVCREL, TYPE=FULL|DELTA|PTF,
 * BASE, LOCK, INUSE, CONTROL, MERGONLY, BUILDID, BUILDTYPES, CTL.*, PART.&lt;class&gt;.&lt;name&gt;).
 * A driver's parts are the datasets HLQ.MVSREL.DRIVER.&lt;class&gt;(&lt;name&gt;) plus the parts a
 * DRVRBLD took from the driver's ORDERS member.
 *
 * Verbs of this stand-in that the visible callers do not show (keywords "KEY=v" or "KEY='v'"):
 * RELLIST [FAMILY=] - .out: "RELEASE &lt;cmvcrel&gt; &lt;mvsrel&gt; &lt;hlq&gt;" then per driver
 *   "DRIVER &lt;mvsrel&gt; &lt;driver&gt; FULL|DELTA|PTF &lt;base or -&gt;" (bases before their deltas);
 * CRTREL FAMILY=, FAMADR=, CMVCREL=, MVSREL=, HLQ=[, PDT=][, any site keys]; DELREL CMVCREL=;
 * CRTDRVR FAMILY=, FAMADR=, CMVCREL=, DRIVER=[, BASE=][, TYPE=FULL|DELTA][, any site keys];
 * DELDRVR CMVCREL=, DRIVER=[, FORCE=YES]; SITEDEF - .out "&lt;ReleaseAndDriverParameters
 * property&gt;: value" lines; SVRSTAT; SHDWRPT CMVCREL= - .out "KEY: value" lines;
 * DRVRBLD CMVCREL=, DRIVER=, BUILDID=[, BLDTYPE=][, PHASE=] (RC 12, above any allowed build return
 *   code, when the driver is locked, in use by another build or lacks the build type); DRVRMRG CMVCREL=, DRIVER=;
 * USERBLD CMVCREL=, DRIVER=, BUILDID=[, BLDTYPE=] (a user build of the ORDERS(BUILDID) parts, see userbld);
 * DRVRCTL OP=LOCK|UNLOCK|INUSE|FREE; SHDWCHK CMVCREL=, DRIVER=, BUILDID= (orders verb file) - .out
 * " MISSING &lt;class&gt; &lt;member&gt; &lt;file&gt;" per part of the orders the driver does not hold.
 *
 * DRVRRPT with SUMMARY=LOCAL|SHIPPED, MODMAC or LIBPART lists parts after the header lines:
 * a line "Parts:" then one line per part with six blank-separated columns
 * "&lt;class&gt; &lt;buildid&gt; &lt;part&gt; &lt;cmvcDir&gt; &lt;cmvcFile&gt; &lt;flags&gt;" ("-" when empty; flags: L in
 * this driver, B from the base, S shipped, D deleted, M module or macro, I intermediate).
 * SMODBLD TYPE=USERMOD: see usermod. SMODBLD OP=CHECK (.prt, "CLEAR REPORT" to "END OF CLEAR REPORT"): "KEY: value" lines DRIVER,
 * PDT, HLQ, REL, LOGIC TYPE, COMMENTS (YES|NO), LAST BUILD PREFIX/DATE/TIME (absent if never
 * built), then sections "LAST LOGIC:" ("PRE    UQ12345" lines), "REQUISITES:" ("&lt;TYPE&gt; &lt;name&gt;",
 * TYPE LASTPTF, LASTFRZ, UNFRPTF or SUPFMID) and "PARTS:" ("&lt;type&gt; &lt;name&gt; &lt;dir&gt;").
 */
public class DriverVerbs
{
    private final HostStore store;

    public DriverVerbs(HostStore store)
    {
        this.store = store;
    }

    static String relDsn(String cmvcrel)
    {
        return "B390.REL." + cmvcrel.toUpperCase();
    }

    static String drvDsn(String mvsrel, String driver)
    {
        return "B390.DRV." + mvsrel.toUpperCase() + "." + driver.toUpperCase();
    }

    /** The release record of CMVCREL; null and RC 8 if there is none. */
    Properties release(HostCommand c, HostAnswer a)
    {
        String rel = c.get("CMVCREL");
        if (rel == null || !store.exists(relDsn(rel))) {
            a.error("Release " + rel + " is not defined on the Build/390 server");
            return null;
        }
        return store.load(relDsn(rel));
    }

    /** The driver record named by DRIVER in the release; null and RC 8 if there is none. */
    Properties driver(HostCommand c, HostAnswer a, Properties rel)
    {
        String d = c.get("DRIVER", "");
        String dsn = drvDsn(rel.getProperty("MVSREL"), d);
        if (!store.exists(dsn)) {
            a.error("Driver " + d + " is not defined in release " + rel.getProperty("NAME"));
            return null;
        }
        return store.load(dsn);
    }

    void saveDriver(Properties rel, Properties drv)
    {
        store.save(drvDsn(rel.getProperty("MVSREL"), drv.getProperty("NAME")), drv);
    }

    List<Properties> drivers(Properties rel)
    {
        List<Properties> l = new ArrayList<Properties>();
        for (String dsn : store.list("B390.DRV." + rel.getProperty("MVSREL") + "."))
            l.add(store.load(dsn));
        return l;
    }

    static String onOff(Properties p, String key)
    {
        return "ON".equals(p.getProperty(key)) ? "ON" : "OFF";
    }

    // ---- releases and drivers ----

    /** RELLIST [FAMILY=]: every release (of the family) with its drivers. */
    public void rellist(HostCommand c, HostAnswer a)
    {
        String fam = c.get("FAMILY");
        int n = 0;
        for (String dsn : store.list("B390.REL.")) {
            Properties r = store.load(dsn);
            if (fam != null && r.getProperty("FAMILY") != null && !fam.equalsIgnoreCase(r.getProperty("FAMILY"))) continue;
            a.outLine("RELEASE " + r.getProperty("NAME") + " " + r.getProperty("MVSREL") + " " + r.getProperty("HLQ"));
            List<Properties> ds = drivers(r);
            List<String> done = new ArrayList<String>();
            while (done.size() < ds.size()) {
                int before = done.size();
                for (Properties d : ds) {
                    String base = d.getProperty("BASE", "");
                    if (done.contains(d.getProperty("NAME")) || (base.length() > 0 && !done.contains(base)
                        && store.exists(drvDsn(r.getProperty("MVSREL"), base)))) continue;
                    a.outLine("DRIVER " + r.getProperty("MVSREL") + " " + d.getProperty("NAME") + " "
                        + d.getProperty("TYPE", "FULL") + " " + (base.length() > 0 ? base : "-"));
                    done.add(d.getProperty("NAME"));
                }
                if (done.size() == before) break;
            }
            n++;
        }
        a.info(n + " release(s) defined");
    }

    /** CRTREL ... CMVCREL, MVSREL, HLQ[, PDT][, site keys] */
    public void crtrel(HostCommand c, HostAnswer a)
    {
        String rel = c.get("CMVCREL"), mvs = c.get("MVSREL"), hlq = c.get("HLQ");
        if (rel == null || mvs == null || hlq == null) {
            a.error("CMVCREL, MVSREL and HLQ are required");
            return;
        }
        if (store.exists(relDsn(rel))) {
            a.error("Release " + rel + " already exists");
            return;
        }
        for (String dsn : store.list("B390.REL."))
            if (mvs.equalsIgnoreCase(store.load(dsn).getProperty("MVSREL"))) {
                a.error("MVS release " + mvs.toUpperCase() + " is already used by release "
                    + store.load(dsn).getProperty("NAME"));
                return;
            }
        Properties r = new Properties();
        for (Map.Entry<String, String> e : c.getKeys().entrySet()) r.setProperty(e.getKey(), e.getValue());
        r.setProperty("NAME", rel);
        r.setProperty("MVSREL", mvs.toUpperCase());
        r.setProperty("HLQ", hlq.toUpperCase());
        store.save(relDsn(rel), r);
        String pdt = c.get("PDT");
        if (pdt != null && pdt.length() > 0) {
            if (!store.exists(pdt)) a.warn("PDT " + pdt.toUpperCase() + " does not exist; release is not in service");
            else {
                Properties ctl = store.load(HostStore.CONTROL);
                ctl.setProperty("PDT." + rel.toUpperCase(), pdt.toUpperCase());
                store.save(HostStore.CONTROL, ctl);
                a.info("Release " + rel + " is in service with PDT " + pdt.toUpperCase());
            }
        }
        a.info("Release " + rel + " created as " + hlq.toUpperCase() + "." + mvs.toUpperCase());
    }

    /** DELREL CMVCREL: only a release without drivers. */
    public void delrel(HostCommand c, HostAnswer a)
    {
        Properties r = release(c, a);
        if (r == null) return;
        List<Properties> ds = drivers(r);
        if (!ds.isEmpty()) {
            a.error("Release " + r.getProperty("NAME") + " still has " + ds.size() + " driver(s)");
            return;
        }
        store.delete(relDsn(r.getProperty("NAME")));
        Properties ctl = store.load(HostStore.CONTROL);
        ctl.remove("PDT." + r.getProperty("NAME").toUpperCase());
        store.save(HostStore.CONTROL, ctl);
        a.info("Release " + r.getProperty("NAME") + " (" + r.getProperty("HLQ") + "." + r.getProperty("MVSREL")
            + ") deleted");
    }

    /** CRTDRVR ... CMVCREL, DRIVER[, BASE][, TYPE] */
    public void crtdrvr(HostCommand c, HostAnswer a)
    {
        Properties r = release(c, a);
        if (r == null) return;
        String name = c.get("DRIVER", "").toUpperCase();
        if (name.length() == 0) {
            a.error("DRIVER is required");
            return;
        }
        if (store.exists(drvDsn(r.getProperty("MVSREL"), name))) {
            a.error("Driver " + name + " already exists in release " + r.getProperty("NAME"));
            return;
        }
        String base = c.get("BASE", "").toUpperCase();
        Properties site = store.load(HostStore.SITE);
        Properties from = site;
        if (base.length() > 0) {
            if (!store.exists(drvDsn(r.getProperty("MVSREL"), base))) {
                a.error("Base driver " + base + " is not defined in release " + r.getProperty("NAME"));
                return;
            }
            from = store.load(drvDsn(r.getProperty("MVSREL"), base));
        }
        makeDriver(r, name, base, c.get("TYPE", base.length() > 0 ? "DELTA" : "FULL").toUpperCase(), from, c);
        a.info("Driver " + name + " created in " + r.getProperty("HLQ") + "." + r.getProperty("MVSREL")
            + (base.length() > 0 ? " with base " + base : ""));
    }

    /** A new driver record; build types, phases and control settings come from 'from'. */
    Properties makeDriver(Properties r, String name, String base, String type, Properties from, HostCommand c)
    {
        Properties d = new Properties();
        for (String k : from.stringPropertyNames())
            if (k.equals("BUILDTYPES") || k.startsWith("PHASES.") || k.startsWith("CTL.")) d.setProperty(k, from.getProperty(k));
        if (c != null)
            for (Map.Entry<String, String> e : c.getKeys().entrySet())
                if (!e.getKey().equals("DRIVER") && !e.getKey().equals("BASE")) d.setProperty(e.getKey(), e.getValue());
        d.setProperty("NAME", name);
        d.setProperty("CMVCREL", r.getProperty("NAME"));
        d.setProperty("TYPE", type);
        d.setProperty("BASE", base);
        d.setProperty("LOCK", "OFF");
        d.setProperty("CONTROL", "OFF");
        d.setProperty("MERGONLY", "OFF");
        saveDriver(r, d);
        return d;
    }

    /** DELDRVR ... CMVCREL, DRIVER[, FORCE=YES] */
    public void deldrvr(HostCommand c, HostAnswer a)
    {
        Properties r = release(c, a), d = r == null ? null : driver(c, a, r);
        if (d == null) return;
        String name = d.getProperty("NAME");
        for (Properties o : drivers(r))
            if (name.equals(o.getProperty("BASE"))) {
                a.error("Driver " + name + " is the base of driver " + o.getProperty("NAME"));
                return;
            }
        boolean force = "YES".equalsIgnoreCase(c.get("FORCE"));
        if (!force && ("ON".equals(d.getProperty("LOCK")) || d.getProperty("INUSE") != null)) {
            a.error("Driver " + name + " is locked or in use; FORCE=YES deletes it anyway");
            return;
        }
        String prefix = r.getProperty("HLQ") + "." + r.getProperty("MVSREL") + "." + name + ".";
        int n = 0;
        for (String dsn : store.list(prefix)) {
            store.delete(dsn);
            n++;
        }
        store.delete(drvDsn(r.getProperty("MVSREL"), name));
        a.info("Driver " + name + " deleted with " + n + " dataset(s)");
    }

    /** SITEDEF: the site defaults for new releases and drivers. */
    public void sitedef(HostCommand c, HostAnswer a)
    {
        Properties s = store.load(HostStore.SITE);
        for (String k : new TreeSet<String>(s.stringPropertyNames()))
            if (!k.equals("BUILDTYPES") && !k.startsWith("PHASES.") && !k.startsWith("CTL."))
                a.outLine(k + ": " + s.getProperty(k));
        a.info("Site defaults listed");
    }

    /** SVRSTAT: the server is up; what it holds. */
    public void svrstat(HostCommand c, HostAnswer a)
    {
        a.info("Build/390 server is active");
        a.line(" RELEASES: " + store.list("B390.REL.").size());
        a.line(" DRIVERS: " + store.list("B390.DRV.").size());
        a.line(" DATASETS: " + store.list("").size());
        Properties ctl = store.load(HostStore.CONTROL);
        int pdts = 0;
        for (String k : ctl.stringPropertyNames())
            if (k.startsWith("PDT.")) pdts++;
        a.line(" RELEASES IN SERVICE: " + pdts);
    }

    /** DRVRCTL OP=LOCK|UNLOCK|INUSE|FREE, DRIVER=, CMVCREL= (or the release of the driver) */
    public void drvrctl(HostCommand c, HostAnswer a)
    {
        Properties r = c.get("CMVCREL") != null ? release(c, a) : releaseOfDriver(c, a);
        if (r == null) return;
        Properties d = driver(c, a, r);
        if (d == null) return;
        String op = c.get("OP", "").toUpperCase(), name = d.getProperty("NAME");
        if (op.equals("LOCK")) {
            if ("ON".equals(d.getProperty("LOCK"))) {
                a.error("Driver " + name + " is already locked");
                return;
            }
            d.setProperty("LOCK", "ON");
        } else if (op.equals("UNLOCK")) {
            if (!"ON".equals(d.getProperty("LOCK"))) a.warn("Driver " + name + " was not locked");
            d.setProperty("LOCK", "OFF");
        } else if (op.equals("INUSE")) {
            if (d.getProperty("INUSE") != null) {
                a.error("Driver " + name + " is in use by build " + d.getProperty("INUSE"));
                return;
            }
            d.setProperty("INUSE", c.get("BUILDID", "YES"));
        } else if (op.equals("FREE")) {
            String user = d.getProperty("INUSE"), id = c.get("BUILDID");
            if (user == null) a.warn("Driver " + name + " was not in use");
            else if (id != null && !id.equals(user)) {
                a.warn("Driver " + name + " is in use by build " + user + ", not " + id);
                return;
            }
            d.remove("INUSE");
        } else {
            a.error("OP=" + op + " is not LOCK, UNLOCK, INUSE or FREE");
            return;
        }
        saveDriver(r, d);
        a.info("Driver " + name + " " + op + " done");
    }

    /** For DRVRCTL without CMVCREL: the single release holding a driver of that name. */
    Properties releaseOfDriver(HostCommand c, HostAnswer a)
    {
        String d = c.get("DRIVER", "");
        for (String dsn : store.list("B390.REL.")) {
            Properties r = store.load(dsn);
            if (store.exists(drvDsn(r.getProperty("MVSREL"), d))) return r;
        }
        a.error("Driver " + d + " is not defined on the Build/390 server");
        return null;
    }

    /** DRVRCHK ... CMVCREL, DRIVER, BUILDID: the driver exists and is free for the build. */
    public void drvrchk(HostCommand c, HostAnswer a)
    {
        Properties r = release(c, a), d = r == null ? null : driver(c, a, r);
        if (d == null) return;
        if ("ON".equals(d.getProperty("LOCK"))) a.error("Driver " + d.getProperty("NAME") + " is locked");
        else if (d.getProperty("INUSE") != null && !d.getProperty("INUSE").equals(c.get("BUILDID")))
            a.error("Driver " + d.getProperty("NAME") + " is in use by build " + d.getProperty("INUSE"));
        else a.info("Driver " + d.getProperty("NAME") + " is available for build " + c.get("BUILDID", ""));
    }

    /** DRVRPTF ... CMVCREL, PTF: a driver for the PTF, based on COPYSENT when that exists. */
    public void drvrptf(HostCommand c, HostAnswer a, PdtVerbs pdt)
    {
        Properties r = release(c, a);
        if (r == null) return;
        String ptf = c.get("PTF", "").toUpperCase();
        String pdtName = pdt.pdtFor(c, a);
        if (pdtName == null) return;
        if (!PdtVerbs.has(store.load(pdtName), "PTF", ptf)) {
            a.error("PTF " + ptf + " is not defined in PDT " + pdtName);
            return;
        }
        if (store.exists(drvDsn(r.getProperty("MVSREL"), ptf))) {
            a.warn("Driver " + ptf + " already exists and is reused");
            return;
        }
        String base = store.exists(drvDsn(r.getProperty("MVSREL"), "COPYSENT")) ? "COPYSENT" : "";
        Properties from = base.length() > 0 ? store.load(drvDsn(r.getProperty("MVSREL"), base)) : store.load(HostStore.SITE);
        makeDriver(r, ptf, base, "PTF", from, null);
        a.info("PTF driver " + ptf + " created" + (base.length() > 0 ? " with base COPYSENT" : ""));
    }

    /** The parts of a driver: its part records and datasets HLQ.MVSREL.DRIVER.CLASS(NAME). */
    List<String[]> parts(Properties r, Properties d, String flag)
    {
        List<String[]> l = new ArrayList<String[]>();
        TreeSet<String> seen = new TreeSet<String>();
        String shipped = d.getProperty("SHIPPED") != null ? "S" : "";
        for (String k : new TreeSet<String>(d.stringPropertyNames()))
            if (k.startsWith("PART.")) {
                String[] v = d.getProperty(k).split(" ", -1);
                l.add(new String[] {v[0], v[1], v[2], v[3], v[4], v[5].replace("-", "") + flag + shipped});
                seen.add(v[0] + "." + v[2]);
            }
        String prefix = r.getProperty("HLQ") + "." + r.getProperty("MVSREL") + "." + d.getProperty("NAME") + ".";
        for (String dsn : store.list(prefix)) {
            int open = dsn.indexOf('(');
            if (open < 0 || !dsn.endsWith(")")) continue;
            String cls = dsn.substring(prefix.length(), open), name = dsn.substring(open + 1, dsn.length() - 1);
            if (cls.equals("ORDERS") || seen.contains(cls + "." + name)) continue;
            l.add(new String[] {cls, d.getProperty("BUILDID", "-"), name, "-", name,
                flag + ("MOD".equals(cls) || "MAC".equals(cls) ? "M" : "") + shipped});
        }
        return l;
    }

    /** DRVRRPT: the driver summary (.out) and, for LOCAL/SHIPPED/MODMAC/LIBPART, its parts. */
    public void drvrrpt(HostCommand c, HostAnswer a)
    {
        Properties r = release(c, a), d = r == null ? null : driver(c, a, r);
        if (d == null) return;
        String name = d.getProperty("NAME");
        // USMDVR=YES: a usermod driver must not stand on a thin delta base
        for (String b = d.getProperty("BASE", ""); "YES".equals(c.get("USMDVR")) && b.length() > 0;) {
            Properties bd = store.load(drvDsn(r.getProperty("MVSREL"), b));
            if ("THINDEL".equals(bd.getProperty("TYPE"))) {
                a.error("Base driver " + b + " of driver " + name + " is a thin delta");
                return;
            }
            b = bd.getProperty("BASE", "");
        }
        a.outLine("DRIVER: " + name);
        a.outLine("MVS HLQ: " + r.getProperty("HLQ"));
        a.outLine("MVS REL: " + r.getProperty("MVSREL"));
        a.outLine("CMVCREL: " + r.getProperty("NAME"));
        // a driver in use (DRVRCTL OP=INUSE) shows CONTROL: ON and the build using it as BUILDID
        String buildId = d.getProperty("INUSE", d.getProperty("BUILDID", ""));
        if (buildId.length() > 0) a.outLine("BUILDID: " + buildId);
        a.outLine("DRVRTYPE: " + d.getProperty("TYPE", "FULL"));
        a.outLine("LOCK: " + onOff(d, "LOCK"));
        a.outLine("CONTROL: " + (d.getProperty("INUSE") != null ? "ON" : onOff(d, "CONTROL")));
        a.outLine("MERGONLY: " + onOff(d, "MERGONLY"));
        String summary = c.get("SUMMARY", "").toUpperCase();
        boolean partList = summary.equals("LOCAL") || summary.equals("SHIPPED") || c.has("MODMAC") || c.has("LIBPART");
        if (partList) {
            a.outLine("SUMMARY: " + (summary.length() > 0 ? summary : "ALL"));
            a.outLine("Parts:");
            List<String[]> parts = parts(r, d, "L");
            if (!summary.equals("LOCAL") && d.getProperty("BASE", "").length() > 0
                && store.exists(drvDsn(r.getProperty("MVSREL"), d.getProperty("BASE"))))
                parts.addAll(parts(r, store.load(drvDsn(r.getProperty("MVSREL"), d.getProperty("BASE"))), "B"));
            for (String[] p : parts) {
                if (summary.equals("SHIPPED") && p[5].indexOf('S') < 0) continue;
                if (c.has("MODMAC") && p[5].indexOf('M') < 0) continue;
                if (p[5].length() == 0) p[5] = "-";
                a.outLine(" " + String.join(" ", p));
            }
            return;
        }
        a.outLine("Defined Build Types:");
        List<String> types = PdtVerbs.list(d, "BUILDTYPES");
        for (String t : types) a.outLine(t);
        a.outLine("Default Control settings:");
        for (String k : new TreeSet<String>(d.stringPropertyNames()))
            if (k.startsWith("CTL.")) a.outLine(k.substring(4) + ": " + d.getProperty(k));
        for (String t : types) {
            a.outLine("Phases in build type " + t + ":");
            for (String ph : d.getProperty("PHASES." + t, "").split("\\|"))
                if (ph.trim().length() > 0) a.outLine(ph.trim());
        }
        if (d.getProperty("BASE", "").length() > 0) {
            a.outLine("Drivers in base:");
            String b = d.getProperty("BASE");
            while (b.length() > 0) {
                a.outLine(b);
                String dsn = drvDsn(r.getProperty("MVSREL"), b);
                b = store.exists(dsn) ? store.load(dsn).getProperty("BASE", "") : "";
            }
        }
        if ("YES".equals(c.get("HLDUSRMD"))) {
            // the host's next usermod name, as SMODBLD names one: two letters and five digits
            a.outLine("SYSMOD Control settings:");
            a.outLine("USERMOD: UM" + String.format("%05d", store.next("USERMOD")));
        }
    }

    /** SHDWRPT CMVCREL: the release's shadow (library copy on the host). */
    public void shdwrpt(HostCommand c, HostAnswer a)
    {
        Properties r = release(c, a);
        if (r == null) return;
        a.outLine("CMVCREL: " + r.getProperty("NAME"));
        a.outLine("MVS HLQ: " + r.getProperty("HLQ"));
        a.outLine("MVS REL: " + r.getProperty("MVSREL"));
        a.outLine("SHADOW DATASETS: " + store.list(r.getProperty("HLQ") + "." + r.getProperty("MVSREL") + ".SHADOW").size());
        a.outLine("DRIVERS: " + drivers(r).size());
    }

    /**
     * SHDWCHK CMVCREL, DRIVER, BUILDID with the orders verb file: each part of the orders (the
     * library part list) that the driver and its bases do not hold gives a line
     * " MISSING &lt;class&gt; &lt;member&gt; &lt;file&gt;" in .out; RC 4 when any is missing.
     */
    public void shdwchk(HostCommand c, HostAnswer a, String verbFile)
    {
        Properties r = release(c, a), d = r == null ? null : driver(c, a, r);
        if (d == null) return;
        String ordersDsn = (verbFile != null ? verbFile : r.getProperty("HLQ") + "." + r.getProperty("MVSREL") + "."
            + d.getProperty("NAME") + ".ORDERS") + "(" + c.get("BUILDID", "").toUpperCase() + ")";
        String text = store.read(ordersDsn);
        if (text == null) {
            a.error("Orders " + ordersDsn + " not found");
            return;
        }
        TreeSet<String> held = new TreeSet<String>();
        for (Properties x = d; x != null;) {
            for (String[] p : parts(r, x, "")) held.add(p[0] + "." + p[2]);
            String base = x.getProperty("BASE", "");
            x = base.length() > 0 && store.exists(drvDsn(r.getProperty("MVSREL"), base))
                ? store.load(drvDsn(r.getProperty("MVSREL"), base)) : null;
        }
        int missing = 0;
        List<String[]> parts = orders(text);
        for (String[] p : parts)
            if (!held.contains(p[0] + "." + member(p[1]))) {
                a.outLine(" MISSING " + p[0] + " " + member(p[1]) + " " + p[1]);
                missing++;
            }
        if (missing > 0) a.warn(missing + " of " + parts.size() + " part(s) are not in driver " + d.getProperty("NAME"));
        else a.info(parts.size() + " part(s) checked against driver " + d.getProperty("NAME"));
    }

    /** Parts named in an orders text: lines "&amp;ORDER PHA='name'," "PHB='dir/'," "TYP=TYPE". */
    static List<String[]> orders(String text)
    {
        List<String[]> l = new ArrayList<String[]>();
        String name = null, dir = "";
        for (String line : text.split("\r?\n")) {
            if (line.indexOf("PHA=") >= 0) name = quoted(line, "PHA=");
            else if (line.indexOf("PHB=") >= 0) dir = quoted(line, "PHB=");
            else if (line.indexOf("TYP=") >= 0 && name != null) {
                String typ = line.substring(line.indexOf("TYP=") + 4).trim();
                if (typ.indexOf(',') >= 0) typ = typ.substring(0, typ.indexOf(','));
                l.add(new String[] {typ.trim(), name, dir.length() > 0 ? dir : "-"});
                name = null;
                dir = "";
            }
        }
        return l;
    }

    static String quoted(String line, String key)
    {
        String v = line.substring(line.indexOf(key) + key.length()).trim();
        if (v.startsWith("'")) v = v.substring(1, v.indexOf('\'', 1) > 0 ? v.indexOf('\'', 1) : v.length());
        return v;
    }

    /** MVS member name of a library file: its base name, upper case, at most 8 characters. */
    static String member(String file)
    {
        String n = file.substring(file.lastIndexOf('/') + 1);
        if (n.indexOf('.') > 0) n = n.substring(0, n.indexOf('.'));
        n = n.toUpperCase().replaceAll("[^A-Z0-9@#$]", "");
        return n.length() > 8 ? n.substring(0, 8) : n;
    }

    /** DRVRBLD ... CMVCREL, DRIVER, BUILDID[, BLDTYPE][, PHASE]: runs the build phases. */
    public void drvrbld(HostCommand c, HostAnswer a)
    {
        Properties r = release(c, a), d = r == null ? null : driver(c, a, r);
        if (d == null) return;
        String id = c.get("BUILDID", "").toUpperCase();
        if ("ON".equals(d.getProperty("LOCK"))) {
            a.severe("Driver " + d.getProperty("NAME") + " is locked");
            return;
        }
        if (d.getProperty("INUSE") != null && !d.getProperty("INUSE").equalsIgnoreCase(id)) {
            a.severe("Driver " + d.getProperty("NAME") + " is in use by build " + d.getProperty("INUSE"));
            return;
        }
        String type = c.get("BLDTYPE", c.get("BUILDTYPE", PdtVerbs.list(d, "BUILDTYPES").isEmpty() ? ""
            : PdtVerbs.list(d, "BUILDTYPES").get(0))).toUpperCase();
        if (!PdtVerbs.list(d, "BUILDTYPES").contains(type)) {
            a.severe("Build type " + type + " is not defined for driver " + d.getProperty("NAME"));
            return;
        }
        String ordersDsn = r.getProperty("HLQ") + "." + r.getProperty("MVSREL") + "." + d.getProperty("NAME")
            + ".ORDERS(" + id + ")";
        String text = store.read(ordersDsn);
        int n = 0;
        if (text != null)
            for (String[] p : orders(text)) {
                d.setProperty("PART." + p[0] + "." + member(p[1]), p[0] + " " + id + " " + member(p[1]) + " " + p[2]
                    + " " + p[1] + " " + ("MAC".equals(p[0]) || "MOD".equals(p[0]) ? "M" : "-"));
                n++;
            }
        String phase = c.get("PHASE", c.get("HOSTBUILDPHASE", "ALL")).toUpperCase();
        for (String ph : d.getProperty("PHASES." + type, "").split("\\|")) {
            String[] t = ph.trim().split("\\s+");
            if (t.length < 3) continue;
            String num = t[0].indexOf('/') > 0 ? t[0].substring(0, t[0].indexOf('/')) : t[0];
            if (phase.equals("ALL") || phase.equals(num) || phase.equals(t[2]))
                a.prtLine(" Phase " + num + " " + t[2] + " complete, RC=0");
        }
        d.setProperty("BUILDID", id);
        saveDriver(r, d);
        a.info("Build " + id + " of driver " + d.getProperty("NAME") + " (" + type + ") complete, " + n
            + " part(s) from " + (text != null ? ordersDsn : "no orders"));
    }

    /**
     * USERBLD CMVCREL, DRIVER, BUILDID[, BLDTYPE] (no BLDTYPE: fast track): builds the parts of the
     * driver's ORDERS(BUILDID) member against the driver, without changing it. Each part's source is
     * the member PHA of the dataset PHB; a missing source is an error (RC 8), else the listing gets
     * " Part &lt;class&gt; &lt;member&gt; from &lt;dsn&gt; built, RC=0". Same driver checks as DRVRBLD.
     */
    public void userbld(HostCommand c, HostAnswer a)
    {
        Properties r = release(c, a), d = r == null ? null : driver(c, a, r);
        if (d == null) return;
        String id = c.get("BUILDID", "").toUpperCase();
        if ("ON".equals(d.getProperty("LOCK"))) {
            a.severe("Driver " + d.getProperty("NAME") + " is locked");
            return;
        }
        String type = c.get("BLDTYPE", "").toUpperCase();
        if (type.length() > 0 && !PdtVerbs.list(d, "BUILDTYPES").contains(type)) {
            a.severe("Build type " + type + " is not defined for driver " + d.getProperty("NAME"));
            return;
        }
        String ordersDsn = r.getProperty("HLQ") + "." + r.getProperty("MVSREL") + "." + d.getProperty("NAME") + ".ORDERS(" + id + ")";
        String text = store.read(ordersDsn);
        if (text == null) {
            a.error("Orders " + ordersDsn + " not found");
            return;
        }
        int n = 0;
        for (String[] p : orders(text)) {
            String dsn = p[2] + "(" + p[1] + ")";
            if (store.read(dsn) == null) a.error("Part " + p[0] + " " + p[1] + ": source " + dsn + " not found");
            else {
                a.prtLine(" Part " + p[0] + " " + p[1] + " from " + p[2] + " built, RC=0");
                n++;
            }
        }
        a.info("User build " + id + " against driver " + d.getProperty("NAME") + " (" + (type.length() > 0 ? type : "fast track")
            + ") complete, " + n + " part(s) built");
    }

    /** DRVRMRG CMVCREL, DRIVER: merges a delta driver's parts into its base. */
    public void drvrmrg(HostCommand c, HostAnswer a)
    {
        Properties r = release(c, a), d = r == null ? null : driver(c, a, r);
        if (d == null) return;
        String base = d.getProperty("BASE", "");
        if (base.length() == 0 || !store.exists(drvDsn(r.getProperty("MVSREL"), base))) {
            a.error("Driver " + d.getProperty("NAME") + " has no base driver");
            return;
        }
        Properties b = store.load(drvDsn(r.getProperty("MVSREL"), base));
        int n = 0;
        for (String[] p : parts(r, d, "")) {
            b.setProperty("PART." + p[0] + "." + p[2], String.join(" ", p[0], p[1], p[2], p[3], p[4], p[5].length() > 0 ? p[5] : "-"));
            n++;
        }
        saveDriver(r, b);
        a.info(n + " part(s) of driver " + d.getProperty("NAME") + " merged into " + base);
    }

    // ---- APAR builds and inspection ----

    /** SMODBLD ... DRIVER=<apar>, BUILDID, OP=CHECK|BUILD, TYPE=APAR with the orders verb file. */
    public void smodbld(HostCommand c, HostAnswer a, String verbFile, PdtVerbs pdt)
    {
        Properties r = release(c, a);
        if (r == null) return;
        String apar = c.get("DRIVER", "").toUpperCase();
        String id = c.get("BUILDID", "").toUpperCase();
        String op = c.get("OP", "CHECK").toUpperCase();
        String ordersDsn = (verbFile != null ? verbFile : r.getProperty("HLQ") + "." + r.getProperty("MVSREL") + "."
            + apar + ".ORDERS") + "(" + id + ")";
        String text = store.read(ordersDsn);
        String drvDsn = drvDsn(r.getProperty("MVSREL"), apar);
        if (text == null && !store.exists(drvDsn)) {
            a.error("Orders " + ordersDsn + " not found");
            return;
        }
        if ("USERMOD".equalsIgnoreCase(c.get("TYPE"))) {
            usermod(c, a, text != null ? orders(text) : null, r, apar, op);
            return;
        }
        String pdtName = pdt.pdtFor(c, a);
        if (pdtName == null) return;
        Properties p = store.load(pdtName);
        String ka = "APAR." + apar + ".";
        // without a part list (ODE builds send none) the parts built into the APAR driver
        List<String[]> parts = new ArrayList<String[]>();
        if (text != null) parts = orders(text);
        else for (String[] x : parts(r, store.load(drvDsn), "")) parts.add(new String[] {x[0], x[4], x[3]});
        if (parts.isEmpty()) a.warn("Orders " + ordersDsn + " name no parts");
        a.prtLine(" CLEAR REPORT");
        a.prtLine(" DRIVER: " + apar);
        a.prtLine(" PDT: " + pdtName);
        a.prtLine(" HLQ: " + r.getProperty("HLQ"));
        a.prtLine(" REL: " + r.getProperty("MVSREL"));
        a.prtLine(" LOGIC TYPE: " + c.get("TYPE", "APAR").toUpperCase());
        a.prtLine(" COMMENTS: " + (store.exists(r.getProperty("HLQ") + "." + r.getProperty("MVSREL")
            + ".COMMENTS(" + apar + ")") ? "YES" : "NO"));
        if (p.getProperty(ka + "LASTBUILD") != null) {
            String[] lb = p.getProperty(ka + "LASTBUILD").split(" ");
            a.prtLine(" LAST BUILD PREFIX: " + lb[0]);
            a.prtLine(" LAST BUILD DATE: " + lb[1]);
            a.prtLine(" LAST BUILD TIME: " + lb[2]);
        }
        // PTFs of other APARs changing the same parts: frozen ones are logic (PRE) for this fix
        TreeSet<String> frozen = new TreeSet<String>(), unfrozen = new TreeSet<String>();
        for (String part : partsOf(parts))
            for (String other : PdtVerbs.names(p, "APAR"))
                if (!other.equals(apar) && PdtVerbs.list(p, "APAR." + other + ".PARTS").contains(part))
                    for (String ptf : PdtVerbs.list(p, "APAR." + other + ".PTFS"))
                        (p.getProperty("PTF." + ptf + ".FROZEN") != null ? frozen : unfrozen).add(ptf);
        a.prtLine(" LAST LOGIC:");
        for (String x : frozen) a.prtLine("   PRE    " + x);
        a.prtLine(" REQUISITES:");
        for (String x : frozen) a.prtLine("   LASTFRZ " + x);
        for (String x : unfrozen) a.prtLine("   UNFRPTF " + x);
        for (String f : PdtVerbs.versionsOf(p, r.getProperty("NAME"))) a.prtLine("   SUPFMID " + f);
        a.prtLine(" PARTS:");
        for (String[] x : parts) a.prtLine("   " + x[0] + " " + x[1] + " " + x[2]);
        a.prtLine(" END OF CLEAR REPORT");
        if (!PdtVerbs.has(p, "APAR", apar)) {
            p.setProperty(ka + "NAME", apar);
            PdtVerbs.addTo(p, ka + "CREL", r.getProperty("NAME").toUpperCase());
        }
        PdtVerbs.setList(p, ka + "PARTS", partsOf(parts));
        if (op.equals("BUILD")) {
            p.setProperty(ka + "LASTBUILD", id + " " + PdtVerbs.now());
            a.outLine("SYSMOD: " + c.get("SYSMOD", apar).toUpperCase());
        }
        store.save(pdtName, p);
        a.info("APAR " + apar + " " + (op.equals("BUILD") ? "built" : "checked") + ", " + parts.size() + " part(s)");
    }

    /**
     * SMODBLD TYPE=USERMOD, FMID= (no PDT needed): the clear report of the usermod driver's parts
     * for the FMID (the orders of the build id, else the driver's own parts); OP=BUILD packages
     * them as ++USERMOD SYSMOD= (without one, the next "UMnnnnn" name) and writes the package to
     * SAVEDSN(name) when given.
     */
    void usermod(HostCommand c, HostAnswer a, List<String[]> parts, Properties r, String drv, String op)
    {
        if (parts == null) {
            parts = new ArrayList<String[]>();
            for (String[] x : parts(r, store.load(drvDsn(r.getProperty("MVSREL"), drv)), "L")) parts.add(new String[] {x[0], x[4], x[3]});
        }
        a.prtLine(" CLEAR REPORT");
        a.prtLine(" DRIVER: " + drv);
        a.prtLine(" FMID: " + c.get("FMID", "").toUpperCase());
        a.prtLine(" LOGIC TYPE: USERMOD");
        a.prtLine(" PARTS:");
        for (String[] x : parts) a.prtLine("   " + x[0] + " " + x[1] + " " + x[2]);
        a.prtLine(" END OF CLEAR REPORT");
        if (!op.equals("BUILD")) {
            a.info("Usermod driver " + drv + " checked, " + parts.size() + " part(s)");
            return;
        }
        String name = (c.has("SYSMOD") ? c.get("SYSMOD") : "UM" + String.format("%05d", store.next("USERMOD"))).toUpperCase();
        StringBuilder pkg = new StringBuilder("++USERMOD(" + name + ") REWORK(" + PdtVerbs.now().replaceAll("[^0-9]", "") + ").\n"
            + "++VER(Z038) FMID(" + c.get("FMID", "").toUpperCase() + ")");
        for (String k : new String[] {"IFR", "SUP", "PRE"})
            for (String v : c.numbered(k)) pkg.append("\n  ").append(k).append(" ").append(v);
        for (String[] x : parts) pkg.append("\n++").append(x[0]).append("(").append(member(x[1])).append(").");
        if (c.get("SAVEDSN") != null) store.write(c.get("SAVEDSN").toUpperCase() + "(" + name + ")", pkg + "\n");
        a.outLine("SYSMOD: " + name);
        a.info("USERMOD " + name + " built from driver " + drv + ", " + parts.size() + " part(s)"
            + (c.get("XMIT") != null ? ", sent to " + c.get("XMIT") : ""));
    }

    static List<String> partsOf(List<String[]> orders)
    {
        List<String> l = new ArrayList<String>();
        for (String[] o : orders) l.add(o[0] + "." + member(o[1]));
        return l;
    }

    /** PASTK: a one-time pass ticket (8 characters, one a digit) for the user, first line of .out. */
    public void pastk(HostCommand c, HostAnswer a, String user)
    {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom rnd = new SecureRandom();
        StringBuilder t = new StringBuilder();
        for (int i = 0; i < 8; i++) t.append(chars.charAt(rnd.nextInt(i == 3 ? 10 : chars.length()) + (i == 3 ? 26 : 0)));
        Properties ctl = store.load(HostStore.CONTROL);
        ctl.setProperty("TICKET." + user, t.toString());
        store.save(HostStore.CONTROL, ctl);
        a.outLine(t.toString());
        a.prtLine(" PASTK *INFO* Pass ticket generated for " + user);
    }

    /** INSPBLD ... CMVCREL, APAR, SUBTEXT[, HLDn][, HOLD=YES]: mails the inspection package. */
    public void inspbld(HostCommand c, HostAnswer a, String user)
    {
        Properties r = release(c, a);
        if (r == null) return;
        String apar = c.get("APAR", "").toUpperCase();
        String sub = store.read(c.get("SUBTEXT", ""));
        if (sub == null) {
            a.error("Submitter text " + c.get("SUBTEXT", "") + " not found");
            return;
        }
        Properties ctl = store.load(HostStore.CONTROL);
        String mail = ctl.getProperty("EMAIL." + user, user.toLowerCase() + "@localhost");
        a.outLine("*EMAIL* " + mail);
        a.outLine("Inspection package for APAR " + apar + " in release " + r.getProperty("NAME"));
        for (String h : c.numbered("HLD")) a.outLine("Hold " + h);
        a.outLine(sub.trim());
        a.prtLine(" INSPBLD *INFO* Inspection package for APAR " + apar + " built");
    }
}
