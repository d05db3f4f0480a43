/*
 * Runnable that opens a closeable tab listing the results of a host-metadata filter over the
 * driver part list. The title appends the criteria vector in its printed form, such as "[a, b]". A
 * pass-through compositor gives the results to the table unchanged. The tab is then selected and
 * focused.
 */
package Build390.Metadata;

import Build390.Process.DriverPartListFilteredByMetadata;

import java.util.Vector;

class FilterByHostMetadataDisplayTask implements Runnable
{
	private final Vector userCriteria;
	private final DriverPartListFilteredByMetadata driverPartList;
	private final AbstractMetadataChooserPage.FilterByHostMetadataAction owner;

	FilterByHostMetadataDisplayTask(AbstractMetadataChooserPage.FilterByHostMetadataAction owner, Vector userCriteria, DriverPartListFilteredByMetadata driverPartList)
	{
		this.owner= owner;
		this.userCriteria= userCriteria;
		this.driverPartList= driverPartList;
	}

	public void run()
	{
		DefaultPartsCompositor filterCompositor= new DefaultPartsCompositor();
		SingleMetadataDisplay filterDisplay= new SingleMetadataDisplay("Find (Host) " + userCriteria, new MetadataEditDisplayTableModel(), filterCompositor, owner.observer);
		filterDisplay.setCloseable(true);
		owner.page.tab.add(filterDisplay.getTitle(), filterDisplay);

		// getResults is read when the task runs, not when it is built.
		filterCompositor.updateDisplay(driverPartList.getResults());

		// Bring the new tab to the front and give it focus.
		owner.page.tab.setSelectedComponent(filterDisplay);
		// Sets the index to the one just selected, so the selection stays on the new tab.
		owner.page.tab.setSelectedIndex(owner.page.tab.getSelectedIndex());
		if (owner.page.tab.isRequestFocusEnabled())
		{
			owner.page.tab.requestFocus();
		 	// Repaints only the header bounds of the selected tab.
		 	owner.page.tab.repaint(owner.page.tab.getUI().getTabBounds(owner.page.tab, owner.page.tab.getSelectedIndex()));
		}
	}
}
