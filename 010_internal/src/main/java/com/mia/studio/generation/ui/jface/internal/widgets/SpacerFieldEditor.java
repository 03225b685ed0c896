package com.mia.studio.generation.ui.jface.internal.widgets;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

/**
 * A field editor that only leaves an empty line across all the columns of its parent, to space
 * the editors of a preferences group. It has no preference of its own.
 */
public class SpacerFieldEditor extends FieldEditor {

	/** The empty line. */
	private Label fSpacer;

	/**
	 * @param parent the parent of the empty line
	 */
	public SpacerFieldEditor(Composite parent) {
		// The preference name and label are empty. Loading and storing do nothing here, so the
		// preference store is never read or written.
		super("", "", parent); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * This needs doFillIntoGrid to have run first, because fSpacer is null until then.
	 */
	@Override
	protected void adjustForNumColumns(int numColumns) {
		((GridData) fSpacer.getLayoutData()).horizontalSpan = numColumns;
	}

	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		fSpacer = new Label(parent, SWT.NONE);
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, false);
		gridData.horizontalSpan = numColumns;
		fSpacer.setLayoutData(gridData);
	}

	@Override
	public int getNumberOfControls() {
		// The single label spans every column by itself, so this counts as one control and never
		// widens the grid.
		return 1;
	}

	@Override
	protected void doLoad() {
		// no preference
	}

	@Override
	protected void doLoadDefault() {
		// no preference
	}

	@Override
	protected void doStore() {
		// no preference
	}

	/**
	 * Stores nothing, not even a default, since the spacer has no preference name.
	 */
	@Override
	public void store() {
		// no preference
	}
}
