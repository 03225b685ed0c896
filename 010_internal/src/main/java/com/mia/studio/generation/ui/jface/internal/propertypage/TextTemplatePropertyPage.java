package com.mia.studio.generation.ui.jface.internal.propertypage;

import com.mia.studio.generation.ui.jface.internal.widgets.ActionSignatureGroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MetamodelScriptsManager;
import scriptor.generic.kernel.Template;
import scriptor.generic.kernel.TypeKind;

/**
 * UI behavior page for the {@link Template text template} model component.
 * 
 * @see AbstractActionPropertyPage
 */
public final class TextTemplatePropertyPage extends AbstractActionPropertyPage {

	/**
	 * Default constructor.
	 */
	public TextTemplatePropertyPage() {
		this(null, null);
	}
	
	/**
	 * Similar to the default constructor but assigns the receiver to the
	 * specified {@link scriptor.generic.kernel.Package package}
	 * 
	 * @param aPackage
	 *            the {@link scriptor.generic.kernel.Package package} in which
	 *            this text template is contained
	 * @param category
	 *            the {@link Category category} that determines the validation
	 *            rules that are applied to this action's signature
	 */
	public TextTemplatePropertyPage(scriptor.generic.kernel.Package aPackage, Category category) {
		super("Text Template", aPackage, category); //$NON-NLS-1$
		// Fixed here so every template created through this page returns a string.
		setReturnType(TypeKind.PrimitiveType.STRING);
	}
	
	/**
	 * Similar to the default constructor but assigns the specified
	 * {@link Template template} instead.
	 * 
	 * @param aTemplate
	 *            the {@link Template template} that is being browsed by this
	 *            action dialog
	 */
	public TextTemplatePropertyPage(Template aTemplate) {
		this(aTemplate.getPackage(), aTemplate.getCategory());
		setPackageElement(aTemplate);
	}
	
	@Override
	protected ActionSignatureGroup createSignatureGroup(Composite container, MetamodelScriptsManager mmScriptManager) {
		return new ActionSignatureGroup(container, SWT.NONE, mmScriptManager){
			@Override
			protected void createReturnTypeSection(Composite container) {
				// Do nothing.
			}
		};
	}
}
