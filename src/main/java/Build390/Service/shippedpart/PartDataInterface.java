/*
 * Contract for supplying BPS part data: the part array is read and replaced, then shipped-part
 * lists are sent for a release or an APAR.
 */
package Build390.Service.shippedpart;

import Build390.MBBuildException;

import com.ibm.sdwb.bps.subsystem.service390.PartData;

public interface PartDataInterface {

    PartData[]      getPartDataArray() throws MBBuildException;

    void            setPartDataArray(PartData[] partData);

    void            setPartListForRelease() throws MBBuildException;

    void            setPartListForApar(String aparName)
                            throws MBBuildException;

    boolean         isValidatePartInBPS();
}
