/*
 * Runnable that shows the result of a combined host and Cmvc metadata replace in a new closeable
 * tab. Its rows are the host-and-Cmvc matches held by the find process, passed unchanged through a
 * pass-through compositor, and the title carries the find string. The tab is then brought forward
 * and focused.
 */
package Build390.Metadata;

import Build390.Process.FindMetadataProcess;
import Build390.UserInterface.Graphic.Panels.UserSelection;

class ReplaceHostAndCmvcMetadataDisplayTask implements Runnable
{
	private final UserSelection selection;
	private final FindMetadataProcess findMetadataProcess;
	private final AbstractMetadataChooserPage.ReplaceHostAndCmvcMetadataAction owner;

	ReplaceHostAndCmvcMetadataDisplayTask(AbstractMetadataChooserPage.ReplaceHostAndCmvcMetadataAction owner, UserSelection selection, FindMetadataProcess findMetadataProcess)
	{
		this.owner= owner;
		this.selection= selection;
		this.findMetadataProcess= findMetadataProcess;
	}

	public void run()
	{
		DefaultPartsCompositor filterCompositor= new DefaultPartsCompositor();
		SingleMetadataDisplay filterDisplay= new SingleMetadataDisplay("Replaced(Host & Cmvc) " + selection.getFindString(), new MetadataEditDisplayTableModel(), filterCompositor, owner.observer);
		filterDisplay.setCloseable(true);
		owner.page.tab.add(filterDisplay.getTitle(), filterDisplay);

		// The matches are read from the process when the task runs and reach the table only if a
		// panel is attached.
		filterCompositor.updateDisplay(findMetadataProcess.getHostAndCmvcMatch());

		// Bring the new tab to the front and give it focus.
		owner.page.tab.setSelectedComponent(filterDisplay);
		// Sets the index to the one just selected, so the new tab stays the current one.
		owner.page.tab.setSelectedIndex(owner.page.tab.getSelectedIndex());
		if (owner.page.tab.isRequestFocusEnabled())
		{
			owner.page.tab.requestFocus();
		 	// Only the header bounds of the selected tab are repainted.
		 	owner.page.tab.repaint(owner.page.tab.getUI().getTabBounds(owner.page.tab, owner.page.tab.getSelectedIndex()));
		}
	}
}
