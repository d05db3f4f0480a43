/*
 * Holds the parts collection for a compositor and sends the composed result to an attached table
 * panel each time the data changes.
 */
package Build390.Metadata;

import Build390.UserInterface.Graphic.Panels.OneTabWithTablePanel;

import java.util.Collection;
import java.util.Vector;

abstract class AbstractCompositor implements PartsCompositor
{
	private Collection data= null;
	private boolean changed= false;
	private OneTabWithTablePanel panel= null;

	AbstractCompositor()
	{
		// Starts with an empty Vector, so getData is non-null until setData is called.
		data= new Vector();
	}

	public void setData(Collection input)
	{
		data= input;
	}

	public Collection getData()
	{
		return data;
	}

	protected void setUI(OneTabWithTablePanel panel)
	{
		this.panel= panel;
		// compose comes from the subclass, so attaching a panel at once shows any data stored
		// before.
		panel.update(compose(getData()));
	}

	public void updateDisplay(Collection value)
	{
		setData(value);
		// Before setUI the data is only kept; setUI shows it.
		if (panel != null) panel.update(compose(getData()));
	}
}
