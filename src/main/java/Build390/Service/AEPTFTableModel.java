package Build390.Service;

import Build390.MBPTFTableModel;

/**
 * The APAR table of the AE process: APAR name, AE APAR and include flags, abstract, supercedes;
 * the flags and the supercedes are editable (see MBPTFTableModel).
 */
public class AEPTFTableModel extends MBPTFTableModel
{
}
