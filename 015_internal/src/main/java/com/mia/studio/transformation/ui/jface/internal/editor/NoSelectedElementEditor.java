package com.mia.studio.transformation.ui.jface.internal.editor;

import com.mia.studio.transformation.ui.jface.internal.messages.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.EditorPart;

/**
 * Element editor shown by the {@link UnitElementEditorPart} when the explorer selects nothing it
 * can edit: a read-only message that holds no changes.
 */
public class NoSelectedElementEditor extends EditorPart {

	private Label fLabel;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		// The input is kept as given; nothing is read from it.
		setSite(site);
		setInput(input);
	}

	@Override
	public void createPartControl(Composite parent) {
		fLabel = new Label(parent, SWT.NONE);
		fLabel.setText(Messages.NoSelectedElementEditor_NoSelectedElement);
	}

	@Override
	public void setFocus() {
		// Focus can be requested before createPartControl or after disposal. Both cases are
		// skipped.
		if (fLabel != null && !fLabel.isDisposed()) {
			fLabel.setFocus();
		}
	}

	@Override
	public boolean isDirty() {
		// Since it is never dirty, the workbench never asks to save it.
		return false;
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		// Nothing to save.
	}

	@Override
	public void doSaveAs() {
		// Nothing to save.
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}
}
