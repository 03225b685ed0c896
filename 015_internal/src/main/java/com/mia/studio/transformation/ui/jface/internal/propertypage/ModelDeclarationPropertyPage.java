package com.mia.studio.transformation.ui.jface.internal.propertypage;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.transformation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;

import java.util.Collection;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

import scriptor.trans.common.DirectionKind;
import scriptor.trans.env.EnvironmentManager;
import scriptor.trans.rules.IModelDeclaration;
import scriptor.trans.rules.ModelID;

/**
 * Property page editing a model declaration: metamodel, model ID and
 * direction.
 * 
 */
public class ModelDeclarationPropertyPage extends PropertyPage {

	/** the repository (read only access) */
	private EnvironmentManager fRepository;

	/** the metamodel combo viewer */
	private ComboViewer fMetamodelViewer;

	/** the direction combo viewer */
	private ComboViewer fDirectionViewer;

	/** the model ID text control */
	private Text fModelIDText;

	/** the initial model ID */
	private String fInitialModelID;

	/** the initial metamodel ID */
	private String fInitialMetamodelID;

	/** the initial direction kind */
	private DirectionKind fInitialDirection;

	/**
	 * getter for the respository (read only)
	 * 
	 * @throws CoreException
	 *             if the respository could not be retreived
	 * @return the repository
	 */
	private EnvironmentManager getEnvironmentManager() throws CoreException {
		// Loaded lazily on first use and kept for the life of the page; later calls reuse the same
		// manager.
		if (fRepository == null) {
			fRepository = IScriptorFactory.INSTANCE.getScriptor()
					.getEnvironmentManager();
		}
		return fRepository;
	}

	/** {@inheritDoc} */
	@Override
	public Control createContents(Composite parent) {

		Composite container = new Composite(parent, SWT.NONE);
		// Four columns per row: icon, caption, colon separator, then the input control, which
		// takes the extra width.
		container.setLayout(new GridLayout(4, false));
		Label label;

		/* the metamodel GUI */
		label = new Label(container, SWT.NONE);
		label.setImage(ImageUtils.getMetaObjectImage());
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		label = new Label(container, SWT.NONE);
		label.setText(Messages.ModelDeclarationPropertyPage_MetamodelLabel);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label = new Label(container, SWT.NONE);
		label.setText(": "); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		fMetamodelViewer = new ComboViewer(container, SWT.READ_ONLY);
		fMetamodelViewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));
		fMetamodelViewer.setContentProvider(new ArrayContentProvider());

		/* fill with the available metamodels */
		try {
			Collection<MetamodelDefinition> metamodels = getEnvironmentManager()
					.getMetaModels();
			fMetamodelViewer.setInput(metamodels);

			/* arbitrary setting of the inital value */
			if (!metamodels.isEmpty())
				fMetamodelViewer.setSelection(new StructuredSelection(
						metamodels.iterator().next()));

		} catch (CoreException ex) {
			MiaStudioLogger.logWarning(ex, TransformationUiJfacePlugin
					.getDefault());
		}

		/* the model ID GUI */
		label = new Label(container, SWT.NONE);
		// The icon cell is left without an image so that each row still fills four columns and the
		// inputs line up.
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		label = new Label(container, SWT.NONE);
		label.setText(Messages.ModelDeclarationPropertyPage_ModelIDLabel);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label = new Label(container, SWT.NONE);
		label.setText(": "); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		fModelIDText = TransformationViewHelper.createText(container, SWT.BORDER);
		fModelIDText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true,
				false));

		/* the model direction kind GUI */
		label = new Label(container, SWT.NONE);
		label.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		label = new Label(container, SWT.NONE);
		label.setText(Messages.ModelDeclarationPropertyPage_DirectionLabel);
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		label = new Label(container, SWT.NONE);
		label.setText(": "); //$NON-NLS-1$
		label.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		fDirectionViewer = new ComboViewer(container, SWT.READ_ONLY);
		fDirectionViewer.getControl().setLayoutData(
				new GridData(SWT.FILL, SWT.CENTER, true, false));
		fDirectionViewer.setContentProvider(new ArrayContentProvider());
		// INOUT is preselected so the direction is never empty on a fresh page.
		fDirectionViewer.setInput(DirectionKind.getValues());
		fDirectionViewer.setSelection(new StructuredSelection(
				DirectionKind.INOUT));

		/* composite returned */
		setControl(container);

		/* initializing the model declarations */
		if (fInitialDirection != null)
			setDirection(fInitialDirection);
		// Applied in the order direction, metamodel, model ID. Each setter sees non-null controls
		// here, so the stored values are set on the widgets instead of being stored again.
		if (fInitialMetamodelID != null)
			setMetamodelID(fInitialMetamodelID);
		if (fInitialModelID != null)
			setModelID(fInitialModelID);

		return container;
	}

	/**
	 * Inits the content (metamodel ID, direction, model id) according to the
	 * specified model declaration
	 * 
	 * @param modelDeclaration
	 *            the model declarationto adapt
	 */
	public void init(IModelDeclaration modelDeclaration) {
		// A null declaration leaves the defaults in place: the first metamodel and INOUT.
		if (modelDeclaration != null) {
			setMetamodelID(modelDeclaration.getMetaModelID());
			setModelID(modelDeclaration.getModelID().getID());
			setDirection(modelDeclaration.getDirection());
		}

	}

	/**
	 * Saves the content of the page to the target model declaration
	 * 
	 * @param targetDeclaration
	 *            the target model declaration
	 */
	public void save(IModelDeclaration targetDeclaration) {
		IStructuredSelection selection = (IStructuredSelection) fMetamodelViewer
				.getSelection();
		// The declaration stores the metamodel's name, the same value setMetamodelID later
		// resolves through getMetamodel.
		if (!selection.isEmpty())
			targetDeclaration
					.setMetaModelID(((MetamodelDefinition) selection
							.getFirstElement()).getName());
		selection = (IStructuredSelection) fDirectionViewer.getSelection();
		if (!selection.isEmpty())
			targetDeclaration.setDirection((DirectionKind) selection
					.getFirstElement());
		// The model ID is always written, even when the text is empty; the metamodel and direction
		// are written only when something is selected.
		targetDeclaration.setModelID(ModelID.parse(fModelIDText.getText()));
	}

	/**
	 * Sets the metamodel ID to display
	 * 
	 * @param metamodelID
	 *            the modelID to set
	 */
	public void setMetamodelID(String metamodelID) {
		// Before createContents has run the viewer is null, so the ID is stored and applied once
		// the controls exist.
		if (fMetamodelViewer == null) {
			fInitialMetamodelID = metamodelID;
		} else {
			MetamodelDefinition metamodel = null;
			try {
				metamodel = getEnvironmentManager().getMetamodel(metamodelID);
			} catch (CoreException ex) {
				MiaStudioLogger.logWarning(ex, TransformationUiJfacePlugin
						.getDefault());
			}
			// An ID the environment does not know, or a lookup that failed, keeps the current
			// selection rather than clearing it.
			if (metamodel != null)
				fMetamodelViewer.setSelection(new StructuredSelection(
						metamodel));
		}
	}

	/**
	 * Sets the model ID to display
	 * 
	 * @param modelID
	 *            the modelID to set
	 */
	public void setModelID(String modelID) {
		if (fModelIDText == null)
			fInitialModelID = modelID;
		else
			fModelIDText.setText(modelID);
	}

	/**
	 * Sets the direction to display
	 * 
	 * @param directionKind
	 *            the directionKind to set
	 */
	public void setDirection(DirectionKind directionKind) {
		if (fDirectionViewer == null)
			fInitialDirection = directionKind;
		else
			fDirectionViewer
					.setSelection(new StructuredSelection(directionKind));
	}

	/**
	 * getter for the metamodel ID
	 * 
	 * @return the metamodel ID
	 */
	public String getMetamodelID() {
		// Returns null when nothing is selected, for example when no metamodels were available.
		MetamodelDefinition metamodel = (MetamodelDefinition) ((IStructuredSelection) fMetamodelViewer
				.getSelection()).getFirstElement();
		String metamodelID = null;
		if (metamodel != null)
			metamodelID = metamodel.getName();
		return metamodelID;
	}

	/**
	 * getter for the model ID
	 * 
	 * @return the model ID
	 */
	public String getModelID() {
		// Must only be called after createContents, since the text control is created there.
		return fModelIDText.getText();
	}

	/**
	 * getter for the model direction kind
	 * 
	 * @return the direction kind
	 */
	public DirectionKind getDirection() {
		return (DirectionKind) ((IStructuredSelection) fDirectionViewer
				.getSelection()).getFirstElement();
	}
}
