/*
 * Builds a property-page form for one package element: a name row, read-only rows for its type,
 * package and category, attribute checkboxes, and an advanced section that each subclass supplies.
 * Setters called before createContents keep their values in the fInitial* fields, which the
 * section builders then apply; once the widgets exist, the setters write to them directly.
 * setElement adapts the workbench element and copies its name, kind, package, category and meta
 * object into the page. save and performApply hand persistence to the subclass hooks, show any
 * failure in a dialog, and record duplicate-name failures. performApply also saves the matching
 * package editor.
 */
package com.mia.studio.generation.ui.jface.internal.propertypage;

import com.mia.common.util.Strings;
import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.core.internal.utils.MiaStudioLogger;
import com.mia.studio.common.ui.jface.internal.launch.LaunchUIHelper;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.generation.core.artefact.utils.IScriptorFactory;
import com.mia.studio.generation.ui.jface.GenerationUiJfacePlugin;
import com.mia.studio.generation.ui.jface.internal.editor.IEditorUtils;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.IPackageEditor;
import com.mia.studio.generation.ui.jface.internal.editor.pkg.PackageEditorInput;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;

import java.text.MessageFormat;
import java.util.Arrays;

import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.dialogs.PropertyPage;

import scriptor.generic.Scriptor;
import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.DuplicateNameException;
import scriptor.generic.kernel.MOFAction;
import scriptor.generic.kernel.MetaObjectFacade;
import scriptor.generic.kernel.Package;
import scriptor.generic.kernel.PackageElement;
import scriptor.generic.kernel.ScriptorActionIdentifier;

/**
 * Abstract property page to define package element.
 */
public abstract class AbstractPackageElementPropertyPage extends PropertyPage implements IPackageElementPropertyPage {

	/**
	 * Pixel size used for the main grid's margins and vertical spacing; protected so subclasses
	 * can lay out their own sections the same way.
	 */
	protected static final int MARGIN_SIZE	= 2;
	/**
	 * Key under which the name text widget keeps its warning label through setData, so the label
	 * travels with the text field.
	 */
	private static final String WARNING_LABEL	= LaunchUIHelper.class.getName()+".warningLabel";
	
	private Package	fPackage;
	private Category fCategory;
	private MetaObjectFacade fMetaObject;
	/**
	 * Element kind; setPackageElement compares it with the edited element's kind, so it must be
	 * non-null by then.
	 */
	private String	fKind;
	
	/**
	 * Values given before the controls exist; the Boolean fields stay null when no setter ran,
	 * which leaves the checkbox at its default.
	 */
	private String	fInitialName;
	private Boolean fInitialReadOnly;
	private Boolean fInitialSingleEval;
	private Text	fNameText;
	private Button	fReadOnlyButton;
	private Button	fSingleEvalButton;

	/**
	 * Element being edited; null means save creates a new element instead of saving an existing
	 * one.
	 */
	private PackageElement fEditedElement;
	
	/**
	 * Written by validateName on each name change; stays false until the name text is first set or
	 * typed.
	 */
	private boolean validElementName;
	/**
	 * Written by save from the status it gets back, and read by hasDuplicateElementName.
	 */
	private boolean duplicateElementName;
	
	/**
	 * Constructor for AbstractPackageElementPropertyPage
	 * @param	aPackage package
	 * @param	category category
	 * @param	elementKind element kind
	 */	
	protected AbstractPackageElementPropertyPage(Package aPackage, Category category, String elementKind) {
		super();
		fPackage = aPackage;
		fCategory = category;
		// Without a category the meta object stays null until setMetaObject or setPackageElement
		// supplies one.
		if (category != null)
			fMetaObject = category.getMetaObject();
		fKind = elementKind;
	}
	

	// ----------------------- ...Controls ------------------------
	
	/**
	 * @param parent Composite
	 */
	public Control createContents(Composite parent) {
		Composite area = new Composite(parent, SWT.NONE);
		// Four columns: info rows use icon, title, and a value spanning two cells; the name row
		// uses icon, title, warning label, text.
		GridLayout areaLayout = new GridLayout(4, false);
		areaLayout.marginWidth	= MARGIN_SIZE;
		areaLayout.marginHeight = MARGIN_SIZE;
		areaLayout.verticalSpacing = MARGIN_SIZE;
		area.setLayout(areaLayout);
		area.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Dialog units are set up before any section is built. Section order is visual order, and
		// addSeparator adds nothing while the area is empty, so the first section gets no
		// separator.
		initializeDialogUnits      (area);
		createKindSection          (area);
		createContainerInfoSection (area);
		createAttributesSection    (area);
		createAdvancedSection      (area);
	    
		Dialog.applyDialogFont(area);
		
		// When there is no package, or the package is a system one, the whole form is disabled and
		// shown for viewing only.
		area.setEnabled(fPackage != null && !fPackage.isSystem());
		
		return area;
	}
	
	/**
	 * Each row fills the four columns with icon, title, and value spanning two cells; the meta
	 * object, package and category must be set before createContents, from the constructor or
	 * setPackageElement.
	 */
	protected void createContainerInfoSection(Composite parent) {
		addSeparator(parent);
	    Label icon;
	    Label title;
	    Label value;
		
		icon = new Label(parent, SWT.NONE);
		icon.setImage(ImageUtils.getMetaObjectImage());
		icon.setLayoutData(new GridData   (SWT.CENTER, SWT.CENTER, false, false));
		title = new Label(parent, SWT.NONE);
		title.setText(getTypeLabel());
		title.setLayoutData(new GridData  (SWT.LEFT,   SWT.CENTER, false, false));
		value = new Label(parent, SWT.NONE);
		value.setText(fMetaObject.getMetaObjectQualifiedName());
		value.setLayoutData(new GridData  (SWT.LEFT,   SWT.CENTER, true,  false, 2, 1));
	
		icon = new Label(parent, SWT.NONE);
		icon.setImage(GenerationImageUtils.getImage("icons/full/eview16/new_package.gif"));
		icon.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		title = new Label(parent, SWT.NONE);
		title.setText(Messages.AbstractPkgElementPropertiesDialog_Package);
		title.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		value = new Label(parent, SWT.NONE);
		value.setText(fPackage.getName());
		value.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true,  false, 2, 1));

		icon = new Label(parent, SWT.NONE);
		icon.setImage(GenerationImageUtils.getImage("icons/full/eview16/category.gif"));
		icon.setLayoutData(new GridData    (SWT.CENTER, SWT.CENTER, false, false));
		title = new Label(parent, SWT.NONE);
		title.setText(Messages.AbstractPkgElementPropertiesDialog_Category);
		title.setLayoutData(new GridData   (SWT.LEFT,   SWT.CENTER, false, false));
		value = new Label(parent, SWT.NONE);
		value.setText(fCategory.getName());
		value.setLayoutData(new GridData   (SWT.LEFT,   SWT.CENTER, true,  false, 2, 1));
	}

 	/**
 	 * Returns the "applicable type" label for scenarios, the "type" label otherwise.
 	 * @return String
 	 */ 
 	protected String getTypeLabel(){
 		return "Scenario" == fKind ? Messages.AbstractPkgElementPropertiesDialog_ApplicableType : Messages.AbstractPkgElementPropertiesDialog_Type;
	}

	/**
	 * Name row: kind icon, kind title with a 100-pixel width hint, warning label, then the name
	 * text taking the remaining width.
	 */
	protected void createKindSection(Composite parent) {
		addSeparator(parent);
	    Label icon;
	    Label title;
		
	    icon = new Label(parent, SWT.NONE);
		icon.setImage(GenerationImageUtils.getKindImage(fKind));
		icon.setLayoutData(new GridData (SWT.LEFT, SWT.CENTER, false, false));
		title = new Label(parent, SWT.NONE);
		// For a kind "Macro" the title reads "Macro:".
		title.setText(MessageFormat.format("{0}:", fKind));
	    GridData gData = new GridData   (SWT.LEFT, SWT.CENTER, false, false);
	    gData.widthHint = 100;
		title.setLayoutData(gData);
		
		// Created before the text widget so it takes the third grid cell, between the title and
		// the field.
		final Label warning = LaunchUIHelper.renderWarningLabel(parent);

		fNameText = new Text(parent, SWT.BORDER);
		fNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		fNameText.setData(WARNING_LABEL, warning);
		// Revalidates the name on each modification, including programmatic setText calls.
		fNameText.addListener(SWT.Modify, new Listener(){
			public void handleEvent(Event event) {
			 	validateName();
			}

		});
		
		// Applies a name stored by setElementName before the widget existed. The listener is
		// already attached, so this setText also validates the initial name.
		if (fInitialName != null) {
			fNameText.setText(fInitialName);
			// A name containing "$", such as "a$b", is shown but cannot be edited.
			fNameText.setEditable(!fInitialName.contains("$"));
		}
	}

	protected void validateName() {
		// The identifier check returns an error message, or an empty one for a valid name. An
		// empty message sets the flag and clears the warning with an OK status; otherwise the
		// message is shown as an error.
		String message = ScriptorActionIdentifier.checkActionIdentifier(fNameText.getText());
		validElementName = Strings.isEmpty(message);
		if (validElementName)
			LaunchUIHelper.showWarning(fNameText, null, IStatus.OK);
		else
			LaunchUIHelper.showWarning(fNameText, message, IStatus.ERROR);
	}

	/**
	 * True only for a failed status whose exception is a DuplicateNameException; an OK status or
	 * any other failure clears the flag.
	 */
	private void isDuplicateName(IStatus status){
		duplicateElementName = !status.isOK() && status.getException() instanceof DuplicateNameException;		
	}

	/**
	 * Container spanning all parent columns with its own two-column grid: a title, then the
	 * read-only checkbox, then any rows added by createAdditionalAttributesSection.
	 */
	protected void createAttributesSection(Composite parent) {
		addSeparator(parent);
		// The cast expects a GridLayout parent, which the area built in createContents has.
		GridLayout parentLayout = (GridLayout)parent.getLayout();
		Composite attrContainer = new Composite(parent, SWT.NONE);
		attrContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, parentLayout.numColumns, 1));
		attrContainer.setLayout(new GridLayout(2, false));
		Label title;
		
		title = new Label(attrContainer, SWT.NONE);
		title.setText(Messages.AbstractPkgElementPropertiesDialog_Attributes);
		title.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		
		fReadOnlyButton = new Button(attrContainer, SWT.CHECK);
	    GridData gData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
	    gData.widthHint = 150;
		fReadOnlyButton.setLayoutData(gData);
		fReadOnlyButton.setText(Messages.AbstractPkgElementPropertiesDialog_ReadOnly);
		if (fInitialReadOnly != null)
			fReadOnlyButton.setSelection(fInitialReadOnly);

		createAdditionalAttributesSection(attrContainer);
		
		// The checkbox is disabled once built; isReadOnly needs it enabled, so it returns false
		// until setReadOnlyEditable(true).
		setReadOnlyEditable(false);
	}
	
	/**
	 * The empty first-column label puts the single-evaluation checkbox in the second column, under
	 * the read-only checkbox.
	 */
	protected void createAdditionalAttributesSection(Composite parent){
		Label title;
		
		title = new Label(parent, SWT.NONE);
		title.setText(""); //$NON-NLS-1$
		title.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		
		fSingleEvalButton = new Button(parent, SWT.CHECK);
		fSingleEvalButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false));
		fSingleEvalButton.setText(Messages.AbstractPkgElementPropertiesDialog_SingleEvaluation);
		if (fInitialSingleEval != null)
			fSingleEvalButton.setSelection(fInitialSingleEval);	
		
		// Disables the checkbox when the scriptor edition cannot use single evaluation. If the
		// scriptor cannot be obtained, the error is logged and the checkbox stays enabled.
		try{
			Scriptor scriptor = IScriptorFactory.INSTANCE.getScriptor();
			if(!scriptor.getEdition().canUseSingleEvaluation())
				fSingleEvalButton.setEnabled(false);	
		}
		catch(CoreException e){
			MiaStudioLogger.logError(e, GenerationUiJfacePlugin.getDefault());
		}
	}
	
	/**
	 * Method createAdvancedSection.
	 * @param parent Composite
	 */
	protected abstract void createAdvancedSection(Composite parent);
	
	/**
	 * Adds a separator only when the parent already has children. In a grid parent it spans every
	 * column with an 18-pixel height hint; any other layout gets it without layout data.
	 */
	protected static void addSeparator(Composite parent) {
		if (parent.getChildren().length > 0) {
			Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
			if (parent.getLayout() instanceof GridLayout) {
				GridLayout parentLayout = (GridLayout)parent.getLayout();
				GridData gData = new GridData(SWT.FILL, SWT.CENTER, true, false, parentLayout.numColumns, 1);				
				gData.heightHint = 18;
				separator.setLayoutData(gData);
			}
		}
	}
	
	
	// ----------------------- ...Definitions ------------------------
	
	public String getElementName() {
		String name = null; 
		// Null until createContents has built the text widget.
		if (fNameText != null) {
			name = fNameText.getText();
		}
		return name;
	}

	public void setElementName(String newName) {
		// Before creation the name is held for createKindSection. After creation it goes straight
		// to the widget with the same "$" editability rule, so newName must be non-null there.
		if (fNameText == null) {
			fInitialName = newName;
		}
		else {
			fNameText.setText(newName);
			fNameText.setEditable(!newName.contains("$"));
		}
	}

	public boolean isReadOnly() {
		// Only an existing, enabled and checked box counts, so a checked but disabled box returns
		// false.
		if (fReadOnlyButton != null && 
			fReadOnlyButton.isEnabled() && 
			fReadOnlyButton.getSelection())
		{
			return true;
		}
		return false;
	}

	public void setReadOnly(boolean readOnly) {
		// Same deferred pattern as setElementName: stored until the checkbox exists, then applied
		// to it.
		if (fReadOnlyButton == null) {
			fInitialReadOnly = readOnly;
		}
		else {
			fReadOnlyButton.setSelection(readOnly);
		}
	}

	public boolean isSingleEvaluation(){
		// Same rule as isReadOnly, so a box disabled by the edition check returns false.
		if (fSingleEvalButton!= null && fSingleEvalButton.isEnabled() && fSingleEvalButton.getSelection())
			return true;
		
		return false;
	}
	
	public void setSingleEvaluation(boolean singleEval){
		if (fSingleEvalButton == null) {
			fInitialSingleEval = singleEval;
		}
		else {
			fSingleEvalButton.setSelection(singleEval);
		}
	}
	
	/**
	 * Gets the fReadOnlyButton.
	 * @return Returns a Button
	 */
	protected Button getReadOnlyButton() {
		return fReadOnlyButton;
	}
	
	protected Button getSingleEvaluationButton() {
		return fSingleEvalButton;
	}
	
	/**
	 * Gets the package.
	 * @return Returns a Package
	 */
	public final Package getPackage() {
		return fPackage;
	}

	/**
	 * Gets the category.
	 * @return Returns a Category
	 */
	public final Category getCategory() {
		return fCategory;
	}	

	/**
	 * Gets the metaObject.
	 * @return Returns a MetaObjectFacade
	 */
	public final MetaObjectFacade getMetaObject() {
		return fMetaObject;
	}	

	/**
	 * Gets the kind.
	 * @return Returns a string
	 */
	public final String getElementKind() {
		return fKind;
	}	
	
	/**
	 * Sets the kind.
	 * @param elementKind The elementKind to set
	 */
	public final void setElementKind(String elementKind) {
		fKind = elementKind;
	}

	// ------------------------------------------------------------------------
	
	public void setReadOnlyEditable(boolean editable) {
		if (fReadOnlyButton != null)
			fReadOnlyButton.setEnabled(editable);
		}
	
	public void setSingleEvaluationEditable(boolean editable){
		if (fSingleEvalButton != null)
			fSingleEvalButton.setEnabled(editable);
	}

	public <T extends PackageElement> T getPackageElement() {
		// Unchecked cast to the caller's type; a wrong T only fails where the caller uses the
		// result.
		return (T)fEditedElement;
	}


	/**
	 * @param anElement PackageElement
	 */
	public void setPackageElement(PackageElement anElement) {
		// Rejects null and any element whose kind differs from the page kind. The name goes
		// through setElementName, so before creation it becomes the initial name.
		if (anElement == null)
			throw new IllegalArgumentException(MessageFormat.format(Messages.AbstractPkgElementPropertiesDialog_ParameterMustNotBeNull, "Macro"));
		if (!fKind.equals(anElement.getKind()))
			throw new IllegalArgumentException(
				MessageFormat.format(Messages.AbstractPkgElementPropertiesDialog_WrongElementType, fKind, anElement.getKind()));
		fEditedElement = anElement;
		setElementName(anElement.getName());
		setElementKind(anElement.getKind());
		setPackage(anElement.getPackage());
		setCategory(anElement.getCategory());
		setMetaObject(anElement.getMetaObjectFacade());
		// The page message shows the short textual signature for actions and the plain name for
		// other elements.
		if (anElement instanceof MOFAction) {
			setMessage(((MOFAction)anElement).getTextualShortSignature());
		}
		else {
			setMessage(anElement.getName());
		}
	}

	@Override
	public void setElement(IAdaptable element) {
		super.setElement(element);
		// The adapted element goes through setPackageElement's null and kind checks.
		setPackageElement(IAdapterUtils.adapt(element, PackageElement.class));
	}
	
	protected abstract IStatus basicSaveElement();
	protected abstract IStatus basicCreateElement();
	
	public void save(){
		
		IStatus status;
				
		// An existing edited element is saved; otherwise a new one is created. The duplicate flag
		// is updated before the error dialog, so hasDuplicateElementName reflects the latest save.
		if (getPackageElement() != null) {
			status = basicSaveElement();
		}
		else {
			status = basicCreateElement();
		}

		isDuplicateName(status);
		
		if (!status.isOK()) {
			MessageDialog.openError(getShell(), getShell().getText(), status.getMessage());
		}
	}	
	/**
	 * @param error Scriptor execution error
	 * @return an error status
	 */
	protected final IStatus createExecutionStatus(ExecutionException error) {
		// Uses the underlying cause for the status message and exception, or the execution
		// exception itself when it has no cause.
		Throwable cause = error.getCause();
		if (cause == null)
			cause = error;
		// The message combines the kind, the name currently in the text field, and the cause's
		// message.
		return new Status(
			IStatus.ERROR,
			"com.mia.studio.generation.ui.jface",
			MessageFormat.format(Messages.AbstractPkgElementPropertiesDialog_CreationError,
				getElementKind(), getElementName(), cause.getMessage()), 
			cause);
	}
	
	/**
	 * Sets the fCategory.
	 * @param category The category to set
	 */
	public void setCategory(Category category) {
		fCategory = category;
	}

	/**
	 * Sets the fPackage.
	 * @param aPackage The package to set
	 */
	public void setPackage(Package aPackage) {
		fPackage = aPackage;
	}
	
	/**
	 * Sets the fMetaObject.
	 * @param metaObject The metaObject to set
	 */
	public void setMetaObject(MetaObjectFacade metaObject) {
		fMetaObject = metaObject;
	}

	/**
	 * A failed save is reported and stops the apply, and the edited element must be non-null.
	 */
	protected void performApply() {
		// Save
		IStatus status = basicSaveElement();
		// performApply only saves and never creates, so getPackageElement must be non-null. A
		// failed save shows its message and returns before any editor is touched.
		if (!status.isOK()) {
			MessageDialog.openError(getShell(), getShell().getText(), status.getMessage());
			return;
		}
		
		// Mark the package editor as dirty and save it
		PackageElement element = getPackageElement();
		// Looks up an open package editor from an input built from the element's package, meta
		// object, its single category and the element itself. A found editor is marked dirty, then
		// saved with false.
		IPackageEditor editor = IEditorUtils.INSTANCE.findPackageEditor(
			new PackageEditorInput(
				element.getPackage(),
				element.getMetaObjectFacade(),
				Arrays.asList(element.getCategory()),
				element)
			);
		if (editor != null) {
			editor.markDirty(true);
			editor.save(false);
		}
	}

	public void setControl(Control control) {
		super.setControl(control);
	}
	
	public boolean hasValidElementName(){
		
		// Reports the result of the last validateName run and shows an error dialog with the kind
		// and current name when it failed.
		if(!validElementName){
		MessageDialog.openError(getShell(),
				getShell().getText(),
				MessageFormat.format(Messages.AbstractPackageElementPropertyPage_InvalidElementName, this.fKind, getElementName()));}
		return validElementName;
	}
	
	public boolean hasDuplicateElementName(){
		// After a save that failed on a duplicate name, shows the warning again on the name field.
		if(duplicateElementName){
			LaunchUIHelper.showWarning(fNameText, Messages.AbstractPackageElementPropertyPage_DuplicateElementName, IStatus.ERROR);
		}
		return duplicateElementName;
	}
	
}
