/*
 * Feeds AparHoldData records through AparFormatter, PartFormatter and VersionFormatter into a
 * HoldInfoWrapper. It then checks which holds are kept, their text, their DEFHOLD keywords, and
 * the PDT sync verbs that formatSyncInfo derives from the FMIDs supplied by Releases. Each
 * formatter writes into the wrapper given to its constructor, and formatSyncInfo reads the holds
 * back from it, so format must be called first. The last test uses the wrapper on its own to check
 * KLMP merging, sync deduplication and concurrent adds.
 */
package Build390.Service.Holddata;

import static org.junit.jupiter.api.Assertions.assertEquals;

import Build390.LogProcess.LogEventProcessor;
import Build390.MBSetup;

import com.ibm.sdwb.bps.subsystem.service390.AparHoldData;
import com.ibm.sdwb.bps.subsystem.service390.HoldText;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;

/** The hold-data rules: the selection of BPS holds, the formatters' holds and sync verbs, the wrapper. */
class HoldDataRulesTest {
    /** RETAIN release R110 serves CMVC release rel1, whose FMIDs are HBB7790 and JBB7791; R120 serves none. */
    static class Releases implements FMIDHandler {
        /**
         * rel1 is translated to RETAIN release R110 and then resolved by the method below; any
         * other release resolves to nothing.
         */
        public Set get(Set cmvcRels) {
            return get(cmvcRels.contains("rel1") ? Set.of("R110") : Set.of(), null);
        }

        /**
         * The component is ignored. Only R110 yields a result: rel1 with both FMIDs.
         */
        public Set get(Set retainRels, String comp) {
            Set result = new HashSet();
            if (retainRels.contains("R110"))
                result.add(new CMVCAndFMIDInfo("rel1", new HashSet(Set.of("HBB7790", "JBB7791"))));
            return result;
        }

        public Set getApplicableCMVCRels() {
            return Set.of("rel1");
        }
    }

    /**
     * Every hold belongs to APAR OA1. retRel fills both the one-element release array and the
     * single release field.
     */
    static AparHoldData hold(String category, String type, String selection, String retRel, HoldText... text) {
        return new AparHoldData("OA1", category, type, selection, new String[] {retRel}, "COMP", retRel, "rel1",
                "XYZMOD", "MOD", text);
    }

    static MBSetup setup() throws Exception {
        Hashtable keys = new Hashtable();
        // Even indexes hold keys and odd indexes hold their values.
        String[] kv = {"FAMILY", "fam1", "FAMADR", "libhost", "FAMPORT", "6700", "FAMUSER", "u", "LIBRARYRMIPORT", "6701"};
        for (int i = 0; i < kv.length; i += 2)
            keys.put(kv[i], kv[i + 1]);
        MBSetup setup = new MBSetup();
        setup.setValuesFromHash(keys);
        return setup;
    }

    static Set<String> verbs(HoldInfoWrapper wrapper) {
        // A sorted set makes the comparison independent of order. Each entry reads "type APAR
        // release verb", for example "1 OA1 rel1 A1=K, FMID=ALL".
        Set<String> verbs = new TreeSet<>();
        for (Object o : wrapper.getAllPDTSyncInfo()) {
            PDTSyncInfo s = (PDTSyncInfo) o;
            verbs.add(s.getTYPE() + " " + s.getAparName() + " " + s.getCmvcRelease() + " " + s.getSyncVerb());
        }
        return verbs;
    }

    @Test
    void aparHoldsFollowTheirSelectionAndGetAparSyncVerbs() throws Exception {
        HoldInfoWrapper wrapper = new HoldInfoWrapper();
        AparFormatter apar = new AparFormatter("OA1", new Releases(), wrapper, new LogEventProcessor(), null);
        // A Common hold is kept even for R120, which serves no release. Its FMID set becomes ALL
        // and its text starts with the SMPE statement lines.
        apar.format(hold("Apar", "K", "Common", "R120", new HoldText("Run it.", new String[] {"++HOLD(A)", "REASON(K)"})));
        // A Specific hold for R120 finds no FMIDs and is dropped, so only one hold remains.
        apar.format(hold("Apar", "D", "Specific", "R120", new HoldText("no FMID", null)));
        List holds = new ArrayList(wrapper.getOnlyAparHolds());
        assertEquals(1, holds.size());
        AparHoldInfo common = (AparHoldInfo) holds.get(0);
        assertEquals("++HOLD(A)\nREASON(K)\nRun it.", common.getHoldText());
        assertEquals("[CMVC<rel1>, FMID=[ALL]]", common.getFMIDSet().toString());

        Set m = new HashSet(Set.of(new CMVCAndFMIDInfo("rel1", new HashSet(Set.of("HBB7790")))));
        // Two M part holds on HBB7790 produce a single "A1=M, FMID=HBB7790" verb. JBB7791, which
        // has no hold, gets a bare FMID verb.
        wrapper.createPartHoldInfo(new PartHoldInfo("OA1", "P1", "MOD", "M", m, "t"));
        wrapper.createPartHoldInfo(new PartHoldInfo("OA1", "P2", "MOD", "M", m, "t"));
        apar.formatSyncInfo("", setup(), new DefaultReleaseContext(false));
        assertEquals(Set.of("1 OA1 rel1 A1=K, FMID=ALL", "1 OA1 rel1 A1=M, FMID=HBB7790", "1 OA1 rel1 FMID=JBB7791"),
                verbs(wrapper));

        HoldInfoWrapper other = new HoldInfoWrapper();
        AparFormatter specific = new AparFormatter("OA2", new Releases(), other, new LogEventProcessor(), null);
        // A Specific hold for R110 covers both FMIDs. Its texts are joined with a trailing newline
        // after each one.
        specific.format(hold("Apar", "A", "Specific", "R110", new HoldText("one", null), new HoldText("two", null)));
        AparHoldInfo a = (AparHoldInfo) other.getOnlyAparHolds().iterator().next();
        assertEquals("one\ntwo\n", a.getHoldText());
        specific.formatSyncInfo("", setup(), new DefaultReleaseContext(false));
        // Gives one A1=A verb per FMID, plus an FMID=ALL verb that carries no hold.
        assertEquals(Set.of("1 OA2 rel1 A1=A, FMID=HBB7790", "1 OA2 rel1 A1=A, FMID=JBB7791", "1 OA2 rel1 FMID=ALL"),
                verbs(other));
    }

    @Test
    void partHoldsGoByCmvcReleaseAndVersionHoldsByRetainReleaseWithVersionSyncVerbs() throws Exception {
        HoldInfoWrapper wrapper = new HoldInfoWrapper();
        PartFormatter part = new PartFormatter("OA1", new Releases(), wrapper, new LogEventProcessor(), null);
        // The first text's statements become the SMPE statements, and the texts are joined without
        // separators ("ab"). Type M maps to TYPE=APAR and type X to TYPE=PART. PARTNAME combines
        // the two module fields as MOD.XYZMOD.
        part.format(hold("Part", "M", "Common", "R120", new HoldText("a", new String[] {"++HOLD(P)"}), new HoldText("b", null)));
        part.format(hold("Part", "X", "Common", "R120", new HoldText("c", null)));
        List parts = new ArrayList(wrapper.getOnlyPartHolds());
        PartHoldInfo m = (PartHoldInfo) parts.get(0), x = (PartHoldInfo) parts.get(1);
        assertEquals("++HOLD(P)\n|ab|TYPE=APAR, PARTNAME=MOD.XYZMOD", m.getSMPEStatements() + "|" + m.getHoldText() + "|"
                + m.getAdditionalKeywordForDEFHOLDVerb());
        assertEquals("|c\n|TYPE=PART, PARTNAME=MOD.XYZMOD", x.getSMPEStatements() + "|" + x.getHoldText() + "|"
                + x.getAdditionalKeywordForDEFHOLDVerb());

        wrapper = new HoldInfoWrapper();
        VersionFormatter version = new VersionFormatter("OA1", new Releases(), wrapper, new LogEventProcessor(), null);
        version.format(hold("Version", "D", "Specific", "R110", new HoldText("Doc.", null)));
        // Version holds are selected by RETAIN release, so the R120 hold is dropped.
        version.format(hold("Version", "E", "Specific", "R120", new HoldText("none", null)));
        Collection holds = wrapper.getOnlyVersionHolds();
        assertEquals(1, holds.size());
        assertEquals("TYPE=FMID", ((VersionHoldInfo) holds.iterator().next()).getAdditionalKeywordForDEFHOLDVerb());
        version.formatSyncInfo("", setup(), new DefaultReleaseContext(false));
        // Version sync verbs have type 3 and one V1=D verb per FMID of rel1.
        assertEquals(Set.of("3 OA1 rel1 V1=D, FMID=HBB7790", "3 OA1 rel1 V1=D, FMID=JBB7791"), verbs(wrapper));
    }

    @Test
    void wrapperMergesCommonKLMPPartHoldsKeepsOneSyncPerIdentityAndTakesConcurrentAdds() throws Exception {
        HoldInfoWrapper wrapper = new HoldInfoWrapper();
        Set one = Set.of(new CMVCAndFMIDInfo("rel1", new HashSet(Set.of("HBB7790"))));
        Set two = Set.of(new CMVCAndFMIDInfo("rel1", new HashSet(Set.of("HBB7790", "JBB7791"))));
        PartHoldInfo first = new PartHoldInfo("OA1", "P1", "MOD", "M", one, "t1\n");
        first.setSMPEStatements("s1\n");
        PartHoldInfo second = new PartHoldInfo("OA1", "P2", "MOD", "M", two, "t2\n");
        second.setSMPEStatements("s2\n");
        // Same APAR and type as first, but deselected, so it takes no part in the merge.
        PartHoldInfo unselected = new PartHoldInfo("OA1", "P3", "MOD", "M", one, "t3\n");
        unselected.setSelected(false);
        wrapper.createPartHoldInfo(first);
        wrapper.createPartHoldInfo(new PartHoldInfo("OA1", "P4", "MOD", "K", one, "k"));
        wrapper.createPartHoldInfo(new PartHoldInfo("OA2", "P5", "MOD", "M", one, "other APAR"));
        wrapper.createPartHoldInfo(unselected);
        wrapper.createPartHoldInfo(new PartHoldInfo("OA1", "P6", "MOD", "X", one, "not KLMP"));
        wrapper.createPartHoldInfo(second);
        // Only first and second are merged: both are OA1, type M and selected. That leaves 5 holds
        // from 6. The KLMP count of 4 includes the K hold, the other APAR's hold and the
        // unselected hold, but not type X.
        wrapper.mergeAllKLMPHolds();
        assertEquals(5, wrapper.getAllHolds().size());
        assertEquals(4, wrapper.getOnlyKLMPPartHolds().size());
        // The merged hold keeps first's name. Texts and statements are concatenated in the order
        // added, and the FMIDs are unioned under rel1.
        PartHoldInfo merged = (PartHoldInfo) wrapper.getAllHolds().iterator().next();
        assertEquals("P1 t1\nt2\n s1\ns2\n", merged.getPartName() + " " + merged.getHoldText() + " " + merged.getSMPEStatements());
        assertEquals(1, merged.getFMIDSet().size());
        assertEquals(Set.of("HBB7790", "JBB7791"), ((CMVCAndFMIDInfo) merged.getFMIDSet().iterator().next()).getFMIDSet());

        wrapper.createPDTSyncInfo(new PDTSyncInfo("rel1", "fam1", "a", "OA1", "HBB7790", 1));
        // An identical second sync entry is dropped, while the entry for OA2 is kept, leaving 2.
        wrapper.createPDTSyncInfo(new PDTSyncInfo("rel1", "fam1", "a", "OA1", "HBB7790", 1));
        wrapper.createPDTSyncInfo(new PDTSyncInfo("rel1", "fam1", "a", "OA2", "HBB7790", 1));
        assertEquals(2, wrapper.getAllPDTSyncInfo().size());

        HoldInfoWrapper shared = new HoldInfoWrapper();
        Thread[] threads = new Thread[8];
        // Each of the 8 threads adds 2000 holds named OA0 to OA1999, so names repeat across
        // threads.
        for (int t = 0; t < threads.length; t++) {
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 2000; i++)
                    shared.createAparHoldInfo(new AparHoldInfo("OA" + i, "A", one, "t"));
            });
            threads[t].start();
        }
        for (Thread t : threads)
            t.join();
        // The count is 8 × 2000 = 16000: holds that share a name are not merged, and no concurrent
        // add is lost.
        assertEquals(16000, shared.getOnlyAparHolds().size());
    }
}
