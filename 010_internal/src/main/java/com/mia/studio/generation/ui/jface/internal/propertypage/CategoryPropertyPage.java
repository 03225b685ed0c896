/*
 * Property page that shows one category's name and meta-object type as labels, plus a read-only
 * checkbox, in a three-column grid. The category comes from the constructor or from setElement,
 * which adapts the workbench element. setCategory updates the existing labels and checkbox when
 * the controls already exist; otherwise the section builders read fCategory when they run. The
 * checkbox starts from a value given to setReadOnly or from the category's system flag, and is
 * disabled once built.
 */
package com.mia.studio.generation.ui.jface.internal.propertypage;

import com.mia.studio.common.core.internal.utils.IAdapterUtils;
import com.mia.studio.common.ui.jface.internal.utils.ImageUtils;
import com.mia.studio.generation.ui.jface.internal.project.Messages;
import com.mia.studio.generation.ui.jface.internal.utils.GenerationImageUtils;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.dialogs.PropertyPage;

import scriptor.generic.kernel.Category;

/**
 * Property page to edit category properties.
 */
public class CategoryPropertyPage extends PropertyPage {

	/**
	 * Margin in pixels around the page grid.
	 */
	protected static final int MARGIN_SIZE = 10;	
	
	private Category fCategory;
	

	/**
	 * Null when setReadOnly ran before the controls existed; the checkbox then takes the
	 * category's system flag.
	 */
	private Boolean fInitialReadOnly;
	private Button fReadOnlyButton;
	/**
	 * Labels kept so setCategory can refresh them after creation; fNameLabel also shows whether
	 * the controls exist yet.
	 */
	private Label  fNameLabel;
	private Label  fMetaObjectLabel;

	public CategoryPropertyPage() {
		super();
	}
	
	public CategoryPropertyPage(Category category) {
		// Goes through setCategory, so a null category is rejected here too.
		setCategory(category);
	}
	
	// ----------------------- ...Controls ------------------------
	
	/**
	 * @param parent Composite
	 * @return Control
	 */
	public Control createContents(Composite parent) 
	{
		Composite area = new Composite(parent, SWT.NONE);
		// Area stays at its preferred size, centred at the top, instead of filling the page.
		area.setLayoutData(new GridData(SWT.CENTER, SWT.TOP, false, false));
		// Three columns: icon, title, value.
		GridLayout areaLayout = new GridLayout(3, false);
		areaLayout.marginWidth	= MARGIN_SIZE;
		areaLayout.marginHeight = MARGIN_SIZE;
		areaLayout.verticalSpacing = 5;
		area.setLayout(areaLayout);
		
		initializeDialogUnits(area);
		createCategorySection     (area);
		createAttributesSection   (area);
		
		Dialog.applyDialogFont(area);
		return area;
	}
	
	/**
	 * With no category yet, the value labels stay empty until setCategory fills them.
	 */
	protected void createCategorySection(Composite parent) {
		addSeparator(parent);

		Label icon;
		Label title;
		Label value;	
		
		icon = new Label(parent, SWT.NONE);
		icon.setImage(GenerationImageUtils.getImage("icons/full/eview16/category.gif"));
		icon.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		title = new Label(parent, SWT.NONE);
		title.setText(Messages.AbstractPkgElementPropertiesDialog_Category);
		title.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		value = new Label(parent, SWT.NONE);
		if (fCategory != null) {
			value.setText(fCategory.getName());
		}
		value.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		fNameLabel = value;
		
		icon = new Label(parent, SWT.NONE);
		icon.setImage(ImageUtils.getMetaObjectImage());
		icon.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, false, false));
		title = new Label(parent, SWT.NONE);
		title.setText(Messages.AbstractPkgElementPropertiesDialog_Type);
		title.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		value = new Label(parent, SWT.NONE);
		if (fCategory != null) {
			// Type row shows the meta object's unambiguous name.
			value.setText(fCategory.getMetaObject().getMetaObjectUnambiguousName());
		}
		value.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false));
		fMetaObjectLabel = value;
	}
	
	protected void createAttributesSection(Composite parent) {
		addSeparator(parent);
		// The cast expects the GridLayout set up in createContents.
		GridLayout parentLayout = (GridLayout)parent.getLayout();
		Composite attrContainer = new Composite(parent, SWT.NONE);
		attrContainer.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, parentLayout.numColumns, 1));
		attrContainer.setLayout(new GridLayout(2, false));
		Label title;
		
		title = new Label(attrContainer, SWT.NONE);
		title.setText(Messages.AbstractPkgElementPropertiesDialog_Attributes);
		title.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		
		fReadOnlyButton = new Button(attrContainer, SWT.CHECK);
	    GridData gData = new GridData(SWT.LEFT, SWT.CENTER, false, false);
	    gData.widthHint = 150;
		fReadOnlyButton.setLayoutData(gData);
		fReadOnlyButton.setText(Messages.AbstractPkgElementPropertiesDialog_ReadOnly);
		// A value from setReadOnly takes precedence over the category's system flag; with neither,
		// the box stays unchecked.
		if (fInitialReadOnly == null && fCategory != null) {
			fReadOnlyButton.setSelection(fCategory.isSystem());
		}
		else if (fInitialReadOnly != null) {
			fReadOnlyButton.setSelection(fInitialReadOnly);
		}
		// Disabled, so isReadOnly returns false until setReadOnlyEditable(true).
		setReadOnlyEditable(false);
	}
	
	/**
	 * Same rule as the package-element page: no separator for an empty parent, and full-width
	 * layout data only in a grid.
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
	
	/**
	 * @return boolean
	 */
	public boolean isReadOnly() {
		// True only for an existing, enabled and checked box.
		if (fReadOnlyButton != null && 
			fReadOnlyButton.isEnabled() && 
			fReadOnlyButton.getSelection())
		{
			return true;
		}
		return false;
	}
	
	/**
	 * @param readOnly boolean
	 */
	public void setReadOnly(boolean readOnly) {
		if (fReadOnlyButton == null) {
			fInitialReadOnly = readOnly;
		}
		else {
			fReadOnlyButton.setSelection(readOnly);
		}
	}
	
	/**
	 * Gets the category.
	 * @return Returns a Category
	 */
	public final Category getCategory() {
		return fCategory;
	}
	
	/**
	 * @param editable boolean
	 */
	public void setReadOnlyEditable(boolean editable) {
		if (fReadOnlyButton != null)
			fReadOnlyButton.setEnabled(editable);
		}
	
	@Override
	public void setElement(IAdaptable element) {
		super.setElement(element);
		// The adapted category goes through setCategory's null check.
		setCategory(IAdapterUtils.adapt(element, Category.class));
	}

	/**
	 * Sets the category.
	 * @param category The category to set
	 */
	public final void setCategory(Category category) {
		// After a null check, and once the controls exist, refreshes both labels and resets the
		// checkbox to the system flag, overriding any earlier setReadOnly value. It then lays out
		// the parent again so the new text widths take effect.
		if (category == null)
			throw new IllegalArgumentException("The category cannot be null");
		fCategory = category;
		if (fNameLabel != null) {
			fNameLabel.setText(fCategory.getName());
			fMetaObjectLabel.setText(fCategory.getMetaObject().getMetaObjectUnambiguousName());
			fReadOnlyButton.setSelection(fCategory.isSystem());
			fNameLabel.getParent().layout(true);
		}
		setMessage(fCategory.getName());
	}
	
	
}
