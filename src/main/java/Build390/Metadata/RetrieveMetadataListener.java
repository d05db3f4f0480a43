/*
 * Action listener that runs a metadata report for one part and opens the result in a metadata edit
 * panel. It builds a one-entry request, runs the report against the build path, and treats an
 * empty output set or a return code above 4 as an error. It then records the part in the build's
 * part-info table and passes the first report file to a value generator and edit panel. Any
 * MBBuildException is logged through the page's lep and does not propagate.
 */
package Build390.Metadata;

import Build390.GeneralError;
import Build390.HostError;
import Build390.MBAnimationStatusWindow;
import Build390.MBBuildException;
import Build390.MBCancelableActionListener;
import Build390.MBMetadataEditPanel;
import Build390.MBMetadataValueGenerator;
import Build390.MBPartInfo;
import Build390.Process.MetadataReport;

import java.awt.event.ActionEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

class RetrieveMetadataListener extends  MBCancelableActionListener
{
	private final MBPartInfo retrieveInfo;
	private final AbstractMetadataChooserPage page;

	RetrieveMetadataListener(AbstractMetadataChooserPage page, MBAnimationStatusWindow statusWindow, MBPartInfo retrieveInfo)
	{
		super(statusWindow);
		this.page= page;
		this.retrieveInfo= retrieveInfo;
	}

	public void doAction(ActionEvent e)
	{
        try
        {
        	Map requestMap= new HashMap();
        	// A whitespace-only MVS class or name is reset to null; the error message below uses
        	// directory plus name when the class is null.
        	if (retrieveInfo.getMVSPartClass()!=null && retrieveInfo.getMVSPartClass().trim().length()<=0)
        	    retrieveInfo.setMVSPartClass(null);
        	if (retrieveInfo.getMVSPartName()!=null && retrieveInfo.getMVSPartName().trim().length()<=0)
        	    retrieveInfo.setMVSPartName(null);
        	// The request holds only this part, mapped to "ALL".
        	requestMap.put(retrieveInfo, "ALL");
			MetadataReport getMetadata= new MetadataReport(
				page.build, 
				new File(page.build.getBuildPath()),
				requestMap,
				((AbstractMetadataChooserPage)page).lep,
				page.status);
			getMetadata.setBuildLevel("1");
			getMetadata.externalRun();
			Set returnedFiles= getMetadata.getLocalOutputFiles();
			// An empty output set is an error; with class "C" and name "N" the message names
			// "C.N", otherwise directory plus name.
			if (returnedFiles.isEmpty())
		    {
				String partname;
				
				if (retrieveInfo.getMVSPartClass()!=null)
				    partname= (retrieveInfo.getMVSPartClass() + "." + retrieveInfo.getMVSPartName());
				else
				    partname= (retrieveInfo.getDirectory() + retrieveInfo.getName());
				
		    	throw new GeneralError("There was an error retrieving a metadata report for " + partname);
		    }
			// Only the first file the set's iterator returns is used.
			String valueReportFilename= (String) returnedFiles.iterator().next();
		    // Return codes up to 4 pass; for a file "rep.out" the error carries "rep".
		    if (getMetadata.getReturnCode()>4)
		    	throw new HostError("There was an error retrieving a metadata report.", valueReportFilename.substring(0, valueReportFilename.indexOf(".out")), getMetadata.getReturnCode());
		    // set up Hashtable for Build390
		    Hashtable partInfoHash= new Hashtable();
		    // The build's part-info table is set to a one-entry table keyed by this part's
		    // collection key.
		    partInfoHash.put(MetadataCollection.getKey(retrieveInfo), retrieveInfo);
		    page.build.setPartInfoHash(partInfoHash);

			// The value generator reads the report file for this part.
			MBMetadataValueGenerator metadataValues= new MBMetadataValueGenerator(
				new File(valueReportFilename),
				retrieveInfo,
				page.build,
				((AbstractMetadataChooserPage)page).lep);
			// The panel is built from those values and then revalidated and repainted.
			MBMetadataEditPanel editPanel= new MBMetadataEditPanel(
				page.build,
				metadataValues,
				((AbstractMetadataChooserPage)page).lep);
			editPanel.revalidate();
			editPanel.repaint();
        }
	    catch (MBBuildException mbe)
	    {
			((AbstractMetadataChooserPage)page).lep.LogException(mbe);
	    }
	}
}
