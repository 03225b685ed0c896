/*
 * Builds an SWT form for editing a service signature: a visibility combo, a read-only return-type
 * field with a chooser button, and a parameter table with Add, Edit and Remove buttons.
 * Visibility, return type and parameters can be set before createContent runs; the setters keep
 * them in fields that the create methods read when they build the widgets. Once the widgets exist,
 * the setters update the widgets directly. The parameter list in fParams is shown through
 * updateParamViewerInput, which wraps each parameter in a ParamWrapper so a table selection maps
 * back to the exact Parameter object by identity. The dialog actions take their shell from
 * fControl, so they work only after createContent.
 */
package com.mia.studio.transformation.ui.jface.internal.widgets;

import com.mia.metamodel.MetamodelDefinition;
import com.mia.resource.VisibilityKind;
import com.mia.studio.transformation.ui.jface.internal.dialog.ParameterInfoDialog;
import com.mia.studio.transformation.ui.jface.internal.dialog.TypeSelectionDialog;
import com.mia.studio.transformation.ui.jface.internal.messages.Messages;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationImageUtils;
import com.mia.studio.transformation.ui.jface.internal.utils.TransformationViewHelper;

import java.text.MessageFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

import scriptor.trans.rules.Service.Parameter;
import scriptor.trans.rules.TypeKind;

public class ServiceSignatureGroup {

    /**
     * Root composite from createContent; its shell parents the return-type and parameter dialogs.
     */
    private Control fControl;
    private Text fReturnTypeText;
    private TableViewer fParamsViewer;
    private ComboViewer fVisibilityViewer;
    /**
     * Holds the visibility until the combo exists; once fVisibilityViewer is created,
     * getVisibility reads the combo instead of this field.
     */
    private VisibilityKind fVisibility;
    /**
     * Backing list of parameters; it stays null until first set or read, then basicGetParamList
     * creates it lazily as a LinkedList or setParametersList creates it as an ArrayList.
     */
    private List<Parameter> fParams;
    private TypeKind fReturnType;
	/**
	 * Passed to each type and parameter dialog to limit the types they offer.
	 */
	private final List<MetamodelDefinition> fAllowedMetamodels;

    public ServiceSignatureGroup(List<MetamodelDefinition> allowedMetamodels) {
        fAllowedMetamodels = allowedMetamodels;
    }

    /**
     * The grid has three columns (icon, label, control). The section builders run in this order,
     * so visibility, return type and parameters fill the rows from top to bottom. fControl is
     * stored before the sections are built.
     */
    public Control createContent(Composite parent, int style) {
        Composite group = new Composite(parent, style);
        fControl = group;
        GridLayout gLayout = new GridLayout(3, false);
        gLayout.marginHeight = 5;
        gLayout.marginWidth = 5;
        group.setLayout(gLayout);
        createVisibilityGroup(group);
        createReturnTypeSection(group);
        createParametersSection(group);
        return group;
    }

    private void createParametersSection(Composite group) {
        // parameters
        Label title = new Label(group, SWT.NONE);
        title.setText(Messages.ServiceSignatureGroup_Parameters);
        title.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 3, 1));
        Composite container = new Composite(group, SWT.NONE);
        // Spans all three columns and grabs extra space in both directions, so the table grows
        // with the surrounding dialog.
        container.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 3, 2));
        GridLayout containerLayout = new GridLayout(2, false);
        containerLayout.marginWidth = 0;
        containerLayout.marginHeight = 0;
        container.setLayout(containerLayout);
        {
            fParamsViewer = new TableViewer(container, SWT.MULTI | SWT.BORDER | SWT.FULL_SELECTION);
            fParamsViewer.getTable().setHeaderVisible(false);
            fParamsViewer.getTable().setLinesVisible(false);
            fParamsViewer.getControl().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
            fParamsViewer.setContentProvider(new ArrayContentProvider());
            // Shows any parameters set before the widgets were created; with none set,
            // basicGetParamList creates an empty list.
            updateParamViewerInput(basicGetParamList());
            // Double-click and the Edit button both go through editParameter, which uses only the
            // first selected row even though the table allows several.
            fParamsViewer.addDoubleClickListener(new IDoubleClickListener() {
                @Override
                public void doubleClick(DoubleClickEvent event) {
                    editParameter((IStructuredSelection) event.getSelection());
                }
            });
            fParamsViewer.setLabelProvider(new LabelProvider() {
                public Image getImage(Object element) {
                    return TransformationImageUtils.getImage("icons/full/obj16/parameter_object.gif"); //$NON-NLS-1$
                }

                // For a parameter named src whose type name is Foo, this yields "  src : Foo".
                public String getText(Object element) {
                	Parameter param = (Parameter) element;
                    return MessageFormat.format("  {0} : {1}",
                    		param.getName(),
                    		param.getType().getTypeName());
                }
            });
        }
        {
            Composite buttonsPane = new Composite(container, SWT.NONE);
            buttonsPane.setLayoutData(new GridData(SWT.RIGHT, SWT.FILL, false, true));
            GridLayout bpLayout = new GridLayout();
            bpLayout.marginHeight = 0;
            bpLayout.marginWidth = 0;
            buttonsPane.setLayout(bpLayout);
            Button button = new Button(buttonsPane, SWT.PUSH);
            button.setText(Messages.ServiceSignatureGroup_Add);
            button.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    addParameter();
                }
            });
            button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            button = new Button(buttonsPane, SWT.PUSH);
            button.setText(Messages.ServiceSignatureGroup_Edit);
            button.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    editParameter((IStructuredSelection) fParamsViewer.getSelection());
                }
            });
            button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
            button = new Button(buttonsPane, SWT.PUSH);
            button.setText(Messages.ServiceSignatureGroup_Remove);
            button.addListener(SWT.Selection, new Listener() {
                public void handleEvent(Event event) {
                    removeParameters();
                }
            });
            button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        }
    }

    /**
     * Builds the visibility row: an icon label, a title, and a read-only combo that offers PRIVATE
     * and PUBLIC.
     */
    protected void createVisibilityGroup(Composite parent) {
        final Label visibilityIcon = new Label(parent, SWT.NONE);
        Label title = new Label(parent, SWT.NONE);
        title.setText(MessageFormat.format("{0} :", Messages.ServiceSignatureGroup_Visibility)); //$NON-NLS-1$
        
        GridData gData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
        // The width hint sits on the middle grid column, which also holds the return-type title,
        // so both labels line up.
        gData.widthHint = 100;
        
        title.setLayoutData(gData);
        Combo combo = new Combo(parent, SWT.READ_ONLY);
        combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        fVisibilityViewer = new ComboViewer(combo);
        fVisibilityViewer.setLabelProvider(new LabelProvider() {
             public String getText(Object element) {
                return ((VisibilityKind) element).getName();
            }
        });
        fVisibilityViewer.setContentProvider(new ArrayContentProvider());
        fVisibilityViewer.setInput(Arrays.asList(new VisibilityKind[] {
                VisibilityKind.PRIVATE,
                VisibilityKind.PUBLIC 
        }));
        // The listener is added before the initial setSelection below, so the icon is also set for
        // the starting value.
        fVisibilityViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent event) {
                visibilityIcon.setImage(TransformationImageUtils.getVisibilityImage(((VisibilityKind) ((IStructuredSelection) event.getSelection()).getFirstElement())));
            }
        });
        // Uses a value passed to setVisibility before creation; with none, PUBLIC is preselected.
        VisibilityKind initialVisibility = fVisibility;
        if (initialVisibility == null) {
            initialVisibility = VisibilityKind.PUBLIC; 
        }
        fVisibilityViewer.setSelection(new StructuredSelection(initialVisibility));
    }

    /**
     * Before createContent only the field is updated. Afterwards the combo selection changes and
     * the field is left as it is, because getVisibility then reads the combo.
     */
    public void setVisibility(VisibilityKind visibilityKind) {
        if (fVisibilityViewer == null) {
            fVisibility = visibilityKind;
        } else {
            fVisibilityViewer.setSelection(new StructuredSelection(visibilityKind));
        }
    }

    /**
     * Returns the field until the combo exists, then the first selected element of the combo.
     */
    public VisibilityKind getVisibility () {
        VisibilityKind visibility = fVisibility;
        if (fVisibilityViewer != null) {
            visibility = (VisibilityKind) ((IStructuredSelection) fVisibilityViewer.getSelection()).getFirstElement();
        }
        return visibility;
    }
    
    /**
     * Builds the return-type row: an empty icon label, a title, and a nested two-column composite
     * that holds the read-only text and a "..." button for the type chooser.
     */
    protected void createReturnTypeSection(Composite parent) {
        Label icon = new Label(parent, SWT.NONE);
        icon.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
        Label title = new Label(parent, SWT.NONE);
        title.setText(MessageFormat.format("{0} :", Messages.ServiceSignatureGroup_ReturnType)); //$NON-NLS-1$
        title.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
        Composite rtGroup = new Composite(parent, SWT.NONE);
        GridLayout rtGroupLayout = new GridLayout(2, false);
        rtGroupLayout.marginWidth = 0;
        rtGroup.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 1, 1));
        rtGroup.setLayout(rtGroupLayout);
        fReturnTypeText = TransformationViewHelper.createText(rtGroup, SWT.BORDER | SWT.READ_ONLY);
        fReturnTypeText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        // Shows a return type that was set before the widgets were created.
        if (fReturnType != null) {
            fReturnTypeText.setText(fReturnType.getTypeName());
        }
        Button button = new Button(rtGroup, SWT.PUSH);
        button.setText("..."); //$NON-NLS-1$
        button.addListener(SWT.Selection, new Listener() {
            public void handleEvent(Event event) {
                selectReturnType();
            }
        });
    }

    /**
     * Opens the type dialog with the current return type preselected. A null result leaves the
     * return type unchanged; any other result goes through setReturnType, so the field and the
     * text stay in step.
     */
    private final void selectReturnType() {
        TypeKind type = TypeSelectionDialog.open(fControl.getShell(),
                getReturnType(),
                Messages.ServiceSignatureGroup_ReturnType,
                null,
                Collections.emptyList(),
                fAllowedMetamodels);
        if (type != null) {
            setReturnType(type);
        }
    }

    /**
     * Copies the current list, adds to the copy and stores it, so a list passed in through
     * basicSetParamList is not changed by an add. A null dialog result adds nothing.
     */
    private void addParameter() {
    	Parameter parameter = ParameterInfoDialog.open(fControl.getShell(),
                Messages.ServiceSignatureGroup_ServiceParameter, fAllowedMetamodels);
        if (parameter != null) {
            List<Parameter> list = new ArrayList<>(basicGetParamList());
            list.add(parameter);
            basicSetParamList(list);
            updateParamViewerInput(list);
        }
    }

    /**
     * Replaces the first selected parameter with the dialog result at the same position. indexOf
     * runs over the viewer input, whose new ParamWrapper elements equal the selected wrapper only
     * when they wrap the same Parameter, so the index matches the row even when two parameters
     * have equal names and types. Unlike addParameter, this changes the backing list in place.
     */
    private void editParameter(IStructuredSelection selection) {
        ParamWrapper parameter = (ParamWrapper) selection.getFirstElement();
        if (parameter != null) {
        	Parameter newParam = ParameterInfoDialog.open(fControl.getShell(),
                    parameter.getName(), 
                    parameter.getType(),
                    Messages.ServiceSignatureGroup_ServiceParameter, fAllowedMetamodels);
            if (newParam != null) {
                int index = ((List<?>) fParamsViewer.getInput()).indexOf(parameter);
                List<Parameter> list = basicGetParamList();
                list.set(index, newParam);
                updateParamViewerInput(list);
            }
        }
    }

    /**
     * Removes each selected parameter from fParams and rebinds the viewer; an empty selection or a
     * null list changes nothing.
     */
    private void removeParameters() {
        IStructuredSelection selection = (IStructuredSelection) fParamsViewer.getSelection();
        if (!selection.isEmpty() && (fParams != null)) {
            // The selection holds ParamWrapper elements. Each wrapped parameter is matched by
            // identity, so only those exact objects are removed.
            for (Object element : selection.toList()) {
                Parameter target = ((ParamWrapper) element).unwrap();
                for (int i = 0; i < fParams.size(); i++) {
                    if (fParams.get(i) == target) {
                        fParams.remove(i);
                        // Stops at the first identical entry, so each selected row removes exactly
                        // one list element.
                        break;
                    }
                }
            }
            updateParamViewerInput(fParams);
        }
    }
    
    /**
     * Updates the text only if the return-type section has been built; a null type clears the
     * text.
     */
    public void setReturnType(TypeKind returnType) {
        fReturnType = returnType;
        if (fReturnTypeText != null) {
            if (fReturnType == null) {
                fReturnTypeText.setText(""); //$NON-NLS-1$
            } else {
                fReturnTypeText.setText(fReturnType.getTypeName());
            }
        }
    }

    public TypeKind getReturnType() {
        return fReturnType;
    }

    /**
     * Stores a copy of the given list, or an empty list for null, so later changes to the caller's
     * list do not show here. The viewer is refreshed only if it already exists.
     */
    public void setParametersList(List<Parameter> parameters) {
        if (parameters != null) {
            fParams = new ArrayList<Parameter>(parameters);
        } else {
            fParams = new ArrayList<Parameter>();
        }
        if (fParamsViewer != null) {
            updateParamViewerInput(getParametersList());
        }
    }

    /**
     * Read-only view over the backing list that creates the list if needed; it reflects later
     * edits made through this group.
     */
    public List<Parameter> getParametersList() {
        return Collections.unmodifiableList(basicGetParamList());
    }

    public List<Parameter> basicGetParamList() {
        if (fParams == null) {
            fParams = new LinkedList<Parameter>();
        }
        return fParams;
    }

    /**
     * Stores the given list itself without copying it; editParameter and removeParameters then
     * change that list in place.
     */
    public void basicSetParamList(List<Parameter> paramList) {
        fParams = paramList;
    }
    
    /**
     * Shows the given parameters in the viewer, each wrapped in a {@link ParamWrapper}.
     */
    private void updateParamViewerInput(final List<Parameter> input) {
        // The input is a live view: each get builds a new ParamWrapper around the element at that
        // index, and size follows the underlying list.
        fParamsViewer.setInput(new AbstractList<ParamWrapper>() {
            public ParamWrapper get(int index) {
                return new ParamWrapper(input.get(index));
            }
            public int size() {
                return input.size();
            }

        });
    }

    /**
     * Parameter view whose equality is the identity of the wrapped parameter.
     */
    private class ParamWrapper extends Parameter {

        /**
         * The wrapped parameter; equals compares against it by reference.
         */
        private final Parameter fDelegate;
        
        
        /**
         * Copies the name and type into the Parameter superclass, so the label provider and
         * editParameter can read them from the wrapper.
         */
        public ParamWrapper(Parameter param) {
            super(param.getName(),
            		param.getType());
            fDelegate = param;
        }

        /**
         * A wrapper equals another wrapper or a plain Parameter when both refer to the same
         * underlying Parameter object; null or any other type gives false.
         */
        @Override
        public boolean equals(Object otherObj) {
        	Parameter other = null;
            if (otherObj instanceof ParamWrapper) {
                other = ((ParamWrapper) otherObj).unwrap();
            } else if (otherObj instanceof Parameter) {
                other = (Parameter) otherObj;
            }
            if (fDelegate == other) {
                return true;
            }
            return false;
        }

        /**
         * @return the fDelegate
         */
        public Parameter unwrap() {
            return fDelegate;
        }

        @Override
        public int hashCode() {
            return super.hashCode();
        }
    }
}
