package Build390.Service.Holddata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Collects the APAR, part and version holds and the PDT sync entries made by the formatters. One
 * wrapper is shared by the GetHoldDataFromBPS steps that run at the same time, so every method is
 * synchronized and the queries hand back copies.
 */
@SuppressWarnings("serial")
public class HoldInfoWrapper implements Serializable {

	static final long serialVersionUID = 1111111111111111l;

	/** All holds (AparHoldInfo, PartHoldInfo, VersionHoldInfo) in the order they were made. */
	private List holds = new ArrayList();

	/** PDT sync entries, one per identity of PDTSyncInfo.equals. */
	private List pdtSyncInfos = new ArrayList();

	public synchronized void createAparHoldInfo(AparHoldInfo holdInfo) {
		holds.add(holdInfo);
	}

	public synchronized void createPartHoldInfo(PartHoldInfo holdInfo) {
		holds.add(holdInfo);
	}

	public synchronized void createVersionHoldInfo(VersionHoldInfo holdInfo) {
		holds.add(holdInfo);
	}

	/**
	 * An entry equal to one already kept (same type and, by type, the same APAR and FMID, CMVC
	 * release or FMID) is dropped, so each PDTSYNC is run once.
	 */
	public synchronized void createPDTSyncInfo(PDTSyncInfo syncInfo) {
		// contains uses PDTSyncInfo.equals; the first of the equal entries is the one kept.
		if (!pdtSyncInfos.contains(syncInfo)) {
			pdtSyncInfos.add(syncInfo);
		}
	}

	public synchronized Collection getAllHolds() {
		// Callers get a copy so they can iterate while other steps keep adding holds.
		return new ArrayList(holds);
	}

	public synchronized Collection getOnlyAparHolds() {
		return holdsOf(AparHoldInfo.class, false);
	}

	public synchronized Collection getOnlyPartHolds() {
		return holdsOf(PartHoldInfo.class, false);
	}

	public synchronized Collection getOnlyVersionHolds() {
		return holdsOf(VersionHoldInfo.class, false);
	}

	/** The part holds of type K, L, M or P. */
	public synchronized Collection getOnlyKLMPPartHolds() {
		return holdsOf(PartHoldInfo.class, true);
	}

	public synchronized Collection getAllPDTSyncInfo() {
		return new ArrayList(pdtSyncInfos);
	}

	private Collection holdsOf(Class kind, boolean onlyKLMP) {
		List result = new ArrayList();
		for (Iterator iter = holds.iterator(); iter.hasNext();) {
			BaseHoldInfo hold = (BaseHoldInfo) iter.next();
			if (kind.isInstance(hold) && (!onlyKLMP || hold.isHoldTypeKLMP())) {
				result.add(hold);
			}
		}
		return result;
	}

	/** Marks each of the given holds as selected or not. */
	public synchronized void setSelected(boolean selected, Collection holdInfos) {
		for (Iterator iter = holdInfos.iterator(); iter.hasNext();) {
			((BaseHoldInfo) iter.next()).setSelected(selected);
		}
	}

	/**
	 * Combines the selected K/L/M/P part holds that are defined in common: those of one APAR that
	 * PartHoldInfo.equals finds equal (same hold type, a CMVC release and FMID in common). They
	 * become one hold at the place of the first, with the part of the first, the FMIDs of all and
	 * the SMP/E statements and texts of all, in order.
	 */
	public synchronized void mergeAllKLMPHolds() {
		// The size is read again on every pass because merging removes entries and shortens the
		// list.
		for (int i = 0; i < holds.size(); i++) {
			if (!isMergeable(holds.get(i))) {
				continue;
			}
			PartHoldInfo first = (PartHoldInfo) holds.get(i);
			// The FMID set is built from copies, so merging never changes the FMID sets of the
			// holds it combines.
			Set fmidSet = new HashSet();
			addFMIDs(fmidSet, first.getFMIDSet());
			String smpe = first.getSMPEStatements();
			String text = first.getHoldText();
			boolean merged = false;
			// Only holds after i are compared, so each group merges into its earliest member.
			for (int j = i + 1; j < holds.size(); j++) {
				if (isMergeable(holds.get(j)) && first.equals(holds.get(j))
						&& first.getAparName().equals(((PartHoldInfo) holds.get(j)).getAparName())) {
					// Removing shifts the later holds down by one; stepping j back keeps the next
					// hold from being skipped.
					PartHoldInfo other = (PartHoldInfo) holds.remove(j--);
					addFMIDs(fmidSet, other.getFMIDSet());
					// The statements and texts are joined with no separator, in list order.
					smpe = smpe + other.getSMPEStatements();
					text = text + other.getHoldText();
					merged = true;
				}
			}
			if (merged) {
				// A new hold replaces the first one, so the first hold object itself is left
				// unchanged.
				PartHoldInfo combined = new PartHoldInfo(first.getAparName(), first.getPartName(), first.getPartClass(),
						first.getHoldType(), fmidSet, text);
				combined.setSMPEStatements(smpe);
				// Setting at i keeps the merged hold at the place of the first.
				holds.set(i, combined);
			}
		}
	}

	private static boolean isMergeable(Object hold) {
		// Only selected holds merge, so callers mark them with setSelected before merging.
		return hold instanceof PartHoldInfo && ((PartHoldInfo) hold).isHoldTypeKLMP() && ((PartHoldInfo) hold).isSelected();
	}

	/** Adds copies of the CMVC release/FMID entries, one entry per CMVC release. */
	private static void addFMIDs(Set target, Set entries) {
		for (Iterator iter = entries.iterator(); iter.hasNext();) {
			CMVCAndFMIDInfo entry = (CMVCAndFMIDInfo) iter.next();
			CMVCAndFMIDInfo same = null;
			// Entries are matched by CMVC release alone, so release R1 {F1} and R1 {F2} become R1
			// {F1, F2}.
			for (Iterator t = target.iterator(); t.hasNext() && same == null;) {
				CMVCAndFMIDInfo candidate = (CMVCAndFMIDInfo) t.next();
				if (candidate.getCMVCRelease().equals(entry.getCMVCRelease())) {
					same = candidate;
				}
			}
			if (same == null) {
				target.add(new CMVCAndFMIDInfo(entry.getCMVCRelease(), new HashSet(entry.getFMIDSet())));
			} else {
				// Any entry found here was copied in at the line below, so addAll never touches a
				// hold's own set.
				same.getFMIDSet().addAll(entry.getFMIDSet());
			}
		}
	}
}
