// Stand-in for the BPS service server (bpsstub.ServiceServer and its RMI interface); see the class comment.
package bpsstub;

import com.ibm.sdwb.bps.subsystem.service390.AparClosingText;
import com.ibm.sdwb.bps.subsystem.service390.AparHoldData;
import com.ibm.sdwb.bps.subsystem.service390.HoldText;
import com.ibm.sdwb.bps.subsystem.service390.PartData;

import java.io.File;
import java.nio.file.Files;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.sql.Array;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Stand-in for the BPS service server (APARs, holds, closing text, PTFs, shipped parts). Keeps
 * its data in the tables of stubs/db/service-schema.sql and answers Service390's calls over RMI.
 * <pre>
 * java -cp CLASSPATH bpsstub.ServiceServer PORT JDBC_URL [SQL_FILE]
 *   e.g. 5990 "jdbc:postgresql://localhost:5432/bps390?user=build390&amp;password=build390"
 * </pre>
 * It makes an RMI registry on PORT and binds itself there as "Service390". SQL_FILE, if given,
 * is run once at start (e.g. INSERTs of APARs and their holds).
 */
public class ServiceServer extends UnicastRemoteObject implements ServiceRemote {
    private static ServiceServer running;
    private static Registry registry;
    private String url;

    public ServiceServer(String url) throws RemoteException {
        this.url = url;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("usage: bpsstub.ServiceServer <port> <jdbcUrl> [sqlFile]");
            System.exit(2);
        }
        running = new ServiceServer(args[1]);
        Connection c = DriverManager.getConnection(args[1]);
        try {
            if (args.length > 2) {
                Statement s = c.createStatement();
                s.execute(new String(Files.readAllBytes(new File(args[2]).toPath()), "UTF-8"));
                s.close();
                System.out.println("Loaded " + args[2]);
            }
        } finally {
            c.close();
        }
        registry = LocateRegistry.createRegistry(Integer.parseInt(args[0]));
        registry.rebind(NAME, running);
        System.out.println("Service stand-in server bound as " + NAME + " on port " + args[0]);
    }

    // ---- SQL helpers: each opens its own connection; SQL failures become RemoteExceptions ----

    private Connection open() throws SQLException {
        return DriverManager.getConnection(url);
    }

    private static void bind(PreparedStatement ps, Object[] params) throws SQLException {
        for (int i = 0; i < params.length; i++) {
            ps.setObject(i + 1, params[i]);
        }
    }

    /** Rows of the query, each an Object[]; text[] columns come back as String[]. */
    private Vector rows(String sql, Object[] params) throws RemoteException {
        try {
            Connection c = open();
            try {
                PreparedStatement ps = c.prepareStatement(sql);
                bind(ps, params);
                ResultSet rs = ps.executeQuery();
                int n = rs.getMetaData().getColumnCount();
                Vector result = new Vector();
                while (rs.next()) {
                    Object[] row = new Object[n];
                    for (int i = 0; i < n; i++) {
                        row[i] = rs.getObject(i + 1);
                        if (row[i] instanceof Array) {
                            row[i] = (String[]) ((Array) row[i]).getArray();
                        }
                    }
                    result.addElement(row);
                }
                return result;
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            throw failure(e);
        }
    }

    /** First column of the first row, or null when there is no row. */
    private Object value(String sql, Object[] params) throws RemoteException {
        Vector r = rows(sql, params);
        return r.isEmpty() ? null : ((Object[]) r.firstElement())[0];
    }

    private int update(String sql, Object[] params) throws RemoteException {
        try {
            Connection c = open();
            try {
                PreparedStatement ps = c.prepareStatement(sql);
                bind(ps, params);
                return ps.executeUpdate();
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            throw failure(e);
        }
    }

    /** Runs each statement of a batch in one transaction; params[i] goes with sql[i]. */
    private void transaction(Vector sql, Vector params) throws RemoteException {
        try {
            Connection c = open();
            try {
                c.setAutoCommit(false);
                for (int i = 0; i < sql.size(); i++) {
                    PreparedStatement ps = c.prepareStatement((String) sql.elementAt(i));
                    bind(ps, (Object[]) params.elementAt(i));
                    ps.executeUpdate();
                    ps.close();
                }
                c.commit();
            } catch (SQLException e) {
                c.rollback();
                throw e;
            } finally {
                c.close();
            }
        } catch (SQLException e) {
            throw failure(e);
        }
    }

    private static RemoteException failure(SQLException e) {
        return new RemoteException("Service database error: " + e.getMessage());
    }

    private void known(String apar) throws RemoteException {
        if (value("SELECT 1 FROM apar WHERE apar_name = ?", new Object[] {apar}) == null) {
            throw new RemoteException("APAR " + apar + " is not known to the service server");
        }
    }

    private static String text(Object o) {
        return o == null ? null : o.toString();
    }

    // ---- the calls ----

    /** Takes an APAR or a CMVC defect name (the client passes both). */
    public boolean isPDTProcessingEnabled(String apar) throws RemoteException {
        return Boolean.TRUE.equals(value("SELECT bool_or(pdt_enabled) FROM apar WHERE apar_name = ? OR defect = ?",
                new Object[] {apar, apar}));
    }

    public void cancelPTF(String ptf, String comment) throws RemoteException {
        if (update("UPDATE ptf SET status = 'CANCELED', status_comment = ? WHERE ptf_name = ?",
                   new Object[] {comment, ptf}) == 0) {
            throw new RemoteException("PTF " + ptf + " is not known to the service server");
        }
    }

    public String getAPARName(String family, String cmvcRelease, String defect) throws RemoteException {
        Object apar = value("SELECT apar_name FROM apar WHERE family = ? AND cmvc_release = ? AND defect = ?",
                            new Object[] {family, cmvcRelease, defect});
        return apar == null ? "" : apar.toString();
    }

    public String[][] getAPARNames(String family, String defect) throws RemoteException {
        Vector r = rows("SELECT apar_name, cmvc_release FROM apar WHERE family = ? AND defect = ? ORDER BY cmvc_release",
                        new Object[] {family, defect});
        String[][] names = new String[r.size()][];
        for (int i = 0; i < names.length; i++) {
            Object[] row = (Object[]) r.elementAt(i);
            names[i] = new String[] {text(row[0]), text(row[1])};
        }
        return names;
    }

    public SubmitterText getAparSubmitterText(String apar) throws RemoteException {
        known(apar);
        return new SubmitterText(text(value("SELECT submitter_text FROM apar WHERE apar_name = ?", new Object[] {apar})));
    }

    public String getIntegrityFlag(String apar) throws RemoteException {
        known(apar);
        return text(value("SELECT integrity_flag FROM apar WHERE apar_name = ?", new Object[] {apar}));
    }

    public AparHoldData[] getHOLDData(String apar) throws RemoteException {
        known(apar);
        return holds("h.apar_name = ?", new Object[] {apar});
    }

    public AparHoldData[] getPartHOLDsForCmvcRelease(String family, String cmvcRelease) throws RemoteException {
        return holds("h.category = 'Part' AND a.family = ? AND h.cmvc_release = ?", new Object[] {family, cmvcRelease});
    }

    /** The holds matching a condition on hold h joined with apar a, with their texts. */
    private AparHoldData[] holds(String where, Object[] params) throws RemoteException {
        String from = " FROM hold h JOIN apar a ON a.apar_name = h.apar_name WHERE " + where;
        Hashtable texts = new Hashtable();
        Vector t = rows("SELECT t.hold_id, t.text, t.smpe_statements FROM hold_text t WHERE t.hold_id IN (SELECT h.hold_id"
                        + from + ") ORDER BY t.hold_id, t.seq", params);
        for (int i = 0; i < t.size(); i++) {
            Object[] row = (Object[]) t.elementAt(i);
            Vector v = (Vector) texts.get(row[0]);
            if (v == null) {
                texts.put(row[0], v = new Vector());
            }
            v.addElement(new HoldText(text(row[1]), (String[]) row[2]));
        }
        Vector h = rows("SELECT h.hold_id, h.apar_name, h.category, h.hold_type, h.selection, h.ret_rel_selection,"
                        + " h.ret_comp, h.ret_rel, h.cmvc_release, h.part_name, h.class_name" + from
                        + " ORDER BY h.hold_id", params);
        AparHoldData[] result = new AparHoldData[h.size()];
        for (int i = 0; i < result.length; i++) {
            Object[] r = (Object[]) h.elementAt(i);
            Vector v = texts.containsKey(r[0]) ? (Vector) texts.get(r[0]) : new Vector();
            result[i] = new AparHoldData(text(r[1]), text(r[2]), text(r[3]), text(r[4]), (String[]) r[5],
                                         text(r[6]), text(r[7]), text(r[8]), text(r[9]), text(r[10]),
                                         (HoldText[]) v.toArray(new HoldText[v.size()]));
        }
        return result;
    }

    public AparClosingText getClosingText(String apar) throws RemoteException {
        known(apar);
        Vector r = rows("SELECT users_affected, prob_description, recommendation, prob_summary, prob_conclusion"
                        + " FROM closing_text WHERE apar_name = ?", new Object[] {apar});
        if (r.isEmpty()) {
            return null;
        }
        Object[] c = (Object[]) r.firstElement();
        return new AparClosingText(text(c[0]), text(c[1]), text(c[2]), text(c[3]), text(c[4]));
    }

    public String getTestComments(String apar) throws RemoteException {
        known(apar);
        return text(value("SELECT test_comments FROM apar WHERE apar_name = ?", new Object[] {apar}));
    }

    /**
     * The open PTF of the APAR in the RETAIN release and family; else a new one: the PTF prefix of
     * that RETAIN release (release_map) followed by the next PTF number, 7 characters in all.
     */
    public synchronized String getRealPTF(String apar, String retainRel, String builder, String family)
            throws RemoteException {
        known(apar);
        Object ptf = value("SELECT ptf_name FROM ptf WHERE apar_name = ? AND retain_release = ? AND family = ?"
                           + " AND status <> 'CANCELED'", new Object[] {apar, retainRel, family});
        if (ptf != null) {
            return ptf.toString();
        }
        Object prefix = value("SELECT ptf_prefix FROM release_map WHERE family = ? AND retain_release = ?"
                              + " AND ptf_prefix IS NOT NULL ORDER BY ptf_prefix LIMIT 1", new Object[] {family, retainRel});
        if (prefix == null) {
            throw new RemoteException("No PTF prefix for RETAIN release " + retainRel + " of family " + family);
        }
        String number = value("SELECT nextval('ptf_number')", new Object[0]).toString();
        int width = 7 - prefix.toString().length();
        while (number.length() < width) {
            number = "0" + number;
        }
        String name = prefix + number.substring(number.length() - width);
        update("INSERT INTO ptf (ptf_name, apar_name, retain_release, builder, family) VALUES (?, ?, ?, ?, ?)",
               new Object[] {name, apar, retainRel, builder, family});
        return name;
    }

    public void requestCOPYSENT(String apars, String retainRel, String ptf) throws RemoteException {
        Vector sql = new Vector();
        Vector params = new Vector();
        for (StringTokenizer st = new StringTokenizer(apars); st.hasMoreTokens();) {
            String apar = st.nextToken();
            known(apar);
            sql.addElement("INSERT INTO copy_sent (ptf_name, apar_name, retain_release) VALUES (?, ?, ?)");
            params.addElement(new Object[] {ptf, apar, retainRel});
        }
        sql.addElement("UPDATE ptf SET status = 'COPYSENT' WHERE ptf_name = ? AND status = 'OPEN'");
        params.addElement(new Object[] {ptf});
        transaction(sql, params);
    }

    public void s2updateAPAR(String apar, String status) throws RemoteException {
        known(apar);
        update("UPDATE apar SET status = ? WHERE apar_name = ?", new Object[] {status, apar});
    }

    public String getDefectNameForAPAR(String apar) throws RemoteException {
        Object defect = value("SELECT defect FROM apar WHERE apar_name = ?", new Object[] {apar});
        return defect == null ? "" : defect.toString();
    }

    public String getAPARAbstract(String apar) throws RemoteException {
        return text(value("SELECT abstract FROM apar WHERE apar_name = ?", new Object[] {apar}));
    }

    public String getLibraryReleaseForRetainRelease(String retainRel, String retainComp) throws RemoteException {
        return text(value("SELECT cmvc_release FROM release_map WHERE retain_release = ? AND retain_component = ?"
                          + " ORDER BY cmvc_release LIMIT 1", new Object[] {retainRel, retainComp}));
    }

    /** Takes an APAR or a CMVC defect name (the client passes both). */
    public String getRetainComponentForAPAR(String apar) throws RemoteException {
        Object comp = value("SELECT retain_component FROM apar WHERE apar_name = ? OR defect = ?"
                            + " ORDER BY apar_name = ? DESC, apar_name LIMIT 1", new Object[] {apar, apar, apar});
        return comp == null ? "" : comp.toString();
    }

    public HashSet getRetainComponentsForRelease(String cmvcRelease, String family) throws RemoteException {
        Vector r = rows("SELECT DISTINCT retain_component FROM release_map WHERE cmvc_release = ? AND family = ?",
                        new Object[] {cmvcRelease, family});
        HashSet comps = new HashSet();
        for (int i = 0; i < r.size(); i++) {
            comps.add(((Object[]) r.elementAt(i))[0]);
        }
        return comps;
    }

    public void setModMacs(String apar, String modMacs, String uniqueKey, String family) throws RemoteException {
        update("INSERT INTO mod_macs (apar_name, unique_key, family, mod_macs) VALUES (?, ?, ?, ?)"
               + " ON CONFLICT (apar_name, unique_key, family) DO UPDATE SET mod_macs = EXCLUDED.mod_macs",
               new Object[] {apar, uniqueKey, family, modMacs});
    }

    public void setLogicallyDependentAparsFor(String apar, String[] dependentApars) throws RemoteException {
        Vector sql = new Vector();
        Vector params = new Vector();
        sql.addElement("DELETE FROM logical_dependency WHERE apar_name = ?");
        params.addElement(new Object[] {apar});
        for (int i = 0; i < dependentApars.length; i++) {
            sql.addElement("INSERT INTO logical_dependency (apar_name, dependent_apar) VALUES (?, ?) ON CONFLICT DO NOTHING");
            params.addElement(new Object[] {apar, dependentApars[i]});
        }
        transaction(sql, params);
    }

    public void setPartListForRelease(PartData[] parts) throws RemoteException {
        Vector sql = new Vector();
        Vector params = new Vector();
        HashSet cleared = new HashSet();
        for (int i = 0; i < parts.length; i++) {
            if (cleared.add(parts[i].getFamilyName() + "\n" + parts[i].getCmvcRelName())) {
                sql.addElement("DELETE FROM shipped_part WHERE family = ? AND cmvc_release = ? AND apar_name = ''");
                params.addElement(new Object[] {parts[i].getFamilyName(), parts[i].getCmvcRelName()});
            }
            addPart(sql, params, "", parts[i]);
        }
        transaction(sql, params);
    }

    public void setPartListForApar(String apar, PartData[] parts, boolean validate) throws RemoteException {
        known(apar);
        Vector sql = new Vector();
        Vector params = new Vector();
        sql.addElement("DELETE FROM shipped_part WHERE apar_name = ?");
        params.addElement(new Object[] {apar});
        for (int i = 0; i < parts.length; i++) {
            if (validate && value("SELECT 1 FROM shipped_part WHERE family = ? AND cmvc_release = ? AND apar_name = ''"
                                  + " AND part_name = ? AND class_name = ?", new Object[] {parts[i].getFamilyName(),
                                  parts[i].getCmvcRelName(), parts[i].getName(), parts[i].getClassName()}) == null) {
                throw new RemoteException("Part " + parts[i] + " is not in the part list of its release");
            }
            addPart(sql, params, apar, parts[i]);
        }
        transaction(sql, params);
    }

    private static void addPart(Vector sql, Vector params, String apar, PartData part) {
        sql.addElement("INSERT INTO shipped_part (family, cmvc_release, apar_name, part_name, class_name, action)"
                       + " VALUES (?, ?, ?, ?, ?, ?) ON CONFLICT (family, cmvc_release, apar_name, part_name, class_name)"
                       + " DO UPDATE SET action = EXCLUDED.action");
        params.addElement(new Object[] {part.getFamilyName(), part.getCmvcRelName(), apar, part.getName(),
                                        part.getClassName(), Integer.valueOf(part.getAction().getState())});
    }

    /**
     * Records the known APARs as pulled into target (replace: an earlier pull is renewed) and then
     * reports the unknown ones. Blank names are skipped.
     */
    public void pullSpecificApars(String[] apars, String target, boolean replace) throws RemoteException {
        Vector sql = new Vector();
        Vector params = new Vector();
        String unknown = "";
        for (int i = 0; i < apars.length; i++) {
            if (apars[i].trim().length() == 0) {
                continue;
            }
            if (value("SELECT 1 FROM apar WHERE apar_name = ?", new Object[] {apars[i]}) == null) {
                unknown = unknown + " " + apars[i];
                continue;
            }
            sql.addElement("INSERT INTO apar_pull (apar_name, target) VALUES (?, ?) ON CONFLICT (apar_name, target) "
                           + (replace ? "DO UPDATE SET pulled = now()" : "DO NOTHING"));
            params.addElement(new Object[] {apars[i], target});
        }
        transaction(sql, params);
        System.out.println("Pulled " + sql.size() + " APAR(s) into " + target + (unknown.length() > 0 ? "; unknown:" + unknown : ""));
        if (unknown.length() > 0) {
            throw new RemoteException("APARs not known to the service server:" + unknown);
        }
    }
}
