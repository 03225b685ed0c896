package com.mia.studio.transformation.ui.jface.internal.widgets;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.transformation.ui.jface.internal.TransformationUiJfacePlugin;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;

import java.util.Collections;
import java.util.List;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.FormToolkit;

import scriptor.trans.env.EnvironmentManager;
import scriptor.trans.rules.IModelDeclaration;
import scriptor.trans.rules.ModelID;
import scriptor.trans.rules.TypeKind;
import scriptor.trans.rules.TypeKind.MetaModelType;
import scriptor.trans.rules.TypeKind.ModelType;
import scriptor.trans.rules.TypeKind.ObjectType;
import scriptor.trans.rules.TypeKind.PrimitiveType;
import scriptor.trans.rules.TypeKind.VoidType;

/**
 * Group adding type selection to an Eclipse&#174; view. The selection can be
 * performed on the following types:
 * <ul>
 * <li>Java types</li>
 * <li>{@link PrimitiveType Primitive types} (e.g. {@link String})</li>
 * <li>{@link ModelType Models}</li>
 * <li>{@link MetaModelType Meta-models}</li>
 * </ul>
 */
public class TypeSelectionGroup {

    /**
     * ID of the data element storing a "linked" widget group such that this
     * widget behaves like a radio button controlling the enablement/disablement
     * rules of this group.
     */
    private static final String BUDDY = new StringBuilder(String.valueOf(
            TypeSelectionGroup.class.getName())).append(".buddy").toString();
    private Button fVoidRadio;
    private Button fObjectRadio;
    private Button fPrimitiveRadio;
    private Button fJavaRadio;
    private Button fModelRadio;
    private Button fMetaModelRadio;
    private Button fMetamodelTypeAsArrayCheck;
    private ComboViewer fPrimitiveViewer;
    private Text fJavaText;
    private ComboViewer fModelViewer;
    private ComboViewer fModelTypeViewer;
    private ComboViewer fMetaModelViewer;
    private ComboViewer fMetaModelTypeViewer;
    private FormToolkit fToolkit;
    private Composite fContainer;
    private TypeKind fSelection;

    /**
     * Cached information about models and their types. Might be {@code null}.
     */
    private final EnvironmentManager fEnvMan;
    private final List<? extends IModelDeclaration> fModelDeclarations;
    private final List<MetamodelDefinition> fAllowedMetamodels;

    /**
     * Constructor.
     * 
     * @param repository
     *            the repository with pre-resolved information about models and
     *            meta-models.
     * @param declarations
     *            the list of source/target models statically discovered and
     *            actually pre-defined.
     * @param allowedMetamodels
     *            the list of statically analyzed "allowed" meta-models for this
     *            transformation. Might be empty or {@code null} if none is
     *            pre-defined.
     */
    public TypeSelectionGroup(EnvironmentManager repository,
            final List<? extends IModelDeclaration> declarations,
            final List<MetamodelDefinition> allowedMetamodels) {
        this.fEnvMan = repository;
        this.fModelDeclarations = declarations;
        this.fAllowedMetamodels = allowedMetamodels;
    }

    /**
     * Creates the group, adding a grid layout to its parent composite. The
     * number of buttons created by all the "addXXXSection" methods is
     * then tunable through this layout (number of columns).
     */
    public Control createContent(final Composite parent, final FormToolkit toolkit) {
        // Four columns. Sections span "numColumns - n" cells, so with 4 columns the Java and
        // primitive fields take 3, the model type combo 2, and the "[]" check 1.
        final GridLayout gLayout = new GridLayout(4, false);
        gLayout.horizontalSpacing = 5;
        gLayout.verticalSpacing = 10;
        gLayout.marginHeight = 5;
        gLayout.marginWidth = 5;
        fToolkit = toolkit;
        // Create the composite
        if (toolkit != null) {
            this.fContainer = toolkit.createComposite(parent);
        } else {
            this.fContainer = new Composite(parent, SWT.NONE);
        }
        this.fContainer.setLayout(gLayout);
        return fContainer;
    }

    private Button createButton(final int style, final String text) {
        final Button button;
        if (fToolkit == null) {
            button = new Button(this.fContainer, style);
            button.setText(text);
        } else {
            button = fToolkit.createButton(this.fContainer, text, style);
        }
        return button;
    }

    private Text createText(final int style) {
        final Text text;
        if (fToolkit == null) {
            text = TransformationViewHelper.createText(this.fContainer, style);
        } else {
            text = fToolkit.createText(this.fContainer, "", style); //$NON-NLS-1$
        }
        return text;
    }

    /**
     * Add a widget allowing "void" selection.
     */
    public final void addVoidSection() {
        if (this.fVoidRadio == null) {
            this.fVoidRadio = createButton(SWT.RADIO, Void.class.getSimpleName());
            this.fVoidRadio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
            this.fVoidRadio.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent evt) {
                    // Enablement is updated before the selection is recorded. Each radio's
                    // listener also fires on deselection, so the last listener to run decides
                    // fSelection.
                    updateEnablement();
                    fSelection = VoidType.VOID;
                }
            });
        }
    }

    /**
     * Valid only after createContent, which installs a GridLayout.
     */
    private int getLayoutNumColumns() {
        return ((GridLayout) fContainer.getLayout()).numColumns;
    }

    /**
     * Add a widget allowing "java.lang.Object" type selection.
     */
    public final void addObjectSection() {
        if (this.fObjectRadio == null) {
            fObjectRadio = createButton(SWT.RADIO, Object.class.getSimpleName());
            fObjectRadio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, getLayoutNumColumns(), 1));
            fObjectRadio.addSelectionListener(new SelectionAdapter() {
                public void widgetSelected(final SelectionEvent evt) {
                    updateEnablement();
                    fSelection = ObjectType.OBJECT;
                }
            });
        }
    }

    /**
     * Add a widget allowing Java type selection.
     */
    public final void addJavaSection() {
        if (this.fJavaRadio == null) {
            this.fJavaRadio = createButton(SWT.RADIO, "Java"); //$NON-NLS-1$
            this.fJavaRadio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
            this.fJavaRadio.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent evt) {
                    updateEnablement();
                    // Radio listeners fire both when a radio loses selection and when it gains it.
                    // Only the radio that becomes checked records its type.
                    if (fJavaRadio.getSelection()) {
                        // Parses the current text, so an empty field still produces a "java" type
                        // with an empty name.
                        fSelection = TypeKind.parse("java", fJavaText.getText()); //$NON-NLS-1$
                    }
                }
            });
            this.fJavaText = createText(SWT.BORDER);
            this.fJavaText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, getLayoutNumColumns() - 1, 1));
            this.fJavaText.addModifyListener(new ModifyListener() {
                @Override
                public void modifyText(final ModifyEvent evt) {
                    // Every keystroke replaces the selection, even when the Java radio is not
                    // checked.
                    fSelection = TypeKind.parse("java", fJavaText.getText()); //$NON-NLS-1$
                }
            });
            // Enablement management
            this.fJavaRadio.setData(BUDDY, this.fJavaText);
        }
    }

    /**
     * Add a widget allowing {@link PrimitiveType Primitive type} selection.
     */
    public final void addPrimitiveSection() {
        if (this.fPrimitiveRadio == null) {
            this.fPrimitiveRadio = createButton(SWT.RADIO, "Primitive"); //$NON-NLS-1$
            this.fPrimitiveRadio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
            this.fPrimitiveRadio.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent evt) {
                    updateEnablement();
                    if (fPrimitiveRadio.getSelection()) {
                        fSelection = (TypeKind) ((IStructuredSelection) fPrimitiveViewer.getSelection()).getFirstElement();
                    }
                }
            });
            final Combo combo = new Combo(this.fContainer, SWT.DROP_DOWN | SWT.READ_ONLY);
            if (this.fToolkit != null) {
                this.fToolkit.adapt(combo);
            }
            combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, getLayoutNumColumns() - 1, 1));
            combo.setVisibleItemCount(6);
            this.fPrimitiveViewer = new ComboViewer(combo);
            this.fPrimitiveViewer.setContentProvider(new ArrayContentProvider());
            this.fPrimitiveViewer.setInput(PrimitiveType.getValues());
            // Defaults to STRING, matching the fallback that setSelection uses for null.
            this.fPrimitiveViewer.setSelection(new StructuredSelection(PrimitiveType.STRING));
            this.fPrimitiveViewer.addSelectionChangedListener(new ISelectionChangedListener() {
                @Override
                public void selectionChanged(final SelectionChangedEvent event) {
                    // Fires whenever the combo changes, even when the primitive radio is
                    // unchecked.
                    fSelection = (TypeKind) ((IStructuredSelection) fPrimitiveViewer.getSelection()).getFirstElement();
                }
            });
            // Enablement management
            this.fPrimitiveRadio.setData(BUDDY, combo);
        }
    }

    /**
     * Add a widget allowing {@link ModelType Model} selection.
     */
    public final void addModelSection() {
        // The section is skipped without the environment manager or with no declarations. The
        // model callbacks would then have no viewers to work with, and setSelection with a "model"
        // kind leaves the viewers alone.
        if (this.fModelRadio == null && this.fEnvMan != null && this.fModelDeclarations != null 
                && !this.fModelDeclarations.isEmpty()) {
            this.fModelRadio = createButton(SWT.RADIO, "Model"); //$NON-NLS-1$
            this.fModelRadio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
            this.fModelRadio.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent evt) {
                    updateEnablement();
                    modelTypeViewerSelectionChanged();
                }
            });

            // 1st row: advanced edition for Source/Target model selection
            Combo combo = new Combo(this.fContainer, SWT.DROP_DOWN | SWT.READ_ONLY);
            if (this.fToolkit != null) {
                this.fToolkit.adapt(combo);
            }
            // allow intelligent resizing
            final GridData comboData = new GridData(SWT.FILL, SWT.CENTER, true, false);
            comboData.minimumWidth = 100;
            comboData.widthHint = 100;
            combo.setLayoutData(comboData);
            combo.setVisibleItemCount(6);
            this.fModelViewer = new ComboViewer(combo);
            this.fModelViewer.setContentProvider(new ArrayContentProvider());
            this.fModelViewer.setLabelProvider(new LabelProvider() {
                @Override
                public String getText(final Object element) {
                    return ((IModelDeclaration) element).getModelID().getID();
                }
            });
            this.fModelViewer.setComparator(new ViewerComparator());
            // Fill-in the values
            this.fModelViewer.setInput(this.fModelDeclarations);
            Object firstElement = this.fModelViewer.getElementAt(0);
            if (firstElement != null) {
                this.fModelViewer.setSelection(new StructuredSelection(firstElement));
            }
            this.fModelViewer.addSelectionChangedListener(new ISelectionChangedListener() {
                @Override
                public void selectionChanged(final SelectionChangedEvent event) {
                    modelViewerSelectionChanged();
                }
            });
            
            // Enablement management
            final Control buddy = combo;
            // Advanced edition for type selection
            combo = new Combo(this.fContainer, SWT.DROP_DOWN | SWT.READ_ONLY);
            // The type combo points back to the model combo, so the radio's chain (radio → type
            // combo → model combo) covers both combos.
            combo.setData(BUDDY, buddy);
            combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, getLayoutNumColumns() - 2, 1));
            combo.setVisibleItemCount(6);
            this.fModelTypeViewer = new ComboViewer(combo);
            this.fModelTypeViewer.setContentProvider(new ArrayContentProvider());
            this.fModelTypeViewer.setLabelProvider(new LabelProvider() {
                @Override
                public String getText(final Object element) {
                    return ((EClass) element).getName();
                }
            });
            this.fModelTypeViewer.setComparator(new ViewerComparator());
            // Input is not set yet, so this lookup finds nothing. The type combo is filled only
            // when the model selection changes.
            firstElement = this.fModelTypeViewer.getElementAt(0);
            if (firstElement != null) {
                this.fModelTypeViewer.setSelection(new StructuredSelection(firstElement));
            }
            this.fModelTypeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
                @Override
                public void selectionChanged(final SelectionChangedEvent event) {
                    modelTypeViewerSelectionChanged();
                }
            });
            
            // Eventually set the default selected item
            if (!this.fModelDeclarations.isEmpty()) {
                // Passing true reveals the item. The viewer's selection listener is already
                // attached here, so this call fills the type combo through
                // modelViewerSelectionChanged. The earlier selection at the first sorted element
                // happened before the listener existed and left the type combo empty.
                this.fModelViewer.setSelection(new StructuredSelection(this.fModelDeclarations.get(0)), true);
            }
            // Enablement management
            this.fModelRadio.setData(BUDDY, combo);
        }
    }
    
    /**
     * Add a widget allowing the generic {@link MetaModelType#META_EOBJECT}
     * meta-model type selection.
     */
    public final void addEObjectSection() {
        // Shares fMetaModelRadio with addMetaModelSection, so whichever runs first wins and the
        // other adds nothing. In addAllSection the meta-model section goes first and wins whenever
        // allowed meta-models exist.
        if (this.fMetaModelRadio == null) {
            this.fMetaModelRadio = createButton(SWT.RADIO, "Model"); //$NON-NLS-1$
            this.fMetaModelRadio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
            this.fMetaModelRadio.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent evt) {
                    updateEnablement();
                    fSelection = MetaModelType.META_EOBJECT;
                }
            });

            // 1st row: advanced edition for Source/Target model selection
            Combo combo = new Combo(this.fContainer, SWT.DROP_DOWN | SWT.READ_ONLY);
            // allow intelligent resizing
            final GridData comboData = new GridData(SWT.FILL, SWT.CENTER, true, false);
            comboData.minimumWidth = 100;
            comboData.widthHint = 100;
            if (this.fToolkit != null) {
                this.fToolkit.adapt(combo);
            }
            combo.setLayoutData(comboData);

            // 1st row: advanced edition for Source/Target model meta-object
            // selection
            combo.setEnabled(false);
            combo = new Combo(this.fContainer, SWT.DROP_DOWN | SWT.READ_ONLY);
            // Holds the single META_EOBJECT entry, preselected. It is not backed by a viewer and
            // is never read back.
            combo.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, getLayoutNumColumns() - 2, 1));
            combo.add(MetaModelType.META_EOBJECT.getName());
            combo.select(0);
            // Enablement management
            this.fMetaModelRadio.setData(BUDDY, combo);
        }
    }

    /**
     * Add a widget allowing {@link MetaModelType Meta-model} selection.
     */
    public final void addMetaModelSection() {
        // Skipped when no allowed meta-models exist. In that case addEObjectSection can take the
        // shared fMetaModelRadio slot instead.
        if (this.fMetaModelRadio == null && this.fAllowedMetamodels != null && !this.fAllowedMetamodels.isEmpty()) {
            this.fMetaModelRadio = createButton(SWT.RADIO, "Model"); //$NON-NLS-1$
            this.fMetaModelRadio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
            this.fMetaModelRadio.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent evt) {
                    updateEnablement();
                    metamodelTypeViewerSelectionChanged();
                }
            });

            // 1st row: advanced edition for Source/Target model selection
            Combo combo = new Combo(this.fContainer, SWT.DROP_DOWN | SWT.READ_ONLY);
            // allow intelligent resizing
            final GridData comboData = new GridData(SWT.FILL, SWT.CENTER, true, false);
            comboData.minimumWidth = 100;
            comboData.widthHint = 100;
            if (this.fToolkit != null) {
                this.fToolkit.adapt(combo);
            }
            combo.setLayoutData(comboData);
            combo.setVisibleItemCount(6);
            this.fMetaModelViewer = new ComboViewer(combo);
            this.fMetaModelViewer.setContentProvider(new ArrayContentProvider());
            this.fMetaModelViewer.setLabelProvider(new LabelProvider() {
                @Override
                public String getText(final Object element) {
                    return ((MetamodelDefinition) element).getName();
                }
            });
            this.fMetaModelViewer.setComparator(new ViewerComparator());
            // Fill-in the values
            this.fMetaModelViewer.setInput(this.fAllowedMetamodels);
            Object firstElement = this.fMetaModelViewer.getElementAt(0);
            if (firstElement != null) {
                this.fMetaModelViewer.setSelection(new StructuredSelection(firstElement));
            }
            // Listen to modifications
            this.fMetaModelViewer.addSelectionChangedListener(new ISelectionChangedListener() {
                @Override
                public void selectionChanged(final SelectionChangedEvent event) {
                    metamodelViewerSelectionChanged();
                }
            });
            // 1st row: advanced edition for Source/Target model meta-object selection
            final Control buddy = combo;
            combo = new Combo(this.fContainer, SWT.DROP_DOWN | SWT.READ_ONLY);
            combo.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false, 1, 1));
            combo.setVisibleItemCount(6);
            // Links the type combo back to the meta-model combo so both follow the radio through
            // one chain.
            combo.setData(BUDDY, buddy);
            this.fMetaModelTypeViewer = new ComboViewer(combo);
            this.fMetaModelTypeViewer.setContentProvider(new ArrayContentProvider());
            this.fMetaModelTypeViewer.setLabelProvider(new LabelProvider() {
                @Override
                public String getText(final Object element) {
                    return ((EClass) element).getName();
                }
            });
            this.fMetaModelTypeViewer.setComparator(new ViewerComparator());
            // Input is not set yet, so this finds nothing. The type list is filled by
            // metamodelViewerSelectionChanged.
            firstElement = this.fMetaModelTypeViewer.getElementAt(0);
            if (firstElement != null) {
                this.fMetaModelTypeViewer.setSelection(new StructuredSelection(firstElement));
            }
            this.fMetaModelTypeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
                @Override
                public void selectionChanged(final SelectionChangedEvent event) {
                    metamodelTypeViewerSelectionChanged();
                }
            });

            // Advanced edition for type selection
            if (this.fToolkit != null) {
                this.fMetamodelTypeAsArrayCheck = this.fToolkit.createButton(this.fContainer, "[]", SWT.CHECK); //$NON-NLS-1$
            } else {
                this.fMetamodelTypeAsArrayCheck = new Button(this.fContainer, SWT.CHECK);
                this.fMetamodelTypeAsArrayCheck.setText("[]"); //$NON-NLS-1$
            }
            this.fMetamodelTypeAsArrayCheck.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false,
                    getLayoutNumColumns() - 3, 1));
            this.fMetamodelTypeAsArrayCheck.addSelectionListener(new SelectionAdapter() {
                @Override
                public void widgetSelected(final SelectionEvent evt) {
                    metamodelTypeViewerSelectionChanged();
                }
            });

            // Enablement management
            this.fMetamodelTypeAsArrayCheck.setData(BUDDY, combo);
            // The radio points at the check box, which points at the type combo, which points at
            // the meta-model combo. Toggling the radio therefore enables or disables all three
            // through one chain.
            this.fMetaModelRadio.setData(BUDDY, this.fMetamodelTypeAsArrayCheck);

            // Eventually set the default selected item
            if (!this.fAllowedMetamodels.isEmpty()) {
                // Same as above: the listener is already registered, so this call fills the type
                // combo from the first meta-model in list order, not in sorted order.
                this.fMetaModelViewer.setSelection(new StructuredSelection(this.fAllowedMetamodels.get(0)), true);
            }
        }
    }

    /**
     * Call-back method, whenever a new meta-model is selected, to fill-in the
     * list of types "contained" by this meta-model.
     */
    protected final void metamodelViewerSelectionChanged() {
        MetamodelDefinition metamodel = null;
        final List<EClass> selection;
        final IStructuredSelection sel = (IStructuredSelection) this.fMetaModelViewer.getSelection();
        if (sel.isEmpty()) {
            selection = Collections.emptyList();
        } else {
            metamodel = (MetamodelDefinition) sel.getFirstElement();
            selection = metamodel.getAllMetaObjects();
        }
        this.fMetaModelTypeViewer.setInput(selection);
        if (!selection.isEmpty()) {
            this.fMetaModelTypeViewer.setSelection(new StructuredSelection(selection.get(0)), true);
        }
    }

    /**
     * Call-back method called with the selection of a new meta-model type.
     * Responsible to set the internal meta-model type selection, as an array
     * type if the "[]" button is selected.
     */
    protected final void metamodelTypeViewerSelectionChanged() {
        // Can be reached from the radio even when the meta-model section was never built, so a
        // missing viewer makes this call do nothing.
        if (this.fMetaModelTypeViewer != null) {
            TypeKind newSelection = null;
            final MetamodelDefinition metamodel = (MetamodelDefinition) ((IStructuredSelection) this.fMetaModelViewer.getSelection())
                    .getFirstElement();
            final EClass eClass = (EClass) ((IStructuredSelection) this.fMetaModelTypeViewer.getSelection()).getFirstElement();
            // Types might be null with an empty meta-model list for example
            if (eClass != null && metamodel != null) {
                final StringBuffer qualifiedName = new StringBuffer();
                qualifiedName.append(metamodel.getName());
                qualifiedName.append("#"); //$NON-NLS-1$
                qualifiedName.append(metamodel.getUnambiguousName(eClass));
                // The qualified name reads "metamodel#Type", with "[]" appended for arrays. For
                // example, "ecore#EClass[]".
                if (this.fMetamodelTypeAsArrayCheck.getSelection()) {
                    qualifiedName.append("[]"); //$NON-NLS-1$
                }
                newSelection = MetaModelType.parse(qualifiedName.toString());
            }
            // Clears the selection to null when either the meta-model or the type is missing.
            this.fSelection = newSelection;
        }
    }

    /**
     * Call-back method, whenever a new model is selected, to fill-in the list
     * of types "contained" by this model.
     */
    protected final void modelViewerSelectionChanged() {
        MetamodelDefinition metamodel;
        List<EClass> selection;
        IModelDeclaration declaration = null;
        final IStructuredSelection sel = (IStructuredSelection) this.fModelViewer.getSelection();
        if (sel.isEmpty()) {
            selection = Collections.emptyList();
        } else {
            declaration = (IModelDeclaration) sel.getFirstElement();
            // A meta-model that the environment manager does not know leaves the type list empty.
            metamodel = getMetamodel(declaration.getMetaModelID());
            selection = metamodel == null ? Collections.<EClass> emptyList() : metamodel.getAllMetaObjects();
        }
        this.fModelTypeViewer.setInput(selection);
        if (!selection.isEmpty()) {
            this.fModelTypeViewer.setSelection(new StructuredSelection(selection.get(0)));
        }
    }

    /**
     * Call-back method called with the selection of a new type. Responsible to
     * set the internal model type selection.
     */
    protected final void modelTypeViewerSelectionChanged() {
        // Reached from the radio listener, so it guards against the section never having been
        // built.
        if (this.fModelTypeViewer != null) {
            TypeKind newSelection = null;
            final IStructuredSelection sel = (IStructuredSelection) this.fModelTypeViewer.getSelection();
            if (!sel.isEmpty()) {
                final EClass eClass = (EClass) sel.getFirstElement();
                // getMetamodel(EClass) returns null without an environment manager. This section
                // exists only when one is present.
                final MetamodelDefinition metamodel = getMetamodel(eClass);
                final String qualifiedName = metamodel.getUnambiguousName(eClass);
                final IModelDeclaration declaration = (IModelDeclaration) ((IStructuredSelection) this.fModelViewer.getSelection()).getFirstElement();
                // Builds "modelId.TypeName", for example "in.Package".
                newSelection = ModelType.parse(new StringBuilder(String.valueOf(declaration.getModelID().getID())).append('.').append(qualifiedName).toString());
            }
            this.fSelection = newSelection;
        }
    }

    /**
     * Return the current user selection.
     * 
     * @return a {@link TypeKind} instance.
     */
    public final TypeKind getSelection() {
        return fSelection;
    }

    /**
     * Sets the active type selection, for example:
     * 
     * <pre>
     *   myViewer.setSelection(MetaModelType.parse(&quot;ecore#EPackage&quot;));
     * </pre>
     * 
     * @param type
     *            the type to set, {@link PrimitiveType#STRING} if {@code null}.
     */
    public final void setSelection(final TypeKind type) {
        if (type == null) {
            this.fSelection = PrimitiveType.STRING;
        } else {
            this.fSelection = type;
        }
        // Dispatches on the kind string. A missing section is created on demand and the container
        // is laid out again so the new widgets appear.
        if ("void".equals(fSelection.getKind())) { //$NON-NLS-1$
            if (this.fVoidRadio == null) {
                addVoidSection();
                this.fContainer.layout(true);
            }
            selectRadio(this.fVoidRadio);
        } else if ("object".equals(fSelection.getKind())) { //$NON-NLS-1$
            if (this.fObjectRadio == null) {
                addObjectSection();
                this.fContainer.layout(true);
            }
            selectRadio(this.fObjectRadio);
        } else if ("java".equals(fSelection.getKind())) { //$NON-NLS-1$
            if (this.fJavaRadio == null) {
                addJavaSection();
                this.fContainer.layout(true);
            }
            selectRadio(this.fJavaRadio);
            // The text field's modify listener re-parses this text into fSelection.
            this.fJavaText.setText(this.fSelection.getTypeName());
        } else if ("primitive".equals(fSelection.getKind())) { //$NON-NLS-1$
            if (this.fPrimitiveRadio == null){
                addPrimitiveSection();
                this.fContainer.layout(true);
            }
            selectRadio(this.fPrimitiveRadio);
            // Triggers the viewer listener, which stores the same value again.
            this.fPrimitiveViewer.setSelection(new StructuredSelection(this.fSelection));
        } else if ("model".equals(fSelection.getKind())) { //$NON-NLS-1$
            if (this.fModelRadio == null) {
                addModelSection();
                this.fContainer.layout(true);
            }
            selectRadio(this.fModelRadio);
            try {
                final ModelType modelType = (ModelType) this.fSelection;
                // Null when the section was not built or no declaration has this ID; the viewers
                // are then left as they are, while fSelection still holds the requested type.
                final IModelDeclaration declaration = this.fModelViewer == null ? null : getModelDeclarationById(modelType.getModelID());
                if (declaration != null) {
                    this.fModelViewer.setSelection(new StructuredSelection(declaration));
                    final MetamodelDefinition metamodel = getMetamodel(declaration.getMetaModelID());
                    if (metamodel != null) {
                        final EClass metaClass = metamodel.getMetaObject(modelType.getName());
                        this.fModelTypeViewer.setSelection(new StructuredSelection(metaClass));
                    }
                }
            } catch (final NoSuchMetaObjectException e) {
                MiaStudioLogger.logWarning(e.getMessage(), TransformationUiJfacePlugin.getDefault());
            }
        } else if (MetaModelType.META_EOBJECT.equals(this.fSelection)
                && (this.fAllowedMetamodels == null || this.fAllowedMetamodels.isEmpty())) {
            if (this.fMetaModelRadio == null) {
                addEObjectSection();
                this.fContainer.layout(true);
            }
            selectRadio(this.fMetaModelRadio);
        } else if ("metaModel".equals(fSelection.getKind())) { //$NON-NLS-1$
            if (this.fMetaModelRadio == null) {
                addMetaModelSection();
                this.fContainer.layout(true);
            }
            final MetaModelType metamodelType = (MetaModelType) this.fSelection;
            // Set before the viewer selections, so the type listener builds the name with the
            // right array suffix. Without allowed meta-models the section is not built, and
            // neither the check box nor the viewers exist.
            if (this.fMetamodelTypeAsArrayCheck != null) {
                this.fMetamodelTypeAsArrayCheck.setSelection(metamodelType.isArray());
            }
            final MetamodelDefinition metamodel = getMetamodel(metamodelType.getMetaModelID());
            if (metamodel != null && this.fMetaModelViewer != null) {
                this.fMetaModelViewer.setSelection(new StructuredSelection(metamodel));
                try {
                    final EClass metaObject = metamodel.getMetaObject(metamodelType.getName());
                    this.fMetaModelTypeViewer.setSelection(new StructuredSelection(metaObject));
                } catch (NoSuchMetaObjectException ex) {
                    MiaStudioLogger.logWarning(ex.getMessage(), TransformationUiJfacePlugin.getDefault());
                }
                // The radio is checked only when the meta-model resolves. Otherwise no radio
                // changes, but fSelection still holds the requested type.
                selectRadio(this.fMetaModelRadio);
            }
        }
        // Runs last so the buddies match the radios checked above. Calling setSelection on a
        // button does not fire the radio listeners.
        updateEnablement();
    }
    
    private IModelDeclaration getModelDeclarationById(final ModelID modelID) {
        IModelDeclaration result = null;
        for (final IModelDeclaration declaration : this.fModelDeclarations) {
            // The argument is compared first, so a null modelID fails here.
            if (modelID.equals(declaration.getModelID())) {
                result = declaration;
                break;
            }
        }
        return result;
    }

    /**
     * Selects the given radio and deselects the other radios of the group.
     */
    private void selectRadio(final Button radio) {
        for (final Control child : this.fContainer.getChildren()) {
            if (child instanceof Button && (((Button) child).getStyle() & SWT.RADIO) != 0) {
                ((Button) child).setSelection(child == radio);
            }
        }
    }

    /**
     * Walks each radio button's BUDDY chain and gives every linked control the radio's checked
     * state. Chains can be several links long: meta-model radio → "[]" check → type combo →
     * meta-model combo. A control not reachable from any radio keeps whatever enablement it was
     * given.
     */
    private void updateEnablement() {
        for (final Control child : this.fContainer.getChildren()) {
            // Only radio buttons start a chain. The "[]" check button also carries a BUDDY, but it
            // is reached through its radio, not treated as a root.
            if (child instanceof Button && (((Button) child).getStyle() & SWT.RADIO) != 0) {
                Control buddy = (Control) child.getData(BUDDY);
                final boolean enabled = ((Button) child).getSelection();
                // The loop ends only at a control without BUDDY data, so the links must never form
                // a cycle.
                while (buddy != null) {
                    buddy.setEnabled(enabled);
                    buddy = (Control) buddy.getData(BUDDY);
                }
            }
        }
    }

    /**
     * Adds all the available sections to the group.
     * 
     * @see #addModelSection()
     * @see #addMetaModelSection()
     * @see #addPrimitiveSection()
     * @see #addJavaSection()
     */
    public final void addAllSection() {
        // The order fixes the row order in the grid, and makes the meta-model section win the
        // shared radio over the EObject one.
        addVoidSection();
        addObjectSection();
        addPrimitiveSection();
        addModelSection();
        addMetaModelSection();
        addEObjectSection();
        addJavaSection();
        this.fContainer.layout(true);
    }

    /**
     * Return the meta-model having the given name, based on both this UI widget
     * parameterization and the pre-calculated meta-model repository.
     * 
     * @param metamodelID
     *            the unique name of a meta-model.
     * @return a proper meta-model instance or {@code null} if non-existent.
     */
    protected final MetamodelDefinition getMetamodel(final String metamodelID) {
        MetamodelDefinition metamodel = null;
        // When the environment manager is present it alone is consulted; the allowed list is used
        // only without it.
        if (this.fEnvMan != null) {
            metamodel = this.fEnvMan.getMetamodel(metamodelID);
        } else if (this.fAllowedMetamodels != null) {
            // have a try in the "allowed" list
            for (final MetamodelDefinition def : this.fAllowedMetamodels) {
                // Matches on the definition's name; the first match wins.
                if (metamodelID.equals(def.getName())) {
                    metamodel = def;
                    break;
                }
            }
        }
        return metamodel;
    }

    /**
     * Retrieve the corresponding meta-model definition of the given EMF type.
     * This might return {@code null} if none was found.
     * 
     * @param eClass
     *            the EMF type we need to find the corresponding meta-model of.
     * @return {@code null} if none was found, or the meta-model definition
     *         containing the given {@code eClass} otherwise.
     */
    protected final MetamodelDefinition getMetamodel(final EClass eClass) {
        MetamodelDefinition metamodel = null;
        if (this.fEnvMan != null) {
            metamodel = this.fEnvMan.getMetaModelRepository().getMetamodel(eClass);
        }
        return metamodel;
    }
}
