package com.mia.studio.generation.ui.jface.internal.propertypage;

import com.mia.studio.generation.ui.jface.internal.widgets.ActionSignatureGroup;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import scriptor.generic.kernel.Category;
import scriptor.generic.kernel.MacroService;
import scriptor.generic.kernel.MetamodelScriptsManager;

/**
 * UI behavior page for the {@link MacroService service} model component.
 * 
 * @see AbstractActionPropertyPage
 */
public class ServicePropertyPage extends AbstractActionPropertyPage {
	
	/**
	 * Default constructor.
	 */
	public ServicePropertyPage() {
		this(null, null);
	}
	
	/**
	 * Similar to the default constructor but assigns the receiver to the
	 * specified {@link scriptor.generic.kernel.Package package}
	 * 
	 * @param aPackage
	 *            the {@link scriptor.generic.kernel.Package package} in which
	 *            this service is contained
	 * @param category
	 *            the {@link Category category} that determines the validation
	 *            rules that are applied to this action's signature
	 */
	public ServicePropertyPage(scriptor.generic.kernel.Package aPackage, Category category) {
		super("Service", aPackage, category); //$NON-NLS-1$
	}
	
	/**
	 * Similar to the default constructor but assigns the specified
	 * {@link MacroService service} instead.
	 * 
	 * @param aService
	 *            the {@link MacroService service} that is being browsed by this
	 *            action dialog
	 */
	public ServicePropertyPage(MacroService aService) {
		this(aService.getPackage(), aService.getCategory());
		setPackageElement(aService);
	}
	
	@Override
	protected ActionSignatureGroup createSignatureGroup(Composite container, MetamodelScriptsManager mmScriptManager) {
		return new ActionSignatureGroup(container, SWT.NONE, mmScriptManager){
			@Override
			protected void createReturnTypeSection(Composite container) {
				// A service's return is chosen as an object kind rather than a general return
				// type.
				createReturnObjectKindSection(container);
			}
		};
	}	
}
