package com.mia.studio.transformation.ui.jface.internal.propertypage;

import com.mia.resource.VisibilityKind;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;
import com.mia.studio.transformation.ui.jface.internal.widgets.TypeSelectionGroup;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

import scriptor.trans.env.EnvironmentManager;
import scriptor.trans.rules.IModelDeclaration;
import scriptor.trans.rules.TypeKind;
import scriptor.trans.rules.VariableInfo;

/**
 * Property page editing a variable's name, visibility and type. Each setter stores an initial
 * value while the widgets do not exist yet, and forwards to the widget once it does. Getters
 * follow the same rule, so they work both before and after createContents.
 */
public class VariablePropertyPage extends PropertyPage {

	/** The environment repository */
	private EnvironmentManager fRepository;

	private String fInitialName;
	private VisibilityKind fInitialVisibility;
	private TypeKind		fInitialType;

	private Text fNameText;
	private ComboViewer fVisibilityViewer;
	private TypeSelectionGroup fTypeGroup;

	private final List<? extends IModelDeclaration> fModelDeclarations;

	/** Only the visibilities contained in this set will be allowed */
	private List<VisibilityKind> fAllowedVisibilities;



	/**
	 * Constructor
	 * @param modelDeclarations list of available {@link IModelDeclaration}
	 */
	public VariablePropertyPage(List<? extends IModelDeclaration> modelDeclarations) {
		fModelDeclarations = modelDeclarations;
	}

	/**
	 * Returns the {@link EnvironmentManager}
	 * @return the manager
	 * @throws CoreException
	 */
	private EnvironmentManager getEnvironmentManager() throws CoreException {
		// Looked up lazily on first use and cached, so a CoreException only arises when the type
		// section is built.
		if(fRepository == null)
			fRepository = IScriptorFactory.INSTANCE.getScriptor().getEnvironmentManager();
		return fRepository;
	}

	@Override
	public Control createContents(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(3, false));

		createNameSection(container);
		createVisibilitySection(container);
		// A failure here is logged and the page is still returned with name and visibility.
		// fTypeGroup then stays null, so getType keeps returning the initial type.
		try {
			createTypeSection(container);
		} catch (CoreException ex) {
			MiaStudioLogger.logError(ex, TransformationUiJfacePlugin.getDefault());
		}

		return container;
	}

	/**
	 * Creates the name section
	 * @param parent the parent widget
	 */
	protected void createNameSection(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.VariablePropertyPage_Name);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label = new Label(parent, SWT.NONE);
		label.setText(":  "); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		fNameText = TransformationViewHelper.createText(parent, SWT.BORDER);
		// Spans the columns left after the two labels, 3 - 2 = 1 with the current layout, and
		// stays right if the column count changes.
		fNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, ((GridLayout) parent.getLayout()).numColumns - 2, 1));

		if(fInitialName != null)
			fNameText.setText(fInitialName);
	}

	/**
	 * Creates the visibility selection section
	 * @param parent the parent widget
	 */
	protected void createVisibilitySection(Composite parent) {
		Label label = new Label(parent, SWT.NONE);
		label.setText(Messages.VariablePropertyPage_Visibility);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label = new Label(parent, SWT.NONE);
		label.setText(":  "); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		Combo combo = new Combo(parent, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, ((GridLayout) parent.getLayout()).numColumns - 2, 1));
		fVisibilityViewer = new ComboViewer(combo);
		fVisibilityViewer.setContentProvider(new ArrayContentProvider());
		fVisibilityViewer.setInput(getAllowedVisibilities());
		fVisibilityViewer.setLabelProvider(new LabelProvider() {
			@Override
			public String getText(Object element) {
				return ((VisibilityKind) element).getName();
			}
		});
		// Default selection: PUBLIC_QUERY when it is allowed, otherwise PRIVATE. PRIVATE is
		// selected even if it is not in the allowed list.
		if(this.getAllowedVisibilities().contains(VisibilityKind.PUBLIC_QUERY))
			fVisibilityViewer.setSelection(new StructuredSelection(VisibilityKind.PUBLIC_QUERY), true);
		else
			fVisibilityViewer.setSelection(new StructuredSelection(VisibilityKind.PRIVATE), true);

		// Applied after the default so that a value given before creation wins over it.
		if(fInitialVisibility != null)
			fVisibilityViewer.setSelection(new StructuredSelection(fInitialVisibility));
	}

	/**
	 * Creates the type selection section
	 * @param parent the parent widget
	 * @throws CoreException
	 */
	protected Control createTypeSection(Composite parent) throws CoreException {
		Group type = new Group(parent, SWT.NONE);
		type.setText(Messages.VariablePropertyPage_Type);
		type.setLayout(new FillLayout());
		// Spans all columns so the type group takes a full row and grabs the remaining space.
		type.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, ((GridLayout) parent.getLayout()).numColumns, 1));


		fTypeGroup = new TypeSelectionGroup(getEnvironmentManager(), fModelDeclarations, Collections.<com.mia.metamodel.MetamodelDefinition> emptyList());
		fTypeGroup.createContent(type, null);

		// The sections are added after createContent, onto the content it built.
		fTypeGroup.addObjectSection();
		fTypeGroup.addPrimitiveSection();
		fTypeGroup.addJavaSection();
		fTypeGroup.addModelSection();

		if(fInitialType != null)
			fTypeGroup.setSelection(fInitialType);
		else
			fTypeGroup.setSelection(TypeKind.ObjectType.OBJECT);

		return type;
	}

	/**
	 * Sets the name to display
	 * @param aName the name to display
	 */
	public void setName(String aName) {
		// Before createContents the name is only remembered. createNameSection copies it into the
		// text field.
		if(fNameText == null)
			fInitialName = aName;
		else
			fNameText.setText(aName);
	}

	/**
	 * Returns the current name
	 * @return the name
	 */
	public String getName() {
		String name = fInitialName;
		if(fNameText != null)
			name = fNameText.getText();

		return name;
	}


	/**
	 * Sets the visibility that must be selected
	 * @param visibility the visibility to select
	 */
	public void setVisibility(VisibilityKind visibility) {
		if(fVisibilityViewer == null)
			fInitialVisibility = visibility;
		else
			fVisibilityViewer.setSelection(new StructuredSelection(visibility));
	}

	/**
	 * Returns the current selected visibility
	 * @return the visibility
	 */
	public VisibilityKind getVisibility() {
		VisibilityKind visibility = fInitialVisibility;
		if(fVisibilityViewer != null)
			visibility = (VisibilityKind) ((IStructuredSelection) fVisibilityViewer.getSelection()).getFirstElement();
		return visibility;
	}


	/**
	 * Sets the type that must be selected
	 * @param type the type to select
	 */
	public void setType(TypeKind type) {
		if(fTypeGroup == null)
			fInitialType = type;
		else
			fTypeGroup.setSelection(type);
	}

	/**
	 * Returns the current type
	 * @return the type
	 */
	public TypeKind getType() {
		TypeKind result = fInitialType;
		if(fTypeGroup != null)
			result = fTypeGroup.getSelection();
		return result;
	}


	/**
	 * Saves user informations to the variable
	 * @param var the variable to save
	 */
	public void save(VariableInfo var) {
		// Values come from the widgets once they exist, and otherwise from the initial values,
		// which may be null.
		var.setName(getName());
		var.setType(getType());

		var.setVisibility(getVisibility());
	}


	/**
	 * Set the list of allowed {@link VisibilityKind}
	 * @param visibilities the list of allowed visibilities
	 */
	public void setAllowedVisibilites(List<VisibilityKind> visibilities) {
		// Replacing the input of a live viewer does not reselect the default, so the current
		// selection may no longer be among the allowed values.
		fAllowedVisibilities = visibilities;
		if(fVisibilityViewer != null)
			fVisibilityViewer.setInput(getAllowedVisibilities());
	}

	/**
	 * Returns the list of allowed {@link VisibilityKind}
	 * @return the list of visibilities
	 */
	public List<VisibilityKind> getAllowedVisibilities() {
		// Null means no restriction: every VisibilityKind value is offered.
		List<VisibilityKind> result = fAllowedVisibilities;
		if(result == null)
			result = Arrays.asList(VisibilityKind.values());

		return result;
	}

}
