/*
 * Launch option group with two flags, each with a setter and a getter: console detail output and
 * clearing the context before transforming.
 */
package com.mia.studio.transformation.ui.jface.internal.launch;

import com.mia.studio.common.ui.jface.internal.launch.ILaunchInfoGroup;

public interface IOptionsInfoGroup extends ILaunchInfoGroup {

	void setShowDetailsInConsole(boolean show);
	boolean showDetailsInConsole();
	
	void setClearContextBeforeTransforming(boolean clear);
	boolean clearContextBeforeTransformating();
}
