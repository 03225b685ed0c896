package com.mia.studio.common.ui.jface.internal.editor;

import org.eclipse.ui.part.MultiEditor;

/**
 * Extension class of {@link MultiEditor} that implements {@link IExtendedEditor}
 */
public abstract class AbstractExtendedMultiEditor extends MultiEditor implements IExtendedEditor {
	@Override
	public void close(boolean save) {
		// Both calls go through the site's page, so the part must already have a site.
		getSite().getPage().closeEditor(this, save);
	}

	@Override
	public void save(boolean confirm) {
		getSite().getPage().saveEditor(this, confirm);
	}

	/**
	 * Creates the editor's actions. Subclasses call it once their controls exist and register
	 * their actions here; the default creates none.
	 */
	protected void createActions() {
		// No action by default.
	}
}
