/*
 * Launch tab that exposes its file-options group, so that a tabs configurer or other caller can
 * reach that group.
 */
package com.mia.studio.generation.ui.jface.internal.launch.api;

import com.mia.studio.common.ui.jface.internal.launch.IMiaToolLaunchTab;

@SuppressWarnings({ "nls", "unused" })
public interface IGenerationLaunchFileTab extends IMiaToolLaunchTab {
	IFileInfoGroup getFileInfoGroup();
}
