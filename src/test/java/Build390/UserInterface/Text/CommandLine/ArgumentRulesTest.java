/*
 * Checks argument objects directly without running any command. Each object is given a map of
 * KEY=value settings and an empty set through setValuesOfArguments, then asked for isSatisfied,
 * getValue or getReasonNotSatisfied. DefinePTFRequisites and ODEMainframeDriverCreate are built
 * with null arguments because only their argument structures are used.
 */
package Build390.UserInterface.Text.CommandLine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import Build390.UserInterface.Text.CommandLine.Arguments.Apar;
import Build390.UserInterface.Text.CommandLine.Arguments.AparBroken;
import Build390.UserInterface.Text.CommandLine.Arguments.AparFixForBrokenApar;
import Build390.UserInterface.Text.CommandLine.Arguments.CommandLineArgument;
import Build390.UserInterface.Text.CommandLine.Arguments.MultipleAssociatedCommandLineArgument;
import Build390.UserInterface.Text.CommandLine.Arguments.PDTReportType;
import Build390.UserInterface.Text.CommandLine.Arguments.PDTUnPTFedReportType;
import Build390.UserInterface.Text.CommandLine.Arguments.PTFShipCode;
import Build390.UserInterface.Text.CommandLine.Arguments.PtfPreRequisites;
import Build390.UserInterface.Text.CommandLine.Arguments.PtfRequisites;
import Build390.UserInterface.Text.CommandLine.Arguments.Replace;
import Build390.UserInterface.Text.CommandLine.Process.DefinePTFRequisites;
import Build390.UserInterface.Text.CommandLine.Process.ODEMainframeDriverCreate;
import Build390.Utilities.BooleanAnd;
import Build390.Utilities.BooleanOr;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

import org.junit.jupiter.api.Test;

/** The argument rules the commands rest on. */
class ArgumentRulesTest {
    /**
     * Splits each entry at the first "=" only, so a value may itself contain "=". An entry without
     * "=" throws because parts[1] is missing.
     */
    private static Map<String, String> settings(String... keyValues) {
        Map<String, String> map = new Hashtable<>();
        for (String kv : keyValues) {
            String[] parts = kv.split("=", 2);
            map.put(parts[0], parts[1]);
        }
        return map;
    }

    @Test
    void optionGroupMeansBothOrNeitherAndRequiredPartMustHold() {
        // The same structure is fed four sets of settings in turn; each call replaces the earlier
        // values, as the alternating results below show.
        RequiredAndOptionalArguments structure = new RequiredAndOptionalArguments();
        MultipleAssociatedCommandLineArgument apars = new MultipleAssociatedCommandLineArgument();
        apars.addCommandLineArgument(new Apar());
        structure.setRequiredPart(apars);
        BooleanAnd broken = new BooleanAnd();
        structure.addOption(broken);
        // members added after the group was handed over still count
        broken.addBooleanInterface(new AparBroken());
        broken.addBooleanInterface(new AparFixForBrokenApar());

        structure.setValuesOfArguments(settings("APAR1=OA00001"), new HashSet());
        assertTrue(structure.isSatisfied());

        // BROKENAPAR without AEAPAR leaves the pair half set, so the option fails and its reason
        // names the missing AEAPAR.
        structure.setValuesOfArguments(settings("APAR1=OA00001", "BROKENAPAR=OA00002"), new HashSet());
        assertFalse(structure.isSatisfied());
        assertTrue(structure.getReasonNotSatisfied().contains("AEAPAR"), structure.getReasonNotSatisfied());

        structure.setValuesOfArguments(settings("APAR1=OA00001", "BROKENAPAR=OA00002", "AEAPAR=OA00003"), new HashSet());
        assertTrue(structure.isSatisfied());

        // A complete option pair cannot make up for the missing APAR1 of the required part.
        structure.setValuesOfArguments(settings("BROKENAPAR=OA00002", "AEAPAR=OA00003"), new HashSet());
        assertFalse(structure.isSatisfied());
    }

    @Test
    void numberedArgumentsMatchTheirOwnPrefixOnly() {
        MultipleAssociatedCommandLineArgument reqs = new MultipleAssociatedCommandLineArgument();
        reqs.addCommandLineArgument(new PtfRequisites());
        MultipleAssociatedCommandLineArgument prereqs = new MultipleAssociatedCommandLineArgument();
        prereqs.addCommandLineArgument(new PtfPreRequisites());
        BooleanOr anyRequisite = new BooleanOr();
        anyRequisite.addBooleanInterface(reqs);
        anyRequisite.addBooleanInterface(prereqs);

        // PREREQ1 and PREREQ2 fill only the prereq group. REQX has no number and does not fill the
        // REQ group, which stays unsatisfied, while the OR over both groups holds.
        Map<String, String> only = settings("PREREQ1=UQ00001", "PREREQ2=UQ00002", "REQX=1");
        reqs.setValuesOfArguments(only, new HashSet());
        prereqs.setValuesOfArguments(only, new HashSet());
        assertFalse(reqs.isSatisfied());
        assertTrue(anyRequisite.isSatisfied());
        // The map is keyed by the number text after the prefix, here "1" and "2", and each key
        // maps to a set of arguments.
        Map indexes = prereqs.getIndexToArgumentsMap();
        assertEquals(2, indexes.size());
        assertEquals("UQ00002",
                ((CommandLineArgument) ((java.util.Set) indexes.get("2")).iterator().next()).getValue());
        // DEFREQ reads its requisites 1 to n: a gap is a syntax error, not a later failure
        RequiredAndOptionalArguments defreq = new DefinePTFRequisites(null, null).getArgumentStructure();
        defreq.setValuesOfArguments(settings("LIBRARYNAME=fam", "LIBRARYADDRESS=fam@localhost@9000", "LIBRELEASE=rel",
                "PTF=UQ00001", "PREREQ1=UQ00002", "PREREQ3=UQ00003"), new HashSet());
        assertFalse(defreq.isSatisfied());
        assertTrue(defreq.getReasonNotSatisfied().contains("PREREQ2 was not specified"), defreq.getReasonNotSatisfied());
        // CREATEDRIVER writes one work path for each number given
        RequiredAndOptionalArguments createDriver = new ODEMainframeDriverCreate(null, null).getArgumentStructure();
        // Numbers 1 and 3 with no 2 are accepted here, unlike the PREREQ gap in DEFREQ above.
        createDriver.setValuesOfArguments(settings("MVSRELEASE=RELCV1", "NEWDRIVER=BASE1", "MVSHLQ=VCB", "DRIVERSIZE=small",
                "WORKPATH1=/u/cc", "WORKPATH3=art/", "VOLID=VOL001"), new HashSet());
        assertTrue(createDriver.isSatisfied(), createDriver.getReasonNotSatisfied());
    }

    @Test
    void enumeratedValuesPresetsAndBinaryDefaults() {
        PDTReportType type = new PDTReportType();
        PDTUnPTFedReportType unptfed = new PDTUnPTFedReportType();
        Map<String, String> values = settings("TYPE=unptfed");
        // Both arguments read the same TYPE key, and the value is upper-cased on reading:
        // "unptfed" becomes "UNPTFED".
        type.setValuesOfArguments(values, new HashSet());
        unptfed.setValuesOfArguments(values, new HashSet());
        // outside the set: kept, but not satisfied; the other argument on TYPE accepts it
        assertEquals("UNPTFED", type.getValue());
        assertFalse(type.isSatisfied());
        assertTrue(unptfed.isSatisfied());

        Apar absent = new Apar();
        // An argument with no setting and no default has a null value and is not satisfied,
        // whereas the ship code falls back to N.
        absent.setValuesOfArguments(settings(), new HashSet());
        assertNull(absent.getValue());
        assertFalse(absent.isSatisfied());

        PTFShipCode shipCode = new PTFShipCode();
        shipCode.setValuesOfArguments(settings(), new HashSet());
        assertEquals("N", shipCode.getValue());

        // Replace is false when absent and true for "yes" written in lower case.
        Replace replace = new Replace();
        replace.setValuesOfArguments(settings(), new HashSet());
        assertFalse(replace.getBooleanValue());
        replace.setValuesOfArguments(settings("REPLACE=yes"), new HashSet());
        assertTrue(replace.getBooleanValue());
    }
}
