/*
 * Runnable that opens a new closeable tab on the owner's page and shows a ready-made vector of
 * parts in it. The tab title carries the user's find string, and a pass-through compositor feeds
 * the table model. The tab is then brought to the front and given focus.
 */
package Build390.Metadata;

import Build390.UserInterface.Graphic.Panels.UserSelection;

import java.util.Vector;

class FilterByCmvcMetadataDisplayTask implements Runnable
{
	private final UserSelection selection;
	private final Vector displayVector;
	private final AbstractMetadataChooserPage.FilterByCmvcMetadataAction owner;

	FilterByCmvcMetadataDisplayTask(AbstractMetadataChooserPage.FilterByCmvcMetadataAction owner, UserSelection selection, Vector displayVector)
	{
		this.owner= owner;
		this.selection= selection;
		this.displayVector= displayVector;
	}

	public void run()
	{
		DefaultPartsCompositor filterCompositor= new DefaultPartsCompositor();
		SingleMetadataDisplay filterDisplay= new SingleMetadataDisplay("Find(Cmvc) " + selection.getFindString(), new MetadataEditDisplayTableModel(), filterCompositor, owner.observer);
		filterDisplay.setCloseable(true);
		owner.page.tab.add(filterDisplay.getTitle(), filterDisplay);

		// updateDisplay stores the vector and redraws only if a panel is already attached to this
		// compositor.
		filterCompositor.updateDisplay(displayVector);

		// Bring the new tab to the front and give it focus.
		owner.page.tab.setSelectedComponent(filterDisplay);
		// Sets the index to the one just selected, so the new tab stays selected.
		owner.page.tab.setSelectedIndex(owner.page.tab.getSelectedIndex());
		if (owner.page.tab.isRequestFocusEnabled())
		{
			owner.page.tab.requestFocus();
		 	// Only the header area of the selected tab is repainted.
		 	owner.page.tab.repaint(owner.page.tab.getUI().getTabBounds(owner.page.tab, owner.page.tab.getSelectedIndex()));
		}
	}
}
