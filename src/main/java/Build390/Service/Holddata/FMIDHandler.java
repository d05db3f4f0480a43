/*
 * Contract AparFormatter uses to list applicable releases and map release names to FMID info sets.
 */
package Build390.Service.Holddata;

import Build390.MBBuildException;

import java.util.Set;

public interface FMIDHandler{
	
	Set get(Set cmvcReleaseSet) throws MBBuildException;

	Set getApplicableCMVCRels();

	Set get(Set cmvcReleaseSet, String holdName) throws MBBuildException;
	
}
