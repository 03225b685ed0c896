package com.mia.studio.generation.ui.jface.internal.preferences;

import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/** 
 * An {@link DefaultInformationControl} for the Mia-Studio preferences page. 
 */
 public class MiaPreferencesInformationControl extends DefaultInformationControl {
	/** The control. */
	private final Control control; 
	
	/** Constructor. @param parent Parent shell. @param control SWT control. */
	public MiaPreferencesInformationControl(Shell parent, Control control) { 
		super(parent); 
		this.control = control; 
	} 
	
	/** Shows the given text next to the control. @param info The text to display. */
	public void displayInformation(String info) { 
		this.setInformation(info); 
		Point infoControlSize = this.computeSizeHint(); 
		this.setSize(infoControlSize.x, infoControlSize.y); 
		this.setLocation(this.computeLocation(infoControlSize)); 
		this.setVisible(true); 
	} 
	
	/** 
	 * Computes the location of this shell. 
	 * @param infoControlSize The control size. @return The location. 
	 */ 
	private Point computeLocation(Point infoControlSize) { 
		// Tooltip anchored 10 px right and 25 px below the control's top-left corner, in display
		// coordinates.
		Point location = this.control.toDisplay(new Point(10, 25)); 
		Rectangle rect = Display.getCurrent().getClientArea();
		// If the tip would pass the right edge of the client area, it moves left to end 10 px
		// inside it. Example: x 900, width 300, screen right 1000 gives a shift of 210, so x
		// becomes 690.
		if (location.x + infoControlSize.x >= rect.x + rect.width) { 
			location.x -= location.x + infoControlSize.x - (rect.x + rect.width) + 10 ; 
		}
		return location;
	} 
}
