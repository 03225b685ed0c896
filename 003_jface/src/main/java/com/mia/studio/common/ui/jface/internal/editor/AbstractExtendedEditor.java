package com.mia.studio.common.ui.jface.internal.editor;

import org.eclipse.ui.part.EditorPart;

/**
 * Extension class of {@link EditorPart} that implements {@link IExtendedEditor}
 */
public abstract class AbstractExtendedEditor extends EditorPart implements IExtendedEditor {
	@Override
	public void close(boolean save) {
		getSite().getPage().closeEditor(this, save);
	}

	@Override
	public void save(boolean confirm) {
		getSite().getPage().saveEditor(this, confirm);
	}

	protected boolean isActiveInWorkbench() {
		// Returns false before the part has a site; only the page's active editor counts, not
		// merely a visible one.
		if (getSite() != null && getSite().getPage().getActiveEditor() == this) {
			return true;
		}
		return false;
	}

	/**
	 * Creates the editor's actions. Subclasses call it once their controls exist and register
	 * their actions here; the default creates none.
	 */
	protected void createActions() {
		// No action by default.
	}
}
