package com.mia.studio.common.ui.jface.internal.project;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

/**
 * This class provides a button to allow the user to
 * create a MIA Studio project with optional dependencies - on modeling projects
 * for instance
 */
public class NewMiaStudioProjectOptionsGroup {




	/**
	 * Master switch; the four dependency boxes below stay disabled until it is checked.
	 */
	protected Button optionsGroupCheckBox;

	//Buttons used to define dependencies of the new project to other modeling projects
    protected Button generationUtilsCheckBox;
    protected Button transformationUtilsCheckBox;
    protected Button generationUMLUtilsCheckBox;
    protected Button transformationUMLUtilsCheckBox;

    /**
     * Constructor for the group of options for the New MIA Studio project
     *
     * @param parent the parent composite
     */
    public NewMiaStudioProjectOptionsGroup( final Composite parent ) {

		final Composite container = new Composite(parent, SWT.NONE);
		container.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));
		container.setLayout(new GridLayout());

    	createContent(container);

    }




	private void createContent(final Composite container) {
		// The check box is created before the group so it appears above the group in the
		// single-column layout.
		optionsGroupCheckBox = new Button(container, SWT.CHECK | SWT.RIGHT);
		Group optionsGroup = new Group(container, SWT.NONE);
		optionsGroupCheckBox.setText(Messages.NewMiaStudioProjectOptionsGroup_optionalDependencies);
		optionsGroupCheckBox.setSelection(false);
		optionsGroupCheckBox.setEnabled(true);
		optionsGroupCheckBox.setLayoutData(new GridData(
                SWT.LEFT, SWT.TOP, true, false));
		// Unchecking only disables the boxes and keeps their selections, so the getters can still
		// return true for a box the user can no longer change.
		optionsGroupCheckBox.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				boolean enable = optionsGroupCheckBox.getSelection();
				generationUtilsCheckBox.setEnabled(enable);
				generationUMLUtilsCheckBox.setEnabled(enable);
				transformationUtilsCheckBox.setEnabled(enable);
				transformationUMLUtilsCheckBox.setEnabled(enable);
			}
		});


		final Font font = container.getFont();


		optionsGroup.setFont(font);
		// Two columns put the four boxes in a 2x2 grid, in creation order: generation and
		// transformation first, then their UML variants.
		optionsGroup.setLayout(new GridLayout(2, false));
        optionsGroup.setLayoutData(new GridData(
                SWT.FILL, SWT.TOP, true, false));

        generationUtilsCheckBox = new Button(optionsGroup, SWT.CHECK);
        generationUtilsCheckBox.setText(Messages.NewMiaStudioProjectOptionsGroup_dependencyToGenUtils);
        generationUtilsCheckBox.setSelection(false);
        // Disabled at creation to match the unchecked master switch; the listener enables it.
        generationUtilsCheckBox.setEnabled(false);


        transformationUtilsCheckBox = new Button(optionsGroup, SWT.CHECK);
        transformationUtilsCheckBox.setText(Messages.NewMiaStudioProjectOptionsGroup_dependencyToTransUtils);
        transformationUtilsCheckBox.setSelection(false);
        transformationUtilsCheckBox.setEnabled(false);

        generationUMLUtilsCheckBox = new Button(optionsGroup, SWT.CHECK);
        generationUMLUtilsCheckBox.setText(Messages.NewMiaStudioProjectOptionsGroup_dependencyToGenUmlUtils);
        generationUMLUtilsCheckBox.setSelection(false);
        generationUMLUtilsCheckBox.setEnabled(false);

        transformationUMLUtilsCheckBox = new Button(optionsGroup, SWT.CHECK);
        transformationUMLUtilsCheckBox.setText(Messages.NewMiaStudioProjectOptionsGroup_dependencyToTransUmlUtils);
        transformationUMLUtilsCheckBox.setSelection(false);
        transformationUMLUtilsCheckBox.setEnabled(false);
	}




	/**
	 * Indicate whether the new project has a dependency on the generation modeling project
	 *
	 * @return <code>true</code> if the project has the dependency
	 */
	public boolean getGenerationUtilsSelection() {
        // Reads the box directly whether or not it is enabled, so the caller gets its last
        // selection.
        return generationUtilsCheckBox.getSelection();
    }

	 /**
	  * Indicate whether the new project has a dependency on the transformation modeling project
	  *
	  * @return <code>true</code> if the project has the dependency
	  */
	 public boolean getTransformationUtilsSelection() {
        return transformationUtilsCheckBox.getSelection();
    }

	 /**
	  * Indicate whether the new project has a dependency on the generation UML modeling project
	  *
	  * @return <code>true</code> if the project has the dependency
	  */
	 public boolean getGenerationUMLUtilsSelection() {
        return generationUMLUtilsCheckBox.getSelection();
    }

	 /**
	  * Indicate whether the new project has a dependency on the transformation UML modeling project
	  *
	  * @return <code>true</code> if the project has the dependency
	  */
	 public boolean getTransformationUMLUtilsSelection() {
        return transformationUMLUtilsCheckBox.getSelection();
    }

}
