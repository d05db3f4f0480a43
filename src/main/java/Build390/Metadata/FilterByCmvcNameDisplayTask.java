/*
 * Runnable that opens a closeable tab titled with the searched part name in brackets and lists the
 * parts the regular-expression filter matched. A pass-through compositor passes the matches to the
 * table unchanged. The new tab is then selected and focused.
 */
package Build390.Metadata;

import Build390.Filter.RegularExpressionFilter;

class FilterByCmvcNameDisplayTask implements Runnable
{
	private final String partName;
	private final RegularExpressionFilter filter;
	private final AbstractMetadataChooserPage.FilterByCmvcNameAction owner;

	FilterByCmvcNameDisplayTask(AbstractMetadataChooserPage.FilterByCmvcNameAction owner, String partName, RegularExpressionFilter filter)
	{
		this.owner= owner;
		this.partName= partName;
		this.filter= filter;
	}

	public void run()
	{
		DefaultPartsCompositor defaultCompositor= new DefaultPartsCompositor();
		SingleMetadataDisplay filterListByCmvcPartNameDisplay= new SingleMetadataDisplay("Find(Cmvc Pathname) [" + partName + "] ", new MetadataEditDisplayTableModel(), defaultCompositor, owner.observer);
		filterListByCmvcPartNameDisplay.setCloseable(true);
		owner.page.tab.add(filterListByCmvcPartNameDisplay.getTitle(), filterListByCmvcPartNameDisplay);

		// matched() is read when the task runs, so the tab shows the filter's result as it stands
		// at that moment.
		defaultCompositor.updateDisplay(filter.matched());

		// Bring the new tab to the front and give it focus.
		owner.page.tab.setSelectedComponent(filterListByCmvcPartNameDisplay);
		// Sets the index to the one just selected, so the selection stays on the new tab.
		owner.page.tab.setSelectedIndex(owner.page.tab.getSelectedIndex());
		if (owner.page.tab.isRequestFocusEnabled())
		{
			owner.page.tab.requestFocus();
		 	// Repaints only the bounds of the selected tab header.
		 	owner.page.tab.repaint(owner.page.tab.getUI().getTabBounds(owner.page.tab, owner.page.tab.getSelectedIndex()));
		}
	}
}
