package com.mia.studio.generation.ui.jface.internal.widgets;

import com.mia.resource.NoSuchMetaObjectException;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;

import java.util.Collection;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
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
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;

import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.kernel.TypeKind;

/**
 * The group in the Script editor page to choose the type of an attribute, a
 * method parameter or method return value.
 */
public class TypeSelectionGroup extends Group {

    /**
     * Key under which each section's radio button stores the control it enables;
     * updateEnablement() relies on this key to pair a radio with its buddy.
     */
    private static final String BUDDY= TypeSelectionGroup.class.getName() + ".buddy"; //$NON-NLS-1$

    private Button fVoidRadio;
    private Button fObjectRadio;
    private Button fPrimitiveRadio;
    private Button fJavaRadio;
    private Button fMetaModelRadio;
    
    private ComboViewer fPrimitiveViewer;
    private Text fJavaText;
    private ComboViewer fMetaModelViewer;
    
    private final MetamodelScriptsManager fScriptMgr;
    
    /**
     * Last type chosen in any section; null until a radio is selected or setSelection() is called,
     * since creating sections never sets it.
     */
    private TypeKind fSelection;

	/**
	 * Constructor for TypeSelectionGroup.
	 * 
	 * @param parent A composite to be passed as the parent of this group
	 * @param style A SWT style
	 */
	public TypeSelectionGroup(Composite parent, int style) {
	    this(parent, style, null);
	}
    
    /**
     * The manager may be null, as with the two-argument constructor; the metamodel section is then
     * never added, so addMetaModelSection() is a no-op.
     */
    public TypeSelectionGroup(Composite parent, int style, MetamodelScriptsManager metamodelManager) {
        super(parent, style);
        this.fScriptMgr = metamodelManager;
        createContent();
    }	
    
    private void createContent() {

        // 2 column grid layout
        GridLayout gLayout= new GridLayout(2, false);
        gLayout.horizontalSpacing= 5;
        gLayout.verticalSpacing= 10;
        gLayout.marginHeight= 5;
        gLayout.marginWidth= 5;
        setLayout(gLayout);

        // set the group text
        setText("Type");
    }

    /*
     * @see Control#checkSubclass
     */
    protected void checkSubclass() {
        // Allow subclassing
    }
    
    /**
     * Adds the 'Void' section to the group.<br>
     * Call this rather than adding sections directly.
     * 
     * @see TypeKind.VoidType#VOID
     */
    public final void addVoidSection() {

    	// Each add method is guarded so calling it twice, for example from addAllSection() and
    	// later from setSelection(), never creates duplicate widgets.
    	if (fVoidRadio == null) {            
            fVoidRadio= new Button(this, SWT.RADIO);
            // Spans both grid columns because Void has no companion control.
            fVoidRadio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
            fVoidRadio.setText(Void.class.getSimpleName());
            
            fVoidRadio.addSelectionListener(new SelectionAdapter(){
                public void widgetSelected(SelectionEvent evt) {
                    // SWT sends widgetSelected to the radio losing the selection as well as the
                    // one gaining it; here fSelection is set regardless of getSelection(), unlike
                    // the Java, Primitive and Model sections.
                    updateEnablement();
                	fSelection= TypeKind.VoidType.VOID;
                }
            });
            
        } 
    }

    /**
     * Adds the 'Object' section to the group.<br>
     * Call this rather than adding sections directly.
     * 
     * @see TypeKind.ObjectType#OBJECT
     */
    public final void addObjectSection() {

        if (fObjectRadio == null) {            
            fObjectRadio= new Button(this, SWT.RADIO);
            fObjectRadio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
            fObjectRadio.setText(Object.class.getSimpleName());
            
            fObjectRadio.addSelectionListener(new SelectionAdapter(){
                public void widgetSelected(SelectionEvent evt) {
                    updateEnablement();
                	fSelection= TypeKind.ObjectType.OBJECT;
                }
            });
        }
    }

    /**
     * Adds the 'Java' section to the group.<br>
     * Call this rather than adding sections directly.
     */
    public final void addJavaSection() {

    	if (fJavaRadio == null) {            
            fJavaRadio= new Button(this, SWT.RADIO);
            // Takes one column only; the text field created below fills the second column of the
            // same row.
            fJavaRadio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
            fJavaRadio.setText("Java");
            
            fJavaRadio.addSelectionListener(new SelectionAdapter(){
                public void widgetSelected(SelectionEvent evt) {
                    updateEnablement();
	                // Guards against the deselection event, which also reaches this listener when
	                // another radio is picked.
	                if (fJavaRadio.getSelection()) {
	                	fSelection= TypeKind.parse("java", fJavaText.getText());
	                }
                }
            });

            fJavaText= new Text(this, SWT.BORDER);
            fJavaText.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
            
            fJavaText.addModifyListener(new ModifyListener() {
				/**
				 * Called whenever the Java type text is modified
				 * 
				 * @param evt The event object for the text
				 */
				public void modifyText(ModifyEvent evt) {
                   	// Updates fSelection on every keystroke even when the Java radio is not
                   	// selected, so typing here while disabled cannot happen only because
                   	// updateEnablement() disables the field.
                   	fSelection= TypeKind.parse("java", fJavaText.getText());
				}
			});
                        
            // Registers the text as this radio's buddy so it is enabled only while Java is
            // selected.
            fJavaRadio.setData(BUDDY, fJavaText);
        }
    }
    
    /**
     * Adds the 'Primitive' section to the group.<br>
     * Call this rather than adding sections directly.
     * 
     * @see TypeKind.PrimitiveType
     */
    public final void addPrimitiveSection() {

    	if (fPrimitiveRadio == null) {            
            fPrimitiveRadio= new Button(this, SWT.RADIO);
            fPrimitiveRadio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
            fPrimitiveRadio.setText("Primitive");
            
            fPrimitiveRadio.addSelectionListener(new SelectionAdapter(){
                public void widgetSelected(SelectionEvent evt) {
                    updateEnablement();
	                if (fPrimitiveRadio.getSelection()) {
            			fSelection= (TypeKind) ((IStructuredSelection)fPrimitiveViewer.getSelection()).getFirstElement();
	                }
                }
            });

            Combo combo= new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
            combo.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
            
            fPrimitiveViewer= new ComboViewer(combo);
            fPrimitiveViewer.setContentProvider(new ArrayContentProvider());
            // STRING is preselected so the combo never starts empty and getFirstElement() below
            // yields a TypeKind.
            fPrimitiveViewer.setInput(TypeKind.PrimitiveType.getValues());
            fPrimitiveViewer.setSelection(new StructuredSelection(TypeKind.PrimitiveType.STRING));
            
            fPrimitiveViewer.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
	            	fSelection= (TypeKind) ((IStructuredSelection)fPrimitiveViewer.getSelection()).getFirstElement();
	            }
			});
            
            fPrimitiveRadio.setData(BUDDY, combo);
        }
    }

    /**
     * Adds the 'MetaModel' section to the group, if a metamodel scripts manager is available.<br>
     * Call this rather than adding sections directly.
     */
    public final void addMetaModelSection() {
    	
    	if (fMetaModelRadio == null && fScriptMgr != null) {            
            fMetaModelRadio= new Button(this, SWT.RADIO);
            fMetaModelRadio.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
            fMetaModelRadio.setText("Model");
            
            fMetaModelRadio.addSelectionListener(new SelectionAdapter(){
                public void widgetSelected(SelectionEvent evt) {
                    updateEnablement();
	                if (fMetaModelRadio.getSelection()) {
            			TypeKind newSelection= null;
                        // The combo can be empty when the manager has no meta-objects; fSelection
                        // then becomes null.
                        IStructuredSelection sel= (IStructuredSelection) fMetaModelViewer.getSelection();
                        if (!sel.isEmpty()) {
                        	// Here, the user has selected a Metamodel element in the combo box: getFirstElement() is necessarily a MetaObject
                        	newSelection= TypeKind.parse("metaModel", ((MetaObjectFacade)sel.getFirstElement()).getMetaObjectUnambiguousName());
                        }
            			fSelection= newSelection;
	                }
                }
            });

            // Read once when the section is created; meta-objects added to the manager later do
            // not appear in the combo.
            Collection<MetaObjectFacade> metaObjects= fScriptMgr.getMetaObjectFacades();
            
            Combo combo= new Combo(this, SWT.READ_ONLY | SWT.DROP_DOWN);
            combo.setLayoutData(new GridData(GridData.FILL, SWT.CENTER, true, false));
            
            fMetaModelViewer= new ComboViewer(combo);
            fMetaModelViewer.setContentProvider(new ArrayContentProvider());
            // Sorts the combo entries by label, so element 0 is the first in sorted order, not in
            // collection order.
            fMetaModelViewer.setComparator(new ViewerComparator());
            fMetaModelViewer.setInput(metaObjects);
            // getElementAt(0) is null for an empty collection, leaving the combo without
            // selection.
            Object firstElement= fMetaModelViewer.getElementAt(0);
            if (firstElement != null) {
                fMetaModelViewer.setSelection(new StructuredSelection(firstElement));
            }
                
            fMetaModelViewer.addSelectionChangedListener(new ISelectionChangedListener() {
				public void selectionChanged(SelectionChangedEvent event) {
        			TypeKind newSelection = null;
                    IStructuredSelection sel= (IStructuredSelection) event.getSelection();
                    if (!sel.isEmpty() ) {
                    	// Here, the user has selected a Metamodel element in the combo box: getFirstElement() is necessarily a MetaObject
                    	newSelection = TypeKind.parse("metaModel", ((MetaObjectFacade)sel.getFirstElement()).getMetaObjectUnambiguousName());
                    } 
    				fSelection = newSelection;
	            }
			});
            
            fMetaModelRadio.setData(BUDDY, combo);
        }
    }
    
    /**
     * Add all sections to the group.<br>
     * Call this rather than adding sections directly.
     */
    public final void addAllSection() {
        // Call order fixes the row order in the two-column grid: Void, Object, Primitive, Model,
        // Java.
        addVoidSection();
        addObjectSection();
        addPrimitiveSection();
        addMetaModelSection();
        addJavaSection();

        // Forces a relayout so controls added after the group was shown become visible.
        layout(true);
    }

    /**
     * Returns the element corresponding to the current selection.
     * 
     * @return The TypeKind representing selected object
     */
    public final TypeKind getSelection() {
        return fSelection;
    }
    
    /**
     * Sets the current selection to be the object represented by the given TypeKind.
     * 
     * @param type The TypeKind representing the object to select
     */
    public final void setSelection(TypeKind type) {
    	// A null type falls back to the String primitive, so getSelection() is non-null right
    	// after this call.
    	fSelection = (type == null) ? TypeKind.PrimitiveType.STRING : type;

	    // Dispatch is on the kind string; a kind matching none of these branches, or a metaModel
	    // type without a metamodel scripts manager, leaves fSelection set but no radio changed.
	    if ("void".equals(fSelection.getKind())) {
            if (fVoidRadio == null) {            
                // lazy create if widget was not created: for invisible UI elements.
            	addVoidSection();
            	layout(true);
        	}
            // Setting a radio programmatically does not fire its listener or deselect the other
            // radios, hence selectRadio() and the explicit updateEnablement() at the end.
            selectRadio(fVoidRadio);
        } else if ("object".equals(fSelection.getKind())) {
        	if (fObjectRadio == null) {            
                // lazy create if widget was not created: for invisible UI elements.
            	addObjectSection();
            	layout(true);
        	}
            selectRadio(fObjectRadio);
        } else if ("java".equals(fSelection.getKind())) {
        	if (fJavaRadio == null) {            
                // lazy create if widget was not created: for invisible UI elements.
            	addJavaSection();
            	layout(true);
        	}
            selectRadio(fJavaRadio);
            // setText fires the modify listener, which re-parses the same name into fSelection.
            fJavaText.setText(fSelection.getTypeName());
        } else if ("primitive".equals(fSelection.getKind())) {
        	if (fPrimitiveRadio == null) {            
                // lazy create if widget was not created: for invisible UI elements.
            	addPrimitiveSection();
            	layout(true);
        	}
            selectRadio(fPrimitiveRadio);
 			// This fires the viewer's selection listener, which reassigns fSelection to the same
 			// element.
 			fPrimitiveViewer.setSelection(new StructuredSelection(fSelection));
        } else if ("metaModel".equals(fSelection.getKind()) && fScriptMgr != null) {
        	if (fMetaModelRadio == null) {            
                // lazy create if widget was not created: for invisible UI elements.
            	addMetaModelSection();
            	layout(true);
        	}
            selectRadio(fMetaModelRadio);
 			try {
				fMetaModelViewer.setSelection(new StructuredSelection(fScriptMgr.getMetaObjectFacade(fSelection.getTypeName())));
			} catch (NoSuchMetaObjectException e) {
				// An unknown meta-object name is only logged; the radio stays selected and
				// fSelection keeps the unresolved type.
				MiaStudioLogger.logWarning(e.getMessage(), GenerationUiJfacePlugin.getDefault());
			}
        }
        
        updateEnablement();
    }

    /**
     * Selects the given radio and deselects all other radios of the group.
     */
    private void selectRadio(Button radio) {
        Control[] children= getChildren();
        for (int i= 0; i < children.length; i++) {
            if (children[i] instanceof Button && children[i] != radio) {
                ((Button) children[i]).setSelection(false);
            }
        }
        radio.setSelection(true);
    }

    /**
     * Enables each buddy control only while its radio is selected; radios without a buddy (Void,
     * Object) are skipped.
     */
    private void updateEnablement() {
        Control[] children= getChildren();
        for (int i= 0; i < children.length; i++) {
            Control child= children[i];
            Control buddy= (Control) child.getData(BUDDY);
            if (buddy != null && child instanceof Button) {
                buddy.setEnabled(((Button) child).getSelection());
            }
        }
    }    
}
