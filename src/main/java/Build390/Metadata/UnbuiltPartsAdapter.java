/*
 * Splits built parts and library parts into rebuild, not-in-library and library-only groups using
 * two filter passes. The first pass searches the library list for each built part. Parts that are
 * found and are either marked build off or at a different version become rebuilds, and the rest
 * become not-in-library. The second pass searches the built list for each library part and keeps
 * as library-only those that are not found. Both part lists must be set before doFilter runs, and
 * the result getters need doFilter to have run first.
 */
package Build390.Metadata;

import Build390.Filter.Criteria.EliminateDuplicatesCriteria;
import Build390.Filter.DefaultFilter;
import Build390.Filter.Filter;
import Build390.LogProcess.LogEventProcessor;
import Build390.Metadata.Criteria.NewlyCreatedPartsFilterCriteria;
import Build390.Metadata.Criteria.RebuildNeededPartsFilterCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * Class UnbuiltPartsAdapter.
 * Compares built parts against library parts to find the parts
 * that need a rebuild and the parts that exist only in the library.
 * 
 */
class UnbuiltPartsAdapter
{
	/**
	 * doFilter replaces this filter with the second-pass filter. Its first pass casts whatever
	 * criteria is set here to EliminateDuplicatesCriteria, so any filter given to setFilter must
	 * use such criteria.
	 */
	private Filter filter;
	private Collection builtParts;
	private Collection libraryParts;
	private Collection notInLibraryParts;
	private Collection newlyCreatedParts;
	private Collection rebuildNeededParts;
	
	private LogEventProcessor lep;


	UnbuiltPartsAdapter(LogEventProcessor lep)
	{
		this.lep = lep;
		this.filter = new DefaultFilter(new RebuildNeededPartsFilterCriteria());
	}
	
	public void setFilter(Filter f)
	{	
		this.filter = f;
	}

	public void setBuiltParts(Collection parts)
	{
		this.builtParts = parts;
	}
	
	public void setLibraryParts(Collection parts)
	{
		this.libraryParts = parts;
	}
	
	/**
	 * Returns the stored list itself when it is a List, and otherwise a fixed-size list over a
	 * copy of its elements.
	 */
	public List getBuiltParts()
	{
		if (builtParts instanceof List)
			return (List) builtParts;
		else
			return Arrays.asList(builtParts.toArray());
	}
	
	public List getLibraryParts()
	{
		if (libraryParts instanceof List)
			return (List) libraryParts;
		else 
			return Arrays.asList(libraryParts.toArray());
	}
	
	public Collection getNotInLibraryParts() 
	{
		return notInLibraryParts;
	}

	public Collection getLibraryOnlyParts() 
	{
		return newlyCreatedParts;
	}

	public Collection getRebuildNeededParts() 
	{
		return rebuildNeededParts;
	}

	public void doFilter()
	{
        this.lep.LogPrimaryInfo("INFORMATION", MetadataDebugHelper.dumpParts("Library Parts", getLibraryParts()), false);
        this.lep.LogPrimaryInfo("INFORMATION", MetadataDebugHelper.dumpParts("Built   Parts", getBuiltParts()), false);
		
		// 1st execute the libraryParts against builtParts
		((EliminateDuplicatesCriteria)filter.getFilterCriteria()).setSearchList(this.getLibraryParts());				
		// Each built part is compared with the library entry that index finds. A version of "1.2 "
		// equals "1.2" because the built side is trimmed and case is ignored.
		filter.filter(this.getBuiltParts());
				
		// get the parts that need building...
		rebuildNeededParts = filter.matched();
		
		// dump 'Rebuilds'
        this.lep.LogPrimaryInfo("INFORMATION", MetadataDebugHelper.dumpParts("Rebuild Parts", rebuildNeededParts), false);
		
		// get the unmatched parts
		notInLibraryParts = filter.unmatched();
		
		// dump 'NotInLib'
        this.lep.LogPrimaryInfo("INFORMATION", MetadataDebugHelper.dumpParts("NotInLibParts", notInLibraryParts), false);
				
		// changed filter to report parts in library but not built
		this.filter = new DefaultFilter(new NewlyCreatedPartsFilterCriteria());

		((EliminateDuplicatesCriteria)filter.getFilterCriteria()).setSearchList(this.getBuiltParts());
		// The roles swap here: library parts are filtered and built parts are the search list.
		// Every part that is found passes, so only the unmatched ones are new.
		filter.filter(this.getLibraryParts());
		
		// get newly created parts...
		newlyCreatedParts = filter.unmatched();
				
		// dump 'Newlys'
        this.lep.LogPrimaryInfo("INFORMATION", MetadataDebugHelper.dumpParts("Newly   Parts", newlyCreatedParts), false);
        this.lep.LogPrimaryInfo("INFORMATION", MetadataDebugHelper.dumpParts("Unbuilt Parts", getUnbuiltParts()), false);
	}
	
	/**
	 * Rebuild parts come first, then library-only parts, and the ArrayList keeps any part that
	 * appears in both.
	 */
	public Collection getUnbuiltParts()
	{
		List unbuiltParts = new ArrayList(); 
		
		unbuiltParts.addAll(getRebuildNeededParts());
		unbuiltParts.addAll(getLibraryOnlyParts());
		
		return unbuiltParts;	
	}

	// main for testing
	public static void main(String args[]) throws Exception
	{
		List host = new Vector(); 
		UnbuiltPartsAdapter adapter = new UnbuiltPartsAdapter(new LogEventProcessor()); 
		System.out.println("host =" + host);
		adapter.setBuiltParts(host);

		List tracks = new ArrayList();
		// add some known objects to library...
		BuiltPartInfo part;
		part = new BuiltPartInfo("", "", "", "kktestin.asm", "");
		part.setVersion("1.2");
		tracks.add(part);
		part =new BuiltPartInfo("", "", "", "#TESTEEE.PLX", "");
		part.setVersion("1.1");
		tracks.add(part);
		part = new BuiltPartInfo("", "", "", "#TESTDEF.PLX", "");
		part.setVersion("1.1");
		tracks.add(part);
		part = new BuiltPartInfo("", "", "", "#TESTGHI.PLX", "");
		part.setVersion("1.1");
		tracks.add(part);
		part = new BuiltPartInfo("", "", "", "#TESTJKL.PLX", "");
		part.setVersion("1.1");
		tracks.add(part);
		part = new BuiltPartInfo("", "", "", "#TESTABC.PLX", "");
		part.setVersion("1.1");
		tracks.add(part);
		System.out.println("tracks =" + tracks);
		adapter.setLibraryParts(tracks);
		
		
		// With no built parts, the first pass yields nothing and the second pass finds none of the
		// six library parts, so all six are printed as unbuilt.
		adapter.doFilter();
			
		System.out.println(adapter.getUnbuiltParts());
	}	
}
