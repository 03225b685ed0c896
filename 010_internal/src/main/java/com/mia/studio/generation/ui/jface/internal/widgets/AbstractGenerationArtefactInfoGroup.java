package com.mia.studio.generation.ui.jface.internal.widgets;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.studio.common.core.internal.utils.DebugUtils;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.project.Messages;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/**
 * A composite allowing to edit information of a MiA Studio Generation Artefact (name, documentation, etc.).
 * 
 */
public abstract class AbstractGenerationArtefactInfoGroup extends Group {
  
	//
	// ATTRIBUTES
	// ----------------------------------------------------------------
	//

	/**
	 * The artifact name.
	 */
	private Text nameText;

	/**
	 * The documentation text.
	 */
	private Text documentationText;

	/**
	 * The metamodel viewer.
	 */
	private ComboViewer metamodelViewer;

	/**
	 * The initial metamodel used to initialise the metamodel viewer at creation.
	 */
	private MetamodelDefinition initialMetamodel;

	/**
	 * The initial artefact name used to initialise the artefact name at creation.
	 */
	private String initialName;

	/**
	 * The initial documentation used to initialise the documentation at creation.
	 */
	private String initialDocumentation;

	/**
	 * The list of available metamodels.
	 */
	private List<MetamodelDefinition> availableMetamodels;

	/**
	 * The Label comparator. Used to sort label alphabetically.
	 */
	private final LabelComparator labelComparator = new LabelComparator();

	//
	// INNER CLASS - LabelComparator
	// ----------------------------------------------------------------
	//

	/**
	 * A label comparator. used to sort label alphabetically.
	 * 
	 */
	private static class LabelComparator implements Comparator<String> {

		/**
		 * Constructor.
		 * 
		 */
		public LabelComparator() {
		  // Nothing to do
		}

		//
		// BUSINESS METHODS
		// ----------------------------------------------------------------
		//

		/**
		 * {@inheritDoc}
		 */
		@Override
		public int compare(String label1, String label2) {
			// Null labels sort before any non-null label, and two nulls are equal.
			int result = 0;
			if (label1 == null) {
				if (label2 != null) {
					result = -1;
				}
			} else if (label2 == null) {
				result = 1;
			} else {
				result = label1.compareTo(label2);
			}
			return result;
		}

	};

	//
	// CONSTRUCTORS
	// ----------------------------------------------------------------
	//

	/**
	 * Constructor.
	 * 
	 * @param parent
	 *            the parent composite
	 * @param style
	 *            the style of the composite
	 */
	public AbstractGenerationArtefactInfoGroup(final Composite parent, final int style) {
		super(parent, style);
		// Called from the constructor, so subclass fields are not yet initialized when the
		// overridable create methods run.
		createContent();
	}

	// //
	// BUSINESS METHODS
	// ----------------------------------------------------------------
	//

	/**
	 * Returns the comparator used to sort label alphabetically.
	 * 
	 * @return the label comparator.
	 */
	protected LabelComparator getLabelComparator() {
		return labelComparator;
	}

	/**
	 * Creates the composite content.
	 */
	protected void createContent() {
		// Three columns per row: a label, a field, and an empty filler label.
		final GridLayout layout = new GridLayout(3, false);
		setLayout(layout);

		createNameSection(this);
		createMetamodelSection(this);
		createDocumentationArea(this);
	}

	/**
	 * Creates the name section of the group.
	 * 
	 * @param composite
	 *            the composite to set
	 */
	protected void createNameSection(final Composite composite) {
	  CLabel nameLabel = new CLabel(this, SWT.NONE);
	  nameLabel.setText(Messages.NewMiaStudioGenerationArtefactWizardPage_Name);
	  nameLabel.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 1, 1));
	  
		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
		nameText.addListener(SWT.Modify, new Listener() {
			public void handleEvent(final Event event) {
				artefactNameChanged(event);
			}
		});
		// Applies a name given before the text field existed; this only happens if a create method
		// is called again later.
		if (initialName != null) {
			nameText.setText(initialName);
		}

		new Label(this, SWT.NONE).setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	}

	/**
	 * Creates the metamodel section of the group.
	 * 
	 * @param composite
	 *            the composite to set
	 */
	protected void createMetamodelSection(final Composite composite) {
	  CLabel metamodelLabel = new CLabel(this, SWT.NONE);
	  metamodelLabel.setText(Messages.NewMiaStudioGenerationArtefactWizardPage_Metamodel);

		// Create and configure the metamodel combo box and viewer
		final Combo metamodelCombo = new Combo(composite, SWT.READ_ONLY | SWT.BORDER);
		metamodelCombo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		metamodelViewer = new ComboViewer(metamodelCombo);
		metamodelViewer.setContentProvider(new ArrayContentProvider());
		metamodelViewer.setComparator(new ViewerComparator(labelComparator));
		metamodelViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(final SelectionChangedEvent event) {
				metamodelChanged();
			}
		});
		// Restores the input and selection stored by setters that ran before the viewer existed.
		if (availableMetamodels != null) {
			metamodelViewer.setInput(availableMetamodels);

			if (initialMetamodel != null) {
				metamodelViewer.setSelection(new StructuredSelection(initialMetamodel));
			}
		}

		new Label(this, SWT.NONE).setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	}

	/**
	 * Creates the documentation section of the group.
	 * 
	 * @param composite
	 *            the composite to set
	 */
	protected void createDocumentationArea(final Composite composite) {
	  CLabel documentationLabel = new CLabel(composite, SWT.NONE);
	  documentationLabel.setText(Messages.NewMiaStudioGenerationArtefactWizardPage_Documentation);
	  documentationLabel.setLayoutData(new GridData(SWT.LEFT, SWT.TOP, false, false));

		documentationText = new Text(this, SWT.MULTI | SWT.WRAP | SWT.BORDER);
		final GridData docTextData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The hint gives the documentation field a starting height of about 100 pixels; it can
		// still grow because it fills both directions.
		docTextData.heightHint = 100;
		documentationText.setLayoutData(docTextData);
		if (initialDocumentation != null) {
			documentationText.setText(initialDocumentation);
		}
		new Label(this, SWT.NONE).setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false, 1, 1));
	}

	/**
	 * Returns the name of the artifact.
	 * 
	 * @return the artifact name
	 */
	public String getArtefactName() {
		String result = null;
		if (nameText != null) {
			result = nameText.getText();
		}
		return result;
	}

	/**
	 * Sets the artifact's name.
	 * 
	 * @param artefactName
	 *            the name to set
	 */
	public void setArtefactName(final String artefactName) {
		// Before the controls exist, values are kept as initial values and applied when the
		// controls are built. After that, a null value is ignored and the text is left unchanged.
		if (nameText == null) {
			initialName = artefactName;
		} else if (artefactName != null) {
			nameText.setText(artefactName);
		}
	}

	/**
	 * Sets the metamodel used by the artifact. Needs the available metamodels to be set first.
	 * 
	 * @param metamodel
	 *            the metamodel to select.
	 */
	public void setMetamodel(final MetamodelDefinition metamodel) {
		// Once the viewer exists, a selection only takes effect if the metamodel is already in the
		// input, which is why the available metamodels must be set first.
		if (metamodelViewer == null) {
			initialMetamodel = metamodel;
		} else if (metamodel != null) {
			metamodelViewer.setSelection(new StructuredSelection(metamodel));
		}
	}

	/**
	 * Returns the metamodel definition associated with the artifact.
	 * 
	 * @return the metamodel definition.
	 */
	public MetamodelDefinition getMetamodel() {
		MetamodelDefinition result = null;
		if (metamodelViewer != null) {
			final IStructuredSelection selection = (IStructuredSelection) metamodelViewer.getSelection();
			if (!selection.isEmpty()) {
				result = (MetamodelDefinition) selection.getFirstElement();
			}
		}
		return result;
	}

	/**
	 * Returns the documentation of the artifact.
	 * 
	 * @return the artifact documentation
	 */
	public String getDocumentation() {
		String result = null;
		if (documentationText != null) {
			result = documentationText.getText();
		}
		return result;
	}

	/**
	 * Sets the documentation for the artifact.
	 * 
	 * @param documentation
	 *            the documentation to set
	 */
	public void setDocumentation(final String documentation) {
		if (documentationText == null) {
			initialDocumentation = documentation;
		} else if (documentation != null) {
			documentationText.setText(documentation);
		}
	}

	/**
	 * Sets the list of the available metamodels.
	 * 
	 * @param metamodels
	 *            the list of metamodel
	 */
	public void setAvailableMetamodels(final List<MetamodelDefinition> metamodels) {
		// Null is normalized to an empty list so the contains and isEmpty checks below cannot
		// fail.
		this.availableMetamodels = metamodels;
		if (availableMetamodels == null) {
			availableMetamodels = Collections.emptyList();
		}
		if (metamodelViewer != null) {
			metamodelViewer.setInput(availableMetamodels);
			// Label format is "name (bundle symbolic name)". A metamodel with no declaring bundle
			// would fail here.
			metamodelViewer.setLabelProvider(new LabelProvider() {
				@Override
				public String getText(final Object element) {
					final MetamodelDefinition metamodel = (MetamodelDefinition) element;
					return new StringBuilder(String.valueOf(metamodel.getName())).append(" (")
							.append(metamodel.getDeclaringBundle().getSymbolicName()).append(")").toString();
				}
			});

			// A metamodel chosen earlier takes priority. Otherwise UML is selected if it is
			// available, and if not, the first sorted entry.
			if (initialMetamodel != null) {
				metamodelViewer.setSelection(new StructuredSelection(initialMetamodel));
			} else {
				// The UML metamodel is the default selected metamodel
				MetamodelDefinition uml = null;
				try {
					uml = IScriptorFactory.INSTANCE.getScriptor().getMetaModelRepository().getMetamodel("UML");
				}
				catch (final Exception ex) {
					DebugUtils.debug(GenerationUiJfacePlugin.getDefault(), ex.getMessage());
				}
				if (uml != null && availableMetamodels.contains(uml)) {
					metamodelViewer.setSelection(new StructuredSelection(uml));
				} else if (!availableMetamodels.isEmpty()) {
					// getElementAt(0) returns the first element in the comparator's sorted order,
					// not the first element of the list.
					metamodelViewer.setSelection(new StructuredSelection(metamodelViewer.getElementAt(0)));
				}
			}
		}
	}

	/**
	 * Defines if the metamodel viewer must be enabled.
	 * 
	 * @param value
	 *            <code>true</code> if the viewer must be enable, <code>false</code> else
	 */
	public void setMetamodelSelectionEnabled(final boolean value) {
		// Fails with a NullPointerException if it is called before the metamodel section has been
		// created.
		metamodelViewer.getControl().setEnabled(value);
	}

	/**
	 * Each event that happens when the artifact name has changed.
	 * 
	 * @param event
	 *            the triggered event.
	 */
	protected abstract void artefactNameChanged(Event event);

	/**
	 * Called when the selected metamodel has changed.
	 */
	protected abstract void metamodelChanged();

}
