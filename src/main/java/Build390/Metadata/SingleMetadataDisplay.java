/*
 * Table panel that holds a title and a compositor, and registers itself as that compositor's user
 * interface during construction.
 */
package Build390.Metadata;

import Build390.UserInterface.Graphic.Panels.CustomTableDisplayHandler;
import Build390.UserInterface.Graphic.Panels.OneTabWithTablePanel;

import java.util.Observer;

public class SingleMetadataDisplay extends OneTabWithTablePanel 
{
    private AbstractCompositor compositor;
	private String title;
	
	public SingleMetadataDisplay(String title, CustomTableDisplayHandler model, 
			AbstractCompositor compositor, Observer observer) 
	{
		super(model);
		this.compositor = compositor;
		this.title = title;
		this.setObserver(observer);
		// This runs after the fields and the observer are set, so the compositor receives a panel
		// that is already configured.
		compositor.setUI(this);
	}
	
	public SingleMetadataDisplay(String title, CustomTableDisplayHandler model, 
			AbstractCompositor compositor) 
	{
		this(title, model, compositor, null);
	}
	
	public String getTitle() {
		return this.title;
	}
		
	/**
	 * This does not call setUI, so the new compositor is not linked back to this panel.
	 */
	public void setCompositor(AbstractCompositor compositor)
	{
	    this.compositor = compositor;
	}
	
	public AbstractCompositor getCompositor()
	{
	    return this.compositor;
	}

}
