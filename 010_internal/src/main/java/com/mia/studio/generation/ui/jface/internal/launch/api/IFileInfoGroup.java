/*
 * Contract for the launch group holding file-writing options. These are the line separator for
 * written files, whether existing files are overwritten only when modified, and whether generation
 * runs before writing.
 */
package com.mia.studio.generation.ui.jface.internal.launch.api;

import com.mia.studio.common.ui.jface.internal.launch.ILaunchInfoGroup;

import scriptor.generic.SystemLineSeparator;

@SuppressWarnings({ "nls", "unused" })
public interface IFileInfoGroup extends ILaunchInfoGroup {
	public SystemLineSeparator getLineSeparator();
	public void setLineSeparator(SystemLineSeparator lineSeparator);
	public boolean overwriteOnlyWhenModified();
	public void setOverwriteWhenModified(boolean overwrite);
	public boolean generateBeforeWriting();
	public void setGenerateBeforeWriting(boolean generateBeforeWriting);
}
