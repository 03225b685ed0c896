package com.mia.studio.transformation.ui.jface.internal.dnd;

import java.io.Serializable;

/**
 * Data to transfer between drop locations.
 */
public interface ITransferable extends Serializable {

	
	/**
	 * Current name, which may differ from getOriginalName after a rename.
	 */
	public String getName();
	
	public String getOriginalName();
	
	public String getDocumentation();
	
	public boolean isEnabled();
}
