/*
 * Edits a scenario's visibility and documentation on top of the name and kind fields handled by
 * AbstractPackageElementPropertyPage. With a package element the page edits that scenario; without
 * one it creates a new scenario in the given package and category. Documentation passed in before
 * the text control exists is buffered in fInitialDoc and shown when the advanced section is built,
 * and getDocumentation reads from the same place. Saving writes name, documentation and visibility
 * to the scenario and saves its package editor, while creating runs an undoable lifecycle
 * operation.
 */
package com.mia.studio.generation.ui.jface.internal.propertypage;

import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.ui.jface.internal.utils.ViewUtils;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditor;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.operation.ScenarioLifecycleOperation;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;
import com.mia.studio.generation.ui.jface.internal.widgets.ActionsView;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

import scriptor.generic.common.VisibilityKind;
import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.Scenario;

/**
 * UI behavior page for the {@link Scenario scenario} model component.
 * 
 * @see AbstractPackageElementPropertyPage
 */
public final class ScenarioPropertyPage extends AbstractPackageElementPropertyPage {

	private ComboViewer	fVisibilityViewer;
	private Text		fDocText;
	/**
	 * Holds documentation given to setDocumentation before fDocText exists; it is read only while
	 * the text control is not yet created.
	 */
	private String		fInitialDoc;
	
	/**
	 * Default constructor.
	 */
	public ScenarioPropertyPage() {
		this(null, null);
	}
	
	/**
	 * Similar to the default constructor but assigns the receiver to the
	 * specified {@link scriptor.generic.kernel.Package package}
	 * 
	 * @param aPackage
	 *            the {@link scriptor.generic.kernel.Package package} in which
	 *            this scenario is contained
	 * @param category
	 *            the {@link Category category} that determines the validation
	 *            rules that are applied to this action's signature
	 */
	public ScenarioPropertyPage(scriptor.generic.kernel.Package aPackage, Category category) {
		super(aPackage, category, "Scenario"); //$NON-NLS-1$
	}
	
	/**
	 * Similar to the default constructor but assigns the specified
	 * {@link Scenario scenario} instead.
	 * 
	 * @param aScenario
	 *            the {@link Scenario scenario} that is being browsed by this
	 *            action dialog
	 */
	public ScenarioPropertyPage(Scenario aScenario) {
		this(aScenario.getPackage(), aScenario.getCategory());
		// The element is set after the chained constructor, so the sections built later find the
		// scenario and fill their fields from it.
		setPackageElement(aScenario);
	}
	
	@Override
	protected void createKindSection(Composite container) {

		// The inherited kind controls are created first, so the icon, title and combo that follow
		// take the next cells of the same grid.
		super.createKindSection(container);
		
		final Label icon = new Label(container, SWT.NONE);
		icon.setImage(GenerationImageUtils.getImage("icons/full/eview16/visibility.gif"));
		icon.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));

		Label title = new Label(container, SWT.NONE);
		title.setText(Messages.AbstractPkgElementPropertiesDialog_Visibility);
		title.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));

		fVisibilityViewer = new ComboViewer(container, SWT.DROP_DOWN | SWT.READ_ONLY);
		fVisibilityViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));

		fVisibilityViewer.setContentProvider(new ArrayContentProvider());
		fVisibilityViewer.setInput(VisibilityKind.getScenarioValues());
		// The listener is registered before the initial selection below, so setting that selection
		// already swaps the icon to the one for the chosen visibility.
		fVisibilityViewer.addPostSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				icon.setImage(GenerationImageUtils.getIconVisibility((VisibilityKind) ((IStructuredSelection) event.getSelection()).getFirstElement()));
			}
		});

		// An existing scenario shows its own visibility; a scenario being created starts at
		// PUBLIC.
		if(getPackageElement() != null){
			Scenario scenario = (Scenario) getPackageElement();
			fVisibilityViewer.setSelection(new StructuredSelection(scenario.getVisibility()));
			
		} else {
			fVisibilityViewer.setSelection(new StructuredSelection(VisibilityKind.PUBLIC));
		}
	}

	@Override
	protected void createAdditionalAttributesSection(Composite container) {
	}

	@Override
	protected void createAdvancedSection(Composite container) {
		
		addSeparator(container);
		
		GridLayout parentLayout = (GridLayout) container.getLayout();
		
		Label label = new Label(container, SWT.NONE);
		label.setText(Messages.NewScriptDialog_Documenation);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.BOTTOM, true, false, parentLayout.numColumns, 1));
		
		fDocText = new Text(container, SWT.BORDER);
		// The buffered value takes precedence over the scenario's stored documentation, so text
		// passed to setDocumentation before the page opened is what the field shows.
		String doc = fInitialDoc;
		if(doc == null && getPackageElement() != null) {
			doc = ((Scenario) getPackageElement()).getDocumentation();
		}
		if(doc != null) {
			fDocText.setText(doc);
		}
		fDocText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, parentLayout.numColumns, 1));
		
		// The hints keep the documentation field at least 280 wide and 150 high while letting it
		// grow with the page, spanning every column of the container's grid.
		GridData containerData = new GridData(SWT.FILL, SWT.FILL, true, true, ((GridLayout) container.getLayout()).numColumns, 1);
		containerData.heightHint = 150;
		containerData.minimumHeight = 150;
		containerData.widthHint = 280;
		containerData.minimumWidth = 280;
		
		fDocText.setLayoutData(containerData);
	}

	/**
	 * Before createAdvancedSection runs, the value is only buffered; afterwards it goes straight
	 * into the field.
	 */
	public void setDocumentation(String documentation) {
		if(fDocText == null) {
			fInitialDoc = documentation;
		
		} else {
			fDocText.setText(documentation);
		}
	}
	
	public String getDocumentation() {
		String result = null;
		
		if(fDocText != null) {
			result = fDocText.getText();
		
		} else {
			result = fInitialDoc;
		}
		return result;
	}
	
	public VisibilityKind getVisibility(){
		// Returns the first selected element of the read-only combo; createKindSection must have
		// run, since fVisibilityViewer is created there.
		return (VisibilityKind)((IStructuredSelection) fVisibilityViewer.getSelection()).getFirstElement();
	}
	
	@Override
	protected IStatus basicSaveElement() {
		
		Scenario scenario = (Scenario) getPackageElement();
		
		// Writes only when the name, documentation or visibility differs from the scenario, so OK
		// with no edits leaves the editor untouched. The returned status is OK either way.
		if (!scenario.getName().equals(getElementName()) || !scenario.getDocumentation().equals(getDocumentation())
				|| !scenario.getVisibility().equals(getVisibility())) {
			
			doBasicSaveElement(scenario);
		}
		
		return Status.OK_STATUS;
	}

	
	@Override
	protected IStatus basicCreateElement() {

		// The documentation and visibility are set on the operation before it runs. An
		// ExecutionException becomes a status from createExecutionStatus rather than propagating
		// to the caller.
		ScenarioLifecycleOperation operation = new ScenarioLifecycleOperation(getPackage(), getCategory(), getElementName(), true);
		operation.configureForActiveEditor();
		operation.setDocumentation(getDocumentation());
		operation.setVisibility(getVisibility());
		
		IStatus status;
		
		try {
			status = ViewUtils.runUndoableOperation(operation, null, null);
			
		} catch (ExecutionException e) {
			status = createExecutionStatus(e);
		}
		return status;
	}

	private void doBasicSaveElement(Scenario scenario) {
		
		scenario.setName(getElementName());
		scenario.setDocumentation(getDocumentation());
		scenario.setVisibility(getVisibility());

		DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), 
				"[{0}] {1} properties saved", getClass().getSimpleName(), scenario.getName()); 
		
		IPackageEditor editor = IEditorUtils.INSTANCE.findPackageEditor(scenario);
		if(editor != null) {
			// The editor is marked dirty first so that save writes the changed scenario. The
			// scenario's row in the actions view is then refreshed to show the new values.
			editor.markDirty(true);
			editor.save(false);
			ActionsView view = IAdapterUtils.adapt(editor, ActionsView.class);
			view.getViewer().refresh(scenario);
		}
	}
	
}
